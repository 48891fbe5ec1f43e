package net.brirodor.sound.data;

import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.NamedItemBaseSimple;

/**
 * Base class for detectors; validates the arguments and the descriptors returned by subclasses.
 */
public abstract class DataDetectorImplBase extends NamedItemBaseSimple implements DataDetector
{

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance.<br>
     * <p>
     * 
     * @param pName the instance's name
     */
    protected DataDetectorImplBase(String pName)
    {

        super(pName);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> {@inheritDoc}.<br>
     * <p>
     * 
     * @return {@inheritDoc}
     * @see net.brirodor.sound.data.DataDetector#isLookAtStartFirst()
     */
    @Override
    public abstract boolean isLookAtStartFirst();

    /*************************************************************************
     * <b>PURPOSE:</b> {@inheritDoc}.<br>
     * <p>
     * 
     * @param pData {@inheritDoc}
     * @param pAccessibleRange {@inheritDoc}
     * @return {@inheritDoc}
     * @see net.brirodor.sound.data.DataDetector#locateAtStart(net.brirodor.sound.data.DataAccess, net.brirodor.sound.data.DataRange)
     */
    @Override
    public final DataDescriptor locateAtStart(DataAccess pData, DataRange pAccessibleRange) throws IOException
    {

        // Validation comes before the subclass hook, so subclasses may assume non-null arguments
        // and a range inside the available data.
        validateAccessibleRange(pData, pAccessibleRange);

        DataDescriptor descr = doLocateAtStart(pData, pAccessibleRange);

        if (descr != null)
        {
            DataRange dataRange = descr.getDataRange();

            // An empty result would clip nothing off in the scanner, which would then find the
            // same descriptor again and never finish.
            if (dataRange.isEmpty())
            {
                throw new IllegalStateException(getClass().getName() + ".doLocateAtStart() returned an empty descriptor: " + descr);
            }

            // The scanner clips the result off the range with clipWith, which only accepts a
            // region aligned to one end; a start result must begin exactly at the accessible
            // start.
            if (dataRange.getStartOffset() != pAccessibleRange.getStartOffset())
            {
                throw new IllegalStateException(getClass().getName() + ".doLocateAtStart() returned a descriptor which is not located at the start of the accessible range: accessible=" + pAccessibleRange
                        + ", descr=" + descr);
            }
        }

        return (descr);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> locates a data section at the start of the accessible range; returns null by default.<br>
     * <p>
     * 
     * @param pData the data to be examined
     * @param pAccessibleRange the range which may be accessed
     * @return DataDescriptor or null if nothing was detected
     * @throws IOException
     */
    protected DataDescriptor doLocateAtStart(DataAccess pData, DataRange pAccessibleRange) throws IOException
    {

        // Default for detectors that only look at the end of a range.
        return (null);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> {@inheritDoc}.<br>
     * <p>
     * 
     * @param pData {@inheritDoc}
     * @param pAccessibleRange {@inheritDoc}
     * @return {@inheritDoc}
     * @see net.brirodor.sound.data.DataDetector#locateAtEnd(net.brirodor.sound.data.DataAccess, net.brirodor.sound.data.DataRange)
     */
    @Override
    public final DataDescriptor locateAtEnd(DataAccess pData, DataRange pAccessibleRange) throws IOException
    {

        validateAccessibleRange(pData, pAccessibleRange);

        DataDescriptor descr = doLocateAtEnd(pData, pAccessibleRange);

        if (descr != null)
        {
            DataRange dataRange = descr.getDataRange();

            if (dataRange.isEmpty())
            {
                throw new IllegalStateException(getClass().getName() + ".doLocateAtEnd() returned an empty descriptor: " + descr);
            }

            // Mirror of the start check: an end result must finish exactly at the accessible end
            // so it can be clipped off.
            if (dataRange.getEndOffset() != pAccessibleRange.getEndOffset())
            {
                throw new IllegalStateException(getClass().getName() + ".doLocateAtEnd() returned a descriptor which is not located at the end of the accessible range: accessible=" + pAccessibleRange + ", descr="
                        + descr);
            }
        }

        return (descr);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> locates a data section at the end of the accessible range; returns null by default.<br>
     * <p>
     * 
     * @param pData the data to be examined
     * @param pAccessibleRange the range which may be accessed
     * @return DataDescriptor or null if nothing was detected
     * @throws IOException
     */
    protected DataDescriptor doLocateAtEnd(DataAccess pData, DataRange pAccessibleRange) throws IOException
    {

        // Default for detectors that only look at the start of a range.
        return (null);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> checks that both arguments are given and that the accessible range lies within the data's
     * available range.<br>
     * <p>
     * 
     * @param pData the data
     * @param pAccessibleRange the range to be validated
     */
    private void validateAccessibleRange(DataAccess pData, DataRange pAccessibleRange)
    {

        ArgumentTool.nonNullArgument(pData, "pData");
        ArgumentTool.nonNullArgument(pAccessibleRange, "pAccessibleRange");

        // Containment counts equal ends as inside, so the accessible range may cover the whole
        // available range.
        if (!pData.getAvailableRange().contains(pAccessibleRange))
        {
            throw new IllegalArgumentException("the given accessible range " + pAccessibleRange + " exceeds the available range "
                    + pData.getAvailableRange());
        }
    }
}
