/*
 * Passes each packet to one delegate only when the filter accepts it; rejected packets are dropped
 * without error. The filter runs after the validity checks inherited from PacketReceiverBase, so
 * with default settings it never sees a null or invalid packet.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketSink;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.filter.Filter;

public final class PacketSinkFiltered extends PacketSinkBase
{
    private final Filter<Packet> filter;


    public PacketSinkFiltered ( final PacketSink pDelegate, final Filter<Packet> pFilter )
    {
        super (  ArgumentTool.nonNullArgument ( pDelegate, "pDelegate" ) );
        this.filter = ArgumentTool.nonNullArgument ( pFilter, "pFilter" );
    }


    @Override
    protected void doWritePacket ( final Packet pPacket ) throws PacketException
    {
        if ( this.filter.accept ( pPacket ) )
        {
            // Write through...
            //
            super.doWritePacket ( pPacket );
        }
        else
        {
            // Packet ignored...
            //
        }
    }
}
