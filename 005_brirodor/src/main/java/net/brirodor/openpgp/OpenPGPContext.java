package net.brirodor.openpgp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bouncycastle.bcpg.ArmoredInputStream;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedData;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataList;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPOnePassSignature;
import org.bouncycastle.openpgp.PGPOnePassSignatureList;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyEncryptedData;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPObjectFactory;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentVerifierBuilderProvider;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyDataDecryptorFactory;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

import net.brirodor.util.Password;
import net.brirodor.util.PasswordProvider;
import net.brirodor.util.lang.Message;

/**
 * OpenPGP work for one panel, done by Bouncy Castle: holds the key rings, the own key, the
 * recipients, what to perform (sign, encrypt, verify) with the output options, and the passphrase
 * asked through the PasswordProvider, cached until cleared. decryptAndOrVerify returns status bits:
 * 1 signature good, 2 signed but not good, 4 signer key unknown, 8 unsigned, 0 not verified, 256
 * decrypted.
 */
public class OpenPGPContext
{
   /**
    * Listeners may be added while an event is being sent; iteration works on a snapshot, so no
    * ConcurrentModificationException.
    */
   private final List<OpenPGPContextListener> mListeners = new CopyOnWriteArrayList<>();
   private PasswordProvider mPasswordProvider;
   private Password mCachedPassword;
   private OpenPGPKeyRing mPublicKeyRing;
   private OpenPGPKeyRing mPrivateKeyRing;
   private OpenPGPKey mKey;
   private OpenPGPKey mLastVerificationKey;
   /**
    * Empty rather than null, so writeMessage can test its length.
    */
   private String[] mRecipients = new String[0];
   private boolean mbVerification;
   private boolean mbEncryption;
   private boolean mbSign;
   private boolean mbDetached;
   private boolean mbAsciiOutput = true;
   private boolean mbClearSign;

   /**
    * Creates a context without keys, with every operation switched off and ASCII armoured output.
    */
   public OpenPGPContext() throws OpenPGPException
   {
   }

   /**
    * Sets who is asked for a key's passphrase (null: nobody, a protected key then cannot be used).
    */
   public void setPasswordProvider(PasswordProvider pProvider)
   {
      mPasswordProvider = pProvider;
   }

   /**
    * Adds a listener told of changes (kind 1: the cached passphrase).
    */
   public void addContextListener(OpenPGPContextListener pListener)
   {
      mListeners.add(pListener);
   }

   /**
    * Tells whether a passphrase is cached.
    */
   public boolean hasCachedPassword()
   {
      return mCachedPassword != null;
   }

   /**
    * Wipes and forgets the cached passphrase; it is asked for again when needed.
    */
   public void clearCachedPassword()
   {
      if (mCachedPassword != null)
      {
         // Wiped before the reference is dropped. Listeners hear of it only when a passphrase was
         // actually held.
         mCachedPassword.wipe();
         mCachedPassword = null;
         fireContextModified(1);
      }
   }

   /**
    * Reads the key rings of the setup, picks its own key (from the secret ring first) and takes its
    * recipients and clear-sign option.
    *
    * @throws ConfigUnknownKeyIdException if no ring holds the own key
    */
   public void setupFrom(OpenPGPContextSetup pSetup) throws OpenPGPException, IOException
   {
      // Both rings are replaced before the alias is checked. An unknown alias therefore leaves the
      // new rings in place, no own key, and the old recipients.
      mPublicKeyRing = readRing(pSetup.getPublicKeyRing());
      mPrivateKeyRing = readRing(pSetup.getSecretKeyRing());
      // A blank or missing alias leaves no own key.
      mKey = null;
      String alias = pSetup.getDefaultKey();
      if (alias != null && !alias.trim().isEmpty())
      {
         alias = alias.trim();
         // The secret ring is tried first, so the own key has its secret part for signing and
         // decrypting when available.
         if (mPrivateKeyRing != null && mPrivateKeyRing.containsAlias(alias))
         {
            mKey = mPrivateKeyRing.getKey(alias);
         }
         else if (mPublicKeyRing != null && mPublicKeyRing.containsAlias(alias))
         {
            mKey = mPublicKeyRing.getKey(alias);
         }
         else
         {
            throw new ConfigUnknownKeyIdException(alias);
         }
      }
      mRecipients = pSetup.getRecipients();
      mbClearSign = pSetup.isClearSign();
   }

