/*
 * Stores a CRC32 checksum as an attribute and validates a packet by recomputing the checksum over
 * its binary payload and comparing it. The value can be given directly, computed from bytes or
 * from a PacketDataBinary at construction, or copied from another instance; equality, hashing and
 * toString all include the checksum.
 */
package net.brirodor.packet.support;

import java.util.zip.CRC32;

import net.brirodor.packet.PacketAttributeCRC;
import net.brirodor.packet.PacketData;
import net.brirodor.packet.PacketDataBinary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class PacketAttributeCRCImpl extends PacketAttributeBase implements PacketAttributeCRC {
    private static final long serialVersionUID = 4559605583446198064L;

    /**
     * Values from calculateCRCValue lie in 0 to 4294967295; setCRC accepts any long, and a value
     * outside that range can never validate. It starts at 0, which matches the checksum of an
     * empty payload.
     */
    private long mnCRC;

    public PacketAttributeCRCImpl() {
        super(NAME);
    }

    public PacketAttributeCRCImpl(final long pnCRC) {
        super(NAME);
        mnCRC = pnCRC;
    }

    public PacketAttributeCRCImpl(final byte[] pPayload) {
        super(NAME);
        mnCRC = calculateCRCValue(pPayload);
    }

    public PacketAttributeCRCImpl(final PacketDataBinary pPayload) {
        super(NAME);
        mnCRC = calculateCRCValue(pPayload);
    }

    public PacketAttributeCRCImpl(final PacketAttributeCRCImpl pOther) {
        super(pOther);
        copyFrom(pOther);
    }

    @Override
    public PacketAttributeCRCImpl duplicate() {
        return (PacketAttributeCRCImpl) DuplicateTool.checkDuplicated(this, new PacketAttributeCRCImpl(this));
    }

    @Override
    public final long getCRC() {
        return mnCRC;
    }

    @Override
    public final void setCRC(final long pnCRC) {
        mnCRC = pnCRC;
    }

    @Override
    public boolean isValid(final PacketData pData) {
        // Valid only for binary payloads whose recomputed CRC equals the stored one; any other
        // PacketData type, or null, yields false.
        return super.isValid(pData) && ((pData instanceof PacketDataBinary) && (mnCRC == calculateCRCValue((PacketDataBinary) pData)));
    }

    public static long calculateCRCValue(final PacketDataBinary pPayload) {
        // A null payload is routed to the null-array overload, which gives 0.
        return calculateCRCValue((pPayload == null) ? (byte[]) null : pPayload.getBinary().getBytes());
    }

    /**
     * A null array and an empty array both leave the CRC32 untouched, so both return 0.
     */
    public static long calculateCRCValue(final byte[] pPayload) {
        final CRC32 crc = new CRC32();
        if (pPayload != null) {
            crc.update(pPayload);
        }
        return crc.getValue();
    }

    @Override
    protected boolean isEqual(final Object pOther) {
        final PacketAttributeCRCImpl other = (PacketAttributeCRCImpl) pOther;
        return super.isEqual(pOther) && EqualTool.equals(mnCRC, other.mnCRC);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(mnCRC));
    }

    @Override
    public String toString() {
        return super.toString() + "=" + StringTool.toHexString(mnCRC);
    }

    private void copyFrom(final PacketAttributeCRCImpl pOther) {
        mnCRC = pOther.mnCRC;
    }
}
