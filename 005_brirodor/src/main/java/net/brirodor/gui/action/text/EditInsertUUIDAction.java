package net.brirodor.gui.action.text;

import java.util.UUID;

import javax.swing.text.JTextComponent;

/**
 * Inserts a new random UUID at the caret, replacing the selection if there is one.
 */
public class EditInsertUUIDAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public EditInsertUUIDAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      pText.replace(0, pText.length(), UUID.randomUUID().toString());
      return true;
   }

   /**
    * With no selection the action gets an empty text at the caret, so the UUID is inserted there
    * and the caret ends after it.
    */
   @Override
   protected boolean isActOnFullTextIfNothingSelected()
   {
      return false;
   }
}
