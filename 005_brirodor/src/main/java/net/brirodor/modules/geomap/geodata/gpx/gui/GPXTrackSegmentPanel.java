/*
 * Stacks a display-settings panel above a statistics panel for one GPX track segment. Loading
 * fills both panels, but saving writes back only through the display panel, because the statistics
 * panel has no save method and is read-only.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;

import javax.swing.Box;

import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrackSegment;

public class GPXTrackSegmentPanel extends JResourcePanel {
	private static final long serialVersionUID = 5795882074835745049L;

	private final GPXItemDisplayPanel mDisplayPanel;
	private final GPXStatisticsPanel mStatisticsPanel;

	public GPXTrackSegmentPanel() {
		mDisplayPanel = new GPXItemDisplayPanel();
		mStatisticsPanel = new GPXStatisticsPanel();

		Box sp = Box.createVerticalBox();
		sp.add(mDisplayPanel);
		sp.add(mStatisticsPanel);

		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
	}

	/**
	 * Handing the segment to the statistics panel, whose loadDataFromItem takes a GPXTrace, relies
	 * on GPXTrackSegment being assignable to GPXTrace.
	 */
	public final void loadDataFromItem(GPXTrackSegment pTrackSegment) {
		mDisplayPanel.loadDataFromItem(pTrackSegment);
		mStatisticsPanel.loadDataFromItem(pTrackSegment);
	}

	public final void saveDataIntoItem(GPXTrackSegment pTrackSegment) {
		mDisplayPanel.saveDataIntoItem(pTrackSegment);
	}
}
