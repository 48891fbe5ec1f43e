/*
 * Reads and holds one 32-byte APE descriptor, which is either a tag's header or its footer.
 * readFrom checks for the fixed preamble and then decodes the version, the total size, the item
 * count, the flags and a reserved area that must be zero. offsetInFile stays at -1 until a read
 * succeeds, and that value is what isValid reports. getTotalTagSize and
 * isCorrespondingHeaderOrFooter give the sizes and offsets APETag uses to locate a tag's parts and
 * check them.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class APETagHeader
  implements Duplicatable<APETagHeader>
{
  public static final int HEADER_SIZE = 32;
  /**
   * Fixed 8 bytes that every descriptor must begin with; hasPreamble compares them byte by byte.
   */
  private static final byte[] preamble = { 65, 80, 69, 84, 65, 71, 69, 88 };
  private static final int preambleLength = preamble.length;
  
  /**
   * -1 means no descriptor has been read successfully, which makes the object invalid.
   */
  private long offsetInFile = -1L;
  private int versionMajor;
  private int versionMinor;
  /**
   * Each header owns its own flags object; copyFrom assigns values into it and never shares the
   * source's object.
   */
  private final APETagFlags tagFlags = new APETagFlags();
  private int itemDataSize;
  private int itemCount;
  
  public APETagHeader() {}
  
  public APETagHeader(APETagHeader pSource)
  {
    copyFrom(pSource);
  }
  
  public APETagHeader duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new APETagHeader(this));
  }
  
  public final long getOffsetInFile()
  {
    return offsetInFile;
  }
  
  public final boolean isValid()
  {
    return offsetInFile >= 0L;
  }
  
  public final boolean isFooter()
  {
    return tagFlags.isFooter();
  }
  
  public final int getVersionMajor()
  {
    return versionMajor;
  }
  
  public final int getVersionMinor()
  {
    return versionMinor;
  }
  
  public final APETagFlags getTagFlags()
  {
    return tagFlags;
  }
  
  public final boolean isHeaderPresent()
  {
    return tagFlags.isHeaderPresent();
  }
  
  public final boolean isFooterPresent()
  {
    return tagFlags.isFooterPresent();
  }
  
  public final boolean isText()
  {
    return tagFlags.isText();
  }
  
  public final boolean isBinary()
  {
    return tagFlags.isBinary();
  }
  
  public final boolean isLocator()
  {
    return tagFlags.isLocator();
  }
  
  public final boolean isReadOnly()
  {
    return tagFlags.isReadOnly();
  }
  
  /**
   * Adds one 32-byte block for each descriptor the flags declare. For example, 100 item bytes with
   * both a header and a footer give 164.
   */
  public final int getTotalTagSize()
  {
    int size = itemDataSize;
    if (tagFlags.isHeaderPresent()) {
      size += HEADER_SIZE;
    }
    if (tagFlags.isFooterPresent()) {
      size += HEADER_SIZE;
    }
    return size;
  }
  
  public final int getItemDataSize()
  {
    return itemDataSize;
  }
  
  public final int getItemCount()
  {
    return itemCount;
  }
  
  /**
   * Layout of the 32 bytes: preamble at 0 to 7, then little-endian ints for the version at 8, the
   * size at 12, the item count at 16 and the flags at 20, and a reserved area from 24 that must be
   * zero. It returns false when there is no preamble and throws when the content is unsupported.
   */
  public final boolean readFrom(DataAccess pReader, long pnCurOffset)
    throws IOException, MP3Exception
  {
    if (pnCurOffset < 0L) {
      throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset);
    }
    if (pnCurOffset != pReader.getCurPos()) {
      pReader.seek(pnCurOffset);
    }
    // Reset first, so a missing preamble or an exception leaves the object invalid even though
    // some fields may already hold new values.
    offsetInFile = -1L;
    
    byte[] data = new byte[HEADER_SIZE];
    pReader.readFully(data);
    if (hasPreamble(data))
    {
      int version = readLittleEndianInt(data, 8);
      // The version is read in decimal as major times 1000 plus minor. For example, 2000 gives 2.0
      // and is accepted, while 2001 gives minor 1 and is rejected.
      versionMajor = (version / 1000);
      if ((versionMajor != 1) && (versionMajor != 2)) {
        throw headerException(pnCurOffset, "unsupported version: 0x" + StringTool.toHexString(version, 8, false));
      }
      versionMinor = (version % 1000);
      if (versionMinor != 0) {
        throw headerException(pnCurOffset, "unsupported version: 0x" + StringTool.toHexString(version, 8, false));
      }
      int totalSize = readLittleEndianInt(data, 12);
      // The stored size counts the items plus one 32-byte descriptor. For example, a stored size
      // of 132 gives 100 item bytes, and a stored size below 32 is rejected.
      itemDataSize = (totalSize - HEADER_SIZE);
      if (itemDataSize < 0) {
        throw headerException(pnCurOffset, "too small tag size: " + totalSize);
      }
      itemCount = readLittleEndianInt(data, 16);
      if (itemCount < 0) {
        throw headerException(pnCurOffset, "invalid item count: " + itemCount);
      }
      int flags = readLittleEndianInt(data, 20);
      tagFlags.interpret(pnCurOffset, flags);
      for (int ofs = 24; ofs < HEADER_SIZE; ofs++) {
        if (data[ofs] != 0) {
          throw headerException(pnCurOffset, "unsupported header: contains non-zero data in reserved area");
        }
      }
      offsetInFile = pnCurOffset;
    }
    return offsetInFile >= 0L;
  }
  
  private static boolean hasPreamble(byte[] data)
  {
    for (int ofs = 0; ofs < preambleLength; ofs++) {
      if (data[ofs] != preamble[ofs]) {
        return false;
      }
    }
    return true;
  }
  
  private static int readLittleEndianInt(byte[] pData, int pnOffset)
  {
    // Low byte first; each mask removes the sign extension of the promoted byte. For example, the
    // bytes D0 07 00 00 (hex) give 2000.
    return pData[(pnOffset + 0)] << 0 & 0xFF | pData[(pnOffset + 1)] << 8 & 0xFF00 | pData[(pnOffset + 2)] << 16 & 0xFF0000 | pData[(pnOffset + 3)] << 24 & 0xFF000000;
  }
  
  private static MP3Exception headerException(long pnOffset, String pMessage)
  {
    return new MP3Exception("APE: unsupported or corrupt tag header at offset 0x" + StringTool.toHexString(pnOffset, 4, false) + ": " + pMessage);
  }
  
  public final boolean equals(Object pOther)
  {
    if (pOther == this) {
      return true;
    }
    if ((pOther != null) && (getClass() == pOther.getClass())) {
      return isEqual(pOther);
    }
    return false;
  }
  
  protected boolean isEqual(Object pOther)
  {
    APETagHeader other = (APETagHeader)pOther;
    return (offsetInFile == other.offsetInFile) && (versionMajor == other.versionMajor) && (versionMinor == other.versionMinor) && (tagFlags.equals(other.tagFlags)) && (itemDataSize == other.itemDataSize) && (itemCount == other.itemCount);
  }
  
  /**
   * Both descriptors must have been read, must agree on version, flags, size and count, and must
   * be placed so that the items exactly fill the gap. For example, a header at 868 with 100 data
   * bytes ends its items at 1000, which is where the footer must start.
   */
  public final boolean isCorrespondingHeaderOrFooter(APETagHeader pOther)
  {
    if ((offsetInFile < 0L) || (pOther.offsetInFile < 0L)) {
      return false;
    }
    if ((versionMajor != pOther.versionMajor) || (versionMinor != pOther.versionMinor) || (!tagFlags.isCorrespondingHeaderOrFooter(pOther.tagFlags)) || (itemDataSize != pOther.itemDataSize) || (itemCount != pOther.itemCount)) {
      return false;
    }
    boolean thisIsFooter = tagFlags.isFooter();
    APETagHeader header = thisIsFooter ? pOther : this;
    APETagHeader footer = thisIsFooter ? this : pOther;
    long headerStart = header.offsetInFile;
    long footerStart = footer.offsetInFile;
    long itemsSize = header.itemDataSize;
    long itemsEnd = headerStart + HEADER_SIZE + itemsSize;
    
    return itemsEnd == footerStart;
  }
  
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }
  
  /**
   * Uses every field compared by isEqual, including the offset, so the same descriptor read at two
   * offsets is neither equal nor, as a rule, given the same hash.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(new int[] { HashTool.compute(offsetInFile), HashTool.compute(versionMajor), HashTool.compute(versionMinor), HashTool.compute(tagFlags), HashTool.compute(itemDataSize), HashTool.compute(itemCount) });
  }
  
  public final void dump(PrintWriter pOut)
  {
    pOut.println("valid:      " + isValid());
    pOut.println("offset:     " + StringTool.toHexString(offsetInFile, 4, true));
    pOut.println("version:    " + versionMajor + "." + versionMinor);
    tagFlags.dump(pOut);
    pOut.println("data-size:  " + itemDataSize + " bytes");
    pOut.println("item-count: " + itemCount);
    pOut.flush();
  }
  
  public String toString()
  {
    StringBuilder sbuf = new StringBuilder();
    sbuf.append("APEv");
    sbuf.append(versionMajor);
    sbuf.append(".");
    sbuf.append(versionMinor);
    sbuf.append("-");
    sbuf.append(tagFlags);
    sbuf.append(", data-size:");
    sbuf.append(itemDataSize);
    sbuf.append(", item-count:");
    sbuf.append(itemCount);
    sbuf.append(", offset:");
    sbuf.append(offsetInFile);
    return sbuf.toString();
  }
  
  private void copyFrom(APETagHeader pSource)
  {
    offsetInFile = pSource.offsetInFile;
    versionMajor = pSource.versionMajor;
    versionMinor = pSource.versionMinor;
    tagFlags.assign(pSource.tagFlags);
    itemDataSize = pSource.itemDataSize;
    itemCount = pSource.itemCount;
  }
}
