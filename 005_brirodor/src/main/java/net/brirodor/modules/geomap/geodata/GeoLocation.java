package net.brirodor.modules.geomap.geodata;

import java.util.Locale;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.StringTool;

/**
 * Represents a geographical point location (latitude and longitude in degrees).
 */
public final class GeoLocation implements Assignable<GeoLocation>, Duplicatable<GeoLocation>
{

    // =====================================================================================================================
    //  Fields
    // =====================================================================================================================

    /** Number of degrees in a quarter turn (90). */
    private static final double QUARTER_TURN_DEGREES = 90;

    /** Number of degrees in a half turn (180). */
    private static final double HALF_TURN_DEGREES = 180;

    /** Number of degrees in a full turn (360). */
    private static final double FULL_TURN_DEGREES = 360;

    /** Minimum longitude (in degrees) that can be represented by this class. */
    public static final double MIN_LONGITUDE = -HALF_TURN_DEGREES;

    /** Maximum longitude (in degrees) that can be represented by this class. */
    public static final double MAX_LONGITUDE = +HALF_TURN_DEGREES;

    /** Minimum latitude (in degrees) that can be represented by this class. */
    public static final double MIN_LATITUDE = -QUARTER_TURN_DEGREES;

    /** Maximum latitude (in degrees) that can be represented by this class. */
    public static final double MAX_LATITUDE = +QUARTER_TURN_DEGREES;

    /** Minimum number of digits specified after the decimal point; the number of decimal places. */
    public static final int MIN_PRECISION = 1;

    /** Maximum number of digits specified after the decimal point; the number of decimal places. */
    public static final int MAX_PRECISION = 16;

    /** Default number of digits specified after the decimal point; the number of decimal places. */
    public static final int DEF_PRECISION = 8;

    /**
     * Standard deviation sigma associated with rounded double values read from
     * a &quot;representation&quot; stream, and serialized instances of this class.
     */
    public static final double DEF_PRECISION_SIGMA = 1e-08;

    /** The mean radius of the earth in meters. */
    public static final double MEAN_EARTH_RADIUS_METERS = 6.3710088E06;

    /** Earth's radius (in meters) used by the Haversine distance calculations. */
    public static final double HAVERSINE_EARTH_RADIUS_METERS = 6.3710088E06;

    /** The Equatorial or semi-major axis of Earth in meters. */
    public static final double EQUATORIAL_EARTH_RADIUS_METERS = 6.378137E06;

    /** The Polar or semi-minor axis of Earth in meters. */
    public static final double POLAR_EARTH_RADIUS_METERS = 6.3567523E06;

    /** The maximum latitude allowed for use with Mercator projection (in degrees). */
    public static final double MAXIMUM_MERCATOR_LATITUDE_DEGREES = 85.052;

    /** Locale for formatting numbers. (null = no localization, uses period '.' for the decimal point) */
    private static final Locale formatLocale = null;

    /** Longitude (in degrees); negative values imply west, positive values imply east. */
    private double longitude;

    /** Latitude (in degrees); negative values imply south, positive values imply north. */
    private double latitude;

    // =====================================================================================================================
    //  Constructors
    // =====================================================================================================================

    /**
     * Constructs an unspecified (i.e., {@code unknown}) instance of this class.
     */
    public GeoLocation()
    {
    }

    /**
     * Constructs a specified instance of this class.
     * @param pnLongitude initial value for our longitude (in degrees)
     * @param pnLatitude  initial value for our latitude  (in degrees)
     */
    public GeoLocation(final double pnLongitude, final double pnLatitude)
    {
        // Longitude must be set before latitude, because setLatitude shifts the stored longitude
        // by 180 degrees when the latitude wraps over a pole. If the order were reversed,
        // setLongitude would overwrite that shift. For example, (10, 95) becomes latitude 85 and
        // longitude -170.
        setLongitude(pnLongitude);
        setLatitude (pnLatitude);
    }

    /**
     * Constructs a new instance of this class from a QR code string.
     * The current implementation supports QR codes of the form:
     * <b>geo:{@code latitude},{@code longitude}[,altitude]</b>.
     * @param pzQRCodeString a valid QR code string from which to create the instance
     * @throws IllegalFormatException if the specified QR code string is invalid
     */
    public GeoLocation(final String pzQRCodeString) throws IllegalFormatException
    {
        parseQRCodeString(pzQRCodeString);
    }

    /**
     * [COPY/CLONE/DUPLICATE] CONSTRUCTOR.  Creates a new instance of this class, copying its state from an existing instance.
     * @param pGeoLocation instance to copy
     */
    public GeoLocation(final GeoLocation pGeoLocation)
    {
        copyFieldsFrom(pGeoLocation);
    }

    /**
     * [COPY/CLONE/DUPLICATE] METHOD.  Creates a new instance of this class, copying its state from this instance.
     * @return a copy of this instance
     */
    @Override
    public GeoLocation duplicate()
    {
        return new GeoLocation(this);
    }

    /**
     * Copies (assigns) the state of the specified instance to this instance.
     * @param pGeoLocation instance from which to copy
     */
    @Override
    public final void assign(final GeoLocation pGeoLocation)
    {
        // A null argument fails here with a NullPointerException from getClass(). The class is
        // final, so this check only rejects raw-typed misuse.
        if (getClass() != pGeoLocation.getClass())
            throw new ClassCastException("cannot assign "+pGeoLocation.getClass()+" to "+getClass());
        // Self-assignment is a no-op, although copying onto itself would also leave the state
        // unchanged.
        if (pGeoLocation == this)
            return;
        assignUnchecked(pGeoLocation);
    }

