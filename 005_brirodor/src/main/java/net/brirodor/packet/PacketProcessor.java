/*
 * Drives packets through processing one at a time or all available at once, optionally waiting in
 * processOnePacket until one arrives, and is closable.
 */
package net.brirodor.packet;

import net.brirodor.util.Closable;

public interface PacketProcessor extends Closable {
    boolean isPacketAvailableForProcessing();
    void processOnePacket() throws PacketException;
    void processOnePacket(boolean pWaitTillAvailable) throws PacketException;
    void processAllAvailablePackets() throws PacketException;
}
