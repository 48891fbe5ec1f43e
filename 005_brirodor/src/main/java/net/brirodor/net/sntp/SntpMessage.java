package net.brirodor.net.sntp;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.text.DecimalFormat;

import net.brirodor.util.DateTool;

/**
 * <p>
 * A class to encode and decode SNTP messages, as specified by rfc2030. The
 * optional authenticator field may be included or left out.
 * </p>
 * 
 */
public final class SntpMessage {

	// **************************************************
	// *** Size
	// **************************************************

	/**
	 * The smallest possible size of the SNTP message, in <tt>byte</tt>.
	 **/
	public static final int DATAGRAM_SIZE_MIN = 48;

	/**
	 * The biggest possible size of the SNTP message, in <tt>byte</tt>.
	 **/
	public static final int DATAGRAM_SIZE_MAX = 68;

	// **************************************************
	// *** LEAP INDICATOR values
	// **************************************************

	// @formatter:off

	/**
	 * Value for {@link #fnLeapIndicator}.
	 */
	public static final int LEAP_INDICATOR_NO_WARNING                        = 0x00;
	/**
	 * Value for {@link #fnLeapIndicator}.
	 */
	public static final int LEAP_INDICATOR_LAST_MINUTE_HAS_61_SECONDS        = 0x01;
	/**
	 * Value for {@link #fnLeapIndicator}.
	 */
	public static final int LEAP_INDICATOR_LAST_MINUTE_HAS_59_SECONDS        = 0x02;
	/**
	 * Value for {@link #fnLeapIndicator}.
	 */
	public static final int LEAP_INDICATOR_ALARM_CLOCK_NOT_SYNCHRONIZED      = 0x03;

	// @formatter:on

	// **************************************************
	// *** VERSION NUMBER values
	// **************************************************

	// @formatter:off

	/**
	 * Type for {@link #fnVersionNumber}.
	 */
	public static final int VERSION_NUMBER_0 = 0x00;
	/**
	 * Type for {@link #fnVersionNumber}.
	 */
	public static final int VERSION_NUMBER_1 = 0x01;
	/**
	 * Type for {@link #fnVersionNumber}.
	 */
	public static final int VERSION_NUMBER_2 = 0x02;
	/**
	 * Type for {@link #fnVersionNumber}.
	 */
	public static final int VERSION_NUMBER_3 = 0x03;
	/**
	 * Type for {@link #fnVersionNumber}.
	 */
	public static final int VERSION_NUMBER_4 = 0x04;

	// @formatter:on

	// **************************************************
	// *** MODE values
	// **************************************************

	// @formatter:off
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_RESERVED                                    = 0x00;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_SYMMETRIC_ACTIVE                            = 0x01;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_SYMMETRIC_PASSIVE                           = 0x02;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_CLIENT                                      = 0x03;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_SERVER                                      = 0x04;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_BROADCAST                                   = 0x05;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_RESERVED_FOR_NTP_CONTROL_MESSAGE            = 0x06;
	/**
	 * Type for {@link #fnMode}.
	 */
	public static final int MODE_RESERVED_FOR_PRIVATE_USE                    = 0x07;
	// @formatter:on

	// **************************************************
	// *** STRATUM values
	// **************************************************

	// @formatter:off
	/**
	 * Type for {@link #fnStratum}.
	 */
	public static final int STRATUM_UNSPECIFIED                              = 0x00;
	/**
	 * Type for {@link #fnStratum}.
	 */
	public static final int STRATUM_PRIMARY_REFERENCE                        = 0x01;
	/**
	 * Type for {@link #fnStratum}.
	 */
	public static final int STRATUM_SECONDARY_REFERENCE_MIN                  = 0x02;
	/**
	 * Type for {@link #fnStratum}.
	 */
	public static final int STRATUM_SECONDARY_REFERENCE_MAX                  = 0x0F;
	/**
	 * Type for {@link #fnStratum}.
	 */
	public static final int STRATUM_RESERVED_MIN                             = 0x10;
	// @formatter:on

	// **************************************************
	// *** REFERENCE IDENTIFIER values
	// **************************************************

