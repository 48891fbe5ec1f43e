/*
 * Names a packet attribute that judges itself against a packet's data and can be refreshed.
 */
package net.brirodor.packet;

import net.brirodor.util.NamedItem;

public interface PacketAttribute extends NamedItem {
    boolean isValid(PacketData data);
    void refresh();
}
