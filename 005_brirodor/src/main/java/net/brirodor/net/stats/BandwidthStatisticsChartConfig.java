package net.brirodor.net.stats;

import java.awt.Color;

/**
 * Configuration for bandwidth statistics chart generation.
 *
 */
public interface BandwidthStatisticsChartConfig {
    
    /**
     * Gets the title of the chart in case it will be displayed.
     * 
     * @return The chart title (may be {@code null}).
     * @see #setChartTitle(String)
     * @see #isDisplayTitle()
     */
    public String getChartTitle();

    /**
     * Sets the title of the chart in case it will be displayed.
     * 
     * @param pTitle
     *            The chart title (may be {@code null}).
     * @see #getChartTitle()
     * @see #setDisplayTitle(boolean)
     */
    public void setChartTitle(final String pTitle);
    
    /**
     * Gets the width of the chart.
     *
     * @return The chart width in pixel.
     * @throws IllegalParameterException
     *             if chart width is not positive.
     * @see #setChartWidth(int)
     */
    public int getChartWidth();

    /**
     * Sets the displayed chart width.
     *
     * @param pWidth
     *            The new chart width (must be positive).
     * @throws IllegalParameterException
     *             if chart width is not positive.
     * @see #getChartWidth()
     */
    public void setChartWidth(final int pWidth);

    /**
     * Gets the height of the chart.
     *
     * @return The chart height in pixel.
     * @throws IllegalParameterException
     *             if chart height is not positive.
     * @see #setChartHeight(int)
     */
    public int getChartHeight();

    /**
     * Sets the displayed chart height.
     *
     * @param pHeight
     *            The new chart height (must be positive).
     * @throws IllegalParameterException
     *             if chart height is not positive.
     * @see #getChartHeight()
     */
    public void setChartHeight(final int pHeight);

    /**
     * Gets the type of chart to be generated.
     *
     * @return The chart type.
     * @see #setChartType(BandwidthStatisticsChartType)
     */
    public BandwidthStatisticsChartType getChartType();

    /**
     * Sets the type of chart to be generated.
     *
     * @param pType
     *            The chart type to set (must not be {@code null}).
     * @throws NullPointerException
     *             if the chart type is {@code null}.
     * @see #getChartType()
     */
    public void setChartType(final BandwidthStatisticsChartType pType);

    /**
     * Gets the type of value on the Y axis. These values are
     * typically aggregates from {@link BandwidthStatisticsInterval} objects
     * from a {@link BandwidthStatistics} instance.
     *
     * @return The type of value.
     * @see #setChartUnit(BandwidthStatisticsChartUnitType)
     */
    public BandwidthStatisticsChartUnitType getChartUnit();

    /**
     * Sets the type of value on the Y axis. These values are
     * typically aggregates from {@link BandwidthStatisticsInterval} objects
     * from a {@link BandwidthStatistics} instance.
     *
     * @param pType
     *            The type of value (must not be {@code null}).
     * @throws NullPointerException
     *             if pType is {@code null}.
     * @see #getChartUnit()
     */
    public void setChartUnit(final BandwidthStatisticsChartUnitType pType);

    /**
     * Determines if the Y axis range of the chart to be generated will be
     * based at zero.
     *
     * @return {@code true} if chart Y axis is zero based, {@code false}
     *         otherwise.
     * @see #setAxisZeroBased(boolean)
     */
    public boolean isAxisZeroBased();

    /**
     * Sets if the Y axis range of the chart to be generated will be based at
     * zero.
     *
     * @param pZeroBased
     *            {@code true} if chart Y axis shall start at zero,
     *            {@code false} if it shall start at the minimum upper bound
     *            value in data set.
     * @see #isAxisZeroBased()
     */
    public void setAxisZeroBased(final boolean pZeroBased);

    /**
     * Determines if the Y axis range of the chart to be generated will be
     * displayed logarithmically.
     *
     * @return {@code true} if chart Y axis is logarithmic, {@code false}
     *         otherwise.
     * @see #setAxisLogarithmic(boolean)
     */
    public boolean isAxisLogarithmic();

    /**
     * Sets if the Y axis range of the chart to be generated will be displayed
     * logarithmically.
     *
     * @param pLogarithmic
     *            {@code true} if chart Y axis shall use logarithmic
     *            scale, {@code false} if it shall use linear scale.
     * @see #isAxisLogarithmic()
     */
    public void setAxisLogarithmic(final boolean pLogarithmic);