	// @formatter:off
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_LOCL = referenceIdentifierFromString("LOCL");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_PPS  = referenceIdentifierFromString("PPS");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_ACTS = referenceIdentifierFromString("ACTS");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_USNO = referenceIdentifierFromString("USNO");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_PTB  = referenceIdentifierFromString("PTB");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_TDF  = referenceIdentifierFromString("TDF");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_DCF  = referenceIdentifierFromString("DCF");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_MSF  = referenceIdentifierFromString("MSF");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_WWV  = referenceIdentifierFromString("WWV");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_WWVB = referenceIdentifierFromString("WWVB");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_WWVH = referenceIdentifierFromString("WWVH");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_CHU  = referenceIdentifierFromString("CHU");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_LORC = referenceIdentifierFromString("LORC");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_OMEG = referenceIdentifierFromString("OMEG");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_GPS  = referenceIdentifierFromString("GPS");
	/**
	 * Type for {@link #fnReferenceIdentifier}.
	 */
	public static final int REFERENCE_IDENTIFIER_GOES = referenceIdentifierFromString("GOES");
	// @formatter:on

	// **************************************************
	// *** fields
	// **************************************************

	// -------------------------------------------------
	// Header (48 bytes)
	// see above for the constants needed
	// -------------------------------------------------

	public int fnLeapIndicator; // byte: XX------
	/**
	 * Defaults are version 3 and client mode, so a freshly constructed message already describes a
	 * client request.
	 */
	public int fnVersionNumber = VERSION_NUMBER_3; // byte: --XXX---
	public int fnMode = MODE_CLIENT; // byte: -----XXX
	public int fnStratum; // byte
	public int fnPollInterval; // byte
	public int fnPrecision; // byte

	/**
	 * 16.16 fixed-point seconds; see getRootDelayAsDouble.
	 */
	public int fnRootDelay; // byte[4]
	/**
	 * Only the low 32 bits are encoded. decode stores a sign-extended readInt here.
	 */
	public long fnRootDispersion; // byte[4]
	/**
	 * Four bytes packed big-endian; see getReferenceIdentifierAsString for how they are read.
	 */
	public int fnReferenceIdentifier; // String (4 chars)

	/**
	 * NTP format: the upper 32 bits hold seconds since 1900 and the lower 32 bits hold a binary
	 * fraction of a second.
	 */
	public long fnReferenceTimestamp; // uinteger (32) + ufraction (32)
	public long fnOriginateTimestamp; // uinteger (32) + ufraction (32)
	public long fnReceiveTimestamp; // uinteger (32) + ufraction (32)
	public long fnTransmitTimestamp; // uinteger (32) + ufraction (32)

	// -------------------------------------------------
	// Optional authenticator (20 bytes)
	// -------------------------------------------------

	public int fnKeyIdentifier;
	/**
	 * The two longs form the 16-byte digest, written low half first at offset 52.
	 */
	public long fnMessageDigestLow;
	public long fnMessageDigestHigh;

	// **************************************************
	// *** constants
	// **************************************************

	private static final long SECONDS_1900_TO_1970 = 2208988800L;
	/**
	 * Used both for converting timestamps and for scaling seconds to milliseconds in dump.
	 */
	private static final long MILLIS_PER_SECOND = 1000L;

	// **************************************************
	// *** constructors
	// **************************************************

	/**
	 * Creates a new {@link SntpMessage}.
	 */
	public SntpMessage() {
		// nothing to do
	}

	/**
	 * Creates a new {@link SntpMessage}, passing the values from the provided
	 * data.
	 * 
	 * @param pData
	 *            the raw data to decode. Must be at least
	 *            {@link #DATAGRAM_SIZE_MIN} bytes long.
	 * @throws IOException
	 *             if the data is <code>null</code> or too short.
	 * @see #decode(byte[])
	 */
	public SntpMessage(final byte[] pData) throws IOException {
		this.decode(pData);
	}

	// **************************************************
	// *** public methods
	// **************************************************

	/**
	 * Clears all values within this {@link SntpMessage}.
	 */
	public void clearToZero() {
		this.fnLeapIndicator = LEAP_INDICATOR_NO_WARNING;
		this.fnVersionNumber = VERSION_NUMBER_0;
		this.fnMode = MODE_RESERVED;
		this.fnStratum = STRATUM_UNSPECIFIED;
		this.fnPollInterval = 0;
		this.fnPrecision = 0;
		this.fnRootDelay = 0;
		this.fnRootDispersion = 0;
		this.fnReferenceIdentifier = 0;
		this.fnReferenceTimestamp = 0;
		this.fnOriginateTimestamp = 0;
		this.fnReceiveTimestamp = 0;
		this.fnTransmitTimestamp = 0;
		this.fnKeyIdentifier = 0;
		this.fnMessageDigestLow = 0L;
		this.fnMessageDigestHigh = 0L;
	}

