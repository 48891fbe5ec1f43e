/*
 * Wraps one GPX point element and exposes its coordinates, elevation, time and geoid height
 * through cached fields that are filled lazily from the DOM on first read and written back to the
 * element on each set. Location comes from the lon and lat attributes, and the other values come
 * from child elements; a null field means the value has not been read yet. Getters return copies
 * or primitives, so callers cannot alter the cache. copyXmlData empties every cache so that the
 * next read parses the copied XML again. interpolate and extrapolate derive this point's values
 * from two other points.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import java.util.Date;

import net.brirodor.modules.geomap.geodata.GeoLocation;

import org.w3c.dom.Element;

/**
 * Individual GPX way point tag.
 */
public final class GPXWayPoint extends GPXDescriptionItem {

  /**
   * Parsed lon/lat pair; null until loadLocation or setLocation fills it.
   */
  private GeoLocation location;
  /**
   * Null means not yet read; after loading, NaN marks a point without an ele value, which is how
   * hasElevation tells absence apart.
   */
  private Double elevation;
  private Date time;
  private Double geoidHeight;

  GPXWayPoint(final Element pElement) {
    super(pElement);
  }

  @Override
  public final GPXItemKind getKind() {
    return GPXItemKind.POINT;
  }

  @Override
  public final void visit(final GPXItemVisitor pVisitor) {
    pVisitor.visitWayPoint(this);
  }
  
  @Override
  public final boolean isCopyDataSupported() {
    return true;
  }
  
  @Override
  void copyXmlData(final GPXItem pSource) {
    super.copyXmlData(pSource);
    // Cleared so every getter reads the XML just copied from pSource again instead of returning
    // this point's old values.
    this.location = null;
    this.elevation = null;
    this.time = null;
    this.geoidHeight = null;
  }
  
  @Override
  protected boolean hasEquivalentData(final GPXItem pOther) {
    // The cast assumes the caller passes a way point; getter values are compared, so an absent
    // elevation or geoid height reads as 0 on both sides.
    final GPXWayPoint other = (GPXWayPoint) pOther;
    return (super.hasEquivalentData(other))
        && (areEquivalent(loadLocation(), other.loadLocation()))
        && (areEquivalent(getElevation(), other.getElevation()))
        && (areEquivalent(getTime(), other.getTime()))
        && (areEquivalent(getGeoidHeight(), other.getGeoidHeight()));
  }
  
  public final double getLongitude() {
    return loadLocation().getLongitude();
  }

  public final void setLongitude(final double pLongitude) {
    loadLocation().setLongitude(pLongitude);
    saveLocationAttributes();
  }

  public final double getLatitude() {
    return loadLocation().getLatitude();
  }

  public final void setLatitude(final double pLatitude) {
    loadLocation().setLatitude(pLatitude);
    saveLocationAttributes();
  }

  public final GeoLocation getLocation() {
    // A copy, so edits by the caller reach neither the cache nor the lon/lat attributes; only the
    // setters change those.
    return loadLocation().duplicate();
  }

  /**
   * Package-private live reference that spares distance code a copy per point; modifying it would
   * change the cache without rewriting the lon/lat attributes.
   */
  final GeoLocation peekLocation() {
    return loadLocation();
  }

  public final void setLocation(final GeoLocation pLocation) {
    // With no cache yet, the argument is copied rather than kept, so later changes to pLocation do
    // not leak in; otherwise its values are assigned into the existing instance.
    if (this.location == null) {
      this.location = pLocation.duplicate();
    } else {
      this.location.assign(pLocation);
    }
    saveLocationAttributes();
  }

  private GeoLocation loadLocation() {
    if (this.location == null) {
      // Double.parseDouble throws NumberFormatException if the attribute does not hold a number.
      final double lon = Double.parseDouble(getElement().getAttribute("lon"));
      final double lat = Double.parseDouble(getElement().getAttribute("lat"));
      this.location = new GeoLocation(lon, lat);
    }
    return this.location;
  }
  
  private void saveLocationAttributes() {
    // Both attributes are rewritten from the cache after each location change, so the DOM matches
    // what the getters return.
    getElement().setAttribute("lon", formatDouble(this.location.getLongitude()));
    getElement().setAttribute("lat", formatDouble(this.location.getLatitude()));
  }
  
  public final boolean hasElevation() {
    // The call fills the field, so the NaN check below never sees null.
    getElevation(); // force loading
    return (!this.elevation.isNaN());
  }
  
  public final double getElevation() {
    if (this.elevation == null) {
      this.elevation = getChildDouble("ele");
    }
    // A missing elevation reads as 0; hasElevation tells it apart from a real 0.
    return (this.elevation.isNaN()) ? 0 : this.elevation.doubleValue();
  }

