/*
 * Static helpers that turn settings values into Properties text and back, with paired format and
 * parse overloads for strings, booleans, ints, doubles and colours. Every parse overload returns
 * its default when the value is null.
 */
package net.brirodor.modules.geomap;

import java.awt.Color;
import java.util.Locale;
import java.util.Properties;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;

/**
 * An abstract base class for types that manage map settings.
 */
public abstract class MapSettingsBase
{

	/**
	 * Initializes a new instance.
	 */
	protected MapSettingsBase()
	{
	}

	protected static String get(final Properties pProperties, String pKey)
	{
		return ArgumentTool.nonEmptyWhenTrimmedOrNull(pProperties.getProperty(pKey));
	}

	protected static String parseString(final String pValue, final String pDefaultValue)
	{
		return pValue != null ? pValue : pDefaultValue;
	}

	protected static String format(final boolean pValue)
	{
		return pValue ? "true" : "false";
	}

	/**
	 * Only the exact text "true" yields true, so "TRUE" or "yes" read as false rather than as the
	 * default.
	 */
	protected static boolean parse(final String pValue, final boolean pDefaultValue)
	{
		return pValue != null ? "true".equals(pValue) : pDefaultValue;
	}

	protected static String format(final int pValue)
	{
		return String.format(LOCALE, "%1$d", Integer.valueOf(pValue));
	}

	/**
	 * Non-numeric text throws NumberFormatException instead of falling back to the default; the
	 * double overload behaves the same way.
	 */
	protected static int parse(final String pValue, final int pDefaultValue)
	{
		return pValue != null ? Integer.parseInt(pValue) : pDefaultValue;
	}

	/**
	 * %1$f gives six decimals, so 1.5 becomes "1.500000". Latitude and longitude use 16 decimals
	 * instead.
	 */
	protected static String format(final double pValue)
	{
		return String.format(LOCALE, "%1$f", Double.valueOf(pValue));
	}

	protected static String formatLatLon(final double pValue)
	{
		return String.format(LOCALE, LATLON_FORMAT, Double.valueOf(pValue));
	}

	protected static double parse(final String pValue, final double pDefaultValue)
	{
		return pValue != null ? Double.parseDouble(pValue) : pDefaultValue;
	}

	protected static String format(final Color pColor)
	{
		return pColor == null ? "" : ColorTool.formatColorUsingNames(pColor);
	}

	protected static Color parse(final String pColor, final Color pDefaultColor)
	{
		return ColorTool.parseColor(pColor, pDefaultColor);
	}

	private static final String LATLON_FORMAT = "%1.16f";

	// null: no localization is applied when formatting
	private static final Locale LOCALE = null;

}