	/**
	 * Resets the values of this message to fit a client, as opposed to a server
	 * NTP message (sets the {@link #fnVersionNumber} to {@link #VERSION_NUMBER_3}
	 * and the {@link #fnMode} to {@link #MODE_CLIENT}).
	 */
	public void initAsClientRequest() {
		// Everything is zeroed first so that no field left over from earlier use ends up in the
		// request.
		this.clearToZero();
		this.fnVersionNumber = VERSION_NUMBER_3;
		this.fnMode = MODE_CLIENT;
	}

	// **************************************************
	// *** (de)coding
	// **************************************************

	/**
	 * Decodes the provided raw data and stores this as an SNTP message within
	 * this {@link SntpMessage}.
	 * 
	 * @param pData
	 *            the data to decode. Must be at least
	 *            {@link #DATAGRAM_SIZE_MIN} bytes long. The authenticator is
	 *            only read if the data is longer than that but not longer than
	 *            {@link #DATAGRAM_SIZE_MAX}.
	 * @throws IOException
	 *             if the data is <code>null</code> or does not contain the
	 *             minimal amount of data.
	 */
	public void decode(final byte[] pData) throws IOException {
		if ((pData == null) || (pData.length < DATAGRAM_SIZE_MIN)) {
			throw new IOException("not enough data to decode NTP message");
		}
		final DataInputStream in = new DataInputStream(
				new ByteArrayInputStream(pData));
		// readByte is signed. The shifts are followed by masks to strip the sign extension.
		final int firstByte = in.readByte();
		this.fnLeapIndicator = (firstByte >>> 6) & 0x03;
		this.fnVersionNumber = (firstByte >>> 3) & 0x07;
		this.fnMode = firstByte & 0x07;
		// Stratum is read unsigned, while poll interval and precision are read as signed
		// exponents.
		this.fnStratum = in.readUnsignedByte();
		this.fnPollInterval = in.readByte();
		this.fnPrecision = in.readByte();
		this.fnRootDelay = in.readInt();
		this.fnRootDispersion = in.readInt();
		this.fnReferenceIdentifier = in.readInt();
		this.fnReferenceTimestamp = in.readLong();
		this.fnOriginateTimestamp = in.readLong();
		this.fnReceiveTimestamp = in.readLong();
		this.fnTransmitTimestamp = in.readLong();
		// The authenticator is read only when extra bytes exist and the length is at most 68. Data
		// between 49 and 67 bytes runs out while reading and throws EOFException, which is an
		// IOException. Data longer than 68 bytes gets zeroed authenticator fields.
		if ((pData.length > DATAGRAM_SIZE_MIN)
				&& (pData.length <= DATAGRAM_SIZE_MAX)) {
			this.fnKeyIdentifier = in.readInt();
			this.fnMessageDigestLow = in.readLong();
			this.fnMessageDigestHigh = in.readLong();
		} else {
			this.fnKeyIdentifier = 0;
			this.fnMessageDigestLow = 0L;
			this.fnMessageDigestHigh = 0L;
		}
	}

	/**
	 * Asks this {@link SntpMessage} to prepare itself for use as a client
	 * packet in a client/server situation, sending the packet towards the
	 * server.
	 * 
	 * @param pServerAddress
	 *            the address of the server to send the packet towards.
	 * @param pServerPort
	 *            the port of the server to send the packet towards.
	 * @param pUseAuthenticator
	 *            <code>true</code> if this message should contain the standard
	 *            rfc2030 authenticator field, <code>false</code> otherwise.
	 * @return a {@link DatagramPacket} that is attached to the server and port
	 *         values passed in the call, never <code>null</code>.
	 */
	public DatagramPacket prepareClientRequest(final InetAddress pServerAddress,
			final int pServerPort, final boolean pUseAuthenticator) {
		final byte[] data = this.encode(pUseAuthenticator);
		// The packet wraps the same array, so the later writeLong at offset 40 also updates the
		// packet contents.
		final DatagramPacket result = new DatagramPacket(data, data.length, pServerAddress, pServerPort);
		// -- Set the transmit timestamp *just* before sending the packet --
		this.fnTransmitTimestamp = convertTimestampFromJavaToSntp(System.currentTimeMillis());
		// Offset 40 is the transmit timestamp. Overwriting it after encoding makes it as late as
		// possible before the send.
		writeLong(data, 40, this.fnTransmitTimestamp);
		return result;
	}

