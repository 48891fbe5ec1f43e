package net.brirodor.modules.tabulardata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.brirodor.util.ArrayTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Pair;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.filter.Filter;

/**
 * Default implementation of TableSheet.
 */
public class TableSheetImpl<T> extends TableElementBase implements TableSheet<T>
{
    public static final boolean DEFAULT_SHOW_GRID = true;

    private static final long serialVersionUID = -3192213780873552736L;


    /**
     * A name must start with a letter and end with a letter or digit, with at least two
     * characters. In between it may contain letters, digits, '.', '_', '-' and spaces. For
     * example, "Sheet 1" matches, while "A" and "1st" do not.
     */
    private static final String NAME_PATTERN = "^[a-zA-Z][a-zA-Z0-9\\._\\- ]*[a-zA-Z0-9]$";

    private static final RegularExpression NAME_REGEX;
    static
    {
        try
        {
            NAME_REGEX = new RegularExpression(NAME_PATTERN);
        }
        catch (RegularExpressionException e)
        {
            // The pattern is a constant, so a failure here is a programming error and surfaces
            // when the class is first loaded.
            throw new RuntimeException("invalid hard coded regular expression", e);
        }
    }

    private String mName;
    private boolean mbShowGrid = DEFAULT_SHOW_GRID;
    private int mnDefaultColumnWidth = 80;
    private int mnDefaultRowHeight = 16;
    private final ShieldableArrayList<TableColumn> mColumns = new ShieldableArrayList<TableColumn>();
    private final ShieldableArrayList<TableRow> mRows = new ShieldableArrayList<TableRow>();
    /**
     * Stored as a list of rows, each a list of cells. The invariant is that mCells has
     * mRows.size() entries and each entry has mColumns.size() cells.
     */
    private final ShieldableArrayList<ShieldableArrayList<TableCell<T>>> mCells = new ShieldableArrayList<ShieldableArrayList<TableCell<T>>>();

    /**
     * Creates an empty sheet with the given name.
     * 
     * @param name the name for the sheet
     * 
     * @throws IllegalArgumentException if <code>name</code> is <code>null</code> or otherwise invalid
     */
    public TableSheetImpl(String name)
    {
        super();
        setName(name);
    }

    /**
     * Creates an empty sheet with the given name and <code>TableStyleInfo</code>.
     * 
     * @param name the name for the sheet
     * @param styleInfo the style info
     */
    public TableSheetImpl(String name, TableStyleInfo styleInfo)
    {
        super(styleInfo);
        setName(name);
    }

    /**
     * Creates an empty sheet with the given name and <code>TableStyle</code>.
     * 
     * @param name the name for the sheet
     * @param style the style
     */
    public TableSheetImpl(String name, TableStyle style)
    {
        super(style);
        setName(name);
    }

    @Override
    public final String getName()
    {
        return mName;
    }

    /**
     * Set a new name for the sheet.
     * 
     * @param name the name for the sheet
     * 
     * @throws IllegalArgumentException if <code>name</code> is <code>null</code> or otherwise invalid
     */
    final void setName(String name)
    {
        if( !isNameValid(name) )
            throw new IllegalArgumentException("unacceptable sheet name: '"+name+"'");
        mName = name;
    }

    /**
     * Check if a given string is acceptable as a sheet name.
     * 
     * @param name the string to check
     * 
     * @return <code>true</code> if valid, <code>false</code> otherwise
     */
    public static boolean isNameValid(String name)
    {
        return (name != null) && NAME_REGEX.isMatch(name);
    }

    @Override
    public final boolean isShowGrid()
    {
        return mbShowGrid;
    }

    @Override
    public final void setShowGrid(boolean showGrid)
    {
        mbShowGrid = showGrid;
    }

    @Override
    public final int getDefaultColumnWidth()
    {
        return mnDefaultColumnWidth;
    }

    @Override
    public final void setDefaultColumnWidth(int defaultWidth)
    {
        mnDefaultColumnWidth = TableColumnImpl.validWidth(defaultWidth);
    }

    @Override
    public final int getDefaultRowHeight()
    {
        return mnDefaultRowHeight;
    }

    @Override
    public final void setDefaultRowHeight(int defaultHeight)
    {
        mnDefaultRowHeight = TableRowImpl.validHeight(defaultHeight);
    }

