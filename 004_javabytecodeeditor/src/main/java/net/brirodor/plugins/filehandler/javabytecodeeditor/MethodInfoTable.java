/*
 * Displays a list of methods with set starting widths and keeps each column's order and width per
 * caller in a DialogPropertyRegistry. Each column is stored as a Point whose x is its view
 * position and whose y is its width, under a key that shares the "MethodInfoTable." prefix.
 * loadSettings reads these entries and saveSettings writes them, so both must use the same keys.
 */
package net.brirodor.plugins.filehandler.javabytecodeeditor;

import java.awt.Point;

import javax.swing.table.TableColumn;

import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.TableBase;

public final class MethodInfoTable extends TableBase<MethodInfoTableModel>
{	
	private static final long serialVersionUID = 5928612362819514546L;

	public MethodInfoTable()
	{
		super(new MethodInfoTableModel());
		// These widths match the defaults in loadSettings, for example 40 for the index columns
		// and 350 for the descriptor.
		setColumnWidth(MethodInfoTableModel.COL_INDEX, 40);
		setColumnWidth(MethodInfoTableModel.COL_MODIFIERS, 150);
		setColumnWidth(MethodInfoTableModel.COL_NAME_IDX, 40);
		setColumnWidth(MethodInfoTableModel.COL_NAME, 250);
		setColumnWidth(MethodInfoTableModel.COL_DESCR_IDX, 40);
		setColumnWidth(MethodInfoTableModel.COL_DESCRIPTOR, 350);
	}
	
	public void loadSettings(final DialogPropertyRegistry pRegistry, final Class<?> pCaller)
	{
		// Read column order and widths from registry
		final int[] sort = new int[] {MethodInfoTableModel.COL_INDEX, MethodInfoTableModel.COL_MODIFIERS,
			MethodInfoTableModel.COL_NAME_IDX, MethodInfoTableModel.COL_NAME, MethodInfoTableModel.COL_DESCR_IDX,
			MethodInfoTableModel.COL_DESCRIPTOR};
		final String prefix = "MethodInfoTable.";
		// A default Point(i, w) puts column i at view position i with width w, and is used when
		// the registry has no entry for that key.
		final Point[] positions = new Point[] {
				pRegistry.getPosition(pCaller, prefix + "IndexColumn", new Point(0, 40)),
				pRegistry.getPosition(pCaller, prefix + "ModifiersColumn", new Point(1, 150)),
				pRegistry.getPosition(pCaller, prefix + "NameIndexColumn", new Point(2, 40)),
				pRegistry.getPosition(pCaller, prefix + "NameColumn", new Point(3, 250)),
				pRegistry.getPosition(pCaller, prefix + "DescrIndexColumn", new Point(4, 40)),
				pRegistry.getPosition(pCaller, prefix + "DescriptorColumn", new Point(5, 350))
		};
		rearrangeColumns(sort, positions);
	}
	public void saveSettings(final DialogPropertyRegistry pRegistry, final Class<?> pCaller)
	{
		// Remember column widths and positions
		final TableColumn indexCol = getColumn(MethodInfoTableModel.COL_INDEX);
		final TableColumn modifiersCol = getColumn(MethodInfoTableModel.COL_MODIFIERS);
		final TableColumn nameIndexCol = getColumn(MethodInfoTableModel.COL_NAME_IDX);
		final TableColumn nameCol = getColumn(MethodInfoTableModel.COL_NAME);
		final TableColumn descrIndexCol = getColumn(MethodInfoTableModel.COL_DESCR_IDX);
		final TableColumn descriptorCol = getColumn(MethodInfoTableModel.COL_DESCRIPTOR);
		final String prefix = "MethodInfoTable.";
		// convertColumnIndexToView records where the user moved the column: if the name column was
		// dragged to the front, NameColumn is saved as (0, its width).
		pRegistry.setPosition(pCaller, prefix + "IndexColumn", new Point(
				convertColumnIndexToView(indexCol.getModelIndex()), indexCol.getWidth()));
		pRegistry.setPosition(pCaller, prefix + "ModifiersColumn", new Point(
				convertColumnIndexToView(modifiersCol.getModelIndex()), modifiersCol.getWidth()));
		pRegistry.setPosition(pCaller, prefix + "NameIndexColumn", new Point(
				convertColumnIndexToView(nameIndexCol.getModelIndex()), nameIndexCol.getWidth()));
		pRegistry.setPosition(pCaller, prefix + "NameColumn", new Point(
				convertColumnIndexToView(nameCol.getModelIndex()), nameCol.getWidth()));
		pRegistry.setPosition(pCaller, prefix + "DescrIndexColumn", new Point(
				convertColumnIndexToView(descrIndexCol.getModelIndex()), descrIndexCol.getWidth()));
		pRegistry.setPosition(pCaller, prefix + "DescriptorColumn", new Point(
				convertColumnIndexToView(descriptorCol.getModelIndex()), descriptorCol.getWidth()));
	}
}
