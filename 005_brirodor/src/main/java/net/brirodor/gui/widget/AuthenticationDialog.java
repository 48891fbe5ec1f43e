package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import net.brirodor.util.Password;

/**
 * Modal dialog asking for a user name and password; a locked user name is shown but not editable
 * and the password field gets the focus.
 */
public class AuthenticationDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JLabel mInfo = new JLabel();
   private final JTextField mUsername = new JTextField(20);
   private final JPasswordField mPassword = new JPasswordField(20);

   /**
    * Creates the dialog over pOwner.
    */
   public AuthenticationDialog(Frame pOwner)
   {
      super(pOwner);
      setTitle(getResourceString("title", null));
      JPanel lGrid = createGridPanel(
         new Component[] { createLabel("label.username", null), createLabel("label.password", null) },
         new Component[] { mUsername, mPassword }, false);
      JPanel lPanel = new JPanel(new BorderLayout(0, 5));
      mInfo.setVisible(false);
      lPanel.add(mInfo, BorderLayout.NORTH);
      lPanel.add(lGrid, BorderLayout.CENTER);
      layoutWithOkCancel(lPanel, pOwner);
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowOpened(WindowEvent pEvent)
         {
            (mUsername.isEditable() ? mUsername : mPassword).requestFocusInWindow();
         }
      });
   }

   /**
    * Sets the user name shown.
    */
   public void setUsername(String pName)
   {
      mUsername.setText(pName);
   }

   /**
    * True makes the user name read-only.
    */
   public void setUsernameLocked(boolean pLocked)
   {
      mUsername.setEditable(!pLocked);
      mUsername.setFocusable(!pLocked);
   }

   /**
    * Shows pText above the fields.
    */
   public void setInfoText(String pText)
   {
      mInfo.setText(pText);
      mInfo.setVisible(pText != null);
   }

   /**
    * The entered password.
    */
   public Password getPassword()
   {
      return new Password(mPassword.getPassword());
   }
}