    /**
     * Restores the same defaults used by the field initializers. Existing columns, rows and cells
     * are not changed.
     */
    @Override
    public void reset()
    {
        super.reset();
        mbShowGrid = DEFAULT_SHOW_GRID;
        mnDefaultColumnWidth = 80;
        mnDefaultRowHeight = 16;
    }

    /**
     * Throws ClassCastException if element is not a TableSheet.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void adaptTo(TableElement element)
    {
        adaptTo((TableSheet<T>)element);
    }

    /**
     * Copies only the grid flag and the default sizes, plus whatever the base class copies. The
     * name, columns, rows and cells are kept.
     */
    @Override
    public void adaptTo(TableSheet<T> sheet)
    {
        super.adaptTo(sheet);
        mbShowGrid = sheet.isShowGrid();
        mnDefaultColumnWidth = sheet.getDefaultColumnWidth();
        mnDefaultRowHeight = sheet.getDefaultRowHeight();
    }

    @Override
    public final int getColumnCount()
    {
        return mColumns.size();
    }

    @Override
    public final int getRowCount()
    {
        return mRows.size();
    }

    @Override
    public final ReadOnlyList<TableColumn> getColumns()
    {
        return mColumns;
    }

    @Override
    public final ReadOnlyList<TableRow> getRows()
    {
        return mRows;
    }

    @Override
    public final TableColumn getColumn(int columnIndex)
    {
        return mColumns.get(checkColumnIndex(columnIndex));
    }

    @Override
    public final TableRow getRow(int rowIndex)
    {
        return mRows.get(checkRowIndex(rowIndex));
    }

    /**
     * Builds a new list on every call; changes to that list do not affect the sheet. Returns an
     * empty list when there are no rows.
     */
    @Override
    public final Iterable<TableCell<T>> getColumnCells(int columnIndex)
    {
        int col = checkColumnIndex(columnIndex);
        int size = mRows.size();
        if( size == 0 )
        {
            return Collections.<TableCell<T>>emptyList();
        }

        ShieldableArrayList<TableCell<T>> colCells = new ShieldableArrayList<TableCell<T>>(size);
        for( int i = 0; i < size; i++ )
            colCells.add(mCells.get(i).get(col));
        return colCells;
    }

    /**
     * Returns the sheet's own row cell list, not a copy.
     */
    @Override
    public final Iterable<TableCell<T>> getRowCells(int rowIndex)
    {
        return mCells.get(checkRowIndex(rowIndex));
    }

    @Override
    public final TableCell<T> getCell(int rowIndex, int columnIndex)
    {
        return mCells.get(checkRowIndex(rowIndex)).get(checkColumnIndex(columnIndex));
    }

    @Override
    public final int getCellCount(Filter<TableCell<T>> filter)
    {
        int count = 0;
        for( ShieldableArrayList<TableCell<T>> row : mCells )
        {
            for( TableCell<T> cell : row )
            {
                if( filter.accept(cell) )
                    count++;
            }
        }
        return count;
    }

    @Override
    public final Iterable<TableCell<T>> getAllCellsByRowAndColumn()
    {
        // If either dimension is zero there are no cells, so an empty list is returned without
        // walking mCells.
        int totalCount = mColumns.size() * mRows.size();
        if( totalCount == 0 )
        {
            return Collections.<TableCell<T>>emptyList();
        }

        ArrayList<TableCell<T>> cells = new ArrayList<TableCell<T>>(totalCount);
        for( ShieldableArrayList<TableCell<T>> row : mCells )
        {
            for( TableCell<T> cell : row )
            {
                cells.add(cell);
            }
        }

        return cells;
    }

    @Override
    public final Iterable<TableCell<T>> getAllCellsByColumnAndRow()
    {
        // Lists the cells column by column. For 2 rows and 3 columns the order is
        // (0,0),(1,0),(0,1),(1,1),(0,2),(1,2).
        int numColumns = mColumns.size();
        int numRows = mRows.size();
        int totalCount = numColumns * numRows;
        if( totalCount == 0 )
        {
            return Collections.<TableCell<T>>emptyList();
        }

        ArrayList<TableCell<T>> cells = new ArrayList<TableCell<T>>(totalCount);
        for( int col = 0; col < numColumns; col++ )
        {
            for( int row = 0; row < numRows; row++ )
            {
                TableCell<T> cell = mCells.get(row).get(col);
                cells.add(cell);
            }
        }

        return cells;
    }

    @Override
    public final TableColumn addColumn()
    {
        return addColumn(null);
    }

