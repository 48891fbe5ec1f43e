/*
 * Finds the log files in a directory named by a settings file, merges their entries into one
 * loaded list, and derives a filtered display list and statistics from it. refreshData first calls
 * refreshSettings. That method reloads the settings file when its state is stale and swaps or
 * refreshes the load, display, referer and search-engine filters; a change that alters which
 * entries get loaded clears all data. refreshData then walks the log directory, reusing LogFile
 * objects for files seen before. It refreshes each one through the shared data pool, notifies
 * listeners before and after each file, and rebuilds the merged list when anything changed. The
 * display list is built lazily in getDisplayData and reset to null whenever the display filter or
 * the loaded data change; getStatistics and calculateAllInformation read from it.
 */
package net.brirodor.net.wsal;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DirectoryIterator;
import net.brirodor.util.DirectoryIteratorAction;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;
import net.brirodor.util.filter.Filter;

public final class LogData
{
  private static final Logger LOG = Logger.getLogger(LogData.class);

  /**
   * State of the settings file that decides whether refreshSettings reparses it; its parent
   * directory is also the base for relative names in resolveFile.
   */
  private final FileStateImpl settingsState;

  /**
   * Updated in place field by field by refreshSettings, so a reference returned by getSettings
   * sees later changes.
   */
  private final LogDataSettings settings = new LogDataSettings();

  /**
   * Passed to every LogFile.refresh call and holds the current load filter; clearData empties it.
   */
  private final LogFileDataPool dataPool = new LogFileDataPool();

  private final LogStatistics statistics = new LogStatistics();

  /**
   * Rebuilt on each refreshData in directory iteration order, and the merged list follows that
   * order.
   */
  private final List<LogFile> logFiles = new ArrayList<LogFile>();

  /**
   * Cleared and refilled rather than replaced, so the object returned by getLoadedData stays the
   * live merged list.
   */
  private final LogFileData loadedData = new LogFileData();

  /**
   * Set only around a directory walk; when the log directory is missing they keep their previous
   * values, and both are 0 before the first walk.
   */
  private long loadStart, loadEnd;

  /**
   * Null means the display list must be recomputed; otherwise it is either the same object as
   * loadedData or a separate filtered list.
   */
  private LogFileData displayData;

  private LogFilter displayFilter;

  /**
   * Stays 0 until calculateAllInformation has run.
   */
  private long calculationTime;

  /**
   * Kept null while no listener is registered, so the fire methods create no event then.
   */
  private ArrayList<LogDataRefreshListener> refreshListeners;

  public LogData()
  {
    // Uses the current directory as the settings file; since that is not a regular file,
    // refreshSettings then leaves the settings and filters untouched and returns false.
    this(new File("."));
  }
  
  /**
   * @param pFile the settings file
   */
  public LogData(File pFile)
  {
    settingsState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
  }
  
  /**
   * @return Returns the settingsState.
   */
  public final FileState getSettingsState()
  {
    return settingsState;
  }
  
  /**
   * @return Returns the settings.
   */
  public final LogDataSettings getSettings()
  {
    return settings;
  }

  /**
   * @return Returns the logFileCount.
   */
  public final int getLogFileCount()
  {
    return logFiles.size();
  }

  /**
   * @return Returns the totalLogFileBytes.
   */
  public final long getTotalLogFileBytes()
  {
    // Sums the current on-disk length of each known file, so the result can change between calls
    // without a refresh.
    long nBytes = 0;
    for (LogFile f : logFiles)
    {
      nBytes += f.getFileState().getFile().length();
    }
    return nBytes;
  }

  /**
   * @return Returns the totalNumberOfIgnoredEntries.
   */
  public final int getTotalNumberOfIgnoredEntries()
  {
    int nEntries = 0;
    for (LogFile f : logFiles)
    {
      nEntries += f.getLogData().getIgnoredEntryCount();
    }
    return nEntries;
  }

  /**
   * @return Returns the dataPool.
   */
  public final LogFileDataPool getDataPool()
  {
    return dataPool;
  }

  /**
   * @return Returns the statistics.
   */
  public final LogStatistics getStatistics()
  {
    // Re-points the statistics at the current display list on every call, which may trigger the
    // lazy filtering in getDisplayData.
    statistics.setData(getDisplayData());
    return statistics;
  }
  
  /**
   * @return Returns the loadedData.
   */
  public final LogFileData getLoadedData()
  {
    return loadedData;
  }

