package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * Asks for the search text and options, then selects the next match after the selection.
 */
public class FindAction extends SearchActionBase
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action; pParams is shared with FindNextAction and FindPrevAction.
    */
   public FindAction(JTextComponent pTarget, TextSearchParameterImpl pParams)
   {
      super(true, pTarget, pParams);
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      // Searches only when the dialog is confirmed, then makes the same forward search as
      // FindNextAction.
      if (TextSearch.queryParameters(mTarget, mParams, false))
      {
         TextSearch.findAndSelect(mTarget, mParams, true);
      }
   }
}
