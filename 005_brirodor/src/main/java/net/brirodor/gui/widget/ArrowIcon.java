package net.brirodor.gui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Square icon with a filled triangle pointing in one direction, drawn in the component's
 * foreground colour (grey when the component is disabled).
 */
public class ArrowIcon implements Icon
{
   /**
    * Direction the arrow points to.
    */
   public enum Orientation
   {
      POINTING_NORTH, POINTING_SOUTH, POINTING_EAST, POINTING_WEST
   }

   private final Orientation mOrientation;

   private final int mSize;

   /**
    * Creates an arrow of pSize x pSize pixels.
    */
   public ArrowIcon(Orientation pOrientation, int pSize)
   {
      mOrientation = pOrientation;
      mSize = pSize;
   }

   @Override
   public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY)
   {
      final int s = mSize - 1;
      final int h = s / 2;
      final int[] xs;
      final int[] ys;
      switch (mOrientation)
      {
         case POINTING_NORTH: xs = new int[] {0, s, h}; ys = new int[] {s - h / 2, s - h / 2, h / 2}; break;
         case POINTING_SOUTH: xs = new int[] {0, s, h}; ys = new int[] {h / 2, h / 2, s - h / 2}; break;
         case POINTING_EAST: xs = new int[] {h / 2, h / 2, s - h / 2}; ys = new int[] {0, s, h}; break;
         default: xs = new int[] {s - h / 2, s - h / 2, h / 2}; ys = new int[] {0, s, h}; break;
      }
      for (int i = 0; i < 3; i++)
      {
         xs[i] += pX;
         ys[i] += pY;
      }
      pGraphics.setColor(pComponent.isEnabled() ? pComponent.getForeground() : Color.GRAY);
      pGraphics.fillPolygon(xs, ys, 3);
   }

   @Override
   public int getIconWidth()
   {
      return mSize;
   }

   @Override
   public int getIconHeight()
   {
      return mSize;
   }
}