    /**
     * Does the actual work of {@link #assign(GeoLocation)}.  This implementation assumes type safety.
     * @param obj instance from which to copy
     */
    private void assignUnchecked(final Object obj)
    {
        final GeoLocation pGeoLocation;
        pGeoLocation = (GeoLocation) obj;
        copyFieldsFrom(pGeoLocation);
    }

    // =====================================================================================================================
    //  Properties
    // =====================================================================================================================

    /**
     * Returns a boolean value indicating whether our point location is at the origin;
     * where both {@link #longitude} and {@link #latitude} are (exactly) zero degrees.
     * @return whether our point is located at the origin
     */
    public final boolean isAtOrigin()
    {
        // This is an exact comparison. A point computed as 1e-15 from the origin is not at the
        // origin; use the overload with a limit for that.
        return (longitude == 0) && (latitude == 0);
    }

    /**
     * Returns a boolean value indicating whether our point location is (practically) at the origin;
     * where both {@link #longitude} and {@link #latitude} are within a specified absolute limit of zero degrees.
     * @param pnLimit absolute limit on the longitude and latitude (should be &gt;= 0.0)
     * @return whether our point is located (practically) at the origin
     */
    public final boolean isAtOrigin(final double pnLimit)
    {
        // Both comparisons are strict, so a limit of 0 or less always gives false.
        return (Math.abs(longitude) < pnLimit) && (Math.abs(latitude) < pnLimit);
    }

    /**
     * Returns our longitude (in degrees).
     * @return degrees of longitude (negative values imply west, positive values imply east)
     */
    public final double getLongitude()
    {
        return longitude;
    }

    /**
     * Sets our longitude (in degrees).
     * @param pnLongitude degrees of longitude (negative values imply west, positive values imply east)
     */
    public final void setLongitude(final double pnLongitude)
    {
        longitude = limitLongitude(pnLongitude);
    }

    /**
     * Limits the passed longitude to the maximum valid longitude in degrees.
     * @param pnLongitude degrees of longitude (negative values imply west, positive values imply east)
     * @return a valid value for our {@link #longitude}
     */
    public static double limitLongitude(final double pnLongitude)
    {
        double nValue;
        // Java's % keeps the sign of the dividend, so negative inputs stay negative here. For
        // example, -190 % 360 is -190, which the next branch then wraps to 170. NaN and infinite
        // inputs come out as NaN.
        nValue = pnLongitude % FULL_TURN_DEGREES;    // nValue is in the range -360.0 through +360.0
        // The comparison is strict, so exactly +180 and -180 are both kept as is. For example, 540
        // gives 180, 190 gives -170 and -540 gives -180.
        if (nValue > HALF_TURN_DEGREES)              // if nValue is in the range +180.0 through +360.0
            nValue -= FULL_TURN_DEGREES;             //      wrap nValue to a value in the range -180.0 through 0.0
        else if (nValue < MIN_LONGITUDE)             // if nValue is in the range -360.0 through -180.0
            nValue += FULL_TURN_DEGREES;             //      wrap nValue to a value in the range 0.0 through +180.0
        return nValue;
    }

    /**
     * Returns our latitude (in degrees).
     * @return degrees of latitude (negative values imply south, positive values imply north)
     */
    public final double getLatitude()
    {
        return latitude;
    }

    /**
     * Sets our latitude (in degrees).
     * @param pnLatitude degrees of latitude (negative values imply south, positive values imply north)
     */
    public final void setLatitude(final double pnLatitude)
    {
        double nValue;
        boolean  bPoleCrossed;
        // limitLongitude is reused here only to wrap the value into -180 through +180 before the
        // pole fold. For example, 450 wraps to 90 and stays as is, while 170 wraps to 170 and then
        // folds to 10.
        nValue = limitLongitude(pnLatitude);            // nValue is in the range -180.0 through +180.0; where +90 = north, -90 = south
        bPoleCrossed = false;

        // [CHECK/FIX] values greater than +90, or less than -90, degrees latitude represent a pole wrap condition.
        // When latitude is wrapped about a pole (e.g., 95.0 degrees wraps to 85.0 degrees, and cross's the north pole)
        // then the corresponding longitude must be adjusted by 180.0 degrees
        // Otherwise (e.g., for 20.0 degrees latitude) the longitude is unchanged
        if (nValue > MAX_LATITUDE) {                   // if nValue exceeds 90 degrees north latitude
            // Folding over the north pole mirrors the value about 90. For example, 95 becomes 85
            // and 180 becomes 0, so the result stays within -90 through +90.
            nValue = HALF_TURN_DEGREES - nValue;       // if nValue exceeds north pole, adjust our latitude to droop south
            bPoleCrossed = true;
        }
        else if (nValue < MIN_LATITUDE) {              // else nValue exceeds 90 degrees south latitude
            // Folding over the south pole mirrors the value about -90. For example, -100 becomes
            // -80.
            nValue = -HALF_TURN_DEGREES - nValue;      // if nValue exceeds south pole, adjust our latitude to droop north
            bPoleCrossed = true;
        }

        // This reads the currently stored longitude, so it depends on longitude having been set
        // already. A longitude of exactly 0 takes the else branch and becomes 180. A longitude of
        // 30 becomes -150.
        if (bPoleCrossed)                      // if droop exceeded polar boundaries
            longitude = limitLongitude(longitude + ((longitude > 0) ? -HALF_TURN_DEGREES : HALF_TURN_DEGREES));

        latitude = nValue;                     // update our latitude to final value which does not exceed polar boundaries
    }

    // =====================================================================================================================
    //  Functional Operators
    // =====================================================================================================================

