/*
 * Carries a packet's int index as an attribute that is valid only when the index is non-negative
 * and the data is non-null. Copies go through the copy constructor, and equality, hashing and the
 * hexadecimal toString all include the index.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketAttributeIndex;
import net.brirodor.packet.PacketData;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

public final class PacketAttributeIndexImpl extends PacketAttributeBase implements PacketAttributeIndex {
    private static final long serialVersionUID = 586538376980502755L;

    /**
     * Defaults to 0, which is a valid index; negative values make isValid return false.
     */
    private int mnIndex;

    public PacketAttributeIndexImpl() {
        super(NAME);
    }

    public PacketAttributeIndexImpl(final int pnIndex) {
        super(NAME);
        mnIndex = pnIndex;
    }

    public PacketAttributeIndexImpl(final PacketAttributeIndexImpl pOther) {
        super(pOther);
        copyFrom(pOther);
    }

    @Override
    public PacketAttributeIndexImpl duplicate() {
        return (PacketAttributeIndexImpl) DuplicateTool.checkDuplicated(this, new PacketAttributeIndexImpl(this));
    }

    @Override
    public final int getIndex() {
        return mnIndex;
    }

    @Override
    public final void setIndex(final int pnIndex) {
        mnIndex = pnIndex;
    }

    @Override
    public boolean isValid(final PacketData pData) {
        // Example: index 3 with non-null data is valid; index -1 with the same data is not; null
        // data already fails the base check.
        return super.isValid(pData) && (mnIndex >= 0);
    }

    @Override
    protected boolean isEqual(final Object pOther) {
        final PacketAttributeIndexImpl other = (PacketAttributeIndexImpl) pOther;
        return super.isEqual(pOther) && EqualTool.equals(mnIndex, other.mnIndex);
    }

    @Override
    protected int computeHashCode() {
        return HashTool.combine(super.computeHashCode(), HashTool.compute(mnIndex));
    }

    @Override
    public String toString() {
        return super.toString() + "=" + StringTool.toHexString(mnIndex);
    }

    private void copyFrom(final PacketAttributeIndexImpl pOther) {
        mnIndex = pOther.mnIndex;
    }
}
