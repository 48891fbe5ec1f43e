package net.brirodor.sound.wav;

import java.io.DataInput;
import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleDecoderBaseInt8;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.util.LittleEndianDataInput;

/**
 * RIFF WAV to 8-bit byte audio sample decoder.
 */
public final class AudioSampleDecoderWavToInt8 extends
    AudioSampleDecoderBaseInt8 {

// Member Data
//-

/** Wave format settings. */
private final PcmSampleLayout settings;

/** Floating-point scale. */
private final double int8Scale;


// Constructors
//-

/**
 * Constructs from source sample format.
 *
 * @param rSourceFormat The source audio sample format.
 */
public AudioSampleDecoderWavToInt8(AudioSampleFormat rSourceFormat) {
  this(rSourceFormat, false);
}


/**
 * Constructs from source sample format and value test.
 *
 * @param rSourceFormat The source audio sample format.
 * @param bCheckRange Check for out-of-range samples flag.
 */
public AudioSampleDecoderWavToInt8(AudioSampleFormat rSourceFormat,
    boolean bCheckRange) {
  super(rSourceFormat, false, false);

  /* settings */
  settings = new PcmSampleLayout(rSourceFormat, bCheckRange);

  /* Scale factor based on output byte range */
  int8Scale = 128.0d;
}


// AudioSampleDecoderBaseInt8 Overrides
//-

/** {@inheritDoc} */
@Override
protected final void doDecode(AudioSampleBuffer rSource,
    byte[] anTarget, int pnSampleFrames) throws IOException {

  /* streams for reading sample information; single unsigned bytes are read
   * directly */
  DataInput rSampleStream = rSource.getRawSampleData();
  // Single unsigned bytes need no byte-order handling, so the little-endian reader stays null for
  // 8-bit PCM.
  LittleEndianDataInput rLittleEndian = (! settings.floatingPoint &&
      settings.bytesPerSample == 1 ?
          null : new LittleEndianDataInput(rSampleStream));

  /* store the values */
  int iDataSample = 0;
  // Interleaved output: frames times channelCount bytes from index 0.
  for (int sample = 0; sample < pnSampleFrames; ++sample) {

    /* read samples depending on type */
    for (int channel = 0; channel < settings.channelCount; ++channel) {

      /* cast to 8-bit byte final value */
      byte nSampleByte = 0;

      /* Samples will have floating point or PCM data. Floats are derived
       * based on different bit shift or scaling factors. */
      if (settings.floatingPoint) {
        double fSampleDouble;

        /* Sample value in floating-point format */
        if (settings.bytesPerSample == 4)
          fSampleDouble = (double)rLittleEndian.readLEFloat();

        /* Otherwise read a double */
        else
          fSampleDouble = rLittleEndian.readLEDouble();

        /* warn if value is out of range */
        if (settings.checkRange) settings.warnIfOutOfRange(fSampleDouble);

        /* Apply scale and cast to byte samples; negative values are
         * decremented by one. */
        int nScaled = (int)(fSampleDouble * int8Scale);
        // Moves negative values down by one after truncation toward zero. For example -0.5 gives
        // -64 and then -65, and -1.0 gives -128 and then -129, which is held at -128.
        if (fSampleDouble < 0) --nScaled;
        nSampleByte = (byte)Math.max(-128, Math.min(127, nScaled));
      }

      /* otherwise samples in PCM format */
      else {

        /* read a two-byte short */
        if (settings.bytesPerSample == 2)
          nSampleByte = (byte)(rLittleEndian.readLEShort() >> 8);
        
        /* read a one-byte unsigned byte */
        else if (settings.bytesPerSample == 1 )
          nSampleByte = (byte)(rSampleStream.readUnsignedByte() - 128);
  
        /* read a three-byte 24-bit int */
        else if (settings.bytesPerSample == 3)
          nSampleByte = (byte)(rLittleEndian.readLEInt24() >> 16);

        /* read a four-byte 32-bit int */
        else
          nSampleByte = (byte)(rLittleEndian.readLEInt() >> 24);
      }

      /* store the byte */
      anTarget[iDataSample++] = nSampleByte;
    }
  }
}
}
