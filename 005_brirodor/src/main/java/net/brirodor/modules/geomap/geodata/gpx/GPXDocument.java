package net.brirodor.modules.geomap.geodata.gpx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.xml.validation.Schema;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlName;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * BriroDor GPX interface library - GPX document (root, trace)
 */
public final class GPXDocument extends GPXExtensibleItem implements GPXTrace {
    
    
    // =-------------------------=
    // == STATIC MEMBER FIELDS ==
    // =-------------------------=

    /** Class specific logger */
	private static final Logger log = Logger.getLogger(GPXDocument.class);
	
    /**
     * Control flag for fixing invalid XML decimal values
     * <br>
     * If enabled (--&gt;true) invalid XML decimal values are automatically re-formatted:
     * <p> 
     * <code>
     * &lt;ele&gt;247,56&lt;/ele&gt; --&gt; &lt;ele&gt;247.56&lt;/ele&gt;<br>
     * </code>  
     * NOTE:<br>
     *      &nbsp;&nbsp;&nbsp; if disabled (--&gt;false) invalid values prevent import of whole GPX struc 
     */
	private static final boolean enabledFlag = true;
    
    /** Regular expression for valid XML 'decimal' values */
    private static final String DECIMAL_PATTERN = "^[+-]?[0-9]+(\\.[0-9]+)?$";
    
    /** Locale for XML decimal value re-formatting */
    private static final Locale locale = null;	// null = no localization applied - ok for XML
	
    /**
     * Default GPX document creator string<br>
     * <code>"BriroDor GPX library "<i>xx.yy.zz</i></code>
     */
	private static final String creatorName = "BriroDor GPX library " + VersionInfo.INSTANCE.getVersion();

  
    // ----------------------------
    // -- INSTANCE MEMBER FIELDS --
    // ----------------------------

    private final GPXVersion version;
    /**
     * Created once per instance and reused. Its XML children sit directly under rootElement, so
     * changes to the list edit the DOM itself.
     */
    private final GPXWayPointList wayPointList;

    /**
     * Lazily built by loadRoutes() from the <rte> children of rootElement. While it is null the
     * DOM has not been scanned yet; an empty list means the scan found no routes.
     */
    private ShieldableArrayList<GPXRoute> routeList;
    /**
     * Lazily built by loadTracks() from the <trk> children of rootElement, with the same
     * null-versus-empty meaning as routeList.
     */
    private ShieldableArrayList<GPXTrack> trackList;

    private GPXMetadata metadata;
    /**
     * Set once the <metadata> lookup has run. It stops getMetadata() from rescanning the DOM when
     * no metadata element exists.
     */
    private boolean metadataLoaded;

    private final String namespace;
    private final Document document;
    private final Element rootElement;
    
    /**
     * Set only by the loading constructor, and only when the decimal fixes made a failed document
     * pass validation.
     */
    private boolean hasFixedDecimalValues;
    private boolean hasFixedExtensionNS;

    /**
     * Holds the last comment node found before the root element; null if there is none.
     */
    private Comment headerComment;
    private Comment footerComment;

    /**
     * Cached by getName()/setName(). A null value triggers a fresh lookup, so a real name of null
     * is looked up again on every call.
     */
    private String name;
    private String description;
    

    // ------------------
    // -- CONSTRUCTORS --
    // ------------------

    /**
     * Constructor - creates new GPX document compliant to GPX schema v1.1
     */
    public GPXDocument() {
        this(GPXVersion.VERSION_1_1);
    }

    /**
     * Constructor - creates new GPX document compliant to specified GPX schema
     * <br>
     * @param pVersion  GPX schema version
     */
    public GPXDocument(GPXVersion pVersion) {
        // The null check has to run before GPXSchema.getNamespace, because every later field
        // depends on the version.
        version = ArgumentTool.nonNullArgument(pVersion, "pVersion");            // may not be null
        namespace = GPXSchema.getNamespace(version);
        document = XmlInstanceTool.newDocument();
        rootElement = document.createElementNS(namespace, "gpx");
        rootElement.setAttribute("version", version.toString());
        rootElement.setAttribute("creator", creatorName);
        document.appendChild(rootElement);

        // Built last, once rootElement carries its namespace and attributes, because the list
        // attaches its <wpt> children to that element.
        wayPointList = new GPXWayPointList(rootElement, "wpt", GPXFormat.WPT);
    }

    /**
     * Constructor - create GPXDocument from existing XML document
     * <br>
     * @param pDocument  XML document containing GPX file data
     * @throws IOException   if a GPX XML schema cannot be accessed for validation of the XML document
     * @throws SAXException  if the XML document is invalid or does not conform to the GPX schema
     * @throws GPXException
     */
    public GPXDocument(Document pDocument) throws IOException, SAXException, GPXException {
        this(pDocument, false, false, false);
    }

    /**
     * Constructor - create GPXDocument from existing XML document
     * <br>
     * @param pDocument  XML document containing GPX file data
     * @param pFixBZExtensions  GPX extensions from BriroDor
     *                        - if true - try to re-namespace before re-validating
     * @param pValidateExtensions  validate against known extension schemas?
     * @throws IOException   if a GPX XML schema cannot be accessed for validation of the XML document
     * @throws SAXException  if the XML document is invalid or does not conform to the GPX schema   
     * @throws GPXException
     */
    public GPXDocument(Document pDocument, boolean pFixBZExtensions, boolean pValidateExtensions) throws IOException, SAXException, GPXException {
        this(pDocument, false, pFixBZExtensions, pValidateExtensions);
    }

