/*
 * Lets the user pick an asymmetric key size from radio buttons and keeps the key size in the
 * shared wizard state in step with that pick. createUI builds eight buttons through
 * createResRadioButtonBox; one of them is disabled and invisible and stands for "no size".
 * updateEnabledKeySizes enables only the sizes that fit the key pair kind held in the state. If
 * the selected size becomes disabled, it moves the selection to the hidden button. doNotifyStarted
 * runs that check again before writing getKeySize into the state, and doNotifyAborted sets the
 * state's key size back to null.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectKeyPairKeySize extends AddEntryWizardStepBase {

   public static final String NAME = "SelectKeyPairKeySize";

   private static final long                        serialVersionUID = 3921555330982088360L;
private static final int KEY_SIZE_128 = 128;
private static final int KEY_SIZE_256 = 256;
private static final int KEY_SIZE_384 = 384;
private static final int KEY_SIZE_512 = 512;
private static final int KEY_SIZE_1024 = 1024;
private static final int KEY_SIZE_2048 = 2048;
private static final int KEY_SIZE_4096 = 4096;


   private JRadioButton                             mNanoBtn;
   private JRadioButton                             mMicroBtn;
   private JRadioButton                             mMiniBtn;
   private JRadioButton                             mTinyBtn;
   private JRadioButton                             mSmallBtn;
   private JRadioButton                             mNormalBtn;
   private JRadioButton                             mLargeBtn;
   /**
    * Never shown to the user. Selecting it stands for "no size", and getKeySize does not test it,
    * so it yields null; setKeySize selects it for null.
    */
   private JRadioButton                             mHiddenBtn;

   public AddEntryWizardStepSelectKeyPairKeySize(AddEntryWizardState state) {
      super(NAME, state);
   }

   protected final Component createUI() {
      Pair box = createResRadioButtonBox(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           // Runs on every button action and writes the current size, or null, into the shared
           // state.
           getState().setKeySize(getKeySize());
         }
      }, "btn.128", "btn.256", "btn.384", "btn.512", "btn.1024", "btn.2048", "btn.4096", "btn.hidden");
      // The array order follows the resource keys passed above, so rbs[0] is the 128 button and
      // rbs[7] the hidden one.
      JRadioButton[] rbs = (JRadioButton[]) box.getFirst();

      mNanoBtn = rbs[0];
      mMicroBtn = rbs[1];
      mMiniBtn = rbs[2];
      mTinyBtn = rbs[3];
      mSmallBtn = rbs[4];
      mNormalBtn = rbs[5];
      mLargeBtn = rbs[6];
      mHiddenBtn = rbs[7];

      // Disabled and invisible so the user cannot choose "no size"; only code selects it.
      mHiddenBtn.setEnabled(false);
      mHiddenBtn.setVisible(false);
      
      updateEnabledKeySizes();

      return (Component) box.getSecond();
   }

   private void updateEnabledKeySizes() {
      boolean enableNano;
      boolean enableMicro;
      boolean enableMini;
      boolean enableTiny;
      boolean enableSmall;
      boolean enableNormal;
      boolean enableLarge;

      AddEntryWizardState state = getState();
      // Everything starts disabled, so a null kind, or a kind with no case below such as DH,
      // leaves all seven size buttons disabled.
      enableNano = enableMicro = enableMini = enableTiny = enableSmall = enableNormal = enableLarge = false;
      AddKeyPairKind keyPairKind = state.getKeyPairKind();
      if (keyPairKind != null) {
         switch (keyPairKind) {
            case RSA: {
               // RSA allows 512, 1024, 2048 and 4096 bits; DSA allows 512 and 1024; EC allows 128,
               // 256 and 384.
               enableTiny = enableSmall = enableNormal = enableLarge = true;
               break;
            }
            case DSA: {
               enableTiny = enableSmall = true;
               break;
            }
            case EC: {
               enableNano = enableMicro = enableMini = true;
               break;
            }
         }
      }

      mNanoBtn.setEnabled(enableNano);
      mMicroBtn.setEnabled(enableMicro);
      mMiniBtn.setEnabled(enableMini);
      mTinyBtn.setEnabled(enableTiny);
      mSmallBtn.setEnabled(enableSmall);
      mNormalBtn.setEnabled(enableNormal);
      mLargeBtn.setEnabled(enableLarge);

      // For example, with the kind now DSA and 2048 still selected, mNormalBtn is disabled and
      // selected, so the hidden button is selected in its place.
      if (!enableNano && mNanoBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableMicro && mMicroBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableMini && mMiniBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableTiny && mTinyBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableSmall && mSmallBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableNormal && mNormalBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
      if (!enableLarge && mLargeBtn.isSelected()) {
         mHiddenBtn.setSelected(true);
      }
   }

   protected void doNotifyStarted() {
      super.doNotifyStarted();
      // The kind may have changed since createUI ran, so the enabled set is rebuilt before the
      // size is read and written to the state.
      updateEnabledKeySizes();
      AddEntryWizardState state = getState();
      state.setKeySize(getKeySize());
   }

   protected void doNotifyAborted() {
      super.doNotifyAborted();
      AddEntryWizardState state = getState();
      state.setKeySize(null);
   }

   /**
    * Tests the buttons from 128 up and returns the first one selected. It returns null when none
    * of the seven visible sizes is selected.
    */
   public final Integer getKeySize() {
      if (mNanoBtn.isSelected()) {
         return KEY_SIZE_128;
      }
      if (mMicroBtn.isSelected()) {
         return KEY_SIZE_256;
      }
      if (mMiniBtn.isSelected()) {
         return KEY_SIZE_384;
      }
      if (mTinyBtn.isSelected()) {
         return KEY_SIZE_512;
      }
      if (mSmallBtn.isSelected()) {
         return KEY_SIZE_1024;
      }
      if (mNormalBtn.isSelected()) {
         return KEY_SIZE_2048;
      }
      if (mLargeBtn.isSelected()) {
         return KEY_SIZE_4096;
      }
      return null;
   }

   public final void setKeySize(Integer keySize) {
      // Null becomes 0, which matches no real size, so only the hidden button gets selected.
      // setKeySize(2048), for example, selects only mNormalBtn.
      int currKeySize = keySize == null ? 0 : keySize.intValue();
      mNanoBtn.setSelected(currKeySize == KEY_SIZE_128);
      mMicroBtn.setSelected(currKeySize == KEY_SIZE_256);
      mMiniBtn.setSelected(currKeySize == KEY_SIZE_384);
      mTinyBtn.setSelected(currKeySize == KEY_SIZE_512);
      mSmallBtn.setSelected(currKeySize == KEY_SIZE_1024);
      mNormalBtn.setSelected(currKeySize == KEY_SIZE_2048);
      mLargeBtn.setSelected(currKeySize == KEY_SIZE_4096);
      mHiddenBtn.setSelected(currKeySize == 0);
   }
}
