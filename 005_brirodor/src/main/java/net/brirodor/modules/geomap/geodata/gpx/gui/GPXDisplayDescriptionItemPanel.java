/*
 * Stacks three child panels in a vertical box and forwards load and save calls to each of them.
 * Loading hands the same item to all three panels, while saving writes back only from the
 * description and display panels, so the statistics panel is never asked to save.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.Box;

import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXDescriptionItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrace;

/**
 * Stacks the description, display and statistics panels of a GPX item
 * vertically.
 */
public class GPXDisplayDescriptionItemPanel extends JResourcePanel
	{
	private static final long serialVersionUID = 5551764939749924960L;
	
	private final GPXDescriptionItemPanel infoPanel = new GPXDescriptionItemPanel();
	private final GPXItemDisplayPanel displayPanel = new GPXItemDisplayPanel();
	private final GPXStatisticsPanel statisticsPanel = new GPXStatisticsPanel();
	
	public GPXDisplayDescriptionItemPanel()
		{
		Box box = Box.createVerticalBox();
			box.add(this.infoPanel);
			box.add(this.displayPanel);
			box.add(this.statisticsPanel);
		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
		}
	
	public final void loadDataFromItem(GPXDescriptionItem item)
		{
		this.infoPanel.loadDataFromItem(item);
		this.displayPanel.loadDataFromItem(item);
		// The cast throws ClassCastException unless the item is a GPXTrace, so only traces can be
		// loaded here.
		this.statisticsPanel.loadDataFromItem((GPXTrace)item);
		}
	
	public final void saveDataIntoItem(GPXDescriptionItem item)
		{
		this.infoPanel.saveDataIntoItem(item);
		this.displayPanel.saveDataIntoItem(item);
		}
	}
