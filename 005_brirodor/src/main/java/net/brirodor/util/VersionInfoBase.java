package net.brirodor.util;

import java.io.PrintStream;

/**
 * Base of the VersionInfo classes of the packages: holds who released the package, its version and
 * its release stage, and prints them for the command line.
 */
public abstract class VersionInfoBase
{
   private final String mReleasedBy;
   private final String mVersion;
   private final String mLevel;

   /**
    * Stores the releaser (author or vendor), the version and the release stage, e.g. "alpha".
    */
   protected VersionInfoBase(String pReleasedBy, String pVersion, String pLevel)
   {
      mReleasedBy = pReleasedBy;
      mVersion = pVersion;
      mLevel = pLevel;
   }

   /**
    * Returns the version, e.g. "0.19.784".
    */
   public final String getVersion()
   {
      // The value is handed out as passed to the constructor; it may be null if the subclass
      // passed null.
      return mVersion;
   }

   /**
    * Writes the releaser, the version and the release stage to the standard
    * output; pArgs is ignored.
    */
   public void doMain(String[] pArgs)
   {
      // System.out is read at call time, so output redirected with System.setOut receives these
      // lines.
      PrintStream lOut = System.out;

      lOut.println("released by: " + mReleasedBy);
      lOut.println("version:     " + mVersion);
      lOut.println("stage:       " + mLevel);
      // Flushed so that all three lines are written even if the caller exits right afterwards.
      lOut.flush();
   }
}
