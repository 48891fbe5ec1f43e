/*
 * Checks GeoLocation's sphere math against known values and its geo: string form. The constructor
 * takes longitude first and latitude second, while the geo: string lists latitude first, as the
 * Munich constant and its formatted string show.
 */
package net.brirodor.modules.geomap.geodata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import net.brirodor.util.IllegalFormatException;

import org.junit.Test;

/**
 * GeoLocation: distances, bearings, intermediate points and the geo: string.
 */
public class GeoLocationTest
{
   private static final GeoLocation MUNICH = new GeoLocation(11.5755, 48.1374);
   private static final GeoLocation BERLIN = new GeoLocation(13.4050, 52.5200);

   @Test
   public void distances()
   {
      // one degree of latitude on the mean earth sphere
      assertEquals(111195, new GeoLocation(0, 0).calculateHaversineDistanceTo(new GeoLocation(0, 1)), 1);
      // The haversine and spherical formulas agree to within 1 m over this distance.
      assertEquals(MUNICH.calculateHaversineDistanceTo(BERLIN), MUNICH.calculateSphericalDistanceTo(BERLIN), 1);
      assertEquals(0, MUNICH.calculateDistanceTo(MUNICH), 1e-6);
   }

   @Test
   public void bearingsAndDestination()
   {
      double bearing = GeoLocation.calculateInitialBearing(MUNICH, BERLIN);
      // The initial course from Munich to Berlin is 14.22 degrees clockwise from north.
      assertEquals(14.22, bearing, 0.01);
      GeoLocation there = GeoLocation.calculateDestination(MUNICH, MUNICH.calculateHaversineDistanceTo(BERLIN), bearing);
      // Going the full distance along that initial bearing must land within 10 m of Berlin.
      assertEquals(0, there.calculateHaversineDistanceTo(BERLIN), 10);
   }

   @Test
   public void intermediateAndExtrapolatedPoints()
   {
      // On the equator, fraction 0.5 between longitude 0 and 2 gives the point (1, 0).
      GeoLocation middle = GeoLocation.calculateIntermediatePointBetween(new GeoLocation(0, 0), new GeoLocation(2, 0), 0.5);
      assertEquals(1, middle.getLongitude(), 1e-9);
      assertEquals(0, middle.getLatitude(), 1e-9);
      // The next point repeats the step from the first point to the second: 0 to 1 continues to 2.
      GeoLocation next = GeoLocation.extrapolateNextPoint(new GeoLocation(0, 0), new GeoLocation(1, 0));
      assertEquals(2, next.getLongitude(), 1e-6);
   }

   @Test
   public void geoStringFormatAndParse() throws Exception
   {
      assertEquals("geo:48.1374,11.5755", MUNICH.formatQRCodeString());
      // The third value is the geo: altitude; only latitude and longitude are checked.
      GeoLocation parsed = new GeoLocation("geo:52.52,13.405,34");
      assertEquals(52.52, parsed.getLatitude(), 0);
      assertEquals(13.405, parsed.getLongitude(), 0);
      assertEquals("lat=52.52,lon=13.405", parsed.formatLatLonString());
      // Rejected are a string without the geo: prefix, a single value and non-numeric values.
      for (String bad : new String[] {"52.52,13.405", "geo:1", "geo:a,b"})
      {
         try
         {
            new GeoLocation(bad);
            fail("accepted " + bad);
         }
         catch (IllegalFormatException expected)
         {
            // rejected
         }
      }
   }
}
