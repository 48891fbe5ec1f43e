package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders a diamond shaped marker icon with cross hairs.
 */
public class GPXIconMarker extends GPXIconBase {

  // CONSTUCTORS
  
  /** Creates instance of the GPXIconMarker class. */
  public GPXIconMarker() { super(); }
  
  /** Creates instance of the GPXIconMarker class. */
  public GPXIconMarker( final int pnDimensions ) { super( pnDimensions ); }

  /** Creates instance of the GPXIconMarker class. */
  public GPXIconMarker( final int pnWidth, final int pnHeight, final int pnBorder ) { super( pnWidth, pnHeight, pnBorder ); }

  
  // PROTECTED METHODS
  
  /** Renders the icon relative to the origin. */
  @Override
  protected final void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor ) {
    // The diamond's half-extent is a quarter of the inner size plus one. For 16 pixels that is 5,
    // so the diamond spans -5 to 5 around the origin.
    final int nHalfWidth = ( pnWidth / 4 ) + 1;
    final int nHalfHeight = ( pnHeight / 4 ) + 1;

    final int nX = 0;
    final int nY = 0;
    final int nLeft = nX - nHalfWidth;
    final int nRight = nX + nHalfWidth;
    final int nTop = nY - nHalfHeight;
    final int nBottom = nY + nHalfHeight;

    int[] xPoints = { nLeft, nX, nRight, nX };
    int[] yPoints = { nY, nTop, nY, nBottom };

    // With no fill colour only the outline is drawn.
    if( poFillColor != null ) {
      poGraphics.setColor( poFillColor );
      poGraphics.fillPolygon( xPoints, yPoints, 4 );
    }

    poGraphics.setColor( poLineColor );
    poGraphics.drawPolygon( xPoints, yPoints, 4 );

    // The cross hairs are drawn after the outline and span exactly the diamond's tips.
    poGraphics.drawLine( nLeft, nY, nRight, nY );
    poGraphics.drawLine( nX, nTop, nX, nBottom );
  }
}
