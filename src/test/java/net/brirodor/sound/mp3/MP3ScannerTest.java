/*
 * Each test builds a temporary file from SoundTestFiles (tone.mp3 or crc.mp3, often wrapped in
 * tags), scans it into MP3MetaData and compares the result with values known for these resources.
 * Frame data, the Xing and LAME tag, and the tags before and after the audio are read back.
 * Problems are checked through substrings of getProblems().toString(). Some tests start from a
 * valid file and change or cut a few bytes to make the scanner report a problem.
 */
package net.brirodor.sound.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Scans MP3 files into their metadata: MPEG frames, Xing and LAME tag, the tag kinds, and the problems found.
 */
public class MP3ScannerTest
{
   /**
    * Every call returns a new scanner with the full scan, the LAME music CRC, false sync detection
    * and frame CRC checks switched on, so no state carries over between scans.
    */
   private static MP3Scanner fullScanner()
   {
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setCalculateLameMusicCRC(true);
      lScanner.setDetectFalseSyncs(true);
      lScanner.setVerifyFrameCRCs(true);
      return lScanner;
   }

   @Test
   public void scansFramesXingAndLameTag() throws Exception
   {
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      final MP3MetaData lData = fullScanner().scan(SoundTestFiles.file(".mp3", lMp3));

      final MPEGAudioFrameHeader lHeader = lData.getFirstHeader();
      assertEquals(MPEGVersion.MPEG_V_2, lHeader.getVersion());
      assertEquals(MPEGLayer.MPEG_LAYER_3, lHeader.getLayer());
      assertEquals(22050, lHeader.getSampleRateHz());
      assertEquals(MPEGAudioChannelMode.SINGLE_CHANNEL, lHeader.getChannelMode());
      assertEquals(64, lHeader.getBitRateKbps());
      // MPEG 2 layer III frame size is 72 * 64000 / 22050 = 208.98, rounded down to 208 for a
      // frame without padding.
      assertEquals(208, lHeader.getFrameSize());
      assertEquals(576, lHeader.getSamplesPerFrame());

      final MPEGAudioFrameStatistics lStats = lData.getAudioFrameStats();
      assertEquals(19, lStats.getFrameCount());
      // With no tags in the file, the audio size is the whole file length.
      assertEquals(lMp3.length, lStats.getAudioSize());
      assertTrue(lStats.isConsistent());

      assertEquals("Xing", lData.getVBRInfo().getType());
      // Nineteen frames are counted, but the Xing frame itself carries no audio, so the Xing
      // header reports 18.
      assertEquals(18, lData.getVBRInfo().getRealFrameCount());

      final LameTag lLame = lData.getLameTag();
      assertEquals("LAME3.100", lLame.getEncoder());
      assertFalse(lLame.isSimple());
      assertTrue(lLame.isVBR());
      // 18 frames * 576 = 10368 samples, minus 576 at the start and 972 at the end, leaves 8820
      // (SoundTestFiles.TONE_SAMPLES).
      assertEquals(576, lLame.getEncoderDelaySamplesAtStart());
      assertEquals(972, lLame.getEncoderDelaySamplesAtEnd());
      assertEquals(lMp3.length, lLame.getMusicLengthByteCount());
      // Both stored CRCs must equal the values the scanner computes, the music CRC only because
      // fullScanner switches that computation on.
      assertEquals(lLame.getLameTagCRC16(), lLame.getLameTagCRC16Calculated());
      assertEquals(lLame.getMusicCRC16(), lData.getLameMusicCRC16Calculated());
   }

