package net.brirodor.openpgp;

import java.io.File;

import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfig;

/**
 * The OpenPGP setup kept in the application variables between runs: the public and secret key ring
 * files, the own (default) key, the recipients to encrypt for and whether text is clear-signed.
 * Its bean properties are edited with CoreTypeValueEditorTool.
 */
public class OpenPGPContextSetup
{
   private static final String PUBLIC_KEY_RING = "OpenPGP.PublicKeyRing";
   private static final String SECRET_KEY_RING = "OpenPGP.SecretKeyRing";
   private static final String DEFAULT_KEY = "OpenPGP.DefaultKey";
   private static final String RECIPIENTS = "OpenPGP.Recipients";
   private static final String CLEAR_SIGN = "OpenPGP.ClearSign";

   private File mPublicKeyRing;
   private File mSecretKeyRing;
   private String mDefaultKey;
   /**
    * Never null: the loader and setRecipients replace a missing list with an empty array, and
    * saveToVariables relies on that.
    */
   private String[] mRecipients = new String[0];
   /**
    * Clear-signing is on unless a variable turns it off; the loader uses "true" as its default
    * too.
    */
   private boolean mClearSign = true;

   /**
    * Reads the setup from the variables for editing; a value that cannot be filled is kept as it is.
    */
   public void loadFromVariables(ReplacementMapper pVariables)
   {
      loadFromVariables(pVariables, false);
   }

   /**
    * Reads the setup from the variables, filling variable references in the values; with
    * pUseDefaultOnError a value that cannot be filled counts as not set (as for use), else it is
    * kept unfilled (as for editing).
    */
   public void loadFromVariables(ReplacementMapper pVariables, boolean pUseDefaultOnError)
   {
      mPublicKeyRing = toFile(pVariables.expandVariable(PUBLIC_KEY_RING, null, pUseDefaultOnError));
      mSecretKeyRing = toFile(pVariables.expandVariable(SECRET_KEY_RING, null, pUseDefaultOnError));
      mDefaultKey = pVariables.expandVariable(DEFAULT_KEY, null, pUseDefaultOnError);
      // An unset list defaults to "", so trim() has text to work on.
      String recipients = pVariables.expandVariable(RECIPIENTS, "", pUseDefaultOnError).trim();
      // Splitting "" would give one empty alias, hence the check. For example, "A1 , B2,C3" gives
      // [A1, B2, C3].
      mRecipients = recipients.isEmpty() ? new String[0] : recipients.split("\\s*,\\s*");
      // parseBoolean gives false for anything but "true" in any case, so a misspelt value turns
      // clear-signing off.
      mClearSign = Boolean.parseBoolean(pVariables.expandVariable(CLEAR_SIGN, "true", pUseDefaultOnError));
   }

   /**
    * Stores the setup in the variables; an empty value removes its variable.
    */
   public void saveToVariables(ReplacementMapper pVariables, ReplacementMapperConfig pConfig)
   {
      pVariables.setVariable(PUBLIC_KEY_RING, (mPublicKeyRing == null) ? null : mPublicKeyRing.getPath());
      pVariables.setVariable(SECRET_KEY_RING, (mSecretKeyRing == null) ? null : mSecretKeyRing.getPath());
      // A blank alias removes the variable, so it loads back as null.
      pVariables.setVariable(DEFAULT_KEY, isEmpty(mDefaultKey) ? null : mDefaultKey.trim());
      // The list is joined without spaces, and the loader splits at commas, so an alias must not
      // contain a comma.
      pVariables.setVariable(RECIPIENTS, (mRecipients.length == 0) ? null : String.join(",", mRecipients));
      pVariables.setVariable(CLEAR_SIGN, String.valueOf(mClearSign));
   }

   /**
    * Returns the public key ring file, or null.
    */
   public File getPublicKeyRing()
   {
      return mPublicKeyRing;
   }

   /**
    * Sets the public key ring file (null: none).
    */
   public void setPublicKeyRing(File pFile)
   {
      mPublicKeyRing = pFile;
   }

   /**
    * Returns the secret key ring file, or null.
    */
   public File getSecretKeyRing()
   {
      return mSecretKeyRing;
   }

   /**
    * Sets the secret key ring file (null: none).
    */
   public void setSecretKeyRing(File pFile)
   {
      mSecretKeyRing = pFile;
   }

   /**
    * Returns the alias (key ID) of the own key used to sign, or null.
    */
   public String getDefaultKey()
   {
      return mDefaultKey;
   }

   /**
    * Sets the alias (key ID) of the own key used to sign (null or empty: none).
    */
   public void setDefaultKey(String pAlias)
   {
      mDefaultKey = pAlias;
   }

   /**
    * Returns the aliases of the keys to encrypt for (never null).
    */
   public String[] getRecipients()
   {
      // The getter returns a copy, so callers cannot change the setup's array.
      return mRecipients.clone();
   }

   /**
    * Sets the aliases of the keys to encrypt for (null: none).
    */
   public void setRecipients(String[] pAliases)
   {
      // The setter stores a copy, so later changes to the caller's array do not reach the setup.
      mRecipients = (pAliases == null) ? new String[0] : pAliases.clone();
   }

   /**
    * Tells whether signed text stays readable (clear-signed) when it is not encrypted.
    */
   public boolean isClearSign()
   {
      return mClearSign;
   }

   /**
    * Sets whether signed text stays readable (clear-signed) when it is not encrypted.
    */
   public void setClearSign(boolean pClearSign)
   {
      mClearSign = pClearSign;
   }

   private static File toFile(String pPath)
   {
      // A blank path means no file; otherwise the path is trimmed before use.
      return isEmpty(pPath) ? null : new File(pPath.trim());
   }

   private static boolean isEmpty(String pText)
   {
      return pText == null || pText.trim().isEmpty();
   }
}
