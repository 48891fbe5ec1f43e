package net.brirodor.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Copies a field's value from a source object into a target field, deeply.
 */
public final class AssignTool
{
   private AssignTool()
   {
   }

   /**
    * Returns the new value for a field that holds pTarget and should take a deep copy of pSource:
    * null for a null source; pTarget itself when it is {@link Assignable} (filled from pSource) or a
    * collection (refilled with copies of pSource's items); else a copy of pSource ({@link Duplicatable}
    * or ArrayList with copied items), or pSource itself when it is immutable.
    */
   @SuppressWarnings("unchecked")
   public static <T> T assign(T pTarget, T pSource)
   {
      if (pSource == null)
      {
         return null;
      }
      // Returned untouched because a collection would be cleared before it is read back from
      // itself, leaving it empty.
      if (pTarget == pSource)
      {
         return pTarget;
      }
      // Target-side cases come first so the existing target object is kept and refilled; only
      // after them is a new value built from pSource.
      if (pTarget instanceof Assignable)
      {
         ((Assignable<T>) pTarget).assign(pSource);
         return pTarget;
      }
      if (pTarget instanceof Collection && pSource instanceof Collection)
      {
         final Collection<Object> target = (Collection<Object>) pTarget;
         target.clear();
         for (final Object item : (Collection<?>) pSource)
         {
            target.add(DuplicateTool.duplicateItem(item));
         }
         return pTarget;
      }
      if (pSource instanceof Duplicatable)
      {
         return (T) ((Duplicatable<?>) pSource).duplicate();
      }
      if (pSource instanceof ArrayList)
      {
         // A shallow clone keeps the ArrayList class and size; then each item is swapped for its
         // duplicate.
         final ArrayList<Object> copy = (ArrayList<Object>) ((ArrayList<?>) pSource).clone();
         copy.replaceAll(DuplicateTool::duplicateItem);
         return (T) copy;
      }
      // Neither duplicatable nor an ArrayList: the source object is shared, not copied.
      return pSource;
   }
}
