package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * Selects the previous match of the current search before the selection, wrapping around at the start.
 */
public class FindPrevAction extends SearchActionBase
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action; pParams holds the search set up by FindAction.
    */
   public FindPrevAction(JTextComponent pTarget, TextSearchParameterImpl pParams)
   {
      super(false, pTarget, pParams);
   }

   @Override
   protected void performAction(ActionEvent pEvent)
   {
      // Same as FindNextAction, but with the search direction flag set to false.
      TextSearch.findAndSelect(mTarget, mParams, false);
   }
}
