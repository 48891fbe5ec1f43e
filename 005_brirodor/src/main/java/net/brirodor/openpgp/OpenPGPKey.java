package net.brirodor.openpgp;

import java.security.Principal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;

import com.sun.security.auth.UserPrincipal;

import net.brirodor.util.DateTool;
import net.brirodor.util.HexTool;

/**
 * One OpenPGP key (primary key with its user IDs and subkeys), public only or with its secret part.
 * Its alias is the primary key ID in 16 hex digits.
 */
public class OpenPGPKey
{
   private final PGPPublicKeyRing mPublicRing;
   private final PGPSecretKeyRing mSecretRing;

   /**
    * Wraps a public key ring (pSecretRing null) or a secret key ring with its public keys.
    */
   OpenPGPKey(PGPPublicKeyRing pPublicRing, PGPSecretKeyRing pSecretRing)
   {
      mPublicRing = pPublicRing;
      mSecretRing = pSecretRing;
   }

   /**
    * Returns the key for a secret key ring.
    */
   static OpenPGPKey of(PGPSecretKeyRing pSecretRing)
   {
      List<PGPPublicKey> keys = new ArrayList<>();
      for (Iterator<PGPPublicKey> it = pSecretRing.getPublicKeys(); it.hasNext();)
      {
         keys.add(it.next());
      }
      // A secret ring carries public copies of its keys. Collecting them builds the public ring
      // that every getter reads, so a secret key answers like a public one.
      return new OpenPGPKey(new PGPPublicKeyRing(keys), pSecretRing);
   }

   /**
    * Returns the public keys (primary key first).
    */
   PGPPublicKeyRing getPublicKeyRing()
   {
      return mPublicRing;
   }

   /**
    * Returns the secret keys, or null for a public key.
    */
   PGPSecretKeyRing getSecretKeyRing()
   {
      return mSecretRing;
   }

   /**
    * Tells whether pKeyId is the ID of the primary key or of a subkey.
    */
   boolean hasKeyId(long pKeyId)
   {
      // The ring lookup searches the primary key and every subkey, and gives null for an unknown
      // ID.
      return mPublicRing.getPublicKey(pKeyId) != null;
   }

   /**
    * Returns the first user ID as principal (the alias if the key has none).
    */
   public Principal getPrincipal()
   {
      // Only the primary key's user IDs are read; subkeys have none of their own.
      Iterator<String> ids = mPublicRing.getPublicKey().getUserIDs();
      return new UserPrincipal(ids.hasNext() ? ids.next() : getAlias());
   }

   /**
    * Returns the primary key ID in 16 upper-case hex digits.
    */
   public String getAlias()
   {
      return keyIdText(mPublicRing.getPublicKey().getKeyID());
   }

   /**
    * Returns the primary key's fingerprint in groups of four hex digits.
    */
   public String getFingerprintForDisplay()
   {
      return fingerprintText(mPublicRing.getPublicKey());
   }

   /**
    * Tells whether the secret part of the key is there.
    */
   public boolean isPrivateKey()
   {
      return mSecretRing != null;
   }

   /**
    * Returns when the primary key expires, or null if it never does.
    */
   public Date getExpirationDate()
   {
      PGPPublicKey key = mPublicRing.getPublicKey();
      long seconds = key.getValidSeconds();
      // Zero valid seconds means the key never expires. For example, 31,536,000 valid seconds add
      // 31,536,000,000 ms to the creation time. The multiplication is done in long, so it cannot
      // overflow int.
      return (seconds > 0) ? new Date(key.getCreationTime().getTime() + seconds * 1000) : null;
   }

   /**
    * Returns the details, with every user ID and every subkey, as lines of text.
    */
   public String dumpToString()
   {
      return dumpToString(true);
   }

