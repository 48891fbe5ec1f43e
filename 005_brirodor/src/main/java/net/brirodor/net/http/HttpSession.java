package net.brirodor.net.http;

/**
 * Simple container for session/access state of an HTTP client/server.
 * Currently, these components exist:
 *  <ul>
 *  <li>{@link #getCookies() cookies}</li>
 *  <li>{@link #getAccessCache() access cache}</li>
 *  </ul>
 */
public class HttpSession
{
    /**
     * Both parts are created once per session and shared by everyone who calls the getters. They
     * are never replaced.
     */
    final private CookieJar cookies;
    final private AccessCache accessCache;


    /**
     * Initializes all fields.
     */
    public HttpSession()
    {
        cookies = new CookieJar();
        accessCache = new AccessCache();
    }


    /**
     * Gets the cookie jar that can be used to store received cookies.
     * @return Cookie jar
     */
    public CookieJar getCookies()
    {
        return cookies;
    }

    /**
     * Gets the access cache of this session.
     * @return Access cache
     */
    public AccessCache getAccessCache()
    {
        return accessCache;
    }
}
