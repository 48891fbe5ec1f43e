package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.GuiApplication;
import net.brirodor.gui.ToolbarMenuAction;
import net.brirodor.gui.widget.ArrowIcon;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.GenericPanelDialog;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.SelectObjectDialog;
import net.brirodor.gui.widget.TextStreamDialog;
import net.brirodor.java.JavaClassFileVersion;
import net.brirodor.java.bytecode.BCELTool;
import net.brirodor.java.bytecode.ConstantInfo;
import net.brirodor.java.bytecode.JavaAssembler;
import net.brirodor.java.bytecode.JavaAssemblyException;
import net.brirodor.java.bytecode.JavaClassVerificationException;
import net.brirodor.java.bytecode.JavaClassVerifier;
import net.brirodor.java.bytecode.JavaDecompiler;
import net.brirodor.java.bytecode.JavaDisassembler;
import net.brirodor.util.EOL;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.ReadOnlyList;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

/**
 * This class provides a file handler that reads a Java class file and shows
 * its contents on multiple tabs: an overview about the main attributes of the
 * class; dependencies of this class to other classes; a list of the constants
 * in the "constant pool" of the class; a Jasmin disassembly of the class.
 * <p>
 * The Java class file can be edited using several dialogs.
 * </p>
 */
public class JavaByteCodeEditor extends JResourcePanel {

	/** Serialization version. */
	private static final long serialVersionUID = 6729443251890510664L;

	/** Shared helper for writeable properties. */
	private final JavaByteCodeEditorHelper mHelper;

	/** Reference to a registry for dialog dependent properties. */
	private final DialogPropertyRegistry mDlgProps = GuiApplication.getGuiInstance().getDialogProperties();

	/** Button for saving the data to the file. */
	private final JButton mSaveBtn;
	/** Button for reloading the input file. */
	private final JButton mReloadBtn;
	/** Label for the loading button. */
	private final String mReloadBtnText;

	/** Button of the Jasmin edit action. */
	private final JButton mJasminBtn;

	/** Button for toggling the Jasmin label usage. */
	private final JToggleButton mToggleJasminLabel;
	/** Button for toggling the Jasmin offsets in lines. */
	private final JToggleButton mToggleJasminPC;

	/** Class file version. */
	private final JTextField mClassFileVersion;
	/** Target platform of this class file. */
	private final JTextField mTargetPlatform;
	/** Java abstract for the class. */
	private final JTextArea mJavaOverview;
	/** Dependencies on other classes. */
	private final JTextArea mDependencies;
	/** Splitter between abstract and dependencies. */
	private final JSplitPane mDependenciesSplitter;

	/** Shared class info panel. */
	private final JavaClassInfoPanel mClassInfo;
	/** Shared field info panel. */
	private final JavaClassFieldInfoPanel mFieldInfo;
	/** Shared method info panel. */
	private final JavaClassMethodInfoPanel mMethodInfo;

	/** Shared constant pool table to show the constants. */
	private final ConstantPoolTable mConstantPool;
	/** Splitter between lists and constant pool table. */
	private final JSplitPane mConstantPoolSplitter;

	/** View and edit area for the Jasmin disassembly. */
	private final JTextArea mJasminEdit;

	/** Verifier to check a class for consistency. */
	private final JavaClassVerifier mVerifier;

	/** Decompiler for Java abstracts and dependencies. */
	private final JavaDecompiler mDecompiler;
	/** Class disassembler instance. */
	final JavaDisassembler mDisassembler;
	/** Class assembler instance. */
	private final JavaAssembler mAssembler;

	/** Currently loaded class. */
	private JavaClass mJavaClass;

