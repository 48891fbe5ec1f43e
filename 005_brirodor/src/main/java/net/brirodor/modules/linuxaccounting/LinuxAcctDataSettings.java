/*
 * Holds the options of a Linux accounting data document: where log files are, which file names
 * count as log files, which filter and ID mapping files to use, and how reports are paged.
 * loadFromFile overwrites the options from a properties file, and the setters change single
 * values. isLogFile builds a file name filter from the pattern and its regex flag on first use and
 * caches it. The pattern setters and loadFromFile drop that cache so the next call rebuilds it.
 * equals and hashCode cover the stored options but not the cached filter.
 */
package net.brirodor.modules.linuxaccounting;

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

/**
 * <code>LinuxAcctDataSettings</code> encapsulates the settings of a Linux
 * Accounting Data document.
 * Utility methods are provided to load such settings from a properties file.
 */
public final class LinuxAcctDataSettings
{

  /**
   * Receives warnings for a log file pattern that fails to compile and for a non-numeric integer
   * property.
   */
  private final static Logger LOG = Logger.getLogger( LinuxAcctDataSettings.class );
  
  private String  logDirectoryName;
  private boolean recursive;
  
  /**
   * Read as a regular expression when logFileNamePatternIsRegEx is true and as a plain
   * GenericFilenameFilter pattern otherwise; changing either field discards logFileFilter.
   */
  private String   logFileNamePattern;
  private boolean logFileNamePatternIsRegEx;
  
  private boolean autoLoadData;
  
  private String loadFilterFileName;
  private String displayFilterFileName;
  
  private String uidMappingFileName;
  private String gidMappingFileName;
  
  private String ttyMappingFileName;
  
  /**
   * The default of 20 holds until setReportPageItemCount or loadFromFile sets another value; both
   * keep it in the range 1 to 500.
   */
  private int    reportPageItemCount=20;
  private String initialReportPage;
  
  /**
   * A derived cache built in isLogFile from the two pattern fields. Null means it is not built yet
   * or the regular expression failed. It is transient and left out of equals and hashCode because
   * it can always be rebuilt.
   */
  private transient GenericFilenameFilter logFileFilter;

  
  public final String getLogDirectoryName()
  {
    return( logDirectoryName );
  }
  
  public final void setLogDirectoryName( String pszLogDirectoryName )
  {
    logDirectoryName=pszLogDirectoryName;
  }

  public final boolean isRecursive()
  {
    return( recursive );
  }
  
  public final void setRecursive( boolean pbRecursive )
  {
    recursive=pbRecursive;
  }
  
  public final String getLogFileNamePattern()
  {
    return( logFileNamePattern );
  }
  
  public final void setLogFileNamePattern( String pszLogFileNamePattern )
  {
    // Only a real change resets the cached filter, so setting the same pattern again keeps the
    // filter already built.
    if(!EqualTool.equals( logFileNamePattern, pszLogFileNamePattern ))
    {
      logFileNamePattern=pszLogFileNamePattern;
      logFileFilter=null;
    }
  }
  
  public final boolean isLogFileNamePatternIsRegEx()
  {
    return( logFileNamePatternIsRegEx );
  }
  
  public final void setLogFileNamePatternIsRegEx( boolean pbLogFileNamePatternIsRegEx )
  {
    // As with the pattern, the cache is dropped only when the flag actually flips.
    if( logFileNamePatternIsRegEx!=pbLogFileNamePatternIsRegEx )
    {
      logFileNamePatternIsRegEx=pbLogFileNamePatternIsRegEx;
      logFileFilter=null;
    }
  }
  
