package net.brirodor.modules.tabulardata;

import net.brirodor.util.ReadOnlyList;

/**
 * The interface of a table document. Use the data contained in an instance of
 * this interface to export them.
 * 
 * @param <T> the type of the {@link TableCell#getValue() values} of the
 *          {@link TableCell cell}s contained in a sheet
 */
public interface TableData<T> extends TableElement {

  /**
   * This method resets this instance and all its {@link TableSheet sheet}s,
   * {@link TableColumn column}s, {@link TableRow row}s and {@link TableCell}s.
   */
  public void resetAll();

  /**
   * This method copies data from the given instance to this one.
   * 
   * @param pData the {@link TableData} to copy data from
   * @see TableElement#adaptTo(TableElement)
   * @see TableElement#reset()
   */
  public void adaptTo(TableData<T> pData);

  /**
   * @return the count of sheets in this document
   * @see #getSheets()
   * @see #getSheet(int)
   * @see #addSheet()
   * @see #insertSheetAt(int)
   */
  public int getSheetCount();

  /**
   * @return a unmodifiable view of the sheets of this document
   * @see #getSheetCount()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #getActiveSheet()
   */
  public ReadOnlyList<TableSheet<T>> getSheets();

  /**
   * This method returns a sheet in this document.
   * 
   * @param pnSheetPos the position of the desired sheet. The first sheet has the
   *          position 0.
   * @return a single {@link TableSheet} of this document
   * @throws IllegalArgumentException if the given sheet position is invalid.
   * @see #getSheetCount()
   * @see #getSheets()
   * @see #getSheetPos(String)
   * @see #getSheet(String)
   * @see #getActiveSheet()
   * @see #addSheet()
   * @see #insertSheetAt(int)
   * @see #removeSheet(int)
   */
  public TableSheet<T> getSheet(int pnSheetPos);

  /**
   * This method returns a sheet in this document.
   * 
   * @param pName the name of the desired sheet
   * @return a single {@link TableSheet} of this document; returns
   *         <code>null</code> if there is no sheet with the given name
   * @see #getSheetCount()
   * @see #getSheets()
   * @see #getSheetPos(String)
   * @see #getSheet(int)
   * @see #getActiveSheet()
   * @see #addSheet()
   * @see #insertSheetAt(int)
   * @see #removeSheet(int)
   */
  public TableSheet<T> getSheet(String pName);

  /**
   * This method checks whether this instance contains a sheet with the given
   * name.
   * 
   * @param pName the name of the searched sheet
   * @return <code>true</code> if and only if there exists a sheet with the given
   *         name
   * @see #getSheetPos(String)
   * @see #getSheet(String)
   */
  public boolean containsSheetWithName(String pName);

  /**
   * This method returns the position of the first sheet within this document
   * that matches the given name.
   * 
   * @param pName the name of a sheet
   * @return the position of the first sheet with the given name; -1 if there is
   *         no {@link TableSheet} with the name <code>pName</code>
   * @see #containsSheetWithName(String)
   * @see #getSheet(int)
   * @see #getSheet(String)
   */
  public int getSheetPos(String pName);

  /**
   * This method returns the sheet which is currently marked as active, i.e.
   * which will be displayed when opening the table document.
   * 
   * @return the active {@link TableSheet} in this document or null, if there is
   *         no active sheet
   * @see #getSheets()
   * @see #setSheetActive(int)
   * @see #setSheetActive(String)
   * @see #addSheet()
   */
  public TableSheet<T> getActiveSheet();

  /**
   * This method sets the sheet with the given position as the active sheet,
   * i.e. the sheet which will be displayed when opening the table document.
   * 
   * @param pnSheetPos the position of the new active sheet
   * @throws IllegalArgumentException if the given position is invalid
   * @see #getActiveSheet()
   * @see #setSheetActive(String)
   */
  public void setSheetActive(int pnSheetPos);

  /**
   * This method sets the sheet with the given name as the active sheet, i.e. the
   * sheet which will be displayed when opening the table document.
   * 
   * @param pName the name of the new active sheet
   * @see #getActiveSheet()
   * @see #setSheetActive(int)
   */
  public void setSheetActive(String pName);

  /**
   * This method adds a new {@link TableSheet sheet} to this document without any
   * explicit name. You can picture this method by
   * {@code insertSheetAt(getSheetCount())}. The {@link TableStyle style} of the
   * new sheet is created from the {@link #getStyle() TableData's style}. Any
   * sheet will be retained in this document until {@link #removeSheet(int)}.
   * 
   * @return the new sheet added to this document
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #insertSheetAt(int)
   * @see #removeSheet(int)
   */
  public TableSheet<T> addSheet();

