/*
 * Modal dialog for choosing a column width, a row height or both for table cells at a given style
 * level. The level decides which of the two checkboxes start checked and which the user may
 * toggle, and each spinner is enabled exactly while its checkbox is checked. Callers may preset
 * values with setCellSize, show the dialog, then read isValid and the two getters, where null
 * means that setting's checkbox was unchecked.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.tabulardata.TableColumnImpl;
import net.brirodor.modules.tabulardata.TableRowImpl;
import net.brirodor.modules.tabulardata.TableStyleLevel;

public class TableCellSizeDialog extends MultiSelectionDialogBase {

    private static final long serialVersionUID = -1769036980599740076L;

    private final JCheckBox mColumnWidthTgl;
    private final JSpinner mColumnWidthEdit;

    private final JCheckBox mRowHeightTgl;
    private final JSpinner mRowHeightEdit;

    private final JButton mOKButton;
    private final JButton mCancelButton;

    private boolean mbValid;

    /**
     * The title key is "title." followed by the level's string form, so each level needs its own
     * resource entry.
     */
    public TableCellSizeDialog(Component pContext, TableStyleLevel pLevel) {
        super(pContext);
        setTitle(getResourceString("title." + pLevel, null));

        mOKButton = createButton("button.ok", ModalDialog.class);
        mCancelButton = createButton("button.cancel", ModalDialog.class);

        mColumnWidthTgl = createCheckBox("column.width", null);
        mColumnWidthEdit = createColumnWidthSpinner();
        mRowHeightTgl = createCheckBox("row.height", null);
        mRowHeightEdit = createRowHeightSpinner();

        // Linking comes before the switch so that the setSelected calls below also enable or
        // disable the spinners through the item listener.
        linkEnabling(mColumnWidthTgl, mColumnWidthEdit);
        linkEnabling(mRowHeightTgl, mRowHeightEdit);

        // Levels DEFAULT to SHEET force both sizes on. COLUMN lets only width be switched and
        // keeps height off, ROW does the reverse, and CELL leaves both optional. Disabling a
        // checkbox does not disable its spinner, so at SHEET both spinners stay editable.
        switch (pLevel) {
        case DEFAULT:
        case APPLICATION:
        case DOCUMENT:
        case SHEET:
            mColumnWidthTgl.setSelected(true);
            mColumnWidthTgl.setEnabled(false);

            mRowHeightTgl.setSelected(true);
            mRowHeightTgl.setEnabled(false);
            break;
        case COLUMN:
            mColumnWidthTgl.setSelected(true);
            mColumnWidthTgl.setEnabled(true);

            mRowHeightTgl.setSelected(false);
            mRowHeightTgl.setEnabled(false);
            break;
        case ROW:
            mColumnWidthTgl.setSelected(false);
            mColumnWidthTgl.setEnabled(false);

            mRowHeightTgl.setSelected(true);
            mRowHeightTgl.setEnabled(true);
            break;
        case CELL:
            mColumnWidthTgl.setSelected(true);
            mColumnWidthTgl.setEnabled(true);

            mRowHeightTgl.setSelected(true);
            mRowHeightTgl.setEnabled(true);
            break;
        // A level with no case here makes the constructor throw.
        default:
            throw new IllegalStateException("unsupported case: " + pLevel);
        }

        JPanel lPanel = createGridPanel(
                new Component[] {
                        mColumnWidthTgl,
                        mRowHeightTgl },
                new Component[] {
                        mColumnWidthEdit,
                        mRowHeightEdit },
                false);

        lPanel.setBorder(
                new CompoundBorder(
                        new EmptyBorder(10, 10, 0, 10),
                        new TitledBorder(getResourceString("group.cell.size", null))));

        Box lButtons = Box.createHorizontalBox();
        lButtons.add(Box.createHorizontalGlue());
        lButtons.add(mOKButton);
        lButtons.add(mCancelButton);
        lButtons.add(Box.createHorizontalGlue());
        lButtons.setBorder(new EmptyBorder(10, 10, 10, 10));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(lPanel, BorderLayout.CENTER);
        getContentPane().add(lButtons, BorderLayout.SOUTH);
        setDisposeOnAction(false);
        getRootPane().setDefaultButton(mOKButton);

        pack();

        setupSizeAndPosition(pContext);
    }

    private JSpinner createColumnWidthSpinner() {
        return createSpinner(TableColumnImpl.DEFAULT_WIDTH, TableColumnImpl.MINIMUM_WIDTH, TableColumnImpl.MAXIMUM_WIDTH);
    }

    private JSpinner createRowHeightSpinner() {
        return createSpinner(TableRowImpl.DEFAULT_HEIGHT, TableRowImpl.MINIMUM_HEIGHT, TableRowImpl.MAXIMUM_HEIGHT);
    }

    /**
     * Returns null when the width checkbox is unchecked, otherwise the spinner value; the cast
     * holds because the model was built from int arguments and holds Integer values.
     */
    public final Integer getColumnWidth() {
        return mColumnWidthTgl.isSelected() ? (Integer) mColumnWidthEdit.getValue() : null;
    }

    public final Integer getRowHeight() {
        return mRowHeightTgl.isSelected() ? (Integer) mRowHeightEdit.getValue() : null;
    }

    /**
     * Passing null unchecks the toggle, even one the level has locked, and leaves the spinner's
     * old value in place; for example setCellSize(120, null) at CELL level checks width with 120
     * and unchecks height.
     */
    public void setCellSize(Integer pColumnWidth, Integer pRowHeight) {
        mColumnWidthTgl.setSelected(pColumnWidth != null);
        if (pColumnWidth != null) {
            mColumnWidthEdit.setValue(pColumnWidth);
        }

        mRowHeightTgl.setSelected(pRowHeight != null);
        if (pRowHeight != null) {
            mRowHeightEdit.setValue(pRowHeight);
        }
    }

    /**
     * True only after OK has been pressed; Cancel does not set it, and once set it stays true for
     * this dialog instance.
     */
    @Override
    public final boolean isValid() {
        return mbValid;
    }

    /**
     * OK marks the result valid before ending the dialog; any other action source falls through to
     * ModalDialog's own handling.
     */
    @Override
    public void actionPerformed(ActionEvent pEvent) {
        if (pEvent.getSource() == mOKButton) {
            mbValid = true;
            endDialog();
        } else if (pEvent.getSource() == mCancelButton) {
            endDialog();
        } else {
            super.actionPerformed(pEvent);
        }
    }
}