    @Override
    public final TableColumn addColumn(T defaultValue)
    {
        return insertColumnAt(mColumns.size(), defaultValue);
    }

    @Override
    public final TableRow addRow()
    {
        return addRow(null);
    }

    @Override
    public final TableRow addRow(T defaultValue)
    {
        return insertRowAt(mRows.size(), defaultValue);
    }

    @Override
    public final TableColumn insertColumnAt(int index)
    {
        return insertColumnAt(index, null);
    }

    /**
     * Inserts a column at index, which may range from 0 up to the column count. It adds one new
     * cell at the same position in every row list, so each row keeps exactly getColumnCount()
     * cells.
     */
    @Override
    public final TableColumn insertColumnAt(int index, T defaultValue)
    {
        int newColIdx = checkInsertIndex(index, mColumns);

        // create the new column
        TableColumn newCol = newColumn(null);
        mColumns.add(newColIdx, newCol);

        // make sure the new cells have consistent styles
        TableStyle colStyle = newCol.getStyle();
        int rowIdx = 0;
        // Walks mCells and mRows in step by index; this relies on both having the same length.
        for( ShieldableArrayList<TableCell<T>> rowCells : mCells )
        {
            TableRow row = mRows.get(rowIdx);
            TableStyle rowStyle = row.getStyle();
            TableStyle cellStyle = combineStyles(colStyle, rowStyle);
            TableCell<T> newCell = createCell(defaultValue, cellStyle);
            rowCells.add(newColIdx, newCell);
            rowIdx++;
        }

        return newCol;
    }

    @Override
    public final TableRow insertRowAt(int index)
    {
        return insertRowAt(index, null);
    }

    /**
     * Inserts a row at index, which may range from 0 up to the row count. The new cell list is
     * placed into mCells at the same index as the row, then filled with one cell per column, in
     * column order.
     */
    @Override
    public final TableRow insertRowAt(int index, T defaultValue)
    {
        int newRowIdx = checkInsertIndex(index, mRows);

        // create the new row
        TableRow newRow = newRow(null);
        mRows.add(newRowIdx, newRow);

        // make sure the new cells have consistent styles
        TableStyle rowStyle = newRow.getStyle();
        ShieldableArrayList<TableCell<T>> newRowCells = new ShieldableArrayList<TableCell<T>>();
        mCells.add(newRowIdx, newRowCells);

        int colIdx = 0;
        for( int i = 0, n = mColumns.size(); i < n; i++ )
        {
            TableColumn col = mColumns.get(colIdx);
            TableStyle colStyle = col.getStyle();
            TableStyle cellStyle = combineStyles(colStyle, rowStyle);
            TableCell<T> newCell = createCell(defaultValue, cellStyle);
            newRowCells.add(newCell);
            colIdx++;
        }

        return newRow;
    }

    /**
     * Builds a cell style as a chain of a fresh TableStyleImpl in front of an inner chain of (row
     * first stage, column style). Only the row side is unwrapped: any TableStyleChain is followed
     * through getPrimary() until a non-chain is reached. If that leaf is a TableStyleImpl it is
     * reused; otherwise the whole row style is used. The outer TableStyleImpl is new for every
     * cell, so per-cell edits go there and do not touch the row or column style.
     */
    private TableStyle combineStyles(TableStyle colStyle, TableStyle rowStyle)
    {
        // strip off TableStyleChains from the rowStyle and reuse the
        // first 1st-stage TableStyleImpl we encounter for the column.
        TableStyleInfo leaf = rowStyle;
        while( leaf instanceof TableStyleChain )
        {
            TableStyleChain chain = (TableStyleChain)leaf;
            leaf = chain.getPrimary();
        }
        TableStyle firstStage;
        if( leaf instanceof TableStyleImpl )
        {
            firstStage = (TableStyleImpl)leaf;
        }
        else
        {
            firstStage = rowStyle;
        }
        TableStyleChain inner = new TableStyleChain(firstStage, colStyle);
        TableStyleImpl last = new TableStyleImpl();
        return new TableStyleChain(last, inner);
    }

    @Override
    public final void moveColumn(int from, int distance)
    {
        int fromCol = checkColumnIndex(from);
        if( distance == 0 )
            return;

        // The target must also be an existing index, so a move past either end throws. Rows and
        // cells are left untouched in that case because the check runs before any change.
        int toCol = checkColumnIndex(from + distance);

        // now move the column
        TableColumn col = mColumns.get(fromCol);
        // The element is removed first, then inserted at toCol. Index toCol is counted in the
        // shortened list, so moving column 0 by 2 in a list [a,b,c] gives [b,c,a].
        mColumns.remove(fromCol);
        mColumns.add(toCol, col);

        // move the associated cells
        for( ShieldableArrayList<TableCell<T>> rowCells : mCells )
        {
            TableCell<T> cell = rowCells.get(fromCol);
            rowCells.remove(fromCol);
            rowCells.add(toCol, cell);
        }
    }

