/*
 * Collects an optional challenge password typed twice and keeps the shared wizard state in step
 * with both fields. Every edit in either field, and the start of the step, runs validatePasswords.
 * That method shows a status message and writes the password and a confirmation flag to the state.
 * An empty first field counts as confirmed with no password, and aborting clears both values.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.util.Arrays;

import javax.swing.JLabel;
import javax.swing.JPasswordField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.util.Password;

public class AddEntryWizardStepEnterChallengePassword extends AddEntryWizardStepBase {
	public static final String NAME = "EnterChallengePassword";
	private static final long serialVersionUID = -935172859062146152L;

	private final JceKeyStoreEditor mEditor;
	private String mOptionalMessage;
	private String mMatchMessage;
	private String mMismatchMessage;
	private JPasswordField mPasswordEdit;
	private JPasswordField mConfirmEdit;
	private JLabel mInfoMessageLabel;

	public AddEntryWizardStepEnterChallengePassword(final AddEntryWizardState state, final JceKeyStoreEditor editor) {
		super(NAME, state);
		mEditor = editor;
	}

	@Override
	protected final Component createUI() {
		// validatePasswords reads these messages and the fields built here, so createUI must run
		// before any validation.
		mOptionalMessage = getResourceString("message.optional");
		mMatchMessage = getResourceString("message.confirmed");
		mMismatchMessage = getResourceString("message.mismatch");
		int minColumns = 15;
		JLabel labelA = new JLabel(getResourceString("label.password"));
		JLabel labelB = new JLabel(getResourceString("label.confirm"));
		// An empty label fills the left cell of the third row so the status message lines up under
		// the inputs.
		JLabel labelC = new JLabel("");
		mPasswordEdit = new JPasswordField("", minColumns);
		mConfirmEdit = new JPasswordField("", minColumns);
		DocumentModifiedAdapter listener = new DocumentModifiedAdapter() {
			@Override
			public void modifiedUpdate() {
				validatePasswords();
			}
		};
		mPasswordEdit.getDocument().addDocumentListener(listener);
		mConfirmEdit.getDocument().addDocumentListener(listener);
		mInfoMessageLabel = new JLabel("");
		return GridLayoutTool.createGridPanel(
		 new Component[] { labelA, labelB, labelC },
		 new Component[] { mPasswordEdit, mConfirmEdit, mInfoMessageLabel },
		 false);
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		// Validating on start refreshes the message and the state, which an earlier abort may have
		// cleared.
		validatePasswords();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setPassword(null);
		getState().setConfirmation(null);
	}

	/**
	 * Three cases. An empty first field shows the optional message, with no password and
	 * confirmation TRUE. Equal fields store the password with TRUE. Otherwise, for example "abc"
	 * against "ab", the password is null and confirmation is FALSE. Text in the confirm field
	 * alone is ignored.
	 */
	private void validatePasswords() {
		char[] password = mPasswordEdit.getPassword();
		if (password != null && password.length > 0) {
			char[] confirmation = mConfirmEdit.getPassword();
			if (Arrays.equals(password, confirmation)) {
				mInfoMessageLabel.setText(mMatchMessage);
				getState().setPassword(new Password(password));
				getState().setConfirmation(Boolean.TRUE);
			} else {
				mInfoMessageLabel.setText(mMismatchMessage);
				getState().setPassword(null);
				getState().setConfirmation(Boolean.FALSE);
			}
		} else {
			mInfoMessageLabel.setText(mOptionalMessage);
			getState().setPassword(null);
			getState().setConfirmation(Boolean.TRUE);
		}
	}
}
