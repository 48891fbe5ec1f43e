package net.brirodor.gui.widget;

import javax.swing.JTable;

/**
 * Table meant for multi-line cell editors: typing into a cell gives the focus to the editor, so
 * the editor (a text area) gets the keys.
 */
public class MultiLineEditableTable extends JTable
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates an empty table.
    */
   public MultiLineEditableTable()
   {
      super();
      // Without this the table keeps the focus while editing, and the editor's Enter and Escape
      // bindings never get the keys.
      setSurrendersFocusOnKeystroke(true);
   }
}
