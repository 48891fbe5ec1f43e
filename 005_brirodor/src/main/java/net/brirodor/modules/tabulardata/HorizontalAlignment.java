package net.brirodor.modules.tabulardata;

/**
 * The different alignments available horizontally. Use {@link TableStyleInfo}
 * interface's {@link TableStyleInfo#getValue(String, Class)}-method to access a
 * value of this type.
 * 
 */
public enum HorizontalAlignment {

  /** The value will be aligned to the left. */
  LEFT,

  /** The value will be centered horizontally. */
  CENTER,

  /** The value will be aligned to the right. */
  RIGHT;

  /** @see Serializable */
  private static final long serialVersionUID = 6115808117528176483L;

}
