/*
 * Turns GPX track statistics into a JFreeChart profile wrapped in a Swing chart panel. The profile
 * has up to four y-series (altitude, slope, speed, distance) over a shared distance or time
 * x-axis. createChartComponent calls createChart, which sizes the axes from the statistics and
 * settings, fills one dataset per range slot through the time or XY fill method, builds matching
 * renderers and assembles the plot. The panel then gets a mouse handler for wheel zoom and the
 * popup menu, and, when tracing is on, a crosshair overlay that reads values back from the plot's
 * datasets. All per-series arrays share one slot order: altitude 0, slope 1, speed 2, distance 3.
 * Each track segment becomes its own series inside a slot, and fewer than two waypoints yield a
 * chart that only shows a message.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

import net.brirodor.modules.geomap.geodata.gpx.GPXStatistics;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.CrosshairLabelGenerator;
import org.jfree.chart.panel.CrosshairOverlay;
import org.jfree.chart.plot.Crosshair;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.time.FixedMillisecond;
import org.jfree.data.time.MovingAverage;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.time.TimeSeriesDataItem;
import org.jfree.data.xy.XYDataItem;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * The Class {@link net.brirodor.modules.geomap.geodata.gpx.gui.GPXStatisticsGraphChartBuilder} is responsible for
 * building the {@link ChartPanel} containing the elevation profile.
 */
public final class GPXStatisticsGraphChartBuilder {

    /** Statistics create-logger. */
    private static final Logger logger = Logger.getLogger(GPXStatisticsGraphChartBuilder.class);

    /** Configuration. */
    private final GPXStatisticsGraphSettings config;

    /**
     * Message for display when no statistics is available.<br/>
     * The available default value is <code>null</code>
     */
    private String noDataAvailableMessage;

    /**
     * Create a new instance of GPXStatisticsGraphChartBuilder.
     * 
     * @param pConfig
     *            Configuration for the elevation profile builder
     */
    public GPXStatisticsGraphChartBuilder(GPXStatisticsGraphSettings pConfig) {
        super();

        // Every build reads its colors, flags, caps and sizes from this configuration at call time
        // instead of caching them, so a changed setting shows up in the next chart built.
        this.config = ArgumentTool.nonNullArgument(pConfig, "pConfig");
    }

    /**
     * {@link GPXStatisticsGraphChartBuilder#config} getter.
     * 
     * @return field {@link GPXStatisticsGraphChartBuilder#config}
     */
    public final GPXStatisticsGraphSettings getConfig() {
        return this.config;
    }

    /**
     * {@link GPXStatisticsGraphChartBuilder#noDataAvailableMessage} getter.
     * 
     * @return field {@link GPXStatisticsGraphChartBuilder#noDataAvailableMessage}
     */
    public final String getNoDataAvailableMessage() {
        return this.noDataAvailableMessage;
    }

    /**
     * {@link GPXStatisticsGraphChartBuilder#noDataAvailableMessage} setter.
     * 
     * @param pNoDataAvailableMessage
     *            Value for field {@link GPXStatisticsGraphChartBuilder#noDataAvailableMessage}
     */
    public final void setNoDataAvailableMessage(String pNoDataAvailableMessage) {
        // A null message makes createChart fall back to the localized text under the
        // no_data_available key.
        this.noDataAvailableMessage = pNoDataAvailableMessage;
    }

    /**
     * Create a chart component from <tt>statistics</tt>, using the current configuration.<br/>
     * This method combines {@link #createChart(GPXStatistics)} with the creation of a ChartPanel and its
     * customization.
     * 
     * @param pStatistics
     *            Statistics to create chart panel from. Can be <code>null</code>.
     * @return jfreeChart component
     */
    public final JComponent createChartComponent(GPXStatistics pStatistics) {
        // A null or too-short statistics object yields a chart whose plot has no dataset and no
        // domain axis; the overlay check below relies on that.
        JFreeChart chart = createChart(pStatistics);
        // The five false flags switch off the properties, save, print and zoom entries and the
        // tooltips that this ChartPanel constructor would otherwise set up.
        ChartPanel chartPanel = new ChartPanel(chart, false, false, false, false, false);
        // Wheel handling is left to ChartPanelMouseHandler, which zooms only the domain axis
        // around the pointer.
        chartPanel.setMouseWheelEnabled(false);
        // Outside these bounds ChartPanel draws the chart at the limiting size and scales the
        // image to the panel, e.g. a 180 pixel wide panel gets a 250 pixel drawing scaled down.
        chartPanel.setMinimumDrawWidth(250);
        chartPanel.setMinimumDrawHeight(100);
        chartPanel.setMaximumDrawWidth(4096);
        chartPanel.setMaximumDrawHeight(4096);

        // One handler object serves wheel, button and motion events because mouseMoved records the
        // anchor that mouseWheelMoved zooms around, and mousePressed resets the drag flag that
        // mouseDragged sets.
        ChartPanelMouseHandler mouseHandler = new ChartPanelMouseHandler(chartPanel);
        chartPanel.addMouseWheelListener(mouseHandler);
        chartPanel.addMouseListener(mouseHandler);
        chartPanel.addMouseMotionListener(mouseHandler);

        // The empty chart has no domain axis, so it never gets an overlay; the overlay constructor
        // needs the domain axis and casts every range axis to NumberAxis.
        if (this.config.isTraceMouse() && (chart.getXYPlot().getDomainAxis() != null)) {
            // The overlay is registered twice: as overlay it paints the crosshairs, and as chart
            // mouse listener it moves them.
            TraceCrosshairOverlay overlay = new TraceCrosshairOverlay(chartPanel, this.config);
            chartPanel.addOverlay(overlay);
            chartPanel.addChartMouseListener(overlay);
        }

        return chartPanel;
    }

