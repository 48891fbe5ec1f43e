package net.brirodor.modules.geomap.geodata.gpx;

import org.w3c.dom.Element;

/**
 * BriroDor GPX interface library - One specific element of document; 
 * GPX item associated with an XML element
 * <p>
 * <b>Attention<br>
 * </b>
 * This class must not be instantiated directly - use one of the derived 
 * classes instead to handle a specific element of the GPX file.
 *
 */
public abstract class GPXElementItem extends GPXExtensibleItem {

    // ----------------------------
    // -- INSTANCE MEMBER FIELDS --
    // ----------------------------

    private final Element element;		// object associated with XML element in DOM tree


    // ------------------
    // -- CONSTRUCTORS --
    // ------------------

    /**
     * Constructor - create GPX item associated with an XML element
     * <br>
     * @param pElement      XML element to associate with
     */
    GPXElementItem(Element pElement)
    	{
        // The element is not copied, so the item reads and writes this DOM node directly. No null
        // check is made here.
        element = pElement;
    	}

    // ---------------------------
    // -- ELEMENT support field --
    // ---------------------------

    /** Get associated XML element */
    @Override
    final Element getElement() { return element; }
    
}
