package net.brirodor.net.stats;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.Date;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.xml.XmlSchemaTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/** Helper class for loading/saving XML for bandwidth statistics. */
public final class BandwidthStatisticsXmlHelper {
    /** Namespace identifier for the bandwidth statistics XML. */
    public static final String NAMESPACE = "http://www.brirodor.net/xml/schema/BandwidthStatistics";
    // XML tags and attributes
    private static final String ROOT_ELEMENT = "bandwidth-statistics";
    /**
     * Names used when writing and when reading, so both sides must stay in step.
     */
    private static final String INTERVAL_ELEMENT = "interval";
    private static final String INTERVAL_LENGTH_ATTRIBUTE = "interval-length";
    private static final String START_ATTRIBUTE = "start";
    private static final String END_ATTRIBUTE = "end";
    private static final String PACKETS_ATTRIBUTE = "packets";
    private static final String OCTETS_ATTRIBUTE = "octets";
    private static final String OCTETS_PER_SECOND_ATTRIBUTE = "octets-per-second";

    // --Constructors----------------------------------------------------------
    /** Utility class, cannot be instantiated. */
    private BandwidthStatisticsXmlHelper() {}

    /**
     * @return XML schema for the statistics XML
     */
    public static Schema getSchema() {
        // The holder class loads the schema the first time this is called, and class loading keeps
        // that to one thread.
        return SchemaHolder.SCHEMA;
    }

    /**
     * Loads the schema instance for the statistics xml definitions.
     * @return The loaded schema
     */
    private static Schema loadSchema() {
        return XmlSchemaTool.loadValidClassSchema(BandwidthStatistics.class);
    }

    /**
     * Utility method that saves the statistics to a file with given name.
     * @param pcStatistics The statistics to save to the XML file
     * @param pbFillGaps If statistics do not contain all intervals, "fill" the gaps
     * @param pcFileName The path and name of the file to write the statistics info to
     * @throws IOException If the file can't be written
     */
    public static void saveTo(
        final BandwidthStatistics pcStatistics, final boolean pbFillGaps, final String pcFileName
    )
        throws IOException
    {
        saveTo(pcStatistics, pbFillGaps, new File(pcFileName));
    }

    /**
     * Saves the statistics info to the file in the default encoding.
     * @param pcStatistics The statistics to save to the XML file
     * @param pbFillGaps If statistics do not contain all intervals, "fill" the gaps
     * @param pcFile The file to write the statistics info to
     * @throws IOException If the file can't be written
     */
    public static void saveTo(
        final BandwidthStatistics pcStatistics, final boolean pbFillGaps, final File pcFile
    )
        throws IOException
    {
        // FileWriter uses the platform encoding, but the XML header is written only by the stream
        // overload, so this file has no encoding declaration.
        final FileWriter lcWriter = new FileWriter(pcFile);
        try {
            saveTo(pcStatistics, pbFillGaps, lcWriter);
        }
        finally {
            lcWriter.close();
        }
    }

    /**
     * Utility method that creates an XML writer for the given stream, writes
     * the standard encoding header and this statistics info instance to the
     * XML.
     * @param pcStatistics The statistics to save to the XML file
     * @param pbFillGaps If statistics do not contain all intervals, "fill" the gaps
     * @param pcStream The already open output stream to write the statistics info to
     * @throws IOException If the XML can't be written
     */
    public static void saveTo(
        final BandwidthStatistics pcStatistics, final boolean pbFillGaps, final OutputStream pcStream
    )
        throws IOException
    {
        // This writer is flushed but not closed, leaving the caller's stream open.
        final BufferedWriter lcOut = new BufferedWriter(new OutputStreamWriter(pcStream, "UTF-8"));

        lcOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        lcOut.newLine();

        saveTo(pcStatistics, pbFillGaps, lcOut);

        lcOut.flush();
    }

