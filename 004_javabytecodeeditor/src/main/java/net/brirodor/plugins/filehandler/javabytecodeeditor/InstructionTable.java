/*
 * Table view over an InstructionTableModel that sets starting widths for the offset, mnemonic,
 * argument and text columns. saveSettings writes one Point per column under an "InstructionTable."
 * key, holding the view position in x and the width in y. loadSettings reads those keys back,
 * falling back to model order and the constructor widths, and applies them through
 * rearrangeColumns. Both methods take the prefix from keyPrefix, so the stored keys stay in step.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Point;

import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.TableBase;

public final class InstructionTable extends TableBase<InstructionTableModel> {

	private static final long serialVersionUID = 7656337706780728254L;

	public InstructionTable() {
		super(new InstructionTableModel());

		setColumnWidth(InstructionTableModel.COL_OFFSET		,  40);
		setColumnWidth(InstructionTableModel.COL_MNEMONIC	, 110);
		setColumnWidth(InstructionTableModel.COL_ARGS		,  40);
		setColumnWidth(InstructionTableModel.COL_TEXT		, 300);
	}

	/**
	 * Reads the stored layout for pKey; with nothing stored, for example, MnemonicColumn defaults
	 * to position 1 with width 110.
	 */
	public void loadSettings(final DialogPropertyRegistry pRegistry, final Class pKey) {
		final int[] defaultArangement = new int[] { 	
				InstructionTableModel.COL_OFFSET,
				InstructionTableModel.COL_MNEMONIC,
				InstructionTableModel.COL_ARGS,
				InstructionTableModel.COL_TEXT,
		};

		final String prefix = keyPrefix();

		final Point[] defaultColumnWidths = new Point[] { 
				pRegistry.getPosition(pKey, prefix + "OffsetColumn"  , new Point(InstructionTableModel.COL_OFFSET, 40)),
				pRegistry.getPosition(pKey, prefix + "MnemonicColumn", new Point(InstructionTableModel.COL_MNEMONIC, 110)),
				pRegistry.getPosition(pKey, prefix + "ArgsColumn"    , new Point(InstructionTableModel.COL_ARGS, 40)),
				pRegistry.getPosition(pKey, prefix + "TextColumn"    , new Point(InstructionTableModel.COL_TEXT, 300)),
		};

		rearrangeColumns(defaultArangement, defaultColumnWidths);
	}

	/**
	 * Stores each column's current on-screen position and width, the same Point layout that
	 * loadSettings reads.
	 */
	public void saveSettings(final DialogPropertyRegistry pRegistry, final Class pKey) {
		final TableColumn offsetCol	= getColumn(InstructionTableModel.COL_OFFSET);
		final TableColumn mnemonicCol = getColumn(InstructionTableModel.COL_MNEMONIC);
		final TableColumn argsCol	= getColumn(InstructionTableModel.COL_ARGS);
		final TableColumn textCol	= getColumn(InstructionTableModel.COL_TEXT);

		final String prefix = keyPrefix();

		pRegistry.setPosition(pKey, prefix + "OffsetColumn"	  , new Point(convertColumnIndexToView(offsetCol.getModelIndex()), offsetCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "MnemonicColumn" , new Point(convertColumnIndexToView(mnemonicCol.getModelIndex()), mnemonicCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "ArgsColumn"	  , new Point(convertColumnIndexToView(argsCol.getModelIndex()), argsCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "TextColumn"     , new Point(convertColumnIndexToView(textCol.getModelIndex()), textCol.getWidth()));
	}

	/**
	 * Single source of the registry key prefix shared by loadSettings and saveSettings.
	 */
	private String keyPrefix() {
		return "InstructionTable.";
	}
}
