/*
 * Opens certificate, CRL and PKCS#10 request files through their file handlers and reads back the
 * text of every text area in the handler's component. One RSA key pair and a self-signed
 * certificate valid for one day are made once for the class. Each test writes PEM or DER bytes
 * into a temporary folder. Malformed files, or files holding the wrong kind of object, must make
 * open throw FileHandlerNotSupportedException.
 */
package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.swing.JTextArea;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.util.TimeInterval;

/**
 * Viewing a certificate, a CRL and a PKCS#10 request file through their handlers, and refusing
 * malformed files.
 */
public class JceFileViewersTest
{
   /**
    * A single builder, shared by all tests, creates the key pairs, the certificate and the
    * requests.
    */
   private static final CertificateBuilder BUILDER = new CertificateBuilder(null);
   private static KeyPair sKeys;
   private static X509Certificate sCert;

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   @BeforeClass
   public static void setUp() throws Exception
   {
      // The application is constructed only if none exists, since another test class in the same
      // JVM may already have started one.
      if (Application.getAppInstance() == null)
      {
         new DesktopApplication();
      }
      sKeys = BUILDER.generateKeyPair("RSA", 2048);
      // The validity runs from now to 86400000 ms later, which is one day.
      sCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=File Test, C=DE"),
            new TimeInterval(new Date(), new Date(System.currentTimeMillis() + 86400000L)), sKeys);
   }

   private File write(String pName, byte[] pData) throws Exception
   {
      final File file = new File(mTemp.getRoot(), pName);
      Files.write(file.toPath(), pData);
      return file;
   }

   private static String shown(FileHandlerBase pHandler, File pFile) throws Exception
   {
      pHandler.open(pFile, FileType.forFile(pFile));
      return text(pHandler.getComponent());
   }

   /**
    * Joins the text of every JTextArea in the tree without separators, so the tests check with
    * contains.
    */
   private static String text(Component pRoot)
   {
      final StringBuilder result = new StringBuilder();
      if (pRoot instanceof JTextArea)
      {
         result.append(((JTextArea) pRoot).getText());
      }
      if (pRoot instanceof Container)
      {
         for (Component child : ((Container) pRoot).getComponents())
         {
            result.append(text(child));
         }
      }
      return result.toString();
   }

   @Test
   public void certificateFileIsShownInPemAndDer() throws Exception
   {
      final String pem = shown(new JceCertViewerHandler(),
            write("cert.pem", CertificateInspectionTool.formatPEM(sCert).getBytes(StandardCharsets.US_ASCII)));
      assertTrue(pem, pem.contains("Subject: CN=File Test, C=DE"));
      // The same certificate as raw DER is accepted too, and the shown text includes a SHA-256
      // fingerprint line.
      assertTrue(shown(new JceCertViewerHandler(), write("cert.der", sCert.getEncoded())).contains("SHA-256:"));
      // Two bytes are no certificate, so the handler refuses the file.
      assertThrows(FileHandlerNotSupportedException.class, () -> shown(new JceCertViewerHandler(), write("bad.crt", new byte[] { 1, 2 })));
   }

   @Test
   public void crlFileIsShown() throws Exception
   {
      final X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=File Test"), new Date());
      builder.addCRLEntry(BigInteger.valueOf(42), new Date(), 0);
      final byte[] der = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(sKeys.getPrivate())).getEncoded();
      // The CRL is signed with the test key and holds one entry with serial 42, so the viewer must
      // report one revoked certificate.
      final String text = shown(new JceCRLViewerHandler(), write("list.crl", CertificateInspectionTool.formatPEM(der, "X509 CRL").getBytes(StandardCharsets.US_ASCII)));
      assertTrue(text, text.contains("Revoked certificates: 1"));
      // A certificate saved under a .crl name is refused, so the handler judges the content and
      // not the file extension.
      assertThrows(FileHandlerNotSupportedException.class, () -> shown(new JceCRLViewerHandler(), write("cert.crl", sCert.getEncoded())));
   }

   @Test
   public void requestFileIsShownAndMalformedOnesAreRefused() throws Exception
   {
      final String pem = CertificateInspectionTool.formatPEM(BUILDER.createCertificateRequest(new X500Principal("CN=Req"), sKeys, null, null));
      final String text = shown(new PKCS10ViewerHandler(), write("req.csr", pem.getBytes(StandardCharsets.US_ASCII)));
      assertTrue(text, text.contains("Subject: CN=Req"));
      assertTrue(text.contains("Signature: valid"));
      assertThrows(FileHandlerNotSupportedException.class, () -> shown(new PKCS10ViewerHandler(), write("bad.p10", "garbage".getBytes())));
      // A certificate's DER bytes are refused as a request just like unparsable text.
      assertThrows(FileHandlerNotSupportedException.class, () -> shown(new PKCS10ViewerHandler(), write("cert.p10", sCert.getEncoded())));
   }

   @Test
   public void ecRequestIsVerifiedWithoutBouncyCastleRegistered() throws Exception
   {
      // Removes the Bouncy Castle provider for the whole JVM, and it stays removed for any tests
      // that run later. The 256-bit EC request must still verify through the remaining providers.
      Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
      final String pem = CertificateInspectionTool.formatPEM(BUILDER.createCertificateRequest(new X500Principal("CN=EC"), BUILDER.generateKeyPair("EC", 256), null, null));
      final String text = shown(new PKCS10ViewerHandler(), write("ec.csr", pem.getBytes(StandardCharsets.US_ASCII)));
      assertTrue(text, text.contains("Signature: valid"));
   }
}
