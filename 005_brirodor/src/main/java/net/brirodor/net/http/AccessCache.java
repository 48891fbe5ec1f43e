/*
 * Remembers, per host and path, the values of the last Date, Last-Modified, Expires and ETag
 * response headers seen. processHeader creates or updates entries in a map keyed by host name
 * joined with path, and getLastAccess and getEntityTag read them back, returning null for a host
 * and path never processed.
 */
package net.brirodor.net.http;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

public class AccessCache {
	private static final Logger log = Logger.getLogger (AccessCache.class);

	/**
	 * Keyed by host name directly followed by path, e.g. "example.org" and "/a" give
	 * "example.org/a"; nothing here ever removes an entry.
	 */
	private final HashMap<String, AccessCacheEntry> entries = 
		new HashMap<String, AccessCacheEntry> ();
		
	/**
	 * Analyses an HTTP header (Date, Last-Modified, Expires or ETag)
	 * and stores its value for the host and path until it is replaced
	 * by a later header of the same kind.
	 */
	public void processHeader (String pHostName, String pPath, String pHeader) {
		ArgumentTool.nonEmptyString (pHostName, "pHostName");
		ArgumentTool.nonEmptyString (pPath, "pPath");
		ArgumentTool.nonEmptyString (pHeader, "pHeader");

		String strKey = pHostName + pPath; 
		AccessCacheEntry anEntry = entries.get (strKey);

		// The entry is created even when the header turns out to be none of the four kinds handled
		// below.
		if (anEntry == null) {
			anEntry = new AccessCacheEntry ();
			entries.put (strKey, anEntry);
			
			if (log.isDebugEnabled()) {
				log.debug ("added cache entry for " + strKey);
			}
		}
		
		Date aDate = null;
		String strDate = null;
		String strETag = null;
		
		// Prefixes are matched case-sensitively; for a date header aDate is the Date object the
		// entry returns, and the parsed time is written into it in place below.
		if (pHeader.startsWith ("Date:")) {
			aDate = anEntry.getDate ();
			strDate = pHeader.substring ("Date:".length()).trim ();
		} else if (pHeader.startsWith ("Last-Modified:")) {
			aDate = anEntry.getLastModified ();
			strDate = pHeader.substring ("Last-Modified:".length()).trim ();
		} else if (pHeader.startsWith ("Expires:")) {
			aDate = anEntry.getExpires ();
			strDate = pHeader.substring ("Expires:".length()).trim ();
		} else if (pHeader.startsWith ("ETag:")) {
			strETag = pHeader.substring ("ETag:".length()).trim ();
		}
		
		if (strDate != null) {
			try {
				// On a parse failure the previous time is kept and the error is only logged.
				aDate.setTime (HttpDateFormat.parse (strDate).getTime ());
				
				if (log.isDebugEnabled()) {
					log.debug ("updated cache entry for " + strKey);
				}
			} catch (ParseException e) {
				log.error ("invalid timestamp header", e);
			}
		} else if (strETag != null) {
			anEntry.setEntityTag (strETag);

			if (log.isDebugEnabled()) {
				log.debug ("updated cache entry for " + strKey);
			}
		}
	}
	
	public String getLastAccess (String pHostName, String pPath) {
		ArgumentTool.nonEmptyString (pHostName, "pHostName");
		ArgumentTool.nonEmptyString (pPath, "pPath");
		
		String strDate = null;
		String strKey = pHostName + pPath; 
		AccessCacheEntry anEntry = entries.get (strKey);

		if (anEntry != null) {
			if (log.isDebugEnabled()) {
				log.debug ("found cache entry for " + strKey);
			}
	
			// Only the time from the Date header is formatted here, not Last-Modified or Expires;
			// strDate stays null when no entry exists.
			strDate = HttpDateFormat.format (anEntry.getDate ());
		}
		
		return (strDate);
	}
	
	public String getEntityTag (String pHostName, String pPath) {
		ArgumentTool.nonEmptyString (pHostName, "pHostName");
		ArgumentTool.nonEmptyString (pPath, "pPath");
		
		String strETag = null;
		String strKey = pHostName + pPath; 
		AccessCacheEntry anEntry = entries.get (strKey);

		if (anEntry != null) {
			if (log.isDebugEnabled()) {
				log.debug ("found cache entry for " + strKey);
			}
	
			// strETag stays null when no entry exists for this host and path.
			strETag = anEntry.getEntityTag ();
		}
		
		return (strETag);
	}
}
