/*
 * Checked exception for CDDB failures, built with or without a message.
 */
package net.brirodor.sound.cddb;

public class CddbException extends Exception
{
   private static final long serialVersionUID = -6939756756821219332L;

   public CddbException()
   {
      super();
   }

   public CddbException(String pMessage)
   {
      super(pMessage);
   }

}
