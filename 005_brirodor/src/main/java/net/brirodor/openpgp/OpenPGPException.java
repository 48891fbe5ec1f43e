package net.brirodor.openpgp;

/**
 * An OpenPGP operation failed: a wrong passphrase, a missing key, a damaged message or key file.
 */
public class OpenPGPException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with the text shown to the user.
    */
   public OpenPGPException(String pMessage)
   {
      super(pMessage);
   }

   /**
    * Creates the exception with the text shown to the user and the failure underneath.
    */
   public OpenPGPException(String pMessage, Throwable pCause)
   {
      // pCause keeps the library failure for the log, while pMessage stays readable for the user.
      super(pMessage, pCause);
   }
}
