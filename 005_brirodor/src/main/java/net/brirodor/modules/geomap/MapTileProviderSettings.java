/*
 * Holds the settings for one map tile provider view and converts them to and from a properties
 * stream. The settings cover provider kind, data and tile-cache directories, scale and zoom,
 * overlay visibility, colors and fonts, and the map center and anchor coordinates. load parses
 * every known key with a default, removes those keys and keeps the rest in properties; save starts
 * from that remainder and writes the known keys on top, so unknown keys survive a load-save cycle.
 * Named setups live as extra keys under "Setups.<name>." and are listed in SetupNames;
 * extractSetupSettings round-trips through save to build a standalone object with one setup's keys
 * promoted. expandVariables fills placeholders in directory strings from the provider kind, active
 * setup, directories and settings file.
 */
package net.brirodor.modules.geomap;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.PropertyFile;
import net.brirodor.util.ReplacementException;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.ReplacementMapperConfigXmlHelper;
import net.brirodor.util.StringList;

/**
 * A final, mutable settings bean; the four coordinate setters are the only setters that pass their
 * value through a range check, all others store the argument as given.
 */
public final class MapTileProviderSettings extends MapSettingsBase
{
  private static final Logger LOG = Logger.getLogger(MapTileProviderSettings.class);

  /**
   * Header comment handed to PropertyFile.storeProperties both by save and by the intermediate
   * store in extractSetupSettings.
   */
  private static final String SETTINGS_COMMENT = "Kestrel GeoMap Settings";

  /**
   * Unlike most settings keys this one has no "Setting." prefix; its name is also the variable
   * name under which expandVariables exposes kind.
   */
  private static final String KEY_PROVIDER                            = "Provider";
  /**
   * Prefix shared by the keys of individual settings; dumpToLogger tests each saved key against
   * it.
   */
  private static final String KEY_PREFIX                              = "Setting.";
  private static final String KEY_ALLOW_NETWORK                       = KEY_PREFIX + "AllowNetwork";
  private static final String KEY_DATA_DIRECTORY                      = KEY_PREFIX + "DataDirectory";
  private static final String KEY_DISPLAY_OUTDATED                    = KEY_PREFIX + "DisplayOutdatedCachedTiles";

  private static final String KEY_SCALE                               = KEY_PREFIX + "Scale";
  private static final String KEY_ZOOM                                = KEY_PREFIX + "Zoom";

  private static final String KEY_SCALE_INFO_VISIBLE                  = KEY_PREFIX + "ScaleInfo.Visible";
  private static final String KEY_SCALE_INFO_BACKGROUND               = KEY_PREFIX + "ScaleInfo.Background";
  private static final String KEY_SCALE_INFO_FONT_NAME                = KEY_PREFIX + "ScaleInfo.FontName";
  private static final String KEY_SCALE_INFO_FONT_COLOR               = KEY_PREFIX + "ScaleInfo.FontColor";

  private static final String KEY_MERIDIAN_GRID_VISIBLE               = KEY_PREFIX + "MeridianGrid.Visible";
  private static final String KEY_MERIDIAN_GRID_COLOR                 = KEY_PREFIX + "MeridianGrid.Color";
  private static final String KEY_MERIDIAN_GRID_FONT_NAME             = KEY_PREFIX + "MeridianGrid.FontName";
  private static final String KEY_MERIDIAN_GRID_FONT_COLOR            = KEY_PREFIX + "MeridianGrid.FontColor";
  private static final String KEY_MERIDIAN_GRID_FONT_SHADOW           = KEY_PREFIX + "MeridianGrid.FontShadow";

  private static final String KEY_TILE_GRID_VISIBLE                   = KEY_PREFIX + "TileGrid.Visible";
  private static final String KEY_TILE_GRID_COLOR                     = KEY_PREFIX + "TileGrid.Color";
  private static final String KEY_TILE_GRID_FONT_NAME                 = KEY_PREFIX + "TileGrid.FontName";
  private static final String KEY_TILE_GRID_FONT_COLOR                = KEY_PREFIX + "TileGrid.FontColor";
  private static final String KEY_TILE_GRID_FONT_SHADOW               = KEY_PREFIX + "TileGrid.FontShadow";

  /**
   * This key, like the data directory key, doubles as a variable name in expandVariables, so a
   * directory string can refer to the other directory's value.
   */
  private static final String KEY_TILE_CACHE_DIRECTORY                = KEY_PREFIX + "TileCache.Directory";
  private static final String KEY_TILE_CACHE_VISIBLE                  = KEY_PREFIX + "TileCache.Visible";
  private static final String KEY_TILE_CACHE_ZOOM                     = KEY_PREFIX + "TileCache.Zoom";
  private static final String KEY_TILE_CACHE_UNAVAILABLE_COLOR        = KEY_PREFIX + "TileCache.UnavailableColor";
  private static final String KEY_TILE_CACHE_OUTDATED_COLOR           = KEY_PREFIX + "TileCache.OutdatedColor";
  private static final String KEY_TILE_CACHE_UP_TO_DATE_COLOR         = KEY_PREFIX + "TileCache.UpToDateColor";

  private static final String KEY_CENTER_LONGITUDE                    = KEY_PREFIX + "Center.Longitude";
  private static final String KEY_CENTER_LATITUDE                     = KEY_PREFIX + "Center.Latitude";

