/*
 * Presents each ConstantInfo held by a ConstantPoolInfo as a row with thirteen string-valued
 * columns. Cells are editable only where the entry's constant tag carries that field. Edits parse
 * the text back into indices or values and refresh both the edited cell and the derived text
 * column. Sorting reorders the data through an inner comparator that reads the current sort column
 * and direction at compare time. setConstantPool swaps in a pool and resets the sort column to -1,
 * and header clicks then go through sortColumn.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.io.Serializable;
import java.util.Comparator;

import net.brirodor.gui.widget.SortableTableModel;
import net.brirodor.gui.widget.TableModelBase;
import net.brirodor.java.bytecode.ConstantInfo;
import net.brirodor.java.bytecode.ConstantPoolInfo;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantCP;
import org.apache.bcel.classfile.ConstantMethodHandle;
import org.apache.bcel.classfile.ConstantPool;

public final class ConstantPoolTableModel
        extends TableModelBase
        implements SortableTableModel {
    /**
     * Model column indices, also used by ConstantPoolTable for widths, the reference-kind editor
     * and settings keys; they must stay in step with the order of the thirteen header names in the
     * constructor and with the 0 to 12 range in setSortColumn.
     */
    public static final int COL_SLOT_INDEX = 0;
    public static final int COL_USAGE_COUNT = 1;
    public static final int COL_SLOT_SIZE = 2;
    public static final int COL_SLOT_TYPE = 3;
    public static final int COL_STRING_INDEX = 4;
    public static final int COL_CLASS_INDEX = 5;
    public static final int COL_NAME_INDEX = 6;
    public static final int COL_NAME_AND_TYPE_INDEX = 7;
    public static final int COL_DESCRIPTOR_INDEX = 8;
    public static final int COL_REFERENCE_KIND = 9;
    public static final int COL_REFERENCE_INDEX = 10;
    public static final int COL_VALUE = 11;
    public static final int COL_TEXT = 12;
    public static final int COLUMN_COUNT = 13;
    private static final long serialVersionUID = -3275354582547484399L;
    /**
     * Texts for slots without a constant: the type and text of the reserved first entry, a type
     * fallback when getType returns null, and the text for every other empty slot.
     */
    private final String mReservedEntryType;
    private final String mUnknownEntryType;
    private final String mReservedEntryText;
    private final String mTwoSlotEntryText;
    /**
     * Reads mnSortColumn and mbSortAscending when compare runs, so those fields must be set before
     * refreshSorting.
     */
    private final ConstantInfoComparator mComparator;
    private final ConstantPoolInfo mData;
    /**
     * Column whose values order the rows, or -1 when no column is sorted.
     */
    private int mnSortColumn;
    private boolean mbSortAscending;

    public ConstantPoolTableModel() {
        this(new ConstantPoolInfo());
    }

    public ConstantPoolTableModel(final ConstantPoolInfo pData) {
        // Header names must be in the same order as the COL_ constants, since a column's model
        // index selects its name.
        super(new String[]{getString(ConstantPoolTableModel.class, "col_slot_index"), getString(ConstantPoolTableModel.class, "col_usage_count"), getString(ConstantPoolTableModel.class, "col_slot_size"), getString(ConstantPoolTableModel.class, "col_slot_type"), getString(ConstantPoolTableModel.class, "col_string_index"), getString(ConstantPoolTableModel.class, "col_class_index"), getString(ConstantPoolTableModel.class, "col_name_index"), getString(ConstantPoolTableModel.class, "col_name_and_type_index"), getString(ConstantPoolTableModel.class, "col_descriptor_index"), getString(ConstantPoolTableModel.class, "col_reference_kind"), getString(ConstantPoolTableModel.class, "col_reference_index"), getString(ConstantPoolTableModel.class, "col_value"), getString(ConstantPoolTableModel.class, "col_text")});

        mComparator = new ConstantInfoComparator();
        // Until a pool is set, slot index ascending is reported as the sort state although no sort
        // has run.
        mnSortColumn = 0;
        mbSortAscending = true;
        mData = ArgumentTool.nonNullArgument(pData, "pData");
        mReservedEntryType = getString(ConstantPoolTableModel.class, "reserved_entry_type");
        mUnknownEntryType = getString(ConstantPoolTableModel.class, "unknown_entry_type");
        mReservedEntryText = getString(ConstantPoolTableModel.class, "reserved_entry_text");
        mTwoSlotEntryText = getString(ConstantPoolTableModel.class, "two_slot_entry_text");
    }

    public final ConstantPoolInfo getData() {
        return mData;
    }

    public final ConstantPool getConstantPool() {
        return mData.getConstantPool();
    }

    /**
     * A non-null pool resets the sort state so that no header shows a sort indicator; a null pool
     * keeps the previous state. The full data change makes the view re-read the row count.
     */
    public final void setConstantPool(final ConstantPool pConstantPool) {
        mData.setConstantPool(pConstantPool);

        if (pConstantPool != null) {
            mnSortColumn = -1; // no column sorted
        }
        fireTableDataChanged();
    }

    public final int getRowCount() {
        return mData.getSize();
    }

    protected final boolean isCellEditableAtSafePos(final int pnRow, final int pnColumn) {
        final ConstantInfo info;
        final int nTag;
        final Constant constant;

        info = mData.get(pnRow);
        // A missing entry is given tag -1, and any tag of zero or below marks the row read-only in
        // every column.
        nTag = info == null ? -1 : info.getTypeTag();
        if(nTag <= 0) {
            return false;
        }
        constant = info.getConstant();
        switch(pnColumn) {
            case COL_SLOT_INDEX :
            case COL_USAGE_COUNT :
            case COL_SLOT_SIZE :
            case COL_SLOT_TYPE : return false;

            // Fields are editable only for tags that carry them: a CONSTANT_Fieldref is a
            // ConstantCP, so its class and name-and-type indices can be edited but its name index
            // cannot.
            case COL_STRING_INDEX : return nTag == Const.CONSTANT_String;

            case COL_CLASS_INDEX :
            case COL_NAME_AND_TYPE_INDEX : return constant instanceof ConstantCP;

            // Tags not listed here leave the inner switch, reach the break and end with false.
            case COL_NAME_INDEX : switch(nTag) {
                case Const.CONSTANT_Class :
                case Const.CONSTANT_NameAndType :
                case Const.CONSTANT_Module :
                case Const.CONSTANT_Package : return true;
            }

            break;

            case COL_DESCRIPTOR_INDEX : switch(nTag) {
                case Const.CONSTANT_NameAndType :
                case Const.CONSTANT_MethodType : return true;
            }

            break;

            case COL_REFERENCE_KIND :
            case COL_REFERENCE_INDEX : return constant instanceof ConstantMethodHandle;

            case COL_VALUE : switch(nTag) {
                case Const.CONSTANT_Utf8 :
                case Const.CONSTANT_Integer :
                case Const.CONSTANT_Float :
                case Const.CONSTANT_Long :
                case Const.CONSTANT_Double : return true;
            }

            break;

            case COL_TEXT : return false;
        }
        return false;
    }

    /**
     * Every cell is a String or null; getters that return a negative index come back as null
     * through indexToString.
     */
    protected final Object getValueAtSafePos(final int pnRow, final int pnColumn) {
        final ConstantInfo info;
        String s;

        s = null;
        info = mData.get(pnRow);
        if(info != null) {
            final Constant constant;

            constant = info.getConstant();
            switch(pnColumn) {
                case COL_SLOT_INDEX     : s = indexToString(info.getIndex()); break;
                case COL_USAGE_COUNT    : s = indexToString(info.getUsageCount()); break;
                case COL_SLOT_SIZE      : s = indexToString(info.getRequiredSlotCount()); break;
                // Slot type: a constant gives its type, or the unknown text when getType returns
                // null; the reserved first entry gives the reserved type; any other empty slot
                // stays null.
                case COL_SLOT_TYPE      : if(constant != null) {
                    final String type;

                    type = info.getType();
                    s = type != null ? type : mUnknownEntryType;
                } else if(info.isReservedFirstEntry()) {
                    s = mReservedEntryType;
                }

                break;
                case COL_STRING_INDEX   : s = indexToString(info.getStringIndex()); break;
                case COL_CLASS_INDEX    : s = indexToString(info.getClassIndex()); break;
                case COL_NAME_INDEX     : s = indexToString(info.getNameIndex()); break;
                case COL_NAME_AND_TYPE_INDEX : s = indexToString(info.getNameAndTypeIndex()); break;
                case COL_DESCRIPTOR_INDEX : s = indexToString(info.getDescriptorIndex()); break;
                case COL_REFERENCE_KIND : s = info.getReferenceKind(); break;
                case COL_REFERENCE_INDEX: s = indexToString(info.getReferenceIndex()); break;
                case COL_VALUE          : s = info.getValueString(); break;
                // Text: a constant gives its own text, the reserved first entry the reserved text,
                // and any other empty slot the two-slot text.
                case COL_TEXT           : if(constant != null) {
                    s = info.getText();
                } else if(info.isReservedFirstEntry()) {
                    s = mReservedEntryText;
                } else {
                    s = mTwoSlotEntryText;
                }

                break;
            }
        }
        return s;
    }

    protected void setValueAtSafePos(final Object pNewValue, final int pnRow, final int pnColumn) {
        final String s;
        final ConstantInfo info;

        // Only String values are accepted; anything else throws before the row is touched.
        if(!(pNewValue instanceof String)) {
            throw new IllegalArgumentException("pNewValue");
        }
        s = (String)pNewValue;
        info = mData.get(pnRow);
        info.getConstant();
        switch(pnColumn) {
            // stringToIndex throws on text that is not a number, so a bad edit leaves the entry
            // unchanged and fires no update.
            case COL_STRING_INDEX : info.setStringIndex(stringToIndex(s)); break;
            case COL_CLASS_INDEX : info.setClassIndex(stringToIndex(s)); break;
            case COL_NAME_INDEX : info.setNameIndex(stringToIndex(s)); break;
            case COL_NAME_AND_TYPE_INDEX : info.setNameAndTypeIndex(stringToIndex(s)); break;
            case COL_DESCRIPTOR_INDEX : info.setDescriptorIndex(stringToIndex(s)); break;
            case COL_REFERENCE_KIND :

                // Searches kinds 1 to 9 for the name the combo showed, for example the name of
                // REF_invokeStatic gives kind 6; a name that matches nothing leaves the kind
                // unchanged but still fires the updates below.
                for(int i = 1; i < 10; i++) {
                    if(s.equals(Const.getMethodHandleName(i))) {
                        info.setReferenceKind(i);
                        fireTableCellUpdated(pnRow, pnColumn);
                        fireTableCellUpdated(pnRow, COL_TEXT);
                        return;
                    }
                }

                break;
            case COL_REFERENCE_INDEX : info.setReferenceIndex(stringToIndex(s)); break;
            // How the value text is parsed for each tag is up to ConstantInfo.parseValueString.
            case COL_VALUE : info.parseValueString(s); break;
        }
        // The text column is refreshed too because it is built from the fields just changed.
        fireTableCellUpdated(pnRow, pnColumn);
        fireTableCellUpdated(pnRow, COL_TEXT);
    }

    private static String indexToString(final int pnIndex) {
        // For example, -1 gives null and 7 gives "7".
        return pnIndex < 0 ? null : Integer.toString(pnIndex);
    }

    private static int stringToIndex(final String pString) {
        // No range check is done and surrounding spaces are not allowed, so " 7" throws
        // NumberFormatException.
        return Integer.parseInt(pString);
    }

    /**
     * Only the numeric index and count columns are right-aligned; the value column stays
     * left-aligned even for numbers.
     */
    protected final boolean isColumnRightAligned(final int pnColumn) {
        switch(pnColumn) {
            case COL_SLOT_INDEX     :
            case COL_USAGE_COUNT    :
            case COL_SLOT_SIZE      :
            case COL_STRING_INDEX   :
            case COL_CLASS_INDEX    :
            case COL_NAME_INDEX     :
            case COL_NAME_AND_TYPE_INDEX :
            case COL_DESCRIPTOR_INDEX :
            case COL_REFERENCE_INDEX: return true;
        }

        return false;
    }

    public final int getSortColumn() {
        return mnSortColumn;
    }

    public final void setSortColumn(final int pnColumn) {
        // Only changes the state; nothing is re-sorted until refreshSorting runs.
        mnSortColumn = ArgumentTool.valueInRange(pnColumn, 0, 12);
    }

    public final boolean isSortAscending() {
        return mbSortAscending;
    }

    public final void setSortAscending(final boolean pbAscending) {
        mbSortAscending = pbAscending;
    }

    /**
     * Clicking the sorted column again flips the direction and a new column starts ascending:
     * clicking column 3 twice gives ascending, then descending. pnColumn is not range-checked
     * here.
     */
    public final void sortColumn(final int pnColumn) {
        if(mnSortColumn == pnColumn) {
            mbSortAscending = !mbSortAscending;
        } else {
            mbSortAscending = true;
        }
        mnSortColumn = pnColumn;
        refreshSorting();
    }

    public final void refreshSorting() {
        // With -1 the data keeps its current order, but the full data change is still fired so the
        // view re-reads all rows.
        if(mnSortColumn >= 0) {
            mData.sort(mComparator);
        }
        fireTableDataChanged();
    }

    public final boolean isColumnSorted(final int pnColumn) {
        return mnSortColumn == pnColumn;
    }

    public final boolean isColumnSortedAscending(final int pnColumn) {
        // False for every column other than the sorted one, even when the direction is ascending.
        return mnSortColumn == pnColumn && mbSortAscending;
    }

    /**
     * An inner, non-static class, so it always sorts by the model's current column and direction
     * rather than values captured when it was created.
     */
    private final class ConstantInfoComparator
            implements Comparator<ConstantInfo>, Serializable {
        private static final long serialVersionUID = 593030630756758231L;

        public ConstantInfoComparator() {}

        public final int compare(final ConstantInfo pO1, final ConstantInfo pO2) {
            pO1.getConstant();
            pO2.getConstant();

            int nResult;

            switch(mnSortColumn) {
                case COL_SLOT_INDEX         : nResult = CompareTool.compare(pO1.getIndex(), pO2.getIndex()); break;
                case COL_USAGE_COUNT        : nResult = CompareTool.compare(pO1.getUsageCount(), pO2.getUsageCount()); break;
                case COL_SLOT_SIZE          : nResult = CompareTool.compare(pO1.getRequiredSlotCount(), pO2.getRequiredSlotCount()); break;
                case COL_SLOT_TYPE          : nResult = CompareTool.compare(pO1.getType(), pO2.getType()); break;
                case COL_STRING_INDEX       : nResult = CompareTool.compare(pO1.getStringIndex(), pO2.getStringIndex()); break;
                case COL_CLASS_INDEX        : nResult = CompareTool.compare(pO1.getClassIndex(), pO2.getClassIndex()); break;
                case COL_NAME_INDEX         : nResult = CompareTool.compare(pO1.getNameIndex(), pO2.getNameIndex()); break;
                case COL_NAME_AND_TYPE_INDEX: nResult = CompareTool.compare(pO1.getNameAndTypeIndex(), pO2.getNameAndTypeIndex()); break;
                case COL_DESCRIPTOR_INDEX   : nResult = CompareTool.compare(pO1.getDescriptorIndex(), pO2.getDescriptorIndex()); break;
                case COL_REFERENCE_KIND     : nResult = CompareTool.compare(pO1.getReferenceKind(), pO2.getReferenceKind()); break;
                case COL_REFERENCE_INDEX    : nResult = CompareTool.compare(pO1.getReferenceIndex(), pO2.getReferenceIndex()); break;
                case COL_VALUE              : nResult = CompareTool.compare(pO1.getValueString(), pO2.getValueString()); break;
                case COL_TEXT               : nResult = CompareTool.compare(pO1.getText(), pO2.getText()); break;
                // Reached only for an unknown sort column; refreshSorting skips sorting when no
                // column is sorted.
                default                     : throw new IllegalStateException("unsupported case: " + mnSortColumn);
            }

            // Descending order is obtained by negating the ascending result.
            if(!mbSortAscending) {
                nResult = -nResult;
            }

            return nResult;
        }
    }
}
