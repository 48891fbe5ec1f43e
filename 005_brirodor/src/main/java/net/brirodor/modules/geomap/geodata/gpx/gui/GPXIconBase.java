package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;

import net.brirodor.util.ArgumentTool;

/**
 * Abstract base class for GPX related icons. 
 */
public abstract class GPXIconBase implements Icon {

  // CLASS FIELDS
  
  public static final int MINIMUM_SIZE = 12;
  /**
   * Constructors throw through the range check unless both width and height fall within 12 to 256
   * inclusive.
   */
  public static final int MAXIMUM_SIZE = 256;
  public static final int DEFAULT_SIZE = 16;

  
  // INSTANCE FIELDS
  
  private final int width;
  private final int height;
  private final int border;

  /**
   * The inner dimensions are the outer size less the border on both sides. Subclasses receive only
   * these when drawing.
   */
  private final int innerHeight;
  private final int innerWidth;

  /**
   * By default the icon origin is centred horizontally and placed at the top edge.
   */
  private int horizontalAlignment = SwingConstants.CENTER;
  private int verticalAlignment = SwingConstants.TOP;
  private int offsetX;
  private int offsetY;
  private Color lineColor;
  private Color fillColor;
  
  
  // PROTECTED CONSTRUCTORS
  
  protected GPXIconBase() {
    this( DEFAULT_SIZE );
  }
  
  protected GPXIconBase( final int pnSize ) {
    this( pnSize, pnSize, 0 );
  }
  
  protected GPXIconBase( final int pnWidth, final int pnHeight, final int pnBorder ) {
    width = ArgumentTool.valueInRange( pnWidth, MINIMUM_SIZE, MAXIMUM_SIZE, "pnWidth" );
    height = ArgumentTool.valueInRange( pnHeight, MINIMUM_SIZE, MAXIMUM_SIZE, "pnHeight" );
    // The border is capped at half the smaller side, so the inner width and height can never go
    // negative. For example, 16x16 with border 4 leaves an 8x8 inner box.
    border = ArgumentTool.valueInRange( pnBorder, 0, Math.min( width, height ) / 2, "pnBorder" );

    innerWidth = width - 2 * border;
    innerHeight = height - 2 * border;
  }
  
  
  // PUBLIC ACCESSOR AND MUTATOR METHODS
  
  /** Returns the icon width. */
  @Override
  public final int getIconWidth() {
    return width;
  }
  
  /** Returns the icon height. */
  @Override
  public final int getIconHeight() {
    return height;
  }

  /** Returns the icon border. */
  public final int getBorder() {
    return border;
  }
  

  // METHODS
  
  /** Renders the icon to the specified graphics context. */
  @Override
  public final void paintIcon( final Component poSource, final Graphics poGraphics, final int pnX, final int pnY ) {
    
    // Save the current color so that it can be restored before returning.
    
    final Color oOrgLineColor = poGraphics.getColor();
    // With no line colour set, the source component's foreground is used, so poSource must be
    // non-null in that case.
    final Color oLineColor = ( lineColor != null ) ? lineColor : poSource.getForeground();

    // Calculate the X and Y offsets, these are the distances from the outer origin (top left) to the
    // inner origin which is the top left position of the inner rectangle used when drawing the icon.
    
    int nX = pnX + offsetX + border;
    int nY = pnY + offsetY + border;
    
    final int nHorizAlign = horizontalAlignment;
    
    switch( nHorizAlign ) {
      case SwingConstants.CENTER:
        // Centring moves to pixel (width/2)-1. For width 16 that is 7 pixels in from the left.
        nX += ( width / 2 ) - 1;
        break;

      case SwingConstants.LEFT:
        break;
        
      case SwingConstants.RIGHT:
        // Right alignment places the origin on the last pixel column, width-1.
        nX += width - 1;
        break;
        
      default:
        // This is unreachable through the setters, which reject every other value.
        throw new IllegalStateException( "unsupported case: " + nHorizAlign );
    }
    
    final int nVertAlign = verticalAlignment;
    
    switch( nVertAlign ) {
      case SwingConstants.CENTER:
        nY += ( height / 2 ) - 1;
        break;

      case SwingConstants.TOP:
        break;
        
      case SwingConstants.BOTTOM:
        nY += height - 1;
        break;
        
      default:
        throw new IllegalStateException( "unsupported case: " + nVertAlign );
    }
    
    // Translate the coordinate system, render the icon and undo the translation.
    
    poGraphics.translate( nX, nY );
    paintIconAtOrigin( poSource, poGraphics, innerWidth, innerHeight, oLineColor, fillColor );
    poGraphics.translate( -nX, -nY );
    
    // Restore the original line color before returning.
    
    poGraphics.setColor( oOrgLineColor );
  }
  
  
  // ABSTRACT METHODS
  
  /** Renders the icon relative to the origin. */
  protected abstract void paintIconAtOrigin( final Component poSource, final Graphics poGraphics, final int pnWidth, final int pnHeight, final Color poLineColor, final Color poFillColor );
  
  
  // PUBLIC ACCESSOR AND MUTATOR
  
  public final int getHorizontalAlignment() {
    return horizontalAlignment;
  }
  
  /**
   * Only CENTER, LEFT and RIGHT are accepted. Anything else throws and leaves the old value in
   * place.
   */
  public final void setHorizontalAlignment( final int pnAlign ) {
    switch( pnAlign ) {
      case SwingConstants.CENTER:
      case SwingConstants.LEFT:
      case SwingConstants.RIGHT:
        horizontalAlignment = pnAlign;
        break;
        
      default:
        throw new IllegalArgumentException( "unsupported case: " + pnAlign );
    }
  }
  
  public final int getVerticalAlignment() {
    return verticalAlignment;
  }
  
  /**
   * Only CENTER, TOP and BOTTOM are accepted. Anything else throws and leaves the old value in
   * place.
   */
  public final void setVerticalAlignment( final int pnAlign ) {
    switch( pnAlign ) {
      case SwingConstants.CENTER:
      case SwingConstants.TOP:
      case SwingConstants.BOTTOM:
        verticalAlignment = pnAlign;
        break;
        
      default:
        throw new IllegalArgumentException( "unsupported case: " + pnAlign );
    }
  }
  

  /** Returns the horizontal offset used during rendering. */
  public final int getOffsetX() {
    return offsetX;
  }
  
  /** Sets the horizontal offset used during rendering. */
  public final void setOffsetX( final int pnOffsetX ) {
    offsetX = pnOffsetX;
  }

  /** Returns the vertical offset used during rendering. */
  public final int getOffsetY() {
    return offsetY;
  }
  
  /** Sets the vertical offset used during rendering. */
  public final void setOffsetY( final int pnOffsetY ) {
    offsetY = pnOffsetY;
  }

  
  public final Color getLineColor() {
    return lineColor;
  }
  
  /**
   * Null means "use the source component's foreground" when painting.
   */
  public final void setLineColor( final Color poColor ) {
    lineColor = poColor;
  }


  public final Color getFillColor() {
    return fillColor;
  }
  
  /**
   * Null disables filling in subclasses that check the fill colour.
   */
  public final void setFillColor( final Color poColor ) {
    fillColor = poColor;
  }
  
}
