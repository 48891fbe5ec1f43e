/*
 * Holds the options read from a properties file: log directory, recursion, log file name pattern,
 * filter file names and report paging. loadFromFile overwrites every option from the file's keys;
 * a missing boolean key reads as false and a missing string as null. The page size keeps its
 * current value when its key is absent or cannot be parsed. isLogFile builds a file name filter
 * lazily from the pattern and its regex flag and caches it until either changes. equals and
 * hashCode cover every stored option but not the cached filter, which is how LogData detects
 * whether a reloaded file differs.
 */
package net.brirodor.net.wsal;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.GenericFilenameFilter;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.PropertyFile;
import net.brirodor.util.RegularExpression;
import net.brirodor.util.RegularExpressionException;

public final class LogDataSettings
{
  private static final Logger LOG = Logger.getLogger(LogDataSettings.class);
  
  private String logDirectoryName;
  
  private boolean recursive;
  
  private String logFileNamePattern;

  private boolean logFileNamePatternIsRegEx;
  
  private boolean autoLoadData;
  
  private String loadFilterFileName;
  
  private String displayFilterFileName;
  
  private String refererFilterFileName;
  
  private String searchEngineFilterFileName;
  
  /**
   * Defaults to 20; setReportPageItemCount passes every value through ArgumentTool.valueInRange
   * with bounds 1 and 500, including values read from the file.
   */
  private int reportPageItemCount = 20;
  
  private String initialReportPage;
  
  /**
   * Lazily created from the file name pattern.
   */
  private transient GenericFilenameFilter fileFilter;

  public LogDataSettings()
  {
  }

  /**
   * @return Returns the logDirectoryName.
   */
  public final String getLogDirectoryName()
  {
    return logDirectoryName;
  }

  /**
   * @param logDirectoryName The logDirectoryName to set.
   */
  public final void setLogDirectoryName(String logDirectoryName)
  {
    this.logDirectoryName = logDirectoryName;
  }
 
  /**
   * @return Returns the recursive.
   */
  public final boolean isRecursive()
  {
    return recursive;
  }

  /**
   * @param recursive The recursive to set.
   */
  public final void setRecursive(boolean recursive)
  {
    this.recursive = recursive;
  }

  /**
   * @return Returns the logFileNamePattern.
   */
  public final String getLogFileNamePattern()
  {
    return logFileNamePattern;
  }

  /**
   * @param pLogFileNamePattern The logFileNamePattern to set.
   */
  public final void setLogFileNamePattern(String pLogFileNamePattern)
  {
    // The cached filter is dropped only on a real change, so setting the same pattern again keeps
    // it.
    if(!EqualTool.equals(logFileNamePattern, pLogFileNamePattern))
    {
      logFileNamePattern = pLogFileNamePattern;
      fileFilter = null; // invalidate
    }
  }

  /**
   * @return Returns the logFileNamePatternIsRegEx.
   */
  public final boolean isLogFileNamePatternIsRegEx()
  {
    return logFileNamePatternIsRegEx;
  }

  /**
   * @param pLogFileNamePatternIsRegEx The logFileNamePatternIsRegEx to set.
   */
  public final void setLogFileNamePatternIsRegEx(boolean pLogFileNamePatternIsRegEx)
  {
    if (logFileNamePatternIsRegEx != pLogFileNamePatternIsRegEx)
    {
      logFileNamePatternIsRegEx = pLogFileNamePatternIsRegEx;
      fileFilter = null; // invalidate
    }
  }

  /**
   * @param pFile
   * @return true if the file name matches the log file name pattern
   */
  public final boolean isLogFile(File pFile)
  {
    if (pFile != null)
    {
      // If the expression is invalid the filter stays null, so every call returns false, retries
      // the build and logs the warning again.
      if (fileFilter == null)
      {
        try
        {
          fileFilter = logFileNamePatternIsRegEx ? 
            new GenericFilenameFilter(new RegularExpression(logFileNamePattern), false) :
            new GenericFilenameFilter(logFileNamePattern);
        }
        catch (RegularExpressionException ex)
        {
          LOG.warn("invalid log file name pattern regular expression: \"" +
            logFileNamePattern + "\": " + ex,  ex);
        }
      }
      // The filter receives the parent directory and the bare name, in the manner of a
      // FilenameFilter.
      return fileFilter != null && fileFilter.accept(pFile.getParentFile(), pFile.getName());
    }
    else
    {
      return false;
    }
  }
  

  /**
   * @return Returns the autoLoadData.
   */
  public final boolean isAutoLoadData()
  {
    return autoLoadData;
  }

  /**
   * @param autoLoadData The autoLoadData to set.
   */
  public final void setAutoLoadData(boolean autoLoadData)
  {
    this.autoLoadData = autoLoadData;
  }
  
  /**
   * @return Returns the loadFilterFileName.
   */
  public final String getLoadFilterFileName()
  {
    return loadFilterFileName;
  }

  /**
   * @param loadFilterFileName The loadFilterFileName to set.
   */
  public final void setLoadFilterFileName(String loadFilterFileName)
  {
    this.loadFilterFileName = loadFilterFileName;
  }

  /**
   * @return Returns the displayFilterFileName.
   */
  public final String getDisplayFilterFileName()
  {
    return displayFilterFileName;
  }

  /**
   * @param displayFilterFileName The displayFilterFileName to set.
   */
  public final void setDisplayFilterFileName(String displayFilterFileName)
  {
    this.displayFilterFileName = displayFilterFileName;
  }

  /**
   * @return Returns the refererFilterFileName.
   */
  public final String getRefererFilterFileName()
  {
    return refererFilterFileName;
  }

  /**
   * @param refererFilterFileName The refererFilterFileName to set.
   */
  public final void setRefererFilterFileName(String refererFilterFileName)
  {
    this.refererFilterFileName = refererFilterFileName;
  }

