package net.brirodor.modules.linuxaccounting;

import net.brirodor.util.ArgumentTool;

/**
 * {@code LinuxAcctDataRefreshEvent}: Thrown when refreshing a file or similar.
 */
public final class LinuxAcctDataRefreshEvent
{
  /**
   * Container of information.
   */
  private final LinuxAcctData source;
  /**
   * File being refreshed, never {@code null}.
   */
  private final LinuxAcctFile data;
  /**
   * In case of {@link LinuxAcctDataRefreshListener#refreshEnded(LinuxAcctDataRefreshEvent)} the cause of failure, may be
   * {@code null} in case of success.
   */
  private final Throwable cause;

  /**
   * @param pSource data-object this event is fired for
   * @param pData   file being refreshed
   */
  public LinuxAcctDataRefreshEvent(final LinuxAcctData pSource, final LinuxAcctFile pData)
  {
    // Events built for refreshStarted have no cause, so isFailed is false for them.
    this(pSource, pData, null);
  }

  /**
   * @param pSource data-object this event is fired for
   * @param pData   file being refreshed
   * @param pCause  in case of {@link LinuxAcctDataRefreshListener#refreshEnded(LinuxAcctDataRefreshEvent)} the cause of failure,
   *                may be {@code null} in case of success
   */
  public LinuxAcctDataRefreshEvent(final LinuxAcctData pSource, final LinuxAcctFile pData, final Throwable pCause)
  {
    this.source = ArgumentTool.nonNullArgument(pSource, "pSource");
    // The file is required, while the cause stays optional: null marks a successful or not yet
    // finished refresh, and isFailed checks exactly that.
    this.data = ArgumentTool.nonNullArgument(pData, "pData");
    this.cause = pCause;
  }

  /**
   * Returns the source that thrown the event.
   *
   * @return the source container of information
   */
  public final LinuxAcctData getSource()
  {
    return this.source;
  }

  /**
   * Returns data about what has been refreshed.
   *
   * @return the changed data
   */
  public final LinuxAcctFile getData()
  {
    return this.data;
  }

  /**
   * Returns whether the refresh failed or not.
   *
   * @return {@code true} if the attempt to refresh {@link #getData() data} failed, {@code false} if it didn't
   */
  public final boolean isFailed()
  {
    return this.cause != null;
  }

  /**
   * In case of {@link LinuxAcctDataRefreshListener#refreshEnded(LinuxAcctDataRefreshEvent)} the cause of failure, may be
   * {@code null} in case of success. Check {@link #isFailed()} before invoking this.
   *
   * @return the cause of failure or {@code null}
   * @see #isFailed()
   */
  public final Throwable getCause()
  {
    return this.cause;
  }

}
