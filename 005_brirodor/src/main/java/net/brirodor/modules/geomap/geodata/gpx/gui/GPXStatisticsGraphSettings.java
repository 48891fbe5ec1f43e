package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Defines the settings for the statistics graph.
 */
public final class GPXStatisticsGraphSettings extends GPXSettings {
	// ==================================================================
	// Constants
	// ==================================================================
	private static final String KEY_PREFIX = "Setting.GPX.StatsGraph.";
	/**
	 * Every key shares KEY_PREFIX, so all graph settings sit in one namespace of the shared
	 * Properties. Renaming a key orphans values that were stored under the old name, and loadFrom
	 * then falls back to the default.
	 */
	private static final String KEY_FONT_NAME = KEY_PREFIX + "FontName";
	private static final String KEY_MOVING_AVERAGE_SIZE = KEY_PREFIX + "MovingAverageSize";
	private static final String KEY_LINE_THICKNESS = KEY_PREFIX + "LineThickness";
	private static final String KEY_TRANSPARENCY = KEY_PREFIX + "Transparency";
	private static final String KEY_AXIS_GAP = KEY_PREFIX + "AxisGap";
	private static final String KEY_FILL_AREA = KEY_PREFIX + "FillArea";
	private static final String KEY_PREFER_TIME_AXIS = KEY_PREFIX + "PreferTimeAxis";
	private static final String KEY_ALTITUDE_FROM_ZERO = KEY_PREFIX + "AltitudeFromZero";
	private static final String KEY_TRACE_MOUSE = KEY_PREFIX + "TraceMouse";
	private static final String KEY_DISPLAY_AXIS_LABELS = KEY_PREFIX + "DisplayAxisLabels";
	private static final String KEY_DISPLAY_DISTANCE = KEY_PREFIX + "DisplayDistance";
	private static final String KEY_DISPLAY_SLOPE = KEY_PREFIX + "DisplaySlope";
	private static final String KEY_DISPLAY_SPEED = KEY_PREFIX + "DisplaySpeed";
	private static final String KEY_SLOPE_CAP = KEY_PREFIX + "SlopeCap";
	private static final String KEY_SPEED_CAP = KEY_PREFIX + "SpeedCap";
	private static final String KEY_INNER_BACKGROUND = KEY_PREFIX + "InnerBackground";
	private static final String KEY_OUTER_BACKGROUND = KEY_PREFIX + "OuterBackground";
	private static final String KEY_FONT_COLOR = KEY_PREFIX + "FontColor";
	private static final String KEY_GRID_COLOR = KEY_PREFIX + "GridColor";
	private static final String KEY_ALTITUDE_COLOR = KEY_PREFIX + "AltitudeColor";
	private static final String KEY_DISTANCE_COLOR = KEY_PREFIX + "DistanceColor";
	private static final String KEY_SLOPE_COLOR = KEY_PREFIX + "SlopeColor";
	private static final String KEY_SPEED_COLOR = KEY_PREFIX + "SpeedColor";

	/**
	 * Kept as one shared instance because both the field initializer and loadFrom use it as the
	 * altitude default. There is no named Color constant for this orange, so the two places must
	 * not drift apart.
	 */
	private static final Color defaultAltitudeColor = new Color(255, 128, 0);

