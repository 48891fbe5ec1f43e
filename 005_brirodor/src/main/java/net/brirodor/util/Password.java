package net.brirodor.util;

import java.util.Arrays;

/**
 * A password held as characters, so that it can be wiped from memory after use.
 */
public class Password
{
   /**
    * Not final because wipe() drops the reference.
    */
   private char[] mPassword;

   /**
    * Takes over the given characters (not copied); {@link #wipe()} overwrites them.
    */
   public Password(char[] pPassword)
   {
      mPassword = pPassword;
   }

   /**
    * Returns the password characters (the held array, not a copy); null after wipe.
    */
   public char[] getPassword()
   {
      return mPassword;
   }

   /**
    * Returns true if there is no password or it has no characters.
    */
   public boolean isEmpty()
   {
      return (mPassword == null) || (mPassword.length == 0);
   }

   /**
    * Returns true if pOther is a password with the same characters.
    */
   @Override
   public boolean equals(Object pOther)
   {
      // Two wiped passwords are equal, as Arrays.equals treats two null arrays as equal.
      return (pOther instanceof Password) && Arrays.equals(mPassword, ((Password) pOther).mPassword);
   }

   @Override
   public int hashCode()
   {
      return Arrays.hashCode(mPassword);
   }

   /**
    * Overwrites the characters with zeros and forgets them.
    */
   public void wipe()
   {
      if (mPassword != null)
      {
         // The array is shared with whoever passed it in, so their copy is zeroed as well.
         Arrays.fill(mPassword, '\0');
         mPassword = null;
      }
   }
}
