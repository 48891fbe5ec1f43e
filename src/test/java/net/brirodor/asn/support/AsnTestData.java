/*
 * Builds ASN.1 inputs for the round-trip and XML tests with Bouncy Castle. certificate() generates
 * a self-signed X.509 certificate once per JVM and caches it. misc() builds a fresh
 * definite-length sequence of rarer types on each call. The certificate has a new RSA key on each
 * run, so tests compare it only with its own decode and re-encode, never with fixed bytes.
 */
package net.brirodor.asn.support;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBMPString;
import org.bouncycastle.asn1.DLSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERT61String;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * ASN.1 test data made with Bouncy Castle.
 */
public final class AsnTestData
{
   /**
    * Cached certificate DER; null until the first call, read and written only under the class lock
    * of certificate().
    */
   private static byte[] sCertificate;

   private AsnTestData()
   {
   }

   /**
    * A self-signed certificate (DER) with SET, UTCTime, UTF8String, PrintableString, BIT STRING, BOOLEAN,
    * [0] and [3] EXPLICIT, IMPLICIT [1]/[2]/[7] primitives and OCTET STRINGs that hold DER.
    */
   public static synchronized byte[] certificate() throws Exception
   {
      // Built lazily once. Because the method is synchronized, concurrent callers cannot build two
      // certificates with different keys.
      if (sCertificate == null)
      {
         final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
         generator.initialize(1024);
         final KeyPair keys = generator.generateKeyPair();
         // The non-ASCII letter in CN makes the builder use a UTF8String, which AsnXmlTest looks
         // for as text.
         final X500Name name = new X500Name("CN=Test \u00dcser,O=Example,C=CH");
         // Issuer equals subject. Serial 4711 and the fixed millisecond validity bounds keep all
         // but key and signature constant.
         final JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(4711),
               new Date(1700000000000L), new Date(1800000000000L), name, keys.getPublic());
         builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
         builder.addExtension(Extension.keyUsage, false, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.digitalSignature));
         builder.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
            new GeneralName(GeneralName.dNSName, "www.example.com"), new GeneralName(GeneralName.rfc822Name, "a@example.com"),
            new GeneralName(GeneralName.iPAddress, "127.0.0.1") }));
         sCertificate = builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate()))
               .getEncoded();
      }
      // Hands out a copy so a caller that changes its array cannot alter the cached certificate
      // for later tests.
      return sCertificate.clone();
   }

   /**
    * A SEQUENCE of the rarer types: unsorted SET, GeneralizedTime with fraction, BMPString, T61String
    * with a control octet, a large [APPLICATION 40] tag and a negative INTEGER.
    */
   public static byte[] misc() throws Exception
   {
      // 2 is added before 1. DLSet keeps that order, unlike sorting DER, so the round trip checks
      // that unsorted SET content survives.
      final ASN1EncodableVector set = new ASN1EncodableVector();
      set.add(new ASN1Integer(2));
      set.add(new ASN1Integer(1));
      final ASN1EncodableVector seq = new ASN1EncodableVector();
      seq.add(new org.bouncycastle.asn1.DLSet(set));
      seq.add(new ASN1GeneralizedTime("20240102030405.25Z"));
      seq.add(new DERBMPString("B\u00e4r \u20ac"));
      // Octet 1 is the control octet and 0xE9 is outside ASCII; AsnXmlTest expects this string
      // shown as hex.
      seq.add(new DERT61String(new byte[] { 'a', 1, (byte) 0xE9 }));
      // false makes the tag IMPLICIT, replacing the SET tag. Number 40 is above 30, so it needs
      // the multi-byte tag form. -129 needs two content octets, ff7f.
      seq.add(new DERTaggedObject(false, org.bouncycastle.asn1.BERTags.APPLICATION, 40, new DERSet(new ASN1Integer(-129))));
      return new DLSequence(seq).getEncoded(ASN1Encoding.DL);
   }
}
