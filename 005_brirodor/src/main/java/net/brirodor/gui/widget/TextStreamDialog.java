package net.brirodor.gui.widget;

import java.awt.Font;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog showing a text in a monospaced text area with OK/Cancel; the dialog size is kept in the
 * dialog settings under the settings key.
 */
public class TextStreamDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JTextArea mArea;

   /**
    * Shows pText, editable or not, in a modal or modeless dialog.
    */
   public TextStreamDialog(Frame pOwner, String pText, String pTitle, boolean pEditable, boolean pModal,
      String pSettingsKey)
   {
      super(pOwner, pModal);
      setTitle(pTitle);
      mArea = new JTextArea(pText, 25, 80);
      // Keeps the default size, only the family changes.
      mArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, mArea.getFont().getSize()));
      mArea.setEditable(pEditable);
      // Caret at the start, so the view opens at the first line.
      mArea.setCaretPosition(0);
      layoutWithOkCancel(new JScrollPane(mArea), pOwner);
      rememberSize(TextStreamDialog.class, pSettingsKey);
      setupSizeAndPosition(pOwner);
   }

   /**
    * Called when OK is pressed; false keeps the dialog open. Accepts by default.
    */
   protected boolean confirmContents()
   {
      return true;
   }

   /**
    * The text area holding the contents.
    */
   protected JTextArea getContentsTextArea()
   {
      return mArea;
   }

   /**
    * The current text.
    */
   public String getText()
   {
      return mArea.getText();
   }

   /**
    * True if the dialog was closed with OK.
    */
   public boolean isConfirmed()
   {
      return isValid();
   }

   /**
    * Package-private hook from ModalDialog, passed to the protected method so subclasses in other
    * packages can veto OK.
    */
   @Override
   boolean confirm()
   {
      return confirmContents();
   }
}
