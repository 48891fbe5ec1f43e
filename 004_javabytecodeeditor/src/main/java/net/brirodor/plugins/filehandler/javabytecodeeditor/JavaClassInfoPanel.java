/*
 * Shows and edits the top-level data of a parsed class: version numbers, the constant pool indices
 * of the class, super class, generic signature and source file names, the access flags and the
 * implemented interface indices. setClass copies values from a BCEL JavaClass into spinners,
 * resolves each index to text in a read-only field beside it, and fills the flags panel and
 * interface table. updateClass writes the edited values back into the same kinds of objects. The
 * index spinners and the property listener share string keys such as "class.name", which tie a
 * spinner to the text field it refreshes.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.java.bytecode.BCELTool;

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Signature;
import org.apache.bcel.classfile.SourceFile;

/**
 * Panel which displays general information (names, version, access flags and
 * implemented interfaces) of a Java class file.
 */
public final class JavaClassInfoPanel extends JavaByteCodePanelBase {
	private static final long serialVersionUID = 854783282164721895L;
	
	private final JSpinner    mClassFileVersionMajor;
	private final JSpinner    mClassFileVersionMinor;
	/**
	 * Each index spinner holds a raw constant pool index, and the text field declared after it
	 * shows what that index resolves to.
	 */
	private final JSpinner    mClassNameIndex;
	private final JTextField  mClassName;
	private final JSpinner    mSuperClassNameIndex;
	private final JTextField  mSuperClassName;
	private final JSpinner    mSignatureIndex;
	private final JTextField  mSignature;
	private final JSpinner    mSourceFileIndex;
	private final JTextField  mSourceFile;
	private final JavaAccessFlagsPanel mAccessFlags;
	private final ConstantReferenceTable  mInterfaces;
	
