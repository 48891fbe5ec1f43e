/*
 * Renders one certificate as text, with a trust status line above it. setCertificate writes the
 * fields, extensions, public key and fingerprints. For X.509 certificates it builds a chain with
 * buildChain from a candidate pool: the owner entry's chain, the store from setKeyStoreCerts, the
 * store from setTrustedCACerts and the trust store file. trustStatus then turns that chain into a
 * message key. The trust store file is read on first use and cached in mTrustStoreCerts until
 * loadSettings clears the cache. Stores set after a certificate is shown only take effect on the
 * next setCertificate call.
 */
package net.brirodor.security.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Shows one certificate: its fields, its chain as far as it can be completed from the key entry,
 * the open key store and the trusted CA certificates, the trust status and the PEM form.
 */
public class JceCertViewerPanel extends JPanel
{
   private static final long serialVersionUID = 4190385264420516763L;
   private static final Logger LOG = Logger.getLogger(JceCertViewerPanel.class);
   private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   private final JLabel mStatusLabel = new JLabel(" ");
   private final JTextArea mDetails = new JTextArea(20, 66);

   private boolean mUseTrustStore = true;
   private File mTrustedCACertsFile;
   private String mDateFormat = DEFAULT_DATE_FORMAT;
   /**
    * The default comes from the default locale's grouping separator. loadSettings replaces it only
    * with a setting that is exactly one character long.
    */
   private char mGroupChar = DecimalFormatSymbols.getInstance().getGroupingSeparator();
   /**
    * The store fields are transient, so they are null after deserialization. addAll treats a null
    * store as empty, and trustStoreCerts treats a null cache as not yet loaded.
    */
   private transient KeyStore mTrustedCACerts;
   private transient KeyStore mKeyStoreCerts;
   private transient List<X509Certificate> mTrustStoreCerts;

   /**
    * Creates an empty viewer.
    */
   public JceCertViewerPanel()
   {
      super(new BorderLayout());
      mDetails.setEditable(false);
      mDetails.setFont(Font.decode("Monospaced-PLAIN-12"));
      mStatusLabel.setBorder(new EmptyBorder(5, 5, 5, 5));
      add(mStatusLabel, BorderLayout.NORTH);
      add(new JScrollPane(mDetails), BorderLayout.CENTER);
   }

   /**
    * Reads the settings "&lt;pKey&gt;.DateFormat", ".GroupChar" and ".TrustStore" (the file of
    * trusted CA certificates) from pVariables; pUseDefaultOnError keeps the defaults for values
    * that cannot be filled.
    */
   protected void loadSettings(String pKey, ReplacementMapper pVariables, boolean pUseDefaultOnError)
   {
      mDateFormat = pVariables.expandVariable(pKey + ".DateFormat", DEFAULT_DATE_FORMAT, pUseDefaultOnError);
      final String groupChar = pVariables.expandVariable(pKey + ".GroupChar", null, pUseDefaultOnError);
      // An empty or longer value keeps the current grouping character.
      if (groupChar != null && groupChar.length() == 1)
      {
         mGroupChar = groupChar.charAt(0);
      }
      final String trustStore = pVariables.expandVariable(pKey + ".TrustStore", null, pUseDefaultOnError);
      // An empty setting counts as no file, so trustStoreCerts falls back to the JDK's cacerts
      // file.
      mTrustedCACertsFile = (trustStore != null && trustStore.length() > 0) ? new File(trustStore) : null;
      // Dropping the cache makes the next chain build read the trust store again, from the file
      // that may have just changed.
      mTrustStoreCerts = null;
   }

   /**
    * Shows pCertInfo (null: nothing).
    */
   public void setCertificate(KeyStoreCertInfo pCertInfo) throws CertificateException
   {
      setCertificate(pCertInfo, null);
   }

