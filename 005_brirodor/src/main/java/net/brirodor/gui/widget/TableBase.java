package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table over a TableModelBase: columns addressed by model index, stored column order and widths,
 * right-aligned cells where the model asks for it.
 *
 * @param <T> the model type
 */
public class TableBase<T extends TableModelBase> extends JTable
{
   private static final long serialVersionUID = 1L;

   private final T mDataModel;

   /**
    * Creates a table showing pModel.
    */
   public TableBase(T pModel)
   {
      super(pModel);
      mDataModel = pModel;
   }

   /**
    * Returns the model given to the constructor.
    */
   public T getDataModel()
   {
      return mDataModel;
   }

   /**
    * Returns the column showing model column pModelIndex, or null if it is not shown.
    */
   public TableColumn getColumn(int pModelIndex)
   {
      final TableColumnModel columns = getColumnModel();
      for (int i = 0; i < columns.getColumnCount(); i++)
      {
         if (columns.getColumn(i).getModelIndex() == pModelIndex)
         {
            return columns.getColumn(i);
         }
      }
      return null;
   }

   /**
    * Sets the preferred width of the column showing model column pModelIndex.
    */
   public void setColumnWidth(int pModelIndex, int pWidth)
   {
      getColumn(pModelIndex).setPreferredWidth(pWidth);
   }

   /**
    * Moves and sizes columns: model column pOrder[i] goes to view position pPosWidth[i].x with width
    * pPosWidth[i].y. Equal positions keep the order of pOrder.
    */
   public void rearrangeColumns(int[] pOrder, Point[] pPosWidth)
   {
      // Example: pOrder {3,0,1} with x values {2,0,1} sorts to byPosition {1,2,0}. Model column 0
      // goes to position 0, column 1 to position 1 and column 3 to position 2.
      final Integer[] byPosition = new Integer[pOrder.length];
      for (int i = 0; i < byPosition.length; i++)
      {
         byPosition[i] = i;
      }
      // Arrays.sort on objects is stable, so equal x values keep their pOrder order.
      Arrays.sort(byPosition, Comparator.comparingInt(i -> pPosWidth[i].x));

      final TableColumnModel columns = getColumnModel();
      // Columns are placed from the leftmost target upward. Each move only shifts columns to the
      // right of target, so already placed columns stay put.
      for (int target = 0; target < byPosition.length; target++)
      {
         final int i = byPosition[target];
         final TableColumn column = getColumn(pOrder[i]);
         column.setPreferredWidth(pPosWidth[i].y);
         for (int from = 0; from < columns.getColumnCount(); from++)
         {
            if (columns.getColumn(from) == column)
            {
               // Clamped to the last view index so moveColumn never gets a target out of range.
               columns.moveColumn(from, Math.min(target, columns.getColumnCount() - 1));
               break;
            }
         }
      }
   }

   /**
    * Sets the preferred viewport height to show pRows rows.
    */
   public void setVisibleRowCount(int pRows)
   {
      // Keeps the width and sets only the height; for example 10 rows of 16 px give 160.
      setPreferredScrollableViewportSize(new Dimension(getPreferredScrollableViewportSize().width, pRows * getRowHeight()));
   }

   /**
    * Aligns label renderers right for the columns the data model marks as right-aligned.
    */
   @Override
   public Component prepareRenderer(TableCellRenderer pRenderer, int pRow, int pColumn)
   {
      final Component c = super.prepareRenderer(pRenderer, pRow, pColumn);
      if (c instanceof JLabel)
      {
         // The model marks alignment by model index, so the view index is converted. Every cell is
         // set, not just right-aligned ones, because the renderer component is reused across
         // cells.
         final boolean right = mDataModel.isColumnRightAligned(convertColumnIndexToModel(pColumn));
         ((JLabel) c).setHorizontalAlignment(right ? SwingConstants.RIGHT : SwingConstants.LEADING);
      }
      return c;
   }
}
