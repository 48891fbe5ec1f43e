package net.brirodor.modules.tabulardata;

/**
 * The interface of a normal cell within a {@link TableSheet}.
 * 
 * @param <T> the type of the {@link #getValue() value} the cell should contain
 */
public interface TableCell<T> extends TableElement {

  /**
   * @return the value found at this cell
   * @see #setValue(Object)
   */
  public T getValue();

  /**
   * This method sets the given value to the cell.
   * 
   * @param pValue the new value for this cell
   * @see #getValue()
   */
  public void setValue(final T pValue);

}
