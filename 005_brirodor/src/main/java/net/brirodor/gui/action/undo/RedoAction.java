package net.brirodor.gui.action.undo;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

/**
 * Repeats the last edit taken back by its UndoAdapter. Enabled only while there is something to redo.
 */
public class RedoAction extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final UndoAdapter mAdapter;

   /**
    * Created by the UndoAdapter it works on.
    */
   RedoAction(UndoAdapter pAdapter)
   {
      super(false);
      mAdapter = pAdapter;
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      mAdapter.redo();
   }
}
