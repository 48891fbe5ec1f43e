/*
 * Turns keys, names, validity intervals and a CertificateProfile into signed X.509 certificates
 * and PKCS#10 requests through Bouncy Castle. Self-signed certificates and requests are signed
 * with SHA-256 by the key pair's own private key. Issued certificates take their issuer from
 * pIssuerCert and their serial, hash and extensions from the profile, adding each extension only
 * when its flag is set and, for locations, when a value is present. Every signature goes through
 * signer(), which builds the JCA algorithm name from the hash and the key algorithm. The optional
 * provider fixed at construction is used for key generation, signing and certificate conversion
 * alike.
 */
package net.brirodor.security;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import net.brirodor.asn.AsnException;
import net.brirodor.util.TimeInterval;

import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * Generates key pairs and builds self-signed certificates, PKCS#10 requests and issued
 * certificates (through Bouncy Castle), using the given JCA provider.
 */
public class CertificateBuilder
{
   /**
    * Null selects the default provider; after construction it is never an empty string, so every
    * later check compares only against null.
    */
   private final String mProvider;

   /**
    * Creates a builder for the provider pProvider (null or empty: the default provider).
    */
   public CertificateBuilder(String pProvider)
   {
      // An empty name is turned into null so that no call ever passes "" as a provider name.
      mProvider = (pProvider != null && pProvider.length() > 0) ? pProvider : null;
   }

   /**
    * Generates a key pair of the algorithm pAlgorithm ("RSA", "DSA", "EC", "DH") and size pKeySize.
    */
   public KeyPair generateKeyPair(String pAlgorithm, int pKeySize) throws GeneralSecurityException
   {
      final KeyPairGenerator generator = (mProvider != null) ? KeyPairGenerator.getInstance(pAlgorithm, mProvider)
            : KeyPairGenerator.getInstance(pAlgorithm);
      // Initializes with the platform's default randomness; a size the algorithm does not support
      // throws InvalidParameterException, which is unchecked and not declared here.
      generator.initialize(pKeySize);
      return generator.generateKeyPair();
   }

   /**
    * Returns a certificate for pKeyPair, issued by its own subject pSubject and valid in pValidity,
    * signed with SHA-256.
    */
   public X509Certificate createSelfSignedCertificate(X500Principal pSubject, TimeInterval pValidity, KeyPair pKeyPair)
         throws GeneralSecurityException, OperatorCreationException
   {
      // Issuer and subject are both pSubject, and the serial number is random, so two certificates
      // for the same key differ in serial.
      final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(pSubject, randomSerialNumber(),
            pValidity.getStartDate(), pValidity.getEndDate(), pSubject, pKeyPair.getPublic());
      // The private key of the same pair signs; for an RSA pair signer() picks "SHA256withRSA".
      return sign(builder, pKeyPair.getPrivate(), "SHA-256");
   }

