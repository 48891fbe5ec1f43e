/*
 * Lets the user pick the key pair algorithm kind (RSA, DSA or EC) with radio buttons. The choice
 * is copied into the shared wizard state on every button action and when the step starts, and it
 * is cleared to null on abort. A fourth DH button is built but disabled and hidden, so the user
 * cannot choose it, though setKeyPairKind can still select it.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectKeyPairKind extends AddEntryWizardStepBase {

   public static final String NAME = "SelectKeyPairKind";

   private static final long                        serialVersionUID = -2278062980304226262L;

   private JRadioButton                             mRSABtn;
   private JRadioButton                             mDSABtn;
   private JRadioButton                             mECBtn;
   private JRadioButton                             mDHBtn;

   public AddEntryWizardStepSelectKeyPairKind(AddEntryWizardState state) {
      super(NAME, state);
   }

   protected final Component createUI() {
      Pair box = createResRadioButtonBox(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getState().setKeyPairKind(getKeyPairKind());
         }
      }, "btn.rsa", "btn.dsa", "btn.ec", "btn.dh");
      // The array order follows the resource keys passed above: RSA, DSA, EC, DH.
      JRadioButton[] rbs = (JRadioButton[]) box.getFirst();
      mRSABtn = rbs[0];
      mDSABtn = rbs[1];
      mECBtn = rbs[2];
      mDHBtn = rbs[3];

      mDHBtn.setEnabled(false);
      mDHBtn.setVisible(false);
      
      
      return (Component) box.getSecond();
   }

   protected void doNotifyStarted() {
      super.doNotifyStarted();
      AddEntryWizardState state = getState();
      // Writes the current pick, or null if nothing is selected, so the state matches this step's
      // buttons when it starts.
      state.setKeyPairKind(getKeyPairKind());
   }

   protected void doNotifyAborted() {
      super.doNotifyAborted();
      AddEntryWizardState state = getState();
      state.setKeyPairKind(null);
   }

   /**
    * Returns the first selected button in RSA, DSA, EC, DH order, or null when none is selected.
    */
   public final AddKeyPairKind getKeyPairKind() {
      if (mRSABtn.isSelected()) {
         return AddKeyPairKind.RSA;
      }
      if (mDSABtn.isSelected()) {
         return AddKeyPairKind.DSA;
      }
      if (mECBtn.isSelected()) {
         return AddKeyPairKind.EC;
      }
      if (mDHBtn.isSelected()) {
         return AddKeyPairKind.DH;
      }
      return null;
   }

   /**
    * Passing null deselects all four buttons.
    */
   public final void setKeyPairKind(AddKeyPairKind kind) {
      mRSABtn.setSelected(kind == AddKeyPairKind.RSA);
      mDSABtn.setSelected(kind == AddKeyPairKind.DSA);
      mECBtn.setSelected(kind == AddKeyPairKind.EC);
      mDHBtn.setSelected(kind == AddKeyPairKind.DH);
   }
}