	// ==================================================================
	// Fields
	// ==================================================================
	private String fontName = "Dialog-PLAIN-12";
	/**
	 * The numeric defaults below (1, 1, 50, 4, 40, 120) also appear as fallbacks in loadFrom and
	 * as initial spinner values in the settings panel. Change all three places together.
	 */
	private int movingAverageSize = 1;
	private int lineThickness = 1;
	/**
	 * Must stay within 10..90, the range that setTransparency passes to valueInRange.
	 */
	private int transparency = 50;
	private int axisGap = 4;
	private boolean fillArea;
	private boolean preferTimeAxis;
	private boolean altitudeFromZero;
	private boolean traceMouse = true;
	private boolean displayAxisLabels = true;
	private boolean displayDistance = true;
	private boolean displaySlope = true;
	private boolean displaySpeed = true;
	private int slopeCap = 40;
	private int speedCap = 120;
	private Color innerBackground = Color.DARK_GRAY;
	/**
	 * Null by default. loadFrom also falls back to null for this key, and the setter documents
	 * null as "no outer background is painted".
	 */
	private Color outerBackground;
	private Color fontColor = Color.BLACK;
	private Color gridColor = Color.LIGHT_GRAY;
	/**
	 * Refers to the shared constant, so a fresh instance and one loaded without an altitude key
	 * hold the same Color.
	 */
	private Color altitudeColor = defaultAltitudeColor;
	private Color distanceColor = Color.PINK;
	private Color slopeColor = Color.YELLOW;
	private Color speedColor = Color.GREEN;

	// ==================================================================
	// Public methods
	// ==================================================================
	/**
	 * Gets the font to use for the graph.
	 * 
	 * @return Returns the font.
	 */
	public final String getFontName() {
		return fontName;
	}

	/**
	 * Sets the font to use for the graph.
	 * 
	 * @param pFont Specifies the font.
	 */
	public final void setFontName(String pFont) {
		this.fontName = pFont;
	}

	/**
	 * Gets the moving average size for display of the altitude profile.
	 * 
	 * @return Returns the size.
	 */
	public final int getMovingAverageSize() {
		return movingAverageSize;
	}

	/**
	 * Sets the moving average size for display of the altitude profile. A smaller size shows a more accurate profile,
	 * possibly containing artifacts. A larger size shows a more abstract profile.
	 * 
	 * @param pnMovingAverageSize Specifies the size (1..32).
	 */
	public final void setMovingAverageSize(int pnMovingAverageSize) {
		// The bounds 1..32 must match the spinner created by the panel as
		// createSpinner("movingAverageSize", 1, 1, 32). Otherwise a value accepted here cannot be
		// shown there, or the reverse.
		this.movingAverageSize = ArgumentTool.valueInRange(pnMovingAverageSize, 1, 32, "pnMovingAverageSize");
	}

	/**
	 * Gets the line thickness (in pixels).
	 * 
	 * @return Returns the thickness.
	 */
	public final int getLineThickness() {
		return lineThickness;
	}

	/**
	 * Sets the line thickness (in pixels).
	 * 
	 * @param pnLineThickness Specifies the thickness (1..4).
	 */
	public final void setLineThickness(int pnLineThickness) {
		// The bounds 1..4 mirror the lineThickness spinner in the panel.
		this.lineThickness = ArgumentTool.valueInRange(pnLineThickness, 1, 4, "pnLineThickness");
	}

	/**
	 * Gets the graph transparency.
	 * 
	 * @return Returns the transparency (10..90).
	 */
	public final int getTransparency() {
		return transparency;
	}

	/**
	 * Sets the graph transparency.
	 * 
	 * @param pnTransparency Specifies the transparency (10..90).
	 */
	public final void setTransparency(int pnTransparency) {
		// The bounds 10..90 mirror the transparency spinner. The default of 50 lies inside them.
		this.transparency = ArgumentTool.valueInRange(pnTransparency, 10, 90, "pnTransparency");
	}

	/**
	 * Gets the gap between the axis and the interior of the graph (in characters).
	 * 
	 * @return Returns the gap.
	 */
	public final int getAxisGap() {
		return axisGap;
	}

	/**
	 * Sets the gap between the axis and the interior of the graph (in characters).
	 * 
	 * @param pnAxisGap Specifies the gap (0..32).
	 */
	public final void setAxisGap(int pnAxisGap) {
		// Zero is allowed here, unlike the other ranged settings. The bounds 0..32 mirror the
		// axisGap spinner.
		this.axisGap = ArgumentTool.valueInRange(pnAxisGap, 0, 32, "pnAxisGap");
	}

