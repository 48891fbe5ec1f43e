package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders an anchor shaped icon.
 */
public class GPXIconAnchor extends GPXIconBase {
  
  // CONSTUCTORS
  
  /** Creates instance of the GPXIconAnchor class. */
  public GPXIconAnchor() { super(); }
  
  /** Creates instance of the GPXIconAnchor class. */
  public GPXIconAnchor( final int pnDimensions ) { super( pnDimensions ); }

  /** Creates instance of the GPXIconAnchor class. */
  public GPXIconAnchor( final int pnWidth, final int pnHeight, final int pnBorder ) { super( pnWidth, pnHeight, pnBorder ); }

  
  // PROTECTED METHODS
  
  /** Renders the icon relative to the origin. */
  @Override
  protected final void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor ) {
    // The anchor uses a quarter of the inner size plus one as its half-extent. For a 16 pixel
    // inner box this gives a half-width of 5 and a span of 10.
    final int nHalfWidth = ( pnWidth / 4 ) + 1;
    final int nHalfHeight = ( pnHeight / 4 ) + 1;
    final int nWidth = 2 * nHalfWidth;
    final int nHeight = 2 * nHalfHeight;

    final int nX = 0;
    final int nY = 0;
    final int nLeft = nX - nHalfWidth;
    final int nRight = nX + nHalfWidth;
    final int nTop = nY - nHalfHeight;
    // The shank runs from one half-extent above the origin to three below it. For 16 pixels that
    // is y -5 to 15, so it ends at the arc's lowest point.
    final int nBottom = nY + 3 * nHalfHeight;
    final int nArcTop = nY + nHalfHeight;

    poGraphics.setColor( poLineColor );
    poGraphics.drawLine( nLeft, nY, nRight, nY );
    poGraphics.drawLine( nX, nTop, nX, nBottom );
    // The arc's bounding box spans y 5 to 15. Start angle 0 with extent -180 sweeps clockwise,
    // giving the lower half, which meets the shank at the bottom.
    poGraphics.drawArc( nLeft, nArcTop, nWidth, nHeight, 0, -180 );
  }
}
