/*
 * Provides a Swing editor for a Java key store that adds a toolbar of editing actions on top of
 * the read-only viewer it extends. The actions cover saving, reloading, switching trust store use,
 * changing the store and key passwords, adding entries through a wizard, unlocking keys, renaming
 * and deleting entries. Each change calls a base-class or entry method, then marks the editor
 * modified and calls updateActionStates. That method recomputes every action's enabled flag from
 * the current selection, the open wizard, the read-only flag and whether the store password is
 * known. The editable, modified, file and load-time state lives in the helper, which the save and
 * reload actions share.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.SecretKey;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.QueryStringDialog;
import net.brirodor.modules.workflow.WorkflowStateEvent;
import net.brirodor.modules.workflow.WorkflowStateListener;
import net.brirodor.modules.workflow.gui.WizardDialog;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.EqualTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Password;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Mutating overrides and commands all end by flagging the document modified, so the save action
 * and the reload button's asterisk stay in step with unsaved changes.
 */
public class JceKeyStoreEditor extends JceKeyStoreViewer {

    private static final Logger log = Logger.getLogger(JceKeyStoreEditor.class);
    private static final long serialVersionUID = 6691237147933855223L;

    /**
     * Holds the editor state that the save and reload actions read. It is built with this editor,
     * so those actions reach back into saveTo and the state flags.
     */
    private final JceKeyStoreEditorHelper mHelper = new JceKeyStoreEditorHelper(this); 

    /**
     * Kept as a field because updateActionStates rewrites its label to show unsaved changes.
     */
    private final JButton mReloadBtn;
    /**
     * The label as the action first set it, so the " *" suffix is always added to the plain text
     * and never piles up.
     */
    private final String mReloadBtnText;
    /**
     * String concatenation turns the action's original short description into a String;
     * loadSettings restores it when no trusted CA file is configured.
     */
    private final String mToggleUseTrustStoreTooltipBlank;
    private final Message mToggleUseTrustStoreTooltipWithFile;
    /**
     * The entry selected in the viewer, or null when no row is selected. notifySelectionChanged
     * sets it and deleteEntry clears it, and every selection-based command reads it.
     */
    private KeyStoreEntryInfo mCurSelection;
    /**
     * Non-null only while an add-entry wizard dialog is open. While it is set, every
     * store-changing action is disabled. The wizard's abort or finish listener resets it, and so
     * does close.
     */
    ModalDialog mWizard;
    
    
    private final FileEditorActionSave mSaveAction;
    private final FileEditorActionReload mReloadAction;
    private final Action mToggleUseTrustStoreAction;
    private final Action mChangeKeyStorePasswordAction;
    private final Action mWizardAction;
    private final Action mUnlockKeyAction;
    private final Action mChangeKeyPasswordAction;
    private final Action mRenameAction;
    private final Action mDeleteAction;

