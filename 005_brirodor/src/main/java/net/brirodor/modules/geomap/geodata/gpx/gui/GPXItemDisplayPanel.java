package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JColorEdit;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXExtensibleItem;

/**
 * Panel for editing display data of the current GPX.
 */
public class GPXItemDisplayPanel
extends JResourcePanel {

	private static final long serialVersionUID = 5205987113771086187L;

	//===== Fields =============================================================

	/** The color button. */
	private final JColorEdit mColor;
	
	//===== Creation and Initialization ========================================
	
	/**
	 * Creates the display panel.
	 */
	public GPXItemDisplayPanel() {
		super();

		// create components
		this.mColor = new JColorEdit(true);
		// Labels and fields are paired by index, so both arrays must keep the same length and
		// order.
		final JLabel[] fLabels = new JLabel[] {
				this.createUnregisteredResourceLabel("color")
		};
		final Component[] fFields = new Component[] {
				this.mColor
		};

		// initialize labels
		for (int i = 0; i < fLabels.length; i++) {
			fLabels[i].setLabelFor(fFields[i]);
		}
		
		// layout components
		GridLayoutTool.layoutGridPanel(this, fLabels, fFields, false);

		// initialize other things
		this.setBorder(new TitledBorder(this.getString("border_title")));
		return;
	}
	
	//===== Functionality ======================================================

	/**
	 * Updates data from the GPX item.
	 * 
	 * @param pItem the GPX item to edit.
	 */
	public final void loadDataFromItem(GPXExtensibleItem pItem) {
		// Repaints right away so the button shows the loaded color.
		this.mColor.setColor(pItem.getColor());
		this.mColor.repaint();
		return;
	}

	/**
	 * Updates data into the GPX item.
	 * 
	 * @param pItem the GPX item to edit.
	 */
	public final void saveDataIntoItem(GPXExtensibleItem pItem) {
		// Writes the edited color straight into the item, which may be null if the editor allows
		// clearing.
		pItem.setColor(this.mColor.getColor());
		return;
	}
	
	//==========================================================================
}
