/*
 * Connects the signer panel to the file-editor helper base. Saving writes the calculated signature
 * to the chosen file and then treats those bytes as the loaded signature. Loading hands the file
 * to PGPSigner.setFile.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.brirodor.gui.widget.FileEditorHelperBase;
import net.brirodor.util.StreamTool;

public final class PGPSignerHelper
	extends FileEditorHelperBase
 {
  //-----------------------------------------------------------------------------

  private final PGPSigner signer;

  //-----------------------------------------------------------------------------

  public PGPSignerHelper(final PGPSigner signer) {
    super(signer);
    this.signer = signer;
  }

  //-----------------------------------------------------------------------------

	@Override
  protected final void doSaveTo(final File file)
  	throws IOException
  {
		final byte[] signature = signer.getCalculatedSignature();

		// getCalculatedSignature returns a copy, and that one array is both written to the file
		// and stored as the loaded signature below.
		final InputStream in = new ByteArrayInputStream(signature);
    final OutputStream out = new BufferedOutputStream(new FileOutputStream(file));

    StreamTool.copy(in, out, true);

    // After writing, the saved bytes become the loaded signature and the modified flag is cleared,
    // which disables Save.
    signer.setLoadedSignature(signature);
    signer.setModified(false);
    signer.updateControlState();
  }

  //-----------------------------------------------------------------------------

	@Override
  protected final void doLoadFrom(final File file)
    throws IOException
  {
    signer.setFile(file);
  }

  //-----------------------------------------------------------------------------
}