    /**
     * Create a JFreeChart from <tt>statistics</tt>, using the current configuration.
     * 
     * @param pStatistics
     *            Statistics to create chart panel from. Can be <code>null</code>.
     * @return JFreeChart
     */
    public final JFreeChart createChart(GPXStatistics pStatistics) {
        logger.debug("creating chart");

        // Prepare font
        final String fontName = this.config.getFontName();
        final Font font;
        // A null font name leaves JFreeChart's default fonts in place for every axis and message
        // below; otherwise Font.decode parses the name, e.g. "Dialog-BOLD-12" as name, style and
        // size.
        if (fontName == null) {
            font = null;
        } else {
            font = Font.decode(fontName);
        }

        // Plot with no statistics points available?
        if ((pStatistics == null) || (pStatistics.getWayPointCount() < 2)) {

            // Create empty chart without data and domain axis

            XYPlot plot = new XYPlot();
            // With no dataset attached, the plot paints only the no-data message, in the font
            // color, on the inner background.
            plot.setBackgroundPaint(this.config.getInnerBackground());
            plot.setNoDataMessagePaint(this.config.getFontColor());
            if (font != null) {
                plot.setNoDataMessageFont(font);
            }
            // Message sprecified?
            if (this.noDataAvailableMessage != null) {
                // An explicitly set message takes priority over the localized default.
                plot.setNoDataMessage(this.noDataAvailableMessage);
            } else {
                plot.setNoDataMessage(getString("no_data_available"));
            }

            // No title and no legend; the outer background colors the area around the plot.
            JFreeChart chart = new JFreeChart(null, null, plot, false);
            chart.setBackgroundPaint(this.config.getOuterBackground());
            return chart;
        }

        // Store color-palette locally (better readability)
        final Color cAltitude = this.config.getAltitudeColor();
        final Color cDistance = this.config.getDistanceColor();
        final Color cSlope = this.config.getSlopeColor();
        final Color cSpeed = this.config.getSpeedColor();
        final Color cFont = this.config.getFontColor();

        // What should we display?
        final boolean bDisplayDistance = this.config.isDisplayDistance();
        final boolean bDisplaySlope = this.config.isDisplaySlope();
        final boolean bDisplaySpeed = this.config.isDisplaySpeed();

        // Any data available?
        final double totalLength = pStatistics.getFlatLength();
        // Flat length decides two things: whether any distance exists at all, and, above 10000,
        // whether values are shown divided by 1000 under a km label; e.g. 8500 stays 8500 with m,
        // while 12500 becomes 12.5 with km.
        final boolean bDistancesAvailable = (totalLength > 0);
        final boolean bLongTracksAvailable = (totalLength > 10000);
        final boolean bHeightsAvailable = pStatistics.hasHeightInformation();
        // Time becomes the x-axis only when the statistics report times without gaps and the
        // settings prefer a time axis; otherwise distance is the domain.
        final boolean bTimesAvailable = pStatistics.hasTimeInformationWithoutGaps();
        final boolean bUseTimeAsDomain = (bTimesAvailable && this.config.isPreferTimeAxis());

        // Display conditions
        final boolean displayAltitude = true;
        // Each optional series needs both its user flag and its inputs: distance needs a length,
        // slope needs length and heights, speed needs times. A disabled series leaves a null axis
        // in its slot, and that null drives every later step.
        final boolean displayDistance = bDisplayDistance && bDistancesAvailable;
        final boolean displaySlope = bDisplaySlope && bDistancesAvailable && bHeightsAvailable;
        final boolean displaySpeed = bDisplaySpeed && bTimesAvailable;

        // Create axes (some of them will be null)
        final String labelDistance = this.getLabel("axis_distance", bLongTracksAvailable ? "km" : "m");
        final DateAxis timeAxis = bUseTimeAsDomain ? new DateAxis(this.getLabel("axis_time")) : null;
        // DateAxis and NumberAxis are both ValueAxis subclasses, so the domain axis is handled
        // uniformly afterwards while timeAxis keeps the typed reference for the date range.
        final ValueAxis domainAxis = (ValueAxis) (timeAxis != null ? timeAxis : new NumberAxis(labelDistance));
        final NumberAxis altitudeAxis = new NumberAxis(this.getLabel("axis_altitude"));
        // The distance series gets its own right-hand range axis, labelled like the distance
        // domain axis.
        final NumberAxis distanceAxis = displayDistance ? new NumberAxis(labelDistance) : null;
        final NumberAxis slopeAxis = displaySlope ? new NumberAxis(this.getLabel("axis_slope")) : null;
        final NumberAxis speedAxis = displaySpeed ? new NumberAxis(this.getLabel("axis_speed")) : null;

        // Prepare altitude axis
        final boolean bIgnoreRangeDataBounds = true;
        // Auto-ranging is switched off because bounds and tick unit are computed explicitly below.
        altitudeAxis.setAutoRange(! bIgnoreRangeDataBounds);
        final boolean bAltitudeMaxZero = this.config.isAltitudeFromZero();

        // Elevation range
        final double rMinAltitude = pStatistics.getMinimumElevation();
        final double rMaxAltitude = pStatistics.getMaximumElevation();
        // Without height data the calculation uses a dummy span of 0 to 1, so the tick arithmetic
        // still has finite input.
        final double rMinElevationCalc = bHeightsAvailable ? rMinAltitude : 0;
        final double rMaxElevationCalc = bHeightsAvailable ? rMaxAltitude : 1;
        // Calculate tick unit
        final double rElevationDelta = Math.max(1, rMaxElevationCalc - rMinElevationCalc);
        final double rElevationFactor = Math.round(Math.log10(rElevationDelta)) - 1.0;
        double rElevationTickFactor = Math.pow(10, rElevationFactor);
        final double rElevationTickHalfFactor = rElevationTickFactor / 2.0;

        // Bounds snap to tick multiples; continuing the example, 230 minus 30 gives 200, and 780
        // minus 80 plus one tick gives 800.
        final double rElevationBoundsMin1 = rMinElevationCalc - (rMinElevationCalc % rElevationTickFactor);
        final double rElevationBoundsMax1 = rMaxElevationCalc - (rMaxElevationCalc % rElevationTickFactor)
                + rElevationTickFactor;
        // When the data lies within half a tick of a snapped bound, that bound moves one more tick
        // outward: 230 is 30 from 200, under the half tick 50, so the lower bound becomes 100; 800
        // is 20 from 780, so the upper bound becomes 900.
        final double rElevationBoundsMin2 = (Math.abs(rMinElevationCalc - rElevationBoundsMin1) < rElevationTickHalfFactor) ? (rElevationBoundsMin1 - rElevationTickFactor)
                : rElevationBoundsMin1;
        final double rElevationBoundsMax2 = (Math.abs(rElevationBoundsMax1 - rMaxElevationCalc) < rElevationTickHalfFactor) ? (rElevationBoundsMax1 + rElevationTickFactor)
                : rElevationBoundsMax1;

        // With altitude-from-zero set, a positive lower bound is pulled down to 0 while a negative
        // one stays; the example then spans 0 to 900.
        final double rAltitudeLowerBound = bAltitudeMaxZero ? Math.min(rElevationBoundsMin2, 0)
                : rElevationBoundsMin2;
        final double rAltitudeUpperBound = rElevationBoundsMax2;
        // set lower and upper bound and tick unit
        altitudeAxis.setLowerBound(rAltitudeLowerBound);
        altitudeAxis.setUpperBound(rAltitudeUpperBound);
        final double rAltitudeRange = rAltitudeUpperBound - rAltitudeLowerBound;
        // Double the tick unit until at most 10 ticks are needed
        while ((rAltitudeRange / rElevationTickFactor) > 10) {
            rElevationTickFactor *= 2;
        }
        altitudeAxis.setTickUnit(new NumberTickUnit(rElevationTickFactor));

        // Prepare distance axis
        final double rMaxDistance = Math.max(pStatistics.getFlatLength(), 0.1);
        final double rMaxDistanceCalc = bLongTracksAvailable ? (rMaxDistance / 1000.0) : rMaxDistance;
        if (displayDistance) {
            distanceAxis.setRange(0, rMaxDistanceCalc);
        }
        // With a distance domain the x-axis runs from 0 to the track length, divided by 1000 for
        // long tracks, like the distance axis above.
        if (timeAxis == null) {
            domainAxis.setRange(0, rMaxDistanceCalc);
        } else {
            final Date datTimeMin = pStatistics.getStartTime();
            final Date datTimeMax = pStatistics.getEndTime();
            // Equal start and end times skip the call, leaving the date axis on its automatic
            // range instead of a zero-width one.
            if (! datTimeMax.equals(datTimeMin)) {
                timeAxis.setRange(datTimeMin, datTimeMax);
            }
        }

        // Prepare slope axis
        if ((displaySlope) && ((bHeightsAvailable ? (rMaxAltitude - rMinAltitude) : 0) < 0.001)) {
            // No data available? Create default values
            slopeAxis.setLowerBound(-20);
            // Only a track whose elevation span is under 0.001 gets this fixed -20 to 20 window;
            // every other slope axis keeps auto-ranging from its data.
            slopeAxis.setUpperBound(20);
        }
        // Prepare speed axis
        if (displaySpeed) {
            // displaySpeed already requires times; a NaN or near-zero maximum gets a fixed 0 to 10
            // window, while real speeds leave the axis auto-ranging.
            final double rMaximumSpeed = bTimesAvailable ? pStatistics.getMaximumSpeed() : 0;
            if ((Double.isNaN(rMaximumSpeed)) || (rMaximumSpeed < 0.001)) {
                // No data available? Create default values
                speedAxis.setLowerBound(0);
                speedAxis.setUpperBound(10);
            }
        }

        // Colorize axes and set fonts
        final boolean applyAxisColors = this.config.isDisplayAxisLabels() || this.config.isTraceMouse();
        // This slot order is shared by datasets, renderers, isStepSeries and the overlay: 0
        // altitude, 1 slope, 2 speed, 3 distance.
        final ValueAxis[] rangeAxes = new ValueAxis[] { altitudeAxis, slopeAxis, speedAxis, distanceAxis };
        final Color[] rangeColors = new Color[] { cAltitude, cSlope, cSpeed, cDistance };
        // allAxes prepends the domain axis with the font color, so its indexes run one ahead of
        // rangeAxes.
        final ValueAxis[] allAxes = new ValueAxis[] { domainAxis, altitudeAxis, slopeAxis, speedAxis, distanceAxis };
        final Color[] allColors = new Color[] { cFont, cAltitude, cSlope, cSpeed, cDistance };
        for (int i = 0; (i < allAxes.length); i++) {
            final ValueAxis axis = allAxes[i];
            if (axis != null) {
                final Color color = allColors[i];
                if (applyAxisColors) {
                    axis.setLabelPaint(color);
                }
                axis.setTickLabelPaint(color);
                axis.setTickMarkPaint(color);
                if (font != null) {
                    if (applyAxisColors) {
                        axis.setLabelFont(font);
                    }
                    axis.setTickLabelFont(font);
                }
            }
        }

        // One dataset per range slot; both fill methods put a collection into every slot,
        // including slots whose axis is null.
        final XYDataset[] dataSets = new XYDataset[rangeAxes.length];

        int iSegmentsCount = 0;
        // Create series collection
        if (bUseTimeAsDomain) {
            // Both fill methods return the number of segments, which createRenderers needs to
            // color every per-segment series.
            iSegmentsCount = this.fillTimeSeriesDatasets(pStatistics, dataSets, rangeAxes, bLongTracksAvailable);
        } else {
            iSegmentsCount = this.fillXYDatasets(pStatistics, dataSets, rangeAxes, bLongTracksAvailable);
        }

        // Colors, strokes
        final XYItemRenderer[] renderers = this.createRenderers(rangeAxes, rangeColors, iSegmentsCount);

        // create plot
        final XYPlot plot = this.createPlot(domainAxis, rangeAxes, dataSets, renderers);

        JFreeChart chart = new JFreeChart(null, null, plot, false);
        chart.setBackgroundPaint(this.config.getOuterBackground());
        return chart;
    }

