/*
 * Finds the parts of an MP3 source (ID3v2, RIFF wrapper, ID3v1, APE, Lyrics3 and MusicMatch tags,
 * and audio blocks) and assembles them into MP3MetaData. The setters configure one scanner; each
 * scan runs a DataScanner over fresh detectors and builds meta info from every description. Build
 * failures are collected as MP3Exception problems instead of aborting the scan. Optional steps
 * then run in a fixed order: a false-sync check on non-audio parts, a frame-by-frame scan of the
 * audio blocks, Xing seek table interpretation, and the LAME music CRC. The frameCRC object is
 * reused across scans, and its invalid-frame counter is reset at the start of each scan.
 */
package net.brirodor.sound.mp3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataDetector;
import net.brirodor.sound.data.DataRange;
import net.brirodor.sound.data.DataScanner;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.StringTool;

public final class MP3Scanner
{
  public static final int MAXIMUM_SKIP_BYTES = 5000;
  public static final int MINIMUM_VALID_AUDIO_FRAMES = 4;

  private static final Logger logger = Logger.getLogger(MP3Scanner.class);

  /**
   * Size thresholds (100 KiB and 10 MiB of total audio) that pick the divisor for the frame
   * verification frequency in scanAudioBlocks.
   */
  private static final long mediumAudioSizeThreshold = 100 * 1024;
  private static final long largeAudioSizeThreshold = 10 * 1024 * 1024;

  private int maximumSkipBytes = MAXIMUM_SKIP_BYTES;
  private int minimumValidAudioFrames = MINIMUM_VALID_AUDIO_FRAMES;

  /**
   * Non-null exactly when frame CRCs are verified. It also carries the allow-invalid flag and the
   * invalid-frame counter that scan reads.
   */
  private MPEGAudioFrameCRC frameCRC;

  private boolean detectInconsistencies;
  private int xingSeekTableSumTolerance = MP3MetaDataSettings.XING_SEEK_TABLE_SUM_TOLERANCE;
  private float xingSeekTableSeekTolerance = MP3MetaDataSettings.XING_SEEK_TABLE_SEEK_TOLERANCE;
  private boolean detectFalseSyncs;
  private boolean performFullScan;
  private boolean calculateLameMusicCRC;
  private boolean recordScanningDuration;
  /**
   * Only affects scanAudioBlocks: when false, a verification frequency of 0 is passed to the
   * statistics.
   */
  private boolean buildSampleSeekTable;

  public MP3Scanner()
  {
  }

  public final int getMaximumSkipBytes()
  {
    return maximumSkipBytes;
  }

  public final void setMaximumSkipBytes(final int pMaximumSkipBytes)
  {
    maximumSkipBytes = pMaximumSkipBytes;
  }

  public final int getMinimumValidAudioFrames()
  {
    return minimumValidAudioFrames;
  }

  /**
   * At least one valid frame is required, because the audio detector is built with this count.
   */
  public final void setMinimumValidAudioFrames(final int pMinimumValidAudioFrames)
  {
    if (pMinimumValidAudioFrames < 1)
      throw new IllegalArgumentException(
          "pnMinimumValidAudioFrames must not be below 1 but is " + pMinimumValidAudioFrames
      );
    minimumValidAudioFrames = pMinimumValidAudioFrames;
  }

  public final boolean isVerifyFrameCRCs()
  {
    return frameCRC != null;
  }

  /**
   * Turning verification on keeps an existing verifier and its allow-invalid setting. A new
   * verifier allows invalid CRCs. Turning it off also discards any require-correct setting.
   */
  public final void setVerifyFrameCRCs(final boolean pVerify)
  {
    if (pVerify)
    {
      if (frameCRC == null)
        frameCRC = new MPEGAudioFrameCRC(true);
    }
    else
      frameCRC = null;
  }

  public final boolean isRequireCorrectFrameDataCRC()
  {
    return frameCRC != null && !frameCRC.isAllowInvalidFrameCRCs();
  }

