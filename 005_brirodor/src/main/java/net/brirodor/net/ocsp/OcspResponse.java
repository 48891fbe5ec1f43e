package net.brirodor.net.ocsp;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnBitString;
import net.brirodor.asn.value.AsnBoolean;
import net.brirodor.asn.value.AsnContainerValueBase;
import net.brirodor.asn.value.AsnEnumerated;
import net.brirodor.asn.value.AsnGeneralizedTime;
import net.brirodor.asn.value.AsnInteger;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.util.Binary;
import net.brirodor.util.BinaryData;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * OCSP response.
 *
 */
public class OcspResponse
{
    /** OID for basic OCSP responses. */
    private static final String BASIC_RESPONSE_OID = "1.3.6.1.5.5.7.48.1.1";

    /** OID for nonce extension. */
    private static final String NONCE_EXTENSION_OID = "1.3.6.1.5.5.7.48.1.2";

    /** Parsed response status. */
    private OcspResponseStatus responseStatus;

    /**
     * Parse error message or <code>null</code> if the response has been
     * parsed successfully.
     */
    private String structuralError;

    /**
     * Signature algorithm. Only provided if the response is structurally valid
     * and {@link #responseStatus} is {@link OcspResponseStatus#SUCCESSFUL}.
     */
    private String signatureAlgorithmOid;

    /** Signature content. [Same as #signatureAlgorithmOid.] */
    private byte[] tbsResponseData;

    /** Signature. [Same as #signatureAlgorithmOid.] */
    private byte[] signature;

    /** Signature validity. [Same as #signatureAlgorithmOid.] */
    private boolean signatureValid;

    /** Optional responder name. [Same as #signatureAlgorithmOid.] */
    private X500Principal responderName;

    /** Optional responder key hash. [Same as #signatureAlgorithmOid.] */
    private Binary responderKeyHash;

    /** Production time of response. [Same as #signatureAlgorithmOid.] */
    private Date producedAt;

    /** Optional response nonce. [Same as #signatureAlgorithmOid.] */
    private Binary responseNonce;

    /**
     * List of {@link OcspResponseItem single responses}.
     * [Same as #signatureAlgorithmOid.]
     */
    private final ShieldableArrayList<OcspResponseItem> singleResponses =
                                            new ShieldableArrayList<>();

    /** List of signing certificates. */
    private final ShieldableArrayList<X509Certificate> certificates =
                                            new ShieldableArrayList<>();

    /**
     * Constructor.
     *
     * @param responseTree response ASN1 tree
     */
    public OcspResponse(AsnValue responseTree)
    {
        // parse response tree and record error if any
        structuralError = parseResponse(responseTree);
    }

    /**
     * Determines if the response is structurally valid as described in the
     * OCPS specification.
     *
     * @return <code>true</code> if structurally valid<br>
     *         <code>false</code> if not structurally valid
     */
    public final boolean isStructurallyValid()
    {
        // Valid only when a status was assigned and no parse error was recorded; a non-SUCCESSFUL
        // status with no error is structurally valid and needs no response data.
        boolean valid =
                        responseStatus != null &&
                        structuralError == null;

        // verify response data if the status is success
        if (valid && responseStatus == OcspResponseStatus.SUCCESSFUL)
            valid =
                        signatureAlgorithmOid != null &&
                        tbsResponseData != null &&
                        signature != null &&
                        (responderName != null) ^
                                (responderKeyHash != null &&
                                        !responderKeyHash.isReset()) &&
                        producedAt != null &&
                        singleResponses.size() > 0;

        return valid;
    }

    /**
     * Determines if the response indicates a successful operation.
     *
     * @return <code>true</code> if successful<br>
     *         <code>false</code> if not successful
     */
    public final boolean isSuccessful()
    {
        return responseStatus == OcspResponseStatus.SUCCESSFUL;
    }

    /**
     * Returns the parsed response status.
     *
     * @return the status or <code>null</code> if that couldn't be assigned
     *         during parsing
     */
    public final OcspResponseStatus getResponseStatus()
    {
        return responseStatus;
    }

    /**
     * Returns the parse error message.
     *
     * @return the parse error message or <code>null</code> if the response
     *         has been parsed successfully
     */
    public final String getStructuralError()
    {
        return structuralError;
    }

    /**
     * Returns the signature algorithm. Only provided if the response is
     * structurally valid and {@link #responseStatus} is {@link
     * OcspResponseStatus#SUCCESSFUL}.
     *
     * @return the algorithm OID as a string or <code>null</code> if it hasn't
     *         been provided
     */
    public final String getSignatureAlgorithmOID()
    {
        return signatureAlgorithmOid;
    }

