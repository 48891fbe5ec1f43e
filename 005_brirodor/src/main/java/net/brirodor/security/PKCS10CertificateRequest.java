package net.brirodor.security;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PublicKey;

import javax.security.auth.x500.X500Principal;

import net.brirodor.asn.AsnException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.pkcs.PKCSException;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;

/**
 * A PKCS#10 certificate request read from its DER form.
 */
public class PKCS10CertificateRequest
{
   private final JcaPKCS10CertificationRequest mRequest;
   private final X500Principal mSubject;

   /**
    * Parses the DER encoded request pDER.
    *
    * @throws AsnException if pDER is no certificate request
    */
   public PKCS10CertificateRequest(byte[] pDER) throws AsnException
   {
      // Missing or empty input is reported with its own message rather than as a parse failure.
      if (pDER == null || pDER.length == 0)
      {
         throw new AsnException("no certificate request data");
      }
      try
      {
         // Parsing and the subject conversion share one try block, so any failure, runtime
         // exceptions included, reaches the caller as AsnException.
         mRequest = new JcaPKCS10CertificationRequest(pDER);
         // The subject is converted once, from its DER encoding, so getSubject needs no further
         // parsing.
         mSubject = new X500Principal(mRequest.getSubject().getEncoded());
      }
      catch (IOException | RuntimeException e)
      {
         throw new AsnException("malformed certificate request: " + e.getMessage(), e);
      }
   }

   /**
    * Returns true if the request has a subject, a public key and a signature.
    */
   public boolean isWellFormed()
   {
      // This checks only that the parts are present. The signature is checked by verify.
      return mRequest.getSubjectPublicKeyInfo() != null && mRequest.getSignatureAlgorithm() != null
            && mRequest.getSignature() != null && mRequest.getSignature().length > 0;
   }

   /**
    * Returns true if the signature of the request is valid; pProvider null or empty uses the
    * default provider.
    */
   public boolean verify(String pProvider) throws OperatorCreationException, PKCSException, GeneralSecurityException
   {
      final JcaContentVerifierProviderBuilder builder = new JcaContentVerifierProviderBuilder();
      if (pProvider != null && pProvider.length() > 0)
      {
         builder.setProvider(pProvider);
      }
      // The request is checked against its own public key. This proves the requester holds the
      // private key, not who the subject is.
      return mRequest.isSignatureValid(builder.build(mRequest.getPublicKey()));
   }

   /**
    * Returns the public key of the request.
    */
   public PublicKey createPublicKey() throws GeneralSecurityException
   {
      return mRequest.getPublicKey();
   }

   /**
    * Returns the subject of the request.
    */
   public X500Principal getSubject()
   {
      return mSubject;
   }

   /**
    * Returns the requested subject alternative name, or null if there is none.
    */
   public AlternativeName getAlternativeName()
   {
      final Extensions extensions = mRequest.getRequestedExtensions();
      // fromExtensions gives null when the request has no subject alternative name extension.
      final GeneralNames names = (extensions != null) ? GeneralNames.fromExtensions(extensions, Extension.subjectAlternativeName) : null;
      if (names == null)
      {
         return null;
      }
      try
      {
         return AlternativeName.fromGeneralNames(names);
      }
      catch (AsnException | IOException | RuntimeException e)
      {
         // A malformed alternative name is treated like a missing one.
         return null;
      }
   }

   /**
    * Returns the challenge password, or null if there is none.
    */
   public String getChallengePassword()
   {
      // Only the first text value of the challengePassword attributes is returned. Values that are
      // not strings are skipped.
      for (Attribute attribute : mRequest.getAttributes(PKCSObjectIdentifiers.pkcs_9_at_challengePassword))
      {
         for (ASN1Encodable value : attribute.getAttributeValues())
         {
            if (value instanceof ASN1String)
            {
               return ((ASN1String) value).getString();
            }
         }
      }
      return null;
   }

   /**
    * Returns the DER form of the request.
    */
   byte[] getEncoded()
   {
      try
      {
         return mRequest.getEncoded();
      }
      catch (IOException e)
      {
         // The IOException is rethrown unchecked, so callers of getEncoded need not handle it.
         throw new IllegalStateException("cannot encode certificate request", e);
      }
   }
}
