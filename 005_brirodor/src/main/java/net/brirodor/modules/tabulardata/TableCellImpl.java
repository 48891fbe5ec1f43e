package net.brirodor.modules.tabulardata;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * A simple implementation of {@link TableCell}.
 * 
 * @param <T> the type of the {@link #getValue() value} that should be in the
 *          cell
 */
public class TableCellImpl<T> extends TableElementBase implements TableCell<T> {

  /** @see Serializable */
  private static final long serialVersionUID = 7949945472928736299L;

  /** The value of this cell. */
  private T mValue;

  /**
   * The default constructor of this class.
   */
  public TableCellImpl() {
    super();
  }

  /**
   * The constructor of this class.
   * 
   * @param pValue the value of the cell
   */
  public TableCellImpl(T pValue) {
    super();

    this.mValue = pValue;
  }

  /**
   * @see TableElementBase#TableElementBase(TableStyleInfo)
   * 
   * @param pStyle the style of the cell
   */
  public TableCellImpl(TableStyleInfo pStyle) {
    super(pStyle);
  }

  /**
   * @see TableElementBase#TableElementBase(TableStyle)
   * 
   * @param pStyle the style of the cell
   */
  public TableCellImpl(TableStyle pStyle) {
    super(pStyle);
  }

  /**
   * The constructor of this class.
   * 
   * @param pValue the value of the cell
   * @see TableElementBase#TableElementBase(TableStyleInfo)
   * 
   * @param pStyle the style of the cell
   */
  public TableCellImpl(T pValue, TableStyleInfo pStyle) {
    super(pStyle);

    this.mValue = pValue;
  }

  /**
   * The constructor of this class.
   * 
   * @param pValue the value of the cell
   * @see TableElementBase#TableElementBase(TableStyle)
   * 
   * @param pStyle the style of the cell
   */
  public TableCellImpl(T pValue, TableStyle pStyle) {
    super(pStyle);

    this.mValue = pValue;
  }

  /** {@inheritDoc} */
  @Override
  public final T getValue() {
    return this.mValue;
  }

  /** {@inheritDoc} */
  @Override
  public final void setValue(T pValue) {
    this.mValue = pValue;
  }

  /**
   * @return the value of this cell converted to a {@link String}
   */
  protected String getValueAsString() {
    // A null value (e.g. a field missing in a short CSV line) gives an empty text, not "null".
    return getValue() == null ? "" : "" + getValue();
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isEqual(Object pOther) {
    TableCellImpl<?> other;

    // The unchecked cast assumes the base class has already matched the runtime classes before
    // calling isEqual.
    other = (TableCellImpl<?>) pOther;
    // Both the style state from the base class and the value must match. EqualTool is used so that
    // two null values count as equal.
    return (super.isEqual(pOther))
        && (EqualTool.equals(this.mValue, other.mValue));
  }

  /** {@inheritDoc} */
  @Override
  protected int computeHashCode() {
    // The hash mixes the same fields that isEqual compares, so equal cells get equal hash codes.
    return HashTool.combine(super.computeHashCode(),
        HashTool.compute(this.mValue));
  }

  /** {@inheritDoc} */
  @Override
  public String toString() {
    return getValueAsString();
  }

}
