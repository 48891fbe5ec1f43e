/*
 * Swing table model that shows one BCEL Field per row across eight columns: a one-based row
 * number, access modifiers, descriptor and name with their constant pool indexes, and the
 * ConstantValue index and text. Rows live in a ShieldableArrayList that setData replaces in full,
 * firing a data-changed event after each replace. Cells are computed on each call to
 * getValueAtSafePos, and a null field or a field without a ConstantValue attribute gives null
 * cells.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import net.brirodor.gui.widget.TableModelBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

import org.apache.bcel.classfile.ConstantValue;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.Utility;

public final class FieldInfoTableModel extends TableModelBase {

	/**
	 * Column indexes; their order must match the header names passed to the superclass constructor
	 * and the cases in getValueAtSafePos.
	 */
	public static final int COL_INDEX		= 0;
	public static final int COL_MODIFIERS	= 1;
	public static final int COL_DESCR_IDX	= 2;
	public static final int COL_DESCRIPTOR	= 3;
	public static final int COL_NAME_IDX	= 4;
	public static final int COL_NAME		= 5;
	public static final int COL_VALUE_IDX	= 6;
	public static final int COL_VALUE		= 7;

	public static final int COLUMN_COUNT = 8;

	private static final long serialVersionUID = -4600806158103729719L;

	public FieldInfoTableModel() {
		this(new ShieldableArrayList<Field>());
	}

	/**
	 * Headers come from the string resources of this class, in COL_ order; a null list is rejected
	 * by ArgumentTool.
	 */
	public FieldInfoTableModel(final ShieldableArrayList<Field> pData) {
		super(new String[] {
				getString(FieldInfoTableModel.class, "col_index"), 
				getString(FieldInfoTableModel.class, "col_modifiers"), 
				getString(FieldInfoTableModel.class, "col_descr_idx"), 
				getString(FieldInfoTableModel.class, "col_descriptor"), 
				getString(FieldInfoTableModel.class, "col_name_idx"), 
				getString(FieldInfoTableModel.class, "col_name"), 
				getString(FieldInfoTableModel.class, "col_value_idx"), 
				getString(FieldInfoTableModel.class, "col_value") });

		mFieldList = ArgumentTool.nonNullArgument(pData, "pData");
	}

	public final ReadOnlyList<Field> getData() {
		return mFieldList;
	}

	/**
	 * Replaces all rows with the given array; a null array leaves the table empty rather than
	 * failing.
	 */
	public final void setData(final Field[] pFields) {
		mFieldList.clear();

		if (pFields != null) {
			mFieldList.addAll(pFields);
		}

		fireTableDataChanged();
	}

	@Override
	public final int getRowCount() {
		return mFieldList.size();
	}

	/**
	 * Builds each cell from the Field on the row; numeric columns show the raw constant pool
	 * indexes next to the decoded text.
	 */
	@Override
	protected final Object getValueAtSafePos(final int pRow, final int pColumn) {
		String rc = null;

		final Field field = mFieldList.get(pRow);

		if (field != null) {
			switch (pColumn) {
			case COL_INDEX:
				// Row numbers shown to the user start at 1, so model row 0 reads "1".
				rc = Integer.toString(pRow + 1);
				break;

			case COL_MODIFIERS:
				rc = Utility.accessToString(field.getAccessFlags());
				break;

			case COL_DESCR_IDX:
				rc = Integer.toString(field.getSignatureIndex());
				break;

			case COL_DESCRIPTOR:
				rc = Utility.signatureToString(field.getSignature());
				break;

			case COL_NAME_IDX:
				rc = Integer.toString(field.getNameIndex());
				break;

			case COL_NAME:
				rc = field.getName();
				break;

			// Fields without a ConstantValue attribute, such as non-static or non-constant fields,
			// leave both value columns null.
			case COL_VALUE_IDX: {
				final ConstantValue cv = field.getConstantValue();

				if (cv != null) {
					rc = Integer.toString(cv.getConstantValueIndex());
				}
				break;
			}

			case COL_VALUE:{
				final ConstantValue cv = field.getConstantValue();

				if (cv != null) {
					rc = cv.toString();
				}
				break;
			}
			}
		}

		return rc;
	}

	/**
	 * Right-aligns the four numeric index columns; text columns keep the default alignment.
	 */
	@Override
	protected final boolean isColumnRightAligned(final int pColumn) {
		boolean rc = false;
		
		switch (pColumn) {
		case COL_INDEX:
		case COL_DESCR_IDX:
		case COL_NAME_IDX:
		case COL_VALUE_IDX:
			rc = true;
		}
		
		return rc;
	}

	private final ShieldableArrayList<Field> mFieldList;
}