    /**
     * Calculates the [Haversine] distance between our latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance is
     * the length of an arc between the two locations along an orthodromic ("great circle") route.
     * The Earth is assumed spherical with a radius of {@link GeoLocation#HAVERSINE_EARTH_RADIUS_METERS} meters.
     * Use this method as an alternative to {@link #calculateRectangularDistanceTo(GeoLocation)} for
     * large distances and/or route locations that cross the +180 degrees or -180 degrees
     * longitudes.
     * @param pDstLatLon   destination location
     * @return distance in meters along the great circle between the source and destination locations
     */
    public final double calculateDistanceTo(final GeoLocation pDstLatLon)
    {
        return calculateHaversineDistanceTo(pDstLatLon);
    }

    /**
     * Calculates the [Pythagorean] distance between our latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance is
     * the length of a straight line between the two locations (NOT a "great circle" route).
     * The Earth radius is assumed equal to {@link #MEAN_EARTH_RADIUS_METERS}.
     * @param pDstLatLon   destination  location (in degrees)
     * @return distance in meters of the trajectory defined by connecting the source and destination locations
     *         with a straight line
     */
    public final double calculateRectangularDistanceTo(final GeoLocation pDstLatLon)
    {
        return calculateRectangularDistanceBetween(latitude, longitude, pDstLatLon.latitude, pDstLatLon.longitude);
    }

    /**
     * Calculates the [Pythagorean] distance between the specified northing latitude and easting longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance is
     * the length of a straight line between the two locations -- NOT the length of a non-linear ("curved line" or
     * "great circle") orthodromic route (the shortest distance along a sphere's surface between two points).
     * The Earth radius is assumed equal to {@link #MEAN_EARTH_RADIUS_METERS}.
     * @param pSrcNorthing source location's northing latitude (in degrees)
     * @param pSrcEasting  source location's easting longitude (in degrees)
     * @param pDstNorthing destination location's northing latitude (in degrees)
     * @param pDstEasting  destination location's easting longitude (in degrees)
     * @return distance in meters of the trajectory defined by connecting the source and destination coordinates
     *         (expressed as northing and easting, or latitude and longitude, in degrees) with a straight line
     */
    public static double calculateRectangularDistanceBetween(final double pSrcNorthing, final double pSrcEasting, final double pDstNorthing, final double pDstEasting)
    {
        double srcLat;      // convert source northing to radians
        srcLat = Math.toRadians(pSrcNorthing);

        double dstLat;      // convert destination northing to radians
        dstLat = Math.toRadians(pDstNorthing);

        double x, y, avgLat;

        // Note:  A simple PROBLEMATIC form for computing difference between two longitudes is:
        //                 lonDiff = destLon - originLon;
        //        However, that is not a sufficient form because it ignores domain looping problems, i.e.,
        //        the inherent relationship between 0 degrees longitude and the 180 degrees longitude.
        //        Longitudes exceeding are wrapped about the 180 degree line.

        x = Math.toRadians(angularDifference(pSrcEasting, pDstEasting));

        // Scaling the longitude difference by the cosine of the mean latitude converts degrees of
        // longitude into a comparable arc length. At 60 degrees latitude, a 1 degree longitude
        // difference counts as half a degree.
        avgLat = (srcLat + dstLat) / 2.0d;                // fudge to shrink X for higher latitudes (avgLat);

        x *= Math.cos(avgLat);

        y = dstLat - srcLat;

        // This is a flat-plane approximation; the result equals R times the angle in radians. For
        // example, 1 degree of latitude at the same longitude gives about 111195 meters.
        return (MEAN_EARTH_RADIUS_METERS * Math.sqrt((x * x) + (y * y)));
    }

    /**
     * Returns the absolute difference between the specified source longitude and destination longitude.
     * Unlike simple subtraction this function correctly handles all longitude pairs from -180.0 to +180.0 degrees.
     * @param pSrcLong source longitude (-180.0 to +180.0 degrees)
     * @param pDstLong destination longitude (-180.0 to +180.0 degrees)
     * @return absolute difference between the specified longitude pair (0.0 to 180.0 degrees)
     */
    private static double angularDifference(final double pSrcLong, final double pDstLong)
    {
        double nAngle;
        // This assumes both inputs already lie within -180 through +180, so the raw difference is
        // at most 360. For example, 170 and -170 give 340, which becomes 20.
        nAngle = Math.abs(pDstLong - pSrcLong);     // get absolute angular difference [in all four quadrants]
        if (nAngle > HALF_TURN_DEGREES)             // if angular difference is more than 180 degrees
            nAngle = FULL_TURN_DEGREES - nAngle;    // compute smallest angle (less than 180 degrees)
        return nAngle;
    }

    /**
     * Calculates the spherical distance between our latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance
     * is the length of an arc between the two locations along the orthodromic (great circle)
     * route.  The Earth is assumed spherical with a radius of {@link GeoLocation#MEAN_EARTH_RADIUS_METERS} meters.
     * @param pDstLatLon   destination location
     * @return distance in meters along the great circle between the source and destination locations
     */
    public final double calculateSphericalDistanceTo(final GeoLocation pDstLatLon)
    {
        return calculateSphericalDistanceBetween(latitude, longitude, pDstLatLon.latitude, pDstLatLon.longitude);
    }

