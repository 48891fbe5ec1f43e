package net.brirodor.java.bytecode;

/**
 * A class file that does not verify; the message says why.
 */
public class JavaClassVerificationException extends Exception
{
   /**
    * Only the message and cause inherited from Exception are serialized, so the version stays at
    * 1.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with the reason.
    */
   public JavaClassVerificationException(String pMessage)
   {
      super(pMessage);
   }

   /**
    * Creates the exception with the reason and its cause.
    */
   public JavaClassVerificationException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}
