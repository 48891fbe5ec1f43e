package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import net.brirodor.gui.DesktopAction;

/**
 * Replaces the selection with the text on the system clipboard.
 */
public class SelectionPasteAction extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final JTextComponent mTarget;

   /**
    * Creates the action for the given text component.
    */
   public SelectionPasteAction(JTextComponent pTarget)
   {
      super(false);
      mTarget = pTarget;
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      mTarget.paste();
   }
}
