package net.brirodor.sound.cddb;

/**
 * Thrown when an id, fingerprint or entry text does not match the expected layout.
 */
public class CddbFormatException extends CddbException
{
   private static final long serialVersionUID = -107894855685529322L;

   public CddbFormatException()
   {
      super();
   }

   public CddbFormatException(String pMessage)
   {
      super(pMessage);
   }

}
