package net.brirodor.security;

import java.math.BigInteger;
import java.net.URI;

/**
 * The settings of a certificate to issue: signature hash, serial number and which X.509 extensions
 * (with their values and critical flags) to add. {@link CertificateBuilder} reads the fields.
 */
public class CertificateProfile
{
   /**
    * The fields are package-private so that CertificateBuilder reads them directly. The defaults
    * (null, 0, false) add no extension. Every field also has to be copied in the copy constructor,
    * or copies lose it. The hash name is written with a hyphen, for example "SHA-256", and
    * CertificateBuilder removes the hyphen to form "SHA256withRSA".
    */
   String mSignatureHashAlgorithmName;
   /**
    * Must be positive for isValid() to return true.
    */
   BigInteger mSerialNumber;
   /**
    * Written only when mBasicConstraintsIsCA and mBasicConstraintsPathLengthRestricted are both
    * true.
    */
   int mBasicConstraintsPathLength;
   /**
    * A null location leaves its extension or access entry out even when the matching add flag is
    * on; isValid() returns false in that case.
    */
   URI mCRLDistributionPoint;
   URI mOCSPResponderLocation;
   URI mCAIssuersLocation;
   /**
    * Added only when mAddSubjectAltName is set, the name is non-null and its own isValid() is
    * true; the profile's isValid() does not look at it.
    */
   AlternativeName mSubjectAltName;
   /**
    * Each mAdd flag turns one extension on; its Critical flag matters only when that extension is
    * added.
    */
   boolean mAddBasicConstraints;
   boolean mBasicConstraintsCritical;
   boolean mBasicConstraintsIsCA;
   boolean mBasicConstraintsPathLengthRestricted;
   boolean mAddSubjectKeyIdentifier;
   boolean mSubjectKeyIdentifierCritical;
   boolean mAddAuthorityKeyIdentifier;
   boolean mAuthorityKeyIdentifierCritical;
   boolean mAddBasicKeyUsage;
   boolean mBasicKeyUsageCritical;
   /**
    * Usage bits, read only when mAddBasicKeyUsage is set.
    */
   boolean mBasicKeyUsageDigitalSignature;
   boolean mBasicKeyUsageNonRepudiation;
   boolean mBasicKeyUsageKeyEncipherment;
   boolean mBasicKeyUsageDataEncipherment;
   boolean mBasicKeyUsageKeyAgreement;
   boolean mBasicKeyUsageKeyCertSign;
   boolean mBasicKeyUsageCRLSign;
   boolean mBasicKeyUsageEncipherOnly;
   boolean mBasicKeyUsageDecipherOnly;
   boolean mAddExtendedKeyUsage;
   boolean mExtendedKeyUsageCritical;
   /**
    * Purposes, read only when mAddExtendedKeyUsage is set.
    */
   boolean mExtendedKeyUsageServerAuth;
   boolean mExtendedKeyUsageClientAuth;
   boolean mExtendedKeyUsageCodeSigning;
   boolean mExtendedKeyUsageEmailProtection;
   boolean mExtendedKeyUsageTimeStamping;
   boolean mExtendedKeyUsageOCSPSigning;
   boolean mAddCRLDistributionPoint;
   boolean mCRLDistributionPointCritical;
   boolean mAddAuthorityInfoAccess;
   boolean mAuthorityInfoAccessCritical;
   /**
    * Both take effect only when mAddAuthorityInfoAccess is set.
    */
   boolean mAddOCSPResponderLocation;
   boolean mAddCAIssuersLocation;
   boolean mAddSubjectAltName;
   boolean mSubjectAltNameCritical;

   /**
    * Creates a profile with no extensions.
    */
   public CertificateProfile()
   {
   }

