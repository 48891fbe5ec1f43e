package net.brirodor.sound.data;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;

/**
 * Describes a section of data located by a {@link DataDetector}.
 */
public final class DataDescriptor implements Duplicatable<DataDescriptor>
{

    /** the data access instance this descriptor relates to */
    private final DataAccess dataAccess;

    /** the instance which detected the data */
    private final DataDetector detector;

    /** identifies what kind of nature the data contained within represent */
    private final String nature;

    /** the range of data covered by this descriptor */
    private final DataRange dataRange;

    /** the range of data which is a child of this entry or null */
    private final DataRange childDataRange;

    /** any data the detector might have associated with this descriptor, may be null */
    private final Object detectorData;

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance.<br>
     * <p>
     * 
     * @see DataDescriptor#DataDescriptor(DataAccess, DataDetector, String, DataRange, DataRange,
     *      Object)
     */
    public DataDescriptor(DataAccess pDataAccess, DataDetector pDetector, String pNature,
            DataRange pDataRange)
    {

        // Delegates with neither a child range nor detector data, so the scanner treats the
        // section as a leaf.
        this(pDataAccess, pDetector, pNature, pDataRange, null, null);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance.<br>
     * <p>
     * 
     * @see DataDescriptor#DataDescriptor(DataAccess, DataDetector, String, DataRange, DataRange,
     *      Object)
     */
    public DataDescriptor(DataAccess pDataAccess, DataDetector pDetector, String pNature,
            DataRange pDataRange, Object pDetectorData)
    {

        // Carries detector data but no child range, so the scanner will not descend into this
        // section.
        this(pDataAccess, pDetector, pNature, pDataRange, null, pDetectorData);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance.<br>
     * <p>
     * 
     * @see DataDescriptor#DataDescriptor(DataAccess, DataDetector, String, DataRange, DataRange,
     *      Object)
     */
    public DataDescriptor(DataAccess pDataAccess, DataDetector pDetector, String pNature,
            DataRange pDataRange, DataRange pChildDataRange)
    {

        // Gives a child range without detector data; the scanner scans that child range
        // recursively.
        this(pDataAccess, pDetector, pNature, pDataRange, pChildDataRange, null);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance.<br>
     * <p>
     * 
     * @param pDataAccess the data access instance this descriptor relates to
     * @param pDetector the instance which detected this particular section
     * @param pNature the nature of the data represented
     * @param pDataRange the range of data covered by this descriptor
     * @param pChildDataRange the range of data which is a child of this entry or null
     * @param pDetectorData any data the detector might have associated with this descriptor, may be null
     */
    public DataDescriptor(DataAccess pDataAccess, DataDetector pDetector, String pNature,
            DataRange pDataRange, DataRange pChildDataRange, Object pDetectorData)
    {

        // The four references are mandatory and the nature must hold more than whitespace; only
        // the child range and the detector data may be null.
        dataAccess = ArgumentTool.nonNullArgument(pDataAccess, "pDataAccess");
        detector = ArgumentTool.nonNullArgument(pDetector, "pDetector");
        nature = ArgumentTool.nonEmptyWhenTrimmed(pNature, "pNature");
        dataRange = ArgumentTool.nonNullArgument(pDataRange, "pDataRange");
        // A non-null child range makes the scanner descend into it after this descriptor's own
        // range has been clipped away, so it should lie inside the available data.
        childDataRange = pChildDataRange;
        detectorData = pDetectorData;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> copy constructor using the given instance.<br>
     * <p>
     * 
     * @param pInstance the instance
     */
    public DataDescriptor(DataDescriptor pInstance)
    {

        // The copy shares every referenced object with the source; the ranges are immutable and
        // the other references are used as they are.
        dataAccess = pInstance.dataAccess;
        detector = pInstance.detector;
        nature = pInstance.nature;
        dataRange = pInstance.dataRange;
        childDataRange = pInstance.childDataRange;
        detectorData = pInstance.detectorData;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new instance duplicated from this one.<br>
     * <p>
     * 
     * @return a new instance of this instance
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public DataDescriptor duplicate()
    {

        // The freshly built copy is passed together with this instance to the duplicate check
        // before being returned.
        return DuplicateTool.checkDuplicated(this, new DataDescriptor(this));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the dataAccess.<br>
     * <p>
     * 
     * @return the dataAccess
     */
    public final DataAccess getDataAccess()
    {

        return dataAccess;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the detector.<br>
     * <p>
     * 
     * @return the detector
     */
    public final DataDetector getDetector()
    {

        return detector;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the nature.<br>
     * <p>
     * 
     * @return the nature
     */
    public final String getNature()
    {

        return nature;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the dataRange.<br>
     * <p>
     * 
     * @return the dataRange
     */
    public final DataRange getDataRange()
    {

        return dataRange;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the childDataRange.<br>
     * <p>
     * 
     * @return the childDataRange
     */
    public final DataRange getChildDataRange()
    {

        return childDataRange;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the detectorData.<br>
     * <p>
     * 
     * @return the detectorData
     */
    public final Object getDetectorData()
    {

        return detectorData;
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Formats this instance into a string.<br>
     * <p>
     * 
     * @return a string formatting this instance.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {

        // Example: detector "id3", nature "tag", range 0..0x80 and child 0x0a..0x80 give
        // "id3.tag[0x0000..0x0080)/[0x000a..0x0080)"; without a child the slash part is left out.
        return detector.getName() + "." + nature + dataRange + (childDataRange == null ? "" : "/" + childDataRange);
    }
}