  /**
   * @return Returns the loadDuration.
   */
  public final long getLoadDuration()
  {
    return loadEnd - loadStart;
  }
  
  /**
   * @return Returns the loadedEntryCount.
   */
  public final int getLoadedEntryCount()
  {
    return loadedData.getSize();
  }
  
  /**
   * @return Returns the displayData.
   */
  public final LogFileData getDisplayData()
  {
    // Built at most once per invalidation; refreshSettings, refreshData and clearData reset it to
    // null.
    if (displayData == null)
    {
      if (displayFilter == null)
      {
        // Shares the loaded list instead of copying it; estimateTotalMemoryConsumption tests this
        // identity to avoid counting a second list.
        displayData = loadedData;
      }
      else
      {
        displayData = new LogFileData();
        LOG.info("start filtering for display");
        long nStart = System.currentTimeMillis();
        Filter fFilter = displayFilter.getFilter();
        // Accepted entries keep their order from the loaded list.
        for (LogFileEntry e : loadedData.getEntries())
        {
          if (fFilter.accept(e))
          {
            displayData.add(e);
          }
        }
        if (LOG.isInfoEnabled())
        {
          long nEnd = System.currentTimeMillis();
          LOG.info("ended filtering for display after " + (nEnd - nStart) + " ms");
        }
      }
    }
    return displayData;
  }
  
  /**
   * @return Returns the displayEntryCount.
   */
  public final int getDisplayEntryCount()
  {
    return getDisplayData().getSize();
  }
  
  /**
   * Estimates 88 bytes per loaded entry plus 4 bytes per entry of a
   * separately filtered display list.
   */
  public final long estimateTotalMemoryConsumption()
  {
    LogFileData displayData = getDisplayData();
    // The cast to long keeps the first product from overflowing int. With 1000 loaded entries and
    // 300 passing a display filter, this gives 1000 * ESTIMATED_OBJECT_BASE_SIZE + 1200; with no
    // filter the second term is 0.
    long nMemory = (long) loadedData.getSize() * LogFileEntry.ESTIMATED_OBJECT_BASE_SIZE +
      (displayData == loadedData ? 0L : displayData.getSize() * 4);
    return nMemory;
  }

