package net.brirodor.modules.linuxaccounting;

/**
 * Simple adapter for {@link LinuxAcctDataRefreshListener}.
 */
public class LinuxAcctDataRefreshAdapter implements LinuxAcctDataRefreshListener
{
  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unused")
  public void refreshStarted(final LinuxAcctDataRefreshEvent pEvent)
  {
  }

  /**
   * {@inheritDoc}
   */
  @SuppressWarnings("unused")
  public void refreshEnded(final LinuxAcctDataRefreshEvent pEvent)
  {
  }
}
