/*
 * Panel with a bytecode title that fills its center with a scrollable InstructionTable, which
 * callers get through getBytecodeTable to load and edit instructions.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class InstructionPanel extends JavaByteCodePanelBase {
	
	private static final long serialVersionUID = 7131178991652210428L;

	public InstructionPanel() {
		setLayout(new BorderLayout());

		mBytecodeTable = new InstructionTable();
		add(new JScrollPane(mBytecodeTable), BorderLayout.CENTER);

		setBorder(new TitledBorder(getString("group.bytecode")));
	}

    /**
     * Gives access to the table so callers can load a method's instructions into its model.
     */
    public final InstructionTable getBytecodeTable() {
    	return mBytecodeTable;
    }

	private final InstructionTable mBytecodeTable;
}
