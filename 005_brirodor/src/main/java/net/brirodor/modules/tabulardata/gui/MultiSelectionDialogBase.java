/*
 * Base for modal dialogs where each optional setting has a checkbox that switches its editor on or
 * off. The constructor parents the dialog to the frame that holds the given component.
 * createSpinner builds integer spinners that are registered with the component factory.
 * linkEnabling keeps a set of editors enabled exactly while their checkbox is checked.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.brirodor.gui.widget.ModalDialog;

public abstract class MultiSelectionDialogBase extends ModalDialog {

    private static final long serialVersionUID = -5659142438053144711L;

    protected MultiSelectionDialogBase(Component pContext) {
        super(ModalDialog.getParentFrameOf(pContext));
    }

    /**
     * Values move in steps of 1 between pMin and pMax, starting at pDefault.
     */
    protected final JSpinner createSpinner(int pDefault, int pMin, int pMax) {
        SpinnerNumberModel lModel = new SpinnerNumberModel(pDefault, pMin, pMax, 1);
        JSpinner lSpinner = new JSpinner(lModel);
        getComponentFactory().registerComponentRecursively(lSpinner);
        return lSpinner;
    }

    /**
     * The components are synced once now to match the current state, then again on every item
     * change; setting the checkbox from code fires the listener too.
     */
    protected final void linkEnabling(final JCheckBox pCheckBox, final Component... pComponents) {
        updateEnabled(pCheckBox, pComponents);
        pCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                updateEnabled(pCheckBox, pComponents);
            }
        });
    }

    private static void updateEnabled(JCheckBox pCheckBox, Component... pComponents) {
        final boolean lbChecked = pCheckBox.isSelected();
        for (Component lComponent : pComponents) {
            lComponent.setEnabled(lbChecked);
        }
    }
}
