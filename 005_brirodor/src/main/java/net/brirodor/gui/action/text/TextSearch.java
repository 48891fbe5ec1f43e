package net.brirodor.gui.action.text;

import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.GenericPanelDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.util.TextSearchParameterImpl;

/**
 * Search and replace shared by the find actions and EditReplaceAction, plus the dialog that asks
 * for the search parameters.
 */
final class TextSearch
{
   private TextSearch()
   {
   }

   /**
    * The pattern the parameters describe (plain text quoted unless regular expression), or null
    * when the search text is empty.
    */
   static Pattern patternOf(TextSearchParameterImpl pParams)
   {
      String lText = pParams.getSearchText();
      if (lText == null || lText.isEmpty())
      {
         return null;
      }
      int lFlags = pParams.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
      return Pattern.compile(pParams.isRegularExpression() ? lText : Pattern.quote(lText), lFlags);
   }

   /**
    * Next match {start, end} at or after pFrom (forward) or the last one starting before pFrom
    * (backward), wrapping around the text end; null if there is none.
    */
   static int[] find(CharSequence pText, int pFrom, boolean pForward, TextSearchParameterImpl pParams)
   {
      Pattern lPattern = patternOf(pParams);
      if (lPattern == null)
      {
         return null;
      }
      Matcher lMatcher = lPattern.matcher(pText);
      if (pForward)
      {
         if (lMatcher.find(Math.min(pFrom, pText.length())) || lMatcher.find(0))
         {
            return new int[] { lMatcher.start(), lMatcher.end() };
         }
         return null;
      }
      int[] lBefore = null;
      int[] lLast = null;
      while (lMatcher.find())
      {
         lLast = new int[] { lMatcher.start(), lMatcher.end() };
         if (lMatcher.start() < pFrom)
         {
            lBefore = lLast;
         }
      }
      return (lBefore != null) ? lBefore : lLast;
   }

   /**
    * Selects the next (or previous) match after (before) the selection; signals an error if
    * there is none. Returns whether a match was found.
    */
   static boolean findAndSelect(JTextComponent pTarget, TextSearchParameterImpl pParams, boolean pForward)
   {
      int lFrom = pForward ? pTarget.getSelectionEnd() : pTarget.getSelectionStart();
      int[] lMatch = find(pTarget.getText(), lFrom, pForward, pParams);
      if (lMatch == null)
      {
         UIManager.getLookAndFeel().provideErrorFeedback(pTarget);
         return false;
      }
      pTarget.select(lMatch[0], lMatch[1]);
      pTarget.getCaret().setSelectionVisible(true);
      pTarget.requestFocusInWindow();
      return true;
   }

   /**
    * Replaces every match in pText with the replacement text (with $n group references for regular
    * expressions); returns whether anything was replaced.
    */
   static boolean replaceAll(StringBuilder pText, TextSearchParameterImpl pParams)
   {
      Pattern lPattern = patternOf(pParams);
      if (lPattern == null)
      {
         return false;
      }
      Matcher lMatcher = lPattern.matcher(pText);
      if (!lMatcher.find())
      {
         return false;
      }
      String lReplace = (pParams.getReplaceText() == null) ? "" : pParams.getReplaceText();
      if (!pParams.isRegularExpression())
      {
         lReplace = Matcher.quoteReplacement(lReplace);
      }
      String lResult = lMatcher.replaceAll(lReplace);
      pText.replace(0, pText.length(), lResult);
      return true;
   }

   /**
    * Asks for the search text (and replacement) and the options in a dialog; on OK stores them in
    * pParams and returns true.
    */
   static boolean queryParameters(JTextComponent pTarget, TextSearchParameterImpl pParams,
      boolean pWithReplacement)
   {
      ComponentFactory lFactory = new ComponentFactory(TextSearch.class, pTarget);
      JTextField lSearch = new JTextField(pParams.getSearchText(), 30);
      JTextField lReplace = new JTextField(pParams.getReplaceText(), 30);
      JCheckBox lCase = new JCheckBox(lFactory.getResourceString("check.case", null),
         pParams.isCaseSensitive());
      JCheckBox lRegex = new JCheckBox(lFactory.getResourceString("check.regex", null),
         pParams.isRegularExpression());
      JPanel lPanel = pWithReplacement
         ? lFactory.createGridPanel(
            new Component[] { lFactory.createLabel("label.search", null),
               lFactory.createLabel("label.replace", null), new JLabel(), new JLabel() },
            new Component[] { lSearch, lReplace, lCase, lRegex }, false)
         : lFactory.createGridPanel(
            new Component[] { lFactory.createLabel("label.search", null), new JLabel(), new JLabel() },
            new Component[] { lSearch, lCase, lRegex }, false);
      lSearch.selectAll();
      GenericPanelDialog lDialog = new GenericPanelDialog(ModalDialog.getParentFrameOf(pTarget),
         lFactory.getResourceString(pWithReplacement ? "title.replace" : "title.find", null),
         lPanel);
      lDialog.setVisible(true);
      if (!lDialog.isValid())
      {
         return false;
      }
      pParams.setSearchText(lSearch.getText());
      if (pWithReplacement)
      {
         pParams.setReplaceText(lReplace.getText());
      }
      pParams.setCaseSensitive(lCase.isSelected());
      pParams.setRegularExpression(lRegex.isSelected());
      return true;
   }
}
