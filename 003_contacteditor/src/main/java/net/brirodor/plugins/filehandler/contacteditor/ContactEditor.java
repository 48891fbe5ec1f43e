/*
 * Swing panel that reads a vCard file into a list of contacts and shows them in a table, with a
 * text filter above and a detail panel below. The user can create, edit and delete contacts and
 * edit the category list, then save back to a file. ContactEditorHelper holds the file state
 * (file, load time, editable, modified flags) and drives the save and reload actions. mLoaded is
 * filled by setFile, and later edits change it and the table model together. Each change sets the
 * modified flag, and updateButtonState turns that flag and the current selection into button
 * states.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.io.ParseWarning;
import ezvcard.property.StructuredName;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.GuiApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.GenericPanelDialog;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.SelectObjectDialog;
import net.brirodor.modules.pim.Contact;
import net.brirodor.modules.pim.ContactTool;
import net.brirodor.modules.pim.gui.CategoryListPanel;
import net.brirodor.modules.pim.gui.ContactPanel;
import net.brirodor.modules.pim.gui.ContactTable;
import net.brirodor.util.Logger;

public class ContactEditor extends JResourcePanel {
    
	private static final Logger LOG = Logger.getLogger(ContactEditor.class);
	
	// =============================================================================================
	// basics
	
	private static final long serialVersionUID = 6857158239654875764L;
	
	/**
	 * Application-wide registry used only for the layout settings of the contact dialog, separate
	 * from the registry passed to loadSettings and saveSettings.
	 */
	private final DialogPropertyRegistry mDlgProps = GuiApplication.getGuiInstance().getDialogProperties(); 
	
	/**
	 * Built first in the constructor because the save and reload actions and updateButtonState all
	 * read its state.
	 */
	private transient ContactEditorHelper helper;
	
	private final JTextField mFilter;
	private final ContactTable mContacts;
	private final ContactPanel mInfoPanel;
	private final JSplitPane mSplitter;
	
	/**
	 * Full list as read from the file; the table shows only a filtered copy, so additions and
	 * removals must touch both.
	 */
	private List<Contact> mLoaded;
	/**
	 * Index for the next new contact. With 12 contacts loaded, the first new one gets 12; it rises
	 * only when a new contact is confirmed and never falls on delete.
	 */
	private int mnNextContactIndex;
	/**
	 * Offered to the detail panel and the contact dialog; rebuilt from the contacts on each load
	 * and replaced by editCategories.
	 */
	private Set<String> mCategoryNames;
	
	private final JButton mSaveBtn;
	private final JButton mReloadBtn;
	/**
	 * Captured once so updateButtonState can append " *" to the original text rather than stacking
	 * markers.
	 */
	private final String mReloadBtnText;
	
	private final CreateContactAction mCreateAction;
	private final EditContactAction mEditAction;
	private final DeleteContactAction mDeleteAction;
	private final EditCategoriesAction mCategoriesAction;
	
	public ContactEditor() {
		setLayout(new BorderLayout());
		
		helper = new ContactEditorHelper(this);
		// Before any file is set, the editor is editable and unmodified, so save starts disabled.
		helper.getWriteableState().setEditable(true);
		helper.getWriteableState().setModified(false);
		
		// ---------------------------------------------------------------------------------
		
		final JLabel label = createUnregisteredResourceLabel("filter_label");
		
		mFilter = new JTextField();
		mContacts = new ContactTable();
		mInfoPanel = new ContactPanel(false);
		
		final Box topBox = Box.createHorizontalBox();
		topBox.add(label);
		topBox.add(Box.createHorizontalStrut(5));
		topBox.add(mFilter);
		
		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(topBox, BorderLayout.NORTH);
		panel.add(new JScrollPane(mContacts), BorderLayout.CENTER);
		
		mSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panel, mInfoPanel);
		mSplitter.setOneTouchExpandable(true);
		// Weight 1.0 gives all extra height to the table half when the panel grows.
		mSplitter.setResizeWeight(1.0);
		
		add(mSplitter, BorderLayout.CENTER);
		
		// ---------------------------------------------------------------------------------
		
		final JToolBar bar = new JToolBar();
		bar.setFloatable(false);
		bar.setRollover(true);
		
		final FileEditorActionSave save = new FileEditorActionSave(helper);
		final FileEditorActionReload reload = new FileEditorActionReload(helper);
		
		mCreateAction = new CreateContactAction(this);
		mEditAction = new EditContactAction(this);
		mDeleteAction = new DeleteContactAction(this);
		mCategoriesAction = new EditCategoriesAction(this);
		
		// Binds save and reload to the table's input map, so they work while the table has focus.
		save.attachToInputMapOf(mContacts, "SaveToFile");
		reload.attachToInputMapOf(mContacts, "Reload");
		
		mSaveBtn = new JButton(save); 
		mReloadBtn = new JButton(reload);
		mReloadBtnText = mReloadBtn.getText();
		
		bar.add(mSaveBtn);
		bar.add(mReloadBtn);
		bar.addSeparator();
		bar.add(new JButton(mCreateAction));
		bar.add(new JButton(mEditAction));
		bar.add(new JButton(mDeleteAction));
		bar.addSeparator();
		bar.add(new JButton(mCategoriesAction));
		
		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(bar);
		// Run once all actions exist: with nothing selected and nothing modified, save, edit and
		// delete start disabled.
		updateButtonState();
		
		add(bar, BorderLayout.NORTH);
		
		// ---------------------------------------------------------------------------------
		// listeners
		
		mFilter.getDocument().addDocumentListener(new DocumentModifiedAdapter() {
			public void modifiedUpdate() {
				// Every keystroke in the filter field rebuilds the table from the full list.
				applyFilter();
			}
		});
		
		mContacts.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent event) {
				// Skips the intermediate events fired while a selection is being dragged, so the
				// detail panel refreshes once it settles.
				if (!event.getValueIsAdjusting()) {
					mInfoPanel.setContact(mContacts.getSelectedContact());
					updateButtonState();
				}
				
			}
		});
		
		mContacts.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event) {
				if (event.getClickCount() == 2) {
					if (event.getButton() == MouseEvent.BUTTON1) {
						final int nRow = mContacts.rowAtPoint(event.getPoint());
						// rowAtPoint returns -1 for clicks below the last row; the first click has
						// already selected the row that gets edited.
						if (nRow >= 0) {
							editSelectedContact();
						}
					}
				}
			}
		});
		
	}

	// =============================================================================================
	// dialog properties
	
	public void loadSettings(final DialogPropertyRegistry reg) {
		// All three parts store their settings under this class as key.
		final Class<?> cls = getClass();
		mContacts.loadSettings(reg, cls);
		mInfoPanel.loadSettings(reg, cls);
		reg.setupSplitter(cls, "Splitter", mSplitter, 200);
	}
	
	public void saveSettings(final DialogPropertyRegistry reg) {
		final Class<?> cls = getClass();
		mContacts.saveSettings(reg, cls);
		mInfoPanel.saveSettings(reg, cls);
		reg.storeSplitter(cls, "Splitter", mSplitter);
	}
	
	// =============================================================================================
	
	public final boolean isEditable() {
		return helper.getState().isEditable();
	}
	
	public final void setEditable(final boolean isEditable) {
		// Only a real change is written, which avoids needless button updates.
		if (isEditable() != isEditable) {
			helper.getWriteableState().setEditable(isEditable);
			updateButtonState();
		}
	}
	
	public final boolean isModified() {
		return helper.getState().isModified();
	}
	
	void setModified(final boolean isModified) {
		if (isModified() != isModified) {
			helper.getWriteableState().setModified(isModified);
			updateButtonState();
		}
	}
	
	void updateButtonState() {
		// Save needs both flags: an edited but read-only document keeps save disabled.
		mSaveBtn.getAction().setEnabled(isEditable() && isModified());
		mReloadBtn.setText(mReloadBtnText + (isModified() ? " *" : ""));
		final boolean hasSelection = (mContacts.getSelectedContact() != null);
		mEditAction.setEnabled(hasSelection);
		mDeleteAction.setEnabled(hasSelection);
	}

	public final File getSourceFile() {
		return helper.getState().getFile();
	}
	
	// =============================================================================================
	
	public void setFile(final File source) throws IOException {
		
		// If loadContacts throws, the list, table and file state stay as they were, the
		// IOException propagates, and the stream is still closed.
		try (final InputStream stream = new BufferedInputStream(new FileInputStream(source))) {
		
			mLoaded = net.brirodor.modules.pim.ContactTool.loadContacts(stream);
			
			// New contacts are numbered starting at the loaded count.
			mnNextContactIndex = mLoaded.size();
			// Fills the table through the current filter text, so a filter typed earlier still
			// applies to the new file.
			applyFilter(); // fill the table
			
			for (final Contact contact : mLoaded) {
				if (contact.hasWarnings()) {
					for (final ParseWarning warning : contact.getWarnings()) {
						// Indices are zero-based, so the contact at index 0 is logged as "contact
						// 1".
						LOG.warn("contact " + (contact.getIndex() + 1) + ": " + warning.toString());
					}
				}
			}
			
			// Rebuilt from the file, which drops any set edited with editCategories before the
			// reload.
			mCategoryNames = ContactTool.collectCategoryNames(mLoaded);
			mInfoPanel.setAvailableCategories(mCategoryNames);
			
			helper.getWriteableState().setFile(source);
			// The file's timestamp is kept in the helper state together with the file.
			helper.getWriteableState().setTimeOfLoadedVersion(source.lastModified());
			helper.getWriteableState().setModified(false);
			
			updateButtonState();
			
			mContacts.requestFocus();
		}
	}

	public void saveTo(final File target) throws IOException {
		
		// FileOutputStream truncates the target, and the whole of mLoaded is written, including
		// contacts hidden by the filter.
		try (final FileOutputStream stream = new FileOutputStream(target)) {
			net.brirodor.modules.pim.ContactTool.saveContacts(stream, mLoaded);
		}
		
		// Only reached when the write succeeded; an IOException leaves the modified flag set.
		setModified(false);
		updateButtonState();
	}
	
	// =============================================================================================
	
	private void applyFilter() {
		
		// Stays empty while no file is loaded, so the table shows no rows.
		final List<Contact> filteredList = new ArrayList<>();
		
		if (mLoaded != null) {
		
			// Trimming lets a filter of only spaces count as empty, so all contacts are shown.
			final String sFilter = mFilter.getText().trim();
			
			if (sFilter.isEmpty()) {
				filteredList.addAll(mLoaded);
			} else {
				for (final Contact contact : mLoaded) {
					if (contact.containsText(sFilter)) {
						filteredList.add(contact);
					}
				}
			}
			
		}
		
		// Replaces the table data on every call, whether or not the result changed.
		mContacts.getDataModel().setData(filteredList);
		
	}

	// =============================================================================================
	
	final void createNewContact() {
		
		// Asks for the vCard version of the new card, listing every VCardVersion with V2_1
		// preselected.
		final SelectObjectDialog dlg1 = new SelectObjectDialog(
				ModalDialog.getParentFrameOf(ContactEditor.this),
				"ContactEditor.NewContact",
				getString("dlg_title_select_version"), 
				getString("dlg_query_select_version"), 
				VCardVersion.values(),
				VCardVersion.V2_1,
				3
		);
		
		final Object selected = dlg1.execute();
		// Anything but a VCardVersion, for example null from a cancelled dialog, ends without
		// creating a contact.
		if (selected instanceof VCardVersion) {
			
			final StructuredName name = new StructuredName();
			name.setGiven("John");
			name.setFamily("Doe");
			
			final VCard card = new VCard((VCardVersion)selected);
			card.setStructuredName(name);
			
			// Takes the counter value, but the counter is bumped only on confirm, so a cancelled
			// dialog uses up no index.
			final Contact contact = new Contact(mnNextContactIndex, card, null);
			
			if (showContactDialog(contact, "dlg_title_new_contact")) {
				
				mnNextContactIndex++;
				mLoaded.add(contact);
				
				// The new row is added to the table directly, without rerunning the filter, then
				// selected and scrolled into view.
				final int nRow = mContacts.getDataModel().addRow(contact);
				mContacts.setRowSelectionInterval(nRow, nRow);
				mContacts.scrollRectToVisible(mContacts.getCellRect(nRow, 0, true));
				
				setModified(true);
			}
			
		}
	}
	
	final void editSelectedContact() {
		
		final Contact contact = mContacts.getSelectedContact();
		if (contact != null) {
			
			// The dialog writes into the same Contact object, so mLoaded needs no replacement,
			// only a row repaint and a detail refresh.
			if (showContactDialog(contact, "dlg_title_edit_contact")) {
				
				final int nSelectedRow = mContacts.getSelectedRowIndex();
				mContacts.getDataModel().fireTableRowsUpdated(nSelectedRow, nSelectedRow);
				mInfoPanel.setContact(contact);
				setModified(true);
				
			}
			
		}
		
	}
	
	final void removeSelectedContact() {
		
		final Contact contact = mContacts.getSelectedContact();
		if (contact != null) {
			
			// The contact is removed from both the full list and the table model, so a later
			// filter change cannot show it again.
			mLoaded.remove(contact);
			mContacts.getDataModel().removeRow(contact);
			
			setModified(true);
		}
		
	}
	
	/**
	 * Builds a fresh editable ContactPanel for each call and reads its result after setVisible
	 * returns. On a valid result it copies the fields back into the given contact, stores the
	 * panel's layout and returns true. Otherwise the contact is left untouched.
	 */
	private final boolean showContactDialog(final Contact contact, final String titleLabel) {

        final ContactPanel panel = new ContactPanel(true);
        panel.loadSettings(mDlgProps, ContactPanel.class);
        panel.setAvailableCategories(mCategoryNames);
        panel.setContact(contact);
        panel.setPreferredSize(new Dimension(900, 400));

        final GenericPanelDialog dlg = new GenericPanelDialog(
                ModalDialog.getParentFrameOf(ContactEditor.this),
                getString(titleLabel),
                panel
        );
        dlg.setVisible(true);
        
        boolean dataChanged = false;
        
        if (dlg.isValid()) {
            panel.saveSettings(mDlgProps, ContactPanel.class);
            panel.getContact(contact);
            dataChanged = true;
        }
        
        return dataChanged;
    }
	
	/**
	 * Changes only the category name set and the detail panel's choices; contacts and the modified
	 * flag are not touched.
	 */
	final void editCategories() {
		
		final CategoryListPanel panel = new CategoryListPanel();
		panel.setCategoryNames(mCategoryNames);
		panel.setPreferredSize(new Dimension(300, 200));
		
		final GenericPanelDialog dlg = new GenericPanelDialog(
                ModalDialog.getParentFrameOf(ContactEditor.this),
                getString("dlg_title_edit_categories"),
                panel
        );
        dlg.setVisible(true);
        
        if (dlg.isValid()) {
        	mCategoryNames = panel.getCategoryNames();
        	mInfoPanel.setAvailableCategories(mCategoryNames);
        }
		
	}
	
}
