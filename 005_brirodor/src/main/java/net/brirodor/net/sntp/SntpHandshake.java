package net.brirodor.net.sntp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import net.brirodor.util.ArgumentTool;

/**
 * <p>
 * A class that wraps an SNTP handshake, i.e. the pair of request/response as
 * specified by RFC 2030, together with the time at which the response was
 * received, in Java time.
 * </p>
 * 
 * <p>
 * The accuracy of the computed values depends on how close that receive time
 * is to the actual arrival of the response.
 * </p>
 */
public final class SntpHandshake {

	// **************************************************
	// *** fields
	// **************************************************

	private final SntpMessage request;
	private final SntpMessage response;
	private final long responseReceiveTimeJava;

	// **************************************************
	// *** constructors
	// **************************************************

	/**
	 * Creates a new {@link SntpHandshake}.
	 * 
	 * @param pRequest
	 *            the request, as sent to the server. Must not be
	 *            <code>null</code>.
	 * @param pResponse
	 *            the response, as received from the server. Must not be
	 *            <code>null</code>.
	 * @param pResponseReceiveTimeJava
	 *            the time the response was received, in the form of the
	 *            milliseconds, measured in UTC since the beginning of the
	 *            epoch (which is January 1, 1970-UTC) and ignoring leap
	 *            seconds.
	 * @throws IllegalArgumentException
	 *             if <code>null</code> was passed to <code>pRequest</code> or
	 *             <code>pResponse</code>.
	 */
	public SntpHandshake(final SntpMessage pRequest,
			final SntpMessage pResponse, final long pResponseReceiveTimeJava) {
		this.request = ArgumentTool.nonNullArgument(pRequest, "pRequest");
		this.response = ArgumentTool.nonNullArgument(pResponse, "pResponse");
		// Not validated; any long is accepted as the destination time.
		this.responseReceiveTimeJava = pResponseReceiveTimeJava;
	}

	// **************************************************
	// *** public methods
	// **************************************************

	/**
	 * The request that was sent to the server.
	 * 
	 * @return a {@link SntpMessage}, never <code>null</code>.
	 * 
	 * @see #getResponse()
	 */
	public final SntpMessage getRequest() {
		return request;
	}

	/**
	 * The response that was sent by the server.
	 * 
	 * @return a {@link SntpMessage}, never <code>null</code>.
	 * 
	 * @see #getRequest()
	 */
	public final SntpMessage getResponse() {
		return response;
	}

	/**
	 * The time the response was received, in the form of the milliseconds,
	 * measured in UTC since the beginning of the epoch (which is January 1,
	 * 1970-UTC) and ignoring leap seconds.
	 * 
	 * @return a <code>long</code> containing the receive time of the response.
	 * @see #getResponse()
	 */
	public final long getResponseReceiveTimeJava() {
		return responseReceiveTimeJava;
	}

	// shortcuts to response properties:

	/**
	 * The timestamp when the request was originated, as echoed back by the
	 * server, converted to Java time.
	 * 
	 * @return the timestamp in the form of the milliseconds, measured in UTC
	 *         since the beginning of the epoch (which is January 1, 1970-UTC)
	 *         and ignoring leap seconds.
	 * @see SntpMessage#fnOriginateTimestamp
	 */
	public final long getOriginateTimestamp() {
		// Read from the response, not the request: it is the server's echo of the request's
		// transmit time, so both ends of the delay calculation use the same encoded value.
		return SntpMessage
				.convertTimestampFromSntpToJava(response.fnOriginateTimestamp);
	}

	/**
	 * The timestamp when the request was received at the server, as measured
	 * by the server, converted to Java time.
	 * 
	 * @return the timestamp in the form of the milliseconds, measured in UTC
	 *         since the beginning of the epoch (which is January 1, 1970-UTC)
	 *         and ignoring leap seconds.
	 * @see SntpMessage#fnReceiveTimestamp
	 */
	public final long getReceiveTimestamp() {
		return SntpMessage
				.convertTimestampFromSntpToJava(response.fnReceiveTimestamp);
	}

	/**
	 * The timestamp when the reply was sent from the server, as measured by the
	 * server, converted to Java time.
	 * 
	 * @return the timestamp in the form of the milliseconds, measured in UTC
	 *         since the beginning of the epoch (which is January 1, 1970-UTC)
	 *         and ignoring leap seconds.
	 * @see SntpMessage#fnTransmitTimestamp
	 */
	public final long getTransmitTimestamp() {
		return SntpMessage
				.convertTimestampFromSntpToJava(response.fnTransmitTimestamp);
	}

	// shortcuts to response and local timestamps:

	/**
	 * A shortcut for {@link #getResponseReceiveTimeJava()}.
	 * 
	 * @return the time the response was received, in the form of the
	 *         milliseconds, measured in UTC since the beginning of the epoch
	 *         (which is January 1, 1970-UTC) and ignoring leap seconds.
	 */
	public final long getDestinationTimestamp() {
		return responseReceiveTimeJava;
	}

	// shortcuts to computed values:

