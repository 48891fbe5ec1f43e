package net.brirodor.net.http;

import java.io.Serializable;
import java.util.ArrayList;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.StringTokenizer;

/**
 * HTTP Cookie Data Bean; implements the Netscape Cookie
 * protocol and supports reading and writing cookies in the
 * Netscape cookie file format.
 */
public final class Cookie implements Assignable<Cookie>, Comparable<Cookie>, Duplicatable<Cookie>, Serializable {
    /**
	 * For {@link Serializable}.
	 */
	private static final long serialVersionUID = -857930812302801746L;

	private String	mName;
    private String	mValue;
	private String	mComment;
    private String	mDomain;
    private String	mPath;
    private int		mnMaxAge;
    private int		mnVersion;
    private boolean	mbSecure;
    
    /**
     * A max age of -1 and version 0 mark a cookie with no Max-Age and no Version attribute; the
     * formatters then leave both out.
     */
    public Cookie (String pName, String pValue) {
    	this (pName, pValue, null, null, null, -1, 0, false);
    }
    
    public Cookie (String pName, String pValue, String pDomain,
    		String pPath, String pComment, int pnMaxAge, int pnVersion, boolean pbSecure) {
    	
    	// The name must be non-empty, while the value may be an empty string but not null.
    	mName = ArgumentTool.nonEmptyString (pName, "pName");
    	mValue = ArgumentTool.nonNullArgument (pValue, "pValue");
    	mComment = pComment;
    	mDomain = pDomain;
    	mPath = pPath;
    	mnMaxAge = pnMaxAge;
    	mnVersion = pnVersion;
    	mbSecure = pbSecure;
    }
   
    /**
     * Copy constructor, delegates to {@link #copyFrom(Cookie)}.
     */
    public Cookie (Cookie pCookie) {
    	copyFrom (pCookie);
    }

    /* (non-Javadoc)
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    public Cookie duplicate () {
    	return (DuplicateTool.checkDuplicated (this, new Cookie (this)));
    }
    
    /* (non-Javadoc)
     * @see net.brirodor.util.Assignable#assign(java.lang.Object)
     */
    public final void assign (Cookie pFrom) {
    	if (getClass() != pFrom.getClass()) {
    		throw new ClassCastException ("cannot assign " + 
    				pFrom.getClass() + " to " + getClass ());
    	}
    	
    	if (pFrom != this) {
    		doAssign (pFrom);
    	}	    	
    }

    /**
     * Assign members of pFrom to this object.  This implementation
     * delegates to {@link #copyFrom(Cookie)}.
     * It is guaranteed here that pFrom is of the same class as this object
     * and that pFrom points to another instance.
     * @param pFrom the object whose members are to be assigned to this object.  
     */  
    protected void doAssign (Object pFrom) {
    	copyFrom ((Cookie)pFrom); 
    }

    /* (non-Javadoc)
     * @see Comparable#compareTo(java.lang.Object)
     */
    public final int compareTo (Cookie pCookie) {
    	// Null sorts before every cookie, and cookies of different classes are ordered by class
    	// name.
    	if (this == pCookie) {
    		return (0);	                // this instance is itself: equal  
    	}
    	
    	if (pCookie == null) {
    		return (1);	                // null objects are always less than this instance
    	}
    	
    	if (getClass () != pCookie.getClass ()) {
			// objects are of different classes: compare class names
			return (getClass ().getName ().compareTo (pCookie.getClass ().getName ()));
    	}
    	
    	// check for member differences
    	return (compareMembers (pCookie));
    }
    