    public JceKeyStoreEditor(DialogPropertyRegistry dialogRegistry) {
        super(dialogRegistry);
        // A new editor starts editable and unmodified; setFile resets the modified flag again
        // after loading.
        mHelper.getWriteableState().setEditable(true);
        mHelper.getWriteableState().setModified(false);

        final JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        mSaveAction = new FileEditorActionSave(mHelper);
        mReloadAction = new FileEditorActionReload(mHelper);
        mToggleUseTrustStoreAction = createToggleUseTrustStoreAction();
        mChangeKeyStorePasswordAction = createChangeKeyStorePasswordAction();
        mWizardAction = createWizardAction();
        mUnlockKeyAction = createUnlockKeyAction();
        mChangeKeyPasswordAction = createChangeKeyPasswordAction();
        mRenameAction = createRenameAction();
        mDeleteAction = createDeleteAction();

        // Read before loadSettings can overwrite the description, so this keeps the action's
        // original tooltip.
        mToggleUseTrustStoreTooltipBlank = mToggleUseTrustStoreAction.getValue(Action.SHORT_DESCRIPTION) + "";
        mToggleUseTrustStoreTooltipWithFile = new Message(JceKeyStoreEditor.class, "ToggleUseTrustStore.DescrShortFile");
        
        mReloadBtn = new JButton(mReloadAction);
        mReloadBtnText = mReloadBtn.getText();

        final JToggleButton useTrustStoreBtn = new JToggleButton(mToggleUseTrustStoreAction);
        // The toggle button starts in the state the viewer currently uses, since the action only
        // reacts to clicks.
        useTrustStoreBtn.setSelected(isUseTrustStore());

        toolBar.add(new JButton(mSaveAction));
        toolBar.add(mReloadBtn);
        toolBar.addSeparator();
        toolBar.add(useTrustStoreBtn);
        toolBar.addSeparator();
        toolBar.add(new JButton(mChangeKeyStorePasswordAction));
        toolBar.addSeparator();
        toolBar.add(new JButton(mWizardAction));
        toolBar.addSeparator();
        toolBar.add(new JButton(mUnlockKeyAction));
        toolBar.add(new JButton(mChangeKeyPasswordAction));
        toolBar.addSeparator();
        toolBar.add(new JButton(mRenameAction));
        toolBar.addSeparator();
        toolBar.add(new JButton(mDeleteAction));

        // Hooks the toolbar's actions to the status bar so their help text appears there.
        DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(toolBar);
        
        // Sets the initial enabled flags. No wizard or selection exists yet, so only store-wide
        // and reload actions can be on.
        updateActionStates();
        add(toolBar, BorderLayout.NORTH);
    }

