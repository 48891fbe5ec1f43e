/*
 * Base for sinks that validate each packet through PacketReceiverBase and then fan it out to a
 * list of delegate sinks. Subclasses change the behaviour by overriding doWritePacket and call
 * super to keep forwarding. The path is writePacket, receive, doReceive, doWritePacket, then each
 * delegate's writePacket in registration order. close closes every delegate before the subclass's
 * own doClose.
 */
package net.brirodor.packet.support;

import java.util.ArrayList;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketSink;

public abstract class PacketSinkBase extends PacketReceiverBase implements PacketSink
{
    /**
     * Null until a delegate is registered, so a sink without delegates allocates nothing.
     */
    private ArrayList<PacketSink> sinks;


    protected PacketSinkBase ()
    {
    }

    protected PacketSinkBase ( PacketSink ... pSinks )
    {
        if ( pSinks != null )
        {
            this.sinks = new ArrayList<> ( pSinks.length );
            for ( PacketSink sink : pSinks )
            {
                addDelegate ( sink );
            }
            // Reset to null when every argument was null, so an empty list is never kept. For
            // example, a single-delegate subclass passing null hands in an array holding one null.
            if ( this.sinks.size() == 0 )
            {
                this.sinks = null;
            }
        }
    }


    protected final void addDelegate ( PacketSink pSink )
    {
        if ( pSink != null )
        {
            // Lazy initialization.
            //
            if ( this.sinks == null )
            {
                this.sinks = new ArrayList<PacketSink> ( 1 );
            }

            // No duplicates.
            //
            for ( PacketSink s : this.sinks )
            {
                // Identity, not equals, decides a duplicate, so two equal but distinct sinks are
                // both kept.
                if ( s == pSink )
                {
                    return;     // Sink already registered.
                }
            }

            this.sinks.add ( pSink );
        }
    }


    @Override
    public final void close ()
    {
        // Close registered sinks.
        //
        if ( this.sinks != null )
        {
            for ( PacketSink s : this.sinks )
            {
                s.close();
            }
        }

        // Cleanup own "stuff".
        //
        doClose();
    }


    protected void doClose ()
    {
        // May be overridden in derived class.
    }


    @Override
    public final boolean isValidPacketRequired ()
    {
        return isComplainUponInvalidPackets() && !isIgnoreInvalidPackets();
    }


    @Override
    public final void writePacket(Packet pPacket) throws PacketException
    {
        receive ( pPacket );
    }


    @Override
    protected final void doReceive ( Packet pPacket ) throws PacketException
    {
        doWritePacket ( pPacket );
    }


    protected void doWritePacket ( final Packet pPacket ) throws PacketException
    {
        if ( this.sinks != null )
        {
            // An exception from one delegate stops the loop, so later delegates do not see that
            // packet.
            for ( PacketSink s : this.sinks )
            {
                s.writePacket ( pPacket );
            }
        }
    }

}
