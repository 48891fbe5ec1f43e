package net.brirodor.sound.data;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * An immutable range of data offsets, from a start offset (inclusive) to an end offset.
 */
public final class DataRange implements Duplicatable<DataRange>
{

    /** the data offset, .ge.0 */
    private final long startOffset;

    /** the data offset, .ge.startOffset */
    private final long endOffset;

    /*************************************************************************
     * <b>PURPOSE:</b> helper method to create a new instance from start to end.<br>
     * <p>
     * 
     * @param pStartOffset the start offset
     * @param pEndOffset the end offset, .ge.pnStartOffset
     * @return a new instance covering the specified region
     */
    public static DataRange startToEnd(long pStartOffset, long pEndOffset)
    {

        // Equal offsets are allowed and give an empty range.
        if (pEndOffset < pStartOffset)
        {
            throw new IllegalArgumentException("pnEndOffset must be >= pnStartOffset, but pnStartOffset is " + pStartOffset
                    + " while pnEndOffset is " + pEndOffset);
        }
        else
        {
            return (new DataRange(pStartOffset, pEndOffset));
        }
    }

    /*************************************************************************
     * <b>PURPOSE:</b> helper method to create a new instance with a given start offset and length.<br>
     * <p>
     * 
     * @param pStartOffset the start offset, .ge.0
     * @param pLength the length of the region, .ge.0
     * @return a new instance covering the specified region
     */
    public static DataRange startWithLength(long pStartOffset, long pLength)
    {

        // The length is checked to be non-negative, but the sum is not guarded against long
        // overflow near Long.MAX_VALUE.
        return (new DataRange(pStartOffset, pStartOffset + ArgumentTool.nonNegativeValue(pLength)));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance with the specified offset and finish offset values
     * <p>
     * 
     * @param pStartOffset the start offset, .ge.0
     * @param pEndOffset the finish offset, .ge.pnStartOffset
     */
    private DataRange(long pStartOffset, long pEndOffset)
    {

        // Only the start is checked here; the end is trusted to be at least the start, which the
        // factories and clipping code ensure.
        startOffset = ArgumentTool.nonNegativeValue(pStartOffset);
        endOffset = pEndOffset;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> copy constructor.<br>
     * <p>
     * 
     * @param pInstance the instance
     */
    public DataRange(DataRange pInstance)
    {

        startOffset = pInstance.startOffset;
        endOffset = pInstance.endOffset;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance duplicated from this one.<br>
     * <p>
     * 
     * @return a new instance of this instance
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public DataRange duplicate()
    {

        return DuplicateTool.checkDuplicated(this, new DataRange(this));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the start offset.<br>
     * <p>
     * 
     * @return the start offset, .ge.0
     */
    public final long getStartOffset()
    {

        return (startOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns true if empty i.e. of zero length.<br>
     * <p>
     * 
     * @return true if empty
     */
    public final boolean isEmpty()
    {

        return (startOffset == endOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the length of the region.<br>
     * <p>
     * 
     * @return the length of the region.
     */
    public final long getLength()
    {

        // Example: start 0x10 and end 0x30 give a length of 0x20; the end is exclusive, as the
        // toString bracket shows.
        return (endOffset - startOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the endOffset.<br>
     * <p>
     * 
     * @return the endOffset
     */
    public final long getEndOffset()
    {

        return (endOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns true if the given offset lies inside or at one the end of this range.<br>
     * <p>
     * 
     * @param pnOffset the offset in question
     * @return true if inside or one of the ends
     */
    public final boolean contains(long pnOffset)
    {

        // Both ends are inclusive, so an empty range still contains its own offset.
        return (pnOffset >= startOffset) && (pnOffset <= endOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns true if the given range is completely withing this range.<br>
     * <p>
     * 
     * @param pChildRange the range to be compared
     * @return true if the given range is completely inside this range
     */
    public final boolean contains(DataRange pChildRange)
    {

        // Example: [0x10..0x20) contains [0x10..0x10) and [0x18..0x20), but not [0x08..0x18).
        return contains(pChildRange.startOffset) && contains(pChildRange.endOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Clips away the range covered by pClipRegion and returns the remaining part; a call to this method
     * returns the part of this instance which is left after the given region has be removed at one of the ends of this
     * region.<br>
     * <p>
     * 
     * @param pClipRegion the range which shall be clipped
     * @return the part of this instance which is left after rangeToBeClipped has been removed at one of this instance's
     *         ends
     */
    public final DataRange clipWith(DataRange pClipRegion)
    {

        ArgumentTool.nonNullArgument(pClipRegion, "pClipRegion");

        DataRange region;

        // A start match is tested first, so when the clip region equals this range the start
        // branch wins and the result is the empty range at the end.
        if (startOffset == pClipRegion.startOffset)
        {
            // ok, region starts at this one's start; check, whether it also fits to the end
            if (pClipRegion.endOffset <= endOffset)
            {
                // Example: [0x00..0x100) clipped with [0x00..0x40) leaves [0x40..0x100).
                region = new DataRange(pClipRegion.endOffset, endOffset);
            }
            else
            {
                throw new IllegalArgumentException("pClipRegion " + pClipRegion + " overlaps this instance at the end: "
                        + toString());
            }
        }
        else if (endOffset == pClipRegion.endOffset)
        {
            // ok, region ends at this one's end; check, whether it start fits
            if (startOffset <= pClipRegion.startOffset)
            {
                // Example: [0x00..0x100) clipped with [0xC0..0x100) leaves [0x00..0xC0).
                region = new DataRange(startOffset, pClipRegion.startOffset);
            }
            else
            {
                throw new IllegalArgumentException("pClipRegion " + pClipRegion + " overlaps this instance at the start: "
                        + toString());
            }
        }
        else
        {
            // A region touching neither end would split this range into two pieces, which clipWith
            // cannot return.
            throw new IllegalArgumentException("pClipRegion " + pClipRegion + " is not aligned to this instance "
                    + toString());
        }

        return (region);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> splits this instance into two new instances at the given offset.<br>
     * <p>
     * 
     * @param pnOffset the offset where it shall be splitted
     * @return the split regions
     */
    public final DataRange[] splitAt(long pnOffset)
    {

        // The offset may equal either end, in which case one of the two parts is empty.
        long nOffset = ArgumentTool.valueInRange(pnOffset, startOffset, endOffset);

        DataRange regions[] = new DataRange[] {new DataRange(startOffset, nOffset), new DataRange(nOffset, endOffset)};

        return (regions);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Does the equal-comparison only if the given object is not null and of the same type as this
     * instance, furthermore delegates to the isEqual() method to do the actual comparison.<br>
     * <p>
     * 
     * @param pObject passed on to isEqual().
     * @return true if both instances contain the same data, false otherwise.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object pObject)
    {

        boolean isEqual;

        if (pObject == this)
        {
            // to make it a bit faster..
            isEqual = true;
        }
        else if (pObject == null)
        {
            isEqual = false;
        }
        else
        {
            Class<?> pClass = pObject.getClass();

            // Exact class comparison keeps equals symmetric; since the class is final, only
            // DataRange instances can match.
            if (pClass == getClass())
            {
                isEqual = isEqual(pObject);
            }
            else
            {
                // not the same type
                isEqual = false;
            }
        }

        return (isEqual);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Does the actual equal-comparison between this instance and the given one; this method gets called
     * only if pObject is not null and is of the same class as this instance.<br>
     * <p>
     * 
     * @param pObject the object to be compared to, not null and of the same class
     * @return true if both instances contain the same data, false otherwise.
     */
    protected boolean isEqual(Object pObject)
    {

        DataRange pOther = (DataRange) pObject;

        return (startOffset == pOther.startOffset) && (endOffset == pOther.endOffset);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Does the hashcode computation which is based on both the class type and the actual data values;
     * furthermore delegates to the computeHashCode() method to do the actual hash code computation.<br>
     * <p>
     * 
     * @return a hashcode representing the actual state of this instance
     * @see #computeHashCode()
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode()
    {

        // The class hash is mixed in, and equal ranges always hash alike because the remaining
        // inputs are the two offsets that equals compares.
        return (HashTool.combine(getClass().hashCode(), computeHashCode()));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Does the actual hashcode computation based on the current state of all the fields relevant for the
     * equals method.<br>
     * <p>
     * 
     * @return a hashcode representing the actual state of this instance
     */
    protected int computeHashCode()
    {

        return (HashTool.combine(HashTool.compute(startOffset), HashTool.compute(endOffset)));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> create a formatted string representation of this region.<br>
     * <p>
     * 
     * @return a string
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {

        // The end is printed with ')' because it is exclusive; hex is padded to at least 4 digits.
        return ("[0x" + StringTool.toHexString(startOffset, 4, false) + "..0x" + StringTool.toHexString(endOffset, 4,
                false) + ")");
    }
}
