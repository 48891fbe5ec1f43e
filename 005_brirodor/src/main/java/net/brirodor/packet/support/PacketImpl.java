/*
 * Concrete packet holding one fixed payload and a lazily created attribute map. Validity requires
 * the payload to be valid and every attribute to accept that payload, and the typed getters return
 * null rather than throwing on a mismatch. Equality and hashing use the exact class, the payload
 * and the attribute map, and toString shows the payload.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.PacketData;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ShieldableNamedItemMap;

public class PacketImpl implements Packet {
    private final PacketData data;
    /**
     * Null until first needed; hasAttributes, hasAttribute, getAttribute, getAttributeAs and
     * refreshAttributes check for null and do not allocate, while getAttributes creates the map
     * through getWriteableAttributes.
     */
    private ShieldableNamedItemMap<PacketAttribute> attributes;

    public PacketImpl(final byte[] pBytes) {
        // The byte array is wrapped in a new PacketDataBinaryImpl, so
        // getDataAs(PacketDataBinary.class) returns it.
        data = new PacketDataBinaryImpl(pBytes);
    }

    public PacketImpl(final PacketData pData) {
        data = ArgumentTool.nonNullArgument(pData);
    }

    @Override
    public boolean isValid() {
        boolean valid = data.isValid();
        if (valid && (attributes != null)) {
            for (PacketAttribute attribute : attributes) {
                // Each attribute checks itself against the payload, and the loop stops at the
                // first failure, for example a CRC attribute whose value no longer matches the
                // bytes.
                if (!attribute.isValid(data)) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    @Override
    public final PacketData getData() {
        return data;
    }

    @Override
    public final <T extends PacketData> T getDataAs(final Class<T> pType) {
        // Returns null when the type is null or the payload is not an instance of it, instead of
        // throwing ClassCastException.
        return ((pType != null) && pType.isInstance(data)) ? pType.cast(data) : null;
    }

    @Override
    public final boolean hasAttributes(){
        return ((attributes != null) && (attributes.size() > 0));
    }

    @Override
    public final boolean hasAttribute(final String pName) {
        return ((attributes != null) && attributes.containsName(pName));
    }

    @Override
    public final ReadOnlyNamedItemMap<PacketAttribute> getAttributes() {
        return getWriteableAttributes();
    }

    @Override
    public final PacketAttribute getAttribute(final String pName) {
        return (attributes == null) ? null : attributes.getByName(pName);
    }

    @Override
    public final PacketAttribute getAttributeAs(final String pName, final Class pType) {
        PacketAttribute attribute = null;
        if ((attributes != null) && (pType != null)) {
            attribute = attributes.getByName(pName);
            // isInstance(null) is false, so a name with no attribute also yields null.
            if (!pType.isInstance(attribute)) {
                attribute = null;
            }
        }
        return attribute;
    }

    @Override
    public final ShieldableNamedItemMap<PacketAttribute> getWriteableAttributes() {
        if (attributes == null) {
            attributes = new ShieldableNamedItemMap<PacketAttribute>();
        }
        return attributes;
    }

    @Override
    public final void refreshAttributes() {
        if (attributes != null) {
            for (PacketAttribute attribute : attributes) {
                attribute.refresh();
            }
        }
    }

    @Override
    public final boolean equals(Object pOther) {
        if (pOther == this) {
            return true;
        } else if ((pOther != null) && (getClass() == pOther.getClass())) {
            return isEqual(pOther);
        } else {
            return false;
        }
    }

    protected boolean isEqual(final Object pOther) {
        final PacketImpl other = (PacketImpl) pOther;
        return EqualTool.equals(data, other.data) &&
               EqualTool.equals(attributes, other.attributes);
    }

    @Override
    public final int hashCode() {
        // As in PacketDataBase, the class hash is mixed in to match the exact-class test in
        // equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    protected int computeHashCode() {
        return HashTool.combine(HashTool.compute(data),
                                HashTool.compute(attributes));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
