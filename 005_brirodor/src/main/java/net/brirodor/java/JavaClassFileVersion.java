package net.brirodor.java;

/**
 * The Java platform that a class file version (major.minor) targets.
 */
public enum JavaClassFileVersion
{
   /** A version not in this table. */
   UNKNOWN(-1, "unknown"),
   /**
    * Both 1.0.2 and 1.1 have major 45. The loop in fromVersion would always find this one first,
    * so the minor is checked before it.
    */
   JDK_1_0_2(45, "JDK 1.0.2"),
   JDK_1_1(45, "JDK 1.1"),
   JDK_1_2(46, "J2SE 1.2"),
   JDK_1_3(47, "J2SE 1.3"),
   JDK_1_4(48, "J2SE 1.4"),
   JAVA_5(49, "J2SE 5.0"),
   JAVA_6(50, "Java SE 6"),
   JAVA_7(51, "Java SE 7"),
   JAVA_8(52, "Java SE 8"),
   JAVA_9(53, "Java SE 9"),
   JAVA_10(54, "Java SE 10"),
   JAVA_11(55, "Java SE 11"),
   JAVA_12(56, "Java SE 12"),
   JAVA_13(57, "Java SE 13"),
   JAVA_14(58, "Java SE 14"),
   JAVA_15(59, "Java SE 15"),
   JAVA_16(60, "Java SE 16"),
   JAVA_17(61, "Java SE 17"),
   JAVA_18(62, "Java SE 18"),
   JAVA_19(63, "Java SE 19"),
   JAVA_20(64, "Java SE 20"),
   JAVA_21(65, "Java SE 21"),
   JAVA_22(66, "Java SE 22"),
   JAVA_23(67, "Java SE 23"),
   JAVA_24(68, "Java SE 24"),
   /**
    * A newer major version needs a constant here, or fromVersion reports UNKNOWN.
    */
   JAVA_25(69, "Java SE 25");

   private final int mMajor;

   private final String mDescription;

   JavaClassFileVersion(int pMajor, String pDescription)
   {
      mMajor = pMajor;
      mDescription = pDescription;
   }

   /**
    * Returns the version of a class file; UNKNOWN for a major version not in the table (never null).
    */
   public static JavaClassFileVersion fromVersion(int pMajor, int pMinor)
   {
      if (pMajor == 45)
      {
         // Example: 45.0 to 45.2 are JDK 1.0.2, and 45.3 and above are JDK 1.1.
         return pMinor < 3 ? JDK_1_0_2 : JDK_1_1;
      }
      for (JavaClassFileVersion version : values())
      {
         if (version.mMajor == pMajor)
         {
            return version;
         }
      }
      return UNKNOWN;
   }

   /**
    * Returns the name of the target platform, e.g. "Java SE 17".
    */
   public String getPlatformDescription()
   {
      return mDescription;
   }
}