	/**
	 * Create a new panel.
	 */
	public JavaByteCodeEditor() {
		super();

		mHelper = new JavaByteCodeEditorHelper(this);
		mHelper.getWriteableState().setEditable(true);
		mHelper.getWriteableState().setModified(false);

		mVerifier = new JavaClassVerifier();

		mAssembler = new JavaAssembler();
		// Line info is kept as in the source and not regenerated on reassembly.
		mAssembler.setRegenerateLineInfo(false);

		mDecompiler = new JavaDecompiler(EOL.LF, "  ");

		mDisassembler = new JavaDisassembler(EOL.LF, "  ");
		// The disassembly is shown without a header, with labels and with offsets. The offsets and
		// labels can be changed later by the toggles and the stored settings.
		mDisassembler.setPrintHeader(false);
		mDisassembler.setUseLabels(true);
		mDisassembler.setPrintOffsets(true);

		final Cursor infoCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		final Font monoFont = Font.decode("Monospaced-PLAIN-12");
		JLabel[] labels;
		JTextField[] fields;
		JPanel panel;

		mClassFileVersion = new JTextField();
		mTargetPlatform = new JTextField();

		labels = new JLabel[] {createUnregisteredResourceLabel("label.version"),
			createUnregisteredResourceLabel("label.platform")};
		fields = new JTextField[] { mClassFileVersion, mTargetPlatform };

		for (int i = 0; i < labels.length; i++) {
			labels[i].setLabelFor(fields[i]);
			fields[i].setEditable(false);
			fields[i].setCursor(infoCursor);
			fields[i].setBorder(null);
		}

		panel = GridLayoutTool.createGridPanel(labels, fields, false);
		panel.setBorder(new TitledBorder(getString("group.version")));

		mJavaOverview = new JTextArea("", 3, 30);
		mJavaOverview.setEditable(false);
		mJavaOverview.setFont(monoFont);
		mJavaOverview.setDragEnabled(true);
		mJavaOverview.setCursor(infoCursor);

		final JPanel panel1 = new JPanel(new BorderLayout());
		panel1.add(new JScrollPane(mJavaOverview), BorderLayout.CENTER);
		panel1.setBorder(new TitledBorder(getString("group.java_abstract")));

		mDependencies = new JTextArea("", 3, 30);
		mDependencies.setEditable(false);
		mDependencies.setFont(monoFont);
		mDependencies.setDragEnabled(true);
		mDependencies.setCursor(infoCursor);

		final JPanel panel2 = new JPanel(new BorderLayout());
		panel2.add(new JScrollPane(mDependencies), BorderLayout.CENTER);
		panel2.setBorder(new TitledBorder(getString("group.dependencies")));

		final ConstantPoolPanel constantPoolPanel = new ConstantPoolPanel();
		mConstantPool = constantPoolPanel.getConstantPoolTable();

		mJasminEdit = new JTextArea("", 3, 30);
		mJasminEdit.setEditable(false);
		mJasminEdit.setFont(monoFont);
		mJasminEdit.setDragEnabled(true);
		mJasminEdit.setCursor(infoCursor);

		mDependenciesSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, panel1, panel2);
		mDependenciesSplitter.setOneTouchExpandable(true);
		// With a resize weight of 1.0, all extra space goes to the upper component.
		mDependenciesSplitter.setResizeWeight(1.0);

		final JPanel abstractsPanel = new JPanel(new BorderLayout());
		abstractsPanel.add(panel, BorderLayout.NORTH);
		abstractsPanel.add(mDependenciesSplitter, BorderLayout.CENTER);

		mClassInfo = new JavaClassInfoPanel();
		mClassInfo.setEditable(false);

		mFieldInfo = new JavaClassFieldInfoPanel();
		mFieldInfo.setEditable(false);

		mMethodInfo = new JavaClassMethodInfoPanel();
		mMethodInfo.setEditable(false);

		final JTabbedPane tabPanel2 = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPanel2.addTab(getString("tab.class"), mClassInfo);
		tabPanel2.addTab(getString("tab.fields"), mFieldInfo);
		tabPanel2.addTab(getString("tab.methods"), mMethodInfo);

		mConstantPoolSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, tabPanel2, constantPoolPanel);
		mConstantPoolSplitter.setOneTouchExpandable(true);
		mConstantPoolSplitter.setResizeWeight(1.0);

		final JTabbedPane tabPanel1 = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		tabPanel1.addTab(getString("tab.overview"), abstractsPanel);
		tabPanel1.addTab(getString("tab.bytecode"), mConstantPoolSplitter);
		tabPanel1.addTab(getString("tab.jasmin"), new JScrollPane(mJasminEdit));

		setLayout(new BorderLayout());
		add(tabPanel1, BorderLayout.CENTER);

		final JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		final FileEditorActionSave saveAction = new FileEditorActionSave(mHelper);
		final FileEditorActionReload loadAction = new FileEditorActionReload(mHelper);
		final VerifyClassAction verifyClassAction = new VerifyClassAction(this);
		final RemoveDebugAction removeDebugAction = new RemoveDebugAction(this);
		final RemoveStackMapAction removeStackMapAction = new RemoveStackMapAction(this);
		final EditClassAction editClassAction = new EditClassAction(this);
		final EditConstantsAction editConstantsAction = new EditConstantsAction(this);
		final ShowConstDepsAction showConstantDepsAction = new ShowConstDepsAction(this);
		final EditFieldAction editFieldAction = new EditFieldAction(this);
		final EditMethodAction editMethodAction = new EditMethodAction(this);
		final EditCodeAction editCodeAction = new EditCodeAction(this);
		final JasminClassAction editAction = new JasminClassAction(this);
		mToggleJasminLabel = createJasminLabelToggle();
		mToggleJasminPC = createJasminPCToggle();
		mSaveBtn = new JButton(saveAction);
		mReloadBtn = new JButton(loadAction);
		mReloadBtnText = mReloadBtn.getText();
		mJasminBtn = new JButton(editAction);

		final ArrowIcon iconDown = new ArrowIcon(ArrowIcon.Orientation.POINTING_SOUTH, 10);
		JPopupMenu menu;

		menu = new JPopupMenu();
		menu.add(new JMenuItem(removeDebugAction));
		menu.add(new JMenuItem(removeStackMapAction));

		final JPopupMenu menu3 = new JPopupMenu();
		menu3.add(new JMenuItem(editConstantsAction));
		menu3.add(new JMenuItem(showConstantDepsAction));

		toolBar.add(mSaveBtn);
		toolBar.add(mReloadBtn);
		toolBar.addSeparator();
		toolBar.add(new JButton(verifyClassAction));
		toolBar.add(createMenuButton(menu, "menu.remove", iconDown));
		toolBar.addSeparator();
		toolBar.add(new JButton(editClassAction));
		toolBar.add(createMenuButton(menu3, "menu.constants", iconDown));
		toolBar.add(new JButton(editFieldAction));
		toolBar.add(new JButton(editMethodAction));
		toolBar.add(new JButton(editCodeAction));
		toolBar.addSeparator();
		toolBar.add(mJasminBtn);
		toolBar.add(mToggleJasminPC);
		toolBar.add(mToggleJasminLabel);

		// activate help text for buttons of toolbar (and popup menus) of this panel
		final DesktopApplication gui = DesktopApplication.getDesktopInstance();
		gui.displayHelpTextInStatusbarForActionItemsOf(toolBar);
		gui.displayHelpTextInStatusbarForActionItemsOf(menu);
		gui.displayHelpTextInStatusbarForActionItemsOf(menu3);

		// Initialise
		addConstantPoolMouseListener(mConstantPool, showConstantDepsAction, editConstantsAction);
		addConstantPoolSelectionListener(mConstantPool, showConstantDepsAction);

		bindFieldActions(mFieldInfo, editFieldAction);
		bindMethodActions(mMethodInfo, editMethodAction, editCodeAction);

		// Sets the initial button state before any class is loaded, which needs the toggles and
		// buttons created above.
		updateButtonState();

		add(toolBar, BorderLayout.NORTH);
	}

	private void addConstantPoolMouseListener(final ConstantPoolTable constantPool,
			final ShowConstDepsAction constDepsAction, final EditConstantsAction constEditAction) {
		constantPool.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent event) {
				// Only a left-button double click counts.
				if ((event.getClickCount() == 2) && (event.getButton() == MouseEvent.BUTTON1)) {
					final int column = constantPool.convertColumnIndexToModel(constantPool.columnAtPoint(event.getPoint()));
					final int row = constantPool.rowAtPoint(event.getPoint());

					// Clicks outside any cell give -1 for the row or column, and empty cells are
					// ignored as well.
					if ((column >= 0) && (row >= 0) && (constantPool.getValueAt(row, column) != null)) {
						Action action = null;

						// double click on the usage count column shows the dependencies, on a value column edits the constants
						if (column == ConstantPoolTableModel.COL_USAGE_COUNT) {
							action = constDepsAction;
						} else if ((column >= ConstantPoolTableModel.COL_STRING_INDEX) && (column <= ConstantPoolTableModel.COL_VALUE)) {
							action = constEditAction;
						}

						// A disabled action is not run, so the enable rules set by the selection
						// listener also hold for double clicks.
						if (action != null && action.isEnabled()) {
							action.actionPerformed(new ActionEvent(constantPool,
									ActionEvent.ACTION_PERFORMED,
									(String) action.getValue(Action.ACTION_COMMAND_KEY),
									System.currentTimeMillis(), 0));
						}
					}
				}
			}
		});
	}

	private void addConstantPoolSelectionListener(final ConstantPoolTable constantPool,
			final ShowConstDepsAction constantDepsAction) {
		constantPool.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent event) {
				// Reacts only to the final selection, not while the selection is still being
				// dragged.
				if (!event.getValueIsAdjusting()) {
					final ConstantInfo single = constantPool.getSelectedConstant();
					// Dependencies can only be shown for a single selected constant that is in
					// use.
					constantDepsAction.setEnabled((single != null) && single.isInUse());
				}
			}
		});
	}

	private void bindFieldActions(final JavaClassFieldInfoPanel fieldInfo, final EditFieldAction editAction) {
		fieldInfo.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				if (!event.getValueIsAdjusting()) {
					editAction.setEnabled(fieldInfo.getSelectedField() != null);
				}
			}
		});
		fieldInfo.setEditAction(editAction);
	}

	private void bindMethodActions(final JavaClassMethodInfoPanel methodInfo,
			final EditMethodAction editMethodAction, final EditCodeAction editCodeAction) {
		methodInfo.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(final ListSelectionEvent event) {
				if (!event.getValueIsAdjusting()) {
					final Method selectedMethod = methodInfo.getSelectedMethod();

					editMethodAction.setEnabled(selectedMethod != null);
					// Code editing needs a method that has a Code attribute. editCode relies on
					// this, because it reads method.getCode() without a null check.
					editCodeAction.setEnabled((selectedMethod != null) && (selectedMethod.getCode() != null));
				}
			}
		});
		methodInfo.setEditMethodAction(editMethodAction);
		methodInfo.setEditCodeAction(editCodeAction);
	}

	/**
	 * Create a button with an action for triggering a popup menu item.
	 *
	 * @param menu     The popup menu.
	 * @param labelKey The key to lookup the button label.
	 * @param iconDown The icon that says that a menu will appear.
	 * @return the button.
	 */
	private JButton createMenuButton(final JPopupMenu menu, final String labelKey, final ArrowIcon iconDown) {
		final JButton button = new JButton();
		final Action menuAction = new ToolbarMenuAction(menu, button, true, true);

		button.setAction(menuAction);
		button.setText(getString(labelKey));
		button.setIcon(iconDown);
		button.setHorizontalTextPosition(SwingConstants.LEFT);
		button.setVerticalTextPosition(SwingConstants.BOTTOM);

		return button;
	}

	private JToggleButton createJasminPCToggle() {
		final JToggleButton b = new JToggleButton(new ToggleJasminPCAction(this, mDisassembler));

		// The model is overridden so the selected state always comes from the disassembler.
		// Settings loaded later are then shown without keeping a second copy of the flag.
		b.setModel(new JToggleButton.ToggleButtonModel() {
			/** Serialization version. */
			private static final long serialVersionUID = -74368958238435179L;
			@Override
			public boolean isSelected() { return mDisassembler.isPrintOffsets(); }
		});
		return b;
	}

	private JToggleButton createJasminLabelToggle() {
		final JToggleButton b = new JToggleButton(new ToggleJasminLabelAction(this, mDisassembler));

		b.setModel(new JToggleButton.ToggleButtonModel() {
			/** Serialization version. */
			private static final long serialVersionUID = -2156298421952285989L;
			@Override
			public boolean isSelected() { return mDisassembler.isUseLabels(); }
		});
		return b;
	}

	/**
	 * Load dialog dependent settings.
	 *
	 * @param registry Reference to the registry with properties.
	 */
	public void loadSettings(final DialogPropertyRegistry registry) {
		final Class<?> type = getClass();

		// Both Jasmin options default to true when no setting is stored, the same as in the
		// constructor.
		mDisassembler.setUseLabels(Boolean.parseBoolean(registry.getProperty("Jasmin.Lbl", type, "true")));
		mDisassembler.setPrintOffsets(Boolean.parseBoolean(registry.getProperty("Jasmin.PC", type, "true")));

		mClassInfo.loadSettings(registry, type);
		mFieldInfo.loadSettings(registry, type);
		mMethodInfo.loadSettings(registry, type);
		mConstantPool.loadSettings(registry, type);

		// 200 is the splitter position used when no stored value exists.
		registry.setupSplitter(type, "ConstantPoolSplitter", mConstantPoolSplitter, 200);
		registry.setupSplitter(type, "DependenciesSplitter", mDependenciesSplitter, 200);
	}

	/**
	 * Save dialog dependent settings.
	 *
	 * @param registry Reference to the registry for storing all properties.
	 */
	public void saveSettings(final DialogPropertyRegistry registry) {
		final Class<?> type = getClass();

		registry.setProperty("Jasmin.Lbl", type, Boolean.toString(mDisassembler.isUseLabels()));
		registry.setProperty("Jasmin.PC", type, Boolean.toString(mDisassembler.isPrintOffsets()));

		mClassInfo.saveSettings(registry, type);
		mFieldInfo.saveSettings(registry, type);
		mMethodInfo.saveSettings(registry, type);
		mConstantPool.saveSettings(registry, type);

		registry.storeSplitter(type, "ConstantPoolSplitter", mConstantPoolSplitter);
		registry.storeSplitter(type, "DependenciesSplitter", mDependenciesSplitter);
	}

	/**
	 * Get the state of the <tt>editable</tt> property. If this property is set to true
	 * then the contents of the currently loaded resource can be modified. Otherwise, the
	 * contents can be shown only.
	 *
	 * @return The <tt>editable</tt> property.
	 */
	public final boolean isEditable() {
		return mHelper.getState().isEditable();
	}

	/**
	 * Set the <tt>editable</tt> property.
	 *
	 * @param editable The new state of the <tt>editable</tt> property.
	 */
	public final void setEditable(final boolean editable) {
		// Buttons are updated only on a real change of state.
		if (isEditable() != editable) {
			mHelper.getWriteableState().setEditable(editable);
			updateButtonState();
		}
	}

	/**
	 * Get the <tt>modified</tt> property. If this property is set to true
	 * then the contents of the currently loaded resource differs to the
	 * underlying file.
	 *
	 * @return The <tt>modified</tt> property.
	 */
	public final boolean isModified() {
		return mHelper.getState().isModified();
	}

	/**
	 * Set the <tt>modified</tt> property.
	 *
	 * @param modified The new state of the <tt>modified</tt> property.
	 */
	void setModified(final boolean modified) {
		if (isModified() != modified) {
			mHelper.getWriteableState().setModified(modified);
			updateButtonState();
		}
	}

	/**
	 * Update the buttons according to the <tt>editable</tt> and
	 * <tt>modified</tt> properties.
	 */
	void updateButtonState() {
		// Saving needs both editable and modified. The reload label gets " *" while there are
		// unsaved changes.
		mSaveBtn.getAction().setEnabled(isEditable() && isModified());
		mReloadBtn.setText(mReloadBtnText + (isModified() ? " *" : ""));
		// Jasmin editing is only offered when labels are used, since the disassembly is
		// reassembled from the edited text.
		mJasminBtn.getAction().setEnabled(mDisassembler.isUseLabels());
	}

	/**
	 * Open the specified file.
	 *
	 * @param file The file to load.
	 * @throws IOException if a problem occurs while loading the file.
	 */
	public final void loadFile(final File file) throws IOException {
		// The stream is closed by try-with-resources even when parsing fails. ClassFormatException
		// is unchecked and passes straight to the caller.
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			final ClassParser parser = new ClassParser(in, file.getName());
			final JavaClass parsedClass = parser.parse();

			// The class is shown first. File, time stamp and modified state are recorded only
			// after parsing and display succeed, so a parse failure leaves the previous file
			// binding in place.
			setClass(parsedClass);
			mJavaOverview.requestFocus();

			// set access to the file after processing the class
			mHelper.getWriteableState().setFile(file);
			mHelper.getWriteableState().setTimeOfLoadedVersion(file.lastModified());
			mHelper.getWriteableState().setModified(false);
			updateButtonState();
		}
	}

	/**
	 * Set the specified Java class.
	 *
	 * @param javaClass Reference to the Java class to show.
	 */
	public final void setClass(final JavaClass javaClass) {
		// Keeps the current sort column and direction across the new constant pool. A negative
		// sort column, meaning no sort yet, falls back to column 0.
		mJavaClass = javaClass;
		mClassInfo.setClass(mJavaClass);
		mFieldInfo.setClass(mJavaClass);
		mMethodInfo.setClass(mJavaClass);

		// reassign the current sorting column
		final ConstantPoolTableModel model = mConstantPool.getDataModel();
		final int sortColumn = model.getSortColumn();
		final boolean sortAscending = model.isSortAscending();

		model.setConstantPool(mJavaClass.getConstantPool());
		model.setSortColumn((sortColumn >= 0) ? sortColumn : 0);
		model.setSortAscending(sortAscending);
		model.refreshSorting();

		refreshDisplay();
		// Any class passed in counts as a change. loadFile clears the flag again after this call.
		setModified(true);
	}

	/**
	 * Refresh the display after loading a new class or changing its contents.
	 */
	private void refreshDisplay() {
		// Must run with a loaded class, because every view below is derived from mJavaClass.
		final int minor = mJavaClass.getMinor();
		final int major = mJavaClass.getMajor();
		final JavaClassFileVersion version = JavaClassFileVersion.fromVersion(major, minor);

		mClassFileVersion.setText(getString("version", Integer.valueOf(major), Integer.valueOf(minor)));
		mTargetPlatform.setText(getString("target", version.getPlatformDescription()));

		// Usage info is collected before the text views are built, so the table and the dependency
		// action see the current pool.
		collectConstantUsage();

		try {
			mJavaOverview.setText(mDecompiler.getJavaAbstract(mJavaClass));
		} catch (ClassFormatException ex) {
			mJavaOverview.setText("// invalid class: " + ExceptionTool.getMessageOf(ex));
		}
		mJavaOverview.setCaretPosition(0);

		try {
			mDependencies.setText(mDecompiler.getDependencies(mJavaClass));
		} catch (ClassFormatException ex) {
			mDependencies.setText("// invalid class: " + ExceptionTool.getMessageOf(ex));
		}
		mDependencies.setCaretPosition(0);

		updateJasminDisassembly();
	}

	/**
	 * Collect the usage of the constant pool and update the table.
	 */
	private void collectConstantUsage() {
		final ConstantPoolTableModel model = mConstantPool.getDataModel();
		model.getData().collectUsageInfo(mJavaClass);
		model.refreshSorting();
	}

	/**
	 * Update the view of the Jasmin disassembly.
	 */
	final void updateJasminDisassembly() {
		// Any runtime failure of the disassembler is turned into a Jasmin comment line instead of
		// aborting the refresh.
		try {
			mJasminEdit.setText(mDisassembler.getJasmin(mJavaClass));
		} catch (RuntimeException ex) {
			mJasminEdit.setText("; invalid class: " + ExceptionTool.getMessageOf(ex));
		}
		mJasminEdit.setCaretPosition(0);
		// The toggle models read their state straight from the disassembler, so a repaint is
		// enough to show the current state.
		mToggleJasminLabel.repaint();
		mToggleJasminPC.repaint();
	}

	/**
	 * Write the currently shown data to the specified file.
	 *
	 * @param file The file to write.
	 * @throws IOException if a problem occurs while writing the file.
	 */
	public final void saveFile(final File file) throws IOException {
		// The bytes are built before the file is opened, so a failure during serialisation leaves
		// the existing file untouched.
		final byte[] data = mJavaClass.getBytes();

		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			out.flush();
		}

		// Cleared only after a complete write. An IOException leaves the modified state set.
		setModified(false);
	}

	/**
	 * Check the current class for consistency/validity.
	 */
	public final void verifyClass() {
		try {
			mVerifier.verify(mJavaClass);
			MessageDialog.showNotificationMessage(
				this, getString("dlg.verify.alright"), getString("dlg.verify.title"), MessageDialog.KIND_INFORMATION);
		} catch (JavaClassVerificationException ex) {
			MessageDialog.showNotificationMessage(
				this, getString("dlg.verify.error"), getString("dlg.verify.title"), MessageDialog.KIND_ERROR, ex);
		}
	}

	/**
	 * Remove all debug information from the current class and it's methods:
	 * <ul>
	 * <li>Information about the source file</li>
	 * <li>Debug extensions</li>
	 * <li>Line number and local variable tables of the methods</li>
	 * </ul>
	 */
	public final void removeDebugInfo() {
		// A one-element array serves as a mutable flag shared across the calls to
		// removeAttributes. The display and the modified state are refreshed only when something
		// was actually removed.
		final boolean[] modified = new boolean[1];

		// attributes of the class
		{
			final Set<String> attributesToRemove = new HashSet<String>(2);
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_SOURCE_FILE));
			attributesToRemove.add("SourceDebugExtension");

			mJavaClass.setAttributes(removeAttributes(modified, mJavaClass.getAttributes(), attributesToRemove));

			// Drops the source file name held on the class as well, not just the attribute, since
			// it is kept apart from the attribute list.
			mJavaClass.setSourceFileName("<Unknown>");
		}

		// attributes of the methods
		{
			final Set<String> attributesToRemove = new HashSet<String>(3);
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_LINE_NUMBER_TABLE));
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_LOCAL_VARIABLE_TABLE));
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_LOCAL_VARIABLE_TYPE_TABLE));

			final Method[] methods = mJavaClass.getMethods();

			// Methods without a Code attribute, such as abstract or native ones, are skipped.
			for (final Method method : methods) {
				final Code code = method.getCode();
				if (code != null) {
					code.setAttributes(removeAttributes(modified, code.getAttributes(), attributesToRemove));
				}
			}
		}

		if (modified[0]) {
			mClassInfo.setClass(mJavaClass);
			refreshDisplay();
			setModified(true);
		}
	}

	/**
	 * Remove all method specific stack maps from the current class methods:
	 * <ul>
	 * <li>Stack map</li>
	 * <li>Stack map table</li>
	 * </ul>
	 */
	public final void removeStackMaps() {
		// Same pattern as removeDebugInfo, but only the stack map attributes of the method code
		// are touched, so the class info panel needs no reload.
		final boolean[] modified = new boolean[1];

		// attributes of the methods
		{
			final Set<String> attributesToRemove = new HashSet<String>(3);
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_STACK_MAP));
			attributesToRemove.add(Const.getAttributeName(Const.ATTR_STACK_MAP_TABLE));

			final Method[] methods = mJavaClass.getMethods();

			for (final Method method : methods) {
				final Code code = method.getCode();
				if (code != null) {
					code.setAttributes(removeAttributes(modified, code.getAttributes(), attributesToRemove));
				}
			}
		}

		if (modified[0]) {
			refreshDisplay();
			setModified(true);
		}
	}

	/**
	 * Remove specified attributes from a list of attributes.
	 *
	 * @param modified      Information flag that is set to <tt>true</tt> if at least
	 *                         one attribute has been removed. This can be an array with a
	 *                         single wrapper for a boolean value.
	 * @param attributes    The source list of attributes (can be an empty list).
	 * @param attributesToRemove The set with names of the attributes to remove.
	 * @return The list of attributes with desired attributes removed.
	 */
	private static Attribute[] removeAttributes(final boolean[] modified,
			Attribute[] attributes, final Set<String> attributesToRemove) {
		// Returns the same array when it is null, empty or holds none of the names, and leaves the
		// flag alone then, so callers can assign the result back without a check.
		if ((attributes != null) && (attributes.length > 0)) {
			int remaining = attributes.length;

			// Matching entries are nulled in the caller's array itself, so the source array is
			// changed even though a new, shorter array is returned.
			for (int i = 0; i < attributes.length; i++) {
				if (attributesToRemove.contains(attributes[i].getName())) {
					attributes[i] = null;
					--remaining;
				}
			}

			// Example: five attributes with two matching leaves remaining at 3, so a new array of
			// length 3 is built in the original order.
			if (remaining != attributes.length) {
				final Attribute[] tmp = new Attribute[remaining];
				int j = 0;

				for (final Attribute attribute : attributes) {
					if (attribute != null) {
						tmp[j++] = attribute;
					}
				}

				attributes = tmp;
				// The flag is only ever set to true here and never reset, so one flag can collect
				// the result over the class and all methods.
				modified[0] = true;
			}
		}

		return attributes;
	}

	/**
	 * Edit meta information of the class.
	 */
	public final void editClass() {
		final JavaClassInfoPanel panel = new JavaClassInfoPanel();
		panel.loadSettings(mDlgProps, JavaClassInfoPanel.class);
		panel.setClass(mJavaClass);

		final GenericPanelDialog dialog = new GenericPanelDialog(
				ModalDialog.getParentFrameOf(this), getString("dlg.title.edit-class"), panel);
		dialog.setVisible(true);
		if (dialog.isValid()) {
			panel.saveSettings(mDlgProps, JavaClassInfoPanel.class);
			panel.updateClass(mJavaClass);
			mClassInfo.setClass(mJavaClass);
			refreshDisplay();
			setModified(true);
		}
	}

	/**
	 * Open a dialog to edit the constants of the class and apply the changes
	 * to the constant pool of the class - if necessary and valid.
	 */
	public final void editConstants() {
		final ConstantPoolPanel panel = new ConstantPoolPanel();

		// apply properties from the global pool to the modifyable pool
		final ConstantPoolTable table = panel.getConstantPoolTable();
		final ConstantPoolTableModel tblData = table.getDataModel();

		table.loadSettings(mDlgProps, ConstantPoolPanel.class);
		// The dialog works on its own copy of the pool, so cancelling leaves the class unchanged.
		tblData.getData().assign(mConstantPool.getDataModel().getData()); // second copy
		tblData.setEditable(true);
		tblData.setSortColumn(mConstantPool.getDataModel().getSortColumn());
		tblData.setSortAscending(mConstantPool.getDataModel().isSortAscending());
		table.setCellSelectionEnabled(true);

		final GenericPanelDialog dialog = new GenericPanelDialog(ModalDialog.getParentFrameOf(this), getString("dlg.title.edit-constants"), panel);

		dialog.setVisible(true);
		if (dialog.isValid()) {
			table.saveSettings(mDlgProps, ConstantPoolPanel.class);

			// check for differences and apply changed constant pool to class if necessary
			if (!mConstantPool.getDataModel().getData().isEquivalent(tblData.getData())) {
				mJavaClass.setConstantPool(tblData.getConstantPool());
				// After the pool is swapped, the strings the class keeps apart from the pool are
				// brought back in line with it.
				BCELTool.updateRedundantStrings(mJavaClass);
				// Reloads every view and sets the modified state from the changed class.
				setClass(mJavaClass);
			}
		}
	}

	/**
	 * Show the dependencies of the selected constant.
	 */
	public final void showConstantDependencies() {
		// Assumes a selected constant. The enabling rule in the selection listener makes sure one
		// exists.
		final ConstantInfo constant = mConstantPool.getSelectedConstant();
		final ReadOnlyList<String> uses = constant.getRecordedUses();
		// A constant with no recorded uses gives an empty list in the dialog.
		final String[] usedBy = (uses == null) ? new String[0] : uses.itemsAsArray(new String[uses.size()]);

		final SelectObjectDialog dialog = new SelectObjectDialog(
				ModalDialog.getParentFrameOf(this), "JavaByteCodeEditor.ConstantDependencies",
				getString("dlg.title.constants-deps"),
				getString("dlg.query.constant-deps", Integer.valueOf(constant.getIndex()), constant.getType()),
				usedBy, null, 10);

		dialog.setAllowMultiSelection(true);
		dialog.setVisible(true);
	}

	/**
	 * Edit the selected field.
	 */
	public final void editField() {
		final JavaFieldInfoPanel panel = new JavaFieldInfoPanel();
		panel.setConstantPool(mJavaClass.getConstantPool());
		panel.setField(mFieldInfo.getSelectedField());

		final GenericPanelDialog dialog = new GenericPanelDialog(
				ModalDialog.getParentFrameOf(this), getString("dlg.title.edit-field"), panel);
		dialog.setVisible(true);

		if (dialog.isValid()) {
			// The field the dialog was loaded with is updated, which is still the selected one
			// because the dialog is modal.
			panel.updateField(mFieldInfo.getSelectedField());
			mFieldInfo.notifySelectedFieldUpdated();
			refreshDisplay();
			setModified(true);
		}
	}

	/**
	 * Edit the selected method.
	 */
	public final void editMethod() {
		final JavaMethodInfoPanel panel = new JavaMethodInfoPanel();
		panel.loadSettings(mDlgProps, JavaMethodInfoPanel.class);
		panel.setConstantPool(mJavaClass.getConstantPool());
		panel.setMethod(mMethodInfo.getSelectedMethod());

		final GenericPanelDialog dialog = new GenericPanelDialog(
				ModalDialog.getParentFrameOf(this), getString("dlg.title.edit-method"), panel);
		dialog.setVisible(true);

		if (dialog.isValid()) {
			panel.saveSettings(mDlgProps, JavaMethodInfoPanel.class);
			panel.updateMethod(mMethodInfo.getSelectedMethod());
			mMethodInfo.notifySelectedMethodUpdated();
			refreshDisplay();
			setModified(true);
		}
	}

	/**
	 * Edit the bytecode attribute (Code) of the selected method.
	 */
	public final void editCode() {
		final Method method = mMethodInfo.getSelectedMethod();
		final InstructionPanel panel = new InstructionPanel();
		final InstructionTable table = panel.getBytecodeTable();
		final InstructionTableModel tblData = table.getDataModel();

		table.loadSettings(mDlgProps, InstructionPanel.class);
		tblData.setConstantPool(mJavaClass.getConstantPool());
		tblData.setMethod(method);
		tblData.setEditable(true);
		table.setCellSelectionEnabled(true);

		final GenericPanelDialog dialog = new GenericPanelDialog(
				ModalDialog.getParentFrameOf(this), getString("dlg.title.edit-code"), panel);
		dialog.setVisible(true);

		if (dialog.isValid()) {
			table.saveSettings(mDlgProps, InstructionPanel.class);

			final byte[] original = method.getCode().getCode();
			final byte[] byteCode = tblData.getData().getByteCode();

			// The code is written back only when the bytes differ, so an unchanged confirm does
			// not mark the class as modified.
			if (!Arrays.equals(original, byteCode)) {
				method.getCode().setCode(byteCode);
				mMethodInfo.notifySelectedMethodUpdated();
				refreshDisplay();
				setModified(true);
			}
		}
	}

	/**
	 * This action can be used to edit the Jasmin code interactively and to
	 * update the current class from this code.
	 *
	 * @throws Exception if reassembling the class fails.
	 */
	public final void reassembleClassFromJasmin() throws Exception {
		final String original = mJasminEdit.getText();
		// A one-element array lets the dialog's override pass its text area out to this method.
		final JTextArea[] jasminArea = new JTextArea[1];
		final TextStreamDialog dialog = new TextStreamDialog(
				ModalDialog.getParentFrameOf(this), original,
				getString("dlg.assembly.title"), true, true, "EditJasminCode") {
			/** Serialization version. */
			private static final long serialVersionUID = 3234189219113479518L;

			@Override
			protected boolean confirmContents() {
				jasminArea[0] = getContentsTextArea();
				// Assembling here keeps the dialog open while the text does not assemble. The text
				// is assembled once more after the dialog closes to get the class.
				return super.confirmContents() && assembleJasmin(getText(), jasminArea[0]) != null;
			}
		};

		dialog.setVisible(true);

		if (dialog.isConfirmed()) {
			final String modified = dialog.getText();

			// Unchanged text is not reassembled, so the loaded class and its modified state stay
			// as they are.
			if (!original.equals(modified)) {
				final JavaClass javaClass = assembleJasmin(modified, jasminArea[0]);

				if (javaClass != null) {
					setClass(javaClass);
				}
			}
		}
	}

	/**
	 * Reassemble Jasmin code and return the result as a Java class, or
	 * <tt>null</tt> if a problem occurs.
	 *
	 * @param code The code to reassemble.
	 * @param view Reference to the view of <tt>code</tt> to allow navigation within the view
	 *                    to the cause of a syntax error.
	 * @return the reassembled class, or <tt>null</tt> if it cannot be assembled.
	 */
	private JavaClass assembleJasmin(final String code, final JTextArea view) {
		JavaClass assembled = null;

		try {
			final byte[] bytecode = mAssembler.assemble(code);
			// The parsed class takes its name from the loaded file's base name with ".j".
			final String filename = FileTool.getBaseName(mHelper.getWriteableState().getFile()) + ".j";
			final InputStream in = new ByteArrayInputStream(bytecode);
			final ClassParser parser = new ClassParser(in, filename);
			assembled = parser.parse();
		} catch (Throwable t) {
			if ((view != null) && (t instanceof JavaAssemblyException)) {
				final JavaAssemblyException assemblyException = ((JavaAssemblyException) t);
				// The exception reports 1-based positions, while the text area uses 0-based ones.
				// Example: line 3, column 5 puts the caret at the start offset of line index 2
				// plus 4.
				final int line = assemblyException.getLineNumber() - 1;
				final int column = assemblyException.getColumnNumber() - 1;

				// Positions outside the text leave the caret where it is. A column past the end of
				// the line makes BadLocationException possible, and it is ignored.
				if ((line >= 0) && (column >= 0) && (line < view.getLineCount())) {
					try {
						view.setCaretPosition(view.getLineStartOffset(line) + column);
					} catch (BadLocationException ignored) { /* ignored */ }
				}
			}
			MessageDialog.showNotificationMessage(this, getString("dlg.assembly.error", t.getMessage()),
					getString("dlg.assembly.title"), MessageDialog.KIND_ERROR, t);
		}

		return assembled;
	}

}
