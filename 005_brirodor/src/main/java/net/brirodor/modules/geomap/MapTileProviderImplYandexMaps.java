package net.brirodor.modules.geomap;

/**
 * Yandex Maps map tile provider implementation.
 * <p/>
 * Tile provider settings:
 * <table border="1">
 * <tr>
 * <th>Property</th>
 * <th>Meaning</th>
 * <th>Default</th>
 * </tr>
 * <tr>
 * <td><code>YandexMaps.URL</code></td>
 * <td>tile URL template (contains <code>${MapTile.*}</code> variables)</td>
 * <td><code>http://vec04.maps.yandex.net/tiles?l=map&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&lang=en-US</code></td>
 * </tr>
 * </table>
 * <p/>
 * Note: this provider does not stitch together map tiles to create 2x or 4x scales. It just uses 256 x 256 pixels
 * versions of the individual map tiles.
 *
 */
public final class MapTileProviderImplYandexMaps extends MapTileProviderURLBase {
  /**
   * Kind/type of this map tile provider implementation.
   */
  public static final String KIND = "YandexMaps";

  /**
   * Copyright text shown when using this map tile provider implementation.
   */
  private static final String COPYRIGHT_TEXT = "Yandex, All rights reserved.";
  /**
   * Setting that replaces the default template URL.
   */
  private static final String PROPERTY_URL = "YandexMaps.URL";

  /**
   * Template URL to use.
   */
  private static final String TEMPLATE_URL = "http://vec04.maps.yandex.net/tiles?l=map&z=${MapTile.Zoom}&x=${MapTile.X}&y=${MapTile.Y}&lang=en-US";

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
   * Maximum zoom supported by this map tile provider.
   */
  private static final int MAX_ZOOM = 18;

  /**
   * Tile size for this map tile provider.
   */
  private static final int TILE_SIZE = 256;


  /**
   * Constructor.
   *
   * @param pProviderSettings settings for this provider.
   */
  public MapTileProviderImplYandexMaps(final MapTileProviderSettings pProviderSettings) {
    // Zoom range is fixed here; only the URL can be configured.
    super(KIND, MIN_SCALE, MAX_SCALE, MIN_ZOOM, MAX_ZOOM, pProviderSettings.getProperty(PROPERTY_URL, TEMPLATE_URL));
  }


  @Override
  public final String getCopyright() {
    return COPYRIGHT_TEXT;
  }


  /**
   * Scale is ignored because this provider supports only scale 1.
   */
  @Override
  public final int getTileSize(@SuppressWarnings("UnusedParameters") final int pScale) {
    return TILE_SIZE;
  }
}
