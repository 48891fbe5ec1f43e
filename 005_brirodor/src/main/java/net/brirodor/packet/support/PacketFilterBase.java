/*
 * Base for packet filters built on FilterBase that reports null packets as unsupported through
 * isNullSupported.
 */
package net.brirodor.packet.support;

import net.brirodor.packet.Packet;
import net.brirodor.util.filter.FilterBase;

public abstract class PacketFilterBase extends FilterBase<Packet> {
    protected PacketFilterBase() {
    }

    protected final boolean isNullSupported() {
        return false;
    }
}