    /**
     * Saves the statistics info to the given writer.
     * @param pcStatistics The statistics to save to the XML file
     * @param pbFillGaps If statistics do not contain all intervals, "fill" the gaps
     * @param pcWriter The already open writer to write the statistics info to
     * @throws IOException If the XML can't be written
     */
    public static void saveTo(
        final BandwidthStatistics pcStatistics, final boolean pbFillGaps, final Writer pcWriter
    )
        throws IOException
    {
        final BufferedWriter lcOut = (pcWriter instanceof BufferedWriter)
            ? (BufferedWriter)pcWriter
            : new BufferedWriter(pcWriter);

        lcOut.write("<");
        lcOut.write(ROOT_ELEMENT);

        // The root element carries the whole statistics range and totals as the same attributes an
        // interval has.
        writeInterval(pcStatistics, lcOut, true);

        // The default length is left out; parseDocument uses that default when the attribute is
        // missing.
        if (pcStatistics.getIntervalLength() != BandwidthStatisticsImpl.DEFAULT_INTERVAL_LENGTH) {
            lcOut.write(" ");
            lcOut.write(INTERVAL_LENGTH_ATTRIBUTE);
            lcOut.write("=\"");
            lcOut.write(Long.toString(pcStatistics.getIntervalLength()));
            lcOut.write("\"");
        }

        lcOut.write(" ");
        lcOut.write("xmlns");
        lcOut.write("=\"");
        lcOut.write(NAMESPACE);
        lcOut.write("\">");
        lcOut.newLine();

        // Minus one marks that no interval has been written yet; the check below also skips a
        // start time of exactly zero.
        long lnLastStartTime = -1;
        final long lnIntervalLength = pcStatistics.getIntervalLength();

        for (final BandwidthStatisticsInterval lcInterval : pcStatistics.getIntervals()) {
            final long lnIntervalStartTime = lcInterval.getStartTime();

            if (pbFillGaps && lnLastStartTime > 0) {
                // The loop assumes the interval length is not 0
                while (lnIntervalStartTime - lnLastStartTime > lnIntervalLength) {
                    lnLastStartTime += lnIntervalLength;

                    writeInterval(
                        new BandwidthStatisticsIntervalImpl(lnLastStartTime, lnLastStartTime + lnIntervalLength),
                        lcOut, false
                    );
                }
            }

            writeInterval(lcInterval, lcOut, false);

            lnLastStartTime = lnIntervalStartTime;
        }

        lcOut.write("</");
        lcOut.write(ROOT_ELEMENT);
        lcOut.write(">");
        lcOut.newLine();

        lcOut.flush();
    }

    /**
     * Writes the given interval to the XML.
     * @param pcInterval The interval to write details about to the stream
     * @param pcOut The writer for the XML stream
     * @param pbRootElement If this is the root element that needs to be closed off
     * @throws IOException If XML cannot be written
     */
    private static void writeInterval(
        final BandwidthStatisticsInterval pcInterval, final BufferedWriter pcOut,
        final boolean pbRootElement
    )
        throws IOException
    {
        // For the root, only the attributes are written, and the caller adds the rest of the tag.
        if (!pbRootElement) {
            pcOut.write("  <");
            pcOut.write(INTERVAL_ELEMENT);
        }

        // Attributes
        pcOut.write(" ");
        pcOut.write(START_ATTRIBUTE);
        pcOut.write("=\"");
        pcOut.write(DateTool.format("yyyy-MM-dd'T'HH:mm:ss.SSS", new Date(pcInterval.getStartTime())));

        pcOut.write("\" ");
        pcOut.write(END_ATTRIBUTE);
        pcOut.write("=\"");
        pcOut.write(DateTool.format("yyyy-MM-dd'T'HH:mm:ss.SSS", new Date(pcInterval.getEndTime())));

        pcOut.write("\" ");
        pcOut.write(PACKETS_ATTRIBUTE);
        pcOut.write("=\"");
        pcOut.write(Long.toString(pcInterval.getPacketCount()));

        pcOut.write("\" ");
        pcOut.write(OCTETS_ATTRIBUTE);
        pcOut.write("=\"");
        pcOut.write(Long.toString(pcInterval.getOctetCount()));

        pcOut.write("\" ");
        pcOut.write(OCTETS_PER_SECOND_ATTRIBUTE);
        pcOut.write("=\"");
        pcOut.write(Double.toString(pcInterval.getOctetsPerSecond()));

        // The root tag stays open so the caller can add the length and namespace.
        if (pbRootElement) {
            pcOut.write("\"");
        }
        else {
            pcOut.write("\"/>");
            pcOut.newLine();
        }
    }

    /**
     * Loads information about a statistics instance from the given file.
     *
     * @param pcFileName The name of the file to load the XML from
     * @return The instance loaded from the file
     * @throws IOException If the file can't be found, read or XML is invalid
     * @throws SAXException If the XML can't be parsed
     */
    public static BandwidthStatisticsImpl loadFrom(final String pcFileName)
        throws IOException, SAXException
    {
        return loadFrom(new File(pcFileName));
    }

    /**
     * Loads information about a statistics instance from the given file.
     *
     * @param pcFile The file to load the XML from
     * @return The instance loaded from the file
     * @throws IOException If the file can't be found, read or XML is invalid
     * @throws SAXException If the XML can't be parsed
     */
    public static BandwidthStatisticsImpl loadFrom(final File pcFile)
        throws IOException, SAXException
    {
        // FileReader decodes with the platform encoding whatever the XML header declares.
        final FileReader lcReader = new FileReader(pcFile);
        try {
            return loadFrom(lcReader);
        }
        finally {
            lcReader.close();
        }
    }

    /**
     * Loads information about a statistics instance from the given stream.
     * @param pcStream Stream with xml text for the statistics info
     * @return The instance loaded from the stream
     * @throws IOException If the file can't be found, read or XML is invalid
     * @throws SAXException If the XML can't be parsed
     */
    public static BandwidthStatisticsImpl loadFrom(final InputStream pcStream)
        throws IOException, SAXException
    {
        return parseDocument(XmlSchemaTool.parseValidated(getSchema(), pcStream));
    }

