/*
 * Edits one GPX waypoint: its location, elevation, time and geoid height, plus the description and
 * display sub-panels, all stacked vertically. loadDataFromItem copies the waypoint into the
 * widgets, and saveDataIntoItem writes them back, changing only values that differ and delegating
 * the other parts to the sub-panels. Missing values use sentinels: the epoch date means no time,
 * and an elevation or geoid height of 0 is saved as null.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.DateEditor;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.GeoLocationPanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;
import net.brirodor.util.EqualTool;

public class GPXWayPointPanel extends JResourcePanel {
	private static final long serialVersionUID = -4428959655380020359L;
	/**
	 * This is the bound, in both directions, for the elevation and geoid height spinners.
	 */
	private static final double MAX_ELEVATION_ABS = 50000;

	private final GeoLocationPanel mGeoPanel;

	private final JSpinner mElevation;
	private final JSpinner mTime;
	private final JSpinner mGeoidHeight;

	private final GPXDescriptionItemPanel mInfoPanel;
	private final GPXItemDisplayPanel mDisplayPanel;

	public GPXWayPointPanel() {
		mGeoPanel = new GeoLocationPanel();

		mElevation = new JSpinner(new SpinnerNumberModel(-1, -MAX_ELEVATION_ABS, MAX_ELEVATION_ABS, 1.0));
		// The date model has no lower or upper limit and steps by seconds; loadDataFromItem
		// replaces the starting date.
		mTime = new JSpinner(new SpinnerDateModel(new Date(-1), null, null, Calendar.SECOND));
		mGeoidHeight = new JSpinner(new SpinnerNumberModel(-1, -MAX_ELEVATION_ABS, MAX_ELEVATION_ABS, 1.0));

		JButton nowButton = new JButton(getString("now_btn"));
		nowButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pActionEvent) {
				mTime.setValue(new Date());
			}
		});
		JButton clearButton = new JButton(getString("clear_btn"));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent pActionEvent) {
				// the epoch date stands for "no time"
				mTime.setValue(new Date(0L));
			}
		});

		Box bp = Box.createHorizontalBox();
		bp.add(nowButton);
		bp.add(clearButton);

		mInfoPanel = new GPXDescriptionItemPanel();
		mDisplayPanel = new GPXItemDisplayPanel();

		// Showing at least 2 and up to 12 fraction digits keeps precise elevations from being
		// rounded in the editor.
		NumberEditor numEdit = (NumberEditor)mElevation.getEditor();
		numEdit.getFormat().setMinimumFractionDigits(2);
		numEdit.getFormat().setMaximumFractionDigits(12);

		DateEditor dateEdit = (DateEditor)mTime.getEditor();
		dateEdit.getFormat().applyPattern("yyyy-MM-dd HH:mm:ss");

		numEdit = (NumberEditor)mGeoidHeight.getEditor();
		numEdit.getFormat().setMinimumFractionDigits(2);
		numEdit.getFormat().setMaximumFractionDigits(12);

		// The empty label keeps the button row aligned in the grid. Labels and components are
		// paired by index, so both arrays must stay in step.
		JLabel[] labels = {
			createUnregisteredResourceLabel("elevation"),
			createUnregisteredResourceLabel("time"),
			new JLabel(""),
			createUnregisteredResourceLabel("geoid_height")
		};
		Component[] comps = {
			mElevation,
			mTime,
			bp,
			mGeoidHeight
		};
	
		for(int nI=0; nI<labels.length; nI++) {
			labels[nI].setLabelFor(comps[nI]);
		}
		JPanel positionPanel = GridLayoutTool.createGridPanel(labels, comps, false);
		positionPanel.setBorder(new TitledBorder(getString("border_title")));

		Box sp = Box.createVerticalBox();
		sp.add(mGeoPanel);
		sp.add(positionPanel);
		sp.add(mInfoPanel);
		sp.add(mDisplayPanel);

		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);
	}

	/**
	 * The waypoint must not be null, since its getters are called directly. A null time is shown
	 * as the epoch date, the same value the clear button sets.
	 */
	public final void loadDataFromItem(GPXWayPoint pWayPoint) {
		mGeoPanel.setLongitude(pWayPoint.getLongitude());
		mGeoPanel.setLatitude(pWayPoint.getLatitude());
		mElevation.setValue(pWayPoint.getElevation());
		Date d = pWayPoint.getTime();
		if(d==null) {
			d = new Date(0);
		}
		mTime.setValue(d);		
		mGeoidHeight.setValue(pWayPoint.getGeoidHeight());
		mInfoPanel.loadDataFromItem(pWayPoint);
		mDisplayPanel.loadDataFromItem(pWayPoint);
	}

	public final void saveDataIntoItem(GPXWayPoint pWayPoint) {
		pWayPoint.setLocation(mGeoPanel.getCoordinates());

		// A value equal to the current elevation leaves the waypoint untouched. A changed value of
		// 0 clears the elevation to null, and any other value is stored; for example, spinner 0
		// with a stored 12.5 calls setElevation(null).
		Number numObj = (Number)mElevation.getValue();
		if(numObj!=null) {
			double newEle = numObj.doubleValue();
			if(pWayPoint.getElevation()!=newEle) {
				if(newEle==0) {
					pWayPoint.setElevation(null);
				} else {
					pWayPoint.setElevation(newEle);
				}
			}
		}

		Date newDate = (Date)mTime.getValue();
		// A changed date at the epoch is saved as null, matching the mapping used in
		// loadDataFromItem and by the clear button.
		if((newDate!=null) && !EqualTool.equals(newDate, pWayPoint.getTime())) {
			pWayPoint.setTime((newDate.getTime()==0) ? null : newDate);
		}

		// Geoid height follows the same rule as elevation: unchanged values are skipped, and a
		// changed 0 becomes null.
		numObj = (Number)mGeoidHeight.getValue();
		if(numObj!=null) {
			double newGeo = numObj.doubleValue();
			if(pWayPoint.getGeoidHeight()!=newGeo) {
				if(newGeo==0) {
					pWayPoint.setGeoidHeight(null);
				} else {
					pWayPoint.setGeoidHeight(newGeo);
				}
			}
		}

		mInfoPanel.saveDataIntoItem(pWayPoint);
		mDisplayPanel.saveDataIntoItem(pWayPoint);
	}
}
