/*
 * Checked exception that the RIFF scanner and container chunks raise for data that does not form a
 * valid RIFF. Examples are an oversized chunk or input that ends too early.
 */
package net.brirodor.sound.riff;

/**
 * This class represents exceptions for malformed RIFFs.
 */
public class RIFFException
extends Exception {


    /**
     * Fixed serial id for Serializable compatibility.
     */
    private static final long serialVersionUID = -9083661437616663291L;


    // ///////////////////////////////////////////////////////////////////
    // constructor
    // ///////////////////////////////////////////////////////////////////


    public RIFFException() {
        super();
    }

    public RIFFException(String message) {
        super(message);
    }

    public RIFFException(Throwable cause) {
        super(cause);
    }

    public RIFFException(String message, Throwable cause) {
        super(message, cause);
    }


}
