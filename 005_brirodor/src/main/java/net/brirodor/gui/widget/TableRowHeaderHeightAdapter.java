package net.brirodor.gui.widget;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;

/**
 * Mouse (and motion) listener for a row header: dragging the lower border of a row changes the
 * height of that row in the header and in the main table; the listener hears the final height.
 */
public class TableRowHeaderHeightAdapter extends MouseInputAdapter
{
   /**
    * Pixels within this distance above or below a row's lower edge count as grabbing that edge.
    */
   private static final int BORDER = 3;

   /**
    * Floor for a dragged height; JTable.setRowHeight rejects heights of zero or less with an
    * IllegalArgumentException.
    */
   private static final int MIN_HEIGHT = 4;

   private final JTable mTable;

   private final JTable mRowHeader;

   private final TableRowHeightChangeListener mListener;

   /**
    * -1 while no drag is in progress, otherwise the row being resized.
    */
   private int mRow = -1;

   private int mStartY;

   private int mStartHeight;

   /**
    * Creates the adapter; add it as mouse and mouse motion listener to pRowHeader.
    */
   public TableRowHeaderHeightAdapter(JTable pTable, JTable pRowHeader, TableRowHeightChangeListener pListener)
   {
      mTable = pTable;
      mRowHeader = pRowHeader;
      mListener = pListener;
   }

   @Override
   public void mouseMoved(MouseEvent pEvent)
   {
      mRowHeader.setCursor(Cursor.getPredefinedCursor(rowAboveBorder(pEvent) >= 0 ? Cursor.S_RESIZE_CURSOR : Cursor.DEFAULT_CURSOR));
   }

   @Override
   public void mousePressed(MouseEvent pEvent)
   {
      // A press away from any border leaves mRow at -1, so drag and release ignore the gesture.
      mRow = rowAboveBorder(pEvent);
      if (mRow >= 0)
      {
         mStartY = pEvent.getY();
         mStartHeight = mRowHeader.getRowHeight(mRow);
      }
   }

   @Override
   public void mouseDragged(MouseEvent pEvent)
   {
      if (mRow >= 0)
      {
         // Measured from the press, not step by step, so moves do not add up errors. Example:
         // start height 16 at y 40; at y 30 the row is 6 high, and at y 25 it is clamped to 4.
         final int height = Math.max(MIN_HEIGHT, mStartHeight + pEvent.getY() - mStartY);
         // Both tables get the same height so each number stays level with its row.
         mRowHeader.setRowHeight(mRow, height);
         mTable.setRowHeight(mRow, height);
      }
   }

   @Override
   public void mouseReleased(MouseEvent pEvent)
   {
      if (mRow >= 0)
      {
         final int height = mRowHeader.getRowHeight(mRow);
         // A drag that ends at the starting height is not reported.
         if (height != mStartHeight)
         {
            mListener.rowHeightChanged(mTable, mRow, height);
         }
         // Ends the drag; later moves without a press are ignored.
         mRow = -1;
      }
   }

   /**
    * Returns the row whose lower border is at the mouse, or -1.
    */
   private int rowAboveBorder(MouseEvent pEvent)
   {
      final int row = mRowHeader.rowAtPoint(pEvent.getPoint());
      if (row < 0)
      {
         return -1;
      }
      final Rectangle cell = mRowHeader.getCellRect(row, 0, true);
      if (pEvent.getY() >= cell.y + cell.height - BORDER)
      {
         return row;
      }
      // The top band of a row is the lower border of the row above. In row 0 this gives -1, so the
      // table's top edge cannot be dragged.
      return pEvent.getY() < cell.y + BORDER ? row - 1 : -1;
   }
}
