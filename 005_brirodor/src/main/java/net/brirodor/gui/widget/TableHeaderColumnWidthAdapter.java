package net.brirodor.gui.widget;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Mouse listener for a table header: a double click on the border right of a column fits the
 * column's width to its widest cell (header included).
 */
public class TableHeaderColumnWidthAdapter extends MouseAdapter
{
   private static final int BORDER = 3;

   /**
    * Creates the adapter; add it to a JTableHeader.
    */
   public TableHeaderColumnWidthAdapter()
   {
   }

   @Override
   public void mouseClicked(MouseEvent pEvent)
   {
      if (pEvent.getClickCount() != 2 || !SwingUtilities.isLeftMouseButton(pEvent))
      {
         return;
      }
      final JTableHeader header = (JTableHeader) pEvent.getSource();
      int column = header.columnAtPoint(pEvent.getPoint());
      if (column < 0)
      {
         return;
      }
      final Rectangle rect = header.getHeaderRect(column);
      // Example: a header rect at x 100, width 80. x 100 to 102 fits the previous column, 103 to
      // 176 is ignored, and 177 to 179 fits this column.
      if (pEvent.getX() < rect.x + BORDER)
      {
         column--;
      }
      else if (pEvent.getX() < rect.x + rect.width - BORDER)
      {
         return;
      }
      // -1 after the decrement, i.e. a click on the left edge of the first column.
      if (column >= 0)
      {
         fitColumn(header.getTable(), column);
      }
   }

   /**
    * Sets the width of view column pColumn to the widest rendered cell.
    */
   private static void fitColumn(JTable pTable, int pColumn)
   {
      final TableColumn column = pTable.getColumnModel().getColumn(pColumn);
      final TableCellRenderer headerRenderer = column.getHeaderRenderer() != null
            ? column.getHeaderRenderer() : pTable.getTableHeader().getDefaultRenderer();
      // Row -1 renders the header cell.
      int width = headerRenderer.getTableCellRendererComponent(pTable, column.getHeaderValue(), false, false, -1, pColumn)
            .getPreferredSize().width;
      for (int row = 0; row < pTable.getRowCount(); row++)
      {
         // prepareRenderer gives the same values and fonts as painting does.
         width = Math.max(width, pTable.prepareRenderer(pTable.getCellRenderer(row, pColumn), row, pColumn).getPreferredSize().width);
      }
      // Adds the intercell spacing so the widest cell is not clipped.
      width += pTable.getIntercellSpacing().width;
      column.setPreferredWidth(width);
      // Both widths are set: the preferred width for later layouts and the width for the current
      // one.
      column.setWidth(width);
   }
}
