/*
 * Panel that shows a detached-signature file, the file it signs, and the outcome of signing or
 * verifying that file. setFile reads the whole signature file into memory, derives the target file
 * by dropping the extension, and resets the verification status. The toolbar actions then store a
 * calculated signature or a verification status back on the panel. Each call to updateControlState
 * recomputes which buttons are enabled and what the status text says. Saving, the loaded file, and
 * the editable and modified flags are kept by PGPSignerHelper.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPKey;
import net.brirodor.util.FileSizeFormat;
import net.brirodor.util.FileTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.lang.Message;

public class PGPSigner
	extends PGPPluginControlBase
{
	//--------------------------------------------------------------------

	private static final Logger logger = Logger.getLogger(PGPSigner.class);

	//--------------------------------------------------------------------

	private static final long serialVersionUID = -1340705939493075509L;

	//--------------------------------------------------------------------

	private final PGPSignerHelper mHelper;

	//--------------------------------------------------------------------

	private byte[] mLoadedSignature;

	//--------------------------------------------------------------------

	private byte[] mCalculatedSignature;

	//--------------------------------------------------------------------

	private int mnVerificationStatus;

	//--------------------------------------------------------------------

	private JTextField mLoadedSignatureField;

	//--------------------------------------------------------------------

	private JTextField mCalculatedSignatureField;

	//--------------------------------------------------------------------

	private JLabel mChecksumType;

	//--------------------------------------------------------------------

	private JLabel mMatchingNote;

	//--------------------------------------------------------------------

	private final String mUnverifiedMsg;

	//--------------------------------------------------------------------

	private final String mMatchOkMsg;

	//--------------------------------------------------------------------

	private final String mMismatchMsg;

	//--------------------------------------------------------------------

	private JLabel mTargetFileLabel;

	//--------------------------------------------------------------------

	private File mTargetFile;

	//--------------------------------------------------------------------

	private JButton mSaveBtn;

	/**
	 * updateControlState enables or disables each of these buttons. The save button is switched
	 * through its action instead of through the button itself.
	 */
	private JButton mVerifyBtn;

	private JButton mSignBtn;

	private JButton mSetupBtn;

	private JButton mClearBtn;

	//--------------------------------------------------------------------

	public PGPSigner(final boolean isOpenPGPAvailable) {
		// Must run first, because it creates the OpenPGP context that updateControlState and the
		// actions read.
		super(isOpenPGPAvailable);
		setLayout(new BorderLayout());

		// The helper holds the editable and modified flags. Starting editable but unmodified keeps
		// Save disabled until a signature is calculated.
		mHelper = new PGPSignerHelper(this);
		mHelper.getWriteableState().setEditable(true);
		mHelper.getWriteableState().setModified(false);

		final Cursor textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		final Font  courierFont = Font.decode("Monospaced-PLAIN-12");

		// The signature fields are borderless, read-only, monospaced text fields. Through
		// formatSignature they show the signature's size, not its bytes.
		mLoadedSignatureField = new JTextField(51);
		mLoadedSignatureField.setBorder(null);
		mLoadedSignatureField.setEditable(false);
		mLoadedSignatureField.setFont(courierFont);
		mLoadedSignatureField.setCursor(textCursor);
		// Passing null fills the field with the no-content message before any file is loaded.
		setLoadedSignature(null);

		mCalculatedSignatureField = new JTextField(51);
		mCalculatedSignatureField.setBorder(null);
		mCalculatedSignatureField.setEditable(false);
		mCalculatedSignatureField.setFont(courierFont);
		mCalculatedSignatureField.setCursor(textCursor);
		setCalculatedSignature(null);

		mChecksumType  = new JLabel();
		mMatchingNote  = new JLabel();
		mTargetFileLabel  = new JLabel();

		mUnverifiedMsg = new Message(PGPSigner.class, "label.match_note.unknown").format();
		mMatchOkMsg    = new Message(PGPSigner.class, "label.match_note.ok").format();
		mMismatchMsg   = new Message(PGPSigner.class, "label.match_note.mismatch").format();

		// Captions and value widgets are passed as two parallel arrays in the same row order:
		// file, type, loaded, calculated, match note.
		add(GridLayoutTool.createGridPanel(
			new Component[] {
				new JLabel(new Message(PGPSigner.class, "label.file").format()),
				new JLabel(new Message(PGPSigner.class, "label.type").format()),
				new JLabel(new Message(PGPSigner.class, "label.loaded_checksum").format()),
				new JLabel(new Message(PGPSigner.class, "label.calculated_checksum").format()),
				new JLabel(new Message(PGPSigner.class, "label.match_note").format()),
			},
			new Component[] {
				mTargetFileLabel,
				mChecksumType,
				mLoadedSignatureField,
				mCalculatedSignatureField,
				mMatchingNote,
			},
			false), BorderLayout.CENTER);

		final JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setRollover(true);
		// Save works through the helper, while the other four actions receive this panel directly.
		mSaveBtn = new JButton(new FileEditorActionSave(mHelper));
		mVerifyBtn = new JButton(new VerifyDetachedAction(this));
		mSignBtn = new JButton(new SignDetachedAction(this));
		mSetupBtn = new JButton(new SetupAction(this));
		mClearBtn = new JButton(new ClearPasswordAction(this));
		toolbar.add(mSaveBtn);
		toolbar.addSeparator();
		toolbar.add(mVerifyBtn);
		toolbar.add(mSignBtn);
		toolbar.addSeparator();
		toolbar.add(mSetupBtn);
		toolbar.add(mClearBtn);
		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(toolbar);
		// updateControlState reads every button, so it runs only after all five have been created.
		updateControlState();
		add(toolbar, BorderLayout.NORTH);
	 }

	//--------------------------------------------------------------------

	public final boolean isEditable() {
			return mHelper.getState().isEditable();
	}

	//--------------------------------------------------------------------

	public final void setEditable(final boolean editable) {
		// Refreshes the controls only when the value actually changes; repeating the same value
		// does nothing.
		if(isEditable() != editable) {
			mHelper.getWriteableState().setEditable(editable);
			updateControlState();
		}
	}

	//--------------------------------------------------------------------

	public final boolean isModified() {
		return mHelper.getState().isModified();
	}

	//--------------------------------------------------------------------

	void setModified(final boolean modified) {
		// Package-private so the actions and the helper can mark a calculated signature as unsaved
		// or saved; like setEditable, it refreshes only on a change.
		if(isModified() != modified) {
			mHelper.getWriteableState().setModified(modified);
			updateControlState();
		}
	}

	//--------------------------------------------------------------------

	public void updateControlState() {
		final OpenPGPContext context = getContext();
		// Save needs a context, an editable state and an unsaved calculated signature.
		mSaveBtn.getAction().setEnabled(context != null && isEditable() && isModified());
		// Verify and Sign need the derived target file to exist as a regular file, so a missing
		// file or a directory disables both.
		mVerifyBtn.setEnabled(context != null && mTargetFile != null && mTargetFile.isFile());
		mSignBtn.setEnabled(context != null && mTargetFile != null && mTargetFile.isFile());
		mSetupBtn.setEnabled(context != null);
		// Clear is offered only while the context holds a cached password.
		mClearBtn.setEnabled(context != null && context.hasCachedPassword());
		mMatchingNote.setText(statusText());
	}

	//--------------------------------------------------------------------

	public final File getSourceFile() {
		// The source file is the signature file most recently loaded, as recorded in the helper by
		// setFile.
		return mHelper.getState().getFile();
	}

	//--------------------------------------------------------------------

	public final File getTargetFile() {
		return mTargetFile;
	}

	//--------------------------------------------------------------------

	public final byte[] getCalculatedSignature() {
		// Returns a copy, so callers cannot change the stored signature through the returned
		// array.
		return (mCalculatedSignature == null) ? null : mCalculatedSignature.clone();
	 }

	//--------------------------------------------------------------------

	final void setCalculatedSignature(final byte[] signature)
	{
		// Stores the array as given, without copying it, and refreshes the field; null shows the
		// no-content message.
		mCalculatedSignature = signature;

		mCalculatedSignatureField.setText(formatSignature(mCalculatedSignature));
	 }

	//--------------------------------------------------------------------

	public final byte[] getLoadedSignature() {
		return (mLoadedSignature == null) ? null : mLoadedSignature.clone();
	 }

	//--------------------------------------------------------------------

	final void setLoadedSignature(final byte[] signature)
	{
		mLoadedSignature = signature;

		mLoadedSignatureField.setText(formatSignature(mLoadedSignature));
	 }

	//--------------------------------------------------------------------

	public void setFile(final File file)
		throws IOException
		{
		// The stream is opened before the try block, so a missing file throws IOException before
		// any panel state changes.
		final InputStream in = new BufferedInputStream(new FileInputStream(file));

		try {
			// The entire file is read into memory and becomes the loaded signature.
			setLoadedSignature(StreamTool.readIntoBytes(in));
			// Recorded in the helper, where getSourceFile and the verify action read it.
			mHelper.getWriteableState().setFile(file);
			// A newly loaded signature is unverified, so the verdict of the previous one is dropped.
			setStatus(0);

			// the signed file is the signature file without its extension
			final File targetFile = new File(file.getParent(), FileTool.getBaseName(file));
			// The previous calculated signature is discarded only when the target changes;
			// reloading the same signature file keeps it. For example, loading d/a.txt.sig gives
			// target d/a.txt, and loading it a second time leaves the calculated signature as it
			// was.
			if(!targetFile.equals(mTargetFile)) {
				mTargetFile = targetFile;

				final int nSize = (mLoadedSignature == null) ? 0 : mLoadedSignature.length;
				setCalculatedSignature(null);
			}
			// The label shows only the target file's name, without its directory.
			mTargetFileLabel.setText(mTargetFile.getName());

			// The signature file's own extension, in lower case, is displayed as its type.
			final String type = FileTool.getExtension(file).toLowerCase();
			mChecksumType.setText(type);

			// Records the file's timestamp and clears the modified flag for the newly loaded file.
			mHelper.getWriteableState().setTimeOfLoadedVersion(file.lastModified());
			mHelper.getWriteableState().setModified(false);

			updateControlState();
		}
		finally {
			// Closing in finally releases the stream even when reading or updating the controls
			// throws.
			in.close();
		}
	}

	//--------------------------------------------------------------------

	private String formatSignature(final byte[] signature)
	{
		// Shows the signature length formatted as a file size, or the no_content message when the
		// signature is null.
		return (signature == null) ? message("no_content") : FileSizeFormat.format(signature.length);
	 }

	//--------------------------------------------------------------------

	void setStatus(final int status) {
		// Stores the raw status from a verification run. Nothing changes on screen until
		// updateControlState calls statusText.
		mnVerificationStatus = status;
	}

	//--------------------------------------------------------------------

	private String message(final String key) { return message(key, null); }

	/**
	 * Without an element the message is formatted bare; otherwise elm is passed as its single
	 * format argument.
	 */
	private String message(final String key, final String elm) {
		return elm == null
		? new Message(PGPSigner.class, key).format()
		: new Message(PGPSigner.class, key).format(new Object[] {elm});
	}

	//--------------------------------------------------------------------

	private String statusText() {

		final OpenPGPContext context = getContext();
		// Without a context the switch is never reached, because it needs getLastVerificationKey.
		if (context == null) return message("open_pgp_unavailable");

		// the low four bits hold the verification result
		final int status = (mnVerificationStatus & 0xf);
		final OpenPGPKey key = context.getLastVerificationKey();
		// Example: a status of 0x12 masks to 2 and reports a bad signature, naming the signer when
		// a key is known. Status 0 is the state right after a file is loaded.
		switch(status) {
		case 1:
			return message("signature_ok", key.getPrincipal().getName());

		case 2:
		case 4:
		case 6:
			return (key != null) ?
				message("signature_bad", key.getPrincipal().getName()) :
				message("signature_bad_or_signer_unknown");

		case 8:
			return message("signature_message_unsigned");

		case 0:
			return message("signature_message_unverified");
		}

		// Any masked value not listed above, such as 3, ends here with an exception instead of a
		// text.
		throw new IllegalStateException("unknown signature result: " + status);
	}
}
