package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;

import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileHandlerViewFileInfo;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.PasswordDialog;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.KeyStoreEntrySorter;
import net.brirodor.security.KeyStoreKeyInfo;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Password;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StringTool;
import net.brirodor.util.lang.Message;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Panel that can display the contents of a keystore.
 */
public class JceKeyStoreViewer extends JPanel
{
  private static final Logger logger = Logger.getLogger(JceKeyStoreViewer.class);

  /**
	 * Serial version UID (for serialization)
	 */
  private static final long serialVersionUID = 3922157960775908983L;

	private String mKeyStoreType;
	private String mKeyStoreProvider;
	private KeyStore mKeyStore;
	private String mKeyStoreFileType;
	private transient Password keyStorePassword;

	private int mnLoadedEntries;

	private final JLabel mIntegrityCheckResult;

	private final JSplitPane mSplitter;

	private final EntryListModel mEntries;
	private final JList<KeyStoreEntryInfo> mEntryList;
	private final JTextField mEntryFilter;
	private final JceCertViewer mEntryViewer;


	/**
   * Construct a new KeyStoreViewer
   */
	public JceKeyStoreViewer(DialogPropertyRegistry dialogProperties)
	{
    Class<?> clazz = JceKeyStoreViewer.class;
    ComponentFactory componentFactory = new ComponentFactory(clazz, this);

    setLayout(new BorderLayout());

    mEntries = new EntryListModel();
		mEntryList = new JList<>(mEntries);
    mEntryList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mEntryList.setCellRenderer(new EntryCellRenderer());

		mEntryFilter = new JTextField("");
		mEntryFilter.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
      @Override public void modifiedUpdate() { mEntryList.repaint(); }
		});
		final JLabel filterLabel = componentFactory.createLabel("filter_label", null);

    int margin = 10;

    mEntryViewer = new JceCertViewer();
    // Using the trust store is on unless the stored property says otherwise.
    mEntryViewer.setUseTrustStore("true".equals(dialogProperties.getProperty("UseTrustStore", clazz, "true")));

    final JLabel integrityCheckDescription = componentFactory.createLabel("integrity_label", null);
    mIntegrityCheckResult = componentFactory.createLabel("integrity_unchecked", null);

    Box integrityLine = Box.createHorizontalBox();
    integrityLine.add(integrityCheckDescription);
    integrityLine.add(Box.createHorizontalStrut(margin));
    integrityLine.add(mIntegrityCheckResult);
    integrityLine.add(Box.createHorizontalGlue());
    integrityLine.setBorder(new EmptyBorder(margin,margin,margin,margin));

    Box entryViewer = Box.createVerticalBox();
    entryViewer.add(integrityLine);
    entryViewer.add(mEntryViewer);

		Box filterBox = Box.createHorizontalBox();
		filterBox.add(filterLabel);
		filterBox.add(Box.createHorizontalStrut(margin));
		filterBox.add(mEntryFilter);

    JPanel entryListPanel = new JPanel(new BorderLayout());
    entryListPanel.add(new JScrollPane(mEntryList), BorderLayout.CENTER);
    entryListPanel.add(filterBox, BorderLayout.SOUTH);

    mSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, entryListPanel, entryViewer);
    // The divider position is restored from the dialog properties, with 300 as the default.
    dialogProperties.setupSplitter(clazz, "Splitter", mSplitter, 300);
    add(mSplitter, BorderLayout.CENTER);

    mEntryList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        // Intermediate events during a selection drag are ignored, so the viewer updates once per
        // selection.
        if(!e.getValueIsAdjusting())
        {
          entrySelected(mEntryList.getSelectedValue());
        }
      }
    });

  }


  /**
   * Handle selection of an entry
   *
   * @param selectedItem
   *          Selected item from the list
   */
  private void entrySelected(Object selectedItem)
  {
    // With no selection the value is null, and the viewer is reset.
    KeyStoreEntryInfo entry = (selectedItem instanceof KeyStoreEntryInfo) ? (KeyStoreEntryInfo) selectedItem : null;

    showEntryCertificate(entry);

    notifySelectionChanged(entry);
  }


  /**
   * Method called after the selected entry changes.
   * <p>
   * The default implementation does nothing; subclasses may override.
   *
   * @param newEntry
   *          New selected entry
   */
  protected void notifySelectionChanged(KeyStoreEntryInfo newEntry)
  {
    // do nothing
  }


  /**
   * Get certificate viewer component
   *
   * @return Certificate viewer
   */
  protected final JceCertViewer getEntryViewer()
  {
    return mEntryViewer;
  }


  /**
   * Set the certificate to show in the certificate viewer
   *
   * @param info
   *          Entry info
   */
  private void showEntryCertificate(KeyStoreEntryInfo info)
  {
    if(info != null)
    {
      try
      {
        if(info.isTrustedCertificateEntry())
        {
          mEntryViewer.setCertificate(info.getCertInfo());
        }
        else
        {
          KeyStoreCertInfo [] chain = info.getChainInfo();
          // The first certificate of a key entry's chain belongs to the entry itself. A missing or
          // empty chain passes null along with the entry.
          KeyStoreCertInfo certInfo = (chain != null && chain.length > 0) ? chain[0] : null;
          mEntryViewer.setCertificate(certInfo, info);
        }
      }
      catch(CertificateException certEx)
      {
        logger.warn("could not interpret entry certificate: " + certEx, certEx);
        mEntryViewer.reset();
      }
      catch(KeyStoreException ksEx)
      {
        logger.warn("could not get entry certificate info: " + ksEx, ksEx);
        mEntryViewer.reset();
      }
    }
    else
    {
      mEntryViewer.reset();
    }

  }


  /**
   * Load the viewer settings using the given replacement mapper.
   *
   * @param replacements
   *          Replacement mapper
   */
  public void loadSettings(ReplacementMapper replacements)
  {
    mEntryViewer.loadSettings(replacements);
  }


  /**
   * Save any/all relevant settings to the specified property registry.
   *
   * @param dialogProperties
   *          Property registry for this dialog
   */
  public void saveSettings(DialogPropertyRegistry dialogProperties)
  {
    dialogProperties.setProperty("UseTrustStore", JceKeyStoreViewer.class, mEntryViewer.isUseTrustStore() ? "true" : "false");
    dialogProperties.storeSplitter(JceKeyStoreViewer.class, "Splitter", mSplitter);
  }


  /**
   * Get date format.
   *
   * @return Date format string
   *
   * @see java.text.SimpleDateFormat
   */
  public final String getDateFormat()
  {
    return mEntryViewer.getDateFormat();
  }


  /**
   * Get the character used for group separation
   *
   * @return Group character
   */
  public final char getGroupChar()
  {
    return mEntryViewer.getGroupChar();
  }


  /**
   * Clean up this file.
   */
  public void close()
  {
    // The password is wiped and the keystore dropped. The entry list is left as it is.
    wipeKeyStorePassword();
    mKeyStore = null;
  }


  /**
   * Wipe the password (if any)
   */
  private void wipeKeyStorePassword()
  {
    if(keyStorePassword != null)
    {
      keyStorePassword.wipe();
      keyStorePassword = null;
    }
  }


  /**
   * Get keystore type (JKS, PKCS12, etc)
   * <p>
   * The keystore must be open (i.e. {@link #getKeyStore() the keystore} should return a value other than
   * <code>null</code>) for this to return a value (other than <code>null</code>)
   *
   * @return Keystore type
   */
  public final String getKeyStoreType()
  {
    return mKeyStoreType;
  }


  /**
   * Get the keystore file extension (as determined when the file was opened)
   *
   * @return File extension
   */
  public final String getKeyStoreFileType()
  {
    return mKeyStoreFileType;
  }


  /**
   * Determine whether the keystore file type contains certificates only.
   *
   * @return {@code true} if the keystore is known to be read-only
   */
  public final boolean isReadOnlyCertStore()
  {
    // Certificate-only files are not written back, so every modifying method rejects them.
    return mKeyStoreFileType != null
        && ("pem".equals(mKeyStoreFileType) || "spc".equals(mKeyStoreFileType) || "p7c".equals(mKeyStoreFileType));
  }


  /**
   * Determine whether the keystore file type supports {@link javax.crypto.SecretKey secret keys}
   *
   * @return {@code true} if secret keys can be stored in the keystore
   */
  public final boolean isSecretKeySupported()
  {
    return mKeyStoreFileType != null
        && ("jceks".equals(mKeyStoreFileType) || "bks".equals(mKeyStoreFileType));
  }


  /**
   * Get keystore provider
   * <p>
   * The keystore must be open (i.e. {@link #getKeyStore() the keystore} should return a value other than
   * <code>null</code>) for this to return a value (other than <code>null</code>)
   *
   * @return Keystore provider
   */
  public final String getKeyStoreProvider()
  {
    return mKeyStoreProvider;
  }


  /**
   * Return the keystore
   * <p>
   * The keystore should be accessed <em>as if it were immutable</em>, e.g. all updates should be requested through the
   * interface in this class to ensure proper display updates.
   *
   * @return The keystore
   */
  protected final KeyStore getKeyStore()
  {
    return mKeyStore;
  }


  /**
   * Determine whether a password is present for the keystore.
   *
   * @return {@code true} if a password has been successfully loaded for the keystore
   */
  protected final boolean isKeyStorePasswordAvailable()
  {
    return keyStorePassword != null;
  }


  /**
   * Get the keystore password.
   *
   * @return Password for the keystore, or <code>null</code> if none is available
   */
  protected final Password getKeyStorePassword()
  {
    return keyStorePassword;
  }


  /**
   * Set the keystore password
   * <p>
   * The previous password, if present, is wiped.
   *
   * @param password
   *          New keystore password
   */
  protected final void setKeyStorePassword(Password password)
  {
    // The old password is wiped before it is replaced. Passing the same instance again would wipe
    // the new one too.
    if(keyStorePassword != null) keyStorePassword.wipe();
    keyStorePassword = password;
  }


  /**
   * Get number of entries currently displayed
   *
   * @return Number of entries in the keystore
   */
  protected final int getEntryCount()
  {
    return mEntries.size();
  }


  /**
   * Get entry at a given index
   *
   * @param index
   *          Entry index
   *
   * @return Entry at that index
   */
  protected final KeyStoreEntryInfo getEntry(int index)
  {
    return mEntries.get(index);
  }


  /**
   * Add a new trusted certificate entry
   *
   * @param alias
   *          New entry alias
   * @param certificate
   *          New entry certificate
   * @return New entry info
   * @throws KeyStoreException
   *           if the keystore cannot be updated
   */
  protected KeyStoreEntryInfo addTrustedCertificate(String alias, KeyStoreCertInfo certificate) throws KeyStoreException
  {
    if(isReadOnlyCertStore()) throw new UnsupportedOperationException("cannot modify read-only cert store");
    mKeyStore.setCertificateEntry(alias, certificate.getCertificate());
    // The index is taken before the entry is added, so it equals the index of the new element.
    int newEntryIndex = mEntries.size();
    int newPosition = nextEntryPosition();
    KeyStoreEntryInfo newEntry = new KeyStoreEntryInfo(mKeyStore, alias, newPosition);
    mEntries.addElement(newEntry);
    mEntryList.setSelectedIndex(newEntryIndex);
    return newEntry;
  }


  /**
   * Replace the certificate of the key entry with the given alias. The new certificate chain starts with the given
   * certificate and is completed with issuer certificates found in the other entries.
   *
   * @param alias
   *          Alias to replace
   * @param newEntryCertificates
   *          New certificate to use in the entry
   * @return The updated entry, or <code>null</code> if no entry has the alias
   * @throws KeyStoreException
   *           if the keystore could not be queried or if the entry cannot be set.
   */
  protected KeyStoreEntryInfo replaceKeyCertificate(String alias, final KeyStoreCertInfo newEntryCertificates) throws KeyStoreException
  {
    if(isReadOnlyCertStore()) throw new UnsupportedOperationException("cannot modify read-only cert store");

    KeyStoreEntryInfo oldEntryInfo = null;

    int numEntries = mEntries.size();
    int nChainEntryIdx = -1;

    // Aliases are matched exactly; the first entry with the alias is used.
    for(int i=0; i<numEntries; i++)
    {
      KeyStoreEntryInfo entry = mEntries.get(i);
      if(entry.getAlias().equals(alias))
      {
        oldEntryInfo = entry;
        nChainEntryIdx = i;
        break;
      }
    }

    if(oldEntryInfo != null)
    {
      ArrayList<Certificate> newChain = new ArrayList<Certificate>();
      Certificate cert = newEntryCertificates.getCertificate();

      // The chain is built from the new certificate upward. It stops at a self-signed certificate,
      // at a non-X.509 certificate, at a certificate already in the chain, or when no other entry
      // has a certificate whose subject matches the current issuer.
      while(cert != null)
      {
        newChain.add(cert);
        Certificate issuer = null;
        if(cert instanceof X509Certificate)
        {
          X509Certificate x509Cert = (X509Certificate)cert;
          X500Principal ourIssuer = x509Cert.getIssuerX500Principal();
          if(!ourIssuer.equals(x509Cert.getSubjectX500Principal()))
          {
            // search for issuer's certificate in the other entries
            for(int i=0; i<numEntries; i++)
            {
              // The entry being replaced is skipped so its old certificate is not taken as an
              // issuer.
              if(i != nChainEntryIdx)
              {
                KeyStoreEntryInfo issuerEntryInfo = mEntries.get(i);
                KeyStoreCertInfo [] issuerChainInfo = issuerEntryInfo.getChainInfo();
                // The first certificate of a key entry's chain, or the certificate of a trusted
                // entry, is compared. If several entries match, the last one in the list wins.
                KeyStoreCertInfo issuerCertInfo = (issuerChainInfo != null && issuerChainInfo.length > 0 ? issuerChainInfo[0] : issuerEntryInfo.getCertInfo());
                if(issuerCertInfo != null)
                {
                  X509Certificate x509 = issuerCertInfo.getX509Certificate();
                  if(x509 != null && ourIssuer.equals(x509.getSubjectX500Principal()))
                  {
                    issuer = issuerCertInfo.getCertificate();
                  }
                }
              }
            }
          }
        }
        cert = newChain.contains(issuer) ? null : issuer;
      }

      Certificate [] certsToUse = new Certificate[newChain.size()];
      newChain.toArray(certsToUse);
      oldEntryInfo.changeKeyCertificateTo(certsToUse); 
      notifyEntryChanged(oldEntryInfo);
      // Reselecting the entry shows the updated chain.
      mEntryList.setSelectedIndex(nChainEntryIdx);
    }

    return oldEntryInfo;
  }


  /**
   * Add a key entry with a given private key
   *
   * @param alias
   *          Entry alias
   * @param privateKey
   *          Private key associated with the entry
   * @param caCert
   *          Certificate for the key
   * @return Added entry
   * @throws KeyStoreException
   *           if the keystore could not be updated
   * @throws NoSuchAlgorithmException
   *           if the newly added private key cannot be read
   * @throws UnrecoverableKeyException
   *           if the newly added private key cannot be recovered
   */
  protected KeyStoreEntryInfo addKeyPair(String alias, PrivateKey privateKey, Certificate caCert) throws KeyStoreException,
      NoSuchAlgorithmException, UnrecoverableKeyException
  {
    if(isReadOnlyCertStore()) throw new UnsupportedOperationException("cannot modify read-only cert store");
    // Without a keystore password the key is stored with a null password.
    char [] passwordToUse = (keyStorePassword != null) ? keyStorePassword.getPassword() : null;
    mKeyStore.setKeyEntry(alias, privateKey, passwordToUse, new Certificate [] { caCert });
    int newEntryIndex = mEntries.size();
    int newPosition = nextEntryPosition();
    KeyStoreEntryInfo newEntry = new KeyStoreEntryInfo(mKeyStore, alias, newPosition);
    // Unlocking the new key right away lets the list show its algorithm and size.
    newEntry.getKeyInfo(keyStorePassword, true);
    mEntries.addElement(newEntry);
    mEntryList.setSelectedIndex(newEntryIndex);
    return newEntry;
  }


  /**
   * Add a secret key entry
   *
   * @param alias
   *          Entry alias
   * @param secretKey
   *          Secret key to add
   * @return Added entry
   * @throws KeyStoreException
   *           if the keystore could not be updated
   * @throws NoSuchAlgorithmException
   *           if the newly added secret key cannot be read
   * @throws UnrecoverableKeyException
   *           if the newly added secret key cannot be recovered
   */
  protected KeyStoreEntryInfo addSecretKey(String alias, SecretKey secretKey) throws KeyStoreException,
      NoSuchAlgorithmException, UnrecoverableKeyException
  {
    if(isReadOnlyCertStore()) throw new UnsupportedOperationException("cannot modify read-only cert store");
    char [] passwordToUse = (keyStorePassword != null) ? keyStorePassword.getPassword() : null;
    // Secret key entries carry no certificate chain.
    mKeyStore.setKeyEntry(alias, secretKey, passwordToUse, null);
    int newEntryIndex = mEntries.size();
    int newPosition = nextEntryPosition();
    KeyStoreEntryInfo newEntry = new KeyStoreEntryInfo(mKeyStore, alias, newPosition);
    newEntry.getKeyInfo(keyStorePassword, true);
    mEntries.addElement(newEntry);
    mEntryList.setSelectedIndex(newEntryIndex);
    return newEntry;
  }


  /**
   * Get the next available entry position.
   */
  private int nextEntryPosition()
  {
    // The result is one more than the highest position in the list, so positions 0, 3 and 1 give
    // 4. An empty list gives 1.
    int maxPosition = 0;
    int ourSize = mEntries.size();
    for(int i=0; i<ourSize; i++)
    {
      maxPosition = Math.max(maxPosition, mEntries.get(i).getPositionInKeyStore());
    }
    return maxPosition + 1;
  }


  /**
   * Remove a keystore entry.
   *
   * @param entry
   *          Entry to remove
   * @throws KeyStoreException
   *           if the keystore cannot be modified
   */
  protected final void removeEntry(KeyStoreEntryInfo entry) throws KeyStoreException
  {
    if(isReadOnlyCertStore()) throw new UnsupportedOperationException("cannot modify read-only cert store");
    // The entry is deleted from the keystore only if it belongs to the current one. It is removed
    // from the list in any case.
    if(mKeyStore == entry.getKeyStore())
    {
      mKeyStore.deleteEntry(entry.getAlias());
    }
    mEntries.removeElement(entry);
  }


  /**
   * Notify this viewer that (only) an entry in the current keystore has changed
   * <p>
   * The entry should be a member of this keystore for it to be found.
   *
   * @param entry
   *          Entry that's been updated
   */
  protected final void notifyEntryChanged(KeyStoreEntryInfo entry)
  {
    // Repaints the list row and refreshes the viewer for the changed entry.
    mEntries.fireEntryChanged(entry);
    showEntryCertificate(entry);
  }


  /**
   * Flag indicating whether substitution certificates are used with the trust store when viewing the certificate chain
   *
   * @return <code>true</code> if substitution certificates are used
   */
  public final boolean isUseTrustStore()
  {
    return mEntryViewer.isUseTrustStore();
  }


  /**
   * Set flag indicating whether substitution certificates are used with the trust store when viewing the certificate
   * chain
   *
   * @param bSubstitutions
   *          <code>true</code> if substitution certificates are used
   */
  public final void setUseTrustStore(boolean bSubstitutions)
  {
    mEntryViewer.setUseTrustStore(bSubstitutions);
    // reset selected certificate to ensure validity is re-checked
    entrySelected(mEntryList.getSelectedValue());
  }


  /**
   * Open a keystore file - different physical keystore types (JKS, PKCS12, etc) are detected based on the file
   * extension.
   *
   * @param file
   *          File to open
   *
   * @throws IOException
   *           if there was an error reading the file
   * @throws FileHandlerOpenAbortedException
   *           if the open was canceled (e.g. no password entered)
   */
  public void setFile(final File file) throws IOException, FileHandlerOpenAbortedException
  {
    // Clearing the keystore first makes the finally block wipe the password whenever this load
    // does not complete, so a failed open never keeps a password for a keystore that isn't shown.
    mKeyStore = null;

    // A zero-length file gets no stream; KeyStore.load with a null stream creates a new, empty
    // keystore of the chosen type instead of failing on the empty file.
    boolean bEmpty = (file.length() == 0);

    InputStream stream = bEmpty ? null : new BufferedInputStream(new FileInputStream(file));

    KeyStore ourKeyStore;

    try
    {
      // (attempt to) determine the keystore type from the file extension
      String fileExt = FileTool.getExtension(file).toLowerCase();

      String keystoreType = "JKS";
      boolean bCertsOnly = false;
      boolean bOpenWithPassword = false;

      if("p12".equals(fileExt) || "pfx".equals(fileExt))
      {
        keystoreType = "PKCS12";
        bOpenWithPassword = true;
      } 
      else if ("jceks".equals(fileExt))
      {
         keystoreType = "JCEKS";
      } 
      else if ("bks".equals(fileExt))
      {
        keystoreType = "BKS";
      } 
      else if("pem".equals(fileExt) // Privacy-Enhanced Mail (PEM) format for X.509 certificates
          || "spc".equals(fileExt) // PKCS#7 wrapped X.509 certificates (java.security.cert.CertificateFactory type PKCS7)
          || fileExt.startsWith("p7")) // PKCS#7 certificate files
      {
          bCertsOnly = true;
      }

      // BKS key stores come from the Bouncy Castle provider, which is registered (after the JDK's
      // own providers) on first use.
      if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) Security.addProvider(new BouncyCastleProvider());

      if (logger.isDebugEnabled()) logger.debug("attempting to instantiate keystore of type '" + keystoreType + "'");
      ourKeyStore = KeyStore.getInstance(keystoreType);
      mKeyStoreType = ourKeyStore.getType();
      mKeyStoreProvider = ourKeyStore.getProvider().getName();
      if(logger.isDebugEnabled()) logger.debug("created keystore of type '" + mKeyStoreType + "' from provider '" + mKeyStoreProvider + "' v. "
          + ourKeyStore.getProvider().getVersion());

      String integrityCheckResultKey = "integrity_unchecked";

      // ask user for password unless the file holds certificates only
      if(keyStorePassword == null && !bCertsOnly)
      {
        // A password already held is reused, for example when the same viewer reloads. For PKCS12
        // no extra message is shown because the password is required to open the file. For the
        // other types the message explains it is only used for the integrity check. A null result
        // means the user cancelled the prompt.
        keyStorePassword = queryKeyStorePassword(bOpenWithPassword ? null : "for-integrity-check");
      }

      // Only PKCS12 aborts without a password; JKS, JCEKS and BKS can still be loaded with a null
      // password, which skips the integrity check.
      if(keyStorePassword == null && bOpenWithPassword)
      {
        throw new FileHandlerOpenAbortedException("a password is required to open keystores of type " + keystoreType);
      }

      if(bCertsOnly)
      {
        // process stream as a collection of X.509 certificates
        ourKeyStore.load(null, null);
        // The stream may hold any number of certificates; each gets a numbered alias starting at
        // "1", so three certificates become entries "1", "2" and "3". The keystore must be
        // initialised with load(null, null) before entries can be set.
        final Collection<? extends Certificate> certs = CertificateFactory.getInstance("X.509").generateCertificates(stream);
        int nAlias = 1;
        for(Certificate c : certs)
        {
          ourKeyStore.setCertificateEntry(Integer.toString(nAlias), c);
          nAlias++;
        }
      }
      else
      {
        try
        {
          ourKeyStore.load(stream, (keyStorePassword == null) ? null : keyStorePassword.getPassword());
          // Without a password the load succeeds but nothing was verified, so the result stays
          // "unchecked".
          if(keyStorePassword != null) integrityCheckResultKey = "integrity_check_ok";
        }
        catch(IOException ioExLoad)
        {
          // The retry happens only when a password was given, the type does not need one, and the
          // file is not empty. In that case the password may simply be wrong for the integrity
          // check, so the store is reopened on a fresh stream, since the first one is already
          // consumed.
          if(keyStorePassword != null && !bOpenWithPassword && !bEmpty)
          {
            // try to load without a password (skips the integrity check)
            FileInputStream fis2 = new FileInputStream(file);
            try
            {
              ourKeyStore.load(fis2, null);
              // The contents could be read but not verified, so the result shows a failed check
              // and the password is dropped. Dropping it means later key entries are not unlocked
              // or written with it.
              integrityCheckResultKey = "integrity_check_failed";
              wipeKeyStorePassword();
            }
            catch(IOException ioExLoad2)
            {
              // rethrow the initial exception
              throw ioExLoad;
            }
            finally
            {
              fis2.close();
            }
          }
          else
          {
            throw ioExLoad;
          }
        }
      }

      Class<?> clazz = JceKeyStoreViewer.class;
      // The same key selects both the message text and, with the "_icon" suffix, the icon.
      mIntegrityCheckResult.setText(new Message(clazz, integrityCheckResultKey).format());
      mIntegrityCheckResult.setIcon(IconTool.loadIcon(clazz, integrityCheckResultKey + "_icon"));

      // load/replace entry list
      KeyStoreEntrySorter entrySorter = new KeyStoreEntrySorter(1);
      KeyStoreEntryInfo [] entryInfo = entrySorter.getSortedEntries(ourKeyStore);

      if (keyStorePassword != null)
      {
        // Key entries are unlocked with the keystore password so the list can show their algorithm
        // and size. Keys that cannot be recovered with it are left locked and still listed.
        for (KeyStoreEntryInfo entry : entryInfo)
        {
          if (entry.isKeyEntry())
          {
            try
            {
              entry.getKeyInfo(keyStorePassword, true);
            }
            catch (NoSuchAlgorithmException e)
            {
              // Ignore key load errors
            }
            catch (UnrecoverableKeyException e)
            {
              // Ignore key load errors
            }
          }
        }
      }
      
      // The old selection index must be read before the model is cleared, because clearing removes
      // the selection.
      int nOldEntrySelected = mEntryList.getSelectedIndex();

      // Everything is OK, set keystore unconditionally
      mKeyStore = ourKeyStore;
      mKeyStoreFileType = fileExt;
      mnLoadedEntries = entryInfo.length;
      // The certificate viewer gets the new keystore before any entry is selected, so chains of
      // the selected entry can be completed from it.
      mEntryViewer.setKeyStoreCerts(mKeyStore);

      // Reselect the previous entry if still in range, otherwise select the first
      mEntryViewer.reset();
      mEntries.clear();
      for (KeyStoreEntryInfo e : entryInfo)
      {
        mEntries.addElement(e);
      }
      // The previous index is restored only when it still exists in the new list; otherwise the
      // first entry is selected. An empty keystore leaves nothing selected.
      if(entryInfo.length > 0)
      {
        if (nOldEntrySelected >= 0 && nOldEntrySelected < entryInfo.length)
        {
          mEntryList.setSelectedIndex(nOldEntrySelected);
        }
        else
        {
          mEntryList.setSelectedIndex(0);
        }
      }
    }
    catch(CertificateException certEx)
    {
      throw new IOException("invalid X.509 certificate: " + certEx, certEx);
    }
    catch(KeyStoreException keyStoreEx)
    {
      throw new IOException("invalid KeyStore: " + keyStoreEx, keyStoreEx);
    }
    catch(NoSuchAlgorithmException noSuchEx)
    {
      throw new IOException("security algorithm not found: " + noSuchEx, noSuchEx);
    }
    finally
    {
      // mKeyStore is only non-null here if the new keystore was installed, so the password is kept
      // only for a successfully opened keystore.
      if(mKeyStore == null) wipeKeyStorePassword();
      if(stream != null) stream.close();
    }
  }


  /**
   * Display a password prompt for the keystore
   *
   * @param messageKey
   *          Resource key for message to display (<code>null</code> if none)
   * @return User's password
   */
  private Password queryKeyStorePassword(String messageKey)
  {
    return queryPassword(JceKeyStoreViewer.class, messageKey, false);
  }


  /**
   * Display a password prompt
   *
   * @param clazz
   *          Class that contains the messages
   * @param messageKey
   *          Key used to get the appropriate message to display (<code>null</code> if none)
   * @param bConfirm
   *          Confirm password?
   * @return User's password
   */
  protected final Password queryPassword(Class<?> clazz, String messageKey, boolean bConfirm)
  {
    PasswordDialog passDialog = new PasswordDialog(ModalDialog.getParentFrameOf(this), bConfirm);
    if(messageKey != null)
    {
      clazz = (clazz != null) ? clazz : this.getClass();
      passDialog.setInfoText(new Message(clazz, messageKey).format());
    }
    passDialog.pack();
    passDialog.setVisible(true);
    // A dialog that was not confirmed returns null, and callers treat that as a cancelled prompt.
    return passDialog.isValid() ? passDialog.getPassword() : null;
  }


  /**
   * Get component that should receive the initial focus
   *
   * @return Focus component
   */
  final Component getInitialFocusComponent()
  {
    return mEntryList;
  }


  /**
   * Entry list model
   */
  private static final class EntryListModel extends DefaultListModel<KeyStoreEntryInfo>
  {
    /**
     * Serial version UID (for serialization)
     */
    private static final long serialVersionUID = 2333679502620999575L;


    /**
     * Construct a new entry list model
     */
    public EntryListModel()
    {
      super();
    }


    /**
     * Notify the listeners that an entry has changed.
     * <p>
     * A warning is logged if the entry is not found.
     *
     * @param modifiedEntry
     *          Entry that's been updated
     */
    public final void fireEntryChanged(KeyStoreEntryInfo modifiedEntry)
    {
      // The entry is looked up by equals; an entry from another list is only logged.
      int nChangedEntry = indexOf(modifiedEntry);
      if(nChangedEntry >= 0)
      {
        this.fireContentsChanged(this, nChangedEntry, nChangedEntry);
      }
      else
      {
        logger.warn("entry not found: " + modifiedEntry);
      }
    }

  }

  /**
   * Cell renderer for the entry list
   */
  private final class EntryCellRenderer extends DefaultListCellRenderer
  {
    /**
     * Serial version UID (for serialization)
     */
    private static final long serialVersionUID = -2298850065198632103L;

    private transient Message keyMessage;

    private Icon mPrivateKeyIcon;
    private Icon mSecretKeyIcon;
    private Icon mTrustedCertIcon;
    private Icon mUnknownEntryIcon;
    private Font mHighlightFont;


    /**
     * Creates a list cell renderer that displays the entry position, alias and description with an icon for the entry
     * type
     */
    public EntryCellRenderer()
    {
      super();
    }


    /**
     * Retrieves appropriate list cell renderer component as described in {@link DefaultListCellRenderer}.
     *
     * @param list
     *          List to render cells for
     * @param value
     *          Value of list
     * @param index
     *          Index of list element
     * @param isSelected
     *          <code>true</code> if the specified cell was selected
     * @param cellHasFocus
     *          <code>true</code> iff the specified cell has the focus
     *
     * @return The cell renderer component
     */
    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
        boolean cellHasFocus)
    {
      // Get typical renderer component
      Component rendererComp = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      // Add extra properties
      if(value instanceof KeyStoreEntryInfo)
      {
        try
        {
          KeyStoreEntryInfo entryInfo = (KeyStoreEntryInfo) value;
          StringBuilder textBuff = new StringBuilder();

          // Positions are zero-padded to the width of the largest count so they line up. For
          // example, with 120 entries the width is 3, and position 4 is shown as "005".
          int positionDigits = Integer.toString(Math.max(mnLoadedEntries, mKeyStore != null ? mKeyStore.size() : 0)).length();
          // Positions are zero-based, so one is added for display.
          String positionString = Integer.toString(entryInfo.getPositionInKeyStore() + 1);

          for(int i=positionString.length(); i<positionDigits; i++) textBuff.append("0");
          textBuff.append(positionString); // display position + 1
          textBuff.append(" - ");
          textBuff.append(entryInfo.getAlias());
          textBuff.append(": ");

          KeyStoreCertInfo certInfo = entryInfo.getCertInfo();
          if(certInfo != null)
          {
            X509Certificate x509Cert = certInfo.getX509Certificate();
            if(x509Cert != null)
            {
              textBuff.append(CertificateInspectionTool.getCompactDN(x509Cert.getSubjectDN().getName()));
            }
            else
            {
              textBuff.append(CertificateInspectionTool.getCertificateDescription(certInfo));
            }
          }
          else
          {
            // Entries without a certificate are shown through their key, if it has been unlocked.
            // Otherwise empty algorithm parts and the size text for a null key are shown.
            KeyStoreKeyInfo keyInfo = entryInfo.getUnlockedKeyInfo();
            if(keyInfo != null)
            {
              textBuff.append(getKeyMessage().format(new Object [] { keyInfo.getKey().getAlgorithm(), " ", CertificateInspectionTool.formatKeySize(keyInfo.getKey()) }));
            }
            else
            {
              textBuff.append(getKeyMessage().format(new Object [] { "", "", CertificateInspectionTool.formatKeySize(null) }));
            }
          }

          String entryString = textBuff.toString();
          this.setText(entryString);

          // When a filter is set, matching entries are drawn bold and non-matching ones disabled.
          // Entries stay in the list either way. A blank filter changes nothing.
          String filterString = ArgumentTool.nonEmptyWhenTrimmedOrNull(JceKeyStoreViewer.this.mEntryFilter.getText());
          if(filterString != null)
          {
            int nFilterPos = StringTool.indexOf(entryString, filterString, true);
            if(nFilterPos >= 0) this.setFont(getHighlightFont());
            this.setEnabled(nFilterPos >= 0);
          }

          if(entryInfo.isTrustedCertificateEntry())
          {
            setIcon(getTrustedCertIcon());
          }
          else if(entryInfo.isPrivateKeyEntry())
          {
            setIcon(getPrivateKeyIcon());
          }
          else if(entryInfo.isSecretKeyEntry())
          {
            setIcon(getSecretKeyIcon());
          }
          else
          {
            setIcon(getUnknownEntryIcon());
          }
        }
        catch(KeyStoreException ksEx)
        {
          logger.warn("cannot access properties of loaded entry: " + ksEx, ksEx);
        }
      }

      return rendererComp;
    }


    /**
     * Get icon to use for private key entries
     *
     * @return Icon
     */
    private Icon getPrivateKeyIcon()
    {
      if(mPrivateKeyIcon == null)
      {
        // The handler icons are reused to mark key entries and certificate entries.
        mPrivateKeyIcon = IconTool.loadIcon(JceKeyStoreViewerHandler.class, "handler_icon");
      }
      return mPrivateKeyIcon;
    }


    /**
     * Get icon to use for secret key entries
     *
     * @return Icon
     */
    private Icon getSecretKeyIcon()
    {
      if(mSecretKeyIcon == null)
      {
        mSecretKeyIcon = IconTool.loadIcon(JceKeyStoreViewer.class, "secret_key_icon");
      }
      return mSecretKeyIcon;
    }


    /**
     * Get icon to use for trusted certificate entries
     *
     * @return Icon
     */
    private Icon getTrustedCertIcon()
    {
      if(mTrustedCertIcon == null)
      {
        mTrustedCertIcon = IconTool.loadIcon(JceCertViewerHandler.class, "handler_icon");
      }
      return mTrustedCertIcon;
    }


    /**
     * Get icon to use for unknown entries
     *
     * @return Icon
     */
    private Icon getUnknownEntryIcon()
    {
      if(mUnknownEntryIcon == null)
      {
        mUnknownEntryIcon = FileHandlerViewFileInfo.getDefaultHandlerType().getIcon();
      }
      return mUnknownEntryIcon;
    }


    /**
     * Get message used for secret keys
     *
     * @return The message
     */
    private Message getKeyMessage()
    {
      if(keyMessage == null) keyMessage = new Message(JceKeyStoreViewer.class, "secret_key_message");
      return keyMessage;
    }


    /**
     * Get font used to highlight matches
     *
     * @return Font used to highlight filter string matches
     */
    public final Font getHighlightFont()
    {
      if(mHighlightFont == null)
      {
        // The bold font is derived once from the renderer font in use at the first highlight.
        mHighlightFont = getFont().deriveFont(Font.BOLD);
      }
      return mHighlightFont;
    }

  }

}
