/*
 * Shows a class's fields in a table above a detail panel for the selected field. Selecting a row
 * loads that field into the detail panel, and a left double-click runs the edit action set from
 * outside. setClass refills the table and the detail panel's constant pool. After the selected
 * Field is changed elsewhere, notifySelectedFieldUpdated must be called to redraw its row and
 * reload the detail panel.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.DialogPropertyRegistry;

import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;

public class JavaClassFieldInfoPanel extends JavaByteCodePanelBase
{
	private static final long serialVersionUID = 1972344190276889152L;

	private final FieldInfoTable		mFields = new FieldInfoTable();
	private final JavaFieldInfoPanel	mFieldInfo = new JavaFieldInfoPanel();

	private Action		mEditAction;

	public JavaClassFieldInfoPanel()
	{
		setLayout( new BorderLayout() );

		add( new JScrollPane( mFields ), BorderLayout.CENTER );
		add( mFieldInfo, BorderLayout.SOUTH );

		// listener to handle "double-click" action on table...
		mFields.addMouseListener(
			new MouseAdapter()
			{
				@Override
				public void mouseClicked( final MouseEvent e )
				{
					// Only a left-button double-click triggers editing, and only when an action
					// has been set and is enabled; the action gets the table as source and its own
					// command key as command.
					if ( e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 )
					{
						if ( mEditAction != null && mEditAction.isEnabled() )
							mEditAction.actionPerformed( new ActionEvent( mFields, ActionEvent.ACTION_PERFORMED, (String) mEditAction.getValue( Action.ACTION_COMMAND_KEY ), System.currentTimeMillis(), 0 ) );
					}
				}
			} );

		// listener to handle field selection...
		final ListSelectionModel	mdl = mFields.getSelectionModel();
		mdl.addListSelectionListener(
			new ListSelectionListener()
			{
				public void valueChanged( final ListSelectionEvent e )
				{
					// Events sent while the selection is still adjusting are skipped. With several
					// rows selected the lowest index is shown, and an empty selection clears the
					// detail panel.
					if ( !e.getValueIsAdjusting() )
					{
						int		min;

						if ( ( min = mdl.getMinSelectionIndex() ) < 0 )
							mFieldInfo.setField( null );
						else
							mFieldInfo.setField( mFields.getDataModel().getData().get( min ) );

					}
				}
			} );
	}

	final void addListSelectionListener( final ListSelectionListener lsl )
	{
		mFields.getSelectionModel().addListSelectionListener( lsl );
	}

	final Field getSelectedField()
	{
		final int	i;

		// Uses the same lowest selected index as the selection listener, so it returns the field
		// at the row that listener loads.
		return ( ( i = mFields.getSelectionModel().getMinSelectionIndex() ) < 0 ?
					null :
					mFields.getDataModel().getData().get( i ) );
	}

	final void setEditAction( final Action a )
	{
		this.mEditAction = a;
	}

	public void loadSettings( final DialogPropertyRegistry rgstry, final Class key)
	{
		mFields.loadSettings( rgstry, key );
	}

	public void saveSettings( final DialogPropertyRegistry rgstry, final Class key)
	{
		mFields.saveSettings( rgstry, key );
	}

	@Override
	protected void notifyEditableChanged( final boolean b )
	{
		super.notifyEditableChanged( b );

		mFieldInfo.setEditable( b );
	}


	public final void setClass( final JavaClass clazz )
	{
		// The pool is handed to the detail panel before the panel is cleared, so later setField
		// calls resolve indices against this class.
		mFields.getDataModel().setData( clazz.getFields() );
		mFieldInfo.setConstantPool( clazz.getConstantPool() );
		mFieldInfo.setField( null );
	}

	final void notifySelectedFieldUpdated()
	{
		final int	i;

		if ( ( i = mFields.getSelectionModel().getMinSelectionIndex() ) >= 0 )
		{
			mFields.getDataModel().fireTableRowsUpdated( i, i );
			mFieldInfo.setField( mFields.getDataModel().getData().get( i ) );
		}
	}
}
