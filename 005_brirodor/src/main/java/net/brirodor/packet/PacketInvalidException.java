/*
 * Signals a packet that fails validity; because PacketNullException extends it, catching this type
 * also catches null-packet failures, so a catch for the narrower type has to come first.
 */
package net.brirodor.packet;

public class PacketInvalidException extends PacketException {
    private static final long serialVersionUID = 1915922245870967071L;

    public PacketInvalidException() {
    }

    public PacketInvalidException(String pString) {
        super(pString);
    }

    public PacketInvalidException(Throwable pCause) {
        super(pCause);
    }

    public PacketInvalidException(String pString, Throwable pCause) {
        super(pString, pCause);
    }
}
