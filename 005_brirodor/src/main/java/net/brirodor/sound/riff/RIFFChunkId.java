/*
 * Holds a four-byte RIFF chunk identifier and offers shared constants for the ids and type ids
 * that RIFFScanner checks for. Each constructor leaves exactly four bytes in the array, and
 * nothing in the class writes to it afterwards. Copies can therefore share the array. RIFFScanner
 * tests its raw header buffer with matches(). Ids built from read bytes compare equal to these
 * constants, because equals and hashCode work on the byte contents.
 */
package net.brirodor.sound.riff;

import java.io.DataOutput;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * This class represents a RIFFChunkId.
 */
public final class RIFFChunkId
implements Duplicatable<RIFFChunkId> {

    /**
     * The size of a single block in a RIFF
     */
    public static final int BLOCK_SIZE = Integer.SIZE / Byte.SIZE;

    /**
     * 32 / 8 gives 4 bytes, the same width as the chunk size field that follows the id.
     */
    public static final int CHUNK_ID_SIZE = BLOCK_SIZE;


    // ///////////////////////////////////////////////////////////////////
    // members
    // ///////////////////////////////////////////////////////////////////


    /**
     * the four id bytes; shared between duplicates and never modified
     */
    private final byte[] bytes;


    // ///////////////////////////////////////////////////////////////////
    // RIFFChunkIds used for chunks
    // ///////////////////////////////////////////////////////////////////


    // chunks which enclose sub chunks

    public static final RIFFChunkId RIFF = new RIFFChunkId("RIFF");
    /**
     * These ids are type ids: the scanner reads them right after a RIFF or LIST header and stores
     * them via new RIFFChunkId(typeIdBuffer).
     */
    public static final RIFFChunkId RIFF_TYPE_WAVE = new RIFFChunkId("WAVE");
    public static final RIFFChunkId RIFF_TYPE_SDSS = new RIFFChunkId("SDSS");
    public static final RIFFChunkId RIFF_TYPE_RMP3 = new RIFFChunkId("RMP3");

    public static final RIFFChunkId LIST = new RIFFChunkId("LIST");
    public static final RIFFChunkId LIST_TYPE_INFO = new RIFFChunkId("INFO");

    // chunks which are/enclose sampled data

    public static final RIFFChunkId CHUNK_FMT =  new RIFFChunkId("fmt ");
    public static final RIFFChunkId CHUNK_DATA = new RIFFChunkId("data");

    // additional chunks relevant for wave streams

    public static final RIFFChunkId CHUNK_FACT = new RIFFChunkId("fact");
    public static final RIFFChunkId CHUNK_WAVL = new RIFFChunkId("wavl");
    public static final RIFFChunkId CHUNK_SLNT = new RIFFChunkId("slnt");

    // additional chunks relevant only as substream chunks

    public static final RIFFChunkId CHUNK_CUE =  new RIFFChunkId("cue ");
    public static final RIFFChunkId CHUNK_PLST = new RIFFChunkId("plst");
    public static final RIFFChunkId CHUNK_LIST = new RIFFChunkId("list");
    public static final RIFFChunkId CHUNK_LABL = new RIFFChunkId("labl");
    public static final RIFFChunkId CHUNK_NOTE = new RIFFChunkId("note");
    public static final RIFFChunkId CHUNK_LTXT = new RIFFChunkId("ltxt");

    // additional informative chunks

    public static final RIFFChunkId CHUNK_SMPL = new RIFFChunkId("smpl");
    public static final RIFFChunkId CHUNK_INST = new RIFFChunkId("inst");

    // a RIFF id that has no meaning anywhere, just for failing comparisons
    public static final RIFFChunkId NULL = new RIFFChunkId("NULL");


    // ///////////////////////////////////////////////////////////////////
    // constructor
    // ///////////////////////////////////////////////////////////////////


    public RIFFChunkId(String pRepresentation) {
        // ISO-8859-1 maps each char to one byte, so the byte length equals the char count. Every
        // Java platform supports this charset, so the catch below only guards the checked
        // exception.
        try {
            // a RIFFChunkId is made up of 4 byte values, so the
            // representation is encoded with one byte per char.
            bytes = pRepresentation.getBytes("ISO-8859-1");
            // For example, "fmt " passes with its trailing space counted as the fourth byte, while
            // "fmt" would throw here.
            if (bytes.length != BLOCK_SIZE) {
                throw new IllegalArgumentException("pRepresentation must be "
                        + "of length " + CHUNK_ID_SIZE + " in bytes");
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException("cannot encode pRepresentation"
                    + " in ISO-8859-1");
        }
    }

    /**
     * Arrays longer than four bytes are cut to their first four. For example, the scanner passes
     * its 8-byte header buffer, where bytes 0-3 are the id and 4-7 the size. Copying means that
     * later reuse of the caller's buffer leaves this id unchanged.
     */
    public RIFFChunkId(byte[] pIdentifier) {
        if (pIdentifier.length == CHUNK_ID_SIZE) {
            bytes = pIdentifier.clone();
        } else {
            if (pIdentifier.length > CHUNK_ID_SIZE) {
                bytes = new byte[CHUNK_ID_SIZE];
                for (int i = 0; i < CHUNK_ID_SIZE; i++) bytes[i] = pIdentifier[i];
            } else {
                // A null array fails earlier, with a NullPointerException at the length check.
                throw new IllegalArgumentException("pIdentifier must be at least"
                        + " of length " + CHUNK_ID_SIZE);
            }
        }
    }

    public RIFFChunkId(RIFFChunkId source) {
        // Sharing the array is enough here, because no method of this class modifies it.
        bytes = source.bytes;
    }

    @Override
    public RIFFChunkId duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFChunkId(this));
    }


    // ///////////////////////////////////////////////////////////////////
    // operations
    // ///////////////////////////////////////////////////////////////////


    public final boolean matches(byte[] pBytes) {
        // must already contain at least CHUNK_ID_SIZE bytes
        // at minimum !
        if (pBytes == null || pBytes.length < CHUNK_ID_SIZE) return false;
        // Only the first four bytes are compared, so a longer buffer such as the 8-byte chunk
        // header can be tested directly.
        for (int i = 0; i < CHUNK_ID_SIZE; i++) {
            if (bytes[i] != pBytes[i]) return false;
        }
        return true;
    }

    public final void writeTo(DataOutput pDataOutput)
    throws IOException {
        // Writes the four raw id bytes with no size or padding.
        pDataOutput.write(bytes);
    }

    
    // ///////////////////////////////////////////////////////////////////
    // Object overrides
    // ///////////////////////////////////////////////////////////////////


    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (other == null ||
                getClass() != other.getClass()) {
            return false;
        }
        return isEqual(other);
    }

    protected boolean isEqual(Object other) {
        RIFFChunkId o = (RIFFChunkId) other;
        // Content comparison lets an id built from read bytes equal a constant such as CHUNK_FMT.
        return Arrays.equals(bytes, o.bytes);
    }

    @Override
    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        // Matches equals: equal byte contents always give the same hash.
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        StringBuilder res = new StringBuilder();
        // Each byte becomes one char, so ASCII ids like "data" print as written.
        res.append((char) bytes[0]);
        res.append((char) bytes[1]);
        res.append((char) bytes[2]);
        res.append((char) bytes[3]);
        return res.toString();
    }


}