    /**
     * Constructor - create GPXDocument from existing XML document
     * <br>
     * @param pDocument  XML document containing GPX file data
     * @param pFixDecimals  errors in decimal values e.g. "247,56" instead of "247.56" ?
     *                      - if true - try to find and fix 'decimal' type values
     * @param pFixBZExtensions  GPX extensions from BriroDor
     *                      - if true - try to re-namespace before re-validating
     * @param pValidateExtensions  validate against known extension schemas?
     * @throws IOException   if a GPX XML schema cannot be accessed for validation of the XML document
     * @throws SAXException  if the XML document is invalid or does not conform to the GPX schema   
     * @throws GPXException
     */
    public GPXDocument(Document pDocument, boolean pFixDecimals, boolean pFixBZExtensions, boolean pValidateExtensions) throws IOException, SAXException, GPXException {
        // Throws if the document is not a supported GPX version. In that case no validation or fix
        // is attempted.
        version = GPXSchema.getSupportedGPXVersion(pDocument);
        document = pDocument;
        namespace = GPXSchema.getNamespace(version);

        //  1. validate document (this may fail if data is invalid)
        //     (but we know its an GPX document now and its version)
        try {
            // Only the core schema is checked here. Extensions are checked further down, and only
            // when asked, so one bad extension cannot trigger the repair path.
            validate(false);
        } catch (SAXException pError) {
            // oops, validation failed
            
            // ok, let's see if this is fixable...
            boolean hasFixes = false;
            // Short-circuit evaluation skips the fix entirely when it is disabled. Both fixes
            // change the caller's DOM in place, even if the re-validation below then fails.
            boolean fixedDecimalValues = (enabledFlag && pFixDecimals) && fixDecimalValues();
            boolean fixedExtensionNS = (enabledFlag && pFixBZExtensions)  && fixExtensionNamespaces();
            
            // If neither fix changed anything, there is no point validating again, and the
            // original error is rethrown.
            hasFixes = fixedDecimalValues || fixedExtensionNS;
            if (hasFixes) {
                // re-validate after changes
                try {
                	if (log.isDebugEnabled())
                		log.debug("=> re-validating against GPX XML schema " + version);
                    validateNode(document, GPXSchema.getInstance(version));
                	log.debug("=> ok (with applied fixes)");
                } catch (SAXException pError2) {
                    // A second failure is swallowed here so that the original validation error is
                    // the one reported. That error describes the unmodified input.
                    hasFixes = false;           // nothing else to fix
                    
                    if (log.isDebugEnabled())
                	    log.debug("=> failed again: " + ExceptionTool.getMessageOf(pError2));
                }
            }
            
            if (!hasFixes) {
            	// no fixes at all and throw the original exception
            	throw pError;
            } else {
            	// set properties to display info to user
            	hasFixedDecimalValues = fixedDecimalValues;
            	// Both flags stay false when validation passed on the first try, so they report
            	// only the repairs that were actually needed.
            	hasFixedExtensionNS = fixedExtensionNS;
            }
        }
        
        // Runs after the core fixes, so extension validation sees the re-namespaced elements.
        if (pValidateExtensions)
            validateKnownExtensions();

        
        // Assigned only after validation succeeds. Any exception above leaves the object unbuilt.
        rootElement = document.getDocumentElement();
        // Both comments are searched for outside the root element, so the header and footer are
        // picked up only at document level.
        headerComment = findComment(true);
        footerComment = findComment(false);
        // Created after rootElement is assigned, because the list works on the root's <wpt>
        // children.
        wayPointList = new GPXWayPointList(rootElement, "wpt", GPXFormat.WPT);
    }
    
    /**
     * Fix invalid 'XML decimal' values (<code>"247,56"</code> instead of <code>"247.56"</code>).
     * <p>
     * @return  changes made
     */
    private boolean fixDecimalValues() {
    	if (log.isDebugEnabled())
        	log.debug("=> attempting to fix invalid XML decimal values");
        
        // Counts repairs across text content and attributes. Any count above zero reports the
        // document as changed.
        int nFixes = 0;
        
    	// Coordinate attributes that may hold a decimal. They are repaired only on the elements
    	// listed in elemsToFix.
    	Set<String> attsToFix = new HashSet<>(Arrays.asList(
    			"lat", "lon", "minlat", "minlon", "maxlat", "maxlon"));
    	Set<String> elemsToFix = new HashSet<>(Arrays.asList(
    			"wpt", "rtept", "trkpt", "bounds"));
    	// Elements whose text content is a single decimal value.
    	Set<String> tagsToFix = new HashSet<>(Arrays.asList(
    			"ele", "course", "speed", "magvar", "geoidheight"
    			, "hdop", "vdop", "pdop", "ageofdgpsdata"));
        
        // loop through ALL(!) elements has some invalid decimal values         
        NodeList children = document.getDocumentElement().getElementsByTagName("*");
        // The NodeList is live, but the loop changes only text and attribute values, never the
        // element structure, so the length read up front stays correct.
        for (int i = 0, cntI = children.getLength(); i < cntI; i++) {
            Element element = (Element)children.item(i);
            // getTagName returns the qualified name. A prefixed element such as "gpx:ele" will not
            // match these plain names and is left as it is.
            String tag = element.getTagName();
            // tag content to fix?
            if (tagsToFix.contains(tag)) {
                // yes, one of the common decimal values
                String value = element.getTextContent();
                // A null return means the value was already valid or could not be parsed, so the
                // element is left unchanged.
                if ((value = reformatDecimal(value, tag, null)) != null) {
                    element.setTextContent(value);                  // set reformatted value
                    ++nFixes;
                }
            }
            // attributes to fix?
            if (elemsToFix.contains(tag)) {
                NamedNodeMap attrs = element.getAttributes();
                // The loop changes only attribute values, never adds or removes attributes, so the
                // length read up front stays correct.
                for (int j = 0, cntJ = attrs.getLength(); j < cntJ; j++) {
                    Attr attribute = (Attr)attrs.item(j);
                    String att = attribute.getName();
                    if (attsToFix.contains(att)) {
                        // yes, one of the common decimal values
                        String value = attribute.getValue();
                        if ((value = reformatDecimal(value, tag, att)) != null) {
                            attribute.setValue(value);                  // set reformatted value
                            ++nFixes;
                        }
                    }
                }
            }
        }
        
        return (nFixes > 0);
    }
    
    /**
     * Returns the repaired value, or null when pValue is null, already matches DECIMAL_PATTERN, or
     * cannot be parsed by Double.parseDouble.
     */
    private static String reformatDecimal(String pValue, String pTag, String pAttName) {
        // Only values that fail the XML decimal pattern are touched. Valid values such as "247.56"
        // are returned as null and left exactly as written.
        if (pValue != null && !pValue.matches(DECIMAL_PATTERN)) {
            log.warn("tag '" + pTag + "' "
            		+ (pAttName == null ? "text content" : " attribute '" + pAttName + "'")
            		+ " contains invalid XML decimal: '" + pValue + "'");
            try {
                // Double.parseDouble accepts forms the pattern rejects, such as "1e3", " 5" or
                // "5.". A comma separator is first turned into '.', so "247,56" parses as 247.56.
                double value = Double.parseDouble(pValue.replace(',', '.'));
                // Using "%1.14f" with a null locale always writes a '.' separator and 14 fraction
                // digits. For example, 1e3 becomes "1000.00000000000000", which matches
                // DECIMAL_PATTERN.
                pValue = String.format(locale, "%1.14f", value);    // re-format as valid xml double
                if (log.isDebugEnabled())
                	log.debug("=> replacing with reformatted valid value: " + pValue);
                return pValue;
            } catch(Exception pError) {
            	log.warn("=> not even a valid java double: " + pError);
            }
        }
        return null;
    }
 
