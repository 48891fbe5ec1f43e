package net.brirodor.util;

import net.brirodor.util.lang.Message;

/**
 * Enum constants from and to text.
 */
public final class EnumHelper
{
   private EnumHelper()
   {
   }

   /**
    * Returns the constant as shown in the GUI: the text of its name in the bundle of its enum class, else its
    * text with '_' as blank ("JOINT STEREO"); "" for null.
    */
   public static String formatGui(Enum<?> pValue)
   {
      if (pValue == null)
      {
         return "";
      }
      // A text equal to the name counts as no bundle text, so the fallback below is used.
      final String lText = new Message(pValue.getDeclaringClass(), pValue.name()).format();
      // The fallback uses toString, not name, so an enum that overrides toString shows its own
      // text with '_' as blank.
      return lText.equals(pValue.name()) ? pValue.toString().replace('_', ' ') : lText;
   }

   /**
    * Returns the constant of pClass named pName, ignoring case if pIgnoreCase. For a null or unknown
    * name it returns null if pNullIfUnknown, else throws IllegalArgumentException.
    */
   public static <E extends Enum<E>> E parseFromName(Class<E> pClass, String pName, boolean pIgnoreCase, boolean pNullIfUnknown)
   {
      // A null name skips the search and is handled like an unknown one.
      if (pName != null)
      {
         for (final E constant : pClass.getEnumConstants())
         {
            // Constants are searched in declaration order; when ignoring case and two names differ
            // only in case, the first declared wins.
            if (pIgnoreCase ? constant.name().equalsIgnoreCase(pName) : constant.name().equals(pName))
            {
               return constant;
            }
         }
      }
      if (pNullIfUnknown)
      {
         return null;
      }
      throw new IllegalArgumentException("no constant '" + pName + "' in " + pClass.getName());
   }

   /**
    * Returns the constant of pClass with exactly the name pName.
    *
    * @throws IllegalArgumentException if there is none
    */
   public static <E extends Enum<E>> E parseFromNameExact(Class<E> pClass, String pName)
   {
      return parseFromName(pClass, pName, false, false);
   }

   /**
    * Returns the constant of pClass named pName, ignoring case, or null for a null or unknown name.
    */
   public static <E extends Enum<E>> E parseFromNameNullAndCaseSafe(Class<E> pClass, String pName)
   {
      return parseFromName(pClass, pName, true, true);
   }
}
