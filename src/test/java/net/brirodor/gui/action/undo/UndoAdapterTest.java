package net.brirodor.gui.action.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * UndoAdapter on a JTextArea: undo/redo and the modified mark.
 */
public class UndoAdapterTest
{
   @Test
   public void undoBackToTheMarkClearsModified()
   {
      JTextArea lArea = new JTextArea("abc");
      UndoAdapter lUndo = new UndoAdapter();
      lUndo.attachTo(lArea);
      lUndo.markAsUnmodified();
      assertFalse(lUndo.getUndoAction().isEnabled());

      lArea.append("d");
      assertTrue(lUndo.isModified());
      lUndo.getUndoAction().actionPerformed(new ActionEvent(lArea, 0, "undo"));
      assertEquals("abc", lArea.getText());
      assertFalse(lUndo.isModified());
      lUndo.getRedoAction().actionPerformed(new ActionEvent(lArea, 0, "redo"));
      assertEquals("abcd", lArea.getText());
      assertTrue(lUndo.isModified());

      lUndo.markAsUnmodified();
      lUndo.getUndoAction().actionPerformed(new ActionEvent(lArea, 0, "undo"));
      assertTrue(lUndo.isModified());
   }
}
