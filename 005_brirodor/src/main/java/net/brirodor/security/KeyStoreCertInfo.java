package net.brirodor.security;

import java.io.IOException;
import java.net.URI;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;

/**
 * A certificate of a key store entry (or a file), with access to its X.509 form.
 */
public class KeyStoreCertInfo
{
   private final Certificate mCertificate;

   /**
    * Wraps the given certificate.
    */
   public KeyStoreCertInfo(Certificate pCertificate)
   {
      mCertificate = pCertificate;
   }

   /**
    * Returns the certificate.
    */
   public Certificate getCertificate()
   {
      return mCertificate;
   }

   /**
    * Returns the certificate as X.509 certificate, or null if it is of another type.
    */
   public X509Certificate getX509Certificate()
   {
      return (mCertificate instanceof X509Certificate) ? (X509Certificate) mCertificate : null;
   }

   /**
    * Returns the CA issuers location of the authority information access extension, or null if
    * there is none.
    */
   public URI getCAIssuersLocation()
   {
      final X509Certificate cert = getX509Certificate();
      // This is null both for a certificate that is not X.509 and for one without the authority
      // information access extension.
      final byte[] value = (cert != null) ? cert.getExtensionValue(Extension.authorityInfoAccess.getId()) : null;
      if (value == null)
      {
         return null;
      }
      try
      {
         // getExtensionValue returns the extension wrapped in an OCTET STRING, and
         // parseExtensionValue unwraps it before the access sequence is read.
         final AuthorityInformationAccess aia = AuthorityInformationAccess.getInstance(JcaX509ExtensionUtils.parseExtensionValue(value));
         for (AccessDescription description : aia.getAccessDescriptions())
         {
            final GeneralName location = description.getAccessLocation();
            // Only a caIssuers entry that names a URI counts, so other access methods and other
            // name forms are skipped; the first match wins.
            if (AccessDescription.id_ad_caIssuers.equals(description.getAccessMethod())
                  && location.getTagNo() == GeneralName.uniformResourceIdentifier)
            {
               // URI.create throws IllegalArgumentException on a malformed string, which the catch
               // below turns into null.
               return URI.create(location.getName().toString());
            }
         }
      }
      catch (IOException | IllegalArgumentException e)
      {
         // a malformed extension counts as no location
      }
      return null;
   }
}
