package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Test data of the sound tests: the small MP3 files under src/test/resources and tags built around them.
 */
public final class SoundTestFiles
{
   /** Samples per channel of tone.mp3 after the LAME gaps are trimmed: 0.4 s at 22050 Hz. */
   public static final int TONE_SAMPLES = 8820;

   private SoundTestFiles()
   {
   }

   /**
    * Bytes of a resource next to this class (tone.mp3: 0.4 s sine, MPEG 2 layer III mono 22050 Hz, VBR, Xing and
    * LAME tag; crc.mp3: 0.15 s, CBR 32 kbps with frame CRCs).
    */
   public static byte[] resource(String pName) throws IOException
   {
      // getResourceAsStream gives null for a missing resource, so a wrong name fails here with a
      // NullPointerException, not an IOException.
      try (InputStream lIn = SoundTestFiles.class.getResourceAsStream(pName))
      {
         return lIn.readAllBytes();
      }
   }

   /** Writes pParts one after another into a new temporary file. */
   public static File file(String pSuffix, byte[]... pParts) throws IOException
   {
      // The file is deleted when the JVM exits; the parts are written in argument order with
      // nothing between them.
      final File lFile = File.createTempFile("sound", pSuffix);
      lFile.deleteOnExit();
      final ByteArrayOutputStream lOut = new ByteArrayOutputStream();
      for (byte[] lPart : pParts)
      {
         lOut.write(lPart);
      }
      Files.write(lFile.toPath(), lOut.toByteArray());
      return lFile;
   }

   /** An ID3v2 tag of pSpec's version holding a title frame. */
   public static byte[] id3v2Tag(ID3v2Spec pSpec, String pTitle) throws Exception
   {
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      // Version 4 text frames take no spec argument; any spec other than V2 and V3 gets the
      // version 4 encoder.
      lFrames.add(pSpec == ID3v2Specs.V4 ? new ID3v2FrameTextMulti(ID3v2FrameMeaning.TIT2, pTitle)
         : new ID3v2FrameTextSingle(pSpec, ID3v2FrameMeaning.TIT2, pTitle));
      final ID3v2Encoder lEncoder = pSpec == ID3v2Specs.V2 ? new ID3v2Encoder2()
         : pSpec == ID3v2Specs.V3 ? new ID3v2Encoder3() : new ID3v2Encoder4();
      final ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
      lEncoder.encode(lFrames, new DataOutputStream(lBytes));
      return lBytes.toByteArray();
   }

   /** An APEv2 tag (items and footer) with one text item. */
   public static byte[] apeTag(String pKey, String pValue)
   {
      final byte[] lKey = pKey.getBytes(StandardCharsets.US_ASCII);
      final byte[] lValue = pValue.getBytes(StandardCharsets.UTF_8);
      final ByteArrayOutputStream lOut = new ByteArrayOutputStream();
      // Item: value size in UTF-8 bytes (not characters), zero item flags, key, NUL, value. For
      // Artist and Ape Artist: 4 + 4 + 6 + 1 + 10 = 25 bytes.
      writeLE(lOut, lValue.length);
      writeLE(lOut, 0);
      lOut.writeBytes(lKey);
      lOut.write(0);
      lOut.writeBytes(lValue);
      final int lItemsSize = lOut.size();
      lOut.writeBytes("APETAGEX".getBytes(StandardCharsets.US_ASCII));
      writeLE(lOut, 2000);
      // The tag size covers the items and the 32-byte footer (8 + 4 * 4 + 8), e.g. 25 + 32 = 57.
      writeLE(lOut, lItemsSize + 32);
      writeLE(lOut, 1);
      writeLE(lOut, 0);
      lOut.writeBytes(new byte[8]);
      return lOut.toByteArray();
   }

   /** A Lyrics3 v2 tag with an indication field and lyrics (it must be followed by an ID3v1 tag). */
   public static byte[] lyrics3Tag(String pLyrics)
   {
      // Field sizes count characters, which match the ISO-8859-1 bytes only for Latin-1 text. For
      // "la la la": fields 10 + 16 = 26 bytes, body 11 + 26 = 37, size field 000037.
      final String lFields = "IND00002" + "10" + "LYR" + String.format("%05d", pLyrics.length()) + pLyrics;
      final String lBody = "LYRICSBEGIN" + lFields;
      return (lBody + String.format("%06d", lBody.length()) + "LYRICS200").getBytes(StandardCharsets.ISO_8859_1);
   }

