/*
 * Converts string cell values to and from the child content of a table cell XML element, as the
 * String variant of TableDataXmlHelper. Loading serializes each child node of the cell with a
 * Transformer that is created on first use, then decodes, trims or maps empty content to null
 * depending on the flags. Saving appends either the nodes parsed from the value or one text node.
 * The four flags are plain fields read at each call, so they should be set before loading or
 * saving.
 */
package net.brirodor.modules.tabulardata;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import net.brirodor.util.Logger;
import net.brirodor.util.xml.XmlInstanceTool;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation to load/save string cell values, optionally as XML subtree.
 *
 */
public class TableDataXmlHelperString extends TableDataXmlHelper<String> {

	private static final Logger LOG = Logger.getLogger(TableDataXmlHelperString.class);

	/**
	 * When set, a cell with no child nodes loads as null, and so does content that is empty after
	 * decoding and trimming.
	 */
	private boolean loadEmptyTagsAsNullString;
	private boolean trimLoadedCellValues;
	/**
	 * When set, loaded content is returned as serialized markup without decoding, and saved values
	 * containing < or & are parsed into child nodes.
	 */
	private boolean treatCellValueAsXmlSubTree;
	/**
	 * When set, an empty string is saved as an element with no children instead of an empty text
	 * node.
	 */
	private boolean saveEmptyValueAsEmptyTag;

	/**
	 * Reused by every later load of this instance; it omits the XML declaration and adds no
	 * indentation, so the output holds only the children's own text.
	 */
	private Transformer transformer;

	public TableDataXmlHelperString() {
	}

	/**
	 * Creates a new XML helper with the specified style.
	 * 
	 * @param pStyle the table style info.
	 */
	public TableDataXmlHelperString(TableStyleInfo pStyle) {
		super(pStyle);
	}

	public final boolean isLoadEmptyTagsAsNullString() {
		return loadEmptyTagsAsNullString;
	}

	public final void setLoadEmptyTagsAsNullString(boolean loadEmptyTagsAsNullString) {
		this.loadEmptyTagsAsNullString = loadEmptyTagsAsNullString;
	}

	public final boolean isTrimLoadedCellValues() {
		return trimLoadedCellValues;
	}

	public final void setTrimLoadedCellValues(boolean trimLoadedCellValues) {
		this.trimLoadedCellValues = trimLoadedCellValues;
	}

	public final boolean isTreatCellValueAsXmlSubTree() {
		return treatCellValueAsXmlSubTree;
	}

	public final void setTreatCellValueAsXmlSubTree(boolean treatCellValueAsXmlSubTree) {
		this.treatCellValueAsXmlSubTree = treatCellValueAsXmlSubTree;
	}

	public final boolean isSaveEmptyValueAsEmptyTag() {
		return saveEmptyValueAsEmptyTag;
	}

	public final void setSaveEmptyValueAsEmptyTag(boolean saveEmptyValueAsEmptyTag) {
		this.saveEmptyValueAsEmptyTag = saveEmptyValueAsEmptyTag;
	}

	@Override
	protected String loadCellValue(Element pCellElement) throws IOException {
		try {
			NodeList ndlPotentialValueSubNodes = pCellElement.getChildNodes();
			int nCountNodes = ndlPotentialValueSubNodes.getLength();
			// Returning here also skips creating the transformer for cells that have no children.
			if (loadEmptyTagsAsNullString && nCountNodes == 0) {
				return null;
			}
			if (transformer == null) {
				transformer = TransformerFactory.newInstance().newTransformer();
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.setOutputProperty(OutputKeys.INDENT, "no");
			}
			StringWriter pswStringBuffer = new StringWriter();
			StreamResult sstreamResult = new StreamResult(pswStringBuffer);
			// All children write into the same StreamResult, so their serialized forms are joined
			// in document order: text a, an element, then text c give a, the element's markup,
			// then c.
			for (int i = 0; i < nCountNodes; i++) {
				Node ndNested = ndlPotentialValueSubNodes.item(i);
				transformer.transform(new DOMSource(ndNested), sstreamResult);
			}
			String sValue = pswStringBuffer.toString();
			// Without the subtree flag, the serialized text is passed through XmlTool.decode; with
			// it, the markup is returned as is.
			if (!treatCellValueAsXmlSubTree) {
				sValue = XmlTool.decode(sValue);
			}
			if (trimLoadedCellValues) {
				sValue = sValue.trim();
			}
			// This is checked after trimming, so whitespace-only content also becomes null when
			// both flags are set.
			if (loadEmptyTagsAsNullString && sValue.length() == 0) {
				sValue = null;
			}
			return sValue;
		} catch (TransformerException ex) {
			// Serialization failures reach callers as IOException, the checked exception this
			// method declares.
			throw new IOException("could not serialize cell element into a string", ex);
		}
	}

	@Override
	protected void saveCellValue(Element pCellElement, String pCellValue) {
		// Null adds no children, and loadCellValue reads that back as null only when
		// loadEmptyTagsAsNullString is set.
		if (pCellValue == null) {
			return;
		}
		if (saveEmptyValueAsEmptyTag && pCellValue.length() == 0) {
			return;
		}

		Document dom = pCellElement.getOwnerDocument();

		// drop the CR of CR/LF sequences
		String sValue = pCellValue.replaceAll("\r\n", "\n");
		// Stays false unless the subtree import succeeds, which leaves the text-node fallback
		// below to run.
		boolean bHasContent = false;

		// only try subtree approach if ampersand/less-than is present
		boolean bTryImportAsSubTree =
				treatCellValueAsXmlSubTree && (sValue.indexOf("<") >= 0 || sValue.indexOf("&") >= 0);
		if (bTryImportAsSubTree) {
			try {
				String sDummyTagName = "dummy";
				// A single root lets bare text or several top-level nodes parse as one document:
				// a<b/>c becomes <dummy>a<b/>c</dummy>.
				String sWrappedXmlDoc = "<" + sDummyTagName + ">" + sValue + "</" + sDummyTagName + ">";
				Document docSub = XmlInstanceTool.parse(new StringReader(sWrappedXmlDoc), true);
				Element elemDummy = docSub.getDocumentElement();
				NodeList ndlChildren = elemDummy.getChildNodes();
				int nAddNodes = ndlChildren.getLength();
				for (int i = 0; i < nAddNodes; i++) {
					Node ndAdd = ndlChildren.item(i);
					// Nodes parsed into docSub belong to another document and must be imported
					// into the cell's owner document before they can be appended.
					Node ndAddImported = dom.importNode(ndAdd, true);
					pCellElement.appendChild(ndAddImported);
				}
				bHasContent = true;
			} catch (Exception ex) {
				if (LOG.isInfoEnabled()) {
					LOG.info("error while importing cell value XML subtree", ex);
				}
			}
		}
		if (!bHasContent) {
			// The value, with CR/LF already reduced to LF, is stored as one text node.
			Node ndlText = dom.createTextNode(sValue);
			pCellElement.appendChild(ndlText);
		}
	}
}
