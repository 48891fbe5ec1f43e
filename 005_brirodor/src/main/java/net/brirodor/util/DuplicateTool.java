package net.brirodor.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep-copy helpers for arrays, lists and {@link Duplicatable} objects.
 */
public final class DuplicateTool
{
   private DuplicateTool()
   {
   }

   /**
    * Returns pCopy after checking that it is a new object of exactly the class of pOriginal. Equality is
    * not checked, since not every duplicated class defines equals.
    *
    * @throws IllegalStateException if pCopy is no such duplicate
    */
   public static <T> T checkDuplicated(T pOriginal, T pCopy)
   {
      // pOriginal must not be null; its class names the error.
      if (pCopy == null || pCopy == pOriginal)
      {
         throw new IllegalStateException("duplicate of " + pOriginal.getClass().getName() + " is not a new object");
      }
      // Exact class, not instanceof, so a duplicate of a subclass made as its superclass is
      // rejected.
      if (pCopy.getClass() != pOriginal.getClass())
      {
         throw new IllegalStateException("duplicate of " + pOriginal.getClass().getName() + " has class " + pCopy.getClass().getName());
      }
      return pCopy;
   }

   /**
    * Returns a copy of the array, or null for null.
    */
   public static byte[] duplicate(byte[] pValues)
   {
      // clone copies the bytes; a byte array has no nested state.
      return (pValues == null) ? null : pValues.clone();
   }

   /**
    * Returns a copy of the array, or null for null.
    */
   public static int[] duplicate(int[] pValues)
   {
      return (pValues == null) ? null : pValues.clone();
   }

   /**
    * Returns a copy of the array, or null for null; {@link Duplicatable} elements are duplicated.
    */
   public static <T> T[] duplicate(T[] pValues)
   {
      if (pValues == null)
      {
         return null;
      }
      // clone keeps the runtime component type, so no reflective array creation is needed;
      // elements are then replaced one by one.
      final T[] result = pValues.clone();
      for (int i = 0; i < result.length; i++)
      {
         result[i] = duplicateItem(result[i]);
      }
      return result;
   }

   /**
    * Returns a new list with the items of pList, or null for null; {@link Duplicatable} items are duplicated.
    */
   public static <T> ArrayList<T> duplicateList(List<T> pList)
   {
      if (pList == null)
      {
         return null;
      }
      // Always an ArrayList sized to pList, whatever class pList has.
      final ArrayList<T> result = new ArrayList<>(pList.size());
      for (final T item : pList)
      {
         result.add(duplicateItem(item));
      }
      return result;
   }

   /**
    * Returns the duplicate of a {@link Duplicatable} item, otherwise the item itself.
    */
   @SuppressWarnings("unchecked")
   static <T> T duplicateItem(T pItem)
   {
      // Other items, nested arrays and lists among them, are shared, not copied.
      return (pItem instanceof Duplicatable) ? (T) ((Duplicatable<?>) pItem).duplicate() : pItem;
   }
}
