/*
 * Provides one shared instance carrying this package's version data to VersionInfoBase; main
 * passes its arguments to that instance's doMain.
 */
package net.brirodor.sound;

import net.brirodor.util.VersionInfoBase;

public final class VersionInfo extends VersionInfoBase
{
   public static final VersionInfo INSTANCE = new VersionInfo();

   public static void main(String[] pArgs)
   {
      INSTANCE.doMain(pArgs);
   }

   private VersionInfo()
   {
      super("Example Author", "0.19.784", "alpha");
   }

}
