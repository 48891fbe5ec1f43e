package net.brirodor.sound.wav;

import java.io.DataInput;
import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleDecoderBaseFloat64;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.util.LittleEndianDataInput;

/**
 * RIFF WAV to 64-bit IEEE floating-point audio sample decoder.
 */
public final class AudioSampleDecoderWavToFloat64 extends
    AudioSampleDecoderBaseFloat64 {

// Member Data
//-

/** Wave settings. */
private final PcmSampleLayout settings;

/** Sample shift scale. */
private final double shiftScale;

/** Sample normalize scale. */
private final double normalizeScale;

/** Sample center offset. */
private final double centerOffset;


// Constructors
//-

/**
 * Constructs from source sample format.
 *
 * @param rSourceFormat The source audio sample format.
 */
public AudioSampleDecoderWavToFloat64(AudioSampleFormat rSourceFormat) {
  this(rSourceFormat, false);
}


/**
 * Constructs from source sample format and value test.
 *
 * @param rSourceFormat The source audio sample format.
 * @param bCheckRange Check for value out of range flag.
 */
public AudioSampleDecoderWavToFloat64(AudioSampleFormat rSourceFormat,
    boolean bCheckRange) {
  super(rSourceFormat, false, false);

  /* initialize the wave format settings */
  settings = new PcmSampleLayout(rSourceFormat, bCheckRange);

  /* Audio bit shift scale, normalize scale, center offset */
  shiftScale = Math.pow(2, settings.paddingBits);
  double fScale = Math.pow(2, settings.storageBits);
  double fInverseRange = 1 / fScale;
  // Unsigned PCM is centred by half the range. For example, for 24 bits the offset is 8388608.
  centerOffset = (! settings.signed || settings.floatingPoint ?
      fScale / 2 : 0);
  // 2 / 2^bits maps the centred range onto -1..1. For example, for 24 bits, 8388607 becomes about
  // 0.99999988.
  normalizeScale = fInverseRange * 2;
}


// AudioSampleDecoderBaseFloat64 Overrides
//-

/** {@inheritDoc} */
@Override
protected final void doDecode(AudioSampleBuffer rSource,
    double[] afTarget, int pnSampleFrames) throws IOException {
  int nSampleValue = 0;

  /* streams for reading sample information; single unsigned bytes are read
   * directly */
  DataInput rSampleStream = rSource.getRawSampleData();
  // Only 8-bit PCM skips the little-endian wrapper, because single bytes have no byte order.
  LittleEndianDataInput rLittleEndian = (!settings.floatingPoint &&
      settings.bytesPerSample == 1 ?
          null : new LittleEndianDataInput(rSampleStream));

  /* store the values */
  int iSampleData = 0;
  // Samples are written interleaved by frame and then by channel, into afTarget starting at index
  // 0.
  for (int frame = 0; frame < pnSampleFrames; ++frame) {

    /* read samples depending on type */
    for (int channel = 0; channel < settings.channelCount; ++channel) {
      double fSampleDouble;

      /* Samples will have floating point or PCM data. Floats are derived
       * based on different bit shift or scaling factors. */
      if (settings.floatingPoint) {

        /* Sample value in floating-point format */
        if (settings.bytesPerSample == 4)
          fSampleDouble = (double)rLittleEndian.readLEFloat();

        /* Otherwise read a double */
        else
          fSampleDouble = rLittleEndian.readLEDouble();
      }

      /* otherwise handle samples in PCM format */
      else {

        /* read a two-byte short */
        if (settings.bytesPerSample == 2)
          nSampleValue = rLittleEndian.readLEShort();
        
        /* read a one-byte byte */
        else if (settings.bytesPerSample == 1 )
          nSampleValue = rSampleStream.readUnsignedByte();
          
        /* read 3-byte 24-bit int */
        else if (settings.bytesPerSample == 3)
          nSampleValue = rLittleEndian.readLEInt24();
        
        /* read 4-byte int */
        else
          nSampleValue = rLittleEndian.readLEInt();

        /* Shift out padding bits, center unsigned values and normalize to
         * the floating-point range. */
        fSampleDouble = (double)nSampleValue;
        // Shifting right by paddingBits drops the padding bits; scaling back up keeps the value
        // in the storage range without the int overflow of a left shift.
        if (settings.paddingBits > 0)
          fSampleDouble = (nSampleValue >> settings.paddingBits) * shiftScale;
        // Only unsigned PCM subtracts the centre offset; signed PCM is already centred on zero.
        if (! settings.signed) fSampleDouble -= centerOffset;
        fSampleDouble *= normalizeScale;
      }

      /* warn if value is out of range */
      if (settings.checkRange) settings.warnIfOutOfRange(fSampleDouble);

      /* store the sample */
      afTarget[iSampleData] = fSampleDouble;
      ++iSampleData;
    }
  }
}
}
