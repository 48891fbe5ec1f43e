/*
 * Names the CRC attribute, stored under the fixed name "CRC" and holding a long checksum.
 */
package net.brirodor.packet;

public interface PacketAttributeCRC extends PacketAttribute {
    public static final String NAME = "CRC";
    long getCRC();
    void setCRC(long nCRC);
}
