package net.brirodor.net.http;

import java.util.Date;

/**
 * The cache state of one host and path: the dates of the last Date, Last-Modified and Expires
 * headers and the last entity tag. The dates are owned by the entry and updated in place.
 */
class AccessCacheEntry {
	/**
	 * The dates start at time 0 and are never replaced. Callers change them with setTime, so
	 * references returned by the getters stay current.
	 */
	private final Date date = new Date(0);
	private final Date lastModified = new Date(0);
	private final Date expires = new Date(0);
	private String entityTag;

	/** Returns the Date header value; the caller sets its time. */
	Date getDate() {
		return date;
	}

	/** Returns the Last-Modified header value; the caller sets its time. */
	Date getLastModified() {
		return lastModified;
	}

	/** Returns the Expires header value; the caller sets its time. */
	Date getExpires() {
		return expires;
	}

	/** Returns the last ETag, or null if none was seen. */
	String getEntityTag() {
		return entityTag;
	}

	/** Stores the ETag. */
	void setEntityTag(final String pEntityTag) {
		entityTag = pEntityTag;
	}
}
