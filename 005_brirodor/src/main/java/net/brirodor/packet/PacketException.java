/*
 * Root checked exception of the packet layer; its four constructors pass their arguments unchanged
 * to the matching Exception constructors.
 */
package net.brirodor.packet;

public class PacketException extends Exception {
    private static final long serialVersionUID = 9109664151852962901L;

    public PacketException() {
    }

    public PacketException(String pString) {
        super(pString);
    }

    public PacketException(Throwable pCause) {
        super(pCause);
    }

    public PacketException(String pString, Throwable pCause) {
        super(pString, pCause);
    }
}
