package net.brirodor.modules.geomap;

import java.awt.geom.Point2D;
import java.util.Locale;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ReplacementMapper;

/**
 * Configurable web map service map tile provider implementation. Supports some basic variables.
 * <p/>
 * Tile provider settings:
 * <table border="1">
 * <tr>
 * <th>Property</th>
 * <th>Meaning</th>
 * <th>Default</th>
 * </tr>
 * <tr>
 * <td><code>WebMapService.MinZoom</code></td>
 * <td>min. zoom reported</td>
 * <td><code>0</code></td>
 * </tr>
 * <tr>
 * <td><code>WebMapService.MaxZoom</code></td>
 * <td>max. zoom reported</td>
 * <td><code>18</code></td>
 * </tr>
 * <tr>
 * <td><code>WebMapService.URL</code></td>
 * <td>URL template to use</td>
 * <td>none</td>
 * </tr>
 * <tr>
 * <td><code>WebMapService.BasicAuth.Username</code></td>
 * <td>HTTP basic auth. username</td>
 * <td>not used (use only if both name and password given)</td>
 * </tr>
 * <tr>
 * <td><code>WebMapService.BasicAuth.Password</code></td>
 * <td>HTTP basic auth. password</td>
 * <td>not used (use only if both name and password given)</td>
 * </tr>
 * <tr>
 * <td><code>WebMapService.Copyright</code></td>
 * <td>Copyright text to display</td>
 * <td>none</td>
 * </tr>
 * </table>
 *
 */
public final class MapTileProviderImplWebMapService extends MapTileProviderURLBase {
  /**
   * Kind/type of this map tile provider implementation.
   */
  public static final String KIND = "WebMapService";

  /**
   * Unlike the fixed-URL providers, the URL has no default, so the base constructor receives null
   * when it is missing.
   */
  private static final String PROPERTY_URL = "WebMapService.URL";
  private static final String PROPERTY_MAX_ZOOM = "WebMapService.MaxZoom";
  private static final String PROPERTY_MIN_ZOOM = "WebMapService.MinZoom";
  private static final String PROPERTY_USERNAME = "WebMapService.BasicAuth.Username";
  private static final String PROPERTY_PASSWORD = "WebMapService.BasicAuth.Password";
  private static final String PROPERTY_COPYRIGHT = "WebMapService.Copyright";

  /**
   * Used when the zoom settings are absent or blank.
   */
  private static final int DEFAULT_MIN_ZOOM = 0;
  private static final int DEFAULT_MAX_ZOOM = 18;

  /**
   * Minimum scale supported by this map tile provider.
   */
  private static final int MIN_SCALE = 1;
  /**
   * Maximum scale supported by this map tile provider.
   */
  private static final int MAX_SCALE = 4;

  /**
   * Six fraction digits for the bounding box coordinates.
   */
  private static final String COORD_FORMAT = "%1.6f";

  private static final Locale LOCALE = null;


  private final String copyright;


  /**
   * Username and password are passed raw; the base class trims them and enables basic auth only
   * when both are non-blank.
   */
  public MapTileProviderImplWebMapService(final MapTileProviderSettings pProviderSettings) {
    super(KIND, MIN_SCALE, MAX_SCALE, parseZoom(pProviderSettings, PROPERTY_MIN_ZOOM, DEFAULT_MIN_ZOOM), parseZoom(pProviderSettings, PROPERTY_MAX_ZOOM, DEFAULT_MAX_ZOOM),
                pProviderSettings.getProperty(PROPERTY_URL, null), pProviderSettings.getProperty(PROPERTY_USERNAME, null),
                pProviderSettings.getProperty(PROPERTY_PASSWORD, null));

    this.copyright = ArgumentTool.nonEmptyWhenTrimmedOrNull(pProviderSettings.getProperty(PROPERTY_COPYRIGHT, null));
  }


  @Override
  public final String getCopyright() {
    return this.copyright;
  }


  /**
   * Shared by min and max zoom; absent or blank gives pDefault, and non-numeric text throws
   * NumberFormatException from Integer.parseInt.
   */
  private static int parseZoom(final MapTileProviderSettings pProviderSettings, final String pPropertyKey, final int pDefault) {
    final String value = ArgumentTool.nonEmptyWhenTrimmedOrNull(pProviderSettings.getProperty(pPropertyKey));
    return (value != null ? ArgumentTool.positiveValue(Integer.parseInt(value), pPropertyKey) : pDefault);
  }


  @Override
  public final int getTileSize(final int pScale) {
    // Scales 1 to 4 map to 256 pixels per scale step, e.g. scale 3 gives 768.
    switch (pScale) {
      case 1:
        return 256;
      case 2:
        return 512;
      case 3:
        return 768;
      case 4:
        return 1024;
      default:
        return 1;
    }
  }


  /**
   * Adds TileSize and the bounding box MinLon/MinLat/MaxLon/MaxLat on top of the base
   * Scale/Zoom/X/Y variables, so the template can use either.
   */
  @Override
  protected void setupVariables(final ReplacementMapper pMapper, final MapTileId pTileId) {
    super.setupVariables(pMapper, pTileId);

    final int scale = pTileId.getScale();
    final int zoom = pTileId.getZoom();
    final int tilePixels = getTileSize(scale);

    pMapper.setVariable("MapTile.TileSize", String.format(LOCALE, "%d", tilePixels));

    // compute lon/lat coord for screen corners

    final int left = tilePixels * pTileId.getX();
    // Pixel bounds of the tile at its scale, e.g. scale 2 and x = 3 gives left 1536 and right
    // 2048.
    final int upper = tilePixels * pTileId.getY();
    final int right = left + tilePixels;
    final int lower = upper + tilePixels;

    final Point2D.Double leftUpperLonLat = pixelToCoords(left, upper, zoom, scale);
    final Point2D.Double rightLowerLonLat = pixelToCoords(right, lower, zoom, scale);

    // Min/max ordering is needed because the upper pixel edge has the larger latitude, so the
    // corners do not map directly to min and max.
    final double minLon = Math.min(leftUpperLonLat.x, rightLowerLonLat.x);
    final double minLat = Math.min(leftUpperLonLat.y, rightLowerLonLat.y);
    final double maxLon = Math.max(leftUpperLonLat.x, rightLowerLonLat.x);
    final double maxLat = Math.max(leftUpperLonLat.y, rightLowerLonLat.y);

    pMapper.setVariable("MapTile.MinLon", String.format(LOCALE, COORD_FORMAT, minLon));
    pMapper.setVariable("MapTile.MinLat", String.format(LOCALE, COORD_FORMAT, minLat));
    pMapper.setVariable("MapTile.MaxLon", String.format(LOCALE, COORD_FORMAT, maxLon));
    pMapper.setVariable("MapTile.MaxLat", String.format(LOCALE, COORD_FORMAT, maxLat));
  }
}