   /**
    * Creates a copy of pOther.
    */
   public CertificateProfile(CertificateProfile pOther)
   {
      // Field-by-field copy. BigInteger and URI are immutable, but mSubjectAltName refers to the
      // same AlternativeName object in both profiles.
      mSignatureHashAlgorithmName = pOther.mSignatureHashAlgorithmName;
      mSerialNumber = pOther.mSerialNumber;
      mBasicConstraintsPathLength = pOther.mBasicConstraintsPathLength;
      mCRLDistributionPoint = pOther.mCRLDistributionPoint;
      mOCSPResponderLocation = pOther.mOCSPResponderLocation;
      mCAIssuersLocation = pOther.mCAIssuersLocation;
      mSubjectAltName = pOther.mSubjectAltName;
      mAddBasicConstraints = pOther.mAddBasicConstraints;
      mBasicConstraintsCritical = pOther.mBasicConstraintsCritical;
      mBasicConstraintsIsCA = pOther.mBasicConstraintsIsCA;
      mBasicConstraintsPathLengthRestricted = pOther.mBasicConstraintsPathLengthRestricted;
      mAddSubjectKeyIdentifier = pOther.mAddSubjectKeyIdentifier;
      mSubjectKeyIdentifierCritical = pOther.mSubjectKeyIdentifierCritical;
      mAddAuthorityKeyIdentifier = pOther.mAddAuthorityKeyIdentifier;
      mAuthorityKeyIdentifierCritical = pOther.mAuthorityKeyIdentifierCritical;
      mAddBasicKeyUsage = pOther.mAddBasicKeyUsage;
      mBasicKeyUsageCritical = pOther.mBasicKeyUsageCritical;
      mBasicKeyUsageDigitalSignature = pOther.mBasicKeyUsageDigitalSignature;
      mBasicKeyUsageNonRepudiation = pOther.mBasicKeyUsageNonRepudiation;
      mBasicKeyUsageKeyEncipherment = pOther.mBasicKeyUsageKeyEncipherment;
      mBasicKeyUsageDataEncipherment = pOther.mBasicKeyUsageDataEncipherment;
      mBasicKeyUsageKeyAgreement = pOther.mBasicKeyUsageKeyAgreement;
      mBasicKeyUsageKeyCertSign = pOther.mBasicKeyUsageKeyCertSign;
      mBasicKeyUsageCRLSign = pOther.mBasicKeyUsageCRLSign;
      mBasicKeyUsageEncipherOnly = pOther.mBasicKeyUsageEncipherOnly;
      mBasicKeyUsageDecipherOnly = pOther.mBasicKeyUsageDecipherOnly;
      mAddExtendedKeyUsage = pOther.mAddExtendedKeyUsage;
      mExtendedKeyUsageCritical = pOther.mExtendedKeyUsageCritical;
      mExtendedKeyUsageServerAuth = pOther.mExtendedKeyUsageServerAuth;
      mExtendedKeyUsageClientAuth = pOther.mExtendedKeyUsageClientAuth;
      mExtendedKeyUsageCodeSigning = pOther.mExtendedKeyUsageCodeSigning;
      mExtendedKeyUsageEmailProtection = pOther.mExtendedKeyUsageEmailProtection;
      mExtendedKeyUsageTimeStamping = pOther.mExtendedKeyUsageTimeStamping;
      mExtendedKeyUsageOCSPSigning = pOther.mExtendedKeyUsageOCSPSigning;
      mAddCRLDistributionPoint = pOther.mAddCRLDistributionPoint;
      mCRLDistributionPointCritical = pOther.mCRLDistributionPointCritical;
      mAddAuthorityInfoAccess = pOther.mAddAuthorityInfoAccess;
      mAuthorityInfoAccessCritical = pOther.mAuthorityInfoAccessCritical;
      mAddOCSPResponderLocation = pOther.mAddOCSPResponderLocation;
      mAddCAIssuersLocation = pOther.mAddCAIssuersLocation;
      mAddSubjectAltName = pOther.mAddSubjectAltName;
      mSubjectAltNameCritical = pOther.mSubjectAltNameCritical;
   }

   /** Sets the name of the signature hash algorithm ("MD5", "SHA-1", "SHA-256"). */
   public void setSignatureHashAlgorithmName(String pValue)
   {
      // A null name makes issuing throw NullPointerException.
      mSignatureHashAlgorithmName = pValue;
   }

   /** Sets the serial number. */
   public void setSerialNumber(BigInteger pValue)
   {
      mSerialNumber = pValue;
   }

   /** Sets the path length of the basic constraints. */
   public void setBasicConstraintsPathLength(int pValue)
   {
      mBasicConstraintsPathLength = pValue;
   }