    /**
     * Try to fix one particular but popular fuck up in GPX files from BriroDor<br>
     * Namespace for included extensions was incorrect and needs to to be changed to "bz"
     * <br>
     * @return  changes made
     */
    private boolean fixExtensionNamespaces() {
        // namespace for BriroDor extensions
        final String bzExtNS = "http://www.brirodor.net/modules/geomap/geodata/gpx/extensions";
        // This is the prefix the BriroDor extension elements are renamed under, and it is
        // declared on the root element if missing.
        final String namespace2 = "bz";
        final String rootNamespaceAtt = "xmlns:" + namespace2;
        
        Element root = document.getDocumentElement();
        // The broken files put their extension members in the root GPX namespace. Those are the
        // elements this method searches for and moves.
        String oldNamespace = root.getNamespaceURI();        // save incorrect namespace
        
        if (log.isDebugEnabled()) {
        	log.debug("=> attempting to fix wrong extension namespaces:");
        	log.debug("   moving from: " + oldNamespace);
        	log.debug("   to:          " + bzExtNS);
        }

        // The declaration is added only if the root does not already have it, so an existing
        // binding of "bz" is never overwritten.
        if (root.getAttributeNode(rootNamespaceAtt) == null) {
        	if (log.isDebugEnabled())
                log.debug("   adding:      " + rootNamespaceAtt + "='" + bzExtNS + "'");
        	
            root.setAttribute(rootNamespaceAtt, bzExtNS);
        }
        
        // 1. loop through <extensions/> structs using incorrect namespace
        int nFixes = 0;
        // Renaming a member changes only its namespace, never an <extensions> element itself, so
        // this live list keeps a stable length.
        NodeList extensions = root.getElementsByTagNameNS(oldNamespace, "extensions");
        for (int j = 0, cntJ = extensions.getLength(); j < cntJ; j++) {
            Element extension = (Element)extensions.item(j);

            // 2. loop through members of <extensions/> struct and fix namespaces
            for (Element member = XmlTool.getFirstChildElement(extension); member != null; member = XmlTool.getNextSiblingElement(member)) {
                String oldNS = member.getNamespaceURI();
                // Elements with no namespace make getNamespaceURI return null, which would throw
                // here. Members that are already in another namespace are left as they are.
                if (oldNS.equals(oldNamespace)) {
                	if (log.isDebugEnabled())
                        log.debug("   => renaming " + oldNS + ":" + member.getTagName());
                    // fix
                    String oldT = member.getLocalName();                        // unqualified tag
                    // Despite the variable name, this returns the URI bound to "bz" at this
                    // member. The "bz:" prefix is used only when that prefix is unbound or already
                    // points to the extension namespace.
                    String prefix = member.lookupNamespaceURI(namespace2);      // lookup faked namespace
                    if (prefix == null || bzExtNS.equals(prefix))               // not bound OR as desired?
                        prefix = namespace2 + ":" + oldT;                       // then namespace tag
                    else                                                        // otherwise
                        prefix = oldT;                                          // just tag as is
                    
                    // renameNode can return a different node. The log below reads the tag from the
                    // original member.
                    Node newMember = document.renameNode(member, bzExtNS, prefix);
                    ++nFixes;
                    
                    if (log.isDebugEnabled())
                        log.debug("      renamed: " + newMember.getNamespaceURI() + ":" + member.getTagName());
                } else {
                	if (log.isDebugEnabled())
                        log.debug("   => keeping " + oldNS + ":" + member.getTagName());
                }
            }
        }
        return (nFixes > 0);
    }


    // ----------------------------------
    // -- validation against GPX schema --
    // ----------------------------------

    /**
     * Validate GPX document against XML schema for its GPX version and also check any
     * extension included in this document if the BriroDor GPX library has know schema
     * definitions. From your application view, this a convenience method and equivalent to
     * calling as follows:
     * <code>
     * <pre>
     *   gpxDocument.validate(true);</pre>
     * </code>
     * <br>
     * If the document is found to be valid, the method returns without any complaint. Otherwise
     * it throws a SAXException.
     * <p>
     * If you can live with only checking the GPX core schema and wondering about extensions
     * not adhering to their XML schema definition, call this method directly (<b>faster</b>):
     * <code>
     * <pre>
     *   gpxDocument.validate(false);</pre>
     * </code>
     * <br>
     * If the document is found to be valid, the method returns without any complaint. Otherwise
     * it throws a SAXException.
     * <p>
     * @throws IOException   if a GPX XML schema cannot be accessed for validation of the XML document
     * @throws SAXException  if the XML document is invalid or does not conform to the GPX schema
     */
    public final void validate() throws IOException, SAXException {
        // Checks both the core schema and the known extension schemas.
        validate(true);
    }

    /**
     * Validate GPX document against XML schema for its GPX version.
     * <br>
     * If <code>pValidateExtensions</code> is <code>true</code>, all extension structures
     * included in this document are validated against their XML schema if the BriroDor
     * GPX library has known schema definitions for them. If any extension does not validate,
     * a SAXException is being thrown which you can catch in your client code if you are
     * interested in details or just ignore and let it propagate.
     * <br>
     * If <code>pValidateExtensions</code> is <code>false</code>, only the GPX document
     * decription is checked against the GPX core schema. Extension definitions are running
     * risk to get tag names or attribute names wrong.
     * <br>
     * If the document is found to be valid, the method returns without any complaint.
     * Otherwise it throws a SAXException.
     * <p>
     * @param pValidateExtensions  validate against known extension schemas?
     * @throws IOException   if a GPX XML schema cannot be accessed for validation of the XML document
     * @throws SAXException  if the XML document is invalid or does not conform to the GPX schema   
     */
    public final void validate(boolean pValidateExtensions) throws IOException, SAXException {
        if (log.isDebugEnabled())
            log.debug("validating against GPX XML schema " + version);
        
        // 1. validate root item and GPX structure here...
        validateNode(document, GPXSchema.getInstance(version));
    
        // 2. validate extension structs included in this document...
        if (pValidateExtensions)
            validateKnownExtensions();
    }