   /**
    * Kept for the callers: an encrypted message is always decrypted, its content is reached no other
    * way.
    */
   public void setPerformDecryption(boolean pPerform)
   {
      // nothing to keep: see the method comment
   }

   /**
    * Sets whether decryptAndOrVerify checks signatures.
    */
   public void setPerformVerification(boolean pPerform)
   {
      mbVerification = pPerform;
   }

   /**
    * Sets whether encryptAndOrSign encrypts for the recipients.
    */
   public void setPerformEncryption(boolean pPerform)
   {
      mbEncryption = pPerform;
   }

   /**
    * Tells whether encryptAndOrSign encrypts for the recipients.
    */
   public boolean isPerformEncryption()
   {
      return mbEncryption;
   }

   /**
    * Sets whether encryptAndOrSign signs with the own key.
    */
   public void setPerformSign(boolean pPerform)
   {
      mbSign = pPerform;
   }

   /**
    * Sets whether encryptAndOrSign writes only a detached signature of its input.
    */
   public void setOptionDetached(boolean pDetached)
   {
      mbDetached = pDetached;
   }

   /**
    * Sets whether output is ASCII armoured.
    */
   public void setOptionAsciiOutput(boolean pAscii)
   {
      mbAsciiOutput = pAscii;
   }

   /**
    * Sets whether text that is signed but not encrypted stays readable (clear-signed; needs ASCII
    * output).
    */
   public void setOptionClearSign(boolean pClearSign)
   {
      mbClearSign = pClearSign;
   }

   /**
    * Returns the aliases of the recipients from the setup.
    */
   public String[] getRecipientArray()
   {
      // A copy, so callers cannot change the recipients.
      return mRecipients.clone();
   }

   /**
    * Returns the own key, or null.
    */
   public OpenPGPKey getKey()
   {
      return mKey;
   }

   /**
    * Makes the only key of pIn (a key file) the own key; pFileName names it in error texts.
    */
   public void setKey(InputStream pIn, String pFileName) throws OpenPGPException, IOException
   {
      mKey = new OpenPGPKeyRing(pIn, pFileName).getSingleKey(pFileName);
   }

   /**
    * Returns the public key ring, or null.
    */
   public OpenPGPKeyRing getPublicKeyRing()
   {
      return mPublicKeyRing;
   }

   /**
    * Reads the public key ring from pIn; pFileName names it in error texts.
    */
   public void setPublicKeyRing(InputStream pIn, String pFileName) throws OpenPGPException, IOException
   {
      mPublicKeyRing = new OpenPGPKeyRing(pIn, pFileName);
   }

   /**
    * Returns the secret key ring, or null.
    */
   public OpenPGPKeyRing getPrivateKeyRing()
   {
      return mPrivateKeyRing;
   }

   /**
    * Reads the secret key ring from pIn; pFileName names it in error texts.
    */
   public void setPrivateKeyRing(InputStream pIn, String pFileName) throws OpenPGPException, IOException
   {
      mPrivateKeyRing = new OpenPGPKeyRing(pIn, pFileName);
   }

   /**
    * Returns the key that signed the last verified message or file, or null if it is unknown.
    */
   public OpenPGPKey getLastVerificationKey()
   {
      return mLastVerificationKey;
   }

   /**
    * Signs (with the own key) and/or encrypts (for the recipients) pIn into pOut, as set: a detached
    * signature, clear-signed text or an OpenPGP message; ASCII armoured if so set.
    */
   public void encryptAndOrSign(InputStream pIn, OutputStream pOut) throws OpenPGPException, IOException
   {
      // The whole input is held in memory. The literal data packet needs its length up front, and
      // clear signing works line by line.
      byte[] data = pIn.readAllBytes();
      // Only the armour wrapper is created here; closing it writes the armour trailer.
      OutputStream target = mbAsciiOutput ? new ArmoredOutputStream(pOut) : pOut;
      try
      {
         // A detached signature ignores the encryption and clear-sign settings.
         if (mbDetached)
         {
            PGPSignatureGenerator signer = createSigner(PGPSignature.BINARY_DOCUMENT);
            signer.update(data);
            signer.generate().encode(target);
         }
         else if (mbSign && mbClearSign && mbAsciiOutput && !mbEncryption)
         {
            // The cast holds because mbAsciiOutput makes target an ArmoredOutputStream.
            clearSign(data, (ArmoredOutputStream) target);
         }
         else
         {
            writeMessage(data, target);
         }
      }
      catch (PGPException e)
      {
         throw new OpenPGPException(text("failed", e.getMessage()), e);
      }
      finally
      {
         // Only the wrapper made here is closed; pOut stays open for the caller.
         if (target != pOut)
         {
            target.close();
         }
      }
   }

