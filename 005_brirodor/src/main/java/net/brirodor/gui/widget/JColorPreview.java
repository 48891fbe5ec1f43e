package net.brirodor.gui.widget;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JComponent;

import net.brirodor.util.Modifiable;
import net.brirodor.util.ModificationListener;
import net.brirodor.util.ModificationListenerHelper;

/**
 * Field showing a colour; a click opens a colour chooser. A colour chosen by the user is reported
 * to the modification listeners; setColor is not.
 */
public class JColorPreview extends JComponent
{
   private static final long serialVersionUID = 1L;

   private final boolean mAllowTransparent;

   private final ModificationListenerHelper mModificationHelper = new ModificationListenerHelper(this);

   private Color mColor;

   /**
    * Creates a preview for opaque colours, showing no colour yet.
    */
   public JColorPreview()
   {
      this(false);
   }

   /**
    * Creates the preview; pAllowTransparent lets the chooser set the alpha value.
    */
   JColorPreview(boolean pAllowTransparent)
   {
      mAllowTransparent = pAllowTransparent;
      setBorder(BorderFactory.createLineBorder(Color.GRAY));
      setPreferredSize(new Dimension(40, 20));
      setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
      addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent pEvent)
         {
            // A disabled field opens no chooser.
            if (isEnabled())
            {
               chooseColor();
            }
         }
      });
   }

   /**
    * Returns the colour, or null if none was set.
    */
   public Color getColor()
   {
      return mColor;
   }

   /**
    * Shows pColor (may be null).
    */
   public void setColor(Color pColor)
   {
      mColor = pColor;
      repaint();
   }

   /**
    * Returns the source of modification events for colours chosen by the user.
    */
   public Modifiable getModifiable()
   {
      // Each call returns a new wrapper, but all of them register with the same helper.
      return new Modifiable()
      {
         @Override
         public void addModificationListener(ModificationListener pListener)
         {
            mModificationHelper.addModificationListener(pListener);
         }
      };
   }

   @Override
   protected void paintComponent(Graphics pGraphics)
   {
      // With no colour nothing is filled; only the border shows.
      if (mColor != null)
      {
         final Insets insets = getInsets();
         pGraphics.setColor(mColor);
         // Fills only inside the border, so the grey line stays visible.
         pGraphics.fillRect(insets.left, insets.top, getWidth() - insets.left - insets.right, getHeight() - insets.top - insets.bottom);
      }
   }

   private void chooseColor()
   {
      final Color chosen = JColorChooser.showDialog(this, ComponentFactory.lookup(JColorPreview.class, "chooser_title"),
            mColor, mAllowTransparent);
      // showDialog gives null on Cancel; choosing the unchanged colour also fires no modification.
      if (chosen != null && !chosen.equals(mColor))
      {
         setColor(chosen);
         mModificationHelper.setModified();
      }
   }
}