    /**
     * Validate known extension items included in this GPX document against their XML schema
     * definition. If none of the specific extension schemas are known, this method does
     * nothing. Unknown extension items are simply ignored - no error generated.
     * <br>
     * If any extension does not validate, a SAXException is being thrown which you can catch
     * in your client code if you are interested in details or just ignore and let it propagate.
     * <p>
     * @throws IOException   if a GPX extension XML schema cannot be accessed for validation
     * @throws SAXException  if an extension definition does not conform to its schema
     */
    public final void validateKnownExtensions() throws IOException, SAXException {
        // Only <extensions> elements in this document's GPX namespace are checked. Extensions that
        // use a different GPX namespace are skipped.
        NodeList extensions = document.getElementsByTagNameNS(namespace, "extensions");
        for (int i = 0, cnt = extensions.getLength(); i < cnt; i++) {
            Element extension = (Element)extensions.item(i);

            for (Element ele = XmlTool.getFirstChildElement(extension); ele != null; ele = XmlTool.getNextSiblingElement(ele)) {
                // get schema for extension declared in <extensions/> element
                Schema schema = null;
                String extNS = ele.getNamespaceURI();

                // Because the next test starts a new if rather than an else, the BriroDor
                // schema chosen here is not overwritten by the Garmin tests.
                if ("http://www.brirodor.net/modules/geomap/geodata/gpx/extensions".equals(extNS))
                    schema = GPXExtensionSchema.getBriroDorGPXInstance();

                if ("http://www.garmin.com/xmlschemas/GpxExtensions/v3".equals(extNS))           // Garmin V3
                    schema = GPXExtensionSchema.getGarminGPXInstanceV3();

                else if ("http://www.garmin.com/xmlschemas/TrackPointExtension/v1".equals(extNS))      // Garmin V1
                    schema = GPXExtensionSchema.getGarminTrackExtensionsInstanceV1();

                // If we know, validate it
                if (schema != null) {
                    if (log.isDebugEnabled())
                        log.debug("- validating extension '" + ele.getTagName() + "' against schema " + extNS);

                    // The first extension that fails stops the whole scan with a SAXException.
                    validateNode(ele, schema);
                }
            }
        }
    }
    
    /**
     * Validate given XML extension item against an XML schema definition.
     * <br>
     * If the document is valid, the method returns without any complaint. Otherwise it throws
     * a SAXException which an application programmer can catch in his client code. If
     * programmers are not interested in details, they just can ignore SAXException and let
     * it propagate.
     * <br>
     * <p>
     * @param pNode         XML element or root node of extension branch to validate
     * @param pGPXExtSchema schema for extension to validate against
     * @throws IOException   if a GPX extension XML schema cannot be accessed for validation
     * @throws SAXException  if an extension definition does not conform to its schema
     */
    private void validateNode(Node pNode, Schema pGPXExtSchema) throws IOException, SAXException {
        try {
            // The error is logged and then rethrown unchanged, so callers see the original
            // exception type.
            XmlSchemaTool.validate(pNode, pGPXExtSchema, true);
            log.debug("=> ok");

        } catch (IOException pError) {
        	if (log.isDebugEnabled())
        	    log.debug("=> failed: " + ExceptionTool.getMessageOf(pError));
            throw pError;

        } catch (SAXException pError) {
        	if (log.isDebugEnabled())
        	    log.debug("=> failed: " + ExceptionTool.getMessageOf(pError));
            throw pError;
        }
    }


    // ---------------------------
    // -- GPXItem implementation --
    // ---------------------------

    /**
     * Get item kind constant
     */
    @Override
    public final GPXItemKind getKind() {
        return GPXItemKind.DOCUMENT;
    }

    /**
     * Visitor support for double dispatch execution of visitor operations
     * <br>
     */
    @Override
    public final void visit(GPXItemVisitor pVisitor) {
        pVisitor.visitDocument(this);
    }

    // --------------------------
    // -- GPXItem implementation --
    // --------------------------

    /**
     * Compare for equivalent data
     * <br>
     */
    @Override
    protected boolean hasEquivalentData(GPXItem pOther) {
        // assuming, pOther is not null and has same class
        GPXDocument other = (GPXDocument)pOther;

        // both headers must be equivalent
        String header1 = getHeaderComment();
        String header2 = other.getHeaderComment();
        // Headers that differ only in how the lines are split, but match line by line under
        // areEquivalent, still count as equal.
        if (!areEquivalent(header1, header2)) {
            if (header1 != null && header2 != null) {
                // OK, if diff is only whitespace which is irrelevant
                BufferedReader in1 = new BufferedReader(new StringReader(header1));
                BufferedReader in2 = new BufferedReader(new StringReader(header2));
                try {
                    String line1 = in1.readLine();
                    String line2 = in2.readLine();
                    // Lines are compared pairwise. The check after the loop catches the case where
                    // one header has more lines than the other.
                    while (line1 != null && line2 != null) {
                        if (!areEquivalent(line1, line2))
                            return false;

                        line1 = in1.readLine();
                        line2 = in2.readLine();
                    }
                    // If only one of the two headers ran out, exactly one line is null here, so
                    // areEquivalent decides the result.
                    if (!areEquivalent(line1, line2))
                        return false;

                } catch (IOException pError) {
                    log.warn("unexpected IO error while comparing headers", pError);
                    return false;
                }
            } else {
                return false;
            }
        }
        // The header comment is compared line by line above, but the footer is compared only as a
        // whole value here.
        return (super.hasEquivalentData(other)
                && areEquivalent(getVersion(), other.getVersion())
                && areEquivalent(getCreator(), other.getCreator())
                && areEquivalent(getWayPoints(), other.getWayPoints())
                && areEquivalent(getRoutes(), other.getRoutes())
                && areEquivalent(getTracks(), other.getTracks())
                && areEquivalent(getMetadata(), other.getMetadata())
                && areEquivalent(getFooterComment(), other.getFooterComment())
                && areEquivalent(getName(), other.getName())
                && areEquivalent(getDescription(), other.getDescription()));
    }

    @Override
    public final double calculateLength(boolean pUseFlatDistance) {
        // just add routes + tracks - the waypoint list is not counted
        double result = 0;

        // Only routes and tracks add to the length. Standalone waypoints are points, not a path.
        for (GPXRoute r : getRoutes())
            result += r.calculateLength(pUseFlatDistance);

        for (GPXTrack t : getTracks())
            result += t.calculateLength(pUseFlatDistance);

        return result;
    }

