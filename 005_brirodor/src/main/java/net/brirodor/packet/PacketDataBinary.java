/*
 * Describes a payload backed by a Binary and also exposed as a plain byte array.
 */
package net.brirodor.packet;

import net.brirodor.util.Binary;

public interface PacketDataBinary extends PacketData {
    Binary getBinary();
    byte[] getData();
}
