package net.brirodor.sound.data;

import java.io.IOException;
import java.util.HashSet;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Scans data with a set of detectors and collects the located data descriptors.
 */
public final class DataScanner
{

    /** my logger */
    private static final Logger logger = Logger.getLogger(DataScanner.class);

    /** Associated detectors. */
    private final DataDetector detectors[];

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new scan instance.<br>
     * <p>
     * 
     * @param pDetectors the detectors to run, not null, not some null element and not more than one per type
     */
    public DataScanner(DataDetector... pDetectors)
    {

        /* Controls & ensure the uniqueness of the detectors */

        int count = ArgumentTool.positiveValue(ArgumentTool.nonNullArgument(pDetectors, "pDetectors").length, "count");

        // Detector names must be unique across the scanner; a second detector with the same name
        // is rejected.
        HashSet<String> seen = new HashSet<String>();

        // The array is copied, so later changes to the caller's varargs array do not affect this
        // scanner.
        this.detectors = new DataDetector[count];

        for (int i = 0; i < count; i++)
        {
            DataDetector detector = ArgumentTool.nonNullArgument(pDetectors[i], "pDetectors[ " + i + " ]");

            String type = detector.getName();

            if (seen.contains(type))
            {
                throw new IllegalArgumentException("multiple detectors with type '" + type + "'");
            }
            else
            {
                seen.add(type);
            }

            this.detectors[i] = detector;
        }
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Scans the whole available range of the given data and returns a list of all located
     * DataDescriptors, using this instance's detectors.<br>
     * <p>
     * 
     * @param pData the data which is to be scanned
     * @return the result as a ReadOnlyList
     */
    public ReadOnlyList<DataDescriptor> scan(DataAccess pData) throws IOException
    {

        return scan(pData, pData.getAvailableRange());
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Scans the given region of the data and returns a list of all located DataDescriptors, using this
     * instance's detectors.<br>
     * <p>
     * 
     * @param pData the data which is to be scanned
     * @param pRegionToScan the region which is to be scanned, inside the available region of pData
     * @return the result as a ReadOnlyList
     */
    public ReadOnlyList<DataDescriptor> scan(DataAccess pData, DataRange pRegionToScan) throws IOException
    {

        ShieldableArrayList<DataDescriptor> list = new ShieldableArrayList<DataDescriptor>();

        if (logger.isInfoEnabled())
        {
            logger.info("scanning range " + pRegionToScan);
        }

        // Scanning is recursive, so descriptors of child ranges follow their parent in the list.
        detectRange(pData, pRegionToScan, list);

        return (list);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Detects all relevant data within the given pRange and appends them the given pList.<br>
     * <p>
     * 
     * @param pData the data
     * @param pRange the range within pData in which data shall be detected
     * @param pList the list where the DataDescriptor instances describing the detected data are to be appended to
     */
    private void detectRange(DataAccess pData, DataRange pRange, ShieldableArrayList<DataDescriptor> pList) throws IOException
    {

        boolean infoLogging = logger.isInfoEnabled();

        DataRange remainingRegion = pRange;
        // Starts as true so the loop runs at least once when the range is not empty.
        boolean detected = true;

        // keep going as long as there is region to consider AND something was detected,
        // otherwise ended detection in this range
        while (!remainingRegion.isEmpty() && detected)
        {
            detected = false;

            DataDescriptor fromDescriptor = null;

            // Detectors are tried in constructor order and the first hit wins; only one descriptor
            // is taken per pass before the remaining range shrinks.
            detectorLoop: for (DataDetector detector : detectors)
            {
                boolean lookAtStartFirst = detector.isLookAtStartFirst();

                if (lookAtStartFirst)
                {
                    fromDescriptor = detector.locateAtStart(pData, remainingRegion);
                }
                else
                {
                    fromDescriptor = detector.locateAtEnd(pData, remainingRegion);
                }

                // The end the detector prefers is tried first, then the other end, before moving
                // on to the next detector.
                if (fromDescriptor != null)
                {
                    // take it
                    break detectorLoop;
                }

                // look the other way round
                if (lookAtStartFirst)
                {
                    fromDescriptor = detector.locateAtEnd(pData, remainingRegion);
                }
                else
                {
                    fromDescriptor = detector.locateAtStart(pData, remainingRegion);
                }

                if (fromDescriptor != null)
                {
                    // take it
                    break detectorLoop;
                }
            }

            DataDescriptor descriptor = fromDescriptor;

            if (descriptor != null)
            {
                // ok, found some data
                detected = true;

                // add it to the caller's list
                pList.add(descriptor);

                // clip away the descriptor's region
                remainingRegion = remainingRegion.clipWith(descriptor.getDataRange());

                if (infoLogging)
                {
                    logger.info("- detected '" + descriptor.getDetector().getName() + "' in " + descriptor.getDataRange());
                    logger.info("  remaining range: " + remainingRegion);
                }

                // process the child if present
                DataRange childDataRange = descriptor.getChildDataRange();

                if (childDataRange != null)
                {
                    // The child range is not checked against the remaining region; a detector that
                    // passes the detected range itself would recurse without end.
                    detectRange(pData, childDataRange, pList);
                }
            }
        }
    }
}
