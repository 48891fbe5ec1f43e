package net.brirodor.modules.tabulardata.gui;

import net.brirodor.modules.tabulardata.TableColumn;

/**
 * Callback raised after a table column's stored width has been updated from the GUI.
 */
public interface TableColumnWidthChangeListener {

    /**
     * Notifies class implementing this interface about column width change
     * @param pColumn Column that was resized
     * @param pOldWidth previous column width
     */
    void columnWidthChanged(TableColumn pColumn, int pOldWidth);
}
