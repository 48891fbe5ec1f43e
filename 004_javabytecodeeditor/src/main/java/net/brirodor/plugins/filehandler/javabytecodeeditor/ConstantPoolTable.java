/*
 * Builds the Swing view of a constant pool from a ConstantPoolTableModel. The constructor installs
 * sortable column headers, a drop-down editor for the method handle reference kind column and a
 * default width for every column. loadSettings and saveSettings keep each column's view position
 * and width in a DialogPropertyRegistry under "ConstantPoolTable." keys, stored as a Point with x
 * as the view position and y as the width. getSelectedConstant turns the first selected row into
 * an entry of the model's data list.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Point;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.SortableTableHeaderRenderer;
import net.brirodor.gui.widget.TableBase;
import net.brirodor.gui.widget.TableHeaderColumnSortAdapter;
import net.brirodor.java.bytecode.ConstantInfo;

import org.apache.bcel.Const;

public final class ConstantPoolTable
        extends TableBase<ConstantPoolTableModel> {
    private static final long serialVersionUID = -9205397393941012937L;

    public ConstantPoolTable() {
        super(new ConstantPoolTableModel());

        {
            final JTableHeader tableHeader;

            tableHeader = getTableHeader();
            // Header clicks go to a TableHeaderColumnSortAdapter, and the header's existing
            // default renderer is handed to the SortableTableHeaderRenderer that replaces it.
            tableHeader.addMouseListener(new TableHeaderColumnSortAdapter());
            tableHeader.setDefaultRenderer(new SortableTableHeaderRenderer(tableHeader.getDefaultRenderer(), true));
        }

        {
            final JComboBox editor;

            // Lists the BCEL names of the nine method handle reference kinds, REF_getField through
            // REF_invokeInterface, in kind order; the model's setValueAtSafePos turns a chosen
            // name back into its kind by searching kinds 1 to 9 for an equal name.
            editor = new JComboBox(new String[]{Const.getMethodHandleName(Const.REF_getField), Const.getMethodHandleName(Const.REF_getStatic), Const.getMethodHandleName(Const.REF_putField), Const.getMethodHandleName(Const.REF_putStatic), Const.getMethodHandleName(Const.REF_invokeVirtual), Const.getMethodHandleName(Const.REF_invokeStatic), Const.getMethodHandleName(Const.REF_invokeSpecial), Const.getMethodHandleName(Const.REF_newInvokeSpecial), Const.getMethodHandleName(Const.REF_invokeInterface)});
            // With the combo not editable, only one of the nine listed names can be committed, so
            // the model's name lookup finds a match.
            editor.setEditable(false);
            // REF_invokeInterface is 9 in the class file format, which is also the number of
            // items, so the whole list shows without a scroll bar.
            editor.setMaximumRowCount(Const.REF_invokeInterface);
            editor.setFont(getFont());
            // The editor only takes effect on rows the model reports as editable, which for this
            // column means rows holding a ConstantMethodHandle.
            getColumn(ConstantPoolTableModel.COL_REFERENCE_KIND).setCellEditor(new DefaultCellEditor(editor));
        }

        // Default widths set at construction; loadSettings can later replace them with stored
        // widths.
        setColumnWidth(ConstantPoolTableModel.COL_SLOT_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_USAGE_COUNT, 20);
        setColumnWidth(ConstantPoolTableModel.COL_SLOT_SIZE, 20);
        setColumnWidth(ConstantPoolTableModel.COL_SLOT_TYPE, 130);
        setColumnWidth(ConstantPoolTableModel.COL_STRING_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_CLASS_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_NAME_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_NAME_AND_TYPE_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_DESCRIPTOR_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_REFERENCE_KIND, 120);
        setColumnWidth(ConstantPoolTableModel.COL_REFERENCE_INDEX, 40);
        setColumnWidth(ConstantPoolTableModel.COL_VALUE, 80);
        setColumnWidth(ConstantPoolTableModel.COL_TEXT, 200);
    }

    public void loadSettings(final DialogPropertyRegistry pSettings, final Class pParent) {
        // Model columns in index order, paired position by position with the Point array passed to
        // rearrangeColumns below.
        final int[] order = new int[]{ConstantPoolTableModel.COL_SLOT_INDEX, ConstantPoolTableModel.COL_USAGE_COUNT, ConstantPoolTableModel.COL_SLOT_SIZE, ConstantPoolTableModel.COL_SLOT_TYPE, ConstantPoolTableModel.COL_STRING_INDEX, ConstantPoolTableModel.COL_CLASS_INDEX, ConstantPoolTableModel.COL_NAME_INDEX, ConstantPoolTableModel.COL_NAME_AND_TYPE_INDEX, ConstantPoolTableModel.COL_DESCRIPTOR_INDEX, ConstantPoolTableModel.COL_REFERENCE_KIND, ConstantPoolTableModel.COL_REFERENCE_INDEX, ConstantPoolTableModel.COL_VALUE, ConstantPoolTableModel.COL_TEXT};
        final String prefix;

        prefix = "ConstantPoolTable.";
        // Each key matches one written by saveSettings, and the y of each default Point equals the
        // width the constructor gives that column.
        rearrangeColumns(order, new Point[]{pSettings.getPosition(pParent, prefix + "SlotIndexColumn", new Point(0, 40)), pSettings.getPosition(pParent, prefix + "UsageCountColumn", new Point(1, 20)), pSettings.getPosition(pParent, prefix + "SlotSizeColumn", new Point(1, 20)), pSettings.getPosition(pParent, prefix + "SlotTypeColumn", new Point(2, 130)), pSettings.getPosition(pParent, prefix + "StringIndexColumn", new Point(3, 40)), pSettings.getPosition(pParent, prefix + "ClassIndexColumn", new Point(4, 40)), pSettings.getPosition(pParent, prefix + "NameIndexColumn", new Point(5, 40)), pSettings.getPosition(pParent, prefix + "NameAndTypeIndexColumn", new Point(6, 40)), pSettings.getPosition(pParent, prefix + "DescriptorIndexColumn", new Point(7, 40)), pSettings.getPosition(pParent, prefix + "ReferenceKindColumn", new Point(8, 120)), pSettings.getPosition(pParent, prefix + "ReferenceIndexColumn", new Point(9, 40)), pSettings.getPosition(pParent, prefix + "ValueColumn", new Point(10, 80)), pSettings.getPosition(pParent, prefix + "TextColumn", new Point(11, 200))});
    }

    public void saveSettings(final DialogPropertyRegistry pSettings, final Class pParent) {
        final String prefix;
        final TableColumn slot_index;
        final TableColumn usage_count;
        final TableColumn slot_size;
        final TableColumn slot_type;
        final TableColumn string_index;
        final TableColumn class_index;
        final TableColumn name_index;
        final TableColumn name_and_type_index;
        final TableColumn descriptor_index;
        final TableColumn reference_kind;
        final TableColumn reference_index;
        final TableColumn value;
        final TableColumn text;

        // Columns are fetched by model index, so the same column is found wherever the user has
        // dragged it.
        slot_index = getColumn(ConstantPoolTableModel.COL_SLOT_INDEX);
        usage_count = getColumn(ConstantPoolTableModel.COL_USAGE_COUNT);
        slot_size = getColumn(ConstantPoolTableModel.COL_SLOT_SIZE);
        slot_type = getColumn(ConstantPoolTableModel.COL_SLOT_TYPE);
        string_index = getColumn(ConstantPoolTableModel.COL_STRING_INDEX);
        class_index = getColumn(ConstantPoolTableModel.COL_CLASS_INDEX);
        name_index = getColumn(ConstantPoolTableModel.COL_NAME_INDEX);
        name_and_type_index = getColumn(ConstantPoolTableModel.COL_NAME_AND_TYPE_INDEX);
        descriptor_index = getColumn(ConstantPoolTableModel.COL_DESCRIPTOR_INDEX);
        reference_kind = getColumn(ConstantPoolTableModel.COL_REFERENCE_KIND);
        reference_index = getColumn(ConstantPoolTableModel.COL_REFERENCE_INDEX);
        value = getColumn(ConstantPoolTableModel.COL_VALUE);
        text = getColumn(ConstantPoolTableModel.COL_TEXT);
        prefix = "ConstantPoolTable.";
        // The model index is converted to the current view index, so x records where the column
        // now sits and y its current width.
        pSettings.setPosition(pParent, prefix + "SlotIndexColumn", new Point(convertColumnIndexToView(slot_index.getModelIndex()), slot_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "UsageCountColumn", new Point(convertColumnIndexToView(usage_count.getModelIndex()), usage_count.getWidth()));
        pSettings.setPosition(pParent, prefix + "SlotSizeColumn", new Point(convertColumnIndexToView(slot_size.getModelIndex()), slot_size.getWidth()));
        pSettings.setPosition(pParent, prefix + "SlotTypeColumn", new Point(convertColumnIndexToView(slot_type.getModelIndex()), slot_type.getWidth()));
        pSettings.setPosition(pParent, prefix + "StringIndexColumn", new Point(convertColumnIndexToView(string_index.getModelIndex()), string_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "ClassIndexColumn", new Point(convertColumnIndexToView(class_index.getModelIndex()), class_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "NameIndexColumn", new Point(convertColumnIndexToView(name_index.getModelIndex()), name_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "NameAndTypeIndexColumn", new Point(convertColumnIndexToView(name_and_type_index.getModelIndex()), name_and_type_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "DescriptorIndexColumn", new Point(convertColumnIndexToView(descriptor_index.getModelIndex()), descriptor_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "ReferenceKindColumn", new Point(convertColumnIndexToView(reference_kind.getModelIndex()), reference_kind.getWidth()));
        pSettings.setPosition(pParent, prefix + "ReferenceIndexColumn", new Point(convertColumnIndexToView(reference_index.getModelIndex()), reference_index.getWidth()));
        pSettings.setPosition(pParent, prefix + "ValueColumn", new Point(convertColumnIndexToView(value.getModelIndex()), value.getWidth()));
        pSettings.setPosition(pParent, prefix + "TextColumn", new Point(convertColumnIndexToView(text.getModelIndex()), text.getWidth()));
    }

    final ConstantInfo getSelectedConstant() {
        final int row;

        // getMinSelectionIndex returns -1 when nothing is selected, which yields null; with
        // several rows selected the lowest one wins.
        row = getSelectionModel().getMinSelectionIndex();

        // The row number is used directly as the position in the model's data list, without any
        // conversion from view to model order.
        return row < 0 ? null : getDataModel().getData().get(row);
    }
}