    /**
     * Compares the members of this cookie with those of another cookie
     * of the same class, in the order domain, path, name, value, version,
     * max age and secure flag.
     * Note that a result of <code>0</code> does not imply {@link #equals}.
     * 
     * @param pCompared the object to compare with; its class was already verified to be the same.
     * @return the result of the first member comparison that is not <code>0</code>, otherwise <code>0</code>.
     */
    protected int compareMembers (Object pCompared) {
    	// The order domain, path, name is the grouping that sorting in the jar and in saved files
    	// follows.
    	Cookie otherCookie = (Cookie)pCompared;
    	int nResult;
    	
    	if ((nResult = CompareTool.compare (mDomain, otherCookie.mDomain)) != 0) {
    		return (nResult);
    	}

    	if ((nResult = CompareTool.compare (mPath, otherCookie.mPath)) != 0) {
    		return (nResult);
    	}
    	
    	if ((nResult = CompareTool.compare (mName, otherCookie.mName)) != 0) {
    		return (nResult);
    	}

    	if ((nResult = CompareTool.compare (mValue, otherCookie.mValue)) != 0) {
    		return (nResult);
    	}
    	
    	if ((nResult = CompareTool.compare (mnVersion, otherCookie.mnVersion)) != 0) {
    		return (nResult);
    	}
    	
    	if ((nResult = CompareTool.compare (mnMaxAge, otherCookie.mnMaxAge)) != 0) {
    		return (nResult);
    	}
    	
    	if ((nResult = CompareTool.compare (mbSecure, otherCookie.mbSecure)) != 0) {
    		return (nResult);
    	}    
    	
    	return (nResult);
    }

    /**
     * Compares this object with another for equality of its members.
     * Checks for the very same instance and for null first, then
     * delegates to {@link #isEqual(Object)} for objects of the same class.
     */
    public final boolean equals(Object pThat) {
    	return (pThat == this ? true : 
    		(pThat == null || getClass () != pThat.getClass () ? false : isEqual (pThat)));
    }
    
    /**
     * Determines whether the members of this cookie equal those of another.
     * The pThat object is guaranteed to have the same class that
     * <code>this</code> object has. 
     * @param pThat another reference to check.
     * @return <code>true</code> if this object is equal to the other.
     */
    protected boolean isEqual (Object pThat) {
    	Cookie that = (Cookie)pThat;
    	
    	return (
    			EqualTool.equals (mName, that.mName) &&
    			EqualTool.equals (mValue, that.mValue) &&
    			EqualTool.equals (mComment, that.mComment) &&
    			EqualTool.equals (mDomain, that.mDomain) &&
    			EqualTool.equals (mPath, that.mPath) &&
    			EqualTool.equals (mnMaxAge, that.mnMaxAge) &&
    			EqualTool.equals (mnVersion, that.mnVersion) &&
    			EqualTool.equals (mbSecure, that.mbSecure));
    }
    
    /**
     * Returns the combined hash code for the class and its members.
     * Do not override this method; override {@link #computeHashCode()}
     * instead.
     */
    public final int hashCode() {
    	return (HashTool.combine (getClass ().hashCode (), computeHashCode ()));
    }
        
    /**
     * Computes the combined hash code for the members; {@link #hashCode()}
     * combines it with the hash code of the class.
     */
    protected int computeHashCode() {
    	return (HashTool.combine (new int[] {
    			HashTool.compute (mName),
    			HashTool.compute (mValue),
    			HashTool.compute (mComment),
    			HashTool.compute (mDomain),
    			HashTool.compute (mPath),
    			HashTool.compute (mnMaxAge),
    			HashTool.compute (mnVersion),
    			HashTool.compute (mbSecure),
    	}));
    }
    
	/**
	 * @return the name
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the value
	 */
	public String getValue() {
		return mValue;
	}

	/**
	 * @return the domain
	 */
	public String getDomain() {
		return mDomain;
	}

	/**
	 * @return the path
	 */
	public String getPath() {
		return mPath;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return mComment;
	}

	/**
	 * @return the max age
	 */
	public int getMaxAge() {
		return mnMaxAge;
	}

	/**
	 * @return the version
	 */
	public int getVersion() {
		return mnVersion;
	}
	
	/**
	 * @return the secure flag
	 */
	public boolean isSecure() {
		return mbSecure;
	}