    @Override
    public void loadSettings(ReplacementMapper variables) 
    {
        super.loadSettings(variables);

        // Example: with no trusted CA file the tooltip returns to the saved plain text. With a
        // file, the message gets the File as its only argument.
        final File trustStoreFile = getEntryViewer().getTrustedCACertsFile();
        final String tooltip = (trustStoreFile == null) ? mToggleUseTrustStoreTooltipBlank :
              mToggleUseTrustStoreTooltipWithFile.format(new Object[] { trustStoreFile });
        mToggleUseTrustStoreAction.putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public final boolean isEditable() {
        return mHelper.getState().isEditable();
    }

    public final void setEditable(boolean set) {
        // The update runs only when the flag really changes. Setting the current value again does
        // not touch the actions.
        if (this.isEditable() != set) {
            mHelper.getWriteableState().setEditable(set);
            updateActionStates();
        }
    }

    public final boolean isModified() {
        return mHelper.getState().isModified();
    }

    public final void setModified(boolean set) {
        if (this.isModified() != set) {
            mHelper.getWriteableState().setModified(set);
            updateActionStates();
        }
    }

    @Override
    protected void notifySelectionChanged(KeyStoreEntryInfo selectedItem) {
        super.notifySelectionChanged(selectedItem);
        // The selection is stored before recomputing, because updateActionStates reads
        // mCurSelection and not the argument.
        mCurSelection = selectedItem;
        updateActionStates();
    }

    /**
     * Must run after any change to the selection, wizard, modified flag or store password.
     * Example: a writable store with a known password, no wizard, and a locked private key
     * selected. Then hasKeyFirstEntrySelection and isKeyLocked are true, so Unlock and Delete are
     * enabled. ChangeKeyPassword and Rename are disabled because the key is not unlocked.
     */
    final void updateActionStates() {
        final boolean isReadOnly = this.isReadOnlyCertStore();
        final boolean isKeyStorePasswordAvailable = isKeyStorePasswordAvailable();
        final boolean isWizardClosed = (mWizard == null);

        // Save requires every condition at once. A store whose password is unknown cannot be
        // written, because store() needs the password.
        mSaveAction.setEnabled(isWizardClosed && !isReadOnly && isEditable() && isModified() && isKeyStorePasswordAvailable);
        mReloadAction.setEnabled(isWizardClosed);
        // Example: base text "Reload" becomes "Reload *" while modified, and goes back to "Reload"
        // after save or load.
        mReloadBtn.setText(mReloadBtnText + (isModified() ? " *" : ""));
        
        final boolean hasRowSelected = (mCurSelection != null);
        // Trusted certificate entries are tested first. Key-entry checks only apply when the
        // selection is not a trusted certificate.
        final boolean hasTrustedCertSelection = hasRowSelected && isTrustedCertSelected();
        final boolean hasKeyFirstEntrySelection = !hasTrustedCertSelection && isKeyEntrySelected();
        final boolean isKeyLocked = hasKeyFirstEntrySelection && !mCurSelection.isKeyInfoUnlocked();
        // Uses isKeyEntry, so this local flag also covers secret key entries. The method of the
        // same name further down checks private key entries only.
        final boolean hasUnlockedPrivateKeySelection = hasKeyFirstEntrySelection && mCurSelection.isKeyInfoUnlocked();
        final boolean canRenameOrChangePassword = hasTrustedCertSelection || hasUnlockedPrivateKeySelection;
        final boolean canPerformStoreCommand = isWizardClosed && !isReadOnly && isKeyStorePasswordAvailable;
        final boolean canRenameEntry = canPerformStoreCommand && canRenameOrChangePassword;
        
        mChangeKeyStorePasswordAction.setEnabled(canPerformStoreCommand);
        mWizardAction.setEnabled(canPerformStoreCommand);
        // Unlocking only needs a locked key selection and no wizard. It is allowed even on
        // read-only stores because it changes nothing on disk.
        mUnlockKeyAction.setEnabled(isWizardClosed && isKeyLocked);
        mChangeKeyPasswordAction.setEnabled(isWizardClosed && hasUnlockedPrivateKeySelection);
        mRenameAction.setEnabled(canRenameEntry && !isReadOnly);
        mDeleteAction.setEnabled(canPerformStoreCommand && hasRowSelected);
    }

    /**
     * A KeyStoreException while asking the entry type is treated as "not selected", which leaves
     * the related actions disabled.
     */
    private boolean isTrustedCertSelected() {
        try {
            return ((mCurSelection == null) ? false :
                (mCurSelection.isTrustedCertificateEntry() ? true : false));
        }
        catch (KeyStoreException e) {
            return false;
        }
    }

    private boolean isKeyEntrySelected() {
        try {
            return ((mCurSelection == null) ? false :
                (mCurSelection.isKeyEntry() ? true : false));
        }
        catch (KeyStoreException e) {
            return false;
        }
    }
    
    /**
     * Stricter than the local flag in updateActionStates. It is true only for a private key entry
     * whose key info is unlocked, and any KeyStoreException gives false.
     */
    final boolean hasUnlockedPrivateKeySelection() {
        try {
            return ((mCurSelection == null) ? false :
                (mCurSelection.isPrivateKeyEntry() && mCurSelection.isKeyInfoUnlocked()));
        }
        catch (KeyStoreException e) {
            return false;
        }
    }
    
    private KeyStoreEntryInfo getCurSelection() {
        return mCurSelection;
    }

    @Override
    public void close() {
        // Also disposes an open wizard dialog so it does not outlive the editor; clearing the
        // field makes a later close a no-op for the wizard.
        super.close();
        if (mWizard != null) {
            mWizard.dispose();
            mWizard = null;
        }
    }

    final void changeKeyStorePassword() throws Exception {
        Password newPassword = queryPassword(JceKeyStoreEditor.class, "change_keystore_password", true);
        // A cancelled (null) or empty password leaves the store and every entry unchanged.
        if (newPassword != null && !newPassword.isEmpty()) {
            for (int i = 0; i < getEntryCount(); ++i) {
                // Every entry is re-protected with the new password before the editor's store
                // password is replaced.
                getEntry(i).changeKeyStorePasswordTo(newPassword);
            }
            setKeyStorePassword(newPassword);
            setModified(true);
            updateActionStates();
        }
    }

    final void openAddEntryWizard() throws Exception {
        // The wizard gets the key store type and the current selection, which may be null, as its
        // starting data.
        AddEntryWizardState state = new AddEntryWizardState(getKeyStore().getType(), getCurSelection());
        state.addWorkflowStateListener(new WorkflowStateListener<Map<String,Object>, AddEntryWizardStepBase>() {
            @Override
            public void stateChanged(WorkflowStateEvent<Map<String, Object>, AddEntryWizardStepBase> e) {
                switch (e.getKind()) {
                case WORKFLOW_ABORTED:
                case WORKFLOW_FINISHED:
                    // Once the wizard ends either way the field is cleared, so the store actions
                    // become available again.
                    mWizard = null;
                    updateActionStates();
                    break;
                default:
                    break;
                }
            }
        });

        AddEntryWizard wizard = new AddEntryWizard(state, this);
        if (log.isDebugEnabled())
            log.debug("starting Wizard-" + wizard);
        WizardDialog wizardDialog = new WizardDialog(ModalDialog.getParentFrameOf(this), false, wizard);
        // Set before start so that updateActionStates disables the store actions for as long as
        // the wizard runs.
        mWizard = wizardDialog;
        updateActionStates();
        wizardDialog.start(state);
    }

    /**
     * Searches for the first entry whose certificate carries the same public key as the given
     * certificate. Trusted entries use their certificate and private key entries use the first
     * certificate of their chain. Entries of other kinds are skipped, and entries whose data
     * cannot be read are logged and skipped. Returns null when nothing matches.
     */
    final KeyStoreEntryInfo getEntryWithSamePublicKey(KeyStoreCertInfo certEntry) {
        Certificate publicCert = certEntry.getCertificate();
        int size = getEntryCount();
        for (int i=0; i<size; ++i) {
            KeyStoreEntryInfo entry = getEntry(i);
            Certificate entryCert = null;
            try {
                if (entry.isTrustedCertificateEntry()) {
                    entryCert = entry.getCertInfo().getCertificate();
                } else if (entry.isPrivateKeyEntry()) {
                    entryCert = entry.getChainInfo()[0].getCertificate();
                }
            }
            catch (KeyStoreException e) {
                log.warn("error accessing entry data", e);
            }
            if (entryCert != null) {
                if (EqualTool.equals(publicCert.getPublicKey(), entryCert.getPublicKey())) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Linear search that returns the first entry whose alias matches by EqualTool.equals, or null
     * when none does.
     */
    final KeyStoreEntryInfo getEntryWithAlias(String alias) {
        int size = getEntryCount();
        for (int i=0; i<size; ++i) {
            KeyStoreEntryInfo entry = getEntry(i);
            if (EqualTool.equals(alias, entry.getAlias())) {
                return entry;
            }
        }
        return null;
    }

    @Override
    protected KeyStoreEntryInfo addTrustedCertificate(String alias, KeyStoreCertInfo cert) throws KeyStoreException {
        // The base call runs first, so if it throws, the modified flag and action states stay as
        // they were. The add and replace overrides below follow the same rule.
        KeyStoreEntryInfo result = super.addTrustedCertificate(alias, cert);
        setModified(true);
        updateActionStates();
        return result;
    }

    @Override
    protected KeyStoreEntryInfo replaceKeyCertificate(String alias, KeyStoreCertInfo keyEntryInfo)
        throws KeyStoreException {

        KeyStoreEntryInfo result = super.replaceKeyCertificate(alias, keyEntryInfo);
        setModified(true);
        updateActionStates();
        return result;
    }

    @Override
    protected KeyStoreEntryInfo addKeyPair(String alias, PrivateKey key, Certificate trustedCertificate)
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        KeyStoreEntryInfo result = super.addKeyPair(alias, key, trustedCertificate);
        setModified(true);
        updateActionStates();
        return result;
    }

    @Override
    protected KeyStoreEntryInfo addSecretKey(String alias, SecretKey secretKey)
        throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException
    {
        KeyStoreEntryInfo result = super.addSecretKey(alias, secretKey);
        setModified(true);
        updateActionStates();
        return result;
    }

    final void unlockKey() {
        if (mCurSelection != null) {
            // Unlike the password-changing commands, any non-null password is tried here, even an
            // empty one. Only cancelling (null) skips the attempt.
            Password password = queryPassword(JceKeyStoreEditor.class, "unlock_key_password", false);
            if (password != null) {
                try {
                    // Loading the key info with the password is what unlocks the entry. A wrong
                    // password throws and ends in the error dialog, and the entry stays locked.
                    mCurSelection.getKeyInfo(password, false);
                    notifyEntryChanged(mCurSelection);
                    updateActionStates();
                }
                catch (Exception e) {
                    if (log.isDebugEnabled()) {
                        log.debug("unlocking key entry failed", e);
                    }
                    MessageDialog.showNotificationMessage(
                        ModalDialog.getParentFrameOf(this),
                        new Message(JceKeyStoreEditor.class, "unlock.error.message").format(),
                        new Message(JceKeyStoreEditor.class, "unlock.error.title").format(),
                        MessageDialog.KIND_ERROR);
                }
            }
        } else {
            // Reached only if the action was enabled with no selection, which updateActionStates
            // is meant to prevent.
            log.warn("invalid action enabling for unlock");
        }
    }

    final void changeKeyPassword() throws Exception {
        if (mCurSelection != null) {
            Password newPassword = queryPassword(JceKeyStoreEditor.class, "change_key_password", true);
            if (newPassword != null && !newPassword.isEmpty()) {
                // When the new key password equals the store password, the entry is told so
                // through the flag.
                final boolean usePasswordOfKeyStore = newPassword.equals(getKeyStorePassword());
                mCurSelection.changeKeyPasswordTo(newPassword, usePasswordOfKeyStore);
                notifyEntryChanged(mCurSelection);
                setModified(true);
                updateActionStates();
            }
        } else {
            log.warn("invalid action enabling for change key password");
        }
    }
    final void renameEntry() throws Exception {
        if (mCurSelection != null) {
            // Every alias in use is gathered before the dialog opens, so the validator can check
            // names without touching the key store.
            KeyStore keystore = getKeyStore();
            final Set<Object> usedAliassesSet = new HashSet<Object>();
            for (Enumeration<?> enumAliass = keystore.aliases(); enumAliass.hasMoreElements();) {
                usedAliassesSet.add(enumAliass.nextElement());
            }
            final String oldAlias = mCurSelection.getAlias();
            final Frame parent = ModalDialog.getParentFrameOf(this);
            QueryStringDialog dlg = new QueryStringDialog(parent,
                new Message(JceKeyStoreEditor.class, "rename.query").format(),
                new Message(JceKeyStoreEditor.class, "rename.title").format())
            {
                private static final long serialVersionUID = -5158727343303785819L;

                protected boolean validateNewName(String newName) {
                    // Keeping the old alias is accepted. Only a different name already in use is
                    // refused, with an error dialog, and the dialog stays open.
                    final boolean isNewName = !oldAlias.equals(newName);
                    if (isNewName && usedAliassesSet.contains(newName)) {
                        MessageDialog.showNotificationMessage(
                            parent,
                            new Message(JceKeyStoreEditor.class, "rename.error.exists.message").format(),
                            new Message(JceKeyStoreEditor.class, "rename.error.exists.title").format(),
                            MessageDialog.KIND_ERROR);
                        return false;
                    }
                    return true;
                }
            };
            dlg.setOldName(oldAlias);
            // A null result means the dialog was cancelled, and the entry is left alone.
            String newAlias = dlg.execute();
            if (newAlias != null) {
                mCurSelection.changeAliasTo(newAlias);
                notifyEntryChanged(mCurSelection);
                // setModified triggers the action update itself, but only when the flag was clear
                // before.
                setModified(true);
            }
        } else {
            log.warn("invalid action enabling for rename");
        }
    }

    final void deleteEntry() throws Exception {
        if (mCurSelection != null) {
            KeyStoreEntryInfo selItem = mCurSelection;
            // The field is cleared before removal, so the removed entry is no longer treated as
            // the selection. The update below then disables every selection-based action.
            mCurSelection = null;
            
            removeEntry(selItem);
            setModified(true);
            updateActionStates();
        } else {
            log.warn("invalid action enabling for delete");
        }
    }

    @Override
    public void setFile(File file) throws IOException, FileHandlerOpenAbortedException {
        super.setFile(file);
        // After the base viewer has loaded the file, the helper records it and its modification
        // time, and the content counts as unmodified.
        mHelper.getWriteableState().setFile(file);
        mHelper.getWriteableState().setTimeOfLoadedVersion(file.lastModified());
        mHelper.getWriteableState().setModified(false);
        updateActionStates();
    }

    public final void saveTo(File file) throws IOException {
        // Read-only certificate stores can never be written, because updateActionStates also keeps
        // Save disabled for them.
        if (isReadOnlyCertStore()) {
            throw new UnsupportedOperationException("cannot save read-only cert store");
        }
        // The store is written to memory first, so an error during store() throws before the
        // target file is opened or truncated.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            getKeyStore().store(out, getKeyStorePassword().getPassword()); 
        }
        catch (KeyStoreException | NoSuchAlgorithmException |
               CertificateException e)
        {
            throw new IOException("could not save keystore (file has not been modified).", e);
        }

        out.flush();

        byte[] content = out.toByteArray();
        // Opening the stream truncates any existing file. The stream is closed in finally even
        // when the write fails.
        FileOutputStream fout = new FileOutputStream(file);
        try {
            fout.write(content);
        } finally {
            fout.close();
        }
        // Reached only after a successful write, so a failed save keeps the document marked as
        // modified.
        setModified(false);
    }

    /**
     * Overrides performAction rather than runAction because it needs the event. The new state
     * comes from the clicked toggle button, and events from any other source are ignored.
     */
    private EditorAction createToggleUseTrustStoreAction() {
        return new EditorAction("ToggleUseTrustStore" , false) {
            private static final long serialVersionUID = 8822490531794457874L;

            @Override
            protected void performAction(ActionEvent event) throws Exception {
                final Object source = event.getSource();
                if (source instanceof JToggleButton) {
                    setUseTrustStore(((JToggleButton) source).isSelected());
                }
            }
        };
    }

    private EditorAction createChangeKeyStorePasswordAction() {
        return new EditorAction("ChangeKeyStorePassword", true) {
            private static final long serialVersionUID = -7256780579393895869L;

            @Override
            protected void runAction() throws Exception {
                changeKeyStorePassword();
            }
        };
    }

    private EditorAction createWizardAction() {
        // Enabled at creation, but the constructor's call to updateActionStates sets the real
        // state before the toolbar is shown.
        return new EditorAction("Wizard", true) {
            private static final long serialVersionUID = 7137513193376212010L;

            @Override
            protected void runAction() throws Exception {
                openAddEntryWizard();
            }
        };
    }

    private EditorAction createUnlockKeyAction() {
        return new EditorAction("UnlockKey", true) {
            private static final long serialVersionUID = -3678382032308034239L;

            @Override
            protected void runAction() {
                unlockKey();
            }
        };
    }

    private EditorAction createChangeKeyPasswordAction() {
        return new EditorAction("ChangeKeyPassword", true) {
            private static final long serialVersionUID = 5251554803032670822L;

            @Override
            protected void runAction() throws Exception {
                changeKeyPassword();
            }
        };
    }

    private EditorAction createRenameAction() {
        return new EditorAction("RenameEntry", true) {
            private static final long serialVersionUID = -4482903371442633480L;

            @Override
            protected void runAction() throws Exception {
                renameEntry();
            }
        };
    }

    private EditorAction createDeleteAction() {
        // Created disabled. It becomes enabled only once a row is selected in a writable store
        // with a known password.
        return new EditorAction("DeleteEntry", false) {
            private static final long serialVersionUID = -283448883447530535L;

            @Override
            protected void runAction() throws Exception {
                deleteEntry();
            }
        };
    }

    // inner classes =======================================

    abstract class EditorAction extends DesktopAction {
        private static final long serialVersionUID = 8509151758921296281L;
        /**
         * Each action is named by the given string together with this editor class, and the flag
         * sets its initial enabled state.
         */
        protected EditorAction(String name, boolean isEnabled) {
            super(JceKeyStoreEditor.class, name, isEnabled);
        }
        /**
         * Default handling ignores the event and runs runAction. Subclasses override runAction, or
         * performAction when they need the event.
         */
        protected void performAction(ActionEvent e) throws Exception {
            runAction();
        }
        protected void runAction() throws Exception {
            // empty - override it!
        }
    }

}
