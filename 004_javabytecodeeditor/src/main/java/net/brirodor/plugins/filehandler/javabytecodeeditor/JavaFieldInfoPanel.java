/*
 * Shows and edits one class field: its name and descriptor indices, an optional generic Signature
 * attribute, an optional ConstantValue attribute and its access flags. setField copies a BCEL
 * Field into the spinners and resolves each index to read-only text; updateField writes the
 * spinner and flag values back into a Field. Passing null to setField clears and disables every
 * index spinner and zeroes the flags. A property listener keyed by the same names given to
 * createSpinner refreshes one text field when its spinner changes.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.Signature;

public final class JavaFieldInfoPanel extends JavaByteCodePanelBase {
	private static final long serialVersionUID = 597646178601422863L;
	private final JSpinner  mFieldNameIndex;
    private final JTextField  mFieldName;	
	private final JSpinner  mDescriptorIndex;
    private final JTextField  mDescriptor;	
	private final JSpinner  mSignatureIndex;
    private final JTextField  mSignature;
    private final JSpinner  mFieldValueIndex;
    private final JTextField  mFieldValue;
	
	private final JavaAccessFlagsPanel mAccessFlags;

	public JavaFieldInfoPanel() {
		Cursor predefinedCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		// ////////// Spinners
		mFieldNameIndex	   = createSpinner("field.name", 0, 0, 65535);
		// The 0 to 65535 range matches the unsigned 16-bit width of a constant pool index in the
		// class file format.
		mDescriptorIndex= createSpinner("descriptor", 0, 0, 65535);
		mSignatureIndex	   = createSpinner("signature", 0, 0, 65535);
		mFieldValueIndex   = createSpinner("field.value", 0, 0, 65535);

        // //////////////// JTextFields		
		mFieldName      = new JTextField();
		// The text fields only show the resolved text of the spinner beside them.
		mDescriptor     = new JTextField();
		mSignature      = new JTextField();
		mFieldValue     = new JTextField();
		mFieldName.setEditable(false);
		mFieldName.setCursor(predefinedCursor);
		mDescriptor.setEditable(false);
		mDescriptor.setCursor(predefinedCursor);
		mSignature.setEditable(false);
		mSignature.setCursor(predefinedCursor);
		mFieldValue.setEditable(false);
		mFieldValue.setCursor(predefinedCursor);
		
		// Create horizontal boxes
		Box fieldNameBox = Box.createHorizontalBox();
		// Each row holds the index spinner, a 5 pixel gap, the resolved text, and trailing glue.
		fieldNameBox.add(mFieldNameIndex); fieldNameBox.add(Box.createHorizontalStrut(5));
		fieldNameBox.add(mFieldName);      fieldNameBox.add(Box.createHorizontalGlue());
		Box descriptorBox = Box.createHorizontalBox();
		descriptorBox.add(mDescriptorIndex); descriptorBox.add(Box.createHorizontalStrut(5));
		descriptorBox.add(mDescriptor);      descriptorBox.add(Box.createHorizontalGlue());
		
		Box signatureBox = Box.createHorizontalBox();
		signatureBox.add(mSignatureIndex); signatureBox.add(Box.createHorizontalStrut(5));
		signatureBox.add(mSignature);      signatureBox.add(Box.createHorizontalGlue());
		Box fieldValueBox = Box.createHorizontalBox();
		fieldValueBox.add(mFieldValueIndex); fieldValueBox.add(Box.createHorizontalStrut(5));
		fieldValueBox.add(mFieldValue);      fieldValueBox.add(Box.createHorizontalGlue());
		
		JLabel[] labels = { 
				createUnregisteredResourceLabel("label.field.name"), 
				createUnregisteredResourceLabel("label.descriptor"),
				createUnregisteredResourceLabel("label.signature"),
				createUnregisteredResourceLabel("label.field.value")
			};
		Box[] boxes = { 
				fieldNameBox, 
				descriptorBox, 
				signatureBox,
				fieldValueBox,
			}; 
		// Labels and boxes pair by position, so both arrays need the same length and order.
		for (int i = 0; i < labels.length; i++)
			labels[i].setLabelFor(boxes[i]);
		JPanel namesPanel = GridLayoutTool.createGridPanel(labels, boxes, false);
		namesPanel.setBorder(new TitledBorder(getString("group.names")));
		
		// ////////// Field Flags
		mAccessFlags = new JavaAccessFlagsPanel(JavaAccessFlagsPanel.JavaAccessFlagsKind.FIELDS);
		
		// Some assembling
		setLayout(new BorderLayout());
		// Flags sit on the left, and the name rows take the rest of the width.
		add(mAccessFlags, BorderLayout.WEST);
		add(namesPanel, BorderLayout.CENTER);
		
		// React to constant panel property changes
		addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent ev) {
				// Case labels must equal the createSpinner keys; other property names are ignored.
				switch (ev.getPropertyName()) {
				case "field.name":
					updateName(mFieldNameIndex, mFieldName, false);
					break;
				case "descriptor":
					updateName(mDescriptorIndex, mDescriptor, false);
					break;
				case "signature":
					updateName(mSignatureIndex, mSignature, true);
					break;
				case "field.value":
					updateName(mFieldValueIndex, mFieldValue, true);
					break;
				default:
					break;
				}
			}
		});
	}

		
	/**
	 * Resolves all four indices at once, used after setField has set every spinner.
	 */
	private void updateNames() {
		updateName(mFieldNameIndex, mFieldName, false);
		updateName(mDescriptorIndex, mDescriptor, false);
		updateName(mSignatureIndex, mSignature, true);
		updateName(mFieldValueIndex, mFieldValue, true);
	}
	
	@Override
	protected void notifyEditableChanged(boolean editable) {
		super.notifyEditableChanged(editable);
		setSpinner(mFieldNameIndex,       -1);
		setSpinner(mDescriptorIndex,       -1);
		setSpinner(mSignatureIndex,      -1);
		setSpinner(mFieldValueIndex,      -1);		
		mAccessFlags.setEditable(editable);
	}
	
	public final void setField(Field f) {
		// A field and null are the two cases; both end in updateNames.
		if (f != null) {
			setSpinner(mFieldNameIndex,         f.getNameIndex());
			// BCEL's Field signature index is the field descriptor, so it feeds the descriptor
			// spinner, while a generic Signature attribute has its own spinner.
			setSpinner(mDescriptorIndex,        f.getSignatureIndex());
			
			boolean containsSignature = false;
			boolean containsConstantValue = false;
			// The last Signature or ConstantValue attribute found sets its spinner if one appears
			// twice.
			for (Attribute a : f.getAttributes()) {
				if (a instanceof Signature) {
					setSpinner(mSignatureIndex, ((Signature) a).getSignatureIndex());
					containsSignature = true;
				} else if (a instanceof ConstantValue) {
					setSpinner(mFieldValueIndex, ((ConstantValue) a).getConstantValueIndex());
					containsConstantValue = true;
				}
			}
			
			// Enable/Disable
			mFieldNameIndex.setEnabled(true);
			// Name and descriptor are re-enabled here because an earlier null field disabled them.
			mDescriptorIndex.setEnabled(true);
			mSignatureIndex.setEnabled(containsSignature);
			mFieldValueIndex.setEnabled(containsConstantValue);
			
			// Absent attributes get 0, so no index from the field shown before lingers.
			if (!containsSignature)
				setSpinner(mSignatureIndex, 0);
			
			if (!containsConstantValue)
				setSpinner(mFieldValueIndex, 0);
			
			mAccessFlags.setFlags(f.getAccessFlags());
		} else {
			// With no field, every index is 0, every spinner disabled and the flags cleared.
			setSpinner(mFieldNameIndex,         0);
			setSpinner(mDescriptorIndex,        0);
			setSpinner(mSignatureIndex,         0);
			setSpinner(mFieldValueIndex,        0);
			mFieldNameIndex.setEnabled(false);
			mDescriptorIndex.setEnabled(false);
			mSignatureIndex.setEnabled(false);
			mFieldValueIndex.setEnabled(false);
			mAccessFlags.setFlags(0);
		}
		updateNames();
	}
		
	/**
	 * The field must not be null, since it is used on the first line.
	 */
	public final void updateField(Field f) {
		f.setNameIndex(getSpinner(mFieldNameIndex));
		f.setSignatureIndex(getSpinner(mDescriptorIndex));
		
		int signatureIndex = getSpinner(mSignatureIndex);
		int valueIndex = getSpinner(mFieldValueIndex);
		
		// Only existing attributes change, and a spinner at 0 leaves its attribute's index as it
		// was; a missing ConstantValue is never created.
		for (Attribute attribute : f.getAttributes()) {
			if (attribute instanceof Signature) {
				if (signatureIndex > 0)
					((Signature) attribute).setSignatureIndex(signatureIndex);
			} else if (attribute instanceof ConstantValue) {
				if (valueIndex > 0)
					((ConstantValue) attribute).setConstantValueIndex(valueIndex);
			}
		}
		
		// Flags are read back from the flags panel as one combined value.
		f.setAccessFlags(mAccessFlags.getFlags());
	}
}
