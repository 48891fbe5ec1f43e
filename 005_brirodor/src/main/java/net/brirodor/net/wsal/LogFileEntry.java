/*
 * Parses one web server access log line in common or combined format into separate fields and
 * formats those fields back into a line. The constructors call parse, which walks the line left to
 * right with indexOf on fixed delimiters and splits request and referer targets with
 * splitRequestTarget. It resolves the host name through an optional DnsLookup, then interns the
 * strings into a pool or, if the pool's filter rejects the entry, marks it invalid. Two static
 * SimpleDateFormat instances are shared by all entries and used inside blocks synchronized on
 * them. A non-null userAgent marks a combined entry, and the referer getters and format depend on
 * it.
 */
package net.brirodor.net.wsal;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.brirodor.net.ip.IPAddressImpl;
import net.brirodor.util.ASCIITool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.Logger;

public final class LogFileEntry {

  private static final Logger LOG = Logger.getLogger(LogFileEntry.class);

  private static final Locale LOCALE = new Locale("en");
  private static final String DATE_PATTERN = "dd/MMM/yyyy:HH:mm:ss Z";
  /**
   * Start of the zone in a timestamp, just after the single space; this is 21. It matches real
   * timestamps because a three-letter month gives "dd/MMM/yyyy:HH:mm:ss" the same length as its
   * text.
   */
  private static final int ZONE_START_INDEX = DATE_PATTERN.indexOf(' ') + 1;

  /**
   * Used only by parse; because of the Z pattern letter, the zone written in the text decides the
   * instant.
   */
  private static final SimpleDateFormat PARSE_FORMAT = new SimpleDateFormat(DATE_PATTERN, LOCALE);

  private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(DATE_PATTERN, LOCALE);
  /**
   * Offset in minutes FORMATTER is currently set to; it starts at 0 to match the zone from the
   * static block and is read and written only while holding the FORMATTER lock.
   */
  private static int currentOffsetMinutes;

  private static final String COMMON_FORMAT = "%1$s %2$s %3$s [%4$s] \"%5$s\" %6$s %7$s";
  private static final String COMBINED_FORMAT = "%1$s %2$s %3$s [%4$s] \"%5$s\" %6$s %7$s \"%8$s\" \"%9$s\"";

  private static final String REQUEST_FORMAT = "%1$s %2$s%3$s%4$s %5$s";
  private static final String REFERER_FORMAT = "%1$s://%2$s%3$s%4$s%5$s";
  private static final String REFERER_PARTS_FORMAT = "%1$s%2$s%3$s%4$s";

  private static final long REFERENCE_SIZE = 4;
  public static final long ESTIMATED_OBJECT_BASE_SIZE = 88;

  private String   rawHost;
  private String   hostIP;
  private String   hostName;
  private String   logicalUser;
  private String   authUser;
  private long     timestamp;
  private String   requestMethod;
  private String   requestPath;
  private String   requestSession;
  private String   requestQuery;
  private String   requestProtocol;
  private String   refererProtocol;
  private String   refererHost;
  private String   refererPath;
  private String   refererSession;
  private String   refererQuery;
  private String   userAgent;
  private int      statusCode;
  private int      responseByteCount;
  /**
   * The address as an int from IPAddressImpl, or 0 when the host is a name.
   */
  private int      parsedHostIP;

  static {
    PARSE_FORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
    FORMATTER.setTimeZone(new SimpleTimeZone(0, "BZ-LFE"));
  }

  public LogFileEntry(final String pLine) {
    parse(pLine, null, null, null);
  }

  public LogFileEntry(final String pLine, final LogFileDataPool pPool,
      final DnsLookup pLookup, final int[] pOffset) {
    parse(pLine, pPool, pLookup, pOffset);
  }

  public final boolean isValid() {
    return rawHost != null;
  }

  public final boolean isCombinedFormat() {
    return userAgent != null;
  }

  public final String getHostIdentification() {
    return (hostIP != null) ? hostIP : (hostName != null) ? hostName : rawHost;
  }

  public final String getHostIP() {
    return hostIP;
  }

  public final int getParsedHostIP() {
    return parsedHostIP;
  }

  public final String getHostName() {
    return hostName;
  }

