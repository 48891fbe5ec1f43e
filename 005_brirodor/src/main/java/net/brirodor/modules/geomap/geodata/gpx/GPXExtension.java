package net.brirodor.modules.geomap.geodata.gpx;

import net.brirodor.util.xml.XmlQName;

import org.w3c.dom.Element;

/**
 * Represents one resolved child of an <code>extensions</code> tag.
 */
public final class GPXExtension {

	/**
	 * Both fields are set once at construction. getXml() hands out the wrapped element itself, so
	 * edits through it change the document.
	 */
	private final XmlQName name;
	private final Element xml;

	/**
	 * Only internal code creates extension objects.
	 * 
	 * @param name
	 * @param xml
	 */
	GPXExtension(XmlQName name, Element xml) {
		this.name = name;
		this.xml = xml;
	}

	/**
	 * @return the qualified name of the extension type (perhaps a namespace).
	 */
	public final XmlQName getName() {
		return name;
	}

	/**
	 * @return the element wrapped by this extension.
	 */
	public final Element getXml() {
		return xml;
	}

}
