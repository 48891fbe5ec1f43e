package net.brirodor.modules.geomap.geodata.gpx;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.Schema;

import net.brirodor.util.ColorTool;
import net.brirodor.util.Logger;
import net.brirodor.util.xml.XmlName;
import net.brirodor.util.xml.XmlQName;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Element;

/**
 * Handles single XSD schema loading for known extension namespaces.
 */
public final class GPXExtensionSchema {

	public static final String BZ_GPX_EXTENSIONS_NAMESPACE = "http://www.brirodor.net/modules/geomap/geodata/gpx/extensions";
	public static final String BZ_GPX_EXTENSIONS_PREFIX = "bz";

	public static final String GARMIN_GPX_EXTENSIONS_V3_NAMESPACE = "http://www.garmin.com/xmlschemas/GpxExtensions/v3";
	public static final String GARMIN_TRACK_POINT_EXTENSIONS_V1_NAMESPACE = "http://www.garmin.com/xmlschemas/TrackPointExtension/v1";
	public static final String GARMIN_GPX_EXTENSIONS_PREFIX = "gpxx";

	public static final XmlQName BZ_COLOR_EXTENSION_NAME = new XmlQName(//
			BZ_GPX_EXTENSIONS_NAMESPACE, "color" );
	public static final XmlQName GARMIN_ROUTE_EXTENSION_NAME = new XmlQName(
			GARMIN_GPX_EXTENSIONS_V3_NAMESPACE, "RouteExtension" );
	public static final XmlQName GARMIN_TRACK_EXTENSION_NAME = new XmlQName(//
			GARMIN_GPX_EXTENSIONS_V3_NAMESPACE, "TrackExtension" );
	public static final XmlQName GARMIN_DISPLAY_COLOR_ELEMENT_NAME = new XmlQName(
			GARMIN_GPX_EXTENSIONS_V3_NAMESPACE, "DisplayColor" );
	public static final XmlQName GARMIN_IS_AUTO_NAMED_ELEMENT_NAME = new XmlQName(
			GARMIN_GPX_EXTENSIONS_V3_NAMESPACE, "IsAutoNamed" );

	private static final Logger logger = Logger.getLogger( GPXExtensionSchema.class );

	/**
	 * Garmin display color names. getColorNameMap() turns each one into a Color, and Transparent
	 * maps to null.
	 */
	private static final String[] COLOR_NAMES = { //
	"Black", "DarkRed", "DarkGreen", "DarkYellow", "DarkBlue", "DarkMagenta", // 0-5
			"DarkCyan", "LightGray", "DarkGray", "Red", "Green", "Yellow", "Blue",// 6-12
			"Magenta", "Cyan", "White", "Transparent" };// 13-16

	private static Map<Color, String> colorNameCache;

	private GPXExtensionSchema() {
	}

	/**
	 * @see #loadBriroDorSchema()
	 */
	private static final class BriroDorSchemaHolder {
		/**
		 * Each holder class defers its schema load until its getter is first called. Class
		 * initialization runs that load once and makes the result visible to all threads.
		 */
		public static final Schema SCHEMA = loadBriroDorSchema();
	}

	/**
	 * @see #loadGarminGpxV3Schema()
	 */
	private static final class GarminGpxV3SchemaHolder {
		public static final Schema SCHEMA = loadGarminGpxV3Schema();
	}

	/**
	 * @see #loadGarminTrackPointSchema()
	 */
	private static final class GarminTrackPointSchemaHolder {
		public static final Schema SCHEMA = loadGarminTrackPointSchema();
	}

	/**
	 * Parses the value of the BriroDor color extension.
	 * 
	 * @param extensible
	 * @return color from a supported extension like
	 *         {@link #BZ_COLOR_EXTENSION_NAME}, or <code>null</code> if not
	 *         found.
	 */
	private static Color parseBzColorExtension(final GPXExtensibleItem extensible) {
		final GPXExtension firstExtension = extensible.getFirstExtension( GPXExtensionSchema.BZ_COLOR_EXTENSION_NAME );
		Element wrapper = null;
		if (firstExtension != null) {
			wrapper = firstExtension.getXml();
		}
		if (wrapper != null) {
			// A missing or empty text value counts as no color rather than as a parse failure.
			final String value = wrapper.getTextContent();
			if (value != null && value.length() > 0)
				return ColorTool.parseColor( value, null );
		}
		return null;
	}

