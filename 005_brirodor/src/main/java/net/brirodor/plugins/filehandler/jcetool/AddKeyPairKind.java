/*
 * Enumerates four key pair kinds: RSA, DSA, EC and DH.
 */
package net.brirodor.plugins.filehandler.jcetool;

public enum AddKeyPairKind
{
  RSA,
  DSA,
  EC,
  DH;

  private static final long serialVersionUID = 3434117392794899069L;
}
