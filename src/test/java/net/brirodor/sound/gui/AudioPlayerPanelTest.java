/*
 * Drives AudioPlayerPanel as a user would. It finds the buttons by tool tip and the time display
 * as the first label, clicks the buttons on the Swing event thread and polls the display until
 * playback reaches the expected state. A separate test paints the fast-forward and fast-backward
 * icons into small transparent images and compares pixels at the two ends of one row.
 */
package net.brirodor.sound.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataRange;
import net.brirodor.sound.mp3.SoundTestFiles;
import net.brirodor.sound.riff.RIFFWaveFormat;
import net.brirodor.sound.wav.AudioSampleProviderWav;
import net.brirodor.sound.wav.WavTestData;

/**
 * Plays a WAVE file with the buttons of AudioPlayerPanel; the sound device is the discarding mixer of stubs/.
 */
public class AudioPlayerPanelTest
{
   /**
    * Searches only the panel's direct children and fails the test when no button has exactly this
    * tool tip.
    */
   private static AbstractButton button(AudioPlayerPanel pPanel, String pToolTip)
   {
      for (Component lChild : pPanel.getComponents())
      {
         if (lChild instanceof AbstractButton && pToolTip.equals(((AbstractButton)lChild).getToolTipText()))
         {
            return (AbstractButton)lChild;
         }
      }
      throw new AssertionError("no button " + pToolTip);
   }

   /**
    * Returns the first label among the direct children, which the tests treat as the play time
    * display.
    */
   private static JLabel timeLabel(AudioPlayerPanel pPanel)
   {
      for (Component lChild : pPanel.getComponents())
      {
         if (lChild instanceof JLabel)
         {
            return (JLabel)lChild;
         }
      }
      throw new AssertionError("no time label");
   }

   /** Waits up to 3 s for pCondition, checked on the event thread. */
   private static void await(String pWhat, BooleanSupplier pCondition) throws Exception
   {
      // A one-element array lets the lambda that runs on the event thread hand its result back to
      // this thread.
      final boolean[] lMet = new boolean[1];
      // At most 300 polls with 10 ms sleeps; the loop ends early once the condition holds.
      for (int i = 0; i < 300 && !lMet[0]; i++)
      {
         Thread.sleep(10);
         SwingUtilities.invokeAndWait(() -> lMet[0] = pCondition.getAsBoolean());
      }
      assertTrue(pWhat, lMet[0]);
   }

   @Test
   public void fastForwardPointsRightAndFastBackwardLeft()
   {
      final JLabel lLabel = new JLabel();
      lLabel.setForeground(Color.BLACK);
      final BufferedImage lForward = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
      // Both icons are painted at 12 pixels into fresh ARGB images, whose pixels start fully
      // transparent with value 0.
      new AudioPlayerIcon(AudioPlayerIconType.FAST_FORWARD, 12).paintIcon(lLabel, lForward.getGraphics(), 0, 0);
      final BufferedImage lBackward = new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB);
      new AudioPlayerIcon(AudioPlayerIconType.FAST_BACKWARD, 12).paintIcon(lLabel, lBackward.getGraphics(), 0, 0);
      // a triangle's base stands at its back, its tip points ahead
      assertTrue(lForward.getRGB(0, 1) != 0);
      assertEquals(0, lForward.getRGB(11, 1));
      assertTrue(lBackward.getRGB(11, 1) != 0);
      assertEquals(0, lBackward.getRGB(0, 1));
   }

   @Test
   public void playsPausesAndStops() throws Exception
   {
      // 2 s of stereo 16-bit samples at 8000 Hz
      final File lFile = SoundTestFiles.file(".wav", WavTestData.stereo16(16000, 8000));
      final RIFFWaveFormat lFormat = new RIFFWaveFormat(true, 8000, RIFFWaveFormat.SampleSize.BPS_16);
      final AudioPlayerPanel lPanel = new AudioPlayerPanel();
      // The sample data start after the first 44 bytes of the file and span 16000 frames × 2
      // channels × 2 bytes = 64000 bytes.
      lPanel.setAudioProvider(new AudioSampleProviderWav(lFormat.createAudioSampleFormat(), AudioSampleType.INT_16,
         new DataAccessImplFile(new RandomAccessFile(lFile, "r"), DataRange.startWithLength(44, 16000 * 4))));
      GuiTexts.assertNoKeys(lPanel);
      assertTrue(GuiTexts.of(lPanel).containsAll(List.of("Play", "Pause", "Stop", "Previous", "Next", "Repeat", "Information")));
      final AbstractButton lPlay = button(lPanel, "Play");
      final AbstractButton lStop = button(lPanel, "Stop");
      final JLabel lTime = timeLabel(lPanel);
      assertEquals("0:00:00.0", lTime.getText());
      assertTrue(lPlay.isEnabled());
      assertFalse(lStop.isEnabled());

      SwingUtilities.invokeAndWait(lPlay::doClick);
      assertTrue(lPanel.getPlayer().isPlaying());
      // The string comparison orders times correctly because every text has the same fixed width,
      // so reaching 0:00:00.2 means at least 0.2 s have played; the buttons then swap their
      // enabled states.
      await("time runs: " + lTime.getText(), () -> lTime.getText().compareTo("0:00:00.2") >= 0 && !lPlay.isEnabled() && lStop.isEnabled());

      SwingUtilities.invokeAndWait(button(lPanel, "Pause")::doClick);
      assertTrue(lPanel.getPlayer().isPaused());
      // Remaining time is the 2 s length minus the paused position; pausing at 0.3 s, for example,
      // shows - 0:00:01.7.
      SwingUtilities.invokeAndWait(() -> lPanel.setDisplayRemainingPlayTime(true));
      assertTrue(lTime.getText(), lTime.getText().matches("- 0:00:01\\.\\d"));

      SwingUtilities.invokeAndWait(lStop::doClick);
      // Stopping returns to the start, so the remaining time is the full 2 s and Play is enabled
      // again.
      await("stopped: " + lTime.getText(), () -> lTime.getText().equals("- 0:00:02.0") && lPlay.isEnabled() && !lStop.isEnabled());
      lPanel.getPlayer().close();
   }
}
