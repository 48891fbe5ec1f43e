/*
 * A checked exception, so callers must catch or declare it; each constructor passes its message
 * and cause straight to Exception.
 */
package net.brirodor.modules.geomap.geodata.gpx;

/** Denotes a problem with a GPX object structure. */
public class GPXException extends Exception {
	private static final long serialVersionUID = 8736305461973659966L;

	/**
	 * Message and cause both stay null.
	 */
	public GPXException() {

	}

	public GPXException(String message) {
		super(message);
	}

	public GPXException(Throwable cause) {
		super(cause);
	}

	public GPXException(String message, Throwable cause) {
		super(message, cause);
	}

}
