/*
 * Shows the caret's column, counted from 1, as a small corner label, refreshed by a caret listener
 * on every caret move and once at construction.
 */
package net.brirodor.gui.widget;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;

/**
 * Small label for a scroll-pane corner that shows the caret's column (from 1) in a text area.
 */
public class TextComponentColumnTracker extends JLabel
{
   private static final long serialVersionUID = 1L;

   private final JTextArea mTextArea;

   /**
    * Creates the tracker for pTextArea.
    */
   public TextComponentColumnTracker(JTextArea pTextArea)
   {
      mTextArea = pTextArea;
      setHorizontalAlignment(SwingConstants.CENTER);
      setFont(getFont().deriveFont(Font.PLAIN, getFont().getSize2D() - 2));
      setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
      pTextArea.addCaretListener(pEvent -> updateColumn());
      updateColumn();
   }

   private void updateColumn()
   {
      try
      {
         final int caret = mTextArea.getCaretPosition();
         // Offset within the line plus 1: caret 14 on a line starting at offset 10 shows 5.
         setText(String.valueOf(caret - mTextArea.getLineStartOffset(mTextArea.getLineOfOffset(caret)) + 1));
      }
      catch (BadLocationException e)
      {
         // An offset the text area cannot place leaves the label empty.
         setText("");
      }
   }
}
