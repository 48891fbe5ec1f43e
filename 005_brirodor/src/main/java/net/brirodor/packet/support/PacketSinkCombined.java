/*
 * Fan-out sink that forwards every accepted packet to all delegates given at construction or added
 * later with add, skipping nulls and repeats.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketSink;

public final class PacketSinkCombined extends PacketSinkBase
{
    public PacketSinkCombined ()
    {
    }


    public PacketSinkCombined ( final PacketSink ... pSinks )
    {
        super ( pSinks );
    }



    public final void add ( final PacketSink pSink )
    {
        addDelegate ( pSink );
    }
}
