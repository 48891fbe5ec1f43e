/*
 * Builds a new JCEKS key store before each test, holding an RSA private key with its self-signed
 * certificate chain, a certificate entry and an AES secret key. It then checks entry handling,
 * sorting and the inspection helpers against that store. KeyStoreEntryInfo wraps the shared store
 * with an alias and a position, so unlocking and renaming change the same store that the
 * assertions then read directly. A key entry has to be unlocked with its password before it can be
 * renamed.
 */
package net.brirodor.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.junit.Before;
import org.junit.Test;

import net.brirodor.util.PairOf;
import net.brirodor.util.Password;
import net.brirodor.util.TimeInterval;

/**
 * Key store entries (unlock, rename), their sorting and the inspection texts.
 */
public class KeyStoreEntryInfoTest
{
   private KeyStore mStore;
   private KeyPair mKeys;
   private X509Certificate mCert;

   @Before
   public void createStore() throws Exception
   {
      final CertificateBuilder builder = new CertificateBuilder(null);
      mKeys = builder.generateKeyPair("RSA", 2048);
      mCert = builder.createSelfSignedCertificate(new X500Principal("CN=Key, O=Example, C=DE"),
            new TimeInterval(new Date(), new Date(System.currentTimeMillis() + 86400000L)), mKeys);
      mStore = KeyStore.getInstance("JCEKS");
      // Loading with a null stream and a null password initialises an empty store; entries cannot
      // be set before this.
      mStore.load(null, null);
      // Both key entries use the password keypw, which the tests pass to unlock the key and to
      // read it back after a rename.
      mStore.setKeyEntry("key", mKeys.getPrivate(), "keypw".toCharArray(), new Certificate[] { mCert });
      mStore.setCertificateEntry("Cert", mCert);
      // Sixteen zero bytes make a 128-bit AES key; a secret key entry takes no certificate chain.
      mStore.setKeyEntry("aes", new SecretKeySpec(new byte[16], "AES"), "keypw".toCharArray(), null);
   }

   @Test
   public void wrongKeyPasswordIsRejectedAndLeavesTheKeyLocked() throws Exception
   {
      final KeyStoreEntryInfo entry = new KeyStoreEntryInfo(mStore, "key", 0);
      assertThrows(UnrecoverableKeyException.class, () -> entry.getKeyInfo(new Password("wrong".toCharArray()), false));
      assertFalse(entry.isKeyInfoUnlocked());
      // The failed attempt caches nothing, so the entry still reports no unlocked key info.
      assertNull(entry.getUnlockedKeyInfo());
      // The right password returns the key info and leaves the entry unlocked for later calls.
      final KeyStoreKeyInfo key = entry.getKeyInfo(new Password("keypw".toCharArray()), false);
      assertTrue(key.isPrivateKey());
      assertEquals(mKeys.getPrivate(), key.getPrivateKey());
      assertTrue(entry.isKeyInfoUnlocked());
   }

   @Test
   public void renameKeepsKeyAndChain() throws Exception
   {
      final KeyStoreEntryInfo entry = new KeyStoreEntryInfo(mStore, "key", 0);
      // a locked key cannot be moved
      assertThrows(Exception.class, () -> entry.changeAliasTo("other"));
      entry.getKeyInfo(new Password("keypw".toCharArray()), false);
      // Once unlocked, renaming moves the private key under the same password, together with its
      // one-certificate chain, and removes the old alias.
      entry.changeAliasTo("renamed");
      assertFalse(mStore.containsAlias("key"));
      assertEquals("renamed", entry.getAlias());
      assertEquals(mKeys.getPrivate(), mStore.getKey("renamed", "keypw".toCharArray()));
      assertArrayEquals(new Certificate[] { mCert }, mStore.getCertificateChain("renamed"));
      final KeyStoreEntryInfo cert = new KeyStoreEntryInfo(mStore, "cert", 1);
      cert.changeAliasTo("trusted");
      assertEquals(mCert, mStore.getCertificate("trusted"));
      // JCEKS aliases ignore case: a change of case only keeps the entry
      cert.changeAliasTo("Trusted");
      assertEquals(mCert, mStore.getCertificate("trusted"));
   }

   @Test
   public void sorterOrdersByAliasAndKeepsStorePositions() throws Exception
   {
      // Mode 1 sorts by alias, giving aes, cert, key.
      final KeyStoreEntryInfo[] byAlias = new KeyStoreEntrySorter(1).getSortedEntries(mStore);
      assertEquals(3, byAlias.length);
      assertEquals("aes", byAlias[0].getAlias());
      assertEquals("cert", byAlias[1].getAlias());
      assertEquals("key", byAlias[2].getAlias());
      // Mode 0 keeps the store's own order, so each entry's position equals its array index.
      final KeyStoreEntryInfo[] inOrder = new KeyStoreEntrySorter(0).getSortedEntries(mStore);
      for (int i = 0; i < inOrder.length; i++)
      {
         assertEquals(i, inOrder[i].getPositionInKeyStore());
      }
   }

   @Test
   public void namesAreSplitCountryFirstAndShownCompact() throws Exception
   {
      // The RDNs come back in reverse of the written order, country first, as (type, value) pairs;
      // the email address is the seventh, at index 6.
      final List<PairOf<String>> parts = X500NameTool.splitIntoRDNs(
            new X500Principal("EMAILADDRESS=a@example.org, CN=Alice, OU=Dev, O=Example, L=Berlin, ST=Berlin, C=DE"));
      final StringBuilder keys = new StringBuilder();
      for (PairOf<String> part : parts)
      {
         keys.append(part.getFirst()).append(' ');
      }
      assertEquals("C ST L O OU CN EMAILADDRESS ", keys.toString());
      assertEquals("a@example.org", parts.get(6).getSecond());
      // A multi-valued RDN joined with + yields null instead of a list.
      assertNull(X500NameTool.splitIntoRDNs(new X500Principal("CN=a+OU=b")));
      // The compact form keeps only the attribute values, joined by comma and space in the given
      // order.
      assertEquals("Alice, Example, DE", CertificateInspectionTool.getCompactDN("CN=Alice, O=Example, C=DE"));
   }

   @Test
   public void keySizesAndPemLayout() throws Exception
   {
      assertEquals("RSA 2048 bit", CertificateInspectionTool.getKeyDescription(mKeys.getPublic()));
      assertEquals("128 bit", CertificateInspectionTool.formatKeySize(new SecretKeySpec(new byte[16], "AES")));
      assertEquals("? bit", CertificateInspectionTool.formatKeySize(null));
      // 60 bytes encode to 80 Base64 characters, so the first body line is full at 64 and the
      // remaining 16 go on the next line before the END line.
      final String pem = CertificateInspectionTool.formatPEM(new byte[60], "CERTIFICATE");
      final String[] lines = pem.split("\n");
      assertEquals("-----BEGIN CERTIFICATE-----", lines[0]);
      assertEquals(64, lines[1].length());
      assertEquals("-----END CERTIFICATE-----", lines[lines.length - 1]);
      assertTrue(CertificateInspectionTool.formatPEM(mCert).contains("BEGIN CERTIFICATE"));
   }
}