  public final String getHostTLD() {
    return (hostName == null) ? null : DnsTool.getTLD(hostName);
  }

  public final String getHostDomain() {
    return (hostName == null) ? null : DnsTool.getDomainName(hostName);
  }

  public final String getLogicalUser() {
    return logicalUser;
  }

  public final String getAuthUser() {
    return authUser;
  }

  public final String getTimestamp() {
    return formatTimestamp(0);
  }

  private String formatTimestamp(final int pOffsetMinutes) {
    // FORMATTER is shared, so switching its zone and formatting must happen under one lock; the
    // zone is rebuilt only when the offset changes, e.g. -420 minutes gives a zone offset of
    // -25,200,000 ms.
    synchronized (FORMATTER) {
      if (currentOffsetMinutes != pOffsetMinutes) {
        FORMATTER.setTimeZone(new SimpleTimeZone(pOffsetMinutes * 60 * 1000, "BZ-LFE"));
        currentOffsetMinutes = pOffsetMinutes;
      }
      return FORMATTER.format(new Date(timestamp));
    }
  }

  public final long getParsedTimestamp() {
    return timestamp;
  }

  public final String getRequest() {
    return String.format(REQUEST_FORMAT, requestMethod, requestPath,
        (requestSession == null) ? "" : requestSession,
        (requestQuery == null) ? "" : requestQuery, requestProtocol);
  }

  public final String getRequestMethod() {
    return requestMethod;
  }

  public final String getRequestPath() {
    return requestPath;
  }

  public final String getRequestSession() {
    return requestSession;
  }

  public final String getRequestQuery() {
    return requestQuery;
  }

  public final String getRequestProtocol() {
    return requestProtocol;
  }

  public final String getStatus() {
    // -2 yields null and -1 yields "-"; parse itself stores whatever integer the status text
    // holds.
    switch (statusCode) {
      case -2 : return null;
      case -1 : return "-";
    }
    return Integer.toString(statusCode);
  }

  public final int getParsedStatusCode() {
    return statusCode;
  }

/**
 * 1/2/3/4/5.
 */
  public final int getParsedStatusCodeClass() {
    // Integer division, so 404 gives 4 and 200 gives 2.
    return (statusCode / 100);
  }

  public final String getResponse() {
    // Same mapping as getStatus; -1 is what parse stores for a "-" byte count.
    switch (responseByteCount) {
      case -2 : return null;
      case -1 : return "-";
    }
    return Integer.toString(responseByteCount);
  }

  public final int getParsedResponseByteCount() {
    return responseByteCount;
  }

