package net.brirodor.net.http;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ComparableComparator;
import net.brirodor.util.EqualTool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.Logger;
import net.brirodor.util.ModificationListenerHelper;

/**
 * Stores cookies from HTTP responses and sends matching cookies
 * with HTTP requests according to Netscape cookie specification.  
 */
public class CookieJar {
	private static final Logger log = Logger.getLogger (CookieJar.class);
    private final HashMap<String, ArrayList<Cookie>> cookiesByDomain = new HashMap<String, ArrayList<Cookie>> ();
	private ModificationListenerHelper modifHelper;
	
	
	/**
	 * @return the modification listener helper for this object.
	 */	
	public final ModificationListenerHelper getModifHelper() {
		// The helper is created lazily; until then setModified notifies nobody.
		if (modifHelper == null) {
			modifHelper = new ModificationListenerHelper (this);
		}
		
		return modifHelper;
	}

	/**
	 * Indicate that the object has been modified. This is automatically called when
	 * cookies are added, updated or removed.
	 */
	public final void setModified () {
		if (modifHelper != null) {
			modifHelper.setModified ();
		}
	}
	    
	/**
	 * Retrieves cookies from the specified HTTP header and adds 
	 * them to the jar.
	 * 
	 * @param pDomain the domain the cookie came from.
	 * @param pPath the path the request to the host was sent for the cookie header.
	 * @param pHttpHeader is the header to parse.
	 */ 
	public void processCookieHeader (String pDomain, String pPath, String pHttpHeader) {
		ArgumentTool.nonEmptyString (pDomain, "pDomain");
		ArgumentTool.nonEmptyString (pPath, "pPath");

		try {
			// Cookies are filed under pDomain even if a Domain attribute changed the cookie's own
			// domain.
			Cookie[] arrCookies = Cookie.parseFromHttpHeader (pDomain, pPath, pHttpHeader);

	        ArrayList<Cookie> arrByPath = getOrCreateCookieList (pDomain);

			for (int i = 0; i < arrCookies.length; i++) {
				addOrUpdateCookie (arrByPath, arrCookies[i]);
			}
		} catch (IllegalFormatException e) {
			log.error ("invalid cookie header", e);
		}
	}

    /**
     * Retrieves a cookie by domain, path and name.
     * @param pDomain ist the domain of the host the cookie header came from.
     * @param pPath is the path of the request to the host returned the cookie header.
     * @param pName is the name of the cookie.
     */
    public Cookie getCookie (String pDomain, String pPath, String pName) {
		ArgumentTool.nonEmptyString (pDomain, "pDomain");
		ArgumentTool.nonEmptyString (pPath, "pPath");
		ArgumentTool.nonEmptyString (pName, "pName");

		Cookie aCookie = null;
        ArrayList<Cookie> arrByPath = cookiesByDomain.get (pDomain);
        
		if (arrByPath != null) {
			// Returns the first cookie in insertion order whose path is a prefix of pPath. Cookies
			// without a path never match.
			for (Cookie aPotentialCookie : arrByPath) {
				if (aPotentialCookie.getPath () != null &&
						aPotentialCookie.getName ().equals (pName) && 
						pPath.startsWith (aPotentialCookie.getPath ())) {
					aCookie = aPotentialCookie;
					break;
				}
			}
		}
		
		return (aCookie);
    }
    