	/**
	 * Indicates whether area curves are to be filled.
	 * 
	 * @return Returns <code>true</code> if the area is to be filled.
	 */
	public final boolean isFillArea() {
		return fillArea;
	}

	/**
	 * Determines whether area curves are to be filled.
	 * 
	 * @param pbFillArea Specifies whether the area is to be filled.
	 */
	public final void setFillArea(boolean pbFillArea) {
		this.fillArea = pbFillArea;
	}

	/**
	 * Indicates whether date/time axis shall be preferred.
	 * 
	 * @return Returns <code>true</code> if the time axis has precedence.
	 */
	public final boolean isPreferTimeAxis() {
		return preferTimeAxis;
	}

	/**
	 * Determines whether date/time axis shall be preferred.
	 * 
	 * @param pbPreferTimeAxis Specifies whether a date/time axis shall be preferred.
	 */
	public final void setPreferTimeAxis(boolean pbPreferTimeAxis) {
		this.preferTimeAxis = pbPreferTimeAxis;
	}

	/**
	 * Indicates whether the altitude profile is to be drawn even for zero altitude (instead of the minimum).
	 * 
	 * @return Returns <code>true</code> if the altitude displays zero.
	 */
	public final boolean isAltitudeFromZero() {
		return altitudeFromZero;
	}

	/**
	 * Determines whether the altitude profile is to be drawn even for zero altitude (instead of the minimum).
	 * 
	 * @param pbAltitudeFromZero Specifies whether the altitude profile is to be drawn even for zero altitude.
	 */
	public final void setAltitudeFromZero(boolean pbAltitudeFromZero) {
		this.altitudeFromZero = pbAltitudeFromZero;
	}

	/**
	 * Indicates whether the mouse pointer tracks its position in the graph.
	 * 
	 * @return Returns <code>true</code> if the mouse pointer is tracked.
	 */
	public final boolean isTraceMouse() {
		return traceMouse;
	}

	/**
	 * Determines whether the mouse pointer shall track its position in the graph.
	 * 
	 * @param pbTraceMouse Specifies whether the mouse pointer shall be tracked.
	 */
	public final void setTraceMouse(boolean pbTraceMouse) {
		this.traceMouse = pbTraceMouse;
	}

	/**
	 * Indicates whether axis labels are displayed.
	 * 
	 * @return Returns <code>true</code> if axis labels are to be displayed.
	 */
	public final boolean isDisplayAxisLabels() {
		return displayAxisLabels;
	}

	/**
	 * Determines whether axis labels shall be displayed.
	 * 
	 * @param pbDisplayAxisLabels Specifies whether axis labels shall be displayed.
	 */
	public final void setDisplayAxisLabels(boolean pbDisplayAxisLabels) {
		this.displayAxisLabels = pbDisplayAxisLabels;
	}

	/**
	 * Determines whether distances shall be displayed.
	 * 
	 * @return Returns <code>true</code> if distances are to be displayed.
	 */
	public final boolean isDisplayDistance() {
		return displayDistance;
	}

	/**
	 * Specifies whether distances shall be displayed.
	 * 
	 * @param pbDisplayDistance Specifies whether distances shall be displayed.
	 */
	public final void setDisplayDistance(boolean pbDisplayDistance) {
		this.displayDistance = pbDisplayDistance;
	}

	/**
	 * Determines whether slopes shall be displayed.
	 * 
	 * @return Returns <code>true</code> if slopes are to be displayed.
	 */
	public final boolean isDisplaySlope() {
		return displaySlope;
	}

	/**
	 * Specifies whether slopes shall be displayed.
	 * 
	 * @param pbDisplaySlope Specifies whether slopes shall be displayed.
	 */
	public final void setDisplaySlope(boolean pbDisplaySlope) {
		this.displaySlope = pbDisplaySlope;
	}

	/**
	 * Determines whether speed (velocity) shall be displayed.
	 * 
	 * @return Returns <code>true</code> if speeds are to be displayed.
	 */
	public final boolean isDisplaySpeed() {
		return displaySpeed;
	}

