package net.brirodor.modules.geomap.geodata.gpx;

import java.awt.Color;
import java.util.ArrayList;

import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.xml.XmlName;
import net.brirodor.util.xml.XmlQName;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Supports extensions in tracks, segments, points, and routes.
 */
public abstract class GPXExtensibleItem extends GPXItem {

	private static final Logger logger = Logger.getLogger(GPXExtensibleItem.class);

	/**
	 * Lazily built from the DOM by getExtensions(); null means not yet read. copyXmlData clears
	 * both this cache and the color cache.
	 */
	private ShieldableArrayList<GPXExtension> extensionList;
	private Color color;

	GPXExtensibleItem() {
	}

	/**
	 * Invalidates caches.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	void copyXmlData(GPXItem item) {
		super.copyXmlData(item);
		// The element behind this item has changed, so both cached views must be rebuilt from the
		// new XML on next access.
		extensionList = null;
		color = null;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean hasEquivalentData(GPXItem item) {
		// Only the extension count and the resolved color are compared, not the extension
		// contents. The cast assumes the argument is also an extensible item.
		GPXExtensibleItem that = (GPXExtensibleItem) item;
		return (super.hasEquivalentData(that) && areEquivalent( //
				getExtensionCount(), that.getExtensionCount() ) && areEquivalent( //
				getColor(), that.getColor() ));
	}

	/**
	 * Checks if there are extensions.
	 * 
	 * @return <code>true</code> if the extensions tag exists and contains
	 *         elements.
	 */
	public final boolean hasExtensions() {
		return getExtensionCount() > 0;
	}

	/**
	 * @return the number of extensions added to the <code>extensions</code> tag
	 *         child, or zero.
	 */
	public final int getExtensionCount() {
		return getExtensions().size();
	}

	/**
	 * Gets all of the resolved <code>extensions</code> tag child extensions.
	 * 
	 * @return a cached extension list.
	 */
	public final ReadOnlyList<GPXExtension> getExtensions() {
		// Only direct element children of the first extensions tag are resolved. Text and comment
		// nodes are skipped, so the initial capacity may exceed the final count.
		if (extensionList == null) {
			Element xml = getElement();
			Element extensionListXml = XmlTool.getFirstChildElement( xml, GPXFormat.TAG_EXTENSIONS );
			NodeList children = extensionListXml == null ? null : extensionListXml.getChildNodes();

			// Size the list for one extension per child node
			final int size = children == null ? 0 : children.getLength();
			extensionList = new ShieldableArrayList<GPXExtension>( size );
			for (int i = 0; i < size; i++) {
				final Node element = children.item( i );
				if (element instanceof Element) {
					final Element elem = (Element) element;
					final XmlQName name = new XmlQName( elem.getNamespaceURI(), elem.getLocalName() );
					final GPXExtension uri = new GPXExtension( name, elem );
					extensionList.add( uri );
				}
			}
		}
		return extensionList;
	}

	/**
	 * @return the first matching extension from {@link #getExtensions()}
	 */
	public final GPXExtension getFirstExtension(XmlQName name) {
		for (GPXExtension ext : getExtensions()) {
			if (ext.getName().equals( name ))
				return ext;
		}

		return null;
	}

	/**
	 * @return the first matching extension from {@link #getExtensions()}, or if
	 *         it is not found, creates and appends an extension using
	 *         {@link #appendExtension(XmlQName, String)} if requested by a
	 *         <code>true</code> <code>append</code> parameter
	 */
	public final GPXExtension getFirstExtension( //
			XmlQName name, String preferredPrefix, boolean append ) {
		GPXExtension result = getFirstExtension( name );
		return (result != null) ? result : (append ? appendExtension( name, preferredPrefix ) : null);
	}

