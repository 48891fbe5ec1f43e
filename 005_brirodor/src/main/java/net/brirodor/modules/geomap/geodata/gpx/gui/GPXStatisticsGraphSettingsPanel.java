package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JColorEdit;

/**
 * The GPX statistics graph settings class defines the controls for configurating the graph.
 */
public class GPXStatisticsGraphSettingsPanel extends GPXSettingsPanelBase {
	// ==================================================================
	// Constants
	// ==================================================================
	private static final long serialVersionUID = -2544576860024684775L;

	// ==================================================================
	// Fields
	// ==================================================================
	private final JSpinner mMovingAverageSize = createSpinner("movingAverageSize", 1, 1, 32);
	/**
	 * The spinners take an initial value, a minimum and a maximum. These must match the defaults
	 * and the valueInRange bounds in GPXStatisticsGraphSettings, so that any stored value can be
	 * displayed.
	 */
	private final JSpinner mLineThickness = createSpinner("lineThickness", 1, 1, 4);
	private final JSpinner mTransparency = createSpinner("transparency", 50, 10, 90);
	private final JSpinner mAxisGap = createSpinner("axisGap", 4, 0, 32);
	private final JCheckBox mFillArea = createCheckBox("fillArea", getString("fill_area"));
	private final JCheckBox mPreferTimeAxis = createCheckBox("preferTimeAxis", getString("prefer_time_axis"));
	private final JCheckBox mAltitudeFromZero = createCheckBox("altitudeFromZero", getString("altitude_from_zero"));
	private final JCheckBox mTraceMouse = createCheckBox("traceMouse", getString("trace_mouse"));
	private final JCheckBox mDisplayAxisLabels = createCheckBox("displayAxisLabels", getString("display_axis_labels"));
	private final JCheckBox mDisplayDistance = createCheckBox("displayDistance", getString("display_distance"));
	private final JCheckBox mDisplaySlope = createCheckBox("displaySlope", getString("display_slope"));
	private final JCheckBox mDisplaySpeed = createCheckBox("displaySpeed", getString("display_speed"));
	private final JSpinner mSlopeCap = createSpinner("slopeCap", 40, 10, 200);
	private final JSpinner mSpeedCap = createSpinner("speedCap", 120, 10, 400);
	/**
	 * The background, font and grid editors are created with true, while the profile color editors
	 * below are created with false.
	 */
	private final JColorEdit mInnerBackground = createColorEdit("innerBackground", true);
	private final JColorEdit mOuterBackground = createColorEdit("outerBackground", true);
	private final JColorEdit mFontColor = createColorEdit("fontColor", true);
	private final JColorEdit mGridColor = createColorEdit("gridColor", true);
	private final JColorEdit mAltitudeColor;
	private final JColorEdit mDistanceColor = createColorEdit("distanceColor", false);
	private final JColorEdit mSlopeColor;
	private final JColorEdit mSpeedColor;

