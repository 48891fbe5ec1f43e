/*
 * Default visitor that funnels every visit method into one visitItem hook. When the recursive flag
 * is set, it walks down from a document to its metadata, waypoints, routes, tracks, segments and
 * their points. Subclasses override visitItem, or single visit methods. The action counter changes
 * only through its setter and incrementActionCount.
 */
package net.brirodor.modules.geomap.geodata.gpx;

/**
 *  GPXItemVisitor base class.
 */
public abstract class GPXItemVisitorBase implements GPXItemVisitor
   {
   /**
    * When true, each visit method descends into contained items after visiting the item itself.
    */
   private boolean recursive;
   /**
    * Counter for subclasses; nothing in this class increments it on its own.
    */
   private int actionCount;

   /**
    * Recursion is off, since the boolean field starts false.
    */
   protected GPXItemVisitorBase()
      {
      }

   protected GPXItemVisitorBase(boolean pbRecursive)
      {
      recursive = pbRecursive;
      }

   // --- properties -----------------------------------------------------------

   public final boolean isRecursive()
      {
      return recursive;
      }

   public final void setRecursive(boolean pbRecursive)
      {
      recursive = pbRecursive;
      }

   public final int getActionCount()
      {
      return actionCount;
      }

   public final void setActionCount(int pnCount)
      {
      actionCount = pnCount;
      }

   /**
    *  Increments the counter for performed actions.
    */
   public final void incrementActionCount()
      {
      actionCount++;
      }

   //--- GPXItemVisitor ----------------------------------------------------------------------

   @Override
   public void visitDocument(GPXDocument pDocument)
      {
      // The hook runs before the children, so a document is seen first, then its metadata if
      // present, then every waypoint, route and track, in that order.
      visitItem(pDocument);
      if (recursive)
         {
         if (pDocument.hasMetadata())
            pDocument.getMetadata().visit(this);
         for (GPXWayPoint point : pDocument.getWayPoints()) point.visit(this);
         // Routes and tracks are visited through their own visit methods, which recurse further
         // into points and segments only while recursive is set.
         for (GPXRoute route : pDocument.getRoutes()) route.visit(this);
         for (GPXTrack track : pDocument.getTracks()) track.visit(this);
         }
      }

   @Override
   public void visitMetadata(GPXMetadata pMetadata)
      {
      visitItem(pMetadata);
      }

   @Override
   public void visitStructure(GPXWayPointList pItem)
      {
      visitItem(pItem);
      if (recursive)
         for (GPXWayPoint point : pItem.getWayPoints()) point.visit(this);
      }

   @Override
   public void visitRoute(GPXRoute pRoute)
      {
      visitItem(pRoute);
      if (recursive)
         for (GPXWayPoint point : pRoute.getWayPoints()) point.visit(this);
      }

   @Override
   public void visitTrack(GPXTrack pTrack)
      {
      visitItem(pTrack);
      if (recursive)
         for (GPXTrackSegment segment : pTrack.getSegments()) segment.visit(this);
      }

   @Override
   public void visitTrackSegment(GPXTrackSegment pSegment)
      {
      visitItem(pSegment);
      if (recursive)
         for (GPXWayPoint point : pSegment.getWayPoints()) point.visit(this);
      }

   @Override
   public void visitWayPoint(GPXWayPoint pWayPoint)
      {
      // Waypoints, like metadata, have no children here, so only the hook runs.
      visitItem(pWayPoint);
      }

   /**
    *  Called for every visited item; does nothing by default.
    */
   protected void visitItem(GPXItem pGpxItem)
      {
      }

   }