    /**
     * Determines if there are certificates included in the response.
     *
     * @return <code>true</code> if certificates are present<br>
     *         <code>false</code> if no certificates are present
     */
    public final boolean hasCertificates()
    {
        return certificates.size() > 0;
    }

    /**
     * Returns the included certificates.
     *
     * @return list of certificates (may be empty)
     */
    public final ReadOnlyList<X509Certificate> getCertificates()
    {
        return certificates;
    }

    /**
     * Verifies the response signature.
     *
     * @param publicKey the public key to verify the signature with
     * @return <code>true</code> if signature is verified<br>
     *         <code>false</code> if signature is invalid
     * @exception NoSuchAlgorithmException
     *                    if the response contains a signature algorithm
     *                    {@link Signature} can't handle
     * @exception InvalidKeyException
     *                    public key parameter is invalid for the signature
     *                    algorithm used in this response
     * @exception SignatureException
     *                    response doesn't contain an ASN1-encoded signature or
     *                    signature validation failed
     * @exception IllegalStateException
     *                    {@link #isStructurallyValid()} or {@link #isSuccessful()}
     *                    returns <code>false</code>
     */
    public final boolean verify(PublicKey publicKey)
        throws NoSuchAlgorithmException, InvalidKeyException, SignatureException
    {
        if (!isStructurallyValid())
            throw new IllegalStateException(
                        "cannot verify signature of structurally invalid " +
                                "instance");
        // Checked after structural validity, so a response with an error but a SUCCESSFUL status
        // is still refused by the first check.
        if (!isSuccessful())
            throw new IllegalStateException(
                        "cannot verify signature of unsuccessful instance");

        // initialize signature and verify
        Signature sig = Signature.getInstance(signatureAlgorithmOid);
        // The key must suit the algorithm named by the response; a mismatch throws
        // InvalidKeyException before any data is read.
        sig.initVerify(publicKey);
        // The signature covers the DER re-encoding of the tbsResponseData SEQUENCE produced during
        // parsing, not the raw received bytes, so the result depends on the re-encoding matching
        // the signed bytes exactly.
        sig.update(tbsResponseData);
        // The flag is set only here, so hasValidSignature stays false until verify succeeds; an
        // exception leaves the earlier value unchanged.
        signatureValid = sig.verify(signature);
        return signatureValid;
    }

    /**
     * Determines if the response has a valid signature.
     *
     * @return <code>true</code> if signature has been verified<br>
     *         <code>false</code> if signature has not been verified or
     *         verification either failed or caused an exception
     */
    public final boolean hasValidSignature()
    {
        return signatureValid;
    }

    /**
     * Returns the optional responder name.
     *
     * @return responder name as {@link X500Principal} or <code>null</code> if
     *         the response doesn't contain a responder name
     */
    public final X500Principal getResponderName()
    {
        return responderName;
    }

    /**
     * Returns the optional responder public key hash.
     *
     * @return responder public key hash or <code>null</code> if the
     *         response doesn't contain a key hash
     */
    public final BinaryData getResponderKeyHash()
    {
        return responderKeyHash;
    }

    /**
     * Returns the production time of the response.
     *
     * @return production time or <code>null</code> if the response doesn't contain a
     *         production time
     */
    public final Date getProducedAtTime()
    {
        // copy, since Date is mutable
        return producedAt == null ? null : new Date(producedAt.getTime());
    }

    /**
     * Returns the optional response nonce.
     *
     * @return response nonce or <code>null</code> if the response is
     *         unsuccessful or doesn't contain a nonce
     */
    public final BinaryData getResponseNonce()
    {
        return responseNonce;
    }

    /**
     * Returns the list of {@link OcspResponseItem single responses}.
     *
     * @return list of single responses (may be empty)
     */
    public final ReadOnlyList<OcspResponseItem> getSingleResponses()
    {
        return singleResponses;
    }

    //**********************************************************************
    // Overriding Object methods
    //**********************************************************************

    /**
     * Constructs and returns a textual representation of this OCPS response:
     * the parsed response status or the structural error message.
     *
     * @return response text
     */
    @Override
    public String toString()
    {
        // A response whose status couldn't be assigned shows its parse error instead; if both are
        // null the result is null.
        return responseStatus != null ?
                    responseStatus.toString() : structuralError;
    }

    //**********************************************************************
    // Implementation
    //**********************************************************************