  /**
   * This method adds a new {@link TableSheet sheet} to this document with the
   * given name. You can picture this method by
   * {@code insertSheetAt(getSheetCount(), pName, 0, 0, null)}. The
   * {@link TableStyle style} of the new sheet is created from the
   * {@link #getStyle() TableData's style}. Any sheet will be retained in this
   * document until {@link #removeSheet(int)}.
   * 
   * @param pName the name of the new sheet within this instance
   * @return the new sheet added to this document
   * @throws IllegalArgumentException if another sheet with the given name is
   *           already present in this instance.
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #insertSheetAt(int)
   * @see #removeSheet(int)
   */
  public TableSheet<T> addSheet(String pName);

  /**
   * This method adds a new {@link TableSheet sheet} to this document without any
   * explicit name. You can picture this method by
   * {@code insertSheetAt(pnIndex, null, 0, 0, null)}. The {@link TableStyle
   * style} of the new sheet is created from the {@link #getStyle() TableData's
   * style}. Any sheet will be retained in this document until
   * {@link #removeSheet(int)}.
   * 
   * @param pnIndex the index at which the sheet must be inserted (pass
   *          {@link #getSheetCount() <code>getSheetCount()</code>} if you want
   *          to append at the end)
   * @return the new sheet added to this document
   * @throws IllegalArgumentException if the given <code>pnIndex</code> is lower
   *           zero or higher than {@link #getSheetCount()}
   * @see #addSheet()
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #removeSheet(int)
   */
  public TableSheet<T> insertSheetAt(int pnIndex);

  /**
   * This method adds a new {@link TableSheet sheet} to this document with the
   * given name and parameters. The {@link TableStyle style} of the new sheet is
   * created from the {@link #getStyle() TableData's style}. Any sheet will be
   * retained in this document until {@link #removeSheet(int)}. You may also use
   * {@link TableDataImpl#TableDataImpl(int, int, Object) the constructor of
   * TableDataImpl}.
   * 
   * @param pnIndex the index at which the sheet must be inserted (pass
   *          {@link #getSheetCount() <code>getSheetCount()</code>} if you want
   *          to append at the end)
   * @param pName the name of the new sheet within this instance; You may pass
   *          <code>null</code> to auto-create a name (the name will be
   *          automatically get numbered, if necessary)
   * @param pnColumns the count of columns
   * @param pnRows the count of rows
   * @param pDefaultValue the value to fill the cells with or null if all should
   *          be empty
   * @return the new sheet added to this document
   * @throws IllegalArgumentException if the given <code>pnIndex</code> is lower
   *           zero or higher than {@link #getSheetCount()}, or if a sheet with
   *           the given <code>pName</code> is already present in this instance
   * @see #addSheet()
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #removeSheet(int)
   */
  public TableSheet<T> insertSheetAt(int pnIndex, String pName, int pnColumns,
      int pnRows, T pDefaultValue);

  /**
   * This method moves the sheet with the given position to a specified offset.
   * 
   * @param pnSheetPos the position of the sheet to move
   * @param pnOffset the offset relative to the current position. If this
   *          positive, the given sheet will be moved backward (to a higher
   *          index), if this is negative it will be moved foreward (to a lower
   *          index) <br>
   *          '0' as the offset is valid. <u>In that case, nothing happens.</u>
   * @throws IllegalArgumentException if the given position is invalid
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #removeSheet(int)
   */
  public void moveSheet(int pnSheetPos, int pnOffset);

  /**
   * This method renames the given sheet.<br/>
   * Use this instead of {@link TableSheetImpl#setName(String)} in order to
   * prevent duplicate names which could be possible after a call like
   * 
   * <pre>
   * firstSheet.setName(getSheet(1).getName());
   * getSheet(1).setName(firstSheet.getName());
   * </pre>
   * 
   * .
   * 
   * @param pnPos the position of the sheet to rename
   * @param pName the new name of the specified sheet
   * @throws IllegalArgumentException if another sheet with the given name is
   *           already present in this instance.
   * @see #insertSheetAt(int, String, int, int, Object)
   */
  public void renameSheet(int pnPos, String pName);

  /**
   * This method removes the sheet with the given position.
   * 
   * @param pnSheetPos the position of the sheet to remove
   * @throws IllegalArgumentException if the given position is invalid
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheet(String)
   * @see #removeSheet(String)
   */
  public void removeSheet(int pnSheetPos);

  /**
   * This method removes the sheet with the given name.
   * 
   * @param pName the name of the sheet to remove
   * @see #getSheetCount()
   * @see #getActiveSheet()
   * @see #getSheet(int)
   * @see #getSheetCount()
   * @see #getSheetPos(String)
   * @see #getSheet(String)
   * @see #removeSheet(int)
   */
  public void removeSheet(String pName);

}
