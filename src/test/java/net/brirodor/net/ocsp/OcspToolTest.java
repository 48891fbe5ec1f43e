/*
 * Runs OcspTool end to end against an in-process OcspResponder, which is started once for the
 * whole class, and against two failing endpoints. The responder is created before any test with
 * two revoked serials and is closed after all tests, so every test shares its issuer certificate
 * and state. Status tests go through check, which asserts the common response shape before
 * returning the single item for status-specific assertions. Other tests cover nonce handling
 * (including parsing the encoded request with Bouncy Castle), verification with a foreign key, and
 * transport failures that must surface as OcspException.
 */
package net.brirodor.net.ocsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;

import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import net.brirodor.asn.support.AsnTool;
import net.brirodor.stubs.ocsp.OcspResponder;

/**
 * Builds OCSP requests and sends them with OcspTool to the stub responder on 127.0.0.1.
 */
public class OcspToolTest
{
   /**
    * Shared by every test. It is created in startResponder and closed in stopResponder, so no test
    * may close it itself.
    */
   private static OcspResponder sResponder;

   /**
    * Base URI that start(0) returns. Port 0 lets the system choose a free port, so parallel runs
    * don't collide.
    */
   private static URI sUri;

   @BeforeClass
   public static void startResponder() throws Exception
   {
      sResponder = new OcspResponder();
      // The tests expect serial 66 to be REVOKED with KEY_COMPROMISE and serial 67 to be REVOKED
      // with no reason. The second argument therefore carries the reason, and -1 leaves it out.
      // Any other serial answers GOOD.
      sResponder.revoke(BigInteger.valueOf(66), 1);
      sResponder.revoke(BigInteger.valueOf(67), -1);
      sUri = sResponder.start(0);
   }

   @AfterClass
   public static void stopResponder()
   {
      sResponder.close();
   }

   /**
    * Sends one request for pCertId and checks what every answer must satisfy: a successful status,
    * a signature by the issuer key, the issuer certificate first in the list, and exactly one
    * single response for the same CertID and serial. It then returns that item for status-specific
    * checks.
    */
   private static OcspResponseItem check(OcspCertId pCertId) throws Exception
   {
      final OcspResponse response = new OcspTool(sUri).checkStatus(new OcspRequest(pCertId));
      assertTrue(response.isSuccessful());
      assertTrue("signature", response.verify(sResponder.getIssuerCertificate().getPublicKey()));
      assertEquals(sResponder.getIssuerCertificate(), response.getCertificates().get(0));
      assertEquals(1, response.getSingleResponses().size());
      final OcspResponseItem item = response.getSingleResponses().get(0);
      // The equivalence check alone does not prove the serial matches, so the next line also
      // compares the serial number directly.
      assertTrue(pCertId.isEquivalent(item.getCertId()));
      assertEquals(pCertId.getSerialNumber(), item.getCertId().getSerialNumber());
      return item;
   }

   @Test
   public void goodStatusWithSha1AndSha256CertId() throws Exception
   {
      // The boolean picks the CertID hash, and the test name says SHA-1 and SHA-256. Both flavours
      // must reach GOOD for the unrevoked serial 5.
      for (boolean sha2 : new boolean[] { false, true })
      {
         final OcspCertId certId = new OcspCertId(sha2, sResponder.getIssuerCertificate(), BigInteger.valueOf(5));
         final OcspResponseItem item = check(certId);
         assertEquals(OcspCertStatus.GOOD, item.getCertStatus());
         // The responder must answer in the same hash algorithm the request used, not a fixed one
         // of its own.
         assertEquals(certId.getAlgorithmOID(), item.getCertId().getAlgorithmOID());
         assertNull(item.getRevocationTime());
      }
   }

