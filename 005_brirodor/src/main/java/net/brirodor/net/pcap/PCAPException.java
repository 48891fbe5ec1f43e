package net.brirodor.net.pcap;

import java.io.IOException;

/**
 * This exception is thrown when I/O problems occur during parsing of a PCAP
 * file.
 */
public class PCAPException extends IOException{

    private static final long serialVersionUID = 2177223016348787932L;

    /**
     * Constructs an <code>PCAPException</code> with <code>null</code>
     * as its error detail message.
     */
    public PCAPException() {
        super();
    }

    /**
     * Constructs an <code>PCAPException</code> with the specified detail message.
     *
     * @param pMsg The detail message (which is saved for later retrieval
     * by the {@link #getMessage()} method)
     */
    public PCAPException(String pMsg) {
        super(pMsg);
    }

    /**
     * Constructs an <code>PCAPException</code> with the specified detail cause.
     *
     * @param pCause The cause (which is saved for later retrieval by the
     * {@link #getCause()} method)
     */
    public PCAPException(Throwable pCause) {
        // The no-argument super constructor leaves the message null; the cause is attached
        // afterwards with initCause, which may be called only once per exception.
        initCause(pCause);
    }

    /**
     * Constructs an <code>PCAPException</code> with the specified detail message
     * and cause.
     *
     * @param  pMsg The detail message (which is saved for later retrieval
     * by the {@link #getMessage()} method)
     * @param  pCause The cause (which is saved for later retrieval by the
     * {@link #getCause()} method)
     */
    public PCAPException(String pMsg, Throwable pCause) {
        super(pMsg);
        // initCause is used because the message-only constructor sets no cause; a second initCause
        // on this instance would throw.
        initCause(pCause);
    }

}