	/**
	 * The delay between when the request was originated and the response was
	 * received back, excluding the time spent by the server to process it.
	 * Expressed in milliseconds.
	 * 
	 * @return the calculated round-trip-time delay, in milliseconds.
	 */
	public final long getRoundTripDelay() {
		final long originateTimestamp = getOriginateTimestamp();
		final long receiveTimestampFromServer = getReceiveTimestamp();
		final long transmitTimestampFromServer = getTransmitTimestamp();
		final long destinationTimestamp = getDestinationTimestamp();
		// delay = (T4 - T1) - (T3 - T2). For example, T1=1000, T2=1050, T3=1060 and T4=1100 give
		// 100 - 10 = 90 ms.
		return (destinationTimestamp - originateTimestamp)
				- (transmitTimestampFromServer - receiveTimestampFromServer);
	}

	/**
	 * The clock offset between the local clock and the remote clock, in
	 * milliseconds.
	 * 
	 * @return the calculated local clock offset between the local and remote
	 *         clock, in milliseconds.
	 */
	public final long getLocalClockOffset() {
		final long originateTimestamp = getOriginateTimestamp();
		final long receiveTimestamp = getReceiveTimestamp();
		final long transmitTimestamp = getTransmitTimestamp();
		final long destinationTimestamp = getDestinationTimestamp();
		// offset = ((T2 - T1) + (T3 - T4)) / 2. With T1=1000, T2=1050, T3=1060 and T4=1100 this is
		// (50 - 40) / 2 = 5 ms. Integer division truncates toward zero.
		return ((receiveTimestamp - originateTimestamp) + (transmitTimestamp - destinationTimestamp)) / 2;
	}

	// **************************************************
	// *** static methods
	// **************************************************

	/**
	 * Executes a well-formed SNTP request, using the specified server on the
	 * default SNTP port. The receive time of the response is taken right after
	 * the response was received by the socket.
	 * 
	 * @param pSntpServerIP
	 *            the {@link InetAddress} of the SNTP server. Must not be
	 *            <code>null</code>.
	 * @param pTimeoutTimeMillis
	 *            the amount of time, in milliseconds, that we want to wait for
	 *            a response. A value of 0 or less indicates infinity.
	 * @return a {@link SntpHandshake}, never <code>null</code>.
	 * @throws IOException
	 *             if a network error occurs or the response came from another
	 *             address or port.
	 * @throws SocketTimeoutException
	 *             if no response was received within
	 *             <code>pTimeoutTimeMillis</code>.
	 */
	public static SntpHandshake execute(final InetAddress pSntpServerIP,
			final int pTimeoutTimeMillis) throws IOException {
		return execute(pSntpServerIP, SntpProtocol.PORT, pTimeoutTimeMillis);
	}

	/**
	 * Executes a well-formed SNTP request, using the specified server. The
	 * receive time of the response is taken right after the response was
	 * received by the socket.
	 * 
	 * @param pSntpServerIP
	 *            the {@link InetAddress} of the SNTP server. Must not be
	 *            <code>null</code>.
	 * @param pSntpServerPort
	 *            the UDP port used by the SNTP server (123 by default)
	 * @param pTimeoutTimeMillis
	 *            the amount of time, in milliseconds, that we want to wait for
	 *            a response. A value of 0 or less indicates infinity.
	 * @return a {@link SntpHandshake}, never <code>null</code>.
	 * @throws IOException
	 *             if a network error occurs or the response came from another
	 *             address or port.
	 * @throws SocketTimeoutException
	 *             if no response was received within
	 *             <code>pTimeoutTimeMillis</code>.
	 */
	public static SntpHandshake execute(final InetAddress pSntpServerIP,
			final int pSntpServerPort, final int pTimeoutTimeMillis)
			throws IOException {
		// A fresh socket on an ephemeral local port is used for each handshake and is closed in
		// the finally block.
		final DatagramSocket udpSocket = new DatagramSocket();
		// No timeout is set for 0 or less, so receive blocks indefinitely.
		if (pTimeoutTimeMillis > 0) {
			udpSocket.setSoTimeout(pTimeoutTimeMillis);
		}
		try {
			// Sized for the largest message, so a response carrying an authenticator fits.
			final byte[] rawData = new byte[SntpMessage.DATAGRAM_SIZE_MAX];
			final DatagramPacket packet = new DatagramPacket(rawData,
					rawData.length);

			final SntpMessage request = new SntpMessage();
			request.initAsClientRequest();
			final DatagramPacket requestPacket = request
					.prepareClientRequest(pSntpServerIP, pSntpServerPort, false);
			// The transmit timestamp was written into the packet inside prepareClientRequest,
			// right before this send.
			udpSocket.send(requestPacket);

			udpSocket.receive(packet);
			// Taken immediately after receive so that the destination time stays as close as
			// possible to the actual arrival.
			final long responseReceiveTime = System.currentTimeMillis();
			// Only the first datagram received is examined. A mismatching one ends the call with
			// an exception instead of waiting for another.
			if (!pSntpServerIP.equals(packet.getAddress())
					|| pSntpServerPort != packet.getPort()) {
				// reject any message received from another source than what we
				// expected
				throw new IOException(
						"received response datagram from mismatching address or port");
			}
			// The whole buffer is decoded, not just packet.getLength() bytes. Any bytes past the
			// received data keep their initial zeros.
			final SntpMessage response = new SntpMessage(rawData);
			return new SntpHandshake(request, response, responseReceiveTime);

		} finally {
			udpSocket.close();
		}
	}

}
