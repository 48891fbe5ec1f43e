/*
 * Checks OpenPGP encryption, signing, decryption and verification through OpenPGPContext on two
 * generated keys, Alice and Bob. makeKeys runs once per class: it writes a public ring holding
 * both keys and a secret ring holding only Alice's. context() builds a fresh context for each
 * test. Its passphrase provider hands out the answers queued in mAnswers and records every request
 * in mAsked. encode and decode wrap the context's two stream methods. The tests check the integer
 * result of decoding, the signer found, the text of the errors thrown, and how the passphrase
 * cache and context listeners behave.
 */
package net.brirodor.openpgp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.util.Password;

/**
 * OpenPGP on keys made in the test: an unsigned message, bad and unknown signatures, unknown keys and the
 * passphrase cache.
 */
public class OpenPGPContextTest
{
   /**
    * A class rule, so the folder exists before makeKeys writes the ring files into it and lasts
    * for every test that reads them.
    */
   @ClassRule
   public static TemporaryFolder sTemp = new TemporaryFolder();

   /**
    * A line that begins with dashes and a line with trailing blanks are the cases that text
    * signatures handle specially; decoding must give back this exact string.
    */
   private static final String TEXT = "Meet at noon.\n-- dashes stay\ntrailing blanks   \n";

   private static org.bouncycastle.openpgp.api.OpenPGPKey sAlice;
   private static org.bouncycastle.openpgp.api.OpenPGPKey sBob;
   private static File sPublicRing;
   /**
    * The secret ring holds only Alice's key, so a message encrypted only for Bob cannot be
    * decrypted by any context built here.
    */
   private static File sSecretRing;

   /** Passphrases handed out, one per request; the users asked are noted. */
   private final List<String> mAnswers = new ArrayList<>();
   /**
    * JUnit creates a new instance for each test, so both lists start empty in every test; mAsked
    * also records requests that were answered with null.
    */
   private final List<String> mAsked = new ArrayList<>();

   @BeforeClass
   public static void makeKeys() throws Exception
   {
      // Both passphrases are known to the tests, which queue "alice-pw" whenever Alice's secret
      // key has to be unlocked.
      sAlice = OpenPGPTestKeys.create("Alice <alice@example.org>", "alice-pw");
      sBob = OpenPGPTestKeys.create("Bob <bob@example.org>", "bob-pw");
      sPublicRing = OpenPGPTestKeys.writePublicRing(sTemp.newFile("pub.pkr"), sAlice, sBob);
      sSecretRing = OpenPGPTestKeys.writeSecretRing(sTemp.newFile("sec.skr"), sAlice);
   }

   /** A context set up with both rings, Alice's own key and the given recipients. */
   private OpenPGPContext context(String... pRecipients) throws Exception
   {
      OpenPGPContext context = new OpenPGPContext();
      // Each call records the user ID it was asked for and takes the next queued answer; once the
      // queue is empty it returns null, which the tests use to stand for a cancelled prompt.
      context.setPasswordProvider(pUser ->
      {
         mAsked.add(pUser);
         return mAnswers.isEmpty() ? null : new Password(mAnswers.remove(0).toCharArray());
      });
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(sPublicRing);
      setup.setSecretKeyRing(sSecretRing);
      // The alias is passed in lower case, so setup has to find Alice's key whatever the letter
      // case of the hex ID.
      setup.setDefaultKey(OpenPGPTestKeys.alias(sAlice).toLowerCase());
      setup.setRecipients(pRecipients);
      context.setupFrom(setup);
      // ASCII output keeps a signed message readable as text, which badSignatureIsReported needs
      // in order to alter it with a plain string replace.
      context.setOptionAsciiOutput(true);
      return context;
   }

