package net.brirodor.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.data.DataRange;
import net.brirodor.sound.riff.RIFFWaveFormat;
import net.brirodor.sound.wav.AudioSampleProviderWav;
import net.brirodor.sound.wav.WavTestData;

/**
 * Plays, pauses, seeks and stops a short WAVE source through AudioPlayer; the output line is the discarding mixer
 * of stubs/ (net.brirodor.stubs.sound.DiscardingMixerProvider), which plays at the format's pace.
 */
public class AudioPlayerTest
{
   private static final int RATE = 8000;
   /**
    * 16000 samples at 8000 Hz play for 2 s.
    */
   private static final int SAMPLES = 16000;

   /** A 2 s stereo 16-bit source (longer than the line's buffer, so a seek while paused still matters). */
   private static AudioSampleProvider source() throws Exception
   {
      // Sample data follows the 44-byte header: 16000 samples × 2 channels × 2 bytes = 64000
      // bytes.
      final byte[] lWave = WavTestData.stereo16(SAMPLES, RATE);
      final RIFFWaveFormat lFormat = new RIFFWaveFormat(true, RATE, RIFFWaveFormat.SampleSize.BPS_16);
      return new AudioSampleProviderWav(lFormat.createAudioSampleFormat(), AudioSampleType.INT_16,
         new DataAccessImplMemory(lWave, DataRange.startWithLength(44, SAMPLES * 4)));
   }

   /** Waits up to 3 s until pEvents holds pType. */
   private static void await(List<AudioPlayerEventType> pEvents, AudioPlayerEventType pType) throws Exception
   {
      // 300 checks 10 ms apart give up after about 3 s.
      for (int i = 0; i < 300 && !pEvents.contains(pType); i++)
      {
         Thread.sleep(10);
      }
      assertTrue(pEvents + " lacks " + pType, pEvents.contains(pType));
   }

   @Test
   public void playsPausesSeeksAndEnds() throws Exception
   {
      final AudioPlayer lPlayer = new AudioPlayer();
      // Events arrive on the playback thread while the test reads them.
      final List<AudioPlayerEventType> lEvents = new CopyOnWriteArrayList<>();
      lPlayer.addAudioPlayerListener(pEvent -> lEvents.add(pEvent.getType()));
      assertTrue(lPlayer.open(source()));
      assertTrue(lPlayer.isStopped());

      lPlayer.startPlayback();
      assertTrue(lPlayer.isPlaying());
      Thread.sleep(150);
      lPlayer.pausePlayback();
      assertTrue(lPlayer.isPaused());
      // 150 ms at 8000 Hz is 1200 samples; the bounds leave room for timing.
      final int lPaused = lPlayer.getCurrentlyPlayingSample();
      // about 150 ms of 8000 Hz have been played
      assertTrue("at " + lPaused, lPaused > 400 && lPaused < 2500);
      Thread.sleep(100);
      // A paused player does not move on.
      assertEquals(lPaused, lPlayer.getCurrentlyPlayingSample());

      // The seek happens while paused and leaves 16000 − 12000 = 4000 samples.
      lPlayer.seekToSampleIndex(12000);
      assertEquals(12000, lPlayer.getCurrentlyPlayingSample());
      final long lResumed = System.nanoTime();
      lPlayer.startPlayback();
      await(lEvents, AudioPlayerEventType.STOPPED);
      // the rest after the seek (4000 samples, 500 ms) takes its time, not the whole source
      final long lMillis = (System.nanoTime() - lResumed) / 1000000;
      assertTrue(lMillis + " ms", lMillis >= 400 && lMillis < 1500);
      // Resuming after a pause reports RESUMED, not STARTED, and the seek reports no event.
      assertEquals(List.of(AudioPlayerEventType.OPENED, AudioPlayerEventType.STARTED, AudioPlayerEventType.PAUSED,
         AudioPlayerEventType.RESUMED, AudioPlayerEventType.STOPPED), lEvents);
      lPlayer.close();
      assertEquals(AudioPlayerEventType.CLOSED, lEvents.get(lEvents.size() - 1));
   }

   @Test
   public void stopsRunningPlayback() throws Exception
   {
      final AudioPlayer lPlayer = new AudioPlayer();
      final List<AudioPlayerEventType> lEvents = new CopyOnWriteArrayList<>();
      lPlayer.addAudioPlayerListener(pEvent -> lEvents.add(pEvent.getType()));
      assertTrue(lPlayer.open(source()));
      lPlayer.startPlayback();
      Thread.sleep(100);
      lPlayer.stopPlayback();
      assertTrue(lPlayer.isStopped());
      Thread.sleep(100);
      // one STOPPED only: the playback thread ends without a second one
      assertEquals(List.of(AudioPlayerEventType.OPENED, AudioPlayerEventType.STARTED, AudioPlayerEventType.STOPPED),
         lEvents);
      lPlayer.close();
   }

   @Test
   public void closeDuringPlaybackLeavesThePlayerClosed() throws Exception
   {
      final AudioPlayer lPlayer = new AudioPlayer();
      final List<AudioPlayerEventType> lEvents = new CopyOnWriteArrayList<>();
      lPlayer.addAudioPlayerListener(pEvent -> lEvents.add(pEvent.getType()));
      assertTrue(lPlayer.open(source()));
      lPlayer.startPlayback();
      Thread.sleep(100);
      lPlayer.close();
      Thread.sleep(200);
      // the playback thread ends without reopening the player or reporting a stop after the close
      assertFalse(lPlayer.isOpen());
      assertEquals(List.of(AudioPlayerEventType.OPENED, AudioPlayerEventType.STARTED, AudioPlayerEventType.STOPPED,
         AudioPlayerEventType.CLOSED), lEvents);
   }
}
