package net.brirodor.modules.tabulardata;

import java.util.HashMap;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.lang.Message;

/**
 * The default implementation of {@link TableData}.
 * 
 * @param <T> the type of the {@link TableCell#getValue() values} of the
 *          {@link TableCell cell}s contained in a sheet
 */
public class TableDataImpl<T> extends TableElementBase implements TableData<T> {

  /** @see Serializable */
  private static final long serialVersionUID = 6411079200813531750L;

  /** The sheets inside this table document. */
  private final ShieldableArrayList<TableSheet<T>> mSheets;

  /** The name of a sheet mapped to the sheet. */
  private final Map<String, TableSheet<T>> mSheetsByName;

  /** The position of the sheet which is currently active. */
  private int mnActiveSheet;

  /**
   * The default constructor of this class. The new instance contains no
   * {@link TableSheet sheet}s.
   */
  public TableDataImpl() {
    super();

    this.mSheets = new ShieldableArrayList<>();
    this.mSheetsByName = new HashMap<>();
    this.mnActiveSheet = -1;
  }

  /**
   * The constructor of this class. The new instance contains no
   * {@link TableSheet sheet}s.
   * 
   * @see TableElementBase#TableElementBase(TableStyleInfo)
   * 
   * @param pStyle the {@link TableStyle} to set
   */
  public TableDataImpl(TableStyleInfo pStyle) {
    super(pStyle);

    this.mSheets = new ShieldableArrayList<>();
    this.mSheetsByName = new HashMap<>();
    this.mnActiveSheet = -1;
  }

  /**
   * The constructor of this class. The new instance contains no
   * {@link TableSheet sheet}s.
   * 
   * @see TableElementBase#TableElementBase(TableStyle)
   * 
   * @param pStyle the {@link TableStyle} to set
   */
  public TableDataImpl(TableStyle pStyle) {
    super(pStyle);

    this.mSheets = new ShieldableArrayList<>();
    this.mSheetsByName = new HashMap<>();
    this.mnActiveSheet = -1;
  }

  /**
   * This constructor can be used to create a new instance with one sheet of the
   * given parameters. The new sheet will be retained in this instance.
   * 
   * @param pnColumns the count of columns
   * @param pnRows the count of rows
   * @param pDefaultValue the value to fill the cells with or null if all should
   *          remain empty
   * @see #insertSheetAt(int, String, int, int, Object)
   */
  public TableDataImpl(int pnColumns, int pnRows, T pDefaultValue) {
    this();

    insertSheetAt(0, null, pnColumns, pnRows, pDefaultValue);
  }

  /** {@inheritDoc} */
  @Override
  public void reset() {
    super.reset();
  }

