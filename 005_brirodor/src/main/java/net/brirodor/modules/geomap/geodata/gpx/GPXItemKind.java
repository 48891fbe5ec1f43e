/*
 * Kinds of wrapped GPX items, as returned by GPXItem.getKind.
 */
package net.brirodor.modules.geomap.geodata.gpx;

public enum GPXItemKind
   {
   DOCUMENT,
   METADATA,
   STRUCTURE,
   POINT,
   ROUTE,
   TRACK,
   SEGMENT;

   private static final long serialVersionUID = 7485769895175922808L;

   }
