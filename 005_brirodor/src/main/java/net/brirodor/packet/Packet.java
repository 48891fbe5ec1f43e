/*
 * Declares a packet as one data payload plus an optional map of named attributes, with validity
 * checks, typed lookups, a writeable attribute view and a refresh that walks the attributes.
 */
package net.brirodor.packet;

import net.brirodor.util.ReadOnlyNamedItemMap;
import net.brirodor.util.ShieldableNamedItemMap;

public interface Packet {
    boolean isValid();
    PacketData getData();
    <T extends PacketData> T getDataAs(Class<T> type);
    boolean hasAttributes();
    boolean hasAttribute(String name);
    ReadOnlyNamedItemMap<PacketAttribute> getAttributes();
    PacketAttribute getAttribute(String name);
    PacketAttribute getAttributeAs(String name, Class type);
    ShieldableNamedItemMap<PacketAttribute> getWriteableAttributes();
    void refreshAttributes();
}
