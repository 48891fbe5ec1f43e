/*
 * Viewer panel that shows one X.509 certificate read from a file. setFile opens the file through a
 * buffered stream, lets the standard X.509 certificate factory parse the first certificate in it
 * and passes it, wrapped in KeyStoreCertInfo, to the inherited panel. Parse errors become
 * IOException with the cause attached.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementMapper;

public class JceCertViewer extends JceCertViewerPanel
{
  @SuppressWarnings("unused")
  private static final Logger log = Logger.getLogger(JceCertViewer.class);
  
  private static final long serialVersionUID = -598991327708058823L;

  public void loadSettings(ReplacementMapper vars)
  {
    // Settings are keyed by the runtime class name, as in the CRL viewer, with an extra true flag.
    loadSettings(JavaTool.getPureClassName(this.getClass()), vars, true);
  }

  public void setFile(File certFile) throws IOException
  {
    // Unlike the CRL viewer, no Base64 unwrapping is done here; the factory reads the stream
    // directly.
    try (InputStream in = new BufferedInputStream(new FileInputStream(certFile))) {
      CertificateFactory certFac = CertificateFactory.getInstance("X.509");
      Certificate cert = certFac.generateCertificate(in);
      setCertificate(new KeyStoreCertInfo(cert));
    } catch (CertificateException e) {
      throw new IOException("invalid X.509 certificate: " + e, e);
    }
  }
}
