/*
 * Adapts one TableSheet to Swing's table model. Counts and cells are read straight from the sheet,
 * so the values handed to renderers are the sheet's cell objects, not their contents.
 */
package net.brirodor.modules.tabulardata.gui;

import javax.swing.table.AbstractTableModel;

import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

public class TableSheetTableModel<T> extends AbstractTableModel {

    private static final Logger LOGGER = Logger.getLogger(TableSheetTableModel.class);

    private static final long serialVersionUID = -5448370001564126098L;

    private final TableSheet<T> mSheet;

    public TableSheetTableModel(TableSheet<T> pSheet) {
        mSheet = ArgumentTool.nonNullArgument(pSheet, "pSheet");
    }

    public final TableSheet<T> getSheet() {
        return mSheet;
    }

    @Override
    public final int getColumnCount() {
        return mSheet.getColumnCount();
    }

    @Override
    public final int getRowCount() {
        return mSheet.getRowCount();
    }

    @Override
    public final Object getValueAt(int pRowIndex, int pColumnIndex) {
        return mSheet.getCell(pRowIndex, pColumnIndex);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }

    /**
     * The edited value is written into the existing cell object; if that throws
     * ClassCastException, the failure is only logged and no cell-updated event is fired.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) {
        try {
            mSheet.getCell(pRowIndex, pColumnIndex).setValue((T)pValue);
            this.fireTableCellUpdated(pRowIndex,  pColumnIndex);
        }
        catch (ClassCastException e) {
            LOGGER.warn("could not set value into table cell", e);
        }
    }

}
