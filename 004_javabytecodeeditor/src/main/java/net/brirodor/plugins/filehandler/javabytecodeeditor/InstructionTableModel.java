/*
 * Swing table model that lists a method's bytecode as BCEL InstructionHandles, one per row,
 * showing offset, mnemonic, editable arguments and a decoded text. setMethod parses the method's
 * code into an InstructionList, and setData turns it into a handle array and clears a lazily
 * filled string cache of every cell. getValueAtSafePos fills that cache one cell at a time through
 * displayValue. Edits to the argument column change the instruction objects in place, or swap in
 * new ones on the same handle, and then clear the cached argument and text cells of that row. The
 * constant pool is held separately and is only used to decode the text of constant pool
 * instructions.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.util.Locale;

import net.brirodor.gui.widget.TableModelBase;
import net.brirodor.util.Logger;

import org.apache.bcel.classfile.Code;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.BIPUSH;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CPInstruction;
import org.apache.bcel.generic.ConstantPushInstruction;
import org.apache.bcel.generic.IINC;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LocalVariableInstruction;
import org.apache.bcel.generic.MULTIANEWARRAY;
import org.apache.bcel.generic.SIPUSH;
import org.apache.bcel.generic.Select;

public final class InstructionTableModel extends TableModelBase {
	
	/**
	 * Column indexes; COLUMN_COUNT is also the row stride of the display cache.
	 */
	public static final int COL_OFFSET	= 0;
	public static final int COL_MNEMONIC= 1;
	public static final int COL_ARGS	= 2;
	public static final int COL_TEXT	= 3;

	public static final int COLUMN_COUNT = 4;

	private static final long serialVersionUID = -7821336558508123893L;

	public InstructionTableModel() {
		super(new String[] {
				getString(InstructionTableModel.class, "col_offset"), 
				getString(InstructionTableModel.class, "col_mnemonic"), 
				getString(InstructionTableModel.class, "col_args"), 
				getString(InstructionTableModel.class, "col_text") });
	}

	public final ConstantPool getConstantPool() {
		return mConstantPool;
	}

	/**
	 * Does not clear the cache or fire an event, so set the pool before setMethod or setData; text
	 * cells already cached keep the pool they were built with.
	 */
	public final void setConstantPool(final ConstantPool pConstantPool) {
		mConstantPool = pConstantPool;
	}
	
	public final InstructionList getData() {
		return mInstructions;
	}

	/**
	 * A null method, or one without a Code attribute, gives an empty table; bytecode that BCEL
	 * cannot parse is logged and also shown as an empty table.
	 */
	public final void setMethod(final Method pMethod) {
		InstructionList pInstructions = null;

		final Code pCode = pMethod == null ? null : pMethod.getCode();

		if (pCode != null) {
			try {
				pInstructions = new InstructionList(pCode.getCode());
			} catch (final Throwable t) {
				logger.warn("ignoring invalid method bytecode", t);
			}
		}

		setData(pInstructions);
	}

	/**
	 * Handles are taken once here, and clearing the cache makes every cell be rebuilt from the new
	 * list.
	 */
	public final void setData(final InstructionList pInstructions) {
		mInstructions = pInstructions;

		mHandles = mInstructions == null ? null : mInstructions.getInstructionHandles();

		mDisplayCache = null;

		fireTableDataChanged();
	}

	/**
	 * Only argument cells are editable, and only for instruction kinds that setValueAtSafePos
	 * knows how to change.
	 */
	@Override
	protected final boolean isCellEditableAtSafePos(final int pRowIndex, final int pColumnIndex) {
		boolean rc = false;

		if (pColumnIndex == COL_ARGS) {
			final InstructionHandle ih = mHandles == null ? null : mHandles[pRowIndex];

			if (ih != null) {
				final Instruction inst = ih.getInstruction();

				if (inst instanceof BranchInstruction) {
					// Switch instructions have many targets and are left read-only.
					rc = !(inst instanceof Select);
				}
				else if (inst instanceof CPInstruction) {
					rc = true;
				}
				else if (inst instanceof LocalVariableInstruction) {
					final LocalVariableInstruction lvi = (LocalVariableInstruction) inst;

					if (inst instanceof IINC) {
						rc = true;
					}
					else if (lvi.getOpcode() == lvi.getCanonicalTag()) {
						rc = true;
					}
				}
				else if (inst instanceof BIPUSH) {
					rc = true;
				}
				else if (inst instanceof SIPUSH) {
					rc = true;
				}
			}
		}

		return rc;
	}

	@Override
	public final int getRowCount() {
		return mHandles == null ? 0 : mHandles.length;
	}

	/**
	 * The cache is allocated on first read with one slot per cell, for example 10 rows times 4
	 * columns gives 40 slots; a slot holds null until its cell is first shown.
	 */
	@Override
	protected final Object getValueAtSafePos(final int pRowIndex, final int pColumnIndex) {
		if (mDisplayCache == null) {
			mDisplayCache = new String[COLUMN_COUNT * getRowCount()];
		}

		int offset = offsetFor(pRowIndex, pColumnIndex);
		Object rc = mDisplayCache[offset];

		if (rc == null) {
			rc = displayValue(pRowIndex, pColumnIndex);
			mDisplayCache[offset] = (String) rc;
		}

		return rc;
	}

	/**
	 * Takes a comma separated list of integers with no spaces, since Integer.parseInt rejects "
	 * 2"; MULTIANEWARRAY and IINC need two values, and other instructions use only the first.
	 */
	@Override
	protected void setValueAtSafePos(final Object pNewValue, final int pRowIndex, final int pColumnIndex) {
		if (!(pNewValue instanceof String)) {
			throw new IllegalArgumentException("pNewValue");
		}

		// parse the comma separated argument list into int values
		final String[] nvs = ((String) pNewValue).split(",");
		final int[] values = new int[nvs.length];

		for (int i = 0; i < nvs.length; ++i) {
			values[i] = Integer.parseInt(nvs[i]);
		}

		final InstructionHandle ih = mHandles == null ? null : mHandles[pRowIndex];

		if (ih != null) {
			final Instruction inst = ih.getInstruction();

			switch (pColumnIndex) { // editable column has been checked earlier
			case COL_ARGS: {
				if (inst instanceof BranchInstruction) {
					if (inst instanceof Select) {
						throw new IllegalStateException("cannot edit switch instructions"); // TODO handle switch statements
					}

					// pointer to instruction
					final int nv0 = values[0];
					final BranchInstruction bi = ((BranchInstruction) inst);
					final InstructionHandle target = parentInstructions().findHandle(nv0);
					if (target == null) {
						throw new IllegalStateException("no instruction starts at offset " + nv0);
					}
					// Replaces the current target with the new handle, so the branch points at the
					// chosen instruction.
					bi.updateTarget(bi.getTarget(), target);
				}
				else if (inst instanceof CPInstruction) {
					final CPInstruction cpi = (CPInstruction) inst;

					// constant pool index
					final int nv0 = values[0];

					if (inst instanceof MULTIANEWARRAY) {
						// constant pool index, array dimensions
						final int nv1 = values[1];

						// Dimensions must fit in a signed short; the value is then cast to short.
						if (!Instruction.isValidShort(nv1)) {
							throw new IllegalStateException("MULTIANEWARRAY dimention argument is not a valid short " + nv1);
						}

						// The dimension count is given only through the constructor here, so a new
						// instruction is placed on the same handle.
						ih.setInstruction(new MULTIANEWARRAY(nv0, (short) nv1));
					}
					else {
						// Other constant pool instructions keep their object and only change the
						// index they refer to.
						cpi.setIndex(nv0);
					}
				}
				else if (inst instanceof LocalVariableInstruction) {
					final LocalVariableInstruction lvi = (LocalVariableInstruction) inst;

					if (inst instanceof IINC) {
						// local variable index, increment value
						final int nv0 = values[0];
						final int nv1 = values[1];

						lvi.setIndex(nv0);
						((IINC) inst).setIncrement(nv1);
					}
					else if (lvi.getOpcode() == lvi.getCanonicalTag()) {
						// local variable index
						final int nv0 = values[0];
						lvi.setIndex(nv0);
					}
					else { // should have been caught by isCellEditableAtSafePos
						throw new IllegalStateException("cannot edit argument for " + inst.getName());
					}
				}
				else if (inst instanceof BIPUSH) {
					// byte value
					final int nv0 = values[0];

					// BIPUSH takes a signed byte, -128 to 127, so for example 200 is rejected
					// before the cast.
					if (!Instruction.isValidByte(nv0)) {
						throw new IllegalStateException("BIPUSH argument is not a valid byte " + nv0);
					}

					// The pushed value is set through the constructor, so the handle gets a new
					// instruction.
					ih.setInstruction(new BIPUSH((byte) nv0));
				}
				else if (inst instanceof SIPUSH) {
					// short value
					final int nv0 = values[0];

					// SIPUSH takes a signed short, -32768 to 32767.
					if (!Instruction.isValidShort(nv0)) {
						throw new IllegalStateException("SIPUSH argument is not a valid short " + nv0);
					}

					ih.setInstruction(new SIPUSH((short) nv0));
				}
				else { // should have been caught by isCellEditableAtSafePos
					throw new IllegalStateException("cannot edit argument for " + inst.getName());
				}

				// The text column is derived from the arguments, so both cached cells of the row
				// are cleared and both are announced; this needs the cache to have been allocated
				// by an earlier read.
				int offset = offsetFor(pRowIndex, pColumnIndex);
				mDisplayCache[offset] = null;
				offset = offsetFor(pRowIndex, COL_TEXT);
				mDisplayCache[offset] = null;

				fireTableCellUpdated(pRowIndex, pColumnIndex);
				fireTableCellUpdated(pRowIndex, COL_TEXT);
				break;
			}

			default: // should have been caught by isCellEditableAtSafePos
				throw new IllegalStateException("cannot edit column " + pColumnIndex);
			}
		}
		else { // should have been caught by isCellEditableAtSafePos
			throw new IllegalStateException("cannot edit row " + pRowIndex);
		}
	}

	private InstructionList parentInstructions() {
		return mInstructions;
	}

	/**
	 * Row-major cache index; row 2, column 1 gives 4 * 2 + 1 = 9.
	 */
	private int offsetFor(final int pRowIndex, final int pColumnIndex) {
		return COLUMN_COUNT * pRowIndex + pColumnIndex;
	}

	/**
	 * Cells not covered below, for example the text of a non-branch, non-constant-pool
	 * instruction, stay as the empty string.
	 */
	private String displayValue(final int pRowIndex, final int pColumnIndex) {
		String rc = "";

		final InstructionHandle ih = mHandles == null ? null : mHandles[pRowIndex];

		if (ih != null) {
			final Instruction inst = ih.getInstruction();

			switch (pColumnIndex) {

			case COL_OFFSET:
				// The byte offset is the position BCEL has computed for the handle.
				rc = Integer.toString(ih.getPosition());
				break;

			case COL_MNEMONIC:
				rc = inst.getName();
				break;

			case COL_ARGS:
				if (inst instanceof BranchInstruction) {
					rc = branchTarget((BranchInstruction) inst);
				}
				else if (inst instanceof CPInstruction) {
					final CPInstruction cpi = (CPInstruction) inst;
					rc = Integer.toString(cpi.getIndex());

					if (inst instanceof MULTIANEWARRAY) {
						final MULTIANEWARRAY manai = (MULTIANEWARRAY) inst;
						rc += "," + manai.getDimensions();
					}
				}
				else if (inst instanceof LocalVariableInstruction) {
					final LocalVariableInstruction lvi = (LocalVariableInstruction) inst;

					if (inst instanceof IINC) {
						// IINC shows "index,increment", for example "3,-1", the same form
						// setValueAtSafePos parses.
						rc = String.format(locale, "%d,%d", lvi.getIndex(), ((IINC) inst).getIncrement());
					}
					else if (lvi.getOpcode() == lvi.getCanonicalTag()) {
						rc = Integer.toString(lvi.getIndex());
					}
				}
				else if (inst instanceof BIPUSH
						|| inst instanceof SIPUSH) {
					// BIPUSH and SIPUSH both report their pushed value through
					// ConstantPushInstruction.
					rc = ((ConstantPushInstruction)inst).getValue().toString();
				}
				break;

			case COL_TEXT:
				if (inst instanceof BranchInstruction) {
					rc = "=> " + branchTarget((BranchInstruction) inst);
				}
				else if (inst instanceof CPInstruction) {
					// Text uses the current constant pool; the leading mnemonic is cut off and
					// surrounding spaces trimmed so only the decoded operand remains.
					rc = inst.toString(mConstantPool);

					// remove leading instruction mnemonic
					rc = rc.substring(inst.getName().length());

					// remove leading spaces
					rc = rc.trim();
				}
			}
		}

		return rc;
	}

	/**
	 * Plain branches show the target offset; switches show "*:default" followed by "match:offset"
	 * pairs, for example "*:40,1:20,2:30".
	 */
	private static String branchTarget(final BranchInstruction br) {
		String rc;

		final InstructionHandle target = br.getTarget();

		if (br instanceof Select) {
			final Select select = (Select) br;

			final int[] matches = select.getMatchs();
			final InstructionHandle[] targets = select.getTargets();

			final StringBuilder sb = new StringBuilder();

			sb.append(String.format(locale, "*:%d", target.getPosition()));

			for (int i = 0; i < matches.length; ++i) {
				final int match = matches[i];
				final InstructionHandle handle = targets[i];

				final int offset = handle.getPosition();

				sb.append(String.format(locale, ",%d:%d", match, offset));
			}

			rc = sb.toString();
		}
		else {
			rc = Integer.toString(target.getPosition());
		}

		return rc;
	}

	/**
	 * Only the offset column is right-aligned.
	 */
	@Override
	protected final boolean isColumnRightAligned(final int pColumn) {
		boolean rc = false;

		switch (pColumn) {
		case COL_OFFSET: // offset
			rc = true;
		}

		return rc;
	}

	private static final Logger logger = Logger.getLogger(InstructionTableModel.class);
	/**
	 * A null locale makes String.format apply no localization, so numbers keep plain digits.
	 */
	private static final Locale locale = null; // no localization

	/**
	 * Pool used only for the text of constant pool instructions.
	 */
	private ConstantPool 	  mConstantPool;
	private InstructionList   mInstructions;
	/**
	 * Handle array derived from mInstructions in setData; row i is handle i.
	 */
	private InstructionHandle[] mHandles;
	/**
	 * Row-major per-cell text cache, nulled on every setData and sized on first read.
	 */
	private String[]		  mDisplayCache;
}
