/*
 * Wizard step offering seven secret key algorithms as radio buttons and keeping the wizard state's
 * secret key kind in step with the selection. createUI builds the buttons, and each button action,
 * plus the start of the step, writes the current choice into the shared state; aborting clears it
 * to null. createUI must run before getSecretKeyKind or setSecretKeyKind, since both read the
 * button fields it assigns.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectSecretKeyKind extends AddEntryWizardStepBase
{
  public static final String NAME = "SelectSecretKeyKind";

  private static final long serialVersionUID = 8625944497433223734L;

  private JRadioButton mAESBtn;
  private JRadioButton mBlowfishBtn;
  private JRadioButton mDESBtn;
  private JRadioButton mTripleDESBtn;
  private JRadioButton mHmacSHA256Btn;
  private JRadioButton mRC2Btn;
  private JRadioButton mRC4Btn;

  public AddEntryWizardStepSelectSecretKeyKind(AddEntryWizardState state)
  {
    super(NAME, state);
  }

  @Override
  protected final Component createUI()
  {
    // The same listener serves all buttons and recomputes the kind from scratch, so it does not
    // matter which button fired the action.
    Pair pair =
      createResRadioButtonBox(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          AddEntryWizardStepSelectSecretKeyKind.this
            .getState().setSecretKeyKind(getSecretKeyKind());
        }
      }, "btn.aes", "btn.blowfish", "btn.des", "btn.triple-des",
         "btn.hmac-sha-256", "btn.rc2", "btn.rc4");
    // Buttons come back in the order of the resource keys above, which is why index 0 is AES and
    // index 6 is RC4; reordering the keys must be matched here.
    JRadioButton[] buttons = (JRadioButton[]) pair.getFirst();
    mAESBtn = buttons[0];
    mBlowfishBtn = buttons[1];
    mDESBtn = buttons[2];
    mTripleDESBtn = buttons[3];
    mHmacSHA256Btn = buttons[4];
    mRC2Btn = buttons[5];
    mRC4Btn = buttons[6];
    return (Component) pair.getSecond();
  }

  @Override
  protected void doNotifyStarted()
  {
    super.doNotifyStarted();
    // Records the preselected kind on entry, so the state is filled even if the user moves on
    // without clicking a button.
    getState().setSecretKeyKind(getSecretKeyKind());
  }

  @Override
  protected void doNotifyAborted()
  {
    super.doNotifyAborted();
    getState().setSecretKeyKind(null);
  }

  /**
   * Checks the buttons in a fixed order and returns the first selected one, or null when none is
   * selected.
   */
  public final AddSecretKeyKind getSecretKeyKind()
  {
    if (mAESBtn.isSelected())
      return AddSecretKeyKind.AES;
    if (mBlowfishBtn.isSelected())
      return AddSecretKeyKind.BLOWFISH;
    if (mDESBtn.isSelected())
      return AddSecretKeyKind.DES;
    if (mTripleDESBtn.isSelected())
      return AddSecretKeyKind.TRIPLE_DES;
    if (mHmacSHA256Btn.isSelected())
      return AddSecretKeyKind.HMAC_SHA_256;
    if (mRC2Btn.isSelected())
      return AddSecretKeyKind.RC2;
    if (mRC4Btn.isSelected())
      return AddSecretKeyKind.RC4;
    return null;
  }

  /**
   * Sets each button from whether it matches the given kind, so null leaves every button false; it
   * does not update the wizard state itself.
   */
  public final void setSecretKeyKind(AddSecretKeyKind kind)
  {
    mAESBtn.setSelected(kind == AddSecretKeyKind.AES);
    mBlowfishBtn.setSelected(kind == AddSecretKeyKind.BLOWFISH);
    mDESBtn.setSelected(kind == AddSecretKeyKind.DES);
    mTripleDESBtn.setSelected(kind == AddSecretKeyKind.TRIPLE_DES);
    mHmacSHA256Btn.setSelected(kind == AddSecretKeyKind.HMAC_SHA_256);
    mRC2Btn.setSelected(kind == AddSecretKeyKind.RC2);
    mRC4Btn.setSelected(kind == AddSecretKeyKind.RC4);
  }
}