    /**
     * Parses the specified respone tree.
     *
     * @param responseTree response tree
     * @return <code>null</code> if parsed successfully<br>
     *         error message encountered during parsing
     */
    private String parseResponse(AsnValue responseTree)
    {
        // A null tree fails here with a NullPointerException rather than returning a message.
        if (!(responseTree instanceof AsnSequence))
            return "not a SEQUENCE: " + responseTree.getClass().getName();
        AsnSequence sequence = (AsnSequence)responseTree;
        int test;

        // sequence :=
        //   OCSPResponse ::= SEQUENCE {
        //      responseStatus        OCSPResponseStatus,
        //      responseBytes     [0] EXPLICIT ResponseBytes OPTIONAL }
        test = sequence.size();
        // One item means status only; two means status plus responseBytes. Anything else is
        // rejected before the status is read.
        if (test < 1 || test > 2)
            return "invalid item count in SEQUENCE: " + test +
                                            " not in [1..2]";

        // responseStatus := OCSPResponseStatus ::= ENUMERATED {
        //      successful            (0),   --Response has valid confirmations
        //      malformedRequest      (1),   --Illegal confirmation request
        //      internalError         (2),   --Internal error in issuer
        //      tryLater              (3),   --Try again later
        //      --(4) is not used
        //      sigRequired           (5),   --Must sign the request
        //      unauthorized          (6) }  --Request unauthorized
        String error = parseResponseStatus(sequence.get(0));
        if (error != null)
            return error;
        // The status and the presence of responseBytes must agree: SUCCESSFUL requires them, every
        // other status forbids them.
        if (responseStatus == OcspResponseStatus.SUCCESSFUL && test != 2)
            return "missing responseBytes in SUCCESSFUL response";
        if (responseStatus != OcspResponseStatus.SUCCESSFUL && test == 2)
            return "found responseBytes in " + responseStatus + " response";
        // Non-successful responses stop here, leaving every response-data field null and both
        // lists empty.
        if (responseStatus != OcspResponseStatus.SUCCESSFUL)
            return null;

        // responseBytes := ResponseBytes ::=SEQUENCE {
        //      responseType   OBJECT IDENTIFIER,
        //      response       OCTET STRING }
        error = parseResponseBytes(sequence.get(1));
        if (error != null)
            return error;
        return null;
    }

    /**
     * Parses the response status.
     *
     * @param responseStatus response status sub-tree to parse
     * @return <code>null</code> if parsed successfully<br>
     *         error message encountered during parsing
     */
    private String parseResponseStatus(AsnValue responseStatus)
    {
        if (responseStatus == null)
            return "responseStatus missing";
        if (!(responseStatus instanceof AsnEnumerated))
            return "responseStatus not an ENUMERATED: " +
                                responseStatus.getClass().getName();
        AsnEnumerated enumeration = (AsnEnumerated)responseStatus;
        // Values that don't fit an int are rejected; values that fit but map to no enum constant,
        // such as 4, leave responseStatus null without an error, which isStructurallyValid reports
        // as invalid.
        if (!enumeration.isValueAnInt())
            return "invalid responseStatus (too large): " +
                                enumeration.getValue();
        this.responseStatus = OcspResponseStatus.fromAsnEnumerationValue(
                                                enumeration.getValue().intValue());
        return null;
    }

    /**
     * Parses the response bytes.
     *
     * @param responseBytes response bytes sub-tree to parse
     * @return <code>null</code> if parsed successfully<br>
     *         error message encountered during parsing
     */
    private String parseResponseBytes(AsnValue responseBytes)
    {
        // The tag is checked before the container type, so a wrongly tagged value reports its tag
        // rather than its class.
        if (!responseBytes.getTag().hasContextSpecificTagValue(0))
            return "responseBytes has wrong tag: " + responseBytes.getTag();
        if (!(responseBytes instanceof AsnContainerValueBase))
            return "not a TAG: " + responseBytes.getClass().getName();
        AsnContainerValueBase tag = (AsnContainerValueBase)responseBytes;
        if (tag.size() != 1)
            return "invalid item count in TAG: " + tag.size() + " != 1";

        AsnValue sub = tag.get(0);
        if (!(sub instanceof AsnSequence))
            return "responseBytes is not a SEQUENCE: " + sub.getClass().getName();
        AsnSequence sequence = (AsnSequence)sub;
        if (sequence.size() != 2)
            return "invalid item count in responseBytes: " + sequence.size() +
                                    " != 2";
        sub = sequence.get(0);
        if (!(sub instanceof AsnObjectIdentifier))
            return "responseType is not an OBJECT IDENTIFIER: " + sub.getClass().getName();
        AsnObjectIdentifier oid = (AsnObjectIdentifier)sub;

        // check if it's the OID for basic OCPS responses
        if (!BASIC_RESPONSE_OID.equals(oid.toString()))
            return "unsupported OCSP responseType: " + oid.toString();

        // response := OCTET STRING
        sub = sequence.get(1);
        if (!(sub instanceof AsnOctetString))
            return "response is not an OCTET STRING: " + sub.getClass().getName();
        AsnOctetString responseContent = (AsnOctetString)sub;
        byte[] responseData = responseContent.getBytes();
        // An empty OCTET STRING is refused here, before decodeOne is asked to decode it.
        if (responseData.length == 0)
            return "empty response content";

        // parse the contained basic response tree
        try
        {
            AsnValue basicResponseTree = AsnTool.decodeOne(responseData);
            // The content must decode to one value, which is then parsed as BasicOCSPResponse;
            // decode failures become messages, not exceptions.
            return parseBasicResponse(basicResponseTree);
        }
        catch (AsnException ex)
        {
            return "invalid response content: " + ExceptionTool.getMessageOf(ex);
        }
    }

