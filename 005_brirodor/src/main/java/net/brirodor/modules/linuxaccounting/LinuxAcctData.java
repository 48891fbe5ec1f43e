package net.brirodor.modules.linuxaccounting;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.CompareTool;
import net.brirodor.util.DirectoryIterator;
import net.brirodor.util.DirectoryIteratorAction;
import net.brirodor.util.EqualTool;
import net.brirodor.util.FileState;
import net.brirodor.util.FileStateImpl;
import net.brirodor.util.Logger;
import net.brirodor.util.filter.Filter;

/**
 * {@code LinuxAcctData} manages a set of linux account data. The data is loaded
 * from a set of files.
 */
public final class LinuxAcctData
{

  /***********************
   * Static
   ***********************/

  /**
   * The logger of this class.
   */
  private static final Logger log = Logger.getLogger(LinuxAcctData.class);

  /**
   * The locale this class operates with.
   */
  private static final Locale locale = null;

  /***********************
   * Member variables
   ***********************/

  /**
   * Settings file.
   */
  private final FileStateImpl settingsState;

  /**
   * Settings of this data-object.
   */
  private final LinuxAcctDataSettings settings = new LinuxAcctDataSettings();

  /**
   * Pool holding stuff of the imported data.
   */
  private final LinuxAcctDataPool dataPool = new LinuxAcctDataPool();

  /**
   * Calculator of statistics.
   */
  private final LinuxAcctStatistics statistics = new LinuxAcctStatistics();

  /**
   * Current set of log-files.
   */
  private final List<LinuxAcctFile> logFiles = new ArrayList<>();

  /**
   * Data loaded from the log-files.
   */
  private final LinuxAcctFileData loadedData = new LinuxAcctFileData();

  /**
   * Starting system time when loading data (in ms). For statistics only!
   */
  private long loadStartTime;

  /**
   * Ending system time when loading data (in ms). For statistics only!
   */
  private long loadEndTime;

  /**
   * Current data for display (loaded data filtered for display). This is the data that actually gets rendered when
   * displaying data.
   */
  private LinuxAcctFileData displayData;

  /**
   * Configured filter for display.
   */
  private LinuxAcctFilter displayFilter;

  /**
   * Currently loaded data mapped by the process id.
   */
  private Map<Integer, LinuxAcctEntry[]> entriesByProcessId;

  /**
   * Currently loaded data mapped by the parent process id.
   */
  private Map<Integer, LinuxAcctEntry[]> entriesByParentProcessId;

  /**
   * UID mapping file.
   */
  private LinuxAcctMappingFile uidMappingFile;
  /**
   * GID mapping file.
   */
  private LinuxAcctMappingFile gidMappingFile;
  /**
   * TTY mapping file.
   */
  private LinuxAcctMappingFile ttyMappingFile;

  /**
   * Duration of the last detailed information calculation (in ms). For statistics only!
   */
  private long calculationTime;
  /**
   * List of listeners to notify on refresh of data.
   */
  private ArrayList<LinuxAcctDataRefreshListener> refreshListeners;

  /***********************
   * Constructors
   ***********************/

  /**
   * Creates a new instance using {@code .} as settings file.
   */
  public LinuxAcctData()
  {
    this(new File("."));
  }

  /**
   * Public constructor for settings file.
   *
   * @param pFile file holding the settings
   */
  public LinuxAcctData(final File pFile)
  {
    this.settingsState = new FileStateImpl(ArgumentTool.nonNullArgument(pFile, "pFile"), 0L);
  }

  /***********************
   * Getter / setter
   ***********************/

  /**
   * Returns a file-state of the settings file.
   *
   * @return file-state
   */
  public final FileState getSettingsState()
  {
    return this.settingsState;
  }

  /**
   * Returns settings of this data-object.
   *
   * @return the value
   */
  public final LinuxAcctDataSettings getSettings()
  {
    return this.settings;
  }

  /**
   * Returns current number of loaded log-files.
   *
   * @return the value
   */
  public final int getLogFileCount()
  {
    return this.logFiles.size();
  }

  /**
   * Returns the accumulated size of all loaded log-files.
   *
   * @return accumulated size in bytes
   */
  public final long getTotalLogFileBytes()
  {
    long bytes = 0L;
    for (final LinuxAcctFile file : this.logFiles)
    {
      bytes += file.getFileState().getFile().length();
    }
    return bytes;
  }