    @Override
    public final boolean interpolateMissingHeights() {
        boolean result = false;
        for (GPXRoute r : getRoutes()) {
            // The non-short-circuit |= makes every route and track run its interpolation, even
            // after an earlier one has already returned true.
            result |= r.interpolateMissingHeights();        // use boolean OR to make sure
        }                                                   // all routes get processed
        for (GPXTrack t : getTracks()) {                    // avoid skipping last or first
            result |= t.interpolateMissingHeights();        // if preceding is true
        }
        return result;
    }

    @Override
    public final boolean interpolateMissingTimes() {
        boolean result = false;
        for (GPXRoute r : getRoutes()) {
            result |= r.interpolateMissingTimes();          // use boolean OR to make sure
        }                                                   // all routes get processed
        for (GPXTrack t : getTracks()) {                    // avoid skipping last or first
            result |= t.interpolateMissingTimes();          // if preceding is true
        }
        return result;
    }


    @Override
    public final GPXStatistics collectStatistics() {
        return collectStatistics(false);
    }

    @Override
    public final GPXStatistics collectStatistics(boolean pClearWarnings) {

        GPXStatistics result = new GPXStatistics();
        // Each warning is reported only once across all routes and segments merged here.
        result.setWarnOnlyOnce(true);
        result.reset(pClearWarnings);

        // just add waypoints from all routes + tracks found in GPXDocument -
        // the waypoint list is not counted
        for (GPXRoute r : getRoutes()) {
            result.addWayPoints(r.getWayPoints());
            // Ending the segment after each route stops the statistics from treating the jump to
            // the next route's first point as travelled distance.
            result.endSegment();
        }

        for (GPXTrack t : getTracks()) {
            for (GPXTrackSegment s : t.getSegments()) {
                result.addWayPoints(s.getWayPoints());
                // Each track segment is closed on its own, so the gaps between segments are never
                // counted.
                result.endSegment();
            }
        }

        // Runs only after all segments have been added, so the average covers the whole document.
        result.computeAverageSpeed();
        return result;
    }


    // -------------------------------
    // -- public instance interface --
    // -------------------------------

    /**
     * Remove any/all namespace declarations which are not used by this GPX document.
     * <br>
     * <br><i>NOTE:
     *        <br> If you don't want any leftovers (=&gt; bloated GPX text files) call it
     *        before writing your document to save some space.
     *        </i>
     */
    public final void removeUnusedNamespaceDeclarations() {
        XmlName.removeUnusedNamespaceDeclarations(rootElement);
    }

    /** Get associated XML element */
    @Override
    final Element getElement() { return rootElement; }
    
    /**
     * Get flag indicating, if decimal values were fixed or not
     * <br>
     */
    public final boolean isHasFixedDecimalValues() {
        return hasFixedDecimalValues;
    }

    /**
     * Get flag indicating, if BriroDor extension namespace was fixed or not
     * <br>
     */
    public final boolean isHasFixedExtensionNS() {
        return hasFixedExtensionNS;
    }
    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                      V E R S I O N  &  C R E A T O R


    /**
     * Get GPX XML schema version this GPX document is based on.
     * <br>*
     * @see GPXVersion
     */
    public final GPXVersion getVersion() { return version; }

    /**
     * Get identifier of the GPX document creating program
     * <br>
     * @see #setCreator
     */
    public final String getCreator() { return rootElement.getAttribute("creator"); }

    /**
     * Set identifier of the GPX document creating program
     * <br>
     * @param pValue    program name or id (or null to reset)
     * @see #getCreator
     */
    public final void setCreator(String pValue) {
        // A null value falls back to the default library creator name, because the GPX root always
        // carries a creator attribute.
        rootElement.setAttribute("creator", (pValue != null ? pValue : creatorName));
    }

    /**
     * Set identifier of the GPX document creating program to default BriroDor creator name.
     * <br>
     * This always includes the GPX library version number.
     * <br>
     * @see #setCreator
     * @see #getCreator
     */
    public final void setCreatorBZ() {
        rootElement.setAttribute("creator", creatorName);
    }
    

    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                                  W A Y P O I N T S
    

    /**
     * Get flag indicating, if the GPX document includes a waypoint list.
     * <br>
     * @see #getWayPoints()
     * @see #getWayPointList()
     */
    public final boolean hasWayPoints() { return wayPointList.hasWayPoints(); }

    /**
     * Get number of waypoints stored in this GPX document waypoint list.
     * <br>
     * @see #getWayPointList()
     * @see #getWayPoints()
     */
    public final int getWayPointCount() { return wayPointList.getWayPointCount(); }

    /**
     * Get read-only access to list of way points included in this GPX document.
     * <br>
     * @see #hasWayPoints()
     * @see #getWayPointList()
     * @see #getWayPointCount()
     */
    public final ReadOnlyList<GPXWayPoint> getWayPoints() { return wayPointList.getWayPoints(); }

    /**
     * Get (editable) list encapsulating XML element structure for each way point.
     * <br>
     * @see #hasWayPoints()
     * @see #getWayPoints()
     */
    public final GPXWayPointList getWayPointList() { return wayPointList; }
    
    
    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                                        R O U T E S

    /**
     * Get flag indicating, if GPX document contains routes.
     * <br>
     * @see #getRoutes()
     * @see #getRouteCount()
     * @see #loadRoutes()
     */
    public final boolean hasRoutes() { return getRouteCount() > 0; }

    /**
     * Get number of routes contained in this GPX document.
     * <br>
     * @see #hasRoutes()
     * @see #getRoutes()
     */
    public final int getRouteCount() { return getRoutes().size(); }
    
    /**
     * Get list of routes contained in this GPX document.
     * <br>
     * @see #hasRoutes()
     * @see #getRouteCount()
     * @see #loadRoutes()
     */
    public final ReadOnlyList<GPXRoute> getRoutes() { return loadRoutes(); }
    
    private ShieldableArrayList<GPXRoute> loadRoutes() {
        // The DOM is scanned only on first access. Any later DOM changes that bypass this class
        // are not picked up by the cached list.
        if (routeList == null) {
            routeList = new ShieldableArrayList<>();
            for (Element xmlRoute = XmlTool.getFirstChildElement(rootElement, "rte"); xmlRoute != null; xmlRoute = XmlTool.getNextSiblingElement(xmlRoute, "rte"))
                routeList.add((new GPXRoute(xmlRoute)));
        }
        return routeList;
    }
    
