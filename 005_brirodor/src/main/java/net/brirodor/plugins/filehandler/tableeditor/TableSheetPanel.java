/*
 * A Swing panel that shows one TableSheet of string cells in an editable JTable with a row header,
 * inside a scroll pane, and carries out the editor's commands on that sheet. Each command changes
 * the sheet first, then fires the matching event on the TableSheetTableModel and copies the column
 * widths and row heights stored in the sheet back onto the JTable and row header. The listener
 * added in createModel reports every model event to the owning TableEditor as a modification and
 * refreshes its button state, and selection changes refresh the buttons too. Row and column
 * resizing by the user marks the editor modified unless it is editing a CSV file.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import net.brirodor.gui.widget.MultiLineEditableTable;
import net.brirodor.gui.widget.MultiLineTableCellEditor;
import net.brirodor.gui.widget.TableHeaderColumnWidthAdapter;
import net.brirodor.gui.widget.TableRowHeaderHeightAdapter;
import net.brirodor.gui.widget.TableRowHeaderScrollPaneView;
import net.brirodor.gui.widget.TableRowHeightChangeListener;
import net.brirodor.gui.widget.TableSelectionMouseAdapter;
import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableColumn;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.gui.TableColumnWidthChangeListener;
import net.brirodor.modules.tabulardata.gui.TableColumnWidthTracker;
import net.brirodor.modules.tabulardata.gui.TableRowHeightEnforcer;
import net.brirodor.modules.tabulardata.gui.TableSheetTableModel;
import net.brirodor.modules.tabulardata.gui.TableStyleCellRenderer;
import net.brirodor.util.AutoStringComparator;
import net.brirodor.util.Logger;
import net.brirodor.util.ReverseComparator;

public class TableSheetPanel extends JPanel
{
    private static final long serialVersionUID = -2475398729311125414L;

    private static final Logger LOGGER = Logger.getLogger(TableSheetPanel.class);

    /**
     * Owning editor, told about modifications and asked to refresh its buttons from the listeners
     * set up here.
     */
    final TableEditor mEditor;

    private final JTable mTable;

    /**
     * Row header drawn to the left of mTable; its row heights are kept equal to the table's by
     * applyRowHeightsToUI.
     */
    private final JTable mRowHeader;

    private final TableSheetTableModel<String> mModel;

    /**
     * Shared by the row height enforcer and by the width tracker attached to each column that
     * addColumn creates.
     */
    private final TableColumnWidthChangeListener mTableColumnWidthChangeListener;

    public TableSheetPanel(final TableEditor editor, final TableSheet<String> sheet)
    {
        mEditor = editor;
        setLayout(new BorderLayout());

        mTable = new MultiLineEditableTable()
        {
            private static final long serialVersionUID = -2333911417377639741L;

            @Override
            public final void setShowGrid(boolean showGrid)
            {
                super.setShowGrid(showGrid);
                // Shown grid lines get one pixel of spacing between cells to be drawn in; a hidden
                // grid uses zero, so cells touch.
                final int intercellSpacingFactor = showGrid ? 1 : 0;
                setIntercellSpacing(new Dimension(
                    intercellSpacingFactor, intercellSpacingFactor));
            }
        };
        mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mTable.setColumnSelectionAllowed(true);
        mTable.setRowSelectionAllowed(true);
        mTable.setCellSelectionEnabled(true);
        mTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        mTable.setDragEnabled(false);
        mTable.setShowGrid(sheet.isShowGrid());
        mTable.setDefaultRenderer(Object.class, createCellRenderer());
        mTable.setDefaultEditor(Object.class, createCellEditor());
        mModel = createModel(sheet);
        final JTableHeader tableHeader = mTable.getTableHeader();
        tableHeader.addMouseListener(new TableHeaderColumnWidthAdapter());
        tableHeader.setReorderingAllowed(false);

        mRowHeader = new TableRowHeaderScrollPaneView(mTable, true);
        mTableColumnWidthChangeListener = new TableColumnWidthChangeListener()
        {
            @Override
            public void columnWidthChanged(final TableColumn column, final int width)
            {
                // Column widths are not stored in CSV files
                if (!mEditor.isCSV())
                {
                    mEditor.setModified(true);
                }
            }
        };
        // The enforcer gets the row header and the width listener so that resizing done through
        // the table can be reported back.
        mTable.addPropertyChangeListener(new TableRowHeightEnforcer(mTable, mRowHeader, mTableColumnWidthChangeListener));

        final JLabel corner = new JLabel();

        final ListSelectionListener selectionListener = new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                mEditor.updateButtonState();
            }
        };

        // Cell selection can change in either the row or the column dimension, so the listener is
        // registered on both selection models.
        mTable.getSelectionModel().addListSelectionListener(selectionListener);
        mTable.getColumnModel().getSelectionModel().addListSelectionListener(selectionListener);
        final TableRowHeaderHeightAdapter rowHeaderHeightAdapter = new TableRowHeaderHeightAdapter(mTable, mRowHeader, new TableRowHeightChangeListener()
        {
            @Override
            public void rowHeightChanged(final JTable table, final int row, final int height)
            {
                // A row dragged to a new height in the row header writes that height into the
                // sheet row, where applyRowHeightsToUI reads it back later.
                mModel.getSheet().getRow(row).setHeight(height);
                if (!mEditor.isCSV())
                {
                    mEditor.setModified(true);
                }
            }
        });
        mRowHeader.addMouseListener(rowHeaderHeightAdapter);
        mRowHeader.addMouseMotionListener(rowHeaderHeightAdapter);

        // One adapter serves the column header, the row header and the top-left corner label,
        // which is also the scroll pane corner.
        final TableSelectionMouseAdapter selectionAdapter = new TableSelectionMouseAdapter(mTable, mRowHeader, corner);
        tableHeader.addMouseListener(selectionAdapter);
        mRowHeader.addMouseListener(selectionAdapter);
        corner.addMouseListener(selectionAdapter);

        final JScrollPane scroller = new JScrollPane(mTable, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setRowHeaderView(mRowHeader);
        scroller.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, corner);

        add(scroller, BorderLayout.CENTER);

        // The model is installed last, after the renderer, editor, header listeners and row header
        // are in place.
        mTable.setModel(mModel);
    }

    private TableCellRenderer createCellRenderer()
    {
        return new TableStyleCellRenderer();
    }

    /**
     * A TableCell yields its value cast to String; any other value goes through string
     * concatenation, so a null value becomes the text "null".
     */
    private static String cellText(final Object value)
    {
        String cellText;
        if (value instanceof TableCell)
        {
            cellText = (String) ((TableCell) value).getValue();
        } else
        {
            cellText = "" + value;
        }
        return cellText;
    }

    private TableCellEditor createCellEditor()
    {
        return new MultiLineTableCellEditor()
        {
            private static final long serialVersionUID = -8414814936460927413L;

            @Override
            protected String getStringFromCellValue(Object value)
            {
                return cellText(value);
            }
        };
    }

    final JTable getTable()
    {
        return mTable;
    }

    final TableSheetTableModel<String> getModel()
    {
        return mModel;
    }

    final TableSheet<String> getSheet()
    {
        return mModel.getSheet();
    }

    public final boolean isShowGrid()
    {
        return mModel.getSheet().isShowGrid();
    }

    public final void setShowGrid(boolean showGrid)
    {
        mModel.getSheet().setShowGrid(showGrid);
        mTable.setShowGrid(showGrid);
    }

    /**
     * Walks every sheet row and counts the cell position c along it, clearing only selected cells
     * that are not already empty. Only those cells get an update event. Returns true when at least
     * one cell changed, false when none did.
     */
    public final boolean deleteSelectionCellContents()
    {
        boolean isModified = false;

        final TableSheet<String> sheet = mModel.getSheet();
        final int rowCount = sheet.getRowCount();
        for (int i = 0; i < rowCount; i++)
        {
            int c = 0;
            for (TableCell<String> cell : sheet.getRowCells(i))
            {
                if (mTable.isCellSelected(i, c) &&
                    !"".equals(cell.getValue()))
                {
                    cell.setValue("");
                    isModified = true;
                    mModel.fireTableCellUpdated(i, c);
                }
                c++;
            }
        }
        return isModified;
    }

    public final void sortBySelectedColumn(final boolean isSortOrderAsc)
    {
        final TableSheet<String> sheet = mModel.getSheet();
        final int rowCount = sheet.getRowCount();
        if (rowCount > 0)
        {
            // Sorts on the first selected column only.
            final int columnIndex = mTable.getSelectedColumn();

            final AutoStringComparator comparator = new AutoStringComparator();

            // Train the comparator on all sample values in the whole column;
            // for "better" detection of alphabetical vs. numeric sorting
            for (TableCell<String> cell : sheet.getColumnCells(columnIndex))
            {
                final String cellValue = cell.getValue();
                comparator.train(cellValue);
            }
            // Descending order wraps the trained comparator in a ReverseComparator.
            final Comparator<String> reverseOrderAwareComparator = isSortOrderAsc ? comparator : new ReverseComparator<String>(comparator);

            if (sheet.sortRowsByColumnValues(
                columnIndex,
                reverseOrderAwareComparator,
                false))
            {
                // Only when the sheet reports a reordering are all rows repainted and the per-row
                // heights reapplied, so each height follows its row to its new position.
                mModel.fireTableRowsUpdated(0, rowCount - 1);
                applyRowHeightsToUI();
            }
        }
    }

    /**
     * Measures every cell with its prepared renderer and stores the grown sizes in the sheet, then
     * pushes them to the UI. With no selection, every column and row is resized. Otherwise a
     * column is resized only when it is selected across all rows, and a row only when it is
     * selected across all columns.
     */
    public final void autoSizeAllCellsFromData()
    {
        final TableSheet<String> sheet = mModel.getSheet();
        final Dimension intercellSpacing = mTable.getIntercellSpacing();
        final int selectedColumnCount = mTable.getSelectedColumnCount();
        final int selectedRowCount = mTable.getSelectedRowCount();
        final int columnCount = sheet.getColumnCount();
        final int rowCount = sheet.getRowCount();
        final int defaultHeaderColumnWidth = 20;
        final int defaultHeaderRowHeight = 12;
        final boolean isSelectionEmpty = mTable.getSelectionModel().isSelectionEmpty();
        final boolean isAllRowsSelected = selectedRowCount == rowCount;
        final boolean isAllColumnsSelected = selectedColumnCount == columnCount;
        for (int r = 0; r < rowCount; r++)
        {
            final boolean isRowSelected = mTable.isRowSelected(r);
            final net.brirodor.modules.tabulardata.TableRow tableRow = sheet.getRow(r);
            int maxRowHeight = tableRow.getHeight();
            for (int c = 0; c < columnCount; c++)
            {
                final boolean isColumnSelected = mTable.isColumnSelected(c);
                final net.brirodor.modules.tabulardata.TableColumn column = sheet.getColumn(c);
                int maxWidth = column.getWidth();

                final TableCellRenderer cellRenderer = mTable.getCellRenderer(r, c);
                final Component component = mTable.prepareRenderer(cellRenderer, r, c);

                final Dimension preferredSize = component.getPreferredSize();

                // The first row and column start measuring from the default size
                if (r == 0)
                {
                    // Row 0 measures from a base of 20 instead of the stored width; later rows
                    // start from the width already stored, so widths grow as a running maximum.
                    // With cell widths 50, 80, 30 and spacing 1: 52, then 82, then 82.
                    maxWidth = defaultHeaderColumnWidth;
                }

                if (c == 0)
                {
                    // Column 0 restarts the row's height measurement from 12, and later columns
                    // keep the running maximum for this row.
                    maxRowHeight = defaultHeaderRowHeight;
                }

                // Spacing is counted on both sides of the cell.
                maxWidth = Math.max(maxWidth, preferredSize.width + intercellSpacing.width * 2);
                maxRowHeight = Math.max(maxRowHeight, preferredSize.height + intercellSpacing.height * 2);

                if (isSelectionEmpty || (isColumnSelected && isAllRowsSelected))
                {
                    final int laxBoundWidth = 2000;
                    // Widths are capped at 2000 pixels, so a single very long cell text cannot
                    // make the column wider than that.
                    final int boundedColumnWidth = Math.min(maxWidth, laxBoundWidth);
                    column.setWidth(boundedColumnWidth);
                }
            }

            if (isSelectionEmpty || (isRowSelected && isAllColumnsSelected))
            {
                final int laxBoundHeight = 2000;
                // Heights are capped at 2000 pixels in the same way.
                final int boundedRowHeight = Math.min(maxRowHeight, laxBoundHeight);
                tableRow.setHeight(boundedRowHeight);
            }
        }
        applyColumnWidthsToUI();
        applyRowHeightsToUI();
    }

    /**
     * Copies each sheet column's width onto the matching Swing column, setting both the preferred
     * and the current width. Called after structure changes, because JTable rebuilds its columns
     * from the model and would otherwise show default widths.
     */
    final void applyColumnWidthsToUI()
    {
        final TableColumnModel columnModel = mTable.getColumnModel();
        final TableSheet<String> sheet = mModel.getSheet();
        final int columnCount = sheet.getColumnCount();
        for (int ci = 0; ci < columnCount; ++ci)
        {
            final net.brirodor.modules.tabulardata.TableColumn column = sheet
                .getColumn(ci);
            final int width = column.getWidth();
            final javax.swing.table.TableColumn tableColumn = columnModel
                .getColumn(ci);
            tableColumn.setPreferredWidth(width);
            tableColumn.setWidth(width);
        }
    }

    /**
     * Sets each row's height on the table and on the row header alike, so header rows stay level
     * with the table rows.
     */
    final void applyRowHeightsToUI()
    {
        final TableSheet<String> sheet = mModel.getSheet();
        final int rowCount = sheet.getRowCount();
        for (int ri = 0; ri < rowCount; ++ri)
        {
            final net.brirodor.modules.tabulardata.TableRow spreadSheetRow = sheet
                .getRow(ri);
            final int height = spreadSheetRow.getHeight();
            mTable.setRowHeight(ri, height);
            mRowHeader.setRowHeight(ri, height);
        }
    }

    public final void addRow()
    {
        final boolean isExistingTable = mTable.getSelectedRowCount() > 0;
        // The new row goes before the first selected row, or is appended when nothing is selected.
        // With rows 3 to 5 selected it becomes row 3.
        final int newRowIndex = isExistingTable ? mTable.getSelectedRow() : mTable.getRowCount();

        mModel.getSheet().insertRowAt(newRowIndex, "");
        mModel.fireTableRowsInserted(newRowIndex, newRowIndex);

        mTable.clearSelection();
        // After insertion the whole new row is selected, but only if there was a selection before;
        // otherwise nothing stays selected.
        if (isExistingTable)
        {
            // Select the new row and all of its (other) columns
            if (mTable.getColumnCount() > 0) // Support case of 0 columns
            {
                mTable.addColumnSelectionInterval(0, mTable.getColumnCount() - 1);
            }
            mTable.addRowSelectionInterval(newRowIndex, newRowIndex);
        }
    }

    public final void removeSelectedRows()
    {
        TableSheet<String> sheet = mModel.getSheet();
        // Walks from the end towards index 0. After a deletion the index is not decremented, so
        // the same position is tested again once the table has dropped the removed row from its
        // selection.
        int rowIndex = mTable.getRowCount();
        while (rowIndex >= 0)
        {
            if (mTable.isRowSelected(rowIndex))
            {
                sheet.removeRow(rowIndex);
                mModel.fireTableRowsDeleted(rowIndex, rowIndex);
            } else
            {
                --rowIndex;
            }
        }
    }

    public final void addColumn()
    {
        final boolean isExistingTable = mTable.getSelectedColumnCount() > 0;
        // The new column goes before the first selected column, or is appended when nothing is
        // selected.
        final int newColumnIndex = isExistingTable ? mTable.getSelectedColumn() : mTable.getColumnCount();

        final TableColumn column = mModel.getSheet().insertColumnAt(newColumnIndex, "");
        mModel.fireTableStructureChanged();
        applyColumnWidthsToUI();

        final TableColumnModel columnModel = mTable.getColumnModel();
        // The structure change replaced the Swing columns, so the new column gets a tracker that
        // reports its width changes through the shared listener.
        columnModel.getColumn(newColumnIndex).addPropertyChangeListener(new TableColumnWidthTracker(column, mTableColumnWidthChangeListener));

        mTable.clearSelection();
        if (isExistingTable)
        {
            // Select the new column and all of its (other) rows
            if (mTable.getRowCount() > 0) // Support case of 0 rows
            {
                mTable.addRowSelectionInterval(0, mTable.getRowCount() - 1);
            }
            mTable.addColumnSelectionInterval(newColumnIndex, newColumnIndex);
        }
    }

    public final void removeSelectedColumns()
    {
        final TableSheet<String> sheet = mModel.getSheet();
        final int columnCount = mTable.getColumnCount();

        // Remove selected columns, iterating backwards to cater for deleted columns
        boolean[] selected = new boolean[columnCount];
        for (int j = 0; j < columnCount; j++)
        {
            selected[j] = mTable.isColumnSelected(j);
        }
        for (int i = columnCount - 1; i >= 0; i--)
        {
            if (selected[i])
            {
                sheet.removeColumn(i);
            }
        }
        // Update UI
        mModel.fireTableStructureChanged();
        applyColumnWidthsToUI();
    }

    public final void moveSelectedColumn(final int delta)
    {
        final int oldColumnIndex = mTable.getSelectedColumn();
        // Column 2 moved with delta -1 ends at index 1, which is then selected over all its rows.
        final int newColumnIndex = oldColumnIndex + delta;

        mModel.getSheet().moveColumn(oldColumnIndex, delta);
        mModel.fireTableStructureChanged();
        applyColumnWidthsToUI();

        mTable.clearSelection();
        // Select the moved column and all of its (other) rows
        if (mTable.getRowCount() > 0) // Support case of 0 rows
        {
            mTable.addRowSelectionInterval(0, mTable.getRowCount() - 1);
        }
        mTable.addColumnSelectionInterval(newColumnIndex, newColumnIndex);
    }

    public final void moveSelectedRow(final int delta)
    {
        final int oldRowIndex = mTable.getSelectedRow();
        // Row 4 moved with delta 1 ends at index 5, which is then selected over all columns.
        final int newRowIndex = oldRowIndex + delta;

        mModel.getSheet().moveRow(oldRowIndex, delta);
        mModel.fireTableStructureChanged();
        applyColumnWidthsToUI();

        mTable.clearSelection();
        // Select the moved row and all of its (other) columns
        if (mTable.getColumnCount() > 0) // Support case of 0 columns
        {
            mTable.addColumnSelectionInterval(0, mTable.getColumnCount() - 1);
        }
        mTable.addRowSelectionInterval(newRowIndex, newRowIndex);
    }

    public final void transposeTable()
    {
        // Selection is cleared first because rows and columns swap, and old selected indexes may
        // not exist afterwards.
        mTable.clearSelection();
        mModel.getSheet().transpose();
        mModel.fireTableStructureChanged();
        applyColumnWidthsToUI();
        // Both widths and heights are reapplied, as the sheet now has different rows and columns.
        applyRowHeightsToUI();
    }

    private TableSheetTableModel<String> createModel(final TableSheet<String> sheet)
    {
        final TableSheetTableModel<String> model = new TableSheetTableModel<String>(sheet);
        // Every model event, including cell edits, marks the editor modified and refreshes its
        // buttons.
        model.addTableModelListener(new TableModelListener()
        {
            @Override
            public final void tableChanged(final TableModelEvent e)
            {
                mEditor.setModified(true);
                mEditor.updateButtonState();
                // Events covering all columns may have changed the row layout
                if (e.getColumn() == -1)
                {
                    applyRowHeightsToUI();
                }
            }
        });
        return model;
    }
}
