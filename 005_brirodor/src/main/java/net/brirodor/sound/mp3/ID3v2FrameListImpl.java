package net.brirodor.sound.mp3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Pair;
import net.brirodor.util.ReadOnlyIterator;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.validation.ValidationInfoImpl;

/**
 * Ordered list of ID3v2 frames. Frames are kept in insertion order and null frames are never
 * accepted, since add() rejects them.
 */
public final class ID3v2FrameListImpl implements ID3v2FrameList
{
  private final ShieldableArrayList<ID3v2Frame>  frames = new ShieldableArrayList<ID3v2Frame>();
  
  
  /**
   * The returned iterator is wrapped read-only, so callers cannot remove frames through it.
   */
  public final Iterator<ID3v2Frame> iterator()
  {
    return new ReadOnlyIterator<ID3v2Frame>(frames.iterator());
  }
  
  
  public final boolean isEmpty()
  {
    return frames.isEmpty();
  }
  
  public final int getSize()
  {
    return frames.getSize();
  }
  
  public final int size()
  {
    return frames.size();
  }
  
  public final ID3v2Frame[] itemsAsArray(ID3v2Frame[] pMemory)
  {
    return frames.itemsAsArray(pMemory);
  }
  
  public final ID3v2Frame get(int pIndex)
  {
    return frames.get(pIndex);
  }
  
  
  public final int indexOf(ID3v2Frame pItem)
  {
    return frames.indexOf(pItem);
  }
  
  
  
  /**
   * Linear scan in list order; returns the first frame whose meaning matches, or null for a null
   * meaning or no match.
   */
  public final ID3v2Frame getFirstFrame(ID3v2FrameMeaning pMeaning)
  {
    if (pMeaning != null)
    {
      for (ID3v2Frame aFrame : frames)
      {
        if (aFrame.getHeader().getMeaning() == pMeaning)
          return aFrame;
      }
    }
    
    return null;
  }
  
  /**
   * Null or empty ids return null without scanning; otherwise the first frame with an equal id
   * string wins.
   */
  public final ID3v2Frame getFirstFrame(String pFrameId)
  {
    if ((pFrameId != null) && (pFrameId.length() > 0))
    {
      for (ID3v2Frame aFrame : frames)
      {
        if (aFrame.getHeader().getFrameId().equals(pFrameId))
          return aFrame;
      }
    }
    
    return null;
  }
  
  
  /**
   * Always returns a new list, which is empty for a null meaning; later changes to this list do
   * not affect it.
   */
  public final Iterable<ID3v2Frame> getAllFrames(ID3v2FrameMeaning pMeaning)
  {
    ArrayList<ID3v2Frame>  vResult = new ArrayList<ID3v2Frame>();
    if (pMeaning != null)
    {
      for (ID3v2Frame aFrame : frames)
      {
        if (aFrame.getHeader().getMeaning() == pMeaning)
          vResult.add(aFrame);
      }
    }
    
    return vResult;
  }
  
  
  /**
   * Per-frame checks run first, so a broken frame is reported before any uniqueness problem.
   */
  public final void checkDataValid() throws MP3Exception
  {
    // check all frames
    for (ID3v2Frame aFrame : frames)
    {
      aFrame.checkDataValid();
    }
    
    // check uniqueness
    MP3Exception  vError = checkUniqueness(null);
    if (vError != null)
      throw vError;
  }
  
  
  public final boolean isDataValid()
  {
    try
    {
      checkDataValid();
      return true;
    }
    catch (MP3Exception e)
    {
      return false;
    }
  }
  
  
  /**
   * Collapses checkSameContentAs into a boolean; the difference message is discarded.
   */
  public final boolean hasSameContentAs(ID3v2FrameList pOther)
  {
    try
    {
      checkSameContentAs(pOther);
      return true;
    }
    catch (MP3Exception e)
    {
      return false;
    }
  }
  