  /**
   * Reloads the settings file if it changed and refreshes all filters.
   *
   * @return true if the loaded data had to be invalidated
   */
  public final boolean refreshSettings()
    throws IOException
  {
    // Set only by changes that alter which entries get loaded: directory, recursion, name pattern,
    // regex flag and load filter. Display, referer, search-engine, auto-load and paging changes
    // never invalidate loaded data.
    boolean bChanged = false;
    // Without a regular settings file, nothing is read, no filter is touched and the method
    // returns false.
    if (settingsState.getFile().isFile())
    {
      if (!settingsState.isUpToDate())
      {
        LOG.info("refreshing settings");
        LogDataSettings someNewSettings = new LogDataSettings();
        someNewSettings.loadFromFile(settingsState.getFile());
        
        // When the reparsed settings equal the current ones, no field is copied, but the state is
        // still marked up to date below.
        if (!settings.equals(someNewSettings))
        {
          LOG.debug("updating settings");
          if (!EqualTool.equals(settings.getLogDirectoryName(), someNewSettings.getLogDirectoryName()))
          {
            bChanged = true;
            settings.setLogDirectoryName(someNewSettings.getLogDirectoryName());
            LOG.info("log-directory changed");
          }
          if (settings.isRecursive() != someNewSettings.isRecursive())
          {
            bChanged = true;
            settings.setRecursive(someNewSettings.isRecursive());
            LOG.info("recursive changed");
          }
          if (!EqualTool.equals(settings.getLogFileNamePattern(), someNewSettings.getLogFileNamePattern()))
          {
            bChanged = true;
            settings.setLogFileNamePattern(someNewSettings.getLogFileNamePattern());
            LOG.info("log-file-name-pattern changed");
          }
          if (settings.isLogFileNamePatternIsRegEx() != someNewSettings.isLogFileNamePatternIsRegEx())
          {
            bChanged = true;
            settings.setLogFileNamePatternIsRegEx(someNewSettings.isLogFileNamePatternIsRegEx());
            LOG.info("log-file-name-pattern-regex changed");
          }
          if (settings.isAutoLoadData() != someNewSettings.isAutoLoadData())
          {
            settings.setAutoLoadData(someNewSettings.isAutoLoadData());
            LOG.info("auto-load changed");
          }
          if (!EqualTool.equals(settings.getLoadFilterFileName(), someNewSettings.getLoadFilterFileName()))
          {
            // Dropping the pool's filter makes resolveFilter below create a new one, so the
            // identity test then flags the load filter as changed.
            dataPool.setLoadFilter(null); // clear old filter info
            bChanged = true;
            settings.setLoadFilterFileName(someNewSettings.getLoadFilterFileName());
            LOG.info("load-filter-file changed");
          }
          if (!EqualTool.equals(settings.getDisplayFilterFileName(), someNewSettings.getDisplayFilterFileName()))
          {
            // Clearing the filter makes resolveFilter create a new one, and clearing the display
            // list forces it to be refiltered.
            displayFilter = null; // clear old filter info
            displayData = null; // clear old filter info
            settings.setDisplayFilterFileName(someNewSettings.getDisplayFilterFileName());
            LOG.info("display-filter-file changed");
          }
          if (!EqualTool.equals(settings.getRefererFilterFileName(), someNewSettings.getRefererFilterFileName()))
          {
            statistics.setRefererFilter(null); // clear old filter info
            settings.setRefererFilterFileName(someNewSettings.getRefererFilterFileName());
            LOG.info("referer-filter-file changed");
          }
          if (!EqualTool.equals(settings.getSearchEngineFilterFileName(), someNewSettings.getSearchEngineFilterFileName()))
          {
            statistics.setSearchEngineFilter(null); // clear old filter info
            settings.setSearchEngineFilterFileName(someNewSettings.getSearchEngineFilterFileName());
            LOG.info("search-engine-filter-file changed");
          }
          if (!EqualTool.equals(settings.getReportPageItemCount(), someNewSettings.getReportPageItemCount()))
          {
            settings.setReportPageItemCount(someNewSettings.getReportPageItemCount());
            LOG.info("report-page-size changed");
          }
          if (!EqualTool.equals(settings.getInitialReportPage(), someNewSettings.getInitialReportPage()))
          {
            settings.setInitialReportPage(someNewSettings.getInitialReportPage());
            LOG.info("initial-report-page changed");
          }
        }
        // Marked even when nothing differed, so an unchanged file is not parsed again on the next
        // call.
        settingsState.markAsUpToDate();
      }
      
      /*
       * Apply and refresh filters; an empty filter name means no filter.
       */
      LogFilter loadFilter = dataPool.getLoadFilter();
      // resolveFilter returns the same instance while the file name still resolves to the same
      // file, so the reference comparison below detects only a real switch.
      LogFilter newLoadFilter = resolveFilter(loadFilter, settings.getLoadFilterFileName());

      if (loadFilter != newLoadFilter)
      {
        loadFilter = newLoadFilter;
        dataPool.setLoadFilter(newLoadFilter);
        bChanged = true;
        LOG.info("load-filter changed");
      }
      // A true result from refresh(false) is treated as a change to the filter's content, which
      // affects every loaded entry.
      if (loadFilter != null && loadFilter.refresh(false))
      {
        bChanged = true;
        LOG.info("load-filter updated");
      }

      
      LogFilter newDisplayFilter = resolveFilter(displayFilter, settings.getDisplayFilterFileName());
      if (displayFilter != newDisplayFilter)
      {
        displayFilter = newDisplayFilter;
        // Only the display list is dropped; the loaded data stay valid because the display filter
        // works on them after loading.
        displayData = null;
        LOG.info("display-filter changed");
      }
      if (displayFilter != null && displayFilter.refresh(false))
      {
        displayData = null;
        LOG.info("display-filter updated");
      }
      
      
      LogFilter refererFilter = statistics.getRefererFilter();
      LogFilter newRefererFilter = resolveFilter(refererFilter, settings.getRefererFilterFileName());
      if (refererFilter != newRefererFilter)
      {
        refererFilter = newRefererFilter;
        statistics.setRefererFilter(newRefererFilter);
        LOG.info("referer-filter changed");
      }
      if (refererFilter != null && refererFilter.refresh(false))
      {
        // Clearing the referer information makes the statistics analyze the referers again with
        // the updated filter.
        statistics.clearRefererInfo(); // trigger reanalyze
        LOG.info("referer-filter updated");
      }
      

      LogFilter searchEngineFilter = statistics.getSearchEngineFilter();
      LogFilter newSearchEngineFilter = 
        resolveFilter(searchEngineFilter, settings.getSearchEngineFilterFileName());
      
      if (searchEngineFilter != newSearchEngineFilter)
      {
        searchEngineFilter = newSearchEngineFilter;
        statistics.setSearchEngineFilter(newSearchEngineFilter);
        LOG.info("search-engine-filter changed");
      }
      
      if (searchEngineFilter != null && searchEngineFilter.refresh(false))
      {
        statistics.clearRefererInfo(); // trigger reanalyze
        LOG.info("search-engine-filter updated");
      }
      
      
      // clearData also empties logFiles, so the following walk in refreshData treats every file as
      // new and reloads it.
      if (bChanged)
      {
        clearData();
      }
    }
    
    return bChanged;
  }

