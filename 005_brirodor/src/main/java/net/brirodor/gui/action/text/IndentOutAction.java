package net.brirodor.gui.action.text;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Removes one level of indentation from the selected lines (or the caret line): a leading tab, or
 * up to one tab width of leading spaces.
 */
public class IndentOutAction extends EditAction
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the action for the given text component.
    */
   public IndentOutAction(JTextComponent pTarget)
   {
      super(false, pTarget);
   }

   @Override
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
   {
      JTextComponent lTarget = getTextComponent();
      // The tab width comes from a JTextArea; any other component counts 8 spaces.
      int lTabSize = (lTarget instanceof JTextArea) ? ((JTextArea) lTarget).getTabSize() : 8;
      boolean lbChanged = false;
      // Walks backwards so that deletions leave the earlier positions valid.
      for (int i = pText.length(); i >= 0; i--)
      {
         if (i == 0 || pText.charAt(i - 1) == '\n')
         {
            int lEnd = i;
            // A leading tab is removed alone; otherwise at most one tab width of spaces, so six
            // spaces with a width of 4 leave two.
            if (lEnd < pText.length() && pText.charAt(lEnd) == '\t')
            {
               lEnd++;
            }
            else
            {
               while (lEnd < pText.length() && lEnd - i < lTabSize && pText.charAt(lEnd) == ' ')
               {
                  lEnd++;
               }
            }
            // Stays false when no line had indentation, so the document is left untouched.
            lbChanged |= lEnd > i;
            pText.delete(i, lEnd);
         }
      }
      return lbChanged;
   }

   @Override
   boolean isActOnWholeLines()
   {
      return true;
   }
}