    /**
     * Parses the basic response tree.
     *
     * @param basicResponseTree basic response tree to parse
     * @return <code>null</code> if parsed successfully<br>
     *         error message encountered during parsing
     */
    private String parseBasicResponse(AsnValue basicResponseTree)
    {
        if (!(basicResponseTree instanceof AsnSequence))
            return "BasicOCSPResponse is not a SEQUENCE: " +
                                basicResponseTree.getClass().getName();
        AsnSequence sequence = (AsnSequence)basicResponseTree;
        int test;

        // basicResponse := BasicOCSPResponse ::= SEQUENCE {
        //      tbsResponseData       ResponseData
        //      signatureAlgorithm    AlgorithmIdentifier,
        //      signature             BIT STRING,
        //      certs             [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL }
        test = sequence.size();
        // Three items without certs, four with them; the certs slot is trusted positionally and
        // its tag number is not checked.
        if (test < 3 || test > 4)
            return "invalid item count in BasicOCSPResponse: " + test +
                                    " not in [3..4]";

        // tbsResponseData := ResponseData
        AsnValue sub = sequence.get(0);
        if (!(sub instanceof AsnSequence))
            return "tbsResponseData is not a SEQUENCE: " +
                                    sub.getClass().getName();
        AsnSequence tbsResponseSeq = (AsnSequence)sub;
        try
        {
            // Encoding happens before the content is parsed, so verify works on exactly the tree
            // accepted here.
            this.tbsResponseData = AsnTool.encode(tbsResponseSeq);
        }
        catch (AsnException ex)
        {
            return "error encoding tbsResponseData: " + ExceptionTool.getMessageOf(ex);
        }
        // ResponseData is parsed before the signature fields, so a bad ResponseData leaves
        // signatureAlgorithmOid and signature null.
        String parseError = parseResponseData(tbsResponseSeq);
        if (parseError != null)
            return parseError;

        // signatureAlgorithm := AlgorithmIdentifier
        sub = sequence.get(1);
        if (!(sub instanceof AsnSequence))
            return "signatureAlgorithm is not a SEQUENCE: " +
                                sub.getClass().getName();
        AsnSequence sigAlgSeq = (AsnSequence)sub;
        // Exactly two items are required, so an AlgorithmIdentifier with its parameters absent is
        // rejected; the parameters themselves are ignored.
        if (sigAlgSeq.size() != 2)
            return "invalid item count in signatureAlgorithm: " +
                                    sigAlgSeq.size() + " != 2";
        sub = sigAlgSeq.get(0);
        if (!(sub instanceof AsnObjectIdentifier))
            return "signatureAlgorithm is not an OBJECT IDENTIFIER: " +
                                    sub.getClass().getName();
        AsnObjectIdentifier oid = (AsnObjectIdentifier)sub;
        signatureAlgorithmOid = oid.toString();

        // signature := BIT STRING
        sub = sequence.get(2);
        if (!(sub instanceof AsnBitString))
            return "signature is not a BIT STRING: " +
                                    sub.getClass().getName();
        AsnBitString bitSig = (AsnBitString)sub;
        // The raw bytes of the BIT STRING are passed unchanged to Signature.verify.
        signature = bitSig.getBytes();

        // certs  [0] EXPLICIT SEQUENCE OF Certificate OPTIONAL
        if (test > 3)
        {
            sub = sequence.get(3);
            if (!(sub instanceof AsnContainerValueBase))
                return "certs is not a TAG: " + sub.getClass().getName();
            AsnContainerValueBase tag = (AsnContainerValueBase)sub;
            if (tag.size() != 1)
                return "invalid item count in certs TAG: " + tag.size() +
                                            " != 1";
            sub = tag.get(0);
            if (!(sub instanceof AsnSequence))
                return "certs is not a SEQUENCE: " + sub.getClass().getName();
            AsnSequence certSequence = (AsnSequence)sub;

            // decode certificates
            try
            {
                // Each child is re-encoded and decoded on its own; the first failure aborts the
                // loop, leaving earlier certificates in the list.
                CertificateFactory certFactory =
                                        CertificateFactory.getInstance("X.509");
                for (AsnValue child : certSequence)
                {
                    byte[] cert = AsnTool.encode(child);
                    X509Certificate x509Cert = (X509Certificate)
                        certFactory.generateCertificate(
                                        new ByteArrayInputStream(cert));
                    certificates.add(x509Cert);
                }
            }
            catch (AsnException ex)
            {
                return "invalid cert content: " + ExceptionTool.getMessageOf(ex);
            }
            catch (CertificateException ex)
            {
                return "error decoding certs: " + ExceptionTool.getMessageOf(ex);
            }
        }

        return null;
    }