    @Override
    public final void moveRow(int from, int distance)
    {
        int fromRow = checkRowIndex(from);
        if( distance == 0 )
            return;

        // Checked before anything is removed, so an invalid target leaves the sheet unchanged.
        int toRow = checkRowIndex(from + distance);

        // now move the row
        TableRow row = mRows.get(fromRow);
        // The row and its cell list move together, so cell row lists stay aligned with mRows.
        ShieldableArrayList<TableCell<T>> rowCells = mCells.get(fromRow);

        mRows.remove(fromRow);
        mRows.add(toRow, row);

        mCells.remove(fromRow);
        mCells.add(toRow, rowCells);
    }

    @Override
    public final void transpose()
    {
        int nCols = mColumns.size();
        int nRows = mRows.size();
        // This returns only when both counts are zero. With columns but no rows, or rows but no
        // columns, the header lists are still swapped below.
        if( nCols == 0 && nRows == 0 )
            return;

        // squirrel away everything
        TableColumn[] cols = mColumns.toArray(new TableColumn[nCols]);
        TableRow[] rows = mRows.toArray(new TableRow[nRows]);
        // A snapshot indexed [row][col], taken before the lists are cleared, because mCells is
        // rebuilt from it.
        TableCell<?>[][] cells = new TableCell<?>[nRows][nCols]; // row, col

        // copy in the cells to the row x col matrix
        int rowIdx = 0;
        for( ShieldableArrayList<TableCell<T>> row : mCells )
        {
            int colIdx = 0;
            for( TableCell<T> cell : row )
            {
                cells[rowIdx][colIdx] = cell;
                colIdx++;
            }
            rowIdx++;
        }

        // clear the current columns, rows and cells
        mColumns.clear();
        mRows.clear();
        mCells.clear();

        // set new columns, rows and cells arrays
        for( int i = 0; i < nRows; i++ )
        {
            // flip row to column - copy original row style
            TableRow row = rows[i];
            TableColumn col = newColumn(row.getStyle());
            mColumns.add(col);
        }

        for( int i = 0; i < nCols; i++ )
        {
            // flip col to row - copy original col style
            TableColumn col = cols[i];
            TableRow row = newRow(col.getStyle());
            mRows.add(row);
        }

        // Old column colIdx becomes new row colIdx. For example, a 2x3 sheet (2 rows, 3 columns)
        // becomes 3 rows of 2 cells.
        for( int colIdx = 0; colIdx < nCols; colIdx++ )
        {
            // flip col to row
            ShieldableArrayList<TableCell<T>> rowCells = new ShieldableArrayList<TableCell<T>>(nRows);
            mCells.add(rowCells);

            for( int rowIdx2 = 0; rowIdx2 < nRows; rowIdx2++ )
            {
                @SuppressWarnings("unchecked")
                TableCell<T> cell = (TableCell<T>)cells[rowIdx2][colIdx];
                rowCells.add(cell);
            }
        }
    }

    @Override
    public final void removeColumn(int index)
    {
        int removeCol = checkColumnIndex(index);

        // now remove the column
        mColumns.remove(removeCol);

        // remove the associated cells
        for( ShieldableArrayList<TableCell<T>> rowCells : mCells )
        {
            rowCells.remove(removeCol);
        }
    }

    @Override
    public final void removeRow(int index)
    {
        int removeRow = checkRowIndex(index);
        // now remove the row
        mRows.remove(removeRow);
        mCells.remove(removeRow);
    }

    /**
     * Copies widths and heights by index only as far as both sheets reach. Extra rows or columns
     * on either side are ignored, and a null sheet is a no-op.
     */
    @Override
    public final void adaptColumnWidthsAndRowHeightsFrom(TableSheet fromSheet)
    {
        if( fromSheet == null )
            return;

        int ncols = Math.min(mColumns.size(), fromSheet.getColumnCount());
        int nrows = Math.min(mRows.size(), fromSheet.getRowCount());
        for( int i = 0; i < ncols; i++ )
        {
            TableColumn myCol = mColumns.get(i);
            TableColumn parsedCol = fromSheet.getColumn(i);
            int width = parsedCol.getWidth();
            myCol.setWidth(width);
        }
        for( int i = 0; i < nrows; i++ )
        {
            TableRow myRow = mRows.get(i);
            TableRow parsedRow = fromSheet.getRow(i);
            int height = parsedRow.getHeight();
            myRow.setHeight(height);
        }
    }

