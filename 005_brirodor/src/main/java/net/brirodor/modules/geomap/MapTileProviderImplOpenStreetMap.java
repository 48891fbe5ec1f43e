package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;

/**
 * OpenStreetMap map tile provider implementation.
 * <p/>
 * Tile provider settings:
 * <table border="1">
 * <tr>
 * <th>Property</th>
 * <th>Meaning</th>
 * <th>Default</th>
 * </tr>
 * <tr>
 * <td><code>OpenStreetMap.MaxZoom</code></td>
 * <td>max. zoom reported</td>
 * <td><code>18</code></td>
 * </tr>
 * <tr>
 * <td><code>OpenStreetMap.URL</code></td>
 * <td>tile URL template (contains <code>${MapTile.*}</code> variables)</td>
 * <td><code>http://tile.openstreetmap.org/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png</code></td>
 * </tr>
 * <tr>
 * <td><code>OpenStreetMap.Copyright</code></td>
 * <td>Copyright text to be shown</td>
 * <td><code>OpenStreetMap Contributors, Tiles: CC-BY-SA 2.0</code></td>
 * </tr>
 * </table>
 * <p/>
 * Note: this provider does not stitch together map tiles to create 2x or 4x scales. It just uses 256 x 256 pixels
 * versions of the individual map tiles.
 *
 */
public final class MapTileProviderImplOpenStreetMap extends MapTileProviderURLBase {
  /**
   * Kind/type of this map tile provider implementation.
   */
  public static final String KIND = "OpenStreetMap";

  /**
   * Copyright text shown when using this map tile provider implementation.
   */
  private static final String COPYRIGHT_TEXT = "OpenStreetMap Contributors, Tiles: CC-BY-SA 2.0";
  /**
   * Keys looked up in the provider settings; blank values fall back to the defaults below.
   */
  private static final String PROPERTY_URL = "OpenStreetMap.URL";
  private static final String PROPERTY_MAX_ZOOM = "OpenStreetMap.MaxZoom";
  private static final String PROPERTY_COPYRIGHT = "OpenStreetMap.Copyright";

  /**
   * Used only when OpenStreetMap.MaxZoom is absent or blank.
   */
  private static final int DEFAULT_MAX_ZOOM = 18;

  /**
   * Template URL to use.
   */
  private static final String TEMPLATE_URL = "http://tile.openstreetmap.org/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png";

  /**
   * Minimum scale supported by this map tile provider.
   */
  private static final int MIN_SCALE = 1;
  /**
   * Maximum scale supported by this map tile provider.
   */
  private static final int MAX_SCALE = 1;

  /**
   * Minimum zoom supported by this map tile provider.
   */
  private static final int MIN_ZOOM = 0;
  /**
   * Maximum zoom level limit of this map tile provider.
   */
  private static final int MAX_ZOOM_LIMIT = 19;

  /**
   * Tile size for this map tile provider.
   */
  private static final int TILE_SIZE = 256;

  private final String copyright;


  /**
   * Constructor.
   *
   * @param pProviderSettings settings for this provider.
   */
  public MapTileProviderImplOpenStreetMap(final MapTileProviderSettings pProviderSettings) {
    // The URL setting replaces the whole template, so a custom value must carry its own
    // ${MapTile.*} variables; the zoom is parsed before the base constructor runs because it is
    // one of its arguments.
    super(KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, parseMaxZoom(pProviderSettings), pProviderSettings.getProperty(PROPERTY_URL, TEMPLATE_URL));

    // A blank configured value yields null here instead of the default text, because the default
    // is used only when the property is absent.
    this.copyright = ArgumentTool.nonEmptyWhenTrimmedOrNull(pProviderSettings.getProperty(PROPERTY_COPYRIGHT, COPYRIGHT_TEXT));
  }


  @Override
  public final String getCopyright() {
    return this.copyright;
  }


  /**
   * Reads the max zoom setting; absent or blank gives 18, a non-numeric value makes
   * Integer.parseInt throw NumberFormatException, and the value is passed through
   * ArgumentTool.positiveValue.
   */
  private static int parseMaxZoom(final MapTileProviderSettings pProviderSettings) {
    final String maxZoom = ArgumentTool.nonEmptyWhenTrimmedOrNull(pProviderSettings.getProperty(PROPERTY_MAX_ZOOM));
    return (maxZoom != null ? ArgumentTool.positiveValue(Integer.parseInt(maxZoom), PROPERTY_MAX_ZOOM) : DEFAULT_MAX_ZOOM);
  }


  /**
   * Scale is ignored because this provider supports only scale 1.
   */
  @Override
  public final int getTileSize(@SuppressWarnings("UnusedParameters") final int pScale) {
    return TILE_SIZE;
  }
}
