/*
 * Gatekeeper that subclasses call with each incoming packet: two flags decide whether the packet
 * reaches the subclass's doReceive, is dropped, or is rejected with an exception. The defaults are
 * ignore off and complain on, so every null or invalid packet throws.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketInvalidException;
import net.brirodor.packet.PacketNullException;

public abstract class PacketReceiverBase
{
    private boolean ignoreInvalidPackets;
    private boolean complainUponInvalidPackets = true;



    protected PacketReceiverBase ()
    {
    }



    public final boolean isIgnoreInvalidPackets ()
    {
        return this.ignoreInvalidPackets;
    }


    public final void setIgnoreInvalidPackets ( boolean pIgnoreInvalidPackets )
    {
        this.ignoreInvalidPackets = pIgnoreInvalidPackets;
    }


    public final boolean isComplainUponInvalidPackets ()
    {
        return this.complainUponInvalidPackets;
    }


    public final void setComplainUponInvalidPackets ( boolean pComplainUponInvalidPackets )
    {
        this.complainUponInvalidPackets = pComplainUponInvalidPackets;
    }


    /**
     * Called only with a non-null packet that passed the checks in receive.
     */
    protected abstract void doReceive ( Packet pPacket ) throws PacketException;


    /**
     * With ignore on, null and invalid packets vanish without error. With ignore off and complain
     * on, null throws PacketNullException and invalid throws PacketInvalidException. With both
     * off, invalid packets are passed on but null is still dropped, so doReceive never gets null.
     */
    protected final void receive ( Packet pPacket ) throws PacketException
    {
        if ( pPacket != null )
        {
            if ( this.ignoreInvalidPackets )
            {
                // Ignore invalid packets: i.e. drop them silently...
                //
                if ( pPacket.isValid() )
                {
                    doReceive ( pPacket );
                }
            }
            else
            {
                // Do not ignore invalid packets: i.e. try to dispatch.
                //
                if ( this.complainUponInvalidPackets )
                {
                    if ( !pPacket.isValid() )
                    {
                        throw new PacketInvalidException();
                    }
                }

                doReceive ( pPacket );
            }
        }
        else    // pPacket == null
        {
            if ( this.complainUponInvalidPackets && !this.ignoreInvalidPackets )
            {
                throw new PacketNullException();
            }
        }
    }

}
