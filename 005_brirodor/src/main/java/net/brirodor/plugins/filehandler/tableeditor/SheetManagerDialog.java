/*
 * Modal dialog that lists the sheets of the editor's table data and lets the user rename, add,
 * copy, remove and reorder them through icon-only tool buttons. Each action hands the data change
 * to the TableEditor, tells the TableSheetListModel which positions changed so the list redraws,
 * and then selects the sheet again by looking it up. Selecting a list entry updates which actions
 * are enabled and activates the matching sheet tab in the editor. Double-clicking an entry or
 * pressing the close button ends the dialog. The code relies on list indices matching sheet
 * positions in mEditor.getData().
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.MouseDoubleClickedHandlerAdapter;
import net.brirodor.gui.widget.QueryStringDialog;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableDataImpl;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableSheetImpl;
import net.brirodor.modules.tabulardata.gui.TableSheetListModel;
import net.brirodor.util.lang.Message;

/**
 * Provides easy access and management for sheets within a table.
 *
 */
public class SheetManagerDialog extends ModalDialog {

	private static final long serialVersionUID = 3180551357261290919L;
	
	
	final TableEditor mEditor;
	final TableSheetListModel<String> mModel;
	private final JList<TableSheet<String>> mList;
	
	private final Action mSheetRenameAction;
	private final Action mSheetAddAction;
	private final Action mSheetCopyAction;
	private final Action mSheetRemoveAction;
	private final Action mSheetMoveUpAction;
	private final Action mSheetMoveDownAction;
	
	private final JButton mCloseButton;
	