	/**
	 * Asks this {@link SntpMessage} to initialize the provided
	 * {@link DatagramPacket} so it can be used in a client/server situation,
	 * sending the packet towards the server.
	 * 
	 * @param pPacket
	 *            the {@link DatagramPacket} that must be prepared.
	 * @param pUseAuthenticator
	 *            <code>true</code> if this message should contain the standard
	 *            rfc2030 authenticator field, <code>false</code> otherwise.
	 */
	public void prepareClientRequest(final DatagramPacket pPacket,
			final boolean pUseAuthenticator) {
		final byte[] data = this.encode(pUseAuthenticator);
		// setData keeps a reference to this array, so the write below still reaches the packet.
		pPacket.setData(data);
		// -- Set the transmit timestamp *just* before sending the packet --
		this.fnTransmitTimestamp = convertTimestampFromJavaToSntp(System.currentTimeMillis());
		writeLong(data, 40, this.fnTransmitTimestamp);
	}

	/**
	 * Encodes this {@link SntpMessage} to a <code>byte[]</code> that can be
	 * sent to an SNTP server.
	 * 
	 * @param pUseAuthenticator
	 *            <code>true</code> if this message should contain the standard
	 *            rfc2030 authenticator field, <code>false</code> otherwise.
	 * @return a <code>byte[]</code> that contains the data in all the fields
	 *         of this {@link SntpMessage} for later use in a {@link #decode(byte[])}
	 *         call. Never <code>null</code>.
	 */
	public byte[] encode(final boolean pUseAuthenticator) {
		// 48 bytes without an authenticator, 68 bytes with one.
		final byte[] result = new byte[pUseAuthenticator ? DATAGRAM_SIZE_MAX : DATAGRAM_SIZE_MIN];
		// Leap indicator takes 2 bits, version 3 bits and mode 3 bits. For example, LI 0, VN 3 and
		// mode 3 give 0x1B. Values out of range spill into the neighbouring fields.
		result[0] = (byte) (((this.fnLeapIndicator << 6) | (this.fnVersionNumber << 3) | (this.fnMode)) & 0xff);
		result[1] = (byte) (this.fnStratum & 0xff);
		result[2] = (byte) (this.fnPollInterval & 0xff);
		result[3] = (byte) (this.fnPrecision & 0xff);
		writeInt(result, 4, this.fnRootDelay);
		// The cast keeps only the low 32 bits.
		writeInt(result, 8, (int) this.fnRootDispersion);
		writeInt(result, 12, this.fnReferenceIdentifier);
		writeLong(result, 16, this.fnReferenceTimestamp);
		writeLong(result, 24, this.fnOriginateTimestamp);
		writeLong(result, 32, this.fnReceiveTimestamp);
		writeLong(result, 40, this.fnTransmitTimestamp);
		if (pUseAuthenticator) {
			// the authenticator fields are written as they are
			writeInt(result, 48, this.fnKeyIdentifier);
			writeLong(result, 52, this.fnMessageDigestLow);
			writeLong(result, 60, this.fnMessageDigestHigh);
		}
		return result;
	}

	/**
	 * Only used internally. Writes the value big-endian at the given offset.
	 */
	private static void writeInt(final byte[] pResult, final int pFrom,
			final int pValue) {
		pResult[pFrom] = (byte) ((pValue >> 24) & 0xff);
		pResult[pFrom + 1] = (byte) ((pValue >> 16) & 0xff);
		pResult[pFrom + 2] = (byte) ((pValue >> 8) & 0xff);
		pResult[pFrom + 3] = (byte) (pValue & 0xff);
	}