	/**
	 * @param extensible
	 * @param garminColorExtName
	 * @return color from the given extension name, or <code>null</code> if not
	 *         found.
	 */
	private static Color getGarminDisplayColor(final GPXExtensibleItem extensible,
			final XmlQName garminColorExtName) {
		GPXExtension firstExtension = null;
		Element wrapper = null;
		final String localName = GPXExtensionSchema.GARMIN_DISPLAY_COLOR_ELEMENT_NAME.getLocalName();
		// Only the DisplayColor child of the given Garmin wrapper is read; a wrapper without one
		// yields null.
		firstExtension = extensible.getFirstExtension( garminColorExtName );
		if (firstExtension != null) {
			wrapper = firstExtension.getXml();
			if (wrapper != null) {
				final Element displayColor = XmlTool.getFirstChildElement( wrapper, localName );
				if (displayColor != null) {
					final String value = displayColor.getTextContent();
					return GPXExtensionSchema.parseGarminColorName( value );
				}
			}
		}
		return null;
	}

	/**
	 * @param value
	 * @return color for the given Garmin-supported name value.
	 */
	private static Color parseGarminColorName(String value) {
		if (value != null && value.length() > 0) {
			// Transparent means no color, so it decodes to null.
			if ("Transparent".equals( value ))
				return null;

			// Checked before the Dark prefix rule, which would otherwise turn it into a darkened
			// Gray.
			if ("DarkGray".equals( value ))
				return Color.darkGray;

			// Other Dark names parse the remainder and darken it, so DarkRed becomes Red.darker().
			// LightGray and unknown names go to ColorTool unchanged.
			final boolean dark = value.startsWith( "Dark" );
			final Color result = ColorTool.parseColor( dark ? value.substring( 4 ) : value, null );
			if (result != null && dark)
				return result.darker();

			return result;
		}
		return null;
	}

	/**
	 * @return a mapping from all color values to color names.
	 */
	private static synchronized Map<Color, String> getColorNameMap() {
		// Built once under the class lock. Transparent is stored under a null key, which HashMap
		// allows. If two names decode to equal colors, the later name wins.
		if (colorNameCache == null) {
			final Map<Color, String> map = new HashMap<Color, String>( COLOR_NAMES.length );
			for (String name : COLOR_NAMES) {
				final Color color = parseGarminColorName( name );
				if (logger.isDebugEnabled()) {
					logger.debug( "mapping Garmin color name '" + name + "' to " + color );
				}
				map.put( color, name );
			}
			colorNameCache = map;
		}
		return colorNameCache;
	}

	/**
	 * @param color
	 *            the color value
	 * @return the color name for the given color value.
	 */
	private static String colorToName(Color color) {
		return GPXExtensionSchema.getColorNameMap().get( color );
	}

