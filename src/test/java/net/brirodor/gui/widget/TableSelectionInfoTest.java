package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JTable;

import org.junit.Test;

public class TableSelectionInfoTest
{
   private static JTable table(int pRow0, int pRow1, int pCol0, int pCol1)
   {
      final JTable table = new JTable(4, 3);
      table.setCellSelectionEnabled(true);
      table.setRowSelectionInterval(pRow0, pRow1);
      table.setColumnSelectionInterval(pCol0, pCol1);
      return table;
   }

   @Test
   public void fullRowSelection()
   {
      final TableSelectionInfo info = new TableSelectionInfo(table(1, 1, 0, 2));
      assertTrue(info.isFullRowSelection());
      assertTrue(info.isSingleFullRowSelection());
      assertFalse(info.isFullColumnSelection());
      assertFalse(info.isFullTableSelected());
      assertEquals(1, info.getSelectedRow());
      assertEquals(1, info.getSelectedRows());
      assertEquals(3, info.getSelectedColumns());
   }

   @Test
   public void fullColumnSelection()
   {
      final TableSelectionInfo info = new TableSelectionInfo(table(0, 3, 1, 2));
      assertTrue(info.isFullColumnSelection());
      assertFalse(info.isSingleFullColumnSelection());
      assertFalse(info.isFullRowSelection());
      assertEquals(1, info.getSelectedColumn());
      assertEquals(2, info.getSelectedColumns());
   }

   @Test
   public void singleCellAndFullTable()
   {
      final TableSelectionInfo cell = new TableSelectionInfo(table(2, 2, 1, 1));
      assertTrue(cell.isSingleCellSelection());
      assertFalse(cell.isFullRowSelection() || cell.isFullColumnSelection());
      assertTrue(new TableSelectionInfo(table(0, 3, 0, 2)).isFullTableSelected());
   }

   @Test
   public void squareNeedsEqualSidesWithoutGaps()
   {
      assertTrue(new TableSelectionInfo(table(1, 2, 0, 1)).isSelectionSquare());
      assertFalse(new TableSelectionInfo(table(0, 2, 0, 1)).isSelectionSquare());
      final JTable gap = table(0, 0, 0, 0);
      gap.addRowSelectionInterval(2, 2);
      gap.addColumnSelectionInterval(1, 1);
      assertFalse(new TableSelectionInfo(gap).isSelectionSquare());
   }

   @Test
   public void emptyAndNullTable()
   {
      final TableSelectionInfo none = new TableSelectionInfo(null);
      assertFalse(none.hasData());
      assertFalse(none.hasSelection());
      assertEquals(0, none.getRowCount());
      final TableSelectionInfo unselected = new TableSelectionInfo(new JTable(2, 2));
      assertTrue(unselected.hasData());
      assertFalse(unselected.hasSelection());
      assertFalse(unselected.isFullRowSelection());
   }
}
