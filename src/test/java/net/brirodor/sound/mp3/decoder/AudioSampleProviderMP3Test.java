/*
 * Decodes tone.mp3 through AudioSampleProviderMP3, built from an MP3Scanner result and a file
 * access. The tests check that the decoded sample count equals TONE_SAMPLES with the LAME gaps
 * trimmed, that the tone keeps its level, that seeking lands on the asked index, and that the last
 * samples before a trailing ID3v1 tag can be read after a default scan.
 */
package net.brirodor.sound.mp3.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import net.brirodor.sound.AudioSampleData;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MP3Scanner;
import net.brirodor.sound.mp3.SoundTestFiles;

/**
 * Decodes an MP3 file to PCM samples with the LAME gaps trimmed, and seeks in it.
 */
public class AudioSampleProviderMP3Test
{
   /**
    * Each call writes a new temporary file and builds a sample seek table during a full scan
    * before the provider is created.
    */
   private static AudioSampleProviderMP3 open(AudioSampleType pType) throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setBuildSampleSeekTable(true);
      final MP3MetaData lData = lScanner.scan(lFile);
      return new AudioSampleProviderMP3(lData, pType, new DataAccessImplFile(lFile));
   }

   /** Largest absolute value of channel 0 of the first pCount samples. */
   private static double peak(AudioSampleData pData, int pCount)
   {
      double lPeak = 0;
      for (int i = 0; i < pCount; i++)
      {
         // Channel 0 is enough, since tone.mp3 is mono.
         lPeak = Math.max(lPeak, Math.abs(pData.getSampleValue(0, i).doubleValue()));
      }
      return lPeak;
   }

   @Test
   public void decodesAllSamplesWithoutGaps() throws Exception
   {
      final AudioSampleProviderMP3 lProvider = open(AudioSampleType.INT_16);
      assertEquals(1, lProvider.getSourceFormat().getChannelCount());
      assertEquals(22050, lProvider.getSourceFormat().getSampleRateHz());
      assertEquals(SoundTestFiles.TONE_SAMPLES, lProvider.getTotalSampleCount());

      final AudioSampleData lData = lProvider.allocateBuffer(1024);
      int lTotal = 0;
      double lPeak = 0;
      int lRead;
      // readSamples fills at most the buffer's 1024 samples per call; a result of 0 or less ends
      // the loop.
      while ((lRead = lProvider.readSamples(lData)) > 0)
      {
         lTotal += lRead;
         lPeak = Math.max(lPeak, peak(lData, lRead));
      }
      assertEquals(SoundTestFiles.TONE_SAMPLES, lTotal);
      // a sine of amplitude 0.5, give or take the coding loss
      assertEquals(0.5 * 32768, lPeak, 0.1 * 32768);
   }

   @Test
   public void seeksToSample() throws Exception
   {
      final AudioSampleProviderMP3 lProvider = open(AudioSampleType.FLOAT_32);
      // After seeking to 6000, only 8820 - 6000 = 2820 samples remain to be read.
      lProvider.seekToSampleIndex(6000);
      assertEquals(6000, lProvider.getCurrentSampleIndex());
      final AudioSampleData lData = lProvider.allocateBuffer(4096);
      int lTotal = 0;
      int lRead;
      while ((lRead = lProvider.readSamples(lData)) > 0)
      {
         // In FLOAT_32 the tone peaks near 0.5, so every block read after the seek must still
         // carry the tone.
         assertTrue(peak(lData, lRead) > 0.3);
         lTotal += lRead;
      }
      assertEquals(SoundTestFiles.TONE_SAMPLES - 6000, lTotal);
   }

   @Test
   public void decodesLastFrameBeforeID3v1TagAfterDefaultScan() throws Exception
   {
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"), SoundTestFiles.id3v1Tag("Tone", 1, 0));
      // A scanner with default settings is used here, unlike open, and the seek reaches 8720,
      // within the last frame before the ID3v1 tag.
      final AudioSampleProviderMP3 lProvider = new AudioSampleProviderMP3(new MP3Scanner().scan(lFile), AudioSampleType.FLOAT_32,
         new DataAccessImplFile(lFile));
      lProvider.seekToSampleIndex(SoundTestFiles.TONE_SAMPLES - 100);
      final AudioSampleData lData = lProvider.allocateBuffer(100);
      assertEquals(100, lProvider.readSamples(lData));
      assertTrue(peak(lData, 100) > 0.3);
   }
}
