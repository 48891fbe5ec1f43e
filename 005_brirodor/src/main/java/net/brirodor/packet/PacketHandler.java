/*
 * A single callback that takes one packet and may fail with a PacketException.
 */
package net.brirodor.packet;

public interface PacketHandler {
    void handle(Packet pPacket) throws PacketException;
}