    /**
     * Calculates the spherical distance between the specified source latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance is the length of
     * the arc (orthodromic route -- the shortest distance between two points on the surface of a sphere)
     * between the two locations.  The Earth is assumed spherical with a radius of {@link GeoLocation#MEAN_EARTH_RADIUS_METERS} meters.
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pDstLatitude  destination location's latitude  (in degrees)
     * @param pDstLongitude destination location's longitude (in degrees)
     * @return distance in meters of the trajectory defined by connecting the source and destination locations
     *         (expressed as longitudes and latitudes) with an arc
     */
    public static double calculateSphericalDistanceBetween(final double pSrcLatitude, final double pSrcLongitude, final double pDstLatitude, final double pDstLongitude)
    {
        double srcLat;      // convert source degrees latitude to radians
        srcLat = Math.toRadians(pSrcLatitude ); // NOTE: West and South are negative values, East and North are positive values

        double dstLat;      // convert destination degrees latitude to radians
        dstLat = Math.toRadians(pDstLatitude );

        double deltaLon;
        // No wrapping is applied here. This is unlike the rectangular form, but cos(deltaLon)
        // gives the same value for d and 360 minus d.
        deltaLon = Math.toRadians(pDstLongitude - pSrcLongitude);

        double nCentralAngle;
        nCentralAngle = (Math.sin(srcLat) * Math.sin(dstLat)) +
                        (Math.cos(srcLat) * Math.cos(dstLat) * Math.cos(deltaLon));    // NOTE: West and South are negative values, East and North are positive values
        // Math.acos returns 0 through pi, so the result lies in the range 0 through about 20015 km
        // (half the circumference) for this radius.
        nCentralAngle = Math.acos(Math.max(-1.0, Math.min(1.0, nCentralAngle)));
        return MEAN_EARTH_RADIUS_METERS * nCentralAngle;
    }

    /**
     * Calculates the [Haversine] distance between our latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance
     * is the length of an arc between the two locations along the orthodromic (great circle)
     * route.  The Earth is assumed spherical with a radius of {@link GeoLocation#HAVERSINE_EARTH_RADIUS_METERS} meters.
     * @param pDstLatLon   destination location
     * @return distance in meters along the great circle between the source and destination locations
     */
    public final double calculateHaversineDistanceTo(final GeoLocation pDstLatLon)
    {
        return calculateHaversineDistanceBetween(latitude, longitude, pDstLatLon.latitude, pDstLatLon.longitude);
    }

    /**
     * Calculates the [Haversine] distance between the specified source latitude and longitude (in degrees)
     * and the specified destination latitude and longitude (in degrees).  The distance is the length of
     * the arc (orthodromic route -- the shortest distance between two points on the surface of a sphere)
     * between the two locations.  The Earth is assumed spherical with a radius of {@link GeoLocation#HAVERSINE_EARTH_RADIUS_METERS} meters.
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pDstLatitude  destination location's latitude  (in degrees)
     * @param pDstLongitude destination location's longitude (in degrees)
     * @return distance in meters of the trajectory defined by connecting the source and destination locations
     *         (expressed as longitudes and latitudes) with an arc
     */
    public static double calculateHaversineDistanceBetween(final double pSrcLatitude, final double pSrcLongitude, final double pDstLatitude, final double pDstLongitude)
    {
        double srcLat;      // convert source degrees latitude to radians
        srcLat = Math.toRadians(pSrcLatitude );

        double dstLat;      // convert destination degrees latitude to radians
        dstLat = Math.toRadians(pDstLatitude );

        double deltaLat, deltaLon;  // if +: west to east, if -: east to west
        deltaLat = Math.toRadians(pDstLatitude  - pSrcLatitude );
        deltaLon = Math.toRadians(pDstLongitude - pSrcLongitude);

        double nCentralAngle;
        // This is the haversine term a. sqrt(a) is the sine of half the central angle, which is
        // why the result below is multiplied by 2R.
        nCentralAngle = (haversine(deltaLat) + (Math.cos(srcLat) * Math.cos(dstLat) * haversine(deltaLon)));
        nCentralAngle = Math.asin(Math.sqrt(nCentralAngle));
        // Two points 180 degrees apart on the equator give a equal to 1 and asin(1) equal to pi/2.
        // The distance is then 2R times pi/2, which is about 20015 km.
        return (2 * HAVERSINE_EARTH_RADIUS_METERS) * nCentralAngle;
    }

    /**
     * Calculates the specified angle's &quot;haversine&quot;.
     * <BR><HR style='width:40%'>
     * <PRE>
     * <SPAN STYLE='FONT-FAMILY:Courier;FONT-SIZE:10pt'><B>
     *     haversine(<I>angle</I>) = sin(<I>angle</I>/2)^2
     * </B></SPAN>
     * </PRE>
     * <HR style='width:40%'>
     * @param alpha the angle (in radians) to compute haversin
     * @return  haversine value [0.0 to +1.0]
     */
    private static double haversine(final double alpha)
    {
        double nValue;
        nValue = Math.sin(alpha / 2);
        // Squaring keeps the value in 0 through 1 for any angle, so the sign of a delta does not
        // matter.
        return (nValue*nValue);
    }

    /**
     * Calculates the point located at the specified fraction of the great circle route between two locations.
     * @param pSrcLatLon source location
     * @param pDstLatLon destination location
     * @param pnFraction fraction of the route (0.0 = source, 1.0 = destination)
     * @return the intermediate point
     */
    public static GeoLocation calculateIntermediatePointBetween(final GeoLocation pSrcLatLon, final GeoLocation pDstLatLon, final double pnFraction)
    {
        return calculateIntermediatePointBetween(pSrcLatLon.latitude, pSrcLatLon.longitude, pDstLatLon.latitude, pDstLatLon.longitude, pnFraction);
    }