  public final boolean isLogFile( File poFile )
  {
    if( poFile!=null )
    {
      // If the regular expression fails to compile, the field stays null. Every later call then
      // retries, logs another warning and returns false until the pattern or flag changes.
      if( logFileFilter==null )
      {
        try
        {
          logFileFilter=logFileNamePatternIsRegEx?
          (new GenericFilenameFilter( new RegularExpression( logFileNamePattern ), false ))
          :
          (new GenericFilenameFilter( logFileNamePattern ));
        }
        catch( RegularExpressionException e )
        {
          LOG.warn( "invalid log file name pattern regular expression: \""+logFileNamePattern+"\": "+e, e );
        }
      }
      
      // The filter gets the parent directory and the bare file name, not the File itself.
      return( (logFileFilter!=null)&&logFileFilter.accept( poFile.getParentFile(), poFile.getName() ) );
    }
    
    // A null file is never a log file.
    return( false );
  }

  public final boolean isAutoLoadData()
  {
    return( autoLoadData );
  }
  
  public final void setAutoLoadData( boolean pbAutoLoadData )
  {
    autoLoadData=pbAutoLoadData;
  }

  public final String getLoadFilterFileName()
  {
    return( loadFilterFileName );
  }
  
  public final void setLoadFilterFileName( String pszLoadFilterFileName )
  {
    loadFilterFileName=pszLoadFilterFileName;
  }

  public final String getDisplayFilterFileName()
  {
    return( displayFilterFileName );
  }
  
  public final void setDisplayFilterFileName( String pszDisplayFilterFileName )
  {
    displayFilterFileName=pszDisplayFilterFileName;
  }

  public final String getUIDMappingFileName()
  {
    return( uidMappingFileName );
  }
  
  public final void setUIDMappingFileName( String pszUIDMappingFileName )
  {
    uidMappingFileName=pszUIDMappingFileName;
  }

  public final String getGIDMappingFileName()
  {
    return( gidMappingFileName );
  }
  
  public final void setGIDMappingFileName( String pszGIDMappingFileName )
  {
    gidMappingFileName=pszGIDMappingFileName;
  }

  public final String getTTYMappingFileName()
  {
    return( ttyMappingFileName );
  }
  
  public final void setTTYMappingFileName( String pszTTYMappingFileName )
  {
    ttyMappingFileName=pszTTYMappingFileName;
  }

  public final int getReportPageItemCount()
  {
    return( reportPageItemCount );
  }
  
  public final void setReportPageItemCount( int pnReportPageItemCount )
  {
    // Every value passes ArgumentTool.valueInRange with bounds 1 and 500. loadFromFile also goes
    // through this setter, so a page size read from the file gets the same check.
    reportPageItemCount=ArgumentTool.valueInRange( pnReportPageItemCount, 1, 500, "pnReportPageItemCount" );
  }

  public final String getInitialReportPage()
  {
    return( initialReportPage );
  }
  
  public final void setInitialReportPage( String pszInitialReportPage )
  {
    initialReportPage=pszInitialReportPage;
  }
  
  /**
   * Wraps the path in a File and delegates to the File overload.
   */
  public final void loadFromFile( String pszSourceFile ) throws IOException
  {
    loadFromFile( new File( pszSourceFile ) );
  }
  
  public final void loadFromFile( File poSourceFile ) throws IOException
  {
    // Each option is assigned from this one properties object. A key missing from the file sets
    // its string field to null and its boolean to false, since Boolean.parseBoolean(null) is
    // false. Only the page size keeps its current value.
    Properties oTmpProperties=PropertyFile.loadProperties( poSourceFile );
    
    logDirectoryName        =oTmpProperties.getProperty( "log-directory" );
    recursive               =Boolean.parseBoolean( oTmpProperties.getProperty( "recursive" ) );
    // The pattern field is set directly, not through the setter, so logFileFilter built from an
    // earlier pattern is reset here explicitly.
    logFileNamePattern      =oTmpProperties.getProperty( "log-files" );
    logFileNamePatternIsRegEx=Boolean.parseBoolean( oTmpProperties.getProperty( "log-files-regex" ) );
    logFileFilter           =null;
    autoLoadData            =Boolean.parseBoolean( oTmpProperties.getProperty( "auto-load" ) );
    loadFilterFileName      =oTmpProperties.getProperty( "load-filter" );
    displayFilterFileName   =oTmpProperties.getProperty( "display-filter" );
    uidMappingFileName      =oTmpProperties.getProperty( "uid-mapping" );
    gidMappingFileName      =oTmpProperties.getProperty( "gid-mapping" );
    ttyMappingFileName      =oTmpProperties.getProperty( "tty-mapping" );
    // Passing the current count as the default means a missing, empty or non-numeric
    // report-page-size leaves it unchanged, for example 20 on a fresh object.
    setReportPageItemCount( readIntProperty( oTmpProperties, "report-page-size",        reportPageItemCount ) );
    initialReportPage       =oTmpProperties.getProperty( "initial-report-page" );
  }
  
