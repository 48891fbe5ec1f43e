/*
 * Wraps a PacketException together with the packet that was dropped because of it.
 */
package net.brirodor.packet;

public class PacketDismissedException extends PacketException {
    private static final long serialVersionUID = 7872878382005696707L;
    /**
     * The field is transient, so after Java deserialization getDismissedPacket returns null.
     */
    private final transient Packet dismissedPacket;

    public PacketDismissedException(Packet pPacket, PacketException pCause) {
        super(pCause);
        dismissedPacket = pPacket;
    }

    public final Packet getDismissedPacket() {
        return dismissedPacket;
    }
}