  /**
   * Returns the number of ignored entries in all loaded files.
   *
   * @return the ignored entry count
   */
  public final int getTotalNumberOfIgnoredEntries()
  {
    int count = 0;
    for (final LinuxAcctFile file : this.logFiles)
    {
      count += file.getLogData().getIgnoredEntryCount();
    }
    return count;
  }

  /**
   * Returns the data-pool used to store the imported data in.
   *
   * @return the pool
   */
  public final LinuxAcctDataPool getDataPool()
  {
    return this.dataPool;
  }

  /**
   * Returns calculator for several required statistics.<br>
   * <b>Note:</b> The data is set before actually returning it.
   *
   * @return the value
   */
  public final LinuxAcctStatistics getStatistics()
  {
    this.statistics.setData(this.getDisplayData());
    return this.statistics;
  }

  /**
   * Returns currently loaded data which was imported from the configured log-files. This is the source for any filtered
   * displays.
   *
   * @return the value
   */
  public final LinuxAcctFileData getLoadedData()
  {
    return this.loadedData;
  }

  /**
   * Returns the amount of time in milli-seconds were needed to load all the data from all the log-files.
   *
   * @return the duration
   */
  public final long getLoadDuration()
  {
    return this.loadEndTime - this.loadStartTime;
  }

  /**
   * Returns current number of ALL loaded entries.
   *
   * @return the count
   */
  public final int getLoadedEntryCount()
  {
    return this.loadedData.getSize();
  }

  /**
   * Returns data configured to be displayed (loaded data with the display filter applied).
   *
   * @return the value
   */
  public final LinuxAcctFileData getDisplayData()
  {
    // Display data is cached lazily; any setting or filter change must reset it to null, or stale
    // filtered data keeps being returned.
    if (this.displayData == null)
    {
      if (this.displayFilter == null)
      {
        // Without a display filter the display data is the loaded data itself, so later changes to
        // the loaded data show through directly.
        this.displayData = this.loadedData;
      }
      else
      {
        this.displayData = new LinuxAcctFileData();

        log.info("start filtering for display");
        final long startTime = System.currentTimeMillis();

        final Filter<LinuxAcctEntry> filter = this.displayFilter.getFilter();
        for (final LinuxAcctEntry entry : this.loadedData.getEntries())
        {
          // Add acceptable entry
          if (filter.accept(entry))
          {
            this.displayData.add(entry);
          }
        }

        if (log.isInfoEnabled())
        {
          final long endTime = System.currentTimeMillis();
          log.info("ended filtering for display after " + (endTime - startTime) + " ms");
        }
      }
    }
    return this.displayData;
  }

  /**
   * Returns the display data filtered by the given (custom) filter.
   *
   * @param pFilter the filter, {@code null} to accept all entries
   * @return the value
   */
  public final LinuxAcctFileData getFilteredData(final Filter<LinuxAcctEntry> pFilter)
  {
    final LinuxAcctFileData data = this.getDisplayData();
    final LinuxAcctFileData filtered = new LinuxAcctFileData();

    if (log.isInfoEnabled())
    {
      log.info("start filtering for " + pFilter);
    }
    final long startTime = System.currentTimeMillis();

    for (final LinuxAcctEntry entry : data.getEntries())
    {
      if (pFilter == null || pFilter.accept(entry))
      {
        filtered.add(entry);
      }
    }

    if (log.isInfoEnabled())
    {
      final long endTime = System.currentTimeMillis();
      log.info("ended custom filtering after " + (endTime - startTime) + " ms");
    }
    return filtered;
  }

  /**
   * Returns current number of display-entries (filtered).
   *
   * @return the value
   */
  public final int getDisplayEntryCount()
  {
    return this.getDisplayData().getSize();
  }

  /**
   * Returns loaded entries mapped by the process ID.
   *
   * @return the entry maps
   */
  public final Map<Integer, LinuxAcctEntry[]> getEntriesByProcessID()
  {
    if (this.entriesByProcessId == null)
    {
      this.entriesByProcessId = analyzeHierarchy(this.getDisplayData(), false);
    }
    return this.entriesByProcessId;
  }

