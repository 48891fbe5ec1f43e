/*
 * Pairs one log file on disk with the entries parsed from it. refresh reloads the entries through
 * the given pool only when forced or when the file's state reports it is stale. It then marks the
 * state up to date, so later calls skip an unchanged file.
 */
package net.brirodor.net.wsal;

import java.io.File;
import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;

public final class LogFile
{
  private static final Logger LOG = Logger.getLogger(LogFile.class);
  
  private final FileStateImpl fileState;
  
  private final LogFileData logData = new LogFileData();
  
  /**
   * @param pFile
   */
  public LogFile(File pFile)
  {
    super();
    fileState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
  }
  
  /**
   * @return Returns the fileState.
   */
  public final FileState getFileState()
  {
    return fileState;
  }
  
  /**
   * @return Returns the logData.
   */
  public final LogFileData getLogData()
  {
    return logData;
  }
  
  /**
   * @param pbForce 
   * @param pPool 
   * @return true if the data were reloaded
   * @throws IOException
   */
  public final boolean refresh(boolean pbForce, LogFileDataPool pPool)
    throws IOException
  {
    boolean bChanged = false;
    if (pbForce || !fileState.isUpToDate())
    {
      if (LOG.isInfoEnabled())
      {
        LOG.info("refreshing data " + fileState.getFile());
      }
      // If loading throws, markAsUpToDate is skipped and the exception propagates, so the next
      // refresh tries this file again.
      logData.loadFromFile(fileState.getFile(), pPool);
      fileState.markAsUpToDate();
      bChanged = true;
    }
    return bChanged;
  }
}
