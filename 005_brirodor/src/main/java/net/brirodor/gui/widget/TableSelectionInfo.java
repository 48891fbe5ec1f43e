package net.brirodor.gui.widget;

import javax.swing.JTable;

/**
 * Snapshot of a table's cell selection (rows x columns): sizes, selected counts and the shape of
 * the selection. A null table counts as an empty table without data.
 */
public class TableSelectionInfo
{
   private final int mRowCount;

   private final int mColumnCount;

   private final int mSelectedRow;

   private final int mSelectedColumn;

   private final int mSelectedRows;

   private final int mSelectedColumns;

   private final boolean mContiguous;

   private final boolean mHasTable;

   /**
    * Reads the selection of pTable (may be null).
    */
   public TableSelectionInfo(JTable pTable)
   {
      // Keeps a null table apart from a table with no rows or columns; see hasData.
      mHasTable = pTable != null;
      if (pTable == null)
      {
         mRowCount = 0;
         mColumnCount = 0;
         mSelectedRow = -1;
         mSelectedColumn = -1;
         mSelectedRows = 0;
         mSelectedColumns = 0;
         mContiguous = false;
      }
      else
      {
         mRowCount = pTable.getRowCount();
         mColumnCount = pTable.getColumnCount();
         final int[] rows = pTable.getSelectedRows();
         final int[] columns = pTable.getSelectedColumns();
         mSelectedRows = rows.length;
         mSelectedColumns = columns.length;
         // getSelectedRows and getSelectedColumns return indices in ascending order, so index 0 is
         // the lowest.
         mSelectedRow = rows.length > 0 ? rows[0] : -1;
         mSelectedColumn = columns.length > 0 ? columns[0] : -1;
         // A run is gap-free when its span equals its count. Rows {2,3,4} span 4-2+1 = 3, which
         // equals 3 selected; rows {2,4} span 3 but only 2 are selected.
         mContiguous = rows.length > 0 && columns.length > 0
               && rows[rows.length - 1] - rows[0] + 1 == rows.length
               && columns[columns.length - 1] - columns[0] + 1 == columns.length;
      }
   }

   /**
    * Whether there is a table, even one without rows or columns (rows and columns can be added to it).
    */
   public boolean hasData()
   {
      return mHasTable;
   }

   /**
    * Whether at least one cell is selected.
    */
   public boolean hasSelection()
   {
      return mSelectedRows > 0 && mSelectedColumns > 0;
   }

   /**
    * Whether every cell is selected.
    */
   public boolean isFullTableSelected()
   {
      return isFullRowSelection() && isFullColumnSelection();
   }

   /**
    * Whether the selection consists of whole rows (all columns selected).
    */
   public boolean isFullRowSelection()
   {
      // With no columns hasSelection is false, so an empty table is never a full selection.
      return hasSelection() && mSelectedColumns == mColumnCount;
   }

   /**
    * Whether the selection consists of whole columns (all rows selected).
    */
   public boolean isFullColumnSelection()
   {
      return hasSelection() && mSelectedRows == mRowCount;
   }

   /**
    * Whether exactly one whole row is selected.
    */
   public boolean isSingleFullRowSelection()
   {
      return isFullRowSelection() && mSelectedRows == 1;
   }

   /**
    * Whether exactly one whole column is selected.
    */
   public boolean isSingleFullColumnSelection()
   {
      return isFullColumnSelection() && mSelectedColumns == 1;
   }

   /**
    * Whether exactly one cell is selected.
    */
   public boolean isSingleCellSelection()
   {
      // One selected row and one selected column already imply a selection.
      return mSelectedRows == 1 && mSelectedColumns == 1;
   }

   /**
    * Whether the selection is one gap-free block with as many rows as columns.
    */
   public boolean isSelectionSquare()
   {
      // A single cell counts as square (1 x 1).
      return mContiguous && mSelectedRows == mSelectedColumns;
   }

   /**
    * Returns the number of rows of the table.
    */
   public int getRowCount()
   {
      return mRowCount;
   }

   /**
    * Returns the number of columns of the table.
    */
   public int getColumnCount()
   {
      return mColumnCount;
   }

   /**
    * Returns the first selected row, or -1.
    */
   public int getSelectedRow()
   {
      return mSelectedRow;
   }

   /**
    * Returns the first selected column, or -1.
    */
   public int getSelectedColumn()
   {
      return mSelectedColumn;
   }

   /**
    * Returns the number of selected rows.
    */
   public int getSelectedRows()
   {
      return mSelectedRows;
   }

   /**
    * Returns the number of selected columns.
    */
   public int getSelectedColumns()
   {
      return mSelectedColumns;
   }
}
