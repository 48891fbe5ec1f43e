package net.brirodor.sound.cddb;

import java.io.Serializable;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Value object for one query match; category, disc id and title are always non-empty or non-null
 * once built by the public constructors.
 */
public final class CddbQueryResult
    implements Assignable<CddbQueryResult>, 
               Comparable<CddbQueryResult>, 
               Duplicatable<CddbQueryResult>, Serializable
{
    private static final long serialVersionUID = 2049767411417162389L;
    /**
     * the category of the cddb entry queried for
     */
    private String mCategory;

    /**
     * the disc id of the cddb entry queried for
     */
    private CddbId mDiscId;

    /**
     * the title of the cddb entry queried for (title or artist + title, depending on entry format)
     */
    private String mTitle;



    /**
     * Constructor for result entries from remote cddb server query.
     * 
     * @param  pCategory  the category of the result
     * @param  pDiscIdStr  the disc id as it was returned from cddb
     * @param  pTitle  the title of the result
     */
    public CddbQueryResult( 
            String pCategory, 
            String pDiscIdStr, 
            String pTitle )
        throws CddbFormatException
    {
        this( pCategory, new CddbId( pDiscIdStr ), pTitle );
    }  // CddbQueryResult()


    /**
     * Constructor for result entries from remote cddb server query.
     * 
     * @param  pDiscId  the disc id of the result
     * @param  pCategory  the category of the result
     * @param  pTitle  the title of the result
     */
    public CddbQueryResult( 
            String pCategory, 
            CddbId pDiscId, 
            String pTitle )
    {
        mCategory = ArgumentTool.nonEmptyString( pCategory, "pCategory" );
        // The id is duplicated so that later changes to the caller's instance do not reach this
        // result.
        mDiscId = ArgumentTool.nonNullArgument( pDiscId, "pDiscId" ).duplicate();
        mTitle = ArgumentTool.nonEmptyString( pTitle, "pTitle" );
    }  // CddbQueryResult()


    /**
     * Copy constructor.
     * 
     * @param  pEntry  the entry to copy
     */
    public CddbQueryResult( CddbQueryResult pEntry )
    {
        copyFrom( pEntry );
    }  // CddbQueryResult()

    /** Return a duplicate of this object. */
    @Override
    public CddbQueryResult duplicate()
    {
        // The copy constructor duplicates the disc id, so the copy shares no mutable id with this
        // object.
        return( DuplicateTool.checkDuplicated( this,  new CddbQueryResult( this ) ) );
    }  // duplicate()

    @Override
    public final void assign( CddbQueryResult pToBeCopied )
    {
        // we cast ourselves in order to detect copies of differing classes
        // an this as well as 'other' must have the same class
        if( this.getClass() != pToBeCopied.getClass() )
        {
            // Assigning between different runtime classes is rejected so that doAssign's cast
            // always succeeds.
            throw( new ClassCastException( "cannot assign " + pToBeCopied.getClass() + " to " + this.getClass() ) );
        }

        // if pToBeCopied != this, copy from other object
        if( pToBeCopied != this )
        {
            doAssign( pToBeCopied );
        }  // if()
    }  // assign()


    /**
     * Assign to self from CddbQueryResult known to have the same type.
     * 
     * This method is invoked only if pToBeCopied is not suspected to be == this.
     * 
     * @param  pToBeCopied  the original to copy from
     */
    protected void doAssign( Object pToBeCopied )
    {
        copyFrom( (CddbQueryResult) pToBeCopied );
    }  // doAssign()



    /**
     * Overrides Comparable.compareTo.
     */
    @Override
    public final int compareTo( CddbQueryResult pOther )
    {
        if( this == pOther )
        {
            return( 0 );
        }
        if( pOther == null )
        {
            return( 1 );
        }

        // make sure that classes are cast-compatible
        if( this.getClass() != pOther.getClass() )
        {
            // Mixed runtime classes are ordered by class name, which keeps the ordering total and
            // consistent with equals.
            return( this.getClass().getName().compareTo( pOther.getClass().getName() ) );
        }

        return( compareMembers( pOther ) );
    }  // compareTo()


    /**
     * Compare two CddbQueryResult known to have the same type.
     * 
     * This method is invoked only if pOther is not suspected to be == this.
     * 
     * @param  pOther  the original to compare with
     */
    protected int compareMembers( Object pOther )
    {
        int result = 0;

        CddbQueryResult other = (CddbQueryResult) pOther;

        // Ordering is by category, then disc id, then title, matching the fields used by equals
        // and hashCode.
        if( (result = CompareTool.compare( mCategory, other.mCategory )) != 0 )
        {
            return( result );
        } 
        if( (result = CompareTool.compare( mDiscId, other.mDiscId )) != 0 )
        {
            return( result );
        } 
        if( (result = CompareTool.compare( mTitle, other.mTitle )) != 0 )
        {
            return( result );
        }

        return( result );
    }  // compare()


    @Override
    public final boolean equals( Object pOther )
    {
        if( pOther == this )
        {
            // self-test is fine
            return( true );
        }
        else if( (pOther == null) || (this.getClass() != pOther.getClass()) )
        {
            // class types must be identical
            return( false );
        }

        return( isEqual( pOther ) );
    }  // equals()

    /**
     * Check for equality of two classes known to have the same type.
     * 
     * This method is invoked only if pOther is not suspected to be == this.
     * 
     * @param  pOther  the original to compare with
     */
    protected boolean isEqual( Object pOther )
    {
        CddbQueryResult other = (CddbQueryResult) pOther;
        return( (EqualTool.equals( mCategory, other.mCategory )) && 
                (EqualTool.equals( mDiscId, other.mDiscId )) && 
                (EqualTool.equals( mTitle, other.mTitle )) );
    }  // isEqual()


    @Override
    public final int hashCode()
    {
        // use type name in hashcode
        return( HashTool.combine( this.getClass().hashCode(), computeHashCode() ) );
    }  // hashCode()

    protected int computeHashCode()
    {
        return( HashTool.combine(
            HashTool.compute( mCategory ),
            HashTool.compute( mDiscId ),
            HashTool.compute( mTitle ) ) );
    }  // computeHashCode()



    public String getCategory()
    {
        return( mCategory );
    }  // getCategory()

    public CddbId getDiscId()
    {
        return( mDiscId );
    }  // getDiscId()

    public String getTitle()
    {
        return( mTitle );
    }  // getTitle()


    @Override
    public String toString()
    {
        return( mCategory + " / " + mTitle );
    }  // toString()


    private void copyFrom( CddbQueryResult pToBeCopied )
    {
        mCategory = pToBeCopied.mCategory;
        // Only the disc id is duplicated; the strings are immutable and can be shared.
        mDiscId = pToBeCopied.mDiscId.duplicate();
        mTitle = pToBeCopied.mTitle;
    }  // copyFrom()

}  // CddbQueryResult
