package net.brirodor.net.stats;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Date;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.lang.Message;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.LogarithmicAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYBarPainter;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

/**
 * Chart builder for {@link BandwidthStatistics}.
 *
 */
public final class BandwidthStatisticsChartBuilder {

    /**
     * Private constructor to prevent instantiation.
     */
    private BandwidthStatisticsChartBuilder() {
        super();
    }

    /**
     * Saves image of a traffic statistics chart to given file.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pFileName
     *            The name of the file to save the image to.
     * @throws IOException
     *             if the file cannot be written to or chart image cannot be
     *             written in PNG format.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid, or the stored file name
     *             is empty.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats, final String pFileName)
            throws IOException {
        saveChartImage(pStats, new BandwidthStatisticsChartConfigImpl(), pFileName);
    }

    /**
     * Saves image of a traffic statistics chart to given file.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pConfig
     *            The configuration for chart generation.
     * @param pFileName
     *            The name of the file to save the image to.
     * @throws IOException
     *             if the file cannot be written to or chart image cannot be
     *             written in PNG format.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid, or the stored file name
     *             is empty.
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final String pFileName)
            throws IOException {
        saveChartImage(pStats, pConfig,
            new File(ArgumentTool.nonEmptyString(pFileName, "pFileName")));
    }

    /**
     * Saves image of a traffic statistics chart to given file.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pFile
     *            The file to save chart image to.
     * @throws IOException
     *             if the file cannot be written to or chart image cannot be
     *             written in PNG format.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid.
     * @see #createChartImage(BandwidthStatistics)
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats, final File pFile)
            throws IOException {
        saveChartImage(pStats, new BandwidthStatisticsChartConfigImpl(), pFile);
    }

    /**
     * Saves image of a traffic statistics chart to given file.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pConfig
     *            The configuration for chart generation.
     * @param pFile
     *            The file to save chart image to.
     * @throws IOException
     *             if the file cannot be written to or chart image cannot be
     *             written in PNG format.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid.
     * @see #createChartImage(BandwidthStatistics, BandwidthStatisticsChartConfig)
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final File pFile)
            throws IOException {
        ArgumentTool.nonNullArgument(pStats, "pStats");
        ArgumentTool.nonNullArgument(pConfig, "pConfig");
        ArgumentTool.nonNullArgument(pFile, "pFile");

        // The stream is opened here and closed in the finally block, so a failing chart build or
        // PNG write still releases the file handle; an existing file is truncated before any of
        // that happens.
        final FileOutputStream stream = new FileOutputStream(pFile);

        try {
            saveChartImage(pStats, pConfig, stream);
        } finally {
            stream.close();
        }
    }

    /**
     * Saves image of a traffic statistics chart to given stream.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pStream
     *            The output stream to write the image to.
     * @throws IOException
     *             if the image cannot be written in PNG format to the
     *             {@link OutputStream}.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid.
     * @see #createChartImage(BandwidthStatistics)
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats, final OutputStream pStream)
            throws IOException {
        saveChartImage(pStats, new BandwidthStatisticsChartConfigImpl(), pStream);
    }

    /**
     * Saves image of a traffic statistics chart to given stream.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pConfig
     *            The configuration for chart generation.
     * @param pStream
     *            The output stream to write the chart image to.
     * @throws IOException
     *             if the chart image cannot be written in PNG format to the
     *             stream.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     * @throws IllegalParameterException
     *             if the chart dimensions are invalid.
     * @see #createChartImage(BandwidthStatistics, BandwidthStatisticsChartConfig)
     */
    public static void saveChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig,
            final OutputStream pStream)
            throws IOException {
        ArgumentTool.nonNullArgument(pStream, "pStream");

        final BufferedImage image = createChartImage(pStats, pConfig);
        final ImageOutputStream imageStream = ImageIO.createImageOutputStream(pStream);

        // ImageIO.write returns false instead of throwing when no PNG writer accepts the stream,
        // so the false result has to become an exception here or the caller would get an empty
        // output.
        try {
            if (!ImageIO.write(image, "PNG", imageStream)) {
                throw new IOException("could not write PNG chart image");
            }

            // The image stream may buffer data, so it is flushed before returning; the caller's stream
            // itself is left open.
            imageStream.flush();
        } finally {
            imageStream.close();
        }
    }

    /**
     * Creates a chart image from traffic statistics.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @return The generated chart image.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     */
    public static BufferedImage createChartImage(
            final BandwidthStatistics pStats) {
        return createChartImage(pStats, new BandwidthStatisticsChartConfigImpl());
    }

    /**
     * Creates a chart image from traffic statistics.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pConfig
     *            The configuration for chart generation.
     * @return The generated chart image.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     */
    public static BufferedImage createChartImage(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig) {
        // Width and height come from the config only at render time, so a value that is not
        // positive fails here and not when the chart is built.
        return createChart(pStats, pConfig)
            .createBufferedImage(
                pConfig.getChartWidth(), pConfig.getChartHeight());
    }

    /**
     * Creates new chart from given statistics.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @return The generated chart.
     * @throws NullPointerException
     *             if argument is {@code null}.
     */
    public static JFreeChart createChart(final BandwidthStatistics pStats) {
        return createChart(pStats, new BandwidthStatisticsChartConfigImpl());
    }

    /**
     * Creates a new chart from traffic statistics.
     *
     * @param pStats
     *            The statistics to build the chart from.
     * @param pConfig
     *            The configuration for chart generation.
     * @return The generated chart.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     */
    public static JFreeChart createChart(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig) {
        ArgumentTool.nonNullArgument(pStats, "pStats");
        ArgumentTool.nonNullArgument(pConfig, "pConfig");

        final DateAxis xAxis;
        final String yAxisTitle;

        if (pConfig.isDisplayLabels()) {
            final String label = new Message(
                BandwidthStatisticsChartBuilder.class, "time-axis-label").format();
            // This key stays in use only when the unit is none of the three listed cases, such as
            // a null unit, which the switch would reject first by throwing.
            String key = "unknown-chart-unit";

            switch (pConfig.getChartUnit()) {
            case PACKETS:
                key = "traffic-volume-packets"; break;
            case OCTETS:
                key = "traffic-volume-octets"; break;
            case OCTETS_PER_SECOND:
                key = "traffic-intensity"; break;
            }

            yAxisTitle = new Message(
                BandwidthStatisticsChartBuilder.class, key).format();
            xAxis = new DateAxis(label);
        } else {
            xAxis = new DateAxis();
            yAxisTitle = null;
        }

        // create series and dataset
        final TimeSeriesCollection dataset = new TimeSeriesCollection();
        dataset.addSeries(createSeries(pStats, pConfig));

        // create axes

        // x-axis
        final Color fontColor = pConfig.getFontColor();
        xAxis.setLabelPaint(fontColor);
        xAxis.setTickLabelPaint(fontColor);
        xAxis.setTickMarkPaint(fontColor);
        xAxis.setAxisLinePaint(fontColor);

        // y-axis
        final NumberAxis yAxis;

        if (pConfig.isAxisLogarithmic()) {
            final LogarithmicAxis logAxis = new LogarithmicAxis(yAxisTitle);
            // Negative values are refused and strict value checks are off, so values of zero or
            // below are drawn at the axis floor instead of raising an error.
            logAxis.setAllowNegativesFlag(false);
            logAxis.setStrictValuesFlag(false);
            yAxis = logAxis;
        } else {
            yAxis = new NumberAxis(yAxisTitle);
        }

        // Axis ticks always show whole numbers, even for octets per second, so fractional rates
        // are rounded on the labels but not in the data.
        yAxis.setNumberFormatOverride(NumberFormat.getIntegerInstance());
        // On a logarithmic axis this flag alone does not make zero reach the axis, which is why
        // createSeries may add an extra zero point.
        yAxis.setAutoRangeIncludesZero(pConfig.isAxisZeroBased());
        yAxis.setLabelPaint(fontColor);
        yAxis.setTickLabelPaint(fontColor);
        yAxis.setTickMarkPaint(fontColor);
        yAxis.setAxisLinePaint(fontColor);

        // create renderer for data display
        final XYItemRenderer renderer;

        switch (pConfig.getChartType()) {
        case CURVE:
            // The line is drawn without shape markers at the data points.
            renderer = new XYLineAndShapeRenderer(true, false);
            break;
        case HISTOGRAM:
        default:
            final XYBarRenderer barRenderer = new XYBarRenderer();
            barRenderer.setShadowVisible(false);
            // Bars span their full time period and are drawn from the base, not from a y interval,
            // since the dataset holds one value per period.
            barRenderer.setUseYInterval(false);
            barRenderer.setBarPainter(new StandardXYBarPainter());
            renderer = barRenderer;
        }

        renderer.setSeriesPaint(0, pConfig.getDataColor());
        // Outlines take the plot background color, so adjacent bars blend into each other and show
        // no visible border.
        renderer.setDefaultOutlinePaint(pConfig.getBackgroundColor());

        // create chart components: plot
        final XYPlot plot = new XYPlot(
            dataset, xAxis, yAxis, renderer);

        // set plot attributes
        plot.setOrientation(PlotOrientation.VERTICAL);
        plot.setBackgroundPaint(pConfig.getBackgroundColor());
        plot.setDomainGridlinePaint(pConfig.getGridColor());
        plot.setRangeGridlinePaint(pConfig.getGridColor());
        plot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));
        // This repeats what the XYPlot constructor already set and is harmless to keep; removing
        // it changes nothing as long as the constructor arguments stay the same.
        plot.setRangeAxis(yAxis);
        plot.setRenderer(0, renderer);

        // create chart components: the chart
        final JFreeChart chart;

        if (pConfig.isDisplayTitle()) {
            String titleString = pConfig.getChartTitle();

            // A null or empty configured title falls back to the localized default text, so a
            // visible title is never blank.
            if (ArgumentTool.isNullOrEmpty(titleString)) {
                titleString = new Message(
                    BandwidthStatisticsChartBuilder.class, "title").format();
            }

            // create title
            final TextTitle title = new TextTitle(titleString);
            title.setFont(JFreeChart.DEFAULT_TITLE_FONT);
            title.setPaint(fontColor);

            // create chart
            chart = new JFreeChart(titleString,
                JFreeChart.DEFAULT_TITLE_FONT, plot, false);
            // The title is replaced with one using the font color, because the constructor builds
            // its title with the default paint.
            chart.setTitle(title);
        } else {
            chart = new JFreeChart(null, null, plot, false);
        }

        // add subtitle, if allowed
        if (pConfig.isDisplaySubtitle()) {
            // The subtitle shows the whole statistics span from its start and end times in
            // milliseconds, not the span of the first and last interval.
            final String subtitleString = new Message(
                BandwidthStatisticsChartBuilder.class, "subtitle").format(
                new Object[] {
                    new Date(pStats.getStartTime()),
                    new Date(pStats.getEndTime())});

            final TextTitle subtitle = new TextTitle(subtitleString);
            subtitle.setPaint(fontColor);
            chart.addSubtitle(subtitle);
        }

        // config chart
        chart.setBackgroundPaint(pConfig.getSheetColor());
        chart.setAntiAlias(pConfig.isAntiAliased());

        return chart;
    }

    /**
     * Creates the data series to be displayed in the chart from traffic
     * statistics.
     *
     * @param pStats
     *            The statistics to build the series from.
     * @param pConfig
     *            The configuration for series generation.
     * @return The generated series.
     * @throws NullPointerException
     *             if any argument is {@code null}.
     */
    private static TimeSeries createSeries(
            final BandwidthStatistics pStats,
            final BandwidthStatisticsChartConfig pConfig) {

        // A logarithmic axis cannot show zero, so when it must also start at zero, a zero point is
        // added to force the range down.
        final boolean isLogarithmic = pConfig.isAxisLogarithmic();
        // This 1 is used only when the unit matches no case; every listed unit resets it to a zero
        // of the same Number type the data uses.
        Number zeroValue = 1;
        final boolean doAppendZeroValue
            = isLogarithmic && pConfig.isAxisZeroBased();

        // create series label
        String key = "unknown-chart-unit";

        switch (pConfig.getChartUnit()) {
        case PACKETS:
            key = "packet-count";
            zeroValue = Long.valueOf(0L);
            break;
        case OCTETS:
            key = "octet-count";
            zeroValue = Long.valueOf(0L);
            break;
        case OCTETS_PER_SECOND:
            key = "octet-per-second";
            // The type must be Double here, because data values for this unit are Double and
            // equals() below compares across types as unequal.
            zeroValue = Double.valueOf(0L);
            break;
        }

        // create series
        final String seriesName = pConfig.isDisplayLabels()
            ? new Message(BandwidthStatisticsChartBuilder.class, key).format()
            : "";
        final TimeSeries series = new TimeSeries(seriesName);

        // populate series
        final long length = pStats.getIntervalLength();
        // The first interval starting exactly one length after this value creates no gap rows. For
        // example, with start 10000 and length 1000, the value is 9000 and an interval at 10000
        // gives a difference of 1000, which is not greater than length.
        long previousStartTime = pStats.getStartTime() - length;
        boolean doesNeedZeroValue = false;

        for (final BandwidthStatisticsInterval stat : pStats.getIntervals()) {
            final long startTime = stat.getStartTime();

            // create interval for data point
            final IntervalPeriod interval = new IntervalPeriod(
                stat.getStartTime(), stat.getEndTime());

            // add missing periods with zero
            if (previousStartTime > 0L) {
                // Each pass adds one zero period and moves ahead by one length. For example, with
                // length 1000, previous 9000 and next start 12000, it adds periods starting at
                // 10000 and 11000 and then stops.
                while ((startTime - previousStartTime) > length) {
                    final IntervalPeriod missingData = new IntervalPeriod(
                        previousStartTime + length,
                        previousStartTime + (2 * length));
                    series.add(missingData, zeroValue);
                    previousStartTime += length;
                }
            }

            // add measured value
            Number dataValue = zeroValue;

            switch (pConfig.getChartUnit()) {
            case PACKETS:
                dataValue = isLogarithmic
                    ? Math.max(0L, stat.getPacketCount())
                    : stat.getPacketCount();
                break;
            case OCTETS:
                dataValue = isLogarithmic
                    ? Math.max(0L, stat.getOctetCount())
                    : stat.getOctetCount();
                break;
            case OCTETS_PER_SECOND:
                dataValue = isLogarithmic
                    ? Math.max(0D, stat.getOctetsPerSecond())
                    : stat.getOctetsPerSecond();
                break;
            }

            series.add(interval, dataValue);

            // Once any data point already equals zero, the closing zero point is no longer needed.
            if (doAppendZeroValue && !doesNeedZeroValue) {
                doesNeedZeroValue = dataValue.equals(zeroValue);
            }

            // This uses the interval start, not its end, so the gap check measures from start to
            // start in steps of the interval length.
            previousStartTime = startTime;
        }

        // add zero at end, if needed
        if (doAppendZeroValue && !doesNeedZeroValue) {
            // Start and end are equal, so this extra point covers no time and lies one length
            // after the last interval start; it only pulls the logarithmic axis range down to
            // zero.
            final IntervalPeriod missingData = new IntervalPeriod(
                previousStartTime + length,
                previousStartTime + length);
            series.add(missingData, zeroValue);
        }

        return series;
    }
}
