/*
 * Parses and holds the fixed 256-byte MusicMatch version header: an eight-byte sync signature,
 * then an encoder version and an application version of eight printable characters each, with two
 * zero bytes after the signature and after each version, and the rest filled with spaces. readFrom
 * fills the two version strings and records the start offset. offsetInFile also serves as the
 * validity flag, so getOffsetInFile and isValid only mean something after a successful readFrom.
 * The copy constructor, equals and hashCode all use the same three fields.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/** The MusicMatch tag header. */
public final class MusicMatchTagHeader implements Duplicatable<MusicMatchTagHeader> {
	public static final int HEADER_SIZE = 256;

	private static final byte[] syncBytes = { '1', '8', '2', '7', '3', '6', '4', '5' };
	private static final int syncLength = syncBytes.length;
	private static final int delimiterLength = 2;
	private static final int versionLength = 8;
	/**
	 * Bytes left for the space padding after all fixed fields: 256 - 8 - 2 - 8 - 2 - 8 - 2 = 226.
	 */
	private static final int paddingLength = HEADER_SIZE - syncLength
			- delimiterLength
			- versionLength
			- delimiterLength
			- versionLength
			- delimiterLength;

	/** in-file offset, -1 = not available/invalid */
	private long offsetInFile = -1;
	
	private String encoderVersion;
	private String appVersion;
	
    public MusicMatchTagHeader() { }
    
    public MusicMatchTagHeader(final MusicMatchTagHeader original) {
    	this.offsetInFile = original.offsetInFile;
    	this.encoderVersion = original.encoderVersion;
    	this.appVersion = original.appVersion;
    }
    
    public MusicMatchTagHeader duplicate() {
        return DuplicateTool.checkDuplicated(this, new MusicMatchTagHeader(this));
    }
    
	public final long getOffsetInFile() { return offsetInFile; }
	public final boolean isValid() { return offsetInFile >= 0; }

    final void reset() { offsetInFile = -1; }

	public final String getEncoderVersion() { return encoderVersion; }
	/**
	 * Normalises a numeric version by passing it through a double, so "03.50" yields "3.5".
	 * Double.parseDouble ignores surrounding blanks, so space-padded text also works, and text
	 * that is not a number is returned unchanged.
	 */
	public final String getEncoderVersionNumberString() {
		try {
			return Double.toString(Double.parseDouble(encoderVersion));
		} catch (NumberFormatException e) {
			return encoderVersion;
		}
	}
	
	public final String getAppVersion() { return appVersion; }
	public final String getAppVersionNumberString() {
		try {
			return Double.toString(Double.parseDouble(appVersion));
		} catch (NumberFormatException e) {
			return appVersion;
		}
	}

