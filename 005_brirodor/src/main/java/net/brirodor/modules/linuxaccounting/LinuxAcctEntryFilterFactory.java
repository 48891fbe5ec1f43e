/*
 * Turns DOM elements of a filter XML document into LinuxAcctEntry filters. buildFilter first
 * checks the element's namespace, then picks a filter class by local name, reading that element's
 * attributes through small private helpers. Text values are handed over raw and parsed later by
 * the filter base classes. Elements in another namespace, or with an unknown name, fall through to
 * FilterFactoryBase.buildFilter. getSchema exposes the schema from LinuxAcctEntryFilter, which can
 * be used to validate documents.
 */
package net.brirodor.modules.linuxaccounting;

import javax.xml.validation.Schema;

import net.brirodor.util.filter.Filter;
import net.brirodor.util.filter.FilterFactoryBase;

import org.w3c.dom.Element;

public final class LinuxAcctEntryFilterFactory
    extends FilterFactoryBase<LinuxAcctEntry>
{
  /**
   * The factory holds no schema of its own; it simply returns whatever
   * LinuxAcctEntryFilter.getSchema() provides.
   */
  public final Schema getSchema() {
    return LinuxAcctEntryFilter.getSchema();
  }

  @Override
    protected Filter<LinuxAcctEntry> buildFilter(final Element pElementNode) {
    // Only elements in this namespace are mapped here. getNamespaceURI returns null for elements
    // with no namespace, and calling equals on the literal copes with that without a separate null
    // check.
    if ("http://www.brirodor.net/xml/schema/LinuxAcctEntryFilter".equals(pElementNode.getNamespaceURI())) {
      // getLocalName drops any prefix, so any prefix bound to the namespace works. It is null for
      // nodes built without namespace support, and such nodes then match no branch.
      final String elementName = pElementNode.getLocalName();
      if ("start-after".equals(elementName)) {
        // Moment elements pass the raw "moment" text; it is turned into a time only inside the
        // filter's time base.
        return new LinuxAcctEntryFilterAcceptStartAfter(getMomentAttr(pElementNode));
      } else if ("start-before".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptStartBefore(getMomentAttr(pElementNode));
      } else if ("end-after".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptEndAfter(getMomentAttr(pElementNode));
      } else if ("end-before".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptEndBefore(getMomentAttr(pElementNode));
      } else if ("command".equals(elementName)) {
        // Match elements pass the "matches" pattern and the "regex" flag. With regex false, the
        // string-match base receives the pattern as literal text rather than an expression.
        return new LinuxAcctEntryFilterAcceptCommand(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("exit-code".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptExitCode(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("tty".equals(elementName)) {
        // For the numeric string-match filters, the pattern is compared with the decimal text of
        // the entry's value, such as "0" for user ID 0.
        return new LinuxAcctEntryFilterAcceptTTY(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("uid".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptUID(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("gid".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptGID(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("pid".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptPID(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("ppid".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptPPID(getMatchesAttr(pElementNode), getRegexAttr(pElementNode));
      } else if ("forked-flag".equals(elementName)) {
        // Flag elements read "is" as a boolean and call the boolean constructors, so the flag
        // base's string parsing is not used on this path.
        return new LinuxAcctEntryFilterAcceptFlagForked(getIsAttr(pElementNode));
      } else if ("superuser-flag".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptFlagSuperUser(getIsAttr(pElementNode));
      } else if ("compat-flag".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptFlagCompatMode(getIsAttr(pElementNode));
      } else if ("coredump-flag".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptFlagCoreDump(getIsAttr(pElementNode));
      } else if ("signal-flag".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptFlagSignalKilled(getIsAttr(pElementNode));
      } else if ("user-time-above".equals(elementName)) {
        // Time thresholds stay text here. For the user-time and system-time filters, the float
        // base parses them with Float.parseFloat, so "1.5" works and "abc" throws
        // NumberFormatException while the filter is built.
        return new LinuxAcctEntryFilterAcceptUserTimeAbove(getSecAttr(pElementNode));
      } else if ("user-time-below".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptUserTimeBelow(getSecAttr(pElementNode));
      } else if ("system-time-above".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptSystemTimeAbove(getSecAttr(pElementNode));
      } else if ("system-time-below".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptSystemTimeBelow(getSecAttr(pElementNode));
      } else if ("elapsed-time-above".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptElapsedTimeAbove(getSecAttr(pElementNode));
      } else if ("elapsed-time-below".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptElapsedTimeBelow(getSecAttr(pElementNode));
      } else if ("avg-memory-above".equals(elementName)) {
        // Memory thresholds come from the "kb" attribute and are handed over unparsed in the same
        // way.
        return new LinuxAcctEntryFilterAcceptAvgMemoryAbove(getKbAttr(pElementNode));
      } else if ("avg-memory-below".equals(elementName)) {
        return new LinuxAcctEntryFilterAcceptAvgMemoryBelow(getKbAttr(pElementNode));
      } else if ("acct-filter".equals(elementName)) {
        // The acct-filter wrapper stands for its child. createChildFilters is called with 1, 1,
        // and element 0 of the returned array becomes the filter for this element.
        return createChildFilters(pElementNode, 1, 1)[0];
      }
    }
    // Reached for a foreign namespace or an unknown local name; the base class decides how such
    // elements are handled.
    return super.buildFilter(pElementNode);
  }

  /**
   * Each helper fixes one attribute name, so renaming an attribute needs a change only in its
   * helper, not in every branch above.
   */
  private boolean getRegexAttr(final Element pElementNode) {
    return getAttrBool(pElementNode, "regex");
  }

  private boolean getIsAttr(final Element pElementNode) {
    return getAttrBool(pElementNode, "is");
  }

  private String getMomentAttr(final Element pElementNode) {
    return getAttr(pElementNode, "moment");
  }

  private String getMatchesAttr(final Element pElementNode) {
    return getAttr(pElementNode, "matches");
  }

  private String getSecAttr(final Element pElementNode) {
    return getAttr(pElementNode, "sec");
  }

  private String getKbAttr(final Element pElementNode) {
    return getAttr(pElementNode, "kb");
  }
}