  /**
   * Requiring correct CRCs also switches verification on. Passing false while verification is off
   * changes nothing and does not switch verification on.
   */
  public final void setRequireCorrectFrameDataCRC(final boolean pRequireCorrect)
  {
    if (pRequireCorrect)
    {
      if (frameCRC == null)
        frameCRC = new MPEGAudioFrameCRC(false);
      else
        frameCRC.setAllowInvalidFrameCRCs(false);
    }
    else if (frameCRC != null)
      frameCRC.setAllowInvalidFrameCRCs(true);
  }

  public final boolean isDetectInconsistencies()
  {
    return detectInconsistencies;
  }

  public final void setDetectInconsistencies(final boolean pDetectInconsistencies)
  {
    detectInconsistencies = pDetectInconsistencies;
  }

  public final int getXingSeekTableSumTolerance()
  {
    return xingSeekTableSumTolerance;
  }

  public final void setXingSeekTableSumTolerance(final int pXingSeekTableSumTolerance)
  {
    xingSeekTableSumTolerance = ArgumentTool.nonNegativeValue(pXingSeekTableSumTolerance,
                                                              "pnXingSeekTableSumTolerance");
  }

  public final float getXingSeekTableSeekTolerance()
  {
    return xingSeekTableSeekTolerance;
  }

  public final void setXingSeekTableSeekTolerance(final float pXingSeekTableSeekTolerance)
  {
    xingSeekTableSeekTolerance = ArgumentTool.valueInRange(pXingSeekTableSeekTolerance,
                                                           0.0f, 1.0f,
                                                           "pnXingSeekTableSeekTolerance");
  }

  public final boolean isDetectFalseSyncs()
  {
    return detectFalseSyncs;
  }

  public final void setDetectFalseSyncs(final boolean pDetectFalseSyncs)
  {
    detectFalseSyncs = pDetectFalseSyncs;
  }

  public final boolean isPerformFullScan()
  {
    return performFullScan;
  }

  public final void setPerformFullScan(final boolean pPerformFullScan)
  {
    performFullScan = pPerformFullScan;
  }

  public final boolean isCalculateLameMusicCRC()
  {
    return calculateLameMusicCRC;
  }

  public final void setCalculateLameMusicCRC(final boolean pCalculateLameMusicCRC)
  {
    calculateLameMusicCRC = pCalculateLameMusicCRC;
  }

  public final boolean isRecordScanningDuration()
  {
    return recordScanningDuration;
  }

  public final void setRecordScanningDuration(final boolean pRecordScanningDuration)
  {
    recordScanningDuration = pRecordScanningDuration;
  }

  public final boolean isBuildSampleSeekTable()
  {
    return buildSampleSeekTable;
  }

  public final void setBuildSampleSeekTable(final boolean pBuildSampleSeekTable)
  {
    buildSampleSeekTable = pBuildSampleSeekTable;
  }

  /**
   * Owns the access it creates and closes it even when scanning throws.
   */
  public final MP3MetaData scan(final File pFile) throws IOException
  {
    final DataAccess access = new DataAccessImplFile(pFile);
    try
    {
      return scan(access, 0, pFile);
    }
    finally
    {
      access.close();
    }
  }

  /**
   * Scanning starts at the file's current pointer. The wrapper is not closed here, so the caller
   * keeps the RandomAccessFile open.
   */
  public final MP3MetaData scan(final RandomAccessFile pRandomAccessFile,
                                final File pInfoFile)
    throws IOException
  {
    return scan(new DataAccessImplFile(pRandomAccessFile),
                pRandomAccessFile.getFilePointer(),
                pInfoFile);
  }

  public final MP3MetaData scan(final DataAccess pAccess,
                                final long pnOffsetInFile,
                                final File pInfoFile)
    throws IOException
  {
    return scan(pAccess, pnOffsetInFile, new MP3FileInfo(pInfoFile));
  }

