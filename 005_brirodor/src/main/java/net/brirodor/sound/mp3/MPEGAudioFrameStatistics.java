package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.List;

import net.brirodor.sound.AudioPointer;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * A {@link Duplicatable duplicatable} audio frame statistics object.
 * The <code>MPEGAudioFrameStatistics</code> class stores some statistical information
 * describing a number of audio frames in an MPEG audio structure.
 */
public final class MPEGAudioFrameStatistics implements MP3MetaInfo, Duplicatable<MPEGAudioFrameStatistics>
{
  ////////////////////////////////////////////////////////////////////////////////
  // Public Class Members
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * The type name of the audio frame statistics.
   */
  public static final String TYPE_NAME = "AudioStats";

  ////////////////////////////////////////////////////////////////////////////////
  // Private Members
  ////////////////////////////////////////////////////////////////////////////////

  private transient StatisticsCalculator calculator;

  private long           frameCount;
  private long           protectedFrameCount;
  private long           invalidCRCFrameCount;
  private long           paddedFrameCount;
  private long           paddingSize;
  private long           audioSize;
  private double         audioDurationMillis;
  private boolean        consistent;
  private long           dataRangeStart;
  private long           dataRangeEnd;
  private int            minFrameSize;
  private int            maxFrameSize;
  private int            minBitRate;
  private int            maxBitRate;
  private int            minSampleRate;
  private int            maxSampleRate;
  private long           nonAudioSize;
  private final ShieldableArrayList<NonAudio> nonAudioRanges = new ShieldableArrayList<NonAudio>();
  private MPEGSeekTable  xingSeekTable;
  private AudioPointer[] sampleSeekTable;
  private double         avgFrameSize;
  private double         avgBitRate;
  private double         avgSampleRate;

  ////////////////////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////////////////////

  public MPEGAudioFrameStatistics()
  {
  }

  /**
   * Creates a duplicate of the given <code>MPEGAudioFrameStatistics</code>
   *
   * @param stats the {@link MPEGAudioFrameStatistics audio statistics}
   *          to duplicate.
   */
  public MPEGAudioFrameStatistics(MPEGAudioFrameStatistics stats)
  {
    copyFrom(stats);
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Implementation of Duplicatable Interface
  ////////////////////////////////////////////////////////////////////////////////

  /*
   * This method will create a duplicate of this audio frame statistics
   * object using a copy constructor.
   *
   * @return the duplicated audio frame statistics object.
   * @see Duplicatable
   */
  @Override
  public MPEGAudioFrameStatistics duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new MPEGAudioFrameStatistics(this));
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Implementation of MP3MetaInfo Interface
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public final String getType()
  {
    return TYPE_NAME;
  }

  @Override
  public final long getOffsetInFile()
  {
    return dataRangeStart;
  }

  @Override
  public final long getTotalSizeInFile()
  {
    // This object is derived data and occupies no bytes in the file itself.
    return 0;
  }

  @Override
  public final boolean isValid()
  {
    // Statistics count as valid only once endCalculation() has cleared the calculator and at least
    // one frame was seen.
    return frameCount > 0 && calculator == null;
  }

  /**
   * Starts a new pass that resets every statistic from the first frame; a second call before
   * endCalculation() is rejected.
   */
  final void beginCalculation(long pnFirstFrameOffset,
                              MPEGAudioFrameHeader pFirstFrame,
                              MPEGVBRInfo pVBRInfo,
                              long pnSampleSeekTableBlockSize)
  {
    if (calculator != null){
      throw new IllegalStateException("already calculating");
    }

    calculator = new StatisticsCalculator(pnFirstFrameOffset, pFirstFrame, pVBRInfo,
                                          pnSampleSeekTableBlockSize);
  }

  final MPEGAudioFrameHeader getLastFrameHeader()
  {
    if (calculator == null){
      throw new IllegalStateException("not calculating");
    }

    return calculator.lastFrame;
  }

  final void addFrame(MPEGAudioFrameHeader pNextFrame)
  {
    if (calculator == null){
      throw new IllegalStateException("not calculating");
    }

    calculator.addFrame(pNextFrame);
  }

  /**
   * The calculator is dropped only after finish() returns, so if finish() throws, the object stays
   * in the calculating state.
   */
  final void endCalculation(long pnEndOffset)
  {
    if (calculator == null){
      throw new IllegalStateException("not calculating");
    }

    calculator.finish(pnEndOffset);
    calculator = null;
  }

