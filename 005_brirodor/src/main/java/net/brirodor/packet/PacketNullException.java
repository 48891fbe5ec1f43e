/*
 * Narrows PacketInvalidException to a missing packet; its constructors forward unchanged, and as a
 * PacketException it is also caught by generic packet handlers.
 */
package net.brirodor.packet;

public class PacketNullException extends PacketInvalidException {
    private static final long serialVersionUID = -4059415229338141916L;

    public PacketNullException() {
    }

    public PacketNullException(String pString) {
        super(pString);
    }

    public PacketNullException(Throwable pCause) {
        super(pCause);
    }

    public PacketNullException(String pString, Throwable pCause) {
        super(pString, pCause);
    }
}
