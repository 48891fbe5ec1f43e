/*
 * Tests the text actions on a JTextArea by calling actionPerformed directly, so they run headless
 * and no dialog opens. Find next and find previous share one TextSearchParameterImpl, which
 * carries the search text, case sensitivity and regular expression flag. EditReplaceAction is
 * tested through replaceIn on a StringBuilder. The encoding, decoding and indent actions work on
 * the selection, or on the whole text when nothing is selected.
 */
package net.brirodor.gui.action.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTextArea;

import org.junit.Test;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * Text actions on a JTextArea, run headless without dialogs.
 */
public class TextActionsTest
{
   private static void run(Action pAction, JTextArea pArea)
   {
      // The text area is the event source, as it would be for a menu or key binding.
      pAction.actionPerformed(new ActionEvent(pArea, ActionEvent.ACTION_PERFORMED, "test"));
   }

   /**
    * Leaves the replace text unset; only the replace test sets one.
    */
   private static TextSearchParameterImpl search(String pText, boolean pCase, boolean pRegex)
   {
      TextSearchParameterImpl lParams = new TextSearchParameterImpl();
      lParams.setSearchText(pText);
      lParams.setCaseSensitive(pCase);
      lParams.setRegularExpression(pRegex);
      return lParams;
   }

   private static String selection(JTextArea pArea)
   {
      // Gives the selection as "start-end", so one assertion checks both ends.
      return pArea.getSelectionStart() + "-" + pArea.getSelectionEnd();
   }

   @Test
   public void findNextAndPrevSelectMatchesAndWrapAround()
   {
      JTextArea lArea = new JTextArea("abc foo def FOO");
      TextSearchParameterImpl lParams = search("foo", false, false);
      FindNextAction lNext = new FindNextAction(lArea, lParams);
      run(lNext, lArea);
      // A case-insensitive "foo" in "abc foo def FOO" first matches at offsets 4 to 7.
      assertEquals("4-7", selection(lArea));
      run(lNext, lArea);
      assertEquals("12-15", selection(lArea));
      // Nothing matches after offset 15, so the search wraps to the start and selects 4-7 again.
      run(lNext, lArea);
      assertEquals("4-7", selection(lArea));
      // Nothing matches before offset 4, so the backward search wraps to the end and selects
      // 12-15.
      run(new FindPrevAction(lArea, lParams), lArea);
      assertEquals("12-15", selection(lArea));
   }

   @Test
   public void findHonoursCaseAndRegularExpressions()
   {
      JTextArea lArea = new JTextArea("abc foo def FOO");
      // Case sensitive, so the lower-case "foo" at offset 4 is skipped.
      run(new FindNextAction(lArea, search("FOO", true, false)), lArea);
      assertEquals("12-15", selection(lArea));

      // Resets the caret so the next search starts at offset 0.
      lArea.setCaretPosition(0);
      // With regular expressions off, the dot is a literal character, so "f.o" does not match
      // "foo".
      run(new FindNextAction(lArea, search("f.o", false, false)), lArea);
      assertEquals("no plain-text match leaves the caret", "0-0", selection(lArea));
      // With regular expressions on, "d.f" matches "def" at offsets 8 to 11.
      run(new FindNextAction(lArea, search("d.f", false, true)), lArea);
      assertEquals("8-11", selection(lArea));
   }

   @Test
   public void replaceChangesEveryMatch()
   {
      TextSearchParameterImpl lParams = search("a.c", false, false);
      // Plain mode inserts "$x" literally instead of reading it as a group reference.
      lParams.setReplaceText("$x");
      EditReplaceAction lAction = new EditReplaceAction(new JTextArea(), lParams);
      StringBuilder lText = new StringBuilder("abc A.C a.c");
      // The literal "a.c" without case matches "A.C" and "a.c" but not "abc"; true means at least
      // one replacement was made.
      assertTrue(lAction.replaceIn(lText));
      assertEquals("abc $x $x", lText.toString());

      lParams.setRegularExpression(true);
      lParams.setCaseSensitive(true);
      // In regular expression mode, $1 and $2 refer to the captured groups, so each pair is
      // swapped.
      lParams.setSearchText("(\\w)=(\\w)");
      lParams.setReplaceText("$2=$1");
      lText = new StringBuilder("a=b C=d");
      assertTrue(lAction.replaceIn(lText));
      assertEquals("b=a d=C", lText.toString());

      lParams.setSearchText("zzz");
      // With no match, replaceIn returns false and leaves the text unchanged.
      assertFalse(lAction.replaceIn(lText));
   }

   @Test
   public void base64EncodesAndDecodesTheSelection()
   {
      JTextArea lArea = new JTextArea("xx h\u00e9llo yy");
      lArea.select(3, 8);
      run(new EditBase64EncodeAction(lArea), lArea);
      // The encoded text replaces the selection and stays selected, so the selection grows to
      // 3-11, its eight characters.
      assertEquals("xx aMOpbGxv yy", lArea.getText());
      assertEquals("3-11", selection(lArea));
      // Decoding the selected text restores the original word and selects it again at 3-8.
      run(new EditBase64DecodeAction(lArea), lArea);
      assertEquals("xx h\u00e9llo yy", lArea.getText());
      assertEquals("3-8", selection(lArea));
   }

   @Test
   public void hexEncodesAndDecodesTheWholeTextWhenNothingIsSelected()
   {
      JTextArea lArea = new JTextArea("Hi!");
      // With nothing selected the whole text is encoded: three characters become six hex digits.
      run(new EditHexEncodeAction(lArea), lArea);
      assertEquals("486921", lArea.getText());
      // Spaces and line breaks between the hex digits are skipped when decoding.
      lArea.setText("48 69\n21");
      run(new EditHexDecodeAction(lArea), lArea);
      assertEquals("Hi!", lArea.getText());
      lArea.setText("SGkh");
      // Base64 is decoded and shown as hex, and the next action turns the hex back into the same
      // Base64.
      run(new EditBase64DecodeHexAction(lArea), lArea);
      assertEquals("486921", lArea.getText());
      run(new EditHexDecodeBase64Action(lArea), lArea);
      assertEquals("SGkh", lArea.getText());
   }

   @Test
   public void indentWorksOnWholeSelectedLines()
   {
      JTextArea lArea = new JTextArea("one\ntwo\nthree");
      // The selection 1-5 covers only parts of "one" and "two", yet both whole lines get a tab and
      // "three" is left as it is.
      lArea.select(1, 5);
      run(new IndentInAction(lArea), lArea);
      assertEquals("\tone\n\ttwo\nthree", lArea.getText());
      lArea.setText("\tone\n    two\n  three");
      lArea.select(0, lArea.getText().length());
      // The leading tab, the four spaces and the two spaces are all removed, one level from each
      // line.
      run(new IndentOutAction(lArea), lArea);
      assertEquals("one\ntwo\nthree", lArea.getText());
   }
}
