/*
 * Round-trips GPX items through their edit panels. A way point's location, elevation and texts go
 * through GPXWayPointPanel into a new way point, and a route's blank comment goes through the
 * description panel. Both tests end by validating the whole document.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXRoute;
import net.brirodor.modules.geomap.geodata.gpx.GPXSamples;
import net.brirodor.modules.geomap.geodata.gpx.GPXTool;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;

import org.junit.Test;

/**
 * The edit panels of way points (with their location and description panels) and routes.
 */
public class GPXWayPointPanelTest
{
   @Test
   public void wayPointPanelCarriesLocationAndDescription() throws Exception
   {
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(GPXSamples.GPX11));
      GPXWayPoint start = gpx.getWayPoints().get(0);
      // The copy is made by the list but added to it only at the end, at index 2, behind the
      // sample's two way points.
      GPXWayPoint copy = gpx.getWayPointList().createNew();
      GPXWayPointPanel panel = new GPXWayPointPanel();
      panel.loadDataFromItem(start);
      panel.saveDataIntoItem(copy);
      assertEquals(new GeoLocation(11.0, 48.0), copy.getLocation());
      assertEquals(500, copy.getElevation(), 0);
      assertEquals("Start", copy.getName());
      assertEquals("c1", copy.getComment());
      assertEquals("d1", copy.getDescription());
      assertEquals("s1", copy.getSource());
      gpx.getWayPointList().add(copy, 2);
      gpx.validate(true);
   }

   @Test
   public void blankTextsRemoveTheirTags() throws Exception
   {
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(GPXSamples.GPX11));
      GPXRoute route = gpx.getRoutes().get(0);
      GPXDisplayDescriptionItemPanel panel = new GPXDisplayDescriptionItemPanel();
      // A comment of only spaces counts as blank. After loading and saving it is removed and
      // getComment returns null, while the name Way is kept.
      route.setComment("  ");
      panel.loadDataFromItem(route);
      panel.saveDataIntoItem(route);
      assertNull(route.getComment());
      assertEquals("Way", route.getName());
      gpx.validate(true);
   }
}
