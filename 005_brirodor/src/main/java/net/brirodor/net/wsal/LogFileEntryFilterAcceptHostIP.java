package net.brirodor.net.wsal;

import net.brirodor.net.ip.IPAddress;
import net.brirodor.net.ip.IPAddressImpl;
import net.brirodor.util.ArgumentTool;

/**
 * <p>
 * Filter class which accepts the log file entries whose parsed host IP equals the given address
 * and refuses every other entry.
 * </p>
 */
public final class LogFileEntryFilterAcceptHostIP extends LogFileEntryFilterBase {
  /** The host IP as integer. */
  private final int hostIP;

  /**
   * Creates the filter with the given host IP.
   * 
   * @param pHostIP The text representation of the host IP.
   */
  public LogFileEntryFilterAcceptHostIP(final String pHostIP) {
    // The text is parsed here, so a malformed address fails when the filter is built, not while
    // entries are filtered.
    this(new IPAddressImpl(pHostIP));
  }

  /**
   * Creates the filter with the given host IP.
   * 
   * @param pAddress The IP address.
   */
  public LogFileEntryFilterAcceptHostIP(final IPAddress pAddress) {
    // The address is reduced to its integer form once, so each entry test is a single int
    // comparison.
    hostIP = ArgumentTool.nonNullArgument(pAddress, "pAddress").toInt();
  }

  @Override
  protected final boolean isAcceptable(final LogFileEntry pFileEntry) {
    // The entry's parsed host IP is compared as an int, so textual variants of the same address
    // still match.
    return hostIP == pFileEntry.getParsedHostIP();
  }

  @Override
  public final String toString() {
    // The text form is rebuilt from the stored int for display, so it may differ in spelling from
    // the string given.
    return "host-ip == " + new IPAddressImpl(hostIP).toString();
  }

}
