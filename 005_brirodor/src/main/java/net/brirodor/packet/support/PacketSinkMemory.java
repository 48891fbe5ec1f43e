/*
 * Keeps the most recent packets in memory, up to a capacity, for later inspection through
 * getPackets.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

public class PacketSinkMemory extends PacketSinkBase
{
    private final ShieldableArrayList<Packet> packets
        = new ShieldableArrayList<Packet>();
    /**
     * Zero disables the limit, since the full check only applies when capacity is positive.
     */
    private final int capacity;
    /**
     * False by default, so a full sink evicts rather than throws.
     */
    private boolean complainWhenFull;


    public PacketSinkMemory ()
    {
        this ( 5 );
    }

    public PacketSinkMemory ( final int pCapacity )
    {
        this.capacity = ArgumentTool.nonNegativeValue ( pCapacity );
    }


    public final boolean isComplainWhenFull ()
    {
        return this.complainWhenFull;
    }

    public final void setComplainWhenFull ( boolean pComplainWhenFull )
    {
        this.complainWhenFull = pComplainWhenFull;
    }

    public final ReadOnlyList<Packet> getPackets ()
    {
        // Returns the very list the sink fills, so a held reference also shows later writes.
        return this.packets;
    }


    @Override
    protected void doWritePacket ( final Packet pPacket ) throws PacketException
    {
        // Example with capacity 3 holding A, B, C: writing D removes A and leaves B, C, D. With
        // complaining on, D is rejected and A, B, C stay.
        if ( ( this.capacity > 0 ) && ( this.packets.size() == this.capacity ) )
        {
            if ( this.complainWhenFull )
            {
                throw new PacketException ( "memory sink is full" );
            }

            // Drop the oldest packet...
            //
            this.packets.remove ( 0 );
        }

        this.packets.add ( pPacket );
    }
}