    /**
     * Create empty GPX route - the GPX document does NOT contain it after creation, it has
     * to + may be inserted explicitly by calling addRoute()
     * <br>
     */
    public final GPXRoute createRoute() {
        // The element is created in the root's namespace but not attached. addRoute is needed to
        // place it.
        Element xmlRoute = rootElement.getOwnerDocument().createElementNS(rootElement.getNamespaceURI(), "rte");
        return new GPXRoute(xmlRoute);
    }

    /**
     * Add given route to list of routes in this GPX document.
     * <br>
     * @param pRoute    new route to insert
     * @param pIndex    position in list of routes where to insert this one
     * @see #hasRoutes()
     * @see #getRouteCount()
     * @see #getRoutes()
     */
    public final void addRoute(GPXRoute pRoute, int pIndex) {
        // Passing GPXFormat.RTE lets insertChild put the element where the schema expects it among
        // the root's children.
        insertChild(loadRoutes(), rootElement, pRoute, pIndex, GPXFormat.RTE);
    }
    
    /**
     * Remove route from list of routes stored in this GPX document.
     * <br>
     * @param pIndex    position of the route in list of routes
     * @return          route removed
     * @see #getRoutes()
     * @see #getRouteCount()
     * @see #hasRoutes()
     */
    public final GPXRoute removeRoute(int pIndex) {
        return removeChild2(loadRoutes(), pIndex);
    }

    /**
     * Convenience method: append new route to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @return  newly created route
     * @see #appendRoute(String, String, String, String)
     */
    public final GPXRoute appendRoute() {
        return appendRoute(null, null, null, null);
    }

    /**
     * Convenience method: append new route to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @param pName     optional GPX route 'name'
     * @return          newly created route
     * @see #appendRoute(String, String, String, String)
     */
    public final GPXRoute appendRoute(String pName) {
        return appendRoute(pName, null, null, null);
    }

    /**
     * Convenience method: append new route to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @param pName     optional GPX route 'name'
     * @param pComment  optional GPX route 'cmt'
     * @param pDesc     optional GPX route 'desc'
     * @param pSrc      optional GPX route 'src'
     * @return          newly created route
     */
    public final GPXRoute appendRoute(String pName, String pComment, String pDesc, String pSrc) {
    	Element root = getElement();
        Element xmlRoute = root.getOwnerDocument().createElementNS(root.getNamespaceURI(), "rte");
    	appendTextChild(xmlRoute, "name", pName);	    // name of route
    	appendTextChild(xmlRoute, "cmt", pComment);	    // comment
    	appendTextChild(xmlRoute, "desc", pDesc);	    // description
    	appendTextChild(xmlRoute, "src", pSrc);		    // source of data
        
        GPXRoute route = new GPXRoute(xmlRoute);
        
        ShieldableArrayList<GPXRoute> routes = loadRoutes();
        // Inserting at the current size appends after the last route while keeping schema order,
        // for example ahead of any <trk>.
        insertChild(routes, root, route, routes.getSize(), GPXFormat.RTE);		// MUST insert BEFORE any <trk> element
                                                                        // according to GPX schema
        return route;
    }

    /**
     * Move route to either before previous or after next route in GPX document (this does
     * not change the content of the route - only its position in list).
     * <br>
     * @param pRoute        route to be moved
     * @param pTowardsStart direction of movement: <code>true</code> towards start of list,
     *                      <code>false</code> towards end of list
     * @return              <code>true</code> if update was performed, <code>false</code> if not (no
     *                      route to move - at top or at bottom)
     * @see #getRoutes()
     */
    public final boolean moveRoute(GPXRoute pRoute, boolean pTowardsStart) {
        boolean moved = false;
        if (pRoute != null) {
            // Uses routeList directly, not loadRoutes(). Calling this before any route has been
            // loaded hits a null field.
            int cnt = routeList.size();
            int index = routeList.indexOf(pRoute);
            // indexOf returns -1 for a route not in the list. Moving toward the end then targets
            // index 0, and the DOM move decides the rest.
            index = (pTowardsStart ? index - 1 : index + 1);
            if (index >= 0 && index < cnt) {
            	// The cached list changes only after the DOM move succeeds, so the two orders stay
            	// in step.
            	moved = XmlTool.moveElement(pRoute.getElement(), pTowardsStart);
                if (moved) {
                    routeList.remove(pRoute);
                    routeList.add(index, pRoute);
                }
            }
        }
    	return moved;
    }

    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                                        T R A C K S

    /**
     * Get flag indicating, if GPX document contains tracks.
     * <br>
     * @see #getTracks()
     * @see #getTrackCount()
     * @see #loadTracks()
     */
    public final boolean hasTracks() { return getTrackCount() > 0; }

    /**
     * Get number of tracks contained in this GPX document.
     * <br>
     * @see #hasTracks()
     * @see #getTracks()
     */
    public final int getTrackCount() { return getTracks().size(); }

    /**
     * Get list of tracks contained in this GPX document.
     * <br>
     * @see #hasTracks()
     * @see #getTrackCount()
     * @see #loadTracks()
     */
    public final ReadOnlyList<GPXTrack> getTracks() { return loadTracks(); }

    private ShieldableArrayList<GPXTrack> loadTracks() {
        if (trackList == null) {
            trackList = new ShieldableArrayList<>();
            // Tracks are cached on first access in the same way as routes, and later DOM changes
            // made outside this class are not seen.
            for (Element xmlTrack = XmlTool.getFirstChildElement(rootElement, "trk"); xmlTrack != null; xmlTrack = XmlTool.getNextSiblingElement(xmlTrack, "trk"))
                trackList.add((new GPXTrack(xmlTrack)));
        }
        return trackList;
    }

    /**
     * Create empty GPX track - the GPX document does NOT contain it after creation, it has
     * to + may be inserted explicitly by calling addTrack()
     * <br>
     */
    public final GPXTrack createTrack() {
        Element xmlTrack = rootElement.getOwnerDocument().createElementNS(rootElement.getNamespaceURI(), "trk");
        return new GPXTrack(xmlTrack);
    }

