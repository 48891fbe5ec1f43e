/*
 * Source that fabricates packets of random length filled with random bytes. An optional limit
 * makes hasPacket turn false after that many reads; reading past it either still yields packets or
 * throws, depending on the overread flag. Sizes and content come only from the supplied Random, so
 * a seeded instance repeats the same sequence.
 */
package net.brirodor.packet.support;

import java.util.Random;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.util.ArgumentTool;

public class PacketSourceRandom extends PacketSourceBase
{
    private final Random random;
    /**
     * Negative means unlimited; the default constructors use -1.
     */
    private final int packetLimit;
    private final int minPacketSize;
    private final int maxPacketSize;
    
    /**
     * Counts every fabricated packet, including any read past the limit.
     */
    private int packetsRead;
    private boolean complainAboutOverread;


    public PacketSourceRandom ()
    {
        this ( new Random() );
    }


    public PacketSourceRandom ( final Random pPRNG )
    {
        // Defaults: no packet limit, and sizes from 128 up to 511 bytes.
        this ( pPRNG, -1, 128, 512 );
    }


    public PacketSourceRandom ( final Random pPRNG,
                                final int pnPacketLimit,
                                final int pnMinPacketSize,
                                final int pnMaxPacketSize )
    {
        this.random = ArgumentTool.nonNullArgument ( pPRNG, "pPRNG" );
        this.packetLimit = pnPacketLimit;
        this.minPacketSize = ArgumentTool.positiveValue ( pnMinPacketSize,
                                                                            "pnMinPacketSize" );
        this.maxPacketSize = ArgumentTool.valueInRange ( pnMaxPacketSize, pnMinPacketSize,
                                                                            Integer.MAX_VALUE,
                                                                            "pnMaxPacketSize" );
    }


    public final boolean isComplainAboutOverread ()
    {
        return this.complainAboutOverread;
    }


    public final void setComplainAboutOverread(boolean pComplainAboutOverread)
    {
        this.complainAboutOverread = pComplainAboutOverread;
    }


    @Override
    public final boolean hasPacket ()
    {
        return ( this.packetLimit < 0 ) || ( this.packetsRead < this.packetLimit );
    }


    @Override
    protected final Packet doReadNextPacket() throws PacketException
    {
        if ( this.complainAboutOverread )
        {
            // Complain about attempting to read more packets
            // than explicitly allowed during construction.
            //
            if ( ( this.packetLimit >= 0 ) && ( this.packetsRead >= this.packetLimit ) )
            {
                throw new PacketException ( "EOF: attempting to read packet, "
                                            + "even if none is available" );
            }
        }

        // Fabricate a packet of random size and content.
        //
        int size = this.minPacketSize;
        if ( this.minPacketSize < this.maxPacketSize )
        {
            int range = this.maxPacketSize - this.minPacketSize;
            // nextInt(range) returns 0 to range-1, so size lies between min and max-1: with 128
            // and 512 the range is 384 and the size is 128 to 511. Equal bounds skip this, always
            // give the minimum size, and avoid nextInt(0), which Random rejects.
            size += this.random.nextInt ( range );
        }

        byte[] data = new byte[size];
        this.random.nextBytes ( data );

        // Update bookkeeping... 
        //
        ++this.packetsRead;

        // ... and return packet (built directly on top of a byte-array).
        //
        return new PacketImpl ( data );
    }

}
