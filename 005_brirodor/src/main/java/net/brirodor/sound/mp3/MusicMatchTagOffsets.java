/*
 * Reads and checks the 20-byte MusicMatch offset table: five little-endian 32-bit positions stored
 * as image extension, image binary, unused, version info and audio meta data offsets. Sizes are
 * derived from the gaps between neighbouring offsets. readFrom rejects a table whose gaps break
 * the expected layout, including a version info block that is not exactly
 * MusicMatchTagHeader.HEADER_SIZE long. As in MusicMatchTagHeader, offsetInFile marks validity and
 * is set only after all checks pass.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/** The MusicMatch tag offset table. */
public final class MusicMatchTagOffsets implements Duplicatable<MusicMatchTagOffsets> {
	public static final int OFFSETS_SIZE = 20;
	
	/** in-file offset, -1 = not available/invalid */
	private long offsetInFile = -1;
	
	private long imageExtensionOffset;
	private long imageBinaryOffset;
	private long unusedOffset;
	private long versionInfoOffset;
	private long audioMetaDataOffset;
	
    public MusicMatchTagOffsets() { }
    
    public MusicMatchTagOffsets(final MusicMatchTagOffsets original) {
        this.offsetInFile = original.offsetInFile;
        this.imageExtensionOffset = original.imageExtensionOffset;
        this.imageBinaryOffset = original.imageBinaryOffset;
        this.unusedOffset = original.unusedOffset;
        this.versionInfoOffset = original.versionInfoOffset;
        this.audioMetaDataOffset = original.audioMetaDataOffset;
    }
    
    public MusicMatchTagOffsets duplicate() {
        return DuplicateTool.checkDuplicated(this, new MusicMatchTagOffsets(this));
    }
    
	public final long getOffsetInFile() { return offsetInFile; }
	public final boolean isValid() { return offsetInFile >= 0; }
	
	public final long getImageExtensionOffset() { return imageExtensionOffset; }
	/**
	 * Always 4 for a table accepted by readFrom.
	 */
	public final long getImageExtensionSize() { return imageBinaryOffset - imageExtensionOffset; }

	public final long getImageBinaryOffset() { return imageBinaryOffset; }
	/**
	 * The 4 bytes just before the unused offset are not counted as image data; for example, image
	 * binary 1004 and unused 1104 give 1104 - 1004 - 4 = 96 bytes.
	 */
	public final long getImageBinarySize() { return unusedOffset - imageBinaryOffset - 4; }

	public final long getUnusedOffset() { return unusedOffset; }
	/**
	 * Likewise excludes the 4 bytes before the version info offset. readFrom guarantees the gap is
	 * at least 4, so the result is never negative for an accepted table.
	 */
	public final long getUnusedDataSize() { return versionInfoOffset - unusedOffset - 4; }

	public final long getVersionInfoOffset() { return versionInfoOffset; }
	/**
	 * Equals HEADER_SIZE (256) for an accepted table, which matches the block size a
	 * MusicMatchTagHeader reads.
	 */
	public final long getVersionInfoSize() { return audioMetaDataOffset - versionInfoOffset; }
	public final long getVersionInfoDistanceFromStart() { return versionInfoOffset - imageExtensionOffset; }

	public final long getAudioMetaDataOffset() { return audioMetaDataOffset; }

