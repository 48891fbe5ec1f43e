/*
 * Builds WAVE files in memory, scans them with RIFFScanner and checks the chunk tree, the fields
 * of the format chunk and the data chunk's byte range. The second test writes a header for an odd
 * data length followed by a pad byte and checks that the scanner reports the declared length
 * without the pad.
 */
package net.brirodor.sound.riff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleKind;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.wav.WavTestData;

/**
 * Scans a RIFF WAVE file into its chunk tree and reads the format chunk.
 */
public class RIFFScannerTest
{
   @Test
   public void scansWaveChunks() throws Exception
   {
      // Ten stereo 16-bit samples take 10 × 4 = 40 data bytes, the length asserted below.
      final byte[] lWave = WavTestData.stereo16(10, 44100);
      final RIFFType lRiff = new RIFFScanner().scan(new DataAccessImplMemory(lWave));
      assertEquals(RIFFChunkId.RIFF, lRiff.getId());
      // Two children: the format chunk and the data chunk.
      assertEquals(2, lRiff.getChildCount());

      final RIFFChunk lFmt = lRiff.findChild(RIFFChunkId.CHUNK_FMT);
      assertTrue(lFmt instanceof RIFFWaveFormat);
      final RIFFWaveFormat lFormat = (RIFFWaveFormat)lFmt;
      assertEquals(RIFFWaveFormat.COMPRESSION_PCM, lFormat.getCompressionCode());
      assertEquals(2, lFormat.getChannelCount());
      assertEquals(44100, lFormat.getSampleRate());
      // Block align 4 is 2 channels × 2 bytes per 16-bit sample.
      assertEquals(4, lFormat.getBlockAlign());
      assertEquals(16, lFormat.getSignificantBitsPerSample());

      final RIFFChunk lData = lRiff.findChild(RIFFChunkId.CHUNK_DATA);
      // 44 = 12 bytes of RIFF header + 8 + 16 for the format chunk + the 8-byte data chunk header.
      assertEquals(44, lData.getDataRange().getStartOffset());
      assertEquals(40, lData.getDataRange().getLength());

      final AudioSampleFormat lSampleFormat = lFormat.createAudioSampleFormat();
      assertEquals(AudioSampleKind.PCM_SIGNED, lSampleFormat.getSampleKind());
      assertEquals(4, lSampleFormat.getSampleSlotBytes());
   }

   @Test
   public void writesOddDataLengthWithoutPadByte() throws Exception
   {
      final ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
      final DataOutputStream lOut = new DataOutputStream(lBytes);
      // The header declares 3 data bytes; the fourth byte written is only padding to an even chunk
      // size.
      new RIFFWaveFormat(false, 8000, RIFFWaveFormat.SampleSize.BPS_8).writeSimpleWaveHeader(lOut, 3);
      lOut.write(new byte[] {1, 2, 3, 0}); // three samples and the pad byte
      final RIFFType lRiff = new RIFFScanner().scan(new DataAccessImplMemory(lBytes.toByteArray()));
      // The pad byte is not part of the data range: 3, not 4.
      assertEquals(3, lRiff.findChild(RIFFChunkId.CHUNK_DATA).getDataRange().getLength());
   }
}