	/**
	 * Specifies whether speeds (velocities) shall be displayed.
	 * 
	 * @param pbDisplaySpeed Specifies whether speeds (velocities) shall be displayed.
	 */
	public final void setDisplaySpeed(boolean pbDisplaySpeed) {
		this.displaySpeed = pbDisplaySpeed;
	}

	/**
	 * Gets the highest slope (in percent).
	 * 
	 * @return Returns the slope cap.
	 */
	public final int getSlopeCap() {
		return slopeCap;
	}

	/**
	 * Specifies the highest slope (in percent).
	 * 
	 * @param pnSlopeCap Specifies the slope cap value (10..200).
	 */
	public final void setSlopeCap(int pnSlopeCap) {
		// The bounds 10..200 mirror the slopeCap spinner. The default of 40 lies inside them.
		this.slopeCap = ArgumentTool.valueInRange(pnSlopeCap, 10, 200, "pnSlopeCap");
	}

	/**
	 * Gets the highest speed (velocity) (in kilometers per hour).
	 * 
	 * @return Returns the speed cap.
	 */
	public final int getSpeedCap() {
		return speedCap;
	}

	/**
	 * Specifies the highest speed (in kilometers per hour).
	 * 
	 * @param pnSpeedCap Specifies the speed cap value (10..400).
	 */
	public final void setSpeedCap(int pnSpeedCap) {
		// The bounds 10..400 mirror the speedCap spinner. The default of 120 lies inside them.
		this.speedCap = ArgumentTool.valueInRange(pnSpeedCap, 10, 400, "pnSpeedCap");
	}

	/**
	 * Gets the background color for the interior of the graph.
	 * 
	 * @return Returns the inner background color.
	 */
	public final Color getInnerBackground() {
		return innerBackground;
	}

	/**
	 * Sets the background color for the interior of the graph.
	 * 
	 * @param pInnerBackground Specifies the inner background color.
	 */
	public final void setInnerBackground(Color pInnerBackground) {
		this.innerBackground = pInnerBackground;
	}

	/**
	 * Gets the background color for the exterior of the graph.
	 * 
	 * @return Returns the outer background color.
	 */
	public final Color getOuterBackground() {
		return outerBackground;
	}

	/**
	 * Sets the background color for the exterior of the graph.
	 * 
	 * @param pOuterBackground Specifies the outer background color. A <code>null</code> value indicates that no outer
	 * background is to be painted.
	 */
	public final void setOuterBackground(Color pOuterBackground) {
		// Stored without any check. Null is a legal value with its own meaning, so callers must
		// handle it.
		this.outerBackground = pOuterBackground;
	}

	/**
	 * Gets the font color for the interior of the graph.
	 * 
	 * @return Returns the font color.
	 */
	public final Color getFontColor() {
		return fontColor;
	}

	/**
	 * Sets the font color for the interior of the graph.
	 * 
	 * @param pFontColor Specifies the font color.
	 */
	public final void setFontColor(Color pFontColor) {
		this.fontColor = pFontColor;
	}

	/**
	 * Gets the color to use for the grid.
	 * 
	 * @return Returns the grid color.
	 */
	public final Color getGridColor() {
		return gridColor;
	}

	/**
	 * Sets the color to use for the grid.
	 * 
	 * @param pGridColor Specifies the grid color. A <code>null</code> value denotes the absence of the grid.
	 */
	public final void setGridColor(Color pGridColor) {
		// Null is accepted and means no grid. The same applies to the profile colors below, where
		// null means the profile is absent.
		this.gridColor = pGridColor;
	}

	/**
	 * Gets the color to use for the altitude profile.
	 * 
	 * @return Returns the altitude color.
	 */
	public final Color getAltitudeColor() {
		return altitudeColor;
	}