    @Override
    public final boolean sortRowsByColumnValues(int column, final Comparator<T> valueComparator, boolean reverse)
    {
        Comparator<TableCell<T>> cellComparator = new Comparator<TableCell<T>>()
        {
            @Override
            public int compare(TableCell<T> cell1, TableCell<T> cell2)
            {
                T value1 = cell1.getValue();
                T value2 = cell2.getValue();
                return valueComparator.compare(value1, value2);
            }
        };
        return sortRowsByColumnCells(column, cellComparator, reverse);
    }

    @Override
    public final boolean sortRowsByColumnCells(int column, Comparator<TableCell<T>> cellComparator, boolean reverse)
    {
        boolean changed = false;
        int col = checkColumnIndex(column);
        int numRows = mRows.size();
        @SuppressWarnings("unchecked")
        Pair<TableRow,ShieldableArrayList<TableCell<T>>>[] original = new Pair[numRows];

        // make a copy for the unsorted rows and cells
        for( int i = 0; i < numRows; i++ )
        {
            TableRow row = mRows.get(i);
            ShieldableArrayList<TableCell<T>> cells = mCells.get(i);
            Pair<TableRow,ShieldableArrayList<TableCell<T>>> rowCells = new Pair<TableRow,ShieldableArrayList<TableCell<T>>>(
                    row, cells);
            original[i] = rowCells;
        }

        // sort a clone copy for the original rows and trailing cells
        final Pair<TableRow,ShieldableArrayList<TableCell<T>>>[] copy = original
                .clone();
        // Arrays.sort on objects is stable, so rows that compare equal keep their relative order.
        // Sorting an already sorted column therefore reports no change.
        Arrays.sort(copy, new Comparator<Pair<TableRow,ShieldableArrayList<TableCell<T>>>>()
        {
            @Override
            public int compare(Pair<TableRow,ShieldableArrayList<TableCell<T>>> rowCells1,
                    Pair<TableRow,ShieldableArrayList<TableCell<T>>> rowCells2)
            {
                TableCell<T> cell1 = rowCells1.getSecond().get(col);
                TableCell<T> cell2 = rowCells2.getSecond().get(col);
                return cellComparator.compare(cell1, cell2);
            }
        });

        // did we change the ordering?
        for( int i = 0; i < numRows; i++ )
        {
            if( original[i] != copy[i] )
            {
                changed = true;
                break;
            }
        }

        // should we reverse the ordering?
        if( !changed && reverse )
        {
            // A reversal can still leave the order unchanged, for example with zero or one row, so
            // it is checked again below.
            ArrayTool.reverseElementOrderInPlace(copy);
            // still reordered?
            for( int i = 0; i < numRows; i++ )
            {
                if( original[i] != copy[i] )
                {
                    changed = true;
                    break;
                }
            }
        }

        // recreate new mRows and mCells trails in the new order
        if( changed )
        {
            // Both lists are rebuilt from copy in one pass, so row i and its cells stay at the
            // same index.
            mRows.clear();
            mCells.clear();
            for( int i = 0; i < numRows; i++ )
            {
                Pair<TableRow,ShieldableArrayList<TableCell<T>>> rowCells = copy[i];
                mRows.add(rowCells.getFirst());
                mCells.add(rowCells.getSecond());
            }
        }

        return changed;
    }