    /**
     * Fills responderName or responderKeyHash, producedAt, singleResponses and optional nonce,
     * walking the sequence with a moving index because version is optional.
     */
    private String parseResponseData(AsnSequence sequence)
    {
        AsnValue subTree;
        int test, child;

        // tbsResponseData := ResponseData
        //      version        [0] EXPLICIT Version DEFAULT v1,
        //      responderID        ResponderID,
        //      producedAt         GeneralizedTime,
        //      responses          SEQUENCE OF SingleResponse,
        //      responseExtensions [1] EXPLICIT Extensions OPTIONAL }
        test = sequence.size();
        // Three to five items: version and responseExtensions are each optional around the three
        // required fields.
        if (test < 3 || test > 5)
            return "invalid item count in tbsREesponseData: " + test +
                                                " not in [3..5]";
        child = 0;

        // version        [0] EXPLICIT Version DEFAULT v1 '0'
        subTree = sequence.get(child);
        // Only an item tagged [0] is taken as the version; otherwise the same item is read as
        // responderID and child stays 0.
        if (subTree.getTag().hasContextSpecificTagValue(0))
        {
            if (!(subTree instanceof AsnContainerValueBase))
                return "version is no TAG: " + subTree.getClass().getName();
            AsnContainerValueBase tag = (AsnContainerValueBase)subTree;

            // version := Version ::= INTEGER { v1(0) }
            if (tag.size() != 1)
                return "invalid item count in version TAG: " + tag.size() +
                                    " != 1";
            subTree = tag.get(0);
            if (!(subTree instanceof AsnInteger))
                return "version is no INTEGER: " + subTree.getClass().getName();
            AsnInteger integer = (AsnInteger)subTree;
            if (!integer.isValueAnInt())
                return "invalid version (too large): " + integer.getValue();
            int version = integer.getValueAsInt();
            // Only v1, encoded as 0, is accepted.
            if (version != 0)
                return "unsupported version: " + version + " != 0";
            ++child;
        }

        // responderID := ResponderID ::= CHOICE {
        //      byName             [1] EXPLICIT Name,
        //      byKey              [2] EXPLICIT KeyHash }
        subTree = sequence.get(child++);
        if (!(subTree instanceof AsnContainerValueBase))
            return "responderID is no TAG: " + subTree.getClass().getName();
        AsnContainerValueBase tag = (AsnContainerValueBase)subTree;
        if (tag.size() != 1)
            return "invalid item count in responderID TAG: " + tag.size() +
                                " != 1";
        subTree = tag.get(0);
        if (tag.getTag().hasContextSpecificTagValue(1))
        {
            // byName := Name
            if (!(subTree instanceof AsnSequence))
                return "responderID is no SEQUENCE: " + subTree.getClass().getName();
            AsnSequence nameSeq = (AsnSequence)subTree;
            {
                try
                {
                    // The Name is re-encoded to DER so X500Principal can build it from bytes.
                    responderName =
                        new X500Principal(AsnTool.encode(nameSeq));
                }
                catch (AsnException ex)
                {
                    return "error encoding responderID name: " +
                                        ExceptionTool.getMessageOf(ex);
                }
            }
        }
        else if (tag.getTag().hasContextSpecificTagValue(2))
        {
            // byKey := KeyHash ::= OCTET STRING
            if (!(subTree instanceof AsnOctetString))
                return "responderID is no OCTET STRING: " + subTree.getClass().getName();
            AsnOctetString stringSub = (AsnOctetString)subTree;
            // An empty key hash is accepted here, but isStructurallyValid then treats it as
            // absent.
            responderKeyHash = new Binary(stringSub.getBytes());
        }
        else
            return "invalid responderID choice TAG: " + tag.getTag();

        // producedAt         GeneralizedTime,
        subTree = sequence.get(child++);
        if (!(subTree instanceof AsnGeneralizedTime))
            return "producedAt is no GeneralizedTime: " + subTree.getClass().getName();
        AsnGeneralizedTime timeSub1 = (AsnGeneralizedTime)subTree;
        producedAt = timeSub1.getValue();

        // responses          SEQUENCE OF SingleResponse,
        if (child >= test)
            return "responses missing in tbsResponseData";
        subTree = sequence.get(child++);
        if (!(subTree instanceof AsnSequence))
            return "responses is no SEQUENCE: " + subTree.getClass().getName();
        AsnSequence responsesSeq = (AsnSequence)subTree;
        // An empty responses SEQUENCE parses without error; isStructurallyValid then fails because
        // the list is empty.
        for (AsnValue child2 : responsesSeq)
        {
            if (!(child2 instanceof AsnSequence))
                return "response is no SEQUENCE: " + child2.getClass().getName();
            AsnSequence responseSeq = (AsnSequence)child2;

            // parse the single response tree which records the result on success
            String error = parseSingleResponse(responseSeq);
            if (error != null)
                return error;
        }

        // responseExtensions [1] EXPLICIT Extensions OPTIONAL }
        if (child < test)
        {
            subTree = sequence.get(child);
            if (!(subTree instanceof AsnContainerValueBase))
                return "responseExtensions is no TAG: " + subTree.getClass().getName();
            tag = (AsnContainerValueBase)subTree;
            if (tag.size() != 1)
                return "invalid item count in responseExtensions TAG: " + tag.size() +
                                " != 1";
            subTree = tag.get(0);
            if (!(subTree instanceof AsnSequence))
                return "responseExtensions is no SEQUENCE: " + subTree.getClass().getName();
            AsnSequence extSequence = (AsnSequence)subTree;
            String error = parseExtensions(true, extSequence);
            if (error != null)
                return error;
        }

        return null;
    }

