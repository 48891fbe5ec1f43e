package net.brirodor.modules.geomap;

import net.brirodor.util.ArgumentTool;

/**
 * Map tile provider wrapper base class.
 *
 */
public abstract class MapTileProviderWrapperBase extends MapTileProviderBase {
  /** Source map tile provider. */
  private final MapTileProvider source;


  /**
   * Constructor.
   *
   * @param pKind        kind of this provider.
   * @param pSource      source map tile provider.
   */
  protected MapTileProviderWrapperBase(final String pKind, final MapTileProvider pSource) {
    super(pKind);

    // The forwarding methods below call the source without a null check, so a source must be
    // given.
    this.source = ArgumentTool.nonNullArgument(pSource, "pSource");
  }


  /**
   * Get source.
   *
   * @return source map tile provider.
   */
  public final MapTileProvider getSource() {
    return this.source;
  }


  @Override
  public final String getCopyright() {
    return this.source.getCopyright();
  }


  @Override
  public final int getMinScale() {
    return this.source.getMinScale();
  }


  @Override
  public final int getMaxScale() {
    return this.source.getMaxScale();
  }


  @Override
  public final int getMinZoom() {
    return this.source.getMinZoom();
  }


  @Override
  public final int getMaxZoom() {
    return this.source.getMaxZoom();
  }


  @Override
  public final int getTileSize(final int pScale) {
    return this.source.getTileSize(pScale);
  }


  /**
   * Not final, unlike the getters above, so a wrapper can report availability differently while
   * keeping the source's scales and zooms.
   */
  @Override
  public MapTileAvailability getMapTileAvailability(final MapTileId pTileId) {
    return this.source.getMapTileAvailability(pTileId);
  }


  @Override
  public boolean isMapTileAvailable(final MapTileId pTileId) {
    return this.source.isMapTileAvailable(pTileId);
  }


  @Override
  public String toString() {
    return super.toString() + "( " + this.source + " )";
  }
}
