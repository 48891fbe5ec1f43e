package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Binary frame whose data starts with a null-terminated ISO-8859-1 owner id; that id also decides
 * whether the frame is unique.
 */
public abstract class ID3v2FrameBinaryBaseOwner
	extends ID3v2FrameBinaryBase
{
	// --- data ------------------------------------------------------------------
	private ID3v2Text ownerId;


	// --- init ------------------------------------------------------------------
	protected ID3v2FrameBinaryBaseOwner(ID3v2FrameHeader pHeader)
	{ super(pHeader, null); }

	protected ID3v2FrameBinaryBaseOwner(ID3v2FrameHeader pHeader, boolean checkSpec)
	{ super(pHeader, null, checkSpec); }

	protected ID3v2FrameBinaryBaseOwner(ID3v2FrameHeader pHeader, byte[] pRawData)
	{ super(pHeader, pRawData); }

	protected ID3v2FrameBinaryBaseOwner(ID3v2FrameBinaryBaseOwner ano) {
		super(ano);

		// The owner id is shared with the source frame and not duplicated.
		this.ownerId = ano.ownerId;
	}

	// --- accessors -------------------------------------------------------------
	@Override
	public String getUniquenessSpecifier() {
		// Two frames with the same id and the same owner text count as the same frame.
		return ((ownerId == null) ? null : ownerId.getText());
	}

	/**
	 * retrieve the user name or email address specification used to identify
	 * the owner of this frame and the content source (e.g. name or url of the
	 * web site where this one can be retrieved again).
	 * <p>
	 * @return a descriptor identifying the owner of this frame and the content
	 * source.
	 */
	public final ID3v2Text getOwnerId()
	{ return (ownerId); }

	public final void setOwnerId(ID3v2Text pOwnerId)
	{ ownerId = pOwnerId; }

	// --- content ---------------------------------------------------------------
	@Override
	public boolean adaptContentFrom(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameBinaryBaseOwner) {
			ID3v2FrameBinaryBaseOwner other = (ID3v2FrameBinaryBaseOwner)ano;

			// The owner id is set before the superclass call; that call accepts any binary frame,
			// so it always returns true here.
			ownerId = other.ownerId;
			return (super.adaptContentFrom(ano));
		} else
			return (false);
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameBinaryBaseOwner) {
			ID3v2FrameBinaryBaseOwner other = (ID3v2FrameBinaryBaseOwner)ano;

			return (super.hasSameContentAs(other) && ID3v2Text.haveSameContent(ownerId, other.ownerId));
		} else
			return (false);
	}

	@Override
	public void readFrom(DataInput iStream, int pFrameSize)
		throws IOException, MP3Exception {
		int numBytesRead = 0;
		int[] numBytes = new int[1];

		// A null encoding makes the id read as ISO-8859-1, the same encoding writeTo uses.
		ownerId = readNullTerminatedText(iStream, null, null, numBytes);
		numBytesRead += numBytes[0];

		// Only the bytes left after the id and its terminator are raw data; if the id has used
		// them all, this fails as a negative size.
		super.readFrom(iStream, pFrameSize - numBytesRead);
	}

	@Override
	public void writeTo(DataOutput oStream, ID3v2Spec pDestSpec)
		throws IOException, MP3Exception {
		// The encoding is fixed as ISO-8859-1 and no encoding byte is written, which matches
		// readFrom.
		writeNullTerminatedText(oStream, ID3v2TextEncoding.ISO_8859_1, ownerId);

		super.writeTo(oStream, pDestSpec);
	}

	@Override
	public void reportConsistencyProblemsInto(List<MP3Exception> ioProblemList) {
		super.reportConsistencyProblemsInto(ioProblemList);
		// A present but empty owner id counts as a problem here, yet it passes checkDataValid.
		if ((ownerId == null) || (ownerId.getText().length() == 0))
			ioProblemList.add(new MP3Exception("ID3v2: frame with ID '" +
								getHeader().getFrameId() + "' " + "has no defined owner id"));
	}

	@Override
	public void checkDataValid()
		throws MP3Exception {
		super.checkDataValid();
		if (ownerId == null)
			throw new MP3Exception("owner id invalid");
	}

	// --- newling ---------------------------------------------------------------
	/**
	 * determine whether this instance is equal to another one of the same class
	 * but with a different reference.
	 * <p>
	 * The implementation in this class compares the contents of both
	 * {@link #ownerId}s. Derived classes must implement the comparison of their own
	 * contents.
	 * <p>
	 * @param ano the object to compare this one to.
	 * @return true if the passed object is equal to this one, false otherwise.
	 */
	@Override
	protected boolean isEqual(Object ano) {
		ID3v2FrameBinaryBaseOwner other = (ID3v2FrameBinaryBaseOwner)ano;
		return (super.isEqual(ano) &&
			EqualTool.equals(ownerId, other.ownerId));
	}

	/**
	 * compute the class-specific part of the hash value for this instance. Do
	 * not overwrite this method unless you really know what you're doing: The
	 * proper combination of the class' hash code and the one computed by this
	 * method is done in {@link #hashCode()}.
	 * <p>
	 * The implementation in this class computes a hash code from the {@link
	 * #ownerId} it carries. Derived classes are responsible to combine the
	 * result with the one from their overwritten methods in a suitable manner.
	 * <p>
	 * @return the class-specific part of the hash code.
	 */
	@Override
	protected int computeHashCode() {
		return (HashTool.combine(super.computeHashCode(), HashTool.compute(ownerId)));
	}

	// --- dump ------------------------------------------------------------------
	/*
	 * dump the owner id followed by the binary data.
	 * <p>
	 */
	@Override
	protected final void dumpBinary(PrintWriter oStream) {
		oStream.println("- owner-id: " + ownerId);
		super.dumpBinary(oStream);
	}
}
