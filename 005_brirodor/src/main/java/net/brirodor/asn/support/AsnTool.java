/*
 * Converts between DER/BER bytes and the value classes of net.brirodor.asn.value. Decoding works
 * in two steps: Bouncy Castle parses the bytes, and each parsed object is encoded again in
 * definite-length form. This code then splits off the identifier, length and content octets itself
 * and builds a value from the tag, parsing constructed content child by child, recursively.
 * Encoding walks the value tree depth first and writes each child into a buffer of its own, so the
 * parent's length is known before its identifier and length are written. Both directions keep
 * content octets as read, so DER input comes back byte for byte.
 */
package net.brirodor.asn.support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.value.AsnBitString;
import net.brirodor.asn.value.AsnBoolean;
import net.brirodor.asn.value.AsnCharacterString;
import net.brirodor.asn.value.AsnContainerValueBase;
import net.brirodor.asn.value.AsnEnumerated;
import net.brirodor.asn.value.AsnGeneralizedTime;
import net.brirodor.asn.value.AsnInteger;
import net.brirodor.asn.value.AsnIntegerValueBase;
import net.brirodor.asn.value.AsnNull;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.asn.value.AsnOctetString;
import net.brirodor.asn.value.AsnPrimitiveValue;
import net.brirodor.asn.value.AsnSequence;
import net.brirodor.asn.value.AsnSet;
import net.brirodor.asn.value.AsnTaggedValue;
import net.brirodor.asn.value.AsnUTCTime;

/**
 * DER encoding and BER/DER decoding of ASN.1 values. Bouncy Castle parses the input; the values keep
 * their content octets, so DER input is encoded again byte for byte.
 */
public final class AsnTool
{
   /** Universal tag numbers of the character string types. */
   private static final int[] STRING_TAGS = { 12, 18, 19, 20, 21, 22, 25, 26, 27, 28, 30 };

   private AsnTool()
   {
   }

   /**
    * Returns the DER encoding of pValue.
    */
   public static byte[] encode(AsnValue pValue) throws AsnException
   {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      write(out, pValue);
      return out.toByteArray();
   }

   /**
    * Decodes exactly one BER or DER value; empty or null data, bad encodings and trailing bytes throw.
    */
   public static AsnValue decodeOne(byte[] pData) throws AsnException
   {
      // Null and empty input are rejected here with their own message, before any parsing.
      if ((pData == null) || (pData.length == 0))
      {
         throw new AsnException("no ASN.1 data");
      }
      try
      {
         return toValue(ASN1Primitive.fromByteArray(pData));
      }
      catch (IOException | RuntimeException e)
      {
         // Runtime exceptions are wrapped as well, so callers such as AsnFormat.detectFormat need
         // to catch only AsnException.
         throw new AsnException("invalid ASN.1 data: " + e.getMessage(), e);
      }
   }

   /**
    * Converts a parsed Bouncy Castle value (read from its definite-length encoding) into a value.
    */
   private static AsnValue toValue(ASN1Primitive pPrimitive) throws IOException, AsnException
   {
      // The DL encoding always uses definite lengths, even for indefinite-length BER input, so the
      // length parsing below never meets the bare 0x80 form.
      final byte[] enc = pPrimitive.getEncoded(ASN1Encoding.DL);
      final int tagClass = enc[0] & 0xC0;
      final boolean constructed = (enc[0] & 0x20) != 0;
      int pos = 1;
      // Low five bits of 0x1F mean the number follows in base-128 octets, with the high bit set on
      // all but the last; e.g. 1F 81 00 gives (1 << 7) | 0 = 128.
      int number = enc[0] & 0x1F;
      if (number == 0x1F)
      {
         number = 0;
         do
         {
            number = (number << 7) | (enc[pos] & 0x7F);
         }
         while ((enc[pos++] & 0x80) != 0);
      }
      // A length octet above 0x80 gives the count of length octets that follow; they are only
      // skipped, because the content runs to the end of enc. E.g. 82 01 2C skips two octets.
      final int lengthOctet = enc[pos++] & 0xFF;
      if (lengthOctet > 0x80)
      {
         pos += lengthOctet - 0x80;
      }
      final byte[] content = Arrays.copyOfRange(enc, pos, enc.length);
      final AsnTag tag = new AsnTag(tagClass, number);

      // Only universal 16 and 17 get classes of their own; any other constructed tag becomes an
      // AsnTaggedValue that keeps that tag.
      if (constructed)
      {
         final AsnContainerValueBase container;
         if ((tagClass == AsnTag.UNIVERSAL) && (number == 16))
         {
            container = new AsnSequence();
         }
         else if ((tagClass == AsnTag.UNIVERSAL) && (number == 17))
         {
            container = new AsnSet();
         }
         else
         {
            container = new AsnTaggedValue(tag);
         }
         try (ASN1InputStream in = new ASN1InputStream(content))
         {
            // Children are read one after another from the content octets until the stream runs
            // dry, each converted recursively, so their order is kept.
            for (ASN1Primitive child = in.readObject(); child != null; child = in.readObject())
            {
               container.add(toValue(child));
            }
         }
         return container;
      }
      // A primitive value with a non-universal tag (implicit tagging) keeps its raw content,
      // because its underlying type is not known here.
      if (tagClass != AsnTag.UNIVERSAL)
      {
         return new AsnPrimitiveValue(tag, content);
      }
      switch (number)
      {
      case 1:
         // DER writes TRUE as 0xFF, but any non-zero first octet is read as true.
         return new AsnBoolean(content[0] != 0);
      case 2:
         // BigInteger reads the content as big-endian two's complement, e.g. 00 80 gives 128 and
         // 80 gives -128.
         return new AsnInteger(new BigInteger(content));
      case 3:
         // The first content octet is the count of unused bits in the last octet and the rest are
         // the bits; e.g. 06 80 gives one octet 80 with six unused bits.
         return new AsnBitString(Arrays.copyOfRange(content, 1, content.length), content[0]);
      case 4:
         return new AsnOctetString(content);
      case 5:
         return new AsnNull();
      case 6:
         // Bouncy Castle returns a universal primitive tag 6 as ASN1ObjectIdentifier, which
         // supplies the dotted form.
         return new AsnObjectIdentifier(((ASN1ObjectIdentifier) pPrimitive).getId());
      case 10:
         return new AsnEnumerated(new BigInteger(content));
      case 23:
         // Time values keep their text as read, without parsing, so encoding writes the same
         // octets back.
         return new AsnUTCTime(new String(content, StandardCharsets.US_ASCII));
      case 24:
         return new AsnGeneralizedTime(new String(content, StandardCharsets.US_ASCII));
      default:
         for (int stringTag : STRING_TAGS)
         {
            if (stringTag == number)
            {
               return new AsnCharacterString(number, content);
            }
         }
         return new AsnPrimitiveValue(tag, content);
      }
   }