   private static byte[] encode(OpenPGPContext pContext, boolean pEncrypt, boolean pSign, String pText) throws Exception
   {
      pContext.setPerformEncryption(pEncrypt);
      pContext.setPerformSign(pSign);
      // Not detached, so the signature travels inside the message and decode can verify it without
      // a separate signature stream.
      pContext.setOptionDetached(false);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      pContext.encryptAndOrSign(new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8)), out);
      return out.toByteArray();
   }

   private static int decode(OpenPGPContext pContext, byte[] pMessage, ByteArrayOutputStream pOut) throws Exception
   {
      pContext.setPerformVerification(true);
      return pContext.decryptAndOrVerify(new ByteArrayInputStream(pMessage), pOut, null, null);
   }

   @Test
   public void encryptOnlyGivesUnsignedMessage() throws Exception
   {
      // Encrypting to Alice's own public key must not ask for any passphrase, as the next check
      // shows; the queued answer is consumed only later, when decode unlocks her secret key.
      mAnswers.add("alice-pw");
      OpenPGPContext context = context(OpenPGPTestKeys.alias(sAlice));
      byte[] message = encode(context, true, false, TEXT);
      assertTrue(mAsked.isEmpty());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The result is a bit set: for an encrypted, unsigned message the test expects exactly 256 |
      // 8, and because there is no signature no verification key is recorded.
      assertEquals(256 | 8, decode(context, message, out));
      assertEquals(TEXT, out.toString(StandardCharsets.UTF_8));
      assertNull(context.getLastVerificationKey());
   }

   @Test
   public void plainTextIsRefused() throws Exception
   {
      // Plain text is not OpenPGP data, and decoding must fail with a "damaged" message instead of
      // passing the text through.
      byte[] letter = "Dear friend,\nThis is a plain letter.\n".getBytes(StandardCharsets.UTF_8);
      OpenPGPException e = assertThrows(OpenPGPException.class,
         () -> decode(context(), letter, new ByteArrayOutputStream()));
      assertTrue(e.getMessage(), e.getMessage().contains("damaged"));
   }

   @Test
   public void badSignatureIsReported() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      String signed = new String(encode(context, false, true, TEXT), StandardCharsets.UTF_8);
      // The visible text is changed after signing, so the signature no longer matches it. The
      // result is 2, and the signer is still identified as Alice.
      String forged = signed.replace("Meet at noon.", "Meet at nine.");
      assertEquals(2, decode(context, forged.getBytes(StandardCharsets.UTF_8), new ByteArrayOutputStream()));
      assertEquals(OpenPGPTestKeys.alias(sAlice), context.getLastVerificationKey().getAlias());
   }

   @Test
   public void unknownSignerIsReported() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      byte[] signed = encode(context, false, true, TEXT);
      // a context that knows only Bob
      OpenPGPContext other = new OpenPGPContext();
      // This context is set up without OpenPGPContextSetup and has only Bob's public key, so
      // Alice's signature cannot be checked: the result is 2 | 4 and no verification key is
      // recorded.
      other.setPublicKeyRing(new FileInputStream(OpenPGPTestKeys.writePublicRing(sTemp.newFile(), sBob)), "bob.pkr");
      assertEquals(2 | 4, decode(other, signed, new ByteArrayOutputStream()));
      assertNull(other.getLastVerificationKey());
   }

   @Test
   public void unknownKeysAreReported() throws Exception
   {
      // own key missing from the rings
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(sPublicRing);
      // An own-key ID that appears in neither ring makes setupFrom itself fail.
      setup.setDefaultKey("0123456789ABCDEF");
      assertThrows(ConfigUnknownKeyIdException.class, () -> new OpenPGPContext().setupFrom(setup));
      // recipient missing
      OpenPGPContext context = context("0123456789ABCDEF");
      OpenPGPException e = assertThrows(ConfigUnknownKeyIdException.class, () -> encode(context, true, false, TEXT));
      assertTrue(e.getMessage().contains("0123456789ABCDEF"));
      // a message for Bob, whose secret key we lack
      byte[] forBob = encode(context(OpenPGPTestKeys.alias(sBob)), true, false, TEXT);
      e = assertThrows(OpenPGPException.class, () -> decode(context, forBob, new ByteArrayOutputStream()));
      assertTrue(e.getMessage(), e.getMessage().contains("encrypted for"));
   }

   @Test
   public void messageWithoutIntegrityProtectionIsRefused() throws Exception
   {
      // The message is built directly with Bouncy Castle, encrypted to Alice's encryption subkey
      // but with the integrity packet turned off. Even though the right key and passphrase are
      // available, the context must refuse it as damaged.
      PGPEncryptedDataGenerator encrypter = new PGPEncryptedDataGenerator(
         new BcPGPDataEncryptorBuilder(SymmetricKeyAlgorithmTags.AES_256).setWithIntegrityPacket(false));
      encrypter.addMethod(new BcPublicKeyKeyEncryptionMethodGenerator(sAlice.getEncryptionKeys().get(0).getPGPPublicKey()));
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      // Passing a buffer makes the generator write the encrypted data in partial-length chunks of
      // that buffer's size, 65536 bytes, instead of with one declared length.
      OutputStream encrypted = encrypter.open(message, new byte[1 << 16]);
      byte[] text = TEXT.getBytes(StandardCharsets.UTF_8);
      new PGPLiteralDataGenerator().open(encrypted, PGPLiteralData.BINARY, "", text.length, new Date()).write(text);
      encrypter.close();

      mAnswers.add("alice-pw");
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      OpenPGPException e = assertThrows(OpenPGPException.class, () -> decode(context(), message.toByteArray(), out));
      assertTrue(e.getMessage(), e.getMessage().contains("damaged"));
      // Nothing may reach the output before the refusal, so no unprotected plaintext leaks.
      assertEquals(0, out.size());
   }

   @Test
   public void wrongPassphraseIsReportedAndNotCached() throws Exception
   {
      OpenPGPContext context = context();
      List<Integer> events = new ArrayList<>();
      // The listener records only the kind of each context event, in the order received.
      context.addContextListener(pEvent -> events.add(pEvent.getKind()));
      // A wrong passphrase fails the signing with a "Wrong passphrase" message and is not kept in
      // the cache.
      mAnswers.add("wrong");
      OpenPGPException e = assertThrows(OpenPGPException.class, () -> encode(context, false, true, TEXT));
      assertTrue(e.getMessage(), e.getMessage().contains("Wrong passphrase"));
      assertFalse(context.hasCachedPassword());
      // cancelled
      assertThrows(OpenPGPException.class, () -> encode(context, false, true, TEXT));
      assertTrue(events.isEmpty());

      mAnswers.add("alice-pw");
      // With the right passphrase the key is unlocked and cached, so the second signing does not
      // ask again: three requests in all (wrong, cancelled, right), the first naming Alice's user
      // ID.
      encode(context, false, true, TEXT);
      assertTrue(context.hasCachedPassword());
      encode(context, false, true, TEXT);
      assertEquals(3, mAsked.size());
      assertEquals("Alice <alice@example.org>", mAsked.get(0));

      // cleared: asked again
      context.clearCachedPassword();
      assertFalse(context.hasCachedPassword());
      assertEquals(List.of(1, 1), events);
      mAnswers.add("alice-pw");
      encode(context, false, true, TEXT);
      // Because the cache was cleared, signing asks for the passphrase a fourth time.
      assertEquals(4, mAsked.size());
   }
}
