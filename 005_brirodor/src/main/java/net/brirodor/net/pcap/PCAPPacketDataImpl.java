/*
 * Holds one PCAP packet's raw content (kept by the superclass), together with its packet header
 * and its position in the file or stream. The file header is reached through the packet header
 * rather than stored separately. Validity, equality, hashing and the text form all combine these
 * same parts.
 */
package net.brirodor.net.pcap;

import net.brirodor.packet.support.PacketDataBinaryImpl;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class PCAPPacketDataImpl
    extends PacketDataBinaryImpl
    implements PCAPPacketData {
    //
    // Private Members
    //
    private final PCAPPacketHeader packetHeader;
    private final long             packetIndex;
    //
    // Constructors
    //
    public PCAPPacketDataImpl(final PCAPPacketHeader pPacketHeader, final byte[] pContent) {
        // Without an explicit index the packet gets index 0.
        this(pPacketHeader, 0, pContent);
    }

    public PCAPPacketDataImpl(final PCAPPacketHeader pPacketHeader,
                              final long             pnPacketIndex,
                              final byte[]           pContent) {
        super(pContent);
        this.packetHeader = ArgumentTool.nonNullArgument(pPacketHeader, "pPacketHeader");
        this.packetIndex  = ArgumentTool.nonNegativeValue(pnPacketIndex, "pnPacketIndex");
    }
    //
    // Overridden Methods
    //
    @Override
    public final boolean isValid() {
        // A packet is valid only when its file header and packet header are valid and the header's
        // included octet count matches the stored content length. For example, a header announcing
        // 60 octets with 54 bytes of content is invalid.
        return (this.packetIndex >= 0) &&
               this.packetHeader.getFileHeader().isValid() &&
               this.packetHeader.isValid() &&
               (this.packetHeader.getIncludedOctetCount() == getSize());
    }

    @Override
    public final PCAPFileHeaderInfo getFileHeader() {
        return this.packetHeader.getFileHeader();
    }

    @Override
    public final PCAPPacketHeader getPacketHeader() {
        return this.packetHeader;
    }

    @Override
    public final long getPacketIndex() {
        return this.packetIndex;
    }

    @Override
    protected boolean isEqual(final Object pOther) {
        final PCAPPacketDataImpl other = (PCAPPacketDataImpl) pOther;
        return super.isEqual(pOther) &&
               EqualTool.equals(this.packetHeader, other.packetHeader) &&
               EqualTool.equals(this.packetIndex, other.packetIndex);
    }

    @Override
    protected int computeHashCode() {
        // The hash is built from the same three parts that isEqual compares, so packets that are
        // equal also hash alike.
        return HashTool.combine(super.computeHashCode(),
                                HashTool.compute(this.packetHeader),
                                HashTool.compute(this.packetIndex));
    }

    @Override
    public String toString() {
        // The text is the header text, a dash, the index, a colon and the size, e.g.
        // "<header>-3:60octets".
        return this.packetHeader.toString()
                   .concat("-")
                   .concat(String.valueOf(this.packetIndex))
                   .concat(":")
                   .concat(String.valueOf(getSize()))
                   .concat("octets");
    }
}
