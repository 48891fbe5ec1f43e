package net.brirodor.gui.widget;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JViewport;

/**
 * Shows an image, centred. With auto zoom it is scaled to fit the component (or the viewport it
 * lies in); auto zoom up also allows scaling above the image's own size.
 */
public class ZoomableImage extends JComponent
{
   private static final long serialVersionUID = 1L;

   private Image mImage;

   private boolean mAutoZoom;

   private boolean mAutoZoomUp;

   /**
    * Creates the component showing no image.
    */
   public ZoomableImage()
   {
   }

   /**
    * Switches fitting the image into the available space on or off.
    */
   public void setAutoZoom(boolean pAutoZoom)
   {
      mAutoZoom = pAutoZoom;
      revalidate();
      repaint();
   }

   /**
    * Allows (true) or forbids auto zoom to enlarge the image beyond its own size.
    */
   public void setAutoZoomUp(boolean pAutoZoomUp)
   {
      mAutoZoomUp = pAutoZoomUp;
      revalidate();
      repaint();
   }

   /**
    * Shows pImage (null: nothing).
    */
   public void setImage(Image pImage)
   {
      mImage = pImage;
      revalidate();
      repaint();
   }

   /**
    * The zoomed image size: inside a viewport the image fits the viewport, elsewhere its own size.
    */
   @Override
   public Dimension getPreferredSize()
   {
      if (mImage == null)
      {
         return new Dimension(0, 0);
      }
      // Image.getWidth and getHeight return -1 until the size is known; clamping gives a 0 size
      // until then. Passing this as observer lets the image trigger a repaint once it is loaded.
      final int width = Math.max(0, mImage.getWidth(this));
      final int height = Math.max(0, mImage.getHeight(this));
      double scale = 1.0;
      // Inside a viewport the preferred size follows the viewport's extent, so auto zoom fits
      // without scroll bars. Without auto zoom the scale stays 1.0 and the viewport scrolls.
      if (getParent() instanceof JViewport)
      {
         final Dimension space = ((JViewport) getParent()).getExtentSize();
         // Before the first layout the extent may be 0; the unscaled size is kept then.
         if (space.width > 0 && space.height > 0)
         {
            scale = zoom(width, height, space.width, space.height);
         }
      }
      return new Dimension((int) (width * scale), (int) (height * scale));
   }

   @Override
   protected void paintComponent(Graphics pGraphics)
   {
      if (mImage == null)
      {
         return;
      }
      final int width = mImage.getWidth(this);
      final int height = mImage.getHeight(this);
      // Nothing is drawn until the image size is known.
      if (width <= 0 || height <= 0)
      {
         return;
      }
      final double scale = zoom(width, height, getWidth(), getHeight());
      final int w = (int) (width * scale);
      final int h = (int) (height * scale);
      ((Graphics2D) pGraphics).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      // Centred in the component. Example: 400 x 200 in 300 x 300 with auto zoom gives fit
      // min(0.75, 1.5) = 0.75, so 300 x 150 is drawn at (0, 75).
      pGraphics.drawImage(mImage, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
   }

   /**
    * Scale for an image of pWidth x pHeight in a space of pSpaceWidth x pSpaceHeight.
    */
   private double zoom(int pWidth, int pHeight, int pSpaceWidth, int pSpaceHeight)
   {
      // Zero sizes would divide by zero below.
      if (!mAutoZoom || pWidth <= 0 || pHeight <= 0)
      {
         return 1.0;
      }
      final double fit = Math.min((double) pSpaceWidth / pWidth, (double) pSpaceHeight / pHeight);
      // Without zoom up the scale is capped at 1.0. Example: 100 x 50 in 300 x 300 gives fit 3.0,
      // which is used only with zoom up.
      return mAutoZoomUp ? fit : Math.min(1.0, fit);
   }
}
