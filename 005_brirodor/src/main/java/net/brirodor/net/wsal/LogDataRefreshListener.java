package net.brirodor.net.wsal;

/**
 * Called once before and once after each log file found during LogData.refreshData, also when
 * loading fails.
 */
public interface LogDataRefreshListener
{
  /**
   * Invoked before a log file is refreshed.
   *
   * @param pEvent
   */
  void refreshStarted(LogDataRefreshEvent pEvent);

  /**
   * Invoked after a log file is refreshed.
   *
   * @param pEvent
   */
  void refreshEnded(LogDataRefreshEvent pEvent);
}