  public final MP3MetaData scan(final DataAccess pAccess,
                                final long pnOffsetInFile,
                                final MP3FileInfo pInfo)
    throws IOException
  {
    final long nStartTime = System.currentTimeMillis();
    // The verifier is reused across scans, so its counter is zeroed here; otherwise counts from an
    // earlier scan would enter this scan's problem report.
    if (frameCRC != null)
      frameCRC.setInvalidFrameCount(0);

    // Kept in its own variable because scanAudioBlocks reuses it to re-sync after invalid frames.
    final MP3AudioBlock.Detector audioDetector =
        new MP3AudioBlock.Detector(frameCRC, maximumSkipBytes, minimumValidAudioFrames);

    final DataDetector[] detectors = new DataDetector[] {
        new ID3v2Tag.Detector(),
        new RIFFMP3Wrapper.Detector(),
        new ID3v1Tag.Detector(),
        new APETag.Detector(),
        new Lyrics3Tag.Detector(),
        new MusicMatchTag.Detector(),
        audioDetector
    };

    final DataScanner scanner = new DataScanner(detectors);
    final ReadOnlyList<DataDescriptor> descriptions = scanner.scan(pAccess);

    final ArrayList<MP3MetaInfo> result = new ArrayList<>();
    final ArrayList<MP3Exception> problems = new ArrayList<>();
    // Parts that fail to build become entries in problems rather than ending the scan.
    buildInfos(descriptions, result, problems);

    if (detectFalseSyncs)
      checkFalseSyncs(pAccess, result, problems);

    // Without a full scan, only the frames read during detection were checked, hence the "at
    // least" wording. A full scan reports its own exact count instead.
    if (performFullScan)
      scanAudioBlocks(pAccess, scanner, audioDetector, result, problems);
    else if (frameCRC != null && frameCRC.getInvalidFrameCount() > 0)
      problems.add(new MP3Exception("Audio: contains at least " + frameCRC.getInvalidFrameCount()
                                    + " frame(s) with an invalid frame CRC"));

    // Runs after the full scan because an MPEGAudioFrameStatistics entry added there replaces the
    // summed block sizes.
    interpretSeekTables(result);

    int nLameMusicCRC = 0;
    if (calculateLameMusicCRC)
    {
      // A provisional MP3MetaData is built only to locate the audio; the returned object is built
      // below with the settings and the collected problems.
      nLameMusicCRC = computeLameMusicCRC(pAccess,
                                          new MP3MetaData(pInfo, result),
                                          problems);
    }

    final MP3MetaDataSettings settings = new MP3MetaDataSettings(detectInconsistencies,
                                                                 xingSeekTableSumTolerance,
                                                                 xingSeekTableSeekTolerance);
    final MP3MetaData metaInfo = new MP3MetaData(settings,
                                                 pInfo,
                                                 problems,
                                                 nLameMusicCRC,
                                                 result);

    // The recorded duration covers every step above, including the CRC pass.
    if (recordScanningDuration)
      pInfo.setScanDurationMillis(System.currentTimeMillis() - nStartTime);

    return metaInfo;
  }

  /**
   * Scans one sub-range, such as the gap skipped during a re-sync, with the full detector set and
   * appends whatever builds to pResult.
   */
  private void scanRangeInto(final DataAccess pAccess,
                             final DataScanner pScanner,
                             final ArrayList<MP3MetaInfo> pResult,
                             final ArrayList<MP3Exception> pProblems,
                             final DataRange pRange)
    throws IOException
  {
    final ReadOnlyList<DataDescriptor> descriptions = pScanner.scan(pAccess, pRange);
    if (descriptions.size() > 0)
      buildInfos(descriptions, pResult, pProblems);
  }

  /**
   * Descriptions whose detector is not an MP3MetaInfoBuilder are skipped silently. MP3Exceptions
   * are collected, while IOExceptions still propagate to the caller.
   */
  private void buildInfos(final ReadOnlyList<DataDescriptor> pDescriptions,
                          final ArrayList<MP3MetaInfo> pResult,
                          final ArrayList<MP3Exception> pProblems)
      throws IOException
  {
    for (DataDescriptor description : pDescriptions)
    {
      final DataDetector detector = description.getDetector();
      if (detector instanceof MP3MetaInfoBuilder)
      {
        final MP3MetaInfoBuilder metaInfoBuilder = (MP3MetaInfoBuilder)detector;
        try
        {
          pResult.add(metaInfoBuilder.buildInfo(description));
        }
        catch (MP3Exception e)
        {
          pProblems.add(e);
        }
      }
    }
  }

