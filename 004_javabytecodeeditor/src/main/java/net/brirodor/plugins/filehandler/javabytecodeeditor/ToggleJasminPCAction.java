/*
 * Switches offset output in the shared disassembler on or off, then redraws the disassembly and
 * the button states. Offsets and labels are never both off: with offsets on and labels off, a
 * toggle turns offsets off and so forces labels back on.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.event.ActionEvent;

import net.brirodor.gui.DesktopAction;
import net.brirodor.java.bytecode.JavaDisassembler;

public final class ToggleJasminPCAction extends DesktopAction
{
	private static final long serialVersionUID = 6297990464294810344L;
	private final JavaByteCodeEditor mEditor;
	private final JavaDisassembler mDisassembler;
	
	public ToggleJasminPCAction(final JavaByteCodeEditor pEditor, final JavaDisassembler pDisassembler)
	{
		super(false);
		mEditor = pEditor;
		mDisassembler = pDisassembler;
	}

	@Override
	protected void performAction(final ActionEvent pEvent)
	{
		mDisassembler.setPrintOffsets(!mDisassembler.isPrintOffsets());
		if((!mDisassembler.isUseLabels()) && (!mDisassembler.isPrintOffsets()))
			mDisassembler.setUseLabels(true);
		mEditor.updateJasminDisassembly();
		mEditor.updateButtonState();
	}
}