  /**
   * @return Returns the searchEngineFilterFileName.
   */
  public final String getSearchEngineFilterFileName()
  {
    return searchEngineFilterFileName;
  }

  /**
   * @param searchEngineFilterFileName The searchEngineFilterFileName to set.
   */
  public final void setSearchEngineFilterFileName(String searchEngineFilterFileName)
  {
    this.searchEngineFilterFileName = searchEngineFilterFileName;
  }

  /**
   * @return Returns the reportPageItemCount.
   */
  public final int getReportPageItemCount()
  {
    return reportPageItemCount;
  }

  /**
   * @param pnReportPageItemCount The reportPageItemCount to set.
   */
  public final void setReportPageItemCount(int pnReportPageItemCount)
  {
    reportPageItemCount = ArgumentTool.valueInRange(pnReportPageItemCount, 1, 500, "pnReportPageItemCount");
  }

  /**
   * @return Returns the initialReportPage.
   */
  public final String getInitialReportPage()
  {
    return initialReportPage;
  }

  /**
   * @param initialReportPage The initialReportPage to set.
   */
  public final void setInitialReportPage(String initialReportPage)
  {
    this.initialReportPage = initialReportPage;
  }

  /**
   * @param pFileName
   * @throws IOException 
   */
  public final void loadFromFile(String pFileName)
    throws IOException
  {
    loadFromFile(new File(pFileName));
  }

  /**
   * @param pFile
   * @throws IOException 
   */
  public final void loadFromFile(File pFile)
    throws IOException
  {
    Properties p = PropertyFile.loadProperties(pFile);
    
    logDirectoryName = p.getProperty("log-directory");
    // Boolean.parseBoolean yields true only for "true" in any case; a missing key or any other
    // text gives false.
    recursive = Boolean.parseBoolean(p.getProperty("recursive"));
    logFileNamePattern = p.getProperty("log-files");
    logFileNamePatternIsRegEx = Boolean.parseBoolean(p.getProperty("log-files-regex"));
    // The pattern fields are assigned directly, not through their setters, so the cached filter
    // has to be dropped here.
    fileFilter = null; // invalidate
    autoLoadData = Boolean.parseBoolean(p.getProperty("auto-load"));
    loadFilterFileName = p.getProperty("load-filter");
    displayFilterFileName = p.getProperty("display-filter");
    refererFilterFileName = p.getProperty("referer-filter");
    searchEngineFilterFileName = p.getProperty("search-engine-filter");
    // The current value serves as the default, so on a fresh object a missing or unparsable
    // "report-page-size" leaves 20. A parsed value still goes through the range check in the
    // setter.
    setReportPageItemCount(readIntProperty(p, "report-page-size", reportPageItemCount));
    initialReportPage = p.getProperty("initial-report-page");
  }

  /**
   * @param pProperties 
   * @param pName 
   * @param pnDefault
   * @return the parsed value or the default if missing or invalid
   */
  private int readIntProperty(Properties pProperties, String pName, int pnDefault)
  {
    // A missing or empty value returns the default without logging; only text that fails to parse
    // is logged.
    String sValue = pProperties.getProperty(pName);
    if (sValue != null && sValue.length() != 0)
    {
      try
      {
        pnDefault = Integer.parseInt(sValue);
      }
      catch (NumberFormatException ex)
      {
        LOG.warn("ignoring invalid integer property: " + sValue, ex);
      }
    }
    return pnDefault;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public final boolean equals(Object pObj)
  {
    if (pObj == this)
    {
      return true;
    }
    
    // Since the class is final, the class comparison accepts exactly the other LogDataSettings
    // objects.
    if (pObj != null && getClass() == pObj.getClass())
    {
      return isEqualTo(pObj);
    }
    
    return false;
  }

  private boolean isEqualTo(Object pOther)
  {
    LogDataSettings lds = (LogDataSettings) pOther;

    // Compares every stored option, but not the cached filter, which is derived from the pattern
    // fields.
    return EqualTool.equals(logDirectoryName, lds.logDirectoryName) &&
      EqualTool.equals(recursive, lds.recursive) &&
      EqualTool.equals(logFileNamePattern, lds.logFileNamePattern) &&
      EqualTool.equals(logFileNamePatternIsRegEx, lds.logFileNamePatternIsRegEx) &&
      EqualTool.equals(autoLoadData, lds.autoLoadData) &&
      EqualTool.equals(loadFilterFileName, lds.loadFilterFileName) &&
      EqualTool.equals(displayFilterFileName, lds.displayFilterFileName) &&
      EqualTool.equals(refererFilterFileName, lds.refererFilterFileName) &&
      EqualTool.equals(searchEngineFilterFileName, lds.searchEngineFilterFileName) &&
      EqualTool.equals(reportPageItemCount, lds.reportPageItemCount) &&
      EqualTool.equals(initialReportPage, lds.initialReportPage);
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public final int hashCode()
  {
    // Mixes the class hash with a hash over the same fields that equals compares, so equal
    // settings give equal hash codes.
    return HashTool.combine(getClass().hashCode(), hashFields());
  }

  private int hashFields()
  {
    return HashTool.combine(new int[]
    {
      HashTool.compute(logDirectoryName),
      HashTool.compute(recursive),
      HashTool.compute(logFileNamePattern),
      HashTool.compute(logFileNamePatternIsRegEx),
      HashTool.compute(autoLoadData),
      HashTool.compute(loadFilterFileName),
      HashTool.compute(displayFilterFileName),
      HashTool.compute(refererFilterFileName),
      HashTool.compute(searchEngineFilterFileName),
      HashTool.compute(reportPageItemCount),
      HashTool.compute(initialReportPage)
    });
  }
}
