package net.brirodor.gui.action.text;

import java.awt.event.ActionEvent;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.util.lang.Message;

/**
 * Base of the actions that rewrite text in a text component: the selection (or the whole text when
 * nothing is selected) is handed to performEdit, and the range is replaced if it returns true.
 */
public abstract class EditAction extends DesktopAction
{
   private static final long serialVersionUID = 1L;

   private final JTextComponent mTarget;

   /**
    * Set before the 5-argument performEdit is called; its default clears it, so it stays true only
    * when a subclass overrides that form.
    */
   private boolean mOffsetsTaken;

   /**
    * Creates the action for the given text component; names and texts come from the bundle of the
    * concrete class.
    */
   protected EditAction(boolean pOpensDialog, JTextComponent pTarget)
   {
      super(pOpensDialog);
      mTarget = pTarget;
   }

   /**
    * Edits the text in place; true replaces the range with the new text. pSelectionExists tells
    * whether the text is the user's selection. The default changes nothing.
    */
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pCaret)
      throws Exception
   {
      return false;
   }

   /**
    * Like the 3-argument form, with the document offsets of the edited range (equal when nothing is
    * selected and the action does not take the full text; (0, 0) then stands for the whole text,
    * which the result replaces); calls the 3-argument form.
    */
   protected boolean performEdit(StringBuilder pText, boolean pSelectionExists, int pSel0, int pSel1,
      int pCaret) throws Exception
   {
      // Marks that the 5-argument form was not overridden, so the (0, 0) rule in performAction
      // does not apply.
      mOffsetsTaken = false;
      return performEdit(pText, pSelectionExists, pCaret);
   }

   /**
    * True (the default) lets the action work on the whole text when nothing is selected; false
    * hands it an empty text at the caret, whose result is inserted there.
    */
   protected boolean isActOnFullTextIfNothingSelected()
   {
      return true;
   }

   /**
    * True widens the edited range to whole lines (indenting); false by default.
    */
   boolean isActOnWholeLines()
   {
      return false;
   }

   /**
    * The text component this action edits.
    */
   final JTextComponent getTextComponent()
   {
      return mTarget;
   }

   /**
    * Text of the given key from the bundle of this action's class (or its superclasses).
    */
   protected String getResourceString(String pKey)
   {
      return getResourceString(getClass(), pKey);
   }

   /**
    * Text of the given key from the bundle of pOwner or its superclasses; the key itself if missing.
    */
   protected String getResourceString(Class<?> pOwner, String pKey)
   {
      return new ComponentFactory(pOwner, mTarget).getResourceString(pKey, null);
   }

   /**
    * Message pattern of the given key from the bundle of this action's class.
    */
   protected Message getMessage(String pKey)
   {
      return getMessage(getClass(), pKey);
   }

   /**
    * Message pattern of the given key from the bundle of pOwner.
    */
   protected Message getMessage(Class<?> pOwner, String pKey)
   {
      return new Message(pOwner, pKey);
   }

   /**
    * Takes the selection, the whole text or the lines to edit, lets performEdit change it and puts
    * the result back, selecting it if there was a selection.
    */
   @Override
   protected void performAction(ActionEvent pEvent) throws Exception
   {
      JTextComponent lTarget = mTarget;
      Document lDoc = lTarget.getDocument();
      int lCaret = lTarget.getCaretPosition();
      int lSel0 = lTarget.getSelectionStart();
      int lSel1 = lTarget.getSelectionEnd();
      // An empty selection gives equal start and end, which counts as no selection.
      boolean lbSelection = lSel0 != lSel1;
      int lStart = lSel0;
      int lEnd = lSel1;
      if (isActOnWholeLines())
      {
         Element lRoot = lDoc.getDefaultRootElement();
         // a selection ending at the start of a line leaves that line out
         int lLastPos = lbSelection ? lEnd - 1 : lEnd;
         lStart = lRoot.getElement(lRoot.getElementIndex(lStart)).getStartOffset();
         lEnd = Math.min(lRoot.getElement(lRoot.getElementIndex(lLastPos)).getEndOffset() - 1,
            lDoc.getLength());
      }
      else if (!lbSelection && isActOnFullTextIfNothingSelected())
      {
         // No selection and full-text mode: the range is the whole document, and the caret stays
         // where it was.
         lStart = 0;
         lEnd = lDoc.getLength();
      }
      StringBuilder lText = new StringBuilder(lDoc.getText(lStart, lEnd - lStart));
      mOffsetsTaken = true;
      // False leaves the document and the selection untouched.
      if (!performEdit(lText, lbSelection, lStart, lEnd, lCaret))
      {
         return;
      }
      // Only for a 5-argument override with no selection and an empty range at offset 0: the
      // result replaces the whole document, as that method's comment says.
      if (mOffsetsTaken && !lbSelection && lEnd == 0)
      {
         lEnd = lDoc.getLength();
      }
      // AbstractDocument.replace makes one replace call, which also passes through its
      // DocumentFilter; other documents get a remove followed by an insert.
      if (lDoc instanceof AbstractDocument)
      {
         ((AbstractDocument) lDoc).replace(lStart, lEnd - lStart, lText.toString(), null);
      }
      else
      {
         lDoc.remove(lStart, lEnd - lStart);
         lDoc.insertString(lStart, lText.toString(), null);
      }
      int lNewEnd = lStart + lText.length();
      if (lbSelection)
      {
         lTarget.select(lStart, lNewEnd);
      }
      else if (isActOnWholeLines())
      {
         // The caret moves by the change in length and is kept inside the new range. E.g. range
         // 10..20, caret 15, text grown by 2: caret 17.
         lTarget.setCaretPosition(Math.max(lStart, Math.min(lNewEnd, lCaret + lNewEnd - lEnd)));
      }
      else if (isActOnFullTextIfNothingSelected())
      {
         // The caret stays in place unless the text shrank below it.
         lTarget.setCaretPosition(Math.min(lCaret, lNewEnd));
      }
      else
      {
         // Text inserted at the caret leaves the caret just after it.
         lTarget.setCaretPosition(lNewEnd);
      }
   }
}