   /** Sets the CRL distribution point. */
   public void setCRLDistributionPoint(URI pValue)
   {
      mCRLDistributionPoint = pValue;
   }

   /** Sets the OCSP responder location. */
   public void setOCSPResponderLocation(URI pValue)
   {
      mOCSPResponderLocation = pValue;
   }

   /** Sets the CA issuers location. */
   public void setCAIssuersLocation(URI pValue)
   {
      mCAIssuersLocation = pValue;
   }

   /** Sets the subject alternative name. */
   public void setSubjectAltName(AlternativeName pValue)
   {
      mSubjectAltName = pValue;
   }

   /** Sets the flag "add basic constraints". */
   public void setAddBasicConstraints(boolean pValue)
   {
      mAddBasicConstraints = pValue;
   }

   /** Sets the flag "basic constraints critical". */
   public void setBasicConstraintsCritical(boolean pValue)
   {
      mBasicConstraintsCritical = pValue;
   }

   /** Sets the flag "basic constraints is CA". */
   public void setBasicConstraintsIsCA(boolean pValue)
   {
      mBasicConstraintsIsCA = pValue;
   }

   /** Sets the flag "basic constraints path length restricted". */
   public void setBasicConstraintsPathLengthRestricted(boolean pValue)
   {
      // Has effect only together with setBasicConstraintsIsCA(true).
      mBasicConstraintsPathLengthRestricted = pValue;
   }

   /** Sets the flag "add subject key identifier". */
   public void setAddSubjectKeyIdentifier(boolean pValue)
   {
      mAddSubjectKeyIdentifier = pValue;
   }

   /** Sets the flag "subject key identifier critical". */
   public void setSubjectKeyIdentifierCritical(boolean pValue)
   {
      mSubjectKeyIdentifierCritical = pValue;
   }

   /** Sets the flag "add authority key identifier". */
   public void setAddAuthorityKeyIdentifier(boolean pValue)
   {
      mAddAuthorityKeyIdentifier = pValue;
   }

   /** Sets the flag "authority key identifier critical". */
   public void setAuthorityKeyIdentifierCritical(boolean pValue)
   {
      mAuthorityKeyIdentifierCritical = pValue;
   }

   /** Sets the flag "add basic key usage". */
   public void setAddBasicKeyUsage(boolean pValue)
   {
      mAddBasicKeyUsage = pValue;
   }

   /** Sets the flag "basic key usage critical". */
   public void setBasicKeyUsageCritical(boolean pValue)
   {
      mBasicKeyUsageCritical = pValue;
   }

   /** Sets the flag "basic key usage digital signature". */
   public void setBasicKeyUsageDigitalSignature(boolean pValue)
   {
      mBasicKeyUsageDigitalSignature = pValue;
   }

   /** Sets the flag "basic key usage non repudiation". */
   public void setBasicKeyUsageNonRepudiation(boolean pValue)
   {
      mBasicKeyUsageNonRepudiation = pValue;
   }

   /** Sets the flag "basic key usage key encipherment". */
   public void setBasicKeyUsageKeyEncipherment(boolean pValue)
   {
      mBasicKeyUsageKeyEncipherment = pValue;
   }

   /** Sets the flag "basic key usage data encipherment". */
   public void setBasicKeyUsageDataEncipherment(boolean pValue)
   {
      mBasicKeyUsageDataEncipherment = pValue;
   }

   /** Sets the flag "basic key usage key agreement". */
   public void setBasicKeyUsageKeyAgreement(boolean pValue)
   {
      mBasicKeyUsageKeyAgreement = pValue;
   }

   /** Sets the flag "basic key usage key cert sign". */
   public void setBasicKeyUsageKeyCertSign(boolean pValue)
   {
      mBasicKeyUsageKeyCertSign = pValue;
   }

   /** Sets the flag "basic key usage CRL sign". */
   public void setBasicKeyUsageCRLSign(boolean pValue)
   {
      mBasicKeyUsageCRLSign = pValue;
   }

   /** Sets the flag "basic key usage encipher only". */
   public void setBasicKeyUsageEncipherOnly(boolean pValue)
   {
      mBasicKeyUsageEncipherOnly = pValue;
   }