  private static final String KEY_ANCHOR_LONGITUDE                   = KEY_PREFIX + "Anchor.Longitude";
  private static final String KEY_ANCHOR_LATITUDE                    = KEY_PREFIX + "Anchor.Latitude";

  /**
   * SetupNames holds the comma-separated setup list and SetupName the active one; keys belonging
   * to a setup named N start with "Setups.N.", for example "Setups.N.Setting.Zoom".
   */
  private static final String KEY_SETUP_NAMES                         = "SetupNames";
  private static final String KEY_SETUP_NAME                          = "SetupName";
  private static final String KEY_SETUPS_PREFIX                       = "Setups.";

  /**
   * A null locale makes String.format in toString apply no localization, so the coordinates are
   * printed with a period as decimal separator.
   */
  private static final Locale LOCALE                                  = null;

  /**
   * Within this class the file supplies the name passed to PropertyFile when reading and writing
   * and the dynamic file variables in expandVariables, and it takes part in equals and hashCode.
   */
  private File file;
  private String dataDirectory;
  private String kind;
  private boolean allowNetworkAccess;
  /**
   * Starts as true, but load sets it to false whenever the key is missing from the stream.
   */
  private boolean displayOutdatedCachedTiles = true;

  private int scale;
  private int zoom;

  private boolean drawScaleInfo;
  private Color scaleInfoBackground = Color.LIGHT_GRAY;;
  /**
   * Font names are kept as plain strings; load falls back to these same defaults when a name key
   * is absent.
   */
  private String scaleInfoFontName = "Dialog-PLAIN-12";
  private Color scaleInfoFontColor = Color.BLACK;

  private boolean drawMeridianGrid;
  private Color meridianGridColor = Color.GRAY;
  private String meridianGridFontName = "Dialog-PLAIN-12";
  private Color meridianGridFontColor = Color.GRAY;
  private Color meridianGridFontShadow = Color.LIGHT_GRAY;

  private boolean drawTileGrid;
  private Color tileGridColor = Color.BLACK;
  private String tileGridFontName = "Dialog-BOLD-12";
  private Color tileGridFontColor = Color.BLACK;
  private Color tileGridFontShadow = Color.LIGHT_GRAY;

  /**
   * Kept unexpanded like dataDirectory; unlike the data directory there is no getter here that
   * expands it.
   */
  private String tileCacheDirectory;
  private boolean drawTileCache;
  private int tileCacheZoom;
  private Color tileCacheUnavailableColor = Color.RED;
  private Color tileCacheOutdatedColor = Color.BLUE;
  private Color tileCacheUpToDateColor = Color.GREEN;

  /**
   * Degrees; the setters bound longitudes to -180..180 and latitudes to -90..90 through
   * ArgumentTool.valueInRange.
   */
  private double centerLongitude;
  private double centerLatitude;
  private double anchorLongitude;
  private double anchorLatitude;

  /**
   * Keys from the last load that are not settings handled by this class, including all "Setups."
   * entries; save writes them back alongside the known keys.
   */
  private final Properties properties = new Properties();
  /**
   * Setup names parsed from SetupNames; this is a live list that save sorts in place.
   */
  private final StringList setupNames = new StringList();
  /**
   * Name of the selected setup, stored without checking that it appears in setupNames.
   */
  private String activeSetup;

  // --- additional methods ------------------------------------------------------------------------------------------

  public final File getFile()
  {
    return file;
  }

  public final void setFile(final File file)
  {
    this.file = file;
  }

  public final File getDataDirectoryFile()
  {
    // Variables are expanded before the File is built; a null data directory yields null, and a
    // failed expansion yields a File for the unexpanded text.
    final String expanded = dataDirectory == null ? null : expandVariables(dataDirectory);
    return expanded == null ? null : new File(expanded);
  }

  // --- getters and setters -----------------------------------------------------------------------------------------

  public final String getDataDirectory()
  {
    return dataDirectory;
  }

  public final void setDataDirectory(final String dataDirectory)
  {
    this.dataDirectory = dataDirectory;
  }

  public final String getKind()
  {
    return kind;
  }

  public final void setKind(final String kind)
  {
    this.kind = kind;
  }

  public final boolean isAllowNetworkAccess()
  {
    return allowNetworkAccess;
  }

  public final void setAllowNetworkAccess(final boolean allowNetworkAccess)
  {
    this.allowNetworkAccess = allowNetworkAccess;
  }

  public final boolean isDisplayOutdatedCachedTiles()
  {
    return displayOutdatedCachedTiles;
  }

  public final void setDisplayOutdatedCachedTiles(final boolean displayOutdatedCachedTiles)
  {
    this.displayOutdatedCachedTiles = displayOutdatedCachedTiles;
  }

  public final int getScale()
  {
    return scale;
  }

  public final void setScale(int scale)
  {
    this.scale = scale;
  }

  public final int getZoom()
  {
    return zoom;
  }

  public final void setZoom(final int zoom)
  {
    this.zoom = zoom;
  }

  public final boolean isDrawScaleInfo()
  {
    return drawScaleInfo;
  }

  public final void setDrawScaleInfo(boolean drawScaleInfo)
  {
    this.drawScaleInfo = drawScaleInfo;
  }

  public final Color getScaleInfoBackground()
  {
    return scaleInfoBackground;
  }

  public final void setScaleInfoBackground(Color scaleInfoBackground)
  {
    this.scaleInfoBackground = scaleInfoBackground;
  }

  public final String getScaleInfoFontName()
  {
    return scaleInfoFontName;
  }

