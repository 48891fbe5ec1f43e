/*
 * Names the index attribute, stored under the fixed name "Index" and holding an int number.
 */
package net.brirodor.packet;

public interface PacketAttributeIndex extends PacketAttribute {
    public static final String NAME = "Index";
    int getIndex();
    void setIndex(int nIndex);
}
