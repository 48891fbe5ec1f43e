package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.Binary;
import net.brirodor.util.HashTool;
import net.brirodor.util.HexTool;

/**
 * Base for frames whose content, or the part after their own fields, is kept as raw bytes;
 * subclasses read their own fields first and pass the rest of the frame size here.
 */
public abstract class ID3v2FrameBinaryBase
	extends ID3v2Frame
{
    // don't dump more than this many bytes, show a stub message instead
    private static final int dumpLimit = 50;

    // read frame data in pieces of at most this many bytes
    private static final int readChunkSize = 8192;


	// --- raw data --------------------------------------------------------------
	private final Binary rawData;


	// --- init ------------------------------------------------------------------
	protected ID3v2FrameBinaryBase(ID3v2FrameHeader pHeader) {
		this(pHeader, (byte[])null);
	}

	protected ID3v2FrameBinaryBase(ID3v2FrameHeader pHeader, boolean checkSpec) {
		this(pHeader, (byte[])null, checkSpec);
	}

	protected ID3v2FrameBinaryBase(ID3v2FrameHeader pHeader, byte[] pRawData) {
		this(pHeader, pRawData, true);
	}

	protected ID3v2FrameBinaryBase(ID3v2FrameHeader pHeader, byte[] pRawData, boolean checkSpec) {
		super(pHeader, checkSpec);

		// Binary wraps the raw data passed in, possibly null; readFrom and adaptContentFrom later
		// replace its bytes in place.
		this.rawData = new Binary(pRawData);
	}

	protected ID3v2FrameBinaryBase(ID3v2FrameBinaryBase ano) {
		super(ano);

		// The raw data is duplicated, so the copy and the source don't share a mutable buffer.
		this.rawData = ano.rawData.duplicate();
	}

	// --- accessors -------------------------------------------------------------
	/**
	 * retrieve the raw data of this frame read by the last call to
	 * {@link #readFrom(DataInput, int)}.
	 * <p>
	 * @return the raw data of this frame.
	 */
	public final Binary getRawData()
	{ return (rawData); }

	// --- content ---------------------------------------------------------------
	@Override
	public boolean adaptContentFrom(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameBinaryBase) {
			ID3v2FrameBinaryBase other = (ID3v2FrameBinaryBase)ano;

			// Only the bytes are moved; the header of this frame stays as it is.
			rawData.setBytes(other.rawData.getBytes());
			return (true);
		} else
			return (false);
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameBinaryBase) {
			ID3v2FrameBinaryBase other = (ID3v2FrameBinaryBase)ano;

			return (rawData.equals(other.rawData));
		} else
			return (false);
	}

	@Override
	public void readFrom(DataInput iStream, int pFrameSize)
		throws IOException, MP3Exception {
		// A negative size can come from a subclass that used up more bytes than the frame holds.
		if (pFrameSize < 0)
			throw new MP3Exception("ID3v2: invalid frame data size: " + pFrameSize);

		// read the data of the frame into memory
		int chunkLen = Math.min(pFrameSize, readChunkSize);
		ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkLen);
		byte[] chunk = new byte[chunkLen];
		int remaining = pFrameSize;
		while (remaining > 0) {
			int n = Math.min(remaining, chunk.length);
			// This throws EOFException when the stream holds fewer than pFrameSize bytes; in that
			// case rawData stays unchanged.
			iStream.readFully(chunk, 0, n);
			buf.write(chunk, 0, n);
			remaining -= n;
		}
		rawData.setBytes(buf.toByteArray());
	}

	@Override
	public void writeTo(DataOutput oStream, ID3v2Spec pDestSpec)
		throws IOException, MP3Exception {
		// Empty data writes nothing, which is the same output as writing zero bytes.
		if (rawData.getSize() > 0)
			oStream.write(rawData.getBytes());
	}

	// --- newling ---------------------------------------------------------------
	/**
	 * determine whether this instance is equal to another one of the same class
	 * but with a different reference.
	 * <p>
	 * The implementation in this class compares the contents of both
	 * {@link #rawData}s. Derived classes must implement the comparison of their own
	 * contents.
	 * <p>
	 * @param ano the object to compare this one to.
	 * @return true if the passed object is equal to this one, false otherwise.
	 */
	@Override
	protected boolean isEqual(Object ano) {
		ID3v2FrameBinaryBase other = (ID3v2FrameBinaryBase)ano;
		return (super.isEqual(ano) &&
			rawData.equals(other.rawData));
	}

	/**
	 * compute the class-specific part of the hash value for this instance. Do
	 * not overwrite this method unless you really know what you're doing: The
	 * proper combination of the class' hash code and the one computed by this
	 * method is done in {@link #hashCode()}.
	 * <p>
	 * The implementation in this class computes a hash code from the {@link
	 * #rawData} it carries. Derived classes are responsible to combine the
	 * result with the one from their overwritten methods in a suitable manner.
	 * <p>
	 * @return the class-specific part of the hash code.
	 */
	@Override
	protected int computeHashCode() {
		return (HashTool.combine(super.computeHashCode(), rawData.hashCode()));
	}

	@Override
	public String toString() {
		return (rawData.getSize() + " bytes");
	}

	// --- dump ------------------------------------------------------------------
	@Override
	public final void dump(PrintWriter oStream) {
		super.dump(oStream);
		dumpBinary(oStream);
	}

	/*
	 * dump formatted contents to <code>oStream</code>.
	 */
	protected void dumpBinary(PrintWriter oStream) {
		int size = rawData.getSize();

		oStream.println("- data:     " + size + " bytes");
		if (size > 0) {
			if (size <= dumpLimit)
				oStream.println("  dump-all: 0x" + rawData.getBytesHex());
			else {
				byte[] b = new byte[dumpLimit];
				// Only the first dumpLimit bytes are shown; for example, a 200-byte frame prints
				// 50 bytes followed by "...".
				System.arraycopy(rawData.getBytes(), 0, b, 0, dumpLimit);
				oStream.println("  begin-" + dumpLimit + ": 0x" + HexTool.encode(b) + "...");
			}
		}
	}
}
