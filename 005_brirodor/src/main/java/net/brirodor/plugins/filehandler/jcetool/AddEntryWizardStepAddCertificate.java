/*
 * Final wizard step that writes the certificate from the shared wizard state into the keystore
 * under the state's alias, either as a new trusted entry or as a replacement for a key entry's
 * certificate, chosen by the add mode that an earlier step stored in the state.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.swing.JLabel;

import net.brirodor.security.KeyStoreCertInfo;

public class AddEntryWizardStepAddCertificate extends AddEntryWizardStepBase {
	private static final long serialVersionUID = 854008748523697155L;
	public static final String NAME = "AddCertificate";
	
	private final JceKeyStoreEditor mEditor;

	public AddEntryWizardStepAddCertificate(AddEntryWizardState state, JceKeyStoreEditor editor) {
		
		// true: this is a terminal step, one that can end the wizard.
		super(NAME, true, state);
		
		mEditor = editor;
		
	}

	@Override
	protected final Component createUI() {
		
		JLabel result = new JLabel(getResourceString("ready"));
		result.setHorizontalAlignment(JLabel.CENTER);
		return result;
		
	}
	
	@Override
	protected void doCompletion() throws Exception {
		
		String alias = getState().getAlias();
		KeyStoreCertInfo certInfo = getState().getCertInfo();
		AddCertificateMode addCertificateMode = getState().getAddCertificateMode();
		// A null mode makes this switch throw NullPointerException; the base step's completion
		// handler shows any thrown exception in an error dialog.
		switch (addCertificateMode) {
		case NEW:
		case DUPLICATE_CERTIFICATE:
		case DUPLICATE_PRIVATE_KEY:
			// All three non-replacing modes store the certificate as a trusted-certificate entry.
			mEditor.addTrustedCertificate(alias, certInfo);
			break;
		case REPLACE_PRIVATE_KEY:
			mEditor.replaceKeyCertificate(alias, certInfo);
			break;
		default:
			throw new IllegalStateException("unsupported case: " + addCertificateMode);
		}
		
	}
	
}
