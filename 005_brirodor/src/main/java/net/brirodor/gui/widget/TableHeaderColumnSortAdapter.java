package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Mouse listener for a table header: a left click on a column sorts the table's
 * SortableTableModel by that column (again: the other direction).
 */
public class TableHeaderColumnSortAdapter extends MouseAdapter
{
   /**
    * Creates the adapter; add it to a JTableHeader.
    */
   public TableHeaderColumnSortAdapter()
   {
   }

   @Override
   public void mouseClicked(MouseEvent pEvent)
   {
      // Assumes this listener is added to a JTableHeader.
      final JTableHeader header = (JTableHeader) pEvent.getSource();
      final JTable table = header.getTable();
      final int viewColumn = header.columnAtPoint(pEvent.getPoint());
      // columnAtPoint gives -1 for a click beyond the last column.
      if (SwingUtilities.isLeftMouseButton(pEvent) && viewColumn >= 0 && table.getModel() instanceof SortableTableModel)
      {
         ((SortableTableModel) table.getModel()).sortColumn(table.convertColumnIndexToModel(viewColumn));
         // Repaints so SortableTableHeaderRenderer redraws the arrows.
         header.repaint();
      }
   }
}
