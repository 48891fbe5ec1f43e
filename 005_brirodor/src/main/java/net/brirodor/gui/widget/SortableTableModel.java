package net.brirodor.gui.widget;

/**
 * Table model that sorts its rows by one column at a time.
 */
public interface SortableTableModel
{
   /**
    * Returns the model index of the sorted column, or -1 if none.
    */
   int getSortColumn();

   /**
    * Sorts by the column; the sorted column again reverses the direction.
    */
   void sortColumn(int pColumn);

   /**
    * Whether the rows are sorted by this column.
    */
   boolean isColumnSorted(int pColumn);

   /**
    * Whether the rows are sorted by this column in ascending order.
    */
   boolean isColumnSortedAscending(int pColumn);
}
