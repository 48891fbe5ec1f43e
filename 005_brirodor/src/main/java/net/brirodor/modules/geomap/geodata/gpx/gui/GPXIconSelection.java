package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders a circular selection icon with cross hairs.
 */
public class GPXIconSelection extends GPXIconBase {

  // CONSTUCTORS
  
  /** Creates instance of the GPXIconSelection class. */
  public GPXIconSelection() { super(); }
  
  /** Creates instance of the GPXIconSelection class. */
  public GPXIconSelection( final int pnDimensions ) { super( pnDimensions ); }

  /** Creates instance of the GPXIconSelection class. */
  public GPXIconSelection( final int pnWidth, final int pnHeight, final int pnBorder ) { super( pnWidth, pnHeight, pnBorder ); }

  
  // PROTECTED METHODS
  
  /** Renders the icon relative to the origin. */
  @Override
  protected final void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor ) {
    // Integer halving makes odd sizes lose a pixel. An inner width of 15 gives a radius of 7 and
    // an oval 14 wide.
    final int nRadiusX = pnWidth / 2;
    final int nRadiusY = pnHeight / 2;
    final int nWidth = 2 * nRadiusX;
    final int nHeight = 2 * nRadiusY;

    final int nX = 0;
    final int nY = 0;
    final int nLeft = nX - nRadiusX;
    final int nRight = nX + nRadiusX;
    final int nTop = nY - nRadiusY;
    final int nBottom = nY + nRadiusY;

    // Paint the filled oval in XOR mode so that it contrasts with whatever lies beneath it.

    if( poFillColor != null ) {
      
      // Set XOR mode against white before setting the fill color.
      
      poGraphics.setXORMode( Color.WHITE );
      poGraphics.setColor( poFillColor );
      poGraphics.fillOval( nLeft, nTop, nWidth, nHeight );
      // Paint mode must be restored before the outline, or the outline and cross hairs would also
      // be drawn in XOR mode.
      poGraphics.setPaintMode();
    }
    
    // Paint the outline and cross hairs in normal paint mode.
    
    poGraphics.setColor( poLineColor );
    // The outline and cross hairs share the oval's bounds, so the cross hair ends touch the
    // circle.
    poGraphics.drawOval( nLeft, nTop, nWidth, nHeight );
    poGraphics.drawLine( nLeft, nY, nRight, nY );
    poGraphics.drawLine( nX, nTop, nX, nBottom );
  }
}
