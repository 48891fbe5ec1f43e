package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.table.TableCellEditor;
import javax.swing.text.DefaultEditorKit;

/**
 * Cell editor with a text area: Enter ends the edit, Alt+Enter or Shift+Enter inserts a line break,
 * Escape cancels. A mouse edit starts with a double click.
 */
public abstract class MultiLineTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
   private static final long serialVersionUID = 1L;

   private final JTextArea mTextArea = new JTextArea();

   /**
    * Creates the editor and binds its keys.
    */
   public MultiLineTableCellEditor()
   {
      // No wrapping, so lines break only where the user inserts a break.
      mTextArea.setLineWrap(false);
      // Plain Enter is bound to end the edit instead of the text area's usual newline.
      mTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "stopEditing");
      // insertBreakAction is the text area's standard newline action, so Alt+Enter and Shift+Enter
      // still insert line breaks.
      mTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK), DefaultEditorKit.insertBreakAction);
      mTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), DefaultEditorKit.insertBreakAction);
      mTextArea.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelEditing");
      mTextArea.getActionMap().put("stopEditing", new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            stopCellEditing();
         }
      });
      mTextArea.getActionMap().put("cancelEditing", new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            cancelCellEditing();
         }
      });
   }

   /**
    * Returns the text the editor starts with for a cell value.
    */
   protected abstract String getStringFromCellValue(Object pValue);

   @Override
   public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pSelected, int pRow, int pColumn)
   {
      // Uses the table's font so the edited text matches the rendered cell.
      mTextArea.setFont(pTable.getFont());
      // One text area serves every cell, so its text is reset on each edit start.
      mTextArea.setText(getStringFromCellValue(pValue));
      return mTextArea;
   }

   /**
    * Returns the edited text.
    */
   @Override
   public Object getCellEditorValue()
   {
      // Always a String, whatever type the cell value had; the model's setValueAt receives this
      // String.
      return mTextArea.getText();
   }

   /**
    * Mouse edits need a double click; keys and programmatic starts are accepted.
    */
   @Override
   public boolean isCellEditable(EventObject pEvent)
   {
      // Non-mouse events pass, including a null event from a programmatic editCellAt. A single
      // mouse click does not start an edit.
      return !(pEvent instanceof MouseEvent) || ((MouseEvent) pEvent).getClickCount() >= 2;
   }
}
