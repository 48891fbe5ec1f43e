package net.brirodor.util;

/**
 * Helpers about Java classes.
 */
public final class JavaTool
{
   private JavaTool()
   {
   }

   /**
    * Returns the class name without its package, nested classes as "Outer$Inner".
    */
   public static String getPureClassName(Class<?> pClass)
   {
      final String name = pClass.getName();
      // Without a package there is no dot, and -1 + 1 keeps the whole name. Array classes use the
      // descriptor form, so String[] gives "String;".
      return name.substring(name.lastIndexOf('.') + 1);
   }
}
