package net.brirodor.security;

import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;

import net.brirodor.util.Password;

/**
 * One entry of a key store: its alias, its position in the store and, once unlocked, its key
 * together with the key password.
 */
public class KeyStoreEntryInfo
{
   private final KeyStore mKeyStore;
   private String mAlias;
   private final int mPositionInKeyStore;
   private KeyStoreKeyInfo mUnlockedKeyInfo;
   private char[] mKeyPassword;
   private boolean mProtectedByKeyStorePassword;

   /**
    * Creates the info of the entry pAlias of pKeyStore at the (zero-based) position pPosition.
    */
   public KeyStoreEntryInfo(KeyStore pKeyStore, String pAlias, int pPosition)
   {
      mKeyStore = pKeyStore;
      mAlias = pAlias;
      mPositionInKeyStore = pPosition;
   }

   /**
    * Returns the alias of the entry.
    */
   public String getAlias()
   {
      return mAlias;
   }

   /**
    * Returns the key store of the entry.
    */
   public KeyStore getKeyStore()
   {
      return mKeyStore;
   }

   /**
    * Returns the zero-based position of the entry in the key store.
    */
   public int getPositionInKeyStore()
   {
      return mPositionInKeyStore;
   }

   /**
    * Returns true if the entry is a trusted certificate.
    */
   public boolean isTrustedCertificateEntry() throws KeyStoreException
   {
      return mKeyStore.isCertificateEntry(mAlias);
   }

   /**
    * Returns true if the entry holds a key.
    */
   public boolean isKeyEntry() throws KeyStoreException
   {
      return mKeyStore.isKeyEntry(mAlias);
   }

   /**
    * Returns true if the entry holds a private key.
    */
   public boolean isPrivateKeyEntry() throws KeyStoreException
   {
      return mKeyStore.entryInstanceOf(mAlias, KeyStore.PrivateKeyEntry.class);
   }

   /**
    * Returns true if the entry holds a secret key.
    */
   public boolean isSecretKeyEntry() throws KeyStoreException
   {
      return mKeyStore.entryInstanceOf(mAlias, KeyStore.SecretKeyEntry.class);
   }

   /**
    * Returns true if the key of the entry has been unlocked.
    */
   public boolean isKeyInfoUnlocked()
   {
      return mUnlockedKeyInfo != null;
   }

   /**
    * Returns the unlocked key, or null while the key is locked.
    */
   public KeyStoreKeyInfo getUnlockedKeyInfo()
   {
      return mUnlockedKeyInfo;
   }

   /**
    * Unlocks the key of the entry with pPassword (the key store password if
    * pIsKeyStorePassword) and keeps key and password; returns null if the entry has no key.
    *
    * @throws UnrecoverableKeyException if the password is wrong
    */
   public KeyStoreKeyInfo getKeyInfo(Password pPassword, boolean pIsKeyStorePassword)
         throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
   {
      final char[] password = (pPassword != null && pPassword.getPassword() != null) ? pPassword.getPassword().clone() : new char[0];
      final Key key = mKeyStore.getKey(mAlias, password);
      if (key == null)
      {
         return null;
      }
      mUnlockedKeyInfo = new KeyStoreKeyInfo(key);
      mKeyPassword = password;
      mProtectedByKeyStorePassword = pIsKeyStorePassword;
      return mUnlockedKeyInfo;
   }

   /**
    * Returns the certificate of the entry, or null if it has none.
    */
   public KeyStoreCertInfo getCertInfo() throws KeyStoreException
   {
      final Certificate cert = mKeyStore.getCertificate(mAlias);
      return (cert != null) ? new KeyStoreCertInfo(cert) : null;
   }

   /**
    * Returns the certificate chain of a key entry, or null if it has none.
    */
   public KeyStoreCertInfo[] getChainInfo() throws KeyStoreException
   {
      final Certificate[] chain = mKeyStore.getCertificateChain(mAlias);
      if (chain == null)
      {
         return null;
      }
      final KeyStoreCertInfo[] result = new KeyStoreCertInfo[chain.length];
      for (int i = 0; i < chain.length; i++)
      {
         result[i] = new KeyStoreCertInfo(chain[i]);
      }
      return result;
   }

   /**
    * Stores the unlocked key again with the certificate chain pChain.
    */
   public void changeKeyCertificateTo(Certificate[] pChain) throws KeyStoreException
   {
      mKeyStore.setKeyEntry(mAlias, unlockedKey(), mKeyPassword, pChain);
   }

   /**
    * Stores the unlocked key again, protected by pNewPassword.
    */
   public void changeKeyPasswordTo(Password pNewPassword, boolean pSameAsKeyStorePassword) throws KeyStoreException
   {
      final char[] password = pNewPassword.getPassword().clone();
      mKeyStore.setKeyEntry(mAlias, unlockedKey(), password, mKeyStore.getCertificateChain(mAlias));
      mKeyPassword = password;
      mProtectedByKeyStorePassword = pSameAsKeyStorePassword;
   }

   /**
    * Stores the unlocked key again under pNewPassword if the key is protected by the key store
    * password, which changes to pNewPassword.
    */
   public void changeKeyStorePasswordTo(Password pNewPassword) throws KeyStoreException
   {
      if (mProtectedByKeyStorePassword)
      {
         changeKeyPasswordTo(pNewPassword, true);
      }
   }

   /**
    * Moves the entry to the alias pNewAlias; a key entry must be unlocked.
    */
   public void changeAliasTo(String pNewAlias) throws KeyStoreException
   {
      if (pNewAlias.equals(mAlias))
      {
         return;
      }
      final int sizeBefore = mKeyStore.size();
      if (mKeyStore.isKeyEntry(mAlias))
      {
         mKeyStore.setKeyEntry(pNewAlias, unlockedKey(), mKeyPassword, mKeyStore.getCertificateChain(mAlias));
      }
      else
      {
         mKeyStore.setCertificateEntry(pNewAlias, mKeyStore.getCertificate(mAlias));
      }
      // where aliases ignore case, a new alias that differs only in case replaced the entry itself
      if (!pNewAlias.equalsIgnoreCase(mAlias) || mKeyStore.size() > sizeBefore)
      {
         mKeyStore.deleteEntry(mAlias);
      }
      mAlias = pNewAlias;
   }

   /**
    * Returns the unlocked key.
    *
    * @throws KeyStoreException if the key is still locked
    */
   private Key unlockedKey() throws KeyStoreException
   {
      if (mUnlockedKeyInfo == null)
      {
         throw new KeyStoreException("key of entry '" + mAlias + "' is locked");
      }
      return mUnlockedKeyInfo.getKey();
   }

   @Override
   public String toString()
   {
      return mAlias;
   }
}
