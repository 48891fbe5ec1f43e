/*
 * Holds a CDDB disc-id as an eight-character hexadecimal string. The int constructor formats the
 * value with StringTool; the string constructor accepts only text that passes its format checks;
 * toInt parses the text back. Equality, ordering and hashing use only the stored string.
 */
package net.brirodor.sound.cddb;

import java.io.Serializable;

import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class CddbId implements Assignable<CddbId>, Comparable<CddbId>, Duplicatable<CddbId>, Serializable
{
   private static final long serialVersionUID = 1635026609661077034L;

   private String mId;

   public CddbId()
   {
      // The default id is the int 0, formatted the same way as any other int.
      this(0);
   }

   public CddbId(int    pId)
   {
      mId = StringTool.toHexString(pId, false);
   }

   public CddbId(String pId) throws CddbFormatException
   {
      // check all characters first
      try
      {
         // Hex parsing runs first, so a null or non-hex argument is reported as "not a
         // hex-number".
         long id = Long.parseLong(pId, 16);
         // Values beyond 32 bits are rejected, e.g. "100000000"; "-1" parses to -1 and is also
         // rejected here.
         if (id < 0 || id > 0xffffffffL)
         {
            throw new CddbFormatException("invalid disc-id: value too large: "+pId);
         }
      }
      catch (NumberFormatException nfe)
      {
         throw new CddbFormatException("invalid disc-id: is not a hex-number: "+pId);
      }
      // Long.parseLong accepts a leading minus, so "-0000000" parses to 0, passes the range check,
      // and is caught here.
      if (pId.startsWith("-"))
      {
         throw new CddbFormatException("invalid disc-id: is negative: "+pId);
      }
      // Leading zeros are required: "1a2b3c" is a valid number but is rejected for its length.
      if (pId.length() != 8)
      {
         throw new CddbFormatException("invalid disc-id: is not 8 digits: "+pId);
      }
      mId = pId;
   }

   // copy ctor
   public CddbId(CddbId    pCddbId)
   {
      copyFrom(pCddbId);
   }

   public CddbId duplicate()
   {
      return DuplicateTool.checkDuplicated(this, new CddbId(this));
   }

   public final void assign(CddbId pObject)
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
      copyFrom((CddbId)pObject);
   }

   public final int compareTo(CddbId pCddbId)
   {
      if (this == pCddbId)
      {
         return 0;
      }
      // A null argument sorts before any id.
      if (pCddbId == null)
      {
         return +1;
      }
      if (getClass() != pCddbId.getClass())
      {
         return getClass().getName().compareTo(pCddbId.getClass().getName());
      }
      return compareMembers(pCddbId);
   }

   protected int compareMembers(Object pObject)
   {
      int ndiff;
      CddbId oth = (CddbId)pObject;
                      ndiff = CompareTool.compare(mId, oth.mId);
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
      CddbId oth = (CddbId)pObject;
      boolean         eq;
      eq = EqualTool.equals(mId, oth.mId);
      if (!eq) return false;
      return true;
   }

   public final int hashCode()
   {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }

   protected int computeHashCode()
   {
      return HashTool.compute(mId);
   }

   public int toInt()
   {
      // The value is parsed as a long and then narrowed, so ids above 7fffffff come back negative,
      // e.g. "ffffffff" gives -1.
      return (int)Long.parseLong(mId, 16);
   }

   public String toString()
   {
      return mId;
   }

   private void copyFrom(CddbId pCddbId)
   {
      // Sharing the reference is enough because Java strings are immutable.
      mId = pCddbId.mId;
   }

}
