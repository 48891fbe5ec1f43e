/*
 * Base for packet sources: subclasses produce raw packets in doReadNextPacket, and readNextPacket
 * applies the validity policy before handing them out. With only-valid emission on, which is the
 * default, null and invalid packets turn into exceptions instead of reaching the caller.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.PacketNullException;
import net.brirodor.packet.PacketSource;

public abstract class PacketSourceBase implements PacketSource
{
    private boolean onlyEmittingValid;


    protected PacketSourceBase ()
    {
        this.onlyEmittingValid = true;
    }

    protected PacketSourceBase ( boolean pOnlyEmittingValidPackets )
    {
        this.onlyEmittingValid = pOnlyEmittingValidPackets;
    }


    @Override
    public final boolean isOnlyEmittingValidPackets ()
    {
        return this.onlyEmittingValid;
    }


    public final void setEmittingOnlyValidPackets ( boolean pOnlyEmittingValid )
    {
        // Can be changed between reads; each read checks the flag's value at that moment.
        this.onlyEmittingValid = pOnlyEmittingValid;
    }


    @Override
    public void close ()
    {
    }


    @Override
    public abstract boolean hasPacket ();


    protected abstract Packet doReadNextPacket () throws PacketException;


    @Override
    public final Packet readNextPacket () throws PacketException
    {
        final Packet packet = doReadNextPacket();

        if ( this.onlyEmittingValid )
        {
            // The packet has already been taken from the subclass, so a rejected packet is not
            // offered again.
            if ( packet == null )
            {
                throw new PacketNullException();
            }
            if ( !packet.isValid() )
            {
                throw new PacketInvalidException();
            }
        }

        return packet;
    }

}
