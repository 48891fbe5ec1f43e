/*
 * Viewer panel that shows one X.509 certificate revocation list read from a file. setFile reads
 * the whole file, strips any marker-delimited Base64 wrapping so plain binary bytes remain, parses
 * them with the standard X.509 certificate factory and hands the result to the inherited panel.
 * Parse failures surface as IOException with the cause attached.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import net.brirodor.security.gui.JceCRLViewerPanel;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;

public class JceCRLViewer extends JceCRLViewerPanel
{
  private static final long serialVersionUID = 5751602984093910353L;

  public void loadSettings(ReplacementMapper vars)
  {
    // Settings are keyed by this object's runtime class name, so a subclass would read its own
    // settings.
    loadSettings(JavaTool.getPureClassName(this.getClass()), vars);
  }

  public void setFile(File certFile) throws IOException
  {
    try (InputStream in = new FileInputStream(certFile)) {
      byte[] certBuf = StreamTool.readIntoBytes(in);
      // Unwrapping before parsing lets a text-armoured file and a raw binary file go through the
      // same factory call.
      certBuf = Base64Tool.unwrapMarkerDelimitedBase64Blocks(certBuf);
      CertificateFactory certFac = CertificateFactory.getInstance("X.509");
      CRL crl =
        certFac.generateCRL(
          new ByteArrayInputStream(certBuf));
      setCRL(crl);
    } catch (CertificateException e) {
      throw new IOException("cannot create X.509 CRL factory: " + e, e);
    } catch (CRLException e) {
      throw new IOException("invalid X.509 CRL: " + e, e);
    }
  }
}
