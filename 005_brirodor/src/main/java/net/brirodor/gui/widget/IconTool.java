package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons stored next to a class. The name is a key in the class's resource bundle giving the
 * file name; without such a key the file is the name itself or the name plus ".png". A missing
 * icon gives a blank 16x16 icon, never null.
 */
public final class IconTool
{
   private static final int BLANK_SIZE = 16;

   private IconTool()
   {
   }

   /**
    * Loads icon pName next to pOwner.
    */
   public static Icon loadIcon(Class<?> pOwner, String pName)
   {
      final URL url = find(pOwner, pName);
      return url != null ? new ImageIcon(url) : new BlankIcon();
   }

   /**
    * Loads icon pName next to pOwner, else next to pFallback.
    */
   public static Icon loadIcon(Class<?> pOwner, Class<?> pFallback, String pName)
   {
      URL url = find(pOwner, pName);
      if (url == null)
      {
         url = find(pFallback, pName);
      }
      return url != null ? new ImageIcon(url) : new BlankIcon();
   }

   private static URL find(Class<?> pOwner, String pName)
   {
      // A missing bundle key gives the key itself, so "file_icon" is tried as is and then as
      // "file_icon.png".
      final String file = ComponentFactory.lookup(pOwner, pName);
      // getResource with a relative name resolves in pOwner's package.
      final URL url = pOwner.getResource(file);
      return url != null ? url : pOwner.getResource(file + ".png");
   }

   /**
    * Transparent placeholder icon.
    */
   private static final class BlankIcon implements Icon
   {
      @Override
      public void paintIcon(Component pComponent, Graphics pGraphics, int pX, int pY)
      {
      }

      @Override
      public int getIconWidth()
      {
         return BLANK_SIZE;
      }

      @Override
      public int getIconHeight()
      {
         return BLANK_SIZE;
      }
   }
}
