/*
 * Round-trips a two-sheet table through TableDataXmlHelperString. Save writes XML to memory, and
 * load parses that text back and checks it against the schema. The loaded values, sizes, styles,
 * grid flags and active sheet are compared with what was set. Two malformed documents, one with a
 * non-numeric width and one that is not well-formed, must make load throw SAXException.
 */
package net.brirodor.modules.tabulardata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Table XML: what save writes validates against TableData.xsd and loads back the same; documents
 * outside the schema are refused.
 */
public class TableDataXmlHelperTest
{
   /**
    * Decodes as UTF-8, the encoding the XML declaration checked below names.
    */
   private static String save(TableData<String> pData) throws Exception
   {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      new TableDataXmlHelperString().save(pData, out, "test.xml");
      return out.toString(StandardCharsets.UTF_8);
   }

   @Test
   public void roundTripKeepsSheetsValuesSizesAndStyles() throws Exception
   {
      final TableDataImpl<String> data = new TableDataImpl<String>();
      final TableSheet<String> first = data.addSheet("Fruit list");
      first.addColumn();
      first.addColumn();
      first.addRow();
      first.addRow();
      first.getCell(0, 0).setValue("Apple");
      // XML special characters here, and a newline two lines further down, must survive escaping
      // on save and parsing on load.
      first.getCell(0, 1).setValue("a < b & \"c\"");
      first.getCell(1, 1).setValue("two\nlines");
      first.getColumn(1).setWidth(150);
      first.getRow(1).setHeight(40);
      // One style is set on a whole column and another on a single cell, so both levels of styling
      // are stored.
      first.getColumn(0).getStyle().setFontIsBold(Boolean.TRUE);
      first.getCell(1, 0).getStyle().setHorizontalAlignment(HorizontalAlignment.RIGHT);
      final TableSheet<String> second = data.addSheet("Second");
      second.setShowGrid(false);
      second.setDefaultColumnWidth(60);
      second.addColumn("x");
      second.addRow("y");
      // The active sheet is not the first one, so load has to restore it instead of falling back
      // to a default.
      data.setSheetActive("Second");

      final String xml = save(data);
      // the plain load validates against TableData.xsd
      final TableData<String> back = new TableDataXmlHelperString().load(new StringReader(xml));

      assertEquals(2, back.getSheetCount());
      assertEquals("Second", back.getActiveSheet().getName());
      final TableSheet<String> sheet = back.getSheet("Fruit list");
      assertEquals(2, sheet.getRowCount());
      assertEquals(2, sheet.getColumnCount());
      assertEquals("Apple", sheet.getCell(0, 0).getValue());
      assertEquals("a < b & \"c\"", sheet.getCell(0, 1).getValue());
      assertEquals("two\nlines", sheet.getCell(1, 1).getValue());
      // A cell that has only a style and no value reads back as the empty string.
      assertEquals("", sheet.getCell(1, 0).getValue());
      assertEquals(150, sheet.getColumn(1).getWidth());
      assertEquals(40, sheet.getRow(1).getHeight());
      assertEquals(Boolean.TRUE, sheet.getColumn(0).getStyle().getFontIsBold());
      assertEquals(HorizontalAlignment.RIGHT, sheet.getCell(1, 0).getStyle().getHorizontalAlignment());
      // The alignment set on another cell does not become an own value of this cell.
      assertFalse(sheet.getCell(0, 0).getStyle().hasOwnHorizontalAlignment());
      // The first sheet never had setShowGrid called, so it keeps the grid shown.
      assertTrue(sheet.isShowGrid());
      final TableSheet<String> other = back.getSheet("Second");
      assertFalse(other.isShowGrid());
      assertEquals(60, other.getDefaultColumnWidth());
      assertEquals("y", other.getCell(0, 0).getValue());
      // written as XML, also for the root named "html"
      assertTrue(xml, xml.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
      // The self-closing col element is well-formed XML. The second malformed document below uses
      // an unclosed col instead.
      assertTrue(xml, xml.contains("<col width=\"150\"/>"));
   }

   @Test
   public void documentOutsideTheSchemaIsRefused()
   {
      final TableDataXmlHelperString helper = new TableDataXmlHelperString();
      // width must be a number
      assertThrows(SAXException.class, () -> helper.load(new ByteArrayInputStream(
         "<html><body><table id=\"A\" column-width=\"wide\"/></body></html>".getBytes(StandardCharsets.UTF_8))));
      // not well-formed (HTML style end tags)
      assertThrows(SAXException.class, () -> helper.load(new StringReader(
         "<html><body><table id=\"A\"><colgroup><col width=\"5\"></colgroup></table></body></html>")));
   }
}