    /**
     * Add given track to list of tracks in this GPX document.
     * <br>
     * @param pTrack    new track to insert
     * @param pIndex    position in list of tracks where to insert this one
     * @see #hasTracks()
     * @see #getTrackCount()
     * @see #getTracks()
     */
    public final void addTrack(GPXTrack pTrack, int pIndex) {
        insertChild(loadTracks(), rootElement, pTrack, pIndex, GPXFormat.TRK);
    }

    /**
     * Remove track from list of tracks stored in this GPX document.
     * <br>
     * @param pIndex    position of the track in list of tracks
     * @return          track removed
     * @see #getTracks()
     * @see #getTrackCount()
     * @see #hasTracks()
     */
    public final GPXTrack removeTrack(int pIndex) {
        return removeChild2(loadTracks(), pIndex);
    }

    /**
     * Convenience method: append new track to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @return  newly created track
     * @see #appendTrack(String, String, String, String)
     */
    public final GPXTrack appendTrack() {
        return appendTrack(null, null, null, null);
    }

    /**
     * Convenience method: append new track to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @param pName optional GPX track 'name'
     * @return newly created track
     * @see #appendTrack(String, String, String, String)
     */
    public final GPXTrack appendTrack(String pName) {
        return appendTrack(pName, null, null, null);
    }

    /**
     * Convenience method: append new track to GPX document. Parent document is changed
     * accordingly immediately.
     *
     * @param pName     optional GPX track 'name'
     * @param pComment  optional GPX track 'cmt'
     * @param pDesc     optional GPX track 'desc'
     * @param pSrc      optional GPX track 'src'
     * @return          newly created track
     */
    public final GPXTrack appendTrack(String pName, String pComment, String pDesc, String pSrc) {
    	Element root = getElement();
        Element xmlTrack = root.getOwnerDocument().createElementNS(root.getNamespaceURI(), "trk");
    	appendTextChild(xmlTrack, "name", pName);	    // name of track
    	appendTextChild(xmlTrack, "cmt", pComment);	    // comment
    	appendTextChild(xmlTrack, "desc", pDesc);	    // description
    	appendTextChild(xmlTrack, "src", pSrc);		    // source of data
        
        GPXTrack track = new GPXTrack(xmlTrack);
        
        ShieldableArrayList<GPXTrack> tracks = loadTracks();
        // Inserting at the current size appends after the last track, with the DOM position set by
        // GPXFormat.TRK.
        insertChild(tracks, root, track, tracks.getSize(), GPXFormat.TRK);

        return track;
    }

    /**
     * Move track to either before previous or after next track in GPX document (this does
     * not change the content of the track - only its position in list).
     * <br>
     * @param pTrack        track to be moved
     * @param pTowardsStart direction of movement: <code>true</code> towards start of list,
     *                      <code>false</code> towards end of list
     * @return              <code>true</code> if update was performed, <code>false</code> if not (no
     *                      track to move - at top or at bottom)
     * @see #getTracks()
     */
    public final boolean moveTrack(GPXTrack pTrack, boolean pTowardsStart) {
        boolean moved = false;
        if (pTrack != null) {
            // Uses trackList directly, not loadTracks(). Calling this before any track has been
            // loaded hits a null field.
            int cnt = trackList.size();
            int index = trackList.indexOf(pTrack);
            index = (pTowardsStart ? index - 1 : index + 1);
            if (index >= 0 && index < cnt) {
            	moved = XmlTool.moveElement(pTrack.getElement(), pTowardsStart);
                if (moved) {
                    trackList.remove(pTrack);
                    trackList.add(index, pTrack);
                }
            }
        }
    	return moved;
    }
    
    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                              M E T A D A T A

    /**
     * Get flag indicating, if GPX document contains metadata.
     * <br>
     * @see #getMetadata()
     */
    public final boolean hasMetadata() {
        return getMetadata() != null;
    }

    /**
     * Get metadata for GPX document.
     * <br>
     * @see #getMetadata(boolean)
     * @see #hasMetadata()
     * @see #discardUnnecessaryMetadata()
     */
    public final GPXMetadata getMetadata() {
        return getMetadata(false);
    }

    /**
     * Get metadata for GPX document and optionally create one, if not existing.
     * <br>
     * @param pInsertIfMissing  create and associate empty metadata structure if none exists
     * @see #getMetadata()
     * @see #hasMetadata()
     * @see #discardUnnecessaryMetadata()
     */
    public final GPXMetadata getMetadata(boolean pInsertIfMissing) {
        // A missing element is looked up only once. After that, null is returned without a new
        // scan, unless the caller asks for metadata to be created.
        if ((metadata == null) && (!metadataLoaded || pInsertIfMissing)) {
            Element xmlMetadata = XmlTool.getFirstChildElement(rootElement, "metadata");

            if (xmlMetadata != null)                                            // <metadata> element available?
                metadata = new GPXMetadata(xmlMetadata);

            else if (pInsertIfMissing) {                                        // <metadata> not existing
                // accessChildTag places the new <metadata> at its schema position under the root.
                xmlMetadata = accessChildTag("metadata", false, GPXFormat.METADATA);             // add element at root level
                metadata = new GPXMetadata(xmlMetadata);                        // associate with new struct
            }
            // Set in every branch, including when nothing was found, so later reads return the
            // cached null.
            metadataLoaded = true;
        }
        return metadata;
    }

    /**
     * Remove unnecessary metadata structure, if found on this GPX document.
     * <br>
     * If the metadata contain no important information that would be worth keeping in
     * the GPX file, the metadata <code>&lt;metadata&gt;</code> element is removed from
     * the document.
     * <br>
     * However, note that - even this may <b>look</b> harmless - the <i>old</i> metadata
     * information <u>will be lost</u>. <b>If</b> you want to keep them, you need to read
     * the data <b>before</b> calling this method.
     * <br>
     *
     * @see #getMetadata()
     */
    public final void discardUnnecessaryMetadata() {
        GPXMetadata metaData = getMetadata();
        if (metaData != null) {
            if (!metaData.isNecessary()) {
                getElement().removeChild(metaData.getElement());
                // metadataLoaded stays true, so getMetadata() now returns null without looking at
                // the DOM again.
                metadata = null;                          // reset reference
            }
        }
    }

    //^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    //                                                                      M I S C . . .


    /**
     * Header comment included in this GPX document
     */
    public final String getHeaderComment() {
        return (headerComment == null ? null : headerComment.getData());
    }

    /**
     * Footer comment included in this GPX document
     */
    public final String getFooterComment() {
        return (footerComment == null ? null : footerComment.getData());
    }
    
