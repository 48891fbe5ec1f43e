/*
 * Writes a 1000-sample stereo 16-bit WAVE file at 8000 Hz to a temporary file, finds its format
 * and data chunks with RIFFScanner and reads the data chunk through AudioSampleProviderWav. The
 * tests check sample counts, duration, repeated reads up to the end, seeking, conversion to 32-bit
 * float and full-scale float input converted to 16-bit integers. Expected values come from
 * WavTestData.left, whose right channel holds the negation.
 */
package net.brirodor.sound.wav;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;

import net.brirodor.sound.AudioSampleData;
import net.brirodor.sound.AudioSampleFormatImpl;
import net.brirodor.sound.AudioSampleKind;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.riff.RIFFChunk;
import net.brirodor.sound.riff.RIFFChunkId;
import net.brirodor.sound.riff.RIFFScanner;
import net.brirodor.sound.riff.RIFFType;
import net.brirodor.sound.riff.RIFFWaveFormat;

/**
 * Decodes a WAVE file's data chunk to PCM samples and seeks in it.
 */
public class AudioSampleProviderWavTest
{
   /** Opens the data chunk of a 1000-sample stereo file found by the RIFF scanner. */
   private static AudioSampleProviderWav open(AudioSampleType pType) throws Exception
   {
      final File lFile = File.createTempFile("tone", ".wav");
      lFile.deleteOnExit();
      Files.write(lFile.toPath(), WavTestData.stereo16(1000, 8000));
      final RIFFType lRiff = new RIFFScanner().scan(lFile);
      final RIFFWaveFormat lFormat = (RIFFWaveFormat)lRiff.findChild(RIFFChunkId.CHUNK_FMT);
      final RIFFChunk lData = lRiff.findChild(RIFFChunkId.CHUNK_DATA);
      // The provider sees only the data chunk's byte range of the file, so sample 0 is the first
      // byte after the header.
      return new AudioSampleProviderWav(lFormat.createAudioSampleFormat(), pType,
         new DataAccessImplFile(new RandomAccessFile(lFile, "r"), lData.getDataRange()));
   }

   @Test
   public void decodesInt16Samples() throws Exception
   {
      final AudioSampleProviderWav lProvider = open(AudioSampleType.INT_16);
      assertEquals(1000, lProvider.getTotalSampleCount());
      // 1000 samples / 8000 Hz = 0.125 s.
      assertEquals(0.125, lProvider.getTotalDurationInSeconds(), 1e-9);
      final AudioSampleData lData = lProvider.allocateBuffer(600);
      assertEquals(600, lProvider.readSamples(lData));
      assertEquals(WavTestData.left(0), lData.getSampleValue(0, 0).intValue());
      // Channel 1 is the right one, holding the negation: sample 599 is -(599 × 7 - 1000) = -3193.
      assertEquals(-WavTestData.left(599), lData.getSampleValue(1, 599).intValue());
      // The second read continues at sample 600, so only 400 remain and buffer slot 399 holds
      // sample 999.
      assertEquals(400, lProvider.readSamples(lData));
      assertEquals(WavTestData.left(999), lData.getSampleValue(0, 399).intValue());
      // At the end a read returns 0 samples.
      assertEquals(0, lProvider.readSamples(lData));
   }

   @Test
   public void decodesFloatSamplesAfterSeek() throws Exception
   {
      final AudioSampleProviderWav lProvider = open(AudioSampleType.FLOAT_32);
      lProvider.seekToSampleIndex(900);
      assertEquals(900, lProvider.getCurrentSampleIndex());
      final AudioSampleData lData = lProvider.allocateBuffer(256);
      // The buffer has room for 256, but after seeking to 900 only 100 samples remain.
      assertEquals(100, lProvider.readSamples(lData));
      // Float output is the 16-bit value divided by 32768: left(900) = 5300, about 0.1617.
      assertEquals(WavTestData.left(900) / 32768.0, lData.getSampleValue(0, 0).doubleValue(), 1e-6);
      assertEquals(1000, lProvider.getCurrentSampleIndex());
   }

   @Test
   public void decodesFullScaleFloatSamplesToInt16WithoutWrapping() throws Exception
   {
      // mono 32-bit float samples +1.0 and -1.0, little endian
      final byte[] lBytes = {0, 0, (byte)0x80, 0x3F, 0, 0, (byte)0x80, (byte)0xBF};
      final AudioSampleProviderWav lProvider = new AudioSampleProviderWav(
         new AudioSampleFormatImpl(1, AudioSampleKind.PCM_FLOAT, 8000, 32), AudioSampleType.INT_16, new DataAccessImplMemory(lBytes));
      final AudioSampleData lData = lProvider.allocateBuffer(2);
      assertEquals(2, lProvider.readSamples(lData));
      // +1.0 times 32768 would not fit a 16-bit integer; it must clamp to 32767 rather than wrap,
      // while -1.0 maps exactly to -32768.
      assertEquals(32767, lData.getSampleValue(0, 0).intValue());
      assertEquals(-32768, lData.getSampleValue(0, 1).intValue());
   }
}