    /**
     * Appends one OcspResponseItem to singleResponses on success; nothing is added when an error
     * is returned.
     */
    private String parseSingleResponse(AsnSequence sequence)
    {
        AsnValue subTree;
        int test;

        // singleResponse := SingleResponse ::= SEQUENCE {
        //      certID                 CertID,
        //      certStatus             CertStatus,
        //      thisUpdate             GeneralizedTime,
        //      nextUpdate         [0] EXPLICIT GeneralizedTime OPTIONAL,
        //      singleExtensions   [1] EXPLICIT Extensions OPTIONAL }
        test = sequence.size();
        if (test < 3 || test > 5)
            return "invalid item count in SingleResponse: " + test +
                                " not in [3..5]";

        // certID := CertID ::= SEQUENCE {
        //      hashAlgorithm          AlgorithmIdentifier,
        //      issuerNameHash         OCTET STRING,
        //      issuerKeyHash          OCTET STRING,
        //      serialNumber           CertificateSerialNumber }
        subTree = sequence.get(0);
        if (!(subTree instanceof AsnSequence))
            return "certID is no SEQUENCE: " + subTree.getClass().getName();
        AsnSequence certIDSequence = (AsnSequence)subTree;
        // CertID must hold exactly hashAlgorithm, issuerNameHash, issuerKeyHash and serialNumber,
        // in that order.
        int certIdCount = certIDSequence.size();
        if (certIdCount != 4)
            return "invalid item count in certID: " + certIdCount + " != 4";
        // hashAlgorithm          AlgorithmIdentifier,
        {
            subTree = certIDSequence.get(0);
            if (!(subTree instanceof AsnSequence))
                return "hashAlgorithm is not a SEQUENCE: " +
                                    subTree.getClass().getName();
            AsnSequence algSubTree = (AsnSequence)subTree;
            if (algSubTree.size() != 2)
                return "invalid item count in hashAlgorithm: " +
                                        algSubTree.size() + " != 2";
            subTree = algSubTree.get(0);
            if (!(subTree instanceof AsnObjectIdentifier))
                return "hashAlgorithm is not an OBJECT IDENTIFIER: " +
                                        subTree.getClass().getName();
        }
        // After the block above, subTree still holds the checked OBJECT IDENTIFIER, so this cast
        // can't fail.
        AsnObjectIdentifier hashAlg = (AsnObjectIdentifier)subTree;
        // issuerNameHash         OCTET STRING,
        subTree = certIDSequence.get(1);
        if (!(subTree instanceof AsnOctetString))
            return "issuerNameHash is not an OCTET STRING: " +
                                subTree.getClass().getName();
        AsnOctetString issuerNameHash = (AsnOctetString)subTree;
        // issuerKeyHash          OCTET STRING,
        subTree = certIDSequence.get(2);
        if (!(subTree instanceof AsnOctetString))
            return "issuerKeyHash is not an OCTET STRING: " +
                                subTree.getClass().getName();
        AsnOctetString issuerKeyHash = (AsnOctetString)subTree;
        // serialNumber           CertificateSerialNumber
        subTree = certIDSequence.get(3);
        if (!(subTree instanceof AsnInteger))
            return "serialNumber is not an INTEGER: " +
                                subTree.getClass().getName();
        AsnInteger serialNumber = (AsnInteger)subTree;
        OcspCertIdInfo certId = new OcspCertIdInfo(hashAlg.toString(),
                        issuerNameHash.getBytes(),
                        issuerKeyHash.getBytes(),
                        serialNumber.getBigValue());

        // certStatus             CertStatus,
        subTree = sequence.get(1);
        // The status comes from the tag number alone; for good and unknown the content is not
        // inspected.
        OcspCertStatus status =
            OcspCertStatus.fromAsnTagValue(
                        subTree.getTag().getTagNumber().getValueAsInt());
        Date revocationTime = null;
        CRLReason revocationReason = null;
        if (status == null)
            return "invalid certStatus TAG: " + subTree.getTag();
        if (status == OcspCertStatus.REVOKED)
        {
            // RevokedInfo is read directly from the tag's children: revocationTime first, with an
            // optional reason.
            if (!(subTree instanceof AsnContainerValueBase))
                return "certStatus is no container TAG: " + subTree.getClass().getName();
            AsnContainerValueBase revokedTag = (AsnContainerValueBase)subTree;
            int revokedCount = revokedTag.size();
            if (revokedCount < 1 || revokedCount > 2)
                return "RevokedInfo has invalid size: " + revokedCount + " not in [1..2]";
            // revocationTime := GeneralizedTime
            AsnValue subTree2 = revokedTag.get(0);
            if (!(subTree2 instanceof AsnGeneralizedTime))
                return "revocationTime is no GeneralizedTime: " + subTree2.getClass().getName();
            AsnGeneralizedTime timeSub2 = (AsnGeneralizedTime)subTree2;
            revocationTime = timeSub2.getValue();
            // revocationReason := CRLReason ::= ENUMERATED {
            //      unspecified             (0),
            //      keyCompromise           (1),
            //      cACompromise            (2),
            //      affiliationChanged      (3),
            //      superseded              (4),
            //      cessationOfOperation    (5),
            //      certificateHold         (6),
            //      removeFromCRL           (8) }
            if (revokedCount == 2)
            {
                subTree2 = revokedTag.get(1);
                // revocationReason is [0] EXPLICIT, so the ENUMERATED sits inside the [0] container.
                if (subTree2.getTag().hasContextSpecificTagValue(0) &&
                            subTree2 instanceof AsnContainerValueBase &&
                            ((AsnContainerValueBase)subTree2).size() == 1)
                    subTree2 = ((AsnContainerValueBase)subTree2).get(0);
                if (!(subTree2 instanceof AsnEnumerated))
                    return "revocationReason is no ENUMERATED: " + subTree2.getClass().getName();
                AsnEnumerated enumerated = (AsnEnumerated)subTree2;
                if (!enumerated.isValueAnInt())
                    return "invalid revocationReason (too large): " + enumerated.getValue();
                // A reason value that fits an int but has no mapping gives a null reason, the same
                // as an absent one.
                revocationReason =
                    CRLReason.fromAsnEnumerationValue(
                                    enumerated.getValueAsInt());
            }
        }

        // thisUpdate             GeneralizedTime,
        subTree = sequence.get(2);
        if (!(subTree instanceof AsnGeneralizedTime))
            return "thisUpdate is no GeneralizedTime: " + subTree.getClass().getName();
        AsnGeneralizedTime timeSub3 = (AsnGeneralizedTime)subTree;
        Date thisUpdate = timeSub3.getValue();

        // nextUpdate         [0] EXPLICIT GeneralizedTime OPTIONAL,
        Date nextUpdate = null;
        // With only three items there is neither nextUpdate nor extensions.
        subTree = test > 3 ? sequence.get(3) : null;
        if (subTree != null && subTree.getTag().hasContextSpecificTagValue(0))
        {
            if (!(subTree instanceof AsnContainerValueBase))
                return "nextUpdate is no container TAG: " + subTree.getClass().getName();
            AsnContainerValueBase tag = (AsnContainerValueBase)subTree;
            if (tag.size() != 1)
                return "nextUpdate TAG has invalid size: " + tag.size() + " != 1";
            AsnValue timeTree = tag.get(0);
            if (!(timeTree instanceof AsnGeneralizedTime))
                return "nextUpdate is no GeneralizedTime: " + timeTree.getClass().getName();
            AsnGeneralizedTime timeSub = (AsnGeneralizedTime)timeTree;
            nextUpdate = timeSub.getValue();
        }
        // singleExtensions   [1] EXPLICIT Extensions OPTIONAL }
        AsnValue nextTree = nextUpdate == null ?
                        subTree : (test > 4 ? sequence.get(4) : null);
        if (nextTree != null)
        {
            // singleExtensions is [1] EXPLICIT, so the SEQUENCE is read through the [1] container,
            // as responseExtensions are.
            if (!(nextTree instanceof AsnContainerValueBase) ||
                        !nextTree.getTag().hasContextSpecificTagValue(1))
                return "singleExtensions is no [1] TAG: " + nextTree.getClass().getName();
            AsnContainerValueBase extTag = (AsnContainerValueBase)nextTree;
            if (extTag.size() != 1)
                return "invalid item count in singleExtensions TAG: " + extTag.size() +
                                " != 1";
            nextTree = extTag.get(0);
            if (!(nextTree instanceof AsnSequence))
                return "singleExtensions is no SEQUENCE: " +
                                nextTree.getClass().getName();
            AsnSequence extSequence = (AsnSequence)nextTree;
            String error = parseExtensions(false, extSequence);
            if (error != null)
                return error;
        }

        singleResponses.add(new OcspResponseItem(
                                certId, status, thisUpdate, nextUpdate,
                                revocationTime, revocationReason));
        return null;
    }

