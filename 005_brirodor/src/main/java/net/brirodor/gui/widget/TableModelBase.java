package net.brirodor.gui.widget;

import javax.swing.table.AbstractTableModel;

/**
 * Table model with fixed column names that checks row and column before handing on to the
 * ...AtSafePos methods; cells are editable only after setEditable(true).
 */
public abstract class TableModelBase extends AbstractTableModel
{
   private static final long serialVersionUID = 1L;

   private final String[] mColumnNames;

   private boolean mEditable;

   /**
    * Creates a model with one column per name.
    */
   protected TableModelBase(String[] pColumnNames)
   {
      // Copied, so later changes to the caller's array do not rename columns.
      mColumnNames = pColumnNames.clone();
   }

   /**
    * Returns the resource text of pKey from the bundle of pOwner, or the key.
    */
   protected static String getString(Class<?> pOwner, String pKey)
   {
      return ComponentFactory.lookup(pOwner, pKey);
   }

   /**
    * Allows (true) or forbids (false) editing of the cells that isCellEditableAtSafePos accepts.
    */
   public void setEditable(boolean pEditable)
   {
      mEditable = pEditable;
   }

   @Override
   public int getColumnCount()
   {
      return mColumnNames.length;
   }

   @Override
   public String getColumnName(int pColumn)
   {
      return mColumnNames[pColumn];
   }

   /**
    * Returns the cell value, or null for a position outside the table.
    */
   @Override
   public Object getValueAt(int pRow, int pColumn)
   {
      // Out-of-range positions give null instead of reaching the subclass; for example, row 5 of a
      // 5-row table.
      return isSafePos(pRow, pColumn) ? getValueAtSafePos(pRow, pColumn) : null;
   }

   /**
    * True if the model is editable, the position lies inside the table and the subclass allows it.
    */
   @Override
   public boolean isCellEditable(int pRow, int pColumn)
   {
      // mEditable is false until setEditable(true), so no cell is editable by default.
      return mEditable && isSafePos(pRow, pColumn) && isCellEditableAtSafePos(pRow, pColumn);
   }

   /**
    * Hands the value on for a position inside the table; other positions are ignored.
    */
   @Override
   public void setValueAt(Object pValue, int pRow, int pColumn)
   {
      // Writes outside the table are dropped without notice.
      if (isSafePos(pRow, pColumn))
      {
         setValueAtSafePos(pValue, pRow, pColumn);
      }
   }

   /**
    * Returns the value of a cell known to lie inside the table.
    */
   protected abstract Object getValueAtSafePos(int pRow, int pColumn);

   /**
    * Whether a cell inside the table may be edited; false unless overridden.
    */
   protected boolean isCellEditableAtSafePos(int pRow, int pColumn)
   {
      return false;
   }

   /**
    * Stores a value into a cell inside the table; does nothing unless overridden.
    */
   protected void setValueAtSafePos(Object pValue, int pRow, int pColumn)
   {
   }

   /**
    * Whether the column shows right-aligned values (numbers); false unless overridden.
    */
   protected boolean isColumnRightAligned(int pColumn)
   {
      return false;
   }

   private boolean isSafePos(int pRow, int pColumn)
   {
      // getRowCount() is asked on every call, so a row removed since the last call is caught.
      return pRow >= 0 && pRow < getRowCount() && pColumn >= 0 && pColumn < getColumnCount();
   }
}
