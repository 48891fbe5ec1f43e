package net.brirodor.gui.widget;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads text or bytes from a clipboard; null when the clipboard holds no such content.
 */
public final class ClipboardTool
{
   private ClipboardTool()
   {
   }

   /**
    * Returns the clipboard's text, or null if it holds none.
    */
   public static String getTextFromClipboard(Clipboard pClipboard)
   {
      try
      {
         // The flavour is checked first so that content without text gives null without an
         // exception being thrown.
         return pClipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)
               ? (String) pClipboard.getData(DataFlavor.stringFlavor) : null;
      }
      catch (UnsupportedFlavorException | IOException | IllegalStateException e)
      {
         // The clipboard may be busy (IllegalStateException), or its content may change after the
         // check; both read as no text.
         return null;
      }
   }

   /**
    * Returns the bytes of the first flavour given as a stream or byte array, or null if none.
    */
   public static byte[] getBinaryFromClipboard(Clipboard pClipboard)
   {
      try
      {
         // Flavours are tried in the clipboard's order. The first one with a stream or byte-array
         // representation decides, and later ones are never read.
         for (DataFlavor flavor : pClipboard.getAvailableDataFlavors())
         {
            if (InputStream.class.isAssignableFrom(flavor.getRepresentationClass()))
            {
               // The stream is closed once it has been read to its end.
               try (InputStream in = (InputStream) pClipboard.getData(flavor))
               {
                  return in.readAllBytes();
               }
            }
            if (flavor.getRepresentationClass() == byte[].class)
            {
               return (byte[]) pClipboard.getData(flavor);
            }
         }
      }
      catch (UnsupportedFlavorException | IOException | IllegalStateException e)
      {
         return null;
      }
      return null;
   }
}