    /**
     * Counts critical extensions other than a response nonce; any such extension fails the whole
     * parse. Nonce extensions in single responses are counted like any other.
     */
    private String parseExtensions(boolean response, AsnSequence sequence)
    {
        String nameType = response ? "responseExtensions" : "singleExtensions";
        int critNum = 0;
        int extNum = 0;
        for (AsnValue child : sequence)
        {
            String tagName = nameType + "[" + extNum++ + "]";
            if (!(child instanceof AsnSequence))
                return tagName + " is no SEQUENCE: " + child.getClass().getName();
            AsnSequence extSequence = (AsnSequence)child;

            // Extension ::= SEQUENCE {
            //      extnID   OBJECT IDENTIFIER,
            //      critical BOOLEAN DEFAULT FALSE,
            //      extnValue      OCTET STRING }
            int test = extSequence.size();
            if (test < 2 || test > 3)
                return "invalid item count in " + tagName + ": " +
                                        test + " not in [2..3]";
            AsnValue nameValue = extSequence.get(0);
            if (!(nameValue instanceof AsnObjectIdentifier))
                return tagName + ".extnID is no OBJECT IDENTIFIER: " + nameValue.getClass().getName();
            AsnObjectIdentifier oid = (AsnObjectIdentifier)nameValue;
            String extName = oid.toString();

            // try to parse the nonce extension
            boolean nonceExt = false;
            if (response && NONCE_EXTENSION_OID.equals(extName))
            {
                nonceExt = true;
                // The critical BOOLEAN is optional, so the value sits at index 1 or 2 depending on
                // whether it is present.
                AsnValue valueValue = extSequence.get(1);
                if (valueValue instanceof AsnBoolean)
                    valueValue = extSequence.get(2);
                if (!(valueValue instanceof AsnOctetString))
                    return tagName + ".extnValue is no OCTET STRING: " + valueValue.getClass().getName();
                AsnOctetString nonceExtension = (AsnOctetString)valueValue;
                byte[] nonceBytes = nonceExtension.getBytes();
                // extnValue holds the DER of the nonce OCTET STRING (as OcspRequest writes it), so
                // it is unwrapped once more to compare equal to the request nonce.
                try
                {
                    AsnValue nonceValue = AsnTool.decodeOne(nonceBytes);
                    if (nonceValue instanceof AsnOctetString)
                        nonceBytes = ((AsnOctetString)nonceValue).getBytes();
                }
                catch (AsnException ex)
                {
                    // not wrapped: the bytes are the nonce itself
                }
                // A repeated nonce extension overwrites the earlier value, so the last one wins.
                responseNonce = new Binary(nonceBytes);
            }

            // check whether an "unsupported" critical extension was found
            if (!nonceExt)
            {
                // Only an explicit TRUE counts; an absent flag defaults to false.
                AsnValue critValue = extSequence.get(1);
                if (critValue instanceof AsnBoolean &&
                            ((AsnBoolean)critValue).getValue())
                    ++critNum;
            }
        }

        // report the critical extensions
        if (critNum > 0)
            return nameType + " contains " + critNum + " unsupported " +
                        "critical extension(s)";
        return null;
    }
}
