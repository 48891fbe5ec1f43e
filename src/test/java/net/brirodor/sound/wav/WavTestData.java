package net.brirodor.sound.wav;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.brirodor.sound.riff.RIFFWaveFormat;

/**
 * Small WAVE files made in the tests: 16-bit stereo, left channel counting up, right channel counting down.
 */
public final class WavTestData
{
   /**
    * Holder of static helpers only; not meant to be instantiated.
    */
   private WavTestData()
   {
   }

   /** Value of sample pIndex on the left channel (the right one holds its negation). */
   public static short left(int pIndex)
   {
      // Steps of 7 from -1000 stay within short range up to index 4823; index 0 gives -1000, index
      // 2 gives -986.
      return (short)(pIndex * 7 - 1000);
   }

   /** A WAVE file of pSamples stereo 16-bit samples at pRate Hz, followed by a LIST chunk. */
   public static byte[] stereo16(int pSamples, int pRate) throws IOException
   {
      final ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
      final DataOutputStream lOut = new DataOutputStream(lBytes);
      // Data size in bytes is pSamples * 4, two channels of two bytes each: 100 samples give 400
      // bytes.
      new RIFFWaveFormat(true, pRate, RIFFWaveFormat.SampleSize.BPS_16).writeSimpleWaveHeader(lOut, pSamples * 4);
      for (int i = 0; i < pSamples; i++)
      {
         writeLE(lOut, left(i));
         writeLE(lOut, (short)-left(i));
      }
      lOut.flush();
      return lBytes.toByteArray();
   }

   private static void writeLE(DataOutputStream pOut, short pValue) throws IOException
   {
      // WAVE data is little-endian but DataOutputStream writes big-endian, so the low byte is
      // written first by hand.
      pOut.write(pValue & 0xFF);
      pOut.write((pValue >> 8) & 0xFF);
   }
}