	/**
	 * Retrieves all cookies that are applicable for the given domain and path,
	 * formats them for a request and returns a header string.
	 * 
	 * @param pDomain ist the domain of the host for the cookie header.
	 * @param pPath is the path of the request to the host for the cookie header.
	 */
    public String getRequestCookieHeader (String pDomain, String pPath) {
		ArgumentTool.nonEmptyString (pDomain, "pDomain");
		ArgumentTool.nonEmptyString (pPath, "pPath");
        
    	StringBuilder sb = new StringBuilder();
        ArrayList<Cookie> arrByPath = cookiesByDomain.get (pDomain);
        
		if (arrByPath != null) {
			ArrayList<Cookie> arrCookies = new ArrayList<Cookie> ();

			for (Cookie aCookie : arrByPath) {
				if (aCookie.getPath () != null && 
						pPath.startsWith (aCookie.getPath())) {
					arrCookies.add (aCookie);
				}
			}
			
			int nLen = arrCookies.size ();

			if (nLen > 0) {
				Cookie[] arrCopy = arrCookies.toArray (new Cookie[nLen]);
				// The cookies are sorted ascending and then appended from the end, so the header
				// lists them in descending compareTo order.
				Arrays.sort (arrCopy, new ComparableComparator<Cookie> ());

				for (int i = nLen; i > 0; i--) {
					if (sb.length() > 0) {
						sb.append ("; ");
					}
					
					sb.append (arrCopy[i-1].formatForRequest ());
					
					if (log.isDebugEnabled()) {
						log.debug ("adding cookie: " + arrCopy[i-1].formatForRequest ());
					}
				}
			}
		}
		
		if (sb.length() == 0 && log.isDebugEnabled()) {
			log.debug ("no cookies found for: " + pDomain + pPath);
		}
		
        return (sb.toString ());
    }
    
    /**
     * Writes all currently stored cookies to a cookie file compatible 
     * with Netscape cookies.
     * 
     * @param pWriter the writer to write to.
     * @param pbWriteHeader if true, writes a cookie file header.
     */
    public void save (Writer pWriter, boolean pbWriteHeader) throws IOException {
    	BufferedWriter aWriter = new BufferedWriter (pWriter);
    	
    	if (pbWriteHeader) {	    		
    		aWriter.write (Cookie.getFileHeader ());
    	}
    	
    	// collect the cookies sorted
		ArrayList<Cookie> arrAllCookies = new ArrayList<Cookie> ();
		
		// All domains are merged and sorted by domain, path and name, so the file order is stable.
		for (Collection<Cookie> arrPathCookies : cookiesByDomain.values ()) {
			arrAllCookies.addAll (arrPathCookies);
		}
		
		Cookie[] arrCookies = new Cookie[arrAllCookies.size ()];
		arrAllCookies.toArray (arrCookies);
		
		Arrays.sort (arrCookies);
		
		// write sorted cookies
		for (int j = 0; j < arrCookies.length; j++) {
			Cookie aCookie = arrCookies[j];
			
			if (log.isDebugEnabled()) {
				log.debug ("saving cookie: " + aCookie.formatForResponse ());
			}
			
			aWriter.write (aCookie.formatForFile ());
			aWriter.newLine ();
		}   
		
		// Only flushes; closing pWriter is left to the caller.
		aWriter.flush ();
    }
    
    /**
     * Loads cookies from a file containing all cookies in the Netscape cookie file format.
     * 
     * @param pReader the reader to read from.
     * @param pDomain if specified, instead of all domains only cookies from the specified domain
     * 		are loaded.
     */
    public void load (Reader pReader, String pDomain) throws IOException {    	
		BufferedReader aReader = new BufferedReader (pReader);		
		String strLine = aReader.readLine ();
		
		while (strLine != null) {
			Cookie aCookie = Cookie.parseFromFile (strLine);
			
			// Cookies without a domain cannot be filed and are skipped.
			if (aCookie != null && aCookie.getDomain () != null) {
				if (log.isDebugEnabled()) {
					log.debug ("loaded cookie: " + aCookie.formatForResponse ());
				}
				
				// With pDomain set, only cookies whose domain matches exactly are loaded.
				if (pDomain != null && !pDomain.equals (aCookie.getDomain ())) {
					if (log.isDebugEnabled()) {
						log.debug ("ignoring loaded cookie from wrong domain: " + aCookie.getDomain ());
					}
				} else {
			        ArrayList<Cookie> arrByPath = getOrCreateCookieList (aCookie.getDomain ());
					addOrUpdateCookie (arrByPath, aCookie);
				}
			}
			
			strLine = aReader.readLine ();
		}
    }
    