  public final void setScaleInfoFontName(String scaleInfoFontName)
  {
    this.scaleInfoFontName = scaleInfoFontName;
  }

  public final Color getScaleInfoFontColor()
  {
    return scaleInfoFontColor;
  }

  public final void setScaleInfoFontColor(Color scaleInfoFontColor)
  {
    this.scaleInfoFontColor = scaleInfoFontColor;
  }

  public final boolean isDrawMeridianGrid()
  {
    return drawMeridianGrid;
  }

  public final void setDrawMeridianGrid(boolean drawMeridianGrid)
  {
    this.drawMeridianGrid = drawMeridianGrid;
  }

  public final Color getMeridianGridColor()
  {
    return meridianGridColor;
  }

  public final void setMeridianGridColor(Color meridianGridColor)
  {
    this.meridianGridColor = meridianGridColor;
  }

  public final String getMeridianGridFontName()
  {
    return meridianGridFontName;
  }

  public final void setMeridianGridFontName(String meridianGridFontName)
  {
    this.meridianGridFontName = meridianGridFontName;
  }

  public final Color getMeridianGridFontColor()
  {
    return meridianGridFontColor;
  }

  public final void setMeridianGridFontColor(Color meridianGridFontColor)
  {
    this.meridianGridFontColor = meridianGridFontColor;
  }

  public final Color getMeridianGridFontShadow()
  {
    return meridianGridFontShadow;
  }

  public final void setMeridianGridFontShadow(Color meridianGridFontShadow)
  {
    this.meridianGridFontShadow = meridianGridFontShadow;
  }

  public final boolean isDrawTileGrid()
  {
    return drawTileGrid;
  }

  public final void setDrawTileGrid(boolean drawTileGrid)
  {
    this.drawTileGrid = drawTileGrid;
  }

  public final Color getTileGridColor()
  {
    return tileGridColor;
  }

  public final void setTileGridColor(final Color tileGridColor)
  {
    this.tileGridColor = tileGridColor;
  }

  public final String getTileGridFontName()
  {
    return tileGridFontName;
  }

  public final void setTileGridFontName(String tileGridFontName)
  {
    this.tileGridFontName = tileGridFontName;
  }

  public final Color getTileGridFontColor()
  {
    return tileGridFontColor;
  }

  public final void setTileGridFontColor(final Color tileGridFontColor)
  {
    this.tileGridFontColor = tileGridFontColor;
  }

  public final Color getTileGridFontShadow()
  {
    return tileGridFontShadow;
  }

  public final void setTileGridFontShadow(Color tileGridFontShadow)
  {
    this.tileGridFontShadow = tileGridFontShadow;
  }

  public final String getTileCacheDirectory()
  {
    return tileCacheDirectory;
  }

  public final void setTileCacheDirectory(final String tileCacheDirectory)
  {
    this.tileCacheDirectory = tileCacheDirectory;
  }

  public final boolean isDrawTileCache()
  {
    return drawTileCache;
  }

  public final void setDrawTileCache(final boolean drawTileCache)
  {
    this.drawTileCache = drawTileCache;
  }

  public final int getTileCacheZoom()
  {
    return tileCacheZoom;
  }

  public final void setTileCacheZoom(final int tileCacheZoom)
  {
    this.tileCacheZoom = tileCacheZoom;
  }

  public final Color getTileCacheUnavailableColor()
  {
    return tileCacheUnavailableColor;
  }

  public final void setTileCacheUnavailableColor(final Color tileCacheUnavailableColor)
  {
    this.tileCacheUnavailableColor = tileCacheUnavailableColor;
  }

  public final Color getTileCacheOutdatedColor()
  {
    return tileCacheOutdatedColor;
  }

  public final void setTileCacheOutdatedColor(Color tileCacheOutdatedColor)
  {
    this.tileCacheOutdatedColor = tileCacheOutdatedColor;
  }

  public final Color getTileCacheUpToDateColor()
  {
    return tileCacheUpToDateColor;
  }

  public final void setTileCacheUpToDateColor(final Color tileCacheUpToDateColor)
  {
    this.tileCacheUpToDateColor = tileCacheUpToDateColor;
  }

  public final double getCenterLongitude()
  {
    return centerLongitude;
  }

  public final void setCenterLongitude(final double longitudeDeg)
  {
    // The bounds passed are -180 and 180; load also goes through this setter, so values read from
    // a file get the same check.
    this.centerLongitude = ArgumentTool.valueInRange(longitudeDeg, -180.0, 180.0);
  }

  public final double getCenterLatitude()
  {
    return centerLatitude;
  }

  public final void setCenterLatitude(final double latitudeDeg)
  {
    // The bounds passed are -90 and 90, the latitude range, as opposed to the longitude setter
    // above.
    this.centerLatitude = ArgumentTool.valueInRange(latitudeDeg, -90.0, 90.0);
  }

  public final double getAnchorLongitude()
  {
    return anchorLongitude;
  }

  public final void setAnchorLongitude(final double longitudeDeg)
  {
    this.anchorLongitude = ArgumentTool.valueInRange(longitudeDeg, -180.0, 180.0);
  }

  public final double getAnchorLatitude()
  {
    return anchorLatitude;
  }

  public final void setAnchorLatitude(final double latitudeDeg)
  {
    this.anchorLatitude = ArgumentTool.valueInRange(latitudeDeg, -90.0, 90.0);
  }

