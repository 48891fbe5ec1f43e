/*
 * Final wizard step that stores an imported key under the state's alias: a secret key on its own,
 * or a private key together with the certificate held in the state.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;

import javax.swing.JLabel;

import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreKeyInfo;

public class AddEntryWizardStepAddImportedKey extends AddEntryWizardStepBase {
	private static final long serialVersionUID = 1254724725068643252L;
	public static final String NAME = "AddImportedKey";
	
	private final JceKeyStoreEditor mEditor;

	public AddEntryWizardStepAddImportedKey(AddEntryWizardState state, JceKeyStoreEditor editor) {
		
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
		KeyStoreKeyInfo keyInfo = getState().getKeyInfo();
		if (keyInfo.isSecretKey()) {
			mEditor.addSecretKey(alias, keyInfo.getSecretKey());
		} else {
			KeyStoreCertInfo certInfo = getState().getCertInfo();
			mEditor.addKeyPair(alias, keyInfo.getPrivateKey(), certInfo.getX509Certificate());
			mEditor.replaceKeyCertificate(alias, certInfo);
		}
		
	}

}
