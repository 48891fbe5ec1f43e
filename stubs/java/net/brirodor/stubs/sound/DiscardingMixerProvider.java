/*
 * Stand-in for a sound device (these machines have none): a Java Sound mixer whose SourceDataLine takes the
 * samples and discards them at the pace of the line's format, so net.brirodor.sound.AudioPlayer can play, pause,
 * seek and stop here. Registered through stubs/resources/META-INF/services/javax.sound.sampled.spi.MixerProvider;
 * it is used whenever its classes are on the class path (tests: target/test-classes), nothing to start.
 */
package net.brirodor.stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provides the single discarding mixer.
 */
public final class DiscardingMixerProvider extends MixerProvider
{
   /** Description of the discarding mixer. */
   static final Mixer.Info INFO = new Mixer.Info("Discarding mixer", "brirodor stubs",
      "Takes samples and discards them at the format's pace", "1.0") { };

   private static final DiscardingMixer MIXER = new DiscardingMixer();

   @Override
   public Mixer.Info[] getMixerInfo()
   {
      return new Mixer.Info[] {INFO};
   }

   @Override
   public Mixer getMixer(Mixer.Info pInfo)
   {
      if (pInfo == null || pInfo == INFO)
      {
         return MIXER;
      }
      throw new IllegalArgumentException("unknown mixer: " + pInfo);
   }

   /**
    * Base of the mixer and its lines: open state and listeners.
    */
   abstract static class LineBase implements Line
   {
      private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
      private volatile boolean open;

      /** Sets the open state and tells the listeners. */
      final void setOpen(boolean pOpen)
      {
         if (open != pOpen)
         {
            open = pOpen;
            fire(pOpen ? LineEvent.Type.OPEN : LineEvent.Type.CLOSE, 0);
         }
      }

      /** Tells the listeners of an event. */
      final void fire(LineEvent.Type pType, long pPosition)
      {
         for (LineListener lListener : listeners)
         {
            lListener.update(new LineEvent(this, pType, pPosition));
         }
      }

      @Override
      public void open() throws LineUnavailableException
      {
         setOpen(true);
      }

      @Override
      public void close()
      {
         setOpen(false);
      }

      @Override
      public boolean isOpen()
      {
         return open;
      }

      @Override
      public Control[] getControls()
      {
         return new Control[0];
      }

      @Override
      public boolean isControlSupported(Control.Type pType)
      {
         return false;
      }

      @Override
      public Control getControl(Control.Type pType)
      {
         throw new IllegalArgumentException("no controls: " + pType);
      }

      @Override
      public void addLineListener(LineListener pListener)
      {
         listeners.add(pListener);
      }

      @Override
      public void removeLineListener(LineListener pListener)
      {
         listeners.remove(pListener);
      }
   }

