package net.brirodor.openpgp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.util.Password;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfig;

/**
 * OpenPGP jobs on keys made in the test: encrypt, sign, clear-sign, decrypt and verify, detached
 * signatures, the passphrase cache, key rings and the setup kept in variables.
 */
public class OpenPGPContextTest
{
   @ClassRule
   public static TemporaryFolder sTemp = new TemporaryFolder();

   private static final String TEXT = "Meet at noon.\n-- dashes stay\ntrailing blanks   \n";

   private static org.bouncycastle.openpgp.api.OpenPGPKey sAlice;
   private static org.bouncycastle.openpgp.api.OpenPGPKey sBob;
   private static File sPublicRing;
   private static File sSecretRing;

   /** Passphrases handed out, one per request; the users asked are noted. */
   private final List<String> mAnswers = new ArrayList<>();
   private final List<String> mAsked = new ArrayList<>();

   @BeforeClass
   public static void makeKeys() throws Exception
   {
      sAlice = OpenPGPTestKeys.create("Alice <alice@example.org>", "alice-pw");
      sBob = OpenPGPTestKeys.create("Bob <bob@example.org>", "bob-pw");
      sPublicRing = OpenPGPTestKeys.writePublicRing(sTemp.newFile("pub.pkr"), sAlice, sBob);
      sSecretRing = OpenPGPTestKeys.writeSecretRing(sTemp.newFile("sec.skr"), sAlice);
   }

   /** A context set up with both rings, Alice's own key and the given recipients. */
   private OpenPGPContext context(String... pRecipients) throws Exception
   {
      OpenPGPContext context = new OpenPGPContext();
      context.setPasswordProvider(pUser ->
      {
         mAsked.add(pUser);
         return mAnswers.isEmpty() ? null : new Password(mAnswers.remove(0).toCharArray());
      });
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(sPublicRing);
      setup.setSecretKeyRing(sSecretRing);
      setup.setDefaultKey(OpenPGPTestKeys.alias(sAlice).toLowerCase());
      setup.setRecipients(pRecipients);
      context.setupFrom(setup);
      context.setOptionAsciiOutput(true);
      return context;
   }

   private static byte[] encode(OpenPGPContext pContext, boolean pEncrypt, boolean pSign, String pText) throws Exception
   {
      pContext.setPerformEncryption(pEncrypt);
      pContext.setPerformSign(pSign);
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
   public void encryptAndSignThenDecryptAndVerify() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context(OpenPGPTestKeys.alias(sAlice), OpenPGPTestKeys.alias(sBob));
      byte[] message = encode(context, true, true, TEXT);
      String armoured = new String(message, StandardCharsets.US_ASCII);
      assertTrue(armoured.startsWith("-----BEGIN PGP MESSAGE-----"));
      assertFalse(armoured.contains("Meet"));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertEquals(256 | 1, decode(context, ("Text before the block\n" + armoured).getBytes(StandardCharsets.US_ASCII), out));
      assertEquals(TEXT, out.toString(StandardCharsets.UTF_8));
      assertEquals(OpenPGPTestKeys.alias(sAlice), context.getLastVerificationKey().getAlias());
      assertEquals("Alice <alice@example.org>", context.getLastVerificationKey().getPrincipal().getName());
      // the passphrase was asked once, then cached
      assertEquals(1, mAsked.size());
   }

