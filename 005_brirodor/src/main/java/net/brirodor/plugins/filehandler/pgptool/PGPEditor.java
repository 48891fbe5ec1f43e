/*
 * Shows a file's text in an editable monospaced text area with line numbers and a column tracker,
 * under a toolbar of save, reload, find and PGP actions, plus a copy/paste/undo popup menu. File,
 * editable and modified state lives in PGPEditorHelper, and the binary flag lives here. After each
 * change to that state or to the OpenPGP context, updateControlState turns it into button
 * enablement, labels and tooltips. setFile reads the file as bytes, flags content holding a zero
 * byte as binary and replaces the document. On a reload of the same file it also puts the caret
 * back.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.action.text.FindAction;
import net.brirodor.gui.action.text.FindNextAction;
import net.brirodor.gui.action.text.FindPrevAction;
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
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.LineNumberScrollPaneHeaderView;
import net.brirodor.gui.widget.TextComponentColumnTracker;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.TextSearchParameterImpl;
import net.brirodor.util.lang.Message;

public class PGPEditor extends PGPPluginControlBase
{
    private static final Logger LOG = Logger.getLogger(PGPEditor.class);
    private static final long serialVersionUID = -4868178678102186893L;

    /**
     * Holds the source file, the editable and modified flags and the encryption counters; the save
     * and reload actions operate through it.
     */
    private final PGPEditorHelper mHelper;
    /**
     * One parameter object is shared by find, find-next and find-previous, so a search entered
     * once drives all three; saveSettings writes it back to the registry.
     */
    private final TextSearchParameterImpl mSearchParams;
    /**
     * Set when loaded content contains a zero byte; while true, saving is disabled and the text
     * area is not editable.
     */
    private boolean mbBinary;

    private JTextArea mTextArea;
    private UndoAdapter mUndoHandler;
    private JButton mSaveBtn;
    /**
     * Unstarred button label and tooltip, captured once at construction so updateControlState can
     * rebuild the starred variants from them.
     */
    private String mSaveBtnText;
    private String mSaveBtnToolTip;
    private JButton mReloadBtn;
    private String mReloadBtnText;
    private JButton mDecodeBtn;
    private JButton mSignBtn;
    private JButton mEncryptBtn;
    private JButton mEncryptAndSignBtn;
    private JButton mSetupBtn;
    private JButton mClearBtn;

    public PGPEditor(final DialogPropertyRegistry aProperties, final boolean aAllDependenciesAvailable)
    {
        super(aAllDependenciesAvailable);
        // --- Creates and retain a FileEditorHelper as encapsulted Bean
        this.setLayout(new BorderLayout());
        this.mHelper = new PGPEditorHelper(this);
        this.mHelper.getWriteableState().setEditable(true);
        this.mHelper.getWriteableState().setModified(false);
        this.mUndoHandler = new UndoAdapter();
        // Starts empty at 24 rows by 80 columns; setFile later replaces the document.
        this.mTextArea = new JTextArea("", 24, 80);
        this.mTextArea.setEditable(true);
        this.mTextArea.setFont(Font.decode("Monospaced-PLAIN-12"));
        this.mTextArea.setDragEnabled(true);
        // --- Attaches a document listener to the text area which updates the
        // editor state on modifications.
        attachDocumentHandlers();
        // --- Modifies the text area: Text Cursor will be used as default cursor over
        // the text area, too;
        final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
        this.mTextArea.setCursor(defaultCursor);
        // --- Creates the text area scroll pane containing the text area and
        // a line number panel attached as row header of the scroll pane.
        final JScrollPane scrollPane = new JScrollPane(mTextArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        final JComponent lineNumberPanel = new LineNumberScrollPaneHeaderView(this.mTextArea);
        scrollPane.setRowHeaderView(lineNumberPanel);
        scrollPane.setCorner(ScrollPaneConstants.LOWER_LEFT_CORNER, new TextComponentColumnTracker(this.mTextArea));
        this.add(scrollPane, BorderLayout.CENTER);
        // Buttonpanel on top
        final JToolBar topPanel = new JToolBar();
        topPanel.setFloatable(false);
        topPanel.setRollover(true);

        // --- Retrieve the string search parameters to share it between actions
        // (e.g. find / findNext actions)
        this.mSearchParams = aProperties.getTextSearchParameter();
        // -- Creates all actions
        final FileEditorActionSave saveAction = new FileEditorActionSave(this.mHelper);
        final FileEditorActionReload reloadAction = new FileEditorActionReload(this.mHelper);
        final FindAction findAction = new FindAction(this.mTextArea, this.mSearchParams);
        final FindNextAction findNextAction = new FindNextAction(this.mTextArea, this.mSearchParams);
        final FindPrevAction findPrevAction = new FindPrevAction(this.mTextArea, this.mSearchParams);
        // Selection:
        final SelectionCopyAction copyAction = new SelectionCopyAction(this.mTextArea);
        final SelectionCutAction cutAction = new SelectionCutAction(this.mTextArea);
        final SelectionPasteAction pasteAction = new SelectionPasteAction(this.mTextArea);
        // Undo / Redo
        final UndoAction undoAction = this.mUndoHandler.getUndoAction();
        final RedoAction redoAction = this.mUndoHandler.getRedoAction();

        final SelectAllAction selectAllAction = new SelectAllAction(this.mTextArea);
        final SelectNoneAction selectNoneAction = new SelectNoneAction(this.mTextArea);
        // --- Sets all actions into the editor input map
        saveAction.attachToInputMapOf(this.mTextArea, "SaveToFile");
        reloadAction.attachToInputMapOf(this.mTextArea, "Reload");
        findAction.attachToInputMapOf(this.mTextArea, "Find");
        findNextAction.attachToInputMapOf(this.mTextArea, "FindNext");
        findNextAction.attachToInputMapOf(this.mTextArea, "FindNext");
        findNextAction.attachToInputMapOf(this.mTextArea, "FindNext");
        findPrevAction.attachToInputMapOf(this.mTextArea, "FindPrev");
        findPrevAction.attachToInputMapOf(this.mTextArea, "FindPrev");
        selectAllAction.attachToInputMapOf(this.mTextArea, "SelectAll");
        // The popup is rebuilt on every trigger but reuses the same action instances, so their
        // enabled state stays in step with the toolbar.
        this.mTextArea.addMouseListener(new MousePopupTrigger(this.mTextArea)
        {
            @Override
            protected JPopupMenu handlePopup(final MouseEvent aE)
            {
                final JPopupMenu pop = new JPopupMenu();
                pop.add(copyAction);
                pop.add(cutAction);
                pop.add(pasteAction);
                pop.addSeparator();
                pop.add(undoAction);
                pop.add(redoAction);
                pop.addSeparator();
                pop.add(selectAllAction);
                pop.add(selectNoneAction);
                return pop;
            }
        });

        // Create button objects from the actions
        this.mSaveBtn = new JButton(saveAction);
        // Reading the texts here, before updateControlState first runs, means " *" is always
        // appended to the plain text and never to an already starred one.
        this.mReloadBtn = new JButton(reloadAction);
        // This is necessary to support emdedded * in text.
        this.mSaveBtnText = this.mSaveBtn.getText();
        this.mSaveBtnToolTip = this.mSaveBtn.getToolTipText();
        this.mReloadBtnText = this.mReloadBtn.getText();

        // -- PGP actions
        this.mDecodeBtn = new JButton(new DecodeEmbeddedAction(this));
        this.mSignBtn = new JButton(new SignEmbeddedAction(this));
        this.mEncryptBtn = new JButton(new EncryptEmbeddedAction(this));
        this.mEncryptAndSignBtn = new JButton(new EncryptAndSignEmbeddedAction(this));
        this.mSetupBtn = new JButton(new SetupAction(this));
        this.mClearBtn = new JButton(new ClearPasswordAction(this));

        // Add all buttons to the toolbar
        // File
        topPanel.add(this.mSaveBtn);
        topPanel.add(this.mReloadBtn);
        topPanel.addSeparator();
        // Find
        topPanel.add(new JButton(findAction));
        topPanel.add(new JButton(findNextAction));
        topPanel.add(new JButton(findPrevAction));
        topPanel.addSeparator();
        // PGP
        topPanel.add(this.mDecodeBtn);
        topPanel.add(this.mSignBtn);
        topPanel.add(this.mEncryptBtn);
        topPanel.add(this.mEncryptAndSignBtn);
        topPanel.addSeparator();

        // Config
        topPanel.add(this.mSetupBtn);
        topPanel.add(this.mClearBtn);

        // --- The effectiv rollover tip setter stuff ;) Works only for action items
        // --- so every toolbar buttons needs a corresponding action item. All others will be ignored
        DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(topPanel);
        // - Status initialisation
        updateControlState();
        this.add(new JButtonScrollPanel(topPanel), BorderLayout.NORTH);
    }

    public void saveSettings(final DialogPropertyRegistry aProperties)
    {
        aProperties.setTextSearchParameter(this.mSearchParams);
    }

    /**
     * Drops the context's cached password before the undo handler is closed; a missing context is
     * tolerated.
     */
    public void close()
    {
        // drop the cached password of the context
        OpenPGPContext myContext = getContext();
        if (myContext != null)
        {
            myContext.clearCachedPassword();
        }
        this.mUndoHandler.close();
    }

    public final boolean isEditable()
    {
        return this.mHelper.getState().isEditable();
    }

    /**
     * Acts only on a real change, so repeated calls with the same value do not rerun
     * updateControlState.
     */
    public final void setEditable(final boolean aEditable)
    {
        if (isEditable() != aEditable)
        {
            this.mHelper.getWriteableState().setEditable(aEditable);
            updateControlState();
        }
    }

    public final boolean isModified()
    {
        return this.mHelper.getState().isModified();
    }

    final PGPEditorHelper getHelper()
    {
        return this.mHelper;
    }

    /**
     * Called by the document listener on each edit; the guard keeps it cheap after the first edit.
     */
    void setModified(final boolean aModified)
    {
        if (isModified() != aModified)
        {
            this.mHelper.getWriteableState().setModified(aModified);
            updateControlState();
        }
    }

    /**
     * Recomputes all control state from the helper, the binary flag and the context; a null
     * context disables every PGP button and editing.
     */
    @Override
    public void updateControlState()
    {
        OpenPGPContext myContext = getContext();
        boolean saveBlocked = !mHelper.isSaveAllowed();
        boolean enableSave = !mbBinary && !saveBlocked;
        // Example: after a decode the helper blocks saving, so the label becomes "Save *" and the
        // tooltip uses "not_encrypted". Binary content alone uses "binary_data" instead, and a
        // blocked save takes precedence in choosing the message.
        if (!enableSave)
        {
            mSaveBtn.setText(this.mSaveBtnText + " *");
            Message saveDisabledTooltip = new Message(getClass(), saveBlocked ? "not_encrypted" : "binary_data");
            mSaveBtn.setToolTipText(saveDisabledTooltip.format(new Object[]{mSaveBtnToolTip}));
        }
        else
        {
            mSaveBtn.setText(this.mSaveBtnText);
            mSaveBtn.setToolTipText(this.mSaveBtnToolTip);
        }
        if (myContext == null)
        {
            mTextArea.setToolTipText(new Message(getClass(), "open_pgp_unavailable").format());
        }
        else
        {
            mTextArea.setToolTipText(null);
        }
        // Saving needs a context, editable state, unsaved modifications and neither a binary nor a
        // save block.
        this.mSaveBtn.getAction().setEnabled(myContext != null && isEditable() && isModified() && enableSave);
        this.mReloadBtn.setText(this.mReloadBtnText + (isModified() ? " *" : ""));
        mTextArea.setEditable(myContext != null && !mbBinary);
        this.mDecodeBtn.setEnabled(myContext != null);
        this.mSignBtn.setEnabled(myContext != null);
        this.mEncryptBtn.setEnabled(myContext != null);
        this.mEncryptAndSignBtn.setEnabled(myContext != null);
        this.mSetupBtn.setEnabled(myContext != null);
        // Clearing is offered only while the context actually caches a password.
        this.mClearBtn.setEnabled(myContext != null && myContext.hasCachedPassword());
    }

    public final File getSourceFile()
    {
        return this.mHelper.getState().getFile();
    }

    public final JTextArea getTextArea()
    {
        return this.mTextArea;
    }

    /**
     * If opening the stream fails, nothing is changed. Otherwise the stream is closed in the
     * finally block even when reading fails.
     */
    public void setFile(final File aFile) throws IOException
    {
        FileInputStream srcStream = new FileInputStream(aFile);
        try
        {
            // Special case reloading the same file (Reload Action):
            boolean reloaded = aFile.equals(getSourceFile());
            int caretPos = 0;
            int caretLineNum = 0;
            int lineStartOffset = 0;
            boolean atEnd = false;
            if (reloaded)
            {
                caretPos = mTextArea.getCaretPosition();
                // Remembers whether the caret sat at the very end, so it can be put at the end of
                // the reloaded text too.
                atEnd = caretPos == mTextArea.getDocument().getLength();
                try
                {
                    caretLineNum = mTextArea.getLineOfOffset(caretPos);
                    lineStartOffset = mTextArea.getLineStartOffset(caretLineNum);
                }
                catch (final BadLocationException e)
                {
                    // Should not happen...
                }
            }
            // Example: caret 25 on a line starting at 20 gives column 5; without a reload, both
            // are 0.
            int currentCaretColumn = caretPos - lineStartOffset;
            this.mHelper.getWriteableState().setFile(aFile);
            byte[] fileContent = StreamTool.readIntoBytes(srcStream);
            // Reset first, because checkBinary ORs its result into the existing flag.
            mbBinary = false;
            checkBinary(fileContent);
            // JTextArea.read installs a new document and decodes the bytes with the platform
            // default charset.
            this.mTextArea.read(new BufferedReader(new InputStreamReader(new ByteArrayInputStream(fileContent))), null);
            // The new document has no listeners, so the modified listener and undo handling must
            // be attached again.
            this.attachDocumentHandlers();
            // restore caret stuff
            int newCaretPos = 0;
            if (reloaded)
            {
                int newEnd = this.mTextArea.getDocument().getLength();
                // The caret is kept only if it was inside the text and is still before the new
                // end; otherwise it goes to the new end.
                if (caretPos < newEnd && !atEnd)
                {
                    try
                    {
                        // Finds the last line of the new text; if the file now has fewer lines
                        // than the caret's old line, the caret goes to the start of that last
                        // line.
                        int newCaretLineNum = this.mTextArea.getLineOfOffset(newEnd);
                        if (newCaretLineNum < caretLineNum)
                        {
                            // reset to start of the last line
                            newCaretPos = this.mTextArea.getLineStartOffset(newCaretLineNum);
                        }
                        else
                        {
                            int newLineStartOffset = this.mTextArea.getLineStartOffset(caretLineNum);
                            int newLineEndOffset = this.mTextArea.getLineEndOffset(caretLineNum);
                            // keep the column in the same line, limited to the line end
                            newCaretPos = newLineStartOffset + currentCaretColumn;
                            // Line end offsets point past the line break. Example: the old column
                            // is 5 and the new line spans 18 to 21; 18+5=23 is beyond the end, so
                            // the caret lands at 20.
                            if (newCaretPos >= newLineEndOffset)
                            {
                                newCaretPos = newLineEndOffset - 1;
                            }
                        }
                    }
                    catch (final BadLocationException e)
                    {
                        // Should not happen...
                    }
                }
                else
                {
                    // reset to end
                    newCaretPos = newEnd;
                }
            }
            // A first load always puts the caret at offset 0.
            this.mTextArea.setCaretPosition(newCaretPos);
            // Stores the file's timestamp as the loaded version, and clears the modified flag that
            // the new text could otherwise leave set.
            this.mHelper.getWriteableState().setTimeOfLoadedVersion(aFile.lastModified());
            this.mHelper.getWriteableState().setModified(false);
            updateControlState();
        }
        finally
        {
            srcStream.close();
        }
    }

    /**
     * Scans forward and stops at the first zero byte; an empty array leaves the flag unchanged.
     */
    void checkBinary(byte[] aContent)
    {
        int pos = 0;
        boolean foundBin = false;
        while (pos < aContent.length && !foundBin)
        {
            // a zero byte marks binary content
            foundBin = aContent[pos++] == 0 ? true : false;
        }
        if (foundBin)
        {
            LOG.info("got binary content: disabling save");
        }
        mbBinary = mbBinary | foundBin;
    }

    /**
     * Adds a fresh listener and undo binding to whatever document the text area currently holds.
     */
    private void attachDocumentHandlers()
    {
        this.mTextArea.getDocument().addDocumentListener(new PGPEditorDocumentListener(this));
        this.mUndoHandler.attachTo(this.mTextArea);
    }

    /**
     * Runs on the event dispatch thread after events already queued, not immediately.
     */
    final void discardUndoInformation()
    {
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                mUndoHandler.discardAllEdits();
            }
        });
    }

    final boolean isBinary()
    {
        return mbBinary;
    }

    /**
     * Sets the flag without refreshing the controls; callers must invoke updateControlState for
     * the buttons to follow.
     */
    final void setBinary(boolean pbBinary)
    {
        this.mbBinary = pbBinary;
    }
}
