/*
 * Accumulates track statistics from GPX way points fed in order: length, height-aware length, time
 * span, moving duration, speed and elevation extremes, and ascent and descent. Callers call reset
 * first, then addWayPoint or addWayPoints for each segment with endSegment after each one, and
 * computeAverageSpeed last. The previous location, time and elevation carry each step into the
 * next, and endSegment clears them so no step spans two segments. With detailed data enabled,
 * every point also becomes a linked DataItem. interpolateMissingValues fills gaps in those items,
 * and applyInterpolatedElevations or applyInterpolatedTimes writes them back into the way points.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import java.util.Date;

import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.util.DateTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Lengths are in the units returned by calculateDistanceTo, which the speed math treats as meters;
 * speeds are in km/h; NaN means no value was seen.
 */
public class GPXStatistics {

	private static final Logger log = Logger
			.getLogger(GPXStatistics.class);

    /**
     * Set only by reset; when false, addWayPoint records no DataItem and the interpolation methods
     * have nothing to work on.
     */
    private boolean detailedDataEnabled;
    /**
     * Created lazily on the first detailed point and reused across resets, so getDetailedData
     * returns null if detail was never enabled.
     */
    private ShieldableArrayList<DataItem> dataItems;

    private int wayPointCount;

    /**
     * Sum of flat step distances across all segments; the first point of each segment adds 0.
     */
    private double flatLength;
    /**
     * Length that includes elevation change, built from pendingHeightLength as hypotenuses between
     * points that have elevations.
     */
    private double heightLength;

    /**
     * Earliest and latest point times, not the first and last in order; 0 means no time seen yet.
     */
    private long startTimeMillis;
    private long endTimeMillis;

    /**
     * Sum of positive time deltas between consecutive timed points in one segment, with the flat
     * distance covered in those steps alongside, so average speed ignores untimed gaps and segment
     * breaks.
     */
    private long durationMillis;
    private double timedFlatLength;

    /**
     * Extremes include only step speeds above 0.01 km/h.
     */
    private double minimumSpeed = Double.NaN;
    private double maximumSpeed = Double.NaN;
    private double averageSpeed = Double.NaN;

    /**
     * Elevations come from the point's elevation or, lacking that, its geoid height.
     */
    private double minimumElevation = Double.NaN;
    private double maximumElevation = Double.NaN;
    /**
     * Stay NaN until a first rise or fall is seen; equal consecutive elevations add to neither.
     */
    private double ascent = Double.NaN;
    private double descent = Double.NaN;

    /**
     * Record whether any real elevation, or only geoid heights, fed the values;
     * applyInterpolatedElevations picks the target field from these.
     */
    private boolean elevationSeen;
    private boolean geoidHeightSeen;

    private GeoLocation previousLocation;
    private Date previousTime;

    /**
     * flatLength at the last timed point, so a speed step spans any untimed points between two
     * timed ones.
     */
    private double previousFlatLength;
    /**
     * Flat distance walked since the last point that had an elevation, waiting to be joined with
     * the next height difference.
     */
    private double pendingHeightLength;

    /**
     * Boxed so null can mean no elevation yet in this segment.
     */
    private Double previousElevation;

    /**
     * When true, each kind of warning is logged only once per object; reset does not clear the
     * flags below, so this holds across resets.
     */
    private boolean warnOnlyOnce;
    private boolean outOfOrderWarned;
    private boolean sameTimeWarned;
    private boolean invalidDeltaWarned;
    
	/**
	 * One recorded point with its cumulative flat position, elevation (NaN if none) and time; each
	 * item links to the one before it, across segment boundaries, to derive step values.
	 */
	public static final class DataItem {

        private final DataItem previousItem;

        private final GPXWayPoint wayPoint;
        private final boolean freshSegment;

        /**
         * Value of flatLength after this point was added, counted from the first point of the
         * whole run.
         */
        private final double flatPosition;
        /**
         * Not final because interpolateMissingValues fills in NaN elevations and null times after
         * collection.
         */
        private double elevation;

        private Date time;

        private DataItem(DataItem previousItem, GPXWayPoint wayPoint, boolean freshSegment,
                         double flatPosition, double elevation, Date time) {

            this.previousItem = previousItem;

            this.wayPoint = wayPoint;
            this.freshSegment = freshSegment;

            this.flatPosition = flatPosition;
            this.elevation = elevation;

            this.time = time;
        }

        public final GPXWayPoint getWayPoint() {
            return wayPoint;
        }

        public final boolean isFreshSegment() {
            return freshSegment;
        }

