package net.brirodor.sound.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import net.brirodor.sound.data.DataAccessImplMemory;

/**
 * Reads MPEG audio frame headers: too few bytes, and a frame that does not fit the hint.
 */
public class MPEGAudioFrameHeaderTest
{
   /** Non-frame bytes (reserved layer, bad bit rate, reserved sample rate), then tone.mp3 at offset 12. */
   private static byte[] data() throws Exception
   {
      final byte[] lJunk = {(byte)0xFF, (byte)0xE0, 0, 0, (byte)0xFF, (byte)0xFB, (byte)0xF0, 0,
         (byte)0xFF, (byte)0xFB, (byte)0x9C, 0};
      // Frames of tone.mp3 are MPEG 2 layer III at 22050 Hz mono, 208 bytes each: 72 * 64000 /
      // 22050 rounds down to 208.
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      final byte[] lData = new byte[lJunk.length + lMp3.length];
      System.arraycopy(lJunk, 0, lData, 0, lJunk.length);
      System.arraycopy(lMp3, 0, lData, lJunk.length, lMp3.length);
      return lData;
   }

   @Test
   public void findsNoFrameWithinTooFewBytes() throws Exception
   {
      final MPEGAudioFrameHeader lHeader = new MPEGAudioFrameHeader();
      final DataAccessImplMemory lAccess = new DataAccessImplMemory(data());
      // Every header in bytes 0 to 11 is junk and the first real frame starts at 12, so neither of
      // these calls may find a frame.
      lHeader.readFrom(lAccess, 0, 11, null, null);
      assertFalse(lHeader.isValid());
      lHeader.readFrom(lAccess, 4, 0, null, null);
      assertFalse(lHeader.isValid());
      // fewer than 4 bytes left
      lHeader.readFrom(new DataAccessImplMemory(new byte[] {(byte)0xFF, (byte)0xF3, 0x40}), 0, -1, null, null);
      assertFalse(lHeader.isValid());
   }

   @Test
   public void rejectsFrameIncompatibleWithHint() throws Exception
   {
      final DataAccessImplMemory lAccess = new DataAccessImplMemory(data());
      final MPEGAudioFrameHeader lHint = new MPEGAudioFrameHeader();
      // MPEG 1 layer III, 44100 Hz stereo
      lHint.readFrom(new DataAccessImplMemory(new byte[] {(byte)0xFF, (byte)0xFB, (byte)0x90, 0x44}), 0, 0, null, null);
      assertTrue(lHint.isValid());
      // 417 bytes is a 44100 Hz stereo frame size, unlike the 208-byte frames of tone.mp3.
      assertEquals(417, lHint.getFrameSize());
      final MPEGAudioFrameHeader lHeader = new MPEGAudioFrameHeader();
      // A real frame sits at offset 12, but its version, sample rate and channels differ from the
      // hint's, so it must be rejected.
      lHeader.readFrom(lAccess, 12, 0, null, lHint);
      assertFalse(lHeader.isValid());
   }
}
