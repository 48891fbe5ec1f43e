package net.brirodor.modules.tabulardata;

/**
 * The interface of a column within a {@link TableSheet}.
 * 
 */
public interface TableColumn extends TableElement {

  /**
   * @return the width of the column
   * @see #setWidth(int)
   */
  public int getWidth();

  /**
   * This method sets the width of the column.
   * 
   * @param pnWidth the new width for the column
   * @see #getWidth()
   */
  public void setWidth(int pnWidth);

  /**
   * Copies data from the given source element to this one.
   * 
   * @param pColumn the source {@link TableColumn} to copy data from
   */
  public void adaptTo(TableColumn pColumn);

}