  /**
   * Position-sensitive comparison: equal frames in a different order count as different content.
   */
  public final void checkSameContentAs(ID3v2FrameList pOther) throws MP3Exception
  {
    // shortcut if same
    if (pOther == this)
      return;
    
    
    // compare list size
    if (pOther == null)
      throw new MP3Exception("other tag is null");
    
    final int  vMyCount = size();
    if (vMyCount != pOther.size())
    {
      throw new MP3Exception("different frame count: " + vMyCount + " != " + pOther.size() + "");
    }
    
    // compare frames
    for (int i = 0; i < vMyCount; i++)
    {
      final ID3v2Frame  vMyFrame    = this.get(i);
      final ID3v2Frame  vOtherFrame = pOther.get(i);
      
      if (!vMyFrame.hasSameContentAs(vOtherFrame))
      {
        final StringBuilder vMessage = new StringBuilder();
        
        vMessage.append("different frame ");
        vMessage.append(i);
        vMessage.append(": ");
        // With equal ids the message shows both frame texts; otherwise only the two ids are shown,
        // as their texts would not be comparable.
        if (vMyFrame.getHeader().getFrameId().equals(vOtherFrame.getHeader().getFrameId()))
        {
          vMessage.append(vMyFrame.getHeader().getMeaning().getShortName());
          vMessage.append(" (");
          vMessage.append(vMyFrame.getHeader().getFrameId());
          vMessage.append("): '");
          vMessage.append(vMyFrame.toString());
          vMessage.append("' != '");
          vMessage.append(vOtherFrame.toString());
          vMessage.append("'");
        }
        else
        {
          vMessage.append(vMyFrame.getHeader().getFrameId());
          vMessage.append(" != ");
          vMessage.append(vOtherFrame.getHeader().getFrameId());
        }
        
        throw new MP3Exception(vMessage.toString());
      }
    }
  }
  
  
  /**
   * Appends differences to pInfo and returns true only if this call added at least one item.
   * Returns false for the same instance.
   */
  public final boolean reportContentDifferences(ID3v2FrameList pOther, ValidationInfoImpl pInfo)
  {
    // shortcut if same
    if (pOther == this)
      return false;
    
    if (pOther == null)
    {
      pInfo.add(ID3v2FrameListImpl.class, "null_arg");
      return true;
    }
    
    // Item count taken before any adds; the return value compares against it, so items already in
    // pInfo do not count.
    final int  vMessageCount  = pInfo.getItems().size();
    final int  vMyCount    = size();
    final int  vOtherCount   = pOther.size();
    
    // check frame count
    final boolean  vDifferentCount = (vMyCount != vOtherCount);
    if (vDifferentCount)
    {
      pInfo.add(ID3v2FrameListImpl.class, "different_frame_count", Integer.toString(vMyCount), Integer.toString(vOtherCount));
    }
    
    // check ID3v2 spec version
    boolean  vDifferentFrameSpec = false;
    // The spec version is taken from the first frame of each list only; empty lists skip the
    // check.
    if ((vMyCount > 0) && (vOtherCount > 0))
    {
      final ID3v2Spec  vMySpec    = get(0).getHeader().getSpecification();
      final ID3v2Spec  vOtherSpec = pOther.get(0).getHeader().getSpecification();
      if (vMySpec != vOtherSpec)
      {
        vDifferentFrameSpec = true;
        pInfo.add(ID3v2FrameListImpl.class, "different_version", vMySpec, vOtherSpec);
      }
    }
    
    // A count mismatch already forces the unordered matching below, so the order scan is skipped.
    boolean  vDifferentFrameOrder = vDifferentCount;
    if (!vDifferentFrameOrder)
    {
      // check order of frames
      for (int i = 0; i < vMyCount; i++)
      {
        final ID3v2FrameHeader  vMyHeader     = get(i).getHeader();
        final ID3v2FrameHeader  vOtherHeader  = pOther.get(i).getHeader();
        
        // Across spec versions, frame ids can differ for the same meaning, so positions are
        // compared by meaning instead of by id.
        if (vDifferentFrameSpec)
        {
          if (vMyHeader.getMeaning() != vOtherHeader.getMeaning())
          {
            // problem found: different meanings
            vDifferentFrameOrder = true;
            break;
          }
        }
        else
        {
          if (!vMyHeader.getFrameId().equals(vOtherHeader.getFrameId()))
          {
            // problem found: different IDs
            vDifferentFrameOrder = true;
            break;
          }
        }
      }
      
      if (vDifferentFrameOrder)
        pInfo.add(ID3v2FrameListImpl.class, "different_frame_order");
    }
    
    
    // Unordered matching: each own frame takes the first unclaimed other frame with the same
    // meaning. Example: own [COMM, COMM] and other [COMM] gives one content check and one
    // superfluous COMM.
    if (vDifferentFrameOrder)
    {
      // frame order differs
      final Set<ID3v2Frame>   vOtherFramesFound = new HashSet<ID3v2Frame>();
      
      // report differences for anyway found frames
      for (int i = 0; i < vMyCount; i++)
      {
        final ID3v2Frame        vMyFrame      = get(i);
        final ID3v2FrameHeader  vMyFrameHead  = vMyFrame.getHeader();
        final String            vMyID         = vMyFrameHead.getFrameId();
        final ID3v2FrameMeaning vMyMeaning    = vMyFrameHead.getMeaning();
        
        // find frame with same meaning in other frame list
        ID3v2Frame  vCorresponingOtherFrame = null;
        for (int j = 0; j < vOtherCount; j++)
        {
          final ID3v2Frame  vOtherFrame = pOther.get(j);
          
          // check if meaning is same and frame currently not taken for some other list frame
          if ((vMyMeaning == vOtherFrame.getHeader().getMeaning()) && !vOtherFramesFound.contains(vOtherFrame))
          {
            vOtherFramesFound.add(vOtherFrame);
            vCorresponingOtherFrame = vOtherFrame;
            break;
          }
        }
        
        if (vCorresponingOtherFrame == null)
        {
          // no adequate frame found
          pInfo.add(ID3v2FrameListImpl.class, "superfluous_frame", Integer.toString(i), vMyMeaning.getShortName(), vMyID, vMyFrame.toString());
        }
        else
        {
          // frame found: report differences
          if (!vMyFrame.hasSameContentAs(vCorresponingOtherFrame))
          {
            pInfo.add(ID3v2FrameListImpl.class, "different_frame_content", Integer.toString(i), vMyMeaning.getShortName(), vMyID, vMyFrame.toString(), vCorresponingOtherFrame.toString());
          }
        }
      }
      
      // report frames of other frame list not found in this list
      for (int i = 0; i < vOtherCount; i++)
      {
        final ID3v2Frame  vOtherFrame = pOther.get(i);
        
        if (!vOtherFramesFound.contains(vOtherFrame))
        {
          // report this frame as missing
          pInfo.add(ID3v2FrameListImpl.class, "missing_frame", Integer.toString(i), vOtherFrame.getHeader().getMeaning().getShortName(), vOtherFrame.getHeader().getFrameId(), vOtherFrame.toString());
        }
      }
    }
    else
    {
      // frames at equal position
      for (int i = 0; i < vMyCount; i++)
      {
        final ID3v2Frame  vMyFrame    = get(i);
        final ID3v2Frame  vOtherFrame = pOther.get(i);
        
        if (!vMyFrame.hasSameContentAs(vOtherFrame))
        {
          final ID3v2FrameHeader  vMyHeader = vMyFrame.getHeader();
          pInfo.add(ID3v2FrameListImpl.class, "different_frame_content", Integer.toString(i), vMyHeader.getMeaning().getShortName(), vMyHeader.getFrameId(), vMyFrame.toString(), vOtherFrame.toString());
        }
      }
    }
    
    return (vMessageCount < pInfo.getItems().size());
  }
  
  
  /**
   * Collects problems instead of throwing: all frame problems first, then every uniqueness
   * violation.
   */
  public final void reportConsistencyProblemsInto(List<MP3Exception> pExceptions)
  {
    for (ID3v2Frame aFrame : frames)
    {
      aFrame.reportConsistencyProblemsInto(pExceptions);
    }
    
    checkUniqueness(pExceptions);
  }
  
  
  /**
   * Checks the frame uniqueness required by the ID3v2 spec.
   * <p>
   * If <code>pProblems</code> is <code>null</code>, the method returns
   * the first problem found. If <code>pProblems</code> is not <code>null</code>,
   * all problems found are added to this list and <code>null</code> is returned.
   * </p>
   * 
   * @param pProblems   if not <code>null</code>, all uniqueness problems found are added here
   * @return            the first uniqueness problem found if <code>pProblems</code> is
   *                    <code>null</code>, else <code>null</code>
   */
  private MP3Exception checkUniqueness(List<MP3Exception> pProblems)
  {
    // A key is (meaning, specifier), so frames with the same meaning but different specifiers may
    // coexist.
    final Set<Pair<ID3v2FrameMeaning, String>> vFrameTypeIDs = new HashSet<Pair<ID3v2FrameMeaning, String>>();
    
    for (ID3v2Frame aFrame : frames)
    {
      final Pair<ID3v2FrameMeaning, String>  vUniqueID = getUniquenessKey(aFrame);
      if (vUniqueID == null)
      {
        // frame need not be unique
      }
      else
      {
        if (vFrameTypeIDs.contains(vUniqueID))
        {
          // frame not unique as required
          final StringBuilder  vMessage = new StringBuilder();
          
          vMessage.append("ID3v2: frame '");
          vMessage.append(aFrame.getHeader().getFrameId());
          // The specifier is added to the message only when present, for example
          // "COMM-<specifier>".
          if (vUniqueID.getSecond() != null)
          {
            vMessage.append("-");
            vMessage.append(vUniqueID.getSecond());
          }
          vMessage.append("' is not unique as required");
          
          final MP3Exception  vError = new MP3Exception(vMessage.toString());
          // Stop at the first duplicate only when there is no list to collect into.
          if (pProblems == null)
            return vError;
          else
            pProblems.add(vError);
        }
        else
        {
          vFrameTypeIDs.add(vUniqueID);
        }
      }
    }
    
    return null;
  }
  
