/*
 * Shows and edits one BCEL method's header: constant-pool indices for its name, descriptor and
 * generic signature, each beside a read-only text field with the resolved text, plus its access
 * flags and the declared exception list. setMethod copies a Method into the widgets and
 * updateMethod writes the widget values back into a Method, so callers load with the first and
 * commit with the second. Spinner edits arrive as property change events named after the spinner
 * keys, and each event refreshes the matching text field. loadSettings and saveSettings only pass
 * through to the exceptions table.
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

import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ExceptionTable;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Signature;

public final class JavaMethodInfoPanel extends JavaByteCodePanelBase
{
	private static final long serialVersionUID = -3105435069009501827L;
	/**
	 * Spinners run from 0 to 0xFFFF, the range of an unsigned 16-bit constant-pool index, and
	 * their keys double as the property names the listener below handles.
	 */
	private final JSpinner mMethodNameIndex, mDescriptorIndex, mSignatureIndex;
	private final JTextField mMethodName, mDescriptor, mSignature;
	private final JavaAccessFlagsPanel mAccessFlags;
	/**
	 * Lists the constant-pool indices from the method's exceptions attribute.
	 */
	private final ConstantReferenceTable mExceptions;
	
	public JavaMethodInfoPanel()
	{
		final Cursor textCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		
		// The key given here must match a case label in the listener, or edits to this spinner
		// leave its text field stale.
		mMethodNameIndex = createSpinner("method.name", 0, 0, 0xFFFF);
		mDescriptorIndex = createSpinner("descriptor", 0, 0, 0xFFFF);
		mSignatureIndex = createSpinner("signature", 0, 0, 0xFFFF);
		
		mMethodName = new JTextField();
		mDescriptor = new JTextField();
		mSignature = new JTextField();
		
		mMethodName.setEditable(false);
		mMethodName.setCursor(textCursor);
		mDescriptor.setEditable(false);
		mDescriptor.setCursor(textCursor);
		mSignature.setEditable(false);
		mSignature.setCursor(textCursor);
		
		final Box methodNameBox = Box.createHorizontalBox();
		methodNameBox.add(mMethodNameIndex);
		methodNameBox.add(Box.createHorizontalStrut(5));
		methodNameBox.add(mMethodName);
		methodNameBox.add(Box.createHorizontalGlue());
		
		final Box descriptorBox = Box.createHorizontalBox();
		descriptorBox.add(mDescriptorIndex);
		descriptorBox.add(Box.createHorizontalStrut(5));
		descriptorBox.add(mDescriptor);
		descriptorBox.add(Box.createHorizontalGlue());
		
		final Box signatureBox = Box.createHorizontalBox();
		signatureBox.add(mSignatureIndex);
		signatureBox.add(Box.createHorizontalStrut(5));
		signatureBox.add(mSignature);
		signatureBox.add(Box.createHorizontalGlue());
		
		final JLabel[] labels = {
			createUnregisteredResourceLabel("label.method.name"),
			createUnregisteredResourceLabel("label.descriptor"),
			createUnregisteredResourceLabel("label.signature")};
		final Box[] boxs = {methodNameBox, descriptorBox, signatureBox};
		// Labels and boxes are paired by position, so both arrays must keep the same row order.
		for(int i = 0; i < labels.length; i ++)
			labels[i].setLabelFor(boxs[i]);
		
		final JPanel namesPanel = GridLayoutTool.createGridPanel(labels, boxs, false);
		namesPanel.setBorder(new TitledBorder(getString("group.names")));
		
		mAccessFlags = new JavaAccessFlagsPanel(JavaAccessFlagsPanel.JavaAccessFlagsKind.METHODS);
		
		mExceptions = new ConstantReferenceTable();
		mExceptions.setVisibleRowCount(2);
		mExceptions.setName("DeclaredExceptions");
		
		final JPanel exceptionsPanel = new JPanel(new BorderLayout());
		exceptionsPanel.add(new JScrollPane(mExceptions), BorderLayout.CENTER);
		exceptionsPanel.setBorder(new TitledBorder(getString("group.exceptions")));
		
		final Box membersBox = Box.createVerticalBox();
		membersBox.add(namesPanel);
		membersBox.add(exceptionsPanel);		
		membersBox.add(Box.createVerticalGlue());
		
		setLayout(new BorderLayout());
		add(mAccessFlags, BorderLayout.WEST);
		add(membersBox, BorderLayout.CENTER);
		
		// Routes each spinner change to a refresh of its own text field; other property names
		// match no case and are ignored. Only the signature row passes true as the last argument.
		addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent pEvent)
			{
				switch(pEvent.getPropertyName())
				{	
					case "method.name":
						updateName(mMethodNameIndex, mMethodName, false);
						break;
					case "descriptor":
						updateName(mDescriptorIndex, mDescriptor, false);
						break;
					case "signature":
						updateName(mSignatureIndex, mSignature, true);
						break;
				}
			}
		});
	}
	
	/**
	 * Refreshes all three text fields, used after setMethod has replaced every spinner value.
	 */
	private void updateNames()
	{
		updateName(mMethodNameIndex, mMethodName, false);
		updateName(mDescriptorIndex, mDescriptor, false);
		updateName(mSignatureIndex, mSignature, true);
	}
	
	public void loadSettings(final DialogPropertyRegistry pRegistry, final Class<?> pCaller)
	{
		mExceptions.loadSettings(pRegistry, pCaller);
	}
	
	public void saveSettings(final DialogPropertyRegistry pRegistry, final Class<?> pCaller)
	{
		mExceptions.saveSettings(pRegistry, pCaller);
	}
	
	@Override
	protected void notifyEditableChanged(final boolean pEditable)
	{
		super.notifyEditableChanged(pEditable);
		setSpinner(mMethodNameIndex, -1);
		setSpinner(mDescriptorIndex, -1);
		setSpinner(mSignatureIndex, -1);
		mAccessFlags.setEditable(pEditable);
	}
	
	/**
	 * Copies pMethod into the widgets; a null method sets every index to 0, clears the flags and
	 * exception rows and disables the spinners.
	 */
	public final void setMethod(final Method pMethod)
	{
		if(pMethod != null)
		{
			setSpinner(mMethodNameIndex, pMethod.getNameIndex());
			setSpinner(mDescriptorIndex, pMethod.getSignatureIndex());
			boolean signatureAvailable = false;
			// If more than one Signature attribute is present, each overwrites the spinner, so the
			// last one wins.
			for(final Attribute a : pMethod.getAttributes())
			{
				// Get Signature Attribute
				if(a instanceof Signature)
				{
					setSpinner(mSignatureIndex, ((Signature)a).getSignatureIndex());
					signatureAvailable = true;
				}
			}
			mMethodNameIndex.setEnabled(true);
			mDescriptorIndex.setEnabled(true);
			// Without a Signature attribute the signature spinner shows 0 and stays disabled,
			// since updateMethod would have no attribute to write it into.
			mSignatureIndex.setEnabled(signatureAvailable);
			if(!signatureAvailable)
				setSpinner(mSignatureIndex, 0);
			mAccessFlags.setFlags(pMethod.getAccessFlags());
			// The table gets the method's constant pool together with the index array it displays.
			mExceptions.getDataModel().setConstantPool(pMethod.getConstantPool());
			final ExceptionTable exceptionTable = pMethod.getExceptionTable();
			// A method with no exceptions attribute yields an empty table.
			mExceptions.getDataModel().setData(exceptionTable == null
					? null : exceptionTable.getExceptionIndexTable());
		}
		else
		{
			setSpinner(mMethodNameIndex, 0);
			setSpinner(mDescriptorIndex, 0);
			setSpinner(mSignatureIndex, 0);
			mMethodNameIndex.setEnabled(false);
			mDescriptorIndex.setEnabled(false);
			mSignatureIndex.setEnabled(false);
			mAccessFlags.setFlags(0);
			mExceptions.getDataModel().setData(null);
		}
		// Runs after both branches so the text fields always agree with the freshly set spinners.
		updateNames();
	}
	
	/**
	 * Writes spinner, flag and exception values back into pMethod, which must not be null. No
	 * Signature or exceptions attribute is created when the method lacks one, so values meant for
	 * those are dropped.
	 */
	public final void updateMethod(final Method pMethod)
	{
		pMethod.setNameIndex(getSpinner(mMethodNameIndex));
		pMethod.setSignatureIndex(getSpinner(mDescriptorIndex));
		int signatureIndex = getSpinner(mSignatureIndex);
		for (final Attribute a : pMethod.getAttributes())
		{
			// Update Signature Attribute
			if(a instanceof Signature && signatureIndex > 0)
				((Signature)a).setSignatureIndex(signatureIndex);
		}
		pMethod.setAccessFlags(mAccessFlags.getFlags());
		final ExceptionTable exceptionTable = pMethod.getExceptionTable();
		if(exceptionTable != null)
			exceptionTable.setExceptionIndexTable(mExceptions.getDataModel().getData());
	}
}