	/**
	 * Always reads HEADER_SIZE bytes from pnCurOffset first. It returns false without error when
	 * the buffer does not start with the sync signature, but throws MP3Exception once the
	 * signature has matched and a later field breaks the layout.
	 */
	public final boolean readFrom(final DataAccess data, final long pnCurOffset)
	throws IOException, MP3Exception {
		if (pnCurOffset < 0) { throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset); }
        // Seeks only when the current position differs, so a caller that is already positioned
        // avoids an extra seek.
        if (pnCurOffset != data.getCurPos()) { data.seek(pnCurOffset); }
        // Cleared before reading, so a mismatch or an exception leaves the header invalid instead
        // of keeping an earlier offset.
        offsetInFile = -1;
		final byte[] buf = new byte[HEADER_SIZE];
		data.readFully(buf);
		if (matchesSync(buf)) {
			int pos = syncLength;
			int delimiter = 0;
			while (delimiter < delimiterLength) {
				if (buf[pos] != 0) { throw createException(pnCurOffset, "invalid delimiter after sync"); }
				pos++;
				delimiter++;
			}
			final StringBuilder sb = new StringBuilder();
			int i = 0;
			while (i < versionLength) {
				final int ch = buf[pos] & 0xFF;
				// Only bytes 32 through 127 are accepted, so a zero byte here (a version shorter
				// than eight characters) is rejected.
				if (ch < 32 || ch > 127) { throw createException(pnCurOffset, "invalid or non-ASCII encoder version character"); }
								
				sb.append( (char) ch);
				pos++;
				i++;
			}
			encoderVersion = sb.toString();
			delimiter = 0;
			while (delimiter < delimiterLength) {
				if (buf[pos] != 0) { throw createException(pnCurOffset, "invalid delimiter after encoder version"); }
				pos++;
				delimiter++;
			}
			// Reuses the builder for the app version; clearing it first keeps the encoder text out
			// of the result.
			sb.delete(0, sb.length());
			i = 0;
			while (i < versionLength) {
				final int ch = buf[pos] & 0xFF;
				if (ch < 32 || ch > 127) { throw createException(pnCurOffset, "invalid or non-ASCII app version character"); }

				sb.append( (char) ch);
				pos++;
				i++;
			}
			appVersion = sb.toString();
			delimiter = 0;
			while (delimiter < delimiterLength) {
				if (buf[pos] != 0) { throw createException(pnCurOffset, "invalid delimiter after app version"); }
				pos++;
				delimiter++;
			}
			delimiter = 0;
			// Every one of the 226 padding bytes must be a space (32); anything else is treated as
			// corruption.
			while (delimiter < paddingLength) {
				if (buf[pos] != 32) { throw createException(pnCurOffset, "invalid space padding"); }
				pos++;
				delimiter++;
			}
			// Set only after every field has passed its check, which is what makes isValid true.
			offsetInFile = pnCurOffset;
		}
		return offsetInFile >= 0;
	}

	private static boolean matchesSync(final byte[] buf) {
		for (int i = 0; i < syncLength; ++i) {
			if (buf[i] != syncBytes[i]) { return false; }
		}
		return true;
	}

	private static MP3Exception createException(final long pnCurOffset, final String psMsg) {
		return new MP3Exception("MusicMatch: unsupported or corrupt tag header at offset 0x" + StringTool.toHexString(pnCurOffset, 4, false) + ": " + psMsg);
	}
	
	/**
	 * Equal only to an object of exactly the same class with the same offset and version strings;
	 * the strings are null until a successful read, and they are compared through
	 * EqualTool.equals.
	 */
	public final boolean equals(final Object other) {
		if (other == this)
			return true;
		else if (other == null || this.getClass() != other.getClass())
			return false;
		else
			return equalsFields(other);
	}
	
	private boolean equalsFields(final Object other) {
		final MusicMatchTagHeader that = (MusicMatchTagHeader) other;
		return this.offsetInFile == that.offsetInFile
				&& EqualTool.equals(this.encoderVersion, that.encoderVersion)
				&& EqualTool.equals(this.appVersion, that.appVersion);
	}
	public final int hashCode() {
		return HashTool.combine(this.getClass().hashCode(), computeHashCode());
	}
	private int computeHashCode() {
		return HashTool.combine(new int[] {
				HashTool.compute(this.offsetInFile),
				HashTool.compute(this.encoderVersion),
				HashTool.compute(this.appVersion),
				});
	}

	public final void dump(final PrintWriter output) {
		output.println("  - valid:        " + isValid());
		output.println("  - offset:       " + StringTool.toHexString(offsetInFile, 4, true));
		// The app version is printed as the MusicMatch version and the encoder version under the
		// Xing label.
		output.println("  - MusicMatch:   " + appVersion);
		output.println("  - Xing Encoder: " + encoderVersion);
		output.flush();
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("MusicMatch-v");
		sb.append(appVersion);
		sb.append("[Xing:");
		sb.append(encoderVersion);
		sb.append(", offset:");
		sb.append(offsetInFile);
		sb.append("]");
		return sb.toString();
	}
}
