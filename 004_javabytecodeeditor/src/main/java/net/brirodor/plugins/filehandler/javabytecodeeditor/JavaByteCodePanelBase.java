/*
 * Supplies the shared machinery for the byte code editor panels. It holds an editable flag with a
 * hook that subclasses override, and a constant pool used to resolve indices to text. It also
 * makes spinners and check boxes whose changes become property change events named by the caller.
 * The messages for bad or missing indices are read once from resources in the constructor.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.widget.JResourcePanel;

import org.apache.bcel.classfile.ClassFormatException;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;

public abstract class JavaByteCodePanelBase extends JResourcePanel
{
	private static final long serialVersionUID = -2522751500205150901L;

	private final String	mInvalidIndexMsg;
	private final String	mUndefinedIndexMsg;
	private final String	mUnavailableAttrMsg;

	private boolean			mbEditable = true;
	private ConstantPool	mConstantPool;

	protected JavaByteCodePanelBase()
	{
		mInvalidIndexMsg = getString( JavaByteCodePanelBase.class, "invalid_index" );
		mUndefinedIndexMsg = getString( JavaByteCodePanelBase.class, "undefined_index" );
		mUnavailableAttrMsg = getString( JavaByteCodePanelBase.class, "unavailable_attr" );
	}

	public final boolean isEditable()
	{
		return mbEditable;
	}

	/**
	 * Calls the hook only on a real change, so setting the current value again does nothing.
	 */
	public final void setEditable( final boolean b )
	{
		if ( mbEditable != b )
		{
			mbEditable = b;
			notifyEditableChanged( mbEditable );
		}
	}

	protected void notifyEditableChanged( @SuppressWarnings( "unused" ) final boolean b )
	{
		// default: do nothing
	}

	public final ConstantPool getConstantPool()
	{
		return mConstantPool;
	}

	public final void setConstantPool( final ConstantPool pool )
	{
		mConstantPool = pool;
	}

	protected void fireChangeEvent( final String propName )
	{
		// Passing null as both old and new value keeps the event from being dropped as unchanged,
		// so every change fires.
		firePropertyChange( propName, null, null );
	}


	protected final JSpinner createSpinner( final String propName )
	{
		// Starts at 0 with a range of 0 to 65535, the unsigned 16-bit range.
		return createSpinner( propName, 0, 0, 65535 );
	}

	/**
	 * A negative iVal keeps the spinner's current value. When read-only, the range is pinned to
	 * that one value so the spinner cannot move: setSpinner(spr, -1) on a spinner showing 7 gives
	 * the range 7..7. The limits are set before the value, so the value falls inside the new
	 * range.
	 */
	protected final void setSpinner( final JSpinner spr, final int iVal )
	{
		// set "val"...
		final int	realVal = iVal >= 0 ?
								iVal :
								( (Number) spr.getValue() ).intValue();

		// set editor limits...
		final SpinnerNumberModel	model = (SpinnerNumberModel) spr.getModel();
		if ( mbEditable )
		{
			model.setMinimum( 0 );
			model.setMaximum( 65535 );
		}
		else
		{
			model.setMinimum( realVal );
			model.setMaximum( realVal );
		}
		spr.setValue( realVal );
	}

	protected final int getSpinner( final JSpinner spr )
	{
		return ( (Number) spr.getValue() ).intValue();
	}

	protected final JSpinner createSpinner( final String propName, final int iVal, final int min, final int max )
	{
		final JSpinner	spr = new JSpinner( new SpinnerNumberModel( iVal, min, max, 1 ) );

		spr.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged( final ChangeEvent e)
				{
					fireChangeEvent( propName );
				}
			} );

		return spr;
	}

	protected final void updateName( final JSpinner sprIndex, final JTextField txtName, final boolean isAttr )
	{
		// validate index...
		int			iVal;

		// Index 0 or a missing pool gives the unavailable-attribute or undefined message. An index
		// at or past the pool length, such as 20 in a pool of length 20, or an empty slot, gives
		// the invalid message.
		if ( ( iVal = getSpinner( sprIndex) ) > 0 && mConstantPool != null )
		{
			Constant	pc;

			pc = iVal >= mConstantPool.getLength() ? null : mConstantPool.getConstantPool()[ iVal ];

			if ( pc != null )
			{
				try
				{
					txtName.setText( mConstantPool.constantToString( pc ) );
				} catch ( ClassFormatException cfex )
				{
					txtName.setText( "ERROR: " + cfex.getMessage() );
				}
			}
			else
				txtName.setText( mInvalidIndexMsg );
		}
		else
			txtName.setText( isAttr ?
								mUnavailableAttrMsg :
								mUndefinedIndexMsg );

		// Puts the caret at the start so a long text shows from its beginning.
		txtName.setCaretPosition( 0 );
	}

	protected final JCheckBox createCheckBox( final String propName, final String label )
	{
		final JCheckBox	chk = new JCheckBox( label );

		chk.addItemListener(
			new ItemListener()
			{
				public void itemStateChanged( @SuppressWarnings( "unused" ) final ItemEvent e)
				{
					fireChangeEvent( propName );
				}
			} );

		return chk;
	}
}
