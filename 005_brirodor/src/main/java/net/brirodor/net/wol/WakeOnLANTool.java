/*
 * Static shortcuts for sending one Wake-on-LAN magic packet. Every overload ends in the one taking
 * parsed address objects, which builds a MagicPacket and sends it straight away. The String forms
 * parse the network and hardware addresses first, so a malformed string fails before anything is
 * sent.
 */
package net.brirodor.net.wol;

import java.io.IOException;

import net.brirodor.net.eth.MACAddress;
import net.brirodor.net.eth.MACAddressImpl;
import net.brirodor.net.ip.IPAddress;
import net.brirodor.net.ip.IPAddressImpl;

public final class WakeOnLANTool
{
	private WakeOnLANTool()
	{
		super();
	}

	public static void sendWakeOnLANMagicPacket(final String pTargetNetwork,
		final String pTargetAddress)
		throws IOException
	{
		// Defaults to port 9 and no SecureOn password.
		sendWakeOnLANMagicPacket(pTargetNetwork, MagicPacket.PORT_9, pTargetAddress, null);
	}

	public static void sendWakeOnLANMagicPacket(final IPAddress pTargetNetwork,
		final MACAddress pTargetAddress)
		throws IOException
	{
		sendWakeOnLANMagicPacket(pTargetNetwork, MagicPacket.PORT_9, pTargetAddress, null);
	}

	public static void sendWakeOnLANMagicPacket(final String pTargetNetwork,
		final int pnTargetPort, final String pTargetAddress, final String pSecureOnPassword)
		throws IOException
	{
		// A null password string becomes a null password, so no password bytes are sent.
		sendWakeOnLANMagicPacket(new IPAddressImpl(pTargetNetwork), pnTargetPort,
			new MACAddressImpl(pTargetAddress),
			pSecureOnPassword == null ? null : new MACAddressImpl(pSecureOnPassword));
	}

	public static void sendWakeOnLANMagicPacket(final IPAddress pTargetNetwork,
		final int pnTargetPort, final MACAddress pTargetAddress, final MACAddress pSecureOnPassword)
		throws IOException
	{
		// The packet object is used once and discarded after send.
		new MagicPacket(pTargetNetwork, pnTargetPort, pTargetAddress, pSecureOnPassword).send();
	}
}
