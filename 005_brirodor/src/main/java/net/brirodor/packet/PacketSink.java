/*
 * Receives packets for output and states whether it demands that each packet be valid.
 */
package net.brirodor.packet;

import net.brirodor.util.Closable;

public interface PacketSink extends Closable {
    boolean isValidPacketRequired();
    void writePacket(Packet pPacket) throws PacketException;
}
