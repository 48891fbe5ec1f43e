package net.brirodor.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files by one property, chosen by kind: 0 = name (ignoring case), 1 = size, 2 = last modification time;
 * equal files are then ordered by path. Ascending or descending.
 */
public class GenericFileComparator implements Comparator<File>
{
   private final int kind;
   private final boolean ascending;

   /**
    * Creates a comparator for property pKind (0 name, 1 size, 2 modification time) in the given direction.
    */
   public GenericFileComparator(int pKind, boolean pAscending)
   {
      kind = pKind;
      ascending = pAscending;
   }

   @Override
   public int compare(File pFirst, File pSecond)
   {
      int result;
      switch (kind)
      {
         case 1:
            // A missing file has length 0 and modification time 0, so it sorts as the smallest.
            result = Long.compare(pFirst.length(), pSecond.length());
            break;
         case 2:
            result = Long.compare(pFirst.lastModified(), pSecond.lastModified());
            break;
         // Any kind other than 1 or 2 sorts by name.
         default:
            result = String.CASE_INSENSITIVE_ORDER.compare(pFirst.getName(), pSecond.getName());
            break;
      }
      if (result == 0)
      {
         // The path tiebreak means distinct files never compare as 0, so sorted sets keep all of
         // them.
         result = pFirst.compareTo(pSecond);
      }
      return ascending ? result : -result;
   }
}