   /**
    * Mixer that hands out discarding source lines for any PCM format.
    */
   static final class DiscardingMixer extends LineBase implements Mixer
   {
      private static final AudioFormat[] FORMATS =
      {
         new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
         new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true),
         new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
         new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false),
         new AudioFormat(AudioFormat.Encoding.PCM_FLOAT, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, true)
      };
      private static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, FORMATS,
         AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

      @Override
      public Line.Info getLineInfo()
      {
         return new Line.Info(Mixer.class);
      }

      @Override
      public Mixer.Info getMixerInfo()
      {
         return INFO;
      }

      @Override
      public Line.Info[] getSourceLineInfo()
      {
         return new Line.Info[] {SOURCE_INFO};
      }

      @Override
      public Line.Info[] getTargetLineInfo()
      {
         return new Line.Info[0];
      }

      @Override
      public Line.Info[] getSourceLineInfo(Line.Info pInfo)
      {
         return isLineSupported(pInfo) ? getSourceLineInfo() : new Line.Info[0];
      }

      @Override
      public Line.Info[] getTargetLineInfo(Line.Info pInfo)
      {
         return new Line.Info[0];
      }

      @Override
      public boolean isLineSupported(Line.Info pInfo)
      {
         return pInfo.matches(SOURCE_INFO);
      }

      @Override
      public Line getLine(Line.Info pInfo) throws LineUnavailableException
      {
         if (!isLineSupported(pInfo))
         {
            throw new IllegalArgumentException("line not supported: " + pInfo);
         }
         AudioFormat lFormat = null;
         if (pInfo instanceof DataLine.Info && ((DataLine.Info)pInfo).getFormats().length > 0)
         {
            lFormat = ((DataLine.Info)pInfo).getFormats()[0];
         }
         return new DiscardingLine(lFormat == null ? new AudioFormat(44100f, 16, 2, true, false) : lFormat);
      }

      @Override
      public int getMaxLines(Line.Info pInfo)
      {
         return isLineSupported(pInfo) ? AudioSystem.NOT_SPECIFIED : 0;
      }

      /**
       * Returns no lines even while lines handed out by getLine are open, whereas the Mixer
       * interface describes this as the set of source lines currently open on the mixer.
       */
      @Override
      public Line[] getSourceLines()
      {
         return new Line[0];
      }

      @Override
      public Line[] getTargetLines()
      {
         return new Line[0];
      }

      /**
       * Any call throws, even with an empty or single-line array.
       */
      @Override
      public void synchronize(Line[] pLines, boolean pMaintainSync)
      {
         throw new IllegalArgumentException("synchronization not supported");
      }

      @Override
      public void unsynchronize(Line[] pLines)
      {
         throw new IllegalArgumentException("synchronization not supported");
      }

      @Override
      public boolean isSynchronizationSupported(Line[] pLines, boolean pMaintainSync)
      {
         return false;
      }
   }

   /**
    * Source line with a buffer that empties at the format's byte rate while the line runs; written bytes are
    * dropped when they are "played".
    */
   static final class DiscardingLine extends LineBase implements SourceDataLine
   {
      private AudioFormat format;
      private int bufferSize;
      /** Bytes written since open. */
      private long written;
      /** Bytes played before the current run. */
      private long playedBase;
      /** Start of the current run (System.nanoTime), or -1 while stopped. */
      private long runStart = -1;

      DiscardingLine(AudioFormat pFormat)
      {
         format = pFormat;
      }

      /** Bytes per second of the format. */
      private double byteRate()
      {
         return format.getFrameRate() * format.getFrameSize();
      }

      /** Bytes played so far: the clock of the current run, at most what was written, in whole frames. */
      private synchronized long played()
      {
         long lPlayed = playedBase;
         if (runStart >= 0)
         {
            lPlayed += (long)((System.nanoTime() - runStart) / 1e9 * byteRate());
         }
         lPlayed = Math.min(lPlayed, written);
         return lPlayed - lPlayed % Math.max(1, format.getFrameSize());
      }

      @Override
      public synchronized void open(AudioFormat pFormat, int pBufferSize) throws LineUnavailableException
      {
         format = pFormat;
         final int lFrame = Math.max(1, pFormat.getFrameSize());
         bufferSize = Math.max(lFrame, pBufferSize - pBufferSize % lFrame);
         written = 0;
         playedBase = 0;
         runStart = -1;
         setOpen(true);
      }

      @Override
      public void open(AudioFormat pFormat) throws LineUnavailableException
      {
         open(pFormat, (int)Math.max(pFormat.getFrameSize(), byteRate() / 2));
      }

      @Override
      public void open() throws LineUnavailableException
      {
         open(format);
      }

      @Override
      public void close()
      {
         stop();
         setOpen(false);
      }

      /** Writes pLen bytes, waiting while the buffer is full and the line runs; returns the bytes taken. */
      @Override
      public int write(byte[] pData, int pOffset, int pLen)
      {
         int lDone = 0;
         while (lDone < pLen && isOpen())
         {
            final int lFree;
            synchronized (this)
            {
               lFree = (int)Math.min(pLen - lDone, bufferSize - (written - played()));
               if (lFree > 0)
               {
                  written += lFree;
                  lDone += lFree;
                  continue;
               }
               // When the buffer is full and the line is stopped, write returns the count taken so
               // far; a SourceDataLine as specified keeps blocking until all requested bytes are
               // written. There is also no check that pLen is a whole number of frames, which
               // SourceDataLine answers with IllegalArgumentException.
               if (runStart < 0)
               {
                  break;
               }
            }
            pause();
         }
         return lDone;
      }

      /** Waits a few milliseconds for the buffer to empty. */
      private static void pause()
      {
         try
         {
            Thread.sleep(5);
         }
         catch (InterruptedException e)
         {
            Thread.currentThread().interrupt();
         }
      }

      @Override
      public void drain()
      {
         while (isRunning() && played() < written)
         {
            pause();
         }
      }

      @Override
      public synchronized void flush()
      {
         written = played();
         if (runStart >= 0)
         {
            playedBase = written;
            runStart = System.nanoTime();
         }
      }

      @Override
      public void start()
      {
         synchronized (this)
         {
            if (runStart >= 0)
            {
               return;
            }
            runStart = System.nanoTime();
         }
         fire(LineEvent.Type.START, getLongFramePosition());
      }

      @Override
      public void stop()
      {
         synchronized (this)
         {
            if (runStart < 0)
            {
               return;
            }
            playedBase = played();
            runStart = -1;
         }
         fire(LineEvent.Type.STOP, getLongFramePosition());
      }

      @Override
      public synchronized boolean isRunning()
      {
         return runStart >= 0;
      }

      @Override
      public synchronized boolean isActive()
      {
         return runStart >= 0 && played() < written;
      }

      @Override
      public synchronized AudioFormat getFormat()
      {
         return format;
      }

      @Override
      public synchronized int getBufferSize()
      {
         return bufferSize;
      }

      @Override
      public synchronized int available()
      {
         return (int)(bufferSize - (written - played()));
      }

      @Override
      public int getFramePosition()
      {
         return (int)getLongFramePosition();
      }

      @Override
      public long getLongFramePosition()
      {
         return played() / Math.max(1, format.getFrameSize());
      }

      @Override
      public long getMicrosecondPosition()
      {
         return (long)(getLongFramePosition() * 1e6 / format.getFrameRate());
      }

      @Override
      public float getLevel()
      {
         return AudioSystem.NOT_SPECIFIED;
      }

      @Override
      public Line.Info getLineInfo()
      {
         return new DataLine.Info(SourceDataLine.class, format);
      }
   }
}
