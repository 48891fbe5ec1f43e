package net.brirodor.plugins.filehandler.jcetool;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreKeyInfo;

/**
 * Wizard step that reads the certificate of an imported private key; it accepts only a
 * certificate whose public key belongs to that private key.
 */
public class AddEntryWizardStepImportKeyCertificate extends AddEntryWizardStepImportCertificate
{
    public static final String NAME = "ImportKeyCertificate";

    private static final long serialVersionUID = 3480265102786310224L;

    /**
     * Creates the step working on the given state.
     */
    public AddEntryWizardStepImportKeyCertificate(AddEntryWizardState state)
    {
        super(NAME, state);
    }

    /**
     * Returns null if the certificate's public key matches the imported private key, else the
     * reason for rejecting it.
     */
    @Override
    protected String getStatus(KeyStoreCertInfo certInfo)
    {
        final KeyStoreKeyInfo keyInfo = getState().getKeyInfo();
        // Without an imported private key, every certificate is rejected.
        final PrivateKey privateKey = (keyInfo != null) ? keyInfo.getPrivateKey() : null;
        final PublicKey publicKey = certInfo.getCertificate().getPublicKey();
        return (privateKey != null && matches(privateKey, publicKey)) ? null : getResourceString("status.mismatch");
    }

    /**
     * Returns true if the public key belongs to the private key: for RSA by modulus and exponent,
     * for other algorithms by a signature made with the private key that the public key verifies.
     */
    static boolean matches(PrivateKey privateKey, PublicKey publicKey)
    {
        // RSA keys are compared by their numbers directly, so no signature is needed.
        if (privateKey instanceof RSAPrivateCrtKey && publicKey instanceof RSAPublicKey)
        {
            final RSAPrivateCrtKey priv = (RSAPrivateCrtKey) privateKey;
            final RSAPublicKey pub = (RSAPublicKey) publicKey;
            return priv.getModulus().equals(pub.getModulus()) && priv.getPublicExponent().equals(pub.getPublicExponent());
        }
        try
        {
            // EC keys report "EC" but sign with ECDSA. Other keys use their own name, for example
            // SHA256withDSA.
            final String algorithm = "SHA256with" + ("EC".equals(privateKey.getAlgorithm()) ? "ECDSA" : privateKey.getAlgorithm());
            // Any fixed bytes work here, since only the agreement of signing and verifying
            // matters.
            final byte[] data = "key check".getBytes("UTF-8");
            final java.security.Signature signer = java.security.Signature.getInstance(algorithm);
            signer.initSign(privateKey);
            signer.update(data);
            final byte[] signature = signer.sign();
            final java.security.Signature verifier = java.security.Signature.getInstance(algorithm);
            verifier.initVerify(publicKey);
            verifier.update(data);
            return verifier.verify(signature);
        }
        catch (Exception e)
        {
            // An unknown algorithm or keys of different kinds count as no match.
            return false;
        }
    }
}
