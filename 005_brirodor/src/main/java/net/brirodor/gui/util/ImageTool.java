/*
 * Gives a Swing component a right-click menu that copies an image to the system clipboard. The
 * image and the menu are kept as client properties on the component, so later calls only swap the
 * stored image and add no second menu or listener. The menu item reads the image when clicked and
 * wraps it in ImageSelection, and the popup is not shown while no image is stored.
 */
package net.brirodor.gui.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import net.brirodor.gui.widget.ComponentFactory;

/**
 * Image helpers for Swing components.
 */
public final class ImageTool
{
   /**
    * Key for the current image; the copy item and the popup check read it at use time, not when
    * the menu is built.
    */
   private static final String IMAGE_PROPERTY = ImageTool.class.getName() + ".image";

   /**
    * A non-null value under this key marks a component that already has the menu and its mouse
    * listener.
    */
   private static final String MENU_PROPERTY = ImageTool.class.getName() + ".menu";

   private ImageTool()
   {
   }

   /**
    * Gives pComponent a context menu copying pImage to the system clipboard. Called again on the
    * same component, it only replaces the image.
    */
   public static void attachImageCopyPopupMenu(final JComponent pComponent, Image pImage)
   {
      // Stored before the early return, so a repeated call still updates the image the existing
      // menu copies.
      pComponent.putClientProperty(IMAGE_PROPERTY, pImage);
      if (pComponent.getClientProperty(MENU_PROPERTY) != null)
      {
         return;
      }
      final JPopupMenu menu = new JPopupMenu();
      pComponent.putClientProperty(MENU_PROPERTY, menu);
      final JMenuItem copy = new JMenuItem(new ComponentFactory(ImageTool.class, pComponent).getResourceString("copy_image", null));
      copy.addActionListener(pEvent -> Toolkit.getDefaultToolkit().getSystemClipboard()
            .setContents(new ImageSelection((Image) pComponent.getClientProperty(IMAGE_PROPERTY)), null));
      menu.add(copy);
      pComponent.addMouseListener(new MousePopupTrigger(pComponent)
      {
         @Override
         protected JPopupMenu handlePopup(MouseEvent pEvent)
         {
            // Returning null makes MousePopupTrigger show nothing, so a component whose image was
            // set to null gets no menu.
            return pComponent.getClientProperty(IMAGE_PROPERTY) == null ? null : menu;
         }
      });
   }

   /**
    * Clipboard content holding one image.
    */
   private static final class ImageSelection implements Transferable
   {
      private final Image mImage;

      ImageSelection(Image pImage)
      {
         mImage = pImage;
      }

      @Override
      public DataFlavor[] getTransferDataFlavors()
      {
         return new DataFlavor[] {DataFlavor.imageFlavor};
      }

      @Override
      public boolean isDataFlavorSupported(DataFlavor pFlavor)
      {
         return DataFlavor.imageFlavor.equals(pFlavor);
      }

      @Override
      public Object getTransferData(DataFlavor pFlavor) throws UnsupportedFlavorException
      {
         // Only imageFlavor is served.
         if (!isDataFlavorSupported(pFlavor))
         {
            throw new UnsupportedFlavorException(pFlavor);
         }
         return mImage;
      }
   }
}