    /**
     * Copies all data from another cookie jar.
     * 
     * @param pFrom the cookie jar to copy cookies from.
     * @param pDomain if specified, only cookies for this specific domain are copied.
     */
    public void copy (CookieJar pFrom, String pDomain) {
		for (String strDomain : pFrom.cookiesByDomain.keySet ()) {
			if (pDomain == null || pDomain.equals (strDomain)) {
				for (Cookie aCookie : pFrom.cookiesByDomain.get (strDomain)) {
			        // The target list is chosen by the cookie's own domain, not by the source key,
			        // and each cookie is duplicated so the jars share no instances.
			        ArrayList<Cookie> arrByPath = getOrCreateCookieList (aCookie.getDomain ());
					addOrUpdateCookie (arrByPath, aCookie.duplicate ());
				}
			}
		}
    }

    /**
     * Adds or update the specified cookie.
     * @param pCookies is the list to add the cookie to.
     * @param pNewCookie is the cookie to add or update.
     */
    private void addOrUpdateCookie (ArrayList<Cookie> pCookies, Cookie pNewCookie) {
		Cookie aCurrentCookie = null;
		
		for (Iterator<Cookie> itFind = pCookies.iterator (); itFind.hasNext (); ) {
			Cookie aPotentialCookie = itFind.next ();
			
			// Cookies count as the same when name and path are equal; path null matches null.
			if (aPotentialCookie.getName ().equals (pNewCookie.getName ()) &&
					EqualTool.equals (aPotentialCookie.getPath (), pNewCookie.getPath ())) {
				
				// A max age of 0 deletes the matching cookie, and such a cookie is never added,
				// even when nothing matched.
				if (pNewCookie.getMaxAge () == 0) {
					itFind.remove ();
					
					if (log.isDebugEnabled()) {
						log.debug ("removed existing cookie:  " + aPotentialCookie.formatForResponse ());
					}
					
					setModified ();
				} else {
					aCurrentCookie = aPotentialCookie;
				}
				
				break;
			}
		}
		
		if (pNewCookie.getMaxAge () == 0) {
			// zero max age is not added at all
		} else {
			if (aCurrentCookie != null) {
				// The existing instance is updated in place, so its position in the list stays the
				// same. A modification is signalled only when a field actually changed.
				if (!aCurrentCookie.equals (pNewCookie)) {
					aCurrentCookie.assign (pNewCookie);
					
					if (log.isDebugEnabled()) {
						log.debug ("updated cookie: " + pNewCookie.formatForResponse ());
					}
					
					setModified ();
				} else {
					if (log.isDebugEnabled()) {
						log.debug ("cookie not modified: " + pNewCookie.formatForResponse ());
						log.debug ("old cookie:          " + pNewCookie.formatForResponse ());
					}
				}
			} else {
				pCookies.add (pNewCookie);
				
				if (log.isDebugEnabled()) {
					log.debug ("added new cookie: " + pNewCookie.formatForResponse ());
				}
				
				setModified ();
			}
		}
    }
    
    /**
     * Retrieves or creates a list for cookie of a domain.  Since 
     * this method always creates a list on demand, you can
     * always directly use the returned list to add or update
     * cookies. 
     * @param pDomain is the domain of the cookie list.
     * @return the cookie list for the domain.
     */
    private ArrayList<Cookie> getOrCreateCookieList (String pDomain) {
		ArrayList<Cookie> arrByPath = cookiesByDomain.get (pDomain);
  
		if (arrByPath == null) {
			arrByPath = new ArrayList<Cookie> ();
			cookiesByDomain.put (pDomain, arrByPath);
						
			if (log.isDebugEnabled()) {
				log.debug ("added cookie list for " + pDomain);
			}
		}
		
		return arrByPath;
    }
}
