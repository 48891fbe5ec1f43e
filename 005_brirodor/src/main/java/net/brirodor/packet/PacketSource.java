/*
 * Yields packets one at a time, with hasPacket to test before readNextPacket and a flag saying
 * whether only valid packets are emitted.
 */
package net.brirodor.packet;

import net.brirodor.util.Closable;

public interface PacketSource extends Closable {
    boolean isOnlyEmittingValidPackets();
    boolean hasPacket();
    Packet readNextPacket() throws PacketException;
}
