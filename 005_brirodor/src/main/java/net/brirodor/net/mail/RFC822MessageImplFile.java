package net.brirodor.net.mail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EOL;
import net.brirodor.util.ReadOnlySet;

/**
 * A message stored in a file, read on demand. Header fields whose name is in the strip set or
 * starts with a strip prefix (ignoring case) are left out, with their continuation lines.
 */
public final class RFC822MessageImplFile implements RFC822Message {

	private final File file;
	private final ReadOnlySet<String> headerNamesToStrip;
	private final ReadOnlySet<String> headerPrefixesToStrip;

	/** The lines without line ends, as ISO-8859-1 so every byte is kept; null until read. */
	private List<String> lines;

	/**
	 * Creates the message for pFile; the strip sets may be null.
	 */
	public RFC822MessageImplFile( File pFile, ReadOnlySet<String> pHeaderNamesToStrip, ReadOnlySet<String> pHeaderPrefixesToStrip ) {
		file = ArgumentTool.nonNullArgument( pFile, "pFile" );
		headerNamesToStrip = pHeaderNamesToStrip;
		headerPrefixesToStrip = pHeaderPrefixesToStrip;
	}

	public int getQuickHashCode() {
		// The hash covers the stripped lines without line ends, so stripped fields and CRLF versus
		// LF do not change it.
		return getLines().hashCode();
	}

	public boolean hasSameContentAs( RFC822Message pOther ) {
		// Only other file-backed messages can match; any other implementation compares unequal.
		return ( pOther instanceof RFC822MessageImplFile )
			&& getLines().equals( ( (RFC822MessageImplFile) pOther ).getLines() );
	}

	public void saveTo( File pFile, Date pDeliveryDate, EOL pEol ) throws IOException {
		// ISO-8859-1 maps each char back to the byte it was read from, so the output bytes equal
		// the input bytes apart from stripped fields and line ends.
		byte[] eol = pEol.getDelimiter().getBytes( StandardCharsets.ISO_8859_1 );
		try ( OutputStream out = new FileOutputStream( pFile ) ) {
			for ( String line : getLines() ) {
				out.write( line.getBytes( StandardCharsets.ISO_8859_1 ) );
				out.write( eol );
			}
		}
		// This is set after the stream is closed, so the final write cannot overwrite the time.
		pFile.setLastModified( pDeliveryDate.getTime() );
	}

	public void unload() {
		lines = null;
	}

	/**
	 * Reads the file once and strips the unwanted header fields.
	 */
	private List<String> getLines() {
		if ( lines == null ) {
			String text;
			try {
				// ISO-8859-1 turns every byte into one char, so reading never fails on the
				// encoding.
				text = new String( Files.readAllBytes( file.toPath() ), StandardCharsets.ISO_8859_1 );
			} catch ( IOException e ) {
				// The interface methods declare no IOException, so a read failure surfaces
				// unchecked from getQuickHashCode and hasSameContentAs as well.
				throw new UncheckedIOException( "could not read " + file.getAbsolutePath(), e );
			}
			List<String> result = new ArrayList<>();
			boolean inHeader = true;
			boolean stripping = false;
			// "\r?\n" splits both LF and CRLF ends; a lone CR stays inside its line. The limit -1
			// keeps trailing empty items.
			for ( String line : text.split( "\r?\n", -1 ) ) {
				if ( inHeader ) {
					// The first empty line ends the header; body lines are never stripped.
					if ( line.isEmpty() ) {
						inHeader = false;
					} else if ( line.charAt( 0 ) == ' ' || line.charAt( 0 ) == '\t' ) {
						// a continuation line belongs to the field above
						if ( stripping ) {
							continue;
						}
					} else {
						// The decision also applies to the field's continuation lines that follow.
						stripping = isStripped( line );
						if ( stripping ) {
							continue;
						}
					}
				}
				result.add( line );
			}
			// the last line end gives an empty last item
			if ( !result.isEmpty() && result.get( result.size() - 1 ).isEmpty() && text.endsWith( "\n" ) ) {
				result.remove( result.size() - 1 );
			}
			lines = result;
		}
		return lines;
	}

	private boolean isStripped( String pHeaderLine ) {
		int colon = pHeaderLine.indexOf( ':' );
		// A header line without a colon is taken whole as the name.
		String name = ( colon < 0 ? pHeaderLine : pHeaderLine.substring( 0, colon ) ).trim();
		if ( headerNamesToStrip != null ) {
			for ( String strip : headerNamesToStrip ) {
				if ( name.equalsIgnoreCase( strip ) ) {
					return true;
				}
			}
		}
		if ( headerPrefixesToStrip != null ) {
			for ( String prefix : headerPrefixesToStrip ) {
				// Case is ignored; a prefix longer than the name never matches.
				if ( name.regionMatches( true, 0, prefix, 0, prefix.length() ) ) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return file.getAbsolutePath();
	}

}
