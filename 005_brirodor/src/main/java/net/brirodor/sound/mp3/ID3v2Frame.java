package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;
import net.brirodor.util.lang.ISO639Language;

/**
 * An ID3v2Frame represents a generic frame in the body of an ID3v2 tag. Every
 * frame is composed of a mandatory header and a frame-type-specific content
 * part.
 * <p>
 * If the specification carried by the header maps the header's frame id to a
 * frame class, an instance must be of exactly that class unless the check is
 * explicitly disabled on construction.
 * <p>
 * The number of classes to derive from this one is potentially very large. At
 * the very least, there should be one class per frame identifier. However, the
 * number can be decreased if multiple frames of the same identifier are
 * represented by the same frame class.
 */
public abstract class ID3v2Frame
	implements Duplicatable<ID3v2Frame>
{
	// --- raw terminator sequences ----------------------------------------------
	private static final byte[] oneByteTerminator = { 0 };
	/**
	 * Written after each text whose encoding has a two-byte terminator; a lone zero byte there
	 * could end the text in the middle of a 16-bit character.
	 */
	private static final byte[] twoByteTerminator = { 0, 0 };

	// --- the header of the frame -----------------------------------------------
	private final ID3v2FrameHeader header;


	/**
	 * Always runs the specification check, so a subclass that is not the class mapped to the
	 * header's frame id cannot be built this way.
	 */
	protected ID3v2Frame(ID3v2FrameHeader pHeader)
	{
		this(pHeader, true);
	}

	/**
	 * initialize the frame. This constructor must be called by all derived
	 * classes.
	 * @param pHeader the frame header.
	 * @param checkSpec whether to check that the specification of the header
	 * maps its frame id to the class of this instance.
	 * @exception IllegalArgumentException if pheader is null or the check fails.
	 */
	protected ID3v2Frame(ID3v2FrameHeader pHeader, boolean checkSpec) {
		// The header is fixed at construction; every later read, write and equality test works
		// through this same instance.
		header = ArgumentTool.nonNullArgument(pHeader, "pHeader");

		if (checkSpec) {
			ID3v2Spec spec = header.getSpecification();
			// With no specification on the header, or no class mapped to the id, any subclass is
			// accepted.
			if (spec != null) {
				String id = header.getFrameId();
				Class cls1 = spec.getClassForFrameId(id);
				Class cls2 = getClass();
				// The classes are compared by identity, so a subclass of the mapped class fails
				// the check as well.
				if ((cls1 != null) && (cls1 != cls2))
					throw new IllegalArgumentException("invalid header: " +
									   "the specification for " + spec +
									   " says to create an instance of " +
									   cls1.getName() + " for frames with id '" +
									   id + "' but this is an instance of " +
									   cls2.getName());
			}
		}
	}

	/**
	 * create a copy of the passed frame.
	 * <p>
	 * @param ano the instance to duplicate.
	 */
	protected ID3v2Frame(ID3v2Frame ano) {
		// The header is duplicated and not shared, so changes to the copy's header leave the
		// source frame alone.
		this.header = ano.header.duplicate();
	}

	/**
	 * create a copy of this instance. The resulting frame header will carry
	 * specification identical to that carried by this one.
	 * <p>
	 * @return a new instance with data identical to those carried by this one.
	 */
	@Override
	public abstract ID3v2Frame duplicate();

	/**
	* retrieve the frame header.
	 * <p>
	 * @return the frame header.
	 */
	public final ID3v2FrameHeader getHeader() {
		return (ID3v2Frame.this.header);
	}

	/**
	 * get the string used to differentiate among multiple frames with the same
	 * id that exist in a tag. If this method returns null multiple frames with
	 * the same id can exist. If it returns a non-null string there can only be
	 * one frame with a given id and a given string.
	 * <p>
	 * If not overloaded this implementation always returns null.
	 * <p>
	 * @return see above.
	 */
	public String getUniquenessSpecifier() {
			return (null);
	}
	/**
	 * copy the content of the passed frame to this frame.
	 * <p>
	 * This is used primarily for convenience reasons when inserting frames into
	 * existing tags and retaining the information in them: Instead of trying to
	 * find the index of a frame to replace and then inserting the new version
	 * at that index position, applications only have to lookup the frame to
	 * overwrite and adapt the lookup result using this method.
	 * @return true if anotherFrame was acceptable and its content could be
	 *     transferred to this frame.
	 */
	public abstract boolean adaptContentFrom(ID3v2Frame ano);

	/**
	 * Compare this frame with the content of the passed frame and determine
	 * whether they have the same content.
	 * <p>
	 * @return true if both frames have the same content, false otherwise.
	 */
	public abstract boolean hasSameContentAs(ID3v2Frame ano);

	/**
	 * read the frame data from stream <code>iStream</code>. <code>size</code> specifies the
	 * number of bytes this frame occupies in the stream.
	 * <p>
	 * @param iStream the source stream.
	 * @param size the size of the frame in the stream.
	 * @exception MP3Exception if an error occurs while reading data.
	 */
	public abstract void readFrom(DataInput iStream, int size)
		throws IOException, MP3Exception;

	/**
	 * write the frame data into stream <code>oStream</code>.
	 * <p>
	 * @param oStream the target stream.
	 * @param pDestSpec the specification of the target stream.
	 * @exception MP3Exception if an error occurs while writing data. In
	 * particular the default implementation of this method throws this type of
	 * exception to indicate writing of frames of this type is not supported.
	 */
	public void writeTo(DataOutput oStream, ID3v2Spec pDestSpec)
		throws IOException, MP3Exception {
		// Frame types that don't override this method can be read but never written.
		throw new MP3Exception("writing frames of type '" +
				       getHeader().getFrameId() + "' (" +
				       getHeader().getSpecification() +
				       ") with target format " + pDestSpec + " is not supported");
	}

	/**
	 * read the text encoding stored at the passed stream's current position as
	 * documented in the ID3 specification.
	 * <p>
	 * @param dataStream the source stream.
	 * @return the text encoding.
	 */
	protected static ID3v2TextEncoding readEncoding(DataInput dataStream)
		throws IOException, MP3Exception {
		// The byte values 0 to 3 match the ones writeEncoding emits, so a frame that is read and
		// written back keeps its encoding byte.
		int val = dataStream.readUnsignedByte();
		switch (val) {
		case 0:
			return (ID3v2TextEncoding.ISO_8859_1);
		case 1:
			return (ID3v2TextEncoding.UTF_16_WITH_BOM);
		case 2:
			return (ID3v2TextEncoding.UTF_16_WITHOUT_BOM);
		case 3:
			return (ID3v2TextEncoding.UTF_8);
		default:
			throw new MP3Exception("ID3v2: invalid text encoding: " + val);
		}
	}

	/**
	 * return the encoding to use for writing the passed value. The default
	 * implementation retrieves the wanted encoding from the passed object and
	 * adapts it to the specification of this frame: UTF-8 is used if the
	 * value carries no encoding, and versions below 4 get UTF-16 with BOM
	 * instead of UTF-8 or UTF-16 without BOM.
	 * <p>
	 * @param pValue the value to write.
	 * @return the encoding to use for writing.
	 */
	protected ID3v2TextEncoding getEncodingToWrite(ID3v2Text pValue) {
		ID3v2TextEncoding enc = ((pValue != null) ? pValue.getEncoding() : null);
		if (enc == null) {
			enc = ID3v2TextEncoding.UTF_8;
		}

		// adjust the encoding to the frame variants
		switch (enc) {
		case UTF_16_WITHOUT_BOM:
		case UTF_8:
			// This dereferences the header's specification, so it throws if the header carries
			// none. Only versions below 4 fall back to UTF-16 with BOM.
			if (getHeader().getSpecification().getMajorVersion() < 4)
				enc = ID3v2TextEncoding.UTF_16_WITH_BOM;
			break;
		default:
			break;
		}

		return (enc);
	}

	/**
	 * write a {@link ID3v2TextEncoding} to an ID3v2 stream.
	 * <p>
	 * @param oStream the target stream.
	 * @param pEncoding the encoding to write.
	 * @exception IOException if an I/O error occurs while writing to the
	 * stream.
	 * @see #getEncodingToWrite(ID3v2Text)
	 */
	protected static void writeEncoding(DataOutput oStream, ID3v2TextEncoding pEncoding)
		throws IOException, MP3Exception {
		switch (pEncoding) {
		case UTF_16_WITHOUT_BOM:
			// These values have to stay the inverse of readEncoding, or a read followed by a write
			// would change the encoding.
			oStream.writeByte(2);
			break;
		case UTF_8:
			oStream.writeByte(3);
			break;
		case ISO_8859_1:
			oStream.writeByte(0);
			break;
		case UTF_16_WITH_BOM:
			oStream.writeByte(1);
			break;
		default:
			throw new IllegalStateException("unsupported case: " +
							pEncoding);
		}
	}

	/**
	 * read the timestamp format specified at the current position in the
	 * passed stream.
	 * <p>
	 * @param iStream the source stream.
	 * @return the timestamp kind.
	 */
	protected static ID3v2TimestampKind readTimestampFormat(DataInput iStream)
		throws IOException {
		// Every byte other than 1 or 2 maps to INVALID and does not throw, so callers must check
		// the kind themselves.
		switch (iStream.readUnsignedByte()) {
		case 0x01:
			return ID3v2TimestampKind.ABS_FRAMES;
		case 0x02:
			return ID3v2TimestampKind.ABS_MILLIS;
		default:
			return ID3v2TimestampKind.INVALID;
		}
	}

	/**
	 * write a timestamp format specification to an ID3v2 stream.
	 * <p>
	 * @param oStream the target stream.
	 * @param pFormatKind the format to write.
	 * @exception IOException if an I/O error occurs while writing to the
	 * stream.
	 */
	protected static void writeTimestampFormat(DataOutput oStream, ID3v2TimestampKind pFormatKind)
		throws IOException {
		switch (pFormatKind) {
		case ABS_FRAMES:
			oStream.write(0x01);
			break;
		default:
			// Every kind other than ABS_FRAMES is written as 2, INVALID included, so an INVALID
			// kind read from a stream comes back as milliseconds.
			oStream.write(0x02);
			break;
		}
	}

	/**
	 * read an actual timestamp value of the passed format from the current
	 * position in the passed stream.
	 * <p>
	 * @param iStream the source stream.
	 * @param pTsKind the kind of timestamp to read from the stream.
	 * @return the timestamp read from the stream.
	 */
	protected static ID3v2Timestamp readTimestamp(DataInput iStream, ID3v2TimestampKind pTsKind)
			throws IOException {
		// Four bytes are read as an unsigned big-endian value into a long; for example 0x00 0x01
		// 0x00 0x00 gives 65536. Values of 2^31 and above stay positive.
		long count = 0;
		for (int i = 0; i < 4; i++) {
		    count <<= 8;
			count |= iStream.readUnsignedByte();
		}
		return new ID3v2Timestamp(pTsKind, count);
	}

	/**
	 * write an {@link ID3v2Timestamp} to an ID3v2 stream.
	 * <p>
	 * This method always writes 4 bytes.
	 * <p>
	 * @param oStream the stream to write to.
	 * @param pTimestamp the timestamp to write.
	 * @exception IOException if an I/O error occurs while writing to the
	 * stream.
	 */
	protected static void writeTimestamp(DataOutput oStream, ID3v2Timestamp pTimestamp)
		throws IOException {
		// The cast keeps the low 32 bits, so any count that fits in four unsigned bytes
		// round-trips through readTimestamp; higher bits are dropped.
		oStream.writeInt((int)pTimestamp.getCount());
	}

	/**
	 * read a language specification from the passed binary stream.
	 * <p>
	 * @param iStream the binary stream to read from.
	 * @return the language string specified at the passed stream's current
	 * position as ASCII characters, encoded as --- eh, yes, what else? ---
	 * ISO-8859-1.
	 */
	protected static String readLanguage(DataInput iStream)
		throws IOException {
		return (readFixedLengthString(iStream, 3));
	}

	/**
	 * write a language specification to an ID3v2 stream.
	 * <p>
	 * @param oStream the stream to write to.
	 * @param pLang the language specification to write. If the passed text does
	 * not contain language information "XXX" is written.
	 * @exception IOException if an I/O error occurs in the stream.
	 */
	protected static void writeLanguage(DataOutput oStream, ID3v2Text pLang)
		throws IOException {
		String langStr = ((pLang != null) ? pLang.getLanguage() : null);
		// The language field always takes exactly 3 bytes: a longer code is cut and a shorter one
		// is padded with nulls.
		writeFixedLengthString(oStream, 3, ((langStr != null) ? langStr : "XXX"));
	}

	/**
	 * read an ASCII eight-digit date from the passed stream.
	 * <p>
	 * @param iStream the binary stream to read from.
	 * @return the date string specified at the passed stream's current
	 * position as ASCII characters, encoded as --- eh, yes, what else? ---
	 * ISO-8859-1.
	 */
	protected static String readDate(DataInput iStream)
		throws IOException {
		return (readFixedLengthString(iStream, 8));
	}

	/**
	 * write a date specification to an ID3v2 stream.
	 * <p>
	 * @param oStream the stream to write to.
	 * @param pDate the date specification to write. If the passed text does
	 * not contain date information "19700101" is written.
	 * @exception IOException if an I/O error occurs in the stream.
	 */
	protected static void writeDate(DataOutput oStream, ID3v2Text pDate)
		throws IOException {
		String dateStr = ((pDate != null) ? pDate.getText() : null);
		// The date always takes exactly 8 bytes and is cut or null-padded the same way.
		writeFixedLengthString(oStream, 8, ((dateStr != null) ? dateStr : "19700101"));
	}

	/**
	 * read an ASCII-only string from the passed binary stream.
	 * <p>
	 * @param iStream the binary stream to read from.
	 * @param pLength the number of bytes to read from the stream.
	 * @return the string specified at the passed stream's current position as
	 * ASCII characters, encoded as --- eh, yes, what else? --- ISO-8859-1.
	 */
	protected static String readFixedLengthString(DataInput iStream, int pLength)
		throws IOException {
		byte[] b = new byte[pLength];
		// readFully throws EOFException when fewer than pLength bytes are left, so no partial
		// string is ever returned.
		iStream.readFully(b);
		return (new String(b, ID3v2TextEncoding.ISO_8859_1.getCharsetName()));
	}

	/**
	 * write a fixed-length ASCII string to an ID3v2 stream. If its encoded
	 * length is different from the number of bytes to write it is truncated
	 * or padded with nulls as needed.
	 * <p>
	 * @param oStream the stream to write to.
	 * @param pLength the number of bytes to write.
	 * @param pAsciiString the string to encode using ISO-8859-1. If it is
	 * <code>null</code> only nulls are written.
	 * @exception IOException if an I/O error occurs in the stream.
	 */
	protected static void writeFixedLengthString(DataOutput oStream, int pLength,
							     String pAsciiString)
		throws IOException {
		int written = 0;
		if (pAsciiString != null) {
			byte[] bb = pAsciiString.getBytes(ID3v2TextEncoding.ISO_8859_1.getCharsetName());
			// The byte length is used here and not the string length; characters outside
			// ISO-8859-1 are still one byte each in this charset.
			written = Math.min(bb.length, pLength);
			oStream.write(bb, 0, written);
		}
		if (written < pLength) {
			// The padding array is zero-filled, so for example "ab" with length 3 is written as
			// 'a' 'b' 0.
			oStream.write(new byte[pLength - written]);
		}
	}

	/**
	 * read a null-terminated text of the specified encoding carrying textual
	 * data in the specified language from the passed stream. If the loop hits
	 * the EOF while searching the terminator, the part read from the stream
	 * still gets included in the returned object.
	 * <p>
	 * @param iStream the stream to read from.
	 * @param pEncoding the encoding specification; must match the one used to
	 * write the text to the stream. May be <code>null</code>, in which case
	 * ISO-8859-1 is assumed.
	 * @param pLanguage the language specification; must match the one used to
	 * write the text to the stream. May be <code>null</code>.
	 * @param pNumBytesRead if not <code>null</code> and not empty, receives
	 * the number of bytes read including the terminator in its first element.
	 * @return the text read from the stream, if any; may contain an empty
	 * string but is not <code>null</code>.
	 */
	 protected static ID3v2Text readNullTerminatedText(DataInput iStream,
						 ID3v2TextEncoding pEncoding, String pLanguage,
						 int[] pNumBytesRead)
		 throws IOException {
		 ID3v2TextEncoding encoding = ((pEncoding == null) ? ID3v2TextEncoding.ISO_8859_1 : pEncoding);
		 // Texts using a 2-byte terminator are scanned in byte pairs, so a zero byte that is only
		 // half of a 16-bit character does not end the text.
		 int termLen = encoding.getTerminatorLength();
		 ByteArrayOutputStream textBytes = new ByteArrayOutputStream();
		 int b1, b2;
		 int numBytesRead = 0;

		try {
			// readUnsignedByte never returns a negative value; the loop ends only at a terminator
			// or at EOF, which throws.
			for (b1 = iStream.readUnsignedByte(); b1 >= 0; b1 = iStream.readUnsignedByte()) {
				// is it a one-byte terminator?
				if (termLen == 1) {
					if (b1 <= 0) {
						// 0 now must be the terminator because its a
						// single-byte encoding and the text can legally
						// contain spaces but no nulls
						numBytesRead++;
						break;
					}

					// must be a single-byte text encoding; append direcly
					textBytes.write(b1);
					// read next byte; must be of same encoding
				} else {
					// An EOF between the two bytes of a pair ends the loop, and b1 of that pair is
					// dropped.
					b2 = iStream.readUnsignedByte();
					if ((b1 == 0) && (b2 == 0)) {
						// found terminator (both bytes are 0)
						numBytesRead += 2;
						break;
					}
					// 16bit character was read, add it to array
					textBytes.write((byte)b1);
					// b2 is never negative here; this always holds.
					if (b2 >= 0) {
						textBytes.write((byte)b2);
					}
					// read next byte; must be of same encoding
				}
			}
		} catch (EOFException ex) {
			// ignored
		}

		// have the loop read as many bytes as possible and return the text they
		// carry
		byte[] raw = textBytes.toByteArray();
		if ((pNumBytesRead != null) && (pNumBytesRead.length > 0)) {
			// The count includes the terminator only if one was found. For example, UTF-16 "A"
			// plus terminator gives 2 + 2 = 4; the same text cut off at EOF gives 2.
			pNumBytesRead[0] = raw.length + numBytesRead;
		}

		String textStr = new String(raw, encoding.getCharsetName());
		return (new ID3v2Text(encoding, textStr, pLanguage));
	 }

	 /**
	  * write <code>pText</code> to the stream <code>oStream</code>. The terminator is written after the
	  * text even if it is nnot contained in <code>pText</code>.
	  * <p>
	  * @param oStream the stream to write to.
	  * @param pEncoding the text encoding to use for writing the text.
	  * @param pText the text to write.
	  * @exception IOException if an I/O error occurs in the stream.
	  */
	 protected static void writeNullTerminatedText(DataOutput oStream, ID3v2TextEncoding pEncoding, ID3v2Text pText)
		 throws IOException {
		 writeNullTerminatedText(oStream, pEncoding, ((pText != null) ? pText.getText() : null));
	 }

	 /**
	  * write <code>pString</code> to the stream <code>oStream</code>. The terminator is written after the
	  * text even if it is nnot contained in <code>pString</code>.
	  * <p>
	  * @param oStream the stream to write to.
	  * @param pEncoding the text encoding to use for writing the text.
	  * @param pString the text to write.
	  * @exception IOException if an I/O error occurs in the stream.
	  */
	 protected static void writeNullTerminatedText(DataOutput oStream, ID3v2TextEncoding pEncoding, String pString)
		 throws IOException {
		 // A null text is written as just the terminator. The BOM, if any, comes from the charset
		 // named by the encoding.
		 oStream.write(((pString != null) ? pString : "").getBytes(pEncoding.getCharsetName()));
		 oStream.write((pEncoding.getTerminatorLength() == 1) ? oneByteTerminator : twoByteTerminator);
	 }

	/**
	 * analyze the frame for internal consistency problems and record any errors
	 * in <code>ioProblemList</code>. This method may store any number of
	 * non-<code>null</code> values in <code>ioProblemList</code>.
	 * <p>
	 * The default implementation only reports a frame id that is not declared
	 * in the header's specification.
	 * <p>
	 * @param ioProblemList the list to record occurring problems in.
	 */
	  public void reportConsistencyProblemsInto(List<MP3Exception> ioProblemList) {
		  // This throws if the header has no specification, unlike the constructor check, which
		  // allows a missing one.
		  ID3v2Spec spec = header.getSpecification();
		  String id = header.getFrameId();

		  if (!spec.isDeclaredFrameId(id))
			  ioProblemList.add(new MP3Exception("ID3v2: a frame with ID '" +
								      id + "' is not declared in version " +
								      spec.getMajorVersion()));
	  }

	  /**
	   * examine the semantic contents of the frame examining loaded data and
	   * flag invalid state by throwing exceptions. If no exception is thrown
	   * this means the loaded data makes sense and can be used under normal
	   * working constraints. An application can issue this method call after
	   * letting a frame load its data from a file.
	   * <p>
	   * The default implementation always returns normally.
	   * <p>
	   * @exception MP3Exception if the loaded data isn't valid.
	   */
	public void checkDataValid()
		throws MP3Exception {
	}

	/**
	 * The implementation of this method simply calls checkDataValid() and
	 * interprets the fact that it threw no exception as a positive answer to
	 * the question.
	 * <p>
	 * @return see above.
	 */
	public final boolean isDataValid() {
		// Only MP3Exception means invalid; runtime exceptions from checkDataValid pass through to
		// the caller.
		try {
			checkDataValid();
			return (true);
		} catch (MP3Exception ex) {
			return (false);
		}
	}

	// --- Object method ---------------------------------------------------------
	@Override
	public final boolean equals(Object ano) {
		if (ano == this)
			return (true);
		// An exact class match is needed, so the cast in isEqual is always safe when reached from
		// here.
		if ((ano == null) || (getClass() != ano.getClass()))
			return (false);

		return (isEqual(ano));
	}

	/**
	 * determine whether this instance is equal to another one of the same class
	 * but with a different reference.
	 * <p>
	 * The implementation in this class compares the contents of both
	 * {@link #header}s. Derived classes must implement the comparison of their
	 * own contents.
	 * <p>
	 * @param ano the object to compare this one to.
	 * @return true if the passed object is equal to this one, false otherwise.
	 */
	protected boolean isEqual(Object ano) {
		ID3v2Frame other = (ID3v2Frame)ano;
		return (header.equals(other.header));
	}

	@Override
	public final int hashCode() {
		// The class hash is mixed in so that frames of different classes with equal headers hash
		// apart, matching the class check in equals.
		return (HashTool.combine(getClass().hashCode(), computeHashCode()));
	}

	/**
	 * compute the class-specific part of the hash value for this instance. Do
	 * not overwrite this method unless you really know what you're doing: The
	 * proper combination of the class' hash code and the one computed by this
	 * method is done in {@link #hashCode()}.
	 * <p>
	 * The implementation in this class computes a hash code from the {@link
	 * #header} it carries. Derived classes are responsible to combine the
	 * result with the one from their overwritten methods in a suitable manner.
	 * <p>
	 * @return the class-specific part of the hash code.
	 */
	protected int computeHashCode() {
		return (header.hashCode());
	}

	@Override
	public String toString()
	{ return (header.toString()); }

	public void dump(PrintWriter oStream) {
		getHeader().dump(oStream);
	}

	/*
	 * dump a generic ID3v2Text object to the given output stream.
	 * <p>
	 * @param oStream the stream to dump to.
	 * @param pText the text descriptor to dump.
	 * @param pDescr a description of the 'pText' object.
	 */
	protected static void dumpText(PrintWriter oStream, ID3v2Text pText, String pDescr) {
		oStream.print("- ");
		oStream.print(pDescr);
		oStream.print(": ");
		// The description is padded to 8 characters so that values line up with the
		// two-space-indented follow-up lines.
		if (pDescr.length() < 8) {
			for (int i = pDescr.length(); i < 8; i++)
				oStream.print(" ");
		}
		if (pText != null) {
			if (pText.isMultiline())
				dumpMultiLineText(oStream, pText.getText());
			else
				oStream.println("'" + pText.getText() + "'");

			oStream.println("  encoding: " + pText.getEncoding());

			dumpLanguage(oStream, pText.getLanguage());
		} else
			oStream.println("null");
	}

	/*
	 * dump the passed multiline text.
	 *	<p>
	 * @param oStream the stream to dump to.
	 * @param pText the text whose lines to print.
	 */
	protected static void dumpMultiLineText(PrintWriter oStream, String pText) {
		boolean first = true;
		for (String line : MultiLineTool.parseTextIntoLines(pText)) {
			if (first) {
				oStream.println("'" + line + "'");
				first = false;
			} else
				oStream.println("            '" + line + "'");
		}
	}

	/*
	 * dump a formatted language description.
	 * <p>
	 * @param oStream the stream to dump to.
	 * @param pLanguage the language code.
	 */
	protected static void dumpLanguage(PrintWriter oStream, String pLanguage) {
		if (pLanguage != null) {
			// The lookup is done in lower case. "XXX" is what writeLanguage writes when there is
			// no language, and it is shown as undefined.
			ISO639Language lang = ISO639Language.getByAlpha3Code(pLanguage.toLowerCase());
			String langName = ((lang != null) ? lang.getEnglishName()
					   : (("XXX".equals(pLanguage)) ? "undefined" : "invalid"));
			oStream.println("  language: " + pLanguage + " (" + langName + ")");
		}
	}

}