   /**
    * Returns the details as lines of text; pVerbose adds every user ID and every subkey.
    */
   public String dumpToString(boolean pVerbose)
   {
      String datePattern = "yyyy-MM-dd HH:mm:ss";
      StringBuilder sb = new StringBuilder();
      PGPPublicKey primary = mPublicRing.getPublicKey();
      sb.append("Alias: ").append(getAlias()).append('\n');
      sb.append("Type: ").append(isPrivateKey() ? "secret key" : "public key").append('\n');
      for (Iterator<String> ids = primary.getUserIDs(); ids.hasNext();)
      {
         sb.append("User ID: ").append(ids.next()).append('\n');
         // The short form shows only the first user ID.
         if (!pVerbose)
         {
            break;
         }
      }
      Date expires = getExpirationDate();
      sb.append("Expires: ").append((expires == null) ? "never" : DateTool.format(datePattern, expires)).append('\n');
      // The ring lists the primary key first, so the short form stops after it.
      for (Iterator<PGPPublicKey> it = mPublicRing.getPublicKeys(); it.hasNext();)
      {
         PGPPublicKey key = it.next();
         sb.append('\n').append(key.isMasterKey() ? "Primary key " : "Subkey ").append(keyIdText(key.getKeyID())).append('\n');
         sb.append("  Algorithm: ").append(algorithmName(key.getAlgorithm()));
         // A bit strength of zero or less counts as unknown, and the size is then left out.
         if (key.getBitStrength() > 0)
         {
            sb.append(", ").append(key.getBitStrength()).append(" bit");
         }
         sb.append('\n');
         sb.append("  Fingerprint: ").append(fingerprintText(key)).append('\n');
         sb.append("  Created: ").append(DateTool.format(datePattern, key.getCreationTime())).append('\n');
         sb.append("  Version: ").append(key.getVersion()).append('\n');
         if (!pVerbose)
         {
            break;
         }
      }
      return sb.toString();
   }

   /**
    * Returns a key ID as 16 upper-case hex digits.
    */
   static String keyIdText(long pKeyId)
   {
      // %016X keeps leading zeros and prints the long unsigned, so -1 gives FFFFFFFFFFFFFFFF.
      // Aliases are upper case, and OpenPGPKeyRing upper-cases its lookups to match.
      return String.format("%016X", pKeyId);
   }

   /**
    * Returns the fingerprint of pKey in groups of four hex digits.
    */
   private static String fingerprintText(PGPPublicKey pKey)
   {
      // A space goes after every group of four digits except the last. For example, 40 digits give
      // ten groups with nine spaces.
      return HexTool.encode(pKey.getFingerprint()).toUpperCase().replaceAll("(.{4})(?!$)", "$1 ");
   }

   /**
    * Returns the name of a public key algorithm (RFC 9580 numbers).
    */
   private static String algorithmName(int pAlgorithm)
   {
      switch (pAlgorithm)
      {
         case PublicKeyAlgorithmTags.RSA_GENERAL:
         case PublicKeyAlgorithmTags.RSA_ENCRYPT:
         case PublicKeyAlgorithmTags.RSA_SIGN:
            return "RSA";
         case PublicKeyAlgorithmTags.ELGAMAL_ENCRYPT:
         case PublicKeyAlgorithmTags.ELGAMAL_GENERAL:
            return "ElGamal";
         case PublicKeyAlgorithmTags.DSA:
            return "DSA";
         case PublicKeyAlgorithmTags.ECDH:
            return "ECDH";
         case PublicKeyAlgorithmTags.ECDSA:
            return "ECDSA";
         case PublicKeyAlgorithmTags.EDDSA_LEGACY:
            return "EdDSA";
         case PublicKeyAlgorithmTags.X25519:
            return "X25519";
         case PublicKeyAlgorithmTags.X448:
            return "X448";
         case PublicKeyAlgorithmTags.Ed25519:
            return "Ed25519";
         case PublicKeyAlgorithmTags.Ed448:
            return "Ed448";
         default:
            // An unlisted number n shows as "algorithm n" rather than failing.
            return "algorithm " + pAlgorithm;
      }
   }
}
