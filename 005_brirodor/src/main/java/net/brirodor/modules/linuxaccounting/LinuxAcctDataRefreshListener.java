package net.brirodor.modules.linuxaccounting;

/**
 * Listener thrown from container {@link LinuxAcctData data-objects} when refreshing thru {@link LinuxAcctData#refreshData()}.
 *
 * @see LinuxAcctData#addRefreshListener(LinuxAcctDataRefreshListener)
 * @see LinuxAcctData#removeRefreshListener(LinuxAcctDataRefreshListener)
 */
public interface LinuxAcctDataRefreshListener
{
  /**
   * Called when starting to refresh data.
   *
   * @param pEvent the event thrown
   */
  public void refreshStarted(LinuxAcctDataRefreshEvent pEvent);

  /**
   * Called when refresh of data ended, successfully or not.
   *
   * @param pEvent the event thrown
   * @see LinuxAcctDataRefreshEvent#isFailed()
   */
  public void refreshEnded(LinuxAcctDataRefreshEvent pEvent);

} // LinuxAcctDataRefreshListener