  /**
   * Returns loaded entries mapped by the parent process ID.
   *
   * @return the entry maps
   */
  public final Map<Integer, LinuxAcctEntry[]> getEntriesByParentProcessID()
  {
    if (this.entriesByParentProcessId == null)
    {
      this.entriesByParentProcessId = analyzeHierarchy(this.getDisplayData(), true);
    }
    return this.entriesByParentProcessId;
  }

  /**
   * Analyzes the given process data to map per process or per parent process.
   *
   * @param pData           the data to analyze
   * @param pByParentProcId order by parent process id?
   * @return the maps
   */
  private static Map<Integer, LinuxAcctEntry[]> analyzeHierarchy(final LinuxAcctFileData pData, final boolean pByParentProcId)
  {
    if (log.isInfoEnabled())
    {
      log.info("start analyzing " + (pByParentProcId ? "parent" : "child") + " process hierarchy of " + pData.getSize() + " processes");
    }
    final long startTime = System.currentTimeMillis();

    // Add all entries to one list per id
    final Map<Integer, ArrayList<LinuxAcctEntry>> rawMap = new HashMap<>();
    final Map<Integer, LinuxAcctEntry[]> childEntrys = new HashMap<>();
    for (final LinuxAcctEntry entry : pData.getEntries())
    {
      // The key is either the entry's own process id or its parent's, so with parent keys each
      // array holds the children of one process.
      final Integer id = pByParentProcId ? entry.getParentProcessID() : entry.getProcessID();

      ArrayList<LinuxAcctEntry> entries = rawMap.get(id);
      if (entries == null)
      {
        entries = new ArrayList<>();
        rawMap.put(id, entries);
      }
      entries.add(entry);
    } // for all entries

    final Comparator<LinuxAcctEntry> startDateAndTimeClassComparator = new Comparator<LinuxAcctEntry>()
    {
      public final int compare(final LinuxAcctEntry pObject1, final LinuxAcctEntry pObject2)
      {
        return CompareTool.compare(pObject1.getProcessStartTimeSec(), pObject2.getProcessStartTimeSec());
      }
    };

    // Create arrays of proc-id's / parent-proc-id's
    for (final Map.Entry<Integer, ArrayList<LinuxAcctEntry>> entry : rawMap.entrySet())
    {
      final Integer id = entry.getKey();
      final ArrayList<LinuxAcctEntry> list = entry.getValue();

      final int listSize = list.size();
      // Only lists with several entries need sorting; a single entry is wrapped directly. rawMap
      // never holds an empty list, so list.get(0) always exists.
      if (listSize > 1)
      {
        // Create array from list
        final LinuxAcctEntry[] entries = list.toArray(new LinuxAcctEntry[listSize]);
        // Sort by start date & time
        Arrays.sort(entries, startDateAndTimeClassComparator);

        childEntrys.put(id, entries);
      }
      else
      {
        childEntrys.put(id, new LinuxAcctEntry[] { list.get(0) });
      }
    } // for all key/ID's

    if (log.isInfoEnabled())
    {
      final long endTime = System.currentTimeMillis();
      log.info("ended analyzing after " + (endTime - startTime) + " ms");
      // Integer division, so the average is rounded down, e.g. 10 entries over 4 ids logs 2.
      log.info("=> " + childEntrys.size() + " lists of average size " + (childEntrys.size() > 0 ? (pData.getSize() / childEntrys.size()) : 0));
    }
    return childEntrys;
  }

  /**
   * Returns currently loaded mapping from UID to names. This may return {@code null} until it is loaded by
   * {@link #refreshSettings()}.
   *
   * @return the value or {@code null}
   */
  public final Properties getUIDMapping()
  {
    return this.uidMappingFile == null ? null : this.uidMappingFile.getMapping();
  }

  /**
   * Returns the user-name of the given UID as found in the {@link #getUIDMapping() UID mapping}.
   *
   * @param pUID the user-id to get the name from
   * @return the user-name or a string representation of the given {@code pUID} if no name was found
   */
  public final String getUserName(final int pUID)
  {
    // The locale is null, so no localization is applied and the id stays plain digits; this must
    // match the keys used in the mapping file.
    final String id = String.format(locale, "%1$d", pUID);
    final Properties mapping = this.getUIDMapping();
    final String name = mapping == null ? null : ArgumentTool.nonEmptyWhenTrimmedOrNull(mapping.getProperty(id));
    // A missing or blank name falls back to the id in parentheses, e.g. UID 1000 without a mapping
    // yields "(1000)".
    return (name != null ? name : String.format("(%1$s)", id));
  }

