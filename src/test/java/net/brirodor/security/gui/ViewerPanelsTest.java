/*
 * Checks what JceCertViewerPanel shows for a self-signed RSA certificate that is created once for
 * all tests. The panel is set not to use its trust store, so only the CA keystore handed in
 * decides the trust label. With no CA certificates the label reads "Not trusted". The certificate
 * is its own root, so once it is placed in an in-memory PKCS12 store and set again, the label
 * reads "Trusted"; reset then empties the details text.
 */
package net.brirodor.security.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.security.auth.x500.X500Principal;

import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.util.TimeInterval;

/**
 * The certificate viewer panel's trust status.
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
      // Valid from one minute ago (60000 ms) to one day ahead (86400000 ms), so the current time
      // lies inside the interval.
      sCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Viewer Test, C=DE"),
            new TimeInterval(new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L)), sKeys);
   }

   /** Returns the first component of type pType below pRoot. */
   static <T> T find(Component pRoot, Class<T> pType)
   {
      // Checks pRoot itself first, then its children depth-first, and returns the first match or
      // null.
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
      // Loading with a null stream initializes an empty in-memory keystore, which
      // setCertificateEntry needs first.
      trusted.load(null, null);
      trusted.setCertificateEntry("ca", sCert);
      panel.setTrustedCACerts(trusted);
      // Set again, so the status is computed against the new CA store.
      panel.setCertificate(new KeyStoreCertInfo(sCert));
      assertTrue(find(panel, JLabel.class).getText().startsWith("Trusted"));
      panel.reset();
      assertEquals("", find(panel, JTextArea.class).getText());
   }
}
