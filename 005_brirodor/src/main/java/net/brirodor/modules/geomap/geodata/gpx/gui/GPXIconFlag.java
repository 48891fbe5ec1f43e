package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * Renders a flag shaped icon, optionally checkered and with a base plate.
 */
public class GPXIconFlag extends GPXIconBase {

  // INSTANCE FIELDS
  
  private boolean displayBasePlate;
  private boolean checkered;
  
  
  // CONSTUCTORS
  
  /** Creates instance of the GPXIconFlag class. */
  public GPXIconFlag() { super(); }
  
  /** Creates instance of the GPXIconFlag class. */
  public GPXIconFlag( final int pnDimensions ) { super( pnDimensions ); }

  /** Creates instance of the GPXIconFlag class. */
  public GPXIconFlag( final int pnWidth, final int pnHeight, final int pnBorder ) { super( pnWidth, pnHeight, pnBorder ); }

  
  // PUBLIC ACCESSOR AND MUTATOR METHODS
  
  /** Returns the GPXIconFlag.checkered property value.  */
  public final boolean isCheckered() { return checkered; }
  
  /** Specifies the GPXIconFlag.checkered property value. */
  public final void setCheckered( final boolean pbFlag ) { checkered = pbFlag; }

  /** Returns the GPXIconFlag.displayBasePlate property value. */
  public final boolean isDisplayBasePlate() { return displayBasePlate; }
  
  /** Specifies the GPXIconFlag.displayBasePlate property value. */
  public final void setDisplayBasePlate( final boolean pbFlag ) { displayBasePlate = pbFlag; }


  // PROTECTED METHODS
  
  /** Renders the icon relative to the origin. */
  @Override
  protected final void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor ) {
    
    // The flag is a 3x3 grid of cells, each a sixth of the inner size, truncated. For 16 pixels a
    // cell is 2 and the flag box is 3*2+1 = 7.
    final int nFlagWidth = (int) ( pnWidth / 6.0 );
    final int nFlagHeight = (int) ( pnHeight / 6.0 );

    final int nCellWidth = 3 * nFlagWidth + 1;
    final int nCellHeight = 3 * nFlagHeight + 1;
    
    final int nX = 0;
    // The pole rises from the origin up to -pnHeight, so the icon is drawn entirely above its
    // origin.
    final int nTop = -pnHeight;
    final int nY = 0;
    
    // The base plate is an oval a quarter of the inner width wide and half that high, centred on
    // the origin. For 16 pixels it is 4 by 2.
    final int nBallWidth = pnWidth / 4;
    final int nBallHeight = nBallWidth / 2;
    final int nBallX = nX - ( nBallWidth / 2 );
    final int nBallY = nY - ( nBallHeight / 2 );
    
    // Fills are drawn before the outline so the line colour stays on top.
    if( poFillColor != null ) {
      poGraphics.setColor( poFillColor );
      poGraphics.fillRect( nX, nTop, nCellWidth, nCellHeight );

      if( displayBasePlate )
        poGraphics.fillOval( nBallX, nBallY, nBallWidth, nBallHeight );
    }
    
    poGraphics.setColor( poLineColor );

    if( displayBasePlate )
      poGraphics.drawOval( nBallX, nBallY, nBallWidth, nBallHeight );
    
    poGraphics.drawLine( nX, nTop, nX, nY );
    poGraphics.drawRect( nX, nTop, nCellWidth, nCellHeight );

    // The checkered pattern fills the corners and the centre of the 3x3 grid in the line colour,
    // inset one pixel from the outline.
    if( checkered ) {
      poGraphics.fillRect( nX + 1, 1 + nTop, nFlagWidth, nFlagHeight );
      poGraphics.fillRect( nX + 1 + 2 * nFlagWidth, 1 + nTop, nFlagWidth, nFlagHeight );

      poGraphics.fillRect( nX + 1 + nFlagWidth, 1 + nTop + nFlagHeight, nFlagWidth, nFlagHeight );
      
      poGraphics.fillRect( nX + 1, 1 + nTop + 2 * nFlagHeight, nFlagWidth, nFlagHeight );
      poGraphics.fillRect( nX + 1 + 2 * nFlagWidth, 1 + nTop + 2 * nFlagHeight, nFlagWidth, nFlagHeight );
    }
  }
  
  
}