  private int computeLameMusicCRC(final DataAccess pDataAccess,
                                  final MP3MetaData pMetaData,
                                  final ArrayList<MP3Exception> pProblems)
    throws IOException
  {
    // 0 is also the value scan uses when the CRC is not requested.
    if (!pMetaData.hasAudioData())
      return 0;

    final DataRange availableRange = pDataAccess.getAvailableRange();
    final MP3AudioBlock audioData = pMetaData.getAudioData();

    final MPEGAudioFrameStatistics stats = pMetaData.getAudioFrameStats();
    final MPEGVBRInfo vbrInfo = pMetaData.getVBRInfo();
    final LameTag lameTag = pMetaData.getLameTag();

    final long nStartOffset = audioData.getOffsetInFile();

    // With a non-simple LAME tag, the first frame of the audio block holds that tag and is left
    // out of the CRC.
    final long nAudioStart;
    if (lameTag != null && !lameTag.isSimple())
    {
      final MPEGAudioFrameHeader header = audioData.getHeader();
      nAudioStart = nStartOffset + header.getFrameSize();
    }
    else
    {
      nAudioStart = nStartOffset;
    }

    // The audio end comes from the first available source: full-scan statistics, then the LAME
    // music length, then the VBR byte count, then the furthest audio block end. Example: audio at
    // 1000 with a LAME music length of 50000 ends at 51000.
    final long nAudioEnd;
    if (stats != null)
    {
      nAudioEnd = stats.getDataRangeEnd();
    }
    else if (lameTag != null && !lameTag.isSimple())
    {
      nAudioEnd = nStartOffset + lameTag.getMusicLengthByteCount();
    }
    else if (vbrInfo != null)
    {
      nAudioEnd = nStartOffset + vbrInfo.getRealAudioByteCount();
    }
    else
    {
      // If no audio block is found, the end stays -1, the length comes out negative and the read
      // loop below does nothing.
      long nMaximumEnd = -1;
      for (MP3MetaInfo metaInfo : pMetaData.getMetaInfo())
      {
        if (metaInfo instanceof MP3AudioBlock)
        {
          final MP3AudioBlock block = (MP3AudioBlock)metaInfo;
          final long nEnd = block.getRange().getEndOffset();
          if (nMaximumEnd < nEnd)
            nMaximumEnd = nEnd;
        }
      }
      nAudioEnd = nMaximumEnd;
    }

    // Clamped to the bytes the access can actually provide, so a partly available file reads only
    // its present audio.
    final long nActualAudioStart = Math.max(availableRange.getStartOffset(),
                                            nAudioStart);
    final long nActualAudioEnd = Math.min(availableRange.getEndOffset(),
                                          nAudioEnd);
    final long nActualAudioLength = nActualAudioEnd - nActualAudioStart;
    final LameTagMusicCRC musicCRC = new LameTagMusicCRC();
    pDataAccess.seek(nActualAudioStart);
    final byte[] buffer = new byte[65536];
    // Reads in 64 KiB chunks. Example: 150000 bytes are read as 65536, 65536 and 18928.
    for (long nRead = 0; nRead < nActualAudioLength;)
    {
      final int nToRead =
          Math.min(buffer.length,
                   (int)(nActualAudioLength - nRead));
      pDataAccess.readFully(buffer, 0, nToRead);
      nRead += nToRead;
      musicCRC.update(buffer, 0, nToRead);
    }

    return musicCRC.getShortValue();
  }

