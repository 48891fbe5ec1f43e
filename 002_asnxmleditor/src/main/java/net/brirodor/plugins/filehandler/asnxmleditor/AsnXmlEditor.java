/*
 * A Swing panel that shows ASN.1 data as editable XML and writes it back in the format it was
 * loaded from. setFile reads the whole file and detects DER, Base64, hex, PEM or XML. Binary forms
 * are decoded to an AsnValue and serialized to XML text, and the editor always holds LF line
 * endings. Each document change increments mnModCount and starts a background debounce thread,
 * which schedules schema validation on the event thread; its result sets the status label, the
 * output pane and which buttons are enabled. saveTo re-encodes the text into the loaded format
 * with the file's original line endings and PEM type, and outputEncoded shows a Base64 or hex
 * preview.
 */
package net.brirodor.plugins.filehandler.asnxmleditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnFormat;
import net.brirodor.asn.support.AsnOIDFormatterImpl;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.support.AsnXml;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.action.text.EditBase64DecodeAction;
import net.brirodor.gui.action.text.EditBase64DecodeHexAction;
import net.brirodor.gui.action.text.EditBase64EncodeAction;
import net.brirodor.gui.action.text.EditFormatXmlAction;
import net.brirodor.gui.action.text.EditHexDecodeAction;
import net.brirodor.gui.action.text.EditHexDecodeBase64Action;
import net.brirodor.gui.action.text.EditHexEncodeAction;
import net.brirodor.gui.action.text.EditInsertUUIDAction;
import net.brirodor.gui.action.text.EditReplaceAction;
import net.brirodor.gui.action.text.FindAction;
import net.brirodor.gui.action.text.FindNextAction;
import net.brirodor.gui.action.text.FindPrevAction;
import net.brirodor.gui.action.text.IndentInAction;
import net.brirodor.gui.action.text.IndentOutAction;
import net.brirodor.gui.action.text.SelectAllAction;
import net.brirodor.gui.action.text.SelectNoneAction;
import net.brirodor.gui.action.text.SelectionCopyAction;
import net.brirodor.gui.action.text.SelectionCutAction;
import net.brirodor.gui.action.text.SelectionPasteAction;
import net.brirodor.gui.action.undo.RedoAction;
import net.brirodor.gui.action.undo.UndoAction;
import net.brirodor.gui.action.undo.UndoAdapter;
import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.FileEditorSaveAbortException;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.LineNumberScrollPaneHeaderView;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.TextComponentColumnTracker;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.EOL;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.TextFileData;
import net.brirodor.util.TextSearchParameterImpl;
import net.brirodor.util.lang.Message;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class AsnXmlEditor extends JPanel {
	private static final long serialVersionUID = 3518940992053257836L;

	private static final Logger LOG = Logger.getLogger(AsnXmlEditor.class);

	/**
	 * Holds the file state: file, editable and modified flags, load time. The save and reload
	 * actions work through it.
	 */
	private final AsnXmlEditorHelper mHelper;

	/**
	 * Taken from the registry so search settings carry across editors; saveSettings writes it
	 * back.
	 */
	private final TextSearchParameterImpl mSearchParams;

	/**
	 * Tracks undo history. Its modified flag tells whether the text differs from the last load or
	 * save.
	 */
	UndoAdapter mUndoHandler;

	/**
	 * Guards mnModCount, which the event thread writes and the validator thread reads.
	 */
	final Object mMutex = new Object();

	private final AsnXml mAsnXml;
	private final XmlSerializer mXmlSerializer;
	/**
	 * Format of the last loaded file. It selects the encoder on save, and XML also allows saving
	 * text that fails validation.
	 */
	private AsnFormat mLoadedFormat;
	/**
	 * PEM type read from the loaded file, or null for any other format. On save it becomes the PEM
	 * marker.
	 */
	private String mLoadedPEMType;
	/**
	 * Format name, plus the PEM type in parentheses when known. It is the first argument of every
	 * status message.
	 */
	private String mLoadedFormatInfo;
	/**
	 * The four caret fields hold the position saved by saveCaretState, which restoreCaretState
	 * maps onto newly loaded text.
	 */
	private int mnCaretPos;
	private int mnCaretLine;
	private int mnCaretColumn;
	private boolean mbCaretAtEndOfFile;

	private final JTextArea mEdit;

	/**
	 * Incremented on each document change. The validator compares two readings of it to detect
	 * whether typing has stopped.
	 */
	int mnModCount;

	private final SyntaxValidator mSyntaxValidator = new SyntaxValidator();

	/**
	 * True only after the last validation passed the schema. The Base64 and hex buttons depend on
	 * it.
	 */
	private boolean mbContentValid;

	private final JSplitPane mSplitter;
	private final JLabel mStatus;
	/**
	 * Formatted with two arguments: format info and one of the three status texts below.
	 */
	private final Message mStatusMsg;
	private final String mStatusUnverified;
	private final String mStatusOK;
	private final String mStatusError;
	private final Message mStatusErrorAt;

	private final JTextArea mOutput;

	private final JButton mSaveBtn;
	private final JButton mReloadBtn;
	/**
	 * Plain label of the reload button, kept so updateControls can add or remove the " *" modified
	 * mark.
	 */
	private final String mReloadBtnText;
	private final JButton mEncodeBase64Btn;
	private final JButton mEncodeHexBtn;

	public AsnXmlEditor(DialogPropertyRegistry regProps) {
		super();
		setLayout(new BorderLayout());

		mHelper = new AsnXmlEditorHelper(this);
		mHelper.getWriteableState().setEditable(true);
		mHelper.getWriteableState().setModified(false);

		mSearchParams = regProps.getTextSearchParameter();
		mUndoHandler = new UndoAdapter();

		// The OID formatter gets the extended and custom name sets. AsnXml uses it when turning
		// object identifiers into XML.
		AsnOIDFormatterImpl oidf = new AsnOIDFormatterImpl(true, true, true);
		oidf.loadExtendedNameSet();
		oidf.loadCustomNameSet();

		mAsnXml = new AsnXml();
		// Nested structures are parsed, unknown primitive types are guessed, and binary content is
		// wrapped at 64 characters. encodeValue reuses that same 64 as its output wrap length.
		mAsnXml.setParseSubStructures(true);
		mAsnXml.setGuessUnknownPrimitiveTypes(true);
		mAsnXml.setLargeBinaryContentLineWrapLength(64);
		mAsnXml.setOIDFormatter(oidf);

		mXmlSerializer = new XmlSerializer();
		// The LF line ending is only a default; setFile replaces it with the loaded file's line
		// ending before any save.
		mXmlSerializer.setEncoding("UTF-8");
		mXmlSerializer.setLineEnding("\n");

		final Cursor textCursor = Cursor
				.getPredefinedCursor(Cursor.TEXT_CURSOR);
		final Font appFont = Font.decode("Monospaced-PLAIN-12");

		mEdit = new JTextArea("", 24, 80);
		mEdit.setFont(appFont);
		mEdit.setDragEnabled(true);
		mEdit.setCursor(textCursor);
		// Listeners are attached while the text is still empty, so no change event fires before
		// the buttons exist.
		attachDocumentListeners();

		final JTextArea schemaEdit = new JTextArea("", 24, 80);
		schemaEdit.setEditable(false);
		schemaEdit.setFont(appFont);
		schemaEdit.setCursor(textCursor);
		loadSchemaInto(schemaEdit);

		mStatus = new JLabel("");

		mStatusMsg = new Message(AsnXmlEditor.class, "status");

		mStatusUnverified = new Message(AsnXmlEditor.class, "status-unverified")
				.format();
		mStatusOK = new Message(AsnXmlEditor.class, "status-ok").format();
		mStatusError = new Message(AsnXmlEditor.class, "status-error").format();
		mStatusErrorAt = new Message(AsnXmlEditor.class, "status-error-at");

		mOutput = new JTextArea("", 2, 80);
		mOutput.setEditable(false);
		mOutput.setLineWrap(true);
		mOutput.setWrapStyleWord(true);
		mOutput.setFont(appFont);
		mOutput.setCursor(textCursor);

		final EncodeToBase64Action encodeToBase64Action = new EncodeToBase64Action(this);
		final EncodeToHexAction encodeToHexAction = new EncodeToHexAction(this);

		final FileEditorActionSave saveAction = new FileEditorActionSave(mHelper);
		final FileEditorActionReload reloadAction = new FileEditorActionReload(mHelper);
		final FindAction findAction = new FindAction(mEdit, mSearchParams);
		final FindNextAction findNextAction = new FindNextAction(mEdit, mSearchParams);
		final FindPrevAction findPrevAction = new FindPrevAction(mEdit, mSearchParams);
		final EditReplaceAction replaceAction = new EditReplaceAction(mEdit, mSearchParams);

		final EditBase64EncodeAction base64EncodeAction = new EditBase64EncodeAction(mEdit);
		final EditBase64DecodeAction base64DecodeAction = new EditBase64DecodeAction(mEdit);
		final EditBase64DecodeHexAction base64DecodeHexAction = new EditBase64DecodeHexAction(mEdit);
		final EditHexEncodeAction hexEncodeAction = new EditHexEncodeAction(mEdit);
		final EditHexDecodeAction hexDecodeAction = new EditHexDecodeAction(mEdit);
		final EditHexDecodeBase64Action hexDecodeBase64Action = new EditHexDecodeBase64Action(mEdit);
		final EditFormatXmlAction indentAction = new EditFormatXmlAction(mEdit);
		final EditInsertUUIDAction insertUuidAction = new EditInsertUUIDAction(mEdit);
		final IndentInAction indentInAction = new IndentInAction(mEdit);
		final IndentOutAction indentOutAction = new IndentOutAction(mEdit);
		final SelectionCopyAction copyAction = new SelectionCopyAction(mEdit);
		final SelectionCutAction cutAction = new SelectionCutAction(mEdit);
		final SelectionPasteAction pasteAction = new SelectionPasteAction(mEdit);
		final SelectionPasteAsnAction pasteAsnAction = new SelectionPasteAsnAction(this, mEdit); // as ASN.1

		final UndoAction undoAction = mUndoHandler.getUndoAction();
		final RedoAction redoAction = mUndoHandler.getRedoAction();

		final SelectAllAction selectAllAction = new SelectAllAction(mEdit);
		final SelectNoneAction selectNoneAction = new SelectNoneAction(mEdit);

		final int mask = InputEvent.CTRL_MASK; // Ctrl
		final int ctrlAlt = mask | InputEvent.ALT_MASK;

		// Save, reload and search use the actions' default keys. Alt+Right and Alt+Left indent and
		// unindent the selection.
		saveAction.attachToInputMapOf(mEdit, "SaveToFile");
		reloadAction.attachToInputMapOf(mEdit, "Reload");
		findAction.attachToInputMapOf(mEdit, "Find");
		findNextAction.attachToInputMapOf(mEdit, "FindNext");
		findPrevAction.attachToInputMapOf(mEdit, "FindPrev");
		replaceAction.attachToInputMapOf(mEdit, "Replace");
		indentInAction.attachToInputMapOf(mEdit, "IndentIn", KeyEvent.VK_RIGHT, InputEvent.ALT_MASK);
		indentOutAction.attachToInputMapOf(mEdit, "IndentOut", KeyEvent.VK_LEFT, InputEvent.ALT_MASK);
		selectAllAction.attachToInputMapOf(mEdit, "SelectAll");

		mEdit.addMouseListener(new MousePopupTrigger(mEdit) {
			@Override
			protected JPopupMenu handlePopup(MouseEvent e) {
				// A new menu is built on every popup trigger. It shares the action instances with
				// the toolbar, so enabled states match.
				JPopupMenu mnuEdit = new JPopupMenu();

				mnuEdit.add(copyAction);
				mnuEdit.add(cutAction);
				mnuEdit.add(pasteAction);
				mnuEdit.add(pasteAsnAction);
				mnuEdit.addSeparator();
				mnuEdit.add(undoAction);
				mnuEdit.add(redoAction);
				mnuEdit.addSeparator();
				mnuEdit.add(selectAllAction);
				mnuEdit.add(selectNoneAction);

				mnuEdit.addSeparator();
				mnuEdit.add(indentInAction);
				mnuEdit.add(indentOutAction);
				mnuEdit.addSeparator();
				mnuEdit.add(insertUuidAction);
				mnuEdit.addSeparator();
				mnuEdit.add(indentAction);
				mnuEdit.addSeparator();
				mnuEdit.add(base64EncodeAction);
				mnuEdit.add(base64DecodeAction);
				mnuEdit.add(base64DecodeHexAction);
				mnuEdit.addSeparator();
				mnuEdit.add(hexEncodeAction);
				mnuEdit.add(hexDecodeAction);
				mnuEdit.add(hexDecodeBase64Action);

				return mnuEdit;
			}
		});

		mSaveBtn = new JButton(saveAction);
		mReloadBtn = new JButton(reloadAction);
		// Read after the button is built from the action, so it holds the action's name without
		// the modified mark.
		mReloadBtnText = mReloadBtn.getText();

		mEncodeBase64Btn = new JButton(encodeToBase64Action);
		mEncodeHexBtn = new JButton(encodeToHexAction);

		JToolBar tool = new JToolBar();
		tool.setFloatable(false);
		tool.setRollover(true);
		tool.add(mSaveBtn);
		tool.add(mReloadBtn);
		tool.addSeparator();
		tool.add(new JButton(findAction));
		tool.add(new JButton(findNextAction));
		tool.add(new JButton(findPrevAction));
		tool.add(new JButton(replaceAction));
		tool.addSeparator();
		tool.add(mEncodeBase64Btn);
		tool.add(mEncodeHexBtn);

		// Passes the toolbar to the desktop application so the actions' help texts show in its
		// status bar.
		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(tool);

		// update button state
		updateControls();

		add(new JButtonScrollPanel(tool), BorderLayout.NORTH);

		JScrollPane eScope = new JScrollPane(mEdit, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		eScope.setRowHeaderView(new LineNumberScrollPaneHeaderView(mEdit));
		eScope.setCorner(JScrollPane.LOWER_LEFT_CORNER, new TextComponentColumnTracker(mEdit));

		JTabbedPane eTabs = new JTabbedPane(JTabbedPane.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
		eTabs.addTab(new Message(AsnXmlEditor.class, "tab.editor").format(), eScope);
		eTabs.addTab(new Message(AsnXmlEditor.class, "tab.schema").format(), new JScrollPane(schemaEdit));

		JScrollPane oScope = new JScrollPane(mOutput, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		Box statusAndXWrapBox = Box.createHorizontalBox();
		statusAndXWrapBox.add(mStatus);
		statusAndXWrapBox.add(Box.createHorizontalGlue());

		Box editAndStatus = Box.createVerticalBox();
		editAndStatus.add(statusAndXWrapBox);
		editAndStatus.add(oScope);

		mSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, eTabs, editAndStatus);
		// Weight 1.0 gives all extra height to the editor tabs, leaving the status and output area
		// at its size. The registry restores the saved divider position.
		mSplitter.setResizeWeight(1.0);
		regProps.setupSplitter(AsnXmlEditor.class, "Splitter", mSplitter, 300);

		add(mSplitter, BorderLayout.CENTER);
	}

	/**
	 * Reads the schema resource stored next to AsnXml; its encoding is taken from a Unicode byte
	 * order mark. On failure a warning is logged and the schema tab stays empty.
	 */
	private static void loadSchemaInto(JTextArea edit) {
		try {
			edit.read(StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(
					AsnXml.class.getResourceAsStream("AsnXml.xsd")),
					null);
		} catch (IOException e) {
			LOG.warn("cannot read XML schema", e);
		}
	}

	/**
	 * Saves the search settings and the splitter position so the next editor starts with them.
	 */
	public final void saveSettings(DialogPropertyRegistry dlg) {
		dlg.setTextSearchParameter(mSearchParams);
		dlg.storeSplitter(AsnXmlEditor.class, "Splitter", mSplitter);
	}

	/**
	 * Only releases the undo handler; the panel itself stays in place.
	 */
	public final void close() {
		mUndoHandler.close();
	}

	public final boolean isEditable() {
		return mHelper.getState().isEditable();
	}

	/**
	 * The state and the controls change only when the flag actually changes, so repeated calls do
	 * nothing.
	 */
	public final void setEditable(boolean bEditable) {
		if (isEditable() != bEditable) {
			mHelper.getWriteableState().setEditable(bEditable);
			updateControls();
		}
	}

	public final boolean isModified() {
		return mHelper.getState().isModified();
	}

	/**
	 * Same change-only rule as setEditable. Every real change updates the save and reload buttons.
	 */
	private void setModifiedState(boolean bModified) {
		if (isModified() != bModified) {
			mHelper.getWriteableState().setModified(bModified);
			updateControls();
		}
	}

	/**
	 * Example: an invalid file loaded as XML that is editable and modified can still be saved
	 * (bContentOK is true), but both encode buttons stay disabled because mbContentValid is false.
	 */
	private void updateControls() {
		boolean bXML = (mLoadedFormat == AsnFormat.XML);
		boolean bContentOK = mbContentValid || bXML;

		mSaveBtn.getAction().setEnabled(bContentOK && isEditable()
				&& isModified());
		mReloadBtn.setText(mReloadBtnText + (isModified() ? " *" : ""));

		// encoding buttons need valid content
		mEncodeBase64Btn.getAction().setEnabled(mbContentValid);
		mEncodeHexBtn.getAction().setEnabled(mbContentValid);
	}

	public final File getSourceFile() {
		return mHelper.getState().getFile();
	}

	/**
	 * Throws IOException on read errors, unknown extensions or undecodable ASN.1, before the
	 * editor text or file state is touched.
	 */
	public void setFile(File sFullPath) throws IOException {
		// Compared before loading: reloading the same file keeps the caret where it was, while a
		// new file puts it at the start.
		boolean bSameFile = sFullPath.equals(getSourceFile());

		byte[] snap;

		try (InputStream f = new BufferedInputStream(
				new FileInputStream(sFullPath))) {
			// The whole file is read into memory, because format detection and decoding both need
			// every byte.
			snap = StreamTool.readIntoBytes(f);
		}

		// auto-detect the data format
		AsnFormat format = AsnFormat.detectFormat(snap);
		// Content detection takes priority. The extension is only a fallback, and an unlisted
		// extension makes formatForExtension throw IOException.
		if (format == null) { // when auto-detection failed, infer from
								// extension
			format = formatForExtension(FileTool.getExtension(sFullPath));
		}

		try {
			String lfText;
			CharSequence asSource = parseInput(snap, format, true);

			// OLD EOLs
			EOL fileEOL = TextFileData.detectLineEnding(new StringReader(
					asSource.toString()));
			// Example: a file with CRLF endings has each CRLF replaced by LF. Further down, the
			// serializer is given CRLF so a save puts them back.
			if ((fileEOL != EOL.LF) && (fileEOL != EOL.UNKNOWN)) {
				// first replace all line endings in text with \n
				lfText = asSource.toString().replaceAll(
						fileEOL.getDelimiter(),
						EOL.LF.getDelimiter());
			} else {
				lfText = asSource.toString();
			}
			if (format == AsnFormat.PEM) {
				mLoadedPEMType = Base64Tool.detectPEMType(snap);
			} else {
				mLoadedPEMType = null;
			}

			// buffer the caret parameters to restore on a good position if
			// file buffer did not change :-)
			if (bSameFile) {
				saveCaretState();
			} else {
				resetCaretState();
			}

			// Without a detectable line ending, saves use the system line ending.
			if ((fileEOL == null) || (fileEOL == EOL.UNKNOWN)) {
				mXmlSerializer
						.setLineEnding(EOL.getSystemEOL().getDelimiter());
			} else {
				mXmlSerializer.setLineEnding(fileEOL.getDelimiter());
			}

			mLoadedFormat = format;
			mLoadedFormatInfo = (mLoadedPEMType == null) ? mLoadedFormat
					.toString() : mLoadedFormat.toString() + " ("
					+ mLoadedPEMType + ")";

			mStatus.setText(mStatusMsg.format(mLoadedFormatInfo,
					mStatusUnverified));

			// setText fires the document listener. That marks the editor modified and starts
			// validation, so setModified(false) below must come after it.
			mEdit.setText(lfText);
			// The loaded text starts a fresh undo history; the document listener is attached once,
			// in the constructor.
			mUndoHandler.attachTo(mEdit);
			mUndoHandler.markAsUnmodified();
			// Runs after the new text is in place, because the saved line and column are mapped
			// onto the new document.
			restoreCaretState();

			mHelper.getWriteableState().setFile(sFullPath);
			mHelper.getWriteableState()
					.setTimeOfLoadedVersion(sFullPath.lastModified());
			mHelper.getWriteableState().setModified(false);
			updateControls();

			mEdit.requestFocus();
		} catch (AsnException e) {
			throw new IOException("invalid ASN.1", e);
		}
	}

	final void saveTo(OutputStream out) throws IOException,
			FileEditorSaveAbortException {
		try {
			// Data not loaded from PEM is wrapped in a generic "ASN.1 DATA" marker when saved as
			// PEM.
			String pemMarker = (mLoadedPEMType != null) ? mLoadedPEMType
					: "ASN.1 DATA";

			out.write(encodeEditorText(mEdit.getText(), mLoadedFormat, pemMarker));
		} catch (AsnException e) {
			// ASN.1 encoding errors are turned into IOException with a readable message; a user's
			// abort passes through unchanged.
			throw new IOException(ExceptionTool.getMessageOf(e), e);
		}
	}

	/**
	 * Clears both the panel's modified flag and the undo handler's baseline, so undoing past this
	 * point marks the text modified again.
	 */
	final void notifySaved() {
		setModifiedState(false);
		mUndoHandler.markAsUnmodified();
	}

	private void attachDocumentListeners() {
		mEdit.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
			@Override
			public void modifiedUpdate() {
				synchronized (mMutex) {
					++mnModCount;
				}

				setModifiedState(mUndoHandler.isModified()
						|| !mUndoHandler.isUndoOrRedoActionRunning());
				startValidation();
			}
		});

		mUndoHandler.attachTo(mEdit);
		mUndoHandler.markAsUnmodified();
	}

	private int getModCount() {
		synchronized (mMutex) {
			return mnModCount;
		}
	}

	/**
	 * Always parses and validates the current text, converts it to ASN.1 and encodes it. Any
	 * failure propagates to the calling action, and the output pane is left as it was.
	 */
	final void outputEncoded(AsnFormat outputFormat) throws Exception {
		byte[] enc = AsnTool.encode(mAsnXml
				.xmlToAsn(XmlSchemaTool.parseValidated(AsnXml.getSchema(),
						new StringReader(mEdit.getText()))));
		String encoded;
		switch (outputFormat) {
		case B64:
			encoded = Base64Tool.encodeString(enc);
			break;

		case HEX:
			encoded = HexTool.encode(enc);
			break;

		default:
			throw new IllegalArgumentException("unsupported case: "
					+ outputFormat);
		}

		// Example: a 100-character result is split into lines of 64 and 36 characters; 64 or fewer
		// stay on one line.
		if ((encoded != null) && (encoded.length() > 64)) {
			encoded = Base64Tool.wrap(encoded, 64, "\n");
		}

		mOutput.setText(encoded);
		mOutput.setCaretPosition(0);
	}

	private byte[] encodeEditorText(String text, AsnFormat forceFormat,
			String pemMarker) throws AsnException, IOException,
			FileEditorSaveAbortException {
		boolean bXML = (forceFormat == AsnFormat.XML);

		// The schema check uses the text argument, but the raw save below uses the editor's
		// current content.
		String editText = mEdit.getText();

		// always validate with schema when possible
		Document theDoc = null;
		try {
			theDoc = XmlSchemaTool.parseValidated(AsnXml.getSchema(),
					new StringReader(text));
		} catch (SAXException | IOException e) {
			// Only XML may be saved while invalid, and only after the user confirms. The other
			// formats need a valid document to convert to ASN.1.
			if (bXML) {
				String msg = ExceptionTool.getMessageOf(e);

				// abort unless the user confirms saving invalid XML
				if (MessageDialog.showConfirmationMessage(this,
						new Message(AsnXmlEditor.class,
								"save_invalid_xml_query").format(msg),
						new Message(AsnXmlEditor.class, "save_invalid_xml_title")
								.format(), MessageDialog.BUTTONS_YES_NO, MessageDialog.KIND_QUESTION,
						MessageDialog.ANSWER_YES, e) != MessageDialog.ANSWER_YES) {
					throw new FileEditorSaveAbortException();
				}
			} else {
				throw new AsnException("cannot save invalid content to "
						+ forceFormat + ":\n" + ExceptionTool.getMessageOf(e),
						e);
			}
		}

		if (bXML) {
			String xml;

			// A valid document is serialized again, so the saved layout comes from the serializer
			// and not from the editor text. The serializer also keeps the declaration setting from
			// the last parseInput call.
			if (theDoc != null) {
				StringWriter sw = new StringWriter();
				mXmlSerializer.serialize(theDoc, sw);
				xml = sw.toString();
			} else { // no valid document: save the text as it is
				String eolTo = mXmlSerializer.getLineEnding();

				// The editor text always uses LF, so only a file loaded with other endings needs
				// the text converted back.
				if (eolTo.equals(EOL.LF.getDelimiter())) { // no EOL translation
															// required
					xml = editText;
				} else {
					xml = editText.replaceAll(EOL.LF.getDelimiter(), eolTo);
				}
			}

			return xml.toString().getBytes("UTF-8");
		} else {
			return encodeValue(mAsnXml.xmlToAsn(theDoc), forceFormat, pemMarker);
		}
	}

	private byte[] encodeValue(AsnValue rootVal, AsnFormat outputFormat,
			String pemMarker) throws AsnException, IOException {
		// DER is written as raw bytes; every other format becomes ASCII text wrapped at the
		// configured length, using the system line ending.
		if (outputFormat == AsnFormat.DER) {
			return AsnTool.encode(rootVal);
		} else {
			int wrapLength = mAsnXml.getLargeBinaryContentLineWrapLength();
			String eol = EOL.getSystemEOL().getDelimiter();
			String encData;

			switch (outputFormat) {
			case B64:
				encData = Base64Tool.encodeString(AsnTool.encode(rootVal));
				// A wrap length of 0 means one unbroken line; otherwise the encoded text is split
				// into lines of wrapLength characters.
				encData = (wrapLength == 0) ? encData // leave as is
						: Base64Tool.wrap(encData, wrapLength, eol);

				break;
			case HEX:
				encData = HexTool.encode(AsnTool.encode(rootVal));
				encData = (wrapLength == 0) ? encData // leave as is
						: Base64Tool.wrap(encData, wrapLength, eol);
				break;

			case PEM:
				encData = Base64Tool.formatPEM(AsnTool.encode(rootVal), pemMarker,
						wrapLength, eol);
				break;

			default:
				throw new IllegalArgumentException("unsupported case: "
						+ outputFormat);
			}

			return encData.toString().getBytes("US-ASCII"); //$NON-NLS-1$
		}
	}

	/**
	 * XML input is returned unchanged. Every other format is decoded to a single ASN.1 value and
	 * serialized to XML, with the declaration only when addDeclaration is true.
	 */
	final String parseInput(byte[] data, AsnFormat inputFormat,
			boolean addDeclaration) throws AsnException, IOException {
		if (inputFormat == AsnFormat.XML) {
			return StreamTool.readIntoString(new ByteArrayInputStream(data));
		} else {
			AsnValue rootVal = decodeValue(data, inputFormat);
			StringWriter sw = new StringWriter();
			// The omit flag stays set on the shared serializer, so later serializations in
			// encodeEditorText also use it.
			mXmlSerializer.setOmitXMLDeclaration(!addDeclaration);
			mXmlSerializer.serialize(mAsnXml.asnToXml(rootVal), sw);
			return sw.toString();
		}
	}

	private AsnValue decodeValue(byte[] data, AsnFormat inputFormat)
			throws AsnException, IOException {
		if (inputFormat == AsnFormat.DER) {
			return AsnTool.decodeOne(data);
		} else {
			String str = StreamTool.readIntoString(new ByteArrayInputStream(data));

			switch (inputFormat) {
			case B64:
				return AsnTool.decodeOne(Base64Tool.decode(str.toCharArray()));

			case HEX:
				return AsnTool.decodeOne(HexTool.decode(str));

			// Only the Base64 between the PEM marker lines is decoded. Here the text is turned
			// back into bytes with the platform charset.
			case PEM:
				return AsnTool.decodeOne(Base64Tool
						.unwrapMarkerDelimitedBase64Blocks(str.getBytes()));

			default:
				throw new IllegalArgumentException("unsupported case: "
						+ inputFormat);
			}
		}
	}

	/**
	 * Used only when content detection fails. Matching is exact and case-sensitive; any other
	 * extension, including an uppercase one, throws IOException.
	 */
	private AsnFormat formatForExtension(String ext) throws IOException {
		switch (ext) {
		case "der":
		case "ber":
			return AsnFormat.DER;

		case "b64":
		case "base64":
			return AsnFormat.B64;

		case "hex":
			return AsnFormat.HEX;

		case "cer":
		case "csr":
		case "pem":
			return AsnFormat.PEM;

		case "xml":
		case "asnx":
			return AsnFormat.XML;

		default:
			throw new IOException("unrecognized format: " + ext);
		}
	}

	private void resetCaretState() {
		mnCaretPos = 0;
		mnCaretLine = 0;
		mnCaretColumn = 0;
		mbCaretAtEndOfFile = false;
	}

	/**
	 * Records the absolute offset and the line and column. If the offset cannot be mapped, line
	 * and line start stay 0 and the column becomes the absolute offset.
	 */
	private void saveCaretState() {
		int currPos = mEdit.getCaretPosition();
		boolean bAtEnd = currPos == mEdit.getDocument().getLength();
		int line = 0;
		int lineStart = 0;

		try {
			line = mEdit.getLineOfOffset(currPos);
			lineStart = mEdit.getLineStartOffset(line);
		} catch (BadLocationException e) {
			// ignore
		}

		mnCaretPos = currPos;
		mnCaretLine = line;
		mnCaretColumn = currPos - lineStart;
		mbCaretAtEndOfFile = bAtEnd;
	}

	private void restoreCaretState() {
		int pos = 0;
		final int len = mEdit.getDocument().getLength();

		if ((mnCaretPos >= len) || mbCaretAtEndOfFile) {
			pos = len;
		} else { // try to restore the caret position
			try {
				final int new_lines = mEdit.getLineOfOffset(len);

				if (new_lines < mnCaretLine) { // lower number of lines in new
												// document (end exceeds cursor
												// line)
					pos = mEdit.getLineStartOffset(new_lines);
				} else {
					int lStart = mEdit.getLineStartOffset(mnCaretLine);
					int lEnd = mEdit.getLineEndOffset(mnCaretLine);

					pos = lStart + mnCaretColumn;
					if (pos >= lEnd) { // column too far
						pos = lEnd - 1;
					}
				}
			} catch (BadLocationException ble) {
				// ignore
			}
		}

		mEdit.setCaretPosition(pos);
	}

	final void startValidation() {
		// markRunning is set before the thread starts, so a second change arriving before run
		// begins does not start a second validator.
		if (!mSyntaxValidator.isRunning()) {
			Thread t = new Thread(mSyntaxValidator);
			// Runs below normal priority so the debounce loop takes less CPU time than the event
			// thread.
			t.setPriority(Thread.NORM_PRIORITY - 2); // below normal
			t.setName("BZ-AsnXmlValidator"); //$NON-NLS-1$
			mSyntaxValidator.markRunning();
			LOG.debug("starting new validation thread"); //$NON-NLS-1$
			t.start();
		}
	}

	/**
	 * Runs on the event thread through invokeLater. The flag is cleared first, so any parse error
	 * leaves the content marked invalid.
	 */
	private void validateSyntax() {
		LOG.debug("validateSyntax()"); //$NON-NLS-1$

		mbContentValid = false;

		try {
			XmlSchemaTool.parseValidated(AsnXml.getSchema(), new StringReader(
					mEdit.getText()));

			mStatus.setText(mStatusMsg.format(mLoadedFormatInfo, mStatusOK));
			mOutput.setText("");

			mbContentValid = true;
		} catch (SAXException | IOException e) {
			String sMsg = ExceptionTool.getMessageOf(e);
			String sStatus = mStatusError;

			// A parse exception carries a position, so the status shows line and column; other
			// errors show only the generic error text.
			if (e instanceof SAXParseException) {
				final SAXParseException spe = (SAXParseException) e;

				sStatus = mStatusErrorAt.format(spe.getLineNumber(),
						spe.getColumnNumber());
			}

			mStatus.setText(mStatusMsg.format(mLoadedFormatInfo, sStatus));
			mOutput.setText(sMsg);
			mOutput.setCaretPosition(0);
		}

		updateControls();
	}

	/**
	 * Debounces validation: it waits until the text stays unchanged for one sleep period, then
	 * queues validateSyntax on the event thread.
	 */
	private final class SyntaxValidator implements Runnable {
		private boolean running;
		/**
		 * Modification count at the moment validation was queued; edits made after that start
		 * another round.
		 */
		private int lastModCount;

		public SyntaxValidator() {
			super();
		}

		public final boolean isRunning() {
			return running;
		}

		public final void markRunning() {
			running = true;
		}

		@Override
		public final void run() {
			running = true;

			try {
				do {
					int curModCount;
					boolean bSync = false;

					// wait until the text has not changed for one sleep period
					do {
						curModCount = getModCount();
						try {
							LOG.debug("- sleeping"); //$NON-NLS-1$
							Thread.sleep(200);
						} catch (InterruptedException e) {
							// ignore
						}

						// Example: a key press during the 200 ms sleep raises the count from 7 to
						// 8, so the check fails and the wait repeats.
						bSync = (getModCount() == curModCount);
					} while (!bSync);

					LOG.debug("- validating"); //$NON-NLS-1$
					lastModCount = getModCount();

					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							validateSyntax();
						}
					});
				} while (getModCount() != lastModCount);
			} finally {
				// Cleared even when an exception occurs, so the next document change can start a
				// new thread.
				running = false;
			}

			LOG.debug("validation thread ended"); //$NON-NLS-1$
		}
	}
}
