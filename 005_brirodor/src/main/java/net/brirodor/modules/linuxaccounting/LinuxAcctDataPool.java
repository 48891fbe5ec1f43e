package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.StringPool;

/**
 * Implements a pool of some stuff required for linux account data.
 */
public final class LinuxAcctDataPool
{
  /***********************
   * Member variables
   ***********************/

  /**
   * Filter to apply before storing a loaded entry.
   */
  private LinuxAcctFilter loadFilter;

  /**
   * Pool for recurring command names.
   */
  private final StringPool commands = new StringPool();

  /***********************
   * Getter / setter
   ***********************/

  /**
   * Returns currently set load filter.
   *
   * @return the value
   */
  public final LinuxAcctFilter getLoadFilter()
  {
    return this.loadFilter;
  }

  /**
   * Sets current load filter.
   *
   * @param pValue the value
   */
  public final void setLoadFilter(final LinuxAcctFilter pValue)
  {
    // The pool keeps the filter object by reference, so refreshing that filter also changes
    // isAcceptable here.
    this.loadFilter = pValue;
  }

  /**
   * Returns the command string-pool.
   *
   * @return the value
   */
  public final StringPool getCommands()
  {
    return this.commands;
  }

  /***********************
   * Methods
   ***********************/

  /**
   * Returns whether the given entry is acceptable and need to be imported or not.
   *
   * @param pEntry the entry
   * @return {@code true} or {@code false} depending on the current {@link #getLoadFilter load filter}
   */
  public final boolean isAcceptable(final LinuxAcctEntry pEntry)
  {
    // No load filter accepts every entry; otherwise the filter currently active for the pool
    // decides, so changing it affects only entries imported later.
    return this.loadFilter == null || this.loadFilter.getFilter().accept(pEntry);
  }

  /**
   * Returns current number of total strings in this pool.
   *
   * @return the value
   */
  public final int getTotalStringCount()
  {
    return this.commands.getSize();
  }

  /**
   * Returns current number of characters in all strings.
   *
   * @return the value
   */
  public final long getTotalStringLength()
  {
    return this.commands.getTotalStringLength();
  }

  /**
   * Estimates the total amount of memory needed for all elements in the pool.
   *
   * @return the estimation
   * @see net.brirodor.util.StringPool#estimateMemoryConsumption()
   */
  public final long estimateTotalMemoryConsumption()
  {
    return this.commands.estimateMemoryConsumption();
  }

  /**
   * Removes all items from all pools.
   */
  public final void clear()
  {
    // Only the command pool is cleared; the load filter is kept, so it still applies on the next
    // import.
    this.commands.clear();
  }

} // LinuxAcctDataPool
