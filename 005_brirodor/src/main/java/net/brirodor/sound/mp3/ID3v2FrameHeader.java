/*
 * Describes one ID3v2 frame header: its id, specification, header, extended-header and content
 * lengths, and its status and encoding flags. A header is filled either by the validating
 * constructor or by readVersion2, readVersion3 or readVersion4, each parsing that version's byte
 * layout and returning false at padding or end of input. For writing, adaptToEncodeFrameFor
 * derives a header for a target specification, and encodeSimpleVersion2/3/4 turn a content size
 * into raw header bytes without encoding flags. Equality, hashing, copying and assignment cover
 * the stored fields, while the meaning is looked up lazily from the specification.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FlagTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 *  The header of an ID3v2 frame knows the frame id and the size of the (optional
 *  extended header and) content, as well as the frame's status and encoding flags.
 *  <p>
 *  To obtain a header for a new frame, one should use {@link ID3v2Spec#createHeaderFor}.
 *
 */
public final class ID3v2FrameHeader
        implements Assignable<ID3v2FrameHeader>, Duplicatable<ID3v2FrameHeader> {
    /**
     * Null only for a header from the no-argument constructor or after reset; isDeclared and
     * getMeaning fall back to false and UNKNOWN then.
     */
    private ID3v2Spec specification;
    private String frameId;
    /**
     * Bytes of the fixed frame header: 6 when read as v2.2, 10 when read as v2.3 or v2.4,
     * otherwise the spec's value.
     */
    private int headerLength;
    /**
     * Bytes of per-frame extra fields after the fixed header (decompressed size or data length
     * indicator, encryption method, grouping id); they count toward the size stored on disk but
     * not toward contentSize.
     */
    private int extendedHeaderLength;
    private int contentSize;
    private boolean discardWhenTagAltered;
    private boolean discardWhenFileAltered;
    private boolean readOnly;
    private boolean compressed;
    private boolean encrypted;
    private boolean grouped;
    private boolean unsynchronized;
    /**
     * Filled from the v2.3 compression field or the v2.4 data length indicator; 0 when neither is
     * present.
     */
    private int decompressedSize;
    private int encryptionMethod;
    private int groupingId;

    /**
     * Leaves every field null or zero; readVersion2/3/4 or adaptToEncodeFrameFor fill it in
     * afterwards.
     */
    public ID3v2FrameHeader() {
    }

    /**
     * Rejects null arguments and ids the spec does not accept. Only the header length comes from
     * the spec; sizes and flags start at zero or false.
     */
    public ID3v2FrameHeader(ID3v2Spec pSpec, String pFrameId) {
        this.specification = ArgumentTool.nonNullArgument(pSpec, "pSpec");
        this.frameId = ArgumentTool.nonNullArgument(pFrameId, "pFrameId");
        if (!specification.isValidFrameId(this.frameId))
            throw new IllegalArgumentException("'" + pFrameId + "' is not a valid frame ID for " + specification);
        this.headerLength = specification.getFrameHeaderLength();
    }

    public ID3v2FrameHeader(ID3v2FrameHeader pSource) {
        copyFrom(pSource);
    }

    public ID3v2FrameHeader duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameHeader(this));
    }

    public final ID3v2Spec getSpecification() {
        return specification;
    }

    public final String getFrameId() {
        return frameId;
    }

    public final boolean isDeclared() {
        if (specification != null) return specification.isDeclaredFrameId(frameId);
        return false;
    }

    /**
     * Lazy cache for getMeaning; cleared by reset, copied by copyFrom and left out of equality and
     * hashing because it derives from specification and frame id.
     */
    private transient ID3v2FrameMeaning meaning;

    public final ID3v2FrameMeaning getMeaning() {
        if (meaning == null) {
            if (specification != null) {
                meaning = specification.getMeaningOf(frameId);
            } else {
                meaning = ID3v2FrameMeaning.UNKNOWN;
            }
        }
        return meaning;
    }

    /**
     * For a v2.3 frame read with declared size 100 and compression plus grouping flags: 10 + 5 +
     * 95 = 110 bytes.
     */
    public final int getTotalFrameSize() {
        return headerLength + extendedHeaderLength + contentSize;
    }

    public final int getFrameDataSize() {
        return extendedHeaderLength + contentSize;
    }

    public final int getFrameContentSize() {
        return contentSize;
    }

    /**
     * decompressedSize is used only for compressed frames, so a v2.4 data length indicator on an
     * uncompressed frame leaves the result at contentSize.
     */
    public final int getUncompressedFrameContentSize() {
        return compressed ? decompressedSize : contentSize;
    }

    public final boolean isDiscardFrameWhenTagIsAltered() {
        return discardWhenTagAltered;
    }

    public final boolean isDiscardFrameWhenFileIsAltered() {
        return discardWhenFileAltered;
    }

    public final boolean isReadOnly() {
        return readOnly;
    }

    public final boolean isCompressed() {
        return compressed;
    }

    public final int getDecompressedSize() {
        return decompressedSize;
    }

    public final boolean isEncrypted() {
        return encrypted;
    }

    public final int getEncryptionMethod() {
        return encryptionMethod;
    }

    public final boolean isGrouped() {
        return grouped;
    }

    public final int getGroupingId() {
        return groupingId;
    }

    public final boolean isUnsynchronized() {
        return unsynchronized;
    }

    /***********************/
    /* internal facilities */
    /***********************/

    private static final int STATUS_TAG_ALTER_BIT = 1 << 7;
    private static final int STATUS_FILE_ALTER_BIT = 1 << 6;
    private static final int STATUS_READ_ONLY_BIT = 1 << 5;
    /**
     * Any bit of the first v2.3 flag byte outside bits 7 to 5 makes readVersion3 throw unless
     * invalid flags are ignored.
     */
    private static final int STATUS_FLAGS_MASK = STATUS_TAG_ALTER_BIT | STATUS_FILE_ALTER_BIT | STATUS_READ_ONLY_BIT;

    private static final int ENCODING_COMPRESSED_BIT = 1 << 7;
    private static final int ENCODING_ENCRYPTED_BIT = 1 << 6;
    private static final int ENCODING_GROUPED_BIT = 1 << 5;
    /**
     * The v2.3 encoding flags likewise occupy bits 7 to 5 of the second flag byte.
     */
    private static final int ENCODING_FLAGS_MASK = ENCODING_COMPRESSED_BIT | ENCODING_ENCRYPTED_BIT | ENCODING_GROUPED_BIT;

    /**
     * v2.4 moves the status flags down one bit, to bits 6 to 4.
     */
    private static final int V4_TAG_ALTER_BIT = 1 << 6;
    private static final int V4_FILE_ALTER_BIT = 1 << 5;
    private static final int V4_READ_ONLY_BIT = 1 << 4;
    private static final int V4_STATUS_FLAGS_MASK = V4_TAG_ALTER_BIT | V4_FILE_ALTER_BIT | V4_READ_ONLY_BIT;

    /**
     * The v2.4 encoding byte puts grouping at bit 6 and compression, encryption, unsynchronisation
     * and data length indicator at bits 3 to 0.
     */
    private static final int V4_GROUPED_BIT = 1 << 6;
    private static final int V4_COMPRESSED_BIT = 1 << 3;
    private static final int V4_ENCRYPTED_BIT = 1 << 2;
    private static final int V4_UNSYNCHRONIZED_BIT = 1 << 1;
    private static final int V4_DATA_LENGTH_INDICATOR_BIT = 1 << 0;
    private static final int V4_ENCODING_FLAGS_MASK = V4_GROUPED_BIT | V4_COMPRESSED_BIT | V4_ENCRYPTED_BIT
            | V4_UNSYNCHRONIZED_BIT | V4_DATA_LENGTH_INDICATOR_BIT;

    /**
     * Accepts only uppercase A to Z and digits 0 to 9. Bytes are signed, so any byte of 0x80 or
     * above is negative and fails the lower-bound test, as do the characters between '9' and 'A'.
     */
    private static boolean isValidFrameIdBytes(final byte[] pnaFrameId) {
        for (int i = 0; i < pnaFrameId.length; i++) {
            final byte n = pnaFrameId[i];
            if (n > 'Z') return false;
            if (n < 'A' && (n < '0' || n > '9')) return false;
        }
        return true;
    }

    private static byte[] readFrameIdBytes(DataInput pDataInput, int pnFrameIdLength)
            throws IOException {
        try {
            // A zero first byte marks padding after the last frame; that, or end of input anywhere
            // in the id, yields null, which the read methods turn into false.
            int n = pDataInput.readUnsignedByte();
            if (n == 0) return null;
            if (n == -1) return null;
            byte[] bytes = new byte[pnFrameIdLength];
            bytes[0] = (byte) n;
            pDataInput.readFully(bytes, 1, pnFrameIdLength - 1);
            return bytes;
        } catch (EOFException e) {
            return null;
        }
    }

    /**
     * pnSizeMask holds the bits that must be clear for the size to fit: 0xFF000000 allows 24 bits
     * for v2.2, 0xF0000000 allows 28 syncsafe bits for v2.4, and 0 checks nothing. Needs
     * specification and headerLength to be set.
     */
    private byte[] encodeFrameBytes(final int pnFrameContentSize, final int pnSizeMask,
                                    final boolean pbWantSyncSafe) {
        if ((pnFrameContentSize & pnSizeMask) != 0)
            throw new IllegalArgumentException("pnFrameContentSize is either negative or too large");
        if (pnFrameContentSize == 0)
            throw new IllegalArgumentException("pnFrameContentSize is zero: empty frame is not allowed");
        final int nFrameIdLength = specification.getFrameIdLength();
        int of = nFrameIdLength;
        // Allocated at full header length, so the flag bytes after the size start as zero.
        byte[] bytes = new byte[this.headerLength];
        try {
            System.arraycopy(this.frameId.getBytes("ISO-8859-1"), 0, bytes, 0, nFrameIdLength);
        } catch (IOException e) {
            throw new Error("unavailable standard encoding: ISO-8859-1", e);
        }
        final int bits = pbWantSyncSafe ? 7 : 8;
        final int mask = pbWantSyncSafe ? 0x7F : 0xFF;
        // Size bytes follow the id, as many as the id has characters (3 or 4), most significant
        // first. Size 200 becomes 00 00 00 C8 plain and 00 00 01 48 syncsafe, since 200 = 128 +
        // 72.
        for (int i = 0; i < nFrameIdLength; i++, of++) {
            bytes[of] = (byte) ((pnFrameContentSize >> ((nFrameIdLength - i - 1) * bits)) & mask);
        }
        return bytes;
    }

    /**
     * Clears every field including the cached meaning, so a read does not keep values from an
     * earlier frame.
     */
    private void reset() {
        this.specification = null;
        this.frameId = null;
        this.headerLength = 0;
        this.extendedHeaderLength = 0;
        this.contentSize = 0;
        this.discardWhenTagAltered = false;
        this.discardWhenFileAltered = false;
        this.readOnly = false;
        this.compressed = false;
        this.encrypted = false;
        this.grouped = false;
        this.unsynchronized = false;
        this.decompressedSize = 0;
        this.encryptionMethod = 0;
        this.groupingId = 0;
        this.meaning = null;
    }

    /**
     * Returns null when the header cannot be carried to pTargetSpec: a missing spec, a tag-alter,
     * encryption or grouping flag, or an id with no counterpart.
     */
    public final ID3v2FrameHeader adaptToEncodeFrameFor(final ID3v2Spec pTargetSpec) {
        if (specification == null || pTargetSpec == null) return null;

        // frames to be discarded when the tag is altered, as well as
        // encrypted or grouped frames, are not carried over
        if (discardWhenTagAltered || encrypted || grouped) return null;

        String s = frameId;
        // The id is mapped when the target spec does not declare it (three-letter v2.2 ids, TDRC in
        // v2.3) or when it is this spec's own id for its meaning (TYER to TDRC in v2.4); an id
        // without a target id is kept when its length fits the target spec.
        if (!pTargetSpec.isDeclaredFrameId(s) || s.equals(specification.getFrameIdFor(getMeaning()))) {
            // adapt frame ID according to provided spec
            s = pTargetSpec.getFrameIdFor(getMeaning());
            if (s == null && pTargetSpec.getFrameIdLength() == frameId.length()) s = frameId;
            // No target id and no same-length id to keep: the frame cannot be expressed in the
            // target spec.
            if (s == null) return null;
        }

        // The new header keeps contentSize and the file-alter and read-only flags. It clears the
        // extended header and all encoding flags, matching what encodeSimpleVersion3/4 write, and
        // discardWhenTagAltered is always false here.
        ID3v2FrameHeader xHeader = new ID3v2FrameHeader();
        xHeader.specification = pTargetSpec;
        xHeader.frameId = s;
        xHeader.headerLength = pTargetSpec.getFrameHeaderLength();
        xHeader.extendedHeaderLength = 0;
        xHeader.contentSize = contentSize;
        xHeader.discardWhenTagAltered = false;
        xHeader.discardWhenFileAltered = this.discardWhenFileAltered;
        xHeader.readOnly = this.readOnly;
        xHeader.compressed = false;
        xHeader.encrypted = false;
        xHeader.grouped = false;
        xHeader.unsynchronized = false;
        xHeader.decompressedSize = 0;
        xHeader.encryptionMethod = 0;
        xHeader.groupingId = 0;
        xHeader.meaning = null;
        return xHeader;
    }

    /**
     * Shows the id both as hex digits and as characters; each byte is widened with & 0xFF so
     * negative bytes print as 80 to FF.
     */
    private static MP3Exception invalidFrameIdException(final byte[] pnaFrameId) {
        StringBuilder b = new StringBuilder(
                "ID3v2: encountered invalid frame id: 0x");
        int i;

        for (i = 0; i < pnaFrameId.length; i++)
            StringTool.toHexString(b, pnaFrameId[i] & 0xFF, 2, false);
        b.append(" ('");
        for (i = 0; i < pnaFrameId.length; i++)
            b.append((char) (pnaFrameId[i] & 0xFF));
        b.append("')");
        return new MP3Exception(b.toString());
    }

    /*******************************************/
    /* facilities for reading and writing v2.2 */
    /*******************************************/

    public final boolean readVersion2(DataInput pDataInput)
            throws IOException, MP3Exception {
        // Returns false at padding or end of input and throws for an id containing other
        // characters.
        byte[] bytes = readFrameIdBytes(pDataInput, 3);
        if (bytes == null || !isValidFrameIdBytes(bytes)) {
            if (bytes != null) throw invalidFrameIdException(bytes);
            return false;
        }
        final String fid = new String(bytes, "ISO-8859-1");
        int size = 0;
        int i;
        // The v2.2 size is a plain 24-bit big-endian value: bytes 00 01 00 give 256.
        for (i = 0; i < 3; i++) size = (size << 8) | pDataInput.readUnsignedByte();
        // reset runs only after every header byte has been read, so an I/O failure mid-header
        // leaves the earlier field values intact.
        reset();
        this.specification = ID3v2Specs.V2;
        this.frameId = fid;
        this.headerLength = 6;
        this.contentSize = size;
        return true;
    }

    /**
     * A v2.2 header has no flag bytes, so only id and 3-byte size are produced; a size of 2^24 or
     * more throws.
     */
    public final byte[] encodeSimpleVersion2(final int pnFrameContentSize) {
        return encodeFrameBytes(pnFrameContentSize, 0xFF000000, false);
    }

    /*******************************************/
    /* facilities for reading and writing v2.3 */
    /*******************************************/

    public final boolean readVersion3(DataInput pDataInput, boolean pbIgnoreInvalidFlags)
            throws IOException, MP3Exception {
        byte[] bytes = readFrameIdBytes(pDataInput, 4);
        if (bytes == null || !isValidFrameIdBytes(bytes)) {
            if (bytes != null) throw invalidFrameIdException(bytes);
            return false;
        }
        final String fid = new String(bytes, "ISO-8859-1");
        int size = 0;
        int i;
        for (i = 0; i < 4; i++) size = (size << 8) | pDataInput.readUnsignedByte();
        // Two flag bytes follow the size: status first, then encoding.
        int f1 = pDataInput.readUnsignedByte();
        int f2 = pDataInput.readUnsignedByte();
        if (!pbIgnoreInvalidFlags) {
            if ((f1 & ~STATUS_FLAGS_MASK) != 0)
                throw new MP3Exception(
                        "ID3v2: invalid frame status flags: 0x" + StringTool.toHexString(f1, 2, false));
            if ((f2 & ~ENCODING_FLAGS_MASK) != 0)
                throw new MP3Exception(
                        "ID3v2: invalid frame encoding flags: 0x" + StringTool.toHexString(f2, 2, false));
        }
        boolean tagAlt = FlagTool.isSet(f1, STATUS_TAG_ALTER_BIT);
        boolean fileAlt = FlagTool.isSet(f1, STATUS_FILE_ALTER_BIT);
        boolean readOnly = FlagTool.isSet(f1, STATUS_READ_ONLY_BIT);
        boolean compr = FlagTool.isSet(f2, ENCODING_COMPRESSED_BIT);
        boolean encrypt = FlagTool.isSet(f2, ENCODING_ENCRYPTED_BIT);
        boolean grouped = FlagTool.isSet(f2, ENCODING_GROUPED_BIT);
        int decomSize = 0;
        // For v2.3 the extra fields come in this order: 4-byte decompressed size, encryption
        // method byte, grouping id byte.
        if (compr) decomSize = pDataInput.readInt();
        int encrMethod = 0;
        if (encrypt) encrMethod = pDataInput.readUnsignedByte();
        int groupingId = 0;
        if (grouped) groupingId = pDataInput.readUnsignedByte();
        // The declared size includes these extra bytes, so it must be at least their count;
        // contentSize is what remains, e.g. size 100 with compression and grouping leaves 95.
        int extLen = (compr ? 4 : 0) + (encrypt ? 1 : 0) + (grouped ? 1 : 0);
        if (size < extLen)
            throw new MP3Exception("ID3v2: invalid frame size: " + size);
        reset();
        this.specification = ID3v2Specs.V3;
        this.frameId = fid;
        this.headerLength = 10;
        this.extendedHeaderLength = (compr ? 4 : 0)
                + (encrypt ? 1 : 0)
                + (grouped ? 1 : 0);
        this.contentSize = size - this.extendedHeaderLength;
        this.discardWhenTagAltered = tagAlt;
        this.discardWhenFileAltered = fileAlt;
        this.readOnly = readOnly;
        this.compressed = compr;
        this.encrypted = encrypt;
        this.grouped = grouped;
        this.decompressedSize = decomSize;
        this.encryptionMethod = encrMethod;
        this.groupingId = groupingId;
        return true;
    }

    public final byte[] encodeSimpleVersion3(final int pnFrameContentSize) {
        // With mask 0 only a zero size is rejected. Only the file-alter and read-only flags go
        // into byte 8; tag-alter is not written, and encoding byte 9 is zero, so the content must
        // be written uncompressed, unencrypted and ungrouped.
        byte[] bytes = encodeFrameBytes(pnFrameContentSize, 0, false);
        if (this.discardWhenFileAltered) bytes[8] |= STATUS_FILE_ALTER_BIT;
        if (this.readOnly) bytes[8] |= STATUS_READ_ONLY_BIT;
        bytes[9] = 0;
        return bytes;
    }

    /*******************************************/
    /* facilities for reading and writing v2.4 */
    /*******************************************/

    public final boolean readVersion4(DataInput pDataInput, boolean pbIgnoreInvalidFlags)
            throws IOException, MP3Exception {
        byte[] bytes = readFrameIdBytes(pDataInput, 4);
        if (bytes == null || !isValidFrameIdBytes(bytes)) {
            if (bytes != null) throw invalidFrameIdException(bytes);
            return false;
        }
        final String fid = new String(bytes, "ISO-8859-1");
        int size = 0;
        int i;
        // The v2.4 size is syncsafe, each byte giving 7 bits: 00 00 01 48 yields 128 + 72 = 200.
        for (i = 0; i < 4; i++) size = (size << 7) | pDataInput.readUnsignedByte();
        int f1 = pDataInput.readUnsignedByte();
        int f2 = pDataInput.readUnsignedByte();
        if (!pbIgnoreInvalidFlags) {
            if ((f1 & ~V4_STATUS_FLAGS_MASK) != 0)
                throw new MP3Exception(
                        "ID3v2: invalid frame status flags: 0x" + StringTool.toHexString(f1, 2, false));
            if ((f2 & ~V4_ENCODING_FLAGS_MASK) != 0)
                throw new MP3Exception(
                        "ID3v2: invalid frame encoding flags: 0x" + StringTool.toHexString(f2, 2, false));
        }
        boolean tagAlt = FlagTool.isSet(f1, V4_TAG_ALTER_BIT);
        boolean fileAlt = FlagTool.isSet(f1, V4_FILE_ALTER_BIT);
        boolean readOnly = FlagTool.isSet(f1, V4_READ_ONLY_BIT);
        boolean compr = FlagTool.isSet(f2, V4_COMPRESSED_BIT);
        boolean encrypt = FlagTool.isSet(f2, V4_ENCRYPTED_BIT);
        boolean grouped = FlagTool.isSet(f2, V4_GROUPED_BIT);
        boolean unsync = FlagTool.isSet(f2, V4_UNSYNCHRONIZED_BIT);
        boolean dataLengthIndi = FlagTool.isSet(f2, V4_DATA_LENGTH_INDICATOR_BIT);
        // This pairing is enforced even when pbIgnoreInvalidFlags is true.
        if (compr && !dataLengthIndi)
            throw new MP3Exception(
                    "ID3v2: invalid frame encoding flags:"
                            + " compressed frames require a data length indicator");
        // v2.4 reads its extra fields in a different order from v2.3: grouping id, encryption
        // method, then the syncsafe data length indicator.
        int groupingId = 0;
        if (grouped) groupingId = pDataInput.readUnsignedByte();
        int encrMethod = 0;
        if (encrypt) encrMethod = pDataInput.readUnsignedByte();
        int decomSize = 0;
        if (dataLengthIndi)
            for (i = 0; i < 4; i++) decomSize = (decomSize << 7) | pDataInput.readUnsignedByte();
        // extLen counts the four bytes of the data length indicator whenever it is present, since
        // they are read above whether or not the frame is compressed.
        int extLen = (dataLengthIndi ? 4 : 0) + (encrypt ? 1 : 0) + (grouped ? 1 : 0);
        if (size < extLen)
            throw new MP3Exception("ID3v2: invalid frame size: " + size);
        // As in readVersion3, fields are reset only after all header bytes were read.
        reset();
        this.specification = ID3v2Specs.V4;
        this.frameId = fid;
        this.headerLength = 10;
        this.extendedHeaderLength = (dataLengthIndi ? 4 : 0)
                + (encrypt ? 1 : 0)
                + (grouped ? 1 : 0);
        this.contentSize = size - this.extendedHeaderLength;
        this.discardWhenTagAltered = tagAlt;
        this.discardWhenFileAltered = fileAlt;
        this.readOnly = readOnly;
        this.grouped = grouped;
        this.compressed = compr;
        this.encrypted = encrypt;
        this.unsynchronized = unsync;
        this.decompressedSize = decomSize;
        this.encryptionMethod = encrMethod;
        this.groupingId = groupingId;
        return true;
    }

    public final byte[] encodeSimpleVersion4(final int pnFrameContentSize) {
        // A size of 2^28 or more throws. Status flags use the v2.4 bit positions in byte 8,
        // tag-alter is not written, and byte 9 is zero, so no data length indicator or other
        // encoding is declared.
        byte[] bytes = encodeFrameBytes(pnFrameContentSize, 0xF0000000, true);
        if (this.discardWhenFileAltered)
            bytes[8] |= V4_FILE_ALTER_BIT;
        if (this.readOnly)
            bytes[8] |= V4_READ_ONLY_BIT;
        bytes[9] = 0;
        return bytes;
    }

    /*************************************************/
    /* implementation of interfaces and Object basics */
    /*************************************************/

    public final void assign(ID3v2FrameHeader pOther) {
        // Only an exact ID3v2FrameHeader is accepted; assigning a header to itself changes
        // nothing.
        if (this.getClass() != pOther.getClass())
            throw new ClassCastException("cannot assign " + pOther.getClass() + " to " + this.getClass());
        if (pOther != this)
            doAssign(pOther);
    }

    protected void doAssign(Object pOther) {
        copyFrom((ID3v2FrameHeader) pOther);
    }

    public final boolean equals(final Object pOther) {
        if (pOther == this)
            return true;
        if (pOther == null || this.getClass() != pOther.getClass())
            return false;
        return isEqual(pOther);
    }

    protected boolean isEqual(Object pOther) {
        ID3v2FrameHeader rhs = (ID3v2FrameHeader) pOther;
        // Specifications are compared by identity, not with equals.
        return this.specification == rhs.specification
                && EqualTool.equals(this.frameId, rhs.frameId)
                && this.headerLength == rhs.headerLength
                && this.extendedHeaderLength == rhs.extendedHeaderLength
                && this.contentSize == rhs.contentSize
                && this.discardWhenTagAltered == rhs.discardWhenTagAltered
                && this.discardWhenFileAltered == rhs.discardWhenFileAltered
                && this.readOnly == rhs.readOnly
                && this.compressed == rhs.compressed
                && this.encrypted == rhs.encrypted
                && this.grouped == rhs.grouped
                && this.unsynchronized == rhs.unsynchronized
                && this.decompressedSize == rhs.decompressedSize
                && this.encryptionMethod == rhs.encryptionMethod
                && this.groupingId == rhs.groupingId;
    }

    public final int hashCode() {
        // Mixes in the class hash, in line with equals requiring identical classes.
        return HashTool.combine(this.getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(
                new int[]{
                        HashTool.compute(this.specification),
                        HashTool.compute(this.frameId),
                        HashTool.compute(this.headerLength),
                        HashTool.compute(this.extendedHeaderLength),
                        HashTool.compute(this.contentSize),
                        HashTool.compute(this.discardWhenTagAltered),
                        HashTool.compute(this.discardWhenFileAltered),
                        HashTool.compute(this.readOnly),
                        HashTool.compute(this.compressed),
                        HashTool.compute(this.encrypted),
                        HashTool.compute(this.grouped),
                        HashTool.compute(this.unsynchronized),
                        HashTool.compute(this.decompressedSize),
                        HashTool.compute(this.encryptionMethod),
                        HashTool.compute(this.groupingId)});
    }

    /***********************/
    /* textual dump output */
    /***********************/

    public void dump(PrintWriter pOut) {
        pOut.println("- id:       " + this.frameId + " ('" + this.getMeaning().getShortName() + "' resp. '"
                + this.getMeaning().getLongName() + "')");
        pOut.println("- header:   " + this.headerLength + " bytes");
        pOut.println("  + ext.:   " + this.extendedHeaderLength + " bytes");
        pOut.println("- content:  " + this.contentSize + " bytes");
        pOut.println("- tag-alt:  " + this.discardWhenTagAltered);
        pOut.println("- file-alt: " + this.discardWhenFileAltered);
        pOut.println("- readonly: " + this.readOnly);
        pOut.println("- compr.:   " + this.compressed
                + (this.compressed ? ", original size: " + this.decompressedSize + " bytes" : ""));
        pOut.println("- encrypt.: " + this.encrypted
                + (this.encrypted
                ? ", method: " + StringTool.toHexString(this.encryptionMethod, 2, true)
                : ""));
        pOut.println("- grouped:  " + this.grouped
                + (this.grouped
                ? ", group-id: " + StringTool.toHexString(this.groupingId, 2, true)
                : ""));
        pOut.println("- unsynced: " + this.unsynchronized);
    }

    /**
     * Only the frame id, which is null for a header not yet filled.
     */
    public String toString() {
        return this.frameId;
    }

    /**
     * Copies every field including the cached meaning; both the copy constructor and assign end
     * here.
     */
    private void copyFrom(ID3v2FrameHeader pSource) {
        this.specification = pSource.specification;
        this.frameId = pSource.frameId;
        this.headerLength = pSource.headerLength;
        this.extendedHeaderLength = pSource.extendedHeaderLength;
        this.contentSize = pSource.contentSize;
        this.discardWhenTagAltered = pSource.discardWhenTagAltered;
        this.discardWhenFileAltered = pSource.discardWhenFileAltered;
        this.readOnly = pSource.readOnly;
        this.compressed = pSource.compressed;
        this.encrypted = pSource.encrypted;
        this.grouped = pSource.grouped;
        this.unsynchronized = pSource.unsynchronized;
        this.decompressedSize = pSource.decompressedSize;
        this.encryptionMethod = pSource.encryptionMethod;
        this.groupingId = pSource.groupingId;
        this.meaning = pSource.meaning;
    }
}
