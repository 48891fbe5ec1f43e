/*
 * Table view over a FieldInfoTableModel that sets starting widths for its eight columns and stores
 * each column's order and width in a DialogPropertyRegistry. saveSettings writes one Point per
 * column under a "FieldInfoTable." key, holding the column's view position in x and its width in
 * y. loadSettings reads the same keys back, falling back to model order and the constructor
 * widths, and passes them to rearrangeColumns. The key names and prefix appear in both methods, so
 * a column renamed in one must be renamed in the other, or its stored layout is lost.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Point;

import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.TableBase;

public final class FieldInfoTable extends TableBase<FieldInfoTableModel> {

	private static final long serialVersionUID = -2132756512734302811L;

	/**
	 * The widths set here match the y values of the defaults in loadSettings, so a table with no
	 * saved settings looks the same before and after loading.
	 */
	public FieldInfoTable() {
		super(new FieldInfoTableModel());

		setColumnWidth(FieldInfoTableModel.COL_INDEX		,   40);
		setColumnWidth(FieldInfoTableModel.COL_MODIFIERS	,  200);
		setColumnWidth(FieldInfoTableModel.COL_DESCR_IDX	,   40);
		setColumnWidth(FieldInfoTableModel.COL_DESCRIPTOR	,  200);
		setColumnWidth(FieldInfoTableModel.COL_NAME_IDX		,   40);
		setColumnWidth(FieldInfoTableModel.COL_NAME			,  300);
		setColumnWidth(FieldInfoTableModel.COL_VALUE_IDX	,   40);
		setColumnWidth(FieldInfoTableModel.COL_VALUE		,  100);
	}

	/**
	 * Reads the stored layout for pKey and applies it; call it after construction, and call
	 * saveSettings with the same key to keep changes.
	 */
	public void loadSettings(final DialogPropertyRegistry pRegistry, final Class pKey) {
		// Model column order used as the base arrangement; listing it in COL_ constant order means
		// no column is moved by default.
		final int[] defaultArangement = new int[] { 
				FieldInfoTableModel.COL_INDEX,
				FieldInfoTableModel.COL_MODIFIERS, 
				FieldInfoTableModel.COL_DESCR_IDX,
				FieldInfoTableModel.COL_DESCRIPTOR,
				FieldInfoTableModel.COL_NAME_IDX,
				FieldInfoTableModel.COL_NAME, 
				FieldInfoTableModel.COL_VALUE_IDX,
				FieldInfoTableModel.COL_VALUE, };

		final String prefix = "FieldInfoTable.";

		// Each default Point is (model index as view position, width), so with nothing stored
		// every column keeps its own place, for example NameColumn defaults to position 5 with
		// width 300.
		final Point[] defaultColumnWidths = new Point[] { 
				pRegistry.getPosition(pKey, prefix + "IndexColumn"         , new Point(FieldInfoTableModel.COL_INDEX,     40)),
				pRegistry.getPosition(pKey, prefix + "ModifiersColumn"     , new Point(FieldInfoTableModel.COL_MODIFIERS,200)),
				pRegistry.getPosition(pKey, prefix + "DescrIndexColumn"    , new Point(FieldInfoTableModel.COL_DESCR_IDX,40)),
				pRegistry.getPosition(pKey, prefix + "DescriptorColumn"    , new Point(FieldInfoTableModel.COL_DESCRIPTOR,200)),
				pRegistry.getPosition(pKey, prefix + "NameIndexColumn"     , new Point(FieldInfoTableModel.COL_NAME_IDX,40)),
				pRegistry.getPosition(pKey, prefix + "NameColumn"          , new Point(FieldInfoTableModel.COL_NAME,300)),
				pRegistry.getPosition(pKey, prefix + "ValueIndexColumn"    , new Point(FieldInfoTableModel.COL_VALUE_IDX,40)),
				pRegistry.getPosition(pKey, prefix + "ValueColumn"         , new Point(FieldInfoTableModel.COL_VALUE,100)),
		};

		rearrangeColumns(defaultArangement, defaultColumnWidths);
	}

	/**
	 * Stores where each column sits now and how wide it is, so a user who dragged the name column
	 * to the front and widened it to 350 would store NameColumn as (0, 350).
	 */
	public void saveSettings(final DialogPropertyRegistry pRegistry, final Class pKey) {
		final TableColumn indexCol	= getColumn(FieldInfoTableModel.COL_INDEX);
		final TableColumn modifiersCol = getColumn(FieldInfoTableModel.COL_MODIFIERS);
		final TableColumn descrIndexCol	= getColumn(FieldInfoTableModel.COL_DESCR_IDX);
		final TableColumn descriptorCol = getColumn(FieldInfoTableModel.COL_DESCRIPTOR);
		final TableColumn nameIndexCol = getColumn(FieldInfoTableModel.COL_NAME_IDX);
		final TableColumn nameCol	= getColumn(FieldInfoTableModel.COL_NAME);
		final TableColumn valueIndexCol	= getColumn(FieldInfoTableModel.COL_VALUE_IDX);
		final TableColumn valueCol	= getColumn(FieldInfoTableModel.COL_VALUE);

		final String prefix = "FieldInfoTable.";

		// convertColumnIndexToView turns the model index into the current on-screen position,
		// which is what loadSettings reads back as the x of each Point.
		pRegistry.setPosition(pKey, prefix + "IndexColumn"		, new Point(convertColumnIndexToView(indexCol.getModelIndex()), indexCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "ModifiersColumn"	, new Point(convertColumnIndexToView(modifiersCol.getModelIndex()), modifiersCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "DescrIndexColumn"	, new Point(convertColumnIndexToView(descrIndexCol.getModelIndex()), descrIndexCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "DescriptorColumn"	, new Point(convertColumnIndexToView(descriptorCol.getModelIndex()), descriptorCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "NameIndexColumn"	, new Point(convertColumnIndexToView(nameIndexCol.getModelIndex()), nameIndexCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "NameColumn"		, new Point(convertColumnIndexToView(nameCol.getModelIndex()), nameCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "ValueIndexColumn"	, new Point(convertColumnIndexToView(valueIndexCol.getModelIndex()), valueIndexCol.getWidth()));
		pRegistry.setPosition(pKey, prefix + "ValueColumn"		, new Point(convertColumnIndexToView(valueCol.getModelIndex()), valueCol.getWidth()));
	}
}