  public final Properties getProperties()
  {
    // Returns the live leftover object, not a copy, so edits made through it are written by the
    // next save and discarded by the next load, which clears it.
    return properties;
  }

  public final String getProperty(final String key)
  {
    return getProperty(key, null);
  }

  public final String getProperty(final String key, final String defaultValue)
  {
    // The lookup runs against the leftover properties, from which load removed every known
    // settings key, so a key such as "Setting.Zoom" is absent there after load; read such values
    // through their getters instead.
    final String currentValue = get(properties, key);
    return currentValue != null ? currentValue : defaultValue;
  }

  public final String expandVariables(final String s)
  {
    String expandedText = s;
    // Null input returns null without building a mapper.
    if (expandedText != null)
    {
      if (LOG.isDebugEnabled()) LOG.debug("expanding variables backed by system properties:");
      // A fresh mapper is built on every call, so the variables always reflect the fields as they
      // are at call time.
      final ReplacementMapper mapper = ReplacementMapperConfigXmlHelper.setupMapper();
      mapper.setBackWithSystemProperties(true);
      mapper.setCheckSystemPropertiesFirst(false);
      mapper.setReplaceMissingVariablesWithEmpty(false);
      // The three flags are set on the mapper before ReplacementMapperConfigXmlHelper.updateMapper
      // is called with it.
      ReplacementMapperConfigXmlHelper.updateMapper(mapper);
      // Dynamic file variables are added only when a settings file has been set.
      if (file != null)
      {
        if (LOG.isDebugEnabled()) LOG.debug("- setting dynamic file variables for " + file);
        mapper.setDynamicFileVariables(file);
      }
      // Variables are registered under the property key names, e.g. Provider for kind and
      // Setting.DataDirectory for dataDirectory; null fields are skipped by putVariable and stay
      // undefined.
      putVariable(mapper, KEY_PROVIDER, kind);
      putVariable(mapper, KEY_SETUP_NAME, activeSetup);
      putVariable(mapper, KEY_DATA_DIRECTORY, dataDirectory);
      putVariable(mapper, KEY_TILE_CACHE_DIRECTORY, tileCacheDirectory);
      try
      {
        if (LOG.isDebugEnabled()) LOG.debug("- expanding '" + s + "'");
        expandedText = mapper.fill(s);
        if (LOG.isDebugEnabled()) LOG.debug("  =>        '" + expandedText + "'");
      }
      catch (ReplacementException e)
      {
        // On failure the warning is logged and the unexpanded input is returned, because
        // expandedText still holds s at this point.
        LOG.warn("cannot expand variables", e);
      }
    }
    return expandedText;
  }

  /**
   * Null values are never passed to setVariable, so that name stays as the mapper already had it;
   * the debug log records which case applied.
   */
  private void putVariable(final ReplacementMapper mapper, final String name, final String value)
  {
    if (value != null)
    {
      if (LOG.isDebugEnabled()) LOG.debug("- setting variable '" + name + "' to '" + value + "'");
      mapper.setVariable(name, value);
    }
    else
    {
      if (LOG.isDebugEnabled()) LOG.debug("- not setting undefined variable '" + name + "'");
    }
  }

  public final StringList getSetupNames()
  {
    // Returns the live list; changes made through it are what save writes as SetupNames.
    return setupNames;
  }

  public final String getActiveSetup()
  {
    return activeSetup;
  }

  public final void setActiveSetup(final String activeSetup)
  {
    this.activeSetup = activeSetup;
  }

  public final MapTileProviderSettings extractSetupSettings(final String name)
  {
    // Builds a separate settings object for one setup by serializing this one with save, rewriting
    // the keys and loading the result into the new object.
    final MapTileProviderSettings setupSettings = new MapTileProviderSettings();
    // The file has to be set before load so the new object passes the same file name to
    // PropertyFile and produces the same dynamic file variables when expanding.
    setupSettings.setFile(getFile());
    try
    {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      // Serializing through save gives one flat view of known and leftover keys alike, so a
      // setup's overrides of known settings can be matched key by key.
      save(out);
      final Properties sourceProperties = PropertyFile.loadProperties(new ByteArrayInputStream(out.toByteArray()), null);
      if (LOG.isDebugEnabled()) LOG.debug("extracting setup '" + name + "' from settings:");
      // A name that ArgumentTool.nonEmptyWhenTrimmedOrNull turns into null leaves setupPrefix
      // null, in which case the first branch copies every key unchanged.
      final String setupName = ArgumentTool.nonEmptyWhenTrimmedOrNull(name);
      final String setupPrefix = setupName == null ? null : KEY_SETUPS_PREFIX +setupName + ".";
      final Properties targetProperties = new Properties();
      for (Map.Entry<Object, Object> p : sourceProperties.entrySet())
      {
        final String key = (String) p.getKey();
        // Keys of the requested setup lose their prefix; for setup Night,
        // Setups.Night.Setting.Zoom=5 becomes Setting.Zoom=5.
        if (setupPrefix == null || key.startsWith(setupPrefix))
        {
          final String targetKey = setupPrefix == null ? key : key.substring(setupPrefix.length());
          targetProperties.setProperty(targetKey, (String) p.getValue());
          if (LOG.isDebugEnabled()) LOG.debug("- '" + key + "' renamed to '" + targetKey + "'");
        }
        else if (key.startsWith(KEY_SETUPS_PREFIX) || key.equals(KEY_SETUP_NAMES) || key.equals(KEY_SETUP_NAME))
        {
          // Keys of other setups, the setup list and the selection are dropped, so the extracted
          // object carries no setups of its own.
          if (LOG.isDebugEnabled()) LOG.debug("- '" + key + "' dropped");
        }
        else if (!sourceProperties.containsKey(setupPrefix + key))
        {
          // A base key is kept only when the setup has no override for it, so Setting.Zoom=3 is
          // skipped when Setups.Night.Setting.Zoom exists; checking the source map makes the
          // outcome independent of iteration order.
          targetProperties.setProperty(key, (String) p.getValue());
          if (LOG.isDebugEnabled()) LOG.debug("- '" + key + "' preserved as is");
        }
      }
      final ByteArrayOutputStream targetOut = new ByteArrayOutputStream();
      // The rewritten keys are stored under the name "Dummy.properties" and read back through
      // load, so the new object parses values and fills its leftover properties the same way as
      // from a file.
      PropertyFile.storeProperties(targetOut, "Dummy.properties", targetProperties, SETTINGS_COMMENT, true);
      setupSettings.load(new ByteArrayInputStream(targetOut.toByteArray()));
    }
    catch (IOException e)
    {
      // On IOException the warning is logged and the new object is still returned, holding
      // whatever was set before the failure.
      LOG.warn("error while extracting setup settings", e);
    }
    return setupSettings;
  }