	/**
	 * Performs a brute-force search of the closest match in all possible color
	 * values.
	 * 
	 * @param color
	 *            a color to match to a Garmin-specific name.
	 * @return the name of the nearest color.
	 */
	private static String findNearestColorName(Color color) {
		final Map<Color, String> map = GPXExtensionSchema.getColorNameMap();
		// The first non-null candidate always sets the minimum. Later candidates replace it only
		// when strictly closer, so ties keep whichever entry HashMap iterates first. The null key
		// from Transparent is never chosen.
		double minDistance = Double.MAX_VALUE;
		Color nearestColor = null;
		String nearestColorName = null;
		for (Map.Entry<Color, String> entry : map.entrySet()) {
			final Color otherColor = entry.getKey();
			if (otherColor != null) {
				final double distance = ColorTool.calculateRGBDistance( color, otherColor );
				if (nearestColorName == null || distance < minDistance) {
					minDistance = distance;
					nearestColor = otherColor;
					nearestColorName = entry.getValue();
				}
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug( "approx color " + color + " with " + nearestColor + " for garmin extension" );
		}
		return nearestColorName;
	}

	/**
	 * @param extensible
	 *            a route or track element.
	 * @return the preferred extension type name, Garmin if possible.
	 */
	private static XmlQName getColorExtensionName(final GPXExtensibleItem extensible) {
		// Routes and tracks use their Garmin wrapper; every other item uses the BriroDor color
		// element.
		XmlQName result;
		final String localName = extensible.getElement().getLocalName();
		if (GPXFormat.TAG_RTE.equals( localName ))
			result = GPXExtensionSchema.GARMIN_ROUTE_EXTENSION_NAME;
		else if (GPXFormat.TAG_TRK.equals( localName ))
			result = GPXExtensionSchema.GARMIN_TRACK_EXTENSION_NAME;
		else
			result = GPXExtensionSchema.BZ_COLOR_EXTENSION_NAME;
		return result;
	}

	/**
	 * Sniffs relevant color-related GPX extensions.
	 * 
	 * @param extensible
	 *            a route or track element.
	 * @return the preferred color value, the BriroDor specific color if
	 *         available, follwed by the Garmin-specific color if available, or
	 *         <code>null</code> if not found.
	 */
	public static Color getColorFromSupportedColorExtensions(final GPXExtensibleItem extensible) {
		Color color = null;
		if (extensible != null && extensible.hasExtensions()) {

			// First search for a color extension
			color = GPXExtensionSchema.parseBzColorExtension( extensible );

			// Only check for a Garmin-specific extension color if no
			// preferred color found
			if (color == null) {
				// Items other than routes and tracks have no Garmin fallback, so their lookup ends
				// after the BriroDor check.
				final XmlQName extensionName = getColorExtensionName( extensible );

				// Try to find a Garmin-specific color if that type of extension is
				// present
				if (!BZ_COLOR_EXTENSION_NAME.equals( extensionName )) {
					color = getGarminDisplayColor( extensible, extensionName );
				}
			}
		}
		return color;
	}

	/**
	 * Sets a color into an extensible. If the color is a well-known Garmin
	 * color, that is the chosen color extension, otherwise the BriroDor
	 * specific color extension is chosen.
	 * 
	 * @param extensible
	 *            an element.
	 * @param color
	 *            to store as an extension value.
	 * @return the color value that was set.
	 */
	public static Color setSupportedColorExtensions( //
			GPXExtensibleItem extensible, Color color ) {
		if (extensible != null) {
			final XmlQName extensionName = getColorExtensionName( extensible );
			boolean garminExtension = !BZ_COLOR_EXTENSION_NAME.equals( extensionName );
			if (color == null) {
				// Clearing a Garmin item removes both its wrapper and any BriroDor color, so a
				// later read cannot fall back to a leftover value.
				extensible.removeExtension( extensionName );
				if (garminExtension) {
					extensible.removeExtension( BZ_COLOR_EXTENSION_NAME );
				}
			} else {
				final String fallbackPrefix = garminExtension ? GARMIN_GPX_EXTENSIONS_PREFIX
						: BZ_GPX_EXTENSIONS_PREFIX;
				// Reuses the first existing wrapper, or appends one with the fallback prefix.
				final GPXExtension ext = extensible.getFirstExtension( extensionName,
						fallbackPrefix, true );
				Element wrapper = ext.getXml();
				if (garminExtension) {

					final String prefix2Use = XmlName.determinePrefixForNamespaceAt( wrapper, wrapper
							.getNamespaceURI() );
					// Child elements reuse whatever prefix the wrapper's namespace is bound to, so
					// they stay in the wrapper's namespace.
					final String actualPrefix = prefix2Use != null ? prefix2Use : fallbackPrefix;
					Element autoNamedElem = null;
					boolean appendAutoNamed = false;
					// Route wrappers get an IsAutoNamed child set to false when it is absent, and
					// it is kept ahead of DisplayColor.
					if (GARMIN_ROUTE_EXTENSION_NAME.equals( extensionName )) {
						autoNamedElem = XmlTool.getFirstChildElement( wrapper,
								GARMIN_IS_AUTO_NAMED_ELEMENT_NAME.getLocalName() );
						if (autoNamedElem == null) {
							autoNamedElem = wrapper.getOwnerDocument().createElementNS( //
									GARMIN_IS_AUTO_NAMED_ELEMENT_NAME.getNamespace(), //
									actualPrefix + ':' //
											+ GARMIN_IS_AUTO_NAMED_ELEMENT_NAME.getLocalName() );
							autoNamedElem.appendChild( wrapper.getOwnerDocument()
									.createTextNode( String.valueOf( false ) ) );
							appendAutoNamed = true;
						}
					}

					// Update the color value
					Element displayColorElem = XmlTool.getFirstChildElement( wrapper,
							GARMIN_DISPLAY_COLOR_ELEMENT_NAME.getLocalName() );
					if (displayColorElem == null) {
						displayColorElem = wrapper.getOwnerDocument().createElementNS( //
								GARMIN_DISPLAY_COLOR_ELEMENT_NAME.getNamespace(),
								actualPrefix + ':' + GARMIN_DISPLAY_COLOR_ELEMENT_NAME
										.getLocalName() );

						// Ensure autoNamedElem precedes DisplayColor
						if (appendAutoNamed && autoNamedElem != null) {
							wrapper.appendChild( autoNamedElem );
						}
						wrapper.appendChild( displayColorElem );
					} else if (appendAutoNamed && autoNamedElem != null) {

						// Insert autoNamedElem before the existing DisplayColor
						wrapper.insertBefore( autoNamedElem, displayColorElem );
					}

					// An exact palette match drops any BriroDor color. Otherwise DisplayColor
					// holds the nearest name, and the exact value is kept in the BriroDor
					// extension, which getColorFromSupportedColorExtensions reads first.
					String colorString = GPXExtensionSchema.colorToName( color );
					displayColorElem.setTextContent( colorString != null ? colorString
							: GPXExtensionSchema.findNearestColorName( color ) );
					if (colorString == null) {
						wrapper = extensible.getFirstExtension(
								GPXExtensionSchema.BZ_COLOR_EXTENSION_NAME,
								BZ_GPX_EXTENSIONS_PREFIX, true ).getXml();
						wrapper.setTextContent( ColorTool.encodeColorUsingNames( color, true ) );
					} else {
						extensible.removeExtension( BZ_COLOR_EXTENSION_NAME );
					}
				} else {
					// Non-Garmin items store only the encoded color text in the BriroDor
					// element.
					wrapper.setTextContent( ColorTool.encodeColorUsingNames( color, true ) );
				}
			}
		}
		// The requested color is returned unchanged, even when the Garmin element holds only an
		// approximation.
		return color;
	}

	/**
	 * Cached a usable singleton instance, initialized on first access.
	 * 
	 * @see #loadBriroDorSchema()
	 * @return a cached schema instance loaded by {@link #loadBriroDorSchema()}.
	 */
	public static Schema getBriroDorGPXInstance() {
		return BriroDorSchemaHolder.SCHEMA;
	}

	/**
	 * Cached a usable singleton instance, initialized on first access.
	 * 
	 * @see #loadGarminGpxV3Schema()
	 * @return a cached schema instance loaded by {@link #loadGarminGpxV3Schema()}.
	 */
	public static Schema getGarminGPXInstanceV3() {
		return GarminGpxV3SchemaHolder.SCHEMA;
	}

	/**
	 * Cached a usable singleton instance, initialized on first access.
	 * 
	 * @see #loadGarminTrackPointSchema()
	 * @return a cached schema instance loaded by
	 *         {@link #loadGarminTrackPointSchema()}.
	 */
	public static Schema getGarminTrackExtensionsInstanceV1() {
		return GarminTrackPointSchemaHolder.SCHEMA;
	}

	/**
	 * Loads the BriroDor specific GPX extension Schema.
	 * 
	 * @return the loaded Schema for the extensions. Callers should call
	 *         {@link Schema#newValidator()} to obtain a new Validator.
	 */
	private static Schema loadBriroDorSchema() {
		return XmlSchemaTool.loadValidSchema( GPXSchema.class, "BriroDorGPXExtensions.xsd" );
	}

	/**
	 * Loads the GarminGPX extension Schema.
	 * 
	 * @return the loaded Schema for the extensions. Callers should call
	 *         {@link Schema#newValidator()} to obtain a new Validator.
	 */
	private static Schema loadGarminGpxV3Schema() {
		return XmlSchemaTool.loadValidSchema( GPXSchema.class, "Garmin-GpxExtensionsv3.xsd" );
	}

	/**
	 * Loads the GarminGPX TrackPointExtension Schema.
	 * 
	 * @return the loaded Schema for the extensions. Callers should call
	 *         {@link Schema#newValidator()} to obtain a new Validator.
	 */
	private static Schema loadGarminTrackPointSchema() {
		return XmlSchemaTool.loadValidSchema( GPXSchema.class, "Garmin-TrackPointExtensionv1.xsd" );
	}
}
