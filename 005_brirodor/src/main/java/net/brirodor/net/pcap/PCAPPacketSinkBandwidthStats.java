/*
 * Gathers bandwidth statistics from the packets written to it and saves them as reports when
 * closed. Each written packet that carries PCAP data updates the statistics with its capture
 * timestamp in Java milliseconds and its size; other packets are only logged. Output files and
 * options are set through setters before closing. doClose then writes an XML, PNG and CSV report
 * for each file that is not null. Each write has its own try block, so a failed write is logged
 * and the remaining reports are still written.
 */
package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;

import net.brirodor.net.stats.BandwidthStatistics;
import net.brirodor.net.stats.BandwidthStatisticsChartBuilder;
import net.brirodor.net.stats.BandwidthStatisticsChartConfig;
import net.brirodor.net.stats.BandwidthStatisticsCsvHelper;
import net.brirodor.net.stats.BandwidthStatisticsImpl;
import net.brirodor.net.stats.BandwidthStatisticsXmlHelper;
import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketException;
import net.brirodor.packet.support.PacketSinkBase;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

public final class PCAPPacketSinkBandwidthStats extends PacketSinkBase {

    private static final Logger   logger           = Logger.getLogger(PCAPPacketSinkBandwidthStats.class);

    /**
     * Given at construction and never replaced. getStats returns this same object typed as the
     * BandwidthStatistics interface.
     */
    private final BandwidthStatisticsImpl         statistics;
    private       File                            xmlFile;
    private       File                            pngFile;
    private       File                            csvFile;
    /**
     * Passed to the XML and CSV writers only; the chart builder does not receive it.
     */
    private       boolean                         insertEmptyIntervals;
    /**
     * When null, the chart is saved through the builder overload that takes no config.
     */
    private       BandwidthStatisticsChartConfig  pngConfig;

    public PCAPPacketSinkBandwidthStats() {
        // The default statistics object is created with the current wall-clock time in
        // milliseconds.
        this(new BandwidthStatisticsImpl(System.currentTimeMillis()));
    }

    public PCAPPacketSinkBandwidthStats(final BandwidthStatisticsImpl pStats) {
        statistics = ArgumentTool.nonNullArgument(pStats, "pStats");
    }

    public final BandwidthStatistics getStats() {
        return statistics;
    }

    public final File getXmlFile() {
        return xmlFile;
    }

    public final void setXmlFile(final File pXmlFile) {
        xmlFile = pXmlFile;
    }

    public final File getPngFile() {
        return pngFile;
    }

    public final void setPngFile(final File pPngFile) {
        pngFile = pPngFile;
    }

    public final File getCsvFile() {
        return csvFile;
    }

    public final void setCsvFile(final File pCsvFile) {
        csvFile = pCsvFile;
    }

    public final boolean isInsertEmptyIntervals() {
        return insertEmptyIntervals;
    }

    public final void setInsertEmptyIntervals(final boolean pInsertEmptyIntervals) {
        insertEmptyIntervals = pInsertEmptyIntervals;
    }

    public final BandwidthStatisticsChartConfig getPngConfig() {
        return pngConfig;
    }

    public final void setPngConfig(final BandwidthStatisticsChartConfig pPngConfig) {
        pngConfig = pPngConfig;
    }

    protected void doClose() {
        // The base close runs before any report is written.
        super.doClose();
        if (xmlFile != null) {
            try {
                BandwidthStatisticsXmlHelper.saveTo(statistics, insertEmptyIntervals, xmlFile);
            } catch (IOException e) {
                logger.warn("error writing xml stats to " + xmlFile + ": " + e, e);
            }
        }
        if (pngFile != null) {
            try {
                if (pngConfig != null) {
                    BandwidthStatisticsChartBuilder.saveChartImage(statistics, pngConfig, pngFile);
                } else {
                    BandwidthStatisticsChartBuilder.saveChartImage(statistics, pngFile);
                }
            } catch (IOException e) {
                logger.warn("error writing png stats to " + pngFile + ": " + e, e);
            }
        }
        if (csvFile != null) {
            try {
                BandwidthStatisticsCsvHelper.saveTo(statistics, insertEmptyIntervals, csvFile);
            } catch (IOException e) {
                logger.warn("error writing csv stats to " + csvFile + ": " + e, e);
            }
        }
    }

    protected void doWritePacket(final Packet pPacket) throws PacketException {
        super.doWritePacket(pPacket);
        final PCAPPacketData lPacketData = pPacket.getDataAs(PCAPPacketData.class);
        if (lPacketData != null) {
            // The time passed is the capture timestamp from the PCAP record header, not the time
            // of writing.
            statistics.update(lPacketData.getPacketHeader().getTimeStampJavaMillis(), lPacketData.getSize());
        } else {
            // Such packets leave the statistics unchanged; a warning is the only effect.
            logger.warn("no PCAP packet data: " + pPacket.getData());
        }
    }

}
