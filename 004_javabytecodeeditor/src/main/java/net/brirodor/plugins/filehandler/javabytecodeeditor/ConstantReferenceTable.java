/*
 * Shows constant pool indices and their resolved text in a two-column table backed by
 * ConstantReferenceTableModel. Column view positions and widths are saved and restored as Points
 * (x view position, y width) under keys prefixed by the table's own name, or by
 * "ConstantReferenceTable." when none is set, so several tables can keep separate settings.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Point;

import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.TableBase;

public final class ConstantReferenceTable
        extends TableBase<ConstantReferenceTableModel> {
    private static final long serialVersionUID = -7471885211559015313L;
    private String mName;

    public ConstantReferenceTable() {
        super(new ConstantReferenceTableModel());

        setColumnWidth(ConstantReferenceTableModel.COL_INDEX, 40);
        setColumnWidth(ConstantReferenceTableModel.COL_TEXT, 300);
    }

    /**
     * getName and setName override Component's, so the name the table reports is whatever was
     * stored in mName.
     */
    public final String getName() {
        return mName;
    }

    public final void setName(final String pName) {
        mName = pName;
    }

    public void loadSettings(final DialogPropertyRegistry pSettings, final Class pParent) {
        final int[] order = new int[] {ConstantReferenceTableModel.COL_INDEX, ConstantReferenceTableModel.COL_TEXT};
        final String prefix;
        {
            prefix = keyPrefix();

            // The default Points give the model index as position and the same widths the
            // constructor sets.
            rearrangeColumns(order, new Point[] {pSettings.getPosition(pParent, prefix + "IndexColumn", new Point(ConstantReferenceTableModel.COL_INDEX, 40)), pSettings.getPosition(pParent, prefix + "TextColumn", new Point(ConstantReferenceTableModel.COL_TEXT, 300))});
        }
    }

    public void saveSettings(final DialogPropertyRegistry pSettings, final Class pParent) {
        final TableColumn index;
        final TableColumn text;
        final String prefix;

        index = getColumn(ConstantReferenceTableModel.COL_INDEX);
        text = getColumn(ConstantReferenceTableModel.COL_TEXT);
        prefix = keyPrefix();
        pSettings.setPosition(pParent, prefix + "IndexColumn", new Point(convertColumnIndexToView(index.getModelIndex()), index.getWidth()));
        pSettings.setPosition(pParent, prefix + "TextColumn", new Point(convertColumnIndexToView(text.getModelIndex()), text.getWidth()));
    }

    private String keyPrefix() {
        // For example, the name "Refs" gives keys such as "Refs.IndexColumn"; the name must be set
        // before loadSettings or saveSettings to select those keys.
        return mName == null ? "ConstantReferenceTable." : (mName + ".");
    }
}
