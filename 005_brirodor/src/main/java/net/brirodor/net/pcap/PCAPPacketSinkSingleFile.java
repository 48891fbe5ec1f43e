/*
 * Writes all packets as PCAP into one output stream fixed at construction. The constructors chain
 * from a file name to a File, then a FileOutputStream, then a PCAPOutputStream with a supported
 * file header, with nanosecond timestamps on by default. getPCAPStream ignores its argument and
 * returns that single stream, so the base class writes to it and closes it.
 */
package net.brirodor.net.pcap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.brirodor.util.ArgumentTool;

public final class PCAPPacketSinkSingleFile extends PCAPPacketSinkBase {

    private final PCAPOutputStream pcapStream;

    public PCAPPacketSinkSingleFile(final String pPCAPFileName) throws IOException {
        this(pPCAPFileName, true);
    }

    public PCAPPacketSinkSingleFile(
        final String pPCAPFileName,
        final boolean pNanoTimestamps
    ) throws IOException {
        // A null or empty name is rejected before any file is opened.
        this(new File(ArgumentTool.nonEmptyString(pPCAPFileName, "pPCAPFileName")), pNanoTimestamps);
    }

    public PCAPPacketSinkSingleFile(final File pPCAPFile) throws IOException {
        this(pPCAPFile, true);
    }

    public PCAPPacketSinkSingleFile(
        final File pPCAPFile,
        final boolean pNanoTimestamps
    ) throws IOException {
        // The FileOutputStream creates or truncates the file at construction, before any packet is
        // written.
        this(new FileOutputStream(ArgumentTool.nonNullArgument(pPCAPFile, "pPCAPFile")), pNanoTimestamps);
    }

    public PCAPPacketSinkSingleFile(final OutputStream pPCAPStream) throws IOException {
        this(pPCAPStream, true);
    }

    public PCAPPacketSinkSingleFile(
        final OutputStream pPCAPStream,
        final boolean pNanoTimestamps
    ) throws IOException {
        this(
            new PCAPOutputStream(
                PCAPFileHeaderImpl.createSupportedInstance(pNanoTimestamps),
                ArgumentTool.nonNullArgument(pPCAPStream, "pPCAPStream")
            )
        );
    }

    public PCAPPacketSinkSingleFile(final PCAPOutputStream pPCAPStream) {
        pcapStream = ArgumentTool.nonNullArgument(pPCAPStream, "pPCAPStream");
    }

    protected final PCAPOutputStream getPCAPStream(final PCAPPacketData pPacketData) {
        return pcapStream;
    }

}
