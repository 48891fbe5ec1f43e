package net.brirodor.util;

/**
 * A regular expression pattern is invalid.
 */
public class RegularExpressionException extends IllegalArgumentException
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with a message and its cause.
    */
   public RegularExpressionException(String pMessage, Throwable pCause)
   {
      // As an IllegalArgumentException it is unchecked; callers need not declare it.
      super(pMessage, pCause);
   }
}
