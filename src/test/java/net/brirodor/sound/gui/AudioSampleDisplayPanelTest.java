/*
 * Decodes tone.mp3 into float samples, shows them in a 400×160 AudioSampleDisplayPanel and paints
 * the panel into an off-screen image. It then counts the pixels of one exact color in a column
 * range. The counts show the default green wave, the red cursor line, that a source change
 * replaces a cached drawing, and that a setup made in AudioSampleDisplaySetupPanel recolors the
 * wave.
 */
package net.brirodor.sound.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.mp3.MP3Scanner;
import net.brirodor.sound.mp3.SoundTestFiles;
import net.brirodor.sound.mp3.decoder.AudioSampleProviderMP3;
import net.brirodor.sound.riff.RIFFWaveFormat;
import net.brirodor.sound.wav.AudioSampleProviderWav;

/**
 * Draws the samples of tone.mp3 in AudioSampleDisplayPanel and changes its colors with AudioSampleDisplaySetupPanel.
 */
public class AudioSampleDisplayPanelTest
{
   private static AudioSampleDisplayPanel display() throws Exception
   {
      // The MP3 is scanned in full, with a sample seek table, and the scan result feeds
      // AudioSampleProviderMP3.
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setBuildSampleSeekTable(true);
      final AudioSampleDisplayPanel lPanel = new AudioSampleDisplayPanel();
      // The size must be set before painting: count builds its image from getWidth and getHeight,
      // and BufferedImage rejects a width or height of 0.
      lPanel.setSize(400, 160);
      lPanel.doLayout();
      lPanel.setAudioProvider(new AudioSampleProviderMP3(lScanner.scan(lFile), AudioSampleType.FLOAT_32,
         new DataAccessImplFile(lFile)));
      return lPanel;
   }

   /** Paints pPanel and counts its pixels of pColor in the columns pFromX to pToX. */
   private static int count(AudioSampleDisplayPanel pPanel, Color pColor, int pFromX, int pToX)
   {
      final BufferedImage lImage = new BufferedImage(pPanel.getWidth(), pPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
      final Graphics2D lGraphics = lImage.createGraphics();
      // Paints straight into the image, with no window on screen.
      pPanel.paint(lGraphics);
      lGraphics.dispose();
      int lCount = 0;
      for (int x = pFromX; x < pToX; x++)
      {
         for (int y = 0; y < lImage.getHeight(); y++)
         {
            // Only exact color matches count, so blended edge pixels in other shades are not
            // counted. pToX is exclusive.
            lCount += lImage.getRGB(x, y) == pColor.getRGB() ? 1 : 0;
         }
      }
      return lCount;
   }

   @Test
   public void drawsTheWaveAndTheCursor() throws Exception
   {
      final AudioSampleDisplayPanel lPanel = display();
      lPanel.setSamplesPerFrame(100);
      // the sine wave is drawn in the foreground color, across the whole width
      assertTrue(count(lPanel, Color.GREEN, 0, 400) >= 300);
      assertTrue(count(lPanel, Color.GREEN, 300, 400) > 50);
      assertEquals(0, count(lPanel, Color.RED, 0, 400));
      // Puts the cursor at the sample under pixel 200. With 160 rows, columns 199 to 201 hold 480
      // pixels, and over 100 of them must be red.
      lPanel.setCursorPosInSamples(lPanel.getSampleAtPixel(200));
      assertTrue(count(lPanel, Color.RED, 199, 202) > 100);
   }

   /** One second of mono silence at 8000 Hz. */
   private static AudioSampleProviderWav silence()
   {
      // 8000 × 2 zero bytes hold 8000 mono 16-bit samples, one second at 8000 Hz.
      return new AudioSampleProviderWav(new RIFFWaveFormat(false, 8000, RIFFWaveFormat.SampleSize.BPS_16).createAudioSampleFormat(),
         AudioSampleType.FLOAT_32, new DataAccessImplMemory(new byte[8000 * 2]));
   }

   @Test
   public void drawsTheNewSourceAfterAChange() throws Exception
   {
      final AudioSampleDisplayPanel lPanel = display();
      // three samples a pixel, so the samples are drawn through the cache image
      final AudioSampleDisplaySetup lSetup = lPanel.getSetup().duplicate();
      lSetup.setSampleGapPixelDist(-2);
      lPanel.setSetup(lSetup);
      // The first paint draws the tone, before the source is swapped.
      count(lPanel, Color.GREEN, 0, 400);
      lPanel.setAudioProvider(silence());
      // A fresh panel with the same setup and the same silence gives the reference count. An equal
      // count means no part of the tone drawn earlier remains.
      final AudioSampleDisplayPanel lSilent = new AudioSampleDisplayPanel();
      lSilent.setSetup(lSetup);
      lSilent.setSize(400, 160);
      lSilent.doLayout();
      lSilent.setAudioProvider(silence());
      // the silence is drawn, not the tone painted before
      assertEquals(count(lSilent, Color.GREEN, 0, 400), count(lPanel, Color.GREEN, 0, 400));
   }

   @Test
   public void takesTheSettingsOfTheSetupPanel() throws Exception
   {
      final AudioSampleDisplayPanel lPanel = display();
      final AudioSampleDisplaySetupPanel lSetupPanel = new AudioSampleDisplaySetupPanel();
      GuiTexts.assertNoKeys(lSetupPanel);
      assertTrue(GuiTexts.of(lSetupPanel).containsAll(List.of("Foreground color:", "Lines connecting the samples")));
      final AtomicInteger lChanges = new AtomicInteger();
      lSetupPanel.addChangeListener(pEvent -> lChanges.incrementAndGet());

      final AudioSampleDisplaySetup lSetup = lPanel.getSetup().duplicate();
      lSetup.setForegroundColor(Color.BLUE);
      lSetupPanel.setSetup(lSetup);
      // Handing a setup to the setup panel fires one change event.
      assertEquals(1, lChanges.get());
      lPanel.setSetup(lSetupPanel.getSetup());
      assertTrue(count(lPanel, Color.BLUE, 0, 400) >= 300);
      // The blue setup replaces the green foreground; no green pixel is left.
      assertEquals(0, count(lPanel, Color.GREEN, 0, 400));
   }
}
