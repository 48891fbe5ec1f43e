/*
 * Table model with one row per BCEL Method and six text columns: a 1-based row number, access
 * modifiers, name index and name, descriptor index, and a readable descriptor. setData replaces
 * all rows and fires a full data change. An optional package prefix is removed from descriptors
 * each time a cell is read.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import net.brirodor.gui.widget.TableModelBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.StringTool;

import org.apache.bcel.classfile.Method;
import org.apache.bcel.classfile.Utility;

public final class MethodInfoTableModel extends TableModelBase
{
	/**
	 * COLUMN_COUNT is 6, one more than the last column index.
	 */
	public static final int COL_INDEX = 0, COL_MODIFIERS = 1, COL_NAME_IDX = 2, COL_NAME = 3,
		COL_DESCR_IDX = 4, COL_DESCRIPTOR = 5, COLUMN_COUNT = COL_DESCRIPTOR + 1;
	private static final long serialVersionUID = 4276008291470017325L;
	private final ShieldableArrayList<Method> mMethodList;
	/**
	 * Null means descriptors keep their full type names.
	 */
	private String mPackagePrefix;

	public MethodInfoTableModel()
	{
		this(new ShieldableArrayList<Method>());
	}

	public MethodInfoTableModel(final ShieldableArrayList<Method> pData)
	{
		super(new String[] {
				getString(MethodInfoTableModel.class, "col_index"),
				getString(MethodInfoTableModel.class, "col_modifiers"),
				getString(MethodInfoTableModel.class, "col_name_idx"),
				getString(MethodInfoTableModel.class, "col_name"),
				getString(MethodInfoTableModel.class, "col_descr_idx"),
				getString(MethodInfoTableModel.class, "col_descriptor")});
		mMethodList = ArgumentTool.nonNullArgument(pData, "pData");
	}
	
	public final String getPackagePrefix()
	{
		return mPackagePrefix;
	}
	
	public final void setPackagePrefix(final String pPackagePrefix)
	{
		mPackagePrefix = pPackagePrefix;
	}
	
	public final ReadOnlyList<Method> getData()
	{
		return mMethodList;
	}
	
	/**
	 * The list is cleared first, so passing null leaves the table empty.
	 */
	public final void setData(final Method[] pList)
	{
		mMethodList.clear();
		if(pList != null)
			mMethodList.addAll(pList);
		fireTableDataChanged();
	}
	
	@Override
	public final int getRowCount()
	{
		return mMethodList.size();
	}
	
	@Override
	protected final Object getValueAtSafePos(final int pRowIndex, final int pColumnIndex)
	{
		Object value = null;
		final Method method = mMethodList.get(pRowIndex);
		// A null list entry shows as an empty cell in every column.
		if(method != null)
		{
			switch(pColumnIndex)
			{
				case COL_INDEX:
					// Row 0 is shown as "1".
					value = Integer.toString(pRowIndex + 1);
					break;
				case COL_MODIFIERS:
					value = Utility.accessToString(method.getAccessFlags());
					break;
				case COL_NAME_IDX:
					value = Integer.toString(method.getNameIndex());
					break;
				case COL_NAME:
					value = method.getName();
					break;
				case COL_DESCR_IDX:
					value = Integer.toString(method.getSignatureIndex());
					break;
				case COL_DESCRIPTOR:
					// Empty name and access strings leave only the return type and parameters;
					// BCEL names the parameters arg0, arg1 and so on, which the replacement below
					// turns into p0, p1.
					value = Utility.methodSignatureToString(method.getSignature(), "", "");
					// Remove package prefix if set and shorten parameter names
					if(mPackagePrefix != null)
						value = StringTool.replaceAll((String)value, mPackagePrefix, "");
					value = StringTool.replaceAll((String)value, " arg", " p");
					break;
			}
		}
		return value;
	}

	@Override
	protected final boolean isColumnRightAligned(final int pColumnIndex)
	{
		// Only the three numeric columns are right aligned.
		switch(pColumnIndex)
		{
			case COL_INDEX:
			case COL_NAME_IDX:
			case COL_DESCR_IDX:
				return true;
		}
		return false;
	}
}
