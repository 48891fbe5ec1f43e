/*
 * Copies width changes of a Swing table column back into the data column it was created for, then
 * tells an optional listener. Only "width" property events with Integer values are applied; any
 * other value type is logged as a warning.
 */
package net.brirodor.modules.tabulardata.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import net.brirodor.modules.tabulardata.TableColumn;
import net.brirodor.util.Logger;

public final class TableColumnWidthTracker implements PropertyChangeListener {

    private static final Logger LOGGER = Logger.getLogger(TableColumnWidthTracker.class);

    private final TableColumn column;
    private final TableColumnWidthChangeListener listener;

    public TableColumnWidthTracker(TableColumn pColumn, TableColumnWidthChangeListener pListener) {
        column = pColumn;
        listener = pListener;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pEvent) {
        if ("width".equals(pEvent.getPropertyName())) {
            final Object lValue = pEvent.getNewValue();
            if (lValue instanceof Integer) {
                final int lNewValue = (Integer) lValue;
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("column width changed: GUI: " + pEvent.getOldValue() + " -> " + lNewValue + " (TableData: " + column.getWidth() + ")");
                }

                // The old width is read from the data column, not from the event, so the listener
                // sees what the model held. Widths below 1 are stored as 1, so a drag to 0 saves
                // 1.
                final int lOldValue = column.getWidth();
                column.setWidth(Math.max(1, lNewValue));

                if (listener != null) {
                    listener.columnWidthChanged(column, lOldValue);
                }
            } else {
                LOGGER.warn("unexpected property value: " + lValue.getClass().getName());
            }
        }
    }
}
