package net.brirodor.sound.wav;

import java.io.DataInput;
import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleDecoderBaseInt16;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.util.LittleEndianDataInput;

/**
 * RIFF WAV binary to 16-bit short audio sample decoder.
 */
public final class AudioSampleDecoderWavToInt16 extends
    AudioSampleDecoderBaseInt16 {

// Member Data
//-

/** Wave settings. */
private final PcmSampleLayout settings;

/** Floating-point scale. */
private final double int16Scale;


// Constructors
//-

/**
 * Constructs from source sample format.
 *
 * @param rSourceFormat The source audio sample format.
 */
public AudioSampleDecoderWavToInt16(AudioSampleFormat rSourceFormat) {
  this(rSourceFormat, false);
}


/**
 * Constructs from source sample format and value test.
 *
 * @param rSourceFormat The source audio sample format.
 * @param bCheckRange Check for out-of-range samples flag.
 */
public AudioSampleDecoderWavToInt16(AudioSampleFormat rSourceFormat,
    boolean bCheckRange) {
  super(rSourceFormat, false, false);

  /* settings */
  settings = new PcmSampleLayout(rSourceFormat, bCheckRange);

  /* Scale factor based on output short integer range */
  int16Scale = 32768.0d;
}


// AudioSampleDecoderBaseInt16 Overrides
//-

/** {@inheritDoc} */
@Override
protected final void doDecode(AudioSampleBuffer rSource,
    short[] anTarget, int pnSampleFrames)
    throws IOException {

  /* streams for reading sample information; single unsigned bytes are read
   * directly */
  DataInput rSampleStream = rSource.getRawSampleData();
  // The little-endian reader is null for 8-bit PCM; that branch reads from the raw stream.
  LittleEndianDataInput rLittleEndian = (! settings.floatingPoint &&
      settings.bytesPerSample == 1 ?
          null : new LittleEndianDataInput(rSampleStream));

  /* store the values */
  int iSampleData = 0;
  // The output is interleaved, with frames times channels entries starting at index 0.
  for (int sample = 0; sample < pnSampleFrames; ++sample) {

    /* read samples depending on type */
    for (int channel = 0; channel < settings.channelCount; ++channel) {

      /* cast to 16-bit short final value */
      short nSampleShort;

      /* Samples will have floating point or PCM data. Floats are derived
       * based on different bit shift or scaling factors. */
      if (settings.floatingPoint) {
        double fSampleDouble;

        /* Sample value in floating-point format */
        if (settings.bytesPerSample == 4)
          fSampleDouble = rLittleEndian.readLEFloat();

        /* Otherwise read a double */
        else
          fSampleDouble = rLittleEndian.readLEDouble();

        /* warn if value is out of range */
        if (settings.checkRange) settings.warnIfOutOfRange(fSampleDouble);

        /* Apply scale and cast to short samples */
        nSampleShort = (short)Math.max(-32768.0d,
            Math.min(32767.0d, fSampleDouble * int16Scale));
      }

      /* otherwise scale samples depending on bytes/sample */
      else {

        /* read a two-byte short */
        if (settings.bytesPerSample == 2)
          nSampleShort = rLittleEndian.readLEShort();
        
        /* read a one-byte byte */
        else if (settings.bytesPerSample == 1 )
          nSampleShort = (short)((rSampleStream.readUnsignedByte() - 128) << 8);
  
        /* read a 3-byte 24-bit int */
        else if (settings.bytesPerSample == 3)
          nSampleShort = (short)(rLittleEndian.readLEInt24() >> 8);
          
        /* read a 4-byte 32-bit int */
        else
          nSampleShort = (short)(rLittleEndian.readLEInt() >> 16);
      }

      /* store the short */
      anTarget[iSampleData] = nSampleShort;
      ++iSampleData;
    }
  }
}
}