	/**
	 * Overwrites the five offsets before validating them, so after an exception they hold the
	 * rejected values while isValid is false. When the method returns normally, the result is
	 * always true.
	 */
	public final boolean readFrom(final DataAccess data, final long pnCurOffset)
	throws IOException, MP3Exception {
		if (pnCurOffset < 0) { throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset); }
        if (pnCurOffset != data.getCurPos()) { data.seek(pnCurOffset); }
        // Cleared first so that a failed check leaves the table invalid.
        offsetInFile = -1;
		final byte[] buf = new byte[OFFSETS_SIZE];
		data.readFully(buf);
		imageExtensionOffset = readLittleEndianInt(buf, 0);
		imageBinaryOffset = readLittleEndianInt(buf, 4);
		unusedOffset = readLittleEndianInt(buf, 8);
		versionInfoOffset = readLittleEndianInt(buf, 12);
		audioMetaDataOffset = readLittleEndianInt(buf, 16);
		// For example, the table 1000, 1004, 1104, 1108, 1364 passes all four checks, with gaps of
		// 4, 100, 4 and 256.
		if (imageBinaryOffset - imageExtensionOffset != 4) { throw createException(pnCurOffset, "invalid image extension size: " + (imageBinaryOffset - imageExtensionOffset) ); }
		if (unusedOffset - imageBinaryOffset < 4) { throw createException(pnCurOffset, "invalid image binary size: " + (unusedOffset - imageBinaryOffset) ); }
		if (versionInfoOffset - unusedOffset < 4) { throw createException(pnCurOffset, "invalid unused size: " + (versionInfoOffset - unusedOffset) ); }
		if (audioMetaDataOffset - versionInfoOffset != MusicMatchTagHeader.HEADER_SIZE) { throw createException(pnCurOffset, "invalid version info size: " + (audioMetaDataOffset - versionInfoOffset)); }
		offsetInFile = pnCurOffset;
		return offsetInFile >= 0;
	}
	
	/**
	 * The masks strip the sign extension Java applies when a byte is shifted as an int; bytes E8
	 * 03 00 00 give 1000. A set top bit makes the int negative, and that sign carries over into
	 * the long fields.
	 */
	private static int readLittleEndianInt(final byte[] buf, final int pos) {
		return ((buf[pos + 0] <<  0) & 0x000000FF)
			 | ((buf[pos + 1] <<  8) & 0x0000FF00)
			 | ((buf[pos + 2] << 16) & 0x00FF0000)
			 | ((buf[pos + 3] << 24) & 0xFF000000);
	}

	private static MP3Exception createException(final long pnCurOffset, final String psMsg) {
		return new MP3Exception("MusicMatch: corrupt offset table at offset 0x" + StringTool.toHexString(pnCurOffset, 4, false) + ": " + psMsg);
	}
    
	public final boolean equals(final Object other) {
		if (other == this)
			return true;
		else if (other == null || this.getClass() != other.getClass())
			return false;
		else
			return equalsFields(other);
	}
	
	private boolean equalsFields(final Object other) {
		final MusicMatchTagOffsets that = (MusicMatchTagOffsets) other;
		return this.offsetInFile == that.offsetInFile
				&& this.imageExtensionOffset == that.imageExtensionOffset
				&& this.imageBinaryOffset == that.imageBinaryOffset
				&& this.unusedOffset == that.unusedOffset
				&& this.versionInfoOffset == that.versionInfoOffset
				&& this.audioMetaDataOffset == that.audioMetaDataOffset;
	}
	public final int hashCode() {
		return HashTool.combine(this.getClass().hashCode(), computeHashCode());
	}
	private int computeHashCode() {
		return HashTool.combine(new int[] {
				HashTool.compute(this.offsetInFile),
				HashTool.compute(this.imageExtensionOffset),
				HashTool.compute(this.imageBinaryOffset),
				HashTool.compute(this.unusedOffset),
				HashTool.compute(this.versionInfoOffset),
				HashTool.compute(this.audioMetaDataOffset),
				});
	}

	public final void dump(final PrintWriter output) {
		output.println("  - valid:        " + isValid());
		output.println("  - offset:       " + StringTool.toHexString(offsetInFile, 4, true));
		output.println("  - extension:    " + StringTool.toHexString(imageExtensionOffset, 4, true) + " (" + getImageExtensionSize() + " bytes)");
		output.println("  - image:        " + StringTool.toHexString(imageBinaryOffset, 4, true) + " (" + getImageBinarySize() + " bytes)");
		output.println("  - unused:       " + StringTool.toHexString(unusedOffset, 4, true) + " (" + getUnusedDataSize() + " bytes)");
		output.println("  - version:      " + StringTool.toHexString(versionInfoOffset, 4, true) + " (" + getVersionInfoSize() + " bytes)");
		output.println("  - meta-data:    " + StringTool.toHexString(audioMetaDataOffset, 4, true));
		output.flush();
	}

	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("MusicMatchOffsets[ext:");
		sb.append(imageExtensionOffset);
		sb.append(", img:");
		sb.append(imageBinaryOffset);
		sb.append(", unused:");
		sb.append(unusedOffset);
		sb.append(", ver:");
		sb.append(versionInfoOffset);
		sb.append(", meta:");
		sb.append(audioMetaDataOffset);
		sb.append(", offset:");
		sb.append(offsetInFile);
		sb.append("]");
		return sb.toString();
	}
}