    /**
     * Create time series and connect to JFreeChart dataset renderers.<br/>
     * 
     * @param pStatistics
     *            Statistics.
     * @param pDatasets
     *            Datasets array (null entries possible).
     * @param pRangeAxes
     *            Range axis array (null entries possible).
     * @param pLongTracksAvailable
     *            <code>true<code> if tracks are long.
     * @return Track/segment count.
     */
    private int fillTimeSeriesDatasets(
            GPXStatistics pStatistics, XYDataset[] pDatasets, ValueAxis[] pRangeAxes, boolean pLongTracksAvailable) {

        final int iCount = pDatasets.length;
        final int movingAverageSize = this.config.getMovingAverageSize();

        // collections keeps the typed references used to add series, while pDatasets receives the
        // same objects as the plot's datasets.
        final TimeSeriesCollection[] collections = new TimeSeriesCollection[iCount];
        for (int i = 0; (i < iCount); i++) {
            TimeSeriesCollection collection = new TimeSeriesCollection();
            collections[i] = collection;
            pDatasets[i] = collection;
        }
        // Counts segments started; its value 0 also forces a new series set for the first item
        // even if that item is not marked as a fresh segment.
        int iSegmentIndex = 0;
        // Without detailed data every collection stays empty and 0 is returned, so createRenderers
        // sets no series colors.
        if (pStatistics.isDetailedDataAvailable()) {

            // Slope
            final double maxSlopeAbsPercent = this.config.getSlopeCap();

            // Speed
            final double maxSpeedKMH = this.config.getSpeedCap();

            // Series
            final boolean bAltitudes = pRangeAxes[0] != null;
            // A non-null axis in a slot is the only signal that its series is wanted; the series
            // variables of unwanted slots stay null.
            final boolean bSlope = pRangeAxes[1] != null;
            final boolean bSpeed = pRangeAxes[2] != null;
            final boolean bDistance = pRangeAxes[3] != null;
            TimeSeries serAltitudes = null;
            TimeSeries serSlope = null;
            TimeSeries serSpeed = null;
            TimeSeries serDistance = null;

            // Fill series
            for (GPXStatistics.DataItem dataItem : pStatistics.getDetailedData()) {
                // New segment initializes the rendering-chain...
                if (dataItem.isFreshSegment() || (iSegmentIndex == 0)) {

                    // Keep old track insertion into chart
                    this.addTimeSeries(collections, movingAverageSize, serAltitudes, serSlope, serSpeed, serDistance);
                    // The first flush above passes four nulls and adds nothing; each later one
                    // adds the finished segment before new series replace it.
                    iSegmentIndex++;

                    // Create xy-series and chain
                    // Note: Null functionality cost little and assure failsafe
                    // behavior.
                    serAltitudes = bAltitudes ? new TimeSeries("altitude-" + iSegmentIndex) : null;
                    // Keys carry the segment number, e.g. slope-2, so every segment's series in a
                    // collection has its own key.
                    serSlope = bSlope ? new TimeSeries("slope-" + iSegmentIndex) : null;
                    serSpeed = bSpeed ? new TimeSeries("speed-" + iSegmentIndex) : null;
                    serDistance = bDistance ? new TimeSeries("distance-" + iSegmentIndex) : null;
                }
                // FixedMillisecond wraps the item's time as a one-millisecond period; TimeSeries
                // rejects a second item with the same period, so items within one segment need
                // distinct times.
                final FixedMillisecond time = new FixedMillisecond(dataItem.getTime());

                // elevation (x=time, y=altitude)
                if (bAltitudes) {
                    serAltitudes.add(new TimeSeriesDataItem(time, dataItem.getElevation()));
                }

                // slope (x=time, y=slope)
                if (bSlope) {
                    // Slope is capped through the item and speed through Math.min below; e.g. a
                    // speed cap of 60 turns 85 km/h into 60.
                    serSlope.add(new TimeSeriesDataItem(time, dataItem.getSlopePercentLimited(maxSlopeAbsPercent)));
                }

                // speed (x=time, y=speed)
                if (bSpeed) {
                    serSpeed.add(new TimeSeriesDataItem(time, Math.min(dataItem.getSpeedKMH(), maxSpeedKMH)));
                }

                // distance (x=time, y=distance)
                if (bDistance) {
                    // Distance uses the same long-track flag as the axes, so its y-values match
                    // the distance axis range set in createChart.
                    serDistance.add(new TimeSeriesDataItem(time, dataItem.getFlatPosition(pLongTracksAvailable)));
                }
            }

            // Create/add rest of series
            this.addTimeSeries(collections, movingAverageSize, serAltitudes, serSlope, serSpeed, serDistance);
        }
        // The last segment is flushed by the call just above the return; the returned count equals
        // the number of series in each used collection.
        return iSegmentIndex;
    }

