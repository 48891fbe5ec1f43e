/*
 * Holds one APE tag item, meaning its flags, its key and its value, and fills itself in readFrom
 * by parsing the item's bytes from a DataAccess. readFrom reads two little-endian 32-bit ints
 * (value size, flags), a key ended by a non-positive byte, and the value bytes. It stores the
 * value as a Binary when the flags mark it binary. Otherwise it decodes the value as UTF-8 text,
 * splitting at zero bytes into a first value and, when a zero byte occurs, a list of all values.
 * Getters, equality, hashing, dump and toString all read these same fields, and the copy
 * constructor goes through copyFrom.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.ArrayTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.StringTool;

public final class APETagItem implements Duplicatable<APETagItem> {
    /**
     * Final and never replaced: readFrom and copyFrom update this one object in place.
     */
    private final APETagFlags itemFlags = new APETagFlags();
    private String key;
    /**
     * After readFrom a binary item sets only binaryValue. A text item always sets firstValue, and
     * sets allValues only when the value bytes held a zero byte.
     */
    private String firstValue;
    private ShieldableArrayList<String> allValues;
    private Binary binaryValue;

    public APETagItem() {} //NOSONAR

    public APETagItem(final APETagItem pOther) {
        this.copyFrom(pOther);
    }

    @Override
    public APETagItem duplicate() {
        return DuplicateTool.checkDuplicated(this, new APETagItem(this));
    }

    public final APETagFlags getItemFlags() {
        return this.itemFlags;
    }

    public final boolean isText() {
        return this.itemFlags.isText();
    }

    public final boolean isBinary() {
        return this.itemFlags.isBinary();
    }

    public final boolean isLocator() {
        return this.itemFlags.isLocator();
    }

    public final boolean isReadOnly() {
        return this.itemFlags.isReadOnly();
    }

    public final String getItemKey() {
        return this.key;
    }

    /**
     * False when firstValue is null, as for binary items; otherwise true if the text holds a line
     * feed or a carriage return.
     */
    public final boolean isMultiLine() {
        return (this.firstValue != null) && ((this.firstValue.indexOf("\n") >= 0) || (this.firstValue.indexOf("\r") >= 0));
    }

    public final String getFirstItemValue() {
        return this.firstValue;
    }

    /**
     * A text value with no zero byte leaves allValues null, so it counts as a single item.
     */
    public final boolean hasMultipleItems() {
        return this.allValues != null;
    }

    /**
     * May return null for single-value and binary items; check hasMultipleItems first.
     */
    public final ReadOnlyList<String> getAllItemValues() {
        return this.allValues;
    }

    public final Binary getBinaryItemValue() {
        return this.binaryValue;
    }

    public final void readFrom(final DataAccess pIn, final long pnCurOffset) throws IOException, MP3Exception {
        // A negative offset is rejected before anything is read or seeked.
        if (pnCurOffset < 0) {
            throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset);
        }
        long nCurOffset = pnCurOffset;
        // Seeks only when the stream is not already at the item start.
        if (nCurOffset != pIn.getCurPos()) {
            pIn.seek(nCurOffset);

        }
        final long nFileEnd = pIn.getAvailableRange().getEndOffset();
        // Two 4-byte ints plus two more bytes is the smallest item checked. Example: an item at
        // offset 100 in an area ending at 105 gives 110 > 105 and is rejected.
        int nItemFieldsSize = 4 + 4 + 2;

        // ensure, that the item fits in the APE tag area
        final long pos = nCurOffset + nItemFieldsSize;
        if (pos > nFileEnd) {
            throw corruptItemError(nCurOffset, "not enough room for another tag item");
        }

        // read tag item fields
        final int valueSize = readLittleEndianInt(pIn);
        final int flags = readLittleEndianInt(pIn);
        nCurOffset += 4 + 4;

        // read item key
        final StringBuilder keyBuilder = new StringBuilder();
        // Key bytes are appended as chars until a byte that is not positive as a signed Java byte,
        // such as the zero terminator, or until the area end. The stopping byte is consumed but
        // not counted in nCurOffset.
        byte currentByte = pIn.readByte();
        while ((currentByte > 0) && (nCurOffset < nFileEnd)) {
            nCurOffset++;
            keyBuilder.append((char) currentByte);

            currentByte = pIn.readByte();
        }
        if (keyBuilder.length() == 0) {
            throw corruptItemError(nCurOffset, "empty tag key");
        } else {
            // The size is read as a signed int, so a size field with its top bit set comes out
            // negative and is rejected here.
            if (valueSize < 0) {
                throw corruptItemError(nCurOffset, "invalid tag item value size: " + valueSize);
            }
            // Example: nCurOffset 200, valueSize 50, area end 240 gives 250 > 240 and a message of
            // "missing 10 bytes".
            if ((nCurOffset + valueSize) > nFileEnd) {
                throw corruptItemError(nCurOffset, "not enough room for the tag item value: missing " + ((nCurOffset + valueSize) - nFileEnd)
                        + " bytes");
            }

            final byte[] pabValue = new byte[valueSize];
            pIn.readFully(pabValue);
            // Key and flags are assigned only after every check and read has passed, so a thrown
            // error leaves these fields unchanged.
            this.key = keyBuilder.toString();
            // The flags are interpreted with the item's start offset, not with the offset advanced
            // past the key.
            this.itemFlags.interpret(pnCurOffset, flags);

            // Cleared so that reusing an instance keeps no value from an earlier read.
            this.firstValue = null;
            this.allValues = null;
            this.binaryValue = null;

            if (itemFlags.isBinary()) {
                this.binaryValue = new Binary(pabValue);
            } else {
                final String encoding = "UTF-8";
                String value;

                int startPos = 0;
                // Trace for the bytes "a\0b": the zero is at index 1, so "a" becomes firstValue
                // and the first list entry. startPos then moves to 2, the next search returns -1,
                // and the loop ends.
                int endPos = ArrayTool.indexOf(pabValue, (byte) 0, startPos);
                if (endPos < 0) {
                    this.firstValue = new String(pabValue, encoding);
                } else {
                    this.allValues = new ShieldableArrayList<>();
                    while ((endPos >= 0) && (startPos < pabValue.length)) {
                        value = new String(pabValue, startPos, endPos - startPos, encoding);
                        if (this.firstValue == null) {
                            this.firstValue = value;
                        }
                        this.allValues.add(value);

                        // jump to the next value
                        startPos = endPos + 1;
                        endPos = ArrayTool.indexOf(pabValue, (byte) 0, startPos);
                    }

                    // The part after the last zero is always added, so "a\0b" yields ["a","b"] and
                    // "a\0" yields ["a",""].
                    value = new String(pabValue, startPos, pabValue.length - startPos, encoding);
                    this.allValues.add(value);
                }
            }
        }
    }

    private static int readLittleEndianInt(final DataAccess pIn) throws IOException {
        final byte[] pab = new byte[4];
        pIn.readFully(pab);
        // Each byte is masked so sign extension cannot leak into the higher bytes. Example: bytes
        // 0x10 0x00 0x00 0x00 give 16.
        return (pab[0] & 0xFF) | ((pab[1] << 8) & 0xFF00) | ((pab[2] << 16) & 0xFF0000) | ((pab[3] << 24) & 0xFF000000);
    }

    private static MP3Exception corruptItemError(final long pnOffset, final String pMessage) {
        // The offset is shown in hex, formatted by StringTool with a width argument of 4.
        return new MP3Exception("APE: corrupt tag item at offset 0x" + StringTool.toHexString(pnOffset, 4, false) + ": " + pMessage);
    }

    @Override
    public final boolean equals(final Object pOther) {
        if (pOther == this) {
            return true;
        } else if ((pOther == null) || (this.getClass() != pOther.getClass())) {
            return false;
        }
        // isEqual is reached only for an object of exactly the same class, so its cast cannot fail
        // from here.
        return this.isEqual(pOther);
    }

    protected boolean isEqual(final Object pOther) {
        final APETagItem pOther1 = (APETagItem) pOther;
        return this.itemFlags.equals(pOther1.itemFlags) && EqualTool.equals(this.key, pOther1.key) && EqualTool.equals(this.firstValue, pOther1.firstValue)
                && EqualTool.equals(this.allValues, pOther1.allValues) && EqualTool.equals(this.binaryValue, pOther1.binaryValue);
    }

    @Override
    public final int hashCode() {
        // Mixing in the class hash keeps the result consistent with the exact-class test in
        // equals.
        return HashTool.combine(this.getClass().hashCode(), this.computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(new int[] {
            HashTool.compute(this.itemFlags),
            HashTool.compute(this.key),
            HashTool.compute(this.firstValue),
            HashTool.compute(this.allValues),
            HashTool.compute(this.binaryValue)
        });
    }

    public final void dump(final PrintWriter pOut) {
        pOut.println("- key:        '" + this.key + "'");
        pOut.println("- is-text:    " + this.itemFlags.isText());
        pOut.println("- is-binary:  " + this.itemFlags.isBinary());
        pOut.println("- is-locator: " + this.itemFlags.isLocator());
        pOut.println("- read-only:  " + this.itemFlags.isReadOnly());
        // Same precedence as toString: binary size first, then the value list, then the single
        // value.
        if (this.binaryValue != null) {
            pOut.println("- content:    " + this.binaryValue.getSize() + " bytes");
        } else if (this.allValues != null) {
            pOut.println("- values:");
            for (final String value : this.allValues) {
                pOut.println("  '" + value + "'");
            }
        } else if (this.firstValue != null) {
            if (this.isMultiLine()) {
                pOut.println("- value:");
                // Multi-line text is printed one quoted entry per line, as split by MultiLineTool.
                for (final String line : MultiLineTool.parseTextIntoLines(this.firstValue)) {
                    pOut.println("  '" + line + "'");
                }
            } else {
                pOut.println("- value:      '" + this.firstValue + "'");
            }
        }
        pOut.flush();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("'");
        sb.append(this.key);
        sb.append("'=");
        // Produces forms such as 'Title'='x', 'Title'={'a','b'} or 'Title'=[1024 bytes]. When no
        // value is set, the output stops after the equals sign.
        if (this.binaryValue != null) {
            sb.append("[");
            sb.append(this.binaryValue.getSize());
            sb.append(" bytes]");
        } else if (this.allValues != null) {
            sb.append("{");
            boolean bFirst = true;
            for (final String value : this.allValues) {
                sb.append(bFirst ? "'" : ",'");
                sb.append(value);
                sb.append("'");
                bFirst = false;
            }
            sb.append("}");
        } else if (this.firstValue != null) {
            sb.append("'");
            sb.append(this.firstValue);
            sb.append("'");
        }

        return sb.toString();
    }

    private void copyFrom(final APETagItem pOther) {
        // itemFlags is final, so its state is assigned into the existing object. AssignTool.assign
        // receives both the current and the source value for the list and the binary.
        this.itemFlags.assign(pOther.itemFlags);
        this.key = pOther.key;
        this.firstValue = pOther.firstValue;
        this.allValues = AssignTool.assign(this.allValues, pOther.allValues);
        this.binaryValue = AssignTool.assign(this.binaryValue, pOther.binaryValue);
    }
}
