package net.brirodor.net.stats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

import net.brirodor.util.DateTool;

/**
 * CSV file generator for {@link BandwidthStatistics}.
 *
 */
public final class BandwidthStatisticsCsvHelper {

    /**
     * Private constructor to prevent instantiation.
     */
    private BandwidthStatisticsCsvHelper() {
        super();
    }

    /**
     * Saves bandwidth traffic statistics as CSV file.
     *
     * @param pStats
     *            The statistics to be saved as CSV file.
     * @param pFillMissingPeriods
     *            {@code true} shall fill in missing periods in the statistics
     *            with data points of zero, resulting in a consecutive block of
     *            data. {@code false} shall result in intermittent data.
     * @param pFileName
     *            The name of the file that shall hold the CSV representation.
     * @throws IOException
     *             if the file cannot be written to.
     */
    public static void saveTo(
            final BandwidthStatistics pStats,
            final boolean pFillMissingPeriods,
            final String pFileName)
            throws IOException {
        saveTo(pStats, pFillMissingPeriods, new File(pFileName));
    }

    /**
     * Saves bandwidth traffic statistics as CSV file.
     *
     * @param pStats
     *            The statistics to be saved as CSV file.
     * @param pFillMissingPeriods
     *            {@code true} shall fill in missing periods in the statistics
     *            with data points of zero, resulting in a consecutive block of
     *            data. {@code false} shall result in intermittent data.
     * @param pFile
     *            The file to write the CSV representation to.
     * @throws IOException
     *             if the file cannot be written to.
     */
    public static void saveTo(
            final BandwidthStatistics pStats,
            final boolean pFillMissingPeriods,
            final File pFile)
            throws IOException {
        // FileWriter uses the platform default charset here, unlike the UTF-8 stream overload, so
        // the same statistics can produce different bytes.
        final FileWriter writer = new FileWriter(pFile);

        try {
            saveTo(pStats, pFillMissingPeriods, writer);
        } finally {
            // The finally block closes the file even when writing fails; the inner saveTo has
            // already flushed it on success.
            writer.close();
        }
    }

    /**
     * Saves bandwidth traffic statistics as CSV file.
     *
     * @param pStats
     *            The statistics to be saved as CSV file.
     * @param pFillMissingPeriods
     *            {@code true} shall fill in missing periods in the statistics
     *            with data points of zero, resulting in a consecutive block of
     *            data. {@code false} shall result in intermittent data.
     * @param pStream
     *            The stream to write the CSV representation to.
     * @throws IOException
     *             if data cannot be written to stream.
     */
    public static void saveTo(
            final BandwidthStatistics pStats,
            final boolean pFillMissingPeriods,
            final OutputStream pStream)
            throws IOException {
        // The stream overload writes UTF-8 and only flushes, leaving pStream open for the caller.
        final OutputStreamWriter writer
            = new OutputStreamWriter(pStream, "UTF-8");
        saveTo(pStats, pFillMissingPeriods, writer);
        writer.flush();
    }

    /**
     * Saves bandwidth traffic statistics as CSV file.
     *
     * @param pStats
     *            The statistics to be saved as CSV file.
     * @param pFillMissingPeriods
     *            {@code true} shall fill in missing periods in the statistics
     *            with data points of zero, resulting in a consecutive block of
     *            data. {@code false} shall result in intermittent data.
     * @param pWriter
     *            The writer to write the CSV representation to.
     * @throws IOException
     *             if data cannot be written to writer.
     */
    public static void saveTo(
            final BandwidthStatistics pStats,
            final boolean pFillMissingPeriods,
            final Writer pWriter)
            throws IOException {
        // An existing BufferedWriter is reused so that no second buffer layer is added; either way
        // the result is flushed at the end, not closed.
        final BufferedWriter writer = (pWriter instanceof BufferedWriter)
            ? (BufferedWriter) pWriter : new BufferedWriter(pWriter);

        // write header
        writer.write("'start','end','packets','octets','octets-per-second'");
        writer.newLine();

        // write data points
        int pointCount = 0;
        long previousStartTime = 0;
        final long length = pStats.getIntervalLength();
        // As in the chart builder, one length is subtracted so that an interval starting exactly
        // at the statistics start produces no filler rows.
        previousStartTime = pStats.getStartTime() - length;

        for (BandwidthStatisticsInterval interval : pStats.getIntervals()) {

            // add missing periods with zero
            final long startTime = interval.getStartTime();
            // The check for a previous start above zero skips filling when the start time is not
            // positive, such as epoch-based values that are zero.
            if (pFillMissingPeriods && (previousStartTime > 0)) {
                // For example, with length 60000, previous 0+60000 and next start 240000, this
                // writes rows starting at 120000 and 180000.
                while ((startTime - previousStartTime) > length) {
                    final long start = previousStartTime + length;
                    final long end = start + length;
                    final StringBuilder line = new StringBuilder(1024);
                    line.append(formatTime(start));
                    line.append(",");
                    line.append(formatTime(end));
                    line.append(",0,0,0.0");
                    writer.write(line.toString());
                    writer.newLine();
                    // The filler row's start becomes the next reference, matching the
                    // start-to-start stepping used for real rows below.
                    previousStartTime = start;
                    pointCount++;
                }
            }

            // write current point to file
            final StringBuilder line = new StringBuilder(1024);
            line.append(formatTime(interval.getStartTime()));
            line.append(",");
            line.append(formatTime(interval.getEndTime()));
            line.append(",");
            line.append(Long.toString(interval.getPacketCount()));
            line.append(",");
            line.append(Long.toString(interval.getOctetCount()));
            line.append(",");
            line.append(Double.toString(interval.getOctetsPerSecond()));
            writer.write(line.toString());
            writer.newLine();

            pointCount++;
            previousStartTime = startTime;
        }

        writer.flush();
    }

    /**
     * Formats the timestamp portion of CSV data points. This method ensures
     * that all timestamps generated for a file are equal in style, avoiding
     * mixing of representations across different possible fields of a
     * calendar.
     *
     * @param pTime
     *            The time value to be formatted.
     * @return The generated string representation.
     */
    private static String formatTime(final long pTime) {
        // A single fixed pattern with milliseconds keeps every row in the same style, so the time
        // columns sort as text.
        return DateTool.format(
            "yyyy-MM-dd HH:mm:ss.SSS", new Date(pTime));
    }
}
