package net.brirodor.gui.widget;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.HexFormat;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.util.Binary;
import net.brirodor.util.HexTool;

/**
 * Hex dump of a Binary: one row per 16 bytes with offset, hex bytes and printable characters.
 * When editable, the hex column of a row can be typed over (same number of bytes).
 */
public class BinaryHexTable extends JTable
{
   private static final long serialVersionUID = 1L;

   private static final int BYTES_PER_ROW = 16;

   private static final int COL_OFFSET = 0;

   private static final int COL_HEX = 1;

   private static final int COL_TEXT = 2;

   private final HexModel mModel = new HexModel();

   private Binary mData;

   private byte[] mBytes = new byte[0];

   private boolean mEditable = true;

   /**
    * Creates an empty hex table in a monospaced font with fixed column widths.
    */
   public BinaryHexTable()
   {
      super();
      setModel(mModel);
      setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
      setAutoResizeMode(AUTO_RESIZE_OFF);
      getTableHeader().setReorderingAllowed(false);
      final FontMetrics metrics = getFontMetrics(getFont());
      fixWidth(COL_OFFSET, metrics.stringWidth("00000000") + 8);
      fixWidth(COL_HEX, metrics.stringWidth("00 ") * BYTES_PER_ROW + 8);
      fixWidth(COL_TEXT, metrics.stringWidth("0") * BYTES_PER_ROW + 8);
   }

   /**
    * Allows or forbids typing over the hex column.
    */
   public void setEditable(boolean pEditable)
   {
      mEditable = pEditable;
   }

   /**
    * Shows the bytes of pData.
    */
   public void setData(Binary pData)
   {
      mData = pData;
      mBytes = pData.getBytes();
      mModel.fireTableDataChanged();
   }

   /**
    * Adds a context menu with "copy" (the selected rows, or all rows if none is selected).
    */
   public void addPopupCopyMenu()
   {
      final JPopupMenu menu = new JPopupMenu();
      menu.add(new AbstractAction(ComponentFactory.lookup(BinaryHexTable.class, "copy"))
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            if (getSelectedRowCount() == 0)
            {
               selectAll();
            }
            TransferHandler.getCopyAction().actionPerformed(new ActionEvent(BinaryHexTable.this, ActionEvent.ACTION_PERFORMED, "copy"));
         }
      });
      addMouseListener(new MousePopupTrigger(this)
      {
         @Override
         protected JPopupMenu handlePopup(MouseEvent pEvent)
         {
            return menu;
         }
      });
   }

   private void fixWidth(int pColumn, int pWidth)
   {
      final TableColumn column = getColumnModel().getColumn(pColumn);
      column.setMinWidth(pWidth);
      column.setMaxWidth(pWidth);
      column.setPreferredWidth(pWidth);
   }

   /**
    * Rows of 16 bytes; the hex column parses edits back into the bytes.
    */
   private final class HexModel extends AbstractTableModel
   {
      private static final long serialVersionUID = 1L;

      @Override
      public int getRowCount()
      {
         return (mBytes.length + BYTES_PER_ROW - 1) / BYTES_PER_ROW;
      }

      @Override
      public int getColumnCount()
      {
         return 3;
      }

      @Override
      public String getColumnName(int pColumn)
      {
         return ComponentFactory.lookup(BinaryHexTable.class, pColumn == COL_OFFSET ? "offset" : pColumn == COL_HEX ? "hex" : "text");
      }

      @Override
      public Object getValueAt(int pRow, int pColumn)
      {
         final int start = pRow * BYTES_PER_ROW;
         final int end = Math.min(mBytes.length, start + BYTES_PER_ROW);
         if (pColumn == COL_OFFSET)
         {
            return String.format("%08X", start);
         }
         final StringBuilder sb = new StringBuilder();
         for (int i = start; i < end; i++)
         {
            final int b = mBytes[i] & 0xFF;
            if (pColumn == COL_HEX)
            {
               sb.append(i > start ? " " : "").append(HexFormat.of().withUpperCase().toHexDigits((byte) b));
            }
            else
            {
               sb.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
            }
         }
         return sb.toString();
      }

      @Override
      public boolean isCellEditable(int pRow, int pColumn)
      {
         return mEditable && pColumn == COL_HEX;
      }

      /**
       * Writes the typed hex bytes into the row; text of another length or no hex is ignored.
       */
      @Override
      public void setValueAt(Object pValue, int pRow, int pColumn)
      {
         final byte[] row;
         try
         {
            row = HexTool.decode(String.valueOf(pValue));
         }
         catch (IllegalArgumentException e)
         {
            return;
         }
         final int start = pRow * BYTES_PER_ROW;
         if (row.length == Math.min(mBytes.length, start + BYTES_PER_ROW) - start)
         {
            System.arraycopy(row, 0, mBytes, start, row.length);
            mData.setBytes(mBytes.clone());
            fireTableRowsUpdated(pRow, pRow);
         }
      }
   }
}