    /**
     * Create xy-series and connect to JFreeChart dataset renderers.<br/>
     * 
     * @param pStatistics
     *            Statistics.
     * @param pDatasets
     *            Datasets array (null entries possible).
     * @param pRangeAxes
     *            Range axis array (null entries possible).
     * @param pLongTracksAvailable
     *            <code>true<code> if tracks are long.
     * @return Track/segment count.
     */
    @SuppressWarnings("unchecked")
    private int fillXYDatasets(GPXStatistics pStatistics, XYDataset[] pDatasets, ValueAxis[] pRangeAxes,
            boolean pLongTracksAvailable) {

        final int iCount = pDatasets.length;
        final int movingAverageSize = this.config.getMovingAverageSize();

        // Same layout as the time variant: typed collections for adding series, shared with
        // pDatasets for the plot.
        final XYSeriesCollection[] collections = new XYSeriesCollection[iCount];
        for (int i = 0; (i < iCount); i++) {
            XYSeriesCollection collection = new XYSeriesCollection();
            collections[i] = collection;
            pDatasets[i] = collection;
        }
        // Counts segments started and forces new series for the first item, exactly as in
        // fillTimeSeriesDatasets.
        int iSegmentIndex = 0;
        if (pStatistics.isDetailedDataAvailable()) {

            // Slope
            final double maxSlopeAbsPercent = this.config.getSlopeCap();

            // Speed
            final double maxSpeedKMH = this.config.getSpeedCap();

            // Series
            final boolean bAltitudes = pRangeAxes[0] != null;
            final boolean bSlope = pRangeAxes[1] != null;
            final boolean bSpeed = pRangeAxes[2] != null;
            final boolean bDistance = pRangeAxes[3] != null;
            XYSeries serAltitudes = null;
            XYSeries serSlope = null;
            XYSeries serSpeed = null;
            XYSeries serDistance = null;

            // Fill series
            for (GPXStatistics.DataItem dataItem : pStatistics.getDetailedData()) {
                // New segment initializes the rendering-chain...
                if (dataItem.isFreshSegment() || (iSegmentIndex == 0)) {

                    // Keep old track insertion into chart
                    this.addXYSeries(collections, serAltitudes, serSlope, serSpeed, serDistance);
                    iSegmentIndex++;

                    // Create xy-series and chain
                    // Note: Null functionality cost little and assure failsafe
                    // behavior.
                    serAltitudes = bAltitudes ? new XYSeries("altitude-" + iSegmentIndex) : null;
                    serSlope = bSlope ? new XYSeries("slope-" + iSegmentIndex) : null;
                    serSpeed = bSpeed ? new XYSeries("speed-" + iSegmentIndex) : null;
                    serDistance = bDistance ? new XYSeries("distance-" + iSegmentIndex) : null;
                }
                // One x value serves all four series; an XYSeries built with only a key sorts its
                // items by x and accepts duplicate x values.
                final double flatPosition = dataItem.getFlatPosition(pLongTracksAvailable);

                // elevation (x=distance, y=altitude)
                if (bAltitudes) {
                    serAltitudes.add(new XYDataItem(flatPosition, dataItem.getElevation()));
                }
                // slope (x=distance, y=slope)
                if (bSlope) {
                    serSlope.add(new XYDataItem(flatPosition, dataItem.getSlopePercentLimited(maxSlopeAbsPercent)));
                }
                // speed (x=distance, y=speed)
                if (bSpeed) {
                    serSpeed.add(new XYDataItem(flatPosition, Math.min(dataItem.getSpeedKMH(), maxSpeedKMH)));
                }
                // distance (x=distance, y=distance)
                if (bDistance) {
                    // Distance plotted against itself forms a rising straight line that still
                    // gives the distance axis and the crosshair a value at each x.
                    serDistance.add(new XYDataItem(flatPosition, flatPosition));
                }
            }

            // Create/add rest of series
            this.addXYSeries(collections, serAltitudes, serSlope, serSpeed, serDistance);

            // Moving average?
            if (movingAverageSize > 1) {
                // The average is applied to whole datasets after all segments are in, replacing
                // each slot with a new dataset whose series keys get the Avg suffix. For an
                // XYDataset JFreeChart measures the period in x units, so the window spans
                // movingAverageSize metres or kilometres, and a skip of 0 averages from the first
                // point.
                for (int i = 0; i < iCount; i++) {
                    pDatasets[i] = MovingAverage.createMovingAverage(pDatasets[i], "Avg", movingAverageSize, 0L);
                }
            }
        }
        return iSegmentIndex;
    }