   /**
    * Shows pCertInfo, the certificate of the key entry pOwner (null: none), whose chain is used.
    */
   public void setCertificate(KeyStoreCertInfo pCertInfo, KeyStoreEntryInfo pOwner) throws CertificateException
   {
      // With a null certificate the status line is cleared. An owner entry still gets its alias
      // and a no-certificate note.
      if (pCertInfo == null)
      {
         reset();
         if (pOwner != null)
         {
            mDetails.setText(text("entry") + pOwner.getAlias() + "\n" + text("no_certificate"));
         }
         return;
      }
      final StringBuilder out = new StringBuilder();
      if (pOwner != null)
      {
         out.append(text("entry")).append(pOwner.getAlias()).append('\n');
      }
      final Certificate cert = pCertInfo.getCertificate();
      final X509Certificate x509 = pCertInfo.getX509Certificate();
      if (x509 != null)
      {
         final SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormat);
         out.append(text("subject")).append(x509.getSubjectX500Principal()).append('\n');
         out.append(text("issuer")).append(x509.getIssuerX500Principal()).append('\n');
         // The serial is shown in decimal with grouping, so 1234567 becomes "1,234,567" with ','
         // as the group character.
         out.append(text("serial")).append(group(x509.getSerialNumber().toString())).append('\n');
         out.append(text("valid_from")).append(dateFormat.format(x509.getNotBefore())).append('\n');
         out.append(text("valid_until")).append(dateFormat.format(x509.getNotAfter())).append('\n');
         out.append(text("signature")).append(x509.getSigAlgName()).append('\n');
         appendExtensions(out, x509);
      }
      else
      {
         out.append(text("type")).append(cert.getType()).append('\n');
      }
      out.append(text("public_key")).append(CertificateInspectionTool.getKeyDescription(cert.getPublicKey())).append('\n');
      out.append(text("sha1")).append(fingerprint(cert, "SHA-1")).append('\n');
      out.append(text("sha256")).append(fingerprint(cert, "SHA-256")).append('\n');
      // The status stays null for non-X.509 certificates, which shows the status_unchecked
      // message.
      String status = null;
      if (x509 != null)
      {
         // The chain is rebuilt on every call. The first build after a settings change reads the
         // trust store file.
         final List<X509Certificate> chain = buildChain(x509, pOwner);
         out.append('\n').append(text("chain")).append('\n');
         for (int i = 0; i < chain.size(); i++)
         {
            out.append("  ").append(i + 1).append(". ").append(chain.get(i).getSubjectX500Principal()).append('\n');
         }
         status = trustStatus(chain);
      }
      out.append('\n').append(CertificateInspectionTool.formatPEM(cert));
      mDetails.setText(out.toString());
      // Moving the caret to 0 scrolls the view back to the top of the new text.
      mDetails.setCaretPosition(0);
      mStatusLabel.setText(new Message(JceCertViewerPanel.class, (status != null) ? status : "status_unchecked").format());
   }

   /**
    * Clears the viewer.
    */
   public void reset()
   {
      mDetails.setText("");
      mStatusLabel.setText(" ");
   }

   /**
    * Sets the key store whose certificates are trusted in addition to the trust store.
    */
   public void setTrustedCACerts(KeyStore pKeyStore)
   {
      mTrustedCACerts = pKeyStore;
   }

   /**
    * Sets the key store whose certificates complete chains (the open store).
    */
   public void setKeyStoreCerts(KeyStore pKeyStore)
   {
      mKeyStoreCerts = pKeyStore;
   }

   /**
    * Returns the file of trusted CA certificates from the settings, or null if none is set.
    */
   public File getTrustedCACertsFile()
   {
      return mTrustedCACertsFile;
   }

   /**
    * Returns true if the trust store (the settings' file, else the JDK's cacerts) is used.
    */
   public boolean isUseTrustStore()
   {
      return mUseTrustStore;
   }

   /**
    * Sets whether the trust store is used.
    */
   public void setUseTrustStore(boolean pUseTrustStore)
   {
      mUseTrustStore = pUseTrustStore;
   }

   /**
    * Returns the date format (SimpleDateFormat pattern).
    */
   public String getDateFormat()
   {
      return mDateFormat;
   }

   /**
    * Returns the digit grouping character.
    */
   public char getGroupChar()
   {
      return mGroupChar;
   }

   private static String text(String pKey)
   {
      return new Message(JceCertViewerPanel.class, pKey).format() + " ";
   }

   /**
    * Separators are inserted from the right every three digits, and stop before index 0 so no
    * separator leads. For "123456": i=3 gives "123,456", then i=0 ends the loop.
    */
   private String group(String pDigits)
   {
      final StringBuilder result = new StringBuilder(pDigits);
      for (int i = result.length() - 3; i > 0; i -= 3)
      {
         result.insert(i, mGroupChar);
      }
      return result.toString();
   }

   private static String fingerprint(Certificate pCert, String pAlgorithm) throws CertificateException
   {
      try
      {
         // The digest is taken over the DER encoding. The regex puts a colon after each hex pair
         // except the last, so "0A1B2C" becomes "0A:1B:2C".
         final String hex = HexTool.encode(MessageDigest.getInstance(pAlgorithm).digest(pCert.getEncoded())).toUpperCase();
         return hex.replaceAll("(..)(?!$)", "$1:");
      }
      catch (java.security.NoSuchAlgorithmException e)
      {
         // A missing digest algorithm is wrapped so that callers handle only CertificateException.
         throw new CertificateException(e);
      }
   }

   private static void appendExtensions(StringBuilder pOut, X509Certificate pCert) throws CertificateException
   {
      // getBasicConstraints returns -1 for a non-CA certificate. It returns Integer.MAX_VALUE for
      // a CA without a path length limit, which is shown as "-".
      final int pathLength = pCert.getBasicConstraints();
      if (pathLength >= 0)
      {
         pOut.append(text("ca")).append(pathLength == Integer.MAX_VALUE ? "-" : Integer.toString(pathLength)).append('\n');
      }
      final boolean[] usage = pCert.getKeyUsage();
      if (usage != null)
      {
         // The names follow the bit order of the KeyUsage extension. The loop is bounded by both
         // lengths, so bits past the ninth are ignored.
         final String[] names = { "digitalSignature", "nonRepudiation", "keyEncipherment", "dataEncipherment",
               "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };
         final List<String> set = new ArrayList<>();
         for (int i = 0; i < usage.length && i < names.length; i++)
         {
            if (usage[i])
            {
               set.add(names[i]);
            }
         }
         pOut.append(text("key_usage")).append(String.join(", ", set)).append('\n');
      }
      final List<String> extended = pCert.getExtendedKeyUsage();
      if (extended != null)
      {
         pOut.append(text("extended_key_usage")).append(String.join(", ", extended)).append('\n');
      }
      // Each entry is a list of a type number and a value. The value is a String for text name
      // types and DER bytes otherwise, and the bytes are shown as hex.
      final Collection<List<?>> altNames = pCert.getSubjectAlternativeNames();
      if (altNames != null)
      {
         final List<String> set = new ArrayList<>();
         for (List<?> name : altNames)
         {
            final Object value = name.get(1);
            set.add((value instanceof byte[]) ? HexTool.encode((byte[]) value) : String.valueOf(value));
         }
         pOut.append(text("alternative_name")).append(String.join(", ", set)).append('\n');
      }
   }

   /**
    * Returns the chain of pCert: each next certificate is one whose subject is the issuer of the
    * previous and whose key verifies it; it ends at a self-signed certificate or a missing issuer.
    */
   private List<X509Certificate> buildChain(X509Certificate pCert, KeyStoreEntryInfo pOwner)
   {
      // Candidate order matters because the first match wins. The owner's chain comes first, then
      // the open store, then the CA store, then the trust store.
      final List<X509Certificate> candidates = new ArrayList<>();
      if (pOwner != null)
      {
         try
         {
            final KeyStoreCertInfo[] chain = pOwner.getChainInfo();
            for (int i = 0; chain != null && i < chain.length; i++)
            {
               addIfX509(candidates, chain[i].getCertificate());
            }
         }
         catch (KeyStoreException e)
         {
            LOG.warn("cannot read chain of entry " + pOwner.getAlias() + ": " + e);
         }
      }
      addAll(candidates, mKeyStoreCerts);
      addAll(candidates, mTrustedCACerts);
      candidates.addAll(trustStoreCerts());
      final List<X509Certificate> result = new ArrayList<>();
      X509Certificate current = pCert;
      // The loop stops when no issuer is found or when a certificate would repeat. The repeat
      // check ends cycles, such as two CAs that issued each other's certificates.
      while (current != null && !result.contains(current))
      {
         result.add(current);
         X509Certificate issuer = null;
         // A self-signed certificate ends the chain without any further lookup.
         if (!isSelfSigned(current))
         {
            for (X509Certificate candidate : candidates)
            {
               // Both the name match and the signature check are required, so a certificate with
               // the same subject but a different key is skipped.
               if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal()) && verifies(current, candidate))
               {
                  issuer = candidate;
                  break;
               }
            }
         }
         current = issuer;
      }
      return result;
   }

   /**
    * Returns the message key of the trust status of pChain.
    */
   private String trustStatus(List<X509Certificate> pChain)
   {
      // Every certificate in the chain is checked against the current time. One that is not yet
      // valid also yields status_expired.
      final Date now = new Date();
      for (X509Certificate cert : pChain)
      {
         if (now.before(cert.getNotBefore()) || now.after(cert.getNotAfter()))
         {
            return "status_expired";
         }
      }
      // The chain is never empty, because buildChain adds the shown certificate first. Its last
      // element is the end that was reached.
      final X509Certificate root = pChain.get(pChain.size() - 1);
      if (!isSelfSigned(root))
      {
         // The last certificate is not self-signed, so its issuer was not found among the
         // candidates.
         return "status_incomplete";
      }
      // Only the CA store and the trust store count as anchors. A self-signed root held only in
      // the open key store is reported as untrusted.
      final List<X509Certificate> anchors = new ArrayList<>();
      addAll(anchors, mTrustedCACerts);
      anchors.addAll(trustStoreCerts());
      // contains relies on X509Certificate.equals, which compares the encoded forms.
      return anchors.contains(root) ? "status_trusted" : "status_untrusted";
   }

   private static boolean isSelfSigned(X509Certificate pCert)
   {
      // The certificate counts as self-signed only if its subject equals its issuer and its own
      // public key verifies its signature.
      return pCert.getSubjectX500Principal().equals(pCert.getIssuerX500Principal()) && verifies(pCert, pCert);
   }

   private static boolean verifies(X509Certificate pCert, X509Certificate pIssuer)
   {
      try
      {
         // Any exception from verify, whether a bad signature or an unsupported key or algorithm,
         // counts as not verified.
         pCert.verify(pIssuer.getPublicKey());
         return true;
      }
      catch (Exception e)
      {
         return false;
      }
   }

   private static void addIfX509(List<X509Certificate> pList, Certificate pCert)
   {
      if (pCert instanceof X509Certificate)
      {
         pList.add((X509Certificate) pCert);
      }
   }

   private static void addAll(List<X509Certificate> pList, KeyStore pKeyStore)
   {
      if (pKeyStore == null)
      {
         return;
      }
      try
      {
         for (Enumeration<String> aliases = pKeyStore.aliases(); aliases.hasMoreElements();)
         {
            // getCertificate returns the certificate of a trusted entry or the first certificate
            // of a key entry's chain. Entries with no certificate give null, which addIfX509
            // skips.
            addIfX509(pList, pKeyStore.getCertificate(aliases.nextElement()));
         }
      }
      catch (KeyStoreException e)
      {
         LOG.warn("cannot read certificates of key store: " + e);
      }
   }

   /**
    * Returns the certificates of the trust store (empty when it is not used or cannot be read).
    */
   private List<X509Certificate> trustStoreCerts()
   {
      if (!mUseTrustStore)
      {
         // A fresh empty list is returned without touching the cache, so turning the trust store
         // back on later still loads it.
         return new ArrayList<>();
      }
      if (mTrustStoreCerts == null)
      {
         // The cache is set before loading, so a failed read leaves it empty and is not retried
         // until loadSettings clears it.
         mTrustStoreCerts = new ArrayList<>();
         final File file = (mTrustedCACertsFile != null) ? mTrustedCACertsFile
               : new File(System.getProperty("java.home"), "lib/security/cacerts");
         try (InputStream in = new FileInputStream(file))
         {
            final KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // With a null password, KeyStore.load skips the integrity check, which is enough to
            // read the certificates.
            trustStore.load(in, null);
            addAll(mTrustStoreCerts, trustStore);
         }
         catch (Exception e)
         {
            LOG.warn("cannot read trust store " + file + ": " + e);
         }
      }
      return mTrustStoreCerts;
   }
}
