package net.brirodor.gui.widget;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Header renderer that hands on to another renderer and adds an arrow to the column the
 * SortableTableModel is sorted by (pointing up for ascending).
 */
public class SortableTableHeaderRenderer implements TableCellRenderer
{
   private static final int ARROW_SIZE = 8;

   private final TableCellRenderer mWrapped;

   private final boolean mArrowRight;

   /**
    * Wraps pWrapped; pArrowRight puts the arrow right of the text, false left of it.
    */
   public SortableTableHeaderRenderer(TableCellRenderer pWrapped, boolean pArrowRight)
   {
      mWrapped = pWrapped;
      mArrowRight = pArrowRight;
   }

   @Override
   public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pSelected, boolean pFocused, int pRow, int pColumn)
   {
      final Component c = mWrapped.getTableCellRendererComponent(pTable, pValue, pSelected, pFocused, pRow, pColumn);
      if (c instanceof JLabel)
      {
         final JLabel label = (JLabel) c;
         // The wrapped renderer usually reuses one component for all columns, so the icon is
         // cleared first. Otherwise the arrow of the last sorted column painted would show on
         // other columns.
         label.setIcon(null);
         if (pTable != null && pTable.getModel() instanceof SortableTableModel)
         {
            final SortableTableModel model = (SortableTableModel) pTable.getModel();
            // The model tracks the sort by model index, but pColumn is a view index; they differ
            // once columns are moved.
            final int modelColumn = pTable.convertColumnIndexToModel(pColumn);
            if (model.isColumnSorted(modelColumn))
            {
               label.setIcon(new ArrowIcon(model.isColumnSortedAscending(modelColumn)
                     ? ArrowIcon.Orientation.POINTING_NORTH : ArrowIcon.Orientation.POINTING_SOUTH, ARROW_SIZE));
               // LEADING puts the text before the icon, so the arrow appears on the right.
               label.setHorizontalTextPosition(mArrowRight ? SwingConstants.LEADING : SwingConstants.TRAILING);
            }
         }
      }
      return c;
   }
}