  public final void load(final InputStream in) throws IOException
  {
    // Parsing works on a separate Properties object; the field properties is replaced only at the
    // end.
    final Properties sourceProperties = PropertyFile.loadProperties(in, file == null ? null : file.getName());
    try
    {
      // Each known key falls back to a default when missing; these match the field initializers
      // except displayOutdatedCachedTiles, which becomes false here.
      setDataDirectory(get(sourceProperties, KEY_DATA_DIRECTORY));
      setKind(get(sourceProperties, KEY_PROVIDER));
      setAllowNetworkAccess(parse(get(sourceProperties, KEY_ALLOW_NETWORK), false));
      setDisplayOutdatedCachedTiles(parse(get(sourceProperties, KEY_DISPLAY_OUTDATED), false));
      setScale(parse(get(sourceProperties, KEY_SCALE), 0));
      setZoom(parse(get(sourceProperties, KEY_ZOOM), 0));
      setDrawScaleInfo(parse(get(sourceProperties, KEY_SCALE_INFO_VISIBLE), false));
      setScaleInfoBackground(parse(get(sourceProperties, KEY_SCALE_INFO_BACKGROUND), Color.LIGHT_GRAY));
      setScaleInfoFontName(parseString(get(sourceProperties, KEY_SCALE_INFO_FONT_NAME), "Dialog-PLAIN-12"));
      setScaleInfoFontColor(parse(get(sourceProperties, KEY_SCALE_INFO_FONT_COLOR), Color.BLACK));
      setDrawMeridianGrid(parse(get(sourceProperties, KEY_MERIDIAN_GRID_VISIBLE), false));
      setMeridianGridColor(parse(get(sourceProperties, KEY_MERIDIAN_GRID_COLOR), Color.GRAY));
      setMeridianGridFontName(parseString(get(sourceProperties, KEY_MERIDIAN_GRID_FONT_NAME), "Dialog-PLAIN-12"));
      setMeridianGridFontColor(parse(get(sourceProperties, KEY_MERIDIAN_GRID_FONT_COLOR), Color.GRAY));
      setMeridianGridFontShadow(parse(get(sourceProperties, KEY_MERIDIAN_GRID_FONT_SHADOW), Color.LIGHT_GRAY));
      setDrawTileGrid(parse(get(sourceProperties, KEY_TILE_GRID_VISIBLE), false));
      setTileGridColor(parse(get(sourceProperties, KEY_TILE_GRID_COLOR), Color.BLACK));
      setTileGridFontName(parseString(get(sourceProperties, KEY_TILE_GRID_FONT_NAME), "Dialog-BOLD-12"));
      setTileGridFontColor(parse(get(sourceProperties, KEY_TILE_GRID_FONT_COLOR), Color.BLACK));
      setTileGridFontShadow(parse(get(sourceProperties, KEY_TILE_GRID_FONT_SHADOW), Color.LIGHT_GRAY));
      setTileCacheDirectory(get(sourceProperties, KEY_TILE_CACHE_DIRECTORY));
      setDrawTileCache(parse(get(sourceProperties, KEY_TILE_CACHE_VISIBLE), false));
      setTileCacheZoom(parse(get(sourceProperties, KEY_TILE_CACHE_ZOOM), 0));
      setTileCacheUnavailableColor(parse(get(sourceProperties, KEY_TILE_CACHE_UNAVAILABLE_COLOR), Color.RED));
      setTileCacheOutdatedColor(parse(get(sourceProperties, KEY_TILE_CACHE_OUTDATED_COLOR), Color.BLUE));
      setTileCacheUpToDateColor(parse(get(sourceProperties, KEY_TILE_CACHE_UP_TO_DATE_COLOR), Color.GREEN));
      // Coordinates go through the same range-checked setters callers use; any exception raised
      // there becomes the invalid-format IOException below.
      setCenterLongitude(parse(get(sourceProperties, KEY_CENTER_LONGITUDE), 0d));
      setCenterLatitude(parse(get(sourceProperties, KEY_CENTER_LATITUDE), 0d));
      setAnchorLongitude(parse(get(sourceProperties, KEY_ANCHOR_LONGITUDE), 0d));
      setAnchorLatitude(parse(get(sourceProperties, KEY_ANCHOR_LATITUDE), 0d));
      final String sourceSetupNames = get(sourceProperties, KEY_SETUP_NAMES);
      // Names are split on commas, trimmed and blank entries skipped, so "Day, ,Night " gives Day
      // and Night; the list is cleared first so names from an earlier load do not remain.
      final String setupNamesArray[] = sourceSetupNames == null ? null : sourceSetupNames.split(",");
      setupNames.clear();
      if (setupNamesArray != null)
      {
        for (String record : setupNamesArray)
        {
          if (record != null)
          {
            final String recordTrimmed = record.trim();
            if (recordTrimmed.length() > 0) setupNames.appendEntry(recordTrimmed);
          }
        }
      }
      // The active setup is taken as stored, even when it is not among the listed names.
      setActiveSetup(get(sourceProperties, KEY_SETUP_NAME));
      // Removing every consumed key leaves only unknown keys and setup entries for properties;
      // otherwise keys that save writes only conditionally (Provider, both directories,
      // SetupNames, SetupName) would reappear from the leftovers after being cleared.
      sourceProperties.remove(KEY_PROVIDER);
      sourceProperties.remove(KEY_ALLOW_NETWORK);
      sourceProperties.remove(KEY_DATA_DIRECTORY);
      sourceProperties.remove(KEY_DISPLAY_OUTDATED);
      sourceProperties.remove(KEY_SCALE);
      sourceProperties.remove(KEY_ZOOM);
      sourceProperties.remove(KEY_SCALE_INFO_VISIBLE);
      sourceProperties.remove(KEY_SCALE_INFO_BACKGROUND);
      sourceProperties.remove(KEY_SCALE_INFO_FONT_NAME);
      sourceProperties.remove(KEY_SCALE_INFO_FONT_COLOR);
      sourceProperties.remove(KEY_MERIDIAN_GRID_VISIBLE);
      sourceProperties.remove(KEY_MERIDIAN_GRID_COLOR);
      sourceProperties.remove(KEY_MERIDIAN_GRID_FONT_NAME);
      sourceProperties.remove(KEY_MERIDIAN_GRID_FONT_COLOR);
      sourceProperties.remove(KEY_MERIDIAN_GRID_FONT_SHADOW);
      sourceProperties.remove(KEY_TILE_GRID_VISIBLE);
      sourceProperties.remove(KEY_TILE_GRID_COLOR);
      sourceProperties.remove(KEY_TILE_GRID_FONT_NAME);
      sourceProperties.remove(KEY_TILE_GRID_FONT_COLOR);
      sourceProperties.remove(KEY_TILE_GRID_FONT_SHADOW);
      sourceProperties.remove(KEY_TILE_CACHE_DIRECTORY);
      sourceProperties.remove(KEY_TILE_CACHE_VISIBLE);
      sourceProperties.remove(KEY_TILE_CACHE_ZOOM);
      sourceProperties.remove(KEY_TILE_CACHE_UNAVAILABLE_COLOR);
      sourceProperties.remove(KEY_TILE_CACHE_OUTDATED_COLOR);
      sourceProperties.remove(KEY_TILE_CACHE_UP_TO_DATE_COLOR);
      sourceProperties.remove(KEY_CENTER_LONGITUDE);
      sourceProperties.remove(KEY_CENTER_LATITUDE);
      sourceProperties.remove(KEY_ANCHOR_LONGITUDE);
      sourceProperties.remove(KEY_ANCHOR_LATITUDE);
      sourceProperties.remove(KEY_SETUP_NAMES);
      sourceProperties.remove(KEY_SETUP_NAME);
      // Replacing the leftovers only after all parsing succeeded means a failed load keeps the
      // previous leftovers, although fields set earlier keep their new values.
      properties.clear();
      properties.putAll(sourceProperties);
    }
    catch (Exception e)
    {
      // Any failure while parsing, including runtime exceptions from the parse helpers or the
      // setters, is reported as an IOException with the cause attached.
      throw new IOException("invalid format", e);
    }
  }

