/*
 * Reads the track of the GPX 1.1 sample and checks its statistics and the filling of gaps. Its
 * first segment has three points, and the middle one has neither elevation nor time; its second
 * segment has two points with elevations but no times. The interpolation methods report through
 * their return value whether they filled anything.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Statistics of tracks and routes, and interpolation of missing heights and times.
 */
public class GPXStatisticsTest
{
   private static GPXTrack track() throws Exception
   {
      return GPXTool.read(GPXSamples.stream(GPXSamples.GPX11)).getTracks().get(0);
   }

   @Test
   public void collectsTrackStatistics() throws Exception
   {
      GPXStatistics stats = track().collectStatistics();
      // Three points in the first segment plus two in the second make 5.
      assertEquals(5, stats.getWayPointCount());
      assertTrue(stats.hasHeightInformation());
      assertEquals(500, stats.getMinimumElevation(), 0);
      assertEquals(530, stats.getMaximumElevation(), 0);
      assertEquals(1714557600000L, stats.getStartTime().getTime());
      // Only the first and third points carry times, 600000 ms or ten minutes apart, so the
      // duration spans them.
      assertEquals(600000L, stats.getDurationMillis());
      // 8.93 matches the first segment's roughly 1488 m covered in 600 s, expressed in km/h: 1488
      // / 600 * 3.6 ≈ 8.93.
      assertEquals(8.93, stats.getAverageSpeed(), 0.01);
      // 0.02 degrees of longitude at 48 N, plus 0.01 degrees of latitude in the second segment
      double expected = 0.02 * 111195 * Math.cos(Math.toRadians(48)) + 0.01 * 111195;
      assertEquals(expected, stats.getFlatLength(), 20);
      // calculateLength(true) must agree with the flat length from the statistics.
      assertEquals(stats.getFlatLength(), track().calculateLength(true), 0.001);
   }

   @Test
   public void interpolatesMissingHeightAndTime() throws Exception
   {
      GPXTrack track = track();
      GPXWayPoint middle = track.getSegments().get(0).getWayPoints().get(1);
      assertFalse(middle.hasElevation());
      assertFalse(middle.hasTime());
      assertTrue(track.interpolateMissingHeights());
      // The middle point lies halfway between elevations 500 and 520, so it gets 510.
      assertEquals(510, middle.getElevation(), 0.5);
      // the track ends with a point without time, so only the segment can fill times in
      assertFalse(track.interpolateMissingTimes());
      assertTrue(track.getSegments().get(0).interpolateMissingTimes());
      assertEquals(1714557600000L + 300000L, middle.getTime().getTime(), 2000);
      // No height is missing any more, so a second pass fills nothing and returns false.
      assertFalse(track.interpolateMissingHeights());
   }

   @Test
   public void interpolationLeavesGeoidHeightOfPointsWithElevation() throws Exception
   {
      GPXTrackSegment segment = track().getSegments().get(0);
      // The middle point gets a geoid height but still no elevation.
      segment.getWayPoints().get(1).setGeoidHeight(48.0);
      assertTrue(segment.interpolateMissingHeights());
      assertFalse(segment.getWayPoints().get(0).hasGeoidHeight());
      assertFalse(segment.getWayPoints().get(2).hasGeoidHeight());
   }

   @Test
   public void interpolatesAndExtrapolatesWayPoints() throws Exception
   {
      GPXTrackSegment segment = track().getSegments().get(0);
      GPXWayPoint a = segment.getWayPoints().get(0);
      GPXWayPoint c = segment.getWayPoints().get(2);
      GPXWayPoint b = segment.getWayPointList().createNew();
      b.interpolate(a, c);
      assertEquals(11.01, b.getLongitude(), 1e-6);
      assertEquals(510, b.getElevation(), 1e-9);
      // Time lies halfway between the neighbours: start plus half of 600000 ms.
      assertEquals(1714557600000L + 300000L, b.getTime().getTime());
      GPXWayPoint d = segment.getWayPointList().createNew();
      d.extrapolate(a, c);
      // Extrapolation continues past c by the step from a to c: 11.02 + 0.02 = 11.04 and 520 + 20
      // = 540.
      assertEquals(11.04, d.getLongitude(), 1e-4);
      assertEquals(540, d.getElevation(), 1e-9);
   }
}
