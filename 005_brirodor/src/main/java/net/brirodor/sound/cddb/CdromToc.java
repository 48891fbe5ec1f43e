package net.brirodor.sound.cddb;

import java.io.Serializable;
import java.util.Arrays;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * This class represents a CDROM table of contents, as used by cddb.
 * Each entry of such a table indicates the starting frame of the corresponding
 * track; the last entry marks the end of the disc.
 * 
 * The table starts with the first track entry, that is, the first cd track is track 0;
 * the start of the drives lead-in is not modelled.
 */
public final class CdromToc
    implements Duplicatable<CdromToc>, Serializable
{

    private static final long serialVersionUID = -2039607374857282210L;

    /**
     * the naked number of tracks on this cd - note that much by design
     * this prevents modifications of this toc
     */ 
    private final int mnTrackCount;

    /**
     * the table of contents as passed in by cddb users - note that much by
     * design this prevents modifications of this toc
     */ 
    private final int[] mTrackFrameOffsets;    


    /**
     * creates a new cd-rom table of contents instance on the basis of the
     * arguments a cd-rom-drive like interface exposes as its structural
     * information: an array of frame offsets.
     * 
     * the parameter must have one more entry than the number of tracks, as the
     * end of the last track has an entry, too 
     */
    public CdromToc( int[] pnTrackFrameOffsets )
        throws CddbFormatException
    {
        int[] anTrackFrameOffsets = ArgumentTool.nonNullArgument( pnTrackFrameOffsets );

        // The last offset marks the end of the disc, so n+1 offsets describe n tracks.
        mnTrackCount = anTrackFrameOffsets.length-1;
        if ( mnTrackCount <= 0 )
        {
            throw new CddbFormatException( "a CD table of contents must consist of at least one track, "
                                          +"which means there have to be at least two entries in the "
                                          +"frame offset table" );
        }

        // each offset must be greater than its predecessor; the first must be positive
        int nPrev = 0;
        for ( int i = 0 ; i < anTrackFrameOffsets.length ; i++ )
        {
            // Starting nPrev at 0 requires the first offset to be at least 1 and all offsets to be
            // strictly increasing, so every track has a positive frame count.
            if ( anTrackFrameOffsets[ i ] <= nPrev )
            {
                throw new CddbFormatException( "track frame offset " + i + " is not greater than its predecessor" );
            }
            nPrev = anTrackFrameOffsets[ i ];
        }

        // constructor ctor _copies_ the original array!
        mTrackFrameOffsets = anTrackFrameOffsets.clone();
    }


    /**
	 * creates a deep copy of another CdromToc
	 */
    public CdromToc( CdromToc pCdromToc )
    {
        mnTrackCount = pCdromToc.mnTrackCount;
        mTrackFrameOffsets = DuplicateTool.duplicate( pCdromToc.mTrackFrameOffsets );
    }

    @Override
    public CdromToc duplicate()
    {
        return( DuplicateTool.checkDuplicated( this,  new CdromToc( this ) ) );
    }

    /**
     * returns the number of tracks represented by this table of contents
     */
    public final int getTrackCount()
    {

        return( mnTrackCount );
    }

    /**
     * returns the first frame of the given track.
     */
    public final int getTrackStartFrame( int pnTrack )
    {
        return( mTrackFrameOffsets[ getValidTrack( pnTrack ) ] );
    }
    
    /**
     * returns the  ending (not included!) frame of the given track,
     * i.e. 1 + frame number of the last track frame  
     */
    public final int getTrackEndFrame( int pnTrack )
    {
        return( mTrackFrameOffsets[ getValidTrack( pnTrack )+1 ] );
    }

    /**
     * returns the number of frames in the given track
     */
    public final int getTrackFrameCount( int pnTrack )
    {
        int nTrack = getValidTrack( pnTrack );

        return( mTrackFrameOffsets[ nTrack+1 ] - mTrackFrameOffsets[ nTrack ] );
    }

    /**
     * computes the duration of the specified track in seconds.
     */
    public final int getTrackDurationSeconds( int pnTrack )
    {
    	// Integer division truncates, e.g. 149 frames at 75 per second gives 1 second.
    	return( getTrackFrameCount( pnTrack ) / CdromFormat.FRAMES_PER_SECOND );
    }

    /**
     * computes the duration of the specified track in milliseconds, 
     * with millisecond precision.
     */
    public final long getTrackDurationMillis( int pnTrack )
    {
    	// The long cast prevents overflow before dividing; 149 frames gives 149000 / 75 = 1986 ms.
    	return( (((long)getTrackFrameCount( pnTrack )) * 1000) / (long)CdromFormat.FRAMES_PER_SECOND );
    }

    /**
     * returns the ending (not included!) frame of the whole cd
     */
    public final int getDiscEndFrame( )
    {
        return( mTrackFrameOffsets[ mnTrackCount ] );
    }

    /**
     * returns the number of frames in the whole cd.
     * note that the number of frames does NOT include the frames
     * before the first track!
     */
    public final int getDiscFrameCount( )
    {
        // The count is measured from the first track's start, so frames before offset 0 are
        // excluded.
        return( mTrackFrameOffsets[ mnTrackCount ] - mTrackFrameOffsets[ 0 ] );
    }

    /**
     * computes the duration of the cd in seconds.
     */
    public final int getDiscDurationSeconds( )
    {
    	return( getDiscFrameCount() / CdromFormat.FRAMES_PER_SECOND );
    }

    /**
     * computes the duration of the cd in milliseconds, with millisecond
     * precision.
     */
    public final long getDiscDurationMillis( )
    {
    	return( (((long)getDiscFrameCount()) * 1000) / (long)CdromFormat.FRAMES_PER_SECOND );
    }

    /**
     * validates and accordingly returns the given track number, throwing an 
     * IllegalArgumentException if the track passed is out of bounds.
     * 
     * Watch it, asking for track #4 of your new compilation on a only 
     * 4 track cd will raise an Exception...
     */
    public final int getValidTrack( int pnTrack )
    {
        // Valid tracks are 0 to count-1; the closing offset is not a track.
        if ( ( pnTrack < 0 ) || ( pnTrack >= mnTrackCount ) )
        {
            throw new IllegalArgumentException( "invalid track " + pnTrack + ". must be in the range [0.." + mnTrackCount + ")." );
        }

        return( pnTrack );
    }


    /**
     * overrides Object.equals
     */
    @Override
    public final boolean equals( Object pOther )
    {
        // identical pointer test is fine
        if ( pOther == this )
        {
            return( true );
        }
        if ( (pOther == null) || (pOther.getClass() != getClass()) )
        {
            return( false );
        }
        else
        {
            return( isEqual( pOther ) );
        }
    }

	/**
     * compares two objects of same type for equality.
	 * 
	 * This method is called from equals(Object)
	 */
    protected boolean isEqual( Object pOther )
    {
        CdromToc other = (CdromToc) pOther;
        // The track count follows from the array length, so comparing the arrays alone would give
        // the same result.
        return( (mnTrackCount == other.mnTrackCount) && 
                (EqualTool.equals( mTrackFrameOffsets, other.mTrackFrameOffsets )) );
    }

    
    /**
     * overrides Object.hashCode
     */
    @Override
    public final int hashCode()
    {
        // use type name in hashcode
        return( HashTool.combine( this.getClass().hashCode(), computeHashCode() ) );
    }

	/**
     * computes a hash code for an object of same type.
	 * 
	 * This method is called from hashCode()
	 */
    protected int computeHashCode()
    {
        return( HashTool.combine( HashTool.compute( mnTrackCount ),
                                 HashTool.compute( mTrackFrameOffsets ) ) );
    }



    /**
     * our toString presentation is simply based on the default toString of
     * the array of frame track offsets
     */
    @Override
    public String toString()
    {
        return( Arrays.toString( mTrackFrameOffsets ) );
    }
}
