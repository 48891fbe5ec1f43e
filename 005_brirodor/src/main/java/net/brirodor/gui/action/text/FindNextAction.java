package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * Selects the next match of the current search after the selection, wrapping around at the end.
 */
public class FindNextAction extends SearchActionBase
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action; pParams holds the search set up by FindAction.
    */
   public FindNextAction(JTextComponent pTarget, TextSearchParameterImpl pParams)
   {
      super(false, pTarget, pParams);
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      // No dialog: uses whatever search mParams holds, as last set up by FindAction.
      TextSearch.findAndSelect(mTarget, mParams, true);
   }
}