	/**
	 * Sets the color to use for the altitude profile.
	 * 
	 * @param pAltitudeColor Specifies the altitude color. A <code>null</code> value denotes the absence of an altitude
	 * profile.
	 */
	public final void setAltitudeColor(Color pAltitudeColor) {
		this.altitudeColor = pAltitudeColor;
	}

	/**
	 * Gets the color to use for the distance profile.
	 * 
	 * @return Returns the distance color.
	 */
	public final Color getDistanceColor() {
		return distanceColor;
	}

	/**
	 * Sets the color to use for the distance profile.
	 * 
	 * @param pDistanceColor Specifies the distance color. A <code>null</code> value denotes the absence of a distance
	 * profile.
	 */
	public final void setDistanceColor(Color pDistanceColor) {
		this.distanceColor = pDistanceColor;
	}

	/**
	 * Gets the color to use for the slope profile.
	 * 
	 * @return Returns the slope color.
	 */
	public final Color getSlopeColor() {
		return slopeColor;
	}

	/**
	 * Sets the color to use for the slope profile.
	 * 
	 * @param pSlopeColor Specifies the slope color. A <code>null</code> value denotes the absence of a slope profile.
	 */
	public final void setSlopeColor(Color pSlopeColor) {
		this.slopeColor = pSlopeColor;
	}

	/**
	 * Gets the color to use for the speed (velocity) profile.
	 * 
	 * @return Returns the speed (velocity) color.
	 */
	public final Color getSpeedColor() {
		return speedColor;
	}

	/**
	 * Sets the color to use for the speed (velocity) profile.
	 * 
	 * @param pSpeedColor Specifies the speed (velocity) color. A <code>null</code> value denotes the absence of a speed
	 * (velocity) profile.
	 */
	public final void setSpeedColor(Color pSpeedColor) {
		this.speedColor = pSpeedColor;
	}

	// ==================================================================
	// Persistence
	// ==================================================================
	/**
	 * Loads the settings from the specified properties, falling back to the defaults for missing values.
	 * 
	 * @param pProperties Specifies the properties to read from.
	 */
	public final void loadFrom(Properties pProperties) {
		// Each value goes through its setter rather than being assigned directly. Ranged values
		// read from the properties are therefore passed through the same valueInRange bounds as
		// values set in code.
		setFontName(parseString(get(pProperties, KEY_FONT_NAME), "Dialog-PLAIN-12"));
		// The fallback passed to parse is used when the key is missing. It should equal the field
		// initializer so that a loaded instance matches a new one.
		setMovingAverageSize(parse(get(pProperties, KEY_MOVING_AVERAGE_SIZE), 1));
		setLineThickness(parse(get(pProperties, KEY_LINE_THICKNESS), 1));
		setTransparency(parse(get(pProperties, KEY_TRANSPARENCY), 50));
		setAxisGap(parse(get(pProperties, KEY_AXIS_GAP), 4));
		setFillArea(parse(get(pProperties, KEY_FILL_AREA), false));
		setPreferTimeAxis(parse(get(pProperties, KEY_PREFER_TIME_AXIS), true));
		setAltitudeFromZero(parse(get(pProperties, KEY_ALTITUDE_FROM_ZERO), false));
		setTraceMouse(parse(get(pProperties, KEY_TRACE_MOUSE), true));
		setDisplayAxisLabels(parse(get(pProperties, KEY_DISPLAY_AXIS_LABELS), true));
		setDisplayDistance(parse(get(pProperties, KEY_DISPLAY_DISTANCE), true));
		setDisplaySlope(parse(get(pProperties, KEY_DISPLAY_SLOPE), true));
		setDisplaySpeed(parse(get(pProperties, KEY_DISPLAY_SPEED), true));
		setSlopeCap(parse(get(pProperties, KEY_SLOPE_CAP), 40));
		setSpeedCap(parse(get(pProperties, KEY_SPEED_CAP), 120));
		// Color fallbacks pass the same constants as the field initializers, so equals treats an
		// unloaded key as the default.
		setInnerBackground(parse(get(pProperties, KEY_INNER_BACKGROUND), Color.DARK_GRAY));
		// A fallback of null keeps the "no outer background" meaning when the key is absent.
		setOuterBackground(parse(get(pProperties, KEY_OUTER_BACKGROUND), null));
		setFontColor(parse(get(pProperties, KEY_FONT_COLOR), Color.BLACK));
		setGridColor(parse(get(pProperties, KEY_GRID_COLOR), Color.LIGHT_GRAY));
		// Uses the shared defaultAltitudeColor rather than a new Color, matching the field
		// initializer.
		setAltitudeColor(parse(get(pProperties, KEY_ALTITUDE_COLOR), defaultAltitudeColor));
		setDistanceColor(parse(get(pProperties, KEY_DISTANCE_COLOR), Color.PINK));
		setSlopeColor(parse(get(pProperties, KEY_SLOPE_COLOR), Color.YELLOW));
		setSpeedColor(parse(get(pProperties, KEY_SPEED_COLOR), Color.GREEN));
	}