  /**
   * Returns currently loaded mapping from GID to names. This may return {@code null} until it is loaded by
   * {@link #refreshSettings()}.
   *
   * @return the value or {@code null}
   */
  public final Properties getGIDMapping()
  {
    return this.gidMappingFile == null ? null : this.gidMappingFile.getMapping();
  }

  /**
   * Returns the group-name of the given GID as found in the {@link #getGIDMapping() GID mapping}.
   *
   * @param pGID the group-id to get the name from
   * @return the group-name or a string representation of the given {@code pGID} if no name was found
   */
  public final String getGroupName(final int pGID)
  {
    final String id = String.format(locale, "%1$d", pGID);
    final Properties mapping = this.getGIDMapping();
    final String name = mapping == null ? null : ArgumentTool.nonEmptyWhenTrimmedOrNull(mapping.getProperty(id));
    return (name != null ? name : String.format("(%1$s)", id));
  }

  /**
   * Returns currently loaded mapping from TTY to names. This may return {@code null} until it is loaded by
   * {@link #refreshSettings()}.
   *
   * @return the value or {@code null}
   */
  public final Properties getTTYMapping()
  {
    return this.ttyMappingFile == null ? null : this.ttyMappingFile.getMapping();
  }

  /**
   * Returns the terminal-name of the given TTY as found in the {@link #getTTYMapping() TTY mapping}.
   *
   * @param pTTY the terminal ID to get the name from
   * @return the terminal-name or a string representation (major, minor) of the given {@code pTTY} if no name was found
   */
  public final String getTTYName(final int pTTY)
  {
    final String id = String.format(locale, "%1$d", pTTY);
    final Properties mapping = this.getTTYMapping();
    final String name = mapping == null ? null : ArgumentTool.nonEmptyWhenTrimmedOrNull(mapping.getProperty(id));
    // Without a mapped name the id is split into its high and low byte, e.g. 1025 (0x0401) shows
    // as "(4,1)"; bits above the low 16 are dropped.
    return (name != null ? name : String.format(locale, "(%1$d,%2$d)", (pTTY >> 8) & 0xff, pTTY & 0xff));
  }

  /***********************
   * Methods
   ***********************/

  /**
   * Estimates the total amount of memory needed for the loaded entries, the display entries and the loaded files.
   *
   * @return the estimated size
   */
  public final long estimateTotalMemoryConsumption()
  {
    final LinuxAcctFileData display = this.getDisplayData();
    // Rough estimate: 67 bytes per loaded entry, plus 4 per display reference when display data is
    // a separate filtered copy, plus 4 per loaded reference, plus two 4-byte slots per log file.
    // For 1000 entries, no filter and 2 files: 67000 + 0 + 4000 + 16 = 71016.
    return (this.loadedData.getSize() * 67L) + (display == this.loadedData ? 0L : display.getSize() * 4L) + (this.loadedData.getSize() * 4L)
        + (this.logFiles.size() * 2 * 4L);
  }

