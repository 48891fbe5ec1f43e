package net.brirodor.util;

/**
 * Supplies passwords, e.g. by asking the user.
 */
public interface PasswordProvider
{
   /**
    * Returns the password for the given user, or null if none is given.
    */
   Password getPassword(String pUsername);
}
