package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

/**
 * Contains a number of frames of encoded sound data from the MPEG
 * audio file.
 */
public final class MP3AudioBlock
implements MP3MetaInfo, Duplicatable<MP3AudioBlock>
{
  /**
   * One logger shared by the block and its Detector.
   */
  private static final Logger LOGGER = Logger.getLogger(MP3AudioBlock.class);

  
  public final static class Detector
  extends MP3MetaInfoBuilderImplBase
  {
    // constants
    public static final String NAME = "MPEGAudio";

    public static final String NATURE_AUDIO         = "Audio";
    public static final String NATURE_NON_AUDIO     = "NonAudio";


    // instance data
    // ... config
    private final MPEGAudioFrameCRC frameCRC;
    /**
     * Passed straight to MPEGAudioFrameHeader.readFrom for every candidate frame.
     */
    private final int readOptions;
    /**
     * Sets how many chained valid frames make a position audio; findAudio returns its first frame
     * only once that many are seen.
     */
    private final int minConsecutiveFrames;

    // ... work data
    private final MPEGAudioFrameHeader frameHeader = new MPEGAudioFrameHeader();


    // instance setup
    /**
     * Creates a new instance.
     * 
     * @param pFrameCRC the frame CRC algorithm to use for frame detection (or null)
     * @param pOptions the options to use when reading the MPEG audio header
     * @param pnMinConsecutiveFrames the number of valid consecutive frames required before
     *          the current position is considered audio data.
     */
    public Detector(final MPEGAudioFrameCRC pFrameCRC, int pOptions,
      final int pnMinConsecutiveFrames)
    {
      super(NAME);
      this.frameCRC = pFrameCRC;
      this.readOptions = pOptions;
      this.minConsecutiveFrames = pnMinConsecutiveFrames;
    }


    // overrides of MP3MetaInfoBuilderImplBase
    public final boolean isLookAtStartFirst()
    {
      return true;
    }  // isLookAtStartFirst()

    
    @Override
    protected final DataDescriptor doLocateAtStart(
      final DataAccess pDataAccess, final DataRange pDataRange)
    throws IOException
    {
      // initialize work data
      final boolean lbDebug = LOGGER.isDebugEnabled();
      final long lnStartOffset = pDataRange.getStartOffset();
      
      // check the range for possible audio data
      if (lbDebug) LOGGER.debug("looking for MPEG audio data at " + lnStartOffset);
      final MPEGAudioFrameHeader lFirstAudioFrame =
        findAudio(pDataAccess, lnStartOffset, pDataRange.getEndOffset(), null);
      if (lFirstAudioFrame != null)
      {
        final long lnAudioStart = lFirstAudioFrame.getOffsetInFile();
        // Audio is reported only when it starts at the range start; otherwise the leading bytes
        // come back as a non-audio descriptor first.
        if (lnAudioStart == lnStartOffset)
        {
          // audio starts right here
          final DataRange lAudioRange = pDataRange;
          if (lbDebug)
          {
            LOGGER.debug(
              "=> found "
                + this.minConsecutiveFrames
                + " consecutive valid audio frames, range: " + lAudioRange
                + ", " + this.frameHeader.getVersion().toString() + " " + this.frameHeader.getLayer().toString()
            );
          }
          // The first frame header goes along as detector data; doBuildInfo reads it back from
          // there.
          return new DataDescriptor(pDataAccess, this, NATURE_AUDIO, lAudioRange, lFirstAudioFrame); 
        }
        else
        {
          // non-audio range at the beginning
          final DataRange lNonAudioRange = DataRange.startToEnd(lnStartOffset, lnAudioStart);
          if (lbDebug) LOGGER.debug("=> skipped over unidentified data range: " + lNonAudioRange);
          
          return new DataDescriptor(pDataAccess, this, NATURE_NON_AUDIO, lNonAudioRange);
        }
      }

      // no audio found in the range
      final DataRange lUnmatchedRange = pDataRange;
      if (lbDebug)
      {
        LOGGER.debug("=> not enough consecutive valid MPEG audio frames detected in range " + lUnmatchedRange);
      }
      return new DataDescriptor(pDataAccess, this, NATURE_NON_AUDIO, lUnmatchedRange); 
    }  // doLocateAtStart()


    /**
     * Finds the first audio frame in the specified range of the file.
     * 
     * @param pDataAccess the file to retrieve data from
     * @param pnStart the offset to start searching at (&ge;0)
     * @param pnEnd the offset past which no searching of frames will occur (&lt;file length)
     * @param pFrameHint frame header hint to use for searching (or null)
     * 
     * @return The header of the first valid audio frame found, or
     *         <code>null</code> if no valid frame was discovered.
     *         
     * @throws IOException if an I/O error occurs.
     */
    public final MPEGAudioFrameHeader findAudio(
      final DataAccess pDataAccess, final long pnStart, final long pnEnd,
      final MPEGAudioFrameHeader pFrameHint)
    
    throws IOException
    {
      // initialize work data
      MPEGAudioFrameHeader lFirstFrame = null;
      
      int lnFramesDetected = 0;
      long lnOffset = pnStart;
      final boolean lbDebug = LOGGER.isDebugEnabled();
      if (lbDebug) LOGGER.debug(
        "- looking for audio at " + "0x" + StringTool.toHexString(lnOffset, 4, false) + ", requiring at least " + this.minConsecutiveFrames + " valid frames"
      );
      
      while (lnOffset < pnEnd && lnFramesDetected < this.minConsecutiveFrames)
      {
        // attempt to read a frame at the specified position
        if (lbDebug) LOGGER.debug("  testing " + "0x" + StringTool.toHexString(lnOffset, 4, false));
        // readFrom returning more than zero discards any first frame found so far, so the next
        // valid frame starts a new run.
        if (this.frameHeader.readFrom(pDataAccess, lnOffset, this.readOptions, this.frameCRC, pFrameHint) > 0)
        {
          lFirstFrame = null;
          lnFramesDetected = 0;
        }
        // Any invalid header stops the search with null; the scan walks frame to frame and never
        // moves byte by byte.
        if (this.frameHeader.isValid())
        {
          // calculate new search position
          final long lnNextOffset = this.frameHeader.getOffsetInFile() + this.frameHeader.getFrameSize();
          
          // continue searching if the next frame is inside the file portion
          if (lnNextOffset > pnEnd)
          {
            // out of file (file too short)
            if (lbDebug) LOGGER.debug("  => exit 1 (frame truncated), valid:" + lnFramesDetected);
            return null;
          }
          else
          {
            // still more stuff
            // remember first frame
            if (lFirstFrame == null)
            {
              // Copied because frameHeader is reused and overwritten by the next readFrom.
              lFirstFrame = this.frameHeader.duplicate();
            }
            
            // jump to next offset; count frames
            lnFramesDetected++;
            // The next frame is looked for right after this one, offset plus frame size, e.g.
            // 0x100 + 418 = 0x2A2.
            lnOffset = lnNextOffset;
          }
        }  // if (valid frame)
        else
        {          
          // not a frame header
          if (lbDebug) LOGGER.debug("  => exit 3 (out of data), valid:" + lnFramesDetected);
          return null;
        }
      }  // while (frames)

      
      // the audio block starts only after enough consecutive valid frames
      if (lnFramesDetected >=  this.minConsecutiveFrames)
      {
        // finished
        return lFirstFrame;
      }
      else
      {
        // not enough valid frames to start audio block
        if (lbDebug) LOGGER.debug("  => exit 4 (not enough frames), valid:" + lnFramesDetected);
        return null;
      }
    }  // findAudio()


    /**
     * The nature string picks the result type; an unknown nature is a format error, not a null
     * result.
     */
    @Override
    protected final MP3MetaInfo doBuildInfo(final DataDescriptor pDataDescriptor)
    throws IOException, MP3Exception 
    {
      // initialize work data
      final String lsNature = pDataDescriptor.getNature();
      final DataAccess lDataAccess = pDataDescriptor.getDataAccess();
      final DataRange lDataRange = pDataDescriptor.getDataRange();
      
      if (NATURE_AUDIO.equals(lsNature))
      {
        // read MPEG audio header
        final MPEGAudioFrameHeader lFrameHeader = (MPEGAudioFrameHeader)pDataDescriptor.getDetectorData();
        // read MPEG audio data
        final byte[] lnData = new byte[lFrameHeader.getFrameSize()];
        lDataAccess.seek(lDataRange.getStartOffset());
        lDataAccess.readFully(lnData);
        
        // establish new instance
        return new MP3AudioBlock(new MPEGAudioFrame(lFrameHeader, new Binary(lnData)), lDataRange.getEndOffset());
      }
      else if (NATURE_NON_AUDIO.equals(lsNature))
      {
        // read up to 6 bytes from the file (if possible)
        final byte[] lnData = new byte[(int)Math.min(6L, lDataRange.getLength())];
        lDataAccess.seek(lDataRange.getStartOffset());
        lDataAccess.readFully(lnData);
        
        return new MP3UnidentifiedData(lDataRange, lnData);
      }
      else
      {
        throw new MP3Exception("Format: invalid MPEG audio nature: '" + lsNature + "'");
      }
    }  // doBuildInfo()
  }


  // instance data
  /**
   * Range of the file for which the instance is valid.
   */
  private final DataRange range;

  /**
   * First frame of the MPEG audio.
   */
  private final MPEGAudioFrame frame;

  
  // lazy initialization
  /**
   * True if VBR info gathering has already taken place.
   */
  private boolean vbrChecked;
  
  /**
   * VBR information that may or may not be contained in the first
   * frame.
   * 
   * @see #vbrChecked
   * @see #getVBRInfo()
   */
  private MPEGVBRInfo vbrInfo;
  
  private LameTag lameTag;
  
  

  // instance setup
  /**
   * Creates a new instance.
   * 
   * @param pFrame the first frame inside the block (&ne;<code>null</code>).
   * @param pnEndOffset the offset at which this audio block ends in the file.
   * 
   * @throws IllegalArgumentException Not all requirements for the constructor arguments met.
   */
  public MP3AudioBlock(final MPEGAudioFrame pFrame, final long pnEndOffset)
  {
    // chain up
    super();
    
    // initialize instance data
    this.frame = ArgumentTool.nonNullArgument(pFrame, "pFrame");
    // Invalid frames are rejected so isValid on a block is always true after this constructor.
    if (!this.frame.isValid())
    {
      throw new IllegalArgumentException("pFrame must be valid");
    }
    // The range starts at the frame, not at the range the detector found.
    this.range = DataRange.startToEnd(this.frame.getOffsetInFile(), pnEndOffset);
  }
  
  
  /**
   * Copy constructor.
   *
   * @param pAudioBlock the <code>MP3AudioBlock</code> to copy (&ne;<code>null</code>).
   */
  public MP3AudioBlock(final MP3AudioBlock pAudioBlock)
  {
    super();
    this.range = pAudioBlock.range;
    // The VBR cache isn't copied, so the copy reads VBR data again on first use.
    this.frame = pAudioBlock.frame.duplicate();
  }


  public MP3AudioBlock duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new MP3AudioBlock(this));
  }


  // implement MP3MetaInfo
  public final String getType()
  {
    return Detector.NAME;
  }


  public final long getOffsetInFile()
  {
    return this.frame.getOffsetInFile();
  }


  public final long getTotalSizeInFile()
  {
    return this.range.getLength(); 
  }


  public final boolean isValid()
  {
    return this.frame.isValid();
  }


  // instance access
  /**
   * @return The range of the file the instance is valid for.
   */
  public final DataRange getRange()
  {
    return this.range;
  }


  /**
   * @return MPEG audio header data.
   */
  public final MPEGAudioFrameHeader getHeader()
  {
    return this.frame.getHeader();
  }


  /**
   * @return MPEG audio frame.
   */
  public final MPEGAudioFrame getFrame()
  {
    return this.frame;
  }


  /**
   * @return <code>true</code> if this audio block contains VBR information; more
   *         information on this is usually available by calling {@link #getVBRInfo()}.
   */
  public final boolean hasVBRInfo()
  {
    return getVBRInfo() != null;
  }


  /**
   * VBR header information in the audio block (if any).
   * 
   * @return VBR header information, if present; <code>null</code> otherwise.
   */
  public final MPEGVBRInfo getVBRInfo()
  {
    // has VBR information already been read?
    if (!this.vbrChecked)
    {
      // not yet read
      this.vbrInfo = null;
      this.lameTag = null;
      // The flag is set before parsing, so after an IOException the failure stays cached and later
      // calls return null without trying again.
      this.vbrChecked = true;
      try
      {
        // read relevant frame data into byte array for VBR detection
        final MPEGAudioFrameHeader lFrameHeader = this.frame.getHeader();
        // VBR headers are parsed from the in-memory frame bytes, never from the file.
        final DataAccess lDataAccess = new DataAccessImplMemory(this.frame.getFrameData().getBytes());
        // check for Xing VBR header
        final MPEGVBRInfoXing lVBRInfoXing = new MPEGVBRInfoXing();
        // Xing goes first; VBRI is tried only when there is no Xing header, and only Xing supplies
        // a LAME tag.
        if (lVBRInfoXing.readFrom(lFrameHeader, lDataAccess))
        {
          this.vbrInfo = lVBRInfoXing;
          this.lameTag = lVBRInfoXing.getLameTag();
        }
        else
        {
          // check for VBRI header
          final MPEGVBRInfoVBRI lVBRInfoVBRI = new MPEGVBRInfoVBRI();
          if (lVBRInfoVBRI.readFrom(lFrameHeader, lDataAccess))
          {
            this.vbrInfo = lVBRInfoVBRI;
          } 
        }
      }
      catch (IOException e)
      {
        LOGGER.warn("error detecting VBR header", e);
      }
    }  // if (first call for VBR detection)

    // return the VBR information
    return this.vbrInfo;
  }  // getVBRInfo()
  
  
  /**
   * @return <code>true</code> if this audio block contains a LAME tag; more
   *         information on this is usually available by calling {@link #getLameTag()}.
   */
  public final boolean hasLameTag()
  {
    // Needed so the lazy read has filled lameTag before it is read.
    getVBRInfo();  // to determine whether LAME tag is present
    return this.lameTag != null;
  }


  /**
   * Lame tag found in audio stream; may or may not be valid.
   * 
   * @return Lame tag found in stream, if present; <code>null</code> otherwise.
   */
  public final LameTag getLameTag()
  {
    getVBRInfo();  // to determine whether LAME tag is present
    return this.lameTag;
  }  // getLameTag()
  
  
  // overrides of java.lang.Object
  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @param pInfo the reference object with which to compare
   *  (&ne;<code>null</code>). 
   * @return <code>true</code> if this object is the same as the obj argument;
   *  <code>false</code> otherwise.
   */
  public final boolean equals(final Object pInfo)
  {
    if (pInfo == this)
    {
      return true;
    }
    if (pInfo == null || this.getClass() != pInfo.getClass())
    {
      return false;
    }
    return isEqual(pInfo);
  }  // equals()


  /**
   * Determines whether this object is equal to another. This version
   * checks only members declared in this class.
   * 
   * @param pInfo the other object to compare for equality.
   * @return true if the other object is identical to this one;
   *          false otherwise.
   */
  protected boolean isEqual(final Object pInfo)
  {
    final MP3AudioBlock lInfo = (MP3AudioBlock)pInfo;
    // The lazily filled VBR fields are left out, so equality doesn't change after getVBRInfo runs.
    return
    (
      this.range.equals(lInfo.range)
    )
    &&
    (
      this.frame.equals(lInfo.frame)
    )
    ;
  }  // isEqual()


  /**
   * Computes the hash code for this object.
   * 
   * @return The hash code for this object.
   */
  public final int hashCode()
  {
    return HashTool.combine(this.getClass().hashCode(), computeHashCode());
  }  // hashCode()
  

  /**
   * @return The hash code contribution of this object as a base class.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(HashTool.compute(this.range), HashTool.compute(this.frame));
  }  // computeHashCode()
  
  
  // implement MP3MetaInfo
  public final void reportConsistencyProblemsInto(final List<MP3Exception> pProblems)
  {
    // no consistency checks for MPEG audio blocks
  }  // reportConsistencyProblemsInto()


  public final void dump(final PrintWriter pWriter)
  {
    pWriter.println("MPEG Audio:");
    
    pWriter.println("- range:          " + this.range.toString());
    pWriter.println("- audio:          " + this.range.getLength() + " " + "bytes");
    // The duration is estimated from the first frame header and the byte length.
    pWriter.println("- duration:       " + this.frame.getHeader().estimateDurationMillis(this.range.getLength()) + " ms (estimated)");    
    
    this.frame.getHeader().dump(pWriter, 0);
    
    // Fills the lazy VBR cache, so dumping can start file-free parsing of the frame bytes.
    getVBRInfo();  // to check for LAME tag, now
    if (this.vbrInfo != null)
    {
      this.vbrInfo.dump(pWriter);
    }
    
    pWriter.flush();
  }  // dump()
  
  
  // overrides of java.lang.Object
  @Override
  public String toString()
  {
    return this.range.toString() + ": " + this.frame.getHeader().toString();
  }
}
