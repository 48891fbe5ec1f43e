/*
 * Holds the GPX display preferences (icon sizes, line thicknesses, draw flags, colours and font)
 * as mutable fields, and maps them to and from a Properties object. Numeric setters pass values
 * through ArgumentTool.valueInRange with the icon-size or line-size bounds, and loadFrom goes
 * through those same setters, so values read from properties get the same range check. storeTo
 * writes every key that loadFrom reads, which lets settings round-trip. equals and hashCode both
 * cover the same 23 fields, so two instances with equal settings hash alike.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

public final class GPXDisplaySettings extends GPXSettings
	{
	/**
	 * Every key starts with this prefix; for example, the anchor icon size is stored under
	 * "Setting.GPX.Anchor.IconSize".
	 */
	private static final String settingPrefix             = "Setting.GPX.";
	private static final String anchorIconSizeKey         = settingPrefix + "Anchor.IconSize";
	private static final String drawAnchorIconKey         = settingPrefix + "Anchor.DrawIcon";
	private static final String wayPointIconSizeKey       = settingPrefix + "WayPoint.IconSize";
	private static final String drawWayPointNamesKey      = settingPrefix + "WayPoint.DrawNames";
	private static final String routeLineThicknessKey     = settingPrefix + "RoutePoint.LineThickness";
	private static final String routePointIconSizeKey     = settingPrefix + "RoutePoint.IconSize";
	private static final String drawRoutePointIconsKey    = settingPrefix + "RoutePoint.DrawIcons";
	private static final String drawRoutePointNamesKey    = settingPrefix + "RoutePoint.DrawNames";
	private static final String trackLineThicknessKey     = settingPrefix + "TrackPoint.LineThickness";
	private static final String trackPointIconSizeKey     = settingPrefix + "TrackPoint.IconSize";
	private static final String drawTrackPointIconsKey    = settingPrefix + "TrackPoint.DrawIcons";
	private static final String drawTrackPointNamesKey    = settingPrefix + "TrackPoint.DrawNames";
	private static final String selectionThicknessKey     = settingPrefix + "Selection.LineThickness";
	private static final String selectionIconSizeKey      = settingPrefix + "Selection.IconSize";
	private static final String drawSelectionKey          = settingPrefix + "Selection.DrawHighlight";

	/**
	 * These two flags sit under the Selection key group even though their fields stand apart from
	 * the drawing options.
	 */
	private static final String autoUpdateStatsKey        = settingPrefix + "Selection.UpdateStats";
	private static final String autoUpdateGraphKey        = settingPrefix + "Selection.UpdateGraph";

	private static final String selectionFillColorKey     = settingPrefix + "Selection.FillColor";
	private static final String iconOutlineColorKey       = settingPrefix + "IconOutlineColor";
	private static final String defaultFillColorKey       = settingPrefix + "DefaultFillColor";
	private static final String gpxFontNameKey            = settingPrefix + "FontName";
	private static final String gpxFontColorKey           = settingPrefix + "FontColor";
	private static final String gpxFontShadowKey          = settingPrefix + "FontShadow";

	/**
	 * The initial values here apply to a new instance until loadFrom or a setter replaces them.
	 */
	private int                  anchorIconSize     = 16;
	private boolean              drawAnchorIcon;
	private int                  wayPointIconSize   = 16;
	private boolean              drawWayPointNames;
	private int                  routeLineThickness = 4;
	private int                  routePointIconSize = 16;
	private boolean              drawRoutePointIcons = true;
	private boolean              drawRoutePointNames;
	private int                  trackLineThickness = 4;
	private int                  trackPointIconSize = 16;
	private boolean              drawTrackPointIcons;
	private boolean              drawTrackPointNames;
	private int                  selectionThickness = 8;
	private int                  selectionIconSize  = 16;
	private boolean              drawSelection;
	private boolean              autoUpdateStats;
	private boolean              autoUpdateGraph;
	private Color                selectionFillColor = Color.CYAN;
	private Color                iconOutlineColor   = Color.BLACK;
	/**
	 * Starts as null, and loadFrom also falls back to null for it, so callers of
	 * getDefaultFillColor must handle a missing colour.
	 */
	private Color                defaultFillColor;
	/**
	 * The font is kept as one string in the name-style-size form shown by this default, not as a
	 * Font object.
	 */
	private String               gpxFontName        = "Dialog-PLAIN-12";
	private Color                gpxFontColor       = Color.BLACK;
	private Color                gpxFontShadow      = Color.LIGHT_GRAY;

	

	public GPXDisplaySettings()
		{
		super();
		}
	

	public final int getAnchorIconSize()
		{
		return this.anchorIconSize;
		}

	public final void setAnchorIconSize(int value)
		{
		// Icon sizes are checked against ICON_SIZE_MIN and ICON_SIZE_MAX; the trailing string is
		// the name handed to ArgumentTool along with the value.
		this.anchorIconSize = ArgumentTool.valueInRange(value,ICON_SIZE_MIN,ICON_SIZE_MAX,"pnAnchorIconSize");
		}

	
	
	public final boolean isDrawAnchorIcon()
		{
		return this.drawAnchorIcon;
		}

	public final void setDrawAnchorIcon(boolean drawAnchorIcon)
		{
		this.drawAnchorIcon = drawAnchorIcon;
		}

	
	
	public final int getWayPointIconSize()
		{
		return this.wayPointIconSize;
		}

	public final void setWayPointIconSize(int value)
		{
		this.wayPointIconSize = ArgumentTool.valueInRange(value,ICON_SIZE_MIN,ICON_SIZE_MAX,"pnWayPointIconSize");
		}

	
	
	public final boolean isDrawWayPointNames()
		{
		return this.drawWayPointNames;
		}

	public final void setDrawWayPointNames(boolean drawWayPointNames)
		{
		this.drawWayPointNames = drawWayPointNames;
		}

	
	
	public final int getRouteLineThickness()
		{
		return this.routeLineThickness;
		}

	public final void setRouteLineThickness(int value)
		{
		// Line thicknesses use the LINE_SIZE_MIN and LINE_SIZE_MAX bounds instead of the icon
		// bounds; the selection thickness setter uses them too.
		this.routeLineThickness = ArgumentTool.valueInRange(value,LINE_SIZE_MIN,LINE_SIZE_MAX,"pnRouteLineThickness");
		}

	
	
	public final int getRoutePointIconSize()
		{
		return this.routePointIconSize;
		}

	public final void setRoutePointIconSize(int value)
		{
		this.routePointIconSize = ArgumentTool.valueInRange(value,ICON_SIZE_MIN,ICON_SIZE_MAX,"pnRoutePointIconSize");
		}
 	
	
	
	public final boolean isDrawRoutePointIcons()
		{
		return this.drawRoutePointIcons;
		}

	public final void setDrawRoutePointIcons(boolean drawRoutePointIcons)
		{
		this.drawRoutePointIcons = drawRoutePointIcons;
		}

	
	
	public final boolean isDrawRoutePointNames()
		{
		return this.drawRoutePointNames;
		}

	public final void setDrawRoutePointNames(boolean drawRoutePointNames)
		{
		this.drawRoutePointNames = drawRoutePointNames;
		}

	
	
	public final int getTrackLineThickness()
		{
		return this.trackLineThickness;
		}

	public final void setTrackLineThickness(int value)
		{
		this.trackLineThickness = ArgumentTool.valueInRange(value,LINE_SIZE_MIN,LINE_SIZE_MAX,"pnTrackLineThickness");
		}

	
	
	public final int getTrackPointIconSize()
		{
		return this.trackPointIconSize;
		}

	public final void setTrackPointIconSize(int value)
		{
		this.trackPointIconSize = ArgumentTool.valueInRange(value,ICON_SIZE_MIN,ICON_SIZE_MAX,"pnTrackPointIconSize");
		}

	
	
	public final boolean isDrawTrackPointIcons()
		{
		return this.drawTrackPointIcons;
		}

	public final void setDrawTrackPointIcons(boolean drawTrackPointIcons)
		{
		this.drawTrackPointIcons = drawTrackPointIcons;
		}

	
	
	public final boolean isDrawTrackPointNames()
		{
		return this.drawTrackPointNames;
		}

	public final void setDrawTrackPointNames(boolean drawTrackPointNames)
		{
		this.drawTrackPointNames = drawTrackPointNames;
		}

	
	
	public final int getSelectionThickness()
		{
		return this.selectionThickness;
		}

	public final void setSelectionThickness(int value)
		{
		this.selectionThickness = ArgumentTool.valueInRange(value,LINE_SIZE_MIN,LINE_SIZE_MAX,"pnSelectionThickness");
		}

	
	
	public final int getSelectionIconSize()
		{
		return this.selectionIconSize;
		}

	public final void setSelectionIconSize(int value)
		{
		this.selectionIconSize = ArgumentTool.valueInRange(value,ICON_SIZE_MIN,ICON_SIZE_MAX,"pnSelectionIconSize");
		}

	
	
	public final boolean isDrawSelection()
		{
		return this.drawSelection;
		}

	public final void setDrawSelection(boolean drawSelection)
		{
		this.drawSelection = drawSelection;
		}

	
	
	public final boolean isAutoUpdateStats()
		{
		return this.autoUpdateStats;
		}

	public final void setAutoUpdateStats(boolean autoUpdateStats)
		{
		this.autoUpdateStats = autoUpdateStats;
		}

	
	
	public final boolean isAutoUpdateGraph()
		{
		return this.autoUpdateGraph;
		}

	public final void setAutoUpdateGraph(boolean autoUpdateGraph)
		{
		this.autoUpdateGraph = autoUpdateGraph;
		}

	
	
	public final Color getSelectionFillColor()
		{
		return this.selectionFillColor;
		}

	/**
	 * Colour setters take the value as given with no check, so null is accepted here and in the
	 * other colour setters.
	 */
	public final void setSelectionFillColor(Color selectionFillColor)
		{
		this.selectionFillColor = selectionFillColor;
		}

	
	
	public final Color getIconOutlineColor()
		{
		return this.iconOutlineColor;
		}

	public final void setIconOutlineColor(Color iconOutlineColor)
		{
		this.iconOutlineColor = iconOutlineColor;
		}

	
	
	public final Color getDefaultFillColor()
		{
		return this.defaultFillColor;
		}

	public final void setDefaultFillColor(Color defaultFillColor)
		{
		this.defaultFillColor = defaultFillColor;
		}

	
	
	public final String getGPXFontName()
		{
		return this.gpxFontName;
		}
	
	public final void setGPXFontName(String gpxFontName)
		{
		this.gpxFontName = gpxFontName;
		}

	

	public final Color getGPXFontColor()
		{
		return this.gpxFontColor;
		}

	public final void setGPXFontColor(Color gpxFontColor)
		{
		this.gpxFontColor = gpxFontColor;
		}


	
	public final Color getGPXFontShadow()
		{
		return this.gpxFontShadow;
		}
	
	public final void setGPXFontShadow(Color gpxFontShadow)
		{
		this.gpxFontShadow = gpxFontShadow;
		}


	/**
	 * Reads each key with get and converts the text with parse, passing a typed literal whose type
	 * picks the int, boolean or Color overload. Each result then goes through its setter, so a
	 * stored icon size or thickness meets the same range check as a direct call. Because the keys
	 * are read one after another, an exception from a later setter leaves the earlier fields
	 * already updated.
	 */
	public final void loadFrom(Properties properties)
		{
		this.setAnchorIconSize(parse(get(properties,anchorIconSizeKey),16));
		this.setDrawAnchorIcon(parse(get(properties,drawAnchorIconKey),false));
		this.setWayPointIconSize(parse(get(properties,wayPointIconSizeKey),16));
		this.setDrawWayPointNames(parse(get(properties,drawWayPointNamesKey),false));
		this.setRouteLineThickness(parse(get(properties,routeLineThicknessKey),4));
		this.setRoutePointIconSize(parse(get(properties,routePointIconSizeKey),16));
		this.setDrawRoutePointIcons(parse(get(properties,drawRoutePointIconsKey),true));
		this.setDrawRoutePointNames(parse(get(properties,drawRoutePointNamesKey),false));
		this.setTrackLineThickness(parse(get(properties,trackLineThicknessKey),4));
		this.setTrackPointIconSize(parse(get(properties,trackPointIconSizeKey),16));
		this.setDrawTrackPointIcons(parse(get(properties,drawTrackPointIconsKey),false));
		this.setDrawTrackPointNames(parse(get(properties,drawTrackPointNamesKey),false));
		this.setSelectionThickness(parse(get(properties,selectionThicknessKey),4));
		this.setSelectionIconSize(parse(get(properties,selectionIconSizeKey),16));
		this.setDrawSelection(parse(get(properties,drawSelectionKey),false));
		this.setAutoUpdateStats(parse(get(properties,autoUpdateStatsKey),false));
		this.setAutoUpdateGraph(parse(get(properties,autoUpdateGraphKey),false));
		this.setSelectionFillColor(parse(get(properties,selectionFillColorKey),Color.CYAN));
		this.setIconOutlineColor(parse(get(properties,iconOutlineColorKey),Color.BLACK));
		// The cast on null is needed to pick the Color overload of parse, since a bare null would
		// not select a single overload.
		this.setDefaultFillColor(parse(get(properties,defaultFillColorKey),(Color)null));
		// The font name has its own parseString call, because a String literal is used as the
		// fallback instead of a typed value.
		this.setGPXFontName(parseString(get(properties,gpxFontNameKey),"Dialog-PLAIN-12"));
		this.setGPXFontColor(parse(get(properties,gpxFontColorKey),Color.BLACK));
		this.setGPXFontShadow(parse(get(properties,gpxFontShadowKey),Color.LIGHT_GRAY));
		}

	/**
	 * Writes all 23 settings through their getters, and format turns each int, boolean or Color
	 * into text. Existing entries under the same keys are overwritten, and other keys in the
	 * Properties object are left alone.
	 */
	public final void storeTo(Properties properties)
		{
		properties.setProperty(anchorIconSizeKey,format(this.getAnchorIconSize()));
		properties.setProperty(drawAnchorIconKey,format(this.isDrawAnchorIcon()));
		properties.setProperty(wayPointIconSizeKey,format(this.getWayPointIconSize()));
		properties.setProperty(drawWayPointNamesKey,format(this.isDrawWayPointNames()));
		properties.setProperty(routeLineThicknessKey,format(this.getRouteLineThickness()));
		properties.setProperty(routePointIconSizeKey,format(this.getRoutePointIconSize()));
		properties.setProperty(drawRoutePointIconsKey,format(this.isDrawRoutePointIcons()));
		properties.setProperty(drawRoutePointNamesKey,format(this.isDrawRoutePointNames()));
		properties.setProperty(trackLineThicknessKey,format(this.getTrackLineThickness()));
		properties.setProperty(trackPointIconSizeKey,format(this.getTrackPointIconSize()));
		properties.setProperty(drawTrackPointIconsKey,format(this.isDrawTrackPointIcons()));
		properties.setProperty(drawTrackPointNamesKey,format(this.isDrawTrackPointNames()));
		properties.setProperty(selectionThicknessKey,format(this.getSelectionThickness()));
		properties.setProperty(selectionIconSizeKey,format(this.getSelectionIconSize()));
		properties.setProperty(drawSelectionKey,format(this.isDrawSelection()));
		properties.setProperty(autoUpdateStatsKey,format(this.isAutoUpdateStats()));
		properties.setProperty(autoUpdateGraphKey,format(this.isAutoUpdateGraph()));
		properties.setProperty(selectionFillColorKey,format(this.getSelectionFillColor()));
		properties.setProperty(iconOutlineColorKey,format(this.getIconOutlineColor()));
		properties.setProperty(defaultFillColorKey,format(this.getDefaultFillColor()));
		// The font name is already a String, so it is stored without going through format.
		properties.setProperty(gpxFontNameKey,this.getGPXFontName());
		properties.setProperty(gpxFontColorKey,format(this.getGPXFontColor()));
		properties.setProperty(gpxFontShadowKey,format(this.getGPXFontShadow()));
		}

	/**
	 * The class is final, so the getClass comparison accepts only other GPXDisplaySettings
	 * instances; a reference to itself short-circuits to true before any field is compared.
	 */
	@Override
	public final boolean equals(Object value)
		{
		if (value == this) return true;
		if (value == null || this.getClass() != value.getClass()) return false;
		return this.settingsEqual(value);
		}

	/**
	 * Compares every field pairwise in declaration order and stops at the first mismatch. Adding a
	 * field requires adding it here and in computeHash together, or equal objects could hash
	 * differently.
	 */
	private boolean settingsEqual(Object value)
		{
		// This cast is safe only because equals has already checked that the classes match;
		// calling this method from elsewhere would lose that guarantee.
		GPXDisplaySettings other = (GPXDisplaySettings)value;
		return
			EqualTool.equals(this.anchorIconSize,other.anchorIconSize) &&
			EqualTool.equals(this.drawAnchorIcon,other.drawAnchorIcon) &&
			EqualTool.equals(this.wayPointIconSize,other.wayPointIconSize) &&
			EqualTool.equals(this.drawWayPointNames,other.drawWayPointNames) &&
			EqualTool.equals(this.routeLineThickness,other.routeLineThickness) &&
			EqualTool.equals(this.routePointIconSize,other.routePointIconSize) &&
			EqualTool.equals(this.drawRoutePointIcons,other.drawRoutePointIcons) &&
			EqualTool.equals(this.drawRoutePointNames,other.drawRoutePointNames) &&
			EqualTool.equals(this.trackLineThickness,other.trackLineThickness) &&
			EqualTool.equals(this.trackPointIconSize,other.trackPointIconSize) &&
			EqualTool.equals(this.drawTrackPointIcons,other.drawTrackPointIcons) &&
			EqualTool.equals(this.drawTrackPointNames,other.drawTrackPointNames) &&
			EqualTool.equals(this.selectionThickness,other.selectionThickness) &&
			EqualTool.equals(this.selectionIconSize,other.selectionIconSize) &&
			EqualTool.equals(this.drawSelection,other.drawSelection) &&
			EqualTool.equals(this.autoUpdateStats,other.autoUpdateStats) &&
			EqualTool.equals(this.autoUpdateGraph,other.autoUpdateGraph) &&
			EqualTool.equals(this.selectionFillColor,other.selectionFillColor) &&
			EqualTool.equals(this.iconOutlineColor,other.iconOutlineColor) &&
			EqualTool.equals(this.defaultFillColor,other.defaultFillColor) &&
			EqualTool.equals(this.gpxFontName,other.gpxFontName) &&
			EqualTool.equals(this.gpxFontColor,other.gpxFontColor) &&
			EqualTool.equals(this.gpxFontShadow,other.gpxFontShadow);
		}
	
	/**
	 * Mixes the class hash with the field hash, which keeps the result consistent with equals,
	 * since both depend on the class and on the same fields.
	 */
	@Override
	public final int hashCode()
		{
		return HashTool.combine(this.getClass().hashCode(),this.computeHash());
		}
	
	/**
	 * Hashes each field with the HashTool.compute overload for its type, then folds the array in
	 * the same field order that settingsEqual uses.
	 */
	private int computeHash()
		{
		return HashTool.combine(new int[]
			{
			HashTool.compute(this.anchorIconSize),
			HashTool.compute(this.drawAnchorIcon),
			HashTool.compute(this.wayPointIconSize),
			HashTool.compute(this.drawWayPointNames),
			HashTool.compute(this.routeLineThickness),
			HashTool.compute(this.routePointIconSize),
			HashTool.compute(this.drawRoutePointIcons),
			HashTool.compute(this.drawRoutePointNames),
			HashTool.compute(this.trackLineThickness),
			HashTool.compute(this.trackPointIconSize),
			HashTool.compute(this.drawTrackPointIcons),
			HashTool.compute(this.drawTrackPointNames),
			HashTool.compute(this.selectionThickness),
			HashTool.compute(this.selectionIconSize),
			HashTool.compute(this.drawSelection),
			HashTool.compute(this.autoUpdateStats),
			HashTool.compute(this.autoUpdateGraph),
			HashTool.compute(this.selectionFillColor),
			HashTool.compute(this.iconOutlineColor),
			HashTool.compute(this.defaultFillColor),
			HashTool.compute(this.gpxFontName),
			HashTool.compute(this.gpxFontColor),
			HashTool.compute(this.gpxFontShadow)
			});
		}
	
	}
