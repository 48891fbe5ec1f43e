/*
 * Wraps one GPX trkseg element, exposing its trkpt children through a GPXWayPointList and
 * computing statistics, length and interpolation over that single run of points. Statistics run
 * without endSegment, since computeAverageSpeed folds in the pending height length. Interpolation
 * collects detailed statistics, fills gaps, and writes them back into the points.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.ReadOnlyList;

import org.w3c.dom.Element;

public final class GPXTrackSegment extends GPXElementItem implements GPXTrace {

    private final GPXWayPointList wayPointList;

    // <editor-fold defaultstate="collapsed" desc=" Internal Constructor ">

    GPXTrackSegment(Element element) {
    	
        super(element);

        // The list reads and inserts trkpt children of this element, placed according to the
        // segment child order.
        wayPointList = new GPXWayPointList(element, "trkpt", GPXFormat.TRACK_SEGMENT_CHILDREN);
        
    }

    // </editor-fold>

    @Override
    public final GPXItemKind getKind() {
        return GPXItemKind.SEGMENT;
    }

    @Override
    public final void visit(GPXItemVisitor visitor) {
        visitor.visitTrackSegment(this);
    }

    @Override
    protected boolean hasEquivalentData(GPXItem other) {
        GPXTrackSegment otherSegment = (GPXTrackSegment) other;
        return (super.hasEquivalentData(otherSegment) &&
                areEquivalent(getWayPoints(), otherSegment.getWayPoints()));
    }

    @Override
    public final double calculateLength(boolean flat) {
    	
        // The list's flag is the negation of flat: true asks for the length that includes height.
        return wayPointList.calculateDistance(!flat);
    }

    @Override
    public final boolean interpolateMissingHeights() {
        // Only inner points lying between known values get heights; leading and trailing gaps stay
        // empty.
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

    @Override
    public final GPXStatistics collectStatistics(boolean detailedData) {

        GPXStatistics statistics = new GPXStatistics();

        statistics.reset(detailedData);
        statistics.addWayPoints(getWayPoints());
        statistics.computeAverageSpeed();

        return statistics;
    }

    // <editor-fold defaultstate="collapsed" desc=" Track Points ">

    public final boolean hasWayPoints() {
        return wayPointList.hasWayPoints();
    }

    public final int getWayPointCount() {
        return wayPointList.getWayPointCount();
    }

    public final ReadOnlyList<GPXWayPoint> getWayPoints() {
        return wayPointList.getWayPoints();
    }

    public final GPXWayPointList getWayPointList() {
        return wayPointList;
    }

    /**
     * Null when the segment has no points, as GPXTrack.getStart relies on.
     */
    public final GPXWayPoint getStart() {
        return wayPointList.getFirst();
    }

    // </editor-fold>

    
}
