package net.brirodor.sound.cue;

/**
 * An exception indicating that something was wrong with a CUE sheet.
 *
 */
public class CueSheetException extends Exception {

	private static final long serialVersionUID = -9131275592443061685L;

	/**
     * Creates a new exception with no detail message.
     */
    public CueSheetException() {
    }

    /**
     * Creates a new exception with the given detail message.
     *
     * @param message the detail message
     */
    public CueSheetException(final String message) {
        // The message is shown to callers and names the offending command or value.
        super(message);
    }
}