    /**
     * The caller is expected to have checked that other is the same class; this method casts
     * without checking.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected boolean isEqual(Object other)
    {
        TableSheetImpl<T> that = (TableSheetImpl<T>)other;
        return super.isEqual(other)
                && EqualTool.equals(mName, that.mName)
                && mbShowGrid == that.mbShowGrid
                && mnDefaultColumnWidth == that.mnDefaultColumnWidth
                && mnDefaultRowHeight == that.mnDefaultRowHeight
                && EqualTool.equals(mColumns, that.mColumns)
                && EqualTool.equals(mRows, that.mRows)
                && EqualTool.equals(mCells, that.mCells);
    }

    @Override
    protected int computeHashCode()
    {
        int code = HashTool.combine(super.computeHashCode(), HashTool.compute(
                mName), HashTool.compute(mbShowGrid), HashTool.compute(
                mnDefaultColumnWidth), HashTool.compute(mnDefaultRowHeight),
                HashTool.compute(mColumns), HashTool.compute(mRows), HashTool
                        .compute(mCells));
        return code;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder(mName);
        sb.append(": column-widths={");
        int i = 0;
        for( TableColumn col : mColumns )
        {
            if( i > 0 )
                sb.append(", ");
            sb.append("" + col.getWidth());
            i++;
        }
        sb.append("}, row-heights={");
        i = 0;
        for( TableRow row : mRows )
        {
            if( i > 0 )
                sb.append(", ");
            sb.append("" + row.getHeight());
            i++;
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * A null style gets the default column style derived from the sheet. Every new column starts
     * at the sheet's current default width.
     */
    private TableColumn newColumn(TableStyle rowOrColStyle)
    {
        TableColumn col;
        if( rowOrColStyle == null )
            col = createColumn();
        else
            col = createColumn(rowOrColStyle);
        col.setWidth(mnDefaultColumnWidth);
        return col;
    }

    /**
     * Factory method for producing new <code>TableColumn</code>s for this
     * implementation.
     * 
     * @return the new table column with a basic style derived from the props of
     *         this sheet
     */
    protected TableColumn createColumn()
    {
        TableStyleImpl firstStage = new TableStyleImpl();
        TableStyle colStyle = getStyle();
        TableStyle style = new TableStyleChain(firstStage, colStyle);
        return createColumn(style);
    }

    /**
     * Factory method for producing new <code>TableColumn</code>s for this
     * implementation.
     * 
     * @return the new table column with the theRowOrColStyle provided
     */
    protected TableColumn createColumn(TableStyle theRowOrColStyle)
    {
        return new TableColumnImpl(theRowOrColStyle);
    }

    private TableRow newRow(TableStyle rowOrColStyle)
    {
        TableRow row;
        if( rowOrColStyle == null )
            row = createRow();
        else
            row = createRow(rowOrColStyle);
        row.setHeight(mnDefaultRowHeight);
        return row;
    }

    /**
     * Factory method for producing new <code>TableRow</code>s for its
     * concrete implementation.
     * 
     * @return the new table row with a basic style derived from props of this
     *         sheet
     */
    protected TableRow createRow()
    {
        TableStyleImpl firstStage = new TableStyleImpl();
        TableStyle rowStyle = getStyle();
        TableStyle style = new TableStyleChain(firstStage, rowStyle);
        return createRow(style);
    }

    /**
     * Factory method for producing new <code>TableRow</code>s for its
     * concrete implementation.
     * 
     * @return the new table row with the theRowOrColStyle provided
     */
    protected TableRow createRow(TableStyle theRowOrColStyle)
    {
        return new TableRowImpl(theRowOrColStyle);
    }

    /**
     * Factory method for constructing new TableCells for its concrete
     * implementation. This gets called when new cells are added into the rows x
     * columns matrix of the sheet.
     * 
     * @param newValue the initial value of the cell
     * @param theRowOrColStyle the style for the cell
     * @return the new table cell with the theRowOrColStyle provided. Note that
     *         the style may reference another object for source material, these
     *         need not be copied. The style here is the combination of the row
     *         and col styles calculated, the cell style being the first stage
     *         of some chain of styles.
     */
    protected TableCell<T> createCell(T newValue, TableStyle theRowOrColStyle)
    {
        return new TableCellImpl<T>(newValue, theRowOrColStyle);
    }

    /**
     * These checks throw IllegalArgumentException rather than IndexOutOfBoundsException.
     */
    private int checkColumnIndex(int colIdx)
    {
        if( 0 <= colIdx && colIdx < getColumnCount() )
            return colIdx;
        throw new IllegalArgumentException("invalid column: " + colIdx);
    }

    private int checkRowIndex(int rowIdx)
    {
        if( 0 <= rowIdx && rowIdx < getRowCount() )
            return rowIdx;
        throw new IllegalArgumentException("invalid row: " + rowIdx);
    }

    /**
     * Insert positions may equal the size, which appends at the end.
     */
    private int checkInsertIndex(int index, List<?> peerList)
    {
        if( 0 <= index && index <= peerList.size() )
            return index;
        throw new IllegalArgumentException("invalid insert pos: " + index);
    }
}
