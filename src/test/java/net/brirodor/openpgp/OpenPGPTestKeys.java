package net.brirodor.openpgp;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.api.bc.BcOpenPGPApi;

/**
 * Test keys made with Bouncy Castle (version 4, Ed25519 signing and X25519 encryption), written as
 * key ring files.
 */
public final class OpenPGPTestKeys
{
   /**
    * Keys are cached by user ID and passphrase. The map is a plain HashMap, so create is
    * synchronized.
    */
   private static final java.util.Map<String, org.bouncycastle.openpgp.api.OpenPGPKey> KEYS = new java.util.HashMap<>();

   private OpenPGPTestKeys()
   {
   }

   /**
    * Makes a key for pUserId protected with pPassphrase (once per user ID and passphrase: making
    * one takes seconds).
    */
   public static synchronized org.bouncycastle.openpgp.api.OpenPGPKey create(String pUserId, String pPassphrase) throws PGPException
   {
      // The newline keeps different user ID and passphrase pairs apart unless a user ID itself
      // contains a newline.
      org.bouncycastle.openpgp.api.OpenPGPKey key = KEYS.get(pUserId + "\n" + pPassphrase);
      if (key == null)
      {
         // This is a version 4 key.
         key = new BcOpenPGPApi().generateKey(4).ed25519x25519Key(pUserId).build(pPassphrase.toCharArray());
         KEYS.put(pUserId + "\n" + pPassphrase, key);
      }
      return key;
   }

   /**
    * Writes the secret keys into one binary secret key ring file.
    */
   public static File writeSecretRing(File pFile, org.bouncycastle.openpgp.api.OpenPGPKey... pKeys) throws IOException
   {
      // Each ring is appended as it is encoded, so one file can hold several keys.
      try (java.io.OutputStream out = Files.newOutputStream(pFile.toPath()))
      {
         for (org.bouncycastle.openpgp.api.OpenPGPKey key : pKeys)
         {
            out.write(key.getPGPSecretKeyRing().getEncoded());
         }
      }
      return pFile;
   }

   /**
    * Writes the public keys into one binary public key ring file.
    */
   public static File writePublicRing(File pFile, org.bouncycastle.openpgp.api.OpenPGPKey... pKeys) throws IOException
   {
      try (java.io.OutputStream out = Files.newOutputStream(pFile.toPath()))
      {
         for (org.bouncycastle.openpgp.api.OpenPGPKey key : pKeys)
         {
            // toCertificate gives only the public part, so no secret material is written here.
            out.write(key.toCertificate().getPGPPublicKeyRing().getEncoded());
         }
      }
      return pFile;
   }

   /**
    * Writes the public key ASCII armoured into a key file.
    */
   public static File writeArmouredPublicKey(File pFile, org.bouncycastle.openpgp.api.OpenPGPKey pKey) throws IOException
   {
      Files.write(pFile.toPath(), pKey.toCertificate().toAsciiArmoredString().getBytes(StandardCharsets.US_ASCII));
      return pFile;
   }

   /**
    * Returns the alias (primary key ID in hex) of pKey.
    */
   public static String alias(org.bouncycastle.openpgp.api.OpenPGPKey pKey)
   {
      // The 64-bit key ID is printed as 16 upper-case hex digits, zero padded, so ID 0x1F becomes
      // "000000000000001F". A negative ID prints in its two's-complement form.
      return String.format("%016X", pKey.getPGPSecretKeyRing().getPublicKey().getKeyID());
   }
}
