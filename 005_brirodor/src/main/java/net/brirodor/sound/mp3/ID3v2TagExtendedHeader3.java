/*
 * Models the extended header of an ID3v2.3 tag. readContent, called through the base class, parses
 * the size, flags, padding size and optional CRC from a DataInput into fields. The getters,
 * equality, hashing and dump then read those fields. Copying goes through the copy constructor,
 * which duplicate uses.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class ID3v2TagExtendedHeader3 extends ID3v2TagExtendedHeader {

    /**
     * Set from the top bit of the first flag byte; when false, crc is held at 0.
     */
    private boolean crcPresent;

    private int crc;
    private int paddingSize;

    public ID3v2TagExtendedHeader3() {}

    public ID3v2TagExtendedHeader3(ID3v2TagExtendedHeader3 pOther) {
        super(pOther);
        crcPresent  = pOther.crcPresent;
        crc         = pOther.crc;
        paddingSize = pOther.paddingSize;
    }

    @Override
    public ID3v2TagExtendedHeader3 duplicate() {
        return DuplicateTool.checkDuplicated( this, new ID3v2TagExtendedHeader3(this) );
    }

    public final boolean isCRCPresent() {
        return crcPresent;
    }
    public final int getCRC() {
        return crc;
    }
    public final int getPaddingSize() {
        return paddingSize;
    }

    @Override
    final void readContent(DataInput pIn) throws IOException, MP3Exception {
        // The size is a plain big-endian 32-bit value with eight bits per byte, not sync-safe;
        // bytes 00 00 00 0A give 10.
        int nSize = 0;
        for ( int i = 0;  i < 4;  i ++ ) {
            nSize <<= 8;
            nSize |= pIn.readUnsignedByte();
        }
        setSize(nSize);


        int nFlags1 = pIn.readUnsignedByte();
        int nFlags2 = pIn.readUnsignedByte();

        crcPresent = ( nFlags1 & 0x80 ) == 0x80;

        // Only the CRC bit may be set; any other bit in either flag byte aborts parsing with an
        // exception.
        if ( ( nFlags1 & 0x7F ) != 0  ||  nFlags2 != 0 ) {
            throw new MP3Exception("ID3v2: invalid extended header flags");
        }

        paddingSize = 0;
        for ( int i = 0;  i < 4;  i ++ ) {
            paddingSize <<= 8;
            paddingSize |= pIn.readUnsignedByte();
        }

        // The CRC follows the padding size and is read only when flagged. Otherwise crc is reset
        // to 0, so a reused instance keeps no value from a previous read, which equality and
        // hashing would otherwise compare.
        if ( crcPresent ) {
            crc = 0;
            for ( int i = 0;  i < 4;  i ++ ) {
                crc <<= 8;
                crc |= pIn.readUnsignedByte();
            }
        }
        else {
            crc = 0;
        }
    }

    @Override
    protected boolean isEqual(Object pOther) {
        ID3v2TagExtendedHeader3 other = (ID3v2TagExtendedHeader3)pOther;
        return
            super.isEqual(pOther)  &&
            crcPresent == other.crcPresent  &&
            crc == other.crc  &&
            paddingSize == other.paddingSize;
    }
    @Override
    protected int computeHashCode() {
        return HashTool.combine( new int[] {
            super.computeHashCode(),
            HashTool.compute(crcPresent),
            HashTool.compute(crc),
            HashTool.compute(paddingSize)
        } );
    }

    @Override
    public void dump(PrintWriter pOut) {
        super.dump(pOut);
        pOut.println("- CRC:      " + ( crcPresent ? StringTool.toHexString(crc, 8, true) : "unavailable" ));
        pOut.println("- padding:  " + paddingSize + " bytes");
    }
}