    /**
     * Create moving average if defined, extract pointed-average from the average series and add to collection.
     * 
     * @param pCollections
     *            Collections
     * @param pMovingAverageSize
     *            Size of moving average
     * @param pSeries
     *            Single series
     */
    private void addTimeSeries(
            TimeSeriesCollection[] pCollections, int pMovingAverageSize, TimeSeries... pSeries) {
        // Each non-null series goes into the collection of the same index, so the vararg order
        // must follow the slot order. With averaging on, a moving average over that many points
        // replaces the raw series, keyed e.g. altitude-1Avg.
        final boolean movingAverage = pMovingAverageSize > 1;
        for (int i = 0; i < pCollections.length; i++) {
            // pSeries must hold at least as many entries as pCollections; both callers pass four.
            final TimeSeries ts = pSeries[i];
            if (ts != null) {
                pCollections[i].addSeries(movingAverage ? MovingAverage.createPointMovingAverage(ts, ts.getKey()
                        + "Avg", pMovingAverageSize) : ts);
            }
        }
    }

    /**
     * Add series to collection.
     * 
     * @param pCollections
     *            Collections
     * @param pSeries
     *            Single series
     */
    private void addXYSeries(XYSeriesCollection[] pCollections, XYSeries... pSeries) {
        // No averaging happens here; fillXYDatasets applies it to the finished datasets
        // afterwards.
        for (int i = 0; i < pCollections.length; i++) {
            final XYSeries ts = pSeries[i];
            if (ts != null) {
                pCollections[i].addSeries(ts);
            }
        }
    }

    /**
     * Prepare renderers and strokes.
     * 
     * @param pRangeAxes
     *            Range-axes (null entries possible).
     * @param pColors
     *            Colors for range-axes
     * @param pSegmentCount
     *            Number of track/segments.
     * @return Renderers
     */
    private XYItemRenderer[] createRenderers(ValueAxis[] pRangeAxes, Color[] pColors, int pSegmentCount) {

        // Prepare renderers
        final boolean bFillArea = this.config.isFillArea();

        // Tick stroke
        final int tickWidth = this.config.getLineThickness();
        // Thickness 1 keeps each renderer's default stroke and gets no stroke object; other widths
        // get a round-capped, round-joined stroke, e.g. 3 draws 3-unit lines with rounded ends.
        final BasicStroke tickStroke = tickWidth == 1 ? null : new BasicStroke(tickWidth, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);

        // Slots with a null axis keep a null renderer, matching their empty dataset.
        final XYItemRenderer[] renderers = new XYItemRenderer[pRangeAxes.length];

        for (int i = 0; i < pRangeAxes.length; i++) {
            if (pRangeAxes[i] != null) {

                // Prepare renderer
                final XYItemRenderer renderer;
                // Slope and speed are drawn as steps; altitude and distance as filled areas or
                // plain lines.
                if (isStepSeries(i)) {
                    if (bFillArea) {
                        // Filled step area
                        XYStepAreaRenderer stepAreaRenderer = new XYStepAreaRenderer(XYStepAreaRenderer.AREA);
                        stepAreaRenderer.setOutline(true);
                        // Step point 0 places each vertical jump at the first item of an interval,
                        // so the level across the interval is the y of its right-hand item; the
                        // crosshair lookup reads that same item.
                        stepAreaRenderer.setStepPoint(0);
                        renderer = stepAreaRenderer;
                    } else {
                        // Step line
                        XYStepRenderer stepRenderer = new XYStepRenderer();
                        stepRenderer.setStepPoint(0);
                        renderer = stepRenderer;
                    }
                } else {
                    // Area
                    XYAreaRenderer areaRenderer = new XYAreaRenderer(bFillArea ? XYAreaRenderer.AREA
                            : XYAreaRenderer.LINES);
                    // Outline drawing uses the outline paint and stroke set below, which carry the
                    // visible line when the area is filled.
                    areaRenderer.setOutline(true);
                    renderer = areaRenderer;
                }

                // Add color
                final Color trackColor = pColors[i];
                // Paint and stroke are set per series index because each segment is its own
                // series; e.g. 3 segments set indexes 0 to 2 with the same color.
                for (int ii = 0; ii < pSegmentCount; ii++) {
                    renderer.setSeriesPaint(ii, trackColor);
                    if (bFillArea) {
                        renderer.setSeriesOutlinePaint(ii, trackColor);
                    }
                    // Apply tick style
                    if (tickWidth != 1) {
                        // Filled renderers show their line as outline, so the thickness goes to
                        // the outline stroke; line renderers use the series stroke.
                        if (bFillArea) {
                            renderer.setSeriesOutlineStroke(ii, tickStroke);
                        } else {
                            renderer.setSeriesStroke(ii, tickStroke);
                        }
                    }
                }

                renderers[i] = renderer;
            }
        }
        return renderers;
    }

