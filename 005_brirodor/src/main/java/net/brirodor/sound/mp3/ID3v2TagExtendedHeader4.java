/*
 * Models the extended header of an ID3v2.4 tag. readContent parses a sync-safe size and a single
 * flag byte, then reads the optional update, CRC and restrictions data in flag order into fields.
 * The getters, isEqual, computeHashCode and dump read those fields. The public constants name the
 * values each restriction field can take, and each mask selects that field's bits from the single
 * restrictions byte.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class ID3v2TagExtendedHeader4 extends ID3v2TagExtendedHeader {

    /**
     * Restriction values keep their bit position within the restrictions byte rather than being
     * shifted down, so a getter's result compares directly against these constants, e.g.
     * getTagSizeRestrictions() == TAG_SIZE_RESTRICTION_32F_40KB.
     */
    public static final int TAG_SIZE_RESTRICTION_128F_1MB     = 0x00;
    public static final int TAG_SIZE_RESTRICTION_64F_128KB    = 0x40;
    public static final int TAG_SIZE_RESTRICTION_32F_40KB     = 0x80;
    public static final int TAG_SIZE_RESTRICTION_32F_4KB      = 0xC0;
    public static final int TAG_SIZE_MASK                     = 0xC0;

    public static final int TEXT_ENCODING_UNRESTRICTED        = 0x00;
    public static final int TEXT_ENCODING_ONLY_ISO88591_OR_UTF8 = 0x20;
    public static final int TEXT_ENCODING_MASK                = 0x20;

    public static final int TEXT_SIZE_UNRESTRICTED            = 0x00;
    public static final int TEXT_SIZE_RESTRICTION_1024        = 0x08;
    public static final int TEXT_SIZE_RESTRICTION_128         = 0x10;
    public static final int TEXT_SIZE_RESTRICTION_30          = 0x18;
    public static final int TEXT_SIZE_MASK                    = 0x18;

    public static final int IMAGE_ENCODING_UNRESTRICTED       = 0x00;
    public static final int IMAGE_ENCODING_ONLY_PNG_OR_JPEG   = 0x04;
    public static final int IMAGE_ENCODING_MASK               = 0x04;

    public static final int IMAGE_SIZE_UNRESTRICTED                 = 0x00;
    public static final int IMAGE_SIZE_RESTRICTION_MAX_256_BY_256   = 0x01;
    public static final int IMAGE_SIZE_RESTRICTION_MAX_64_BY_64     = 0x02;
    public static final int IMAGE_SIZE_RESTRICTION_EXACTLY_64_BY_64 = 0x03;
    public static final int IMAGE_SIZE_MASK                         = 0x03;

    /**
     * Set from flag bit 0x40; no further data is kept for it.
     */
    private boolean tagUpdate;
    private boolean crcPresent;

    private int crc;

    /**
     * When false, all five restriction fields are 0, which equals each UNRESTRICTED constant and
     * TAG_SIZE_RESTRICTION_128F_1MB.
     */
    private boolean restrictionsPresent;

    private int tagSizeRestrictions;
    private int textEncodingRestrictions;
    private int textSizeRestrictions;
    private int imageEncodingRestrictions;
    private int imageSizeRestrictions;

    public ID3v2TagExtendedHeader4() {}

    /**
     * Copies every field after the base state; used by duplicate, which passes the copy to
     * DuplicateTool.checkDuplicated together with this instance.
     */
    public ID3v2TagExtendedHeader4(ID3v2TagExtendedHeader4 pOther) {
        super(pOther);
        tagUpdate                   = pOther.tagUpdate;
        crcPresent                  = pOther.crcPresent;
        crc                         = pOther.crc;
        restrictionsPresent         = pOther.restrictionsPresent;
        tagSizeRestrictions         = pOther.tagSizeRestrictions;
        textEncodingRestrictions    = pOther.textEncodingRestrictions;
        textSizeRestrictions        = pOther.textSizeRestrictions;
        imageEncodingRestrictions   = pOther.imageEncodingRestrictions;
        imageSizeRestrictions       = pOther.imageSizeRestrictions;
    }

    @Override
    public ID3v2TagExtendedHeader4 duplicate() {
        return DuplicateTool.checkDuplicated( this, new ID3v2TagExtendedHeader4(this) );
    }

    public final boolean isTagUpdate() {
        return tagUpdate;
    }
    public final boolean isCRCPresent() {
        return crcPresent;
    }
    public final int getCRC() {
        return crc;
    }
    public final boolean areTagRestrictionsPresent() {
        return restrictionsPresent;
    }
    public final int getTagSizeRestrictions() {
        return tagSizeRestrictions;
    }
    public final int getTextEncodingRestrictions() {
        return textEncodingRestrictions;
    }
    public final int getTextSizeRestrictions() {
        return textSizeRestrictions;
    }
    public final int getImageEncodingRestrictions() {
        return imageEncodingRestrictions;
    }
    public final int getImageSizeRestrictions() {
        return imageSizeRestrictions;
    }

    @Override
    final void readContent(DataInput pIn) throws IOException, MP3Exception {
        // The size is sync-safe: seven bits per byte, with the top bit of each byte masked off
        // rather than rejected; bytes 00 00 02 01 give 2*128+1 = 257.
        int nSize = 0;
        for ( int i = 0;  i < 4;  i ++ ) {
            nSize <<= 7;
            nSize |= pIn.readUnsignedByte() & 0x7F;
        }
        setSize(nSize);

        int nFlagsBytes = pIn.readUnsignedByte();
        // Exactly one flag byte is accepted; any other count throws.
        if ( nFlagsBytes != 1 ) {
            throw new MP3Exception("ID3v2: invalid extended header flag byte count: " + nFlagsBytes);
        }

        int nFlags = pIn.readUnsignedByte();
        // Bits 0x80 and 0x0F must be clear; only the update, CRC and restrictions bits (0x40,
        // 0x20, 0x10) may be set.
        if ( ( nFlags & 0x8F ) != 0x00 ) {
            throw new MP3Exception("ID3v2: invalid extended header flags");
        }

        // All three flags are decoded before any of their data is read, since each decides whether
        // its bytes follow.
        tagUpdate           = ( nFlags & 0x40 ) == 0x40;
        crcPresent          = ( nFlags & 0x20 ) == 0x20;
        restrictionsPresent = ( nFlags & 0x10 ) == 0x10;

        // Each present flag's data is read in this fixed order. Each block starts with one byte
        // that is read and discarded without checking its value; for the update flag that byte is
        // all that is read.
        if ( tagUpdate ) {
            pIn.readUnsignedByte();
        }

        if ( crcPresent ) {
            pIn.readUnsignedByte();
            crc = 0;
            // Five bytes of seven bits each are packed into crc, shifting left by 7 before each
            // OR.
            for ( int i = 0;  i < 5;  i ++ ) {
                int t = pIn.readUnsignedByte();
                crc <<= 7;
                crc |= t & 0x7F;
            }
        }
        else {
            // Reset so a reused instance holds no CRC from an earlier read.
            crc = 0;
        }

        if ( restrictionsPresent ) {
            pIn.readUnsignedByte();
            // One byte holds all five restrictions; for 0x65 the masks give tag size 0x40, text
            // encoding 0x20, text size 0x00, image encoding 0x04 and image size 0x01.
            int nData = pIn.readUnsignedByte();
            tagSizeRestrictions         = nData & TAG_SIZE_MASK;
            textEncodingRestrictions    = nData & TEXT_ENCODING_MASK;
            textSizeRestrictions        = nData & TEXT_SIZE_MASK;
            imageEncodingRestrictions   = nData & IMAGE_ENCODING_MASK;
            imageSizeRestrictions       = nData & IMAGE_SIZE_MASK;
        }
        else {
            tagSizeRestrictions         = 0;
            textEncodingRestrictions    = 0;
            textSizeRestrictions        = 0;
            imageEncodingRestrictions   = 0;
            imageSizeRestrictions       = 0;
        }
    }

    @Override
    protected boolean isEqual(Object pOther) {
        ID3v2TagExtendedHeader4 other = (ID3v2TagExtendedHeader4)pOther;
        return
            super.isEqual(pOther)  &&
            tagUpdate == other.tagUpdate  &&
            crcPresent == other.crcPresent  &&
            crc == other.crc  &&
            restrictionsPresent == other.restrictionsPresent  &&
            tagSizeRestrictions == other.tagSizeRestrictions  &&
            textEncodingRestrictions == other.textEncodingRestrictions  &&
            textSizeRestrictions == other.textSizeRestrictions  &&
            imageEncodingRestrictions == other.imageEncodingRestrictions  &&
            imageSizeRestrictions == other.imageSizeRestrictions;
    }
    /**
     * Hashes the same fields isEqual compares, keeping equal headers at equal hash codes.
     */
    @Override
    protected int computeHashCode() {
        return HashTool.combine( new int[] {
            super.computeHashCode(),
            HashTool.compute(tagUpdate),
            HashTool.compute(crcPresent),
            HashTool.compute(crc),
            HashTool.compute(restrictionsPresent),
            HashTool.compute(tagSizeRestrictions),
            HashTool.compute(textEncodingRestrictions),
            HashTool.compute(textSizeRestrictions),
            HashTool.compute(imageEncodingRestrictions),
            HashTool.compute(imageSizeRestrictions)
        } );
    }

    @Override
    public void dump(PrintWriter pOut) {
        super.dump(pOut);
        pOut.println("- update:   " + tagUpdate);
        pOut.println("- CRC:      " + ( crcPresent ? StringTool.toHexString(crc, 8, true) : "unavailable" ));
        pOut.println("- restr.:   " + restrictionsPresent);
        // Restriction values are printed as two-digit hex of the masked bits, and only when
        // restrictions are present.
        if ( restrictionsPresent ) {
            pOut.println("  tag-size: 0x" + StringTool.toHexString(tagSizeRestrictions, 2, false));
            pOut.println("  txt-enc:  0x" + StringTool.toHexString(textEncodingRestrictions, 2, false));
            pOut.println("  txt-size: 0x" + StringTool.toHexString(textSizeRestrictions, 2, false));
            pOut.println("  img-enc:  0x" + StringTool.toHexString(imageEncodingRestrictions, 2, false));
            pOut.println("  img-size: 0x" + StringTool.toHexString(imageSizeRestrictions, 2, false));
        }
    }
}
