/*
 * Tests AsnTool.decodeOne and AsnTool.encode. Decoded test data must re-encode byte for byte. A
 * hand-written sequence checks the value classes and tags the decoder builds. BER input must come
 * out as definite-length DER. Values built in code must give the expected DER head and tail.
 * Empty, truncated and over-long input must raise AsnException with a message.
 */
package net.brirodor.asn.support;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigInteger;
import java.util.HexFormat;

import org.junit.Test;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.value.AsnBitString;
import net.brirodor.asn.value.AsnContainerValueBase;
import net.brirodor.asn.value.AsnInteger;
import net.brirodor.asn.value.AsnNull;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnPrimitiveValue;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.asn.value.AsnSet;

/**
 * DER encoding and decoding: exact re-encoding, the value tree and the decode errors.
 */
public class AsnToolTest
{
   /**
    * Spaces only group the bytes by tag, length and value for reading; parseHex throws on an odd
    * count or a non-hex character.
    */
   private static byte[] hex(String pHex)
   {
      return HexFormat.of().parseHex(pHex.replace(" ", ""));
   }

   @Test
   public void decodedValuesEncodeToTheSameBytes() throws Exception
   {
      for (byte[] der : new byte[][] { AsnTestData.certificate(), AsnTestData.misc() })
      {
         // The whole array is compared, so any re-sorting or length change on re-encoding, such as
         // ordering the unsorted SET in misc(), fails here.
         assertArrayEquals(der, AsnTool.encode(AsnTool.decodeOne(der)));
      }
   }

   @Test
   public void decodingBuildsTheValueTree() throws Exception
   {
      // SEQUENCE { [0] EXPLICIT INTEGER 2, [1] IMPLICIT NULL, SET {}, OID, BIT STRING, [31] primitive }
      final AsnValue value = AsnTool.decodeOne(hex("30 1e a0 03 020102 8100 3100 0603 2b0601 0303 06 a5 80 9f1f 03 616263 0403 0500ff"));
      assertTrue(value instanceof AsnSequence);
      final AsnSequence seq = (AsnSequence) value;
      assertEquals(7, seq.size());
      assertTrue(seq.get(0).getTag().hasContextSpecificTagValue(0));
      assertEquals(2, ((AsnInteger) ((AsnContainerValueBase) seq.get(0)).get(0)).getValueAsInt());
      assertTrue(seq.get(1) instanceof AsnPrimitiveValue);
      // The IMPLICIT [1] replaces the NULL tag, so the value decodes as a plain primitive whose
      // tag number is 1.
      assertEquals(1, seq.get(1).getTag().getTagNumber().getValueAsInt());
      assertTrue(seq.get(2) instanceof AsnSet);
      assertEquals("1.3.6.1", seq.get(3).toString());
      // BIT STRING content is 06 a5 80. The first octet gives the 6 unused bits and is not part of
      // getBytes().
      assertArrayEquals(hex("a580"), ((AsnBitString) seq.get(4)).getBytes());
      assertEquals(6, ((AsnBitString) seq.get(4)).getUnusedBits());
      // 9f 1f is the high-tag form: 1f in the first octet means the number follows, here 31.
      assertEquals("[31]", seq.get(5).getTag().toString());
      assertArrayEquals(hex("0500ff"), ((AsnOctetString) seq.get(6)).getBytes());
   }

   @Test
   public void berInputIsEncodedAsDer() throws Exception
   {
      // indefinite lengths and a constructed OCTET STRING
      assertArrayEquals(hex("3006 020101 0401aa"), AsnTool.encode(AsnTool.decodeOne(hex("3080 020101 2480 0401aa 0000 0000"))));
   }

   @Test
   public void builtValuesEncodeAsDer() throws Exception
   {
      final AsnSequence seq = new AsnSequence();
      seq.add(new AsnObjectIdentifier("1.2.840.113549.1.1.11"));
      seq.add(new AsnNull());
      seq.add(new AsnInteger(BigInteger.valueOf(-129)));
      seq.add(new AsnOctetString(new byte[200]));
      seq.add(AsnTaggedValueTool.newContextSpecificTaggedValue(2, new AsnNull()));
      final byte[] der = AsnTool.encode(seq);
      // Only the first 23 bytes are checked. Content is 11+2+4+203+4 = 224 bytes, above 127, so
      // the length takes the long form 81 e0. -129 is ff7f, and the 200-byte OCTET STRING has
      // length 81 c8.
      assertArrayEquals(hex("3081e0 0609 2a864886f70d01010b 0500 0202ff7f 0481c8"), java.util.Arrays.copyOf(der, 23));
      // a2 02 05 00 shows the context tag [2] wrapped constructed around the NULL, i.e. EXPLICIT.
      assertArrayEquals(hex("a202 0500"), java.util.Arrays.copyOfRange(der, der.length - 4, der.length));
   }

   @Test
   public void invalidDataIsRejected()
   {
      // Cases are empty input, a SEQUENCE announcing 3 bytes with only 2 present, and a complete
      // INTEGER followed by a stray 00, so trailing bytes are rejected.
      for (byte[] bad : new byte[][] { {}, hex("3003 0201"), hex("020101 00") })
      {
         try
         {
            AsnTool.decodeOne(bad);
            fail("accepted " + HexFormat.of().formatHex(bad));
         }
         catch (AsnException e)
         {
            // The error must carry a message, not just be thrown.
            assertFalse(e.getMessage().isEmpty());
         }
      }
   }
}