  public final boolean hasValidReferer() {
    // True only for combined entries whose referer yielded a host or a path.
    return (userAgent != null) && ((refererPath != null) || (refererHost != null));
  }

/**
 * The protocol, host, query, session or path can be null/empty: at least one is not)
 * @return null for a common log entry
 */
  public final String getReferer() {
    if (userAgent == null) {
      return null;
    }
    if ((refererPath == null) && (refererHost == null)) {
      return "-";
    }
    // Without a protocol the parts are joined with no "://" in front, e.g. host h and path /p give
    // h/p.
    if (refererProtocol == null) {
      return String.format(REFERER_PARTS_FORMAT,
          (refererHost == null) ? "" : refererHost,
          (refererPath == null) ? "" : refererPath,
          (refererSession == null) ? "" : refererSession,
          (refererQuery == null) ? "" : refererQuery);
    }
    return String.format(REFERER_FORMAT, refererProtocol,
        (refererHost == null) ? "" : refererHost,
        (refererPath == null) ? "" : refererPath,
        (refererSession == null) ? "" : refererSession,
        (refererQuery == null) ? "" : refererQuery);
  }

/**
 * null for common log entries
 */
  public final String getRefererProtocol() {
    return (userAgent == null) ? null : refererProtocol;
  }

/**
 * null for common log entries
 */
  public final String getRefererHost() {
    return (userAgent == null) ? null : refererHost;
  }

/**
 * null for common log entries
 */
  public final String getRefererPath() {
    return (userAgent == null) ? null : refererPath;
  }

/**
 * null for common log entries
 */
  public final String getRefererSession() {
    return (userAgent == null) ? null : refererSession;
  }

/**
 * null for common log entries
 */
  public final String getRefererQuery() {
    return (userAgent == null) ? null : refererQuery;
  }

/**
 * null for a common log entry
 */
  public final String getUserAgent() {
    return userAgent;
  }

/**
 * Drop the User-Agent huge 'Mozilla' crap (use first part only).
 */
  public final String getUserAgentClass() {
    return getUserAgentClass(userAgent);
  }

/**
 * Drop the User-Agent huge 'Mozilla' crap (use first part only).
 */
  public static String getUserAgentClass(final String pUserAgent) {
    if ((pUserAgent == null) || "-".equals(pUserAgent)) {
      return null;
    }
    String userAgent = pUserAgent;
    boolean trim = true;
    // Strips any number of leading "User-Agent:" or "UA:" prefixes in any order, trimming after
    // each.
    while (trim) {
      if (userAgent.startsWith("User-Agent:")) {
        userAgent = userAgent.substring(11).trim();
      }
      else if (userAgent.startsWith("UA:")) {
        userAgent = userAgent.substring(3).trim();
      }
      else {
        trim = false;
      }
    }
    // An agent that starts with a URL keeps only its first word.
    if (userAgent.startsWith("http")) {
      final int space = userAgent.indexOf(' ');
      if (space > 0) {
        userAgent = userAgent.substring(0, space).trim();
      }
    }
    else {
      // For other agents the cuts are applied in turn: at the first '(', then at an inner "http",
      // then at the first '/'; e.g. "Agent/2 (x)" becomes "Agent/2" and then "Agent".
      final int comment = userAgent.indexOf('(');
      if (comment > 0) {
        userAgent = userAgent.substring(0, comment).trim();
      }
      final int anotherHttp = userAgent.indexOf("http");
      if (anotherHttp > 0) {
        userAgent = userAgent.substring(0, anotherHttp).trim();
      }
      final int slash = userAgent.indexOf('/');
      if (slash > 0) {
        userAgent = userAgent.substring(0, slash).trim();
      }
      final int space = userAgent.lastIndexOf(' ');
      final int length = userAgent.length();
      // Drops a trailing word that has a digit in one of its first three characters, e.g. "Foo Bar
      // 2" becomes "Foo Bar" and "Foo v12" becomes "Foo"; a '(' or '/' at index 0 is never cut
      // because each check needs a positive index.
      if ((space > 0) &&
          (((space + 1 < length) && ASCIITool.isDigit(userAgent.charAt(space + 1))) ||
           ((space + 2 < length) && ASCIITool.isDigit(userAgent.charAt(space + 2))) ||
           ((space + 3 < length) && ASCIITool.isDigit(userAgent.charAt(space + 3))))) {
        userAgent = userAgent.substring(0, space).trim();
      }
    }
    return userAgent.trim();
  }

  public final String format() {
    if (userAgent == null) {
      return String.format(COMMON_FORMAT, rawHost,
          logicalUser, authUser, getTimestamp(), getRequest(), getStatus(), getResponse());
    }
    return String.format(COMBINED_FORMAT, rawHost,
        logicalUser, authUser, getTimestamp(), getRequest(), getStatus(), getResponse(),
        getReferer(), userAgent);
  }

  public final String format(final int pOffsetMinutes) {
    // Renders the timestamp in the given zone, whereas format() without an argument always uses
    // offset 0.
    if (userAgent == null) {
      return String.format(COMMON_FORMAT, rawHost,
          logicalUser, authUser, formatTimestamp(pOffsetMinutes), getRequest(),
          getStatus(), getResponse());
    }
    return String.format(COMBINED_FORMAT, rawHost,
        logicalUser, authUser, formatTimestamp(pOffsetMinutes), getRequest(),
        getStatus(), getResponse(), getReferer(), userAgent);
  }

  @Override
  public final String toString() {
    return format();
  }