  /**
   * Keeps the given filter if it still refers to the named file, otherwise
   * creates a new one.
   *
   * @param pFilterToRefresh
   * @param pFilterFileName
   * @return the filter to use or null if no filter file name is set
   */
  private LogFilter resolveFilter(LogFilter pFilterToRefresh, String pFilterFileName)
  {
    // A null or empty name means no filter of this kind, so any existing filter is dropped by the
    // caller.
    if (pFilterFileName == null || pFilterFileName.length() == 0)
    {
      return null;
    }
    else
    {
      File fFilter = resolveFile(pFilterFileName);
      // A new LogFilter is created when there is none yet or when the existing one reads a
      // different file, for example after the name in the settings changed.
      if (pFilterToRefresh == null || !pFilterToRefresh.getFileState().getFile().equals(fFilter))
      {
        pFilterToRefresh = new LogFilter(fFilter);
      }
      return pFilterToRefresh;
    }
  }

  /**
   * @param pFileOrDirName
   * @return the file, resolved relative to the settings directory if not absolute
   */
  private File resolveFile(String pFileOrDirName)
  {
    // A relative name is taken from the settings file's directory, so settings at
    // /etc/app/settings.properties with "filters/load.txt" resolve to /etc/app/filters/load.txt;
    // an absolute name is kept unchanged.
    File f = new File(pFileOrDirName);
    if (!f.isAbsolute())
    {
      // settings directory relative
      f = new File(settingsState.getFile().getAbsoluteFile().getParentFile(), pFileOrDirName);
    }
    return f;
  }
  
  private void clearData()
  {
    LOG.info("invalidating data");
    // The pool, the file list, the merged list, the display list and the statistics' data are all
    // reset, leaving nothing from the old settings behind.
    dataPool.clear();
    logFiles.clear();
    loadedData.clear();
    displayData = null;
    statistics.setData(null);
  }
  