   /** Sets the flag "basic key usage decipher only". */
   public void setBasicKeyUsageDecipherOnly(boolean pValue)
   {
      mBasicKeyUsageDecipherOnly = pValue;
   }

   /** Sets the flag "add extended key usage". */
   public void setAddExtendedKeyUsage(boolean pValue)
   {
      mAddExtendedKeyUsage = pValue;
   }

   /** Sets the flag "extended key usage critical". */
   public void setExtendedKeyUsageCritical(boolean pValue)
   {
      mExtendedKeyUsageCritical = pValue;
   }

   /** Sets the flag "extended key usage server auth". */
   public void setExtendedKeyUsageServerAuth(boolean pValue)
   {
      mExtendedKeyUsageServerAuth = pValue;
   }

   /** Sets the flag "extended key usage client auth". */
   public void setExtendedKeyUsageClientAuth(boolean pValue)
   {
      mExtendedKeyUsageClientAuth = pValue;
   }

   /** Sets the flag "extended key usage code signing". */
   public void setExtendedKeyUsageCodeSigning(boolean pValue)
   {
      mExtendedKeyUsageCodeSigning = pValue;
   }

   /** Sets the flag "extended key usage email protection". */
   public void setExtendedKeyUsageEmailProtection(boolean pValue)
   {
      mExtendedKeyUsageEmailProtection = pValue;
   }

   /** Sets the flag "extended key usage time stamping". */
   public void setExtendedKeyUsageTimeStamping(boolean pValue)
   {
      mExtendedKeyUsageTimeStamping = pValue;
   }

   /** Sets the flag "extended key usage OCSP signing". */
   public void setExtendedKeyUsageOCSPSigning(boolean pValue)
   {
      mExtendedKeyUsageOCSPSigning = pValue;
   }

   /** Sets the flag "add CRL distribution point". */
   public void setAddCRLDistributionPoint(boolean pValue)
   {
      mAddCRLDistributionPoint = pValue;
   }

   /** Sets the flag "CRL distribution point critical". */
   public void setCRLDistributionPointCritical(boolean pValue)
   {
      mCRLDistributionPointCritical = pValue;
   }

   /** Sets the flag "add authority info access". */
   public void setAddAuthorityInfoAccess(boolean pValue)
   {
      mAddAuthorityInfoAccess = pValue;
   }

   /** Sets the flag "authority info access critical". */
   public void setAuthorityInfoAccessCritical(boolean pValue)
   {
      mAuthorityInfoAccessCritical = pValue;
   }

   /** Sets the flag "add OCSP responder location". */
   public void setAddOCSPResponderLocation(boolean pValue)
   {
      // Has effect only with setAddAuthorityInfoAccess(true) and a non-null OCSP responder
      // location.
      mAddOCSPResponderLocation = pValue;
   }

   /** Sets the flag "add CA issuers location". */
   public void setAddCAIssuersLocation(boolean pValue)
   {
      // Has effect only with setAddAuthorityInfoAccess(true) and a non-null CA issuers location.
      mAddCAIssuersLocation = pValue;
   }

   /** Sets the flag "add subject alt name". */
   public void setAddSubjectAltName(boolean pValue)
   {
      mAddSubjectAltName = pValue;
   }

   /** Sets the flag "subject alt name critical". */
   public void setSubjectAltNameCritical(boolean pValue)
   {
      mSubjectAltNameCritical = pValue;
   }

   /**
    * Returns true if a hash algorithm and a positive serial number are set and every location to
    * add is given.
    */
   public boolean isValid()
   {
      // Checks the hash name, the serial number and the locations to add; it does not look at the
      // alternative name or the path length. For example, with authority info access and the OCSP
      // flag on but mOCSPResponderLocation null, it returns false. With authority info access off,
      // the same missing location is accepted.
      return mSignatureHashAlgorithmName != null && mSerialNumber != null && mSerialNumber.signum() > 0
            && !(mAddCRLDistributionPoint && mCRLDistributionPoint == null)
            && !(mAddAuthorityInfoAccess && mAddOCSPResponderLocation && mOCSPResponderLocation == null)
            && !(mAddAuthorityInfoAccess && mAddCAIssuersLocation && mCAIssuersLocation == null);
   }
}
