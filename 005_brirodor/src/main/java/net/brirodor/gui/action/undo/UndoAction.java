package net.brirodor.gui.action.undo;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;

/**
 * Takes back the last edit recorded by its UndoAdapter. Enabled only while there is something to undo.
 */
public class UndoAction extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final UndoAdapter mAdapter;

   /**
    * Created by the UndoAdapter it works on.
    */
   UndoAction(UndoAdapter pAdapter)
   {
      super(false);
      mAdapter = pAdapter;
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      mAdapter.undo();
   }
}
