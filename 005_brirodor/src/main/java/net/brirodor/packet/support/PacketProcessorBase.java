/*
 * Moves packets one at a time from a required source, through an optional handler, into an
 * optional sink, and counts failures in an optional statistics object. processOnePacket reads,
 * then handles, then writes, in that fixed order, so a sink sees a packet only after the handler
 * returned normally. processAllAvailablePackets repeats this while the source reports a packet. A
 * PacketException escaping a step is counted and rethrown, which also stops that loop. close shuts
 * the source and then the sink but leaves the handler alone.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketDismissedException;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.PacketHandler;
import net.brirodor.packet.PacketProcessor;
import net.brirodor.packet.PacketSink;
import net.brirodor.packet.PacketSource;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.ArgumentTool;

public class PacketProcessorBase implements PacketProcessor
{
    private final PacketSource source;
    private final PacketHandler handler;
    private final PacketSink sink;
    /**
     * Optional; when null, failures are rethrown without being counted. It is not final, so it can
     * be attached or replaced after construction.
     */
    private PacketStatistics errorRecorderStats;



    public PacketProcessorBase ( PacketSource pSource )
    {
        this ( pSource, null, null );
    }


    public PacketProcessorBase ( PacketSource pSource, PacketSink pSink )
    {
        this ( pSource, null, pSink );
    }


    public PacketProcessorBase ( PacketSource pSource, PacketHandler pHandler,
                                 PacketSink pSink )
    {
        // Only the source is mandatory; handler and sink may stay null, and the step for a null
        // one is skipped.
        this.source = ArgumentTool.nonNullArgument ( pSource, "pSource" );
        this.handler = pHandler;
        this.sink = pSink;
    }



    public final PacketStatistics getErrorRecorderStats ()
    {
        return this.errorRecorderStats;
    }


    public final void setErrorRecorderStats ( PacketStatistics pErrorRecorderStats )
    {
        this.errorRecorderStats = pErrorRecorderStats;
    }


    @Override
    public final void close ()
    {
        this.source.close();
        if ( this.sink != null )
        {
            this.sink.close();
        }
    }


    @Override
    public final boolean isPacketAvailableForProcessing ()
    {
        return this.source.hasPacket();
    }


    @Override
    public final void processOnePacket () throws PacketException
    {
        processOnePacket ( false );
    }


    @Override
    public final void processOnePacket(boolean pForceProcessing) throws PacketException
    {
        // Forcing skips the hasPacket check and reads anyway, e.g. a PacketSourceRandom with a
        // limit of 3 that already gave 3 packets still produces a fourth unless it was set to
        // complain about overreads.
        if ( this.source.hasPacket() || pForceProcessing )
        {
            try
            {
                // Read the next packet (may throw).
                //
                Packet packet = this.source.readNextPacket();

                // A null packet, possible when the source does not insist on valid packets, is
                // neither handled nor written and ends the call quietly.
                if ( packet!= null )
                {
                    // Handler and sink failures are wrapped together with the packet, so the
                    // caller can tell which packet was lost; read failures keep their original
                    // exception.
                    try
                    {
                        // Handle the packet...
                        //
                        if ( this.handler != null )
                        {
                            this.handler.handle ( packet );
                        }

                        // ...and write it to the sink.
                        //
                        if ( this.sink!= null )
                        {
                            this.sink.writePacket ( packet );
                        }
                    }
                    catch ( PacketException eIgnored )
                    {
                        // The packet could not be fully processed.
                        //
                        throw new PacketDismissedException ( packet, eIgnored );
                    }
                }
            }
            catch ( PacketException e )
            {
                // The error count goes up before the exception propagates unchanged to the caller.
                if ( this.errorRecorderStats != null )
                {
                    this.errorRecorderStats.incrementErrorCount();
                }
                throw e;
            }
        }
    }


    @Override
    public final void processAllAvailablePackets () throws PacketException
    {
        // Relies on the source eventually reporting no packet; with an unlimited source, such as a
        // PacketSourceRandom with a negative limit, this loop only ends through an exception.
        while ( isPacketAvailableForProcessing() )
        {
            processOnePacket();
        }
    }
}
