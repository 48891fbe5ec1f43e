/*
 * Builds and sends a Wake-on-LAN magic packet as one UDP datagram. The constructor checks and
 * stores the destination network, port, target hardware address and an optional SecureOn password.
 * createDatagramPacket lays out the payload: a header of 0xFF bytes, then the target address
 * repeated, then the password if one is set. send builds that datagram and sends it through a
 * fresh socket. equals and hashCode compare all four fields.
 */
package net.brirodor.net.wol;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

import net.brirodor.net.Ports;
import net.brirodor.net.eth.MACAddress;
import net.brirodor.net.ip.IPAddress;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class MagicPacket
{
	/**
	 * Alternative destination port; the short constructors use PORT_9 instead.
	 */
	public static final int PORT_7 = 7;

	public static final int PORT_9 = 9;

	/**
	 * Six bytes with every bit set (each -1 is 0xFF as a byte), which start every magic packet.
	 */
	private static final byte[] HEADER= new byte[] { -1, -1, -1, -1, -1, -1 };


	/**
	 * Number of times the target address follows the header.
	 */
	private static final int REPEAT_COUNT = 16;


	private final IPAddress targetNetwork;

	private final int targetPort;

	private final MACAddress targetAddress;

	/**
	 * May be null, in which case no password bytes are appended to the payload.
	 */
	private final MACAddress secureOnPassword;

	public MagicPacket(final IPAddress pTargetNetwork, final MACAddress pTargetAddress)
	{
		// Defaults to port 9 and no password.
		this(pTargetNetwork, PORT_9, pTargetAddress, null);
	}

	public MagicPacket(final IPAddress pTargetNetwork, final int pnTargetPort,
		final MACAddress pTargetAddress, final MACAddress pSecureOnPassword)
	{
		super();

		this.targetNetwork= ArgumentTool.nonNullArgument(pTargetNetwork, "pTargetNetwork");
		this.targetPort= ArgumentTool.valueInRange(pnTargetPort, Ports.MINIMUM_PORT_NUMBER, Ports.MAXIMUM_PORT_NUMBER, "pnTargetPort");
		this.targetAddress= ArgumentTool.nonNullArgument(pTargetAddress, "pTargetAddress");
		// Not checked, because null is the valid "no password" case.
		this.secureOnPassword= pSecureOnPassword;
	}

	public final IPAddress getTargetNetwork()
	{
		return this.targetNetwork;
	}

	public final int getTargetPort()
	{
		return this.targetPort;
	}

	public final MACAddress getTargetAddress()
	{
		return this.targetAddress;
	}

	public final MACAddress getSecureOnPassword()
	{
		return this.secureOnPassword;
	}

	public final DatagramPacket createDatagramPacket()
	{
		final byte[] ta= this.targetAddress.toByteArray();
		final int l= ta.length;
		final byte[] so= this.secureOnPassword == null ? null : this.secureOnPassword.toByteArray();
		// Size is header plus repetitions plus optional password; with six-byte addresses that is
		// 6 + 16 * 6 = 102 bytes, or 108 with a password.
		final byte[] b= new byte[HEADER.length + REPEAT_COUNT * l + (so == null ? 0 : so.length)];

		System.arraycopy(HEADER, 0, b, 0, HEADER.length);

		int o= HEADER.length;

		for(int i= 0; i < REPEAT_COUNT; i++)
		{
			// Each pass copies the whole address at offset o and advances o by its length, so the
			// copies sit back to back.
			System.arraycopy(ta, 0, b, o, l);
			o+= l;
		}

		if(so != null)
		{
			// The password goes right after the last repetition, at the final value of o.
			System.arraycopy(so, 0, b, o, so.length);
		}

		// The datagram targets the configured network address and port.
		return new DatagramPacket(b, b.length, this.targetNetwork.toInetAddress(), this.targetPort);
	}

	public final void send()
		throws IOException
	{
		// Each send opens its own socket and closes it in finally, even when sending throws.
		final DatagramSocket s= new DatagramSocket();

		try
		{
			s.send(this.createDatagramPacket());
		}
		finally
		{
			s.close();
		}
	}

	public final boolean equals(final Object pOther)
	{
		if(pOther == this)
			return (true);

		// Exact class match, so a subclass instance never equals a MagicPacket.
		if(pOther == null || this.getClass() != pOther.getClass())
			return (false);

		return isEqualTo(pOther);
	}

	private boolean isEqualTo(final Object pOther)
	{
		final MagicPacket o= (MagicPacket) pOther;

		return EqualTool.equals(this.targetNetwork, o.targetNetwork)
			&& EqualTool.equals(this.targetPort, o.targetPort)
			&& EqualTool.equals(this.targetAddress, o.targetAddress)
			&& EqualTool.equals(this.secureOnPassword, o.secureOnPassword);
	}

	public final int hashCode()
	{
		// The class hash is mixed in with the field hash, matching the class check in equals.
		return (HashTool.combine(this.getClass().hashCode(), this.computeHash()));
	}

	private int computeHash()
	{
		return (HashTool.combine(new int[] { HashTool.compute(this.targetNetwork),
			HashTool.compute(this.targetPort), HashTool.compute(this.targetAddress),
			HashTool.compute(this.secureOnPassword) }));
	}

	public String toString()
	{
		// Only notes whether a password is present, without printing its bytes.
		return this.targetNetwork.toString() + ":" + this.targetPort + "/"
			+ this.targetAddress.toString()
			+ (this.secureOnPassword == null ? "" : " with SecureOn(tm) password");
	}
}
