/*
 * Tests TableEditor directly, without a window or handler, on files written into a per-test
 * temporary folder. Each test starts a new DesktopApplication in its own home folder, and that
 * application's dialog-property registry supplies the CSV format the editor reads with. Tests
 * select cells through the editor's JTable before calling selection-based edits, such as adding,
 * removing, moving, sorting and transposing. They then read the resulting cell values back from
 * the active sheet model. Some checks use the package-visible fields mActiveSheet and mSheetTabs.
 * saveSettings writes the editor's format back into a registry, and the tests read that registry
 * to see what was written.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.GuiApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableDataXmlHelperString;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableSheetImpl;

/**
 * The table editor's jobs without a window: reading and writing CSV, tab-separated and table XML
 * files, row/column edits, sort, transpose, auto-fit, grid, sheets, encodings and settings.
 */
public class TableEditorTest
{
   /**
    * The byte order mark as a char; file writes it as UTF-8, which puts the bytes EF BB BF in
    * front.
    */
   private static final String BOM = "\uFEFF";

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * JUnit makes a new instance for each test, so this runs before startApplication redirects the
    * property.
    */
   private final String mUserHome = System.getProperty("user.home");
   private DialogPropertyRegistry mSettings;

   @Before
   public void startApplication() throws IOException
   {
      // The home folder is set before the application starts, and the settings are taken from that
      // new application.
      System.setProperty("user.home", mTemp.newFolder("home").getPath());
      new DesktopApplication();
      mSettings = GuiApplication.getGuiInstance().getDialogProperties();
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   private File file(String pName, String pText) throws IOException
   {
      // Files.write replaces any earlier content of the same name.
      final File file = new File(mTemp.getRoot(), pName);
      Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      return file;
   }

   private static String text(File pFile) throws IOException
   {
      return new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
   }

   private TableEditor open(File pFile) throws IOException
   {
      final TableEditor editor = new TableEditor(mSettings);
      editor.setFile(pFile, false);
      return editor;
   }

   private static String[][] values(TableEditor pEditor)
   {
      final TableSheet<String> sheet = pEditor.getActiveSheet();
      // Sized from the sheet's own counts, so an empty sheet gives an empty array.
      final String[][] result = new String[sheet.getRowCount()][sheet.getColumnCount()];
      for (int r = 0; r < result.length; r++)
      {
         for (int c = 0; c < result[r].length; c++)
         {
            result[r][c] = sheet.getCell(r, c).getValue();
         }
      }
      return result;
   }

   private static JTable table(TableEditor pEditor)
   {
      return pEditor.mActiveSheet.getTable();
   }

   private static void select(TableEditor pEditor, int pRow0, int pRow1, int pCol0, int pCol1)
   {
      final JTable table = table(pEditor);
      // Both intervals are inclusive, and setting both selects the rectangle they span.
      table.setRowSelectionInterval(pRow0, pRow1);
      table.setColumnSelectionInterval(pCol0, pCol1);
   }

   private static void selectColumn(TableEditor pEditor, int pColumn)
   {
      // Needs at least one row, because JTable rejects the row index -1.
      select(pEditor, 0, table(pEditor).getRowCount() - 1, pColumn, pColumn);
   }

   private static void selectRow(TableEditor pEditor, int pRow)
   {
      select(pEditor, pRow, pRow, 0, table(pEditor).getColumnCount() - 1);
   }

   @Test
   public void csvRoundTripKeepsFormatAndByteOrderMark() throws Exception
   {
      // With quoting only where needed, "Berlin, DE" is quoted because it holds the separator, and
      // the other fields stay bare.
      mSettings.setProperty("CSV.QuoteAll", TableEditor.class, "false");
      final File csv = file("t.csv", BOM + "name,city\r\nAnna,\"Berlin, DE\"\r\nZo\u00eb,K\u00f6ln\r\n");
      final TableEditor editor = open(csv);
      assertTrue(editor.isCSV());
      assertArrayEquals(new String[][] { { "name", "city" }, { "Anna", "Berlin, DE" }, { "Zo\u00eb", "K\u00f6ln" } },
         values(editor));
      assertFalse(editor.isModified());

      editor.getActiveSheet().getCell(2, 1).setValue("Bonn");
      editor.saveTo(csv);
      assertEquals(BOM + "name,city\r\nAnna,\"Berlin, DE\"\r\nZo\u00eb,Bonn\r\n", text(csv));

      // reload shows what was saved
      editor.setFile(csv, true);
      assertEquals("Bonn", values(editor)[2][1]);
      assertFalse(editor.isModified());
   }

   @Test
   public void tabFileIsReadAndWrittenTabSeparatedWithoutQuoting() throws Exception
   {
      // A tab file splits only on tabs and does no unquoting: the quotes stay as text and "c,d" is
      // a single cell.
      final File tab = file("t.tab", BOM + "a\t\"b\"\tc,d\r\n1\t2\t3\r\n");
      final TableEditor editor = open(tab);
      assertArrayEquals(new String[][] { { "a", "\"b\"", "c,d" }, { "1", "2", "3" } }, values(editor));
      editor.getActiveSheet().getCell(1, 1).setValue("x y");
      editor.saveTo(tab);
      // Saved without quoting, even for a value that contains a space.
      assertEquals(BOM + "a\t\"b\"\tc,d\r\n1\tx y\t3\r\n", text(tab));
   }

   @Test
   public void tabFileLeavesTheStoredCsvFormatAlone() throws Exception
   {
      // Saving the settings of a tab file must not store the tab as the CSV separator; the next
      // CSV file still splits on commas.
      open(file("t.tab", "a\tb\r\n")).saveSettings(mSettings);
      assertArrayEquals(new String[][] { { "a", "b" } }, values(open(file("t.csv", "a,b\r\n"))));
   }

   @Test
   public void csvFormatComesFromTheSettingsAndGoesBack() throws Exception
   {
      // The separator is stored with quotes around it and the quote character bare; saveSettings
      // writes both back in the same form.
      mSettings.setProperty("CSV.Separator", TableEditor.class, "';'");
      mSettings.setProperty("CSV.QuoteChar", TableEditor.class, "'");
      mSettings.setProperty("CSV.QuoteAll", TableEditor.class, "false");
      mSettings.setProperty("CSV.LineEnd", TableEditor.class, "LF");
      // The quoted cell keeps its semicolon, so each row has two cells.
      final File csv = file("s.csv", BOM + "a;'b;c'\n1;2\n");
      final TableEditor editor = open(csv);
      assertEquals("b;c", values(editor)[0][1]);
      assertEquals(2, values(editor)[1].length);
      editor.saveTo(csv);
      assertEquals(BOM + "a;'b;c'\n1;2\n", text(csv));

      // A separate registry file, so the test sees exactly what saveSettings writes.
      final DialogPropertyRegistry stored = new DialogPropertyRegistry(new File(mTemp.getRoot(), "d.properties"));
      editor.saveSettings(stored);
      assertEquals("';'", stored.getProperty("CSV.Separator", TableEditor.class, null));
      assertEquals("'", stored.getProperty("CSV.QuoteChar", TableEditor.class, null));
      assertEquals("false", stored.getProperty("CSV.QuoteAll", TableEditor.class, null));
      assertEquals("LF", stored.getProperty("CSV.LineEnd", TableEditor.class, null));
   }

   @Test
   public void rowsAndColumnsAreAddedRemovedAndMoved() throws Exception
   {
      final TableEditor editor = open(file("r.csv", "a,b\r\nc,d\r\n"));
      selectRow(editor, 1);
      // The row is inserted before the selected row 1 and is filled with empty strings.
      editor.addRow();
      assertArrayEquals(new String[][] { { "a", "b" }, { "", "" }, { "c", "d" } }, values(editor));
      assertTrue(editor.isModified());
      // the new row stays selected
      editor.removeSelectedRows();
      assertArrayEquals(new String[][] { { "a", "b" }, { "c", "d" } }, values(editor));

      selectRow(editor, 0);
      // The selection follows the moved row to index 1, so moving by -1 brings it back.
      editor.moveSelectedRow(+1);
      assertArrayEquals(new String[][] { { "c", "d" }, { "a", "b" } }, values(editor));
      editor.moveSelectedRow(-1);
      assertArrayEquals(new String[][] { { "a", "b" }, { "c", "d" } }, values(editor));

      selectColumn(editor, 1);
      // Inserted before the selected column 1.
      editor.addColumn();
      assertArrayEquals(new String[][] { { "a", "", "b" }, { "c", "", "d" } }, values(editor));
      editor.removeSelectedColumns();
      assertArrayEquals(new String[][] { { "a", "b" }, { "c", "d" } }, values(editor));

      selectColumn(editor, 0);
      editor.moveSelectedColumn(+1);
      assertArrayEquals(new String[][] { { "b", "a" }, { "d", "c" } }, values(editor));

      // nothing selected: appended at the end
      table(editor).clearSelection();
      editor.addRow();
      editor.addColumn();
      // Two rows and two columns plus one of each gives 3 and 3.
      assertEquals(3, table(editor).getRowCount());
      assertEquals(3, table(editor).getColumnCount());
   }

   /** The toolbar action named pName (searched through the component tree). */
   private static Action action(Container pRoot, String pName)
   {
      for (Component c : pRoot.getComponents())
      {
         // A button's own action is checked, but not its children; other containers are searched
         // depth-first, and the first action whose NAME matches wins.
         final Action a = c instanceof AbstractButton ? ((AbstractButton) c).getAction()
            : c instanceof Container ? action((Container) c, pName) : null;
         if (a != null && pName.equals(a.getValue(Action.NAME)))
         {
            return a;
         }
      }
      // Null when nothing matches, so a caller calling isEnabled would throw.
      return null;
   }

   @Test
   public void emptySheetCanBeFilled() throws Exception
   {
      final TableEditor editor = open(file("e.csv", ""));
      // An empty file gives a sheet with no columns, yet adding rows and columns is still
      // possible.
      assertEquals(0, table(editor).getColumnCount());
      assertTrue(action(editor, "Add row").isEnabled());
      assertTrue(action(editor, "Add column").isEnabled());
      editor.addRow();
      editor.addColumn();
      // After one row and one column there is a single cell to select, and Paste is enabled once
      // it is selected.
      select(editor, 0, 0, 0, 0);
      assertTrue(action(editor, "Paste").isEnabled());
   }

   @Test
   public void sortOrdersWholeRowsByTheSelectedColumn() throws Exception
   {
      final TableEditor editor = open(file("n.csv", "x,10\r\ny,9\r\nz,100\r\n"));
      selectColumn(editor, 1);
      // Compared as text, the order would be 10, 100, 9. By value it is 9, 10, 100, and the whole
      // row moves with its key.
      editor.sortBySelectedColumn(true);
      // numbers by value
      assertArrayEquals(new String[][] { { "y", "9" }, { "x", "10" }, { "z", "100" } }, values(editor));
      editor.sortBySelectedColumn(false);
      assertArrayEquals(new String[][] { { "z", "100" }, { "x", "10" }, { "y", "9" } }, values(editor));

      selectColumn(editor, 0);
      // After the descending sort row 0 is z,100; renamed to b, it sorts first ascending, ahead of
      // x and y.
      editor.getActiveSheet().getCell(0, 0).setValue("b");
      editor.sortBySelectedColumn(true);
      assertArrayEquals(new String[][] { { "b", "100" }, { "x", "10" }, { "y", "9" } }, values(editor));
   }

   @Test
   public void transposeSwapsTheWholeTableOrASquareBlock() throws Exception
   {
      final TableEditor editor = open(file("m.csv", "1,2,3\r\n4,5,6\r\n"));
      table(editor).selectAll();
      // The whole 2x3 table becomes 3x2, and the selection covers the new shape, including cell
      // (2,1).
      editor.transposeTable();
      assertArrayEquals(new String[][] { { "1", "4" }, { "2", "5" }, { "3", "6" } }, values(editor));
      assertTrue(table(editor).isCellSelected(2, 1));

      // Rows 1 to 2 and columns 0 to 1 form the square block [[2,5],[3,6]], which becomes
      // [[2,3],[5,6]]; row 0 is untouched.
      select(editor, 1, 2, 0, 1);
      editor.transposeTable();
      assertArrayEquals(new String[][] { { "1", "4" }, { "2", "3" }, { "5", "6" } }, values(editor));
   }

   @Test
   public void autoFitWidensToTheContentsAndGridBelongsToXmlOnly() throws Exception
   {
      final TableEditor editor = open(file("w.csv", "a,b\r\nshort,a much much longer text in this cell\r\n"));
      final TableSheet<String> sheet = editor.getActiveSheet();
      // Opening already sizes the columns to their contents.
      assertTrue(sheet.getColumn(1).getWidth() > sheet.getColumn(0).getWidth());
      sheet.getColumn(1).setWidth(20);
      editor.autoSizeAllCellsFromData();
      // Auto-fit restores the width from the text, and the sheet model and the JTable column agree
      // on it.
      assertTrue(sheet.getColumn(1).getWidth() > 100);
      assertEquals(sheet.getColumn(1).getWidth(), table(editor).getColumnModel().getColumn(1).getWidth());

      // CSV: the grid is a view setting, stored with the settings
      assertTrue(editor.isShowGrid());
      // Reopened first, so any change since opening is gone before the grid is switched off.
      editor.setFile(editor.getSourceFile(), false);
      editor.setShowGrid(false);
      assertFalse(editor.isModified());
      editor.saveSettings(mSettings);
      assertEquals("false", mSettings.getProperty("ShowGrid", TableEditor.class, null));

      // XML: the grid belongs to the document
      final File xml = file("g.xml", "<html><body><table id=\"Grid\"><tr><td>1</td></tr></table></body></html>");
      final TableEditor xmlEditor = open(xml);
      assertTrue(xmlEditor.isShowGrid());
      xmlEditor.setShowGrid(false);
      // For XML the grid is part of the document, so switching it off is a change that saveTo
      // writes as show-grid.
      assertTrue(xmlEditor.isModified());
      xmlEditor.saveTo(xml);
      assertTrue(text(xml), text(xml).contains("show-grid=\"false\""));
   }

   @Test
   public void sheetsAreAddedCopiedRenamedMovedAndRemoved() throws Exception
   {
      // The active-sheet attribute names the second table, so tab 1 is selected on open.
      final File xml = file("s.xml", "<html><body active-sheet=\"Bx\">"
         + "<table id=\"Ax\"><tr><td bold=\"true\">a1</td><td>a2</td></tr></table>"
         + "<table id=\"Bx\"><tr><td>b1</td></tr></table></body></html>");
      final TableEditor editor = open(xml);
      assertFalse(editor.isCSV());
      assertEquals("Bx", editor.getActiveSheet().getName());
      assertEquals(1, editor.mSheetTabs.getSelectedIndex());

      editor.addSheet(0, "Ax copy", true);
      // After both adds the order is Ax, Ax copy, Bx, Empty; the copy keeps both values and the
      // bold style.
      editor.addSheet(3, "Empty", false);
      final TableData<String> data = editor.getData();
      assertEquals("Ax copy", data.getSheet(1).getName());
      assertEquals("a2", data.getSheet(1).getCell(0, 1).getValue());
      assertEquals(Boolean.TRUE, data.getSheet(1).getCell(0, 0).getStyle().getFontIsBold());
      assertEquals(0, data.getSheet(3).getRowCount());

      editor.activateSheetTab(1);
      editor.renameSheet(1, "Copied");
      // The sheet at index 1 moves one place right, giving Ax, Bx, Copied, Empty; removing index 0
      // leaves Bx, Copied, Empty.
      editor.moveSheet(1, 1);
      editor.removeSheet(0);
      assertEquals("Copied", editor.mSheetTabs.getTitleAt(1));
      assertEquals(3, editor.mSheetTabs.getTabCount());
      editor.saveTo(xml);

      // Read back with the XML helper alone, independent of the editor, and the active sheet is
      // still Copied.
      final TableData<String> back = new TableDataXmlHelperString().load(new java.io.StringReader(text(xml)));
      assertEquals(3, back.getSheetCount());
      assertEquals("Bx", back.getSheet(0).getName());
      assertEquals("Copied", back.getSheet(1).getName());
      assertEquals("Empty", back.getSheet(2).getName());
      assertEquals("Copied", back.getActiveSheet().getName());
      assertEquals("a1", back.getSheet(1).getCell(0, 0).getValue());

      // names the sheet manager accepts
      assertTrue(TableSheetImpl.isNameValid("Sheet 2.b"));
      assertFalse(TableSheetImpl.isNameValid("2nd"));
      assertFalse(TableSheetImpl.isNameValid("ends with space "));
   }

   @Test
   public void chosenEncodingIsUsedForSaveAndUtfGetsAByteOrderMark() throws Exception
   {
      mSettings.setProperty("CSV.QuoteAll", TableEditor.class, "false");
      final File csv = file("e.csv", BOM + "K\u00f6ln\r\n");
      final TableEditor editor = open(csv);
      // Detected from the byte order mark; Charset.forName turns the returned spelling into the
      // canonical name.
      assertEquals("UTF-8", java.nio.charset.Charset.forName(editor.getDetectedEncoding()).name());

      // Choosing an encoding counts as a change. ISO-8859-1 writes ö as the single byte 0xF6 and
      // writes no byte order mark.
      editor.setUserEncoding("ISO-8859-1");
      assertTrue(editor.isModified());
      editor.saveTo(csv);
      assertArrayEquals(new byte[] { 'K', (byte) 0xF6, 'l', 'n', '\r', '\n' }, Files.readAllBytes(csv.toPath()));
      editor.setFile(csv, true);
      assertEquals("K\u00f6ln", values(editor)[0][0]);

      editor.setUserEncoding("UTF-16LE");
      editor.saveTo(csv);
      final byte[] bytes = Files.readAllBytes(csv.toPath());
      // FF FE is the UTF-16LE byte order mark.
      assertEquals((byte) 0xFF, bytes[0]);
      assertEquals((byte) 0xFE, bytes[1]);
      // the mark now names the encoding
      assertNull(editor.getUserEncoding());
      // Although the user choice is cleared, the active encoding is still UTF-16LE, and the reload
      // reads the text back correctly.
      assertEquals("UTF-16LE", editor.getActiveEncoding());
      editor.setFile(csv, true);
      assertEquals("K\u00f6ln", values(editor)[0][0]);
   }

   @Test
   public void handlerOpensTablesAndRefusesBrokenTableXml() throws Exception
   {
      final File csv = file("h.csv", "a,b\r\n");
      final TableEditorHandler handler = new TableEditorHandler();
      // Opened through the handler as a user would; a fresh open counts as unmodified.
      handler.open(csv, FileType.forFile(csv));
      final TableEditor editor = (TableEditor) handler.getComponent();
      assertArrayEquals(new String[][] { { "a", "b" } }, values(editor));
      assertFalse(handler.isModified());

      // The list element inside the body makes the table XML invalid for the editor.
      final File broken = file("b.xml", "<html><body><table id=\"Aa\"><tr><td>1</td></tr></table><list/></body></html>");
      final IOException error = assertThrows(IOException.class, () -> new TableEditor(mSettings).setFile(broken, false));
      assertTrue(error.getMessage(), error.getMessage().startsWith("table format error"));
      // The handler rejects the same file with FileHandlerNotSupportedException, not the editor's
      // IOException.
      assertThrows(FileHandlerNotSupportedException.class,
         () -> new TableEditorHandler().open(broken, FileType.forFile(broken)));
   }
}
