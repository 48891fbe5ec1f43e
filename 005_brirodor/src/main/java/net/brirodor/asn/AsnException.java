package net.brirodor.asn;

/**
 * Checked exception for ASN.1 data that cannot be decoded, encoded or converted.
 */
public class AsnException extends Exception
{
   /**
    * Fixed, so serialized instances stay readable while the fields stay unchanged.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with a message.
    */
   public AsnException(String pMessage)
   {
      super(pMessage);
   }

   /**
    * Creates the exception with a message and its cause.
    */
   public AsnException(String pMessage, Throwable pCause)
   {
      super(pMessage, pCause);
   }
}
