package net.brirodor.gui.action.text;

import javax.swing.text.JTextComponent;

/**
 * Replaces hex text with the Base64 form of the bytes it encodes. Works on the selection, or on the whole text when nothing is selected.
 */
public class EditHexDecodeBase64Action extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public EditHexDecodeBase64Action(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   /**
    * Always returns true, so the range (the whole document when nothing is selected) is replaced
    * with the Base64 form of the decoded bytes.
    */
   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      String lResult = TextCodec.encodeBase64(TextCodec.decodeHex(pText));
      pText.replace(0, pText.length(), lResult);
      return true;
   }
}
