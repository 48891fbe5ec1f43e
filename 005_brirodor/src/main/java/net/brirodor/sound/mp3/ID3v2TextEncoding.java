/*
 * Lists the ID3v2 text encodings, mapping each to a Java charset name and to the byte length of
 * its string terminator.
 */
package net.brirodor.sound.mp3;

public enum ID3v2TextEncoding {

	ISO_8859_1,
	UTF_16_WITH_BOM,
	UTF_16_WITHOUT_BOM,
	UTF_8;

	public final String getCharsetName() {
		switch (this) {
		case ISO_8859_1: return "ISO-8859-1";
		// Both UTF-16 variants share one charset name, so the BOM distinction lives only in the
		// constant.
		case UTF_16_WITH_BOM:
		case UTF_16_WITHOUT_BOM: return "UTF-16";
		case UTF_8: return "UTF-8";
		default: throw new IllegalStateException("unsupported case: "+this);
		}
	}

	public final int getTerminatorLength() {
		switch ( this ) {
		case ISO_8859_1:
		case UTF_8: return 1;
		case UTF_16_WITH_BOM:
		case UTF_16_WITHOUT_BOM: return 2;
		default: throw new IllegalStateException("unsupported case: "+this);
		}
	}
	private static final long serialVersionUID = -6346244573082989660L;
}