        /**
         * The first point of a new segment adds no distance, so its step is 0 even though
         * previousItem is set.
         */
        public final double getFlatStepDistance() {
            return (previousItem == null) ? 0.0 : (flatPosition - previousItem.flatPosition);
        }

        public final double getFlatPosition() {
            return flatPosition;
        }

        public final double getFlatPosition(boolean kilometers) {
            return kilometers ? (flatPosition / 1000.0) : flatPosition;
        }

        public final double getElevation() {
            return elevation;
        }
        

        private void setElevation(double elevation) {
            this.elevation = elevation;
        }

        /**
         * Rise over flat run as a fraction: 12 m up over 200 m gives 0.06. It returns 0 with no
         * previous item, a missing elevation on either side, or a near-zero run, to avoid dividing
         * by zero.
         */
        public final double getSlope() {
            if (previousItem == null || Double.isNaN(elevation) || Double.isNaN(previousItem.elevation))
                return 0.0;

            double flatStepDistance = getFlatStepDistance();

            if (Math.abs(flatStepDistance) < 0.00000001)
                return 0.0;

            return (elevation - previousItem.elevation) / flatStepDistance;
        }

        /**
         * Slope in percent, clamped to plus or minus the absolute limit: a slope of 0.3 is 30,
         * which a limit of 25 cuts to 25.
         */
        public final double getSlopePercentLimited(double maxValue) {
            return Math.max(-Math.abs(maxValue), Math.min(Math.abs(maxValue), (getSlope() * 100.0)));
        }

        public final Date getTime() {
            return new Date(time.getTime()); // protects against (unnoticed) mutations
        }

        
        private void setTime(Date time) {
            this.time = time;
        }

        /**
         * Step speed from this item and the previous one. It returns 0 when either time is missing
         * or the step has no positive distance, and NaN from calculateSpeed when the time delta is
         * not positive.
         */
        public final double getSpeedKMH() {
        	
            if (previousItem == null || time == null || previousItem.time == null)
                return 0.0;

            double flatStepDistance = getFlatStepDistance();

            if (flatStepDistance < 0.00000001)
                return 0.0;

            return calculateSpeed(flatStepDistance, time.getTime() - previousItem.time.getTime());
        }

	}

    public GPXStatistics() {
    }

    /**
     * True only if detail was requested in the last reset and at least one point was recorded.
     */
    public final boolean isDetailedDataAvailable() {
        return (detailedDataEnabled && dataItems != null && dataItems.size() > 0);
    }

    public final ReadOnlyList<DataItem> getDetailedData() {
        return dataItems;
    }

    public final int getWayPointCount() {
        return wayPointCount;
    }

    public final double getFlatLength() {
        return flatLength;
    }

    public final double getHeightLength() {
        return heightLength;
    }

    /**
     * Relies on 0 as the unset marker for the start time.
     */
    public final boolean hasTimeInformation() {
        return (startTimeMillis != 0L);
    }

    /**
     * Needs detailed data, because only the items show whether every point, not just some, carries
     * a time.
     */
    public final boolean hasTimeInformationWithoutGaps() {
        if (startTimeMillis == 0L || dataItems == null || dataItems.size() == 0)
            return false;

        for (DataItem item : dataItems) {
            if (item.time == null)
                return false;
        }

        return true;
    }

    public final boolean hasHeightInformation() {
        return (!Double.isNaN(minimumElevation));    // NOTE: if not NaN, then the maximum is not NaN either
    }

    public final Date getStartTime() {
        return (startTimeMillis == 0L) ? null : new Date(startTimeMillis);
    }

    public final Date getEndTime() {
        return (endTimeMillis == 0L) ? null : new Date(endTimeMillis);
    }

    public final long getDurationMillis() {
        return durationMillis;
    }

    public final double getMinimumSpeed() {
        return minimumSpeed;
    }

    public final double getMaximumSpeed() {
        return maximumSpeed;
    }

    public final double getAverageSpeed() {
        return averageSpeed;
    }

    public final double getMinimumElevation() {
        return minimumElevation;
    }

    public final double getMaximumElevation() {
        return maximumElevation;
    }

    public final double getAscent() {
        return ascent;
    }

    public final double getDescent() {
        return descent;
    }

    public final boolean isWarnOnlyOnce() {
        return warnOnlyOnce;
    }

    public final void setWarnOnlyOnce(boolean warnOnlyOnce) {
        this.warnOnlyOnce = warnOnlyOnce;
    }

