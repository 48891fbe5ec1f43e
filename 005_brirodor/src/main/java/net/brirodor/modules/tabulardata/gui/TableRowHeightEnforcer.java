/*
 * Reapplies stored sizes to a JTable whenever its model is replaced. When the table fires a
 * "model" change and the new model is a TableSheetTableModel, each Swing column gets the sheet
 * column's width plus a TableColumnWidthTracker that writes later resizes back. Each row of the
 * table, and of the optional row-header table, gets the sheet row's height. Events from other
 * sources or properties are ignored.
 */
package net.brirodor.modules.tabulardata.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import net.brirodor.modules.tabulardata.TableSheet;

public class TableRowHeightEnforcer implements PropertyChangeListener {

    private static final long ONE = 1;

    private final JTable table;
    private final JTable rowTable;
    private final TableColumnWidthChangeListener listener;

    public TableRowHeightEnforcer(JTable pTable, JTable pRowTable, TableColumnWidthChangeListener pListener) {
        table = pTable;
        rowTable = pRowTable;
        listener = pListener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pEvent) {
        if (pEvent.getSource() == table) {
            if ("model".equals(pEvent.getPropertyName())) {
                // Deferred with invokeLater so the work runs on the event thread after the current
                // property change has been handled.
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public final void run() {
                        final TableSheetTableModel<Object> lTableModel = getTableModel();
                        if (lTableModel != null) {
                            final TableSheet<Object> lSheet = lTableModel.getSheet();

                            final int lColumnCount = lSheet.getColumnCount();
                            // Sheet column i is paired with view column i, so the column model
                            // must hold at least as many columns as the sheet.
                            for (int i = 0; i < lColumnCount; ++i) {
                                final net.brirodor.modules.tabulardata.TableColumn lTableColumn = lSheet.getColumn(i);
                                final javax.swing.table.TableColumn lColumn = table.getColumnModel().getColumn(i);

                                final int lWidth = lTableColumn.getWidth();
                                // Both the preferred and the current width are set so the table
                                // starts from the stored width and not its own default.
                                lColumn.setPreferredWidth(lWidth);
                                lColumn.setWidth(lWidth);

                                lColumn.addPropertyChangeListener(new TableColumnWidthTracker(lTableColumn, listener));
                            }

                            for (int i = 0, lRowCount = lSheet.getRowCount(); i < lRowCount; ++i) {
                                final int lRowHeight = lSheet.getRow(i).getHeight();

                                table.setRowHeight(i, lRowHeight);

                                // rowTable may be null, in which case only the main table's rows
                                // are sized.
                                if (rowTable != null) {
                                    rowTable.setRowHeight(i, lRowHeight);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Returns null for any other model type, which makes the deferred task do nothing.
     */
    private TableSheetTableModel<Object> getTableModel() {
        final TableModel lModel = table.getModel();
        if (lModel instanceof TableSheetTableModel) {
            @SuppressWarnings("unchecked")
            TableSheetTableModel<Object> lResult = (TableSheetTableModel<Object>) lModel;
            return lResult;
        }
        return null;
    }


}
