/*
 * Builds a modal password prompt on ModalDialog's standard OK/Cancel layout, with one password
 * field or, when confirmation is asked for, a second repeat field in the label grid. An optional
 * info line sits above the grid. On OK, ModalDialog calls confirm(): with a repeat field it
 * compares both entries, and on a mismatch it shows an error and keeps the dialog open.
 * getPassword reads the first field.
 */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import net.brirodor.util.Password;

/**
 * Modal dialog asking for a password, optionally twice; OK is accepted only when both entries
 * match.
 */
public class PasswordDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JLabel mInfo = new JLabel();
   private final JPasswordField mPassword = new JPasswordField(20);
   private final JPasswordField mRepeat;

   /**
    * Creates the dialog; pConfirm adds a field to repeat the password.
    */
   public PasswordDialog(Frame pOwner, boolean pConfirm)
   {
      super(pOwner);
      setTitle(getResourceString("title", null));
      // mRepeat is null exactly when no confirmation is asked for, and confirm() relies on that to
      // skip the comparison.
      mRepeat = pConfirm ? new JPasswordField(20) : null;
      JPanel lGrid = pConfirm
         ? createGridPanel(new Component[] { createLabel("label.password", null), createLabel("label.repeat", null) },
            new Component[] { mPassword, mRepeat }, false)
         : createGridPanel(new Component[] { createLabel("label.password", null) },
            new Component[] { mPassword }, false);
      JPanel lPanel = new JPanel(new BorderLayout(0, 5));
      // BorderLayout skips hidden components, so the empty info line takes no space until
      // setInfoText shows it.
      mInfo.setVisible(false);
      lPanel.add(mInfo, BorderLayout.NORTH);
      lPanel.add(lGrid, BorderLayout.CENTER);
      layoutWithOkCancel(lPanel, pOwner);
   }

   /**
    * Shows pText above the password field.
    */
   public void setInfoText(String pText)
   {
      mInfo.setText(pText);
      // Null hides the line again; an empty string keeps it visible.
      mInfo.setVisible(pText != null);
   }

   /**
    * The entered password.
    */
   public Password getPassword()
   {
      return new Password(mPassword.getPassword());
   }

   @Override
   boolean confirm()
   {
      if (mRepeat == null)
      {
         return true;
      }
      char[] lFirst = mPassword.getPassword();
      char[] lSecond = mRepeat.getPassword();
      boolean lbSame = Arrays.equals(lFirst, lSecond);
      // JPasswordField.getPassword returns fresh arrays, so these copies are cleared once
      // compared.
      Arrays.fill(lFirst, '\0');
      Arrays.fill(lSecond, '\0');
      if (!lbSame)
      {
         MessageDialog.showNotificationMessage(this, getResourceString("error.mismatch", null),
            getTitle(), MessageDialog.KIND_ERROR);
      }
      return lbSame;
   }
}
