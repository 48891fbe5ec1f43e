package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog asking for one line of text (a name); OK is accepted only for a non-empty text that
 * validateNewName accepts.
 */
public class QueryStringDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JTextField mField = new JTextField(30);

   /**
    * Creates the dialog over pParent, a frame or a dialog (or a component inside one).
    */
   public QueryStringDialog(Component pParent, String pQuery, String pTitle)
   {
      // The window is found by walking up from pParent.
      super(pParent);
      setTitle(pTitle);
      JPanel lPanel = new JPanel(new BorderLayout(0, 5));
      lPanel.add(new JLabel(pQuery), BorderLayout.NORTH);
      lPanel.add(mField, BorderLayout.CENTER);
      layoutWithOkCancel(lPanel, pParent);
   }

   /**
    * Proposes pName, selected so typing replaces it.
    */
   public void setOldName(String pName)
   {
      mField.setText(pName);
      mField.selectAll();
   }

   /**
    * Shows the dialog; returns the entered text, or null if cancelled.
    */
   public String execute()
   {
      setVisible(true);
      // The text is read after the dialog has closed. Escape, Cancel and the close box all give
      // null.
      return isValid() ? mField.getText() : null;
   }

   /**
    * Checks the entered name when OK is pressed; false keeps the dialog open. Accepts any name.
    */
   protected boolean validateNewName(String pName)
   {
      return true;
   }

   @Override
   boolean confirm()
   {
      // Empty text is rejected first, so validateNewName never sees "". Text of only spaces passes
      // this check.
      return !mField.getText().isEmpty() && validateNewName(mField.getText());
   }
}