    /**
     * Create chart plot.
     * 
     * @param pDomainAxis
     *            Domain axis.
     * @param pRangeAxes
     *            Range-axes (null entries possible).
     * @param pDatasets
     *            Datasets (null entries possible).
     * @param pRenderers
     *            Renderers
     * @return XYPlot
     */
    private XYPlot createPlot(ValueAxis pDomainAxis, ValueAxis[] pRangeAxes, XYDataset[] pDatasets,
            XYItemRenderer[] pRenderers) {
        final XYPlot plot = new XYPlot();
        plot.setDomainAxis(pDomainAxis);
        plot.setOrientation(PlotOrientation.VERTICAL);
        // Only the x-axis can be panned; range axes stay at their computed bounds.
        plot.setDomainPannable(true);
        plot.setRangePannable(false);
        plot.setDomainGridlinesVisible(true);
        plot.setRangeGridlinesVisible(true);
        // Transparency is a percentage: 70 gives an alpha of 0.7 for everything the renderers
        // draw, so overlapping areas show through.
        plot.setForegroundAlpha(this.config.getTransparency() / 100f);
        plot.setBackgroundPaint(this.config.getInnerBackground());
        plot.setDomainGridlinePaint(this.config.getGridColor());
        plot.setRangeGridlinePaint(this.config.getGridColor());
        final int axisGap = this.config.getAxisGap();
        // The gap separates axes from the data area on all sides, with 5 extra units at the top.
        plot.setAxisOffset(new RectangleInsets(axisGap + 5, axisGap, axisGap, axisGap));

        // Every slot is visited, null ones included, so a slot without axis still gets its empty
        // dataset and null renderer and indexes stay aligned.
        for (int i = 0; i < pDatasets.length; i++) {
            final ValueAxis axis = pRangeAxes[i];
            plot.setRangeAxis(i, axis);
            // Slot 0, altitude, stays on the default left side; the other axes go to the right
            // with their labels turned by pi radians, half a turn.
            if (i > 0) {
                if (axis != null) {
                    axis.setLabelAngle(Math.PI);
                }
                plot.setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_RIGHT);
            }
            plot.setDataset(i, pDatasets[i]);
            // Each dataset shares domain axis 0 but maps to the range axis of its own index, which
            // lets the overlay read dataset i against axis i.
            plot.mapDatasetToDomainAxis(i, 0);
            plot.mapDatasetToRangeAxis(i, i);
            plot.setRenderer(i, pRenderers[i]);
        }
        return plot;
    }

    /**
     * Check if series <tt>index</tt> should be displayed in step-mode.
     * 
     * @param pIndex
     *            Chart series index
     * @return <code>true</code> if series <tt>index</tt> should be displayed in step-mode.
     */
    private static boolean isStepSeries(int pIndex) {
        // Indexes 1 and 2 are slope and speed in the shared slot order; both the renderer choice
        // and the crosshair lookup depend on this.
        return (pIndex == 1) || (pIndex == 2);
    }

    /**
     * Detect if label for axis is wanted - if so provide it - if not return <tt>null</tt>.
     * 
     * @param pId
     *            Identifier
     * @param pDefault
     *            Arguments for message formatting
     * @return String
     */
    protected String getLabel(String pId, Object... pDefault) {
        // When labels are off, getString is not called and the axis is built without a label.
        return this.config.isDisplayAxisLabels() ? this.getString(pId, pDefault) : null;
    }

    /**
     * Get localized string for key <tt>id</tt>.
     * 
     * @param pId
     *            Identifier
     * @param pDefault
     *            Arguments for message formatting
     * @return String
     */
    protected String getString(String pId, Object... pDefault) {
        // The text is looked up under this class and the key, then filled with the arguments, e.g.
        // axis_distance with "km".
        return new Message(GPXStatisticsGraphChartBuilder.class, pId).format(pDefault);
    }

    /**
     * Show position in chart when tracing.
     */
    static final class TraceCrosshairOverlay extends CrosshairOverlay implements ChartMouseListener {
        private static final long serialVersionUID = -8645364669421703169L;

        // Components
        private final ChartPanel mChartPanel;
        /**
         * Captured from the panel's chart at construction and read on every paint and mouse move.
         */
        private final XYPlot mPlot;
        private final ValueAxis mDomainAxis;
        private final Crosshair mDomainCrosshair;
        /**
         * Indexed like the plot's range axes; a slot without an axis holds null and is skipped
         * when painting and updating.
         */
        private final Crosshair[] mRangeCrosshairs;

        /**
         * Create a new instance of TraceCrosshairOverlay.
         * 
         * @param pChartPanel
         *            Plot chart panel
         * @param pConfig
         *            Configuration
         */
        public TraceCrosshairOverlay(ChartPanel pChartPanel, GPXStatisticsGraphSettings pConfig) {
            super();
            this.mChartPanel = pChartPanel;
            // The chart must already be set on the panel, since its plot is read here.
            this.mPlot = this.mChartPanel.getChart().getXYPlot();

            final Paint paintInnerBackground = pConfig.getInnerBackground();

            // Domain axis
            this.mDomainAxis = this.mPlot.getDomainAxis();
            // The domain crosshair uses the font color, like the domain axis ticks, and labels its
            // value at the bottom left.
            this.mDomainCrosshair = this
                    .createCrosshair(
                            this.mDomainAxis, pConfig.getFontColor(), paintInnerBackground, RectangleAnchor.BOTTOM_LEFT);
            this.addDomainCrosshair(this.mDomainCrosshair);

            // Range axes
            final int rangeCount = this.mPlot.getRangeAxisCount();
            this.mRangeCrosshairs = new Crosshair[rangeCount];
            for (int i = 0; i < rangeCount; i++) {
                // Every range axis built by this class is a NumberAxis, which this cast and the
                // label generator rely on.
                NumberAxis axis = (NumberAxis) this.mPlot.getRangeAxis(i);
                if (axis != null) {
                    // The altitude label anchors top left beside its left-hand axis; the
                    // right-hand axes anchor their labels top right.
                    final Crosshair crosshair =
                            this.createCrosshair(
                                    axis,
                                    axis.getLabelPaint(), // Take axis color
                                    paintInnerBackground,
                                    (i == 0) ? RectangleAnchor.TOP_LEFT : RectangleAnchor.TOP_RIGHT);
                    // The array index links the crosshair to its range axis; paintOverlay draws
                    // its value on that axis's scale.
                    this.mRangeCrosshairs[i] = crosshair;
                    this.addRangeCrosshair(crosshair);
                }
            }
        }

        /**
         * Paints the domain crosshair, and each range crosshair against the range axis of its index
         * (JFreeChart 1.5 draws all range crosshairs against axis 0).
         */
        @Override
        public void paintOverlay(final Graphics2D pG2, final ChartPanel pChartPanel) {
            // Clipping to the data area keeps crosshair lines off the axes; the saved clip is
            // restored at the end so later painting is unaffected.
            final Shape savedClip = pG2.getClip();
            final Rectangle2D dataArea = pChartPanel.getScreenDataArea();
            pG2.clip(dataArea);
            // In a vertical plot the domain crosshair is a vertical line and range crosshairs are
            // horizontal; a horizontal plot swaps them.
            final boolean vertical = (this.mPlot.getOrientation() == PlotOrientation.VERTICAL);
            if (this.mDomainCrosshair.isVisible()) {
                final double xx = this.mDomainAxis.valueToJava2D(
                        this.mDomainCrosshair.getValue(), dataArea, this.mPlot.getDomainAxisEdge());
                if (vertical) {
                    drawVerticalCrosshair(pG2, dataArea, xx, this.mDomainCrosshair);
                } else {
                    drawHorizontalCrosshair(pG2, dataArea, xx, this.mDomainCrosshair);
                }
            }
            for (int i = 0; i < this.mRangeCrosshairs.length; i++) {
                final Crosshair crosshair = this.mRangeCrosshairs[i];
                if ((crosshair != null) && crosshair.isVisible()) {
                    // Each value is converted with its own axis and edge, so a slope of 10 lands
                    // where 10 sits on the slope axis, not where it would sit on the altitude
                    // axis.
                    final double yy = this.mPlot.getRangeAxis(i).valueToJava2D(
                            crosshair.getValue(), dataArea, this.mPlot.getRangeAxisEdge(i));
                    if (vertical) {
                        drawHorizontalCrosshair(pG2, dataArea, yy, crosshair);
                    } else {
                        drawVerticalCrosshair(pG2, dataArea, yy, crosshair);
                    }
                }
            }
            pG2.setClip(savedClip);
        }

        /**
         * Create appropriate crosshair.
         * 
         * @param pAxis
         *            Axis
         * @param pPaintCrosshair
         *            Color of crosshair
         * @param pPaintInnerBackground
         *            Color of crosshair-label background
         * @param pAnchor
         *            Anchor
         * @return Crosshair
         */
        private Crosshair createCrosshair(
                final ValueAxis pAxis, Paint pPaintCrosshair, Paint pPaintInnerBackground, RectangleAnchor pAnchor) {
            // Line and label share the series color, without label outline, on the inner
            // background so the label text stands clear of grid lines.
            Crosshair crosshair = new Crosshair();
            crosshair.setLabelVisible(true);
            crosshair.setLabelOutlineVisible(false);
            crosshair.setPaint(pPaintCrosshair);
            crosshair.setLabelPaint(pPaintCrosshair);
            crosshair.setLabelBackgroundPaint(pPaintInnerBackground);
            crosshair.setLabelAnchor(pAnchor);
            crosshair.setLabelGenerator(new CrosshairLabelGenerator() {
                public String generateLabel(final Crosshair pCrosshair) {
                    // The label is formatted with the axis's current tick unit, so its precision
                    // follows the zoom; for a DateAxis the value is milliseconds converted back to
                    // a Date.
                    final double v = pCrosshair.getValue();
                    if (pAxis instanceof DateAxis) {
                        return ((DateAxis) pAxis).getTickUnit().dateToString(new Date((long) v));
                    } else {
                        return ((NumberAxis) pAxis).getTickUnit().valueToString(v);
                    }
                }
            });
            return crosshair;
        }

        /*
         * (non-Javadoc)
         * @see org.jfree.chart.ChartMouseListener#chartMouseClicked(org.jfree.chart.ChartMouseEvent)
         */
        public void chartMouseClicked(final ChartMouseEvent pE) {
            // See chartMouseMoved
        }

        /*
         * (non-Javadoc)
         * @see org.jfree.chart.ChartMouseListener#chartMouseMoved(org.jfree.chart.ChartMouseEvent)
         */
        public void chartMouseMoved(final ChartMouseEvent pE) {
            // The screen data area is fetched on each move because resizing or zooming the panel
            // shifts it.
            Rectangle2D dataArea = this.mChartPanel.getScreenDataArea();
            //
            final double dataAreaLeft = dataArea.getX();
            final double dataAreaTop = dataArea.getY();
            final double dataAreaRight = dataAreaLeft + dataArea.getWidth();
            final double dataAreaBottom = dataAreaTop + dataArea.getHeight();

            // Panel coordinates of the triggering AWT event, compared directly with the screen
            // data area.
            final double x = pE.getTrigger().getX();
            final double y = pE.getTrigger().getY();

            // Logging
            if (logger.isInfoEnabled()) {
                logger.info("== mouse move: =========================");
                if (logger.isDebugEnabled()) {
                    logger.debug("- data area:");
                    logger.debug("  - L:   " + dataAreaLeft);
                    logger.debug("  - R:   " + dataAreaRight);
                    logger.debug("  - T:   " + dataAreaTop);
                    logger.debug("  - B:   " + dataAreaBottom);
                    logger.debug("- trigger:");
                    logger.debug("  - X:   " + x);
                    logger.debug("  - Y:   " + y);
                }
            }

            // Point within data area?
            final boolean withinLeftRight = ((dataAreaLeft <= x) && (x <= dataAreaRight));
            final boolean withinTopBottom = ((dataAreaTop <= y) && (y <= dataAreaBottom));
            if (withinLeftRight && withinTopBottom) {

                // Set domain crosshair
                final double java2DToValueX = this.mDomainAxis.java2DToValue(x, dataArea, RectangleEdge.BOTTOM);
                this.mDomainCrosshair.setValue(java2DToValueX);
                if (logger.isInfoEnabled()) {
                    // Log
                    logger.debug("- data:");
                    logger.info("  - X:   "
                            + ((this.mDomainAxis instanceof DateAxis) ? DateTool.format(
                                    "yyyy-MM-dd / HH:mm:ss.SSS", (long) java2DToValueX) : String.format(
                                    "%1$1.3f", java2DToValueX)));
                }

                // Set range crosshairs
                for (int i = 0; i < this.mRangeCrosshairs.length; i++) {
                    // Do we offer a crosshair for that range axis?
                    final Crosshair crosshair = this.mRangeCrosshairs[i];
                    if (crosshair != null) {
                        // Initialize

                        final boolean steps = isStepSeries(i);
                        // NaN remains when no segment covers x, e.g. in a gap between two
                        // segments.
                        double valueY = Double.NaN;

                        // Dataset of this range axis
                        final XYDataset dataset = this.mPlot.getDataset(i);

                        // Take the y value of the first series that has one for x
                        final int seriesCount = dataset.getSeriesCount();
                        // Series are the segments in order, so the first segment whose x-span
                        // contains the pointer supplies the value.
                        for (int iSeries = 0; iSeries < seriesCount; iSeries++) {
                            // Stairs render a bin for an interval
                            if (steps) {
                                // Use the item following x
                                final int[] indices2 = DatasetUtils.findItemIndicesForX(dataset, iSeries, java2DToValueX);
                                // Index -1 means x lies outside this segment, so the next series
                                // is tried.
                                if (indices2[1] != -1) {
                                    // OK; series has item for x
                                    valueY = dataset.getYValue(iSeries, indices2[1]);
                                    break;
                                }
                            } else {
                                // Interpolated value
                                final double tempY = DatasetUtils.findYValue(dataset, iSeries, java2DToValueX);
                                // findYValue yields NaN when x is outside the series' x-span.
                                if (! Double.isNaN(tempY)) {
                                    // OK; series has item for x
                                    valueY = tempY;
                                    break;
                                }
                            }
                        }

                        // Log
                        if (logger.isInfoEnabled()) {
                            // The log shows "not found" for NaN so each move lists every
                            // crosshair's result.
                            final boolean notFound = Double.isNaN(valueY);
                            logger.info("  - Y-" + i + ": "
                                    + (notFound ? "not found" : String.format("%1$1.3f", valueY)));
                        }

                        // Update the crosshair position
                        crosshair.setValue(valueY);

                    }
                }
            }
        }

    }

    /**
     * Mouse handling of the chart panel: popup menu and wheel zoom on the domain axis.
     */
    private static final class ChartPanelMouseHandler extends MouseAdapter implements MouseMotionListener,
            MouseWheelListener {

        private final ChartPanel chartPanel;
        /**
         * Set by any drag since the last press; a popup trigger after a drag is ignored, so
         * releasing after a pan does not open the menu.
         */
        private boolean dragged;
        /**
         * Last pointer position from mouseMoved, in panel coordinates, used as zoom anchor; both
         * stay 0 until the first move.
         */
        private double mouseX;
        private double mouseY;

        public ChartPanelMouseHandler(ChartPanel pChartPanel) {
            this.chartPanel = pChartPanel;
            // Fiddle with non-accessible private field "panMask"
            try {
                // panMask is private in ChartPanel and holds the modifier keys that must be down
                // to start panning; a mask of 0 is met by any modifier combination. If reflection
                // fails the warning is logged and the panel keeps its own mask.
                Field fldPanMask = ChartPanel.class.getDeclaredField("panMask");
                fldPanMask.setAccessible(true);
                fldPanMask.setInt(this.chartPanel, 0);
            } catch (Exception e) {
                logger.warn("cannot clear pan mask in ChartPanel", e);
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mousePressed(java.awt.event.MouseEvent)
         */
        @Override
        public void mousePressed(MouseEvent pE) {
            // Each press clears the drag flag before checking, since the popup trigger arrives on
            // press on some platforms and on release on others.
            this.dragged = false;
            this.showPopupIfTrigger(pE);
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseMotionAdapter#mouseDragged(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseDragged(MouseEvent pE) {
            // Any drag motion, pan or otherwise, suppresses the popup until the next press.
            this.dragged = true;
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseAdapter#mouseReleased(java.awt.event.MouseEvent)
         */
        @Override
        public void mouseReleased(MouseEvent pE) {
            // Release is the second place a popup trigger can arrive; the drag flag set since the
            // press still applies.
            this.showPopupIfTrigger(pE);
        }

        /**
         * @param pE
         *            MouseEvent
         */
        private void showPopupIfTrigger(MouseEvent pE) {
            // The panel may have no popup menu; then nothing is shown.
            if ((! this.dragged) && pE.isPopupTrigger()) {
                JPopupMenu menu = this.chartPanel.getPopupMenu();
                if (menu != null) {
                    menu.show(this.chartPanel, pE.getX(), pE.getY());
                }
            }
        }

        /*
         * (non-Javadoc)
         * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
         */
        public void mouseMoved(MouseEvent pE) {
            // Remember the location used as zoom anchor
            Point mousePosition = pE.getPoint();
            // Only moves without a pressed button update the anchor; drags go to mouseDragged.
            this.mouseX = mousePosition.getX();
            this.mouseY = mousePosition.getY();
        }

        /**
         * Zoom-in and out on mouse wheel scroll.
         * 
         * @param pE
         *            MouseWheelEvent
         */
        public void mouseWheelMoved(MouseWheelEvent pE) {
            // Only unit scrolling zooms; block scroll events are ignored.
            if (pE.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                // CHECKSTYLE:MAGIC:OFF Detect zoom scroll-wheel signals and modifiers (shift=weak, ctrl=high zoom
                // factor)
                final int wheelRotation = pE.getWheelRotation();
                final int scrollAmount = pE.getScrollAmount();
                // Zero rotation or amount would leave the range unchanged, so such events are
                // skipped.
                if (wheelRotation != 0 && scrollAmount != 0) {
                    final boolean zoomIn = wheelRotation > 0;
                    final int iModifiers = pE.getModifiers();
                    // Shift is checked before ctrl, so holding both zooms finely.
                    final boolean zoomFinely = (iModifiers & InputEvent.SHIFT_MASK) == InputEvent.SHIFT_MASK;
                    final boolean zoomStrongly = (iModifiers & InputEvent.CTRL_MASK) == InputEvent.CTRL_MASK;
                    // CHECKSTYLE:MAGIC:ON
                    // Controls the zoom rate of the wheel rotation
                    float zoomFactor = 1.03f;
                    if (zoomFinely) {
                        zoomFactor = 1.002f;
                    } else if (zoomStrongly) {
                        zoomFactor = 1.1f;
                    }
                    if (! zoomIn) {
                        zoomFactor = 1 / zoomFactor;
                    }
                    // Scroll-speed
                    for (int i = 0; i < scrollAmount; i++) {
                        zoomFactor *= zoomFactor;
                    }

                    // Read/back plot-notification - cooperate with markers
                    final JFreeChart chart = this.chartPanel.getChart();
                    final Plot plot = chart == null ? null : chart.getPlot();
                    // The previous notify state is kept so it can be restored exactly, even when
                    // it was already off.
                    final boolean notify = plot == null ? false : plot.isNotify();

                    // Stop notifications to prevent marker thrash
                    if (plot != null) {
                        // With notification off, the zoom's axis changes raise no redraws one by
                        // one; restoring a true flag fires a single change event afterwards.
                        plot.setNotify(false);
                    }

                    // Apply zoom
                    this.chartPanel.setZoomAroundAnchor(true);
                    if (zoomIn) {
                        this.chartPanel.setZoomInFactor(zoomFactor);
                        this.chartPanel.zoomInDomain(this.mouseX, this.mouseY);
                    } else {
                        this.chartPanel.setZoomOutFactor(zoomFactor);
                        this.chartPanel.zoomOutDomain(this.mouseX, this.mouseY);
                    }

                    // Restore notifications
                    if (plot != null) {
                        // Restores the state read before the zoom, which redraws the chart once if
                        // it was on.
                        plot.setNotify(notify);
                    }
                }
            }
        }

    }

}
