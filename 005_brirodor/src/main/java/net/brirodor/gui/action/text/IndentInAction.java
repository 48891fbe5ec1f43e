package net.brirodor.gui.action.text;

import javax.swing.text.JTextComponent;

/**
 * Indents the selected lines (or the caret line) by one tab.
 */
public class IndentInAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public IndentInAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      // Walks backwards so that each insertion leaves the earlier positions valid; a line starts
      // at 0 or after '\n'. "a\nb" becomes "\ta\n\tb".
      for (int i = pText.length(); i >= 0; i--)
      {
         if (i == 0 || pText.charAt(i - 1) == '\n')
         {
            pText.insert(i, '\t');
         }
      }
      return true;
   }

   @Override
   boolean isActOnWholeLines()
   {
      return true;
   }
}