	// ==================================================================
	// Constructors
	// ==================================================================
	/**
	 * Initializes the class.
	 */
	public GPXStatisticsGraphSettingsPanel() {
		// These three editors are created in the constructor instead of at their field
		// declarations. They still receive the same false argument as the distance editor.
		mAltitudeColor = createColorEdit("altitudeColor", false);
		mSlopeColor = createColorEdit("slopeColor", false);
		mSpeedColor = createColorEdit("speedColor", false);

		// Label requiring further configuration
		{
			// These labels are created unregistered, and setLabelFor below attaches them to their
			// controls.
			JLabel[] labels = {

					createUnregisteredResourceLabel("moving_average"), createUnregisteredResourceLabel("line_thickness"),
					createUnregisteredResourceLabel("transparency"), createUnregisteredResourceLabel("axis_gap"),
					createUnregisteredResourceLabel("slope_cap"), createUnregisteredResourceLabel("speed_cap"),

					createUnregisteredResourceLabel("inner_background"), createUnregisteredResourceLabel("outer_background"),
					createUnregisteredResourceLabel("font_color"), createUnregisteredResourceLabel("grid_color"),
					createUnregisteredResourceLabel("altitude_color"), createUnregisteredResourceLabel("distance_color"),
					createUnregisteredResourceLabel("slope_color"), createUnregisteredResourceLabel("speed_color") };

			// This array is positional. Entry i must be the control for labels[i]: the first six
			// are graph values and the last eight are colors. Reordering one array without the
			// other attaches labels to the wrong controls.
			Component[] components = { mMovingAverageSize, mLineThickness, mTransparency, mAxisGap, mSlopeCap, mSpeedCap,

			mInnerBackground, mOuterBackground, mFontColor, mGridColor, mAltitudeColor, mDistanceColor, mSlopeColor, mSpeedColor };

			// The loop assumes both arrays have the same length of 14. A shorter components array
			// would throw ArrayIndexOutOfBoundsException.
			for(int i = 0; i < labels.length; i++) {
				labels[i].setLabelFor(components[i]);
			}

			// Indices 0..5 form the graph group, which pairs each label with its control from the
			// same index.
			JPanel panelGraph = GridLayoutTool.createGridPanel(
					new Component[] { labels[0], labels[1], labels[2], labels[3], labels[4], labels[5] },
					new Component[] { components[0], components[1], components[2], components[3], components[4], components[5] }, false);

			panelGraph.setBorder(new TitledBorder(getString("group_graph")));

			// Indices 6..13 form the color group. Adding a control means extending both arrays and
			// these index lists.
			JPanel panelColors = GridLayoutTool.createGridPanel(
					new Component[] { labels[6], labels[7], labels[8], labels[9], labels[10], labels[11], labels[12], labels[13] },
					new Component[] { components[6], components[7], components[8], components[9], components[10], components[11], components[12],
							components[13] }, false);

			panelColors.setBorder(new TitledBorder(getString("group_colors")));

			// The check boxes have no labels of their own, so they are stacked here outside the
			// label grid.
			Box vbox = Box.createVerticalBox();
			vbox.add(mFillArea);
			vbox.add(mPreferTimeAxis);
			vbox.add(mAltitudeFromZero);
			vbox.add(mTraceMouse);
			vbox.add(mDisplayAxisLabels);
			vbox.add(mDisplayDistance);
			vbox.add(mDisplaySlope);
			vbox.add(mDisplaySpeed);

			// The horizontal glue pushes the check box column to the left within the titled
			// options border.
			Box hbox = Box.createHorizontalBox();
			hbox.add(vbox);
			hbox.add(Box.createHorizontalGlue());
			hbox.setBorder(new TitledBorder(getString("group_options")));

			// The vbox variable is reused for the outer stack: graph group on top, options in the
			// middle, colors at the bottom.
			vbox = Box.createVerticalBox();
			vbox.add(panelGraph);
			vbox.add(hbox);
			vbox.add(panelColors);

			// The single stack is placed in the center, so it receives all of the panel's space.
			setLayout(new BorderLayout());
			add(vbox, BorderLayout.CENTER);
		}
	}

	// ==================================================================
	// Public methods
	// ==================================================================
	/**
	 * Gets the moving average size for display of the altitude profile.
	 * 
	 * @return Returns the size.
	 */
	public final int getMovingAverageSize() {
		// getValue returns an Object. Casting to Number and calling intValue accepts any numeric
		// model value.
		return ((Number) mMovingAverageSize.getValue()).intValue();
	}

	/**
	 * Sets the moving average size for display of the altitude profile. A smaller size shows a more accurate profile,
	 * possibly containing artifacts. A larger size shows a more abstract profile.
	 * 
	 * @param pnMovingAverageSize Specifies the size (1..32).
	 */
	public final void setMovingAverageSize(int pnMovingAverageSize) {
		// Values outside the spinner's range are not clamped here. How they are handled is left to
		// the spinner's model.
		mMovingAverageSize.setValue(pnMovingAverageSize);
	}

	/**
	 * Gets the line thickness (in pixels).
	 * 
	 * @return Returns the thickness.
	 */
	public final int getLineThickness() {
		return ((Number) mLineThickness.getValue()).intValue();
	}

	/**
	 * Sets the line thickness (in pixels).
	 * 
	 * @param pnLineThickness Specifies the thickness (1..4).
	 */
	public final void setLineThickness(int pnLineThickness) {
		mLineThickness.setValue(pnLineThickness);
	}

	/**
	 * Gets the graph transparency.
	 * 
	 * @return Returns the transparency (10..90).
	 */
	public final int getTransparency() {
		return ((Number) mTransparency.getValue()).intValue();
	}

	/**
	 * Sets the graph transparency.
	 * 
	 * @param pnTransparency Specifies the transparency (10..90).
	 */
	public final void setTransparency(int pnTransparency) {
		mTransparency.setValue(pnTransparency);
	}

	/**
	 * Gets the gap between the axis and the interior of the graph (in characters).
	 * 
	 * @return Returns the gap.
	 */
	public final int getAxisGap() {
		return ((Number) mAxisGap.getValue()).intValue();
	}

	/**
	 * Sets the gap between the axis and the interior of the graph (in characters).
	 * 
	 * @param pnAxisGap Specifies the gap (0..32).
	 */
	public final void setAxisGap(int pnAxisGap) {
		mAxisGap.setValue(pnAxisGap);
	}

	/**
	 * Indicates whether area curves are to be filled.
	 * 
	 * @return Returns <code>true</code> if the area is to be filled.
	 */
	public final boolean isFillArea() {
		return mFillArea.isSelected();
	}

