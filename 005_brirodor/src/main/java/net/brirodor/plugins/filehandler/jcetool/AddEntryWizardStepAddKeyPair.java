/*
 * Final wizard step that generates a new key pair and a self-signed certificate from the wizard
 * state's provider, kind, size, distinguished name and validity, then adds both under the state's
 * alias. The work runs inside a progress dialog with an indeterminate bar, and each GUI call made
 * from that work is posted back to the Swing event thread.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import net.brirodor.gui.widget.JProgressDialog;
import net.brirodor.security.CertificateBuilder;

public class AddEntryWizardStepAddKeyPair extends AddEntryWizardStepBase {
	private static final long serialVersionUID = -4805806937183096824L;
	public static final String NAME = "AddKeyPair";
	
	private final JceKeyStoreEditor mEditor;

	public AddEntryWizardStepAddKeyPair(AddEntryWizardState state, JceKeyStoreEditor editor) {
		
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
		
		JProgressDialog progressDialog = JProgressDialog.create(mEditor);
		progressDialog.getProgress().setIndeterminate(true);

		progressDialog.run(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					final String provider = getState().getProvider();
					CertificateBuilder certificateBuilder = new CertificateBuilder(provider);
					// The string form of the key pair kind is passed to the certificate builder as
					// the algorithm name.
					final KeyPair keyPair = certificateBuilder.generateKeyPair(
							getState().getKeyPairKind().toString(),
							getState().getKeySize()
						);
					final X509Certificate certificate = certificateBuilder.createSelfSignedCertificate(
							getState().getDistinguishedName(),
							getState().getValidity(),
							keyPair
						);
					// We're using the GUI from here on, so we have to run this in the UI thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							
							try {
								// This runs later on the event thread, outside doCompletion, so
								// its failures are shown here and never reach the base step's
								// handler.
								mEditor.addKeyPair(getState().getAlias(), keyPair.getPrivate(), certificate);
							} catch (Exception e) {
								showExceptionDialog(e);
							}
							
						}
					});
					
				} catch (final Exception exception) {
					
					// The exception is declared final so this anonymous runnable can capture it;
					// failures in generation or signing are reported on the event thread.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							
							showExceptionDialog(exception);
							
						}
					});
					
				}
				
			}
		}, true);
		
	}

}
