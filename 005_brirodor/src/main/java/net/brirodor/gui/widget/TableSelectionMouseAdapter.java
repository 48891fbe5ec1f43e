package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

/**
 * Mouse listener for the column header, the row header and the corner of a table: a click selects
 * the whole column, the whole row or the whole table. Shift extends, Ctrl adds.
 */
public class TableSelectionMouseAdapter extends MouseAdapter
{
   private final JTable mTable;

   private final JTable mRowHeader;

   private final JComponent mCorner;

   /**
    * Creates the adapter; add it to pTable's header, to pRowHeader and to pCorner.
    */
   public TableSelectionMouseAdapter(JTable pTable, JTable pRowHeader, JComponent pCorner)
   {
      mTable = pTable;
      mRowHeader = pRowHeader;
      mCorner = pCorner;
   }

   @Override
   public void mouseClicked(MouseEvent pEvent)
   {
      // The interval calls below need at least one row and one column; other buttons are ignored.
      if (!SwingUtilities.isLeftMouseButton(pEvent) || mTable.getRowCount() == 0 || mTable.getColumnCount() == 0)
      {
         return;
      }
      final Object source = pEvent.getSource();
      if (source == mCorner)
      {
         mTable.selectAll();
      }
      else if (source == mRowHeader)
      {
         final int row = mRowHeader.rowAtPoint(pEvent.getPoint());
         if (row >= 0)
         {
            // The header row is picked in the row model, then all columns are spanned, so whole
            // rows end up selected.
            select(mTable.getSelectionModel(), row, pEvent);
            mTable.setColumnSelectionInterval(0, mTable.getColumnCount() - 1);
         }
      }
      else if (source instanceof JTableHeader)
      {
         final int column = ((JTableHeader) source).columnAtPoint(pEvent.getPoint());
         if (column >= 0)
         {
            // Same for columns: the column is picked, then all rows are spanned.
            select(mTable.getColumnModel().getSelectionModel(), column, pEvent);
            mTable.setRowSelectionInterval(0, mTable.getRowCount() - 1);
         }
      }
      // Focus goes to the table so keys act on the new selection.
      mTable.requestFocusInWindow();
   }

   /**
    * Selects pIndex alone, adds it (Ctrl) or extends from the anchor to it (Shift).
    */
   private static void select(ListSelectionModel pModel, int pIndex, MouseEvent pEvent)
   {
      final int anchor = pModel.getAnchorSelectionIndex();
      // Shift without an anchor falls back to the plain or Ctrl case. Shift with Ctrl extends and
      // replaces; it does not add.
      if (pEvent.isShiftDown() && anchor >= 0)
      {
         pModel.setSelectionInterval(anchor, pIndex);
      }
      else if (pEvent.isControlDown())
      {
         // Adds the index; an index that is already selected stays selected.
         pModel.addSelectionInterval(pIndex, pIndex);
      }
      else
      {
         pModel.setSelectionInterval(pIndex, pIndex);
      }
   }
}