  /**
   * Refreshes the settings and reloads changed log files.
   *
   * @return true if the loaded data changed
   */
  public final boolean refreshData()
    throws IOException
  {
    boolean bSettingsChanged = refreshSettings();
    
    // Maps each previously known file to its LogFile so an unchanged file is reused and not
    // reparsed.
    final HashMap<File, LogFile> existingFiles = new HashMap<File, LogFile>();
    for (LogFile f : logFiles)
    {
      existingFiles.put(f.getFileState().getFile(), f);
    }
    // Emptied so that only files found again during the walk are kept.
    logFiles.clear();

    // A one-element array lets the anonymous action below increment a count held by the enclosing
    // method.
    final int[] nRefreshed = new int[1];
    // load all files needed for data
    File logDir = resolveFile(settings.getLogDirectoryName());
    if (logDir.isDirectory())
    {
      final LogData data = this;
      DirectoryIterator di = new DirectoryIterator();
      di.setRecursive(settings.isRecursive());
      di.setAction(
        new DirectoryIteratorAction()
        {
          public boolean perform(File pFile)
          {
            if (settings.isLogFile(pFile))
            {
              // Removing the entry leaves in the map only files that were not found again.
              LogFile f = existingFiles.remove(pFile);
              if (f == null)
              {
                f = new LogFile(pFile);
                // A newly seen file counts as a change even if its refresh adds another count;
                // only a count above zero matters.
                nRefreshed[0]++;
              }
              Throwable cause = null;
              try
              {
                fireRefreshStarted(f);
                if (f.refresh(false, dataPool))
                {
                  nRefreshed[0]++;
                }
                // Added only after a successful refresh; a file whose load throws is left out of
                // the merge and counted as a change.
                logFiles.add(f);
              }
              catch (IOException ex)
              {
                LOG.warn("cannot load data from " + pFile, ex);
                cause = ex;
                nRefreshed[0]++;
              }
              finally
              {
                // Fires after every refresh attempt, with a null cause on success and the
                // IOException on failure.
                fireRefreshEnded(f, cause);
              }
            }
            else
            {
              if (LOG.isDebugEnabled())
              {
                LOG.debug("not a log file: " + pFile);
              }
            }
            return true;
          }
        });
      
      // The measured duration covers the walk together with all file loading done inside it.
      loadStart = System.currentTimeMillis();
      di.iterateOver(logDir);
      loadEnd = System.currentTimeMillis();
    }
    else
    {
      // With no directory, every previously known file stays in the map, so the check below counts
      // a change and the merged list is rebuilt from the now empty file list.
      LOG.warn("not a directory: " + settings.getLogDirectoryName());
    }
    // Files still left in the map were not found again, so their entries must be dropped.
    if (!existingFiles.isEmpty())
    {
      nRefreshed[0]++;
    }
    
    // Example: with unchanged settings, one reused file whose state is up to date and no vanished
    // files, the count stays 0 and the loaded data are kept as they are.
    boolean bChanged = (bSettingsChanged || nRefreshed[0] > 0);
    if (bChanged)
    {
      loadedData.clear();
      displayData = null;
      statistics.setData(null);
      
      // merge all log data
      int nMaxSize = 0;
      // Summing all file sizes first lets the merged list grow once instead of repeatedly.
      for (LogFile f : logFiles)
      {
        LogFileData d = f.getLogData();
        nMaxSize += d.getSize();
      }
      
      loadedData.ensureCapacity(nMaxSize);
      
      // Entries are appended file by file in logFiles order, and each file keeps its own entry
      // order.
      for (LogFile f : logFiles)
      {
        for (LogFileEntry e : f.getLogData().getEntries())
        {
          loadedData.add(e);
        }
      }
    }    
    
    return bChanged;
  }
  
  /**
   * Calculate info, assume that data are loaded or refreshed.
   */
  public final void calculateAllInformation()
  {
    LOG.info("starting info calculation");
    long nStart = System.currentTimeMillis();
    // Goes through getStatistics so the statistics work on the current display list, filtering it
    // first if needed.
    getStatistics().calculateAllStats();
    long nEnd = System.currentTimeMillis();
    calculationTime = nEnd - nStart;
    if (LOG.isInfoEnabled())
    {
      LOG.info("ended info calculation after " + calculationTime + " ms");
    }
  }

  /**
   * @return Returns the calculationTime or 0 if given information has
   * not been calculated.
   */
  public final long getCalculationTime()
  {
    return calculationTime;
  }

  /**
   * Add singular refresh listener.
   *
   * @param pListener
   */
  public final void addRefreshListener(LogDataRefreshListener pListener)
  {
    if (pListener != null)
    {
      if (refreshListeners == null)
      {
        refreshListeners = new ArrayList<LogDataRefreshListener>();
      }
      
      // Null and duplicate listeners are ignored, so each listener is notified at most once per
      // event.
      if (!refreshListeners.contains(pListener))
      {
        refreshListeners.add(pListener);
      }
    }
  }

  /**
   * Remove singular refresh listener.
   *
   * @param pListener
   */
  public final void removeRefreshListener(LogDataRefreshListener pListener)
  {
    if (pListener != null && refreshListeners != null)
    {
      refreshListeners.remove(pListener);
      if (refreshListeners.size() == 0)
      {
        // The list is dropped when it becomes empty, which returns the fire methods to their
        // no-listener path.
        refreshListeners = null;
      }
    }
  }

  private void fireRefreshStarted(LogFile pLogFile)
  {
    if (refreshListeners != null)
    {
      // A single event object is shared by all listeners of one notification.
      LogDataRefreshEvent e = new LogDataRefreshEvent(this, pLogFile);
      for (LogDataRefreshListener l : refreshListeners)
      {
        l.refreshStarted(e);
      }
    }
  }

  private void fireRefreshEnded(LogFile pLogFile, Throwable pCause)
  {
    if (refreshListeners != null)
    {
      // The cause is null after a successful refresh, which the event reports through isFailed.
      LogDataRefreshEvent e = new LogDataRefreshEvent(this, pLogFile, pCause);
      for (LogDataRefreshListener l : refreshListeners)
      {
        l.refreshEnded(e);
      }
    }
  }
}
