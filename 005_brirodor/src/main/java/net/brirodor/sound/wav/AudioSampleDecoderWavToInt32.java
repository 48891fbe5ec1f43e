package net.brirodor.sound.wav;

import java.io.DataInput;
import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleDecoderBaseInt32;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.util.LittleEndianDataInput;

/**
 * RIFF WAV to 32-bit int audio sample decoder.
 */
public final class AudioSampleDecoderWavToInt32 extends
    AudioSampleDecoderBaseInt32 {

// Member Data
//-

/** Wave settings. */
private final PcmSampleLayout settings;

/** Floating-point scale. */
private final double int32Scale;


// Constructors
//-

/**
 * Constructs from source sample format.
 *
 * @param rSourceFormat The source audio sample format.
 */
public AudioSampleDecoderWavToInt32(AudioSampleFormat rSourceFormat) {
  this(rSourceFormat, false);
}


/**
 * Constructs from source sample format and value test.
 *
 * @param rSourceFormat The source audio sample format.
 * @param bCheckRange Check for out-of-range samples flag.
 */
public AudioSampleDecoderWavToInt32(AudioSampleFormat rSourceFormat,
    boolean bCheckRange) {
  super(rSourceFormat, false, false);

  /* settings */
  settings = new PcmSampleLayout(rSourceFormat, bCheckRange);

  /* Scale factor based on output int range */
  int32Scale = 2147483648.0d;
}


// AudioSampleDecoderBaseInt32 Overrides
//-

/** {@inheritDoc} */
@Override
protected final void doDecode(AudioSampleBuffer rSource,
    int[] anTarget, int pnSampleFrames) throws IOException {

  /* streams for reading sample information; single unsigned bytes are read
   * directly */
  DataInput rSampleStream = rSource.getRawSampleData();
  // 8-bit PCM is read as raw unsigned bytes, so no little-endian reader is needed.
  LittleEndianDataInput rLittleEndian = (! settings.floatingPoint &&
      settings.bytesPerSample == 1 ?
          null : new LittleEndianDataInput(rSampleStream));

  /* copy samples from the sample buffer to the int[] store */
  int iSampleData = 0;
  // Interleaved output: frames times channelCount ints written from index 0.
  for (int sample = 0; sample < pnSampleFrames; ++sample) {

    /* read samples depending on type */
    for (int channel = 0; channel < settings.channelCount; ++channel) {

      /* store samples to this */
      int nSampleInt32;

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

        /* Apply scale and cast to int samples */
        nSampleInt32 = (int)(fSampleDouble * int32Scale);
      }

      /* otherwise scale PCM samples depending on bytes/sample */
      else {

        /* read a two-byte short */
        if (settings.bytesPerSample == 2)
          nSampleInt32 = rLittleEndian.readLEShort() << 16;
        
        /* read a one-byte byte */
        else if (settings.bytesPerSample == 1 )
          nSampleInt32 = ((rSampleStream.readUnsignedByte()-128) << 24);
  
        /* read a three-byte 24-bit int */
        else if (settings.bytesPerSample == 3)
          nSampleInt32 = (rLittleEndian.readLEInt24() << 8);

        /* read a four-byte 32-bit int */
        else
          nSampleInt32 = rLittleEndian.readLEInt();
      }

      /* store the sample */
      anTarget[iSampleData++] = nSampleInt32;
    }
  }
}
}