	public SheetManagerDialog(TableEditor editor) {
		super(getParentFrameOf(editor));
		mEditor = editor;

		setTitle(getResourceString("title", null));

		mCloseButton = createButton("button.close", ModalDialog.class);

		// The model wraps the editor's own data, so a list index is used directly as a sheet
		// position in every editor call below.
		mModel = new TableSheetListModel<String>(editor.getData());
		mList = new JList<TableSheet<String>>(mModel);
		registerComponent(mList);
		mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Shows each sheet by its name rather than by the object's toString text.
		mList.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = -8434571780334216445L;
			public Component getListCellRendererComponent(JList list, Object value, 
					int index, boolean isSelected, boolean cellHasFocus) {
				
				Component r = super.getListCellRendererComponent(list, value, 
						index, isSelected, cellHasFocus);
		        if (value instanceof TableSheet<?>) {
		            setText(((TableSheet<?>)value).getName());
		        }
		        return r;
			}
		});
		// Enable states are refreshed before the tab is activated, and both run on every selection
		// change, including ones made by setSelectedSheet.
		mList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateActionStates();
				activateSelectedSheet();
			}
		});
		
		// A double-click only closes the dialog, because the selection change it follows has
		// already activated the chosen sheet.
		mList.addMouseListener(new MouseDoubleClickedHandlerAdapter() {
			@Override
			public void mouseDoubleClicked() {
				endDialog();
			}
		});
		
		mSheetRenameAction = newSheetRenameAction();
		mSheetAddAction = newSheetAddAction();
		mSheetCopyAction = newSheetCopyAction();
		mSheetRemoveAction = newSheetRemoveAction();
		mSheetMoveUpAction = newSheetMoveUpAction();
		mSheetMoveDownAction = newSheetMoveDownAction();
		
		Box toolBox = Box.createVerticalBox();
		toolBox.add(createToolButton(mSheetRenameAction));
		toolBox.add(createToolButton(mSheetAddAction));
		toolBox.add(createToolButton(mSheetCopyAction));
		toolBox.add(createToolButton(mSheetRemoveAction));
		toolBox.add(createToolButton(mSheetMoveUpAction));
		toolBox.add(createToolButton(mSheetMoveDownAction));
		toolBox.add(Box.createVerticalGlue());

		Box listBox = Box.createHorizontalBox();
		listBox.add(new JScrollPane(mList));
		listBox.add(Box.createHorizontalStrut(5));
		listBox.add(toolBox);
		listBox.setBorder(new EmptyBorder(10, 10, 0, 10));

		Box buttonBox = Box.createHorizontalBox();
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(mCloseButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.setBorder(new EmptyBorder(10, 10, 10, 10));

		// content pane layout
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(listBox, BorderLayout.CENTER);
		getContentPane().add(buttonBox, BorderLayout.SOUTH);
		
		setDisposeOnAction(false);
		getRootPane().setDefaultButton(mCloseButton);
		// Sets the initial states: with no selection, only the add action is enabled.
		updateActionStates();
		
		pack();
		setupSizeAndPosition(editor);
	}
	
	
	/**
	 * Buttons are fixed at 22x22 and show only the action's icon, so the text that JButton takes
	 * from the action is cleared after construction.
	 */
	private JButton createToolButton(Action action) {
		JButton b = new JButton(action);
		registerComponent(b);
		Dimension d = new Dimension(22, 22);
		b.setPreferredSize(d);
		b.setMaximumSize(d);
		b.setMinimumSize(d);
		b.setText(null);
		return b;
	}
	
	/**
	 * Example: with 3 sheets and index 2 selected, move up is enabled (2 > 0) and move down is
	 * disabled (2 < 2 is false). With no selection, pos is -1 and only add stays enabled.
	 */
	private void updateActionStates() {
		int count = mModel.getSize();
		int pos = mList.getSelectedIndex();
		boolean selected = pos >= 0;
		mSheetRenameAction.setEnabled(selected);
		mSheetAddAction.setEnabled(true);
		mSheetCopyAction.setEnabled(selected);
		mSheetRemoveAction.setEnabled(selected);
		mSheetMoveUpAction.setEnabled(selected && pos > 0);
		mSheetMoveDownAction.setEnabled(selected && pos < count - 1);
	}
	
	private void activateSelectedSheet() {
		int pos = mList.getSelectedIndex();
		if(pos >= 0)
			mEditor.activateSheetTab(pos);
	}
	
	public final TableSheet<String> getSelectedSheet() {
		int pos = mList.getSelectedIndex();
		// Returns null when nothing is selected. Otherwise the sheet comes from the editor's data,
		// not from the list model.
		return (pos < 0) ? null : mEditor.getData().getSheet(pos);
	}
	
	public final int getSelectedSheetPos() {
		return mList.getSelectedIndex();
	}
	
	/**
	 * Finds the sheet with indexOf on the current sheet list, so it works after positions have
	 * shifted. A sheet that is not found clears the selection.
	 */
	public final void setSelectedSheet(TableSheet<String> sheet) {
		int pos = mEditor.getData().getSheets().indexOf(sheet);
		if(pos >= 0)
			mList.setSelectedIndex(pos);
		else
			mList.clearSelection();
	}
	
	
	/**
	 * Shows the input dialog for querying a new sheet name.
	 * @param changing true to rename the selected sheet
	 * @param copying true to propose a name derived from the selected sheet
	 * @return the name entered in the dialog
	 */
	final String querySheetName(final boolean changing, final boolean copying) {
		final TableData data = mEditor.getData();
		final Class c = SheetManagerDialog.class;
		final TableSheet sheet = getSelectedSheet();
		// When renaming, this holds the current name. Otherwise it holds a proposed name that no
		// existing sheet uses.
		final String beforeName;
		if(changing && sheet != null)
			beforeName = sheet.getName();
		else {
			// When copying, the base is the selected sheet's name plus the localized copy suffix.
			// In every other case it is the default sheet name.
			String base = (copying && sheet != null) ? sheet.getName() + " " + 
				new Message(c, "copy.suffix").format() : TableDataImpl.getDefaultSheetName();
			String unique = base;
			// The base is tried first and then numbered variants. Example: if the base and "base
			// 1" both exist, the proposal becomes "base 2".
			for(int i = 1; data.containsSheetWithName(unique); i++)
				unique = base + " " + i;
			beforeName = unique;
		}
		
		String key = changing ? "rename" : "create";
		QueryStringDialog dlg = new QueryStringDialog(this, 
				new Message(c, "query." + key).format(), 
				new Message(c, "title." + key).format()) {
			private static final long serialVersionUID = 6580694917236090206L;
			// Runs when the user submits a name. Returning false shows an error and rejects the
			// entry, first for names that fail TableSheetImpl.isNameValid and then for names
			// already in use.
			protected boolean validateNewName(String newName) {
				if(!TableSheetImpl.isNameValid(newName)) {
					MessageDialog.showNotificationMessage(this, 
							new Message(c, "error.invalid.message").format(), 
							new Message(c, "error.invalid.title").format(), MessageDialog.KIND_ERROR);
					return false;
				}
				// A rename that keeps the old name skips the existence check, since that name
				// would otherwise be found on the sheet itself.
				boolean compare = !changing || !beforeName.equals(newName);
				if(compare && data.containsSheetWithName(newName)) {
					MessageDialog.showNotificationMessage(this, 
							new Message(c, "error.exists.message").format(), 
							new Message(c, "error.exists.title").format(), MessageDialog.KIND_ERROR);
					return false;
				}
				return true;
			}
		};
		dlg.setOldName(beforeName);
		// Callers treat a null result as a cancelled query.
		return dlg.execute();
	}
	
	
	/**
	 * Moves the selected sheet by the given number of positions.
	 * @param diff position offset
	 */
	private void moveSelectedSheet(int diff) {
		int oldPos = getSelectedSheetPos();
		if(oldPos >= 0) {
			final int newPos = oldPos + diff;
			// Moves that would leave the range 0..sheetCount-1 do nothing. This also guards
			// against calls made while the action is not enabled.
			if(newPos >= 0 && newPos < mEditor.getData().getSheetCount()) {
				// The sheet object is captured before the move so it can be selected again at its
				// new position.
				TableSheet selectedSheet = getSelectedSheet();
				mEditor.moveSheet(oldPos, diff);
				// Both the old and the new position now show different sheets, so both rows are
				// refreshed. With a diff of ±1 these are the only rows that change.
				mModel.notifySheetRenamed(oldPos);
				mModel.notifySheetRenamed(newPos);
				setSelectedSheet(selectedSheet);
			}
		}
	}
	
	
	/**
	 * Adds a new sheet or a copy of the selected sheet.
	 * @param copying true to copy the selected sheet
	 */
	private void addOrCopySheet(boolean copying) {
		// Passes changing=false, so the query proposes a free name, derived from the selected
		// sheet when copying.
		String name = querySheetName(false, copying);
		if(name != null) {
			int pos = getSelectedSheetPos();
			// With no selection, pos becomes the sheet count, so the new sheet is requested at the
			// end.
			if(pos < 0)
				pos = mEditor.getData().getSheetCount();
			TableSheet sheet = mEditor.addSheet(pos, name, copying);
			// A copy is reported one position after the selected sheet, while a new sheet is
			// reported at pos itself. Example: with sheet 2 selected, a copy is added at 3 and a
			// new sheet at 2.
			mModel.notifySheetAdded(pos + (copying ? 1 : 0));
			setSelectedSheet(sheet);
		}
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The close button ends the dialog itself. All other action events go to ModalDialog.
		if(e.getSource() == mCloseButton)
			endDialog();
		else
			super.actionPerformed(e);
	}
	
	
	/**
	 * Base for the dialog's actions: it looks up resources under SheetManagerDialog with the given
	 * prefix and loads a 16-pixel icon. performAction forwards to doAction, which each subclass
	 * overrides and which does nothing by default.
	 */
	abstract class SheetAction extends DesktopAction {

		private static final long serialVersionUID = -7838868475672634800L;

		protected SheetAction(String prefix, boolean checkEnable) {
			super(SheetManagerDialog.class, prefix, checkEnable);
			putValue(SMALL_ICON, loadIcon(16));
		}
		
		@Override
		protected void performAction(ActionEvent e) throws Exception {
			doAction();
		}
		
		protected void doAction() throws Exception {}
	}
	
	
	private SheetAction newSheetRenameAction() {
		return new SheetAction("SheetRename", true) {
			private static final long serialVersionUID = -159114798388578880L;
			protected void doAction() {
				String name = querySheetName(true, false);
				if(name != null) {
					// The selection is read again after the modal query returns, and the rename is
					// skipped if nothing is selected.
					int pos = getSelectedSheetPos();
					if(pos >= 0) {
						mEditor.renameSheet(pos, name);
						mModel.notifySheetRenamed(pos);
					}
				}
			}
		};
	}
	
	private SheetAction newSheetAddAction() {
		return new SheetAction("SheetAdd", false) {
			private static final long serialVersionUID = -9108985562412505970L;
			protected void doAction() {
				addOrCopySheet(false);
			}
		};
	}
	
	private SheetAction newSheetCopyAction() {
		return new SheetAction("SheetCopy", false) {
			private static final long serialVersionUID = 2727713047976878841L;
			protected void doAction() {
				addOrCopySheet(true);
			}
		};
	}
	
	private SheetAction newSheetRemoveAction() {
		return new SheetAction("SheetRemove", false) {
			private static final long serialVersionUID = -6064466800700574591L;
			protected void doAction() {
				int pos = getSelectedSheetPos();
				if(pos >= 0) {
					// The editor removes the sheet first, and then the model is told about the
					// removed row at the same position.
					mEditor.removeSheet(pos);
					mModel.notifySheetRemoved(pos);
				}
			}
		};
	}
	
	private SheetAction newSheetMoveUpAction() {
		return new SheetAction("SheetMoveUp", false) {
			private static final long serialVersionUID = -2944896639160815462L;
			protected void doAction() {
				moveSelectedSheet(-1);
			}
		};
	}
	
	private SheetAction newSheetMoveDownAction() {
		return new SheetAction("SheetMoveDown", false) {
			private static final long serialVersionUID = 1139110967346414180L;
			protected void doAction() {
				moveSelectedSheet(1);
			}
		};
	}

}