  /**
   * Walks every frame of each audio block and feeds it into a single MPEGAudioFrameStatistics. On
   * an invalid header, the audio detector searches for the next run of valid frames. The skipped
   * bytes are scanned for other parts, which are appended after the statistics.
   */
  private void scanAudioBlocks(final DataAccess pAccess,
                               final DataScanner pScanner,
                               final MP3AudioBlock.Detector pBlockDetector,
                               final ArrayList<MP3MetaInfo> pResult,
                               final ArrayList<MP3Exception> pProblems)
    throws IOException
  {
    long nFrameVerificationFrequency = 0;
    // Example: 5 MiB of audio is above 100 KiB but not above 10 MiB, so the divisor is 100 and the
    // frequency is 5242880 / 100 = 52428.
    if (buildSampleSeekTable)
    {
      long nTotalAudioSize = 0;
      for (MP3MetaInfo metaInfo : pResult)
      {
        if (metaInfo instanceof MP3AudioBlock)
        {
          final MP3AudioBlock audioBlock = (MP3AudioBlock)metaInfo;
          nTotalAudioSize += audioBlock.getRange().getLength();
        }
      }

      final int nFrameVerificationDivisor =
          nTotalAudioSize > largeAudioSizeThreshold ? 1000
          : nTotalAudioSize > mediumAudioSizeThreshold ? 100
          : 10;
      nFrameVerificationFrequency = nTotalAudioSize / nFrameVerificationDivisor;
    }
    final ArrayList<MP3MetaInfo> someMetaData = new ArrayList<>();
    final MPEGAudioFrameStatistics stats = new MPEGAudioFrameStatistics();
    // Reused for each read and replaced by the header that findAudio returns.
    MPEGAudioFrameHeader scannedHeader = new MPEGAudioFrameHeader();
    long nLastEnd = 0;
    for (MP3MetaInfo metaInfo : pResult)
    {
      if (metaInfo instanceof MP3AudioBlock)
      {
        final MP3AudioBlock audioBlock = (MP3AudioBlock)metaInfo;
        final DataRange range = audioBlock.getRange();
        long nStart = range.getStartOffset();
        final long nEnd = range.getEndOffset();
        nLastEnd = nEnd;
        final MPEGAudioFrameHeader firstHeader = audioBlock.getHeader();

        // Only the first audio block starts the calculation, with that block's VBR info; later
        // blocks add to the same statistics.
        if (!stats.isCalculating())
          stats.beginCalculation(nStart, firstHeader, audioBlock.getVBRInfo(),
                                 nFrameVerificationFrequency);

        // The block's first header is already known from detection, so reading resumes right after
        // it.
        nStart += firstHeader.getFrameSize();
        while (nStart < nEnd)
        {
          final MPEGAudioFrameHeader lastHeader =
              stats.getLastFrameHeader();
          // Reads the header at nStart, passing the CRC verifier and the previous frame's header.
          scannedHeader.readFrom(pAccess, nStart, 0, frameCRC, lastHeader);
          if (scannedHeader.isValid())
          {
            nStart += scannedHeader.getFrameSize();
            // A frame that runs past the block end is reported and not counted. Example: a
            // 417-byte frame at 9800 in a block ending at 10000 gives nStart 10217, so 217 bytes
            // are missing.
            if (nStart > nEnd)
            {
              pProblems.add(new MP3Exception("Audio: last frame "
                                             + (stats.getFrameCount() + 1)
                                             + " at 0x" + StringTool.toHexString(
                  scannedHeader.getOffsetInFile(), 4, false) + " seems to be truncated: missing "
                                             + (nStart - nEnd) + " bytes"));
              break;
            }
            stats.addFrame(scannedHeader);
          }
          else
          {
            // re-sync: the found header is used for scanning from here on
            scannedHeader =
                pBlockDetector.findAudio(pAccess, nStart + 1, nEnd, lastHeader);
            // The re-synced frame is counted, and the bytes between the bad position and that
            // frame are scanned for tags or other data.
            if (scannedHeader != null)
            {
              stats.addFrame(scannedHeader);
              scanRangeInto(pAccess, pScanner,
                            someMetaData, pProblems,
                            DataRange.startToEnd(nStart, scannedHeader.getOffsetInFile()));
              nStart = scannedHeader.getOffsetInFile() + scannedHeader.getFrameSize();
            }
            else
            {
              if (logger.isDebugEnabled())
              {
                logger.debug("=> not enough valid audio frames found at 0x"
                             + StringTool.toHexString(nStart, 4, false)
                             + " for re-sync after unidentified data");
              }
              // No re-sync is possible, so the rest of the block is handed to the detectors.
              scanRangeInto(pAccess, pScanner,
                            someMetaData, pProblems,
                            DataRange.startToEnd(nStart, nEnd));
              // findAudio returned null here, so a fresh header object is needed before the next
              // block calls readFrom.
              scannedHeader = new MPEGAudioFrameHeader();
              break;
            }
          }
        }
      }
    }

    // Statistics end at the end of the last audio block.
    if (stats.isCalculating())
      stats.endCalculation(nLastEnd);

    // The mismatch is only logged; it does not add a problem.
    if (frameCRC != null)
    {
      if (frameCRC.getInvalidFrameCount() != stats.getNumberOfFramesWithInvalidCRC())
      {
        logger.warn("inconsistent detection of number of frames with invalid CRC: stats = "
                    + stats.getNumberOfFramesWithInvalidCRC() + " / crc = "
                    + frameCRC.getInvalidFrameCount());
      }
    }

    if (stats.getNumberOfFramesWithInvalidCRC() > 0)
      pProblems.add(new MP3Exception("Audio: contains " + stats.getNumberOfFramesWithInvalidCRC()
                                     + " frame(s) with an invalid frame CRC"));

    // The statistics are appended even when no audio block was seen. Gap parts follow it, so the
    // list is no longer in file order.
    pResult.add(stats);
    if (someMetaData.size() > 0)
    {
      for (MP3MetaInfo metaInfo : someMetaData)
        pResult.add(metaInfo);
    }
  }