	/**
	 * Adds an extension to the <code>extension</code> tag child.
	 * 
	 * @param name
	 *            the qualified name of the extension type (perhaps a namespace).
	 * @param preferredPrefix
	 *            the preferred namespace prefix to use for the new extension
	 *            element if the namespace was not already defined.
	 * @return the new XML extension element.
	 */
	public final GPXExtension appendExtension(XmlQName name, String preferredPrefix) {
		Element element = getElement();

		// First make sure the extensions element exists
		Element extensionsElem = XmlTool.getFirstChildElement( element, GPXFormat.TAG_EXTENSIONS );
		// GPX places extensions before rtept in a route and before trkseg in a track, so the new
		// container goes ahead of the first such child. Any other item gets it appended last.
		if (extensionsElem == null) {
			logger.debug( "adding extension container tag" );
			extensionsElem = element.getOwnerDocument().createElementNS( //
					element.getNamespaceURI(), GPXFormat.TAG_EXTENSIONS );

			// Try to insert before the first point sub-element before appending
			String localName = element.getLocalName();
			boolean append = true;
			if (GPXFormat.TAG_RTE.equals( localName )) {
				Element pointsElem = XmlTool.getFirstChildElement( element, GPXFormat.TAG_RTEPT );
				if (pointsElem != null) {
					logger.debug( "=> inserting before first route point" );
					element.insertBefore( extensionsElem, pointsElem );
					append = false;
				}

			} else if (GPXFormat.TAG_TRK.equals( localName )) {

				// Try to insert before the first segment sub-element before appending
				Element pointsElem = XmlTool.getFirstChildElement( element, GPXFormat.TAG_TRKSEG );
				if (pointsElem != null) {
					logger.debug( "=> inserting before first segment" );
					element.insertBefore( extensionsElem, pointsElem );
					append = false;
				}
			}

			// Append as last sub-element if one cannot be detected
			if (append) {
				logger.debug( "=> appending" );
				element.appendChild( extensionsElem );
			}
		}

		String namespace = name.getNamespace();
		String prefix = XmlName.determinePrefixForNamespaceAt( element, namespace );
		String preferredPrefixActuallyUsed = preferredPrefix;
		// No prefix is bound here, so one is declared on the document root. If the preferred
		// prefix is already declared there, ns-0, ns-1 and so on are tried until an unused one is
		// found.
		if (prefix == null) {

			// Create a namespace URI declaration on the document root
			Element root = element.getOwnerDocument().getDocumentElement();
			int index = 0;
			String namespaceAttr = "xmlns:" + preferredPrefixActuallyUsed;
			while (root.getAttributeNode( namespaceAttr ) != null) {
				preferredPrefixActuallyUsed = "ns-" + index;
				++index;
				namespaceAttr = "xmlns:" + preferredPrefixActuallyUsed;
			}
			root.setAttribute( namespaceAttr, namespace );
			if (logger.isDebugEnabled()) {
				logger.debug( "setting xml namespace attribute '" + namespaceAttr
						+ "' for extension namespace " + namespace );
			}

		} else if (!prefix.equals( preferredPrefix )) {
			if (logger.isDebugEnabled()) {
				logger.debug( "re-using already defined prefix '" + prefix
						+ "' instead of the preferred prefix '" + preferredPrefix
						+ "' for extension namespace " + namespace );
			}
			// An existing binding for the namespace wins over the preferred prefix, which avoids a
			// second declaration.
			preferredPrefixActuallyUsed = prefix;
		}

		if (logger.isDebugEnabled()) {
			logger.debug( "adding extension tag '" + name + "' with prefix '"
					+ preferredPrefixActuallyUsed + "' (defined prefix at node was '" + prefix + "')" );
		}
		Element newElem = element.getOwnerDocument().createElementNS( //
				namespace, preferredPrefixActuallyUsed + ':' + name.getLocalName() );
		extensionsElem.appendChild( newElem );

		GPXExtension newExt = new GPXExtension( name, newElem );
		// An unbuilt cache is left alone; the next getExtensions() call reads the new element from
		// the DOM.
		if (extensionList != null) {
			extensionList.add( newExt );
		}
		return newExt;
	}

	/**
	 * Searches for and removes any extensions with a matching name/type.
	 * 
	 * @param name
	 *            the name/type to remove.
	 */
	public final void removeExtension(XmlQName name) {
		Element element = getElement();
		Element extensionsElem = XmlTool.getFirstChildElement( element, GPXFormat.TAG_EXTENSIONS );
		if (extensionsElem != null) {
			// Matches are collected first and dropped from the cache afterwards, because the loop
			// iterates over that same cached list. getExtensions() has built the cache, so it is
			// not null below.
			ArrayList<GPXExtension> removeList = new ArrayList<GPXExtension>( 1 );
			for (GPXExtension extension : getExtensions()) {
				if (name.equals( extension.getName() )) {
					if (logger.isDebugEnabled()) {
						logger.debug( "removing extension " + name );
					}
					removeList.add( extension );
					extensionsElem.removeChild( extension.getXml() );
				}
			}

			for (GPXExtension extension : removeList) {
				extensionList.remove( extension );
			}

			// An emptied container tag is removed too, so hasExtensions() and the XML agree.
			if (extensionList.size() == 0) {
				if (logger.isDebugEnabled()) {
					logger.debug( "removing extension container tag" );
				}
				element.removeChild( extensionsElem );
			}
		}
	}

	/**
	 * Gets the color from supported color-extensions.
	 * 
	 * @return the cached color value, or <code>null</code> if not avaiable.
	 * @see GPXExtensionSchema#getColorFromSupportedColorExtensions(GPXExtensibleItem)
	 */
	public final Color getColor() {
		Color result = color;
		// A null color is not cached, so items without a color rescan their extensions on every
		// call.
		if (result == null && hasExtensions()) {
			color = result = GPXExtensionSchema.getColorFromSupportedColorExtensions( this );
		}
		return result;
	}

	/**
	 * Sets the color into supported color-extensions.
	 * 
	 * @param color
	 *            the new color value, or <code>null</code>.
	 * @see GPXExtensionSchema#setSupportedColorExtensions(GPXExtensibleItem,
	 *      Color)
	 */
	public final void setColor(Color color) {
		// The cache takes the requested color, not the Garmin name it may have been approximated
		// to.
		this.color = GPXExtensionSchema.setSupportedColorExtensions( this, color );
	}
}
