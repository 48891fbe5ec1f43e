package net.brirodor.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.TimeInterval;

/**
 * Key pairs, self-signed certificates, PKCS#10 requests and issued certificates.
 */
public class CertificateBuilderTest
{
   private static final CertificateBuilder BUILDER = new CertificateBuilder("");
   private static KeyPair sCaKeys;
   private static X509Certificate sCaCert;
   private static final TimeInterval VALIDITY = new TimeInterval(new Date(System.currentTimeMillis() - 60000L),
         new Date(System.currentTimeMillis() + 86400000L));

   @BeforeClass
   public static void createCA() throws Exception
   {
      sCaKeys = BUILDER.generateKeyPair("RSA", 2048);
      sCaCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Test CA, O=Example, C=DE"), VALIDITY, sCaKeys);
   }

   @Test
   public void selfSignedCertificateIsSignedByItsOwnKey() throws Exception
   {
      sCaCert.verify(sCaKeys.getPublic());
      assertEquals(sCaCert.getSubjectX500Principal(), sCaCert.getIssuerX500Principal());
      assertEquals("SHA256withRSA", sCaCert.getSigAlgName());
      assertEquals(VALIDITY.getEndDate().getTime() / 1000, sCaCert.getNotAfter().getTime() / 1000);
      final KeyPair ec = BUILDER.generateKeyPair("EC", 256);
      BUILDER.createSelfSignedCertificate(new X500Principal("CN=EC"), VALIDITY, ec).verify(ec.getPublic());
   }

   @Test
   public void requestCarriesSubjectPasswordAndAlternativeName() throws Exception
   {
      final KeyPair keys = BUILDER.generateKeyPair("RSA", 2048);
      final AlternativeName altName = new AlternativeName();
      altName.setEmail("alice@example.org");
      altName.setDNS("www.example.org");
      altName.setURI(new URI("https://example.org/alice"));
      altName.setIP(InetAddress.getByName("192.0.2.7"));
      altName.setRegisteredID(new AsnObjectIdentifier("1.2.3.4"));
      final String pem = CertificateInspectionTool.formatPEM(
            BUILDER.createCertificateRequest(new X500Principal("CN=Alice, C=DE"), keys, "secret", altName));
      assertTrue(pem.startsWith("-----BEGIN CERTIFICATE REQUEST-----\n"));

      final PKCS10CertificateRequest request = new PKCS10CertificateRequest(
            Base64Tool.unwrapMarkerDelimitedBase64Blocks(pem.getBytes(StandardCharsets.US_ASCII)));
      assertTrue(request.isWellFormed());
      assertTrue(request.verify(""));
      assertEquals(new X500Principal("CN=Alice, C=DE"), request.getSubject());
      assertEquals(keys.getPublic(), request.createPublicKey());
      assertEquals("secret", request.getChallengePassword());
      final AlternativeName read = request.getAlternativeName();
      assertEquals("alice@example.org", read.getEmail());
      assertEquals("www.example.org", read.getDNS());
      assertEquals("https://example.org/alice", read.getURI().toString());
      assertEquals("192.0.2.7", read.getIP().getHostAddress());
      assertEquals("1.2.3.4", read.getRegisteredID().toString());
      assertNull(read.getDN());
   }

   @Test
   public void requestWithoutOptionsHasNoPasswordAndNoAlternativeName() throws Exception
   {
      final PKCS10CertificateRequest request = BUILDER.createCertificateRequest(new X500Principal("CN=Bob"),
            BUILDER.generateKeyPair("RSA", 2048), null, null);
      assertNull(request.getChallengePassword());
      assertNull(request.getAlternativeName());
   }

   @Test
   public void ecRequestIsVerifiedWithoutBouncyCastleRegistered() throws Exception
   {
      Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
      assertTrue(BUILDER.createCertificateRequest(new X500Principal("CN=EC"), BUILDER.generateKeyPair("EC", 256), null, null).verify(null));
   }

