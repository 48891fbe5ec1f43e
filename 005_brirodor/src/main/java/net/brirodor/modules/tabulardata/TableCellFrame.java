package net.brirodor.modules.tabulardata;

import net.brirodor.util.FlagTool;

/**
 * A helper enumeration that represents bit-masks for the frames of a cell.
 */
public enum TableCellFrame {

  /**
   * There is a cell frame above the cell.
   */
  ABOVE(0x10),

  /**
   * There is a cell frame below the cell.
   */
  BELOW(0x20),

  /**
   * There is a cell frame left to the cell.
   */
  LEFT(0x01),

  /**
   * There is a cell frame right to the cell.
   */
  RIGHT(0x02),

  /**
   * There is no frame around the cell.
   */
  NONE(0x00),

  /**
   * The cell is lined with a frame at each side (=surrounded by a frame like
   * "boxed").
   */
  BOXED(TableCellFrame.ABOVE_MASK | TableCellFrame.BELOW_MASK
      | TableCellFrame.LEFT_MASK | TableCellFrame.RIGHT_MASK),

  /**
   * Only lined: Frames above and below.
   */
  LINED(TableCellFrame.ABOVE_MASK | TableCellFrame.BELOW_MASK),

  /**
   * Only half boxed: Frames at left and right.
   */
  SIDED(TableCellFrame.LEFT_MASK | TableCellFrame.RIGHT_MASK),

  /**
   * Like {@link #BOXED}, but without {@link #ABOVE}.
   */
  NOT_ABOVE(TableCellFrame.BOXED.mnMask & (~TableCellFrame.ABOVE_MASK)),

  /**
   * Like {@link #BOXED}, but without {@link #BELOW}.
   */
  NOT_BELOW(TableCellFrame.BOXED.mnMask & (~TableCellFrame.BELOW_MASK)),

  /**
   * Like {@link #BOXED}, but without {@link #LEFT}.
   */
  NOT_LEFT(TableCellFrame.BOXED.mnMask & (~TableCellFrame.LEFT_MASK)),

  /**
   * Like {@link #BOXED}, but without {@link #RIGHT}.
   */
  NOT_RIGHT(TableCellFrame.BOXED.mnMask & (~TableCellFrame.RIGHT_MASK)),

  /**
   * Only lines for the upper-left corner.
   */
  UPPER_LEFT(TableCellFrame.ABOVE_MASK | TableCellFrame.LEFT_MASK),

  /**
   * Only lines for the upper-right corner.
   */
  UPPER_RIGHT(TableCellFrame.ABOVE_MASK | TableCellFrame.RIGHT_MASK),

  /**
   * Only lines for the lower-left corner.
   */
  LOWER_LEFT(TableCellFrame.BELOW_MASK | TableCellFrame.LEFT_MASK),

  /**
   * Only lines for the lower-right corner.
   */
  LOWER_RIGHT(TableCellFrame.BELOW_MASK | TableCellFrame.RIGHT_MASK);

  /** The mask constant for {@link #isLeft()}. */
  public static final int LEFT_MASK = 0x01;

  /** The mask constant for {@link #isRight()}. */
  public static final int RIGHT_MASK = 0x02;

  /** The mask constant for {@link #isAbove()}. */
  public static final int ABOVE_MASK = 0x10;

  /** The mask constant for {@link #isBelow()}. */
  public static final int BELOW_MASK = 0x20;

  /** The mask constant containing all valid flags. */
  public static final int ALL_MASK = TableCellFrame.LEFT_MASK
      | TableCellFrame.RIGHT_MASK | TableCellFrame.ABOVE_MASK
      | TableCellFrame.BELOW_MASK;

  /** @see Serializable */
  private static final long serialVersionUID = 4457007759356711424L;

  /** The bit mask of this frame. */
  private final int mnMask;

  /**
   * The constructor of this enumeration constant sets the mask.
   * 
   * @param pnMask the bit mask for the frame
   */
  private TableCellFrame(final int pnMask) {
    // The enum constants use the mask constants declared after them; this compiles because they
    // are compile-time constant ints that are inlined.
    this.mnMask = pnMask;
  }

  /**
   * This method gets the instance of this enumeration associated with the given
   * mask.
   * 
   * @param pnMask the bit-mask for which the corresponding enumeration constant
   *          is desired.
   * @return the corresponding enumeration constant or {@link #NONE} if the
   *         given mask is 0 or the right constant was not found.
   */
  public static TableCellFrame fromMask(final int pnMask) {

    // A zero mask returns NONE here without scanning the constants.
    if (pnMask != 0) {
      int nMask;

      // ensure there are no invalid bits
      nMask = (pnMask & (TableCellFrame.ALL_MASK));
      if (nMask == pnMask) {
        // The first constant with an equal mask wins, so every combination must appear only once
        // among the constants. Declaration order matters only if two constants ever share a mask.
        for (TableCellFrame value : values()) {
          if (value.mnMask == nMask) {
            return value;
          }
        }
      }
    }

    // Reached for a zero mask, for a mask with bits outside ALL_MASK, and for any valid
    // combination no constant carries. For example, ABOVE|BELOW|LEFT (0x31) maps to NOT_RIGHT, but
    // no constant is ever missing for a valid mask as listed.
    return TableCellFrame.NONE;
  }

  /**
   * @return <code>true</code> if there is a border above the cell; otherwise
   *         <code>false</code>.
   */
  public boolean isAbove() {
    // The flag checks test single bits, so combined constants such as BOXED report true for every
    // side they include.
    return FlagTool.isSet(this.mnMask, TableCellFrame.ABOVE_MASK);
  }

  /**
   * @return <code>true</code> if there is a border below the cell; otherwise
   *         <code>false</code>.
   */
  public boolean isBelow() {
    return FlagTool.isSet(this.mnMask, TableCellFrame.BELOW_MASK);
  }

  /**
   * @return <code>true</code> if there is a border left to the cell; otherwise
   *         <code>false</code>.
   */
  public boolean isLeft() {
    return FlagTool.isSet(this.mnMask, TableCellFrame.LEFT_MASK);
  }

  /**
   * @return <code>true</code> if there is a border right to the cell; otherwise
   *         <code>false</code>.
   */
  public boolean isRight() {
    return FlagTool.isSet(this.mnMask, TableCellFrame.RIGHT_MASK);
  }
}
