/*
 * Keeps one accounting file together with its parsed data and a FileStateImpl that tracks whether
 * the file needs re-reading. refresh reloads only when forced, or when the state reports the file
 * is not up to date. It then marks the state current and reports whether the data changed.
 */
package net.brirodor.modules.linuxaccounting;

import java.io.File;
import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;

public final class LinuxAcctFile
{
  private static final Logger logger = Logger.getLogger(LinuxAcctFile.class);
  private final FileStateImpl fileState;
  /**
   * Final, so getLogData returns the same instance for the object's lifetime; refresh loads into
   * it rather than replacing it.
   */
  private final LinuxAcctFileData logData = new LinuxAcctFileData();

  public LinuxAcctFile(final File pFile) {
    super();
    fileState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
  }

  public final FileState getFileState() {
    return fileState;
  }

  public final LinuxAcctFileData getLogData() {
    return logData;
  }

  public final boolean refresh(final boolean pForceUpdate, final LinuxAcctDataPool pPool) throws IOException {
    boolean updated = false;
    if (pForceUpdate || !fileState.isUpToDate()) {
      if (logger.isInfoEnabled()) logger.info("refreshing data " + fileState.getFile());
      // The inverse of the force flag goes to loadFromFile, so a forced refresh passes false and
      // an ordinary one passes true.
      updated = logData.loadFromFile(fileState.getFile(), pPool, !pForceUpdate);
      // If loadFromFile throws IOException, this line is skipped and the state stays stale, so the
      // next refresh tries again.
      fileState.markAsUpToDate();
      if (logger.isDebugEnabled()) logger.debug("=> " + (updated ? "was updated" : "was up-to-date"));
    }
    return updated;
  }
}
