package net.brirodor.util;

/**
 * Data or text does not have the expected format.
 */
public class IllegalFormatException extends IllegalArgumentException
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with a message.
    */
   public IllegalFormatException(String pMessage)
   {
      // As a subclass of IllegalArgumentException this is unchecked, and a catch of that type
      // catches it too.
      super(pMessage);
   }

   /**
    * Creates the exception with a message and its cause.
    */
   public IllegalFormatException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}
