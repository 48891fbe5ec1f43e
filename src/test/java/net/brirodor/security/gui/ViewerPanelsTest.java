package net.brirodor.security.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.util.TimeInterval;

/**
 * The viewer panels for certificates (with trust status), CRLs and PKCS#10 requests.
 */
public class ViewerPanelsTest
{
   private static final CertificateBuilder BUILDER = new CertificateBuilder(null);
   private static KeyPair sKeys;
   private static X509Certificate sCert;

   @BeforeClass
   public static void createCertificate() throws Exception
   {
      sKeys = BUILDER.generateKeyPair("RSA", 2048);
      sCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Viewer Test, C=DE"),
            new TimeInterval(new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L)), sKeys);
   }

   /** Returns the first component of type pType below pRoot. */
   static <T> T find(Component pRoot, Class<T> pType)
   {
      if (pType.isInstance(pRoot))
      {
         return pType.cast(pRoot);
      }
      if (pRoot instanceof Container)
      {
         for (Component child : ((Container) pRoot).getComponents())
         {
            final T found = find(child, pType);
            if (found != null)
            {
               return found;
            }
         }
      }
      return null;
   }

   @Test
   public void certificateIsTrustedOnlyWhenItsRootIsATrustedCACert() throws Exception
   {
      final JceCertViewerPanel panel = new JceCertViewerPanel();
      panel.setUseTrustStore(false);
      panel.setCertificate(new KeyStoreCertInfo(sCert));
      final String text = find(panel, JTextArea.class).getText();
      assertTrue(text, text.contains("CN=Viewer Test, C=DE"));
      assertTrue(text.contains("RSA 2048 bit"));
      assertTrue(text.contains("-----BEGIN CERTIFICATE-----"));
      assertTrue(find(panel, JLabel.class).getText().startsWith("Not trusted"));

      final KeyStore trusted = KeyStore.getInstance("PKCS12");
      trusted.load(null, null);
      trusted.setCertificateEntry("ca", sCert);
      panel.setTrustedCACerts(trusted);
      panel.setCertificate(new KeyStoreCertInfo(sCert));
      assertTrue(find(panel, JLabel.class).getText().startsWith("Trusted"));
      panel.reset();
      assertEquals("", find(panel, JTextArea.class).getText());
   }

   @Test
   public void crlListsTheRevokedCertificates() throws Exception
   {
      final X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Viewer Test, C=DE"), new Date());
      builder.addCRLEntry(BigInteger.valueOf(0xABCD), new Date(), CRLReason.keyCompromise);
      final X509CRL crl = new JcaX509CRLConverter().getCRL(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(sKeys.getPrivate())));
      final JceCRLViewerPanel panel = new JceCRLViewerPanel();
      panel.setCRL(crl);
      final String text = find(panel, JTextArea.class).getText();
      assertTrue(text, text.contains("Issuer: C=DE, CN=Viewer Test"));
      assertTrue(text.contains("Revoked certificates: 1"));
      assertTrue(text.contains("ABCD"));
      assertTrue(text.contains("KEY_COMPROMISE"));
   }

   @Test
   public void requestShowsSubjectKeyAndSignatureCheck() throws Exception
   {
      final PKCS10ViewerPanel panel = new PKCS10ViewerPanel();
      panel.setRequest(BUILDER.createCertificateRequest(new X500Principal("CN=Requester"), sKeys, "pw", null));
      final String text = find(panel, JTextArea.class).getText();
      assertTrue(text, text.contains("Subject: CN=Requester"));
      assertTrue(text.contains("Signature: valid"));
      assertTrue(text.contains("Challenge password: pw"));
      assertTrue(text.contains("-----BEGIN CERTIFICATE REQUEST-----"));
   }
}