  /**
   * Loads the settings and the filter and mapping files they refer to.
   *
   * @return {@code true} if data was updated and needs re-rendering, {@code false} otherwise
   * @throws IOException on import failure
   */
  public final boolean refreshSettings() throws IOException
  {
    boolean changed = false;

    if (this.settingsState.getFile().isFile())
    {
      // The settings file is parsed again only when its file state reports a change;
      // markAsUpToDate below records the state that was read.
      if (!this.settingsState.isUpToDate())
      {
        log.info("refreshing settings");
        // Get settings object loaded
        final LinuxAcctDataSettings newSettings = new LinuxAcctDataSettings();
        newSettings.loadFromFile(this.settingsState.getFile());

        if (!this.settings.equals(newSettings))
        {
          log.debug("updating settings");
          // Compare with current
          if (!EqualTool.equals(this.settings.getLogDirectoryName(), newSettings.getLogDirectoryName()))
          {
            changed = true;
            this.settings.setLogDirectoryName(newSettings.getLogDirectoryName());
            log.info("log-directory changed");
          }
          if (this.settings.isRecursive() != newSettings.isRecursive())
          {
            changed = true;
            this.settings.setRecursive(newSettings.isRecursive());
            log.info("recursive changed");
          }
          if (!EqualTool.equals(this.settings.getLogFileNamePattern(), newSettings.getLogFileNamePattern()))
          {
            changed = true;
            this.settings.setLogFileNamePattern(newSettings.getLogFileNamePattern());
            log.info("log-file-name-pattern changed");
          }
          if (this.settings.isLogFileNamePatternIsRegEx() != newSettings.isLogFileNamePatternIsRegEx())
          {
            changed = true;
            this.settings.setLogFileNamePatternIsRegEx(newSettings.isLogFileNamePatternIsRegEx());
            log.info("log-file-name-pattern-regex changed");
          }
          // Changing auto-load alone does not set changed, because it does not affect which data
          // is loaded.
          if (this.settings.isAutoLoadData() != newSettings.isAutoLoadData())
          {
            this.settings.setAutoLoadData(newSettings.isAutoLoadData());
            log.info("auto-load changed");
          }
          if (!EqualTool.equals(this.settings.getLoadFilterFileName(), newSettings.getLoadFilterFileName()))
          {
            // A changed load filter file clears the current filter so resolveFilter below builds a
            // new one instead of reusing the old object.
            this.dataPool.setLoadFilter(null);
            changed = true;
            this.settings.setLoadFilterFileName(newSettings.getLoadFilterFileName());
            log.info("load-filter-file changed");
          }
          if (!EqualTool.equals(this.settings.getDisplayFilterFileName(), newSettings.getDisplayFilterFileName()))
          {
            // Display filter changes only reset the cached display data; the loaded data stays,
            // since display filtering runs over it afterwards.
            this.displayFilter = null;
            this.displayData = null;
            this.entriesByProcessId = null;
            this.entriesByParentProcessId = null;
            this.settings.setDisplayFilterFileName(newSettings.getDisplayFilterFileName());
            log.info("display-filter-file changed");
          }
          if (!EqualTool.equals(this.settings.getUIDMappingFileName(), newSettings.getUIDMappingFileName()))
          {
            this.uidMappingFile = null;
            this.settings.setUIDMappingFileName(newSettings.getUIDMappingFileName());
            log.info("uid-mapping-file changed");
          }
          if (!EqualTool.equals(this.settings.getGIDMappingFileName(), newSettings.getGIDMappingFileName()))
          {
            this.gidMappingFile = null;
            this.settings.setGIDMappingFileName(newSettings.getGIDMappingFileName());
            log.info("gid-mapping-file changed");
          }
          if (!EqualTool.equals(this.settings.getTTYMappingFileName(), newSettings.getTTYMappingFileName()))
          {
            this.ttyMappingFile = null;
            this.settings.setTTYMappingFileName(newSettings.getTTYMappingFileName());
            log.info("tty-mapping-file changed");
          }

          // Report page settings are only copied and never cause a reload.
          if (!EqualTool.equals(this.settings.getReportPageItemCount(), newSettings.getReportPageItemCount()))
          {
            this.settings.setReportPageItemCount(newSettings.getReportPageItemCount());
            log.info("report-page-size changed");
          }
          if (!EqualTool.equals(this.settings.getInitialReportPage(), newSettings.getInitialReportPage()))
          {
            this.settings.setInitialReportPage(newSettings.getInitialReportPage());
            log.info("initial-report-page changed");
          }
        }
        this.settingsState.markAsUpToDate();
      }

      // Load load-filter
      LinuxAcctFilter loadFilter = this.dataPool.getLoadFilter();
      final LinuxAcctFilter newLoadFilter = this.resolveFilter(loadFilter, this.settings.getLoadFilterFileName());
      // Reference comparison: resolveFilter returns the same object when the file is unchanged, so
      // a different object means a new file or a removed filter.
      if (loadFilter != newLoadFilter)
      {
        loadFilter = newLoadFilter;
        this.dataPool.setLoadFilter(newLoadFilter);
        changed = true;
        log.info("load-filter changed");
      }
      // refresh(false) reports whether the filter file's content changed; a new load filter means
      // the entries have to be loaded again.
      if (loadFilter != null && loadFilter.refresh(false))
      {
        changed = true;
        log.info("load-filter updated");
      }
      // ... and load display filter
      final LinuxAcctFilter newDisplayFilter = this.resolveFilter(this.displayFilter, this.settings.getDisplayFilterFileName());
      if (this.displayFilter != newDisplayFilter)
      {
        this.displayFilter = newDisplayFilter;
        this.displayData = null;
        this.entriesByProcessId = null;
        this.entriesByParentProcessId = null;
        log.info("display-filter changed");
      }
      if (this.displayFilter != null && this.displayFilter.refresh(false))
      {
        this.displayData = null;
        this.entriesByProcessId = null;
        this.entriesByParentProcessId = null;
        log.info("display-filter updated");
      }

      // Do the same for uid/gid & tty mapping
      final LinuxAcctMappingFile newUIDMappingFile = this.resolveMappingFile(this.uidMappingFile, this.settings.getUIDMappingFileName());
      if (this.uidMappingFile != newUIDMappingFile)
      {
        this.uidMappingFile = newUIDMappingFile;
        log.info("uid-mapping changed");
      }
      if (this.uidMappingFile != null && this.uidMappingFile.refresh(false))
      {
        log.info("uid-mapping updated");
      }
      final LinuxAcctMappingFile newGIDMappingFile = this.resolveMappingFile(this.gidMappingFile, this.settings.getGIDMappingFileName());
      if (this.gidMappingFile != newGIDMappingFile)
      {
        this.gidMappingFile = newGIDMappingFile;
        log.info("gid-mapping changed");
      }
      if (this.gidMappingFile != null && this.gidMappingFile.refresh(false))
      {
        log.info("gid-mapping updated");
      }
      final LinuxAcctMappingFile newTTYMappingFile = this.resolveMappingFile(this.ttyMappingFile, this.settings.getTTYMappingFileName());
      if (this.ttyMappingFile != newTTYMappingFile)
      {
        this.ttyMappingFile = newTTYMappingFile;
        log.info("tty-mapping changed");
      }
      if (this.ttyMappingFile != null && this.ttyMappingFile.refresh(false))
      {
        log.info("tty-mapping updated");
      }

      // Invalidate data if something has changed
      if (changed)
      {
        // Any change to what gets loaded drops all files and entries, so refreshData rebuilds them
        // from scratch.
        this.invalidateData();
      }
    }

    return changed;
  } // refreshSettings