   @Test
   public void scansId3v2VersionsApeLyricsAndId3v1() throws Exception
   {
      final ID3v2Spec[] lSpecs = {ID3v2Specs.V2, ID3v2Specs.V3, ID3v2Specs.V4};
      // lData keeps the last scan, so the trailing-tag checks after the loop run on the V4 file.
      MP3MetaData lData = null;
      for (ID3v2Spec lSpec : lSpecs)
      {
         final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.id3v2Tag(lSpec, "Title " + lSpec),
            SoundTestFiles.resource("tone.mp3"), SoundTestFiles.apeTag("Artist", "Ape Artist"),
            SoundTestFiles.lyrics3Tag("la la la"), SoundTestFiles.id3v1Tag("Old Title", 7, 17));
         lData = fullScanner().scan(lFile);

         assertEquals(lSpec.getMajorVersion(), lData.getID3v2HeaderTag().getHeader().getVersionMajor());
         assertEquals("Title " + lSpec, lData.getID3v2HeaderTag().getFrameText(ID3v2FrameMeaning.TIT2));
      }
      // the tags after the audio, the same in each file
      assertEquals("Ape Artist", lData.getAPETag().getItemText("Artist"));
      assertEquals("la la la", lData.getLyricsTag().getLyricsText());
      assertEquals("Old Title", lData.getID3v1Tag().getTitle());
      // Genre byte 17 of the ID3v1 tag must be reported under its name "Rock".
      assertEquals("Rock", lData.getID3v1Tag().getGenreName());
      // Tags before and after the audio must not change the frame count.
      assertEquals(19, lData.getAudioFrameStats().getFrameCount());
   }

   @Test
   public void scansMusicMatchTag() throws Exception
   {
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      final File lFile = SoundTestFiles.file(".mp3", lMp3,
         SoundTestFiles.musicMatchTag(lMp3.length, "MM Title", "MM Album", "MM Artist"),
         SoundTestFiles.id3v1Tag("V1 Title", 1, 0));
      final MP3MetaData lData = fullScanner().scan(lFile);
      assertTrue(lData.hasMusicMatchTag());
      final MusicMatchTag lTag = lData.getMusicMatchTag();
      // The MusicMatch tag follows the audio directly, so its offset equals the MP3 length.
      assertEquals(lMp3.length, lTag.getOffsetInFile());
      // 8204 = 12 (image fields) + 256 (version info) + 7868 (meta data) + 20 (five offsets) + 48
      // (footer), as musicMatchTag writes them.
      assertEquals(8204, lTag.getTotalSizeInFile());
      assertEquals("MM Title", lTag.getAudioMetaData().getSongTitle());
      assertEquals("MM Artist", lTag.getAudioMetaData().getArtistName());
      assertEquals("V1 Title", lData.getID3v1Tag().getTitle());
      assertEquals(19, lData.getAudioFrameStats().getFrameCount());
   }

   @Test
   public void verifiesFrameCRCs() throws Exception
   {
      final byte[] lMp3 = SoundTestFiles.resource("crc.mp3");
      MPEGAudioFrameStatistics lStats = fullScanner().scan(SoundTestFiles.file(".mp3", lMp3)).getAudioFrameStats();
      assertEquals(8, lStats.getFrameCount());
      // Every frame of crc.mp3 carries a CRC, and all of them match.
      assertEquals(8, lStats.getProtectedFrameCount());
      assertEquals(0, lStats.getNumberOfFramesWithInvalidCRC());

      // a changed side info byte of the third frame no longer matches its CRC
      final byte[] lBroken = lMp3.clone();
      // The third frame starts at 209, after frames of 104 and 105 bytes.
      final int lThird = 104 + 105;
      // Byte 8 lies past the 4-byte header and 2-byte CRC; flipping one bit there breaks only that
      // frame's CRC.
      lBroken[lThird + 8] ^= 0x10;
      final MP3MetaData lData = fullScanner().scan(SoundTestFiles.file(".mp3", lBroken));
      assertEquals(1, lData.getAudioFrameStats().getNumberOfFramesWithInvalidCRC());
      assertTrue(lData.getProblems().toString().contains("1 frame(s) with an invalid frame CRC"));
   }

   @Test
   public void reportsTruncatedLastFrame() throws Exception
   {
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      final byte[] lCut = Arrays.copyOf(lMp3, lMp3.length - 10);
      final MP3MetaData lData = fullScanner().scan(SoundTestFiles.file(".mp3", lCut));
      // Cutting 10 bytes leaves the last frame incomplete, so 18 of the 19 frames are counted and
      // the problem names the 10 missing bytes.
      assertEquals(18, lData.getAudioFrameStats().getFrameCount());
      assertTrue(lData.getProblems().toString(), lData.getProblems().toString().contains("seems to be truncated: missing 10 bytes"));
   }

   @Test
   public void reportsFalseSyncInsideTag() throws Exception
   {
      // a title holding the bytes of an MPEG 1 layer III header, not unsynchronized
      final String lSync = new String(new byte[] {(byte)0xFF, (byte)0xFB, (byte)0x90, 0x44}, StandardCharsets.ISO_8859_1);
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.id3v2Tag(ID3v2Specs.V3, "x" + lSync + "y"),
         SoundTestFiles.resource("tone.mp3"));
      // The sync bytes inside the tag must be reported as one false sync, while the audio after
      // the tag is still found with all 19 frames.
      final MP3MetaData lData = fullScanner().scan(lFile);
      assertTrue(lData.getProblems().toString(), lData.getProblems().toString().contains("1 false syncs"));
      assertNotNull(lData.getAudioData());
      assertEquals(19, lData.getAudioFrameStats().getFrameCount());
   }

   @Test
   public void scansAudioAfterRiffWrapperEndingInPadding() throws Exception
   {
      // a RIFF WAVE whose data chunk holds tone.mp3 and 64 zero bytes, then tone.mp3 again after it
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      // Header size 20 = "RIFF" and its size field (8), "WAVE" (4), "data" and its size field (8);
      // the 64 trailing bytes stay zero because allocate zero-fills.
      final ByteBuffer lRiff = ByteBuffer.allocate(20 + lMp3.length + 64).order(ByteOrder.LITTLE_ENDIAN);
      // The RIFF size counts everything after its first 8 bytes: 4 + 8 + MP3 length + 64.
      lRiff.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(12 + lMp3.length + 64);
      lRiff.put("WAVEdata".getBytes(StandardCharsets.US_ASCII)).putInt(lMp3.length + 64).put(lMp3);
      // The second copy of tone.mp3 after the padding must be reported as a separate audio block.
      final MP3MetaData lData = fullScanner().scan(SoundTestFiles.file(".mp3", lRiff.array(), lMp3));
      assertTrue(lData.getProblems().toString(), lData.getProblems().toString().contains("found separate MPEG audio blocks"));
   }

   @Test
   public void readsId3v24FrameWithDataLengthIndicator() throws Exception
   {
      // TIT2 has only the data length indicator flag: four indicator bytes come before its text
      final byte[] lTag = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 37,
         'T', 'I', 'T', '2', 0, 0, 0, 10, 0, 0x01, 0, 0, 0, 6, 3, 'T', 'i', 't', 'l', 'e',
         'T', 'P', 'E', '1', 0, 0, 0, 7, 0, 0, 3, 'A', 'r', 't', 'i', 's', 't'};
      // Only the tag is checked; tone.mp3 follows so that the scan finds audio after it.
      final ID3v2Tag lRead = fullScanner().scan(SoundTestFiles.file(".mp3", lTag, SoundTestFiles.resource("tone.mp3")))
         .getID3v2HeaderTag();
      assertEquals("Title", lRead.getFrameText(ID3v2FrameMeaning.TIT2));
      assertEquals("Artist", lRead.getFrameText(ID3v2FrameMeaning.TPE1));
   }

   @Test
   public void readsId3v24TagWithExtendedHeader() throws Exception
   {
      // extended header with CRC (length byte 5) and restrictions (length byte 1)
      final byte[] lTag = {'I', 'D', '3', 4, 0, 0x40, 0, 0, 0, 30,
         0, 0, 0, 14, 1, 0x30, 5, 0, 0, 0, 0, 0, 1, 0x20,
         'T', 'I', 'T', '2', 0, 0, 0, 6, 0, 0, 3, 'T', 'i', 't', 'l', 'e'};
      final MP3MetaData lData = fullScanner().scan(SoundTestFiles.file(".mp3", lTag, SoundTestFiles.resource("tone.mp3")));
      assertEquals("Title", lData.getID3v2HeaderTag().getFrameText(ID3v2FrameMeaning.TIT2));
      // The restriction byte is read from the extended header, which the scanner must skip to
      // reach the TIT2 frame.
      assertEquals(ID3v2TagExtendedHeader4.TEXT_ENCODING_ONLY_ISO88591_OR_UTF8,
         ((ID3v2TagExtendedHeader4)lData.getID3v2HeaderTag().getExtendedHeader()).getTextEncodingRestrictions());
   }
}