  public final void setElevation(final Double pElevation) {
    this.elevation = setChildDouble("ele", pElevation, GPXFormat.ELEVATION);
  }

  public final boolean hasTime() {
    getTime(); // force loading
    return (this.time != null);
  }

  public final Date getTime() {
    if (this.time == null) {
      this.time = getChildDate("time");
    }
    // Returns a copy so the caller cannot alter the cached Date.
    return (this.time == null) ? null : new Date(this.time.getTime());
  }

  public final void setTime(final Date pTimeStamp) {
    this.time = setChildDate("time", pTimeStamp, GPXFormat.TIME);
  }

  public final boolean hasGeoidHeight() {
    getGeoidHeight(); // force loading
    return (!this.geoidHeight.isNaN());
  }

  public final double getGeoidHeight() {
    if (this.geoidHeight == null) {
      this.geoidHeight = getChildDouble("geoidheight");
    }
    return (this.geoidHeight.isNaN()) ? 0 : this.geoidHeight.doubleValue();
  }

  public final void setGeoidHeight(final Double pGeoidHeight) {
    this.geoidHeight = setChildDouble("geoidheight", pGeoidHeight, GPXFormat.GEOID_HEIGHT);
  }

  /**
   * Returns either elevation or geoid height information, preferring elevation.
   * If both are undefined or equal to zero, the method returns <code>null</code>.
   */
  public final Double getDefinedElevationOrGeoidHeight() {
    // Example: elevation 0 and geoid height 45.2 yield 45.2, because a zero elevation counts as
    // undefined.
    getElevation(); // force loading
    if ((!this.elevation.isNaN()) && (this.elevation.doubleValue() != 0)) {
      return this.elevation;
    }
    getGeoidHeight(); // force loading
    if ((!this.geoidHeight.isNaN()) && (this.geoidHeight.doubleValue() != 0)) {
      return this.geoidHeight;
    }
    return null;
  }

  public final void interpolate(final GPXWayPoint pWayPoint1, final GPXWayPoint pWayPoint2) {
    // 0.5 places the new location at the midpoint between the two points.
    final double fraction = 0.5;
    setLocation(GeoLocation.calculateIntermediatePointBetween(
        pWayPoint1.getLocation(), pWayPoint2.getLocation(), fraction));
    final double ele1 = pWayPoint1.getElevation();
    final double ele2 = pWayPoint2.getElevation();
    // Each source getter ran just before, so these fields are loaded; the value is averaged only
    // when both points carry one (400 and 420 give 410), otherwise this point keeps its own.
    if ((!pWayPoint1.elevation.isNaN()) && (!pWayPoint2.elevation.isNaN())) {
      setElevation((ele1 + ele2) / 2);
    }
    final Date time1 = pWayPoint1.getTime();
    final Date time2 = pWayPoint2.getTime();
    if ((time1 != null) && (time2 != null)) {
      // Mean of the two timestamps in epoch milliseconds, e.g. 1000 and 3000 give 2000.
      final long avgMillies = (time1.getTime() + time2.getTime()) / 2;
      setTime(new Date(avgMillies));
    }
    final double geoid1 = pWayPoint1.getGeoidHeight();
    final double geoid2 = pWayPoint2.getGeoidHeight();
    if ((!pWayPoint1.geoidHeight.isNaN()) && (!pWayPoint2.geoidHeight.isNaN())) {
      setGeoidHeight((geoid1 + geoid2) / 2);
    }
  }

  public final void extrapolate(final GPXWayPoint pWayPoint1, final GPXWayPoint pWayPoint2) {
    setLocation(GeoLocation.extrapolateNextPoint(pWayPoint1.getLocation(), pWayPoint2.getLocation()));
    final double ele1 = pWayPoint1.getElevation();
    final double ele2 = pWayPoint2.getElevation();
    if ((!pWayPoint1.elevation.isNaN()) && (!pWayPoint2.elevation.isNaN())) {
      // Linear continuation: 400 then 420 gives 440, so the step from the first to the second
      // point repeats once beyond the second.
      final double diff = ele2 - ele1;
      setElevation(ele2 + diff);
    }
    final Date time1 = pWayPoint1.getTime();
    final Date time2 = pWayPoint2.getTime();
    if ((time1 != null) && (time2 != null)) {
      // The same step applied to time: 1000 ms then 4000 ms gives 7000 ms.
      final long diff = time2.getTime() - time1.getTime();
      setTime(new Date(time2.getTime() + diff));
    }
    final double geoid1 = pWayPoint1.getGeoidHeight();
    final double geoid2 = pWayPoint2.getGeoidHeight();
    if ((!pWayPoint1.geoidHeight.isNaN()) && (!pWayPoint2.geoidHeight.isNaN())) {
      final double diff = geoid2 - geoid1;
      setGeoidHeight(geoid2 + diff);
    }
  }


} // end class GPXWayPoint