   @Test
   public void malformedRequestIsRejected() throws Exception
   {
      assertThrows(AsnException.class, () -> new PKCS10CertificateRequest(new byte[] { 1, 2, 3 }));
      assertThrows(AsnException.class, () -> new PKCS10CertificateRequest(new byte[0]));
      // a certificate is no request
      assertThrows(AsnException.class, () -> new PKCS10CertificateRequest(sCaCert.getEncoded()));
   }

   @Test
   public void issuedCertificateFollowsTheProfile() throws Exception
   {
      final KeyPair subjectKeys = BUILDER.generateKeyPair("RSA", 2048);
      final CertificateProfile profile = new CertificateProfile();
      profile.setSignatureHashAlgorithmName("SHA-1");
      profile.setSerialNumber(BigInteger.valueOf(4711));
      profile.setAddBasicConstraints(true);
      profile.setBasicConstraintsIsCA(true);
      profile.setBasicConstraintsPathLengthRestricted(true);
      profile.setBasicConstraintsPathLength(2);
      profile.setAddBasicKeyUsage(true);
      profile.setBasicKeyUsageCritical(true);
      profile.setBasicKeyUsageKeyCertSign(true);
      profile.setAddExtendedKeyUsage(true);
      profile.setExtendedKeyUsageServerAuth(true);
      profile.setAddAuthorityInfoAccess(true);
      profile.setAddCAIssuersLocation(true);
      profile.setCAIssuersLocation(new URI("http://127.0.0.1/ca.cer"));
      final AlternativeName altName = new AlternativeName();
      altName.setDNS("host.example.org");
      profile.setAddSubjectAltName(true);
      profile.setSubjectAltName(altName);
      final CertificateProfile copy = new CertificateProfile(profile);

      final X509Certificate cert = BUILDER.issueCertificate(sCaCert, sCaKeys.getPrivate(), new X500Principal("CN=Host"),
            subjectKeys.getPublic(), VALIDITY, copy);
      cert.verify(sCaKeys.getPublic());
      assertEquals(sCaCert.getSubjectX500Principal(), cert.getIssuerX500Principal());
      assertEquals(BigInteger.valueOf(4711), cert.getSerialNumber());
      assertEquals("SHA1withRSA", cert.getSigAlgName());
      assertEquals(2, cert.getBasicConstraints());
      assertTrue(cert.getKeyUsage()[5]);
      assertFalse(cert.getKeyUsage()[0]);
      assertTrue(cert.getCriticalExtensionOIDs().contains("2.5.29.15"));
      assertEquals("1.3.6.1.5.5.7.3.1", cert.getExtendedKeyUsage().get(0));
      assertEquals("host.example.org", cert.getSubjectAlternativeNames().iterator().next().get(1));
      assertEquals(new URI("http://127.0.0.1/ca.cer"), new KeyStoreCertInfo(cert).getCAIssuersLocation());
      assertNull(new KeyStoreCertInfo(sCaCert).getCAIssuersLocation());
   }

   @Test
   public void profileNeedsHashSerialAndTheLocationsToAdd() throws Exception
   {
      final CertificateProfile profile = new CertificateProfile();
      assertFalse(profile.isValid());
      profile.setSignatureHashAlgorithmName("SHA-256");
      profile.setSerialNumber(BigInteger.ONE);
      assertTrue(profile.isValid());
      profile.setSerialNumber(BigInteger.ZERO);
      assertFalse(profile.isValid());
      profile.setSerialNumber(BigInteger.TEN);
      profile.setAddCRLDistributionPoint(true);
      assertFalse(profile.isValid());
      profile.setCRLDistributionPoint(new URI("http://127.0.0.1/ca.crl"));
      assertTrue(profile.isValid());
   }

   @Test
   public void alternativeNameNeedsAPart() throws Exception
   {
      final AlternativeName name = new AlternativeName();
      assertFalse(name.isValid());
      name.setEmail("");
      assertFalse(name.isValid());
      name.setDN(new X500Principal("CN=x"));
      assertTrue(name.isValid());
   }
}
