package net.brirodor.sound.riff;

import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.AudioSampleFormatImpl;
import net.brirodor.sound.AudioSampleKind;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.LittleEndianDataOutput;

/**
 * RIFF wave format information. This reflects the information in the RIFF
 * "fmt" wave format information.
 */
public final class RIFFWaveFormat extends RIFFChunk {

// Member Types
//-

/**
 * RIFF wave format sample significant bits definitions.
 */
public enum SampleSize {

  /** 8-bits per sample. */
  BPS_8,
  
  /** 16-bits per sample. */
  BPS_16,
  
  /** 24-bits per sample. */
  BPS_24,
  
  /** 32-bits per sample. */
  BPS_32;

  // Serializable interface
  
  /** Serialization version. */
  private static final long serialVersionUID = -5911171342663207122L;
}


// Class Constants
//-

/** Unknown format. */
public static final int COMPRESSION_UNKNOWN = 0;

/** Pulse code modulation format. */
public static final int COMPRESSION_PCM = 1;

/** Microsoft/Intel adaptive delta pulse code modulation. */
public static final int COMPRESSION_MS_ADPCM = 2;

/** IEEE 754 floating point format. */
public static final int COMPRESSION_IEEE_FLOAT = 3;

/** ITU G.721, A-law. */
public static final int COMPRESSION_ITU_G_721_A_LAW = 6;

/** ITU G.721, U-law. */
public static final int COMPRESSION_ITU_G_721_U_LAW = 7;

/** Digital Theater Systems compression. */
public static final int COMPRESSION_MS_DTS = 8;

/** Digital Rights Management (Microsoft/Intel). */
public static final int COMPRESSION_MS_DRM = 9;

/** International Multimedia ADPCM. */
public static final int COMPRESSION_IMA_ADPCM = 0x0011;

/** ITU G.723 adaptive delta/pulse code modulation. */
public static final int COMPRESSION_ITU_G_723_ADPCM = 0x0016;

/** European Telecommunications Standards Institute GSM 06.10. */
public static final int COMPRESSION_GSM = 0x0031;

/** ITU G.721 adaptive delta/pulse code modulation encoding. */
public static final int COMPRESSION_ITU_G_721_ADPCM = 0x0040;

/** MPEG audio format. */
public static final int COMPRESSION_MPEG = 0x0050;

/** MPEG 3 audio format. */
public static final int COMPRESSION_MP3 = 0x0055;

/** Extensible format. */
public static final int COMPRESSION_EXTENSIBLE = 0xfffe;

/** Experimental format. */
public static final int COMPRESSION_EXPERIMENTAL = 0xffff;

/** Standard 4kHz audio format. */
public static final int SAMPLE_RATE_4K = 4000;

/** Standard 8kHz audio format. */
public static final int SAMPLE_RATE_8K = 8000;

/** Standard 11.025kHz audio format. */
public static final int SAMPLE_RATE_11K = 11025;

/** Standard 16kHz audio format. */
public static final int SAMPLE_RATE_16K = 16000;

/** Standard 22.050kHz audio format. */
public static final int SAMPLE_RATE_22K = 22050;

/** Standard 32kHz audio format. */
public static final int SAMPLE_RATE_32K = 32000;

/** Standard 44.1kHz audio format. */
public static final int SAMPLE_RATE_44K = 44100;

/** Standard 48kHz audio format. */
public static final int SAMPLE_RATE_48K = 48000;


// Member Data
//-

/** Compression code. */
private int compressionCode;

/** Channel count. */
private int channelCount;

/** Sample rate (Hz). */
private int sampleRate;

/** Average bytes per second. */
private int averageBytesPerSecond;

/** Audio sample block alignment. */
private int blockAlign;

/** Significant bits in each sample. */
private int significantBitsPerSample;

/** Number of extra fmt chunk bytes. */
private int extraFormatBytes;

/** Number of valid bits in each sample. */
private int validBitsPerSample;

/** Assigns channels to speaker positions. */
private int channelMask;

/** True if extensible format was encountered during scan. */
private boolean extensibleFormat;


// Constructors
//-

/**
 * Constructs from id and type.
 *
 * @param lTypeOffset Type offset.
 * @param nID RIFF chunk ID.
 * @param rForm Data range.
 */
public RIFFWaveFormat(long lTypeOffset, RIFFChunkId nID, DataRange rForm) {
  super(lTypeOffset, nID, rForm);
}


/**
 * Constructs from channel, rate, and sample size.
 *
 * @param bIsStereo The audio is stereo if true.
 * @param nSampleRate The sample rate in Hertz.
 * @param eSampleSize The number of bits in each sample.
 */
public RIFFWaveFormat(boolean bIsStereo, int nSampleRate, SampleSize eSampleSize) {
  // The fmt chunk is built in memory, so it starts at offset 12, just after the RIFF id, length
  // and WAVE type, and covers an empty data range.
  super(12L, RIFFChunkId.CHUNK_FMT,
      DataRange.startToEnd(0L, 0L));

  /* Initialize the audio data */
  compressionCode = COMPRESSION_PCM;
  // Any value other than stereo gives one channel; more than two channels must be set afterwards
  // with setChannelCount.
  channelCount = (bIsStereo ? 2 : 1);
  // Rates below 1 are rejected here, but large rates can still overflow averageBytesPerSecond
  // further down.
  sampleRate = ArgumentTool.valueInRange(nSampleRate, 1, Integer.MAX_VALUE,
      "pnSampleRate");
  // A null sample size throws NullPointerException before the default branch is reached.
  switch (eSampleSize) {
    default:
      throw new IllegalStateException("unsupported case: " + eSampleSize);
    case BPS_8:
      significantBitsPerSample = 8;
      break;
    case BPS_16:
      significantBitsPerSample = 16;
      break;
    case BPS_24:
      significantBitsPerSample = 24;
      break;
    case BPS_32:
      significantBitsPerSample = 32;
      break;
  }
  // Bytes per frame: for example 16-bit stereo gives (16 / 8) * 2 = 4.
  blockAlign = (significantBitsPerSample / 8) * channelCount;
  // For example 44100 Hz with a block align of 4 gives 176400 bytes per second. Rates above about
  // 537 million overflow int at a block align of 4.
  averageBytesPerSecond = (sampleRate * blockAlign);

  /* Extension fields */
  extraFormatBytes = 0;
  // The extension fields stay zero, so the format is plain PCM and not the extensible form.
  validBitsPerSample = 0;
  channelMask = 0;
  extensibleFormat = false;
}


/**
 * Constructs from another object.
 *
 * @param rSource Source object.
 */
public RIFFWaveFormat(RIFFWaveFormat rSource) {
  // Every field is a primitive, so a field-by-field copy gives a fully independent object.
  super(rSource);
  compressionCode = rSource.compressionCode;
  channelCount = rSource.channelCount;
  sampleRate = rSource.sampleRate;
  averageBytesPerSecond = rSource.averageBytesPerSecond;
  blockAlign = rSource.blockAlign;
  significantBitsPerSample = rSource.significantBitsPerSample;
  extraFormatBytes = rSource.extraFormatBytes;
  validBitsPerSample = rSource.validBitsPerSample;
  channelMask = rSource.channelMask;
  extensibleFormat = rSource.extensibleFormat;
}


// Duplicatable Interface
//-

/** {@inheritDoc} */
@Override
public RIFFWaveFormat duplicate() {
  // The copy is passed to DuplicateTool.checkDuplicated, and its result is cast back to this type.
  return DuplicateTool.checkDuplicated(this, new RIFFWaveFormat(this));
}


// Properties
//-

/**
 * Returns the compression code.
 *
 * @return Compression format code.
 */
public final int getCompressionCode() {
  return (compressionCode);
}


/**
 * Sets the compression code.
 *
 * @param cCompressionCode Compression code.
 */
public final void setCompressionCode(int cCompressionCode) {
  // The setters do not recompute the derived fields. After a change to the rate, channels or bits,
  // blockAlign and averageBytesPerSecond must be set again by the caller.
  compressionCode = cCompressionCode;
}


/**
 * Returns the channel count.
 *
 * @return Channel count value.
 */
public final int getChannelCount() {
  return (channelCount);
}


/**
 * Sets the channel count.
 *
 * @param nChannelCount Channel count.
 */
public final void setChannelCount(int nChannelCount) {
  channelCount = nChannelCount;
}


/**
 * Returns the sample rate.
 *
 * @return Sample rate value.
 */
public final int getSampleRate() {
  return (sampleRate);
}


/**
 * Sets the sample rate.
 *
 * @param nSampleRate Sample rate in Hz.
 */
public final void setSampleRate(int nSampleRate) {
  sampleRate = nSampleRate;
}


/**
 * Gets the average number of bytes per second.
 */
public final int getAverageBytesPerSecond() {
  return (averageBytesPerSecond);
}


/**
 * Sets the average number of bytes per second.
 */
public final void setAverageBytesPerSecond(int nAverageBytesPerSecond) {
  averageBytesPerSecond = nAverageBytesPerSecond;
}


/**
 * Gets the block alignment.
 */
public final int getBlockAlign() {
  return (blockAlign);
}


/**
 * Sets the block alignment.
 */
public final void setBlockAlign(int nBlockAlign) {
  blockAlign = nBlockAlign;
}


/**
 * Gets the number of significant bits per sample.
 */
public final int getSignificantBitsPerSample() {
  return (significantBitsPerSample);
}


/**
 * Sets the number of significant bits per sample.
 */
public final void setSignificantBitsPerSample(int nSignificantBitsPerSample) {
  significantBitsPerSample = nSignificantBitsPerSample;
}


/**
 * Extra format bytes.
 */
public final int getExtraFormatBytes() {
  return (extraFormatBytes);
}


/**
 * Extra format bytes.
 */
public final void setExtraFormatBytes(int nExtraFormatBytes) {
  extraFormatBytes = nExtraFormatBytes;
}


/**
 * Gets the number of valid bits per sample.
 */
public final int getValidBitsPerSample() {
  return (validBitsPerSample);
}


/**
 * Sets the validBitsPerSample.
 */
public final void setValidBitsPerSample(int nValidBitsPerSample) {
  validBitsPerSample = nValidBitsPerSample;
}


/**
 * Gets the channel mask value.
 */
public final int getChannelMask() {
  return (channelMask);
}


/**
 * Sets the channel mask value.
 */
public final void setChannelMask(int nChannelMask) {
  channelMask = nChannelMask;
}


/**
 * Is Extensible Format (MS Extension)?
 */
public final boolean isIsExtensibleFormat() {
  return extensibleFormat;
}


/**
 * Is Extensible Format (MS Extension)?
 */
public final void setIsExtensibleFormat(boolean bIsExtensibleFormat) {
  extensibleFormat = bIsExtensibleFormat;
}


// Public Methods
//-

/**
 * Writes the WAVE header.
 *
 * @param rTarget Target stream.
 * @param pnAudioBytes The PCM audio byte count.
 *
 * @throws IOException if an I/O exception occurs.
 * @throws IllegalArgumentException if {@code pnAudioBytes} is less than zero.
 */
public final void writeSimpleWaveHeader(DataOutput rTarget, int pnAudioBytes)
    throws IOException {
  // Odd counts are allowed and get one pad byte. Negative counts would give a wrong header length.
  if (pnAudioBytes < 0) throw new IllegalArgumentException("pnAudioBytes");

  /* little-endian writer */
  LittleEndianDataOutput rLTarget = (! (rTarget instanceof LittleEndianDataOutput) ?
      new LittleEndianDataOutput(rTarget) : (LittleEndianDataOutput)rTarget);

  /* write wav header */
  final int CHUNK_FMT_SIZE = 16;
  // RIFF chunks must end on an even byte. For example 1001 audio bytes gives 1 pad byte.
  final int RIFF_PAD_BYTES = ((pnAudioBytes & 1) != 0 ? 1 : 0);

  /* RIFF length: type (4) + "fmt " chunk (8 + 16) + "data" chunk header (8)
   * + padded audio bytes */
  final int RIFF_LEN = (4+(CHUNK_FMT_SIZE+8)+8 + pnAudioBytes+RIFF_PAD_BYTES);
  // The chunk ids are written to the underlying output as raw bytes. Only the numeric fields are
  // written little-endian.
  RIFFChunkId.RIFF.writeTo(rLTarget.getOutput());
  rLTarget.writeLEInt(RIFF_LEN);
  RIFFChunkId.RIFF_TYPE_WAVE.writeTo(rLTarget.getOutput());

  /* Define the header */
  RIFFChunkId.CHUNK_FMT.writeTo(rLTarget.getOutput());
  // Always the 16-byte basic form. The extra bytes, valid bits and channel mask are never written,
  // even for the extensible form.
  rLTarget.writeLEInt(CHUNK_FMT_SIZE);
  // The code and channel count are truncated to 16 bits. COMPRESSION_EXTENSIBLE still fits as
  // 0xfffe.
  rLTarget.writeLEShort((short)compressionCode);
  rLTarget.writeLEShort((short)channelCount);
  rLTarget.writeLEInt(sampleRate);
  rLTarget.writeLEInt(averageBytesPerSecond);
  rLTarget.writeLEShort((short)blockAlign);
  rLTarget.writeLEShort((short)significantBitsPerSample);

  /* write data chunk header */
  RIFFChunkId.CHUNK_DATA.writeTo(rLTarget.getOutput());
  // The data length excludes the pad byte, and only the header is written here. The caller writes
  // the audio bytes and the pad byte itself.
  rLTarget.writeLEInt(pnAudioBytes);
}


// Helpers
//-

/**
 * Creates audio sample format for this wave format.
 *
 * @return Newly created and populated audio sample format.
 */
public final AudioSampleFormatImpl createAudioSampleFormat() {
  AudioSampleFormatImpl rFormat = new AudioSampleFormatImpl();

  /* Map the audio values to local */
  final int NUM_BITS = (significantBitsPerSample > 0 ?
      significantBitsPerSample : 0);

  /* set the channels */
  rFormat.setChannelCount(channelCount > 0 ? channelCount : 0);

  /* set the values depending on the format */
  switch (compressionCode) {
    case RIFFWaveFormat.COMPRESSION_PCM:
      // 8-bit PCM in WAV is unsigned; all other PCM widths are treated as signed.
      rFormat.setSampleKind(NUM_BITS == 8 ?
          AudioSampleKind.PCM_UNSIGNED : AudioSampleKind.PCM_SIGNED);
      break;
    case RIFFWaveFormat.COMPRESSION_MS_ADPCM:
    case RIFFWaveFormat.COMPRESSION_IMA_ADPCM:
    case RIFFWaveFormat.COMPRESSION_ITU_G_721_ADPCM:
    case RIFFWaveFormat.COMPRESSION_ITU_G_723_ADPCM:
      rFormat.setSampleKind(AudioSampleKind.ADPCM);
      break;
    case RIFFWaveFormat.COMPRESSION_GSM:
      rFormat.setSampleKind(AudioSampleKind.GSM);
      break;
    case RIFFWaveFormat.COMPRESSION_MPEG:
      rFormat.setSampleKind(AudioSampleKind.MPEG);
      break;
    case RIFFWaveFormat.COMPRESSION_MP3:
      rFormat.setSampleKind(AudioSampleKind.MP3);
      break;
    case RIFFWaveFormat.COMPRESSION_IEEE_FLOAT:
      rFormat.setSampleKind(AudioSampleKind.PCM_FLOAT);
      break;
    case RIFFWaveFormat.COMPRESSION_ITU_G_721_A_LAW:
      rFormat.setSampleKind(AudioSampleKind.ALAW);
      break;
    case RIFFWaveFormat.COMPRESSION_ITU_G_721_U_LAW:
      rFormat.setSampleKind(AudioSampleKind.ULAW);
      break;
    // Code 0 is reported as UNDEFINED, while codes with no mapping, including EXTENSIBLE, are
    // reported as UNSUPPORTED.
    case RIFFWaveFormat.COMPRESSION_UNKNOWN:
      rFormat.setSampleKind(AudioSampleKind.UNDEFINED);
      break;
    default:
      rFormat.setSampleKind(AudioSampleKind.UNSUPPORTED);
      break;
  }
  rFormat.setSampleRateHz(sampleRate > 0 ? sampleRate : 0);
  rFormat.setSampleBits(NUM_BITS);
  rFormat.setSampleSlotBytes(blockAlign > 0 ? blockAlign : 0);
  // The description only tells the two forms apart by the flag; it does not look at the
  // compression code.
  rFormat.setDescription(extensibleFormat ? "WAV-Extended" : "WAV");
  return (rFormat);
}


/** {@inheritDoc} */
@Override
protected boolean isEqual(Object rObject) {
  // The cast assumes the caller has already checked the object's class; any other type throws
  // ClassCastException.
  RIFFWaveFormat rOther = (RIFFWaveFormat)rObject;
  return (super.isEqual(rOther))
      && (compressionCode == rOther.compressionCode)
      && (channelCount == rOther.channelCount)
      && (sampleRate == rOther.sampleRate)
      && (averageBytesPerSecond == rOther.averageBytesPerSecond)
      && (blockAlign == rOther.blockAlign)
      && (significantBitsPerSample == rOther.significantBitsPerSample)
      && (extraFormatBytes == rOther.extraFormatBytes)
      && (validBitsPerSample == rOther.validBitsPerSample)
      && (channelMask == rOther.channelMask)
      && (extensibleFormat == rOther.extensibleFormat);
}


/** {@inheritDoc} */
@Override
protected int computeHashCode() {
  // This must use the same fields as isEqual, so that equal objects hash equally.
  return (HashTool.combine(new int[] {
    super.computeHashCode(),
    HashTool.compute(compressionCode),
    HashTool.compute(channelCount),
    HashTool.compute(sampleRate),
    HashTool.compute(averageBytesPerSecond),
    HashTool.compute(blockAlign),
    HashTool.compute(significantBitsPerSample),
    HashTool.compute(extraFormatBytes),
    HashTool.compute(validBitsPerSample),
    HashTool.compute(channelMask),
    HashTool.compute(extensibleFormat)}));
}


/** {@inheritDoc} */
@Override
public void dump(PrintWriter rWriter, String pcIndentText) {
  // The valid bits, channel mask and extensible flag are not printed.
  super.dump(rWriter, pcIndentText);
  rWriter.print(pcIndentText);
  rWriter.print("  - Compression Code: ");
  rWriter.println(compressionCode);
  rWriter.print(pcIndentText);
  rWriter.print("  - Channel Count:    ");
  rWriter.println(channelCount);
  rWriter.print(pcIndentText);
  rWriter.print("  - Sample Rate:      ");
  rWriter.println(sampleRate);
  rWriter.print(pcIndentText);
  rWriter.print("  - Avg Bytes/Sec:    ");
  rWriter.println(averageBytesPerSecond);
  rWriter.print(pcIndentText);
  rWriter.print("  - Block Align:      ");
  rWriter.println(blockAlign);
  rWriter.print(pcIndentText);
  rWriter.print("  - Bits/Sample:      ");
  rWriter.println(significantBitsPerSample);
  rWriter.print(pcIndentText);
  rWriter.print("  - Extra Bytes:      ");
  rWriter.println(extraFormatBytes);
  rWriter.flush();
}


/** {@inheritDoc} */
@Override
void accept(RIFFScanner rScanner) throws IOException, RIFFException {
  // Double dispatch: the scanner fills this chunk's fields from the stream.
  rScanner.scanWaveFormat(this);
}
}