	/**
	 * Stores the settings to the specified properties.
	 * 
	 * @param pProperties Specifies the properties to write to.
	 */
	public final void storeTo(Properties pProperties) {
		// Every key read in loadFrom is written here. A new setting needs a key, a field, a line
		// in loadFrom, a line here, and entries in sameSettings and hashFields.
		pProperties.setProperty(KEY_FONT_NAME, fontName);
		// Numbers and booleans are written through format so that parse in loadFrom can read them
		// back.
		pProperties.setProperty(KEY_MOVING_AVERAGE_SIZE, format(getMovingAverageSize()));
		pProperties.setProperty(KEY_LINE_THICKNESS, format(getLineThickness()));
		pProperties.setProperty(KEY_TRANSPARENCY, format(getTransparency()));
		pProperties.setProperty(KEY_AXIS_GAP, format(getAxisGap()));
		pProperties.setProperty(KEY_FILL_AREA, format(isFillArea()));
		pProperties.setProperty(KEY_PREFER_TIME_AXIS, format(isPreferTimeAxis()));
		pProperties.setProperty(KEY_ALTITUDE_FROM_ZERO, format(isAltitudeFromZero()));
		pProperties.setProperty(KEY_TRACE_MOUSE, format(isTraceMouse()));
		pProperties.setProperty(KEY_DISPLAY_AXIS_LABELS, format(isDisplayAxisLabels()));
		pProperties.setProperty(KEY_DISPLAY_DISTANCE, format(isDisplayDistance()));
		pProperties.setProperty(KEY_DISPLAY_SLOPE, format(isDisplaySlope()));
		pProperties.setProperty(KEY_DISPLAY_SPEED, format(isDisplaySpeed()));
		pProperties.setProperty(KEY_SLOPE_CAP, format(getSlopeCap()));
		pProperties.setProperty(KEY_SPEED_CAP, format(getSpeedCap()));
		pProperties.setProperty(KEY_INNER_BACKGROUND, format(getInnerBackground()));
		pProperties.setProperty(KEY_OUTER_BACKGROUND, format(getOuterBackground()));
		pProperties.setProperty(KEY_FONT_COLOR, format(getFontColor()));
		pProperties.setProperty(KEY_GRID_COLOR, format(getGridColor()));
		pProperties.setProperty(KEY_ALTITUDE_COLOR, format(getAltitudeColor()));
		pProperties.setProperty(KEY_DISTANCE_COLOR, format(getDistanceColor()));
		pProperties.setProperty(KEY_SLOPE_COLOR, format(getSlopeColor()));
		pProperties.setProperty(KEY_SPEED_COLOR, format(getSpeedColor()));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean equals(Object pObject) {
		// Identity shortcut; it avoids comparing all 23 fields against the object itself.
		if(pObject == this) {
			return true;
		}

		// Exact class comparison, not instanceof, matching the getClass() hash seed in hashCode.
		if((pObject == null) || (getClass() != pObject.getClass())) {
			return false;
		}

		// Reached only when pObject is non-null and of exactly this class, which makes the cast in
		// sameSettings valid.
		return sameSettings(pObject);
	}

	// ==================================================================
	// Implementation details
	// ==================================================================
	/**
	 * Returns a value indicating whether this object and the specified object share the same settings.
	 * 
	 * @param pObject Specifies the object to compare with the current one.
	 * @return Returns <code>true</code> if this object and the specified object share the same settings.
	 */
	private boolean sameSettings(Object pObject) {
		// The cast is valid only because equals has already checked the class. Do not call this
		// method from anywhere else.
		GPXStatisticsGraphSettings settings = (GPXStatisticsGraphSettings) pObject;

		// Compares all 23 fields that hashFields hashes. Both lists must hold the same fields, or
		// equal objects could get different hash codes.
		return EqualTool.equals(fontName, settings.fontName) && EqualTool.equals(movingAverageSize, settings.movingAverageSize)
				&& EqualTool.equals(lineThickness, settings.lineThickness) && EqualTool.equals(transparency, settings.transparency)
				&& EqualTool.equals(axisGap, settings.axisGap) && EqualTool.equals(fillArea, settings.fillArea)
				&& EqualTool.equals(preferTimeAxis, settings.preferTimeAxis) && EqualTool.equals(altitudeFromZero, settings.altitudeFromZero)
				&& EqualTool.equals(traceMouse, settings.traceMouse) && EqualTool.equals(this.displayAxisLabels, settings.displayAxisLabels)
				&& EqualTool.equals(displayDistance, settings.displayDistance) && EqualTool.equals(displaySlope, settings.displaySlope)
				&& EqualTool.equals(displaySpeed, settings.displaySpeed) && EqualTool.equals(slopeCap, settings.slopeCap)
				&& EqualTool.equals(speedCap, settings.speedCap) && EqualTool.equals(innerBackground, settings.innerBackground)
				&& EqualTool.equals(outerBackground, settings.outerBackground) && EqualTool.equals(fontColor, settings.fontColor)
				&& EqualTool.equals(gridColor, settings.gridColor) && EqualTool.equals(altitudeColor, settings.altitudeColor)
				&& EqualTool.equals(distanceColor, settings.distanceColor) && EqualTool.equals(slopeColor, settings.slopeColor)
				&& EqualTool.equals(speedColor, settings.speedColor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final int hashCode() {
		// Seeds the hash with the class so that it follows the same exact-class rule as equals.
		return HashTool.combine(getClass().hashCode(), hashFields());
	}

	/**
	 * Computes and returns the hash code for the fields.
	 * 
	 * @return Returns the hash code.
	 */
	private int hashFields() {
		// Holds one entry per field, in the same set as sameSettings. Fields that may be null
		// (fontName and the colors) go through HashTool.compute as well.
		int[] ary = new int[] { HashTool.compute(fontName), HashTool.compute(movingAverageSize), HashTool.compute(lineThickness),
				HashTool.compute(transparency), HashTool.compute(axisGap), HashTool.compute(fillArea), HashTool.compute(preferTimeAxis),
				HashTool.compute(altitudeFromZero), HashTool.compute(traceMouse), HashTool.compute(displayAxisLabels),
				HashTool.compute(displayDistance), HashTool.compute(displaySlope), HashTool.compute(displaySpeed), HashTool.compute(slopeCap),
				HashTool.compute(speedCap), HashTool.compute(innerBackground), HashTool.compute(outerBackground), HashTool.compute(fontColor),
				HashTool.compute(gridColor), HashTool.compute(altitudeColor), HashTool.compute(distanceColor), HashTool.compute(slopeColor),
				HashTool.compute(speedColor) };

		// Combines the per-field hashes into one value, which hashCode then mixes with the class
		// hash.
		return HashTool.combine(ary);
	}
}