    /**
     * Calculates the point located at the specified fraction of the great circle route between
     * the specified source and destination latitudes and longitudes (in degrees).
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pDstLatitude  destination location's latitude  (in degrees)
     * @param pDstLongitude destination location's longitude (in degrees)
     * @param pnFraction    fraction of the route (0.0 = source, 1.0 = destination)
     * @return the intermediate point
     */
    public static GeoLocation calculateIntermediatePointBetween(final double pSrcLatitude, final double pSrcLongitude, final double pDstLatitude, final double pDstLongitude, final double pnFraction)
    {
        double srcLat, srcLon;      // convert source degrees latitude and longitude to radians
        srcLat = Math.toRadians(pSrcLatitude );
        srcLon = Math.toRadians(pSrcLongitude);

        double dstLat, dstLon;      // convert destination degrees latitude and longitude to radians
        dstLat = Math.toRadians(pDstLatitude );
        dstLon = Math.toRadians(pDstLongitude);

        double nFraction;
        // The fraction is taken from ArgumentTool.valueInRange with bounds 0.0 through 1.0, so
        // fractions outside the route are handled there rather than extrapolated.
        nFraction = ArgumentTool.valueInRange(pnFraction, 0.0, 1.0, "pnFraction");

        double nDistance;
        nDistance = calculateHaversineDistanceBetween(pSrcLatitude, pSrcLongitude, pDstLatitude, pDstLongitude);
        // This returns early because sin(0) would make both weights divide by zero. The threshold
        // is DEF_PRECISION_SIGMA in meters, not degrees.
        if (nDistance < DEF_PRECISION_SIGMA)        // locations coincide; the source is the answer
            return new GeoLocation(pSrcLongitude, pSrcLatitude);

        double nAngularDistance, nSinDistance;
        // This undoes the radius multiplication to get the central angle in radians. Both use
        // HAVERSINE_EARTH_RADIUS_METERS, so the radius cancels out.
        nAngularDistance = nDistance / HAVERSINE_EARTH_RADIUS_METERS;
        nSinDistance     = Math.sin(nAngularDistance);

        double cosSrcLat, cosSrcLon, cosDstLat, cosDstLon;
        cosSrcLat = Math.cos(srcLat);
        cosSrcLon = Math.cos(srcLon);
        cosDstLat = Math.cos(dstLat);
        cosDstLon = Math.cos(dstLon);

        double sinSrcLat, sinSrcLon, sinDstLat, sinDstLon;
        sinSrcLat = Math.sin(srcLat);
        sinSrcLon = Math.sin(srcLon);
        sinDstLat = Math.sin(dstLat);
        sinDstLon = Math.sin(dstLon);

        double srcWeight, dstWeight;                // spherical linear interpolation weights
        // These are spherical interpolation weights. A fraction of 0 gives weights 1 and 0, which
        // returns the source. A fraction of 1 gives 0 and 1, which returns the destination.
        srcWeight = Math.sin((1.0 - nFraction) * nAngularDistance) / nSinDistance;
        dstWeight = Math.sin(nFraction * nAngularDistance) / nSinDistance;

        double x, y, z;
        // The two points are converted to unit-sphere Cartesian vectors and blended. The blended
        // vector is then turned back into latitude and longitude below.
        x = srcWeight * cosSrcLat * cosSrcLon + dstWeight * cosDstLat * cosDstLon;
        y = srcWeight * cosSrcLat * sinSrcLon + dstWeight * cosDstLat * sinDstLon;
        z = srcWeight * sinSrcLat + dstWeight * sinDstLat;

        double midLat, midLon;
        // atan2 against the horizontal length gives a latitude within -90 through +90 without
        // dividing by the vector length.
        midLat = Math.atan2(z, Math.sqrt(x * x + y * y));
        // atan2 gives a longitude in -180 through +180, so the constructor's wrap leaves it
        // unchanged.
        midLon = Math.atan2(y, x);

        double nLatitude, nLongitude;
        nLatitude  = Math.toDegrees(midLat);
        nLongitude = Math.toDegrees(midLon);
        return new GeoLocation(nLongitude, nLatitude);
    }

    /**
     * Calculates the initial bearing (in degrees) of the great circle route from the source to the destination.
     * @param pSrcLatLon source location
     * @param pDstLatLon destination location
     * @return initial bearing (0.0 to 360.0 degrees)
     */
    public static double calculateInitialBearing(final GeoLocation pSrcLatLon, final GeoLocation pDstLatLon)
    {
        return calculateInitialBearing(pSrcLatLon.latitude, pSrcLatLon.longitude, pDstLatLon.latitude, pDstLatLon.longitude);
    }

    /**
     * Calculates the initial bearing (in degrees) of the great circle route from the specified
     * source latitude and longitude to the specified destination latitude and longitude (in degrees).
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pDstLatitude  destination location's latitude  (in degrees)
     * @param pDstLongitude destination location's longitude (in degrees)
     * @return initial bearing (0.0 to 360.0 degrees)
     */
    public static double calculateInitialBearing(final double pSrcLatitude, final double pSrcLongitude, final double pDstLatitude, final double pDstLongitude)
    {
        double srcLat, srcLon, dstLat;
        srcLat = Math.toRadians(pSrcLatitude );
        srcLon = Math.toRadians(pSrcLongitude);
        dstLat = Math.toRadians(pDstLatitude );

        double deltaLon;
        // The longitude difference is not wrapped. sin and cos are periodic, so 350 and -10
        // degrees give the same bearing.
        deltaLon = Math.toRadians(pDstLongitude) - srcLon;

        double cosSrcLat, cosDstLat, sinSrcLat, sinDstLat;
        cosSrcLat = Math.cos(srcLat);
        cosDstLat = Math.cos(dstLat);
        sinSrcLat = Math.sin(srcLat);
        sinDstLat = Math.sin(dstLat);

        double nBearing;
        // Bearings are measured clockwise from north. The east component is
        // sin(deltaLon)·cos(dstLat), and the north component is the second argument.
        nBearing = Math.toDegrees(Math.atan2(Math.sin(deltaLon) * cosDstLat,
                                             cosSrcLat * sinDstLat - sinSrcLat * cosDstLat * Math.cos(deltaLon)));
        // atan2 returns -180 through +180, which is shifted here into the range 0 through 360. For
        // example, -90 (west) becomes 270.
        return (nBearing >= 0) ? nBearing : nBearing + FULL_TURN_DEGREES;
    }

