/*
 * Wraps a GPX track element and presents its trkseg children as a cached, editable list of
 * segments, keeping that list and the DOM in step. Statistics run over all segments in order with
 * endSegment between them, so no step spans a segment break. Interpolation collects detailed
 * statistics, fills gaps, and writes the values back into the track points. Length is the sum of
 * the segment lengths.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Element;

public final class GPXTrack extends GPXDescriptionItem implements GPXTrace {

    /**
     * Lazily built from the DOM by loadSegments; edits go through that list so it matches the
     * element's children.
     */
    private ShieldableArrayList<GPXTrackSegment> segments;

    // <editor-fold defaultstate="collapsed" desc=" Internal Constructor ">

    GPXTrack(Element element) {
        super(element);
    }

    // </editor-fold>

    @Override
    public final GPXItemKind getKind() {
        return GPXItemKind.TRACK;
    }

    @Override
    public final void visit(GPXItemVisitor visitor) {
        visitor.visitTrack(this);
    }

    @Override
    protected boolean hasEquivalentData(GPXItem other) {
        GPXTrack otherTrack = (GPXTrack) other;
        return (super.hasEquivalentData(otherTrack) && areEquivalent(getSegments(), otherTrack.getSegments()));
    }

    @Override
    public final double calculateLength(boolean flat) {

        double length = 0.0;

        for (GPXTrackSegment segment : getSegments()) {
            length += segment.calculateLength(flat);
        }

        return length;
    }

    @Override
    public final boolean interpolateMissingHeights() {
        // Items span all segments with track-wide flat positions, so a gap can be filled from
        // known values in neighbouring segments.
        return collectStatistics(true).interpolateMissingValues().applyInterpolatedElevations();
    }

    @Override
    public final boolean interpolateMissingTimes() {
        return collectStatistics(true).interpolateMissingValues().applyInterpolatedTimes();
    }

    @Override
    public final GPXStatistics collectStatistics() {
        return collectStatistics(false);
    }

    /**
     * endSegment after each segment folds pending height length and clears carry-over state;
     * computeAverageSpeed must run last.
     */
    @Override
    public final GPXStatistics collectStatistics(boolean detailedData) {

        GPXStatistics statistics = new GPXStatistics();

        statistics.reset(detailedData);

        for (GPXTrackSegment segment : getSegments()) {
            statistics.addWayPoints(segment.getWayPoints());
            statistics.endSegment();
        }

        statistics.computeAverageSpeed();

        return statistics;
    }

    // <editor-fold defaultstate="collapsed" desc=" Track Segments ">

    public final boolean hasSegments() {
        return (getSegmentCount() > 0);
    }

    public final int getSegmentCount() {
        return getSegments().size();
    }

    public final ReadOnlyList<GPXTrackSegment> getSegments() {
        return loadSegments();
    }

    private ShieldableArrayList<GPXTrackSegment> loadSegments() {

        // Built once; later DOM changes not made through this class do not appear in the cached
        // list.
        if (segments == null) {
            segments = new ShieldableArrayList<GPXTrackSegment>();
            for (Element segmentElement = XmlTool.getFirstChildElement(getElement(), "trkseg");
                    segmentElement != null; segmentElement = XmlTool.getNextSiblingElement(segmentElement, "trkseg")) {
                segments.add(new GPXTrackSegment(segmentElement));
            }
        }

        return segments;
    }

    /**
     * Returns the first point of the first segment that has one, or null when every segment is
     * empty or there are none.
     */
    public final GPXWayPoint getStart() {

        GPXWayPoint start;

        for (GPXTrackSegment segment : getSegments()) {
            start = segment.getStart();
            if (start != null)
                return start;
        }

        return null;
    }

    /**
     * Creates a segment in the track's namespace that is not yet attached; use addSegment to
     * insert it.
     */
    public final GPXTrackSegment createSegment() {
        Element trackElement = getElement();
        Element segmentElement =
                trackElement.getOwnerDocument().createElementNS(trackElement.getNamespaceURI(), "trkseg");
        return new GPXTrackSegment(segmentElement);
    }

    public final void addSegment(GPXTrackSegment segment, int index) {
        insertChild(loadSegments(), getElement(), segment, index, GPXFormat.TRACK_CHILDREN);
    }

    public final GPXTrackSegment removeSegment(int segmentIndex) {
        return removeChild2(loadSegments(), segmentIndex);
    }

    /**
     * Creates a segment and inserts it at the end of the list and under the track element.
     */
    public final GPXTrackSegment appendSegment() {
        Element trackElement = getElement();
        Element segmentElement =
                trackElement.getOwnerDocument().createElementNS(trackElement.getNamespaceURI(), "trkseg");
        GPXTrackSegment segment = new GPXTrackSegment(segmentElement);
        ShieldableArrayList<GPXTrackSegment> segments = loadSegments();
        insertChild(segments, trackElement, segment, segments.getSize(), GPXFormat.TRACK_CHILDREN);
        return segment;
    }

    /**
     * Translates the specified segment within this track. The direction is either toward the start, or toward the end.
     *
     * @param segment a segment
     * @param towardsStart should the target be a location towards the start instead of one towards the end ?
     * @return <code>true</code> on success
     */
    public final boolean moveSegment(GPXTrackSegment segment, boolean towardsStart) {
        // Fails at either end of the list or when XmlTool.moveElement refuses; the list is changed
        // only after the DOM move succeeds.
        if (segment != null) {
            boolean result = false;
            int segmentCount = segments.size();
            int currentIndex = segments.indexOf(segment);
            int targetIndex = towardsStart ? currentIndex - 1 : currentIndex + 1;
            if (targetIndex >= 0 && targetIndex < segmentCount) {
                if (XmlTool.moveElement(segment.getElement(), towardsStart)) {
                    segments.remove(segment);
                    segments.add(targetIndex, segment);
                    result = true;
                }
            }
            return result;
        } else
            return false;
    }

    // </editor-fold>
}