  /**
   * Returns a filter as configured. The given {@code pCurrent} is checked whether the file has changed. In this case, a new
   * filter object is created.
   *
   * @param pCurrent          current filter
   * @param pConfiguredFileNm the configured file-name
   * @return the currently loaded filter object or {@code pCurrent} if it needs no refresh
   */
  private LinuxAcctFilter resolveFilter(final LinuxAcctFilter pCurrent, final String pConfiguredFileNm)
  {
    LinuxAcctFilter filter = null;
    // A null or empty file name means no filter, which yields null and lets every entry through.
    if (pConfiguredFileNm != null && pConfiguredFileNm.length() != 0)
    {
      // Filter defined
      final File file = this.resolveFile(pConfiguredFileNm);
      // The current object is reused only when it refers to the same resolved file, so its loaded
      // state and file state are kept.
      if (pCurrent != null && pCurrent.getFileState().getFile().equals(file))
      {
        filter = pCurrent;
      }
      else
      {
        filter = new LinuxAcctFilter(file);
      }
    }
    return filter;
  } // resolveFilter

  /**
   * Returns a mapping file as configured. The given {@code pCurrent} is checked whether the file has changed. In this case, a
   * new mapping file object is created.
   *
   * @param pCurrent          current mapping file
   * @param pConfiguredFileNm the configured file-name
   * @return the currently loaded mapping file object or {@code pCurrent} if it needs no refresh
   */
  private LinuxAcctMappingFile resolveMappingFile(final LinuxAcctMappingFile pCurrent, final String pConfiguredFileNm)
  {
    LinuxAcctMappingFile mapping = null;
    if (pConfiguredFileNm != null && pConfiguredFileNm.length() != 0)
    {
      // Mapping defined
      final File file = this.resolveFile(pConfiguredFileNm);
      if (pCurrent != null && pCurrent.getFileState().getFile().equals(file))
      {
        mapping = pCurrent;
      }
      else
      {
        mapping = new LinuxAcctMappingFile(file);
      }
    }
    return mapping;
  } // resolveMappingFile

