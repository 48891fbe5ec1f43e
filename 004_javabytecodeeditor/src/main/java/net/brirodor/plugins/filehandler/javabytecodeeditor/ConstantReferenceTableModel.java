/*
 * Lists an array of constant pool indices, one row each, showing the index and BCEL's string form
 * of the constant stored there. The index array is cloned on set and on get, so later changes to a
 * caller's array never reach the rows. setData fires a data change while setConstantPool does not,
 * so the text column is re-read only after setData or another refresh.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import net.brirodor.gui.widget.TableModelBase;

import org.apache.bcel.classfile.ConstantPool;

public final class ConstantReferenceTableModel
        extends TableModelBase {
    public static final int COL_INDEX = 0;
    public static final int COL_TEXT = 1;
    public static final int COLUMN_COUNT = 2;
    private static final long serialVersionUID = -7273757715293940357L;
    private final String mInvalidReferenceText;
    private ConstantPool mConstantPool;
    private int[] mIndices;

    public ConstantReferenceTableModel() {
        super(new String[] {getString(ConstantReferenceTableModel.class, "col_index"), getString(ConstantReferenceTableModel.class, "col_text")});
        mInvalidReferenceText = getString(ConstantReferenceTableModel.class, "invalid_reference_text");
    }

    public final ConstantPool getConstantPool() {
        return mConstantPool;
    }

    public final void setConstantPool(final ConstantPool pConstantPool) {
        mConstantPool = pConstantPool;
    }

    public final int[] getData() {
        // Returns a copy, or null when no data has been set.
        return mIndices == null ? null : mIndices.clone();
    }

    public final void setData(final int[] pnIndices) {
        // A null array is kept as null and gives zero rows.
        mIndices = pnIndices == null ? null : pnIndices.clone();
        fireTableDataChanged();
    }

    public final int getRowCount() {
        // No data gives zero rows.
        return mIndices == null ? 0 : mIndices.length;
    }

    protected final Object getValueAtSafePos(final int pnRow, final int pnColumn) {
        final int index;
        String s;

        s = null;
        index = mIndices[pnRow];
        switch(pnColumn) {
            case COL_INDEX :
                s = Integer.toString(index);

                break;
            case COL_TEXT :
                // Indices past the end of the pool or on an empty slot, or any index while there is
                // no pool, show the invalid-reference text; negative indices are not checked here.
                if(mConstantPool != null && index < mConstantPool.getLength() && mConstantPool.getConstantPool()[index] != null) {
                    // BCEL's constantToString renders the constant, resolving the entries it
                    // refers to through this pool.
                    s = mConstantPool.constantToString(mConstantPool.getConstant(index));
                } else {
                    s = mInvalidReferenceText;
                }

                break;
        }
        return s;
    }

    protected final boolean isColumnRightAligned(final int pnColumn) {
        switch(pnColumn) {
            // Only the index column is right-aligned; the text column uses the default alignment.
            case COL_INDEX : return true;
        }

        return false;
    }
}