  public final void save(final OutputStream out) throws IOException
  {
    // Writes every known setting plus the leftover properties in one properties stream.
    final Properties targetProperties = new Properties();
    // Leftovers go in first so the known keys written afterwards take precedence over any
    // same-named leftover entry.
    targetProperties.putAll(properties);
    final String kind = getKind();
    // Provider and the two directories are written only when non-empty; a null or empty value
    // omits the key entirely.
    if (kind != null && kind.length()>0) targetProperties.setProperty(KEY_PROVIDER, kind);
    final String dataDirectory = getDataDirectory();
    if (dataDirectory != null && dataDirectory.length()>0)
        targetProperties.setProperty(KEY_DATA_DIRECTORY, dataDirectory);
    // The remaining scalar settings are written unconditionally, each converted to text by the
    // format helpers and formatLatLon for coordinates.
    targetProperties.setProperty(KEY_ALLOW_NETWORK, format(isAllowNetworkAccess()));
    targetProperties.setProperty(KEY_DISPLAY_OUTDATED, format(isDisplayOutdatedCachedTiles()));
    targetProperties.setProperty(KEY_SCALE, format(getScale()));
    targetProperties.setProperty(KEY_ZOOM, format(getZoom()));
    targetProperties.setProperty(KEY_SCALE_INFO_VISIBLE, format(isDrawScaleInfo()));
    targetProperties.setProperty(KEY_SCALE_INFO_BACKGROUND, format(getScaleInfoBackground()));
    targetProperties.setProperty(KEY_SCALE_INFO_FONT_NAME, getScaleInfoFontName());
    targetProperties.setProperty(KEY_SCALE_INFO_FONT_COLOR, format(getScaleInfoFontColor()));
    targetProperties.setProperty(KEY_MERIDIAN_GRID_VISIBLE, format(isDrawMeridianGrid()));
    targetProperties.setProperty(KEY_MERIDIAN_GRID_FONT_NAME, getMeridianGridFontName());
    targetProperties.setProperty(KEY_MERIDIAN_GRID_FONT_COLOR, format(getMeridianGridFontColor()));
    targetProperties.setProperty(KEY_MERIDIAN_GRID_FONT_SHADOW, format(getMeridianGridFontShadow()));
    targetProperties.setProperty(KEY_MERIDIAN_GRID_COLOR, format(getMeridianGridColor()));
    targetProperties.setProperty(KEY_TILE_GRID_VISIBLE, format(isDrawTileGrid()));
    targetProperties.setProperty(KEY_TILE_GRID_FONT_NAME, getTileGridFontName());
    targetProperties.setProperty(KEY_TILE_GRID_FONT_COLOR, format(getTileGridFontColor()));
    targetProperties.setProperty(KEY_TILE_GRID_FONT_SHADOW, format(getTileGridFontShadow()));
    targetProperties.setProperty(KEY_TILE_GRID_COLOR, format(getTileGridColor()));
    final String tileCacheDirectory = getTileCacheDirectory();
    if (tileCacheDirectory != null && tileCacheDirectory.length()>0)
        targetProperties.setProperty(KEY_TILE_CACHE_DIRECTORY, tileCacheDirectory);
    targetProperties.setProperty(KEY_TILE_CACHE_VISIBLE, format(isDrawTileCache()));
    targetProperties.setProperty(KEY_TILE_CACHE_ZOOM, format(getTileCacheZoom()));
    targetProperties.setProperty(KEY_TILE_CACHE_UNAVAILABLE_COLOR, format(getTileCacheUnavailableColor()));
    targetProperties.setProperty(KEY_TILE_CACHE_OUTDATED_COLOR, format(getTileCacheOutdatedColor()));
    targetProperties.setProperty(KEY_TILE_CACHE_UP_TO_DATE_COLOR, format(getTileCacheUpToDateColor()));
    targetProperties.setProperty(KEY_CENTER_LONGITUDE, formatLatLon(getCenterLongitude()));
    targetProperties.setProperty(KEY_CENTER_LATITUDE, formatLatLon(getCenterLatitude()));
    targetProperties.setProperty(KEY_ANCHOR_LONGITUDE, formatLatLon(getAnchorLongitude()));
    targetProperties.setProperty(KEY_ANCHOR_LATITUDE, formatLatLon(getAnchorLatitude()));
    // The setup keys are written only when at least one setup name exists; with an empty list
    // neither SetupNames nor SetupName appears.
    if (getSetupNames().getSize()>0)
    {
      final StringBuilder buf = new StringBuilder();
      // Sorting mutates the shared setupNames list, so the order seen through getSetupNames
      // changes after a save; Night, Day is written as Day,Night.
      getSetupNames().sortEntries();
      for (final Iterator<String> i=getSetupNames().getEntries(); i.hasNext(); )
      {
        final String record = i.next();
        if (record != null && record.length()>0)
        {
          if (buf.length()>0) buf.append(",");
          buf.append(record);
        }
      }
      targetProperties.setProperty(KEY_SETUP_NAMES, buf.toString());
      final String activeSetupName = getActiveSetup();
      // A missing active setup is stored as an empty string so the key is still present whenever
      // the list is.
      targetProperties.setProperty(KEY_SETUP_NAME, activeSetupName != null ? activeSetupName : "");
    }
    // The file name, or null when no file is set, is passed along with the header comment.
    PropertyFile.storeProperties(out, file == null ? null : file.getName(), targetProperties, SETTINGS_COMMENT, true);
  }

