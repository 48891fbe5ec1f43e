package net.brirodor.gui.action.text;

import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * Asks for search text, replacement and options, then replaces every match in the selection, or in
 * the whole text when nothing is selected.
 */
public class EditReplaceAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   private final TextSearchParameterImpl mParams;

   /**
    * Creates the action; pParams is shared with the find actions.
    */
   public EditReplaceAction(JTextComponent pTarget, TextSearchParameterImpl pParams)
   {
      super(true, pTarget);
      mParams = pParams;
   }

   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      // A cancelled dialog returns false, so the document stays unchanged.
      if (!TextSearch.queryParameters(getTextComponent(), mParams, true))
      {
         return false;
      }
      if (replaceIn(pText))
      {
         return true;
      }
      // No match: error feedback from the look and feel, and the text is left as it was.
      UIManager.getLookAndFeel().provideErrorFeedback(getTextComponent());
      return false;
   }

   /**
    * Replaces all matches of the current parameters in pText; false if there was none.
    */
   boolean replaceIn(StringBuilder pText)
   {
      return TextSearch.replaceAll(pText, mParams);
   }
}
