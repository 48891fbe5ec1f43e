package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders a pole with a triangular pennant, optionally with a base plate.
 */
public class GPXIconPole extends GPXIconBase {

  // INSTANCE FIELDS
  
  private boolean displayBasePlate;
  
  
  // CONSTUCTORS
  
  /** Creates instance of the GPXIconPole class. */
  public GPXIconPole() { super(); }
  
  /** Creates instance of the GPXIconPole class. */
  public GPXIconPole( final int pnDimensions ) { super( pnDimensions ); }

  /** Creates instance of the GPXIconPole class. */
  public GPXIconPole( final int pnWidth, final int pnHeight, final int pnBorder ) { super( pnWidth, pnHeight, pnBorder ); }

  
  // PUBLIC ACCESSOR AND MUTATOR METHODS
  
  /** Returns the GPXIconPole.displayBasePlate property value. */
  public final boolean isDisplayBasePlate() { return displayBasePlate; }
  
  /** Specifies the GPXIconPole.displayBasePlate property value. */
  public final void setDisplayBasePlate( final boolean pbFlag ) { displayBasePlate = pbFlag; }


  // PROTECTED METHODS
  
  /** Renders the icon relative to the origin. */
  @Override
  protected final void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor ) {
    
    
    // The whole pole lies above the origin. For a 16 pixel inner height, the pole top is -16, the
    // pennant spans -16 to -8 on the pole, and its tip is at (8, -12).
    final int nX = 0;
    final int nFlagTop = -pnHeight / 2;
    final int nFlagTip = -pnHeight + pnHeight / 4;
    final int nFlagWidth = pnWidth / 2;
    final int nPoleTop = -pnHeight;
    final int nY = 0;
    
    final int nBallWidth = pnWidth / 4;
    final int nBallHeight = nBallWidth / 2;
    final int nBallX = nX - ( nBallWidth / 2 );
    final int nBallY = nY - ( nBallHeight / 2 );
    
    // The pennant fill uses the same three points as the two pennant lines drawn below, so fill
    // and outline coincide.
    if( poFillColor != null ) {
      poGraphics.setColor( poFillColor );
      poGraphics.fillPolygon( new int[] { nX, nX, nFlagWidth }, new int[] { nFlagTop, nPoleTop, nFlagTip }, 3 );
      
      if( displayBasePlate )
        poGraphics.fillOval( nBallX, nBallY, nBallWidth, nBallHeight );
    }
    
    poGraphics.setColor( poLineColor );

    // The base plate outline is drawn after its fill so the edge stays visible.
    if( displayBasePlate )
      poGraphics.drawOval( nBallX, nBallY, nBallWidth, nBallHeight );
    
    poGraphics.drawLine( nX, nY, nX, nPoleTop );
    poGraphics.drawLine( nX, nFlagTop, nFlagWidth, nFlagTip );
    poGraphics.drawLine( nX, nPoleTop, nFlagWidth, nFlagTip );
  }
}