   /** A 128-byte ID3v1.1 tag. */
   public static byte[] id3v1Tag(String pTitle, int pTrack, int pGenre)
   {
      final byte[] lTag = new byte[128];
      System.arraycopy("TAG".getBytes(StandardCharsets.ISO_8859_1), 0, lTag, 0, 3);
      final byte[] lTitle = pTitle.getBytes(StandardCharsets.ISO_8859_1);
      // The title field spans bytes 3 to 32; a longer title runs into the following fields, and
      // one over 123 bytes throws.
      System.arraycopy(lTitle, 0, lTag, 3, lTitle.length);
      // Byte 125 stays zero from the array's initial value, which with the track byte marks
      // ID3v1.1; track and genre keep only their low 8 bits.
      lTag[126] = (byte)pTrack;
      lTag[127] = (byte)pGenre;
      return lTag;
   }

   /**
    * A MusicMatch 3.00 tag (no header, no image) whose meta data start with title, album and artist, for a file in
    * which it starts at pOffset.
    */
   public static byte[] musicMatchTag(long pOffset, String pTitle, String pAlbum, String pArtist)
   {
      final ByteArrayOutputStream lOut = new ByteArrayOutputStream();
      lOut.writeBytes("jpg ".getBytes(StandardCharsets.US_ASCII));
      // Zero words fill the image binary and unused data slots at +4 and +8.
      writeLE(lOut, 0);
      writeLE(lOut, 0);
      // version info: sync, 2 zero bytes, encoder version, 2 zero bytes, application version, 2 zero bytes, spaces
      lOut.writeBytes("18273645".getBytes(StandardCharsets.US_ASCII));
      lOut.writeBytes(new byte[2]);
      lOut.writeBytes("00.00.00".getBytes(StandardCharsets.US_ASCII));
      lOut.writeBytes(new byte[2]);
      lOut.writeBytes("00.00.00".getBytes(StandardCharsets.US_ASCII));
      lOut.writeBytes(new byte[2]);
      // Pads the version info to 256 bytes: 8 + 2 + 8 + 2 + 8 + 2 + 226.
      lOut.writeBytes(" ".repeat(226).getBytes(StandardCharsets.US_ASCII));
      // meta data: strings with a 2-byte little-endian length, the rest empty
      final byte[] lMeta = new byte[7868];
      int lPos = 0;
      for (String lText : new String[] {pTitle, pAlbum, pArtist})
      {
         // The length is one byte plus a zero high byte, so each string must stay under 256
         // characters, and all three must fit in the 7868 bytes.
         lMeta[lPos++] = (byte)lText.length();
         lMeta[lPos++] = 0;
         System.arraycopy(lText.getBytes(StandardCharsets.ISO_8859_1), 0, lMeta, lPos, lText.length());
         lPos += lText.length();
      }
      lOut.writeBytes(lMeta);
      // offsets: image extension, image binary, unused data, version info, meta data
      final int lStart = (int)pOffset;
      writeLE(lOut, lStart);
      writeLE(lOut, lStart + 4);
      writeLE(lOut, lStart + 8);
      writeLE(lOut, lStart + 12);
      writeLE(lOut, lStart + 12 + 256);
      // A 48-byte footer: 19 + 13 + 4 + 12.
      lOut.writeBytes(("Brava Software Inc." + " ".repeat(13) + "3.00" + " ".repeat(12)).getBytes(StandardCharsets.US_ASCII));
      return lOut.toByteArray();
   }

   private static void writeLE(ByteArrayOutputStream pOut, int pValue)
   {
      for (int i = 0; i < 4; i++)
      {
         // Little endian, low byte first; write(int) keeps only the low 8 bits of each shifted
         // value.
         pOut.write(pValue >>> (8 * i));
      }
   }
}
