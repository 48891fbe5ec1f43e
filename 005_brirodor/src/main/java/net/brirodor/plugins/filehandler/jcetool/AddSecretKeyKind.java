/*
 * Enumerates the seven secret key kinds, in the order the selection step lists them.
 */
package net.brirodor.plugins.filehandler.jcetool;

public enum AddSecretKeyKind
{
  AES,
  BLOWFISH,
  DES,
  TRIPLE_DES,
  HMAC_SHA_256,
  RC2,
  RC4;

  private static final long serialVersionUID = 8185188893235544293L;
}
