package net.brirodor.net.wsal;

import net.brirodor.util.ArgumentTool;

/**
 * Describes the refresh of one log file; a cause is set only when that refresh failed.
 */
public final class LogDataRefreshEvent
{
  private final LogData source;
  
  private final LogFile data;
  
  private final Throwable cause;
  
  /**
   * @param pLogData
   * @param pData
   */
  public LogDataRefreshEvent(LogData pLogData, LogFile pData)
  {
    this(pLogData, pData, null);
  }
  
  /**
   * @param pLogData
   * @param pData
   * @param pCause the failure cause or null
   */
  public LogDataRefreshEvent(LogData pLogData, LogFile pData, Throwable pCause)
  {
    source = ArgumentTool.nonNullArgument(pLogData, "pSource");
    data = ArgumentTool.nonNullArgument(pData, "pData");
    // Null means the refresh succeeded.
    cause = pCause;
  }

  /**
   * @return Returns the source.
   */
  public final LogData getSource()
  {
    return source;
  }

  /**
   * @return Returns the data.
   */
  public final LogFile getData()
  {
    return data;
  }
  
  /**
   * @return true if a failure cause is set
   */
  public final boolean isFailed()
  {
    return cause != null;
  }

  /**
   * @return Returns the cause.
   */
  public final Throwable getCause()
  {
    return cause;
  }
}