   /**
    * Writes the DER encoding (identifier, definite length, content) of pValue.
    */
   private static void write(ByteArrayOutputStream pOut, AsnValue pValue) throws AsnException
   {
      if (pValue == null)
      {
         throw new AsnException("cannot encode null");
      }
      final byte[] content;
      if (pValue instanceof AsnContainerValueBase)
      {
         final ByteArrayOutputStream children = new ByteArrayOutputStream();
         for (AsnValue child : (AsnContainerValueBase) pValue)
         {
            write(children, child);
         }
         content = children.toByteArray();
      }
      else if (pValue instanceof AsnPrimitiveValue)
      {
         content = ((AsnPrimitiveValue) pValue).getBytes();
      }
      else if (pValue instanceof AsnBoolean)
      {
         content = new byte[] { (byte) (((AsnBoolean) pValue).getValue() ? 0xFF : 0) };
      }
      else if (pValue instanceof AsnIntegerValueBase)
      {
         // toByteArray gives the minimal two's complement form that DER requires, e.g. 128 gives
         // 00 80; this one branch serves every AsnIntegerValueBase.
         content = ((AsnIntegerValueBase) pValue).getValue().toByteArray();
      }
      else if (pValue instanceof AsnNull)
      {
         content = new byte[0];
      }
      else if (pValue instanceof AsnObjectIdentifier)
      {
         try
         {
            final byte[] enc = new ASN1ObjectIdentifier(pValue.toString()).getEncoded(ASN1Encoding.DER);
            content = Arrays.copyOfRange(enc, ((enc[1] & 0x80) == 0) ? 2 : 2 + (enc[1] & 0x7F), enc.length);
         }
         catch (IOException e)
         {
            throw new AsnException("cannot encode " + pValue, e);
         }
      }
      else if (pValue instanceof AsnOctetString)
      {
         content = ((AsnOctetString) pValue).getBytes();
      }
      else if (pValue instanceof AsnBitString)
      {
         final byte[] bits = ((AsnBitString) pValue).getBytes();
         content = new byte[bits.length + 1];
         content[0] = (byte) ((AsnBitString) pValue).getUnusedBits();
         System.arraycopy(bits, 0, content, 1, bits.length);
      }
      else if (pValue instanceof AsnGeneralizedTime)
      {
         content = ((AsnGeneralizedTime) pValue).getTimeString().getBytes(StandardCharsets.US_ASCII);
      }
      else if (pValue instanceof AsnUTCTime)
      {
         content = ((AsnUTCTime) pValue).getTimeString().getBytes(StandardCharsets.US_ASCII);
      }
      else if (pValue instanceof AsnCharacterString)
      {
         content = ((AsnCharacterString) pValue).getBytes();
      }
      else
      {
         throw new AsnException("cannot encode " + pValue.getClass().getName());
      }

      final AsnTag tag = pValue.getTag();
      final int number = tag.getTagNumber().getValueAsInt();
      // The constructed bit 0x20 is set only for containers, so a primitive value gets a primitive
      // identifier whatever its tag class.
      final int first = tag.getTagClass() | ((pValue instanceof AsnContainerValueBase) ? 0x20 : 0);
      // Numbers 0 to 30 fit in the identifier octet; larger ones use 0x1F followed by base-128
      // octets.
      if (number < 0x1F)
      {
         pOut.write(first | number);
      }
      else
      {
         pOut.write(first | 0x1F);
         // The loop starts at the highest multiple of 7 below the top set bit. E.g. for 128: 31 -
         // 24 = 7, so 81 and then 00 are written, the form toValue reads.
         for (int shift = (31 - Integer.numberOfLeadingZeros(number)) / 7 * 7; shift >= 0; shift -= 7)
         {
            pOut.write(((number >>> shift) & 0x7F) | ((shift > 0) ? 0x80 : 0));
         }
      }
      // The short form is used for lengths under 128; otherwise 0x80 plus the count of length
      // octets comes first.
      if (content.length < 0x80)
      {
         pOut.write(content.length);
      }
      else
      {
         // toByteArray may add a leading zero sign octet, which is dropped; e.g. 200 gives 00 C8
         // and is written as 81 C8, while 300 is written as 82 01 2C.
         final byte[] length = BigInteger.valueOf(content.length).toByteArray();
         final int skip = (length[0] == 0) ? 1 : 0;
         pOut.write(0x80 | (length.length - skip));
         pOut.write(length, skip, length.length - skip);
      }
      pOut.writeBytes(content);
   }
}