	/**
	 * Parse cookie info the cookie header, allowing multiple cookies
	 * per header according to Netscape cookie definition.
	 * @param pDomain ist the domain of the host the cookie header came from.
	 * @param pPath is the path of the request to the host returned the cookie header.
	 * @param pHttpHeader is the header to parse.
	 * @return any cookies found in the header.
	 */
	public static Cookie[] parseFromHttpHeader (String pDomain, String pPath, String pHttpHeader) 
			throws IllegalFormatException {
		// parse attributes and store in an array list
		ArrayList<Cookie> arrCookies = new ArrayList<Cookie> ();
		
		Cookie aCookie = null;
		StringTokenizer aParser = new StringTokenizer(pHttpHeader, ";");
		
		while (aParser.hasMoreTokens()) {
			String strToken = aParser.nextToken().trim();

			int i = strToken.indexOf("=");
			
			if (i >= 0) {
				String strName = strToken.substring(0, i).trim();
				String strValue = strToken.substring(i + 1).trim();
				
				boolean bMaxAge = "Max-Age".equalsIgnoreCase(strName);
				boolean bExpires = "Expires".equalsIgnoreCase(strName);
				boolean bPath = "Path".equalsIgnoreCase(strName);
				boolean bDomain = "Domain".equalsIgnoreCase(strName);
				boolean bVersion = "Version".equalsIgnoreCase(strName);
				boolean bComment = "Comment".equalsIgnoreCase(strName);						
				
				// Attribute names are matched without regard to case; any other name=value token
				// starts a new cookie.
				if (bMaxAge || bExpires || bPath || bDomain || bVersion || bComment) {
					if (aCookie == null) {
						throw (new IllegalFormatException ("attribute before cookie: " + strName));
					}
					
					// the Expires attribute is accepted but ignored
					try {
						if (bMaxAge) {
							aCookie.mnMaxAge = Integer.parseInt(strValue);
						} else if (bPath) {
							aCookie.mPath = strValue;
						} else if (bDomain) {
							// A Domain attribute is kept only if the origin host tail-matches it;
							// otherwise the cookie keeps pDomain.
							if (pDomain == null || domainMatches (pDomain, strValue)) {
								aCookie.mDomain = strValue;
							}
						} else if (bVersion) {
							aCookie.mnVersion = Integer.parseInt(strValue);
						} else if (bComment) {
							aCookie.mComment = strValue;
						}
					}
					catch (NumberFormatException e) {
						throw (new IllegalFormatException ("invalid format for " + 
								strName + ": " + strValue));
					}
				} else {
					if (strName.length() > 0) {
						aCookie = new Cookie (strName, strValue, pDomain, pPath, 
								null, -1, 0, false);
						arrCookies.add(aCookie);
					} else {
						throw (new IllegalFormatException ("empty cookie name for value: " + strValue));
					}
				}
			} else if ("Secure".equalsIgnoreCase(strToken)) {
				if (aCookie == null) {
					throw (new IllegalFormatException ("attribute before cookie: Secure"));
				}

				aCookie.mbSecure = true;
			}
		}
		
		// A header that yields no cookie at all is treated as malformed.
		if (arrCookies.size () == 0) {
			throw (new IllegalFormatException ("no cookies found in header"));
		}
        
        return (arrCookies.toArray (new Cookie[arrCookies.size ()]));
	}
	
	/**
	 * Formats the cookie including all attributes according to
	 * Netscape cookie protocol, usually for going in a response header.
	 */
	public String formatForResponse () {
		StringBuilder sb = new StringBuilder();

		sb.append (mName);
		sb.append ("=");
		sb.append (mValue);
		
		// Version, Max-Age and Comment are written only when they carry a value, so defaults do
		// not appear in the header.
		if (mnVersion > 0) {
			sb.append ("; Version=");
			sb.append (mnVersion);
		}
		
		if (mDomain != null) {
			sb.append ("; Domain=");
			sb.append (mDomain);
		}
		
		if (mPath != null) {
			sb.append ("; Path=");
			sb.append (mPath);
		}
		
		if (mnMaxAge >= 0) {
			sb.append ("; Max-Age=");
			sb.append (mnMaxAge);
		}
		
		if (mComment != null) {
			sb.append ("; Comment=");
			sb.append (mComment);
		}
		
		if (mbSecure) {
			sb.append ("; Secure");
		}
		
		return (sb.toString ());
	}

	/**
	 * Formats the cookie according to Netscape cookie protocol,
	 * usually for going in a request header; path and domain are
	 * only added for versioned cookies.
	 */
	public String formatForRequest () {
		StringBuilder sb = new StringBuilder();

		// For a versioned cookie the version comes first and path and domain get a '$' prefix;
		// unversioned cookies send name and value only.
		if (mnVersion > 0) {
			sb.append ("$Version=");
			sb.append (mnVersion);
			sb.append ("; ");
		}
		
		sb.append (mName);
		sb.append ("=");
		sb.append (mValue);
		
		if (mnVersion > 0 && mPath != null) {
			sb.append ("; $Path=");
			sb.append (mPath);
		}
		
		if (mnVersion > 0 && mDomain != null) {
			sb.append ("; $Domain=");
			sb.append (mDomain);
		}
		
		return (sb.toString ());
	}
	