    /**
     * Loads information about a statistics instance from the given reader.
     * @param pcReader Reader with xml text for the statistics info
     * @return The instance loaded from the stream
     * @throws IOException If the file can't be found, read or XML is invalid
     * @throws SAXException If the XML can't be parsed
     */
    public static BandwidthStatisticsImpl loadFrom(final Reader pcReader)
        throws IOException, SAXException
    {
        return parseDocument(XmlSchemaTool.parseValidated(getSchema(), pcReader));
    }

    /**
     * Loads the statistics information from the XML document.
     *
     * @param pcDocument The document to read all the statistics info from
     *
     * @return The statistics read from the XML document
     *
     * @throws IOException If the document can't be read to parse
     * @throws SAXException If the document can't be parsed as valid xml
     */
    private static BandwidthStatisticsImpl parseDocument(
        final Document pcDocument
    )
        throws IOException, SAXException
    {
        final Element lcRootElement = pcDocument.getDocumentElement();

        // Interval length can be omitted, which means 10 minutes
        String lcIntervalLengthText = lcRootElement.getAttribute(INTERVAL_LENGTH_ATTRIBUTE);

        // A non-numeric value throws NumberFormatException, which is not wrapped in a
        // SAXException.
        final long lnIntervalLength = ArgumentTool.isNullOrEmpty(lcIntervalLengthText)
            ? BandwidthStatisticsImpl.DEFAULT_INTERVAL_LENGTH
            : Long.parseLong(lcIntervalLengthText);

        // Read the root element info to get starting information
        final BandwidthStatisticsIntervalImpl lcRootInterval = parseInterval(lcRootElement);

        // The constructor aligns the root start down and pushes the end one length further; the
        // end is restored after the loop.
        final BandwidthStatisticsImpl lcStatistics = new BandwidthStatisticsImpl(
            lcRootInterval.getStartTime(), lcRootInterval.getEndTime(), lnIntervalLength
        );

        // Finds interval elements at any depth in the document order.
        final NodeList lcIntervals = pcDocument.getElementsByTagName(INTERVAL_ELEMENT);
        final int lnCount = lcIntervals.getLength();

        for (int lnIndex = 0; lnIndex < lnCount; lnIndex++) {
            final BandwidthStatisticsIntervalImpl lcInterval = parseInterval(
                (Element)lcIntervals.item(lnIndex)
            );

            try {
                // Checked separately so this message differs from the overlap errors addInterval
                // gives.
                if (lcStatistics.getStartTime() > lcInterval.getStartTime()) {
                    throw new SAXException("interval starts before statistics: " + lcInterval);
                }
                else if (lcStatistics.addInterval(lcInterval) < lnIndex) {
                    throw new SAXException("interval out of order: " + lcInterval);
                }
            }
            catch (final IllegalArgumentException tcException) {
                throw new SAXException("invalid interval order: " + tcException.getMessage(), tcException);
            }
        }

        // Restores the saved end time, which the constructor and the added intervals may have
        // moved.
        lcStatistics.setEndTime(lcRootInterval.getEndTime());

        return lcStatistics;
    }

    /**
     * Tries to parse an interval from the XML element.
     * @param pcElement The element to a parse interval (start, end, packets and
     *                  octets attributes) from
     * @return The interval parsed from the element
     * @throws SAXException If the XML element doesn't contain all the required
     *                      data or has other problems (like invalid timestamps)
     */
    private static BandwidthStatisticsIntervalImpl parseInterval(
        final Element pcElement
    )
        throws SAXException
    {
        BandwidthStatisticsIntervalImpl lcInterval;

        try {
            final Date lcStart = DateTool.parse(
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                pcElement.getAttribute(START_ATTRIBUTE)
            );

            final Date lcEnd = DateTool.parse(
                "yyyy-MM-dd'T'HH:mm:ss.SSS",
                pcElement.getAttribute(END_ATTRIBUTE)
            );

            // A non-numeric count throws NumberFormatException; it extends
            // IllegalArgumentException, so it is wrapped below.
            final long lnPacketCount = Long.parseLong(pcElement.getAttribute(PACKETS_ATTRIBUTE));
            final long lnOctetCount = Long.parseLong(pcElement.getAttribute(OCTETS_ATTRIBUTE));

            lcInterval = new BandwidthStatisticsIntervalImpl(lcStart.getTime(), lcEnd.getTime());
            // A negative count throws here and is reported as an invalid interval.
            lcInterval.updateCounts(lnPacketCount, lnOctetCount);
        }
        catch (final ParseException tcException) {
            throw new SAXException("unsupported dateTime format in xml: " + tcException.getMessage(), tcException);
        }
        catch (final IllegalArgumentException tcException) {
            throw new SAXException("invalid interval: " + tcException.getMessage(), tcException);
        }

        return lcInterval;
    }

    // --Inner Classes---------------------------------------------------------
    /** Holder of the static schema, used to delay loading until first use. */
    private static final class SchemaHolder {
        /** Schema instance for this class' XML data. */
        public static final Schema SCHEMA = loadSchema();
    }
}
