package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;

/**
 * Abstract base class for ID3v2 extended header structures.
 */
public abstract class ID3v2TagExtendedHeader implements Duplicatable<ID3v2TagExtendedHeader>
{
   /** The extended header size. */
   private int size;

   /**
    * Constructor initializing all fields to their default values.
    */
   protected ID3v2TagExtendedHeader()
   {
   }

   /**
    * Copy constructor.
    * @param tag
    *    the extended header to copy.
    */
   protected ID3v2TagExtendedHeader(final ID3v2TagExtendedHeader tag)
   {
      size = tag.size;
   }

   @Override
   public abstract ID3v2TagExtendedHeader duplicate();

   /**
    * Returns the extended header total size.
    * @return the size with the 4 size bytes.
    */
   public final int getTotalSize()
   {
      // The 4 size bytes are added to the size read. For example, a size of 6 gives a total of 10.
      return size+4;
   }

   /**
    * Returns the extended header size, as detected by reading or initialized previously.
    * @return the size, without the size bytes.
    */
   public final int getSize()
   {
      return size;
   }

   /**
    * Alters the extended header size.
    * @param nSize
    *    the new size.
    */
   protected final void setSize(final int nSize)
   {
      size = nSize;
   }

   /**
    * Reads the extended header contents.
    * @param in
    *    the stream to read.
    * @throws MP3Exception
    *    if the contents are invalid.
    * @throws IOException
    *    if an I/O error occurs.
    */
   abstract void readContent(final DataInput in)
      throws IOException, MP3Exception;

   @Override
   public final boolean equals(final Object o)
   {
      if (o == this)
         return true;
      if ((o == null) || (getClass() != o.getClass()))
         return false;
      return isEqual(o);
   }

   /**
    * Checks whether this object and the given one are equal.
    * @param o
    *    the object to compare to: cannot be {@code null}.
    * @return {@code true} if both objects are equal.
    */
   protected boolean isEqual(final Object o)
   {
      final ID3v2TagExtendedHeader objExtHdr = (ID3v2TagExtendedHeader) o;
      return size == objExtHdr.size;
   }

   @Override
   public final int hashCode()
   {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }

   /**
    * Returns the hash code for this object, as being the combined hash values of the fields involved in equality.
    * @return the hash.
    */
   protected int computeHashCode()
   {
      return HashTool.compute(size);
   }

   /**
    * Dumps the contents of the object.
    * @param out
    *    where to write the dump to.
    */
   public void dump(final PrintWriter out)
   {
      out.println("- size:     " + size);
   }
}
