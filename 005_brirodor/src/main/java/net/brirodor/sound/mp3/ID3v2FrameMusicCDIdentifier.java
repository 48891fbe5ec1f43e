/*
 * Stores a Music CD identifier frame as raw bytes holding a CD table of contents, and converts
 * between those bytes and CDDB types. encodeToc writes UTF-16LE text of plus-separated hex
 * numbers: the track count, each track's frame offset, then the lead-out. getToc parses that text
 * back, and the fingerprint, the consistency report and the dump all go through getToc, so a parse
 * failure shows up there as a null fingerprint or a reported problem.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.List;

import net.brirodor.sound.cddb.CddbFingerprint;
import net.brirodor.sound.cddb.CddbFormatException;
import net.brirodor.sound.cddb.CdromFormat;
import net.brirodor.sound.cddb.CdromToc;
import net.brirodor.util.DuplicateTool;

public final class ID3v2FrameMusicCDIdentifier extends ID3v2FrameBinaryBase
{
  public ID3v2FrameMusicCDIdentifier(ID3v2FrameHeader pHeader)
  {
    super(pHeader, null);
  }
  
  public ID3v2FrameMusicCDIdentifier(ID3v2Spec pSpec)
  {
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.MCDI));
  }
  
  public ID3v2FrameMusicCDIdentifier(ID3v2FrameHeader pHeader, byte aData[])
  {
    super(pHeader, aData);
  }
  
  public ID3v2FrameMusicCDIdentifier(ID3v2Spec pSpec, CddbFingerprint pFingerprint)
  {
    // A null fingerprint makes encodeToc return null, so the frame starts without data.
    super(pSpec.createHeaderFor(ID3v2FrameMeaning.MCDI),
          encodeToc(pFingerprint));
  }
  
  public ID3v2FrameMusicCDIdentifier(ID3v2FrameMusicCDIdentifier pOther)
  {
    super(pOther);
  }
  
  public ID3v2FrameMusicCDIdentifier duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameMusicCDIdentifier(this));
  }
  
  
  
  public final CdromToc  getToc() throws MP3Exception
  {
    // get data (CDTOC frame)
    final byte[]  vData = getRawData().getBytes();
    if ((vData == null) || (vData.length <= 0))
      throw new MP3Exception("ID3v2: no data available for Music CD TOC");
    
    try
    {
      // split data
      final String[]  vParts = new String(vData, "UTF-16LE").split("\\+");
      // The minimum of three parts is the track count, one track offset and the lead-out.
      if (vParts.length < 3)
        throw new MP3Exception("ID3v2: not enough entries in Music CD TOC: require at least 3");
      
      // get track number
      final int  vNumberOfTracks = Integer.parseInt(vParts[0].trim(), 16);
      // The parts other than the count and the lead-out must match the declared track count; e.g.
      // the text 2+96+3a98+5dc0 splits into four parts and declares 2 tracks, and 4 - 2 = 2
      // passes.
      if (vNumberOfTracks != vParts.length - 2)
        throw new MP3Exception("ID3v2: invalid number of entries in Music CD TOC: " + vParts.length + " instead of " + vNumberOfTracks);
      
      // get lead-out and track-offsets in frames
      final int[]  vOffset = new int[vParts.length - 1];
      // Copies every part after the count into vOffset, track offsets first and the lead-out last;
      // in the example vOffset becomes {150, 15000, 24000}.
      for (int i = 0, j = 1; i < vOffset.length; i++, j++)
      {
        vOffset[i] = Integer.parseInt(vParts[j].trim(), 16);
      }
      
      // we have all data now...
      return new CdromToc(vOffset);
      
    }
    catch (UnsupportedEncodingException e)
    {
      throw new MP3Exception("ID3v2: unsupported format in Music CD TOC: " + e, e);
    }
    catch (NumberFormatException e)
    {
      throw new MP3Exception("ID3v2: invalid HEX number format in Music CD TOC: " + e, e);
    }
    catch (CddbFormatException e)
    {
      // The CdromToc constructor rejects offsets it cannot accept, and that rejection surfaces
      // here as an MP3Exception.
      throw new MP3Exception("ID3v2: invalid ordering in Music CD TOC: " + e, e);
    }
  }
  
  
  private static byte[]  encodeToc(CddbFingerprint pFingerprint)
  {
    // check argument
    if (pFingerprint == null)
      return null;
    
    try
    {
      final StringBuilder  vData = new StringBuilder();
      
      // encode disc information in ID3v2 format
      final int  vTrackCount = pFingerprint.getTrackCount();
      vData.append(Integer.toHexString(vTrackCount));
      
      for (int i = 0; i < vTrackCount; i++)
      {
        vData.append("+");
        vData.append(Integer.toHexString(pFingerprint.getTrackFrameOffset(i)));
      }
      
      vData.append("+");
      // The lead-out is the disc length in seconds scaled to frames; it is written last because
      // that is where getToc expects it.
      vData.append(Integer.toHexString(CdromFormat.FRAMES_PER_SECOND * (pFingerprint.getDiscLengthSeconds())));
      
      
      // return encoded data
      return vData.toString().getBytes("UTF-16LE");
    }
    catch (UnsupportedEncodingException e)
    {
      // should never occur since UTF-16LE is a standard Java charset
      return null;
    }
  }
  
  /**
   * Returns null instead of throwing when the data is missing or does not parse.
   */
  public final CddbFingerprint  getCddbFingerprint()
  {
    try
    {
      return new CddbFingerprint(getToc());
    }
    catch (MP3Exception e)
    {
      return null;
    }
  }
  
  
  public void reportConsistencyProblemsInto(List<MP3Exception> pExceptions)
  {
    super.reportConsistencyProblemsInto(pExceptions);
    
    // A TOC that fails to parse is added as one more problem after the base class's checks,
    // without stopping them.
    try
    {
      getToc();
    }
    catch (MP3Exception e)
    {
      pExceptions.add(e);
    }
  }
  
  
  protected void dumpBinary(PrintWriter pOut)
  {
    final CddbFingerprint  vFingerprint = getCddbFingerprint();
    // Without a parsable fingerprint the base class's generic binary dump is used; otherwise only
    // the byte count is printed.
    if (vFingerprint == null)
    {
      super.dumpBinary(pOut);
    }
    else
    {
      pOut.println("- data:     " + getRawData().getSize() + " bytes");
    }
    
    pOut.println("- cddb-id:  " + vFingerprint);
  }
  
}
