package net.brirodor.openpgp;

import net.brirodor.util.lang.Message;

/**
 * The setup names a key (own key or recipient) that none of the key rings holds.
 */
public class ConfigUnknownKeyIdException extends OpenPGPException
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception for the alias or key ID that was not found.
    */
   public ConfigUnknownKeyIdException(String pAliasOrKeyId)
   {
      // The message is the text keyed "unknown_key" for this class, with the alias or key ID as
      // its argument.
      super(new Message(ConfigUnknownKeyIdException.class, "unknown_key").format(pAliasOrKeyId));
   }
}
