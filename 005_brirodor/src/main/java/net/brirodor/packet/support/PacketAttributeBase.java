/*
 * Base for attributes: NamedItemBase keeps the name, subclasses must supply duplicate, and by
 * default an attribute is valid for any non-null data while refresh does nothing.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.PacketAttribute;
import net.brirodor.packet.PacketData;
import net.brirodor.util.NamedItemBase;

public abstract class PacketAttributeBase extends NamedItemBase implements PacketAttribute {
    private static final long serialVersionUID = -8564662638218871785L;

    protected PacketAttributeBase(final String pName) {
        super(pName);
    }

    protected PacketAttributeBase(final PacketAttributeBase pOther) {
        super(pOther);
    }

    public abstract PacketAttributeBase duplicate();

    @Override
    public boolean isValid(final PacketData pData) {
        return (pData != null);
    }

    @Override
    public void refresh() {
    }
}
