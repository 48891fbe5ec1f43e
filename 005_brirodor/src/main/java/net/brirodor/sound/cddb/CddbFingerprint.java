/*
 * Holds a CDDB disc fingerprint: a disc-id, the start frame of each track, and the disc length in
 * seconds, kept as text of the form "id count offset... length". It can be built by parsing that
 * text, from offsets alone (the id is then computed), from an id plus offsets, from a CdromToc, or
 * by copying another. Parsing and both array-based setters go through setFrameData, which requires
 * strictly increasing offsets that fit within the disc length. Equality, ordering and hashing
 * first require the same class, then look at id, offsets and length in that order.
 */
package net.brirodor.sound.cddb;

import java.io.Serializable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class CddbFingerprint implements Assignable<CddbFingerprint>, Comparable<CddbFingerprint>, Duplicatable<CddbFingerprint>, Serializable
{
   private static final long serialVersionUID = 5699646577148765265L;

   private CddbId mDiscId;
   /**
    * Start frame of each track, in track order; set by setFrameData, the CdromToc setter or
    * copyFrom.
    */
   private int[] mTrackFrameOffsets;
   /**
    * Whole seconds; the CdromToc setter truncates the end frame by integer division.
    */
   private int mnDiscLengthSeconds;

   public CddbFingerprint(String pFingerprint) throws CddbFormatException
   {
      parse(pFingerprint);
   }

   /**
    * No id is given here, so setFingerprint derives it from the offsets and the length.
    */
   public CddbFingerprint(int[] pFrameOffsets, int pDiscLengthSeconds) throws CddbFormatException
   {
      setFingerprint(pFrameOffsets, pDiscLengthSeconds);
   }

   public CddbFingerprint(CddbId pDiscId, int[] pFrameOffsets, int pDiscLengthSeconds) throws CddbFormatException
   {
      setFingerprint(pDiscId, pFrameOffsets, pDiscLengthSeconds);
   }

   public CddbFingerprint(CdromToc pToc)
   {
      setFingerprint(pToc);
   }

   // copy ctor
   public CddbFingerprint(CddbFingerprint pFingerprint)
   {
      copyFrom(pFingerprint);
   }

   public CddbFingerprint duplicate()
   {
      return DuplicateTool.checkDuplicated(this, new CddbFingerprint(this));
   }

   /**
    * Assigning an object to itself changes nothing; a null argument throws NullPointerException at
    * getClass.
    */
   public final void assign(CddbFingerprint pObject)
   {
      if (getClass() != pObject.getClass())
      {
         throw new ClassCastException("cannot assign " + pObject.getClass() + " to " + getClass());
      }
      if (pObject != this)
      {
         doAssign(pObject);
      }
   }

   protected void doAssign(Object pObject)
   {
      copyFrom((CddbFingerprint)pObject);
   }

   /**
    * A null argument sorts before any fingerprint, because this returns +1.
    */
   public final int compareTo(CddbFingerprint pFingerprint)
   {
      if (this == pFingerprint)
      {
         return 0;
      }
      if (pFingerprint == null)
      {
         return +1;
      }
      if (getClass() != pFingerprint.getClass())
      {
         return getClass().getName().compareTo(pFingerprint.getClass().getName());
      }
      return compareMembers(pFingerprint);
   }

   /**
    * The first nonzero difference decides: id, then offsets, then length.
    */
   protected int compareMembers(Object pObject)
   {
      int ndiff;
      CddbFingerprint oth = (CddbFingerprint)pObject;
                      ndiff = CompareTool.compare(mDiscId, oth.mDiscId);
      if (ndiff != 0) return ndiff;
                      ndiff = CompareTool.compare(mTrackFrameOffsets, oth.mTrackFrameOffsets);
      if (ndiff != 0) return ndiff;
                      ndiff = CompareTool.compare(mnDiscLengthSeconds, oth.mnDiscLengthSeconds);
      if (ndiff != 0) return ndiff;
      return ndiff;
   }

   public final boolean equals(Object pObject)
   {
      if (pObject == this) return true;
      if (pObject == null || getClass() != pObject.getClass())
      {
         return false;
      }
      return isEqual(pObject);
   }

   protected boolean isEqual(Object pObject)
   {
      CddbFingerprint oth = (CddbFingerprint)pObject;
      boolean         eq;
      eq = EqualTool.equals(mDiscId, oth.mDiscId);
      if (!eq) return false;
      eq = EqualTool.equals(mTrackFrameOffsets, oth.mTrackFrameOffsets);
      if (!eq) return false;
      eq = EqualTool.equals(mnDiscLengthSeconds, oth.mnDiscLengthSeconds);
      if (!eq) return false;
      return true;
   }

   /**
    * The class hash is mixed in, which matches equals, since equals also requires the same class.
    */
   public final int hashCode()
   {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }

   protected int computeHashCode()
   {
      return HashTool.combine(new int[]
      {
         HashTool.compute(mDiscId),
         HashTool.compute(mTrackFrameOffsets),
         HashTool.compute(mnDiscLengthSeconds)
      });
   }

   public String toString()  // TODO: introduce an interface Formattable for format/toString/toLongString ??
   {
      return format();
   }

   /**
    * Returns the discId.
    * @return CddbId
    */
   public CddbId getDiscId()
   {
      return mDiscId;
   }

   /**
    * Sets the discId.
    * @param pDiscId The discId to set
    */
   public void setDiscId(CddbId pDiscId)
   {
      mDiscId = ArgumentTool.nonNullArgument(pDiscId, "pDiscId");
   }

   public int getTrackCount()
   {
      return mTrackFrameOffsets.length;
   }

   /**
    * pTrackIndex is zero-based; an index outside the array throws ArrayIndexOutOfBoundsException.
    */
   public int getTrackFrameOffset(int pTrackIndex)
   {
      return mTrackFrameOffsets[pTrackIndex];
   }

   public int getDiscLengthSeconds()
   {
      return mnDiscLengthSeconds;
   }

   public void parse(String pFingerprint) throws CddbFormatException
   {
      ArgumentTool.nonEmptyString(pFingerprint, "pFingerprint");

      try
      {
         StringTokenizer tok = new StringTokenizer(pFingerprint, " \t\r\n");
         String discId = tok.nextToken();
         int ntracks = Integer.parseInt(tok.nextToken());
         // countTokens counts only the tokens left after the id and the count, which must be the
         // offsets plus one length; for "12345678 2 150 20000 300", 3 remain and 2 equals 3 - 1.
         if (ntracks != tok.countTokens() - 1)
         {
            throw new CddbFormatException("incorrect track count: expected "+ntracks);
         }
         int[] frameOffsets = new int[ntracks];
         for (int i = 0; i < ntracks; i++)
         {
            frameOffsets[i] = Integer.parseInt(tok.nextToken());
         }
         int discLengthSeconds = Integer.parseInt(tok.nextToken());

         // A parsed id is kept as written and is not compared with the value computeDiscIdValue
         // would give.
         setFingerprint(new CddbId(discId), frameOffsets, discLengthSeconds);
      }
      catch (NumberFormatException nfe)
      {
         // Parse failures of either kind reach the caller only as CddbFormatException.
         throw new CddbFormatException("incorrect number: " + nfe);
      }
      catch (NoSuchElementException nse)
      {
         throw new CddbFormatException("missing token: " + nse);
      }
   }

   public void setFingerprint(CddbId pDiscId, int[] pFrameOffsets, int pDiscLengthSeconds) throws CddbFormatException
   {
      ArgumentTool.nonNullArgument(pDiscId, "pDiscId");
      // The frame data is checked before the id is stored, so rejected input leaves every field as
      // it was.
      setFrameData(pFrameOffsets, pDiscLengthSeconds);
      mDiscId = pDiscId.duplicate();
   }

   public void setFingerprint(int[] pFrameOffsets, int pDiscLengthSeconds) throws CddbFormatException
   {
      setFrameData(pFrameOffsets, pDiscLengthSeconds);
      // The id is computed after setFrameData because computeDiscIdValue reads the stored fields.
      mDiscId = new CddbId(computeDiscIdValue());
   }

   public void setFingerprint(CdromToc pToc)
   {
      // Unlike the other setters, this one checks neither offset order nor disc length.
      ArgumentTool.nonNullArgument(pToc, "pTOC");

      int nTrackCount = pToc.getTrackCount();
      mTrackFrameOffsets = new int[nTrackCount];
      for (int i = 0; i < nTrackCount; i++)
      {
         mTrackFrameOffsets[i] = pToc.getTrackStartFrame(i);
      }
      mnDiscLengthSeconds = pToc.getDiscEndFrame() / CdromFormat.FRAMES_PER_SECOND;

      mDiscId = new CddbId(computeDiscIdValue());
   }

   /**
    * Produces the text parse reads back: id, track count, each offset and the length, separated by
    * single spaces, e.g. "02007601 1 150 120".
    */
   public String format()
   {
      StringBuilder buf = new StringBuilder(mDiscId.toString());
      buf.append(" ");
      buf.append(mTrackFrameOffsets.length);
      for (int i = 0; i < mTrackFrameOffsets.length; i++)
      {
         buf.append(" ");
         buf.append(mTrackFrameOffsets[i]);
      }
      buf.append(" ");
      buf.append(mnDiscLengthSeconds);
      return buf.toString();
   }

   private void copyFrom(CddbFingerprint pFingerprint)
   {
      mDiscId = pFingerprint.mDiscId.duplicate();
      mTrackFrameOffsets = DuplicateTool.duplicate(pFingerprint.mTrackFrameOffsets);
      mnDiscLengthSeconds = pFingerprint.mnDiscLengthSeconds;
   }

   private void setFrameData(int[] pFrameOffsets, int pDiscLengthSeconds) throws CddbFormatException
   {
      ArgumentTool.nonNullArgument(pFrameOffsets, "pFrameOffsets");

      // Starting at 0 means the first offset must be at least 1.
      int nPreviousOffset = 0;
      for (int i = 0; i < pFrameOffsets.length; i++)
      {
         if (pFrameOffsets[i] <= nPreviousOffset)
         {
            throw new CddbFormatException("track frame offset is not greater than its predecessor");
         }
         nPreviousOffset = pFrameOffsets[i];
      }
      // Needs at least one offset, since an empty array throws ArrayIndexOutOfBoundsException
      // here; the last start, truncated to whole seconds, may equal the length but not exceed it.
      if (pFrameOffsets[pFrameOffsets.length - 1] / CdromFormat.FRAMES_PER_SECOND > pDiscLengthSeconds)
      {
         throw new CddbFormatException("disc length is less than start of last track");
      }

      // The fields are written only after all checks have passed.
      mTrackFrameOffsets = DuplicateTool.duplicate(pFrameOffsets);
      mnDiscLengthSeconds = pDiscLengthSeconds;
   }

   /**
    * Sums decimal digits, e.g. 123 gives 6; zero or negative input gives 0.
    */
   private int digitSum(int pNumber)
   {
      int nDigitSum = 0;
      int nRemaining = pNumber;
      while (nRemaining > 0)
      {
         nDigitSum += nRemaining % 10;
         nRemaining /= 10;
      }
      return nDigitSum;
   }

   /**
    * Needs at least one track, and the fields must already be set.
    */
   private int computeDiscIdValue()
   {
      int nTrackCount = mTrackFrameOffsets.length;
      int nTrackOffsetDigitSum = 0;
      for (int i = 0; i < nTrackCount; i++)
      {
         // Each offset is cut to whole seconds before its digits are summed.
         nTrackOffsetDigitSum += digitSum(mTrackFrameOffsets[i] / CdromFormat.FRAMES_PER_SECOND);
      }
      // Top byte is the digit-sum total mod 255, middle bits are length minus first track start, low
      // byte is track count; e.g. one track at frame 150 (2 s) and 120 s gives 0x02007601.
      return ((nTrackOffsetDigitSum % 255) << 24) | ((mnDiscLengthSeconds - mTrackFrameOffsets[0] / CdromFormat.FRAMES_PER_SECOND) << 8) | nTrackCount;
   }

}