	/**
	 * Only used internally. Writes the value big-endian at the given offset.
	 */
	private static void writeLong(final byte[] pResult, final int pFrom,
			final long pValue) {
		pResult[pFrom] = (byte) ((pValue >> 56) & 0xff);
		pResult[pFrom + 1] = (byte) ((pValue >> 48) & 0xff);
		pResult[pFrom + 2] = (byte) ((pValue >> 40) & 0xff);
		pResult[pFrom + 3] = (byte) ((pValue >> 32) & 0xff);
		pResult[pFrom + 4] = (byte) ((pValue >> 24) & 0xff);
		pResult[pFrom + 5] = (byte) ((pValue >> 16) & 0xff);
		pResult[pFrom + 6] = (byte) ((pValue >> 8) & 0xff);
		pResult[pFrom + 7] = (byte) (pValue & 0xff);
	}

	// **************************************************
	// *** Specific methods
	// **************************************************

	/**
	 * Convenience method. Reads the {@link #fnRootDelay} field as a
	 * floating-point number of seconds.
	 * 
	 * @return the root delay of this NTP message, as a floating-point number of
	 *         seconds.
	 * @see #setRootDelayAsDouble(double)
	 */
	public final double getRootDelayAsDouble() {
		// 16.16 fixed point, where 65536 equals one second. For example, 0x00008000 gives 0.5 s.
		return ((this.fnRootDelay) / 65536.);
	}

	/**
	 * Convenience method. Writes the specified floating-point value into
	 * {@link #fnRootDelay} as a procedure of multiplication.
	 * 
	 * @param pRootDelayInSeconds
	 *            a <code>double</code> representing the root delay, in seconds.
	 * @see #getRootDelayAsDouble()
	 */
	public final void setRootDelayAsDouble(final double pRootDelayInSeconds) {
		// Truncates toward zero. Values outside the int range saturate under Java's double-to-int
		// cast.
		this.fnRootDelay = (int) (pRootDelayInSeconds * 65536.);
	}

	/**
	 * Convenience method. Reads the {@link #fnRootDispersion} field as a
	 * floating-point number of seconds.
	 * 
	 * @return the root dispersion of this NTP message, as a floating-point
	 *         number of seconds.
	 * @see #setRootDispersionAsDouble(double)
	 */
	public final double getRootDispersionAsDouble() {
		return ((this.fnRootDispersion) / 65536.);
	}

	/**
	 * Convenience method. Writes the specified floating-point value into
	 * {@link #fnRootDispersion} as a procedure of multiplication.
	 * 
	 * @param pRootDispersionInSeconds
	 *            a <code>double</code> representing the root dispersion, in
	 *            seconds.
	 * @see #getRootDispersionAsDouble()
	 */
	public final void setRootDispersionAsDouble(
			final double pRootDispersionInSeconds) {
		this.fnRootDispersion = (long) (pRootDispersionInSeconds * 65536.);
	}

	/**
	 * Convenience method. Formats the {@link #fnReferenceIdentifier} as text,
	 * depending on the version number and the stratum: as characters for
	 * stratum 0 and 1, as a dotted address for version 3 secondary references,
	 * as a fraction for version 4 secondary references and as a plain number
	 * otherwise.
	 * 
	 * @return a {@link String}, never <code>null</code>.
	 */
	public String getReferenceIdentifierAsString() {
		final int part1 = (this.fnReferenceIdentifier >> 24) & 0xff;
		final int part2 = (this.fnReferenceIdentifier >> 16) & 0xff;
		final int part3 = (this.fnReferenceIdentifier >> 8) & 0xff;
		final int part4 = this.fnReferenceIdentifier & 0xff;
		final int valParts1234[] = { part1, part2, part3, part4 };
		final StringBuilder result = new StringBuilder();
		final boolean versionIsRFC2030NTP3standard = (this.fnVersionNumber == VERSION_NUMBER_3);
		final boolean versionIsRFC2030NTP4standard = (this.fnVersionNumber == VERSION_NUMBER_4);
		if (versionIsRFC2030NTP3standard || versionIsRFC2030NTP4standard) {
			// Stratum 0 and 1 hold ASCII characters, left-aligned and zero-padded, as produced by
			// referenceIdentifierFromString.
			if ((this.fnStratum == STRATUM_UNSPECIFIED) || (this.fnStratum == STRATUM_PRIMARY_REFERENCE)) {
				// the characters end at the first zero byte
				for (int i = 0; i < 4; i++) {
					if (valParts1234[i] == 0) {
						break;
					}
					char currentCharacter = (char) valParts1234[i];
					result.append(currentCharacter);
				}
			}
			else if ((this.fnStratum >= STRATUM_SECONDARY_REFERENCE_MIN)
					&& (this.fnStratum <= STRATUM_SECONDARY_REFERENCE_MAX)) {
				if (versionIsRFC2030NTP3standard) {
					for (int i = 0; i < 4; i++) {
						if (i > 0) {
							result.append(".");
						}
						result.append(Integer.toString(valParts1234[i]));
					}
				} else if (versionIsRFC2030NTP4standard) {
					// The four bytes are read as a 32-bit binary fraction. For example, 0x80000000
					// gives 0.5.
					final double d2p32 = 4.294967296E9;	// = 2 pow 32
					final double partsShifted =	(part1 / 256.0) +
												(part2 / 65536.0) +
												(part3 / 16777216.0) +
												(part4 / d2p32);
					result.append(partsShifted);
				}
			}
		}
		// Fallback for other versions or strata, and for identifiers starting with a zero byte:
		// the signed decimal int value.
		if (result.length() == 0) {
			// final tries to get something out of this strange entity
			result.append(this.fnReferenceIdentifier);
		}
		return result.toString();
	}