    /**
     * Set or reset header comment <br>
     * @param pComment  new comment text or <code>null</code> to reset
     */
    public final void setHeaderComment(String pComment) {
        if (pComment != null) {
    		if (headerComment == null) {
                headerComment = document.createComment(pComment);
    			document.insertBefore(headerComment, rootElement);
    		} else {
    			headerComment.setData(pComment);
    		}
    	} else {
            // Loops so that every comment before the root is removed, not just the nearest one.
            // findComment returns the one farthest from the root.
            while (headerComment != null) {
                document.removeChild(headerComment);
                headerComment = findComment(true);
            }
    	}
    }
    
    /**
     * Set or reset footer comment (located at end of file) <br>
     * @param pComment  new comment text or <code>null</code> to reset
     */
    public final void setFooterComment(String pComment) {
        if (pComment != null) {
    		if (footerComment == null) {
                footerComment = document.createComment(pComment);
    			document.appendChild(footerComment);
    		} else {
    			footerComment.setData(pComment);
    		}
    	} else {
            // Removes every comment after the root, one at a time, until none remain.
            while (footerComment != null) {
                document.removeChild(footerComment);
                footerComment = findComment(false);
            }
    	}
    }
    
    private Comment findComment(boolean pBefore) {
        Comment result = null;
        // Walks away from the root and keeps the last comment it meets. That is the comment
        // farthest from the root, for example the first comment in the file for pBefore.
        Node sibling = (pBefore ? rootElement.getPreviousSibling() : rootElement.getNextSibling());
        while (sibling != null) {
            if (sibling instanceof Comment)
                result = (Comment)sibling;
    		sibling = (pBefore ? sibling.getPreviousSibling() : sibling.getNextSibling());
        }
        return result;
    }
    
    /**
     * Replace existing 'leading' and 'trailing' comment (if existing too) or add new comments,
     * if not existing. Format comments compatible with BriroDor
     * <p>
     * @param pInfoText     info text to be formatted as a comment
     *
     *                      If null, existing comments are removed
     */
    public final void setBZComments(String pInfoText) {
        if (pInfoText != null) {
            // set comment information
            String type = "GPX GPS data exchange format";
            String xmlHeader = XmlTool.getXmlFileHeader(System.getProperty("user.name"), pInfoText, type, "gpx.xsd", version.toString());
            String xmlFooter = XmlTool.getEOFComment();

            Comment comment;            
            // check existing comments
            if (headerComment != null) {
                // A header that already carries this type text is taken to be a BriroDor header
                // and is replaced in place. Any other header is kept, and the new one is inserted
                // before it.
                if (headerComment.getData().contains(type))
                    headerComment.setData(xmlHeader);
                else {
                    comment = document.createComment(xmlHeader);
                    document.insertBefore(comment, headerComment);
                    headerComment = comment;
                }
            } else
                setHeaderComment(xmlHeader);


            if (footerComment != null) {
                // A footer that differs is kept, and the end-of-file comment is appended after it.
                if (!footerComment.getData().equals(xmlFooter)) {
                    comment = document.createComment(xmlFooter);
                    document.appendChild(comment);
                    footerComment = comment;
                }
            } else
                setFooterComment(xmlFooter);
        } else {
            // reset existing comments
            setHeaderComment(null);
            setFooterComment(null);
        }
    }
    
    /**
     * Saves XML data to given stream using framework serializer
     *
     * @param pXmlSerializer    util to serialize XML document
     * @param pOutStream        stream to output XML data
     * @throws IOException      if an error occurs during serialization
     */
    final void serialize(XmlSerializer pXmlSerializer, OutputStream pOutStream) throws IOException {
    	// Normalizing first merges adjacent text nodes, so the whitespace pass below sees whole
    	// text runs.
    	document.normalizeDocument();
    	XmlTool.removeIgnorableWhitespace(rootElement);
        pXmlSerializer.serialize(document, pOutStream);
    }
    

    // ++ metadata methods for operating with info which is different for GPX 1.0 and 1.1

    /**
     * Get name item from metadata or GPX document element - according to GPX version
     * <br>
     * @see #setName(String)
     * @see #getDescription()
     * @see #setDescription(String)
     */
    public final String getName() {
        if (name == null) {
    		// GPX 1.0 keeps the name directly under the root, while 1.1 keeps it inside
    		// <metadata>.
    		if (version==GPXVersion.VERSION_1_0)
    			name = getChildText("name");			// V1.0
    		else {
	    		GPXMetadata md = getMetadata();			// V1.1
	    		name = (md == null ? null : md.getName());
    		}
    	}
        return name;
    }
    
    /**
     * Set name item in metadata or GPX document element - according to GPX version
     * <br>
     * @see #getName()
     * @see #getDescription()
     * @see #setDescription(String)
     */
    public final void setName(String pName) {
    	if (version==GPXVersion.VERSION_1_0)					// V1.0
    		name = setChildText("name", pName, GPXFormat.NAME);
    	else {													// V1.1
    		// Metadata is created only for a non-null name. Clearing a name that was never set
    		// does not add an empty <metadata>.
    		GPXMetadata md = getMetadata(pName != null);
	    	if (md != null) {
	    		md.setName(pName);
	    		// The cache is updated only when the metadata was really written.
	    		name = pName;
	    	}
    	}
    }

    /**
     * Get description item from metadata or GPX document element - according to GPX version
     * <br>
     * @see #setDescription(String)
     * @see #getName()
     * @see #setName(String)
     */
    public final String getDescription() {
        if (description == null) {
    		if (version==GPXVersion.VERSION_1_0)
    			description = getChildText("desc");		// V1.0
    		else {
	    		GPXMetadata md = getMetadata();			// V1.1
	    		description = (md == null ? null : md.getDescription());
    		}
    	}
        return description;
    }
    
    /**
     * Set description item in metadata or GPX document element - according to GPX version
     * <br>
     * @see #getDescription()
     * @see #getName()
     * @see #setName(String)
     */
    public final void setDescription(String pDescription) {
    	if (version==GPXVersion.VERSION_1_0)						// V1.0
    		description = setChildText("desc", pDescription, GPXFormat.DESC);
    	else {														// V1.1
    		// Metadata is created only for a non-null description. Clearing a description that was
    		// never set does not add an empty <metadata>.
    		GPXMetadata md = getMetadata(pDescription != null);
	    	if (md != null) {
	    		md.setDescription(pDescription);
	    		description = pDescription;
	    	}
    	}
    }

}