  final void dumpToLogger(final Logger logger, final boolean skipSetupSettings)
  {
    // Does nothing unless the given logger is non-null and has debug enabled, so the save round
    // trip below costs nothing otherwise.
    if (logger != null && logger.isDebugEnabled())
    {
      try
      {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Going through save and reload yields every value in the text form written to file, and
        // the keys are then sorted so the dump order is stable.
        save(out);
        final Properties targetProperties = PropertyFile.loadProperties(new ByteArrayInputStream(out.toByteArray()), null);
        final String keys[] = new String[targetProperties.size()];
        targetProperties.keySet().toArray(keys);
        Arrays.sort(keys);
        for (final String key : keys)
        {
          if (skipSetupSettings || !key.startsWith(KEY_PREFIX))
          {
            logger.debug("  " + key + " = " + (targetProperties.getProperty(key)));
          }
        }
      }
      catch (Exception e)
      {
        // Exceptions are logged to this class's own logger, not the given one, instead of
        // propagating to the caller.
        LOG.warn("unexpected error during dumping to logger", e);
      }
    }
  }

  // --- overwritten methods -----------------------------------------------------------------------------------------

  @Override
  public final boolean equals(final Object o)
  {
    // Identity short-cut first, then an exact class match before the field-by-field comparison.
    boolean isEqual = false;
    if (o == this)
    {
      isEqual = true;
    }
    else if (o != null && getClass() == o.getClass())
    {
      isEqual = equalsSettings(o);
    }
    return isEqual;
  }

