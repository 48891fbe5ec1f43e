/*
 * Puts a single ConstantPoolTable inside a scroll pane that fills a border layout, under a titled
 * border whose caption is looked up from the resource key "group.constant_pool"; callers reach the
 * table only through its getter.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class ConstantPoolPanel
        extends JavaByteCodePanelBase {
    private static final long serialVersionUID = -2996183297318955919L;
    private final ConstantPoolTable mConstantPoolTable;

    public ConstantPoolPanel() {
        setLayout(new BorderLayout());
        mConstantPoolTable = new ConstantPoolTable();
        add(new JScrollPane(mConstantPoolTable), BorderLayout.CENTER);

        setBorder(new TitledBorder(getString("group.constant_pool")));
    }

    public final ConstantPoolTable getConstantPoolTable() {
        return mConstantPoolTable;
    }
}
