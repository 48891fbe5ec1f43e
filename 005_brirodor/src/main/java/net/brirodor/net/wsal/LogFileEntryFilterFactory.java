/*
 * Turns one DOM element into a log entry filter by its local name when it belongs to the
 * log-filter namespace. The two time tags give inclusive time bounds, host-ip gives an exact
 * address match, and each other field tag gives a pattern filter on that field, with the "regex"
 * attribute choosing regex or plain matching. A "log-filter" element takes the first filter built
 * from its children. Any other element, from another namespace or with an unknown tag, goes to the
 * base factory.
 */
package net.brirodor.net.wsal;

import javax.xml.validation.Schema;

import net.brirodor.util.filter.Filter;
import net.brirodor.util.filter.FilterFactoryBase;

import org.w3c.dom.Element;

/**
 * Factory which builds the log file entry filters from the XML elements of the log filter namespace.
 */
public final class LogFileEntryFilterFactory extends FilterFactoryBase<LogFileEntry> {
  // SECTION 3 : FilterFactoryBase Methods

  public final Schema getSchema() {
    // The schema comes from the lazily loaded holder, so it is built once and then shared.
    return LogFileEntryFilter.getSchema();
  }

  @Override
  protected Filter<LogFileEntry> buildFilter(final Element pElement) {
    // Calling equals on the constant means a null namespace URI falls through to the base factory
    // instead of throwing.
    if (LogFileEntryFilter.NAMESPACE.equals(pElement.getNamespaceURI())) {
      final String tag = pElement.getLocalName();
      // Tags are compared exactly and are case-sensitive. Each tag is distinct, so the order of
      // the branches does not change the result.
      if ("not-after".equals(tag)) {

        // The element text is passed as-is to the String constructor of the time filter. That
        // constructor is protected, so it can only be reached from within this package.
        return new LogFileEntryFilterAcceptNotAfter(getInnerText(pElement));

      } else if ("not-before".equals(tag)) {

        return new LogFileEntryFilterAcceptNotBefore(getInnerText(pElement));

      } else if ("host-ip".equals(tag)) {

        // No regex attribute is read here. The text must parse as an address, and entries then
        // match only by equal integer value.
        return new LogFileEntryFilterAcceptHostIP(getInnerText(pElement));

      } else if ("host-name".equals(tag)) {

        return new LogFileEntryFilterAcceptHostName(getInnerText(pElement), isRegex(pElement));

      } else if ("request".equals(tag)) {

        return new LogFileEntryFilterAcceptRequest(getInnerText(pElement), isRegex(pElement));

      } else if ("request-method".equals(tag)) {

        return new LogFileEntryFilterAcceptRequestMethod(getInnerText(pElement), isRegex(pElement));

      } else if ("request-path".equals(tag)) {

        return new LogFileEntryFilterAcceptRequestPath(getInnerText(pElement), isRegex(pElement));

      } else if ("request-session".equals(tag)) {

        return new LogFileEntryFilterAcceptRequestSession(getInnerText(pElement), isRegex(pElement));

      } else if ("request-query".equals(tag)) {

        return new LogFileEntryFilterAcceptRequestQuery(getInnerText(pElement), isRegex(pElement));

      } else if ("request-protocol".equals(tag)) {

        return new LogFileEntryFilterAcceptRequestProtocol(getInnerText(pElement), isRegex(pElement));

      } else if ("referer".equals(tag)) {

        return new LogFileEntryFilterAcceptReferer(getInnerText(pElement), isRegex(pElement));

      } else if ("referer-protocol".equals(tag)) {

        return new LogFileEntryFilterAcceptRefererProtocol(getInnerText(pElement), isRegex(pElement));

      } else if ("referer-host".equals(tag)) {

        return new LogFileEntryFilterAcceptRefererHost(getInnerText(pElement), isRegex(pElement));

      } else if ("referer-path".equals(tag)) {

        return new LogFileEntryFilterAcceptRefererPath(getInnerText(pElement), isRegex(pElement));

      } else if ("referer-session".equals(tag)) {

        return new LogFileEntryFilterAcceptRefererSession(getInnerText(pElement), isRegex(pElement));

      } else if ("referer-query".equals(tag)) {

        return new LogFileEntryFilterAcceptRefererQuery(getInnerText(pElement), isRegex(pElement));

      } else if ("status-code".equals(tag)) {

        return new LogFileEntryFilterAcceptStatusCode(getInnerText(pElement), isRegex(pElement));

      } else if ("user-agent".equals(tag)) {

        return new LogFileEntryFilterAcceptUserAgent(getInnerText(pElement), isRegex(pElement));

      } else if ("log-filter".equals(tag)) {

        // This takes element 0 of the child filters built with the bounds 1 and 1.
        return createChildFilters(pElement, 1, 1)[0];

      }
    }
    // This is reached for foreign namespaces and for unknown tags in this namespace.
    return super.buildFilter(pElement);
  }

  /**
   * The value read here decides the pattern mode: true passes the pattern through buildRegEx, and
   * false passes it on as plain text.
   */
  private boolean isRegex(final Element pElement) {
    return getAttrBool(pElement, "regex");
  }
}
