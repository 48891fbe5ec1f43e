package net.brirodor.gui.action.text;

import javax.swing.text.JTextComponent;

/**
 * Replaces Base64 text with the UTF-8 text it encodes. Works on the selection, or on the whole text when nothing is selected.
 */
public class EditBase64DecodeAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public EditBase64DecodeAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   /**
    * Always returns true, so the range (the whole document when nothing is selected) is replaced
    * with the decoded text.
    */
   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      String lResult = TextCodec.textOf(TextCodec.decodeBase64(pText));
      pText.replace(0, pText.length(), lResult);
      return true;
   }
}
