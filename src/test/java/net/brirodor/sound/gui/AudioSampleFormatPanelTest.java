/*
 * Writes 0.1 s of stereo 16-bit WAVE data to a temporary file, reads it through
 * AudioSampleProviderWav and shows its format in an AudioSampleFormatPanel. Before setFormat the
 * channel field holds "-"; after setFormat and setCursorPos every value field must hold the
 * expected text and no resource key.
 */
package net.brirodor.sound.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;

import net.brirodor.sound.AudioSampleProvider;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataRange;
import net.brirodor.sound.mp3.SoundTestFiles;
import net.brirodor.sound.riff.RIFFWaveFormat;
import net.brirodor.sound.wav.AudioSampleProviderWav;
import net.brirodor.sound.wav.WavTestData;

/**
 * Shows the format, length and positions of a WAVE file in AudioSampleFormatPanel.
 */
public class AudioSampleFormatPanelTest
{
   /** The text shown after the label pLabel (its value field). */
   private static String value(AudioSampleFormatPanel pPanel, String pLabel)
   {
      // GuiTexts.of lists texts in tree order, so the value field's text comes right after its
      // label's text.
      final List<String> lTexts = GuiTexts.of(pPanel);
      return lTexts.get(lTexts.indexOf(pLabel) + 1);
   }

   @Test
   public void showsFormatLengthAndPositions() throws Exception
   {
      // 800 stereo 16-bit samples at 8000 Hz: 0.1 s
      final File lFile = SoundTestFiles.file(".wav", WavTestData.stereo16(800, 8000));
      final RIFFWaveFormat lFormat = new RIFFWaveFormat(true, 8000, RIFFWaveFormat.SampleSize.BPS_16);
      // The data range starts at byte 44 and spans 800 * 4 = 3200 bytes: 800 frames of 2 channels
      // of 2 bytes each.
      final AudioSampleProvider lProvider = new AudioSampleProviderWav(lFormat.createAudioSampleFormat(), AudioSampleType.INT_16,
         new DataAccessImplFile(new RandomAccessFile(lFile, "r"), DataRange.startWithLength(44, 800 * 4)));
      final AudioSampleFormatPanel lPanel = new AudioSampleFormatPanel();
      assertEquals("-", value(lPanel, "Channels:"));

      lPanel.setFormat(lProvider.getSourceFormat(), "playing", lProvider);
      // Cursor index 99 is shown as sample "100", and its time is 99 / 8000 = 0.012375 s.
      lPanel.setCursorPos(99);
      GuiTexts.assertNoKeys(lPanel);
      assertEquals("2", value(lPanel, "Channels:"));
      assertEquals("16 bits", value(lPanel, "Sample size:"));
      assertEquals("8000 Hz", value(lPanel, "Sample rate:"));
      assertEquals("playing", value(lPanel, "Status:"));
      assertEquals("800 per channel", value(lPanel, "Samples:"));
      // 800 samples per channel / 8000 Hz = 0.1 s.
      assertEquals("00:00:00.100000", value(lPanel, "Duration:"));
      assertEquals("100", value(lPanel, "Sample at cursor:"));
      assertEquals("00:00:00.012375", value(lPanel, "Time at cursor:"));
   }
}
