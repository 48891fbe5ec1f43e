/*
 * Holds the settings that BandwidthStatisticsChartBuilder reads while building a chart, and stores
 * each one in the inherited ConfigHolderBase under a public string key. Each getter and setter
 * passes straight to the base's typed accessor for its key (string, integer, enum, boolean or
 * color), so the class keeps no fields besides the key constants. The builder's overloads that
 * take no config create a fresh instance with the no-argument constructor, then read the title,
 * size, type, unit, axis flags and colors from it. Changing a key string changes which stored
 * entry every accessor for that setting reads and writes.
 */
package net.brirodor.net.stats;

import java.awt.Color;

import net.brirodor.config.ConfigHolderBase;
import net.brirodor.util.DuplicateTool;

/**
 * Default implementation for
 * {@link BandwidthStatisticsChartConfig}.
 *
 */
public final class BandwidthStatisticsChartConfigImpl
    extends ConfigHolderBase
    implements BandwidthStatisticsChartConfig {

    /**
     * Constructor.
     */
    public BandwidthStatisticsChartConfigImpl() {
        // The class literal goes to the base constructor; an instance built here is what the chart
        // builder uses whenever a caller passes no config.
        super(BandwidthStatisticsChartConfigImpl.class);
    }

    /**
     * Copy constructor.
     *
     * @param pConfig
     *            The config to copy values from.
     */
    public BandwidthStatisticsChartConfigImpl(
            final BandwidthStatisticsChartConfigImpl pConfig) {
        // Delegates to the base copy constructor, so the values held by pConfig are taken over
        // without reading each key here.
        super(pConfig);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BandwidthStatisticsChartConfigImpl duplicate() {
        // Builds the copy with the copy constructor, then passes both the original and the copy to
        // DuplicateTool.checkDuplicated and returns what that call returns.
        return DuplicateTool.checkDuplicated(
            this, new BandwidthStatisticsChartConfigImpl(this));
    }

    /**
     * Key for the chart title; when titles are shown and this value is null or empty, the builder
     * falls back to a localized title message.
     */
    public static final String CHART_TITLE = "chart-title";

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getChartTitle() {
        return getString(CHART_TITLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChartTitle(final String pChartTitle) {
        setString(CHART_TITLE, pChartTitle);
    }

    /**
     * Key for the image width; the builder passes it with the height straight to
     * createBufferedImage, so together they give the pixel size of the rendered image.
     */
    public static final String CHART_WIDTH = "chart-width";

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getChartWidth() {
        return getInteger(CHART_WIDTH);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChartWidth(final int pChartWidth) {
        setInteger(CHART_WIDTH, pChartWidth);
    }

    public static final String CHART_HEIGHT = "chart-height";

    /**
     * {@inheritDoc}
     */
    @Override
    public final int getChartHeight() {
        return getInteger(CHART_HEIGHT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChartHeight(final int pChartHeight) {
        setInteger(CHART_HEIGHT, pChartHeight);
    }

    public static final String CHART_TYPE = "chart-type";

    /**
     * {@inheritDoc}
     */
    @Override
    public final BandwidthStatisticsChartType getChartType() {
        // getEnum returns a general value that is cast to the chart type enum, so a stored value
        // of any other type fails here with ClassCastException.
        return (BandwidthStatisticsChartType) getEnum(
            BandwidthStatisticsChartType.class, CHART_TYPE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChartType(
            final BandwidthStatisticsChartType pChartType) {
        setEnum(BandwidthStatisticsChartType.class, CHART_TYPE, pChartType);
    }

    /**
     * Key for the unit; it picks both the y-axis title message and which interval figure is
     * plotted: packet count, octet count or octets per second.
     */
    public static final String CHART_UNIT = "chart-unit";

    /**
     * {@inheritDoc}
     */
    @Override
    public final BandwidthStatisticsChartUnitType getChartUnit() {
        return (BandwidthStatisticsChartUnitType) getEnum(
            BandwidthStatisticsChartUnitType.class, CHART_UNIT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setChartUnit(
            final BandwidthStatisticsChartUnitType pChartUnit) {
        setEnum(BandwidthStatisticsChartUnitType.class, CHART_UNIT, pChartUnit);
    }

    /**
     * Key for zero-based range; together with a logarithmic axis, the builder appends a zero point
     * after the last interval unless a measured value already equals zero.
     */
    public static final String AXIS_ZERO_BASED = "axis-zero-based";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isAxisZeroBased() {
        return getBoolean(AXIS_ZERO_BASED);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAxisZeroBased(final boolean pAxisZeroBased) {
        setBoolean(AXIS_ZERO_BASED, pAxisZeroBased);
    }

    /**
     * Key for the logarithmic flag; when set, the builder clamps negative interval values to zero
     * before adding them to the series.
     */
    public static final String AXIS_LOGARITHMIC = "axis-logarithmic";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isAxisLogarithmic() {
        return getBoolean(AXIS_LOGARITHMIC);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAxisLogarithmic(final boolean pAxisLogarithmic) {
        setBoolean(AXIS_LOGARITHMIC, pAxisLogarithmic);
    }

    public static final String ANTI_ALIAS = "anti-alias";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isAntiAliased() {
        return getBoolean(ANTI_ALIAS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setAntiAliased(final boolean pAntiAliased) {
        setBoolean(ANTI_ALIAS, pAntiAliased);
    }

    public static final String DISPLAY_TITLE = "display-title";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isDisplayTitle() {
        return getBoolean(DISPLAY_TITLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDisplayTitle(final boolean pDisplayTitle) {
        setBoolean(DISPLAY_TITLE, pDisplayTitle);
    }

    public static final String DISPLAY_SUBTITLE = "display-subtitle";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isDisplaySubtitle() {
        return getBoolean(DISPLAY_SUBTITLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDisplaySubtitle(final boolean pDisplaySubtitle) {
        setBoolean(DISPLAY_SUBTITLE, pDisplaySubtitle);
    }

    /**
     * Key for labels; when false, the builder gives the time axis no label, leaves the y-axis
     * title null and uses an empty series name.
     */
    public static final String DISPLAY_LABELS = "display-labels";

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isDisplayLabels() {
        return getBoolean(DISPLAY_LABELS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDisplayLabels(final boolean pDisplayLabels) {
        setBoolean(DISPLAY_LABELS, pDisplayLabels);
    }

    /**
     * Key for the font color, which the builder applies to axis lines, tick marks, tick labels,
     * the title and the subtitle.
     */
    public static final String FONT_COLOR = "font-color";

    /**
     * {@inheritDoc}
     */
    @Override
    public final Color getFontColor() {
        return getColor(FONT_COLOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setFontColor(final Color pColor) {
        setColor(FONT_COLOR, pColor);
    }

    /**
     * Key for the data color, used as the paint of the single series at index 0.
     */
    public static final String DATA_COLOR = "data-color";

    /**
     * {@inheritDoc}
     */
    @Override
    public final Color getDataColor() {
        return getColor(DATA_COLOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setDataColor(final Color pColor) {
        setColor(DATA_COLOR, pColor);
    }

    public static final String GRID_COLOR = "grid-color";

    /**
     * {@inheritDoc}
     */
    @Override
    public final Color getGridColor() {
        return getColor(GRID_COLOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setGridColor(final Color pColor) {
        setColor(GRID_COLOR, pColor);
    }

    /**
     * Key for the background color, used for the plot area and as the renderer's outline paint.
     */
    public static final String BACKGROUND_COLOR = "background-color";

    /**
     * {@inheritDoc}
     */
    @Override
    public final Color getBackgroundColor() {
        return getColor(BACKGROUND_COLOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setBackgroundColor(final Color pColor) {
        setColor(BACKGROUND_COLOR, pColor);
    }

    /**
     * Key for the sheet color, set as the chart's own background around the plot.
     */
    public static final String SHEET_COLOR = "sheet-color";

    /**
     * {@inheritDoc}
     */
    @Override
    public final Color getSheetColor() {
        return getColor(SHEET_COLOR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setSheetColor(final Color pColor) {
        setColor(SHEET_COLOR, pColor);
    }

    private static final long serialVersionUID
        = 1649718045609153426L;
}
