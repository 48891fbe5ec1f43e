package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TableModelBaseTest
{
   /** 2 x 2 model whose cells are editable in column 1 only. */
   private static final class Model extends TableModelBase
   {
      private static final long serialVersionUID = 1L;

      final String[][] mCells = {{"a", "b"}, {"c", "d"}};

      Model()
      {
         super(new String[] {"first", "second"});
      }

      @Override
      public int getRowCount()
      {
         return 2;
      }

      @Override
      protected Object getValueAtSafePos(int pRow, int pColumn)
      {
         return mCells[pRow][pColumn];
      }

      @Override
      protected boolean isCellEditableAtSafePos(int pRow, int pColumn)
      {
         return pColumn == 1;
      }

      @Override
      protected void setValueAtSafePos(Object pValue, int pRow, int pColumn)
      {
         mCells[pRow][pColumn] = (String) pValue;
      }
   }

   @Test
   public void readsOnlyInsideTheTable()
   {
      final Model model = new Model();
      assertEquals("d", model.getValueAt(1, 1));
      assertNull(model.getValueAt(2, 0));
   }

   @Test
   public void editsNeedEditableModelAndSafePosition()
   {
      final Model model = new Model();
      assertFalse(model.isCellEditable(0, 1));
      model.setEditable(true);
      assertTrue(model.isCellEditable(0, 1));
      assertFalse(model.isCellEditable(0, 0));
      assertFalse(model.isCellEditable(5, 1));
      model.setValueAt("x", 0, 1);
      model.setValueAt("y", 3, 1);
      assertEquals("x", model.getValueAt(0, 1));
   }
}
