/*
 * Bundles eight string pools, one per field category, so that entries parsed with the same pool
 * share one String instance per distinct value. It also holds an optional filter that LogFileEntry
 * consults before interning. Raw hosts, IPs, resolved names and referer hosts all share the hosts
 * pool, and request and referer parts share the paths, sessions, queries and protocols pools. The
 * totals add up the figures of the eight pools.
 */
package net.brirodor.net.wsal;

import net.brirodor.util.StringPool;

public final class LogFileDataPool {

  private final StringPool hosts = new StringPool();
  private final StringPool users = new StringPool();
  private final StringPool methods = new StringPool();
  private final StringPool paths = new StringPool();
  private final StringPool sessions = new StringPool();
  private final StringPool queries = new StringPool();
  private final StringPool protocols = new StringPool();
  private final StringPool userAgents = new StringPool();
  /**
   * Only stored and returned here; nothing in this class acts on it.
   */
  private boolean discardUnpooledStrings;
  private LogFilter loadFilter;

  public final boolean isDiscardUnpooledStrings() {
    return discardUnpooledStrings;
  }

  public final void setDiscardUnpooledStrings(final boolean pDiscardUnpooledStrings) {
    discardUnpooledStrings = pDiscardUnpooledStrings;
  }

  public final LogFilter getLoadFilter() {
    return loadFilter;
  }

  public final void setLoadFilter(final LogFilter pLoadFilter) {
    loadFilter = pLoadFilter;
  }

  public final boolean isAcceptable(final LogFileEntry pEntry) {
    // With no filter set every entry is accepted; otherwise the filter's verdict decides whether
    // LogFileEntry interns the entry or marks it invalid.
    return (loadFilter == null) || loadFilter.getFilter().accept(pEntry);
  }

  public final StringPool getHosts() {
    return hosts;
  }

  public final StringPool getUsers() {
    return users;
  }

  public final StringPool getMethods() {
    return methods;
  }

  public final StringPool getPaths() {
    return paths;
  }

  public final StringPool getSessions() {
    return sessions;
  }

  public final StringPool getQueries() {
    return queries;
  }

  public final StringPool getProtocols() {
    return protocols;
  }

  public final StringPool getUserAgents() {
    return userAgents;
  }

  public final int getTotalStringCount() {
    return hosts.getSize() + users.getSize() + methods.getSize() +
           paths.getSize() + sessions.getSize() + queries.getSize() +
           protocols.getSize() + userAgents.getSize();
  }

  public final long getTotalStringLength() {
    return hosts.getTotalStringLength() + users.getTotalStringLength() + methods.getTotalStringLength() +
           paths.getTotalStringLength() + sessions.getTotalStringLength() + queries.getTotalStringLength() +
           protocols.getTotalStringLength() + userAgents.getTotalStringLength();
  }

  public final long estimateTotalMemoryConsumption() {
    return hosts.estimateMemoryConsumption() + users.estimateMemoryConsumption() + methods.estimateMemoryConsumption() +
           paths.estimateMemoryConsumption() + sessions.estimateMemoryConsumption() + queries.estimateMemoryConsumption() +
           protocols.estimateMemoryConsumption() + userAgents.estimateMemoryConsumption();
  }

  /**
   * Empties the pools only; the load filter and the discard flag keep their values.
   */
  public final void clear() {
    hosts.clear();
    users.clear();
    methods.clear();
    paths.clear();
    sessions.clear();
    queries.clear();
    protocols.clear();
    userAgents.clear();
  }

}
