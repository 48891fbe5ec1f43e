/*
 * Reads the GPX samples through GPXTool, checks the parsed model, validates it against the core
 * and extension schemas, and writes it back to compare by equivalence. Reading itself rejects
 * schema errors in core elements, while a bad extension value only fails validate. Extra flags on
 * read let it repair exponent decimals and unqualified extension elements and record that it did.
 * The read helper turns any failure into an AssertionError, so tests can use it without a throws
 * clause.
 */
package net.brirodor.modules.geomap.geodata.gpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import net.brirodor.util.xml.XmlQName;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Reading, validating and writing GPX 1.0 and 1.1 through GPXTool.
 */
public class GPXToolTest
{
   private static GPXDocument roundTrip(GPXDocument pDocument) throws Exception
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      GPXTool.write(pDocument, out);
      // The written bytes are decoded as UTF-8 and read again, so the writer's output must be
      // valid UTF-8 GPX.
      return GPXTool.read(GPXSamples.stream(out.toString(StandardCharsets.UTF_8.name())));
   }

   @Test
   public void readsAllPartsOfGpx11()
   {
      GPXDocument gpx = read(GPXSamples.GPX11);
      assertEquals(GPXVersion.VERSION_1_1, gpx.getVersion());
      assertEquals("Tour", gpx.getName());
      assertEquals("A short tour", gpx.getDescription());
      assertEquals(2, gpx.getWayPointCount());
      GPXWayPoint start = gpx.getWayPoints().get(0);
      assertEquals("Start", start.getName());
      assertEquals("c1", start.getComment());
      assertEquals("d1", start.getDescription());
      assertEquals("s1", start.getSource());
      assertEquals(500, start.getElevation(), 0);
      // The extension color #FF8000 becomes red 255, green 128, blue 0.
      assertEquals(new Color(0xFF, 0x80, 0x00), gpx.getWayPoints().get(1).getColor());
      GPXRoute route = gpx.getRoutes().get(0);
      assertEquals("Way", route.getName());
      assertEquals(3, route.getWayPointCount());
      // The route's named display color Red maps to Color.RED.
      assertEquals(Color.RED, route.getColor());
      GPXTrack track = gpx.getTracks().get(0);
      assertEquals(2, track.getSegmentCount());
      assertEquals(3, track.getSegments().get(0).getWayPointCount());
      assertEquals(Color.BLUE, track.getColor());
      GPXWayPoint first = track.getSegments().get(0).getWayPoints().get(0);
      // The first track point carries one extension element, the track point extension holding the
      // heart rate.
      assertEquals(1, first.getExtensionCount());
      assertEquals(new XmlQName("http://www.garmin.com/xmlschemas/TrackPointExtension/v1", "TrackPointExtension"),
            first.getExtensions().get(0).getName());
      assertEquals(1714557600000L, first.getTime().getTime());
   }

   @Test
   public void validatesCoreAndExtensions() throws Exception
   {
      // Both versions must pass validation, with the extension schemas checked as well.
      read(GPXSamples.GPX11).validate(true);
      read(GPXSamples.GPX10).validate(true);
   }

   @Test
   public void rejectsInvalidFile() throws Exception
   {
      try
      {
         GPXTool.read(GPXSamples.stream(GPXSamples.GPX11_INVALID));
         fail("invalid GPX was read");
      }
      catch (SAXException expected)
      {
         // The message must name the missing lon attribute.
         assertTrue(expected.getMessage(), expected.getMessage().contains("lon"));
      }
   }

   @Test
   public void rejectsInvalidExtension() throws Exception
   {
      // Bluish is not an allowed display color, yet reading still accepts it; only validate checks
      // extension contents.
      String text = GPXSamples.GPX11.replace("<gpxx:DisplayColor>Blue<", "<gpxx:DisplayColor>Bluish<");
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(text));
      try
      {
         gpx.validate(true);
         fail("invalid Garmin color accepted");
      }
      catch (SAXException expected)
      {
         assertTrue(expected.getMessage(), expected.getMessage().contains("Bluish"));
      }
   }

   @Test
   public void repairsExponentDecimalOnlyWhenAsked() throws Exception
   {
      try
      {
         // Without repair flags, an exponent in a decimal value fails the schema check during
         // reading.
         GPXTool.read(GPXSamples.stream(GPXSamples.GPX11_DECIMAL_EXPONENT));
         fail("exponent accepted as decimal");
      }
      catch (SAXException expected)
      {
         // invalid decimal
      }
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(GPXSamples.GPX11_DECIMAL_EXPONENT), true, false);
      assertTrue(gpx.isHasFixedDecimalValues());
      // With repair, 2.4756E2 is read as 247.56, and the document records that it fixed decimals.
      assertEquals(247.56, gpx.getWayPoints().get(0).getElevation(), 1e-9);
   }

   @Test
   public void movesStrayExtensionsIntoBriroDorNamespace() throws Exception
   {
      // Dropping the bz prefix leaves an unqualified color element inside extensions.
      String text = GPXSamples.GPX11.replace("<bz:color>#FF8000</bz:color>", "<color>#FF8000</color>");
      GPXDocument gpx = GPXTool.read(GPXSamples.stream(text), true, true, true);
      assertTrue(gpx.isHasFixedExtensionNS());
      // After the move into the extension namespace, the color is still recognised.
      assertEquals(new Color(0xFF, 0x80, 0x00), gpx.getWayPoints().get(1).getColor());
   }

   @Test
   public void writesAndReadsBackGpx11() throws Exception
   {
      GPXDocument gpx = read(GPXSamples.GPX11);
      GPXDocument copy = roundTrip(gpx);
      // Equivalence, plus the track's name and color, must survive a write and read.
      assertTrue(gpx.isEquivalent(copy));
      assertEquals("Walk", copy.getTracks().get(0).getName());
      assertEquals(Color.BLUE, copy.getTracks().get(0).getColor());
   }

   @Test
   public void writesAndReadsBackGpx10() throws Exception
   {
      GPXDocument gpx = read(GPXSamples.GPX10);
      assertEquals(GPXVersion.VERSION_1_0, gpx.getVersion());
      // In GPX 1.0, name and description sit at the root and come out through the same getters as
      // 1.1 metadata.
      assertEquals("Old", gpx.getName());
      assertEquals("Legacy file", gpx.getDescription());
      GPXDocument copy = roundTrip(gpx);
      // Writing keeps the version, so the copy is still GPX 1.0.
      assertEquals(GPXVersion.VERSION_1_0, copy.getVersion());
      assertTrue(gpx.isEquivalent(copy));
      assertEquals(2, copy.getTracks().get(0).getSegments().get(0).getWayPointCount());
   }

   @Test
   public void editedDocumentKeepsSchemaOrder() throws Exception
   {
      GPXDocument gpx = new GPXDocument();
      // Values below are set in an order unlike the schema's; validation of the original and the
      // copy passing shows the written elements follow schema order.
      GPXTrack track = gpx.appendTrack("T", null, null, null);
      GPXTrackSegment segment = track.appendSegment();
      segment.getWayPointList().append(new net.brirodor.modules.geomap.geodata.GeoLocation(11, 48), 500.0);
      segment.setColor(Color.GREEN);
      GPXWayPoint point = segment.getWayPointList().createNew();
      // The new point is inserted at index 1, after the appended point, and gets the comment
      // checked on the copy.
      segment.getWayPointList().add(point, 1);
      point.setTime(new java.util.Date(0));
      point.setElevation(12.5);
      point.setSource("gps");
      point.setName("P");
      point.setDescription("between");
      point.setComment("note");
      track.setSource("device");
      track.setComment("trk comment");
      GPXRoute route = gpx.appendRoute("R");
      route.setDescription("desc");
      gpx.getWayPointList().append(new net.brirodor.modules.geomap.geodata.GeoLocation(1, 2));
      gpx.setName("Doc");
      gpx.setDescription("made in a test");
      gpx.validate(true);
      GPXDocument copy = roundTrip(gpx);
      copy.validate(true);
      assertTrue(gpx.isEquivalent(copy));
      GPXWayPoint copied = copy.getTracks().get(0).getSegments().get(0).getWayPoints().get(1);
      assertEquals("note", copied.getComment());
      assertEquals(12.5, copied.getElevation(), 0);
      assertEquals(Color.GREEN, copy.getTracks().get(0).getSegments().get(0).getColor());
      // Clearing the comment must leave the document valid.
      point.setComment(null);
      gpx.validate(true);
   }

   private static GPXDocument read(String pText)
   {
      try
      {
         return GPXTool.read(GPXSamples.stream(pText));
      }
      catch (Exception e)
      {
         // Any checked failure becomes an AssertionError carrying its message and cause.
         throw new AssertionError(e.getMessage(), e);
      }
   }
}
