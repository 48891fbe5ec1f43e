package net.brirodor.gui.action.text;

import javax.swing.text.JTextComponent;

/**
 * Replaces the text with the hex form of its UTF-8 bytes. Works on the selection, or on the whole text when nothing is selected.
 */
public class EditHexEncodeAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public EditHexEncodeAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   /**
    * Always returns true, so the range (the whole document when nothing is selected) is replaced
    * with the hex form of its bytes.
    */
   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      String lResult = TextCodec.encodeHex(TextCodec.bytesOf(pText));
      pText.replace(0, pText.length(), lResult);
      return true;
   }
}
