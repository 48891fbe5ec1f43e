/*
 * Replacement OCSP responder (RFC 6960) for tests and runs by hand: an HTTP server on 127.0.0.1 that
 * answers POSTed OCSP requests for the certificates of its own CA (a fresh RSA key and self-signed
 * certificate per instance). A serial on its list of revoked serials is "revoked" (with time, reason
 * and an invalidityDate single extension), any other serial of its CA is "good", a CertID naming
 * another issuer is "unknown"; a request nonce is echoed. Answers are signed with SHA256withRSA by the CA key with Bouncy Castle.
 * Start: java -cp target/test-classes:target/brirodor.jar:target/lib/* net.brirodor.stubs.ocsp.OcspResponder
 *        [port [ca-cert.pem [serial[:reason] ...]]]
 * (default port 1888; the CA certificate is written as PEM to ca-cert.pem, default ocsp-ca.pem; reason is
 * the CRLReason code). net.brirodor.net.ocsp.OcspTool(URI "http://127.0.0.1:port/").checkStatus queries it.
 */
package net.brirodor.stubs.ocsp;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPException;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RespID;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * OCSP responder on 127.0.0.1 for the certificates of its own CA, answering from its list of revoked serials.
 */
public final class OcspResponder implements Closeable
{
   /** Port used by main without an argument. */
   public static final int DEFAULT_PORT = 1888;

   private final KeyPair caKeys;

   private final X509Certificate caCert;

   private final X509CertificateHolder caHolder;

   /** Revoked serials: revocation time and CRLReason code (-1: no reason). */
   private final Map<BigInteger, Object[]> revoked = new ConcurrentHashMap<>();

   private HttpServer server;

   /**
    * Creates the responder with a new CA (RSA 2048, "CN=Stub OCSP CA", valid for a year); not started yet.
    */
   public OcspResponder() throws GeneralSecurityException, OperatorCreationException
   {
      final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(2048);
      caKeys = generator.generateKeyPair();
      final X500Name name = new X500Name("CN=Stub OCSP CA");
      final Date now = new Date();
      caHolder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(now.getTime() - 60000L),
            new Date(now.getTime() + 365L * 24 * 3600 * 1000), name, caKeys.getPublic()).build(signer());
      caCert = new JcaX509CertificateConverter().getCertificate(caHolder);
   }

   /**
    * Returns the CA certificate: the issuer of the certificates this responder answers for.
    */
   public X509Certificate getIssuerCertificate()
   {
      return caCert;
   }

   /**
    * Puts pSerial on the list of revoked serials, revoked now, with the CRLReason code pReason (-1: none).
    */
   public void revoke(BigInteger pSerial, int pReason)
   {
      revoked.put(pSerial, new Object[] { new Date((System.currentTimeMillis() / 1000) * 1000), pReason });
   }

   /**
    * Starts answering on 127.0.0.1:pPort (0: any free port) and returns the responder's URI.
    */
   public URI start(int pPort) throws IOException
   {
      server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
      server.createContext("/", this::handle);
      server.start();
      return URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/");
   }

   /**
    * Stops the HTTP server.
    */
   @Override
   public void close()
   {
      if (server != null)
      {
         server.stop(0);
      }
   }

   /**
    * Answers one POSTed request with application/ocsp-response.
    */
   private void handle(HttpExchange pExchange) throws IOException
   {
      // Only the request body is read, so a GET carrying the request in the URL path, which RFC
      // 6960 also allows, has an empty body and gets malformedRequest here instead of an answer.
      final byte[] body;
      try (InputStream in = pExchange.getRequestBody())
      {
         body = in.readAllBytes();
      }
      byte[] answer;
      try
      {
         answer = answer(body);
      }
      catch (IOException | OCSPException | OperatorCreationException e)
      {
         try
         {
            answer = new OCSPRespBuilder().build(OCSPRespBuilder.MALFORMED_REQUEST, null).getEncoded();
         }
         catch (OCSPException e2)
         {
            throw new IOException(e2);
         }
      }
      pExchange.getResponseHeaders().set("Content-Type", "application/ocsp-response");
      pExchange.sendResponseHeaders(200, answer.length);
      try (OutputStream out = pExchange.getResponseBody())
      {
         out.write(answer);
      }
   }

   /**
    * Builds the signed response to a DER OCSP request.
    */
   private byte[] answer(byte[] pRequest) throws IOException, OCSPException, OperatorCreationException
   {
      final OCSPReq request = new OCSPReq(pRequest);
      final DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
      final BasicOCSPRespBuilder builder = new BasicOCSPRespBuilder(new RespID(caHolder.getSubject()));
      final Date now = new Date();
      for (Req single : request.getRequestList())
      {
         final CertificateID id = single.getCertID();
         final Object[] revocation = revoked.get(id.getSerialNumber());
         final CertificateStatus status;
         Extensions singleExtensions = null;
         if (!id.matchesIssuer(caHolder, digests))
         {
            status = new UnknownStatus();
         }
         else if (revocation == null)
         {
            status = CertificateStatus.GOOD;
         }
         else
         {
            status = ((Integer) revocation[1] < 0) ? new RevokedStatus((Date) revocation[0])
                  : new RevokedStatus((Date) revocation[0], (Integer) revocation[1]);
            // the CRL entry extension invalidityDate, as a single extension
            singleExtensions = new Extensions(new Extension(Extension.invalidityDate, false,
                  new ASN1GeneralizedTime((Date) revocation[0]).getEncoded()));
         }
         builder.addResponse(id, status, now, new Date(now.getTime() + 3600000L), singleExtensions);
      }
      final Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
      if (nonce != null)
      {
         builder.setResponseExtensions(new Extensions(nonce));
      }
      final BasicOCSPResp basic = builder.build(signer(), new X509CertificateHolder[] { caHolder }, now);
      return new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL, basic).getEncoded();
   }

   private ContentSigner signer() throws OperatorCreationException
   {
      return new JcaContentSignerBuilder("SHA256withRSA").build(caKeys.getPrivate());
   }

   /**
    * Starts the responder: [port [ca-cert.pem [serial[:reason] ...]]]; runs until the process is ended.
    */
   public static void main(String[] pArgs) throws Exception
   {
      final OcspResponder responder = new OcspResponder();
      final File caFile = new File((pArgs.length > 1) ? pArgs[1] : "ocsp-ca.pem");
      for (int i = 2; i < pArgs.length; i++)
      {
         final String[] parts = pArgs[i].split(":");
         responder.revoke(new BigInteger(parts[0]), (parts.length > 1) ? Integer.parseInt(parts[1]) : -1);
      }
      Files.write(caFile.toPath(), ("-----BEGIN CERTIFICATE-----\n"
            + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(responder.caCert.getEncoded())
            + "\n-----END CERTIFICATE-----\n").getBytes(StandardCharsets.US_ASCII));
      final URI uri = responder.start((pArgs.length > 0) ? Integer.parseInt(pArgs[0]) : DEFAULT_PORT);
      System.out.println("OCSP responder at " + uri + ", CA certificate in " + caFile.getAbsolutePath()
            + ", revoked serials " + responder.revoked.keySet());
   }
}
