package net.brirodor.modules.geomap.geodata.gpx;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small GPX files made for the tests.
 */
public final class GPXSamples
{
   /** GPX 1.1: metadata, two way points, a route of three points, a track of two segments, extensions. */
   public static final String GPX11 = "<?xml version='1.0' encoding='UTF-8'?>\n"
         + "<gpx xmlns='http://www.topografix.com/GPX/1/1' version='1.1' creator='test'"
         + " xmlns:bz='http://www.brirodor.net/modules/geomap/geodata/gpx/extensions'"
         + " xmlns:gpxx='http://www.garmin.com/xmlschemas/GpxExtensions/v3'"
         + " xmlns:tpx='http://www.garmin.com/xmlschemas/TrackPointExtension/v1'>\n"
         + " <metadata><name>Tour</name><desc>A short tour</desc></metadata>\n"
         + " <wpt lat='48.0' lon='11.0'><ele>500</ele><name>Start</name><cmt>c1</cmt><desc>d1</desc><src>s1</src></wpt>\n"
         + " <wpt lat='48.1' lon='11.1'><name>End</name><extensions><bz:color>#FF8000</bz:color></extensions></wpt>\n"
         + " <rte><name>Way</name><extensions><gpxx:RouteExtension><gpxx:IsAutoNamed>false</gpxx:IsAutoNamed>"
         + "<gpxx:DisplayColor>Red</gpxx:DisplayColor></gpxx:RouteExtension></extensions>\n"
         + "  <rtept lat='48.0' lon='11.0'/><rtept lat='48.05' lon='11.05'/><rtept lat='48.1' lon='11.1'/></rte>\n"
         + " <trk><name>Walk</name><extensions><gpxx:TrackExtension><gpxx:DisplayColor>Blue</gpxx:DisplayColor>"
         + "</gpxx:TrackExtension></extensions>\n"
         + "  <trkseg>\n"
         + "   <trkpt lat='48.0' lon='11.0'><ele>500</ele><time>2024-05-01T10:00:00Z</time>"
         + "<extensions><tpx:TrackPointExtension><tpx:hr>120</tpx:hr></tpx:TrackPointExtension></extensions></trkpt>\n"
         + "   <trkpt lat='48.0' lon='11.01'/>\n"
         + "   <trkpt lat='48.0' lon='11.02'><ele>520</ele><time>2024-05-01T10:10:00Z</time></trkpt>\n"
         + "  </trkseg>\n"
         + "  <trkseg><trkpt lat='48.01' lon='11.02'><ele>520</ele></trkpt><trkpt lat='48.02' lon='11.02'><ele>530</ele></trkpt></trkseg>\n"
         + " </trk>\n"
         + "</gpx>\n";

   /** GPX 1.0: name and description at the root, a way point, a route and a track. */
   public static final String GPX10 = "<?xml version='1.0' encoding='UTF-8'?>\n"
         + "<gpx xmlns='http://www.topografix.com/GPX/1/0' version='1.0' creator='test'>\n"
         + " <name>Old</name><desc>Legacy file</desc><time>2020-01-01T00:00:00Z</time>\n"
         + " <wpt lat='50.0' lon='8.0'><ele>100</ele><name>Hut</name></wpt>\n"
         + " <rte><name>R</name><rtept lat='50.0' lon='8.0'/><rtept lat='50.1' lon='8.1'/></rte>\n"
         + " <trk><name>T</name><trkseg><trkpt lat='50.0' lon='8.0'><ele>100</ele><time>2020-01-01T00:00:00Z</time>"
         + "<course>90</course><speed>1.5</speed></trkpt><trkpt lat='50.0' lon='8.01'/></trkseg></trk>\n"
         + "</gpx>\n";

   /** GPX 1.1 that the schema rejects: the way point lacks its lon attribute. */
   public static final String GPX11_INVALID = "<?xml version='1.0'?>\n"
         + "<gpx xmlns='http://www.topografix.com/GPX/1/1' version='1.1' creator='test'>"
         + "<wpt lat='48.0'><name>No longitude</name></wpt></gpx>";

   /** GPX 1.1 with an exponent in a decimal, which the reader can repair. */
   public static final String GPX11_DECIMAL_EXPONENT = "<?xml version='1.0'?>\n"
         + "<gpx xmlns='http://www.topografix.com/GPX/1/1' version='1.1' creator='test'>"
         + "<wpt lat='48.0' lon='11.0'><ele>2.4756E2</ele></wpt></gpx>";

   private GPXSamples()
   {
   }

   /** Returns the text as a UTF-8 stream. */
   public static ByteArrayInputStream stream(String pText)
   {
      // UTF-8 matches the encoding declared in each sample.
      return new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8));
   }
}
