/*
 * Decodes the 32-bit flags word of an APE descriptor into separate booleans: the descriptor's
 * role, whether a header and a footer exist, the item nature and read-only. interpret is the only
 * method that sets the flags from raw data. The other methods compare, copy, hash or print the
 * decoded booleans. isCorrespondingHeaderOrFooter checks whether two flag sets could belong to the
 * header and footer of the same tag.
 */
package net.brirodor.sound.mp3;

import java.io.PrintWriter;

import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class APETagFlags
  implements Assignable<APETagFlags>, Duplicatable<APETagFlags>
{
  /**
   * The top bit; when it is set, the tag declares a header.
   */
  private static final int HAS_HEADER_BIT = Integer.MIN_VALUE;
  /**
   * When this bit is set, the tag declares that it has no footer.
   */
  private static final int NO_FOOTER_BIT = 1073741824;
  /**
   * When this bit is clear, the descriptor is a footer.
   */
  private static final int IS_HEADER_BIT = 536870912;
  private static final int RESERVED_MASK = 536870904;
  /**
   * Values of the two nature bits, taken out with NATURE_MASK. NATURE_RESERVED is the one
   * combination that interpret rejects.
   */
  private static final int NATURE_TEXT = 0;
  private static final int NATURE_BINARY = 2;
  private static final int NATURE_LOCATOR = 4;
  private static final int NATURE_RESERVED = 6;
  private static final int NATURE_MASK = 6;
  private static final int NO_FLAGS = 0;
  private static final int READ_ONLY_BIT = 1;
  private static final int READ_ONLY_MASK = 1;
  private boolean footer;
  private boolean hasHeader;
  private boolean hasFooter;
  private boolean text;
  private boolean binary;
  private boolean locator;
  private boolean readOnly;
  
  public APETagFlags() {}
  
  public APETagFlags(APETagFlags pSource)
  {
    copyFrom(pSource);
  }
  
  public APETagFlags duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new APETagFlags(this));
  }
  
  public final boolean isFooter()
  {
    return footer;
  }
  
  public final boolean isHeaderPresent()
  {
    return hasHeader;
  }
  
  public final boolean isFooterPresent()
  {
    return hasFooter;
  }
  
  public final boolean isText()
  {
    return text;
  }
  
  public final boolean isBinary()
  {
    return binary;
  }
  
  public final boolean isLocator()
  {
    return locator;
  }
  
  public final boolean isReadOnly()
  {
    return readOnly;
  }
  
  /**
   * The reserved-bit check and the nature check both run before any field is set. A rejected word
   * therefore leaves the object unchanged, and it never ends up partly decoded.
   */
  public final void interpret(long pnTagOffset, int pnFlags)
    throws MP3Exception
  {
    if ((pnFlags & RESERVED_MASK) != 0) {
      throw flagsException(pnTagOffset, "invalid tag flags: 0x" + StringTool.toHexString(pnFlags, 8, false));
    }
    switch (pnFlags & NATURE_MASK)
    {
    case NATURE_TEXT: 
      text = true;
      binary = false;
      locator = false;
      break;
    case NATURE_BINARY: 
      text = false;
      binary = true;
      locator = false;
      break;
    case NATURE_LOCATOR: 
      text = false;
      binary = false;
      locator = true;
      break;
    default: 
      throw flagsException(pnTagOffset, "invalid nature: reserved");
    }
    footer = ((pnFlags & IS_HEADER_BIT) == 0);
    hasHeader = ((pnFlags & HAS_HEADER_BIT) != 0);
    hasFooter = ((pnFlags & NO_FOOTER_BIT) == 0);
    
    // Bit 0 alone decides read-only; its mask and the bit value are the same.
    readOnly = ((pnFlags & READ_ONLY_MASK) == READ_ONLY_BIT);
  }
  
  private static MP3Exception flagsException(long pnTagOffset, String pMessage)
  {
    return new MP3Exception("APE: unsupported or corrupt tag flags at offset 0x" + StringTool.toHexString(pnTagOffset, 4, false) + ": " + pMessage);
  }
  
  /**
   * Needs the exact same class; assigning an object to itself does nothing.
   */
  public final void assign(APETagFlags pSource)
  {
    if (getClass() != pSource.getClass()) {
      throw new ClassCastException("cannot assign " + pSource.getClass() + " to " + getClass());
    }
    if (pSource != this) {
      doAssign(pSource);
    }
  }
  
  protected void doAssign(Object pSource)
  {
    copyFrom((APETagFlags)pSource);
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
    APETagFlags other = (APETagFlags)pOther;
    return (footer == other.footer) && (hasHeader == other.hasHeader) && (hasFooter == other.hasFooter) && (text == other.text) && (binary == other.binary) && (locator == other.locator) && (readOnly == other.readOnly);
  }
  
  /**
   * The two flag sets must differ in role, both must declare a header and a footer, and they must
   * agree on nature and read-only.
   */
  public final boolean isCorrespondingHeaderOrFooter(APETagFlags pOther)
  {
    return (footer != pOther.footer) && (hasHeader) && (pOther.hasHeader) && (hasFooter) && (pOther.hasFooter) && (text == pOther.text) && (binary == pOther.binary) && (locator == pOther.locator) && (readOnly == pOther.readOnly);
  }
  
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }
  
  /**
   * Uses every field compared by isEqual, so equal flag sets hash the same.
   */
  protected int computeHashCode()
  {
    return HashTool.combine(new int[] { HashTool.compute(footer), HashTool.compute(hasHeader), HashTool.compute(hasFooter), HashTool.compute(text), HashTool.compute(binary), HashTool.compute(locator), HashTool.compute(readOnly) });
  }
  
  public final void dump(PrintWriter pOut)
  {
    pOut.println("footer:     " + footer);
    pOut.println("has-header: " + hasHeader);
    pOut.println("has-footer: " + hasFooter);
    pOut.println("is-text:    " + text);
    pOut.println("is-binary:  " + binary);
    pOut.println("is-locator: " + locator);
    pOut.println("read-only:  " + readOnly);
    pOut.flush();
  }
  
  public String toString()
  {
    StringBuilder sbuf = new StringBuilder();
    sbuf.append(footer ? "footer" : "header");
    sbuf.append("[has-header:");
    sbuf.append(hasHeader);
    sbuf.append(", has-footer:");
    sbuf.append(hasFooter);
    sbuf.append(", is-text:");
    sbuf.append(text);
    sbuf.append(", is-binary:");
    sbuf.append(binary);
    sbuf.append(", is-locator:");
    sbuf.append(locator);
    sbuf.append(", read-only:");
    sbuf.append(readOnly);
    sbuf.append("]");
    return sbuf.toString();
  }
  
  /**
   * Copies all seven decoded booleans, including the three nature flags, of which interpret sets
   * exactly one.
   */
  private void copyFrom(APETagFlags pSource)
  {
    footer = pSource.footer;
    hasHeader = pSource.hasHeader;
    hasFooter = pSource.hasFooter;
    text = pSource.text;
    binary = pSource.binary;
    locator = pSource.locator;
    
    readOnly = pSource.readOnly;
  }
}
