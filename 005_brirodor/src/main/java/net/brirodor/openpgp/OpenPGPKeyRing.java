package net.brirodor.openpgp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.openpgp.PGPMarker;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;

import net.brirodor.util.lang.Message;

/**
 * The keys of a key ring file (public or secret keys, binary or ASCII armoured), looked up by alias
 * (the primary key ID in hex, any case).
 */
public class OpenPGPKeyRing
{
   /**
    * Keys are stored by upper-case alias. A linked map keeps getAliases in file order.
    */
   private final Map<String, OpenPGPKey> mKeys = new LinkedHashMap<>();

   /**
    * Reads every key of pIn; pFileName names the source in error texts.
    */
   OpenPGPKeyRing(InputStream pIn, String pFileName) throws OpenPGPException, IOException
   {
      try
      {
         // The decoder stream accepts both binary and ASCII armoured input.
         BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(pIn));
         for (Object o = factory.nextObject(); o != null; o = factory.nextObject())
         {
            OpenPGPKey key;
            if (o instanceof PGPSecretKeyRing)
            {
               key = OpenPGPKey.of((PGPSecretKeyRing) o);
            }
            else if (o instanceof PGPPublicKeyRing)
            {
               key = new OpenPGPKey((PGPPublicKeyRing) o, null);
            }
            else if (o instanceof PGPMarker)
            {
               // Marker packets carry no key and are skipped.
               continue;
            }
            else
            {
               // Any other object fails the whole file rather than being skipped.
               throw new OpenPGPException(new Message(OpenPGPKeyRing.class, "not_a_key").format(pFileName));
            }
            // the secret key wins over a public copy of the same key
            OpenPGPKey known = mKeys.get(key.getAlias());
            // Otherwise the later ring replaces the earlier one. The alias keeps the position of
            // its first occurrence.
            if (known == null || !known.isPrivateKey())
            {
               mKeys.put(key.getAlias(), key);
            }
         }
      }
      catch (IOException | RuntimeException e)
      {
         // Unchecked failures are wrapped too, so callers see a damaged file only as
         // OpenPGPException.
         throw new OpenPGPException(new Message(OpenPGPKeyRing.class, "unreadable").format(pFileName, e.getMessage()), e);
      }
      // A readable file holding no key, for example only markers, is refused as well.
      if (mKeys.isEmpty())
      {
         throw new OpenPGPException(new Message(OpenPGPKeyRing.class, "no_keys").format(pFileName));
      }
   }

   /**
    * Returns the aliases in the order of the file.
    */
   public Iterator<String> getAliases()
   {
      return mKeys.keySet().iterator();
   }

   /**
    * Tells whether pAlias names a key (every entry of a key ring is one).
    */
   public boolean isKeyEntry(String pAlias)
   {
      return containsAlias(pAlias);
   }

   /**
    * Tells whether the ring holds a key with the alias pAlias (any case).
    */
   public boolean containsAlias(String pAlias)
   {
      // The ROOT locale keeps the upper-casing free of locale-specific letter mappings, so it
      // matches the stored aliases.
      return mKeys.containsKey(pAlias.toUpperCase(Locale.ROOT));
   }

   /**
    * Returns the key with the alias pAlias (any case).
    *
    * @throws OpenPGPException if the ring has no such key
    */
   public OpenPGPKey getKey(String pAlias) throws OpenPGPException
   {
      OpenPGPKey key = mKeys.get(pAlias.toUpperCase(Locale.ROOT));
      if (key == null)
      {
         throw new ConfigUnknownKeyIdException(pAlias);
      }
      return key;
   }

   /**
    * Returns the only key of the ring.
    *
    * @throws OpenPGPException if the ring holds more than one key
    */
   OpenPGPKey getSingleKey(String pFileName) throws OpenPGPException
   {
      if (mKeys.size() != 1)
      {
         throw new OpenPGPException(new Message(OpenPGPKeyRing.class, "not_one_key").format(pFileName, mKeys.size()));
      }
      return mKeys.values().iterator().next();
   }

   /**
    * Returns the key whose primary key or subkey has the ID pKeyId, or null.
    */
   OpenPGPKey findByKeyId(long pKeyId)
   {
      // The first key in file order whose primary key or subkey has the ID wins.
      for (OpenPGPKey key : mKeys.values())
      {
         if (key.hasKeyId(pKeyId))
         {
            return key;
         }
      }
      return null;
   }
}
