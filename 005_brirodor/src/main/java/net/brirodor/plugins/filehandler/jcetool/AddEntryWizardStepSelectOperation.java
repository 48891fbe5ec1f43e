/*
 * Lets the user choose which operation the add-entry wizard performs: generate a key pair or
 * secret key, import a key or certificate, or request or issue a certificate. Each button action
 * writes the chosen WizardOperation into the shared state. The editor decides what can be chosen:
 * secret key generation needs isSecretKeySupported, and the request and issue buttons need
 * hasUnlockedPrivateKeySelection. On completion with "request" selected, the subject of the start
 * entry's first certificate is stored as the suggested distinguished name; abort clears it.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.security.auth.x500.X500Principal;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.Pair;

public class AddEntryWizardStepSelectOperation extends AddEntryWizardStepBase {

   public static final String NAME = "SelectOperation";

   private static final long    serialVersionUID = 8081586542531232262L;
   /**
    * Queried only while the UI is built, to decide which buttons start out enabled.
    */
   private final JceKeyStoreEditor mEditor;

   private JRadioButton         mGenerateKeyPairBtn;
   private JRadioButton         mGenerateSecretKeyBtn;
   private JRadioButton         mImportKeyBtn;
   private JRadioButton         mImportCertificateBtn;
   private JRadioButton         mRequestCertificateBtn;
   private JRadioButton         mIssueCertificateBtn;

   public AddEntryWizardStepSelectOperation(AddEntryWizardState state, JceKeyStoreEditor editor) {
      super(NAME, state);
      mEditor = editor;
   }

   protected final Component createUI() {
      Pair box = createResRadioButtonBox(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
           getState().setOperation(getOperation());
         }
      }, "btn.generate-key-pair", "btn.generate-secret-key", "btn.import-key", "btn.import-certificate", "btn.request-certificate", "btn.issue-certificate");
      JRadioButton[] rbs = (JRadioButton[]) box.getFirst();
      mGenerateKeyPairBtn = rbs[0];
      mGenerateSecretKeyBtn = rbs[1];
      mImportKeyBtn = rbs[2];
      mImportCertificateBtn = rbs[3];
      mRequestCertificateBtn = rbs[4];
      mIssueCertificateBtn = rbs[5];

      // Checked once, when the UI is created. Unlike the key-size steps, nothing re-checks it when
      // the step starts.
      final boolean enableCertificateOperations = mEditor.hasUnlockedPrivateKeySelection();
      mGenerateSecretKeyBtn.setEnabled(mEditor.isSecretKeySupported());
      mRequestCertificateBtn.setEnabled(enableCertificateOperations);
      mIssueCertificateBtn.setEnabled(enableCertificateOperations);

      // Shows the "hint" resource text below the button column.
      JLabel label = new JLabel(getResourceString("hint"));
      JPanel panel = new JPanel(new BorderLayout());
      panel.add((Component) box.getSecond(), BorderLayout.CENTER);
      panel.add(label, BorderLayout.SOUTH);
      return panel;
   }

   protected void doNotifyAborted() {
      super.doNotifyAborted();
      AddEntryWizardState state = getState();
      // Clears the suggested name that doCompletion may have stored.
      state.setSuggestedDistinguishedName(null);
   }

   protected void doCompletion() throws Exception {
      super.doCompletion();
      // Only a certificate request sets a suggested name; other operations leave whatever the
      // state already holds.
      if (mRequestCertificateBtn.isSelected()) {
         AddEntryWizardState state = getState();
         KeyStoreEntryInfo startEntry = state.getStartEntry();
         // Needs a start entry whose chain has at least one element with an X.509 certificate. Any
         // exception from this chain of calls propagates out of doCompletion.
         X500Principal principal = startEntry.getChainInfo()[0].getX509Certificate().getSubjectX500Principal();
         state.setSuggestedDistinguishedName(principal);
      }
   }

   /**
    * Returns the first selected button in display order, or null when none is selected.
    */
   public final WizardOperation getOperation() {
      if (mGenerateKeyPairBtn.isSelected()) {
         return WizardOperation.NEW_KEY_PAIR;
      }
      if (mGenerateSecretKeyBtn.isSelected()) {
         return WizardOperation.NEW_SECRET_KEY;
      }
      if (mImportKeyBtn.isSelected()) {
         return WizardOperation.IMPORT_KEY;
      }
      if (mImportCertificateBtn.isSelected()) {
         return WizardOperation.IMPORT_CERTIFICATE;
      }
      if (mRequestCertificateBtn.isSelected()) {
         return WizardOperation.REQUEST_CERTIFICATE;
      }
      if (mIssueCertificateBtn.isSelected()) {
         return WizardOperation.ISSUE_CERTIFICATE;
      }
      return null;
   }

   /**
    * Passing null deselects all six buttons.
    */
   public final void setOperation(WizardOperation operation) {
      mGenerateKeyPairBtn.setSelected(operation == WizardOperation.NEW_KEY_PAIR);
      mGenerateSecretKeyBtn.setSelected(operation == WizardOperation.NEW_SECRET_KEY);
      mImportKeyBtn.setSelected(operation == WizardOperation.IMPORT_KEY);
      mImportCertificateBtn.setSelected(operation == WizardOperation.IMPORT_CERTIFICATE);
      mRequestCertificateBtn.setSelected(operation == WizardOperation.REQUEST_CERTIFICATE);
      mIssueCertificateBtn.setSelected(operation == WizardOperation.ISSUE_CERTIFICATE);
   }
}
