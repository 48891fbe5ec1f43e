package net.brirodor.util;

/**
 * Variables in a template cannot be replaced, e.g. because one is undefined.
 */
public class ReplacementException extends Exception
{
   /**
    * Checked: fill and expandVariable(String) declare it, while the three-argument expandVariable
    * catches it and falls back.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with a message.
    */
   public ReplacementException(String pMessage)
   {
      super(pMessage);
   }

   /**
    * Creates the exception with a message and its cause.
    */
   public ReplacementException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}
