/*
 * Switches label output in the shared disassembler on or off, then redraws the disassembly and the
 * button states. Labels and offsets are never both off: with labels on and offsets off, a toggle
 * turns labels off and so forces offsets back on.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.java.bytecode.JavaDisassembler;

public final class ToggleJasminLabelAction extends DesktopAction
{
	private static final long serialVersionUID = -1260437953478317889L;
	private final JavaByteCodeEditor mEditor;
	private final JavaDisassembler mDisassembler;
	
	public ToggleJasminLabelAction(final JavaByteCodeEditor pEditor, final JavaDisassembler pDisassembler)
	{
		super(false);
		mEditor = pEditor;
		mDisassembler = pDisassembler;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mDisassembler.setUseLabels(!mDisassembler.isUseLabels());
		if((!mDisassembler.isUseLabels()) && (!mDisassembler.isPrintOffsets()))
			mDisassembler.setPrintOffsets(true);
		mEditor.updateJasminDisassembly();
		mEditor.updateButtonState();
	}
}
