/*
 * Builds and signs an X.509 CRL with Bouncy Castle and converts it to a JCA X509CRL. It then
 * checks that CRLReasonTool.extract maps the reason codes of the revoked entries to CRLReason
 * values, and returns null for an unknown code or a null entry.
 */
package net.brirodor.net.ocsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509CRL;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CRLConverter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

/**
 * Reads the CRLReason of entries of a CRL built with Bouncy Castle.
 */
public class CRLReasonToolTest
{
   @Test
   public void extractsReasonOrNull() throws Exception
   {
      final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      // A fresh 2048-bit RSA key pair signs the CRL on every run.
      generator.initialize(2048);
      final KeyPair keys = generator.generateKeyPair();
      final X509v2CRLBuilder builder = new X509v2CRLBuilder(new X500Name("CN=Test CA"), new Date());
      // Serials 1, 3 and 4 get the reason codes 1, 7 and 8.
      builder.addCRLEntry(BigInteger.valueOf(1), new Date(), 1);
      builder.addCRLEntry(BigInteger.valueOf(3), new Date(), 7);
      builder.addCRLEntry(BigInteger.valueOf(4), new Date(), 8);
      // getRevokedCertificate on the converted CRL looks up an entry by its serial number.
      final X509CRL crl = new JcaX509CRLConverter().getCRL(
            builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));

      assertEquals(CRLReason.KEY_COMPROMISE, CRLReasonTool.extract(crl.getRevokedCertificate(BigInteger.valueOf(1))));
      assertEquals(CRLReason.REMOVE_FROM_CRL, CRLReasonTool.extract(crl.getRevokedCertificate(BigInteger.valueOf(4))));
      // 7 is no CRLReason code
      assertNull(CRLReasonTool.extract(crl.getRevokedCertificate(BigInteger.valueOf(3))));
      // A null entry gives null rather than an exception.
      assertNull(CRLReasonTool.extract(null));
   }
}
