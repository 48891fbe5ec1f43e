/*
 * Lets the user pick a secret key size in bits from fourteen radio buttons laid out in two
 * columns, plus a hidden button that stands for "no size". All fifteen buttons are added to one
 * ButtonGroup created here. updateEnabledKeySizes enables only the sizes allowed for the secret
 * key kind in the shared state, and falls back to the hidden button when the selected size is
 * disabled. It runs when the UI is created and again on start, before the size is written to the
 * state. getKeySize and setKeySize convert between buttons and bit counts, and abort clears the
 * state's size.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectSecretKeyKeySize extends AddEntryWizardStepBase {

   public static final String NAME = "SelectSecretKeyKeySize";

   private static final long                        serialVersionUID = -7977241645814132667L;
   private static final int SECRET_KEY_SIZE_40 = 40;
   private static final int SECRET_KEY_SIZE_48 = 48;
   private static final int SECRET_KEY_SIZE_56 = 56;
   private static final int SECRET_KEY_SIZE_64 = 64;
   private static final int SECRET_KEY_SIZE_96 = 96;
   private static final int SECRET_KEY_SIZE_112 = 112;
   private static final int SECRET_KEY_SIZE_128 = 128;
   private static final int SECRET_KEY_SIZE_168 = 168;
   private static final int SECRET_KEY_SIZE_192 = 192;
   private static final int SECRET_KEY_SIZE_224 = 224;
   private static final int SECRET_KEY_SIZE_256 = 256;
   private static final int SECRET_KEY_SIZE_384 = 384;
   private static final int SECRET_KEY_SIZE_448 = 448;
   private static final int SECRET_KEY_SIZE_512 = 512;

   /**
    * Built directly rather than through a button box, so it must be added to the group by hand.
    * getKeySize never tests it, so selecting it yields null.
    */
   private JRadioButton                             mHiddenBtn;
   private JRadioButton                             mBits40Btn;
   private JRadioButton                             mBits48Btn;
   private JRadioButton                             mBits56Btn;
   private JRadioButton                             mBits64Btn;
   private JRadioButton                             mBits96Btn;
   private JRadioButton                             mBits112Btn;
   private JRadioButton                             mBits128Btn;
   private JRadioButton                             mBits168Btn;
   private JRadioButton                             mBits192Btn;
   private JRadioButton                             mBits224Btn;
   private JRadioButton                             mBits256Btn;
   private JRadioButton                             mBits384Btn;
   private JRadioButton                             mBits448Btn;
   private JRadioButton                             mBits512Btn;

   public AddEntryWizardStepSelectSecretKeyKeySize(AddEntryWizardState state) {
      super(NAME, state);
   }

   protected final Component createUI() {
      ActionListener listener = new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getState().setKeySize(getKeySize());
         }
      };

      // Given a resource label but kept disabled and invisible, so only code can select it.
      mHiddenBtn = new JRadioButton(getResourceString("btn.hidden"));
      mHiddenBtn.addActionListener(listener);
      mHiddenBtn.setEnabled(false);
      mHiddenBtn.setVisible(false);

      // Two columns of seven buttons each: 40 to 128 bits on the left and 168 to 512 bits on the
      // right.
      Pair box = createResRadioButtonBox(listener, "btn.40", "btn.48", "btn.56", "btn.64", "btn.96", "btn.112", "btn.128");
      Pair box2 = createResRadioButtonBox(listener, "btn.168", "btn.192", "btn.224", "btn.256", "btn.384", "btn.448", "btn.512");
      JRadioButton[] rbs = (JRadioButton[]) box.getFirst();
      mBits40Btn = rbs[0];
      mBits48Btn = rbs[1];
      mBits56Btn = rbs[2];
      mBits64Btn = rbs[3];
      mBits96Btn = rbs[4];
      mBits112Btn = rbs[5];
      mBits128Btn = rbs[6];
      JRadioButton[] rbs2 = (JRadioButton[]) box2.getFirst();
      mBits168Btn = rbs2[0];
      mBits192Btn = rbs2[1];
      mBits224Btn = rbs2[2];
      mBits256Btn = rbs2[3];
      mBits384Btn = rbs2[4];
      mBits448Btn = rbs2[5];
      mBits512Btn = rbs2[6];

      // One group spans both columns and the hidden button, so only one size can be selected
      // across the two columns.
      ButtonGroup group = new ButtonGroup();
      group.add(mHiddenBtn);
      // Relies on both arrays having the same length (seven) and adds rbs[i] and rbs2[i] together.
      for (int i = 0; i < rbs.length; i++) {
         group.add(rbs[i]);
         group.add(rbs2[i]);
      }

      updateEnabledKeySizes();

      Box row;
      Box box1 = (Box) box.getSecond();
      Box box21 = (Box) box2.getSecond();
      // Aligns both columns to the top edge inside the horizontal row.
      box1.setAlignmentY(0.0f);
      box21.setAlignmentY(0.0f);
      row = Box.createHorizontalBox();
      row.add(box1);
      row.add(box21);
      return row;
   }

   private void updateEnabledKeySizes() {
      final int length;
      final JRadioButton[] rbs;
      final boolean[] enabled;

      // Ascending sizes. The switch below uses these indices: 0=40, 2=56, 5=112, 6=128, 7=168,
      // 8=192, 10=256, 12=448, 13=512.
      rbs = new JRadioButton[] { mBits40Btn, mBits48Btn, mBits56Btn, mBits64Btn,
            mBits96Btn, mBits112Btn, mBits128Btn, mBits168Btn, mBits192Btn,
            mBits224Btn, mBits256Btn, mBits384Btn, mBits448Btn, mBits512Btn };
      length = rbs.length;
      enabled = new boolean[length];

      AddEntryWizardState state = getState();
      AddSecretKeyKind secretKeyKind = state.getSecretKeyKind();
      int i;
      // A null kind, or a kind with no case below, leaves every size disabled.
      if (secretKeyKind != null) {
         switch (secretKeyKind) {
            case AES: {
               // AES allows 128, 192 and 256 bits.
               enabled[6] = enabled[8] = enabled[10] = true;
               break;
            }
            case BLOWFISH: {
               // Blowfish allows indices 0 to 12, which is 40 to 448 bits; 512 stays disabled.
               for (i = 0; i < 13; i++) {
                  enabled[i] = true;
               }
               break;
            }
            // HMAC_SHA_256, RC2 and RC4 allow all fourteen sizes.
            case HMAC_SHA_256:
            case RC2:
            case RC4: {
               for (i = 0; i < length; i++) {
                  enabled[i] = true;
               }
               break;
            }
            case DES: {
               // DES allows only 56 bits.
               enabled[2] = true;
               break;
            }
            case TRIPLE_DES: {
               // TRIPLE_DES allows 112 and 168 bits.
               enabled[5] = enabled[7] = true;
               break;
            }
         }
      }

      boolean isEnabled;
      JRadioButton rb;
      for (i = 0; i < length; i++) {
         isEnabled = enabled[i];
         rb = rbs[i];
         rb.setEnabled(isEnabled);
         // For example, with the kind AES and 64 bits selected, the 64 button becomes disabled,
         // the hidden button takes the selection, and getKeySize then returns null.
         if (!isEnabled && rb.isSelected()) {
            mHiddenBtn.setSelected(true);
         }
      }
   }

   protected void doNotifyStarted() {
      super.doNotifyStarted();
      // Rebuilds the enabled set first, because the kind may have changed since createUI ran.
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
    * Tests the buttons from 40 bits up and returns the first one selected, or null when the hidden
    * button or nothing is selected.
    */
   public final Integer getKeySize() {
      if (mBits40Btn.isSelected()) {
         return SECRET_KEY_SIZE_40;
      }
      if (mBits48Btn.isSelected()) {
         return SECRET_KEY_SIZE_48;
      }
      if (mBits56Btn.isSelected()) {
         return SECRET_KEY_SIZE_56;
      }
      if (mBits64Btn.isSelected()) {
         return SECRET_KEY_SIZE_64;
      }
      if (mBits96Btn.isSelected()) {
         return SECRET_KEY_SIZE_96;
      }
      if (mBits112Btn.isSelected()) {
         return SECRET_KEY_SIZE_112;
      }
      if (mBits128Btn.isSelected()) {
         return SECRET_KEY_SIZE_128;
      }
      if (mBits168Btn.isSelected()) {
         return SECRET_KEY_SIZE_168;
      }
      if (mBits192Btn.isSelected()) {
         return SECRET_KEY_SIZE_192;
      }
      if (mBits224Btn.isSelected()) {
         return SECRET_KEY_SIZE_224;
      }
      if (mBits256Btn.isSelected()) {
         return SECRET_KEY_SIZE_256;
      }
      if (mBits384Btn.isSelected()) {
         return SECRET_KEY_SIZE_384;
      }
      if (mBits448Btn.isSelected()) {
         return SECRET_KEY_SIZE_448;
      }
      if (mBits512Btn.isSelected()) {
         return SECRET_KEY_SIZE_512;
      }
      return null;
   }

   public final void setKeySize(Integer keySize) {
      // Null becomes 0, which selects only the hidden button. setKeySize(256), for example,
      // selects only mBits256Btn.
      int currKeySize = keySize == null ? 0 : keySize.intValue();
      mHiddenBtn.setSelected(currKeySize == 0);
      mBits40Btn.setSelected(currKeySize == SECRET_KEY_SIZE_40);
      mBits48Btn.setSelected(currKeySize == SECRET_KEY_SIZE_48);
      mBits56Btn.setSelected(currKeySize == SECRET_KEY_SIZE_56);
      mBits64Btn.setSelected(currKeySize == SECRET_KEY_SIZE_64);
      mBits96Btn.setSelected(currKeySize == SECRET_KEY_SIZE_96);
      mBits112Btn.setSelected(currKeySize == SECRET_KEY_SIZE_112);
      mBits128Btn.setSelected(currKeySize == SECRET_KEY_SIZE_128);
      mBits168Btn.setSelected(currKeySize == SECRET_KEY_SIZE_168);
      mBits192Btn.setSelected(currKeySize == SECRET_KEY_SIZE_192);
      mBits224Btn.setSelected(currKeySize == SECRET_KEY_SIZE_224);
      mBits256Btn.setSelected(currKeySize == SECRET_KEY_SIZE_256);
      mBits384Btn.setSelected(currKeySize == SECRET_KEY_SIZE_384);
      mBits448Btn.setSelected(currKeySize == SECRET_KEY_SIZE_448);
      mBits512Btn.setSelected(currKeySize == SECRET_KEY_SIZE_512);
   }
}
