/*
 * Binary-backed payload: each instance owns one Binary, fills it on construction, copy or assign,
 * takes its size from it, and is valid only when the Binary is not reset. Equality and hashing
 * compare the Binary, and toString shows its bytes in hex.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketDataBinary;
import net.brirodor.util.Binary;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public class PacketDataBinaryImpl extends PacketDataBase implements PacketDataBinary {
    /**
     * Final and created per instance, so copies and assignments write into this object's own
     * Binary through Binary.assign rather than replacing it.
     */
    private final Binary binary = new Binary();

    public PacketDataBinaryImpl() {
    }

    public PacketDataBinaryImpl(final byte[] pBytes) {
        binary.setBytes(pBytes);
    }

    public PacketDataBinaryImpl(final PacketDataBinaryImpl pOther) {
        super(pOther);
        copyFrom(pOther);
    }

    @Override
    public PacketDataBinaryImpl duplicate() {
        return (PacketDataBinaryImpl) DuplicateTool.checkDuplicated(this, new PacketDataBinaryImpl(this));
    }

    @Override
    public final Binary getBinary() {
        return binary;
    }

    @Override
    public final byte[] getData() {
        return binary.getBytes();
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !binary.isReset();
    }

    @Override
    protected final int determineSize() {
        return binary.getSize();
    }

    @Override
    protected void doAssign(final Object pOther) {
        super.doAssign(pOther);
        // The cast cannot fail here because assign has already checked for an identical class.
        copyFrom((PacketDataBinaryImpl) pOther);
    }

    @Override
    protected boolean isEqual(final Object pOther) {
        final PacketDataBinaryImpl other = (PacketDataBinaryImpl) pOther;
        return super.isEqual(pOther) && EqualTool.equals(binary, other.binary);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(binary));
    }

    @Override
    public String toString() {
        return binary.getBytesHex();
    }

    private void copyFrom(final PacketDataBinaryImpl pOther) {
        binary.assign(pOther.binary);
    }
}
