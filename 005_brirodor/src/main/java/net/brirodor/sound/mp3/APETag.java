/*
 * Represents an APE tag as an optional header, a required footer and the raw item bytes between
 * them, and turns those bytes into items only when they are asked for. The static readFrom and the
 * nested Detector both read one 32-byte descriptor and pass it to parseTag. parseTag uses that
 * descriptor's role and sizes to find the other descriptor and the item data, then builds the tag.
 * The parsed items and any parse error are cached in transient fields on the first getItems call,
 * which reportConsistencyProblemsInto and dump also trigger. The Detector probes the start or end
 * of a range and stores a copy of the probed descriptor, which doBuildInfo later hands to
 * parseTag.
 */
package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

public final class APETag
  implements MP3MetaInfo, Duplicatable<APETag>
{
  private static final Logger logger = Logger.getLogger(APETag.class);
  /**
   * Block size readData uses once the item data is larger than this many bytes.
   */
  private static final int READ_CHUNK_SIZE = 65536;
  
  private final APETagHeader header;
  private final APETagHeader footer;
  private final Binary rawData;
  /**
   * Parsed lazily by getItems and left null until then, so a copied or deserialized tag parses
   * again on first use.
   */
  private transient ShieldableArrayList<APETagItem> items;
  /**
   * Set by getItems when item parsing stops early; the items read before the failure stay in the
   * list.
   */
  private transient Exception parseError;
  
  /**
   * The header may be null, but the footer may not. Each descriptor that is given must have been
   * read successfully, and the footer's item data size must equal the raw data length. The
   * constructor does not check the descriptors' roles or whether they correspond; isValid and
   * reportConsistencyProblemsInto do that.
   */
  public APETag(APETagHeader pHeader, APETagHeader pFooter, Binary pRawData)
  {
    header = pHeader;
    footer = ArgumentTool.nonNullArgument(pFooter, "pFooter");
    rawData = ArgumentTool.nonNullArgument(pRawData, "pRawData");
    if ((header != null) && (!header.isValid())) {
      throw new IllegalArgumentException("APE tag header must be valid if given");
    }
    if (!footer.isValid()) {
      throw new IllegalArgumentException("APE tag footer must be valid");
    }
    if (footer.getItemDataSize() != rawData.getSize()) {
      throw new IllegalArgumentException("APE data size must match that specified in the header");
    }
  }
  
  /**
   * The items and parseError are not taken over, so the copy parses its own items on its first
   * getItems call.
   */
  public APETag(APETag pSource)
  {
    header = AssignTool.assign(null, pSource.header);
    footer = AssignTool.assign(null, pSource.footer);
    rawData = AssignTool.assign(null, pSource.rawData);
  }
  
  public APETag duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new APETag(this));
  }
  
  public final String getType()
  {
    return "APE";
  }
  
  /**
   * With no header, the tag starts where the item data starts. For example, a footer at 1000 with
   * 100 data bytes gives 900.
   */
  public final long getOffsetInFile()
  {
    return header != null ? header.getOffsetInFile() : footer.getOffsetInFile() - footer.getItemDataSize();
  }
  
  public final long getTotalSizeInFile()
  {
    return footer.getTotalTagSize();
  }
  
  public final boolean isValid()
  {
    // Every condition must hold: the footer is valid and really is a footer, its has-header flag
    // matches whether a header was given, any header corresponds to it, and the data length
    // matches.
    return (footer.isValid()) && (footer.isFooter()) && (footer.isHeaderPresent() == (header != null)) && ((header == null) || (footer.isCorrespondingHeaderOrFooter(header))) && (footer.getItemDataSize() == rawData.getSize());
  }
  
  /**
   * Appends one message per problem found instead of stopping at the first. It calls getItems so
   * that a corrupt item area also shows up through parseError.
   */
  public final void reportConsistencyProblemsInto(List<MP3Exception> pProblems)
  {
    if (!footer.isValid()) {
      pProblems.add(new MP3Exception("APE: tag footer is not valid"));
    } else if (!footer.isFooter()) {
      pProblems.add(new MP3Exception("APE: tag footer is actually a header"));
    }
    if (footer.isHeaderPresent())
    {
      if (header == null) {
        pProblems.add(new MP3Exception("APE: tag footer says there should be a header but there actually is none"));
      } else if (header.isFooter()) {
        pProblems.add(new MP3Exception("APE: tag header is actually a footer"));
      } else if (!footer.isCorrespondingHeaderOrFooter(header)) {
        pProblems.add(new MP3Exception("APE: tag footer and header do not correspond"));
      }
    }
    else if (header != null) {
      pProblems.add(new MP3Exception("APE: tag footer says there is no header but there actually is one"));
    }
    if (footer.getItemDataSize() != rawData.getSize()) {
      pProblems.add(new MP3Exception("APE: tag footer says there should be " + footer.getItemDataSize() + " bytes of content, but there are actually " + rawData.getSize() + " bytes"));
    }
    getItems();
    if (parseError != null) {
      // An MP3Exception already carries a descriptive message. Any other exception is shown with
      // its toString, so its class name stays visible.
      if ((parseError instanceof MP3Exception)) {
        pProblems.add(new MP3Exception("APE: tag seems to be corrupt: " + parseError.getMessage(), parseError));
      } else {
        pProblems.add(new MP3Exception("APE: tag seems to be corrupt: " + parseError, parseError));
      }
    }
  }
  
  public final APETagHeader getHeader()
  {
    return header;
  }
  
  public final APETagHeader getFooter()
  {
    return footer;
  }
  
  public final int getHeaderSize()
  {
    return header != null ? APETagHeader.HEADER_SIZE : 0;
  }
  
  public final Binary getRawData()
  {
    return rawData;
  }
  
  /**
   * Items are read one after another from the start of the raw data, and each item begins where
   * the reader stopped after the previous one. A zero item count or an invalid footer gives an
   * empty list. The list is built only once, so a parse failure is not retried on later calls.
   */
  public final ReadOnlyList<APETagItem> getItems()
  {
    if (items == null)
    {
      items = new ShieldableArrayList();
      int itemCount = footer.getItemCount();
      if ((footer.isValid()) && (itemCount > 0))
      {
        DataAccess reader = new DataAccessImplMemory(rawData.getBytes());
        long curPos = 0L;
        try
        {
          for (int i = 0; i < itemCount; i++)
          {
            APETagItem item = new APETagItem();
            item.readFrom(reader, curPos);
            items.add(item);
            curPos = reader.getCurPos();
          }
        }
        catch (IOException exc)
        {
          parseError = exc;
        }
        catch (MP3Exception exc)
        {
          parseError = exc;
        }
      }
    }
    return items;
  }
  
  /**
   * Keys are matched without regard to case, and the first match in tag order wins. A null key or
   * no match returns null.
   */
  public final APETagItem getItem(String pItemKey)
  {
    if (pItemKey != null) {
      for (APETagItem item : getItems()) {
        if (item.getItemKey().equalsIgnoreCase(pItemKey)) {
          return item;
        }
      }
    }
    return null;
  }
  
  /**
   * Only text items give a result. Multiple values are joined with ", ", so values "A" and "B"
   * give "A, B". If the joined text is empty, the method returns null.
   */
  public final String getItemText(String pItemKey)
  {
    APETagItem item = getItem(pItemKey);
    if ((item != null) && (item.isText()))
    {
      StringBuilder sbuf = new StringBuilder();
      if (item.hasMultipleItems())
      {
        for (String value : item.getAllItemValues())
        {
          if (sbuf.length() > 0) {
            sbuf.append(", ");
          }
          sbuf.append(value);
        }
      }
      else {
        sbuf.append(item.getFirstItemValue());
      }
      if (sbuf.length() > 0) {
        return sbuf.toString();
      }
    }
    return null;
  }
  
  /**
   * Returns null when no descriptor preamble is found at the offset. It throws when a descriptor
   * is present but corrupt, or when its partner descriptor cannot be read.
   */
  public static APETag readFrom(DataAccess pReader, long pnCurOffset)
    throws IOException, MP3Exception
  {
    if (pnCurOffset < 0L) {
      throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + pnCurOffset);
    }
    APETagHeader header = new APETagHeader();
    if (header.readFrom(pReader, pnCurOffset)) {
      return parseTag(pReader, header);
    }
    return null;
  }
  
  /**
   * The descriptor passed in may be either the header or the footer; its own role decides where
   * the other parts are read from.
   */
  private static APETag parseTag(DataAccess pReader, APETagHeader header)
    throws IOException, MP3Exception
  {
    APETagHeader headerHere = null;
    APETagHeader footerHere = null;
    int dataSize = header.getItemDataSize();
    byte[] dataContent;
    if (header.isFooter())
    {
      footerHere = header;
      // The items lie just before the footer, and the header lies just before the items. For
      // example, a footer at 1000 with 100 data bytes puts the data at 900 and the header at 868.
      long dataOffset = header.getOffsetInFile() - dataSize;
      if (header.isHeaderPresent())
      {
        long headerOffset = dataOffset - APETagHeader.HEADER_SIZE;
        headerHere = new APETagHeader();
        if (!headerHere.readFrom(pReader, headerOffset)) {
          throw new MP3Exception("no valid APE header found at " + headerOffset);
        }
      }
      pReader.seek(dataOffset);
      dataContent = readData(pReader, dataSize);
    }
    else
    {
      headerHere = header;
      // The items follow the 32-byte header, and the footer follows the items. For example, a
      // header at 0 with 100 data bytes puts the data at 32 and the footer at 132.
      long dataOffset = header.getOffsetInFile() + APETagHeader.HEADER_SIZE;
      pReader.seek(dataOffset);
      dataContent = readData(pReader, dataSize);
      if (!header.isFooterPresent()) {
        throw new MP3Exception("APE tags without footer not supported");
      }
      long footerOffset = dataOffset + dataSize;
      footerHere = new APETagHeader();
      if (!footerHere.readFrom(pReader, footerOffset)) {
        throw new MP3Exception("no valid APE footer found at " + footerOffset);
      }
    }
    return new APETag(headerHere, footerHere, new Binary(dataContent));
  }
  
  /**
   * Reads exactly pnSize bytes. Sizes above the chunk size are read in 64 KiB blocks, and the last
   * block is shrunk to the remainder: 150000 bytes are read as 65536, 65536 and 18928.
   */
  private static byte[] readData(DataAccess pReader, int pnSize)
    throws IOException
  {
    if (pnSize <= READ_CHUNK_SIZE)
    {
      byte[] data = new byte[pnSize];
      pReader.readFully(data);
      return data;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
    byte[] chunk = new byte[READ_CHUNK_SIZE];
    int remaining = pnSize;
    while (remaining > 0)
    {
      if (remaining < chunk.length) {
        chunk = new byte[remaining];
      }
      pReader.readFully(chunk);
      out.write(chunk, 0, chunk.length);
      remaining -= chunk.length;
    }
    return out.toByteArray();
  }
  
  public final boolean equals(Object pOther)
  {
    if (pOther == this) {
      return true;
    }
    // Equality needs the exact same class and compares the header, footer and raw data. Parsed
    // items are not compared, because they follow from the raw data.
    if ((pOther != null) && (getClass() == pOther.getClass())) {
      return isEqual(pOther);
    }
    return false;
  }
  
  protected boolean isEqual(Object pOther)
  {
    APETag other = (APETag)pOther;
    return (EqualTool.equals(header, other.header)) && (EqualTool.equals(footer, other.footer)) && (EqualTool.equals(rawData, other.rawData));
  }
  
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }
  
  /**
   * Uses the same three fields as isEqual, so equal tags get equal hash codes.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(new int[] { HashTool.compute(header), HashTool.compute(footer), HashTool.compute(rawData) });
  }
  
  /**
   * Prints the header if there is one, otherwise the footer, and then every item. Calling getItems
   * here means dumping can trigger parsing and reveal a parse error.
   */
  public final void dump(PrintWriter pOut)
  {
    pOut.println("APE Tag structure:");
    if (header != null) {
      header.dump(pOut);
    } else {
      footer.dump(pOut);
    }
    int idx = 0;
    for (APETagItem item : getItems())
    {
      pOut.println("item " + idx + ":");
      idx++;
      item.dump(pOut);
    }
    if (parseError != null) {
      pOut.println("parse-exc:  " + parseError);
    }
    pOut.flush();
  }
  
  public String toString()
  {
    return footer.toString();
  }
  
  /**
   * Locates APE tags within a data range without parsing their items, and builds the full tag
   * later from the descriptor it recorded.
   */
  public static final class Detector
    extends MP3MetaInfoBuilderImplBase
  {
    public static final String NAME = "APE";
    public static final String NATURE_HEADER = "Header";
    public static final String NATURE_FOOTER = "Footer";
    /**
     * Reused for every probe, so it is overwritten on each call; found descriptors are therefore
     * stored as duplicates.
     */
    private final APETagHeader probeHeader = new APETagHeader();
    
    public Detector()
    {
      super("APE");
    }
    
    public final boolean isLookAtStartFirst()
    {
      return false;
    }
    
    protected final DataDescriptor doLocateAtStart(DataAccess pReader, DataRange pRange)
      throws IOException
    {
      return locateTag(pReader, pRange, true);
    }
    
    protected final DataDescriptor doLocateAtEnd(DataAccess pReader, DataRange pRange)
      throws IOException
    {
      return locateTag(pReader, pRange, false);
    }
    
    /**
     * At the start, a descriptor must be a header. At the end, it must be a footer whose 32 bytes
     * end exactly at the range end. A wrong role, a tag that does not fit the range, or a corrupt
     * descriptor all return null instead of throwing.
     */
    private DataDescriptor locateTag(DataAccess pReader, DataRange pRange, boolean pAtStart)
      throws IOException
    {
      boolean dbg = APETag.logger.isDebugEnabled();
      
      long rangeStartOffset = pRange.getStartOffset();
      long rangeEndOffset = pRange.getEndOffset();
      long rangeSize = rangeEndOffset - rangeStartOffset;
      // A range shorter than one descriptor cannot hold a tag, so nothing is read from it.
      if (rangeSize < APETagHeader.HEADER_SIZE)
      {
        if (dbg) {
          APETag.logger.debug("not enough data in range");
        }
        return null;
      }
      try
      {
        if (dbg) {
          APETag.logger.debug("looking for APE descriptor at " + (pAtStart ? "start" : "end") + " of " + pRange);
        }
        long descriptorOffset = pAtStart ? rangeStartOffset : rangeEndOffset - APETagHeader.HEADER_SIZE;
        if (!probeHeader.readFrom(pReader, descriptorOffset))
        {
          if (dbg) {
            APETag.logger.debug("no APE descriptor detected at " + descriptorOffset);
          }
          return null;
        }
        long tagStartOffset;
        long tagEndOffset;
        if (pAtStart)
        {
          if (probeHeader.isFooter())
          {
            if (dbg) {
              APETag.logger.debug("found a 'footer' descriptor at the start -> ignoring");
            }
            return null;
          }
          tagStartOffset = descriptorOffset;
          long tagSize = probeHeader.getTotalTagSize();
          // The total size counts the header, the items and the footer as declared by the header
          // flags, and it must fit inside the range.
          if (tagSize > rangeSize)
          {
            if (dbg) {
              APETag.logger.debug("tag is larger than available space (" + tagSize + " bytes) -> ignoring");
            }
            return null;
          }
          DataRange tagRange = DataRange.startWithLength(tagStartOffset, tagSize);
          if (dbg) {
            APETag.logger.debug("found a header tag in " + tagRange);
          }
          return new DataDescriptor(pReader, this, "Header", tagRange, probeHeader.duplicate());
        }
        if (!probeHeader.isFooter())
        {
          if (dbg) {
            APETag.logger.debug("found a 'header' descriptor at the end -> ignoring");
          }
          return null;
        }
        // For example, a range ending at 10000 has its footer at 9968. A total tag size of 164
        // then gives a tag range of 9836 to 10000.
        tagEndOffset = descriptorOffset + APETagHeader.HEADER_SIZE;
        tagStartOffset = tagEndOffset - probeHeader.getTotalTagSize();
        if (tagStartOffset < rangeStartOffset)
        {
          if (dbg) {
            APETag.logger.debug("tag is larger than available space (" + (tagEndOffset - tagStartOffset) + " bytes) -> ignoring");
          }
          return null;
        }
        DataRange tagRange = DataRange.startToEnd(tagStartOffset, tagEndOffset);
        if (dbg) {
          APETag.logger.debug("found a footer tag in " + tagRange);
        }
        return new DataDescriptor(pReader, this, "Footer", tagRange, probeHeader.duplicate());
      }
      catch (MP3Exception exc)
      {
        if (dbg) {
          APETag.logger.debug("invalid format", exc);
        }
      }
      return null;
    }
    
    protected final MP3MetaInfo doBuildInfo(DataDescriptor pDescriptor)
      throws IOException, MP3Exception
    {
      // The detector data is the descriptor duplicated in locateTag, so parseTag can begin from
      // either role.
      return APETag.parseTag(pDescriptor.getDataAccess(), (APETagHeader)pDescriptor.getDetectorData());
    }
  }
}
