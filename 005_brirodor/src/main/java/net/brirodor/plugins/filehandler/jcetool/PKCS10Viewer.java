package net.brirodor.plugins.filehandler.jcetool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.brirodor.asn.AsnException;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.security.gui.PKCS10ViewerPanel;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;

/**
 * This is a {@link PKCS10ViewerPanel} extended with file loading and settings functionality.
 * The main purpose of this class is to make the {@link PKCS10ViewerPanel} easily available for use as a "file:handler"
 * by being the controlling parts of the {@link PKCS10ViewerHandler}.
 *
 * @see PKCS10ViewerHandler
 */
public class PKCS10Viewer extends PKCS10ViewerPanel
{

	/** Version Id for serialization. **/
	private static final long serialVersionUID = 7693668133362519580L;

	/**
	 * This will load all settings as previously saved under the class name.
	 */
	public void loadSettings(ReplacementMapper map) {
		// The settings key is the class name without its package, so renaming this class or a
		// subclass loses previously saved settings.
		loadSettings (JavaTool.getPureClassName(getClass()), map);
	}

	/**
	 * Load a PKCS#10 certificate request file.
	 * @param file the file to load, never {@code null}.
	 * @throws IOException if the specified file cannot be read or is not a PKCS#10 certificate request file.
	 */
	public void setFile(File file)
			throws IOException
	{
		// Try-with-resources closes the stream even when reading or parsing fails.
		try ( InputStream fis = new FileInputStream(file); ) {
			byte[] messyDER = StreamTool.readIntoBytes(fis);
			// Marker-delimited Base64 blocks are unwrapped here, so both such text files and plain
			// DER bytes reach the parser.
			byte[] DER = Base64Tool.unwrapMarkerDelimitedBase64Blocks(messyDER);
			setRequest (new PKCS10CertificateRequest(DER));
		}
		catch (AsnException e) {
			// Parse errors become IOException, so callers handle unreadable and malformed files
			// the same way.
			throw new IOException("invalid PKCS#10 request: " + e, e);
		}
	}

}
