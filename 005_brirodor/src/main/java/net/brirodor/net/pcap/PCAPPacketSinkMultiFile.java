/*
 * Writes packets as PCAP into a series of files managed by MultiFileOutputStream, sized by
 * pMaxFileSize. When that stream decorates a newly opened file, the decorator writes a fresh
 * global header built from the most recent file header. It then replaces pcapStream with a new
 * PCAPOutputStream over the multi-file stream. Before each write, getPCAPStream records the
 * packet's file header and calls ensureOpen with the space the next record needs.
 */
package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import net.brirodor.util.MultiFileOutputStream;
import net.brirodor.util.StreamDecorator;

public final class PCAPPacketSinkMultiFile extends PCAPPacketSinkBase {

    private final MultiFileOutputStream outputStream;
    private final boolean nanoTimestamps;
    private PCAPFileHeaderInfo fileHeader;
    private PCAPOutputStream pcapStream;

    public PCAPPacketSinkMultiFile(
        final File pDirectory,
        final String pNamePrefix,
        final String pNameExtension,
        final String pNameDateTimeFormat,
        final long pMaxFileSize,
        final boolean pNanoTimestamps
    ) {
        outputStream = new MultiFileOutputStream(
            pDirectory,
            pNamePrefix,
            pNameExtension,
            pNameDateTimeFormat,
            pMaxFileSize,
            false
        );
        // every newly opened file starts with its own PCAP global header
        outputStream.setStreamDecorator(new StreamDecorator() {
            public OutputStream decorate(
                final OutputStream pStream,
                final File pFile
            ) throws IOException {
                // The header is rebuilt from the last recorded file header and the nanosecond
                // flag, so each file's global header matches the link layer type of the packets
                // that follow.
                fileHeader = PCAPFileHeaderImpl.createSupportedInstance(fileHeader, nanoTimestamps);
                PCAPOutputStream.writeGlobalHeader(fileHeader, pStream);
                pStream.flush();
                // Records are written through outputStream rather than pStream, so they go through
                // the multi-file stream that holds the size limit.
                pcapStream = new PCAPOutputStream(
                    fileHeader, outputStream, false
                );
                return pStream;
            }
        });
        nanoTimestamps = pNanoTimestamps;
    }

    protected final PCAPOutputStream getPCAPStream(final PCAPPacketData pPacketData) throws IOException {
        if (pPacketData != null) {
            final PCAPFileHeaderInfo lPacketFileHeader = pPacketData.getPacketHeader().getFileHeader();
            // The current file is closed only when the link layer type differs. A different header
            // object with the same type keeps writing to the same file. Nulling pcapStream means
            // the next ensureOpen must open and decorate a new file.
            if (pcapStream != null
                 && !pcapStream.isClosed()
                 && lPacketFileHeader != fileHeader
                 && lPacketFileHeader.getDataLinkLayerType() != fileHeader.getDataLinkLayerType()
            ) {
                outputStream.close();
                pcapStream = null;
            }
            fileHeader = lPacketFileHeader;
            // The space requested is the data size plus the 16-octet record header, for example
            // 1500 + 16 = 1516 octets.
            outputStream.ensureOpen(pPacketData.getSize() + PCAPPacketHeaderInfo.FULL_HEADER_LENGTH);
        }
        return pcapStream;
    }

}
