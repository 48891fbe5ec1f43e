/*
 * Paints the map's anchor location as an icon on a map panel. The anchor coordinates come from the
 * map tile settings, and whether and how large to draw the icon comes from the display settings.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Graphics2D;
import java.awt.Rectangle;

import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.MapTileProviderSettings;
import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.util.ArgumentTool;

/**
 * GPX anchor painter.
 */
public class GPXAnchorPainter extends GPXInfoPainterBase {

  private final MapTileProviderSettings mapSettings;
  private GPXIconAnchor anchorIcon;

  
  public GPXAnchorPainter(
      final MapTileProviderSettings pMapSettings,
      final GPXDisplaySettings pSettings) {
    super(pSettings);
    this.mapSettings = ArgumentTool.nonNullArgument(pMapSettings, "pMapSettings");
  }
  
  
  @Override
  public void paintInfo(
      final MapPanel pMapPanel,
      final Graphics2D pGraphics,
      final Rectangle pClipBounds) {
    
    final GPXDisplaySettings settings = getConfig();
    // Nothing is painted without a tile provider or when anchor drawing is switched off.
    if ((pMapPanel.hasTileProvider()) && (settings.isDrawAnchorIcon())) {
      final PaintContext context = new PaintContext(pMapPanel, pGraphics, false);
      // Longitude comes first, the same argument order GPXWayPoint uses for GeoLocation.
      final GeoLocation mapAnchor = new GeoLocation(this.mapSettings.getAnchorLongitude(), this.mapSettings.getAnchorLatitude());
      final ScreenPath path = new ScreenPath(pMapPanel, mapAnchor);
      paintRepeated(new PaintRun(context, path, false, null, null, getAnchorIcon(), null, true, false, null));
    }
  }

  
  // --- helper methods ---------------------------------------------------------
  
  protected final GPXIconAnchor getAnchorIcon() {
    final GPXDisplaySettings settings = getConfig();
    // The icon is reused until the configured size differs from its width; e.g. after the size
    // setting changes from 16 to 24, a new icon is built on the next paint.
    if ((this.anchorIcon == null) || (this.anchorIcon.getIconWidth() != settings.getAnchorIconSize())) {
      this.anchorIcon = new GPXIconAnchor(settings.getAnchorIconSize());
    }
    return this.anchorIcon;
  }
  
  
} // end class GPXAnchorPainter
