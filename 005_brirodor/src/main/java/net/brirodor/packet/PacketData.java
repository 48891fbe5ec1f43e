/*
 * Describes a packet payload by whether it is valid and by an int size.
 */
package net.brirodor.packet;

public interface PacketData {
    boolean isValid();
    int getSize();
}
