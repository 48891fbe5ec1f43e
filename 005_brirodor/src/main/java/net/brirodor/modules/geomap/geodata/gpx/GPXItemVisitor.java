package net.brirodor.modules.geomap.geodata.gpx;

/**
 *  GPXItemVisitor represents a visitor with methods called back by the visited GPX item
 *  implementing the GPXItem.visit(GPXItemVisitor) method.
 *  The visited instance calls the most specific visitor method, for example GPXRoute calls
 *  <code>visitor.visitRoute(this);</code>.
 *
 *  @see GPXItemKind
 */
public interface GPXItemVisitor
   {
   /**
    *  Call visitor per GPX document.
    *
    *  @param pDocument The wrapped GPX document.
    */
   void visitDocument(GPXDocument pDocument);

   /**
    * Call visitor per GPX metadata element.
    */
   void visitMetadata(GPXMetadata pMetadata);

   /**
    * Called for a bare way point list; GPXItemVisitorBase also descends into its way points.
    */
   void visitStructure(GPXWayPointList pList);

   /**
    *  Call visitor per GPX route.
    *
    *  @param pRoute The wrapped GPX route.
    */
   void visitRoute(GPXRoute pRoute);

   /**
    *  Call visitor per GPX track.
    *
    *  @param pTrack The wrapped GPX track.
    */
   void visitTrack(GPXTrack pTrack);

   /**
    * Call visitor per track segment of a GPX track.
    */
   void visitTrackSegment(GPXTrackSegment pSegment);

   /**
    *  Call visitor per GPX waypoint.
    *
    *  @param pWayPoint The wrapped GPX waypoint.
    */
   void visitWayPoint(GPXWayPoint pWayPoint);

   }