    /**
     * Must be called before the first point; the DataItem list is cleared in place and not
     * replaced.
     */
    final void reset(boolean detailedDataEnabled) {

        this.detailedDataEnabled = detailedDataEnabled;

        if (dataItems != null)
            dataItems.clear();

        wayPointCount = 0;

        flatLength = 0.0;
        heightLength = 0.0;

        startTimeMillis = 0L;
        endTimeMillis = 0L;

        durationMillis = 0L;
        timedFlatLength = 0.0;

        minimumSpeed = Double.NaN;
        maximumSpeed = Double.NaN;
        averageSpeed = Double.NaN;

        minimumElevation = Double.NaN;
        maximumElevation = Double.NaN;
        ascent = Double.NaN;
        descent = Double.NaN;

        elevationSeen = false;
        geoidHeightSeen = false;

        previousLocation = null;
        previousTime = null;

        previousFlatLength = 0.0;
        pendingHeightLength = 0.0;

        previousElevation = null;
    }

    /**
     * Updates every accumulator for one point, using the state left by the point before it in the
     * same segment.
     */
    final void addWayPoint(GPXWayPoint wayPoint) {

        ++wayPointCount;

        GeoLocation location = wayPoint.peekLocation();

        // A null previous location marks the first point after reset or endSegment.
        boolean freshSegment = (previousLocation == null);
        double distance = freshSegment ? 0.0 : previousLocation.calculateDistanceTo(location);

        flatLength += distance;
        // The flat distance stays pending until a point with elevation arrives, so untimed or
        // height-less points still count toward height length.
        pendingHeightLength += distance;

        previousLocation = location;

        Double elevation = wayPoint.getDefinedElevationOrGeoidHeight();

        if (elevation != null) {

            boolean ele = wayPoint.hasElevation();

            elevationSeen |= ele;
            geoidHeightSeen |= (!ele && wayPoint.hasGeoidHeight());

            double elevationY = elevation;

            if (Double.isNaN(minimumElevation) || minimumElevation > elevationY)
                minimumElevation = elevationY;

            if (Double.isNaN(maximumElevation) || maximumElevation < elevationY)
                maximumElevation = elevationY;

            // The first elevation in a segment has no height difference, so the pending flat
            // distance is added as is.
            if (previousElevation == null) {
                heightLength += pendingHeightLength;
                pendingHeightLength = 0.0;
            } else {

                double previousElevationY = previousElevation;   // unboxing is unavoidable here ...

                if (previousElevationY < elevationY) {
                    double diff = elevationY - previousElevationY;
                    if (Double.isNaN(ascent))
                        ascent = diff;
                    else
                        ascent += diff;
                } else if (previousElevationY > elevationY) {
                    double diff = previousElevationY - elevationY;
                    if (Double.isNaN(descent))
                        descent = diff;
                    else
                        descent += diff;
                }

                // Slanted length over the pending flat run: 40 m flat with a 30 m rise gives
                // sqrt(900 + 1600) = 50 m.
                double y = elevationY - previousElevationY;

                double ellLength = Math.sqrt((y * y) + (pendingHeightLength * pendingHeightLength));

                heightLength += ellLength;
                pendingHeightLength = 0.0;
            }

            previousElevation = elevation;
        }

        Date time = wayPoint.getTime();

        if (time != null) {

            long timeMillis = time.getTime();

            // The start time is the minimum time, moved back when an earlier point appears.
            if (startTimeMillis == 0L)
                startTimeMillis = timeMillis;
            else if (startTimeMillis > timeMillis) {
                if (!warnOnlyOnce || !outOfOrderWarned) {
                    log.warn("time of new point is out of order: before previous point");
                    outOfOrderWarned = true;
                }
                startTimeMillis = timeMillis;
            }

            // The end time is the maximum time; an earlier point warns but leaves it unchanged.
            if (endTimeMillis == 0L || timeMillis > endTimeMillis)
                endTimeMillis = timeMillis;
            else if (endTimeMillis > timeMillis) {
                if (!warnOnlyOnce || !outOfOrderWarned) {
                    log.warn("time of new point is out of order: before previous point");
                    outOfOrderWarned = true;
                }
            }

            // Speed needs a previous timed point in the same segment; endSegment clears
            // previousTime.
            if (previousTime != null) {

                // Distance since the last timed point, which may cover several untimed points.
                double flatStepDistance = flatLength - previousFlatLength;
                long timeDeltaMillis = timeMillis - previousTime.getTime();

                // Only positive deltas feed duration and speed; a zero delta warns when the
                // location moved, and a negative delta warns and is skipped.
                if (timeDeltaMillis > 0L) {

                    durationMillis += timeDeltaMillis;
                    timedFlatLength += flatStepDistance;

                    double speed = calculateSpeed(flatStepDistance, timeDeltaMillis);

                    if (speed > 0.01) { // speeds up to this threshold are left out of minimum and maximum

                        if (Double.isNaN(minimumSpeed) || minimumSpeed > speed)
                            minimumSpeed = speed;

                        if (Double.isNaN(maximumSpeed) || maximumSpeed < speed)
                            maximumSpeed = speed;
                    }

                } else if (timeDeltaMillis == 0L) {

                    // This explicitly allows zero speed for identical points

                    if (flatStepDistance > 0.00000001 && (!warnOnlyOnce || !sameTimeWarned)) {
                        log.warn("time of new point is the same as of previous point while " +
                                "location is not the same (distance = " + flatStepDistance + "): infinite speed at time " +
                                DateTool.format("yyyy-MM-dd'T'HH:mm:ss'Z'", timeMillis) + " ?");
                        sameTimeWarned = true;
                    }

                } else if (!warnOnlyOnce || !invalidDeltaWarned) {
                    log.warn("ignoring invalid time delta for speed calculation: " + timeDeltaMillis);
                    invalidDeltaWarned = true;
                }
            }

            // Updated only for timed points, so untimed points never reset the speed baseline.
            previousTime = time;
            previousFlatLength = flatLength;
        }

        if (detailedDataEnabled) {

            if (dataItems == null)
                dataItems = new ShieldableArrayList<DataItem>();

            int size = dataItems.size();
            // The new item links to the last recorded item, which may belong to an earlier
            // segment.
            DataItem previousItem = (size > 0) ? dataItems.get(size - 1) : null;
            dataItems.add(new DataItem(previousItem, wayPoint, freshSegment, flatLength,
                                      (elevation == null) ? Double.NaN : elevation, time));
        }
    }