	/**
	 * Determines whether area curves are to be filled.
	 * 
	 * @param pbFillArea Specifies whether the area is to be filled.
	 */
	public final void setFillArea(boolean pbFillArea) {
		mFillArea.setSelected(pbFillArea);
	}

	/**
	 * Indicates whether date/time axis shall be preferred.
	 * 
	 * @return Returns <code>true</code> if the time axis has precedence.
	 */
	public final boolean isPreferTimeAxis() {
		return mPreferTimeAxis.isSelected();
	}

	/**
	 * Determines whether date/time axis shall be preferred.
	 * 
	 * @param pbPreferTimeAxis Specifies whether a date/time axis shall be preferred.
	 */
	public final void setPreferTimeAxis(boolean pbPreferTimeAxis) {
		mPreferTimeAxis.setSelected(pbPreferTimeAxis);
	}

	/**
	 * Indicates whether the altitude profile is to be drawn even for zero altitude (instead of the minimum).
	 * 
	 * @return Returns <code>true</code> if the altitude displays zero.
	 */
	public final boolean isAltitudeFromZero() {
		return mAltitudeFromZero.isSelected();
	}

	/**
	 * Determines whether the altitude profile is to be drawn even for zero altitude (instead of the minimum).
	 * 
	 * @param pbAltitudeFromZero Specifies whether the altitude profile is to be drawn even for zero altitude.
	 */
	public final void setAltitudeFromZero(boolean pbAltitudeFromZero) {
		mAltitudeFromZero.setSelected(pbAltitudeFromZero);
	}

	/**
	 * Indicates whether the mouse pointer tracks its position in the graph.
	 * 
	 * @return Returns <code>true</code> if the mouse pointer is tracked.
	 */
	public final boolean isTraceMouse() {
		return mTraceMouse.isSelected();
	}

	/**
	 * Determines whether the mouse pointer shall track its position in the graph.
	 * 
	 * @param pbTraceMouse Specifies whether the mouse pointer shall be tracked.
	 */
	public final void setTraceMouse(boolean pbTraceMouse) {
		mTraceMouse.setSelected(pbTraceMouse);
	}

	/**
	 * Indicates whether axis labels are displayed.
	 * 
	 * @return Returns <code>true</code> if axis labels are to be displayed.
	 */
	public final boolean isDisplayAxisLabels() {
		return mDisplayAxisLabels.isSelected();
	}

	/**
	 * Determines whether axis labels shall be displayed.
	 * 
	 * @param pbDisplayAxisLabels Specifies whether axis labels shall be displayed.
	 */
	public final void setDisplayAxisLabels(boolean pbDisplayAxisLabels) {
		mDisplayAxisLabels.setSelected(pbDisplayAxisLabels);
	}

	/**
	 * Determines whether distances shall be displayed.
	 * 
	 * @return Returns <code>true</code> if distances are to be displayed.
	 */
	public final boolean isDisplayDistance() {
		return mDisplayDistance.isSelected();
	}

	/**
	 * Specifies whether distances shall be displayed.
	 * 
	 * @param pbDisplayDistance Specifies whether distances shall be displayed.
	 */
	public final void setDisplayDistance(boolean pbDisplayDistance) {
		mDisplayDistance.setSelected(pbDisplayDistance);
	}

	/**
	 * Determines whether slopes shall be displayed.
	 * 
	 * @return Returns <code>true</code> if slopes are to be displayed.
	 */
	public final boolean isDisplaySlope() {
		return mDisplaySlope.isSelected();
	}

	/**
	 * Specifies whether slopes shall be displayed.
	 * 
	 * @param pbDisplaySlope Specifies whether slopes shall be displayed.
	 */
	public final void setDisplaySlope(boolean pbDisplaySlope) {
		mDisplaySlope.setSelected(pbDisplaySlope);
	}

	/**
	 * Determines whether speed (velocity) shall be displayed.
	 * 
	 * @return Returns <code>true</code> if speeds are to be displayed.
	 */
	public final boolean isDisplaySpeed() {
		return mDisplaySpeed.isSelected();
	}

	/**
	 * Specifies whether speeds (velocities) shall be displayed.
	 * 
	 * @param pbDisplaySpeed Specifies whether speeds (velocities) shall be displayed.
	 */
	public final void setDisplaySpeed(boolean pbDisplaySpeed) {
		mDisplaySpeed.setSelected(pbDisplaySpeed);
	}

	/**
	 * Gets the highest slope (in percent).
	 * 
	 * @return Returns the slope cap.
	 */
	public final int getSlopeCap() {
		return ((Number) mSlopeCap.getValue()).intValue();
	}

