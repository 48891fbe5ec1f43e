package net.brirodor.modules.tabulardata;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * The default implementation of {@link TableColumn}.
 * 
 */
public class TableColumnImpl extends TableElementBase implements TableColumn {

  /** The default width of {@link TableColumnImpl}s. */
  public static final int DEFAULT_WIDTH = 80;

  /** The minimum width of {@link TableColumnImpl}s. */
  public static final int MINIMUM_WIDTH = 10;

  /** The maximum width of {@link TableColumnImpl}s. */
  public static final int MAXIMUM_WIDTH = 2000;

  /** @see Serializable */
  private static final long serialVersionUID = -5523029382296776212L;

  /** The current width of this {@link TableColumnImpl}. */
  private int mnWidth;

  /**
   * The default constructor of this class. The value of {@link #getWidth()}
   * will be {@link #DEFAULT_WIDTH}.
   */
  public TableColumnImpl() {
    super();

    // Every constructor starts at DEFAULT_WIDTH (80), which lies inside the 10..2000 range that
    // setWidth enforces.
    this.mnWidth = DEFAULT_WIDTH;
  }

  /**
   * @see TableElementBase#TableElementBase(TableStyleInfo)
   * 
   * @param pStyle the {@link TableStyle} to set
   */
  public TableColumnImpl(TableStyleInfo pStyle) {
    super(pStyle);

    this.mnWidth = DEFAULT_WIDTH;
  }

  /**
   * @see TableElementBase#TableElementBase(TableStyle)
   * 
   * @param pStyle the {@link TableStyle} to set
   */
  public TableColumnImpl(TableStyle pStyle) {
    super(pStyle);

    this.mnWidth = DEFAULT_WIDTH;
  }

  /** {@inheritDoc} */
  @Override
  public final int getWidth() {
    return this.mnWidth;
  }

  /** {@inheritDoc} */
  @Override
  public final void setWidth(int pnWidth) {
    // Out-of-range widths throw instead of being clamped, so the stored width always stays within
    // 10..2000 when set through this method.
    this.mnWidth = validWidth(pnWidth);
  }

  /**
   * This method verifies that the given width is within the valid range.
   * 
   * @param pnWidth the width to verify
   * @return the valid width, same as input parameter
   * @throws IllegalArgumentException if the given width is invalid
   * @see #getWidth()
   * @see #setWidth(int)
   */
  public static int validWidth(int pnWidth) {

    return ArgumentTool.valueInRange(pnWidth, MINIMUM_WIDTH, MAXIMUM_WIDTH,
        "pnWidth");
  }

  /** {@inheritDoc} */
  @Override
  public void reset() {
    super.reset();

    // After reset the width is DEFAULT_WIDTH again, matching the width of a freshly constructed
    // column.
    this.mnWidth = DEFAULT_WIDTH;
  }

  /** {@inheritDoc} */
  @Override
  public void adaptTo(TableElement pSource) {
    // The generic overload narrows to TableColumn; passing an element that is not a column throws
    // ClassCastException.
    adaptTo((TableColumn) pSource);
  }

  /** {@inheritDoc} */
  @Override
  public void adaptTo(TableColumn pSource) {
    super.adaptTo(pSource);

    // The copied width bypasses validWidth, so the width is taken exactly as the source reports
    // it.
    this.mnWidth = pSource.getWidth();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isEqual(Object pOther) {
    TableColumnImpl other;

    // The cast relies on the base class matching classes before calling isEqual.
    other = (TableColumnImpl) pOther;
    return (super.isEqual(pOther)) && (this.mnWidth == other.mnWidth);
  }

  /** {@inheritDoc} */
  @Override
  protected int computeHashCode() {
    return HashTool.combine(super.computeHashCode(), this.mnWidth);
  }
}
