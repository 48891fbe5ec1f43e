/*
 * Implements both refresh callbacks as empty methods, so a subclass needs to override only the
 * callback it handles; by default each event is ignored.
 */
package net.brirodor.net.wsal;

public class LogDataRefreshAdapter implements LogDataRefreshListener
{

  public LogDataRefreshAdapter()
  {
  }

  /**
   * @see net.brirodor.net.wsal.LogDataRefreshListener#refreshStarted(net.brirodor.net.wsal.LogDataRefreshEvent)
   */
  public void refreshStarted(LogDataRefreshEvent pEvent)
  {
    // nothing to do
  }

  /**
   * @see net.brirodor.net.wsal.LogDataRefreshListener#refreshEnded(net.brirodor.net.wsal.LogDataRefreshEvent)
   */
  public void refreshEnded(LogDataRefreshEvent pEvent)
  {
    // nothing to do
  }

}
