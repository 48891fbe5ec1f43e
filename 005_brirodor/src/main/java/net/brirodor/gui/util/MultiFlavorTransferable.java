package net.brirodor.gui.util;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.ByteArrayInputStream;

/**
 * Clipboard content offered in several data flavours, each with its own bytes (given to the
 * receiver as an InputStream).
 */
public class MultiFlavorTransferable implements Transferable
{
   /**
    * One flavour and its bytes.
    */
   public static class ClipboardEntry
   {
      private final DataFlavor mFlavor;

      private final byte[] mData;

      /**
       * Creates an entry offering pData as pFlavor.
       */
      public ClipboardEntry(DataFlavor pFlavor, byte[] pData)
      {
         mFlavor = pFlavor;
         mData = pData;
      }
   }

   private final ClipboardEntry[] mEntries;

   /**
    * Creates the content; the entries' order is the order of preference.
    */
   public MultiFlavorTransferable(ClipboardEntry[] pEntries)
   {
      mEntries = pEntries.clone();
   }

   @Override
   public DataFlavor[] getTransferDataFlavors()
   {
      final DataFlavor[] flavors = new DataFlavor[mEntries.length];
      for (int i = 0; i < flavors.length; i++)
      {
         flavors[i] = mEntries[i].mFlavor;
      }
      return flavors;
   }

   @Override
   public boolean isDataFlavorSupported(DataFlavor pFlavor)
   {
      return find(pFlavor) != null;
   }

   /**
    * Returns a fresh stream over the bytes of the flavour.
    */
   @Override
   public Object getTransferData(DataFlavor pFlavor) throws UnsupportedFlavorException
   {
      final ClipboardEntry entry = find(pFlavor);
      if (entry == null)
      {
         throw new UnsupportedFlavorException(pFlavor);
      }
      return new ByteArrayInputStream(entry.mData);
   }

   private ClipboardEntry find(DataFlavor pFlavor)
   {
      for (ClipboardEntry entry : mEntries)
      {
         if (entry.mFlavor.equals(pFlavor))
         {
            return entry;
         }
      }
      return null;
   }
}
