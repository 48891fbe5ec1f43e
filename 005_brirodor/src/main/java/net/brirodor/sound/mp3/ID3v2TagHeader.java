/*
 * Parses and encodes the fixed 10-byte ID3v2 header or footer. readFrom reads the bytes at a given
 * offset, checks the magic in either order, and validates the version, flags and sync-safe size.
 * It then fills fields that the getters, equality, hashing, dump and toString use; offsetInFile
 * doubles as the validity marker, staying -1 until a parse succeeds. The static encode methods
 * build header bytes from a version and data size, createDecoder picks a decoder by major version,
 * and isCorrespondingHeaderOrFooter pairs a header with its footer by position.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class ID3v2TagHeader
    implements Assignable<ID3v2TagHeader>, Duplicatable<ID3v2TagHeader>
{

    /**
     * The header and the footer each occupy this many bytes; getTagSize adds it to dataSize.
     */
    public static final int HEADER_SIZE = 10;

    private static final byte[] ID3_MAGIC = { 'I', 'D', '3' };
    private static final int ID3_MAGIC_LENGTH = ID3_MAGIC.length;

    /**
     * Each version has its own set of allowed flag bits; readFrom rejects a flag byte with any bit
     * outside the mask of its version.
     */
    private static final int UNSYNC_FLAG_V2               = 0x80;
    private static final int COMPRESSED_FLAG_V2           = 0x40;
    private static final int FLAGS_MASK_V2 =
        UNSYNC_FLAG_V2 | COMPRESSED_FLAG_V2;

    private static final int UNSYNC_FLAG_V3            = 0x80;
    private static final int EXTENDED_HEADER_FLAG_V3   = 0x40;
    private static final int EXPERIMENTAL_FLAG_V3      = 0x20;
    private static final int FLAGS_MASK_V3 =
        UNSYNC_FLAG_V3 | EXTENDED_HEADER_FLAG_V3 | EXPERIMENTAL_FLAG_V3;

    private static final int UNSYNC_FLAG_V4            = 0x80;
    private static final int EXTENDED_HEADER_FLAG_V4   = 0x40;
    private static final int EXPERIMENTAL_FLAG_V4      = 0x20;
    private static final int FOOTER_FLAG_V4            = 0x10;
    private static final int FLAGS_MASK_V4 =
        UNSYNC_FLAG_V4 | EXTENDED_HEADER_FLAG_V4 | EXPERIMENTAL_FLAG_V4 | FOOTER_FLAG_V4;

    /**
     * -1 means no successful parse; readFrom sets it to the read offset only at the end of a
     * successful parse, and isValid tests it.
     */
    private long offsetInFile = -1;

    /**
     * True when the read bytes carried the magic in swapped order, marking a footer.
     */
    private boolean footer;

    private int versionMajor;
    private int versionMinor;

    private boolean unsynchronizationUsed;
    private boolean compressed;
    private boolean extendedHeaderPresent;
    private boolean experimental;
    private boolean footerPresent;
    /**
     * Size of the tag data after this header, decoded from four sync-safe bytes, so it never
     * exceeds 28 bits.
     */
    private int dataSize;

    public ID3v2TagHeader() { }
    public ID3v2TagHeader(ID3v2TagHeader pOther) {
        copyFrom(pOther);
    }

    @Override
    public ID3v2TagHeader duplicate() {
        return DuplicateTool.checkDuplicated( this, new ID3v2TagHeader(this) );
    }

    public final long getOffsetInFile() {
        return offsetInFile;
    }
    public final boolean isValid() {
        return offsetInFile >= 0;
    }

    public final boolean isFooter() {
        return footer;
    }

    public final int getVersionMajor() {
        return versionMajor;
    }
    public final int getVersionMinor() {
        return versionMinor;
    }

    public final boolean isUnsynchronizationUsed() {
        return unsynchronizationUsed;
    }
    public final boolean isCompressed() {
        return compressed;
    }
    public final boolean isExtendedHeaderPresent() {
        return extendedHeaderPresent;
    }
    public final boolean isExperimental() {
        return experimental;
    }
    public final boolean isFooterPresent() {
        return footerPresent;
    }
    /**
     * For dataSize 500 this gives 510.
     */
    public final int getTagSize() {
        return HEADER_SIZE + dataSize;
    }
    public final int getDataSize() {
        return dataSize;
    }

    /**
     * Returns true only when the magic matched and every check passed. It returns false without
     * throwing when no magic is found, and throws MP3Exception when the magic matches but the
     * version, flags or size bytes are unusable.
     */
    public final boolean readFrom(DataAccess pDataAccess, long pnCurOffset) throws IOException, MP3Exception {
        if ( pnCurOffset < 0L ) {
            throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset);
        }
        // Seeks only when the stream is not already at the offset, so consecutive reads avoid a
        // needless seek.
        if ( pnCurOffset != pDataAccess.getCurPos() ) {
            pDataAccess.seek(pnCurOffset);
        }

        // Marked invalid before reading so that a missing magic or any exception leaves isValid
        // false.
        offsetInFile = -1;
        byte[] abID3Header = new byte[HEADER_SIZE];
        pDataAccess.readFully(abID3Header);

        if ( hasIdMagic(abID3Header) ) {
            // hasIdMagic accepts the first and third magic bytes swapped; a swapped first byte
            // marks a footer.
            footer = abID3Header[0] != ID3_MAGIC[0];

            versionMajor = ( (int)abID3Header[3] ) & 0xFF;
            versionMinor = ( (int)abID3Header[4] ) & 0xFF;

            // Only major versions 2, 3 and 4 get a non-zero mask; 0 flags any other version as
            // unsupported.
            final int nFlagsMask =
                versionMajor == 2 ? FLAGS_MASK_V2 :
                versionMajor == 3 ? FLAGS_MASK_V3 :
                versionMajor == 4 ? FLAGS_MASK_V4 :
                                    0;

            int nFlags  = ( (int)abID3Header[5] ) & 0xFF;
            int nData1  = ( (int)abID3Header[6] ) & 0xFF;
            int nData2  = ( (int)abID3Header[7] ) & 0xFF;
            int nData3  = ( (int)abID3Header[8] ) & 0xFF;
            int nData4  = ( (int)abID3Header[9] ) & 0xFF;

            // Every check must pass: a known version, neither version byte 0xFF, no flag outside
            // the mask, and no size byte with its top bit set, since sync-safe bytes carry only
            // seven bits.
            boolean bSupported =
                nFlagsMask != 0  &&
                versionMajor != 0xFF  &&
                versionMinor != 0xFF  &&
                ( nFlags & ~ nFlagsMask ) == 0  &&
                ( nData1 & 0x80 ) == 0  &&  ( nData2 & 0x80 ) == 0  &&
                ( nData3 & 0x80 ) == 0  &&  ( nData4 & 0x80 ) == 0;
            if ( ! bSupported ) {
                String strMsg;
                // The checks are tested in the same order as above, so the message names the first
                // failing one.
                if ( nFlagsMask == 0 ) {
                    strMsg = "unsupported version " + versionMajor + "." + versionMinor;
                }
                else if ( versionMajor == 0xFF  ||  versionMinor == 0xFF ) {
                    strMsg = "invalid version " + versionMajor + "." + versionMinor;
                }
                else if ( ( nFlags & ~ nFlagsMask ) != 0 ) {
                    strMsg =
                        "illegal flags for version " + versionMajor + "." + versionMinor +
                        ": 0x" + StringTool.toHexString(nFlags, 2, false);
                }
                else {
                    strMsg = "tag size is not a valid sync-safe integer";
                }
                throw new MP3Exception(
                    "ID3v2: unsupported or corrupt tag header at offset 0x" +
                    StringTool.toHexString(pnCurOffset, 4, false) +
                    ": " + strMsg
                );
            }

            switch ( versionMajor ) {
                case 2 : {
                    // Version 2 has no extended header, experimental or footer flag, so those are
                    // forced false.
                    unsynchronizationUsed   = ( nFlags & UNSYNC_FLAG_V2 ) != 0;
                    compressed              = ( nFlags & COMPRESSED_FLAG_V2 ) != 0;
                    extendedHeaderPresent   = false;
                    experimental            = false;
                    footerPresent           = false;
                }
                break;
                case 3 : {
                    // Versions 3 and 4 have no compression flag; only version 4 reads the footer
                    // flag.
                    unsynchronizationUsed   = ( nFlags & UNSYNC_FLAG_V3 ) != 0;
                    compressed              = false;
                    extendedHeaderPresent   = ( nFlags & EXTENDED_HEADER_FLAG_V3 ) != 0;
                    experimental            = ( nFlags & EXPERIMENTAL_FLAG_V3 ) != 0;
                    footerPresent           = false;
                }
                break;
                case 4 : {
                    unsynchronizationUsed   = ( nFlags & UNSYNC_FLAG_V4 ) != 0;
                    compressed              = false;
                    extendedHeaderPresent   = ( nFlags & EXTENDED_HEADER_FLAG_V4 ) != 0;
                    experimental            = ( nFlags & EXPERIMENTAL_FLAG_V4 ) != 0;
                    footerPresent           = ( nFlags & FOOTER_FLAG_V4 ) != 0;
                }
                break;
                default : {
                    throw new IllegalStateException("unsupported case: " + versionMajor);
                }
            }

            // Takes seven bits from each byte, most significant first: bytes 00 00 01 7F give 1<<7
            // | 127 = 255.
            dataSize =
                ( nData1 << 21 ) |
                ( nData2 << 14 ) |
                ( nData3 << 7 )  |
                ( nData4 );

            offsetInFile = pnCurOffset;
        }

        return isValid();
    }

    /**
     * Checks the middle magic byte, then accepts the outer two in either order, so both the header
     * and the footer form match.
     */
    private static boolean hasIdMagic(byte[] pabMagic) {
        return
            pabMagic[1] == ID3_MAGIC[1]  &&
            (
                ( pabMagic[0] == ID3_MAGIC[0]  &&  pabMagic[2] == ID3_MAGIC[2] )  ||
                ( pabMagic[0] == ID3_MAGIC[2]  &&  pabMagic[2] == ID3_MAGIC[0] )
            );
    }

    /**
     * These three wrappers pick the version; only version 4 may request the footer form.
     */
    public static byte[] encodeSimpleV2(int size) {
        return encodeTag(2, size, false);
    }

    public static byte[] encodeSimpleV3(int size) {
        return encodeTag(3, size, false);
    }

    public static byte[] encodeSimpleV4(int size, boolean pFooter) {
        return encodeTag(4, size, pFooter);
    }

    private static byte[] encodeTag(
		final int version, final int size, final boolean footer)
	{
		// Sizes with any of the top four bits set are rejected. This covers negative values and
		// anything above 28 bits, the range four sync-safe bytes can carry.
		if ((size & 0xF0000000) != 0) {
			throw new IllegalArgumentException
				("pnDataSize is either negative or too large");
		}
		if (size == 0) {
			throw new IllegalArgumentException
				("pnDataSize is zero: empty ID3 tags are not allowed");
		}
		byte[] data = new byte[HEADER_SIZE];
		// The footer form writes the middle and first magic bytes into positions 1 and 2; any
		// version other than 4 throws.
		if (footer) {
			if (version != 4) {
				throw new IllegalArgumentException
					("footer is only supported in version 4");
			}
			data[0] = 0x33;
			data[1] = ID3_MAGIC[1];
			data[2] = ID3_MAGIC[0];
		} else {
			data[0] = ID3_MAGIC[0];
			data[1] = ID3_MAGIC[1];
			data[2] = ID3_MAGIC[2];
		}
		data[3] = (byte)version;
		// The minor version is always written as 0.
		data[4] = 0x00;
		// The footer flag is set in the footer here; ID3v2Encoder sets it in the header that a
		// footer follows.
		data[5] = (byte)(footer ? FOOTER_FLAG_V4 : 0x00);
		// Encodes size 300 as 00 00 02 2C: 300 >> 7 is 2 and 300 & 0x7F is 44.
		data[6] = (byte)((size >> 21) & 0x7F); // most significant 7 bits
		data[7] = (byte)((size >> 14) & 0x7F);
		data[8] = (byte)((size >> 7) & 0x7F);
		data[9] = (byte)(size & 0x7F); // least significant 7 bits
		return(data);
	}

    /**
     * Depends on versionMajor from a prior readFrom; on a fresh instance it is 0 and this throws.
     */
    public final ID3v2Decoder createDecoder() throws MP3Exception {
        switch ( versionMajor ) {
            case 2  : return new ID3v2Decoder2();
            case 3  : return new ID3v2Decoder3();
            case 4  : return new ID3v2Decoder4();
            default : throw new MP3Exception("ID3v2: unsupported major version: " + versionMajor);
        }
    }

    @Override
    public final void assign(ID3v2TagHeader pOther) {
        if ( getClass() != pOther.getClass() ) {
            throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + getClass() );
        }
        // Assigning an instance to itself is skipped, as copying would change nothing.
        if ( pOther != this ) {
            doAssign(pOther);
        }
    }

    protected void doAssign(Object pOther) {
        ID3v2TagHeader other = (ID3v2TagHeader)pOther;
        copyFrom(other);
    }

    @Override
    public final boolean equals(Object pOther) {
        if ( pOther == this ) {
            return true;
        }
        if ( pOther == null  ||  getClass() != pOther.getClass() ) {
            return false;
        }
        return isEqual(pOther);
    }

    /**
     * Compares all ten fields, including the offset, so two headers with identical content read
     * from different offsets are unequal.
     */
    protected boolean isEqual(Object pOther) {
        ID3v2TagHeader other = (ID3v2TagHeader)pOther;
        return
            offsetInFile             == other.offsetInFile             &&
            footer                   == other.footer                   &&
            versionMajor             == other.versionMajor             &&
            versionMinor             == other.versionMinor             &&
            unsynchronizationUsed    == other.unsynchronizationUsed    &&
            compressed               == other.compressed               &&
            extendedHeaderPresent    == other.extendedHeaderPresent    &&
            experimental             == other.experimental             &&
            footerPresent            == other.footerPresent            &&
            dataSize                 == other.dataSize;
    }

    /**
     * True only when both were parsed, one is a header and one a footer, every decoded field
     * matches, and the footer starts right where the header's tag data ends. A header at offset
     * 100 with dataSize 500 pairs with a footer at 100 + 500 + 10 = 610.
     */
    public final boolean isCorrespondingHeaderOrFooter(ID3v2TagHeader pOther) {
        if ( offsetInFile >= 0  &&  pOther.offsetInFile >= 0  &&  footer != pOther.footer ) {
            if (
                versionMajor          == pOther.versionMajor          &&
                versionMinor          == pOther.versionMinor          &&
                unsynchronizationUsed == pOther.unsynchronizationUsed &&
                compressed            == pOther.compressed            &&
                extendedHeaderPresent == pOther.extendedHeaderPresent &&
                experimental          == pOther.experimental          &&
                footerPresent         == pOther.footerPresent         &&
                dataSize              == pOther.dataSize
            ) {
                final ID3v2TagHeader headerTag = footer ? pOther : this;
                final ID3v2TagHeader footerTag = footer ? this : pOther;
                return headerTag.offsetInFile + headerTag.dataSize + ID3v2TagHeader.HEADER_SIZE == footerTag.offsetInFile;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes in the class hash and the same ten fields isEqual compares, keeping equal objects
        // at equal hash codes.
        return HashTool.combine( getClass().hashCode(), computeHashCode() );
    }

    protected int computeHashCode() {
        return HashTool.combine( new int[] {
            HashTool.compute(offsetInFile),
            HashTool.compute(footer),
            HashTool.compute(versionMajor),
            HashTool.compute(versionMinor),
            HashTool.compute(unsynchronizationUsed),
            HashTool.compute(compressed),
            HashTool.compute(extendedHeaderPresent),
            HashTool.compute(experimental),
            HashTool.compute(footerPresent),
            HashTool.compute(dataSize)
        } );
    }

    public final void dump(PrintWriter pOut) {
        pOut.println("valid:      " + isValid());
        pOut.println("offset:     " + StringTool.toHexString(offsetInFile, 4, true));
        pOut.println("footer:     " + footer);
        pOut.println("version:    " + versionMajor + "." + versionMinor);
        pOut.println("unsync'ed:  " + unsynchronizationUsed);
        pOut.println("compressed: " + compressed);
        pOut.println("ext-header: " + extendedHeaderPresent);
        pOut.println("experim.:   " + experimental);
        pOut.println("has-footer: " + footerPresent);
        pOut.println("data-size:  " + dataSize + " bytes");
        pOut.flush();
    }

    /**
     * The prefix shows the magic as it appeared, reversed for a footer.
     */
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(footer ? "3DI" : "ID3");
        result.append("v2.");
        result.append(versionMajor);
        result.append(".");
        result.append(versionMinor);
        result.append("[unsynchronization-used:");
        result.append(unsynchronizationUsed);
        result.append(", compressed:");
        result.append(compressed);
        result.append(", extended-header-present:");
        result.append(extendedHeaderPresent);
        result.append(", experimental:");
        result.append(experimental);
        result.append(", footer-present:");
        result.append(footerPresent);
        result.append(", datasize:");
        result.append(dataSize);
        result.append(", offset:");
        result.append(offsetInFile);
        result.append("]");
        return result.toString();
    }

    /**
     * Copies every field; shared by the copy constructor and doAssign.
     */
    private void copyFrom(ID3v2TagHeader pOther) {
        offsetInFile            = pOther.offsetInFile;
        footer                  = pOther.footer;
        versionMajor            = pOther.versionMajor;
        versionMinor            = pOther.versionMinor;
        unsynchronizationUsed   = pOther.unsynchronizationUsed;
        compressed              = pOther.compressed;
        extendedHeaderPresent   = pOther.extendedHeaderPresent;
        experimental            = pOther.experimental;
        footerPresent           = pOther.footerPresent;
        dataSize                = pOther.dataSize;
    }
}