   /**
    * Decrypts (if encrypted) and verifies (if so set) the message pIn, writing its content to pOut;
    * or, with pDetachedSignature, verifies that signature (from the file pSignatureFileName) of pIn.
    * Returns the status bits described at the class.
    */
   public int decryptAndOrVerify(InputStream pIn, OutputStream pOut, InputStream pDetachedSignature,
      String pSignatureFileName) throws OpenPGPException, IOException
   {
      // Reset first, so a failure does not leave the key of an earlier message.
      mLastVerificationKey = null;
      try
      {
         if (pDetachedSignature != null)
         {
            return verifyDetached(pIn, pDetachedSignature, pSignatureFileName);
         }
         // Armoured input is decoded; binary input passes through as it is.
         InputStream in = PGPUtil.getDecoderStream(pIn);
         // Clear-signed text carries no packets before its signature, so it cannot go through the
         // object factory.
         if (in instanceof ArmoredInputStream && ((ArmoredInputStream) in).isClearText())
         {
            return verifyClearSigned((ArmoredInputStream) in, pOut);
         }
         return readMessage(new BcPGPObjectFactory(in), pOut);
      }
      catch (PGPException | IOException e)
      {
         throw new OpenPGPException(text("damaged", e.getMessage()), e);
      }
   }

   /**
    * Writes data as literal data, compressed, signed and encrypted as set.
    */
   private void writeMessage(byte[] pData, OutputStream pOut) throws OpenPGPException, PGPException, IOException
   {
      // The signer is made before anything is written. A missing own key or passphrase then fails
      // with empty output.
      PGPSignatureGenerator signer = mbSign ? createSigner(PGPSignature.BINARY_DOCUMENT) : null;
      PGPEncryptedDataGenerator encrypter = null;
      OutputStream out = pOut;
      if (mbEncryption)
      {
         // The integrity packet is required, because readMessage rejects encrypted data without
         // one.
         encrypter = new PGPEncryptedDataGenerator(new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256)
            .setWithIntegrityPacket(true).setSecureRandom(new SecureRandom()));
         // Checked before any output is written.
         if (mRecipients.length == 0)
         {
            throw new OpenPGPException(text("no_recipients"));
         }
         for (String alias : mRecipients)
         {
            encrypter.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(encryptionKey(recipient(alias))));
         }
         // A 65536-byte buffer makes the encrypted stream use partial-length packets, so its total
         // size need not be known.
         out = encrypter.open(out, new byte[1 << 16]);
      }
      PGPCompressedDataGenerator compressor = new PGPCompressedDataGenerator(CompressionAlgorithmTags.ZIP);
      OutputStream compressed = compressor.open(out);
      if (signer != null)
      {
         // The one-pass header must come before the literal data, so a reader can hash the content
         // as it streams by.
         signer.generateOnePassVersion(false).encode(compressed);
      }
      PGPLiteralDataGenerator literal = new PGPLiteralDataGenerator();
      // Empty file name, the current time, and the exact length.
      OutputStream literalOut = literal.open(compressed, PGPLiteralData.BINARY, "", pData.length, new Date());
      literalOut.write(pData);
      // Closed before the signature, which must follow the literal data.
      literal.close();
      if (signer != null)
      {
         // Signed over exactly the bytes of the literal data, as a binary document.
         signer.update(pData);
         signer.generate().encode(compressed);
      }
      // Closed innermost first. The compressed stream must be finished before the encrypted stream
      // is closed.
      compressor.close();
      if (encrypter != null)
      {
         encrypter.close();
      }
   }

   /**
    * Writes the text readable with a signature below it; lines end in "\n", and a last line end of
    * the text is the one before the signature.
    */
   private void clearSign(byte[] pData, ArmoredOutputStream pOut) throws OpenPGPException, PGPException, IOException
   {
      PGPSignatureGenerator signer = createSigner(PGPSignature.CANONICAL_TEXT_DOCUMENT);
      // The output uses "\n" line ends, but the signature covers the canonical form: CR LF, with
      // trailing blanks dropped.
      String[] lines = textLines(pData);
      // The hash named in the header must match the SHA-256 that createSigner uses.
      pOut.beginClearText(HashAlgorithmTags.SHA256);
      for (int i = 0; i < lines.length; i++)
      {
         pOut.write((lines[i] + "\n").getBytes(StandardCharsets.UTF_8));
      }
      signer.update(canonicalText(lines));
      // Ends the readable part, so the signature goes into a normal armour block.
      pOut.endClearText();
      // Wrapped so the signature is written as an OpenPGP packet inside the armour.
      signer.generate().encode(new BCPGOutputStream(pOut));
   }

   /**
    * Reads clear-signed text, writes it to pOut and checks its signature.
    */
   private int verifyClearSigned(ArmoredInputStream pIn, OutputStream pOut) throws OpenPGPException, PGPException, IOException
   {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      // Reading stops where the clear text ends and the signature armour begins.
      for (int ch = pIn.read(); ch >= 0 && pIn.isClearText(); ch = pIn.read())
      {
         text.write(ch);
      }
      String[] lines = textLines(text.toByteArray());
      // A null pOut means the text is only checked.
      if (pOut != null)
      {
         for (String line : lines)
         {
            pOut.write((line + "\n").getBytes(StandardCharsets.UTF_8));
         }
      }
      // The signature must be present even when verification is off; otherwise the input counts as
      // damaged.
      Object o = new BcPGPObjectFactory(pIn).nextObject();
      if (!(o instanceof PGPSignatureList))
      {
         throw new OpenPGPException(text("damaged", "no signature"));
      }
      if (!mbVerification)
      {
         return 0;
      }
      // Only the first signature is checked.
      PGPSignature signature = ((PGPSignatureList) o).get(0);
      OpenPGPKey signer = findKey(signature.getKeyID(), false);
      mLastVerificationKey = signer;
      if (signer == null)
      {
         // An unknown signer gives 6: not good, and key unknown.
         return 2 | 4;
      }
      // The key ID may name a subkey, so the matching public key is taken from the signer's ring.
      signature.init(new BcPGPContentVerifierBuilderProvider(), signer.getPublicKeyRing().getPublicKey(signature.getKeyID()));
      signature.update(canonicalText(lines));
      return signature.verify() ? 1 : 2;
   }

   /**
    * Reads an OpenPGP message: decrypts, uncompresses, writes the literal data to pOut and checks a
    * signature.
    */
   private int readMessage(BcPGPObjectFactory pFactory, OutputStream pOut) throws OpenPGPException, PGPException, IOException
   {
      int status = 0;
      boolean signed = false;
      boolean good = false;
      OpenPGPKey signer = null;
      PGPOnePassSignature onePass = null;
      PGPPublicKeyEncryptedData encrypted = null;
      BcPGPObjectFactory factory = pFactory;
      // Empty input is rejected here; otherwise the loop would report it as unsigned.
      Object first = factory.nextObject();
      if (first == null)
      {
         throw new OpenPGPException(text("damaged", "no OpenPGP data"));
      }
      // Encrypted and compressed packets replace factory, so the loop goes on inside the inner
      // stream.
      for (Object o = first; o != null; o = factory.nextObject())
      {
         if (o instanceof PGPEncryptedDataList)
         {
            encrypted = decryptable((PGPEncryptedDataList) o);
            // Integrity protection is required before any decryption.
            if (!encrypted.isIntegrityProtected())
            {
               throw new OpenPGPException(text("damaged", "no integrity protection"));
            }
            // Never null: decryptable returns only parts for which this same lookup found a key.
            OpenPGPKey key = findKey(encrypted.getKeyID(), true);
            PGPPrivateKey privateKey = unlock(key.getSecretKeyRing().getSecretKey(encrypted.getKeyID()), key);
            factory = new BcPGPObjectFactory(encrypted.getDataStream(new BcPublicKeyDataDecryptorFactory(privateKey)));
            status |= 256;
         }
         else if (o instanceof PGPCompressedData)
         {
            factory = new BcPGPObjectFactory(((PGPCompressedData) o).getDataStream());
         }
         else if (o instanceof PGPOnePassSignatureList)
         {
            signed = true;
            // Only the first one-pass signature is used.
            PGPOnePassSignature candidate = ((PGPOnePassSignatureList) o).get(0);
            signer = findKey(candidate.getKeyID(), false);
            // With an unknown signer the data is still written but not hashed, and the result
            // reports 2 | 4.
            if (signer != null)
            {
               onePass = candidate;
               onePass.init(new BcPGPContentVerifierBuilderProvider(), signer.getPublicKeyRing().getPublicKey(onePass.getKeyID()));
            }
         }
         else if (o instanceof PGPLiteralData)
         {
            InputStream data = ((PGPLiteralData) o).getInputStream();
            byte[] buffer = new byte[8192];
            // All literal data has to be read before the trailing signature list can be reached.
            for (int n = data.read(buffer); n >= 0; n = data.read(buffer))
            {
               if (pOut != null)
               {
                  pOut.write(buffer, 0, n);
               }
               if (onePass != null)
               {
                  onePass.update(buffer, 0, n);
               }
            }
         }
         else if (o instanceof PGPSignatureList)
         {
            signed = true;
            if (onePass != null)
            {
               good = onePass.verify(((PGPSignatureList) o).get(0));
            }
         }
      }
      // The integrity check runs after the content has already been written to pOut.
      if (encrypted != null && !encrypted.verify())
      {
         throw new OpenPGPException(text("damaged", "integrity check failed"));
      }
      // With verification off, only the decryption bit can be set.
      if (!mbVerification)
      {
         return status;
      }
      // Set even when null, so callers can see that the signer is unknown.
      mLastVerificationKey = signer;
      if (!signed)
      {
         return status | 8;
      }
      if (signer == null)
      {
         // For example, encrypted with an unknown signer gives 256 | 2 | 4 = 262.
         return status | 2 | 4;
      }
      // For example, encrypted with a good signature gives 256 | 1 = 257.
      return status | (good ? 1 : 2);
   }

   /**
    * Checks the detached signature pSignature of the data pIn.
    */
   private int verifyDetached(InputStream pIn, InputStream pSignature, String pSignatureFileName)
      throws OpenPGPException, PGPException, IOException
   {
      BcPGPObjectFactory factory = new BcPGPObjectFactory(PGPUtil.getDecoderStream(pSignature));
      Object o = factory.nextObject();
      // Some signature files wrap the signature in compressed data.
      if (o instanceof PGPCompressedData)
      {
         o = new BcPGPObjectFactory(((PGPCompressedData) o).getDataStream()).nextObject();
      }
      if (!(o instanceof PGPSignatureList))
      {
         throw new OpenPGPException(text("not_a_signature", pSignatureFileName));
      }
      // The signature file must be valid even when verification is off.
      if (!mbVerification)
      {
         return 0;
      }
      PGPSignature signature = ((PGPSignatureList) o).get(0);
      OpenPGPKey signer = findKey(signature.getKeyID(), false);
      mLastVerificationKey = signer;
      if (signer == null)
      {
         return 2 | 4;
      }
      signature.init(new BcPGPContentVerifierBuilderProvider(), signer.getPublicKeyRing().getPublicKey(signature.getKeyID()));
      // pIn is hashed as raw bytes, unarmoured and unchanged.
      byte[] buffer = new byte[8192];
      for (int n = pIn.read(buffer); n >= 0; n = pIn.read(buffer))
      {
         signature.update(buffer, 0, n);
      }
      return signature.verify() ? 1 : 2;
   }

   /**
    * Returns the part of the encrypted data list that one of our secret keys opens.
    */
   private PGPPublicKeyEncryptedData decryptable(PGPEncryptedDataList pList) throws OpenPGPException
   {
      StringBuilder ids = new StringBuilder();
      for (PGPEncryptedData data : pList)
      {
         if (data instanceof PGPPublicKeyEncryptedData)
         {
            PGPPublicKeyEncryptedData candidate = (PGPPublicKeyEncryptedData) data;
            // The first part we hold a secret key for wins.
            if (findKey(candidate.getKeyID(), true) != null)
            {
               return candidate;
            }
            // Only the IDs that had no key are collected, for the error text.
            ids.append((ids.length() > 0) ? ", " : "").append(OpenPGPKey.keyIdText(candidate.getKeyID()));
         }
      }
      // Also thrown, with an empty ID list, when no part is public-key encrypted.
      throw new OpenPGPException(text("no_secret_key", ids.toString()));
   }

   /**
    * Returns the own key, or a key of the rings, that has pKeyId as primary key or subkey ID (with
    * pSecret, only one with its secret part); null if none.
    */
   private OpenPGPKey findKey(long pKeyId, boolean pSecret)
   {
      // The own key comes first. With pSecret it counts only if it has its secret part.
      if (mKey != null && mKey.hasKeyId(pKeyId) && (mKey.isPrivateKey() || !pSecret))
      {
         return mKey;
      }
      // The secret ring is searched before the public ring; a missing ring is skipped.
      for (OpenPGPKeyRing ring : new OpenPGPKeyRing[] { mPrivateKeyRing, mPublicKeyRing })
      {
         OpenPGPKey key = (ring == null) ? null : ring.findByKeyId(pKeyId);
         if (key != null && (key.isPrivateKey() || !pSecret))
         {
            return key;
         }
      }
      return null;
   }

   /**
    * Returns the recipient with the alias pAlias: from the public ring, the secret ring or the own
    * key.
    */
   private OpenPGPKey recipient(String pAlias) throws OpenPGPException
   {
      // For recipients the public ring is tried first, the reverse of setupFrom.
      if (mPublicKeyRing != null && mPublicKeyRing.containsAlias(pAlias))
      {
         return mPublicKeyRing.getKey(pAlias);
      }
      if (mPrivateKeyRing != null && mPrivateKeyRing.containsAlias(pAlias))
      {
         return mPrivateKeyRing.getKey(pAlias);
      }
      // The own key matches by alias, ignoring case.
      if (mKey != null && mKey.getAlias().equalsIgnoreCase(pAlias))
      {
         return mKey;
      }
      throw new ConfigUnknownKeyIdException(pAlias);
   }

   /**
    * Returns the key to encrypt for: the last encryption subkey, else the primary key if it can
    * encrypt.
    */
   private static PGPPublicKey encryptionKey(OpenPGPKey pKey) throws OpenPGPException
   {
      PGPPublicKey found = null;
      for (Iterator<PGPPublicKey> it = pKey.getPublicKeyRing().getPublicKeys(); it.hasNext();)
      {
         PGPPublicKey key = it.next();
         // Any encrypting subkey replaces what was found, so the last one wins. The primary key is
         // taken only when nothing has been found yet.
         if (key.isEncryptionKey() && (found == null || !key.isMasterKey()))
         {
            found = key;
         }
      }
      if (found == null)
      {
         throw new OpenPGPException(text("no_encryption_key", pKey.getAlias()));
      }
      return found;
   }

   /**
    * Returns a signature generator of type pType, ready with the own key's unlocked signing key.
    */
   private PGPSignatureGenerator createSigner(int pType) throws OpenPGPException, PGPException
   {
      if (mKey == null)
      {
         throw new OpenPGPException(text("no_own_key"));
      }
      PGPSecretKey signingKey = null;
      if (mKey.isPrivateKey())
      {
         for (Iterator<PGPSecretKey> it = mKey.getSecretKeyRing().getSecretKeys(); it.hasNext() && signingKey == null;)
         {
            PGPSecretKey key = it.next();
            // Keys whose secret part is absent cannot sign and are skipped.
            if (key.isSigningKey() && !key.isPrivateKeyEmpty())
            {
               signingKey = key;
            }
         }
      }
      if (signingKey == null)
      {
         throw new OpenPGPException(text("no_signing_key", mKey.getAlias()));
      }
      PGPPublicKey publicKey = signingKey.getPublicKey();
      PGPSignatureGenerator signer = new PGPSignatureGenerator(
         new BcPGPContentSignerBuilder(publicKey.getAlgorithm(), HashAlgorithmTags.SHA256), publicKey);
      // Unlocking may ask for the passphrase through the PasswordProvider.
      signer.init(pType, unlock(signingKey, mKey));
      PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
      // Both subpackets are marked non-critical.
      hashed.setSignatureCreationTime(false, new Date());
      hashed.setIssuerFingerprint(false, publicKey);
      signer.setHashedSubpackets(hashed.generate());
      return signer;
   }

   /**
    * Unlocks pKey of pOwner: without passphrase if it has none, else with the cached passphrase or
    * the one the PasswordProvider gives (cached when it fits).
    */
   private PGPPrivateKey unlock(PGPSecretKey pKey, OpenPGPKey pOwner) throws OpenPGPException
   {
      // NULL means the key has no passphrase protection.
      if (pKey.getKeyEncryptionAlgorithm() == SymmetricKeyAlgorithmTags.NULL)
      {
         try
         {
            return pKey.extractPrivateKey(null);
         }
         catch (PGPException e)
         {
            throw new OpenPGPException(text("damaged", e.getMessage()), e);
         }
      }
      // The cached passphrase is tried first; any failure falls through to asking.
      if (mCachedPassword != null)
      {
         try
         {
            return extract(pKey, mCachedPassword);
         }
         catch (PGPException | RuntimeException e)
         {
            // the cached passphrase is another key's: ask for this one
         }
      }
      Password password = (mPasswordProvider == null) ? null : mPasswordProvider.getPassword(pOwner.getPrincipal().getName());
      // A null Password or null characters count as a cancelled prompt.
      if (password == null || password.getPassword() == null)
      {
         throw new OpenPGPException(text("cancelled", pOwner.getPrincipal().getName()));
      }
      try
      {
         PGPPrivateKey privateKey = extract(pKey, password);
         // The old passphrase is wiped before it is replaced, and listeners are told of the
         // change.
         if (mCachedPassword != null)
         {
            mCachedPassword.wipe();
         }
         mCachedPassword = password;
         fireContextModified(1);
         return privateKey;
      }
      catch (PGPException | RuntimeException e)
      {
         // A passphrase that failed is wiped and never cached.
         password.wipe();
         throw new OpenPGPException(text("wrong_passphrase", pOwner.getPrincipal().getName()), e);
      }
   }

   /**
    * Unlocks pKey with a copy of pPassword (Bouncy Castle may wipe what it is given).
    */
   private static PGPPrivateKey extract(PGPSecretKey pKey, Password pPassword) throws PGPException
   {
      return pKey.extractPrivateKey(new BcPBESecretKeyDecryptorBuilder(new BcPGPDigestCalculatorProvider())
         .build(pPassword.getPassword().clone()));
   }

   /**
    * Reads a key ring file, or returns null for no file.
    */
   private static OpenPGPKeyRing readRing(File pFile) throws OpenPGPException, IOException
   {
      if (pFile == null)
      {
         return null;
      }
      // The stream is closed once the ring has been read, including on failure.
      try (InputStream in = new FileInputStream(pFile))
      {
         return new OpenPGPKeyRing(in, pFile.getName());
      }
   }

   /**
    * Splits text into lines without their line ends; a last line end ends the last line.
    */
   private static String[] textLines(byte[] pText)
   {
      // "\r\n" is replaced before lone "\r", so a CR LF counts as one line end. For example,
      // "a\r\nb\r" becomes "a\nb\n".
      String text = new String(pText, StandardCharsets.UTF_8).replace("\r\n", "\n").replace('\r', '\n');
      if (text.endsWith("\n"))
      {
         // One final line end is dropped so it adds no empty line: "a\n" gives ["a"], while
         // "a\n\n" gives ["a", ""].
         text = text.substring(0, text.length() - 1);
      }
      // The limit -1 keeps trailing empty lines. Empty input gives one empty line.
      return text.split("\n", -1);
   }

   /**
    * Returns the lines as signed in a clear-signed text: trailing blanks dropped, joined by CR LF.
    */
   private static byte[] canonicalText(String[] pLines)
   {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < pLines.length; i++)
      {
         // There is no line end after the last line: ["a ", "b"] gives "a\r\nb".
         sb.append((i > 0) ? "\r\n" : "").append(pLines[i].replaceAll("[ \t]+$", ""));
      }
      return sb.toString().getBytes(StandardCharsets.UTF_8);
   }

   private void fireContextModified(int pKind)
   {
      // Listeners are called in the order they were added, on the caller's thread.
      OpenPGPContextEvent event = new OpenPGPContextEvent(this, pKind);
      for (OpenPGPContextListener listener : mListeners)
      {
         listener.contextModified(event);
      }
   }

   private static String text(String pKey, Object... pArgs)
   {
      // The text keyed pKey for this class, formatted with pArgs.
      return new Message(OpenPGPContext.class, pKey).format(pArgs);
   }
}