    final void addWayPoints(Iterable<GPXWayPoint> wayPoints) {
        for (GPXWayPoint wayPoint : wayPoints) {
            addWayPoint(wayPoint);
        }
    }

    /**
     * Adds the pending flat distance to height length and clears the carry-over state so the next
     * segment starts fresh.
     */
    final void endSegment() {

        previousLocation = null;
        previousTime = null;

        previousFlatLength = 0.0;

        heightLength += pendingHeightLength;
        pendingHeightLength = 0.0;

        previousElevation = null;
    }
    
    /**
     * Call once after the last point; it adds any pending flat distance and clears the carry-over
     * state like endSegment.
     */
    final void computeAverageSpeed() {

        heightLength += pendingHeightLength;

        // Average speed is the flat length of the positive time steps over their summed time, in
        // km/h; NaN when there were none.
        averageSpeed = calculateSpeed(timedFlatLength, durationMillis);

        previousLocation = null;
        previousTime = null;

        previousFlatLength = 0.0;
        pendingHeightLength = 0.0;

        previousElevation = null;
    }

    /**
     * Linearly fills missing elevations and times of inner items by flat position between the
     * nearest known items before and after. The first and last item must both be known for a value
     * to be filled, so leading and trailing gaps stay empty, and runs with two or fewer items are
     * left as they are. It returns this for chaining.
     */
    final GPXStatistics interpolateMissingValues() {

        if (dataItems == null)
            return this;

        boolean elevation = hasHeightInformation();
        boolean time = hasTimeInformation();

        int n = dataItems.getSize();

        if (n <= 2 || (!elevation && !time))
            return this;

        int lastIndex = n - 1;

        DataItem dataStart = dataItems.get(0);
        DataItem dataEnd = dataItems.get(lastIndex);

        // The first and last items serve as anchors for the outer gaps, so interpolation of a
        // value runs only if both have it.
        boolean heightInterpolation = (elevation && !Double.isNaN(dataStart.elevation) && !Double.isNaN(dataEnd.elevation));
        boolean timeInterpolation = (time && dataStart.time != null && dataEnd.time != null);

        if (heightInterpolation || timeInterpolation) {

            DataItem previousHeightItem = dataStart;
            DataItem previousTimeItem = dataStart;

            DataItem nextHeightItem = null;
            DataItem nextTimeItem = null;

            // Fill the gaps between the first and the last item, using the nearest known values before and after

            for (int i = 1; i < lastIndex; ++i) {

                DataItem dataItem = dataItems.get(i);

                if (heightInterpolation) {
                    // Once the loop reaches the cached next known item, the cache is dropped so a
                    // later gap searches again.
                    if (nextHeightItem == dataItem)
                        nextHeightItem = null;

                    if (Double.isNaN(dataItem.elevation)) {
                        if (nextHeightItem == null) {
                            // Looks ahead once per gap; every item in the same gap reuses the
                            // found item.
                            for (int k = i + 1; k < n; ++k) {
                                DataItem nextItem = dataItems.get(k);
                                if (!Double.isNaN(nextItem.elevation)) {
                                    nextHeightItem = nextItem;
                                    break;
                                }
                            }
                        }

                        if (nextHeightItem != null) {

                            // Interpolate missing value between the two known values, interpolation is done linearly

                            double interpolationRangeStart = previousHeightItem.flatPosition;
                            double interpolationRangeValueStart = previousHeightItem.elevation;
                            double interpolationRange = nextHeightItem.flatPosition - interpolationRangeStart;
                            double interpolationRangeValue = nextHeightItem.elevation - interpolationRangeValueStart;

                            // Example: known 200 m at position 100 and 240 m at 300; an item at
                            // 150 gets factor 0.25 and elevation 210.
                            double factor = (dataItem.flatPosition - interpolationRangeStart) / interpolationRange;
                            double value = interpolationRangeValueStart + (interpolationRangeValue * factor);
                            dataItem.setElevation(value);
                        }

                    } else
                        previousHeightItem = dataItem;
                }

                if (timeInterpolation) {

                    if (nextTimeItem == dataItem)
                        nextTimeItem = null;

                    if (dataItem.time == null) {

                        if (nextTimeItem == null) {
                            for (int k = i + 1; k < n; ++k) {
                                DataItem nextItem = dataItems.get(k);
                                if (nextItem.time != null) {
                                    nextTimeItem = nextItem;
                                    break;
                                }
                            }
                        }

                        if (nextTimeItem != null) {
                            double interpolationRangeStart = previousTimeItem.flatPosition;
                            long interpolationRangeValueStart = previousTimeItem.time.getTime();
                            double interpolationRange = nextTimeItem.flatPosition - interpolationRangeStart;
                            long interpolationRangeValue = nextTimeItem.time.getTime() - interpolationRangeValueStart;

                            double factor = (dataItem.flatPosition - interpolationRangeStart) / interpolationRange;
                            // Times are interpolated by distance, not by index, and the fraction
                            // of milliseconds is truncated to a long.
                            long value = interpolationRangeValueStart + (long) (interpolationRangeValue * factor);
                            dataItem.setTime(new Date(value));
                        }

                    } else
                        previousTimeItem = dataItem;
                }
            }
        }

        return this;
    }