  /**
   * Finds a Xing tag on the first valid audio block and works out the total audio size and
   * duration. The Xing tag's own positive counts take priority, then full-scan statistics, then
   * summed block lengths with estimated durations. The seek table is then interpreted against
   * those totals.
   */
  private void interpretSeekTables(final ArrayList<MP3MetaInfo> pResult)
  {
    MPEGVBRInfoXing xingTag = null;
    boolean bAudioFound = false;
    boolean bAudioSizeSet = false;
    long nAudioSize = 0;
    long nAudioDuration = 0;
    for (MP3MetaInfo metaInfo : pResult)
    {
      if (metaInfo.isValid())
      {
        if (metaInfo instanceof MP3AudioBlock)
        {
          final MP3AudioBlock audioBlock = (MP3AudioBlock)metaInfo;
          // Only the first valid audio block is checked for a Xing tag.
          if (xingTag == null && !bAudioFound)
          {
            final MPEGVBRInfo vbrInfo = audioBlock.getVBRInfo();
            if (vbrInfo instanceof MPEGVBRInfoXing)
            {
              // A Xing tag without a seek table ends the work at once.
              if (!vbrInfo.hasSeekTable())
                return;
              xingTag = (MPEGVBRInfoXing)vbrInfo;

              final long nTotalAudioByteCount = xingTag.getRealAudioByteCount();
              final long nTotalAudioDuration = xingTag.getRealAudioDurationMillis();
              if (nTotalAudioByteCount > 0 && nTotalAudioDuration > 0)
              {
                nAudioSize = nTotalAudioByteCount;
                nAudioDuration = nTotalAudioDuration;
                bAudioSizeSet = true;
              }
            }
          }

          // Sums block sizes only until a more reliable total is set. A later statistics entry
          // overwrites the running sum.
          if (!bAudioSizeSet)
          {
            final DataRange range = audioBlock.getRange();
            final long nAudioRangeLength = range.getLength();
            nAudioSize += nAudioRangeLength;
            nAudioDuration += audioBlock.getHeader()
                                        .estimateDurationMillis(nAudioRangeLength);
          }
          bAudioFound = true;
        }
        else if (metaInfo instanceof MPEGAudioFrameStatistics)
        {
          final MPEGAudioFrameStatistics audioFrameStats =
              (MPEGAudioFrameStatistics)metaInfo;

          nAudioSize = audioFrameStats.getAudioSize();
          nAudioDuration = (long)audioFrameStats.getAudioDurationMillis();
          bAudioSizeSet = true;
        }
      }

      // Stops once Xing counts are set, so they win over any statistics that come later.
      if (bAudioSizeSet && xingTag != null)
        break;
    }

    if (xingTag == null || nAudioSize == 0 || nAudioDuration == 0)
      return;
    xingTag.interpretSeekTable(nAudioSize, nAudioDuration);
  }