   /**
    * Returns a PKCS#10 request for pSubject and the public key of pKeyPair, signed with its private
    * key; with a challenge password and a subject alternative name unless they are null.
    */
   public PKCS10CertificateRequest createCertificateRequest(X500Principal pSubject, KeyPair pKeyPair,
         String pChallengePassword, AlternativeName pAlternativeName)
         throws OperatorCreationException, IOException, AsnException
   {
      final PKCS10CertificationRequestBuilder builder = new JcaPKCS10CertificationRequestBuilder(pSubject, pKeyPair.getPublic());
      // Only null skips the attribute; an empty password is still added as an empty
      // PrintableString.
      if (pChallengePassword != null)
      {
         builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_challengePassword, new DERPrintableString(pChallengePassword));
      }
      // A null or invalid alternative name is left out without error, so the request is still
      // built, just without the extension.
      if (pAlternativeName != null && pAlternativeName.isValid())
      {
         final ExtensionsGenerator extensions = new ExtensionsGenerator();
         extensions.addExtension(Extension.subjectAlternativeName, false, pAlternativeName.toGeneralNames());
         // The subject alternative name is requested non-critical, wrapped in an extensionRequest
         // attribute.
         builder.addAttribute(PKCSObjectIdentifiers.pkcs_9_at_extensionRequest, extensions.generate());
      }
      final ContentSigner signer = signer(pKeyPair.getPrivate(), "SHA-256");
      // The signed Bouncy Castle request is carried over as DER bytes into the project's own
      // request type.
      return new PKCS10CertificateRequest(builder.build(signer).getEncoded());
   }

   /**
    * Returns a certificate for pSubject and pSubjectKey, valid in pValidity, issued by the owner of
    * pIssuerCert and signed with pIssuerKey; serial number, hash and extensions come from pProfile.
    */
   public X509Certificate issueCertificate(X509Certificate pIssuerCert, PrivateKey pIssuerKey, X500Principal pSubject,
         PublicKey pSubjectKey, TimeInterval pValidity, CertificateProfile pProfile)
         throws GeneralSecurityException, OperatorCreationException, IOException, AsnException
   {
      // The issuer name comes from the subject of pIssuerCert; the profile's serial number is used
      // as is, and only the profile's isValid checks that it is set and positive.
      final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(pIssuerCert, pProfile.mSerialNumber,
            pValidity.getStartDate(), pValidity.getEndDate(), pSubject, pSubjectKey);
      final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
      if (pProfile.mAddBasicConstraints)
      {
         // A path length is written only for a CA with restriction; isCA true, restricted true,
         // length 0 gives cA TRUE with pathLenConstraint 0, while isCA false ignores both
         // restriction and length.
         final BasicConstraints constraints = (pProfile.mBasicConstraintsIsCA && pProfile.mBasicConstraintsPathLengthRestricted)
               ? new BasicConstraints(pProfile.mBasicConstraintsPathLength) : new BasicConstraints(pProfile.mBasicConstraintsIsCA);
         builder.addExtension(Extension.basicConstraints, pProfile.mBasicConstraintsCritical, constraints);
      }
      if (pProfile.mAddSubjectKeyIdentifier)
      {
         builder.addExtension(Extension.subjectKeyIdentifier, pProfile.mSubjectKeyIdentifierCritical,
               utils.createSubjectKeyIdentifier(pSubjectKey));
      }
      if (pProfile.mAddAuthorityKeyIdentifier)
      {
         // Derived from pIssuerCert, so the issuer certificate must carry the key that will verify
         // this signature.
         builder.addExtension(Extension.authorityKeyIdentifier, pProfile.mAuthorityKeyIdentifierCritical,
               utils.createAuthorityKeyIdentifier(pIssuerCert));
      }
      if (pProfile.mAddBasicKeyUsage)
      {
         // The flag alone adds the extension: with no usage flag set the extension is written with
         // all bits zero.
         builder.addExtension(Extension.keyUsage, pProfile.mBasicKeyUsageCritical, new KeyUsage(keyUsageBits(pProfile)));
      }
      if (pProfile.mAddExtendedKeyUsage)
      {
         // Purposes appear in the fixed order of keyPurposes, not in the order the flags were set.
         builder.addExtension(Extension.extendedKeyUsage, pProfile.mExtendedKeyUsageCritical,
               new ExtendedKeyUsage(keyPurposes(pProfile).toArray(new KeyPurposeId[0])));
      }
      // A set flag with a null URI skips the extension silently; the profile's isValid reports
      // that case as invalid.
      if (pProfile.mAddCRLDistributionPoint && pProfile.mCRLDistributionPoint != null)
      {
         final GeneralNames location = new GeneralNames(uriName(pProfile.mCRLDistributionPoint.toString()));
         // One distribution point carrying only a full name, with no reasons and no CRL issuer.
         builder.addExtension(Extension.cRLDistributionPoints, pProfile.mCRLDistributionPointCritical, new CRLDistPoint(
               new DistributionPoint[] { new DistributionPoint(new DistributionPointName(location), null, null) }));
      }
      if (pProfile.mAddAuthorityInfoAccess)
      {
         final List<AccessDescription> access = new ArrayList<>();
         if (pProfile.mAddOCSPResponderLocation && pProfile.mOCSPResponderLocation != null)
         {
            access.add(new AccessDescription(AccessDescription.id_ad_ocsp, uriName(pProfile.mOCSPResponderLocation.toString())));
         }
         if (pProfile.mAddCAIssuersLocation && pProfile.mCAIssuersLocation != null)
         {
            access.add(new AccessDescription(AccessDescription.id_ad_caIssuers, uriName(pProfile.mCAIssuersLocation.toString())));
         }
         // With the access flag set but neither location usable, no empty authorityInfoAccess
         // extension is written.
         if (!access.isEmpty())
         {
            builder.addExtension(Extension.authorityInfoAccess, pProfile.mAuthorityInfoAccessCritical,
                  new AuthorityInformationAccess(access.toArray(new AccessDescription[0])));
         }
      }
      if (pProfile.mAddSubjectAltName && pProfile.mSubjectAltName != null && pProfile.mSubjectAltName.isValid())
      {
         builder.addExtension(Extension.subjectAlternativeName, pProfile.mSubjectAltNameCritical,
               pProfile.mSubjectAltName.toGeneralNames());
      }
      // The profile's hash name is passed straight to signer(); a null name throws
      // NullPointerException there at pHash.replace.
      return sign(builder, pIssuerKey, pProfile.mSignatureHashAlgorithmName);
   }

   /**
    * Wraps the text unchanged as a uniformResourceIdentifier general name, as used by the CRL and
    * access locations.
    */
   private static GeneralName uriName(String pURI)
   {
      return new GeneralName(GeneralName.uniformResourceIdentifier, pURI);
   }

   /**
    * ORs the Bouncy Castle KeyUsage bit constants; digitalSignature (128) plus keyEncipherment
    * (32) gives 160.
    */
   private static int keyUsageBits(CertificateProfile pProfile)
   {
      int bits = 0;
      bits |= pProfile.mBasicKeyUsageDigitalSignature ? KeyUsage.digitalSignature : 0;
      bits |= pProfile.mBasicKeyUsageNonRepudiation ? KeyUsage.nonRepudiation : 0;
      bits |= pProfile.mBasicKeyUsageKeyEncipherment ? KeyUsage.keyEncipherment : 0;
      bits |= pProfile.mBasicKeyUsageDataEncipherment ? KeyUsage.dataEncipherment : 0;
      bits |= pProfile.mBasicKeyUsageKeyAgreement ? KeyUsage.keyAgreement : 0;
      bits |= pProfile.mBasicKeyUsageKeyCertSign ? KeyUsage.keyCertSign : 0;
      bits |= pProfile.mBasicKeyUsageCRLSign ? KeyUsage.cRLSign : 0;
      bits |= pProfile.mBasicKeyUsageEncipherOnly ? KeyUsage.encipherOnly : 0;
      bits |= pProfile.mBasicKeyUsageDecipherOnly ? KeyUsage.decipherOnly : 0;
      return bits;
   }

   /**
    * Collects only the enabled purposes, so the list may be empty when no purpose flag is set.
    */
   private static List<KeyPurposeId> keyPurposes(CertificateProfile pProfile)
   {
      final List<KeyPurposeId> result = new ArrayList<>();
      addIf(result, pProfile.mExtendedKeyUsageServerAuth, KeyPurposeId.id_kp_serverAuth);
      addIf(result, pProfile.mExtendedKeyUsageClientAuth, KeyPurposeId.id_kp_clientAuth);
      addIf(result, pProfile.mExtendedKeyUsageCodeSigning, KeyPurposeId.id_kp_codeSigning);
      addIf(result, pProfile.mExtendedKeyUsageEmailProtection, KeyPurposeId.id_kp_emailProtection);
      addIf(result, pProfile.mExtendedKeyUsageTimeStamping, KeyPurposeId.id_kp_timeStamping);
      addIf(result, pProfile.mExtendedKeyUsageOCSPSigning, KeyPurposeId.id_kp_OCSPSigning);
      return result;
   }

   private static void addIf(List<KeyPurposeId> pList, boolean pAdd, KeyPurposeId pPurpose)
   {
      if (pAdd)
      {
         pList.add(pPurpose);
      }
   }

   /**
    * Builds and signs the certificate holder, then converts it to a JCA X509Certificate with the
    * same provider as the signer.
    */
   private X509Certificate sign(X509v3CertificateBuilder pBuilder, PrivateKey pKey, String pHash)
         throws GeneralSecurityException, OperatorCreationException
   {
      final JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
      if (mProvider != null)
      {
         converter.setProvider(mProvider);
      }
      return converter.getCertificate(pBuilder.build(signer(pKey, pHash)));
   }

   /**
    * Returns a signer for pKey with the hash pHash ("MD5", "SHA-1", "SHA-256"), e.g. SHA256withRSA.
    */
   private ContentSigner signer(PrivateKey pKey, String pHash) throws OperatorCreationException
   {
      final String algorithm = pKey.getAlgorithm();
      // Both "EC" and "ECDSA" key algorithms map to the ECDSA suffix; any other name is used
      // unchanged.
      final String suffix = ("EC".equals(algorithm) || "ECDSA".equals(algorithm)) ? "ECDSA" : algorithm;
      // Dashes are removed from the hash name, so "SHA-256" with an EC key gives "SHA256withECDSA"
      // and "SHA-1" with RSA gives "SHA1withRSA".
      final JcaContentSignerBuilder builder = new JcaContentSignerBuilder(pHash.replace("-", "") + "with" + suffix);
      if (mProvider != null)
      {
         builder.setProvider(mProvider);
      }
      return builder.build(pKey);
   }

   private static BigInteger randomSerialNumber()
   {
      // 63 random bits give 0 to 2^63-1; adding one shifts the range to 1 to 2^63, so the serial
      // is always positive and never zero.
      return new BigInteger(63, new SecureRandom()).add(BigInteger.ONE);
   }
}