  private void parse(final String pLine, final LogFileDataPool pPool,
      final DnsLookup pLookup, final int[] pOffset) throws IllegalFormatException {

    // Each field is cut out between fixed delimiters while start and end move forward; a missing
    // delimiter throws IllegalFormatException naming the field, which LogFileData.load turns into
    // an IOException carrying the line number.
    int start = 0;
    int end = pLine.indexOf(' ', start);
    int hostIPStart = 0;
    while ((rawHost == null) || rawHost.endsWith(",")) { // comma-separated host lists: the last entry is the host IP
      // For "a, b -" the first pass yields "a,", which ends with a comma, so the next pass extends
      // rawHost to "a, b" and records where "b" starts for hostIP.
      if (rawHost != null) {
        hostIPStart = end + 1;
        end = pLine.indexOf(' ', hostIPStart);
      }
      if (end <= 0) {
        throw new IllegalFormatException("missing delimiter after host name");
      }
      rawHost = pLine.substring(0, end);
    }

    start = end + 1;
    end = pLine.indexOf(' ', start);
    if (end <= start) {
      throw new IllegalFormatException("missing delimiter after logical user");
    }
    logicalUser = pLine.substring(start, end);

    start = end + 1;
    // The auth user ends at " [" rather than at a space, so of the first three fields only it may
    // contain spaces.
    end = pLine.indexOf(" [", start);
    if (end <= start) {
      throw new IllegalFormatException("missing delimiter after auth user");
    }
    authUser = pLine.substring(start, end);

    start = end + 2;
    end = pLine.indexOf("] \"", start);
    if (end <= start) {
      throw new IllegalFormatException("missing delimiter after timestamp");
    }
    final String timestamp = pLine.substring(start, end);

    start = end + 3;
    int spaceIndex = start;
    // Looks for a closing quote followed by a space, skipping quotes preceded by a backslash, so
    // the request may contain escaped quotes.
    end = pLine.indexOf("\" ", spaceIndex);
    while ((end > start) && (pLine.charAt(end - 1) == '\\')) {
      end = pLine.indexOf("\" ", end + 1);
    }
    if (end <= start) {
      throw new IllegalFormatException("missing delimiter after request");
    }
    final String request = pLine.substring(start, end);
    final int requestEnd = end;

    spaceIndex = 0;
    end = request.indexOf(' ', spaceIndex);
    if (end <= 0) {
      throw new IllegalFormatException("missing delimiter after method");
    }
    requestMethod = request.substring(0, end);

    start = end + 1;
    // The protocol starts at the last " HTTP/" and the method ends at the first space, so the path
    // between them may contain spaces, e.g. "GET /a b HTTP/x" gives the path "/a b".
    end = request.lastIndexOf(" HTTP/");
    if (end < start) {
      throw new IllegalFormatException("missing delimiter after request path");
    }
    requestProtocol = request.substring(end + 1);
    String[] parts = splitRequestTarget(request.substring(start, end));
    requestPath = parts[0];
    requestSession = parts[1];
    requestQuery = parts[2];

    // Skips the closing quote and the space after the request.
    start = requestEnd + 2;
    end = pLine.indexOf(" ", start);
    if (end <= start) {
      throw new IllegalFormatException("missing delimiter after status");
    }
    final String status = pLine.substring(start, end);

    start = end + 1;
    end = pLine.indexOf(" \"", start);
    boolean validRef;
    // With no quote after the byte count the line is in common format: the byte count runs to the
    // end of the line, and no referer or user agent is parsed, so userAgent stays null.
    if (end <= start) { // common log format
      end = pLine.length();
      validRef = false;
    }
    else {
      validRef = true;
    }
    final String bytes = pLine.substring(start, end);

    if (validRef) {
      start = end + 2;
      end = pLine.indexOf("\" \"", start);
      if (end < start) {
        throw new IllegalFormatException("missing delimiter after referer");
      }
      final int refererEnd = end;

      int spaceIndex2 = 0;
      final String refererPURL = pLine.substring(start, end).trim();
      // An empty or "-" referer leaves every referer field null.
      if ("-".equals(refererPURL) || (refererPURL.length() == 0)) {
        refererPath = null;
      }
      else {
        start = 0;
        short parsePhase = 0;
        end = refererPURL.indexOf("://", start);
        if (end > 0) {
          refererProtocol = refererPURL.substring(start, end);
          // Text before "://" counts as a protocol only if it has no space and ASCIITool.isAlpha
          // accepts it; otherwise parsing restarts at index 0 as if there were no protocol.
          if ((refererProtocol.indexOf(' ') > 0) || !ASCIITool.isAlpha(refererProtocol)) { // this is not a referer protocol
            refererProtocol = null;
            start = 0;
            parsePhase++;
          }
          else {
            start = end + 3;
          }
        }
        else {
          parsePhase++;
        }
        // Three cases: an http-like protocol is split into host and target at the first '/', any
        // other protocol keeps the whole rest as the path, and no protocol splits at the first '/'
        // after index 0.
        if ((parsePhase == 0) && refererProtocol.startsWith("http")) { // parse: host, path, hash, query
          end = refererPURL.indexOf('/', start);
          if (end < start) {
            refererHost = refererPURL.substring(start);
          }
          else {
            String anotherRequestTarget;
            // A '/' right after "://" leaves the host null and takes the whole rest as the target,
            // after a warning.
            if (end == start) { // this is not a representable host-and-path combination
              LOG.warn("invalid referer: \"" + refererPURL + "\"");
              anotherRequestTarget = refererPURL.substring(start);
            }
            else {
              anotherRequestTarget = refererPURL.substring(end);
              refererHost = refererPURL.substring(start, end);
            }
            parts = splitRequestTarget(anotherRequestTarget);
            refererPath = parts[0];
            refererSession = parts[1];
            refererQuery = parts[2];
          }
        }
        else if (refererProtocol != null) { // parse: path
          refererPath = refererPURL.substring(start);
        }
        else { // parse: host, path, hash, query?
          end = refererPURL.indexOf('/', start);
          if (end > start) {
            refererHost = refererPURL.substring(start, end);
            // A space before the first '/' means the text is not a host, so the whole referer goes
            // into the path instead.
            if (refererHost.indexOf(' ') < 0) {
              parts = splitRequestTarget(refererPURL.substring(end));
              refererPath = parts[0];
              refererSession = parts[1];
              refererQuery = parts[2];
            }
            else { // this is not a host name
              refererHost = null;
              refererPath = refererPURL.substring(start);
            }
          }
          else {
            // With no '/' after index 0 the whole value is kept as the host, so "h" gives host h.
            refererHost = refererPURL.substring(start);
          }
        }
      }

      // Skips the quote, space and quote between referer and user agent; the agent ends at the
      // next quote not preceded by a backslash.
      start = refererEnd + 3;
      spaceIndex2 = start;
      end = pLine.indexOf("\"", spaceIndex2);
      while ((end > start) && (pLine.charAt(end - 1) == '\\')) {
        end = pLine.indexOf("\"", end + 1);
      }
      if (end < start) {
        throw new IllegalFormatException("missing delimiter after user agent");
      }
      userAgent = pLine.substring(start, end);
    }

    // hostIP is the last element of a host list, or the whole raw host when there is no list.
    hostIP = (hostIPStart == 0) ? rawHost : rawHost.substring(hostIPStart);
    hostName = null;
    try {
      // A raw host that is not an IP address becomes the host name, while a "-" host is taken as
      // the loopback address.
      parsedHostIP = new IPAddressImpl(hostIP).toInt();
    }
    catch (IllegalArgumentException e) {
      if ("-".equals(hostIP)) {
        hostIP = "127.0.0.1";
        parsedHostIP = 2130706433; // 127.0.0.1
      }
      else {
        hostName = hostIP;
        hostIP = null;
        parsedHostIP = 0;
      }
    }
    if (hostName == null) {
      // Names are looked up only for parsed addresses and never for loopback; a trailing root dot
      // is dropped, and a name without any dot is discarded, leaving hostName null.
      if ((pLookup != null) && (parsedHostIP != 2130706433)) {
        hostName = pLookup.getNameForIP(hostIP);
        if (hostName != null) {
          if ((hostName.length() > 0) && hostName.endsWith(".")) {
            hostName = hostName.substring(0, hostName.length() - 1);
          }
          if (hostName.indexOf('.') < 0) {
            if (LOG.isDebugEnabled()) {
              LOG.debug(timestamp + ": invalid DNS name \"" + hostName + "\" for IP " + hostIP);
            }
            hostName = null;
          }
        }
      }
    }

    // PARSE_FORMAT is shared, so parsing runs under its lock.
    synchronized (PARSE_FORMAT) {
      try {
        final Date date = PARSE_FORMAT.parse(timestamp);
        this.timestamp = date.getTime();
        if ((pOffset != null) && (pOffset.length > 0)) {
          // The zone is read as a sign, two hour digits and two minute digits, e.g. "-0700" gives
          // -(7*60+0) = -420 and "+0130" gives 90 minutes.
          final String zone = timestamp.substring(ZONE_START_INDEX);
          final int offset = ((zone.charAt(0) == '+') ? 1 : -1) *
              ((Integer.parseInt(zone.substring(1, 3)) * 60) +
               Integer.parseInt(zone.substring(3, 5)));
          pOffset[0] = offset;
          if (LOG.isDebugEnabled()) {
            LOG.debug("timezone offset: " + offset);
          }
        }
      }
      catch (ParseException e) {
        throw new IllegalFormatException(e.getMessage(), e);
      }
    }

    try {
      // A non-numeric status or byte count also fails the whole line.
      statusCode = Integer.parseInt(status);
    }
    catch (NumberFormatException e) {
      throw new IllegalFormatException(e.getMessage(), e);
    }
    try {
      if (bytes == null) {
        responseByteCount = -2;
      }
      else if ("-".equals(bytes)) {
        responseByteCount = -1;
      }
      else {
        responseByteCount = Integer.parseInt(bytes);
      }
    }
    catch (NumberFormatException e) {
      throw new IllegalFormatException(e.getMessage(), e);
    }

    // Filtering happens after every field is set, so the filter can test any of them; only
    // accepted entries are interned, and without a pool nothing is filtered or interned.
    if (pPool != null) {
      if (pPool.isAcceptable(this)) {
        rawHost = pPool.getHosts().getUniqueInstance(rawHost);
        hostIP = pPool.getHosts().getUniqueInstance(hostIP);
        hostName = pPool.getHosts().getUniqueInstance(hostName);
        logicalUser = pPool.getUsers().getUniqueInstance(logicalUser);
        authUser = pPool.getUsers().getUniqueInstance(authUser);
        requestMethod = pPool.getMethods().getUniqueInstance(requestMethod);
        requestPath = pPool.getPaths().getUniqueInstance(requestPath);
        requestSession = pPool.getSessions().getUniqueInstance(requestSession);
        requestQuery = pPool.getQueries().getUniqueInstance(requestQuery);
        requestProtocol = pPool.getProtocols().getUniqueInstance(requestProtocol);
        refererProtocol = pPool.getProtocols().getUniqueInstance(refererProtocol);
        refererHost = pPool.getHosts().getUniqueInstance(refererHost);
        refererPath = pPool.getPaths().getUniqueInstance(refererPath);
        refererSession = pPool.getSessions().getUniqueInstance(refererSession);
        refererQuery = pPool.getQueries().getUniqueInstance(refererQuery);
        userAgent = pPool.getUserAgents().getUniqueInstance(userAgent);
      }
      else { // rejected entries are marked invalid
        rawHost = null;
      }
    }
  }

/**
 * Splits path, session and query: '/pAbout.jsp;jsessionid=xyz?x=y' ==> '/pAbout.jsp', ';jsessionid=xyz', '?x=y'
 */
  private static String[] splitRequestTarget(final String pTarget) {

    final String[] parts = new String[3];
    final int length = pTarget.length();
    // A session marker or '?' at index 0 is ignored, so "?x" stays entirely in the path.
    final int session = pTarget.indexOf(";jsessionid=");
    final boolean hasSession = (session > 0);
    // The query is searched only from the session marker on, so "/p?a;jsessionid=s" gives path
    // "/p?a", session ";jsessionid=s" and no query.
    final int query = pTarget.indexOf('?', hasSession ? session : 0);
    final boolean hasQuery = (query > 0);
    final int sessionEnd = hasSession ? (hasQuery ? query : length) : -1;
    final int queryEnd = hasQuery ? length : -1;
    parts[0] = pTarget.substring(0, hasSession ? session : (hasQuery ? query : length));
    parts[1] = hasSession ? pTarget.substring(session, sessionEnd) : null;
    parts[2] = hasQuery ? pTarget.substring(query, queryEnd) : null;
    return parts;

  }

}