  /** {@inheritDoc} */
  @Override
  public void resetAll() {
    reset();
    for (TableSheet<T> sheet : this.mSheets) {
      sheet.reset();

      for (TableColumn column : sheet.getColumns()) {
        column.reset();
      }
      for (TableRow row : sheet.getRows()) {
        row.reset();
      }
      for (TableCell<T> cell : sheet.getAllCellsByRowAndColumn()) {
        cell.reset();
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public void adaptTo(TableElement pSource) {
    adaptTo((TableData<T>) pSource);
  }

  /** {@inheritDoc} */
  @Override
  public void adaptTo(TableData<T> pSource) {
    super.adaptTo(pSource);
  }

  /** {@inheritDoc} */
  @Override
  public final int getSheetCount() {
    return this.mSheets.size();
  }

  /** {@inheritDoc} */
  @Override
  public final ReadOnlyList<TableSheet<T>> getSheets() {
    return this.mSheets;
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> getSheet(int pnSheetPos) {
    return this.mSheets.get(validSheetPos(pnSheetPos));
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> getSheet(String pName) {
    return this.mSheetsByName.get(pName);
  }

  /** {@inheritDoc} */
  @Override
  public final boolean containsSheetWithName(String pName) {
    return this.mSheetsByName.containsKey(pName);
  }

  /** {@inheritDoc} */
  @Override
  public final int getSheetPos(String pName) {
    int nSheetPos;

    nSheetPos = 0;
    for (TableSheet<T> tableSheet : this.mSheets) {
      if (tableSheet.getName().equals(pName)) {
        return nSheetPos;
      }
      nSheetPos++;
    }
    return -1;
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> getActiveSheet() {
    // An active position that is -1 or beyond the list, for example after sheets were removed,
    // yields null instead of throwing.
    return ((this.mnActiveSheet >= 0) && (this.mnActiveSheet < this.mSheets
        .size()))
            ? this.mSheets.get(this.mnActiveSheet)
            : null;
  }

  /** {@inheritDoc} */
  @Override
  public final void setSheetActive(int pnSheetPos) {
    this.mnActiveSheet = validSheetPos(pnSheetPos);
  }

  /** {@inheritDoc} */
  @Override
  public final void setSheetActive(String pName) {
    TableSheet<T> oldActiveSheet;

    oldActiveSheet = this.mSheetsByName.get(pName);
    if (oldActiveSheet != null) {
      // The position is looked up from the sheet object, so it reflects the sheet's current place
      // in the list.
      this.mnActiveSheet = this.mSheets.indexOf(oldActiveSheet);
    } else {
      // An unknown name, including null, clears the active sheet instead of throwing.
      this.mnActiveSheet = -1;
    }
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> addSheet() {
    return insertSheetAt(this.mSheets.size());
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> addSheet(String pName) {
    return insertSheetAt(this.mSheets.size(), pName, 0, 0, null);
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> insertSheetAt(int pnIndex) {
    return insertSheetAt(pnIndex, null, 0, 0, null);
  }

  /**
   * @return the default sheet name
   */
  public static String getDefaultSheetName() {

    // The name comes from a localized message, so the generated default sheet names depend on the
    // locale.
    return (new Message(TableDataImpl.class, "default_sheet_name")).format();
  }

  /** {@inheritDoc} */
  @Override
  public final TableSheet<T> insertSheetAt(int pnIndex, String pName,
      int pnColumns, int pnRows, T pDefaultValue) {

    int nLength;
    nLength = this.mSheets.size();

    // pnIndex equal to the size is allowed and appends; inserting at 0 into an empty document
    // works for the same reason.
    if ((pnIndex < 0) || (pnIndex > nLength)) {
      throw new IllegalArgumentException("invalid insert pos: " + pnIndex);
    }

    String sheetName;
    // Null, empty or blank names become null here and are replaced by a generated name.
    sheetName = ArgumentTool.nonEmptyWhenTrimmedOrNull(pName);

    if (sheetName == null) {
      String namePrefix = getDefaultSheetName();
      sheetName = namePrefix;
      // Probing starts at the bare prefix, then tries "prefix 1", "prefix 2", and so on until a
      // free name is found. For example, with the prefix and "prefix 1" taken, the new sheet gets
      // "prefix 2".
      for (int i = 1; this.mSheetsByName.containsKey(sheetName); i++) {
        sheetName = namePrefix + " " + i;
      }
    } else if (this.mSheetsByName.containsKey(sheetName)) {
      throw new IllegalArgumentException("a sheet with name '" + sheetName
          + "' is already present in this instance");
    }

    // create sheet
    TableSheet<T> result = createSheet(sheetName);
    // Columns are added before rows, so each new row has cells for every column that already
    // exists.
    for (int i = 0; i < pnColumns; i++) {
      result.addColumn();
    }
    for (int i = 0; i < pnRows; i++) {
      result.addRow(pDefaultValue);
    }
    // The list and the name map are only updated after the sheet has been fully built, so a
    // failure while filling it leaves the document unchanged.
    this.mSheets.add(pnIndex, result);
    this.mSheetsByName.put(sheetName, result);

    return result;
  }

  /** {@inheritDoc} */
  @Override
  public final void moveSheet(int pnSheetPos, int pnOffset) {
    int nDestinationPos;
    int nInsertPos;
    int nLength;
    TableSheet<T>[] sheetsPart;
    TableSheet<T>[] sheetsResult;

    // nDestinationPos holds the source position of the moved sheet, despite its name; a zero
    // offset still validates it first.
    nDestinationPos = validSheetPos(pnSheetPos);
    if (pnOffset == 0) {
      return;
    }

    // The target position must itself be valid, so a move past either end throws before anything
    // changes.
    nInsertPos = validSheetPos(pnSheetPos + pnOffset);

    nLength = this.mSheets.size();
    sheetsResult = (TableSheet[]) new TableSheet<?>[nLength];
    {
      int i;
      i = 0;
      for (TableSheet<T> tableSheet : this.mSheets) {
        sheetsResult[i] = tableSheet;
        i++;
      }
    }

    sheetsPart = (TableSheet[]) new TableSheet<?>[1];
    sheetsPart[0] = sheetsResult[nDestinationPos];

    // The moved sheet is held in sheetsPart while neighbours shift over its slot. For example,
    // moving 1 by +2 in [A,B,C,D] copies C and D left to give [A,C,D,D], and the insert then
    // yields [A,C,D,B].
    if (pnOffset > 0) // later position (copy already present first neighbors)
    {
      System.arraycopy(sheetsResult, nDestinationPos + 1, sheetsResult,
          nDestinationPos, Math.abs(pnOffset));
    } else {// earlier position (copy succeeding neighbors)
      // For a negative offset the sheets from the target up to the source shift right by one. For
      // example, moving 3 by -2 in [A,B,C,D] gives [A,B,B,C], and the insert then yields
      // [A,D,B,C].
      System.arraycopy(sheetsResult, nInsertPos, sheetsResult, nInsertPos + 1,
          Math.abs(pnOffset));
    }

    // insert at destination
    System.arraycopy(sheetsPart, 0, // part
        sheetsResult, nInsertPos, // result
        1);

    // mnActiveSheet is a plain position and is not adjusted here, so the active sheet can change
    // after a move.
    this.mSheets.clear();
    for (TableSheet<T> tableSheet : sheetsResult) {
      this.mSheets.add(tableSheet);
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void renameSheet(int pnPos, String pName) {
    TableSheet<T> sheet;
    String oldName;
    int nSheetPos;

    // validate input parameters
    nSheetPos = validSheetPos(pnPos);
    sheet = this.mSheets.get(nSheetPos);
    oldName = sheet.getName();
    // Renaming a sheet to its current name returns early, before the duplicate check, which would
    // otherwise reject it.
    if (oldName.equals(pName)) {
      return;
    }
    if (this.mSheetsByName.containsKey(pName)) {
      throw new IllegalArgumentException("another sheet with name '" + pName
          + "' is already present in this instance");
    }
    // Only TableSheetImpl exposes setName, so other sheet types cannot be renamed.
    if (!(sheet instanceof TableSheetImpl)) {
      throw new IllegalArgumentException("the sheet with name '" + oldName
          + "' at position " + nSheetPos + " does not support being renamed");
    }

    ((TableSheetImpl<T>) sheet).setName(pName);
    // The old map key is removed only after setName succeeded. The new key is read back from the
    // sheet, since setName may store a normalized name.
    this.mSheetsByName.remove(oldName);
    this.mSheetsByName.put(sheet.getName(), sheet);
  }

  /** {@inheritDoc} */
  @Override
  public final void removeSheet(int pnSheetPos) {
    TableSheet<T> sheet;

    sheet = getSheet(pnSheetPos);
    // Removal does not adjust mnActiveSheet; a later position may then point at another sheet, or
    // past the end, where getActiveSheet returns null.
    this.mSheets.remove(sheet);
    this.mSheetsByName.remove(sheet.getName());
  }

  /** {@inheritDoc} */
  @Override
  public final void removeSheet(String pName) {
    TableSheet<T> sheet;

    sheet = getSheet(pName);
    if (sheet != null) {
      this.mSheets.remove(sheet);
      this.mSheetsByName.remove(pName);
    }
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isEqual(Object pOther) {
    TableDataImpl<T> other;

    other = (TableDataImpl<T>) pOther;
    // Name-map contents are not compared because they derive from the sheet list.
    return (super.isEqual(pOther))
        && (EqualTool.equals(this.mSheets, other.mSheets))
        && (this.mnActiveSheet == other.mnActiveSheet);
  }

  /** {@inheritDoc} */
  @Override
  protected int computeHashCode() {
    return HashTool.combine(
        new int[] { super.computeHashCode(),
            HashTool.compute(this.mSheets),
            HashTool.compute(this.mnActiveSheet) });
  }

  /**
   * This method creates a new {@link TableSheet sheet} with default settings.
   * Overwrite this method to create a {@link TableSheetImpl sheet} with a
   * different implementation or subclass.<br/>
   * The default implementation calls
   * {@link #createSheet(String, TableStyle)}.
   * 
   * @param pName the name of the new sheet
   * @return the newly created {@link TableSheet}
   */
  protected TableSheet<T> createSheet(String pName) {

    // The new sheet gets its own empty style chained to this document's style, so its settings
    // override the document's while unset values fall back to it.
    return createSheet(pName, new TableStyleChain(new TableStyleImpl(),
        getStyle()));
  }

  /**
   * This method creates a new {@link TableSheet sheet} with the given style.
   * Overwrite this method to create a {@link TableSheetImpl sheet} with a
   * different implementation or subclass. The default implementation creates a
   * new {@link TableSheetImpl} with the given <code>pStyle</code>.
   * 
   * @param pName the name of the new sheet
   * @param pStyle the {@link TableStyle} to set
   * @return the newly created {@link TableSheet}
   */
  protected TableSheet<T> createSheet(String pName, TableStyle pStyle) {

    return (new TableSheetImpl<>(pName, pStyle));
  }

  // //////////////////////////////////////////////////////////////////////////

  /**
   * This method returns the valid position of a specified {@link TableSheet}.
   * 
   * @param pnSheetPos the position of a sheet to verify
   * @return the valid sheet position, same as input parameter
   * @throws IllegalArgumentException if the given position is invalid.
   */
  private int validSheetPos(int pnSheetPos) {

    // Valid positions are 0 to count minus 1; an empty document rejects every position.
    if ((pnSheetPos < 0) || (pnSheetPos >= getSheetCount())) {
      throw new IllegalArgumentException("invalid sheet: " + pnSheetPos);
    }
    return pnSheetPos;
  }

}