  @Override
  public final void reportConsistencyProblemsInto(List<MP3Exception> pExceptionList)
  {
    if (!consistent){
      pExceptionList.add(new MP3Exception("Audio: found inconsistent audio frame format changes"));
    }

    // Each recorded gap, including leading and trailing bytes, is reported as its own problem.
    if (nonAudioRanges != null && nonAudioRanges.size() > 0){
      for(NonAudio leNonAudio : nonAudioRanges){
        DataRange leRange = leNonAudio.getRange();
        pExceptionList.add(new MP3Exception("Audio: contains (possibly unidentified) " +
                                            "embedded non-audio data in range " + leRange +
                                            " (" + leRange.getLength() + " bytes)"));
      }
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Calculation Status Methods
  ////////////////////////////////////////////////////////////////////////////////

  public final boolean isCalculating()
  {
    return calculator != null;
  }

  public final boolean isFinished()
  {
    return calculator == null;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Content Access Methods
  ////////////////////////////////////////////////////////////////////////////////

  /**
   * Returns the number of frames that the {@link MPEGAudioFrameIterator audio structure}
   * consists of.
   *
   * @return the total number of audio frames.
   */
  public final long getFrameCount()
  {
    return frameCount;
  }

  /**
   * Returns the number of frames that are CRC-protected, the CRC checksum
   * following the frame's header bytes.
   *
   * @return the number of frames that are protected by a CRC checksum.
   */
  public final long getProtectedFrameCount()
  {
    return protectedFrameCount;
  }

  /**
   * Returns the total size of frame protection data such as CRC checksums in
   * the {@link MPEGAudioFrameIterator audio structure}.
   *
   * @return the protection data overhead in bytes.
   */
  public final long getProtectionSize()
  {
    // two CRC bytes per protected frame
    return protectedFrameCount * 2L;
  }

  /**
   * Returns the number of frames that are CRC-protected, with an invalid checksum.
   *
   * @return the exact number of frames that have an invalid CRC checksum.
   */
  public final long getNumberOfFramesWithInvalidCRC()
  {
    return invalidCRCFrameCount;
  }

  /**
   * Returns the number of frames that are padded using padding bytes.
   *
   * @return the exact number of frames that have padding.
   */
  public final long getPaddedFrameCount()
  {
    return paddedFrameCount;
  }

  /**
   * Returns the total size of frame padding in the {@link MPEGAudioFrameIterator
   * audio structure}.
   *
   * @return the frame padding overhead in bytes.
   */
  public final long getPaddingSize()
  {
    return paddingSize;
  }

  /**
   * Returns the total size of frames and frame header data in the audio data range.
   *
   * @return the total audio data size in bytes.
   */
  public final long getAudioSize()
  {
    return audioSize;
  }

  /**
   * Returns the duration of the audio data delimited by the
   * {@link #getDataRangeStart() data range's start} and {@link #getDataRangeEnd()
   * end offset} in milliseconds.
   *
   * @return the audio data duration in milliseconds.
   */
  public final double getAudioDurationMillis()
  {
    return audioDurationMillis;
  }

  /**
   * Returns a value indicating whether all frames in the audio frame data range have been
   * successfully checked for compatibility and found to be consistent.
   *
   * @return <code>true</code> if the data range contains only consistent audio frames
   *         and <code>false</code> otherwise.
   */
  public final boolean isConsistent()
  {
    return consistent;
  }

  /**
   * Returns the start offset of the audio data range; this is also the
   * metadata's {@link #getOffsetInFile() offset}.
   *
   * @return the start offset of the audio data range.
   * @see #getDataRangeEnd
   * @see #getOffsetInFile
   */
  public final long getDataRangeStart()
  {
    return dataRangeStart;
  }

  /**
   * Returns the end offset of the audio data range.
   *
   * @return the end offset of the audio data range.
   * @see #getDataRangeStart
   * @see #getOffsetInFile
   */
  public final long getDataRangeEnd()
  {
    return dataRangeEnd;
  }

  /**
   * Returns the minimal audio frame size in bytes inside the {@link
   * MPEGAudioFrameIterator audio structure}.
   *
   * @return the minimal audio frame size; zero if there are no audio frames.
   */
  public final int getMinFrameSize()
  {
    return minFrameSize;
  }

  /**
   * Returns the maximal audio frame size in bytes inside the {@link
   * MPEGAudioFrameIterator audio structure}.
   *
   * @return the maximum audio frame size; zero if there are no audio frames.
   */
  public final int getMaxFrameSize()
  {
    return maxFrameSize;
  }

  /**
   * Returns the average frame size in bytes inside the {@link MPEGAudioFrameIterator
   * audio structure} by dividing the audio data's total size by the number of frames.
   *
   * @return the average audio frame size.
   */
  public final double getAvgFrameSize()
  {
    return avgFrameSize;
  }

  /**
   * Returns whether the bit rate varies inside the {@link MPEGAudioFrameIterator
   * audio structure}. If this predicate returns <code>true</code>, then the
   * {@link #getMinBitRate() minimum bit rate} is smaller than the {@link #getMaxBitRate()
   * maximum bit rate}. If the opposite is true, then both bit rates are equal.
   *
   * @return <code>true</code> if the bit rate varies inside the audio data and
   *         <code>false</code> otherwise.
   */
  public final boolean isVBR()
  {
    return minBitRate != maxBitRate;
  }

  /**
   * Returns the minimal bit rate in kbps of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the minimal 'bits per second' constant; zero if there are no audio frames.
   */
  public final int getMinBitRate()
  {
    return minBitRate;
  }

  /**
   * Returns the maximal bit rate in kbps of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the maximal 'bits per second' constant; zero if there are no audio frames.
   */
  public final int getMaxBitRate()
  {
    return maxBitRate;
  }

  /**
   * Returns the average bit rate in kbps of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the average 'bits per second' constant; zero if there are no audio frames.
   */
  public final double getAvgBitRate()
  {
    return avgBitRate;
  }

  /**
   * Returns the minimal sample rate in Hz of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the minimal 'samples per second' constant; zero if there are no audio frames.
   */
  public final int getMinSampleRate()
  {
    return minSampleRate;
  }

  /**
   * Returns the maximal sample rate in Hz of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the maximal 'samples per second' constant; zero if there are no audio frames.
   */
  public final int getMaxSampleRate()
  {
    return maxSampleRate;
  }

  /**
   * Returns the average sample rate in Hz of the {@link MPEGAudioFrameIterator
   * audio frames}.
   *
   * @return the average 'samples per second' constant; zero if there are no audio frames.
   */
  public final double getAvgSampleRate()
  {
    return avgSampleRate;
  }

  /**
   * Returns the number of bytes of non-audio data that are contained in the audio data
   * range delimited by the metadata's {@link #getDataRangeStart() start} and {@link
   * #getDataRangeEnd() end offset}.
   *
   * @return the number of non-audio bytes that are contained in the audio data range.
   */
  public final long getNonAudioSize()
  {
    return nonAudioSize;
  }

  public final boolean hasNonAudioData()
  {
    return nonAudioSize > 0;
  }

  public final ReadOnlyList<NonAudio> getNonAudioRanges()
  {
    return nonAudioRanges;
  }

  public final DataRange getLastNonAudioRange()
  {
    int nCount = nonAudioRanges.size();
    if (nCount > 0){
      return nonAudioRanges.get(nCount - 1).getRange();
    }

    return null;
  }

  public final boolean hasXingSeekTable()
  {
    return xingSeekTable != null;
  }

  public final MPEGSeekTableInfo getXingSeekTable()
  {
    return xingSeekTable;
  }

  public final boolean hasSampleSeekTable()
  {
    return sampleSeekTable != null;
  }

  /**
   * Returns the closest audio frame start position before the given number of samples into
   * the stream.
   * <p>
   * If there is an exact frame (audio pointer) at the given sample count, that one will be
   * used. Otherwise, a position as close as possible before the given sample offset will
   * be returned. For a sample count before the first entry, the first frame start position
   * is returned. For sample counts after the last entry, the *last* entry is returned. If
   * the stream has no sample seek table, a pointer to the data range start at sample zero
   * is returned.
   *
   * @param pnSampleCount The number of samples into the stream.
   * @return The frame start (audio pointer).
   * @see #hasSampleSeekTable() hasSampleSeekTable
   */
  public final AudioPointer getClosestFrameStartBeforeSample(long pnSampleCount)
  {
    if (sampleSeekTable != null){
      AudioPointer leSearch = new AudioPointer(0, pnSampleCount, false);
      int nItem = Arrays.binarySearch(sampleSeekTable, leSearch, AudioPointer.SAMPLE_COMPARATOR);
      if (nItem >= 0){
        return sampleSeekTable[nItem];
      }

      // A negative search result encodes the insertion point as -(point + 1). Stepping back one
      // gives the entry before the requested sample; insertion point 0 stays 0, so a sample before
      // the first entry maps to the first entry.
      nItem = -(nItem + 1);
      if (nItem == 0){
        nItem = 0;
      }

      else{
        nItem--;
      }

      return sampleSeekTable[nItem];
    }

    // Without a table, every request maps to the start of the data range at sample zero.
    return new AudioPointer(dataRangeStart, 0);
  }

  /*
   * This method will delegate to {@link #isEqual(Object) isEqual} to perform
   * all but the <code>null</code> and type tests.
   *
   * @param pOther the other object to compare to this object; may be
   *                    <code>null</code>.
   * @return <code>true</code> if the given object equals this audio
   *         frames and <code>false</code> otherwise.
   * @see #isEqual(Object) isEqual
   */
  @Override
  public final boolean equals(Object pOther)
  {
    if (pOther == this){
      return true;
    }

    if (pOther == null){
      return false;
    }

    if (getClass() != pOther.getClass()){
      return false;
    }

    return isEqual(pOther);
  }

  /*
   * Return whether the given object is equal to this one. Since the given object
   * is always of the same type, type differences need not be checked. All
   * members are compared exactly.
   *
   * @param pOther the other object to compare to this object.
   * @return <code>true</code> if the given object equals this audio
   *         frames and <code>false</code> otherwise.
   * @see #equals equals
   */
  protected boolean isEqual(Object pOther)
  {
    MPEGAudioFrameStatistics leOther = (MPEGAudioFrameStatistics)pOther;

    return frameCount == leOther.frameCount &&
           protectedFrameCount == leOther.protectedFrameCount &&
           invalidCRCFrameCount == leOther.invalidCRCFrameCount &&
           paddedFrameCount == leOther.paddedFrameCount &&
           paddingSize == leOther.paddingSize &&
           audioSize == leOther.audioSize &&
           audioDurationMillis == leOther.audioDurationMillis &&
           consistent == leOther.consistent &&
           dataRangeStart == leOther.dataRangeStart &&
           dataRangeEnd == leOther.dataRangeEnd &&
           minFrameSize == leOther.minFrameSize &&
           maxFrameSize == leOther.maxFrameSize &&
           minBitRate == leOther.minBitRate &&
           maxBitRate == leOther.maxBitRate &&
           minSampleRate == leOther.minSampleRate &&
           maxSampleRate == leOther.maxSampleRate &&
           avgFrameSize == leOther.avgFrameSize &&
           avgBitRate == leOther.avgBitRate &&
           avgSampleRate == leOther.avgSampleRate &&
           nonAudioSize == leOther.nonAudioSize &&
           nonAudioRanges.equals(leOther.nonAudioRanges) &&
           EqualTool.equals(xingSeekTable, leOther.xingSeekTable) &&
           Arrays.equals(sampleSeekTable, leOther.sampleSeekTable);
  }

  /*
   * This implementation will delegate to {@link #computeHashCode()} to generate the
   * object's hash code.
   *
   * @return the object's hash code.
   * @see #computeHashCode computeHashCode
   */
  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(),
                            computeHashCode());
  }

  /*
   * Computes the part that controls whether two objects share a common hash
   * value which is then used by {@link #hashCode() hashCode} to compute the
   * object's hash code.
   *
   * @return the part of the object that affects the hash code.
   * @see #hashCode() hashCode
   */
  protected int computeHashCode()
  {
    return HashTool.combine(new int[]{HashTool.compute(frameCount),
                            HashTool.compute(paddedFrameCount),
                            HashTool.compute(protectedFrameCount),
                            HashTool.compute(invalidCRCFrameCount),
                            HashTool.compute(paddingSize),
                            HashTool.compute(audioSize),
                            HashTool.compute(audioDurationMillis),
                            HashTool.compute(consistent),
                            HashTool.compute(dataRangeStart),
                            HashTool.compute(dataRangeEnd),
                            HashTool.compute(minFrameSize),
                            HashTool.compute(maxFrameSize),
                            HashTool.compute(minBitRate),
                            HashTool.compute(maxBitRate),
                            HashTool.compute(minSampleRate),
                            HashTool.compute(maxSampleRate),
                            HashTool.compute(avgFrameSize),
                            HashTool.compute(avgBitRate),
                            HashTool.compute(avgSampleRate),
                            HashTool.compute(nonAudioSize),
                            HashTool.compute(nonAudioRanges),
                            HashTool.compute(xingSeekTable),
                            HashTool.compute(sampleSeekTable)});
  }

  @Override
  public final void dump(PrintWriter pOut)
  {
    pOut.println("MPEG Audio Statistics:");
    pOut.println("- range:        " + DataRange.startToEnd(dataRangeStart, dataRangeEnd));
    pOut.println("- frame count:  " + frameCount);
    pOut.println("  - consistent: " + consistent);
    pOut.println("  - protected:  " + protectedFrameCount);
    pOut.println("  - invalidCRC: " + invalidCRCFrameCount);
    pOut.println("  - padded:     " + paddedFrameCount);
    pOut.println("- frame size:");
    pOut.println("  - min:        " + minFrameSize + " bytes");
    pOut.println("  - max:        " + maxFrameSize + " bytes");
    pOut.println("  - avg:        " + avgFrameSize + " bytes");
    pOut.println("- bit rate:");
    pOut.println("  - min:        " + minBitRate + " kbps");
    pOut.println("  - max:        " + maxBitRate + " kbps");
    pOut.println("  - avg:        " + avgBitRate + " kbps");
    pOut.println("- sample rate:");
    pOut.println("  - min:        " + minSampleRate + " Hz");
    pOut.println("  - max:        " + maxSampleRate + " Hz");
    pOut.println("  - avg:        " + avgSampleRate + " Hz");
    pOut.println("- audio:");
    pOut.println("  - size:       " + audioSize + " bytes");
    pOut.println("  - duration:   " + audioDurationMillis + " ms");
    pOut.println("- non-audio:    " + nonAudioSize + " bytes");

    if (xingSeekTable != null){
      pOut.println("- xing seek:    supported:");
      xingSeekTable.dump(pOut);
    }

    if (sampleSeekTable != null){
      pOut.println("- sample seek:  supported:");
      pOut.println("- seek table:   " + sampleSeekTable.length + " entries");
    }

    pOut.flush();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Implementation of java.lang.Object Class
  ////////////////////////////////////////////////////////////////////////////////

  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append(frameCount);
    buffer.append(consistent ? " " : " in");
    buffer.append("consistent frames (of which ");
    buffer.append(protectedFrameCount);
    buffer.append(" are CRC-protected (invalid:");
    buffer.append(invalidCRCFrameCount);
    buffer.append("), using a total of ");
    buffer.append(protectedFrameCount * 2L);
    buffer.append(" bytes and ");
    buffer.append(paddedFrameCount);
    buffer.append(" have padding, using a total of ");
    buffer.append(paddingSize);
    buffer.append(" bytes) in the range [");
    buffer.append(dataRangeStart);
    buffer.append("..");
    buffer.append(dataRangeEnd);
    buffer.append("), ");

    buffer.append("frame-size(min=");
    buffer.append(minFrameSize);
    buffer.append(", ");

    buffer.append("max=");
    buffer.append(maxFrameSize);
    buffer.append(", ");

    buffer.append("avg=");
    buffer.append(avgFrameSize);
    buffer.append("), ");

    buffer.append("bit-rate(min=");
    buffer.append(minBitRate);
    buffer.append(", ");

    buffer.append("max=");
    buffer.append(maxBitRate);
    buffer.append(", ");

    buffer.append("avg=");
    buffer.append(avgBitRate);
    buffer.append("), ");

    buffer.append("sample-rate(min=");
    buffer.append(minSampleRate);
    buffer.append(", ");

    buffer.append("max=");
    buffer.append(maxSampleRate);
    buffer.append(", ");

    buffer.append("avg=");
    buffer.append(avgSampleRate);
    buffer.append("), ");

    buffer.append("audio(size=");
    buffer.append(audioSize);
    buffer.append(", ");

    buffer.append("millis=");
    buffer.append(audioDurationMillis);
    buffer.append(", ");

    buffer.append("non-audio=");
    buffer.append(nonAudioSize);
    buffer.append(")");

    if (xingSeekTable != null){
      buffer.append(", xing-seek-table(");
      buffer.append(xingSeekTable.getEntryCount());
      buffer.append(")");
    }

    if (sampleSeekTable != null){
      buffer.append(", sample-seek-table(");
      buffer.append(sampleSeekTable.length);
      buffer.append(")");
    }

    return buffer.toString();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Private Methods
  ////////////////////////////////////////////////////////////////////////////////

  /*
   * This helper function is used by the copy constructor. Simple values are
   * copied; the non-audio ranges and the Xing seek table are duplicated and the
   * sample seek table array is cloned.
   *
   * @param pStats2Copy the audio frame statistics object to copy from.
   */
  private void copyFrom(MPEGAudioFrameStatistics pStats2Copy)
  {
    // A copy never carries over the in-progress calculator, so a duplicate of a statistics object
    // in mid-calculation is frozen with partial values and counts as finished.
    calculator = null;
    frameCount = pStats2Copy.frameCount;
    protectedFrameCount = pStats2Copy.protectedFrameCount;
    invalidCRCFrameCount = pStats2Copy.invalidCRCFrameCount;
    paddedFrameCount = pStats2Copy.paddedFrameCount;
    paddingSize = pStats2Copy.paddingSize;
    audioSize = pStats2Copy.audioSize;
    audioDurationMillis = pStats2Copy.audioDurationMillis;
    consistent = pStats2Copy.consistent;
    dataRangeStart = pStats2Copy.dataRangeStart;
    dataRangeEnd = pStats2Copy.dataRangeEnd;
    minFrameSize = pStats2Copy.minFrameSize;
    maxFrameSize = pStats2Copy.maxFrameSize;
    minBitRate = pStats2Copy.minBitRate;
    maxBitRate = pStats2Copy.maxBitRate;
    minSampleRate = pStats2Copy.minSampleRate;
    maxSampleRate = pStats2Copy.maxSampleRate;
    avgFrameSize = pStats2Copy.avgFrameSize;
    avgBitRate = pStats2Copy.avgBitRate;
    avgSampleRate = pStats2Copy.avgSampleRate;
    nonAudioSize = pStats2Copy.nonAudioSize;

    nonAudioRanges.clear();
    for(NonAudio leRange : pStats2Copy.nonAudioRanges){
      nonAudioRanges.add(leRange.duplicate());
    }

    xingSeekTable = pStats2Copy.xingSeekTable == null ? null : pStats2Copy.xingSeekTable.duplicate();
    sampleSeekTable = pStats2Copy.sampleSeekTable == null ? null : pStats2Copy.sampleSeekTable.clone();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Private Inner Classes
  ////////////////////////////////////////////////////////////////////////////////

  private final class StatisticsCalculator
  {
    // The bytes of "real audio".
    private final double realAudioBytes;

    // The duration, in milliseconds, of the "real audio".
    private final double realAudioDurationMillis;

    // The number of milliseconds in the Xing seek table between consecutive entries.
    private final double millisPerSeekEntry;

    // The next time a seek entry must be filled, in milliseconds.
    private double nextSeekEntryMillis;

    // The index of the last filled entry in the Xing seek table.
    private int seekEntryIndex;

    // The size of a sample seek table block. This cannot change through out an audio.
    private final long sampleSeekBlockSize;

    // The sample seek table block of this audio frame statistics.
    private final ShieldableArrayList<AudioPointer> sampleSeekPointers;

    // The next number of audio bytes where it is time to add a sample seek table entry.
    private long nextSampleSeekBytes;

    // The number of samples before the next frame to be processed.
    private long sampleCount;

    // The last frame that has been handed to addFrame(). Always a copy.
    private MPEGAudioFrameHeader lastFrame;

    // The sum of all frame bit rates, in kbit/s; used for computing the average bit rate.
    private long bitRateSum;

    // Used for computing the average sample rate.
    private long sampleRateSum;

    /*
     * Constructs a new Statistics Calculator, and prepare it for operation. A new audio
     * frame data range contains the range from the start offset up to the end of the
     * first frame. The specified {@link MPEGVBRInfo VBR information} is used for the
     * Xing seek table.
     *
     * @param pnFirstFrameOffset the start offset of the {@link MPEGAudioFrameIterator
     *        audio frame structure} data range; may be less than the first frame's offset
     *        to indicate that the audio data range really starts before the first
     *        frame in the current context.
     * @param pFirstFrame the first frame in the audio frame data range, must not be
     *        <code>null</code>. Must not start before the given start offset.
     * @param pVBRInfo the {@link MPEGVBRInfo vbr information} to use for the Xing seek
     *        table, if utilizable; may be <code>null</code> to disable the Xing seek table.
     * @param pnSampleSeekTableBlockSize the block size, in bytes, of the sample seek table;
     *        must not be negative; if this argument is zero, no sample seek table will be
     *        written.
     */
    public StatisticsCalculator(long pnFirstFrameOffset,
                                MPEGAudioFrameHeader pFirstFrame,
                                MPEGVBRInfo pVBRInfo,
                                long pnSampleSeekTableBlockSize)
    {
      // A block size of zero turns off the sample seek table; negative values are rejected.
      sampleSeekBlockSize = ArgumentTool.nonNegativeValue(pnSampleSeekTableBlockSize, "pnSampleSeekTableBlockSize");
      // The first table entry after the initial frame is taken once the audio size reaches one
      // full block.
      nextSampleSeekBytes = sampleSeekBlockSize;

      // The frame is duplicated so that later calls to assign() in addFrame() do not change the
      // caller's header.
      lastFrame = ArgumentTool.nonNullArgument(pFirstFrame, "pFirstFrame").duplicate();

      long nnFirstFrameOffset = lastFrame.getOffsetInFile();
      int nFrameSize = lastFrame.getFrameSize();

      long lnRealAudioBytes = 0;
      long lnRealAudioDuration = 0;

      if (pVBRInfo != null){
        lnRealAudioBytes = pVBRInfo.getRealAudioByteCount();
        lnRealAudioDuration = pVBRInfo.getRealAudioDurationMillis();
      }

      /*
       * If the VBR information is not valid or supported, disable the XING seek
       * table; else create the seek table and determine the time span between
       * each table entry.
       *
       * NOTE The XING MP3 seek table is of a fixed size of 100 entries.
       */
      if (lnRealAudioBytes > 0 && lnRealAudioDuration > 0){
        realAudioBytes = (double)lnRealAudioBytes;
        realAudioDurationMillis = (double)lnRealAudioDuration;
        millisPerSeekEntry = realAudioDurationMillis / 100.0;
        xingSeekTable = new MPEGSeekTable(100);
        nextSeekEntryMillis = millisPerSeekEntry;
        seekEntryIndex = 0;
      }

      else{
        // These values will never be used; assign something useful anyway.
        realAudioBytes = 0;
        realAudioDurationMillis = 0.0;
        millisPerSeekEntry = 0.0;
        xingSeekTable = null;
        nextSeekEntryMillis = 0.0;
        seekEntryIndex = 0;
      }

      // Initial statistics for the first frame.
      frameCount = 1;
      protectedFrameCount = lastFrame.isCRCProtected() ? 1 : 0;
      invalidCRCFrameCount = lastFrame.isCRCProtected() && !lastFrame.isCRCValid() ? 1 : 0;
      paddedFrameCount = lastFrame.isPaddingPresent() ? 1 : 0;
      paddingSize = lastFrame.getPaddingBytes();
      consistent = true;
      avgFrameSize = 0.0;
      avgBitRate = 0.0;
      avgSampleRate = 0.0;
      nonAudioRanges.clear();
      dataRangeStart = pnFirstFrameOffset;
      dataRangeEnd = nnFirstFrameOffset + nFrameSize;

      // A start offset before the first frame turns the leading bytes into a non-audio range at
      // time 0; a start offset after the frame is rejected, but only after the fields above have
      // already been overwritten.
      if (pnFirstFrameOffset != nnFirstFrameOffset){
        if (pnFirstFrameOffset >= nnFirstFrameOffset){
          throw new IllegalArgumentException("first frame must be at an offset " +
                                             "_after_ the start offset. " +
                                             "the start offset is " +
                                             pnFirstFrameOffset + " but the first " +
                                             "frame already starts at offset " +
                                             nnFirstFrameOffset);
        }
        nonAudioSize = nnFirstFrameOffset - pnFirstFrameOffset;
        nonAudioRanges.add(new NonAudio(DataRange.startWithLength(pnFirstFrameOffset, nonAudioSize),
                                        0.0));
      }

      else{
        nonAudioSize = 0;
      }

      audioSize = nFrameSize;
      audioDurationMillis = lastFrame.getDurationMillis();
      minFrameSize = nFrameSize;
      maxFrameSize = nFrameSize;
      minBitRate = pFirstFrame.getBitRateKbps();
      maxBitRate = minBitRate;
      bitRateSum = minBitRate;
      minSampleRate = pFirstFrame.getSampleRateHz();
      maxSampleRate = minSampleRate;
      sampleRateSum = minSampleRate;

      /*
       * The first item in the sample seek table lists the first frame in the MPEG audio
       * stream at sample zero. This is used to seek to the given number of samples into
       * the stream.
       */
      if (sampleSeekBlockSize > 0){
        sampleSeekPointers = new ShieldableArrayList<AudioPointer>();
        sampleSeekPointers.add(new AudioPointer(nnFirstFrameOffset, 0, false));
        // The first frame's samples are counted here because addFrame() adds each later frame's
        // samples only after its seek entry is written; without a sample seek table the count
        // stays zero and is never used.
        sampleCount = pFirstFrame.getSamplesPerFrame();
      }

      else{
        sampleSeekPointers = null;
        sampleCount = 0;
      }
    }

    /*
     * Adds the next frame to the audio frame data range.
     *
     * If the next frame does not come directly after the last frame, then the
     * difference will be added to the {@link #getNonAudioSize() non-audio size}
     * and recorded as a new non-audio range.
     *
     * @param pNextFrame the next frame to add to the audio frame data range,
     *        must not be <code>null</code> and must not "overlap" the last
     *        frame in the structure.
     */
    public final void addFrame(MPEGAudioFrameHeader pNextFrame)
    {
      MPEGAudioFrameHeader leNextFrame = ArgumentTool.nonNullArgument(pNextFrame, "pNextFrame");

      /*
       * The new frame must not start before the end of the last frame. Determine
       * whether the frame actually comes directly after.
       */
      long nnNextFrameOffset = leNextFrame.getOffsetInFile();
      int nFrameSize = leNextFrame.getFrameSize();

      // A gap between the previous frame's end and this frame's offset becomes a non-audio range
      // stamped with the duration reached so far; an overlap or a backwards offset is rejected
      // before any statistics are changed.
      if (dataRangeEnd != nnNextFrameOffset){
        if (dataRangeEnd >= nnNextFrameOffset){
          throw new IllegalArgumentException("next frame must be at an offset " +
                                             "_after_ the last frame. " +
                                             "the last frame ended at offset " +
                                             dataRangeEnd + " but the new frame " +
                                             "already starts at offset " +
                                             nnNextFrameOffset);
        }
        long lnNewNonAudioSize = nnNextFrameOffset - dataRangeEnd;
        nonAudioSize += lnNewNonAudioSize;
        nonAudioRanges.add(new NonAudio(DataRange.startWithLength(dataRangeEnd,
                                                                  lnNewNonAudioSize),
                                        audioDurationMillis));
      }

      // Add the new frame to the statistics.
      frameCount++;
      if (leNextFrame.isCRCProtected()){
        protectedFrameCount++;
        if (!leNextFrame.isCRCValid()){
          invalidCRCFrameCount++;
        }
      }
      if (leNextFrame.isPaddingPresent()){
        paddedFrameCount++;
        paddingSize += leNextFrame.getPaddingBytes();
      }
      // The comparison is against the previous frame only, and once false the flag stays false for
      // the rest of the calculation.
      consistent &= lastFrame.isCompatible(leNextFrame);
      dataRangeEnd = nnNextFrameOffset + nFrameSize;

      if (minFrameSize > nFrameSize) minFrameSize = nFrameSize;
      if (maxFrameSize < nFrameSize) maxFrameSize = nFrameSize;

      int nBitRate = leNextFrame.getBitRateKbps();
      if (minBitRate > nBitRate) minBitRate = nBitRate;
      if (maxBitRate < nBitRate) maxBitRate = nBitRate;

      int nSampleRate = leNextFrame.getSampleRateHz();
      if (minSampleRate > nSampleRate) minSampleRate = nSampleRate;
      if (maxSampleRate < nSampleRate) maxSampleRate = nSampleRate;

      audioSize += nFrameSize;
      audioDurationMillis += leNextFrame.getDurationMillis();
      bitRateSum += nBitRate;
      sampleRateSum += nSampleRate;

      /*
       * If this audio structure stores a Xing seek table, there is at least another entry
       * to fill and we've reached at least the new entry's duration time, store the scaled
       * number of audio bytes into the Xing seek table and calculate the time of the next
       * Xing seek table entry.
       */
      if (xingSeekTable != null && seekEntryIndex < 99 && audioDurationMillis >= nextSeekEntryMillis){
        // Each entry scales the audio bytes seen so far to 0..255 of the real audio byte count,
        // rounded up from .7, and is clamped at 255. For example, 5000 bytes of 100000 give
        // 5000*256/100000 + 0.3 = 13.1, stored as 13.
        int nValue = Math.min(255, (int)((audioSize * 256.0) / realAudioBytes + 0.3));
        xingSeekTable.setEntry(seekEntryIndex + 1, nValue);
        seekEntryIndex++;
        // The next threshold is computed from the index, not by adding to the previous threshold,
        // so rounding errors do not accumulate across the 100 steps.
        nextSeekEntryMillis = millisPerSeekEntry * (seekEntryIndex + 1);
      }

      /*
       * If this audio structure stores a sample seek table and a next sample table entry
       * must be added because the audio size reached the next block, add the sample seek
       * entry and calculate the size for the next sample seek table entry.
       */
      if (sampleSeekPointers != null){
        /*
         * If the end of this audio frame is after the next possible sample table entry
         * point, then add the start of the new frame to the sample seek table. Don't
         * forget to increase the size of the next entry!
         */
        if (audioSize >= nextSampleSeekBytes){
          // The entry records the start of this frame together with the sample count before it,
          // which is why sampleCount is increased only after this step.
          sampleSeekPointers.add(new AudioPointer(nnNextFrameOffset, sampleCount, false));
          // The next threshold is measured from the current audio size, not from the previous
          // threshold, so entries are at least one block size apart even when frames overshoot a
          // threshold.
          nextSampleSeekBytes = audioSize + sampleSeekBlockSize;
        }

        /*
         * After adding the possible sample seek entry, add the current frame's
         * number of samples to the position in the audio stream.
         */
        sampleCount += leNextFrame.getSamplesPerFrame();
      }

      // Replace the last frame with the current one.
      lastFrame.assign(leNextFrame);
    }

    /*
     * Finish the audio frame statistics calculation. If the audio data range extends past
     * the last frame, then the bytes after the last frame are added to the non-audio
     * data ranges.
     *
     * @param pnEndOffset the end offset of the audio frame data's range. If there are
     *        not any non-audio bytes after the last frame, then this offset must be
     *        equal to the {@link #getDataRangeEnd() data range end}, otherwise it must
     *        indicate the end offset of the non-audio data range after the last audio frame.
     */
    public final void finish(long pnEndOffset)
    {
      // Bytes between the last frame's end and the given end offset are recorded as a final
      // non-audio range and the data range is extended to cover them; an end offset before the
      // last frame's end is rejected.
      if (dataRangeEnd != pnEndOffset){
        if (dataRangeEnd >= pnEndOffset){
          throw new IllegalArgumentException("end offset must be _after_ the last " +
                                             "frame. the last frame ended at " +
                                             "offset " + dataRangeEnd + " but the " +
                                             "given end offset is " +
                                             pnEndOffset);
        }
        long lnNewNonAudioSize = pnEndOffset - dataRangeEnd;
        nonAudioSize += lnNewNonAudioSize;
        nonAudioRanges.add(new NonAudio(DataRange.startWithLength(dataRangeEnd,
                                                                  lnNewNonAudioSize),
                                        audioDurationMillis));
        dataRangeEnd = pnEndOffset;
      }

      if (xingSeekTable != null){
        // Fill all remaining slots of the Xing seek table with the maximum value.
        for(seekEntryIndex++; seekEntryIndex < 100; seekEntryIndex++){
          xingSeekTable.setEntry(seekEntryIndex, 255);
        }
      }

      if (sampleSeekPointers != null){
        sampleSeekTable = sampleSeekPointers.itemsAsArray(new AudioPointer[sampleSeekPointers.size()]);
      }

      else{
        sampleSeekTable = null;
      }

      // There are no further frames, so the averages can be calculated.
      double lfFrameCount = (double)frameCount;

      // frameCount is at least 1 from the constructor, so these divisions never divide by zero.
      avgFrameSize = audioSize / lfFrameCount;
      avgBitRate = bitRateSum / lfFrameCount;
      avgSampleRate = sampleRateSum / lfFrameCount;
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  // Nested Classes
  ////////////////////////////////////////////////////////////////////////////////

  public static final class NonAudio implements Duplicatable<NonAudio>
  {
    ////////////////////////////////////////////////////////////////////////////////
    // Private Members
    ////////////////////////////////////////////////////////////////////////////////

    /*
     * The data range that contains the non-audio data; expressed in
     * absolute offsets.
     */
    private final DataRange range;

    /*
     * The audio duration, in milliseconds, preceding the non-audio data.
     */
    private final double startTimeMillis;

    ////////////////////////////////////////////////////////////////////////////////
    // Constructors and Destructors
    ////////////////////////////////////////////////////////////////////////////////

    /*
     * Constructs a new non-audio data object using the given range and start
     * time.
     *
     * @param pRange the range that delimits the non-audio data; may not be
     *        <code>null</code>, unchecked.
     * @param pnStartTimeMillis the time, in milliseconds, when the non-audio
     *        data is encountered; the end time of the previous frame.
     */
    private NonAudio(DataRange pRange, double pnStartTimeMillis)
    {
      range = pRange;
      startTimeMillis = pnStartTimeMillis;
    }

    /*
     * This helper constructor will create a duplicate of the specified non-audio
     * data as specified by <code>Duplicatable</code>. The range is shared by
     * reference.
     *
     * @param pRange the non audio range to copy; must not be <code>null</code>.
     */
    public NonAudio(NonAudio pRange)
    {
      // The range object is shared by reference with the source, not duplicated.
      range = pRange.range;
      startTimeMillis = pRange.startTimeMillis;
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Implementation of Duplicatable Interface
    ////////////////////////////////////////////////////////////////////////////////

    /*
     * Creates a duplicate of this instance using the {@link #NonAudio(NonAudio)}
     * constructor.
     *
     * @return the duplicate of this non-audio data object.
     * @see Duplicatable Duplicatable
     */
    @Override
    public NonAudio duplicate()
    {
      return DuplicateTool.checkDuplicated(this, new NonAudio(this));
    }

    ////////////////////////////////////////////////////////////////////////////////
    // Content Access Methods
    ////////////////////////////////////////////////////////////////////////////////

    /*
     * Returns the data range of the {@link MPEGAudioFrameStatistics non-audio
     * data}; the range is stored in absolute offsets.
     *
     * @return the non-audio data range.
     */
    public final DataRange getRange()
    {
      return range;
    }

    /*
     * Returns the time of the non-audio data's range in milliseconds.
     *
     * @return the time, in milliseconds, when the non-audio data begins.
     */
    public final double getStartTimeMillis()
    {
      return startTimeMillis;
    }

    @Override
    public boolean equals(Object pOther)
    {
      if (pOther == this){
        return true;
      }

      if (pOther == null || getClass() != pOther.getClass()){
        return false;
      }

      NonAudio leOther = (NonAudio)pOther;
      return startTimeMillis == leOther.startTimeMillis &&
             EqualTool.equals(range, leOther.range);
    }

    @Override
    public int hashCode()
    {
      return HashTool.combine(HashTool.compute(range), HashTool.compute(startTimeMillis));
    }
  }
}