  private boolean equalsSettings(final Object o)
  {
    // Compares every field, including file and the leftover properties, so two objects loaded from
    // identical content but with different files are unequal.
    final MapTileProviderSettings other = (MapTileProviderSettings) o;
    return EqualTool.equals(file, other.file)
        && EqualTool.equals(dataDirectory, other.dataDirectory)
        && EqualTool.equals(kind, other.kind)
        && EqualTool.equals(allowNetworkAccess, other.allowNetworkAccess)
        && EqualTool.equals(displayOutdatedCachedTiles, other.displayOutdatedCachedTiles)
        && EqualTool.equals(scale, other.scale)
        && EqualTool.equals(zoom, other.zoom)
        && EqualTool.equals(drawScaleInfo, other.drawScaleInfo)
        && EqualTool.equals(scaleInfoBackground, other.scaleInfoBackground)
        && EqualTool.equals(scaleInfoFontName, other.scaleInfoFontName)
        && EqualTool.equals(scaleInfoFontColor, other.scaleInfoFontColor)
        && EqualTool.equals(drawMeridianGrid, other.drawMeridianGrid)
        && EqualTool.equals(meridianGridColor, other.meridianGridColor)
        && EqualTool.equals(meridianGridFontName, other.meridianGridFontName)
        && EqualTool.equals(meridianGridFontColor, other.meridianGridFontColor)
        && EqualTool.equals(meridianGridFontShadow, other.meridianGridFontShadow)
        && EqualTool.equals(drawTileGrid, other.drawTileGrid)
        && EqualTool.equals(tileGridColor, other.tileGridColor)
        && EqualTool.equals(tileGridFontName, other.tileGridFontName)
        && EqualTool.equals(tileGridFontColor, other.tileGridFontColor)
        && EqualTool.equals(tileGridFontShadow, other.tileGridFontShadow)
        && EqualTool.equals(tileCacheDirectory, other.tileCacheDirectory)
        && EqualTool.equals(drawTileCache, other.drawTileCache)
        && EqualTool.equals(tileCacheZoom, other.tileCacheZoom)
        && EqualTool.equals(tileCacheUnavailableColor, other.tileCacheUnavailableColor)
        && EqualTool.equals(tileCacheOutdatedColor, other.tileCacheOutdatedColor)
        && EqualTool.equals(tileCacheUpToDateColor, other.tileCacheUpToDateColor)
        && EqualTool.equals(centerLongitude, other.centerLongitude)
        && EqualTool.equals(centerLatitude, other.centerLatitude)
        && EqualTool.equals(anchorLongitude, other.anchorLongitude)
        && EqualTool.equals(anchorLatitude, other.anchorLatitude)
        && EqualTool.equals(properties, other.properties)
        && EqualTool.equals(setupNames, other.setupNames)
        && EqualTool.equals(activeSetup, other.activeSetup);
  }

  /**
   * Combines the class hash with hashes of the same fields that equalsSettings compares, keeping
   * equal objects' hashes equal; since every field is mutable, the hash changes after a setter or
   * load, so avoid mutating an instance while it sits in a hash-based collection.
   */
  @Override
  public final int hashCode()
  {
    return HashTool.combine(getClass().hashCode(), hashValues());
  }

  private int hashValues()
  {
    return HashTool.combine(new int[] {
        HashTool.compute(file),
        HashTool.compute(dataDirectory),
        HashTool.compute(kind),
        HashTool.compute(allowNetworkAccess),
        HashTool.compute(displayOutdatedCachedTiles),
        HashTool.compute(scale),
        HashTool.compute(zoom),
        HashTool.compute(drawScaleInfo),
        HashTool.compute(scaleInfoBackground),
        HashTool.compute(scaleInfoFontName),
        HashTool.compute(scaleInfoFontColor),
        HashTool.compute(drawMeridianGrid),
        HashTool.compute(meridianGridColor),
        HashTool.compute(meridianGridFontName),
        HashTool.compute(meridianGridFontColor),
        HashTool.compute(meridianGridFontShadow),
        HashTool.compute(drawTileGrid),
        HashTool.compute(tileGridColor),
        HashTool.compute(tileGridFontName),
        HashTool.compute(tileGridFontColor),
        HashTool.compute(tileGridFontShadow),
        HashTool.compute(tileCacheDirectory),
        HashTool.compute(drawTileCache),
        HashTool.compute(tileCacheZoom),
        HashTool.compute(tileCacheUnavailableColor),
        HashTool.compute(tileCacheOutdatedColor),
        HashTool.compute(tileCacheUpToDateColor),
        HashTool.compute(centerLongitude),
        HashTool.compute(centerLatitude),
        HashTool.compute(anchorLongitude),
        HashTool.compute(anchorLatitude),
        HashTool.compute(properties),
        HashTool.compute(setupNames),
        HashTool.compute(activeSetup)
    });
  }

  @Override
  public String toString()
  {
    return String.format(LOCALE, "%1$s:s=%2$d,z=%3$d,@%4$1.6f,%5$1.6f",
        kind, scale, zoom, centerLongitude,centerLatitude);
  }
}
