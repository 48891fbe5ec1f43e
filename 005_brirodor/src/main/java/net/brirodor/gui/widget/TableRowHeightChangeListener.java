package net.brirodor.gui.widget;

import javax.swing.JTable;

/**
 * Told when the user has changed the height of a table row.
 */
public interface TableRowHeightChangeListener
{
   /**
    * Row pRow of pTable is now pHeight pixels high.
    */
   void rowHeightChanged(JTable pTable, int pRow, int pHeight);
}
