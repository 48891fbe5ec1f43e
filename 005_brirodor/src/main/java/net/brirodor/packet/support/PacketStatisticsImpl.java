/*
 * Mutable accumulator of packet counts and size figures, fed one packet at a time through update
 * and failures through incrementErrorCount. Packet sizes feed a minimum, a maximum and a running
 * total, with -1 in minimum and maximum meaning no size seen yet. reset returns every field to
 * that starting state. Equality and hash code cover all seven fields and the exact runtime class,
 * so both change as the counters change.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketStatistics;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public class PacketStatisticsImpl implements PacketStatistics
{
    private long packetCount;
    private long invalidPacketCount;
    private long nullPacketCount;
    /**
     * Kept as an int while the other counters are long.
     */
    private int errorCount;

    /**
     * -1 marks that no non-negative size has been recorded, so the getters return -1 before the
     * first sized packet.
     */
    private long minimumPacketSize = -1;
    private long maximumPacketSize = -1;
    private long accumulatedPacketSize;



    @Override
    public final long getPacketCount ()
    {
        return this.packetCount;
    }

    @Override
    public final long getInvalidPacketCount ()
    {
        return this.invalidPacketCount;
    }

    @Override
    public final long getNullPacketCount ()
    {
        return this.nullPacketCount;
    }

    @Override
    public int getErrorCount ()
    {
        return this.errorCount;
    }


    @Override
    public final long getMinimumPacketSize ()
    {
        return this.minimumPacketSize;
    }

    @Override
    public final long getMaximumPacketSize ()
    {
        return this.maximumPacketSize;
    }

    @Override
    public final long getAccumulatedPacketSize ()
    {
        return this.accumulatedPacketSize;
    }


    @Override
    public final void update ( Packet pPacket )
    {
        if ( pPacket != null )
        {
            // Every non-null packet counts, valid or not; invalid ones are also counted
            // separately.
            this.packetCount++;
            if ( !pPacket.isValid() )
            {
                this.invalidPacketCount++;
            }

            final long size = pPacket.getData().getSize();

            // Negative sizes are left out of minimum, maximum and total, but the packet still
            // counts. Example: sizes 40, 10, 25 give minimum 10, maximum 40, total 75.
            if ( size >= 0 )
            {
                // The first size always replaces the -1 marker; afterwards only a smaller one
                // does. The maximum needs no such test, because -1 is below every size reaching
                // it.
                if ( ( this.minimumPacketSize < 0 ) || ( this.minimumPacketSize > size ) )
                {
                    this.minimumPacketSize = size;
                }
                if ( this.maximumPacketSize < size )
                {
                    this.maximumPacketSize = size;
                }
                this.accumulatedPacketSize += size;
            }
        }
        else
        {
            this.nullPacketCount++;
        }
    }


    @Override
    public final void incrementErrorCount ()
    {
        this.errorCount++;
    }


    @Override
    public final void reset ()
    {
        this.packetCount = 0;
        this.invalidPacketCount = 0;
        this.nullPacketCount = 0;

        this.minimumPacketSize = -1;
        this.maximumPacketSize = -1;
        this.accumulatedPacketSize = 0;

        this.errorCount = 0;
    }


    @Override
    public final boolean equals ( Object pOther )
    {
        if ( pOther == this )
        {
            return true;
        }
        // An exact class match means a subclass instance never equals a plain
        // PacketStatisticsImpl, which keeps equals symmetric.
        if ( ( pOther == null ) || ( getClass() != pOther.getClass() ) )
        {
            return false;
        }

        return isEqual ( pOther );
    }


    /**
     * Precondition: pOther has the same class as this, which equals checks before calling it.
     */
    protected boolean isEqual ( Object pOther )
    {
        PacketStatisticsImpl other = ( PacketStatisticsImpl ) pOther;

        return    EqualTool.equals ( this.packetCount, other.packetCount )
               && EqualTool.equals ( this.invalidPacketCount, other.invalidPacketCount )
               && EqualTool.equals ( this.nullPacketCount, other.nullPacketCount )
               && EqualTool.equals ( this.minimumPacketSize, other.minimumPacketSize )
               && EqualTool.equals ( this.maximumPacketSize, other.maximumPacketSize )
               && EqualTool.equals ( this.accumulatedPacketSize, other.accumulatedPacketSize )
               && EqualTool.equals ( this.errorCount, other.errorCount );
    }


    @Override
    public final int hashCode()
    {
        // Mixing in the class hash matches equals, which also demands the same class.
        return HashTool.combine ( getClass().hashCode(), computeHashCode() );
    }


    protected int computeHashCode ()
    {
        return HashTool.combine (
                    new int[]
                        {
                            HashTool.compute ( this.packetCount ),
                            HashTool.compute ( this.invalidPacketCount ),
                            HashTool.compute ( this.nullPacketCount ),
                            HashTool.compute ( this.minimumPacketSize ),
                            HashTool.compute(this.maximumPacketSize ),
                            HashTool.compute ( this.accumulatedPacketSize ),
                            HashTool.compute ( this.errorCount )
                        }
                );
    }

}