    /**
     * Calculates the final bearing (in degrees) of the great circle route from the source to the destination.
     * @param pSrcLatLon source location
     * @param pDstLatLon destination location
     * @return final bearing (0.0 to 360.0 degrees)
     */
    public static double calculateFinalBearing(final GeoLocation pSrcLatLon, final GeoLocation pDstLatLon)
    {
        return calculateFinalBearing(pSrcLatLon.latitude, pSrcLatLon.longitude, pDstLatLon.latitude, pDstLatLon.longitude);
    }

    /**
     * Calculates the final bearing (in degrees) of the great circle route from the specified
     * source latitude and longitude to the specified destination latitude and longitude (in degrees);
     * the reverse of the initial bearing from the destination back to the source.
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pDstLatitude  destination location's latitude  (in degrees)
     * @param pDstLongitude destination location's longitude (in degrees)
     * @return final bearing (0.0 to 360.0 degrees)
     */
    public static double calculateFinalBearing(final double pSrcLatitude, final double pSrcLongitude, final double pDstLatitude, final double pDstLongitude)
    {
        double nBearing;
        // The final bearing is the reverse of the initial bearing from destination back to source.
        // For example, a reverse bearing of 270 gives 450, which the next line maps to 90.
        nBearing = calculateInitialBearing(pDstLatitude, pDstLongitude, pSrcLatitude, pSrcLongitude) + HALF_TURN_DEGREES;
        // The input is 180 through 540 here, and a single subtraction brings it back into the
        // range 0 through 360.
        return (nBearing < FULL_TURN_DEGREES) ? nBearing : nBearing - FULL_TURN_DEGREES;
    }

    /**
     * Calculates the destination reached by travelling the specified distance along a great circle
     * from the specified location with the specified initial bearing.
     * @param pSrcLatLon source location
     * @param pnDistance distance to travel (in meters)
     * @param pnBearing  initial bearing (in degrees)
     * @return the destination location
     */
    public static GeoLocation calculateDestination(final GeoLocation pSrcLatLon, final double pnDistance, final double pnBearing)
    {
        return calculateDestination(pSrcLatLon.latitude, pSrcLatLon.longitude, pnDistance, pnBearing);
    }

    /**
     * Calculates the destination reached by travelling the specified distance along a great circle
     * from the specified latitude and longitude (in degrees) with the specified initial bearing.
     * @param pSrcLatitude  source location's latitude  (in degrees)
     * @param pSrcLongitude source location's longitude (in degrees)
     * @param pnDistance    distance to travel (in meters)
     * @param pnBearing     initial bearing (in degrees)
     * @return the destination location
     */
    public static GeoLocation calculateDestination(final double pSrcLatitude, final double pSrcLongitude, final double pnDistance, final double pnBearing)
    {
        double srcLat, srcLon;
        srcLat = Math.toRadians(pSrcLatitude );
        srcLon = Math.toRadians(pSrcLongitude);

        double nAngularDistance, sinDistance, cosDistance;
        // Distance is divided by the mean radius. This is numerically the same as
        // HAVERSINE_EARTH_RADIUS_METERS, so distances from the haversine methods round-trip.
        nAngularDistance = pnDistance / MEAN_EARTH_RADIUS_METERS;
        sinDistance      = Math.sin(nAngularDistance);
        cosDistance      = Math.cos(nAngularDistance);

        double bearing, sinBearing, cosBearing;
        bearing    = Math.toRadians(pnBearing);
        sinBearing = Math.sin(bearing);
        cosBearing = Math.cos(bearing);

        double sinSrcLat, cosSrcLat;
        sinSrcLat = Math.sin(srcLat);
        cosSrcLat = Math.cos(srcLat);

        double sinDstLat, dstLat, dstLon;
        sinDstLat = sinSrcLat * cosDistance + cosSrcLat * sinDistance * cosBearing;
        dstLat    = Math.asin(sinDstLat);
        // dstLon is not normalized here. It may exceed ±pi, and the constructor's setLongitude
        // wraps it into -180 through +180 degrees.
        dstLon    = srcLon + Math.atan2(sinBearing * sinDistance * cosSrcLat, cosDistance - sinSrcLat * sinDstLat);
        // The arguments are (longitude, latitude), in the constructor's order, not the (latitude,
        // longitude) order used by the calculation methods.
        return new GeoLocation(Math.toDegrees(dstLon), Math.toDegrees(dstLat));
    }