    /**
     * Determines if the chart will be created with anti-aliased graphics.
     *
     * @return {@code true} if chart image will be anti-aliased,
     *         {@code false} if it will not be anti-aliased.
     * @see #setAntiAliased(boolean)
     */
    public boolean isAntiAliased();

    /**
     * Sets if the chart to be generated will be anti-aliased.
     *
     * @param pAntiAlias
     *            {@code true} if generated chart shall be drawn with
     *            anti-aliasing.
     * @see #isAntiAliased()
     */
    public void setAntiAliased(final boolean pAntiAlias);

    /**
     * Determines whether a title will be displayed in the chart to be created.
     *
     * @return {@code true} if a title will be displayed, {@code false}
     *         otherwise.
     * @see #setDisplayTitle(boolean)
     */
    public boolean isDisplayTitle();

    /**
     * Sets if a title shall be displayed on the chart image.
     *
     * @param pDisplayTitle
     *            {@code true} if a title text will be displayed on the
     *            chart.
     * @see #isDisplayTitle()
     */
    public void setDisplayTitle(final boolean pDisplayTitle);

    /**
     * Determines whether a subtitle will be displayed in the chart to be
     * created.
     *
     * @return {@code true} if a subtitle will be displayed, {@code false}
     *         otherwise.
     * @see #setDisplaySubtitle(boolean)
     */
    public boolean isDisplaySubtitle();

    /**
     * Sets if a subtitle shall be displayed on the chart image.
     *
     * @param pDisplaySubtitle
     *            {@code true} if a subtitle will be displayed on the chart.
     * @see #isDisplaySubtitle()
     */
    public void setDisplaySubtitle(final boolean pDisplaySubtitle);

    /**
     * Determines whether axis labels will be displayed in the chart to be
     * created or not.
     *
     * @return {@code true} if axis labels will be displayed, {@code false}
     *         otherwise.
     * @see #setDisplayLabels(boolean)
     */
    public boolean isDisplayLabels();

    /**
     * Sets if axis labels shall be displayed on the chart image.
     *
     * @param pDisplayLabels
     *            {@code true} if axis labels shall be displayed on the chart.
     * @see #isDisplayLabels()
     */
    public void setDisplayLabels(final boolean pDisplayLabels);

    /**
     * Gets the color used for the font, i.e. for titles and labels.
     *
     * @return The font color.
     * @see #setFontColor(Color)
     */
    public Color getFontColor();

    /**
     * Sets the color to be used when rendering the chart font.
     *
     * @param pColor
     *            The font color to set (must not be {@code null}).
     * @throws NullPointerException
     *             if pColor is {@code null}.
     * @see #getFontColor()
     */
    public void setFontColor(final Color pColor);

    /**
     * Gets the color used to display the curve data.
     *
     * @return The chart data color.
     * @see #setDataColor(Color)
     */
    public Color getDataColor();

    /**
     * Sets the color to be used to display the curve data.
     *
     * @param pColor
     *            The color to set (must not be {@code null}).
     * @throws NullPointerException
     *             if pColor is {@code null}.
     * @see #getDataColor()
     */
    public void setDataColor(final Color pColor);

    /**
     * Gets the color used to display the chart's grid lines.
     *
     * @return The chart grid color.
     * @see #setGridColor(Color)
     */
    public Color getGridColor();

    /**
     * Sets the color to be used to display the chart's grid lines.
     *
     * @param pColor
     *            The color to set (must not be {@code null}).
     * @throws NullPointerException
     *             if pColor is {@code null}.
     * @see #getGridColor()
     */
    public void setGridColor(final Color pColor);

    /**
     * Gets the color used for the containing chart surface.
     *
     * @return The chart background color.
     * @see #setBackgroundColor(Color)
     */
    public Color getBackgroundColor();

    /**
     * Sets the color to be used for the containing chart surface.
     *
     * @param pColor
     *            The color to set (must not be {@code null}).
     * @throws NullPointerException
     *             if pColor is {@code null}.
     * @see #getBackgroundColor()
     */
    public void setBackgroundColor(final Color pColor);

    /**
     * Gets the color used for the area surrounding the chart.
     *
     * @return The chart sheet color.
     * @see #setSheetColor(Color)
     */
    public Color getSheetColor();

    /**
     * Sets the color used for the area surrounding the chart.
     *
     * @param pColor
     *            The color to set (must not be {@code null}).
     * @throws NullPointerException
     *             if pColor is {@code null}.
     * @see #getSheetColor()
     */
    public void setSheetColor(final Color pColor);
}
