/*
 * Declares a sheet of cells holding values of type T, with separate column and row objects and
 * sheet-wide settings for grid display, default column width and default row height. Callers reach
 * cells by row and column index, through one row's or one column's cells, or by iterating all
 * cells in either order, and can count the cells a Filter accepts. Structural edits add, insert,
 * move and remove columns or rows, optionally filling new cells with given contents. The sheet can
 * also be transposed, take column widths and row heights from another sheet, and sort its rows by
 * one column's values or cells.
 */
package net.brirodor.modules.tabulardata;

import java.util.Comparator;

import net.brirodor.util.NamedItem;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.filter.Filter;

public interface TableSheet<T> extends TableElement, NamedItem {

	boolean isShowGrid();

	void setShowGrid(boolean pShowGrid);

	int getDefaultColumnWidth();

	void setDefaultColumnWidth(int pnDefaultColumnWidth);

	int getDefaultRowHeight();

	void setDefaultRowHeight(int pnDefaultRowHeight);

	void adaptTo(TableSheet<T> pSheet);

	int getColumnCount();

	int getRowCount();

	ReadOnlyList<TableColumn> getColumns();

	ReadOnlyList<TableRow> getRows();

	TableColumn getColumn(int pnColumn);

	TableRow getRow(int pnRow);

	Iterable<TableCell<T>> getColumnCells(int pnColumn);

	Iterable<TableCell<T>> getRowCells(int pnRow);

	TableCell<T> getCell(int pnRow, int pnColumn);

	int getCellCount(Filter<TableCell<T>> pFilter);

	Iterable<TableCell<T>> getAllCellsByRowAndColumn();

	Iterable<TableCell<T>> getAllCellsByColumnAndRow();

	TableColumn addColumn();

	TableColumn addColumn(T pCellContents);

	TableRow addRow();

	TableRow addRow(T pCellContents);

	TableColumn insertColumnAt(int pnColumn);

	TableColumn insertColumnAt(int pnColumn, T pCellContents);

	TableRow insertRowAt(int pnRow);

	TableRow insertRowAt(int pnRow, T pCellContents);

	void moveColumn(int pnColumn, int pnTarget);

	void moveRow(int pnRow, int pnTarget);

	void transpose();

	void removeColumn(int pnColumn);

	void removeRow(int pnRow);

	void adaptColumnWidthsAndRowHeightsFrom(TableSheet pSheet);

	boolean sortRowsByColumnValues(int pnColumn, Comparator<T> pComparator, boolean bAscending);

	boolean sortRowsByColumnCells(int pnColumn, Comparator<TableCell<T>> pComparator, boolean bAscending);
}