	/**
	 * Specifies the highest slope (in percent).
	 * 
	 * @param pnSlopeCap Specifies the slope cap value (10..200).
	 */
	public final void setSlopeCap(int pnSlopeCap) {
		mSlopeCap.setValue(pnSlopeCap);
	}

	/**
	 * Gets the highest speed (velocity) (in kilometers per hour).
	 * 
	 * @return Returns the speed cap.
	 */
	public final int getSpeedCap() {
		return ((Number) mSpeedCap.getValue()).intValue();
	}

	/**
	 * Specifies the highest speed (in kilometers per hour).
	 * 
	 * @param pnSpeedCap Specifies the speed cap value (10..400).
	 */
	public final void setSpeedCap(int pnSpeedCap) {
		mSpeedCap.setValue(pnSpeedCap);
	}

	/**
	 * Gets the background color for the interior of the graph.
	 * 
	 * @return Returns the inner background color.
	 */
	public final Color getInnerBackground() {
		// May return null where the editor holds no color. The settings class treats null as "not
		// painted" for most colors.
		return mInnerBackground.getColor();
	}

	/**
	 * Sets the background color for the interior of the graph.
	 * 
	 * @param inner Specifies the inner background color.
	 */
	public final void setInnerBackground(Color inner) {
		mInnerBackground.setColor(inner);
	}

	/**
	 * Gets the background color for the exterior of the graph.
	 * 
	 * @return Returns the outer background color.
	 */
	public final Color getOuterBackground() {
		return mOuterBackground.getColor();
	}

	/**
	 * Sets the background color for the exterior of the graph.
	 * 
	 * @param pOuterBackground Specifies the outer background color. A <code>null</code> value indicates that no outer
	 * background is to be painted.
	 */
	public final void setOuterBackground(Color pOuterBackground) {
		mOuterBackground.setColor(pOuterBackground);
	}

	/**
	 * Gets the font color for the interior of the graph.
	 * 
	 * @return Returns the font color.
	 */
	public final Color getFontColor() {
		return mFontColor.getColor();
	}

	/**
	 * Sets the font color for the interior of the graph.
	 * 
	 * @param pFontColor Specifies the font color.
	 */
	public final void setFontColor(Color pFontColor) {
		mFontColor.setColor(pFontColor);
	}

	/**
	 * Gets the color to use for the grid.
	 * 
	 * @return Returns the grid color.
	 */
	public final Color getGridColor() {
		return mGridColor.getColor();
	}

	/**
	 * Sets the color to use for the grid.
	 * 
	 * @param pGridColor Specifies the grid color. A <code>null</code> value denotes the absence of the grid.
	 */
	public final void setGridColor(Color pGridColor) {
		mGridColor.setColor(pGridColor);
	}

	/**
	 * Gets the color to use for the altitude profile.
	 * 
	 * @return Returns the altitude color.
	 */
	public final Color getAltitudeColor() {
		return mAltitudeColor.getColor();
	}

	/**
	 * Sets the color to use for the altitude profile.
	 * 
	 * @param pAltitudeColor Specifies the altitude color. A <code>null</code> value denotes the absence of an altitude
	 * profile.
	 */
	public final void setAltitudeColor(Color pAltitudeColor) {
		mAltitudeColor.setColor(pAltitudeColor);
	}

	/**
	 * Gets the color to use for the distance profile.
	 * 
	 * @return Returns the distance color.
	 */
	public final Color getDistanceColor() {
		return mDistanceColor.getColor();
	}

	/**
	 * Sets the color to use for the distance profile.
	 * 
	 * @param pDistanceColor Specifies the distance color. A <code>null</code> value denotes the absence of a distance
	 * profile.
	 */
	public final void setDistanceColor(Color pDistanceColor) {
		mDistanceColor.setColor(pDistanceColor);
	}

	/**
	 * Gets the color to use for the slope profile.
	 * 
	 * @return Returns the slope color.
	 */
	public final Color getSlopeColor() {
		return mSlopeColor.getColor();
	}

	/**
	 * Sets the color to use for the slope profile.
	 * 
	 * @param pSlopeColor Specifies the slope color. A <code>null</code> value denotes the absence of a slope profile.
	 */
	public final void setSlopeColor(Color pSlopeColor) {
		mSlopeColor.setColor(pSlopeColor);
	}

	/**
	 * Gets the color to use for the speed (velocity) profile.
	 * 
	 * @return Returns the speed (velocity) color.
	 */
	public final Color getSpeedColor() {
		return mSpeedColor.getColor();
	}

	/**
	 * Sets the color to use for the speed (velocity) profile.
	 * 
	 * @param pSpeedColor Specifies the speed (velocity) color. A <code>null</code> value denotes the absence of a speed
	 * (velocity) profile.
	 */
	public final void setSpeedColor(Color pSpeedColor) {
		mSpeedColor.setColor(pSpeedColor);
	}
}