	public JavaClassInfoPanel() {
		// One text cursor is shared by the four read-only name fields, so they still look like
		// selectable text.
		Cursor predefinedCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		
		// ////////// Version Information
		// Spinner components for Java class file version major / minor 
		mClassFileVersionMajor = createSpinner("class.version.major");
		mClassFileVersionMinor = createSpinner("class.version.minor");
		// Panel with version information
		JLabel[] labels = { 
				createUnregisteredResourceLabel("label.version.major"), 
				createUnregisteredResourceLabel("label.version.minor") 
			};
		// Spinners pair with labels by position, and the loop below indexes this array with
		// labels.length, so both arrays must keep the same length and order.
		JSpinner[] spinners = { 
				mClassFileVersionMajor, 
				mClassFileVersionMinor, 
			}; 
		for (int i = 0; i < labels.length; i++)
			labels[i].setLabelFor(spinners[i]);
		JPanel versionPanel = GridLayoutTool.createGridPanel(labels, spinners, false);
		versionPanel.setBorder(new TitledBorder(getString("group.version")));
		
		// ////////// Class / Super Class/ Type / Source names
		mClassNameIndex      = createSpinner("class.name");
		// The keys given here are the same property names handled by the listener at the end of
		// the constructor.
		mSuperClassNameIndex = createSpinner("super.class.name");
		mSignatureIndex      = createSpinner("signature");
		mSourceFileIndex     = createSpinner("source.file");
		
		mClassName      = new JTextField();
		mSuperClassName = new JTextField();
		mSignature      = new JTextField();
		mSourceFile     = new JTextField();
		
		// The name fields are display only; the value changes only through the index spinner
		// beside them.
		mClassName.setEditable(false);
		mClassName.setCursor(predefinedCursor);
		mSuperClassName.setEditable(false);
		mSuperClassName.setCursor(predefinedCursor);
		mSignature.setEditable(false);
		mSignature.setCursor(predefinedCursor);
		mSourceFile.setEditable(false);
		mSourceFile.setCursor(predefinedCursor);

		// Create horizontal boxes
		Box classNameBox = Box.createHorizontalBox();
		// Each row holds the index spinner, a 5 pixel gap, the resolved text, then glue that takes
		// any spare width.
		classNameBox.add(mClassNameIndex); classNameBox.add(Box.createHorizontalStrut(5));
		classNameBox.add(mClassName);      classNameBox.add(Box.createHorizontalGlue());
		Box superClassNameBox = Box.createHorizontalBox();
		superClassNameBox.add(mSuperClassNameIndex); superClassNameBox.add(Box.createHorizontalStrut(5));
		superClassNameBox.add(mSuperClassName);      superClassNameBox.add(Box.createHorizontalGlue());
		Box signatureBox = Box.createHorizontalBox();
		signatureBox.add(mSignatureIndex); signatureBox.add(Box.createHorizontalStrut(5));
		signatureBox.add(mSignature);      signatureBox.add(Box.createHorizontalGlue());
		Box sourceFileBox = Box.createHorizontalBox();
		sourceFileBox.add(mSourceFileIndex); sourceFileBox.add(Box.createHorizontalStrut(5));
		sourceFileBox.add(mSourceFile);      sourceFileBox.add(Box.createHorizontalGlue());

		// Panel with names
		labels = new JLabel[] { 
				createUnregisteredResourceLabel("label.class.name"), 
				createUnregisteredResourceLabel("label.super.class.name"),
				createUnregisteredResourceLabel("label.signature"),
				createUnregisteredResourceLabel("label.source.file")
			};
		// The order must match the labels array above, for the same reason as the version
		// spinners.
		Box[] boxes = { 
				classNameBox, 
				superClassNameBox, 
				signatureBox,
				sourceFileBox,
			}; 
		for (int i = 0; i < labels.length; i++)
			labels[i].setLabelFor(boxes[i]);
		JPanel namesPanel = GridLayoutTool.createGridPanel(labels, boxes, false);
		namesPanel.setBorder(new TitledBorder(getString("group.names")));
		
		// ////////// Class Flags
		mAccessFlags = new JavaAccessFlagsPanel(JavaAccessFlagsPanel.JavaAccessFlagsKind.CLASSES);
		
		// ////////// Implemented Interfaces
		mInterfaces = new ConstantReferenceTable();
		mInterfaces.setVisibleRowCount(4);
		mInterfaces.setName("ImplementedInterfaces");
		JPanel interfacesPanel = new JPanel(new BorderLayout());
		interfacesPanel.add(new JScrollPane(mInterfaces) , BorderLayout.CENTER);
		interfacesPanel.setBorder(new TitledBorder(getString("group.interfaces")));

		// Some assembling
		Box leftBox = Box.createVerticalBox();
		leftBox.add(versionPanel);
		leftBox.add(mAccessFlags);
		leftBox.add(Box.createVerticalGlue());
		
		// Names run across the top, version and flags stack on the left, and the interface list
		// fills the remaining centre.
		setLayout(new BorderLayout());
		add(namesPanel, BorderLayout.NORTH);
		add(leftBox, BorderLayout.WEST);
		add(interfacesPanel, BorderLayout.CENTER);
		
		// React to constant panel property changes
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				// Case labels must match the keys passed to createSpinner; a property name not
				// listed here is ignored.
				switch (ev.getPropertyName()) {
				case "class.name":
					updateName(mClassNameIndex, mClassName, false);
					break;
				case "super.class.name":
					updateName(mSuperClassNameIndex, mSuperClassName, false);
					break;
				case "signature":
					updateName(mSignatureIndex, mSignature, true);
					break;
				case "source.file":
					updateName(mSourceFileIndex, mSourceFile, true);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Update the names that are related to constant pool entries.
	 */
	private void updateNames() {
		// Refreshes all four text fields after setClass has loaded every index, while the property
		// listener refreshes just one.
		updateName(mClassNameIndex,      mClassName,      false);
		updateName(mSuperClassNameIndex, mSuperClassName, false);
		updateName(mSignatureIndex,      mSignature,      true);
		updateName(mSourceFileIndex,     mSourceFile,     true);
	}
	
	/** Load settings */
	public void loadSettings(DialogPropertyRegistry prg, Class holder) {
		// Only the interface table has settings to keep, so load and save both delegate to it.
		mInterfaces.loadSettings(prg, holder);
	}
	
	/** Save settings */
	public void saveSettings(DialogPropertyRegistry prg, Class holder) {
		mInterfaces.saveSettings(prg, holder);
	}

	/** Enable / disable the editable state of the panel */
	@Override
	protected void notifyEditableChanged(boolean editable) {
		super.notifyEditableChanged(editable);
		setSpinner(mClassFileVersionMajor, -1);
		setSpinner(mClassFileVersionMinor, -1);
		setSpinner(mClassNameIndex,       -1);
		setSpinner(mSuperClassNameIndex,  -1);
		setSpinner(mSignatureIndex,       -1);
		setSpinner(mSourceFileIndex,      -1);
		mAccessFlags.setEditable(editable);
	}
	
	/** Set the new Java class file view to display for editing */
	public final void setClass(JavaClass javaClass) {
		// The class's constant pool is installed before any index is set, so the later name
		// lookups use this class and not the one shown before.
		setConstantPool(javaClass.getConstantPool());
		setSpinner(mClassFileVersionMajor, javaClass.getMajor());
		setSpinner(mClassFileVersionMinor, javaClass.getMinor());
		setSpinner(mClassNameIndex,        javaClass.getClassNameIndex());
		setSpinner(mSuperClassNameIndex,   javaClass.getSuperclassNameIndex());
		
		boolean containsSignature = false;
		boolean containsSource    = false;
		// If an attribute kind appears more than once, the last one found sets the spinner.
		for (Attribute attribute : javaClass.getAttributes()) {
			if (attribute instanceof Signature)
			{
				setSpinner(mSignatureIndex, ((Signature) attribute).getSignatureIndex());
				containsSignature = true;
			}
			else if (attribute instanceof SourceFile)
			{
				setSpinner(mSourceFileIndex, ((SourceFile) attribute).getSourceFileIndex());
				containsSource = true;
			}
		}
		
		// A spinner stays editable only when its attribute exists, because updateClass can change
		// an existing attribute but never adds one.
		mSignatureIndex.setEnabled(containsSignature);
		mSourceFileIndex.setEnabled(containsSource);
		
		// Resetting to 0 keeps the previous class's index from lingering in a disabled spinner.
		if (!containsSignature)
			setSpinner(mSignatureIndex, 0);
		
		if (!containsSource)
			setSpinner(mSourceFileIndex, 0);
		
		// Runs only after every spinner has its final value, so each text field matches its index.
		updateNames();
		mAccessFlags.setFlags(javaClass.getAccessFlags());
		// The table gets the pool before the indices so its rows resolve against the current
		// class.
		mInterfaces.getDataModel().setConstantPool(javaClass.getConstantPool());
		mInterfaces.getDataModel().setData(javaClass.getInterfaceIndices());
	}
	
	/** Write the edited values back to the given class */
	public final void updateClass(JavaClass javaClass) {
		// Version and name indices are copied straight from the spinners.
		javaClass.setMajor(getSpinner(mClassFileVersionMajor));
		javaClass.setMinor(getSpinner(mClassFileVersionMinor));
		
		javaClass.setClassNameIndex(getSpinner(mClassNameIndex));
		javaClass.setSuperclassNameIndex(getSpinner(mSuperClassNameIndex));
		
		int signatureIndex = getSpinner(mSignatureIndex);
		int sourceIndex = getSpinner(mSourceFileIndex);
		
		// Only attributes already on the class are touched, and an index of 0 leaves the stored
		// value alone: with the source file spinner at 0, an existing SourceFile keeps its old
		// index.
		for (Attribute attribute : javaClass.getAttributes()) {
			if (attribute instanceof Signature) {
				if (signatureIndex > 0)
					((Signature) attribute).setSignatureIndex(signatureIndex);
			} else if (attribute instanceof SourceFile) {
				if (sourceIndex > 0)
					((SourceFile) attribute).setSourceFileIndex(sourceIndex);
			}
		}
		
		javaClass.setAccessFlags(mAccessFlags.getFlags());
		javaClass.setInterfaces(mInterfaces.getDataModel().getData());
		// Called last, once every index, flag and interface has been written to the class.
		BCELTool.updateRedundantStrings(javaClass);
	}	
}
