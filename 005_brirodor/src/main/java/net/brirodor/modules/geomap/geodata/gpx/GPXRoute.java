/*
 * Wraps a GPX route element, delegating its rtept children to a GPXWayPointList bound to the same
 * element, and computes length and statistics from those points. Equivalence adds a pairwise
 * comparison of the points to the inherited checks. Interpolation first runs a statistics pass
 * over all points with modelled heights. It then interpolates the missing values and writes the
 * elevations or times back, returning what the apply step reports.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.ReadOnlyList;

import org.w3c.dom.Element;

/**
 *  Provides data access to a GPX route (tags {gpx}rte), which consists of a sequence of way points
 *  (tags {gpx}rtept).
 */
public final class GPXRoute extends GPXDescriptionItem implements GPXTrace
   {

   /**
    * Built in the constructor over the same element; ROUTE_POINT_FOLLOW_UP_TAGS keeps new rtept
    * tags ahead of tags that must follow them.
    */
   private final GPXWayPointList wayPointList;

   GPXRoute(Element pElement)
      {
      super(pElement);
      wayPointList = new GPXWayPointList(pElement, "rtept", GPXFormat.ROUTE_POINT_FOLLOW_UP_TAGS);
      }

   @Override
   public final GPXItemKind getKind()
      {
      return GPXItemKind.ROUTE;
      }

   @Override
   public final void visit(GPXItemVisitor visitor)
      {
      visitor.visitRoute(this);
      }

   @Override
   protected boolean hasEquivalentData(GPXItem pOther)
      {
      GPXRoute routeB = (GPXRoute)pOther;
      return super.hasEquivalentData(routeB) && areEquivalent(getWayPoints(), routeB.getWayPoints());
      }

   //--- GPXTrace ---------------------------------------------------------------------------------

   @Override
   public final double calculateLength(boolean pbFlat)
      {
      // The list's flag is the inverse of pbFlat, so a flat length passes false.
      return wayPointList.calculateDistance(!pbFlat);
      }

   @Override
   public final boolean interpolateMissingHeights()
      {
      // Statistics are collected with modelled heights so that gaps in elevation can be
      // interpolated.
      return collectStatistics(true).interpolateMissingValues().applyInterpolatedElevations();
      }

   @Override
   public final boolean interpolateMissingTimes()
      {
      return collectStatistics(true).interpolateMissingValues().applyInterpolatedTimes();
      }

   @Override
   public final GPXStatistics collectStatistics()
      {
      return collectStatistics(false);
      }

   @Override
   public final GPXStatistics collectStatistics(boolean pbModelHeight)
      {
      // reset must run before points are added, and the average speed is computed only once all
      // points are in.
      GPXStatistics stats = new GPXStatistics();
      stats.reset(pbModelHeight);
      stats.addWayPoints(getWayPoints());
      stats.computeAverageSpeed();
      return stats;
      }

   //--- properties -------------------------------------------------------------------------------

   public final boolean hasWayPoints()
      {
      return wayPointList.hasWayPoints();
      }

   public final int getWayPointCount()
      {
      return wayPointList.getWayPointCount();
      }

   public final ReadOnlyList<GPXWayPoint> getWayPoints()
      {
      return wayPointList.getWayPoints();
      }

   public final GPXWayPointList getWayPointList()
      {
      return wayPointList;
      }

   public final GPXWayPoint getStart()
      {
      return wayPointList.getFirst();
      }

   }
