package net.brirodor.security;

import java.security.Key;
import java.security.PrivateKey;

import javax.crypto.SecretKey;

/**
 * A key read from a key store entry (or imported): a private key or a secret key.
 */
public class KeyStoreKeyInfo
{
   private final Key mKey;

   /**
    * Wraps the given key.
    */
   public KeyStoreKeyInfo(Key pKey)
   {
      mKey = pKey;
   }

   /**
    * Returns the key.
    */
   public Key getKey()
   {
      return mKey;
   }

   /**
    * Returns the key as private key, or null if it is none.
    */
   public PrivateKey getPrivateKey()
   {
      return isPrivateKey() ? (PrivateKey) mKey : null;
   }

   /**
    * Returns the key as secret key, or null if it is none.
    */
   public SecretKey getSecretKey()
   {
      return isSecretKey() ? (SecretKey) mKey : null;
   }

   /**
    * Returns true if the key is a private key.
    */
   public boolean isPrivateKey()
   {
      // A key of another kind, such as a public key, makes both getPrivateKey and getSecretKey
      // return null.
      return mKey instanceof PrivateKey;
   }

   /**
    * Returns true if the key is a secret key.
    */
   public boolean isSecretKey()
   {
      return mKey instanceof SecretKey;
   }
}
