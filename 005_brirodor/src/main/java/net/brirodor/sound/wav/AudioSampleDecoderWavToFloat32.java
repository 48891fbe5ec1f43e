package net.brirodor.sound.wav;

import java.io.DataInput;
import java.io.IOException;

import net.brirodor.sound.AudioSampleBuffer;
import net.brirodor.sound.AudioSampleDecoderBaseFloat32;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.util.LittleEndianDataInput;

/**
 * RIFF WAV to 32-bit IEEE floating-point audio sample decoder.
 */
public final class AudioSampleDecoderWavToFloat32 extends
    AudioSampleDecoderBaseFloat32 {

// Member Data
//-

/** Wave settings. */
private final PcmSampleLayout settings;

/** Sample shift scale. */
private final float shiftScale;

/** Sample normalize scale. */
private final float normalizeScale;

/** Sample center offset. */
private final float centerOffset;


// Constructors
//-

/**
 * Constructs from source sample format.
 *
 * @param rSourceFormat The source audio sample format.
 */
public AudioSampleDecoderWavToFloat32(AudioSampleFormat rSourceFormat) {
  this(rSourceFormat, false);
}


/**
 * Constructs from source sample format and value test.
 *
 * @param rSourceFormat The source audio sample format.
 * @param bCheckRange Check for value out of range flag.
 */
public AudioSampleDecoderWavToFloat32(AudioSampleFormat rSourceFormat,
    boolean bCheckRange) {
  super(rSourceFormat, false, false);

  /* initialize the wave format settings */
  settings = new PcmSampleLayout(rSourceFormat, bCheckRange);

  /* Audio bit shift scale, normalize scale, center offset */
  shiftScale = (float)Math.pow(2, settings.paddingBits);
  float fScale = (float)Math.pow(2, settings.storageBits);
  float fInverseRange = 1 / fScale;
  // Unsigned PCM is centred by half the range. For example, for 8 bits the scale is 256 and the
  // offset is 128, so 0..255 maps to -128..127.
  centerOffset = (! settings.signed || settings.floatingPoint ?
      fScale / 2 : 0);
  // 2 / 2^bits maps the centred range onto -1..1. For example, for 16 bits, -32768 becomes -1.0.
  normalizeScale = fInverseRange * 2;
}


// AudioSampleDecoderBaseFloat32 Overrides
//-

/** {@inheritDoc} */
@Override
protected final void doDecode(AudioSampleBuffer rSource,
    float[] anTarget, int pnSampleFrames) throws IOException {
  int nSampleValue = 0;

  /* streams for reading sample information; single unsigned bytes are read
   * directly */
  DataInput rSampleStream = rSource.getRawSampleData();
  // 8-bit PCM is read straight from the stream, so no little-endian reader is made; the reader
  // stays null only in that case.
  LittleEndianDataInput rLittleEndian = (! settings.floatingPoint &&
      settings.bytesPerSample == 1 ?
          null : new LittleEndianDataInput(rSampleStream));

  /* store the values */
  int iSampleData = 0;
  // Output is interleaved: frame by frame, and within a frame channel by channel. The target must
  // hold at least frames times channelCount values.
  for (int sample = 0; sample < pnSampleFrames; ++sample) {

    /* read samples depending on type */
    for (int channel = 0; channel < settings.channelCount; ++channel) {
      float fSampleFloat;

      /* Samples will have floating point or PCM data. Floats are derived
       * based on different bit shift or scaling factors. */
      if (settings.floatingPoint) {

        /* Sample value in floating-point format */
        if (settings.bytesPerSample == 4)
          fSampleFloat = rLittleEndian.readLEFloat();

        /* Otherwise read a double */
        else
          fSampleFloat = (float)rLittleEndian.readLEDouble();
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
        fSampleFloat = (float)nSampleValue;
        // Shifting right by paddingBits drops the padding bits; scaling back up keeps the value
        // in the storage range without the int overflow of a left shift.
        if (settings.paddingBits > 0)
          fSampleFloat = (nSampleValue >> settings.paddingBits) * shiftScale;
        // Only unsigned data is centred. Floating-point data never reaches this branch, even
        // though centerOffset is set for it too.
        if (! settings.signed) fSampleFloat -= centerOffset;
        fSampleFloat *= normalizeScale;
      }

      /* warn if value is out of range */
      if (settings.checkRange) settings.warnIfOutOfRange(fSampleFloat);

      /* store the sample */
      anTarget[iSampleData] = fSampleFloat;
      ++iSampleData;
    }
  }
}
}
