/*
 * Keeps a lazily built list of GPXWayPoint wrappers, one for each immediate child of this item's
 * element that has the configured tag name, and edits that list and the DOM together. The list is
 * read from XML on first access. add, remove, append and move each call loadWayPoints first, so
 * the field is filled before they change it. New points are built as elements of the owning
 * document and placed with insertChild, which also receives the known tag set. calculateDistance
 * walks the list in order and sums the segment lengths.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import java.util.Date;
import java.util.Set;

import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * GPX way point list.
 */
public final class GPXWayPointList extends GPXElementItem {

  private static final Logger LOG = Logger.getLogger(GPXWayPointList.class);

  private final String tagName;
  /**
   * Passed on to insertChild with every insertion and not otherwise read here.
   */
  private final Set<String> knownTags;
  /**
   * Null until loadWayPoints runs; after that it holds the matching DOM children in document
   * order.
   */
  private ShieldableArrayList<GPXWayPoint> wayPoints;

  GPXWayPointList(final Element pElement, final String pTagName, final Set<String> pKnownTags) {
    super(pElement);
    this.tagName = pTagName;
    this.knownTags = pKnownTags;
  }

  @Override
  public final GPXItemKind getKind() {
    return GPXItemKind.STRUCTURE;
  }

  @Override
  public final void visit(final GPXItemVisitor pVisitor) {
    pVisitor.visitStructure(this);
  }
  
  @Override
  protected boolean hasEquivalentData(final GPXItem pOther) {
    final GPXWayPointList other = (GPXWayPointList) pOther;
    // The tag name is part of equivalence, followed by a comparison of the two point lists.
    return (super.hasEquivalentData(other))
        && (areEquivalent(this.tagName, other.tagName))
        && (areEquivalent(getWayPoints(), other.getWayPoints()));
  }

  /**
   * Calculates the entire distance along the way points,
   * optionally including the altitude differences where available.
   */
  public final double calculateDistance(final boolean pIncludeAltitude) {
    double rsltDistance = 0;
    GeoLocation predLocation = null;
    GPXWayPoint predWayPoint = null;
    // With fewer than two points the result is 0, because a segment is added only once a
    // predecessor exists.
    for (final GPXWayPoint wayPoint : getWayPoints()) {
      final GeoLocation location = wayPoint.peekLocation();
      if (predLocation != null) {
        // Horizontal distance from the previous point.
        double segDistance = predLocation.calculateDistanceTo(location);
        if (pIncludeAltitude) {
          final Double predAltitude = predWayPoint.getDefinedElevationOrGeoidHeight();
          final Double altitude = wayPoint.getDefinedElevationOrGeoidHeight();
          // Altitude is used only when both ends have a nonzero elevation or geoid height;
          // otherwise the segment stays horizontal. Example: 30 horizontal with altitudes 100 then
          // 140 gives sqrt(40*40 + 30*30) = 50.
          if ((predAltitude != null) && (altitude != null)) {
            final double diffAltitude = altitude.doubleValue() - predAltitude.doubleValue();
            if (diffAltitude != 0) {
              segDistance = Math.sqrt((diffAltitude * diffAltitude) + (segDistance * segDistance));
            }
          }
        }
        rsltDistance += segDistance;
      }
      // The current point becomes the predecessor for the next segment.
      predLocation = location;
      predWayPoint = wayPoint;
    }
    return rsltDistance;
  }

  public final boolean hasWayPoints() {
    return (getWayPointCount() > 0);
  }

  public final int getWayPointCount() {
    return getWayPoints().size();
  }

  public final ReadOnlyList<GPXWayPoint> getWayPoints() {
    return loadWayPoints();
  }

  private final ShieldableArrayList<GPXWayPoint> loadWayPoints() {
    /*
     * Only the immediate children with the given tag name are read,
     * the same tag may also appear elsewhere in the DOM tree.
     */
    if (this.wayPoints == null) {
      if (LOG.isDebugEnabled()) {
        LOG.debug("loading waypoint list for tag '" + this.tagName + "' from XML ...");
      }
      this.wayPoints = new ShieldableArrayList<GPXWayPoint>();
      // Visits only sibling elements with the matching tag, in document order, so the list order
      // equals the DOM order.
      for (Element pointElem = XmlTool.getFirstChildElement(getElement(), this.tagName); pointElem != null; pointElem = XmlTool.getNextSiblingElement(pointElem, this.tagName)) {
        final GPXWayPoint wayPoint = new GPXWayPoint(pointElem);
        this.wayPoints.add(wayPoint);
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("=> loaded " + this.wayPoints.size() + " waypoints");
      }
    }
    return this.wayPoints;
  }

