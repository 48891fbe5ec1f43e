package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * GEOB content frame. Can be used to carry any data object.
 */
public final class ID3v2FrameGenericObject
	extends ID3v2FrameBinaryBase
{
	// --- the content -----------------------------------------------------------
	private ID3v2Text mimeType;
	private ID3v2Text fileName;
	private ID3v2Text description;


	// --- init ------------------------------------------------------------------
	/**
	 * initialize a new generic object frame.
	 * <p>
	 * @param pHeader the header to use.
	 */
	public ID3v2FrameGenericObject(ID3v2FrameHeader pHeader)
	{ super(pHeader, null); }

	/**
	 * initialize a generic object frame.
	 * <p>
	 * @param pSpec the specification to use for creating the generic object
	 * frame's header.
	 */
	public ID3v2FrameGenericObject(ID3v2Spec pSpec) {
		// The header comes from the specification's GEOB entry, so the spec class check in the
		// superclass constructor applies.
		this(pSpec.createHeaderFor(ID3v2FrameMeaning.GEOB));		
	}

	/**
	 * initialize a new generic object frame.
	 * <p>
	 * @param pSpec the ID3v2 specification to use for creating the generic object frame.
	 * @param pMimeType MIME type specification of the content to store.
	 * @param pFilename file name or <code>null</code>.
	 * @param pDescription description string or <code>null</code>.
	 * @param pContent the content to store.
	 */
	public ID3v2FrameGenericObject(ID3v2Spec pSpec, String pMimeType, String pFilename, String pDescription, byte[] pContent) {
		super(pSpec.createHeaderFor(ID3v2FrameMeaning.GEOB), pContent);
		// Null strings are wrapped rather than stored as null, so checkDataValid passes for frames
		// built here.
		mimeType 	= new ID3v2Text(pMimeType);
		fileName 	= new ID3v2Text(pFilename);
		description = new ID3v2Text(pDescription);
	}

	public ID3v2FrameGenericObject(ID3v2FrameGenericObject ano) {
		super(ano);
		// The text values are shared with the source frame and not duplicated.
		this.mimeType 	 = ano.mimeType;
		this.fileName 	 = ano.fileName;
		this.description = ano.description;
	}

	@Override
	public ID3v2FrameGenericObject duplicate()
	{ return DuplicateTool.checkDuplicated(this, new ID3v2FrameGenericObject(this)); }

	// --- accessors -------------------------------------------------------------
	@Override
	public String getUniquenessSpecifier() {
		return ((description == null) ? null : description.getText());
	}

	public final ID3v2Text getMimeType()
	{ return (mimeType); }

	public final void setMimeType(ID3v2Text pMimeType)
	{ mimeType = pMimeType; }

	public final ID3v2Text getFileName()
	{ return (fileName); }
	
	public final void setFileName(ID3v2Text pFilename)
	{ fileName = pFilename; }

	public final ID3v2Text getDescription()
	{ return (description); }

	public final void setDescription(ID3v2Text pDescription)
	{ description = pDescription; }

	// --- content ---------------------------------------------------------------
	@Override
	public boolean adaptContentFrom(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameGenericObject) {
			ID3v2FrameGenericObject other = (ID3v2FrameGenericObject)ano;

			mimeType 	 = other.mimeType;
			fileName 	 = other.fileName;
			description = other.description;
			return (super.adaptContentFrom(ano));
		} else
			return (false);
	}

	@Override
	public boolean hasSameContentAs(ID3v2Frame ano) {
		if (ano instanceof ID3v2FrameGenericObject) {
			ID3v2FrameGenericObject other = (ID3v2FrameGenericObject)ano;

			return (super.hasSameContentAs(other) &&
				ID3v2Text.haveSameContent(mimeType, other.mimeType) &&
				ID3v2Text.haveSameContent(fileName, other.fileName) &&
				ID3v2Text.haveSameContent(description, other.description));
		} else
			return (false);
	}

	@Override
	public void readFrom(DataInput iStream, int pFrameSize)
		throws IOException, MP3Exception {
		int numBytesRead = 0;
		int[] numBytes   = new int[1];

		// Layout: encoding byte, ISO-8859-1 mime type, then file name and description in the
		// stated encoding, then raw object data.
		ID3v2TextEncoding enc = readEncoding(iStream);
		numBytesRead += 1;

		// the mime type is always stored ISO-8859-1 encoded
		mimeType = readNullTerminatedText(iStream, null, null, numBytes);
		numBytesRead += numBytes[0];

		fileName = readNullTerminatedText(iStream, enc, null, numBytes);
		numBytesRead += numBytes[0];

		description = readNullTerminatedText(iStream, enc, null, numBytes);
		numBytesRead += numBytes[0];

		// Whatever is left after the three terminated texts is the object data.
		super.readFrom(iStream, pFrameSize - numBytesRead);
	}

	@Override
	public void writeTo(DataOutput oStream, ID3v2Spec pDestSpec)
		throws IOException, MP3Exception {
		// The encoding follows the description, or the file name when the description is in
		// ISO-8859-1; both texts are written in that same encoding.
		ID3v2TextEncoding enc = getEncodingToWrite(description);
		if (enc == ID3v2TextEncoding.ISO_8859_1)
			enc = getEncodingToWrite(fileName);

		writeEncoding(oStream, enc);

		// The mime type is always ISO-8859-1, matching the null encoding used when reading it.
		writeNullTerminatedText(oStream, ID3v2TextEncoding.ISO_8859_1, mimeType);
		writeNullTerminatedText(oStream, enc, fileName);
		writeNullTerminatedText(oStream, enc, description);

		super.writeTo(oStream, pDestSpec);
	}	

	@Override
	public void checkDataValid()
		throws MP3Exception {
		super.checkDataValid();

		if (mimeType == null)
			throw new MP3Exception("mime type invalid");
		if (fileName == null)
			throw new MP3Exception("file name invalid");
		if (description == null)
			throw new MP3Exception("description invalid");
	}

	// --- newling ---------------------------------------------------------------
	/**
	 * determine whether this instance is equal to another one of the same class
	 * but with a different reference.
	 * <p>
	 * The implementation in this class compares the contents of the {@link
	 * #mimeType}, {@link #fileName} and {@link #description}.
	 * <p>
	 * @param ano the object to compare this one to.
	 * @return true if the passed object is equal to this one, false otherwise.
	 */
	@Override
	protected boolean isEqual(Object ano) {
		ID3v2FrameGenericObject other = (ID3v2FrameGenericObject)ano;
		return (super.isEqual(ano) &&
			EqualTool.equals(mimeType, other.mimeType) &&
			EqualTool.equals(fileName, other.fileName) &&
			EqualTool.equals(description, other.description));
	}

	/**
	 * compute the class-specific part of the hash value for this instance. Do
	 * not overwrite this method unless you really know what you're doing: The
	 * proper combination of the class' hash code and the one computed by this
	 * method is done in {@link #hashCode()}.
	 * <p>
	 * The implementation in this class computes a hash code from the {@link
	 * #mimeType}, {@link #fileName} and {@link #description} it carries.
	 * <p>
	 * @return the class-specific part of the hash code.
	 */
	@Override
	protected int computeHashCode() {
		return (HashTool.combine(new int[] { super.computeHashCode(),
					 HashTool.compute(mimeType),
					 HashTool.compute(fileName),
					 HashTool.compute(description)
					 }));
	}

	// --- dump ------------------------------------------------------------------
	@Override
	protected final void dumpBinary(PrintWriter oStream) {
		oStream.println("- mimetype: " + mimeType);
		oStream.println("- filename: " + fileName);
		oStream.println("- descr.:   " + description);
		super.dumpBinary(oStream);
	}
}
