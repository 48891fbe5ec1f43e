/*
 * Final wizard step that generates a random secret key with the JCE KeyGenerator, using the kind,
 * size and provider from the wizard state, and adds it under the state's alias.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.swing.JLabel;

public class AddEntryWizardStepAddSecretKey extends AddEntryWizardStepBase {
	private static final long serialVersionUID = -8475780729411936804L;
	public static final String NAME = "AddSecretKey";
	
	private final JceKeyStoreEditor mEditor;

	public AddEntryWizardStepAddSecretKey(AddEntryWizardState state, JceKeyStoreEditor editor) {
		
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
		AddSecretKeyKind secretKeyKind = this.getState().getSecretKeyKind();
		// Unboxing a null key size throws NullPointerException, which the base step then shows as
		// an error dialog.
		int keySize = getState().getKeySize();
		String provider = getState().getProvider();
		// Underscores are dropped and the name is lower-cased, so a kind printed as HMAC_SHA256
		// becomes hmacsha256; KeyGenerator lookups ignore case.
		String keyAlgorithm = secretKeyKind.toString().replaceAll("_","").toLowerCase();
		KeyGenerator keyGenerator;
		// A null or empty provider lets the JCE choose the first installed provider that supports
		// the algorithm.
		if ((provider == null) || (provider.length() == 0)) {
			keyGenerator = KeyGenerator.getInstance(keyAlgorithm);
		} else {
			keyGenerator = KeyGenerator.getInstance(keyAlgorithm, provider);
		}
		SecureRandom secureRandom = new SecureRandom();
		byte[] initializer = new byte[4];
		secureRandom.nextBytes(initializer);
		keyGenerator.init(keySize, secureRandom);
		SecretKey secretKey = keyGenerator.generateKey();
		mEditor.addSecretKey(alias, secretKey);
		
	}

}