    /**
     * Extrapolates the next point of a route by continuing from the current location with the same
     * distance and the final bearing of the leg from the previous location to the current location.
     * @param pPreviousLatLon previous location
     * @param pCurrentLatLon  current location
     * @return the extrapolated next location
     */
    public static GeoLocation extrapolateNextPoint(final GeoLocation pPreviousLatLon, final GeoLocation pCurrentLatLon)
    {
        // The leg's own length is repeated, continuing along the final bearing of the previous
        // leg. This gives a point roughly as far beyond the current point as the previous point
        // was behind it.
        return calculateDestination(pCurrentLatLon,
                calculateHaversineDistanceBetween(pPreviousLatLon.latitude, pPreviousLatLon.longitude, pCurrentLatLon.latitude, pCurrentLatLon.longitude),
                calculateFinalBearing(pPreviousLatLon.latitude, pPreviousLatLon.longitude, pCurrentLatLon.latitude, pCurrentLatLon.longitude));
    }

    // =====================================================================================================================
    //  Equivalence Helpers
    // =====================================================================================================================

    /**
     * Returns a boolean value indicating whether our point location is roughly equivalent to
     * the specified point location, using {@link #DEF_PRECISION_SIGMA} degrees as the limit.
     * @param pPointLatLon a longitude/latitude point (in degrees)
     * @return whether our point is equivalent to the specified point within the default tolerance
     */
    public final boolean isEquivalent(final GeoLocation pPointLatLon)
    {
        return isEquivalent(pPointLatLon, DEF_PRECISION_SIGMA);
    }

    /**
     * Returns a boolean value indicating whether our point location is roughly equivalent to
     * the specified point location.  Two point locations are roughly equivalent if the absolute value of
     * the difference between their longitudes and latitudes are both (strictly) less than {@code pnLimit}
     * degrees.
     * @param pPointLatLon a longitude/latitude point (in degrees)
     * @param pnLimit  tolerance (in degrees)
     * @return {@code true} if our point is equivalent to the specified point within the specified tolerance
     */
    public final boolean isEquivalent(final GeoLocation pPointLatLon, final double pnLimit)
    {
        // Both differences must be strictly under the limit. No wrapping is done, so 180 and -180
        // degrees longitude are not equivalent.
        return ((Math.abs(this.longitude - pPointLatLon.longitude) < pnLimit) &&
                (Math.abs(this.latitude  - pPointLatLon.latitude ) < pnLimit));
    }

    // =====================================================================================================================
    //  Equality and Hashing
    // =====================================================================================================================

    /**
     * Indicates whether some other object is "equal to" this one.
     * Two instances of this class are equal if any only if they both have the same coordinates.
     * @param obj the reference object with which to compare
     * @return {@code true} if the objects are equal
     */
    @Override
    public final boolean equals(final Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        return isSameCoordinates(obj);
    }

    /**
     * Compares the coordinates of (i.e., longitude and latitude) of this instance
     * with the coordinates of the specified object.
     * @param obj reference object with which the coordinates are compared
     * @return {@code true} if this object has the same coordinates as the obj argument; {@code false} otherwise
     */
    private boolean isSameCoordinates(final Object obj)
    {
        final GeoLocation pLocation;
        pLocation = (GeoLocation) obj;
        // This is an exact double comparison, unlike isEquivalent. Two points that differ only by
        // rounding are not equal.
        return (longitude == pLocation.longitude) &&
               (latitude  == pLocation.latitude);
    }

    /**
     * Returns hash code value computed from this object's state.
     * Two instances of this class, that represent the same latitude and longitude (in degrees), will produce the same hash code.
     * @return a computed hash code value for this object
     * @see #equals(Object)
     */
    @Override
    public final int hashCode()
    {
        // The class hash is mixed in to match equals, which requires the same class.
        return HashTool.combine(getClass().hashCode(), computeCoordinateHash());
    }

    /**
     * Computes a hash for our {@link #longitude} and {@link #latitude}
     * @return hash code for our longitude and latitude
     */
    private int computeCoordinateHash()
    {
        return HashTool.combine(HashTool.compute(longitude), HashTool.compute(latitude));
    }

    // =====================================================================================================================
    //  Formatting
    // =====================================================================================================================

    /**
     * Limits the specified number of digits after the decimal point; the number of decimal places.
     * @param pnPrecision number of digits to bound
     * @return number of digits, bounded by {@link #MIN_PRECISION} and {@link #MAX_PRECISION}
     */
    static final int limitPrecision(final int pnPrecision)
    {
        // This clamps into 1 through 16. For example, 0 gives 1 and 20 gives 16.
        return Math.min(MAX_PRECISION, Math.max(MIN_PRECISION, pnPrecision));
    }

    /**
     * Returns a String representation of our latitude and longitude (in degrees) as formatted by {@link #DEF_PRECISION}.
     * @return String representation for this instance in the form "lat=<I>nLatitude</I>,lon=<I>nLongitude</I>"
     */
    public final String formatLatLonString()
    {
        return formatLatLonString(DEF_PRECISION);
    }

    /**
     * Returns a String representation of our latitude and longitude (in degrees).
     * @param pnPrecision format precision (number of decimal places)
     * @return String representation for this instance in the form "lat=<I>nLatitude</I>,lon=<I>nLongitude</I>"
     */
    public final String formatLatLonString(final int pnPrecision)
    {
        final int precision;
        String sLongitude, sLatitude;
        precision = limitPrecision(pnPrecision);
        // A null locale means String.format applies no localization, so the decimal separator is
        // always '.'. This keeps the output parseable by Double.parseDouble.
        sLongitude  = String.format(formatLocale, "%1."+precision+"f", this.longitude);
        sLatitude   = String.format(formatLocale, "%1."+precision+"f", this.latitude );
        // Trailing zeros are removed after fixed-point formatting. For example, 12.50000000
        // becomes shorter; the exact form depends on StringTool.trimTrailingZeros.
        sLongitude  = StringTool.trimTrailingZeros(sLongitude);
        sLatitude   = StringTool.trimTrailingZeros(sLatitude );

        StringBuilder formatted = new StringBuilder();
        formatted.append("lat=");
        formatted.append(sLatitude );
        formatted.append(",");
        formatted.append("lon=");
        formatted.append(sLongitude);
        return formatted.toString();
    }