  /**
   * Returns the file for the given name; a relative name is resolved against the directory of the settings file.
   *
   * @param pMayBeRelativeFile may be absolute or relative file name
   * @return the resolved file
   */
  private File resolveFile(final String pMayBeRelativeFile)
  {
    File file = new File(pMayBeRelativeFile);
    if (!file.isAbsolute())
    {
      // Relative to the settings file
      file = new File(this.settingsState.getFile().getAbsoluteFile().getParentFile(), pMayBeRelativeFile);
    }
    return file;
  } // resolveFile

  /**
   * Invalidates all currently loaded data.
   */
  private void invalidateData()
  {
    log.info("invalidating data");

    // The string pool is cleared along with the files, because every entry is imported again after
    // invalidation.
    this.dataPool.clear();
    this.logFiles.clear();
    this.loadedData.clear();
    this.displayData = null;
    this.statistics.setData(null);
    this.entriesByProcessId = null;
    this.entriesByParentProcessId = null;
  } // invalidateData

  /**
   * Refreshes all loaded data. The following steps are made:
   * <ol>
   * <li>{@link #refreshSettings()}</li>
   * <li>Refresh all log files of the log directory</li>
   * <li>Create a merged list of all log-data as loaded if something has changed</li>
   * </ol>
   *
   * @return {@code true} if data was updated and needs re-rendering, {@code false} otherwise
   * @throws IOException on import failure
   */
  public final boolean refreshData() throws IOException
  {

    // 1. Get settings loaded
    boolean changed = this.refreshSettings();

    // 2. Reload log-files, (re-) create them if needed

    // Create a map of previously imported log-files
    final HashMap<File, LinuxAcctFile> existingFiles = new HashMap<>();
    // Files that were already loaded are kept by path so unchanged files are not parsed again;
    // files gone from the directory drop out and count as a change.
    for (final LinuxAcctFile file : this.logFiles)
    {
      existingFiles.put(file.getFileState().getFile(), file);
    }
    this.logFiles.clear();

    // Object at which the change will be counted
    final int[] changeCount = new int[1];
    final File dir = this.resolveFile(this.settings.getLogDirectoryName());
    if (dir.isDirectory())
    {
      // Supply dir-iterator
      final LinuxAcctData that = this;
      final DirectoryIterator iterator = new DirectoryIterator();
      iterator.setRecursive(this.settings.isRecursive());
      iterator.setAction(new DirectoryIteratorAction()
      {
        public boolean perform(final File pFile)
        {
          if (LinuxAcctData.this.settings.isLogFile(pFile))
          {
            // Get file from previous-imported
            LinuxAcctFile data = existingFiles.remove(pFile);
            if (data == null)
            {
              // If there is none, create new
              data = new LinuxAcctFile(pFile);
              // File count changed
              changeCount[0]++;
            }
            IOException cause = null;
            try
            {
              that.notifyRefreshStarted(data);
              if (data.refresh(false, LinuxAcctData.this.dataPool))
              {
                changeCount[0]++;
              }
              // Add file to list of current files
              LinuxAcctData.this.logFiles.add(data);
            }
            catch (final IOException e)
            {
              log.warn("cannot load data from " + pFile, e);
              cause = e;
              // File count changed to identify data-change
              changeCount[0]++;
            }
            finally
            {
              // Listeners always get refreshEnded, with the IOException as cause if the refresh
              // failed.
              that.notifyRefreshEnded(data, cause);
            }
          }
          else
          {
            if (log.isDebugEnabled())
            {
              log.debug("not a log file: " + pFile);
            }
          }
          // Returning true keeps the iterator going after any file, including one that failed.
          return true;
        }
      });

      // Load all files / directories
      this.loadStartTime = System.currentTimeMillis();
      iterator.iterateOver(dir);
      this.loadEndTime = System.currentTimeMillis();
    }
    else
    {
      // A missing log directory leaves logFiles empty; when a change is detected, the merged data
      // then ends up empty.
      log.warn("not a directory: " + this.settings.getLogDirectoryName());
    }

    // Files still left in the map were not found again, so their entries must be dropped.
    if (!existingFiles.isEmpty())
    {
      changeCount[0]++;
    }

    // Update everything if changed?
    changed = changed || changeCount[0] > 0;
    if (changed)
    {
      this.loadedData.clear();
      this.displayData = null;
      this.statistics.setData(null);
      this.entriesByProcessId = null;
      this.entriesByParentProcessId = null;

      // Determine entry size
      int entryCount = 0;
      for (final LinuxAcctFile file : this.logFiles)
      {
        entryCount += file.getLogData().getSize();
      }
      // ... and reserve recommended entry size
      this.loadedData.ensureCapacity(entryCount);

      // Merge the entries of all log files
      for (final LinuxAcctFile file : this.logFiles)
      {
        for (final LinuxAcctEntry entry : file.getLogData().getEntries())
        {
          this.loadedData.add(entry);
        }
      }
    }

    return changed;
  } // refreshData

