/*
 * Shows the certificate held in the wizard state, works out how it relates to entries already in
 * the keystore, and records whether the user confirms adding it. createUI loads the texts and
 * builds the viewer, the message label and the checkbox. Each time the step starts,
 * doNotifyStarted compares the certificate with the keystore, sets the label, the checkbox text
 * and the AddCertificateMode, and may rewrite the alias. The checkbox feeds the state's
 * confirmation flag, and the add-certificate step switches on the mode chosen here.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.gui.JceCertViewerPanel;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

public class AddEntryWizardStepConfirmCertificate extends AddEntryWizardStepBase {
	private static final long serialVersionUID = 1279678458769028177L;
	public static final String NAME = "ConfirmCertificate";
	
	private static final Logger log = Logger.getLogger(AddEntryWizardStepConfirmCertificate.class);
	
	private final JceKeyStoreEditor mEditor;
	/**
	 * These texts are loaded in createUI, so the fields stay null until the UI has been built;
	 * doNotifyStarted depends on that order.
	 */
	private String mConfirmMessageNewCertificate;
	private Message mConfirmMessageExistingCertificate;
	private Message mConfirmMessageExistingKey;
	private String mConfirmAddingNewCertificate;
	private String mConfirmAddingExistingCertificate;
	private String mConfirmAddingExistingKey;
	private String mInformAddingExistingKeyLocked;
	private JceCertViewerPanel mCertViewerPanel;
	private JLabel mConfirmationMessageLabel;
	private JCheckBox mConfirmationTgl;

	public AddEntryWizardStepConfirmCertificate(AddEntryWizardState state, JceKeyStoreEditor editor) {
		
		super(NAME, state);
		
		mEditor = editor;
		
	}

	@Override
	protected final Component createUI() {
		
		mConfirmMessageNewCertificate = getResourceString("confirm.message.new");
		mConfirmMessageExistingCertificate = getResourceMessage("confirm.message.existing.cert");
		mConfirmMessageExistingKey = getResourceMessage("confirm.message.existing.key");
		mConfirmAddingNewCertificate = getResourceString("confirm.new");
		mConfirmAddingExistingCertificate = getResourceString("confirm.existing.cert");
		mConfirmAddingExistingKey = getResourceString("confirm.existing.key");
		mInformAddingExistingKeyLocked = getResourceString("confirm.existing.key.locked");
		mCertViewerPanel = new JceCertViewerPanel();
		mCertViewerPanel.setTrustedCACerts(mEditor.getKeyStore());
		mConfirmationMessageLabel = new JLabel(mConfirmMessageNewCertificate);
		
		mConfirmationTgl = new JCheckBox(mConfirmAddingNewCertificate);
		// Each click copies the checkbox selection into the state's confirmation flag.
		mConfirmationTgl.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				
				updateConfirmation();
				
			}
		});
		
		Box confirmationMessageLineBox = Box.createHorizontalBox();
		confirmationMessageLineBox.add(mConfirmationMessageLabel);
		confirmationMessageLineBox.add(Box.createHorizontalGlue());
		
		Box confirmationTglLineBox = Box.createHorizontalBox();
		confirmationTglLineBox.add(mConfirmationTgl);
		confirmationTglLineBox.add(Box.createHorizontalGlue());
		
		Box mainBox = Box.createVerticalBox();
		mainBox.add(mCertViewerPanel);
		mainBox.add(Box.createVerticalStrut(10));
		mainBox.add(confirmationMessageLineBox);
		mainBox.add(Box.createVerticalStrut(5));
		mainBox.add(confirmationTglLineBox);
		
		return mainBox;
		
	}
	
	@Override
	protected void doNotifyStarted() {
		
		super.doNotifyStarted();
		
		// Stays true unless the matching key entry is locked or the lookup fails; a disabled
		// checkbox is also cleared, so the confirmation ends up false.
		boolean toggleEnabled = true;
		
		// determine appropriate question
		try {
			KeyStoreCertInfo keyStoreCertificateInfo = this.getState().getCertInfo();
			// Looks for an entry with the same public key. No match gives NEW. A non-key entry
			// gives DUPLICATE_CERTIFICATE. A key entry whose first chain certificate equals this
			// one gives DUPLICATE_PRIVATE_KEY. An unlocked key entry with a different certificate
			// gives REPLACE_PRIVATE_KEY, and a locked one only informs the user.
			KeyStoreEntryInfo keyStoreEntryInfo = mEditor.getEntryWithSamePublicKey(keyStoreCertificateInfo);
			if (keyStoreEntryInfo != null) {
				String alias = keyStoreEntryInfo.getAlias();
				if (keyStoreEntryInfo.isPrivateKeyEntry()) {
					if (keyStoreCertificateInfo.getCertificate().equals(keyStoreEntryInfo.getChainInfo()[0].getCertificate())) {
						// The message format receives the existing entry's alias as its only
						// argument.
						mConfirmationMessageLabel.setText(mConfirmMessageExistingCertificate.format(new Object[]{alias}));
						mConfirmationTgl.setText(mConfirmAddingExistingCertificate);
						getState().setAddCertificateMode(AddCertificateMode.DUPLICATE_PRIVATE_KEY);
					} else {
						if (keyStoreEntryInfo.isKeyInfoUnlocked()) {
							mConfirmationMessageLabel.setText(mConfirmMessageExistingKey.format(new Object[]{alias}));
							this.mConfirmationTgl.setText(this.mConfirmAddingExistingKey);
							getState().setAddCertificateMode(AddCertificateMode.REPLACE_PRIVATE_KEY);
							// The alias is replaced by the existing key entry's alias, so the add
							// step writes the certificate to that entry.
							getState().setAlias(alias);
						} else {
							mConfirmationMessageLabel.setText(mConfirmMessageExistingKey.format(new Object[]{alias}));
							mConfirmationTgl.setText(mInformAddingExistingKeyLocked);
							// No add mode is set in this case, and the user cannot confirm.
							toggleEnabled = false;
						}
					}
				} else {
					mConfirmationMessageLabel.setText(mConfirmMessageExistingCertificate.format(new Object[]{alias}));
					mConfirmationTgl.setText(mConfirmAddingExistingCertificate);
					getState().setAddCertificateMode(AddCertificateMode.DUPLICATE_CERTIFICATE);
				}
			} else {
				mConfirmationMessageLabel.setText(mConfirmMessageNewCertificate);
				mConfirmationTgl.setText(mConfirmAddingNewCertificate);
				getState().setAddCertificateMode(AddCertificateMode.NEW);
			}
			mCertViewerPanel.setCertificate(keyStoreCertificateInfo);
		} catch (Exception exception) {
			// Any failure, including a certificate the viewer cannot display, leaves the user
			// unable to confirm.
			log.warn("error setting certificate into viewer", exception);
			toggleEnabled = false;
		}
		
		if (! toggleEnabled) {
			mConfirmationTgl.setSelected(false);
		}
		mConfirmationTgl.setEnabled(toggleEnabled);
		// Called on every start because setSelected fires no ActionEvent, so the state would
		// otherwise miss a programmatic change to the checkbox.
		updateConfirmation();
		
	}
	
	@Override
	protected void doNotifyAborted() {
		
		super.doNotifyAborted();
		
		// Aborting discards the alias, which doNotifyStarted may have overwritten, together with
		// the confirmation flag.
		getState().setAlias(null);
		getState().setConfirmation(null);
		
	}
	
	private void updateConfirmation() {

		this.getState().setConfirmation(mConfirmationTgl.isSelected());
		
	}
	
}