    /**
     * Returns QR code string representing our latitude and longitude (in degrees) as formatted by {@link #DEF_PRECISION}.
     * @return QR code string of the form: "geo:<I>latitude</I>,<I>longitude</I>"
     */
    public final String formatQRCodeString()
    {
        return formatQRCodeString(DEF_PRECISION);
    }

    /**
     * Returns QR code string representing our latitude and longitude (in degrees).
     * @param pnPrecision format precision (number of decimal places)
     * @return QR code string of the form: "geo:<I>latitude</I>,<I>longitude</I>"
     */
    public final String formatQRCodeString(final int pnPrecision)
    {
        final int precision;
        String sLongitude, sLatitude;
        precision = limitPrecision(pnPrecision);
        // The same fixed locale and trimming are used as for formatLatLonString, so the output can
        // be read back by parseQRCodeString.
        sLongitude  = String.format(formatLocale, "%1."+precision+"f", this.longitude);
        sLatitude   = String.format(formatLocale, "%1."+precision+"f", this.latitude );
        sLongitude  = StringTool.trimTrailingZeros(sLongitude);
        sLatitude   = StringTool.trimTrailingZeros(sLatitude );

        StringBuilder formatted = new StringBuilder();
        formatted.append("geo:");
        // Latitude comes first in the geo: form, which is the reverse of the constructor's
        // (longitude, latitude) order.
        formatted.append(sLatitude );
        formatted.append(",");
        formatted.append(sLongitude);
        return formatted.toString();
    }

    /**
     * Parses the specified string representation of a QR code geo location.
     * The current implementation supports QR codes of the form:
     * <b>geo:{@code latitude},{@code longitude}[,altitude]</b>; the optional altitude is ignored.
     * @param pzQRCodeString a valid QR code string from which to define this instance
     * @throws IllegalFormatException if the specified QR code string is invalid
     */
    public final void parseQRCodeString(final String pzQRCodeString) throws IllegalFormatException
    {
        // define the QR code string prefix

        final String SPECIFIER_PREFIX = "geo:";
        String sValue;
        int        nValue;
        String[]   vComponents;
        final char SEPARATOR = ',';

        if (pzQRCodeString == null)
            throw new IllegalFormatException("null is not a valid QR code geo location");

        sValue = pzQRCodeString.trim();
        if (sValue.length() == 0)
            throw new IllegalFormatException("an empty string is not a valid QR code geo location");

        // The prefix check is case-sensitive, so "GEO:" is rejected.
        if (!sValue.startsWith(SPECIFIER_PREFIX))
            throw new IllegalFormatException("QR code geo location must start with '"+SPECIFIER_PREFIX+"'");

        sValue = sValue.substring(SPECIFIER_PREFIX.length()).trim();

        // if the QR code data is enclosed in parentheses, remove those parenthesis
        if (sValue.startsWith("(") && sValue.endsWith(")"))
            sValue = sValue.substring(1, sValue.length()-1).trim();

        if (sValue.length() == 0)
            throw new IllegalFormatException("QR code geo location may not have empty data");

        // The comma is escaped because split takes a regular expression. Trailing empty strings
        // are dropped by split, so "geo:1,2," counts as two components.
        vComponents = sValue.split("\\"+SEPARATOR);
        // An empty component in the middle, as in "geo:1,,2", still counts and then fails number
        // parsing below.
        if ((vComponents.length < 2) || (vComponents.length > 3))
            throw new IllegalFormatException("QR code geo location data must consist of 2 or 3 comma separated values");

        // convert string values into numeric latitude and longitude values
        try
        {
            double val;
            for (nValue = 0; nValue < vComponents.length; nValue++)
            {
                sValue = vComponents[nValue].trim();
                vComponents[nValue] = sValue;  // assign the trimmed component
            }

            int ndx=0;
            // The QR form lists latitude first. It is parsed into val and held back so that
            // longitude can be set first. setLatitude may then apply its pole-crossing 180 degree
            // shift to that longitude instead of having it overwritten.
            val = Double.parseDouble(vComponents[ndx++]);
            setLongitude(Double.parseDouble(vComponents[ndx++]));
            // A third (altitude) component, if present, is trimmed above but never parsed, so it
            // is not checked as a number.
            setLatitude(val);
        }
        catch (NumberFormatException e)
        {
            // NumberFormatException is wrapped so that callers only need to handle
            // IllegalFormatException.
            throw new IllegalFormatException("QR code geo location data contains invalid number: "+e.getMessage(), e);
        }
    }

    /**
     * Returns a String representation of our latitude and longitude (in degrees).
     * @return String representation for this instance in the form "lat=<I>nLatitude</I>,lon=<I>nLongitude</I>"
     */
    @Override
    public String toString()
    {
        // This prints full Double precision with no rounding or zero trimming, unlike
        // formatLatLonString.
        return "lat=" + latitude + ",lon=" + longitude;
    }

    /**
     * Copies the fields from the specified instance to this instance.
     * @param pGeoLocation instance from which to copy
     */
    private void copyFieldsFrom(final GeoLocation pGeoLocation)
    {
        // Fields are copied directly, bypassing the setters. The source's values were already
        // normalized, and going through setLatitude could shift the longitude again.
        this.longitude = pGeoLocation.longitude;
        this.latitude  = pGeoLocation.latitude;
    }

}