   @Test
   public void revokedStatusWithAndWithoutReason() throws Exception
   {
      OcspResponseItem item = check(new OcspCertId(true, sResponder.getIssuerCertificate(), BigInteger.valueOf(66)));
      assertEquals(OcspCertStatus.REVOKED, item.getCertStatus());
      assertEquals(CRLReason.KEY_COMPROMISE, item.getRevocationReason());
      assertTrue(item.getRevocationTime() != null);

      item = check(new OcspCertId(sResponder.getIssuerCertificate(), BigInteger.valueOf(67)));
      assertEquals(OcspCertStatus.REVOKED, item.getCertStatus());
      assertNull(item.getRevocationReason());
   }

   @Test
   public void unknownStatusForOtherIssuer() throws Exception
   {
      // This second responder is used only for its issuer certificate. The shared responder does
      // not know that issuer, so it must answer UNKNOWN rather than GOOD.
      final OcspResponder other = new OcspResponder();
      final OcspResponseItem item = check(new OcspCertId(other.getIssuerCertificate(), BigInteger.valueOf(5)));
      assertEquals(OcspCertStatus.UNKNOWN, item.getCertStatus());
   }

   @Test
   public void nonceIsSentAndEchoed() throws Exception
   {
      // A fixed 8-byte nonce makes the echoed value easy to compare.
      final byte[] nonce = { 1, 2, 3, 4, 5, 6, 7, 8 };
      final OcspRequest request = new OcspRequest(new OcspCertId(sResponder.getIssuerCertificate(), BigInteger.TEN));
      request.getNonce().setBytes(nonce);
      // Adds a second extension, so the nonce must still be found among several extensions.
      request.setAddAcceptableResponseTypesExtension(true);

      // Bouncy Castle reads the request and finds the CertID and the nonce extension
      final OCSPReq parsed = new OCSPReq(AsnTool.encode(request.encodeToAsn()));
      // The request holds a single CertID, so index 0 is the one that was sent.
      assertEquals(BigInteger.TEN, parsed.getRequestList()[0].getCertID().getSerialNumber());
      assertTrue(parsed.hasExtensions());
      assertTrue(parsed.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce) != null);

      final OcspResponse response = new OcspTool(sUri).checkStatus(request);
      // The responder has to copy the request's nonce into its response.
      assertTrue(response.getResponseNonce().isEquivalent(request.getNonce()));
   }

   @Test
   public void otherKeyFailsVerification() throws Exception
   {
      final OcspResponse response = new OcspTool(sUri).checkStatus(
            new OcspRequest(new OcspCertId(sResponder.getIssuerCertificate(), BigInteger.ONE)));
      // A freshly made responder has a different issuer key. verify must return false for it
      // rather than throw.
      assertTrue(!response.verify(new OcspResponder().getIssuerCertificate().getPublicKey()));
   }

   @Test
   public void httpErrorWithoutBodyThrows() throws Exception
   {
      // Port 0 picks a free port, and backlog 0 asks for the system default.
      final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
      server.createContext("/", exchange -> {
         // Drains the request body before replying so the client's upload is not cut off
         // mid-write.
         exchange.getRequestBody().readAllBytes();
         // A length of -1 means the 503 reply has no body at all, which is the case under test.
         exchange.sendResponseHeaders(503, -1);
         exchange.close();
      });
      server.start();
      try
      {
         new OcspTool(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/")).checkStatus(
               new OcspRequest(new OcspCertId(sResponder.getIssuerCertificate(), BigInteger.ONE)));
         // Reaching this line means checkStatus returned instead of throwing.
         fail();
      }
      catch (OcspException e)
      {
         // The exception message must carry the HTTP status code so the failure is diagnosable.
         assertTrue(e.getMessage(), e.getMessage().contains("503"));
      }
      finally
      {
         // Stops the server at once, whether or not the test passed.
         server.stop(0);
      }
   }

   @Test
   public void unreachableResponderThrows() throws Exception
   {
      try
      {
         // Loopback port 1 is expected to have no listener. The connection failure must come out
         // wrapped as OcspException, not as a raw IOException.
         new OcspTool(URI.create("http://127.0.0.1:1/")).checkStatus(
               new OcspRequest(new OcspCertId(sResponder.getIssuerCertificate(), BigInteger.ONE)));
         fail();
      }
      catch (OcspException e)
      {
         // expected
      }
   }
}