    /**
     * Writes known item elevations back to way points that lack them and returns whether any point
     * changed.
     */
    final boolean applyInterpolatedElevations() {

        boolean changed = false;

        // If real elevations were seen, missing elevations are filled; if only geoid heights were
        // seen, missing geoid heights are filled instead.
        if (dataItems != null && (elevationSeen || geoidHeightSeen)) {

            for (DataItem dataItem : dataItems) {

                if (!Double.isNaN(dataItem.elevation)) {

                    GPXWayPoint wayPoint = dataItem.wayPoint;

                    if (!wayPoint.hasElevation() && elevationSeen) {
                        wayPoint.setElevation(dataItem.elevation);
                        changed = true;
                    } else if (!elevationSeen && !wayPoint.hasGeoidHeight() && geoidHeightSeen) {
                        wayPoint.setGeoidHeight(dataItem.elevation);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }
    
    /**
     * Copies item times into way points without a time and returns whether any point changed.
     */
    final boolean applyInterpolatedTimes() {

        boolean changed = false;

        if (dataItems != null && hasTimeInformation()) {

            for (DataItem dataItem : dataItems) {

                if (dataItem.time != null) {
                    GPXWayPoint wayPoint = dataItem.wayPoint;
                    if (!wayPoint.hasTime()) {
                        wayPoint.setTime(dataItem.time);
                        changed = true;
                    }
                }
            }
        }

        return changed;
    }

    // <editor-fold defaultstate="collapsed" desc=" Basic Helper Functions ">

    private static double calculateSpeed(double lengthInMeters, long durationInMillis) {
        // Meters and milliseconds to km/h: 1000 m in 600,000 ms is 1 km in 1/6 h, so 6 km/h. It
        // returns NaN for a zero or negative duration.
        return (durationInMillis > 0L) ?
                ((lengthInMeters / 1000.0) / ((double) durationInMillis / (1000.0 * 60.0 * 60.0))) : Double.NaN;
    }

    // </editor-fold>
}
