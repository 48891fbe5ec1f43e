package net.brirodor.sound.mp3;

/**
 * Access point for all available {@link ID3v2Spec} instances.
 */
public final class ID3v2Specs
{
   /**
    * Only holds constants, so instances are never needed.
    */
   private ID3v2Specs()
   {
      // not to be initialized
   }

   /** The spec for ID3v2.2 tags. */
   public static final ID3v2Spec V2 = ID3v2Spec2.getInstance();

   /** The spec for ID3v2.3 tags. */
   public static final ID3v2Spec V3 = ID3v2Spec3.getInstance();

   /** The spec for ID3v2.4 tags. */
   public static final ID3v2Spec V4 = ID3v2Spec4.getInstance();
}