  /**
   * Returns the parsed value or pnDefault. A null or empty value gives the default silently, while
   * text such as "abc" logs a warning and then gives the default. No range is checked here; the
   * caller does that.
   */
  private int readIntProperty( Properties poProperties, String pszProperty, int pnDefault )
  {
    String pszPropertyValue=poProperties.getProperty( pszProperty );
    if((pszPropertyValue==null)||(pszPropertyValue.length()==0))
      return( pnDefault );
    
    try
    {
      return( Integer.parseInt( pszPropertyValue ) );
    }
    catch( NumberFormatException e )
    {
      LOG.warn(  "ignoring invalid integer property: "+pszPropertyValue, e  );
      return( pnDefault );
    }
  }
  
  /**
   * Objects are equal only when they are of the same class and all twelve stored options match.
   */
  public final boolean equals( Object poObject )
  {
    if( poObject==this )
      return( true );
    
    return( (poObject!=null)&&(getClass()==poObject.getClass())
      &&  equalsSettings( poObject )
    );
  }
  
  private boolean equalsSettings( Object poObject )
  {
    // The cast relies on equals having checked the class first.
    LinuxAcctDataSettings oOtherSettings=(LinuxAcctDataSettings)poObject;
    
    return(
          EqualTool.equals( logDirectoryName,           oOtherSettings.logDirectoryName )
      &&  EqualTool.equals( recursive,                  oOtherSettings.recursive )
      &&  EqualTool.equals( logFileNamePattern,         oOtherSettings.logFileNamePattern )
      &&  EqualTool.equals( logFileNamePatternIsRegEx,  oOtherSettings.logFileNamePatternIsRegEx )
      &&  EqualTool.equals( autoLoadData,               oOtherSettings.autoLoadData )
      &&  EqualTool.equals( loadFilterFileName,         oOtherSettings.loadFilterFileName )
      &&  EqualTool.equals( displayFilterFileName,      oOtherSettings.displayFilterFileName )
      &&  EqualTool.equals( uidMappingFileName,         oOtherSettings.uidMappingFileName )
      &&  EqualTool.equals( gidMappingFileName,         oOtherSettings.gidMappingFileName )
      &&  EqualTool.equals( ttyMappingFileName,         oOtherSettings.ttyMappingFileName )
      &&  EqualTool.equals( reportPageItemCount,        oOtherSettings.reportPageItemCount )
      &&  EqualTool.equals( initialReportPage,          oOtherSettings.initialReportPage )
    );
  }

  /**
   * Mixes the class hash with the same twelve options that equalsSettings compares, so equal
   * objects hash alike. A new option has to be added to both lists.
   */
  public final int hashCode()
  {
    return( HashTool.combine( getClass().hashCode(), computeHash() ) );
  }
  
  private int computeHash()
  {
    return( HashTool.combine( new int[] {
        HashTool.compute( logDirectoryName ),
        HashTool.compute( recursive ),
        HashTool.compute( logFileNamePattern ),
        HashTool.compute( logFileNamePatternIsRegEx ),
        HashTool.compute( autoLoadData ),
        HashTool.compute( loadFilterFileName ),
        HashTool.compute( displayFilterFileName ),
        HashTool.compute( uidMappingFileName ),
        HashTool.compute( gidMappingFileName ),
        HashTool.compute( ttyMappingFileName ),
        HashTool.compute( reportPageItemCount ),
        HashTool.compute( initialReportPage )
      }
    ));
  }
}