	/**
	 * Converts the provided <tt>msSinceEpoch</tt> timestamp, measured in
	 * milliseconds since the beginning of the Java epoch (midnight of January
	 * 1, 1970) to an SNTP <tt>long</tt> timestamp: seconds since 1900 in the
	 * upper 32 bits and the binary fraction of the second in the lower 32 bits.
	 * 
	 * @param msSinceEpoch
	 *            the timestamp in the form of the milliseconds, measured in UTC
	 *            since the beginning of the epoch (which is January 1,
	 *            1970-UTC) and ignoring leap seconds.
	 * @return the SNTP timestamp representation of the <tt>msSinceEpoch</tt>
	 *         value.
	 */
	public static long convertTimestampFromJavaToSntp(long msSinceEpoch) {
		// Example: 1500 ms gives 1 + 2208988800 seconds, and the fraction becomes 500 * 2^32 /
		// 1000 = 0x80000000.
		long secondsSince1900 = (msSinceEpoch / MILLIS_PER_SECOND) + SECONDS_1900_TO_1970;
		long msInThisSecond = (msSinceEpoch % MILLIS_PER_SECOND);
		// scale the milliseconds to a 32-bit binary fraction
		msInThisSecond = (((msInThisSecond * ((long) Math.pow(2, 32)))) / MILLIS_PER_SECOND);
		long result = secondsSince1900 << 32 | msInThisSecond & 0xFFFFFFFFL;
		return result;
	}

	/**
	 * The opposite of {@link #convertTimestampFromJavaToSntp(long)}.
	 * Converts an SNTP timestamp back to Java time, rounding the fraction to
	 * the nearest millisecond.
	 * 
	 * @param fromTime
	 *            the SNTP timestamp, e.g. {@link #fnReceiveTimestamp}.
	 * @return the corresponding milliseconds, measured in UTC since the
	 *         beginning of the epoch.
	 */
	public static long convertTimestampFromSntpToJava(final long fromTime) {
		// The unsigned shift treats the seconds as an unsigned 32-bit value.
		long secondsSince19_0_0 = (fromTime >>> 32);
		// Adding 2^31 before the shift rounds to the nearest millisecond. For example, fraction
		// 0x80000000 gives (2^31 * 1000 + 2^31) >>> 32 = 500.
		long msApprox = ((fromTime & 0xFFFFFFFFL) * MILLIS_PER_SECOND + 0x80000000L) >>> 32 ;
		long msSinceJavaEpoch = (secondsSince19_0_0 - SECONDS_1900_TO_1970) * MILLIS_PER_SECOND +msApprox;
		return msSinceJavaEpoch;
	}

	// **************************************************
	// *** helper methods
	// **************************************************

