/*
 * Accepts packets after validation and drops them, never forwarding to delegates.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;

public class PacketSinkDiscard extends PacketSinkBase
{
    @Override
    protected void doWritePacket ( final Packet pPacket )
    {
        // Do nothing...
        //
    }
}