  public final GPXWayPoint getFirst() {
    // hasWayPoints loads the list first, so the field is non-null here; an empty list yields null.
    return (hasWayPoints()) ? this.wayPoints.get(0) : null;
  }

  public final GPXWayPoint createNew() {
    final Element parentElem = getElement();
    final Document doc = parentElem.getOwnerDocument();
    // The element is created in the parent's document and namespace but is not attached; the
    // caller must pass the point to add to insert it.
    final Element wayPointElem = doc.createElementNS(parentElem.getNamespaceURI(), this.tagName);
    final GPXWayPoint wayPoint = new GPXWayPoint(wayPointElem);
    // Gives the new element lon and lat attributes from the start, before any code reads its
    // location.
    wayPoint.setLocation(new GeoLocation());
    return wayPoint;
  }

  public final void add(final GPXWayPoint pWayPoint, final int pIndex) {
    final ShieldableArrayList<GPXWayPoint> wayPoints = loadWayPoints();
    final Element parentElem = getElement();
    insertChild(wayPoints, parentElem, pWayPoint, pIndex, this.knownTags);
  }

  public final GPXWayPoint remove(final int pIndex) {
    final ShieldableArrayList<GPXWayPoint> wayPoints = loadWayPoints();
    return removeChild2(wayPoints, pIndex);
  }

  public final GPXWayPoint append(final GeoLocation pLocation) {
    // The shorter overloads pass null for every value they do not take.
    return append(pLocation, null, null, null, null, null, null, null);
  }

  public final GPXWayPoint append(final GeoLocation pLocation, final Double pElevation) {
    return append(pLocation, pElevation, null, null, null, null, null, null);
  }

  public final GPXWayPoint append(final GeoLocation pLocation, final Date pTime) {
    return append(pLocation, null, pTime, null, null, null, null, null);
  }

  public final GPXWayPoint append(final GeoLocation pLocation, final Double pElevation, final Date pTime) {
    return append(pLocation, pElevation, pTime, null, null, null, null, null);
  }

  public final GPXWayPoint append(
      final GeoLocation pLocation,
      final Double pElevation, final Date pTime, final Double pGeoidHeight,
      final String pName, final String pComment, final String pDescription, final String pSource) {

    final Element parentElem = getElement();
    final Document doc = parentElem.getOwnerDocument();
    final Element wayPointElem = doc.createElementNS(parentElem.getNamespaceURI(), this.tagName);

    // Children are appended in the order the GPX schema lists them for a point: ele, time,
    // geoidheight, name, cmt, desc, src.
    appendDoubleChild(wayPointElem, "ele", pElevation);
    appendDateChild(wayPointElem, "time", pTime);
    appendDoubleChild(wayPointElem, "geoidheight", pGeoidHeight);
    appendTextChild(wayPointElem, "name", pName);
    appendTextChild(wayPointElem, "cmt", pComment);
    appendTextChild(wayPointElem, "desc", pDescription);
    appendTextChild(wayPointElem, "src", pSource);

    final GPXWayPoint wayPoint = new GPXWayPoint(wayPointElem);
    // The location is set after the children because it writes only attributes, which have no
    // order.
    wayPoint.setLocation(pLocation);

    final ShieldableArrayList<GPXWayPoint> wayPoints = loadWayPoints();
    // An index equal to the current size places the point at the end.
    final int index = wayPoints.getSize();
    insertChild(wayPoints, parentElem, wayPoint, index, this.knownTags);
    return wayPoint;
  }

  public final boolean move(final GPXWayPoint pWayPoint, final boolean pDirUp) {
    if (pWayPoint == null) {
      return false;
    }
    // Loads the list so that this.wayPoints is non-null below.
    final int count = loadWayPoints().size();
    final int thisIndex = this.wayPoints.indexOf(pWayPoint);
    final int otherIndex = (pDirUp) ? thisIndex - 1 : thisIndex + 1;
    // Example: moving the first point up gives index -1 and returns false without touching the
    // DOM.
    if ((otherIndex < 0) || (otherIndex >= count)) {
      return false;
    }
    final Element element = pWayPoint.getElement();
    final boolean moved = XmlTool.moveElement(element, pDirUp);
    // The cached list is reordered only after the DOM move succeeds, so both keep the same order.
    if (moved) {
      this.wayPoints.remove(pWayPoint);
      this.wayPoints.add(otherIndex, pWayPoint);
    }
    return moved;
  }


} // end class GPXWayPointList