   @Test
   public void encryptOnlyGivesUnsignedMessage() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context(OpenPGPTestKeys.alias(sAlice));
      byte[] message = encode(context, true, false, TEXT);
      assertTrue(mAsked.isEmpty());
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertEquals(256 | 8, decode(context, message, out));
      assertEquals(TEXT, out.toString(StandardCharsets.UTF_8));
      assertNull(context.getLastVerificationKey());
   }

   @Test
   public void clearSignedTextStaysReadableAndVerifies() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      String signed = new String(encode(context, false, true, TEXT), StandardCharsets.UTF_8);
      assertTrue(signed, signed.startsWith("-----BEGIN PGP SIGNED MESSAGE-----"));
      assertTrue(signed.contains("Meet at noon.\n- -- dashes stay\n"));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      assertEquals(1, decode(context, signed.getBytes(StandardCharsets.UTF_8), out));
      assertEquals(TEXT, out.toString(StandardCharsets.UTF_8));

      // signed as a message when clear-signing is off
      context.setOptionClearSign(false);
      byte[] message = encode(context, false, true, TEXT);
      assertTrue(new String(message, StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP MESSAGE-----"));
      assertEquals(1, decode(context, message, new ByteArrayOutputStream()));
   }

   @Test
   public void badSignatureIsReported() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      String signed = new String(encode(context, false, true, TEXT), StandardCharsets.UTF_8);
      String forged = signed.replace("Meet at noon.", "Meet at nine.");
      assertEquals(2, decode(context, forged.getBytes(StandardCharsets.UTF_8), new ByteArrayOutputStream()));
      assertEquals(OpenPGPTestKeys.alias(sAlice), context.getLastVerificationKey().getAlias());
   }

   @Test
   public void detachedSignatureVerifiesItsFileOnly() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      context.setPerformSign(true);
      context.setPerformEncryption(false);
      context.setOptionDetached(true);
      byte[] data = "file content".getBytes(StandardCharsets.UTF_8);
      ByteArrayOutputStream signature = new ByteArrayOutputStream();
      context.encryptAndOrSign(new ByteArrayInputStream(data), signature);
      assertTrue(signature.toString(StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP SIGNATURE-----"));

      context.setPerformVerification(true);
      assertEquals(1, context.decryptAndOrVerify(new ByteArrayInputStream(data), null,
         new ByteArrayInputStream(signature.toByteArray()), "file.asc"));
      assertEquals(2, context.decryptAndOrVerify(new ByteArrayInputStream("file content!".getBytes(StandardCharsets.UTF_8)),
         null, new ByteArrayInputStream(signature.toByteArray()), "file.asc"));
      OpenPGPException e = assertThrows(OpenPGPException.class, () -> context.decryptAndOrVerify(new ByteArrayInputStream(data),
         null, new ByteArrayInputStream(sAlice.toCertificate().toAsciiArmoredString().getBytes(StandardCharsets.US_ASCII)), "key.asc"));
      assertTrue(e.getMessage(), e.getMessage().contains("key.asc"));
   }

   @Test
   public void unknownSignerIsReported() throws Exception
   {
      mAnswers.add("alice-pw");
      OpenPGPContext context = context();
      byte[] signed = encode(context, false, true, TEXT);
      // a context that knows only Bob
      OpenPGPContext other = new OpenPGPContext();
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
   public void wrongPassphraseIsReportedAndNotCached() throws Exception
   {
      OpenPGPContext context = context();
      List<Integer> events = new ArrayList<>();
      context.addContextListener(pEvent -> events.add(pEvent.getKind()));
      mAnswers.add("wrong");
      OpenPGPException e = assertThrows(OpenPGPException.class, () -> encode(context, false, true, TEXT));
      assertTrue(e.getMessage(), e.getMessage().contains("Wrong passphrase"));
      assertFalse(context.hasCachedPassword());
      // cancelled
      assertThrows(OpenPGPException.class, () -> encode(context, false, true, TEXT));
      assertTrue(events.isEmpty());

      mAnswers.add("alice-pw");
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
      assertEquals(4, mAsked.size());
   }

   @Test
   public void keyRingsListTheirKeys() throws Exception
   {
      OpenPGPContext context = new OpenPGPContext();
      context.setPublicKeyRing(new FileInputStream(sPublicRing), sPublicRing.getName());
      context.setPrivateKeyRing(new FileInputStream(sSecretRing), sSecretRing.getName());
      OpenPGPKeyRing publicRing = context.getPublicKeyRing();
      List<String> aliases = new ArrayList<>();
      for (Iterator<String> it = publicRing.getAliases(); it.hasNext();)
      {
         aliases.add(it.next());
      }
      assertEquals(List.of(OpenPGPTestKeys.alias(sAlice), OpenPGPTestKeys.alias(sBob)), aliases);
      OpenPGPKey bob = publicRing.getKey(OpenPGPTestKeys.alias(sBob).toLowerCase());
      assertFalse(bob.isPrivateKey());
      assertEquals("Bob <bob@example.org>", bob.getPrincipal().getName());
      assertTrue(bob.getFingerprintForDisplay().matches("([0-9A-F]{4} ){9}[0-9A-F]{4}"));
      assertTrue(bob.dumpToString(true).contains("Subkey"));
      assertTrue(context.getPrivateKeyRing().getKey(OpenPGPTestKeys.alias(sAlice)).isPrivateKey());
      assertThrows(OpenPGPException.class, () -> publicRing.getKey("0123456789ABCDEF"));
      // a key file must hold one key
      assertThrows(OpenPGPException.class, () -> context.setKey(new FileInputStream(sPublicRing), "pub.pkr"));
      File keyFile = OpenPGPTestKeys.writeArmouredPublicKey(sTemp.newFile("bob.asc"), sBob);
      context.setKey(new FileInputStream(keyFile), "bob.asc");
      assertEquals(OpenPGPTestKeys.alias(sBob), context.getKey().getAlias());
   }

   @Test
   public void setupIsKeptInVariables() throws Exception
   {
      ReplacementMapper variables = new ReplacementMapper();
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(new File("${Home}/pub.pkr"));
      setup.setDefaultKey("ABCDEF");
      setup.setRecipients(new String[] { "AA", "BB" });
      setup.setClearSign(false);
      setup.saveToVariables(variables, new ReplacementMapperConfig());
      variables.setVariable("Home", "/home/me");

      OpenPGPContextSetup forEditing = new OpenPGPContextSetup();
      forEditing.loadFromVariables(variables);
      assertEquals(new File("/home/me/pub.pkr"), forEditing.getPublicKeyRing());
      assertNull(forEditing.getSecretKeyRing());
      assertEquals("ABCDEF", forEditing.getDefaultKey());
      assertArrayEquals(new String[] { "AA", "BB" }, forEditing.getRecipients());
      assertFalse(forEditing.isClearSign());
      // clearing a value removes its variable
      forEditing.setRecipients(new String[0]);
      forEditing.saveToVariables(variables, new ReplacementMapperConfig());
      assertFalse(variables.containsVariable("OpenPGP.Recipients"));

      // a reference that cannot be filled: kept for editing, dropped for use
      variables.setVariable("OpenPGP.SecretKeyRing", "${Nowhere}/sec.skr");
      forEditing.loadFromVariables(variables);
      assertEquals(new File("${Nowhere}/sec.skr"), forEditing.getSecretKeyRing());
      OpenPGPContextSetup forUse = new OpenPGPContextSetup();
      forUse.loadFromVariables(variables, true);
      assertNull(forUse.getSecretKeyRing());
   }
}
