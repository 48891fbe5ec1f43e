/*
 * Records statistics for every packet written, optionally passing it on to one delegate first. A
 * packet counts as written only after the delegate accepted it. A delegate failure instead raises
 * the error count, and the exception goes on to the caller.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketSink;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.ArgumentTool;

public final class PacketSinkStats extends PacketSinkBase
{
    private final PacketStatistics statistics;


    public PacketSinkStats ()
    {
        // Without a delegate the sink only counts; each constructor without a statistics argument
        // creates its own statistics object.
        this ( null, new PacketStatisticsImpl() );
    }

    public PacketSinkStats ( final PacketSink pDelegate )
    {
        this ( pDelegate, new PacketStatisticsImpl() );
    }


    /**
     * Passing one statistics object to several sinks lets them accumulate into shared totals.
     */
    public PacketSinkStats ( final PacketStatistics pStatistics )
    {
        this ( null, pStatistics );
    }

    public PacketSinkStats ( final PacketSink pDelegate,
                             final PacketStatistics pStatistics )
    {
        // A null delegate becomes an empty delegate list in the base class.
        super ( pDelegate );

        this.statistics = ArgumentTool.nonNullArgument ( pStatistics, "pStatistics" );
    }


    public final PacketStatistics getStatistics ()
    {
        return this.statistics;
    }


    @Override
    protected void doWritePacket ( final Packet pPacket ) throws PacketException
    {
        try
        {
            // First, write the packet to the wrapped sink (if any)
            //
            super.doWritePacket ( pPacket );

            // ... then update the statistics.
            //
            this.statistics.update ( pPacket );
        }
        catch ( PacketException e )
        {
            // Account for the thrown exception...
            //
            this.statistics.incrementErrorCount();

            // ...then re-throw the exception.
            //
            throw e;
        }
    }
}
