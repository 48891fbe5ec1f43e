package net.brirodor.util;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A changeable block of bytes. The bytes are held as given (not copied), so changes to the array
 * are seen through this object; "reset" means no array at all. Equality compares the bytes.
 */
public class Binary implements BinaryData, Duplicatable<Binary>, Assignable<Binary>
{
   /**
    * Read in place of a null array, so a reset instance streams as zero bytes.
    */
   private static final byte[] NO_BYTES = new byte[0];

   private byte[] mBytes;

   /**
    * Creates a reset instance (no bytes).
    */
   public Binary()
   {
   }

   /**
    * Creates an instance that holds pBytes (not copied); null gives a reset instance.
    */
   public Binary(byte[] pBytes)
   {
      mBytes = pBytes;
   }

   /**
    * Returns the held array (not a copy), or null if reset.
    */
   public byte[] getBytes()
   {
      return mBytes;
   }

   /**
    * Holds pBytes from now on (not copied); null resets.
    */
   public void setBytes(byte[] pBytes)
   {
      mBytes = pBytes;
   }

   /**
    * Returns the number of bytes; 0 if reset.
    */
   public int getSize()
   {
      return (mBytes == null) ? 0 : mBytes.length;
   }

   /**
    * Returns true if no array is held.
    */
   public boolean isReset()
   {
      return mBytes == null;
   }

   /**
    * Returns the bytes as upper-case hex digits without separator, e.g. "0AFF"; "" if reset.
    */
   public String getBytesHex()
   {
      return (mBytes == null) ? "" : HexTool.encode(mBytes).toUpperCase();
   }

   /**
    * Returns a new stream reading the bytes from the start.
    */
   public InputStream getByteStream()
   {
      return new ByteArrayInputStream((mBytes == null) ? NO_BYTES : mBytes);
   }

   /**
    * Returns a new data input reading the bytes from the start.
    */
   public DataInput getDataInput()
   {
      return new DataInputStream(getByteStream());
   }

   /**
    * Takes a copy of the bytes of pSource.
    */
   @Override
   public void assign(Binary pSource)
   {
      // Clones, unlike setBytes, so the two instances share no array afterwards; a reset source
      // resets this one.
      mBytes = (pSource.mBytes == null) ? null : pSource.mBytes.clone();
   }

   /**
    * Returns an instance with a copy of the bytes.
    */
   @Override
   public Binary duplicate()
   {
      final Binary copy = new Binary();
      // Built through assign so both copy paths clone the bytes the same way.
      copy.assign(this);
      return copy;
   }

   /**
    * Returns true if pOther is a Binary with the same bytes.
    */
   @Override
   public boolean isEquivalent(BinaryData pOther)
   {
      // Arrays.equals treats two null arrays as equal, so two reset instances are equivalent, but
      // a reset one and an empty one are not.
      return (pOther instanceof Binary) && Arrays.equals(mBytes, ((Binary) pOther).mBytes);
   }

   @Override
   public boolean equals(Object pOther)
   {
      // Exact class check: a subclass instance never equals a plain Binary, which keeps equals
      // symmetric; isEquivalent accepts subclasses.
      return (pOther == this)
            || ((pOther != null) && (pOther.getClass() == getClass()) && Arrays.equals(mBytes, ((Binary) pOther).mBytes));
   }

   @Override
   public int hashCode()
   {
      // Arrays.hashCode gives 0 for null. The hash follows the held array, so changing its bytes
      // while the instance is in a hash set or map loses it there.
      return Arrays.hashCode(mBytes);
   }

   /**
    * Returns the size, e.g. "12 bytes".
    */
   @Override
   public String toString()
   {
      return getSize() + " bytes";
   }
}
