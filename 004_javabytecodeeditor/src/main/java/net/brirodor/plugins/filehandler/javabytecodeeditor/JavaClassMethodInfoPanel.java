/*
 * Lists the methods of a class in a table beside the bytecode of the selected method, with that
 * method's details shown below. Selecting a row pushes the chosen BCEL Method into both detail
 * views, and clearing the selection pushes null. Double clicks on the method table or on the
 * instruction table run edit actions supplied from outside through setters. Once an edit is
 * stored, the owner calls notifySelectedMethodUpdated so the row and the detail views show the new
 * values.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.DialogPropertyRegistry;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

public class JavaClassMethodInfoPanel extends JavaByteCodePanelBase {
	private static final long serialVersionUID = -8573858614371062593L;

	private final MethodInfoTable mMethods;
	private final JavaMethodInfoPanel mMethodInfo;
	private final InstructionPanel mMethodCode;
	private final JSplitPane mSplitter;
	/**
	 * Both actions stay null until their setters run, and a double click before then does nothing.
	 */
	private Action  mEditMethodAction;
	private Action  mEditCodeAction;
	
	public JavaClassMethodInfoPanel() {
		mMethods    = new MethodInfoTable();
		mMethodInfo = new JavaMethodInfoPanel();
		mMethodCode = new InstructionPanel();
		mSplitter   = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(mMethods), mMethodCode);

		// A resize weight of 0.5 shares extra width equally between the method list and the code
		// view.
		mSplitter.setResizeWeight(0.5);
		setLayout(new BorderLayout());
		add(mSplitter,    BorderLayout.CENTER);
		add(mMethodInfo,  BorderLayout.SOUTH);
		
		// Double click on a method triggers the edit method action
		mMethods.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only a left button double click fires, and only while the action is set and
				// enabled.
				if (e.getClickCount() == 2 &&
					e.getButton() == MouseEvent.BUTTON1 &&
					mEditMethodAction != null &&
					mEditMethodAction.isEnabled()) {
					// The table is the event source, and the command string comes from the
					// action's ACTION_COMMAND_KEY, with no modifiers.
					mEditMethodAction.actionPerformed(new ActionEvent(mMethods, 
							ActionEvent.ACTION_PERFORMED, 
							(String) mEditMethodAction.getValue(Action.ACTION_COMMAND_KEY), 
							System.currentTimeMillis(), 
							0));
				}
			}
		});
		
		// Double click on an instruction triggers the edit code action
		mMethodCode.getBytecodeTable().addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 &&
					e.getButton() == MouseEvent.BUTTON1 &&
					mEditCodeAction != null &&
					mEditCodeAction.isEnabled()) {
					mEditCodeAction.actionPerformed(new ActionEvent(mMethodCode, 
							ActionEvent.ACTION_PERFORMED, 
							(String) mEditCodeAction.getValue(Action.ACTION_COMMAND_KEY), 
							System.currentTimeMillis(), 
							0));
				}
			}
		});
		
		final ListSelectionModel selectionModel = mMethods.getSelectionModel();
		selectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events while the selection is still moving are skipped; a negative
				// index means nothing is selected.
				if(!e.getValueIsAdjusting()) {
					int index = selectionModel.getMinSelectionIndex();
					if(index < 0) {
						showMethod(null);
					} else {
						// The selection index is used directly as a position in the model's method
						// list.
						Method m = mMethods.getDataModel().getData().get(index);
						showMethod(m);
					}
				}
			}
		});
		
	}
	
	/**
	 * Lets the owner react to selection changes on the same model that drives showMethod.
	 */
	final void addListSelectionListener(ListSelectionListener listener) {
		mMethods.getSelectionModel().addListSelectionListener(listener);
	}
	
	final Method getSelectedMethod() {
		int index = mMethods.getSelectionModel().getMinSelectionIndex();
		return (index < 0)
				? null
				: mMethods.getDataModel().getData().get(index);
	}
	 
	final void setEditMethodAction(Action action) {
		mEditMethodAction = action;
	}
	
	final void setEditCodeAction(Action action) {
		mEditCodeAction = action;
	}
	
	public void loadSettings(DialogPropertyRegistry prg, Class holder) {
		mMethods.loadSettings(prg, holder);
		mMethodInfo.loadSettings(prg, holder);
		mMethodCode.getBytecodeTable().loadSettings(prg, holder);
		// The splitter key must match the one used in saveSettings so the stored divider is found
		// again.
		prg.setupSplitter(holder, "MethodInfoSplitter", mSplitter, 200);
	}

	public void saveSettings(DialogPropertyRegistry prg, Class holder) {
		mMethods.saveSettings(prg, holder);
		mMethodInfo.saveSettings(prg, holder);
		mMethodCode.getBytecodeTable().saveSettings(prg, holder);
		prg.storeSplitter(holder, "MethodInfoSplitter", mSplitter);
	}
	
	@Override
	protected void notifyEditableChanged(boolean editable) {
		super.notifyEditableChanged(editable);
		mMethodInfo.setEditable(editable);
	}
	
	public final void setClass(JavaClass javaClass) {
		// New methods replace the list; the detail panes are cleared below and show a method again
		// only after a selection event.
		mMethods.getDataModel().setData(javaClass.getMethods());
		String packageName = javaClass.getPackageName();
		// The prefix is set only for a non-empty package: for package "a.b" it becomes "a.b.".
		if (packageName != null && !packageName.isEmpty())
			mMethods.getDataModel().setPackagePrefix(packageName + ".");
		mMethodInfo.setConstantPool(javaClass.getConstantPool());
		// The info panel and bytecode model both get the new class's constant pool before any
		// method is shown.
		mMethodInfo.setMethod(null);
		mMethodCode.getBytecodeTable().getDataModel().setConstantPool(javaClass.getConstantPool());
		mMethodCode.getBytecodeTable().getDataModel().setData(null);
	}
	
	final void notifySelectedMethodUpdated()
	{
		int index = mMethods.getSelectionModel().getMinSelectionIndex();
		if (index >= 0)
		{
			// Repaints the edited row, then reloads it into the detail panes; with no selection
			// nothing happens.
			mMethods.getDataModel().fireTableRowsUpdated(index, index);
			showMethod(getSelectedMethod());
		}
	}
	
	private void showMethod(Method m) {
		// A null method is passed on unchanged, which is how a cleared selection empties both
		// panes.
		mMethodInfo.setMethod(m);
		mMethodCode.getBytecodeTable().getDataModel().setMethod(m);
	}
}
