/*
 * Builds a numbered row header that follows a main table's row count. The inner model stores
 * nothing: it reads the count from the main table and computes each label from the row index. The
 * forwarder re-fires the main model's events on that model. A property listener moves the
 * forwarder when the main table's model is replaced and copies the uniform row height. A selection
 * listener repaints the header so the bold marks follow the main table's selection.
 */
package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Row header for a scroll pane: a one-column table numbering the rows of a main table (from 1).
 * It follows the main table's row count and model; row heights are set by the caller.
 */
public class TableRowHeaderScrollPaneView extends JTable
{
   private static final long serialVersionUID = 1L;

   private final JTable mMainTable;

   private final boolean mMarkSelectedRows;

   private final AbstractTableModel mNumbers = new AbstractTableModel()
   {
      private static final long serialVersionUID = 1L;

      @Override
      public int getRowCount()
      {
         // The count is read live, so the header only sees a change once an event is fired on this
         // model, which is the forwarder's job.
         return mMainTable.getRowCount();
      }

      @Override
      public int getColumnCount()
      {
         return 1;
      }

      @Override
      public Object getValueAt(int pRow, int pColumn)
      {
         // Row indexes count from 0 and labels from 1: row 0 shows 1, row 41 shows 42.
         return Integer.valueOf(pRow + 1);
      }
   };

   private final TableModelListener mForwarder = new TableModelListener()
   {
      @Override
      public void tableChanged(TableModelEvent pEvent)
      {
         // A HEADER_ROW event means the main model's structure changed, so the whole header is
         // refreshed instead of a row range.
         if (pEvent.getFirstRow() == TableModelEvent.HEADER_ROW)
         {
            mNumbers.fireTableDataChanged();
         }
         else
         {
            // Other events are copied with the same row range and type, so inserts and deletes
            // change the header's row count in step; ALL_COLUMNS fits because the header has one
            // column.
            mNumbers.fireTableChanged(new TableModelEvent(mNumbers, pEvent.getFirstRow(), pEvent.getLastRow(),
                  TableModelEvent.ALL_COLUMNS, pEvent.getType()));
         }
         // The row count drives the preferred size, so the scroll pane has to lay out again.
         revalidate();
      }
   };

   /**
    * Creates the header for pMainTable; pMarkSelectedRows shows the numbers of rows selected in the
    * main table in bold.
    */
   public TableRowHeaderScrollPaneView(JTable pMainTable, boolean pMarkSelectedRows)
   {
      super();
      mMainTable = pMainTable;
      mMarkSelectedRows = pMarkSelectedRows;
      setModel(mNumbers);
      setFocusable(false);
      // With no selection of its own, the header shows the main table's selection only through the
      // bold font set by the renderer.
      setRowSelectionAllowed(false);
      setColumnSelectionAllowed(false);
      setRowHeight(pMainTable.getRowHeight());
      setDefaultRenderer(Object.class, new NumberRenderer());

      pMainTable.getModel().addTableModelListener(mForwarder);
      pMainTable.addPropertyChangeListener(new PropertyChangeListener()
      {
         @Override
         public void propertyChange(PropertyChangeEvent pEvent)
         {
            if ("model".equals(pEvent.getPropertyName()))
            {
               ((TableModel) pEvent.getOldValue()).removeTableModelListener(mForwarder);
               ((TableModel) pEvent.getNewValue()).addTableModelListener(mForwarder);
               mNumbers.fireTableDataChanged();
               revalidate();
            }
            else if ("rowHeight".equals(pEvent.getPropertyName()))
            {
               // Only the table-wide row height is copied here.
               setRowHeight(mMainTable.getRowHeight());
            }
         }
      });
      pMainTable.getSelectionModel().addListSelectionListener(pEvent -> repaint());
   }

   /**
    * Wide enough for the highest row number, as high as the main table.
    */
   @Override
   public Dimension getPreferredScrollableViewportSize()
   {
      // At least one digit wide and measured in bold so marked numbers fit: with 250 rows the
      // width is that of "250" plus 12 pixels, and with 5 rows that of "9".
      final String widest = String.valueOf(Math.max(9, getRowCount()));
      return new Dimension(getFontMetrics(getFont().deriveFont(Font.BOLD)).stringWidth(widest) + 12, getPreferredSize().height);
   }

   /**
    * Paints a number like a header cell.
    */
   private final class NumberRenderer extends DefaultTableCellRenderer
   {
      private static final long serialVersionUID = 1L;

      NumberRenderer()
      {
         setHorizontalAlignment(SwingConstants.CENTER);
      }

      @Override
      public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocused, int pRow, int pColumn)
      {
         // Selected and focused are forced to false so the cell never takes the table's selection
         // colours.
         super.getTableCellRendererComponent(pTable, pValue, false, false, pRow, pColumn);
         setBackground(UIManager.getColor("TableHeader.background"));
         setBorder(UIManager.getBorder("TableHeader.cellBorder"));
         final boolean marked = mMarkSelectedRows && mMainTable.isRowSelected(pRow);
         setFont(pTable.getFont().deriveFont(marked ? Font.BOLD : Font.PLAIN));
         return this;
      }
   }
}
