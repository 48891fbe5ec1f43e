package net.brirodor.asn.support;

import java.nio.charset.StandardCharsets;

import net.brirodor.asn.AsnException;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.HexTool;

/**
 * The forms ASN.1 data comes in: binary DER/BER, Base64 text, hex text, PEM blocks and the AsnXml form.
 */
public enum AsnFormat
{
   /** Binary DER or BER. */
   DER,
   /** Base64 text of DER. */
   B64,
   /** Hex text of DER. */
   HEX,
   /** PEM block(s) ("-----BEGIN type-----"). */
   PEM,
   /** The XML form of AsnXml. */
   XML;

   /**
    * Returns the format of pData (XML, PEM, DER, HEX, B64, tested in that order), or null if none fits.
    * HEX and B64 need text that decodes to one ASN.1 value.
    */
   public static AsnFormat detectFormat(byte[] pData)
   {
      final String text = new String(pData, StandardCharsets.ISO_8859_1);
      // byte order marks of UTF-8 and UTF-16 and leading white space are skipped
      final String start = text.replaceFirst("^(\u00EF\u00BB\u00BF|\u00FE\u00FF|\u00FF\u00FE)?[\\s\u0000]*", "");
      if (start.startsWith("<"))
      {
         return XML;
      }
      if (Base64Tool.detectPEMType(pData) != null)
      {
         return PEM;
      }
      if (decodes(pData))
      {
         return DER;
      }
      final String trimmed = text.trim();
      if (trimmed.matches("[0-9A-Fa-f\\s]+") && decodesText(trimmed, true))
      {
         return HEX;
      }
      if (trimmed.matches("[A-Za-z0-9+/=\\s]+") && decodesText(trimmed, false))
      {
         return B64;
      }
      return null;
   }

   private static boolean decodesText(String pText, boolean pHex)
   {
      try
      {
         return decodes(pHex ? HexTool.decode(pText) : Base64Tool.decode(pText.toCharArray()));
      }
      catch (IllegalArgumentException e)
      {
         return false;
      }
   }

   private static boolean decodes(byte[] pData)
   {
      try
      {
         AsnTool.decodeOne(pData);
         return true;
      }
      catch (AsnException e)
      {
         return false;
      }
   }
}
