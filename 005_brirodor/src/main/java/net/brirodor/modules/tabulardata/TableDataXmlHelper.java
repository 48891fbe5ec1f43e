package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.xml.XmlSchemaTool;
import net.brirodor.util.xml.XmlSerializer;
import net.brirodor.util.xml.XmlTool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class TableDataXmlHelper<T> {
    /**
     * Constructor
     *
     */
    protected TableDataXmlHelper()
    {
        
    }

    /**
     * Sets the default style as specified.
     *
     * @param pDefaultStyle the style to use as the default style.
     */
    protected TableDataXmlHelper(final TableStyleInfo pDefaultStyle)
    {
        defaultStyle = pDefaultStyle;
    }

    /**
     * Retrieves the default style.
     *
     * @return the default style for the table data
     */
    public final TableStyleInfo getDefaultStyle() {
        return defaultStyle;
    }

    /**
     * Sets the default style as specified.
     *
     * @param pDefaultStyle the style to use as the default style.
     */
    public final void setDefaultStyle(final TableStyleInfo pDefaultStyle)
    {
        defaultStyle = pDefaultStyle;
    }

    /**
     * Obtains whether all attributes will be written
     *
     * @return whether all attributes will be written
     */
    public final boolean isForceWriteAttributes()
    {
        return forceWriteAttributes;
    }

    /**
     * Sets whether all attributes will be written
     *
     * @param pOverwriteAll force to write all attributes
     */
    public final void setForceWriteAttributes(final boolean pOverwriteAll)
    {
        forceWriteAttributes = pOverwriteAll;
    }

    /**
     * Returns the (lazily created) serializer. Usefully to obtain the serializer and fill in the fields before
     * serializing/saving the first time.
     *
     * @return the current serializer
     */
    public final XmlSerializer getSerializer()
    {
        if (serializer == null)
        {
            serializer = new XmlSerializer(false);
            serializer.setEncoding("UTF-8");
            serializer.setOmitXMLDeclaration(false);
            serializer.setIndent(2);
        }

        return serializer;
    }

    /**
     * Parses the table data document from the given input stream.
     *
     * @param pDefinitionXml the stream to read from
     *
     * @return the read document
     *
     * @throws IOException if an input error occurs
     * @throws SAXException if the XML does not match the scheme
     */
    public final Document parse(final InputStream pDefinitionXml)
            throws IOException, SAXException
    {
        ArgumentTool.nonNullArgument(pDefinitionXml, "pDefinitionXml");
        return XmlSchemaTool.parseValidated(TableDataXml.getSchema(), pDefinitionXml, true);
    }

    /**
     * Parses the table data document from the given reader.
     *
     * @param pDefinitionXml the reader to read from
     *
     * @return the read document
     *
     * @throws IOException if an input error occurs
     * @throws SAXException if the XML does not match the scheme
     */
    public final Document parse(final Reader pDefinitionXml)
            throws IOException, SAXException
    {
        ArgumentTool.nonNullArgument(pDefinitionXml, "pDefinitionXml");
        return XmlSchemaTool.parseValidated(TableDataXml.getSchema(), pDefinitionXml, true);
    }

    /**
     * Parses the table data document from the given input stream and returns the generated table data.
     *
     * @param pDefinitionXml the stream to read from
     *
     * @return the generated table data
     *
     * @throws IOException if an input error occurs
     * @throws SAXException if the XML does not match the scheme
     */
    public final TableData<T> load(final InputStream pDefinitionXml)
            throws IOException, SAXException
    {
        return (load(parse(pDefinitionXml)));
    }

    /**
     * Parses the table data document from the given reader and returns the generated table data.
     *
     * @param pDefinitionXml the reader to read from
     *
     * @return the generated table data
     *
     * @throws IOException if an input error occurs
     * @throws SAXException if the XML does not match the scheme
     */
    public final TableData<T> load(final Reader pDefinitionXml)
            throws IOException, SAXException
    {
        return (load(parse(pDefinitionXml)));
    }

    /**
     * Generates the table data from the given input document.
     *
     * @param pTableDoc the document containing the table data
     *
     * @return the generated table data.
     *
     * @throws IOException if an input error occurs
     */
    public final TableData<T> load(final Document pTableDoc)
            throws IOException
    {
            TableData<T> result = createData();

            // Only the first "body" element anywhere below the root is read; any further ones are
            // ignored. If there is none, item(0) is null and readStyle fails on it.
            Element bodyElement = (Element) pTableDoc.getDocumentElement().getElementsByTagName("body").item(0);
            // Body attributes set the style of the whole data set. Each sheet, column, row and
            // cell then reads its own attributes into its own style.
            readStyle(bodyElement, result.getStyle());
            String activeSheetName = getStringAttribute(bodyElement, "active-sheet");

            Element tableElem = XmlTool.getFirstChildElement(bodyElement, "table");
            while (tableElem != null)
            {
                // Each "table" element becomes one sheet, in document order, named by its "id"
                // attribute. A missing "id" passes null as the name.
                TableSheet sheet = result.addSheet(getStringAttribute(tableElem, "id"));
                readStyle(tableElem, sheet.getStyle());
                {
                    Boolean showGrid = getBooleanAttribute(tableElem, "show-grid");
                    // A missing "show-grid" means the grid is shown. Since Boolean.valueOf treats
                    // anything but "true" (ignoring case) as false, "yes" or "1" hides the grid.
                    sheet.setShowGrid((showGrid == null) || showGrid.booleanValue()); // default.: yes, show grid lines
                }
                {
                    Integer width = getIntegerAttribute(tableElem, "column-width");
                    // Without the attribute the sheet keeps whatever default width it already has.
                    // The value read back below is that effective width.
                    if (width != null)
                        sheet.setDefaultColumnWidth(width);
                }
                int defaultColumnWidth = sheet.getDefaultColumnWidth();
                {
                    Integer height = getIntegerAttribute(tableElem, "row-height");
                    if (height != null)
                        sheet.setDefaultRowHeight(height);
                }
                int defaultRowHeight = sheet.getDefaultRowHeight();
                // One style object is reused for every colgroup and reset before each, so a group
                // never inherits settings from the group before it.
                TableStyleImpl columnGroupStyle = new TableStyleImpl();
                Element columnGroupElem = XmlTool.getFirstChildElement(tableElem, "colgroup");
                while (columnGroupElem != null)
                {
                    columnGroupStyle.reset();
                    readStyle(columnGroupElem, columnGroupStyle);
                    Element columnElem = XmlTool.getFirstChildElement(columnGroupElem, "col");
                    while (columnElem != null)
                    {
                        TableColumn column = sheet.addColumn();
                        readStyle(columnElem, column.getStyle());
                        // Inheritance runs after the column's own attributes are read, so the
                        // group style can only supply what the column leaves open.
                        column.getStyle().inheritFrom(columnGroupStyle);
                        {
                            Integer width = getIntegerAttribute(columnElem, "width");
                            if (width != null)
                                column.setWidth(width);
                        }
                        columnElem = XmlTool.getNextSiblingElementWithSameName(columnElem);
                    }
                    columnGroupElem = XmlTool.getNextSiblingElementWithSameName(columnGroupElem);
                }
                // The row index counts only "tr" elements. It must stay in step with
                // sheet.addRow() so getCell addresses the row just added.
                int rowIndex = 0;
                Element rowElem = XmlTool.getFirstChildElement(tableElem, "tr");
                while (rowElem != null)
                {
                    TableRow row = sheet.addRow();
                    readStyle(rowElem, row.getStyle());
                    {
                        Integer height = getIntegerAttribute(rowElem, "height");
                        if (height != null)
                            row.setHeight(height);
                    }
                    int columnIndex = 0;
                    // All child elements are walked, not only those with one name, because "td"
                    // and "th" may be mixed in a row. Other element names are skipped and take up
                    // no column.
                    Element cellElem = XmlTool.getFirstChildElement(rowElem);
                    while (cellElem != null)
                    {
                        String tagName = cellElem.getTagName();
                        if ("td".equals(tagName) || "th".equals(tagName))
                        {
                            // A row with more cells than declared columns grows the sheet. For
                            // example, no colgroup and a row of 3 cells adds columns 0 to 2 here.
                            if (columnIndex >= sheet.getColumnCount())
                                sheet.addColumn();
                            TableCell cell = sheet.getCell(rowIndex, columnIndex++);
                            readStyle(cellElem, cell.getStyle());
                            cell.setValue(loadCellValue(cellElem));
                        }
                        cellElem = XmlTool.getNextSiblingElement(cellElem);
                    }

                    rowIndex++;
                    rowElem = XmlTool.getNextSiblingElementWithSameName(rowElem);
                }
                tableElem = XmlTool.getNextSiblingElementWithSameName(tableElem);
            }
            // The active sheet is only switched when the named sheet was actually loaded. An
            // unknown name is silently ignored.
            if ((activeSheetName != null) && result.containsSheetWithName(activeSheetName))
                result.setSheetActive(activeSheetName);

        return result;
    }

    /**
     * Saves the given table data into the provided output stream.
     *
     * @param pTableData the data to be written
     * @param pDestination the target stream
     * @param pComment an optional comment describing the origin of the document
     *
     * @throws IOException if some error occured during processing, or when the stream cannot be written
     */
    public final void save(final TableData<T> pTableData, final OutputStream pDestination, final String pComment)
            throws IOException
    {
        Document doc = save(pTableData, pComment);
        getSerializer().serialize(doc, pDestination);
    }

    /**
     * Saves the given table data into the provided writer.
     *
     * @param pTableData the data to be written
     * @param pDestination the target writer
     * @param pComment an optional comment describing the origin of the document
     *
     * @throws IOException if some error occured during processing, or when the writer cannot be written
     */
    public final void save(final TableData<T> pTableData, final Writer pDestination, final String pComment)
            throws IOException
    {
        Document doc = save(pTableData, pComment);

        // Reusing a caller's PrintWriter avoids double wrapping. The flush pushes the output
        // through in either case, but the writer is never closed here.
        PrintWriter pr = pDestination instanceof PrintWriter ?
                (PrintWriter)pDestination : new PrintWriter(pDestination);
        getSerializer().serialize(doc, pr);
        pr.flush();
        if (pr.checkError())
            throw new IOException("error while writing the table data");
    }

    /**
     * Generates a document with the contents of the given table data.
     *
     * @param pTableData the data to be written
     * @param pComment an optional comment describing the origin of the document
     *
     * @return the generated document
     */
    public final Document save(final TableData<T> pTableData, final String pComment)
    {
        Document result = XmlSchemaTool.newDocument(TableDataXml.getSchema());

        Element html = result.createElement("html");
        result.appendChild(html);
        // The header and end-of-file comments are written only when a comment text is given. The
        // header goes before the root element, and the end comment goes after it.
        if (pComment != null)
        {
            result.insertBefore(
                    result.createComment(XmlTool.getXmlFileHeader(System.getProperty("user.name"), pComment,
                            "Tabular Data", "TableData.xsd", VersionInfo.INSTANCE.getVersion())), html);
            result.appendChild(result.createComment(XmlTool.getEOFComment()));
        }
        
        Element body = result.createElement("body");
        html.appendChild(body);
        writeStyle(body, pTableData.getStyle());

        TableSheet activeSheet = pTableData.getActiveSheet();
        if (activeSheet != null)
            setStringAttribute(body, "active-sheet", activeSheet.getName());

        for (TableSheet<T> sheet : pTableData.getSheets())
        {
            Element table = result.createElement("table");
            body.appendChild(table);
            writeStyle(table, sheet.getStyle());
            setStringAttribute(table, "id", sheet.getName());
            {
                boolean showGrid = sheet.isShowGrid();
                // Only a hidden grid is written, because load treats a missing attribute as a
                // shown grid. This keeps the output minimal without changing the meaning.
                if (!showGrid || forceWriteAttributes)
                    setBooleanAttribute(table, "show-grid", Boolean.valueOf(showGrid)); // default.: yes, show grid lines
            }

            int defaultColumnWidth = sheet.getDefaultColumnWidth();
            // A width of 80 and a height of 16 are left out of the output. When the attribute is
            // missing, load keeps the sheet's own default. A round trip only preserves these
            // values if a new sheet's defaults are 80 and 16.
            if ((defaultColumnWidth != 80) || forceWriteAttributes)
                setIntegerAttribute(table, "column-width", defaultColumnWidth);
            int defaultRowHeight = sheet.getDefaultRowHeight();
            if ((defaultRowHeight != 16) || forceWriteAttributes) // standard value
                setIntegerAttribute(table, "row-height", defaultRowHeight);

            int columnCount = sheet.getColumnCount();
            if (columnCount > 0)
            {
                // The colgroup is built in full but attached only if some column has its own style
                // or a width that differs from the table default. Otherwise the columns are
                // recreated on load from the cell count alone.
                boolean columnGroupRequired = forceWriteAttributes;
                Element columnGroup = result.createElement("colgroup");
                for (TableColumn column : sheet.getColumns())
                {
                    Element col = result.createElement("col");
                    columnGroup.appendChild(col);
                    writeStyle(col, column.getStyle());
                    columnGroupRequired |= !column.getStyle().isReset();

                    int width = column.getWidth();
                    // Column widths are compared with the sheet default, not with 80. A column
                    // equal to the default is written without a width and gets the default back on
                    // load.
                    if ((width != defaultColumnWidth) || forceWriteAttributes)
                    {
                        setIntegerAttribute(col, "width", width);
                        columnGroupRequired = true;
                    }
                }
                if (columnGroupRequired)
                    table.appendChild(columnGroup);
            }

            int rowIndex = 0;
            for (TableRow row : sheet.getRows())
            {
                // Every row is written, even one with no style and no cells, so row indices stay
                // aligned on load.
                Element tr = result.createElement("tr");
                table.appendChild(tr);
                writeStyle(tr, row.getStyle());

                int height = row.getHeight();
                if ((height != defaultRowHeight) || forceWriteAttributes)
                    setIntegerAttribute(tr, "height", height);

                for (TableCell<T> cell : sheet.getRowCells(rowIndex))
                {
                    // Every cell is written as "td"; load accepts "td" and "th" alike.
                    Element td = result.createElement("td");
                    tr.appendChild(td);
                    writeStyle(td, cell.getStyle());
                    saveCellValue(td, cell.getValue());
                }

                rowIndex++;
            }
        }
        return result;
    }

    /**
     * Reads the value of the cell from the node representing the cell.
     *
     *
     * @param pCellElement the xml element for the cell
     *
     * @return the value of the cell as read from the node
     *
     * @throws IOException if some error occured
     */
    protected abstract T loadCellValue(Element pCellElement)
            throws IOException;

    /**
     * Writes the given cell value into the provided cellElement. The implementation of this method
     * should do as much as reasonable from within the following set of elements:
     * <p>
     * <ul>
     * <li>text member.: the textual info of the cell
     * <li>text type.: for representing the type of information given in this cell
     * <li>float member.: the numeric value of the cell
     * <li>currency type.: for currency information
     * <li>currency member.: the numeric currency value of the cell
     * <li>date member.: the date fragment of the value
     * <li>time member.: the time fragment of the value
     * </ul>
     *
     * the rest of any additional information shall go into the 'data' sub-member (for this, having
     * subclass-implementations could be helpful) of the xml
     *
     * @param pCellElement the xml element to write to
     * @param pValue the value to write to the element
     */
    protected abstract void saveCellValue(Element pCellElement, T pValue);

    /**
     * Each attribute is read into the target, including absent ones as null. A style with a null
     * value is assumed to fall back to inheritance, so the target is overwritten in full.
     */
    private void readStyle(final Element pElement, final TableStyle pTarget)
    {
        pTarget.setContentIsMarkup(getBooleanAttribute(pElement, "markup"));
        pTarget.setFontName(getStringAttribute(pElement, "font"));
        pTarget.setFontIsBold(getBooleanAttribute(pElement, "bold"));
        pTarget.setFontIsItalic(getBooleanAttribute(pElement, "italic"));
        pTarget.setFontSize(getIntegerAttribute(pElement, "textsize"));
        pTarget.setHorizontalAlignment(getEnumAttribute(HorizontalAlignment.class, pElement, "align"));
        pTarget.setVerticalAlignment(getEnumAttribute(VerticalAlignment.class, pElement, "valign"));
        pTarget.setForegroundColor(getColorAttribute(pElement, "color"));
        pTarget.setBackgroundColor(getColorAttribute(pElement, "bgcolor"));
        pTarget.setBorderColor(getColorAttribute(pElement, "border-color"));

        TableCellFrame frame = getCellFrameAttribute(pElement, "frame");
        Integer thickness = getIntegerAttribute(pElement, "border");

        // If "border" is given, it is the width of every side the frame allows, and a per-side
        // attribute overrides it for that side. For example, border="2" with border-left="5" and
        // no frame gives left 5 and the other three sides 2. Sides the frame excludes are forced
        // to 0.
        if (thickness != null)
        {
            if ((frame == null) || frame.isLeft())
                pTarget.setBorderWidthLeft(getIntegerAttribute(pElement, "border-left", thickness));
            else
                pTarget.setBorderWidthLeft(0);

            if ((frame == null) || frame.isRight())
                pTarget.setBorderWidthRight(getIntegerAttribute(pElement, "border-right", thickness));
            else
                pTarget.setBorderWidthRight(0);

            if ((frame == null) || frame.isAbove())
                pTarget.setBorderWidthTop(getIntegerAttribute(pElement, "border-top", thickness));
            else
                pTarget.setBorderWidthTop(0);

            if ((frame == null) || frame.isBelow())
                pTarget.setBorderWidthBottom(getIntegerAttribute(pElement, "border-bottom", thickness));
            else
                pTarget.setBorderWidthBottom(0);
        }
        else if (frame != null)
        {
            // A frame without "border" only zeroes the excluded sides and leaves the included ones
            // unset.
            if (!frame.isLeft())
                pTarget.setBorderWidthLeft(0);
            if (!frame.isRight())
                pTarget.setBorderWidthRight(0);
            if (!frame.isAbove())
                pTarget.setBorderWidthTop(0);
            if (!frame.isBelow())
                pTarget.setBorderWidthBottom(0);
        }
        else
        {
            // Without "border" and "frame", only the explicit per-side widths are applied; the
            // rest stay null.
            pTarget.setBorderWidthLeft(getIntegerAttribute(pElement, "border-left"));
            pTarget.setBorderWidthRight(getIntegerAttribute(pElement, "border-right"));
            pTarget.setBorderWidthTop(getIntegerAttribute(pElement, "border-top"));
            pTarget.setBorderWidthBottom(getIntegerAttribute(pElement, "border-bottom"));
        }

        // Padding has no frame. "cellpadding" is the fallback for each side, and each "padding-*"
        // attribute overrides it for its side.
        thickness = getIntegerAttribute(pElement, "cellpadding");
        pTarget.setPaddingWidthLeft(getIntegerAttribute(pElement, "padding-left", thickness));
        pTarget.setPaddingWidthRight(getIntegerAttribute(pElement, "padding-right", thickness));
        pTarget.setPaddingWidthTop(getIntegerAttribute(pElement, "padding-top", thickness));
        pTarget.setPaddingWidthBottom(getIntegerAttribute(pElement, "padding-bottom", thickness));
    }

    private void writeStyle(final Element pElement, final TableStyle pStyle)
    {
        // Without forced writing, only values set on this style itself are written. Inherited
        // values are left out so that load rebuilds them through inheritance.
        if (forceWriteAttributes || pStyle.hasOwnContentIsMarkup())
            setBooleanAttribute(pElement, "markup", pStyle.getContentIsMarkup());
        if (forceWriteAttributes || pStyle.hasOwnFontName())
            setStringAttribute(pElement, "font", pStyle.getFontName());
        if (forceWriteAttributes || pStyle.hasOwnFontIsBold())
            setBooleanAttribute(pElement, "bold", pStyle.getFontIsBold());
        if (forceWriteAttributes || pStyle.hasOwnFontIsItalic())
            setBooleanAttribute(pElement, "italic", pStyle.getFontIsItalic());
        if (forceWriteAttributes || pStyle.hasOwnFontSize())
            setIntegerAttribute(pElement, "textsize", pStyle.getFontSize());
        if (forceWriteAttributes || pStyle.hasOwnHorizontalAlignment())
            setEnumAttribute(HorizontalAlignment.class, pElement, "align", pStyle.getHorizontalAlignment());
        if (forceWriteAttributes || pStyle.hasOwnVerticalAlignment())
            setEnumAttribute(VerticalAlignment.class, pElement, "valign", pStyle.getVerticalAlignment());
        if (forceWriteAttributes || pStyle.hasOwnForegroundColor())
            setColorAttribute(pElement, "color", pStyle.getForegroundColor());
        if (forceWriteAttributes || pStyle.hasOwnBackgroundColor())
            setColorAttribute(pElement, "bgcolor", pStyle.getBackgroundColor());
        if (forceWriteAttributes || pStyle.hasOwnBorderColor())
            setColorAttribute(pElement, "border-color", pStyle.getBorderColor());

        // writing frame is not required, we will write it as part of the border widths
        if (forceWriteAttributes)
        {
            TableCellFrame frame = pStyle.getBorderFrame();
            setCellFrameAttribute(pElement, "frame", frame);
        }

        Integer borderLeft = ((forceWriteAttributes || pStyle.hasOwnBorderWidthLeft()) ? pStyle.getBorderWidthLeft() : null),
                borderRight = ((forceWriteAttributes || pStyle.hasOwnBorderWidthRight()) ? pStyle.getBorderWidthRight() : null),
                borderTop = ((forceWriteAttributes || pStyle.hasOwnBorderWidthTop()) ? pStyle.getBorderWidthTop() : null),
                borderBottom = ((forceWriteAttributes || pStyle.hasOwnBorderWidthBottom()) ? pStyle.getBorderWidthBottom() : null);

        if (((borderLeft != null) || (borderRight != null) || (borderTop != null) || (borderBottom != null)))
        {
            // Equal sides collapse into one "border" attribute. For example, 3,3,3,3 gives
            // border="3", while 1,2,null,null gives border-left="1" and border-right="2". Four
            // nulls never reach here, because the enclosing check requires at least one value.
            if (allEqual(borderLeft, borderRight, borderTop, borderBottom))
            {
                setIntegerAttribute(pElement, "border", borderLeft);
            }
            else
            {
                if (borderLeft != null)
                    setIntegerAttribute(pElement, "border-left", borderLeft);
                if (borderRight != null)
                    setIntegerAttribute(pElement, "border-right", borderRight);
                if (borderTop != null)
                    setIntegerAttribute(pElement, "border-top", borderTop);
                if (borderBottom != null)
                    setIntegerAttribute(pElement, "border-bottom", borderBottom);

                // also write the overall "border" attribute as the maximum of the side widths
                if (forceWriteAttributes)
                    setIntegerAttribute(pElement, "border",
                            maxOf(borderLeft, borderRight, borderTop, borderBottom));
            }
        }

        Integer paddingLeft = ((forceWriteAttributes || pStyle.hasOwnPaddingWidthLeft()) ? pStyle.getPaddingWidthLeft() : null),
                paddingRight = ((forceWriteAttributes || pStyle.hasOwnPaddingWidthRight()) ? pStyle.getPaddingWidthRight() : null),
                paddingTop = ((forceWriteAttributes || pStyle.hasOwnPaddingWidthTop()) ? pStyle.getPaddingWidthTop() : null),
                paddingBottom = ((forceWriteAttributes || pStyle.hasOwnPaddingWidthBottom()) ? pStyle.getPaddingWidthBottom() : null);

        if (((paddingLeft != null) || (paddingRight != null) || (paddingTop != null) || (paddingBottom != null)))
        {
            // The same rules as for borders apply. Equal sides become "cellpadding", and mixed
            // sides become per-side attributes, with the maximum added only in forced mode.
            if (allEqual(paddingLeft, paddingRight, paddingTop, paddingBottom))
            {
                setIntegerAttribute(pElement, "cellpadding", paddingLeft);
            }
            else
            {
                if (paddingLeft != null)
                    setIntegerAttribute(pElement, "padding-left", paddingLeft);
                if (paddingRight != null)
                    setIntegerAttribute(pElement, "padding-right", paddingRight);
                if (paddingTop != null)
                    setIntegerAttribute(pElement, "padding-top", paddingTop);
                if (paddingBottom != null)
                    setIntegerAttribute(pElement, "padding-bottom", paddingBottom);

                // also write the overall "cellpadding" attribute as the maximum of the side widths
                if (forceWriteAttributes)
                    setIntegerAttribute(pElement, "cellpadding",
                            maxOf(paddingLeft, paddingRight, paddingTop, paddingBottom));
            }
        }
    }

    /**
     * Nulls count as equal to each other and unequal to any number. An empty or null array counts
     * as all equal.
     */
    private boolean allEqual(final Integer ... pValues)
    {
        if (pValues != null && pValues.length > 0)
        {
            Integer first = pValues[0];

            // there is no need to check the equality of first to first
            for (int i = 1, len = pValues.length; i < len; i++)
            {
                Integer other = pValues[i];

                // The reference test covers both null and the same cached Integer instance.
                // Otherwise equals compares the values.
                if ((first != other) && ((first == null) || (other == null) || !first.equals(other)))
                    return false;
            }
        }

        return true;
    }

    /**
     * Returns the largest of the non-null values, or null if all are null.
     */
    private static Integer maxOf(final Integer ... pValues)
    {
        Integer result = null;
        for (Integer value : pValues)
            if ((value != null) && ((result == null) || (value.intValue() > result.intValue())))
                result = value;
        return result;
    }

// ---==> Private Members <==------------------------------------------------------------------------

    private TableStyleInfo defaultStyle;
    /**
     * Created on first use by getSerializer. Settings a caller changes on it afterwards stay in
     * effect for all later saves.
     */
    private XmlSerializer serializer;
    /**
     * When true, every style attribute is written even if it equals a default or is inherited.
     * This gives larger but self-contained output.
     */
    private boolean forceWriteAttributes;

// ---==> Private Helpers for Styling <==------------------------------------------------------------

    private static String getStringAttribute(final Element pElement, final String pAttrName)
    {
        // An absent attribute yields null, unlike Element.getAttribute, which returns an empty
        // string. Callers rely on null to mean "not set".
        if (pElement.hasAttribute(pAttrName))
            return pElement.getAttribute(pAttrName);
        else
            return null;
    }

    private static void setStringAttribute(final Element pElement, final String pAttrName, final String pValue)
    {
        if (pValue != null)
            pElement.setAttribute(pAttrName, pValue);
    }

    private static Boolean getBooleanAttribute(final Element pElement, final String pAttrName)
    {
        if (pElement.hasAttribute(pAttrName))
            return Boolean.valueOf(pElement.getAttribute(pAttrName));
        else
            return null;
    }

    private static void setBooleanAttribute(final Element pElement, final String pAttrName, final Boolean pValue)
    {
        if (pValue != null)
            pElement.setAttribute(pAttrName, pValue.toString());
    }

    private static Integer getIntegerAttribute(final Element pElement, final String pAttrName)
    {
        return getIntegerAttribute(pElement, pAttrName, null);
    }

    private static Integer getIntegerAttribute(final Element pElement, final String pAttrName, final Integer pDefault)
    {
        // A non-numeric value makes Integer.valueOf throw NumberFormatException, which aborts the
        // load.
        if (pElement.hasAttribute(pAttrName))
            return Integer.valueOf(pElement.getAttribute(pAttrName));
        else
            return pDefault;
    }

    private static void setIntegerAttribute(final Element pElement, final String pAttrName, final Integer pValue)
    {
        if (pValue != null)
            pElement.setAttribute(pAttrName, pValue.toString());
    }

    private static <E extends Enum<E>> E getEnumAttribute(final Class<E> pEnumType, final Element pElement, final String pAttrName)
    {
        if (pElement.hasAttribute(pAttrName))
            return EnumHelper.parseFromNameExact(pEnumType, pElement.getAttribute(pAttrName).toUpperCase());
        else
            return null;
    }

    private static <E extends Enum<E>> void setEnumAttribute(final Class<E> pEnumType, final Element pElement, final String pAttrName, final E pValue)
    {
        if (pValue != null)
            pElement.setAttribute(pAttrName, pValue.toString().toLowerCase());
    }

    private static TableCellFrame getCellFrameAttribute(final Element pElement, final String pAttrName)
    {
        if (pElement.hasAttribute(pAttrName))
        {
            String value = pElement.getAttribute(pAttrName);

            // The mapping must stay the exact inverse of setCellFrameAttribute. An unknown value
            // yields null, which readStyle treats as no frame.
            if ("above".equals(value))
                return TableCellFrame.ABOVE;
            else if ("below".equals(value))
                    return TableCellFrame.BELOW;
                else if ("lhs".equals(value))
                        return TableCellFrame.LEFT;
                    else if ("rhs".equals(value))
                            return TableCellFrame.RIGHT;
                        else if ("none".equals(value))
                                return TableCellFrame.NONE;
                            else if ("box".equals(value))
                                    return TableCellFrame.BOXED;
                                else if ("hsides".equals(value))
                                        return TableCellFrame.LINED;
                                    else if ("vsides".equals(value))
                                            return TableCellFrame.SIDED;
                                        else if ("notabove".equals(value))
                                                return TableCellFrame.NOT_ABOVE;
                                            else if ("notbelow".equals(value))
                                                    return TableCellFrame.NOT_BELOW;
                                                else if ("notleft".equals(value))
                                                        return TableCellFrame.NOT_LEFT;
                                                    else if ("notright".equals(value))
                                                            return TableCellFrame.NOT_RIGHT;
                                                        else if ("upperleft".equals(value))
                                                                return TableCellFrame.UPPER_LEFT;
                                                            else if ("upperright".equals(value))
                                                                    return TableCellFrame.UPPER_RIGHT;
                                                                else if ("lowerleft".equals(value))
                                                                        return TableCellFrame.LOWER_LEFT;
                                                                    else if ("lowerright".equals(value))
                                                                            return TableCellFrame.LOWER_RIGHT;
        }

        return null;
    }

    private static void setCellFrameAttribute(final Element pElement, final String pAttrName, final TableCellFrame pValue)
    {
        if (pValue != null)
            switch (pValue)
            {
                case ABOVE: {
                    pElement.setAttribute(pAttrName, "above");
                    break;
                }

                case BELOW: {
                    pElement.setAttribute(pAttrName, "below");
                    break;
                }

                case LEFT: {
                    pElement.setAttribute(pAttrName, "lhs");
                    break;
                }

                case RIGHT: {
                    pElement.setAttribute(pAttrName, "rhs");
                    break;
                }

                case NONE: {
                    pElement.setAttribute(pAttrName, "none");
                    break;
                }

                case BOXED: {
                    pElement.setAttribute(pAttrName, "box");
                    break;
                }

                case LINED: {
                    pElement.setAttribute(pAttrName, "hsides");
                    break;
                }

                case SIDED: {
                    pElement.setAttribute(pAttrName, "vsides");
                    break;
                }

                case NOT_ABOVE: {
                    pElement.setAttribute(pAttrName, "notabove");
                    break;
                }

                case NOT_BELOW: {
                    pElement.setAttribute(pAttrName, "notbelow");
                    break;
                }

                case NOT_LEFT: {
                    pElement.setAttribute(pAttrName, "notleft");
                    break;
                }

                case NOT_RIGHT: {
                    pElement.setAttribute(pAttrName, "notright");
                    break;
                }

                case UPPER_LEFT: {
                    pElement.setAttribute(pAttrName, "upperleft");
                    break;
                }

                case UPPER_RIGHT: {
                    pElement.setAttribute(pAttrName, "upperright");
                    break;
                }

                case LOWER_LEFT: {
                    pElement.setAttribute(pAttrName, "lowerleft");
                    break;
                }

                case LOWER_RIGHT: {
                    pElement.setAttribute(pAttrName, "lowerright");
                    break;
                }

                default:
                    // Reached only if TableCellFrame gains a constant that is not mapped above.
                    throw new IllegalStateException("unsupported case: " + pValue);
            }
    }

    private static Color getColorAttribute(final Element pElement, final String pAttrName)
    {
        if (pElement.hasAttribute(pAttrName))
            return ColorTool.parseColor(pElement.getAttribute(pAttrName), null);
        else
            return null;
    }

    private static void setColorAttribute(final Element pElement, final String pAttrName, final Color pColor)
    {
        if (pColor != null)
            pElement.setAttribute(pAttrName, ColorTool.encodeColor(pColor));
    }

    /**
     * Creates the table data
     * @return created table data
     */
    public TableData<T> createData() {
        // Overridable, so subclasses may supply their own TableData. The default passes the
        // configured default style, which may be null.
        return new TableDataImpl<>(defaultStyle);
    }
}
