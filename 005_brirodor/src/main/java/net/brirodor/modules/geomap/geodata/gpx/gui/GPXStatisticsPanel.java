/*
 * Shows read-only statistics of a GPX trace as a titled grid of label and text-field pairs.
 * loadDataFromItem asks the trace for its statistics and passes them to loadData, which formats
 * each value into its field; a null trace or null statistics clears the fields through reset
 * instead. The mbHasData flag is set by loadData, and reset returns early until it has been set,
 * so clearing is skipped while the panel has never shown values. The static format helpers turn
 * missing, zero or NaN values into "-", and String.format uses the default locale, so the decimal
 * separator may be a comma.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Cursor;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXStatistics;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrace;
import net.brirodor.util.DateTool;
import net.brirodor.util.TimeInterval;

public class GPXStatisticsPanel extends JResourcePanel {
	private static final long serialVersionUID = -6954870782883947605L;

	private final JTextField mWayPointCount = new JTextField();
	private final JTextField mFlatLength = new JTextField();
	private final JTextField mHeightLength = new JTextField();
	private final JTextField mStartTime = new JTextField();
	private final JTextField mEndTime = new JTextField();
	private final JTextField mDuration = new JTextField();
	private final JTextField mMinSpeed = new JTextField();
	private final JTextField mMaxSpeed = new JTextField();
	private final JTextField mAvgSpeed = new JTextField();
	private final JTextField mMinElevation = new JTextField();
	private final JTextField mMaxElevation = new JTextField();
	private final JTextField mAscent = new JTextField();
	private final JTextField mDescent = new JTextField();

	/**
	 * Set by the first non-null loadData and not cleared again by reset, so after one load every
	 * later reset clears all fields.
	 */
	private boolean mbHasData;

	public GPXStatisticsPanel() {
		// Labels and fields are paired by index in the loop below and in the grid layout, so both
		// arrays must keep the same length and order.
		JLabel[] labels = {
			createUnregisteredResourceLabel("waypoints"),
			createUnregisteredResourceLabel("length_flat"),
			createUnregisteredResourceLabel("length_height"),
			createUnregisteredResourceLabel("start_time"),
			createUnregisteredResourceLabel("end_time"),
			createUnregisteredResourceLabel("duration"),
			createUnregisteredResourceLabel("min_speed"),
			createUnregisteredResourceLabel("max_speed"),
			createUnregisteredResourceLabel("avg_speed"),
			createUnregisteredResourceLabel("min_elevation"),
			createUnregisteredResourceLabel("max_elevation"),
			createUnregisteredResourceLabel("ascent"),
			createUnregisteredResourceLabel("descent")
		};
		JTextField[] fields = {
			mWayPointCount,
			mFlatLength,
			mHeightLength,
			mStartTime,
			mEndTime,
			mDuration,
			mMinSpeed,
			mMaxSpeed,
			mAvgSpeed,
			mMinElevation,
			mMaxElevation,
			mAscent,
			mDescent
		};

		// The fields are made read-only but keep the text cursor, which suggests their text can
		// still be selected.
		Cursor proposedCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
		for(int i=0; i<labels.length; i++) {
			labels[i].setLabelFor(fields[i]);
			fields[i].setEditable(false);
			fields[i].setCursor(proposedCursor);
		}

		GridLayoutTool.layoutGridPanel(this, labels, fields, false);
		setBorder(new TitledBorder(getString("border_title")));
	}

	public final void loadDataFromItem(GPXTrace pItem) {
		loadData(pItem==null ? null : pItem.collectStatistics());
	}

	public final void loadData(GPXStatistics pStatistics) {
		if(pStatistics==null) {
			reset();
		} else {
			mbHasData = true;
			Date startTime = pStatistics.getStartTime();
			Date endTime = pStatistics.getEndTime();
			long durationMillis = pStatistics.getDurationMillis();
			// durations longer than one day also show the day count
			String durationPattern = (durationMillis<=86400000L) ? "HH:mm:ss" : "d - HH:mm:ss";
			setFieldText(mWayPointCount, String.format("%1$d", pStatistics.getWayPointCount()));
			setFieldText(mFlatLength, formatLength(pStatistics.getFlatLength()));
			setFieldText(mHeightLength, formatLength(pStatistics.getHeightLength()));
			setFieldText(mStartTime, (startTime==null) ? "-" : DateTool.format("yyyy-MM-dd HH:mm:ss", startTime.getTime()));
			setFieldText(mEndTime, (endTime==null) ? "-" : DateTool.format("yyyy-MM-dd HH:mm:ss", endTime.getTime()));
			// A zero duration shows "-" rather than a formatted time. Exactly 86400000 ms, which
			// is 24 hours, still uses the pattern without the day count.
			setFieldText(mDuration, (durationMillis==0) ? "-" : TimeInterval.formatDuration(durationMillis, durationPattern));
			setFieldText(mMinSpeed, formatSpeed(pStatistics.getMinimumSpeed()));
			setFieldText(mMaxSpeed, formatSpeed(pStatistics.getMaximumSpeed()));
			setFieldText(mAvgSpeed, formatSpeed(pStatistics.getAverageSpeed()));
			setFieldText(mMinElevation, formatElevation(pStatistics.getMinimumElevation()));
			setFieldText(mMaxElevation, formatElevation(pStatistics.getMaximumElevation()));
			setFieldText(mAscent, formatElevation(pStatistics.getAscent()));
			setFieldText(mDescent, formatElevation(pStatistics.getDescent()));
		}
	}

	/**
	 * Sets every field to null text, which leaves it empty.
	 */
	public final void reset() {
		if(!mbHasData) {
			return;
		}

		String strClear = null;
		setFieldText(mWayPointCount, strClear);
		setFieldText(mFlatLength, strClear);
		setFieldText(mHeightLength, strClear);
		setFieldText(mStartTime, strClear);
		setFieldText(mEndTime, strClear);
		setFieldText(mDuration, strClear);
		setFieldText(mMinSpeed, strClear);
		setFieldText(mMaxSpeed, strClear);
		setFieldText(mAvgSpeed, strClear);
		setFieldText(mMinElevation, strClear);
		setFieldText(mMaxElevation, strClear);
		setFieldText(mAscent, strClear);
		setFieldText(mDescent, strClear);
	}

	/**
	 * Moving the caret to 0 makes a value wider than the field show from its start. On an empty
	 * field, position 0 is still valid.
	 */
	private static void setFieldText(JTextField pField, String pText) {
		pField.setText(pText);
		pField.setCaretPosition(0);
	}

	private static String formatSpeed(double pSpeedKmPerHour) {
		// Zero, negative or NaN speeds show "-". Values under 1 get two decimals and the rest get
		// one: 0.5 gives "0.50 km/h", and 12.34 gives "12.3 km/h".
		return ((pSpeedKmPerHour<=0) || Double.isNaN(pSpeedKmPerHour)) ? "-"	: String.format((pSpeedKmPerHour<1.0) ? "%1.2f km/h" : "%1.1f km/h", pSpeedKmPerHour);
	}

	/**
	 * Public so other code can reuse it. Zero, negative or NaN lengths show "-". Under 1 km the
	 * value stays in meters with one decimal; above that, fewer decimals are used as the
	 * kilometers grow. For example, 850 gives "850.0 m", 2500 gives "2.500 km", 42195 gives "42.20
	 * km" and 150000 gives "150.0 km".
	 */
	public static String formatLength(double pLengthMeters) {
		if((pLengthMeters<=0) || Double.isNaN(pLengthMeters)) {
			return "-";
		} else {
			String pattern;
			double len;
			double kilometer = pLengthMeters/1000.0;
			if(kilometer<1.0) {
				len = pLengthMeters;
				pattern = "%1.1f m";
			} else {
				len = kilometer;
				if(kilometer<10.0) {
					pattern = "%1.3f km";
				} else if(kilometer<100.0) {
					pattern = "%1.2f km";
				} else {
					pattern = "%1.1f km";
				}
			}
			return String.format(pattern, len);
		}
	}

	/**
	 * Only exactly 0 or NaN shows "-", so negative elevations are kept. Any value below 1,
	 * negatives included, gets two decimals: -12.3 gives "-12.30 m", 0.5 gives "0.50 m" and 432.16
	 * gives "432.2 m".
	 */
	private static String formatElevation(double pElevation) {
		return ((pElevation==0) || Double.isNaN(pElevation)) ? "-" : String.format((pElevation<1.0) ? "%1.2f m" : "%1.1f m", pElevation);
	}
}