	/**
	 * Helper method that translates a {@link String} of up to four characters
	 * into an <code>int</code> value, padding shorter values with zero bytes.
	 * Used to create magic constants such as
	 * {@link #REFERENCE_IDENTIFIER_LOCL}.
	 * 
	 * @param pValue
	 *            the value to transform into an <code>int</code> value.
	 * @return the appropriate <code>int</code> value.
	 */
	private static int referenceIdentifierFromString(String pValue) {
		int result = 0;
		int length = pValue.length();
		for (int i = 0; i < length; i++) {
			char currentChar = pValue.charAt(i);
			// Only the low 8 bits of each char are kept. With more than four characters, the
			// leading ones are shifted out.
			result = (result << 8 | (((int) currentChar) & 0xFF));
		}
		// Short names are left-aligned. For example, "PPS" occupies the top three bytes with a
		// zero low byte, which is where character decoding stops.
		if (length < 4) {
			// pad with zeros
			result <<= ((4 - length) * 8);
		}
		return result;
	}

	/**
	 * An alias for <code>dump(null)</code>.
	 */
	public void dump() {
		dump(null);
	}

	/**
	 * Outputs the value of all fields of this {@link SntpMessage} to the
	 * specified {@link PrintStream} or <code>System.out</code> if left blank.
	 * 
	 * @param out
	 *            the {@link PrintStream} in which the values of the fields must
	 *            be written. If set to <code>null</code> or omitted,
	 *            <code>System.out</code> is taken instead.
	 */
	public void dump(PrintStream out) {
		final DecimalFormat df2 = new DecimalFormat("0.00");
		final DecimalFormat dfSci = new DecimalFormat("0.#E0");
		// Precision is a power-of-two exponent of seconds. For example, -20 gives about 9.5E-7.
		final String strPrecisionTime = dfSci.format(Math.pow(2.0, this.fnPrecision));
		final String strRootDelayTimeMS = df2.format(getRootDelayAsDouble() * MILLIS_PER_SECOND);
		final String strRootDispersionTimeMS = df2.format(getRootDispersionAsDouble() * MILLIS_PER_SECOND);
		PrintStream myOut = (out != null) ? out : System.out;
		myOut.println("Leap Indicator:       " + this.fnLeapIndicator);
		myOut.println("Version Number:       " + this.fnVersionNumber);
		myOut.println("Mode:                 " + this.fnMode);
		myOut.println("Stratum:              " + this.fnStratum);
		myOut.println("Poll Interval:        " + this.fnPollInterval);
		myOut.println("Precision:            " + this.fnPrecision + " (" + strPrecisionTime + " seconds)");
		myOut.println("Root Delay:           " + strRootDelayTimeMS + " ms");
		myOut.println("Root Dispersion:      " + strRootDispersionTimeMS + " ms");
		myOut.println("Reference Identifier: " + getReferenceIdentifierAsString());
		myOut.println("Reference Timestamp:  " + convertSntpTimestampToString(this.fnReferenceTimestamp));
		myOut.println("Originate Timestamp:  " + convertSntpTimestampToString(this.fnOriginateTimestamp));
		myOut.println("Receive Timestamp:    " + convertSntpTimestampToString(this.fnReceiveTimestamp));
		myOut.println("Transmit Timestamp:   " + convertSntpTimestampToString(this.fnTransmitTimestamp));
	}

	/**
	 * Formats an SNTP timestamp (i.e. such as: {@link #fnReferenceTimestamp}, {@link #fnOriginateTimestamp},
	 * {@link #fnReceiveTimestamp} or {@link #fnTransmitTimestamp}) as a {@link String} in the
	 * form "yyyy-MM-dd HH:mm:ss.SSSZ", or "N/A" if the timestamp is zero.
	 * 
	 * @param ntpTransmitTimestamp the SNTP timestamp to format.
	 * @return a {@link String}, never <code>null</code>.
	 */
	public static String convertSntpTimestampToString(final long ntpTransmitTimestamp) {
		final StringBuilder result = new StringBuilder();
		// Zero is treated as an unset timestamp rather than being formatted as the 1900 epoch.
		if (ntpTransmitTimestamp == 0) {
			result.append("N/A");
		} else {
			final String format = "yyyy-MM-dd HH:mm:ss.SSSZ";
			long javaTS = SntpMessage.convertTimestampFromSntpToJava(ntpTransmitTimestamp);
			result.append(DateTool.format(format, javaTS));
		}
		return result.toString();
	}

}