  /**
   * Runs before scanAudioBlocks, so only detected parts are checked. Each non-audio part is
   * searched for byte patterns that parse as valid frame headers, which a decoder might play as
   * audio. For a RIFF wrapper, only the bytes before the wrapped data are searched; example: a
   * wrapper at 0 with wrapped data at 44 is checked over 0 to 44.
   */
  private void checkFalseSyncs(final DataAccess pDataAccess,
                               final ArrayList<MP3MetaInfo> pResult,
                               final ArrayList<MP3Exception> pProblems)
    throws IOException
  {
    final MPEGAudioFrameHeader scannedHeader = new MPEGAudioFrameHeader();

    for (MP3MetaInfo metaInfo : pResult)
    {
      if (metaInfo instanceof MP3AudioBlock)
        continue;

      final RIFFMP3Wrapper riffWrapper =
          metaInfo instanceof RIFFMP3Wrapper
            ? (RIFFMP3Wrapper)metaInfo
            : null;
      final DataRange dataRange =
          riffWrapper == null
            ? null
            : riffWrapper.getWrappedData();

      final long nDataRangeStart = metaInfo.getOffsetInFile();
      final long nDataRangeLength =
          dataRange == null
            ? metaInfo.getTotalSizeInFile()
            : dataRange.getStartOffset() - nDataRangeStart;
      final long nDataRangeEnd = nDataRangeStart + nDataRangeLength;

      long nFalseSyncCount = 0;
      long nFirstFrameOffset = -1;
      long nScanStart = nDataRangeStart;
      long nRemainingSize = nDataRangeLength;
      while (nRemainingSize > 0)
      {
        // Reads with no CRC verifier and no previous header, so each match stands on its own.
        scannedHeader.readFrom(pDataAccess, nScanStart, nRemainingSize, null, null);
        final long nFrameOffset = scannedHeader.getOffsetInFile();
        // Stops at the first failed read or at a match that begins at or past the part's end.
        if (!scannedHeader.isValid() || nFrameOffset >= nDataRangeEnd)
          break;
        nFalseSyncCount++;
        if (nFirstFrameOffset < 0)
          nFirstFrameOffset = nFrameOffset;
        // The next search starts after the matched frame, so overlapping matches are not counted.
        nScanStart = scannedHeader.getFrameEnd();
        nRemainingSize = nDataRangeEnd - nScanStart;
      }

      if (nFalseSyncCount > 0)
      {
        pProblems.add(
            new MP3Exception("Audio: " + metaInfo.getType()
                             + " contains non-unsynchronized data that might produce "
                             + nFalseSyncCount
                             + " false syncs with unaware decoding software"
                             + " (starting at offset "
                             + StringTool.toHexString(nFirstFrameOffset, 4)
                             + ")"));
      }
    }
  }

  @Override
  public final boolean equals(final Object pObject)
  {
    if (pObject == this)
      return true;
    if (pObject == null || getClass() != pObject.getClass())
      return false;
    return isEqual(pObject);
  }

  /**
   * frameCRC is compared only for presence, so two scanners that differ only in the allow-invalid
   * CRC setting are equal; computeHashCode agrees with this.
   */
  protected boolean isEqual(final Object pObject)
  {
    final MP3Scanner other = (MP3Scanner)pObject;
    return maximumSkipBytes == other.maximumSkipBytes
           && minimumValidAudioFrames == other.minimumValidAudioFrames
           && (frameCRC == null) == (other.frameCRC == null)
           && detectInconsistencies == other.detectInconsistencies
           && xingSeekTableSumTolerance == other.xingSeekTableSumTolerance
           && xingSeekTableSeekTolerance == other.xingSeekTableSeekTolerance
           && detectFalseSyncs == other.detectFalseSyncs
           && performFullScan == other.performFullScan
           && calculateLameMusicCRC == other.calculateLameMusicCRC
           && recordScanningDuration == other.recordScanningDuration
           && buildSampleSeekTable == other.buildSampleSeekTable
        ;
  }

  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(),
                            computeHashCode());
  }

  protected int computeHashCode()
  {
    return HashTool.combine(new int[] {
        HashTool.compute(maximumSkipBytes),
        HashTool.compute(minimumValidAudioFrames),
        HashTool.compute(frameCRC == null),
        HashTool.compute(detectInconsistencies),
        HashTool.compute(xingSeekTableSumTolerance),
        HashTool.compute(xingSeekTableSeekTolerance),
        HashTool.compute(detectFalseSyncs),
        HashTool.compute(performFullScan),
        HashTool.compute(calculateLameMusicCRC),
        HashTool.compute(recordScanningDuration),
        HashTool.compute(buildSampleSeekTable)
        });
  }
}