    /**
     * Returns the header of a cookie file compatible with Netscape cookie files. 
     */
	public static String getFileHeader () {
		StringBuilder sb = new StringBuilder();
		
		// Falls back to CRLF when the line.separator property is not set.
		String strNL = System.getProperty ("line.separator", "\r\n");
		
		sb.append ('#');
		sb.append (strNL);
		sb.append ("# HTTP Cookie File");
		sb.append (strNL);
		sb.append ('#');
		sb.append (strNL);
		sb.append ("# This file should be compatible with Netscape cookies.");
		sb.append (strNL);
		sb.append ("# See: http://www.netscape.com/newsref/std/cookie_spec.html");
		sb.append (strNL);
		sb.append ('#');
		sb.append (strNL);
		sb.append ("# in short: tab separated fields:");
		sb.append (strNL);
		sb.append ("# domain tailmatch path secure max-age name value");
		sb.append (strNL);
		sb.append ('#');
		sb.append (strNL);
		sb.append (strNL);
		
		return (sb.toString ());		
	}
	
	
	/**
	 * Formats the cookie for the Netscape cookie file.  Name and
	 * value are put at the end.
	 */
	public String formatForFile () {
		StringBuilder sb = new StringBuilder();
		
		sb.append (mDomain);
		sb.append ('\t');
		// The tailmatch field is always written as TRUE.
		sb.append ("TRUE");
		sb.append ('\t');
		sb.append (mPath);
		sb.append ('\t');
		sb.append (mbSecure ? "TRUE" : "FALSE");
		sb.append ('\t');
		// a negative max age is written as a fixed far-future value
		sb.append (mnMaxAge < 0 ? "1999999999" : mnMaxAge + "");
		sb.append ('\t');
		sb.append (mName);
		sb.append ('\t');
		sb.append (mValue);
		return (sb.toString ());
	}
	
	/**
	 * Parses a cookie from the Netscape cookie file format.
	 * 
	 * @param pLine a line from the cookie file; for all other input <code>null</code> is returned.
	 * @return the cookie parsed.
	 */
	public static Cookie parseFromFile (String pLine) {
		Cookie aCookie = null;

		// The split limit of 7 leaves any further tabs inside the value. Header lines and blank
		// lines give fewer parts and therefore null.
		String[] arrParts = pLine.split ("\t", 7);
		
		if (arrParts != null && arrParts.length == 7) {
			try {
				// Comment and version are not stored in the file, so loaded cookies always have
				// version 0 and no comment.
				aCookie = new Cookie (arrParts[5], arrParts[6],
						arrParts[0], arrParts[2], null,
						Integer.parseInt (arrParts[4]), 0,
						arrParts[3].equalsIgnoreCase ("true"));
				
				if (aCookie.mnMaxAge == 1999999999) {
					aCookie.mnMaxAge = -1;
				}
			} catch (NumberFormatException e) {
				aCookie = null; 
			} catch (IllegalArgumentException e) {
				aCookie = null;
			} catch (NullPointerException e) {
				aCookie = null;				
			}
		}
		
		return aCookie;
	}
	
	/**
	 * Checks whether a host name tail-matches the value of a Domain attribute.
	 */
	private static boolean domainMatches (String pHost, String pDomain) {
		String strHost = pHost.toLowerCase ();
		String strDomain = pDomain.toLowerCase ();

		if (strDomain.startsWith (".")) {
			return (strHost.endsWith (strDomain) || strHost.equals (strDomain.substring (1)));
		}

		return (strHost.equals (strDomain) || strHost.endsWith ("." + strDomain));
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString () {
		return (mName + "=" + mValue);
	}
	
    /**
     * Copies all data from another instance of the same class.
     * @param pFrom the object whose data to copy.
     */
    private void copyFrom (Cookie pFrom) {
    	mName = pFrom.mName;
    	mValue = pFrom.mValue;
    	mComment = pFrom.mComment;
    	mDomain = pFrom.mDomain;
    	mPath = pFrom.mPath;
    	mnMaxAge = pFrom.mnMaxAge;
    	mnVersion = pFrom.mnVersion;
    	mbSecure = pFrom.mbSecure;
    }
}
