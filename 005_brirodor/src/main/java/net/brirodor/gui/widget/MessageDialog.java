package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Frame;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Static message and confirmation boxes (JOptionPane underneath) with int codes for buttons, kinds
 * and answers. "&&" in a text stands for a single "&".
 */
public class MessageDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   /** Answer: the box was closed without a button. */
   public static final int ANSWER_NONE = 0;
   /** Answer: OK. */
   public static final int ANSWER_OK = 1;
   /** Answer: No. */
   public static final int ANSWER_NO = 2;
   /** Answer: Yes. */
   public static final int ANSWER_YES = 3;

   /** Buttons: OK only. */
   public static final int BUTTONS_OK = 1;
   /** Buttons: Yes and No. */
   public static final int BUTTONS_YES_NO = 20;

   /** Kind: information. */
   public static final int KIND_INFORMATION = 1;
   /** Kind: warning. */
   public static final int KIND_WARNING = 2;
   /** Kind: error. */
   public static final int KIND_ERROR = 4;
   /** Kind: question. */
   public static final int KIND_QUESTION = 16;

   private MessageDialog()
   {
      // Only the static methods are used; the constructor is private.
      super((Frame) null);
   }

   /**
    * Asks pMessage with the given buttons (BUTTONS_*) and kind (KIND_*); returns an ANSWER_*.
    */
   public static int showConfirmationMessage(Component pParent, String pMessage, String pTitle,
      int pButtons, int pKind)
   {
      return showConfirmationMessage(pParent, pMessage, pTitle, pButtons, pKind, ANSWER_NONE, null);
   }

   /**
    * Like the 5-argument form, with the answer whose button has the initial focus.
    */
   public static int showConfirmationMessage(Component pParent, String pMessage, String pTitle,
      int pButtons, int pKind, int pDefaultAnswer)
   {
      return showConfirmationMessage(pParent, pMessage, pTitle, pButtons, pKind, pDefaultAnswer, null);
   }

   /**
    * Like the 6-argument form, also showing the stack trace of pDetails (null for none).
    */
   public static int showConfirmationMessage(Component pParent, String pMessage, String pTitle,
      int pButtons, int pKind, int pDefaultAnswer, Throwable pDetails)
   {
      return show(pParent, pDefaultAnswer, pButtons, pKind, pTitle, new String[] { pMessage }, pDetails);
   }

   /**
    * Shows pMessage with an OK button; pKind is a KIND_*.
    */
   public static void showNotificationMessage(Component pParent, String pMessage, String pTitle, int pKind)
   {
      showNotificationMessage(pParent, pMessage, pTitle, pKind, null);
   }

   /**
    * Shows pMessage with an OK button and the stack trace of pDetails (null for none).
    */
   public static void showNotificationMessage(Component pParent, String pMessage, String pTitle, int pKind,
      Throwable pDetails)
   {
      show(pParent, ANSWER_OK, BUTTONS_OK, pKind, pTitle, new String[] { pMessage }, pDetails);
   }

   /**
    * Shows the lines (one paragraph each) with the given buttons and kind and returns an ANSWER_*;
    * pDefaultAnswer's button has the initial focus.
    */
   public static int execute(Frame pParent, int pDefaultAnswer, int pButtons, int pKind, String pTitle,
      String[] pLines, Throwable pDetails)
   {
      return show(pParent, pDefaultAnswer, pButtons, pKind, pTitle, pLines, pDetails);
   }

   private static int show(Component pParent, int pDefaultAnswer, int pButtons, int pKind, String pTitle,
      String[] pLines, Throwable pDetails)
   {
      List<Object> lMessage = new ArrayList<>();
      for (String lLine : pLines)
      {
         // A null line becomes an empty paragraph; "A && B" is shown as "A & B".
         lMessage.add((lLine == null) ? "" : lLine.replace("&&", "&"));
      }
      if (pDetails != null)
      {
         StringWriter lTrace = new StringWriter();
         pDetails.printStackTrace(new PrintWriter(lTrace));
         // The trace goes into a read-only 8x60 area; caret 0 makes it open at the top.
         JTextArea lArea = new JTextArea(lTrace.toString(), 8, 60);
         lArea.setEditable(false);
         lArea.setCaretPosition(0);
         lMessage.add(new JScrollPane(lArea));
      }

      // Any pButtons other than BUTTONS_YES_NO gives the OK button only.
      int[] lAnswers = (pButtons == BUTTONS_YES_NO) ? new int[] { ANSWER_YES, ANSWER_NO } : new int[] { ANSWER_OK };
      String[] lOptions = new String[lAnswers.length];
      String lDefault = null;
      for (int i = 0; i < lAnswers.length; i++)
      {
         // Button texts come from the look and feel, so they follow its language.
         lOptions[i] = UIManager.getString(lAnswers[i] == ANSWER_YES ? "OptionPane.yesButtonText"
            : lAnswers[i] == ANSWER_NO ? "OptionPane.noButtonText" : "OptionPane.okButtonText");
         if (lAnswers[i] == pDefaultAnswer)
         {
            lDefault = lOptions[i];
         }
      }

      JOptionPane lPane = new JOptionPane(lMessage.toArray(), messageTypeOf(pKind), JOptionPane.DEFAULT_OPTION,
         null, lOptions, (lDefault != null) ? lDefault : lOptions[0]);
      JDialog lDialog = lPane.createDialog(pParent, pTitle);
      lDialog.setVisible(true);
      lDialog.dispose();
      Object lValue = lPane.getValue();
      // The answer is found by comparing the chosen label; closing the box without a button
      // matches no label and gives ANSWER_NONE.
      for (int i = 0; i < lOptions.length; i++)
      {
         if (lOptions[i].equals(lValue))
         {
            return lAnswers[i];
         }
      }
      return ANSWER_NONE;
   }

   private static int messageTypeOf(int pKind)
   {
      // The kinds are single values; a combination such as KIND_WARNING | KIND_ERROR falls to the
      // default.
      switch (pKind)
      {
         case KIND_INFORMATION:
            return JOptionPane.INFORMATION_MESSAGE;
         case KIND_WARNING:
            return JOptionPane.WARNING_MESSAGE;
         case KIND_ERROR:
            return JOptionPane.ERROR_MESSAGE;
         case KIND_QUESTION:
            return JOptionPane.QUESTION_MESSAGE;
         default:
            // An unknown kind shows the message without an icon.
            return JOptionPane.PLAIN_MESSAGE;
      }
   }
}
