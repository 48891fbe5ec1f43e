package net.brirodor.modules.geomap;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

import javax.imageio.ImageIO;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.StreamTool;

/**
 * Base class for web tile map service map tile provider implementations.
 * 
 */
public abstract class MapTileProviderURLBase extends MapTileProviderImplBase {
  /**
   * Shared logger for all URL-based providers.
   */
  private static final Logger LOG = Logger.getLogger(MapTileProviderURLBase.class);

  /**
   * One mapper per provider, refilled on every tile request, so calls to buildTileUrl share its
   * variable state.
   */
  private final ReplacementMapper mapper = new ReplacementMapper();
  /**
   * Template URL.
   *
   * @see ReplacementMapper
   */
  private final String templateUrl;

  /**
   * Full Authorization header value, or null when basic auth is not configured.
   */
  private final String authHeader;


  /**
   * Constructor.
   *
   * @param pKind        kind identifier of this provider.
   * @param pMinScale    min. scale supported by this provider.
   * @param pMaxScale    max. scale supported by this provider.
   * @param pMinZoom     min. zoom reported by this provider.
   * @param pMaxZoom     max. zoom reported by this provider.
   * @param pTemplateUrl template URL to use, see {@link ReplacementMapper}.
   */
  protected MapTileProviderURLBase(final String pKind, final int pMinScale, final int pMaxScale, final int pMinZoom, final int pMaxZoom, final String pTemplateUrl) {
    // No basic auth for providers using this constructor.
    this(pKind, pMinScale, pMaxScale, pMinZoom, pMaxZoom, pTemplateUrl, null, null);
  }


  /**
   * Constructor.
   *
   * @param pKind        kind identifier of this provider.
   * @param pMinScale    min. scale supported by this provider.
   * @param pMaxScale    max. scale supported by this provider.
   * @param pMinZoom     min. zoom reported by this provider.
   * @param pMaxZoom     max. zoom reported by this provider.
   * @param pTemplateUrl template URL to use, see {@link ReplacementMapper}.
   * @param pUsername    HTTP basic auth. username (optional).
   * @param pPassword    HTTP basic auth. password (optional, but mandatory if username is given).
   */
  protected MapTileProviderURLBase(final String pKind, final int pMinScale, final int pMaxScale, final int pMinZoom, final int pMaxZoom, final String pTemplateUrl, final String pUsername, final String pPassword) {
    super(pKind, pMinScale, pMaxScale, pMinZoom, pMaxZoom);

    // Fails at construction when the template is null or blank, which is how a missing
    // WebMapService.URL surfaces.
    this.templateUrl = ArgumentTool.nonEmptyWhenTrimmed(pTemplateUrl, "pTemplateURL");

    this.authHeader = buildAuthHeader(pUsername, pPassword);
  }


  /**
   * Build HTTP BASIC auth header.
   *
   * @param pUsername HTTP BASIC auth. username (optional).
   * @param pPassword HTTP BASIC auth. password (optional, but mandatory if username is given).
   * @return BASIC auth header string or {@code null} for no HTTP BASIC auth. configured.
   */
  private String buildAuthHeader(final String pUsername, final String pPassword) {
    // Blank username or password counts as absent, and a single one alone disables auth without an
    // error.
    final String username = ArgumentTool.nonEmptyWhenTrimmedOrNull(pUsername);
    final String password = ArgumentTool.nonEmptyWhenTrimmedOrNull(pPassword);
    if (username != null && password != null) {
      // Uses the platform default charset for the credential bytes.
      final byte[] authBytes = (username + ":" + password).getBytes();
      final String encodedUsernamePassword = Base64Tool.encodeString(authBytes);
      return "Basic " + encodedUsernamePassword;
    }
    return null;
  }


  /**
   * Returns null when network access is not allowed, the tile is outside the grid, or loading
   * fails; the caching flags are not used here.
   */
  @Override
  protected final BufferedImage loadMapTileImage(final MapTileId pTileId, final boolean pFetchRemoteResource, final boolean pCacheImageToDisk, final boolean pCacheImageInMemory) {
    BufferedImage retValue = null;

    if (pFetchRemoteResource) {
      try {
        final URL url = buildTileUrl(pTileId);

        if (url != null) {
          // At debug level both lines are written; at info level only the single summary line.
          if (LOG.isInfoEnabled()) {
            if (LOG.isDebugEnabled()) {
              LOG.debug(getKind() + ": fetching image for tile ID: " + pTileId);
              LOG.debug("  " + url);
            } else {
              LOG.info(getKind() + ": " + pTileId + ": " + url);
            }
          }

          final URLConnection cxn = url.openConnection();

          // add auth if needed

          if (this.authHeader != null) {
            cxn.addRequestProperty("Authorization", this.authHeader);
          }

          cxn.setDoInput(true);
          cxn.setDoOutput(false);
          cxn.setUseCaches(false);

          // The whole body is read into memory first, then decoded; ImageIO.read returns null for
          // data it cannot decode.
          final byte[] imageBytes = StreamTool.readIntoBytes(cxn.getInputStream());

          retValue = ImageIO.read(new ByteArrayInputStream(imageBytes));
        }
      } catch (final ReplacementException e) {
        LOG.error("  could not create URL for map tile " + pTileId);
        LOG.error("    reason: " + e);
      } catch (final IOException e) {
        LOG.error("  could not load image for map tile " + pTileId);
        LOG.error("    reason: " + e);
      }
    } else {
      if (LOG.isDebugEnabled()) {
        LOG.debug(getKind() + ": no network access allowed to fetch tile: " + pTileId);
      }
    }

    return retValue;
  }


  /**
   * Returns null for tile coordinates outside 0 to getTileCount(zoom) - 1, so no request is made
   * for them.
   */
  private final URL buildTileUrl(final MapTileId pTileId) throws IOException, ReplacementException {
    final int zoom = pTileId.getZoom();
    final int x = pTileId.getX();
    final int y = pTileId.getY();

    final int maxCount = getTileCount(zoom);
    if (x >= 0 && x < maxCount && y >= 0 && y < maxCount) {
      // Variables are set just before filling, so leftovers from the previous tile are overwritten
      // for the standard keys.
      setupVariables(this.mapper, pTileId);

      return new URL(this.mapper.fill(this.templateUrl));
    }
    return null;
  }


  /**
   * Sets up the variables for the replacement mapper required to fill in the tile URL template (scale, zoom and
   * tile coordinates).
   * <p/>
   * Can be overridden by sub-classes, but call {@code super.setupVariables()} before adding/changing/removing your own variables!
   *
   * @param pMapper  replacement mapper to set up.
   * @param pTileId  tile ID to get information for.
   */
  protected void setupVariables(final ReplacementMapper pMapper, final MapTileId pTileId) {
    // Values are plain decimal integers.
    pMapper.setVariable("MapTile.Scale", "" + pTileId.getScale());
    pMapper.setVariable("MapTile.Zoom", "" + pTileId.getZoom());
    pMapper.setVariable("MapTile.X", "" + pTileId.getX());
    pMapper.setVariable("MapTile.Y", "" + pTileId.getY());
  }
}
