package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import net.brirodor.gui.DesktopAction;

/**
 * Copies the selection to the system clipboard.
 */
public class SelectionCopyAction extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final JTextComponent mTarget;

   /**
    * Creates the action for the given text component.
    */
   public SelectionCopyAction(JTextComponent pTarget)
   {
      super(false);
      mTarget = pTarget;
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      mTarget.copy();
   }
}