  /**
   * Returns null for meanings not listed here; such frames may repeat freely. Listed meanings get
   * a key that includes the frame's own uniqueness specifier.
   */
  private static Pair<ID3v2FrameMeaning, String>  getUniquenessKey(ID3v2Frame pFrame)
  {
    final ID3v2FrameMeaning  vMeaning = pFrame.getHeader().getMeaning();
    
    switch (vMeaning)
    {
      case UFID:    // Unique File IDentifier
      case TIT1:    // Content group description (Grouping)
      case TIT2:    // Title (Content description)
      case TIT3:    // Subtitle/Description refinement
      case TALB:    // Album/Movie/Show title
      case TOAL:    // Original album/Movie/Show title
      case TRCK:    // Track number/Position in set
      case TPOS:    // Part of a set (CD set no.)
      case TSST:    // Set subtitle
      case TSRC:    // ISRC (INTERNATIONAL STANDARD RECORDING CODE)
      case TPE1:    // Lead artist/Lead performer/Soloist/Performing group
      case TPE2:    // Band/Orchestra/Accompaniment
      case TPE3:    // Conductor/Performer refinement
      case TPE4:    // Interpreted, remixed, or otherwise modified by
      case TOPE:    // Original artist/Performer
      case TEXT:    // Lyricist/Text writer
      case TOLY:    // Original lyricist/text writer
      case TCOM:    // Composer
      case TMCL:    // Musician credit list
      case TIPL:    // Involved people list
      case TENC:    // Encoded by
      case TBPM:    // BPM (Beats Per Minute)
      case TLEN:    // Length
      case TKEY:    // Initial key
      case TLAN:    // Language(s)
      case TCON:    // Content type (content type)
      case TFLT:    // File type
      case TMED:    // Media type
      case TMOO:    // Mood
      case TCOP:    // Copyright message
      case TPRO:    // Produced NOTICE
      case TPUB:    // Publisher
      case TOWN:    // File owner/licensee
      case TRSN:    // Internet radio station name
      case TRSO:    // Internet radio station owner
      case TOFN:    // Original filename
      case TDLY:    // Playlist delay
      case TDEN:    // Encoding time
      case TDOR:    // Original release time
      case TDRC:    // Recording time
      case TDRL:    // Release time
      case TDTG:    // Tagging time
      case TSSE:    // Software/hardware and settings used for encoding
      case TSOA:    // Album sort order
      case TSOP:    // Performer sort order
      case TSOT:    // Title sort order
      case TXXX:    // User defined text information frame
      case WCOP:    // Copyright/Legal information
      case WOAF:    // Official audio file webpage
      case WOAS:    // Official artist/performer webpage
      case WORS:    // Official Internet radio station homepage
      case WPAY:    // Payment
      case WPUB:    // Publishers official webpage
      case WXXX:    // User defined URL link frame
      case MCDI:    // Music CD Identifier
      case ETCO:    // Event timing codes
      case MLLT:    // MPEG location lookup table
      case SYTC:    // Synchronized tempo codes
      case USLT:    // Unsychronized lyrics/text transcription
      case SYLT:    // Synchronized lyrics/text
      case COMM:    // Comments
      case RVAD:    // Relative volume adjustment
      case EQUA:    // Equalization
      case RVRB:    // Reverb
      case APIC:    // Attached picture
      case GEOB:    // General encapsulated object
      case PCNT:    // Play counter
      case POPM:    // Popularimeter
      case RBUF:    // Recommended buffer size
      case AENC:    // Audio encryption
      case POSS:    // Position synchronisation frame
      case USER:    // Terms of use frame
      case OWNE:    // Ownership frame
      case ENCR:    // Encryption method registration
      case GRID:    // Group identification registration
      case PRIV:    // Private frame
      case SIGN:    // Signature frame
      case SEEK:    // Seek frame
      case ASPI:    // Audio seek point index
      case TSIZ:    // Size
      case CRM:     // Encrypted meta frame
      case CDM:     // Compressed data meta frame
      case TCMP:    // iTunes compilation flag
        final String  vSpecifier = pFrame.getUniquenessSpecifier();
        return new Pair<ID3v2FrameMeaning, String>(vMeaning, vSpecifier);
      
      // Covers WCOM, WOAR, LINK, COMR, UNKNOWN and any meaning added later, unless added to the
      // list above.
      default:
        // no uniqueness required
        return null;
    }
  }
  
  
  
  public final void add(ID3v2Frame pFrame)
  {
    frames.add(ArgumentTool.nonNullArgument(pFrame, "pFrame"));
  }
  
  public final void clear()
  {
    frames.clear();
  }
  
  
  
  /**
   * Requires the exact same class, so subclass instances never compare equal; this keeps equals
   * symmetric.
   */
  public final boolean equals(Object pOther)
  {
    if (pOther == this)
      return true;
    
    if ((pOther == null) || (this.getClass() != pOther.getClass()))
      return false;
    else
      return isEqual(pOther);
  }
  
  protected boolean isEqual(Object pOther)
  {
    final ID3v2FrameListImpl  vOther = (ID3v2FrameListImpl) pOther;
    
    return frames.equals(vOther.frames);
  }
  
  /**
   * The class hash is mixed in so equal frame lists in different classes are less likely to
   * collide.
   */
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }
  
  protected int computeHashCode()
  {
    return frames.hashCode();
  }
  
  
  public String toString()
  {
    return frames.toString();
  }
}