  /**
   * Call this method to have some detailed information be calculated on the complete data-set.
   */
  public final void calculateAllInformation()
  {
    log.info("starting info calculation");
    final long startTime = System.currentTimeMillis();

    // The order sets up the display data once through getStatistics, and the hierarchy maps below
    // then reuse that cached data.
    this.getStatistics().calculateAllStats();
    this.getEntriesByProcessID();
    this.getEntriesByParentProcessID();

    this.calculationTime = System.currentTimeMillis() - startTime;
    if (log.isInfoEnabled())
    {
      log.info("ended info calculation after " + this.calculationTime + " ms");
    }
  }

  /**
   * Returns amount of time (in ms) the {@link #calculateAllInformation()} took to calculate all information needed. For
   * statistics only.
   *
   * @return the time taken
   */
  public final long getCalculationTime()
  {
    return this.calculationTime;
  }

  /**
   * Adds the given listener to the list of listeners notified when refreshing data.
   *
   * @param pListener the listener
   */
  public final void addRefreshListener(final LinuxAcctDataRefreshListener pListener)
  {
    if (pListener != null)
    {
      if (this.refreshListeners == null)
      {
        this.refreshListeners = new ArrayList<>();
      }
      // Duplicates and null are ignored, so each listener is notified once per event.
      if (!this.refreshListeners.contains(pListener))
      {
        this.refreshListeners.add(pListener);
      }
    }
  } // addRefreshListener

  /**
   * Removes the given listener from the list of listeners being notified when refreshing data.
   *
   * @param pListener the listener
   */
  public final void removeRefreshListener(final LinuxAcctDataRefreshListener pListener)
  {
    if (pListener != null)
    {
      if (this.refreshListeners != null)
      {
        this.refreshListeners.remove(pListener);
        if (this.refreshListeners.size() == 0)
        {
          // An empty list is reset to null so the notify methods can skip building an event.
          this.refreshListeners = null;
        }
      }
    }
  } // removeRefreshListener

  /**
   * Notifies all refresh-listeners.
   *
   * @param pData the file being refreshed
   * @see LinuxAcctDataRefreshListener#refreshStarted(LinuxAcctDataRefreshEvent)
   */
  private void notifyRefreshStarted(final LinuxAcctFile pData)
  {
    if (this.refreshListeners != null)
    {
      // A single event object is shared by all listeners of one notification.
      final LinuxAcctDataRefreshEvent event = new LinuxAcctDataRefreshEvent(this, pData);
      for (final LinuxAcctDataRefreshListener listener : this.refreshListeners)
      {
        listener.refreshStarted(event);
      }
    }
  } // notifyRefreshStarted

  /**
   * Notifies all refresh-listeners.
   *
   * @param pData  the file being refreshed
   * @param pCause cause of failure or {@code null} if it the load was successful
   * @see LinuxAcctDataRefreshListener#refreshEnded(LinuxAcctDataRefreshEvent)
   */
  private void notifyRefreshEnded(final LinuxAcctFile pData, final Throwable pCause)
  {
    if (this.refreshListeners != null)
    {
      final LinuxAcctDataRefreshEvent event = new LinuxAcctDataRefreshEvent(this, pData, pCause);
      for (final LinuxAcctDataRefreshListener listener : this.refreshListeners)
      {
        listener.refreshEnded(event);
      }
    }
  } // notifyRefreshEnded

} // LinuxAcctData
