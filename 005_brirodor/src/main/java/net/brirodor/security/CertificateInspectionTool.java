package net.brirodor.security;

import java.security.Key;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.DSAKey;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.crypto.interfaces.DHKey;
import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import net.brirodor.util.Base64Tool;

/**
 * Texts for showing certificates, keys and requests: compact names, key sizes and PEM blocks.
 */
public final class CertificateInspectionTool
{
   /**
    * Only static methods; no instances.
    */
   private CertificateInspectionTool()
   {
   }

   /**
    * Returns the values of the distinguished name pDN, most specific first, separated by ", "
    * (e.g. "Alice, Example, DE" for "CN=Alice, O=Example, C=DE"); pDN itself if it cannot be parsed.
    */
   public static String getCompactDN(String pDN)
   {
      try
      {
         final List<String> values = new ArrayList<>();
         // getRdns lists the RDNs from the rightmost (C=DE) to the leftmost, so inserting each one
         // at the front restores the order of the string.
         for (Rdn rdn : new LdapName(pDN).getRdns())
         {
            values.add(0, String.valueOf(rdn.getValue()));
         }
         return String.join(", ", values);
      }
      catch (InvalidNameException | RuntimeException e)
      {
         // Also reached for a null pDN, which makes LdapName throw NullPointerException; null is
         // then returned.
         return pDN;
      }
   }

   /**
    * Returns a description of a certificate of any type: its type and its key.
    */
   public static String getCertificateDescription(KeyStoreCertInfo pCertInfo)
   {
      final Certificate cert = pCertInfo.getCertificate();
      return cert.getType() + " " + getKeyDescription(cert.getPublicKey());
   }

   /**
    * Returns the size of the key, e.g. "2048 bit"; "? bit" for null or a key of unknown size.
    */
   public static String formatKeySize(Key pKey)
   {
      // -1 marks a size that could not be determined.
      int size = -1;
      if (pKey instanceof RSAKey)
      {
         size = ((RSAKey) pKey).getModulus().bitLength();
      }
      else if (pKey instanceof DSAKey && ((DSAKey) pKey).getParams() != null)
      {
         // Reached only when the DSA key carries its own parameters; a key without them falls
         // through to "? bit".
         size = ((DSAKey) pKey).getParams().getP().bitLength();
      }
      else if (pKey instanceof ECKey)
      {
         // For EC, the size is the bit length of the group order, for example 256 for P-256.
         size = ((ECKey) pKey).getParams().getOrder().bitLength();
      }
      else if (pKey instanceof DHKey)
      {
         size = ((DHKey) pKey).getParams().getP().bitLength();
      }
      else if (pKey instanceof SecretKey && pKey.getEncoded() != null)
      {
         // getEncoded is null for keys that do not export their bytes; a 16-byte AES key gives
         // 128.
         size = pKey.getEncoded().length * 8;
      }
      return ((size >= 0) ? Integer.toString(size) : "?") + " bit";
   }

   /**
    * Returns the algorithm and size of a public key, e.g. "RSA 2048 bit".
    */
   public static String getKeyDescription(PublicKey pKey)
   {
      return pKey.getAlgorithm() + " " + formatKeySize(pKey);
   }

   /**
    * Returns pDER as PEM block of type pType: BEGIN line, Base64 in lines of 64, END line.
    */
   public static String formatPEM(byte[] pDER, String pType)
   {
      return Base64Tool.formatPEM(pDER, pType, 64, "\n");
   }

   /**
    * Returns the certificate as PEM block.
    */
   public static String formatPEM(Certificate pCertificate) throws CertificateEncodingException
   {
      return formatPEM(pCertificate.getEncoded(), "CERTIFICATE");
   }

   /**
    * Returns the certificate request as PEM block.
    */
   public static String formatPEM(PKCS10CertificateRequest pRequest)
   {
      return formatPEM(pRequest.getEncoded(), "CERTIFICATE REQUEST");
   }
}
