/*
 * Opens small CSV and XML tables in a TableEditor and drives its clipboard actions and modal
 * dialogs as a user would, then checks the sheet, the Swing table and the written file. Each test
 * writes its file into a fresh temporary folder, which also serves as user.home. The editor is
 * created and every check runs on the Swing event thread through onEdt. Dialog-opening calls and
 * button clicks go through later, because a modal dialog blocks the event thread until it closes.
 * The test thread meanwhile polls with waitForDialog and waitClosed.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.GuiApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.modules.tabulardata.HorizontalAlignment;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableDataXmlHelperString;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.util.StreamTool;

/**
 * The table editor's clipboard and dialogs as a user works them; needs a display (skipped
 * without one).
 */
public class TableEditorWindowTest
{
   /**
    * A new folder per test; it holds both the fake home folder and the table files.
    */
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when the test instance is created, so restoreUserHome can put the real value back after
    * each test.
    */
   private final String mUserHome = System.getProperty("user.home");
   private DialogPropertyRegistry mSettings;

   @Before
   public void startApplication() throws IOException
   {
      // Skips the test, rather than failing it, on a machine without a display, before any system
      // property is changed.
      assumeFalse(GraphicsEnvironment.isHeadless());
      // Must come before DesktopApplication is created, so the application starts with an empty
      // home folder instead of the user's real one.
      System.setProperty("user.home", mTemp.newFolder("home").getPath());
      new DesktopApplication();
      mSettings = GuiApplication.getGuiInstance().getDialogProperties();
      // The CSV expected by the copy test quotes only the field that holds a comma, "2,5", and
      // leaves b and c bare.
      mSettings.setProperty("CSV.QuoteAll", TableEditor.class, "false");
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   /**
    * Writes pText as UTF-8 bytes, then builds and loads the editor on the event thread. It returns
    * only after setFile has finished.
    */
   private TableEditor open(String pName, String pText) throws Exception
   {
      final File file = new File(mTemp.getRoot(), pName);
      Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      return onEdt(() ->
      {
         final TableEditor editor = new TableEditor(mSettings);
         editor.setFile(file, false);
         return editor;
      });
   }

   /**
    * Runs pWork synchronously with invokeAndWait and hands its result back to the calling thread.
    * A lambda cannot assign a local variable, so the result and any exception travel in
    * one-element lists. A checked or runtime exception is rethrown as it is on the caller's
    * thread. A null result is returned as null. As with invokeAndWait itself, this must not be
    * called from the event thread.
    */
   private static <T> T onEdt(Callable<T> pWork) throws Exception
   {
      final List<T> result = new ArrayList<>();
      final List<Exception> error = new ArrayList<>();
      SwingUtilities.invokeAndWait(() ->
      {
         try
         {
            result.add(pWork.call());
         }
         catch (Exception e)
         {
            error.add(e);
         }
      });
      if (!error.isEmpty())
      {
         throw error.get(0);
      }
      return result.get(0);
   }

   /**
    * Adapts a Runnable to onEdt by returning null, so void actions such as editor::copy also wait
    * and rethrow.
    */
   private static void run(Runnable pWork) throws Exception
   {
      onEdt(() ->
      {
         pWork.run();
         return null;
      });
   }

   /**
    * Row-major snapshot of the active sheet: result[r][c] is getCell(r, c), so values(editor)[0]
    * is the first row.
    */
   private static String[][] values(TableEditor pEditor) throws Exception
   {
      return onEdt(() ->
      {
         final TableSheet<String> sheet = pEditor.getActiveSheet();
         final String[][] result = new String[sheet.getRowCount()][sheet.getColumnCount()];
         for (int r = 0; r < result.length; r++)
         {
            for (int c = 0; c < result[r].length; c++)
            {
               result[r][c] = sheet.getCell(r, c).getValue();
            }
         }
         return result;
      });
   }

   /**
    * Both intervals are inclusive. For example, select(editor, 0, 1, 1, 2) selects rows 0 and 1 of
    * columns 1 and 2.
    */
   private static void select(TableEditor pEditor, int pRow0, int pRow1, int pCol0, int pCol1) throws Exception
   {
      run(() ->
      {
         final JTable table = pEditor.mActiveSheet.getTable();
         table.setRowSelectionInterval(pRow0, pRow1);
         table.setColumnSelectionInterval(pCol0, pCol1);
      });
   }

   /**
    * getMimeType includes the parameters, so pMimeType + ";" matches only flavors that carry a
    * parameter such as a charset. The first match is read as an InputStream decoded as UTF-8.
    * Finding none fails with an AssertionError.
    */
   private static String clipboardText(String pMimeType) throws Exception
   {
      final Transferable contents = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
      for (DataFlavor flavor : contents.getTransferDataFlavors())
      {
         if (flavor.getMimeType().startsWith(pMimeType + ";"))
         {
            return StreamTool.readIntoString(new InputStreamReader((InputStream) contents.getTransferData(flavor),
               StandardCharsets.UTF_8));
         }
      }
      throw new AssertionError("no " + pMimeType + " on the clipboard");
   }

   /** Opens a modal dialog the way a click does: later, on the event thread. */
   private static void later(Runnable pWork)
   {
      SwingUtilities.invokeLater(pWork);
   }

   /**
    * Polls up to 100 times with 50 ms pauses, about 5 s in total. It returns the first showing
    * Dialog whose title equals pTitle exactly.
    */
   private static Dialog waitForDialog(String pTitle) throws Exception
   {
      for (int i = 0; i < 100; i++)
      {
         final Dialog found = onEdt(() ->
         {
            for (Window w : Window.getWindows())
            {
               if (w instanceof Dialog && w.isShowing() && pTitle.equals(((Dialog) w).getTitle()))
               {
                  return (Dialog) w;
               }
            }
            return null;
         });
         if (found != null)
         {
            return found;
         }
         Thread.sleep(50);
      }
      throw new AssertionError("no dialog " + pTitle);
   }

   private static void waitClosed(Window pWindow) throws Exception
   {
      // Waits up to about 5 s for the window to hide. isShowing is read on the event thread like
      // every other check.
      for (int i = 0; i < 100 && onEdt(pWindow::isShowing); i++)
      {
         Thread.sleep(50);
      }
      // let the code after the modal dialog finish
      run(() -> { });
   }

   /**
    * Depth-first search of everything below pRoot, a parent before its children; pRoot itself is
    * never included.
    */
   private static <T extends Component> List<T> find(Container pRoot, Class<T> pType)
   {
      final List<T> result = new ArrayList<>();
      for (Component c : pRoot.getComponents())
      {
         if (pType.isInstance(c))
         {
            result.add(pType.cast(c));
         }
         if (c instanceof Container)
         {
            result.addAll(find((Container) c, pType));
         }
      }
      return result;
   }

   /** Clicks the first button showing pText or having an action named pText. */
   private static void click(Container pRoot, String pText)
   {
      // Queued rather than run at once, because a button such as Copy or Encoding... may open
      // another modal dialog. A missing button throws on the event thread, so the test notices it
      // only through a later wait or assertion.
      later(() ->
      {
         for (AbstractButton b : find(pRoot, AbstractButton.class))
         {
            if (pText.equals(b.getText()) || (b.getAction() != null && pText.equals(b.getAction().getValue(Action.NAME))))
            {
               b.doClick();
               return;
            }
         }
         throw new AssertionError("no button " + pText);
      });
   }

   @Test
   public void copyOffersTableXmlHtmlTabSeparatedCsvAndText() throws Exception
   {
      // Two rows and three columns. The selection of rows 0-1 and columns 1-2 is the block b,c
      // over "2,5",3.
      final TableEditor editor = open("c.csv", "a,b,c\r\n1,\"2,5\",3\r\n");
      select(editor, 0, 1, 1, 2);
      run(editor::copy);

      // CSV rows end in CRLF and only "2,5" is quoted. The tab-separated and plain text forms
      // leave it bare.
      assertEquals("b,c\r\n\"2,5\",3\r\n", clipboardText("text/csv"));
      assertEquals("b\tc\r\n2,5\t3\r\n", clipboardText("text/tab-separated-values"));
      assertEquals("b\tc\r\n2,5\t3\r\n", clipboardText("text/plain"));
      final String html = clipboardText("text/html");
      assertTrue(html, html.startsWith("<html>"));
      // The XML flavor holds only the copied block, so its cell (1, 0) is sheet cell (1, 1),
      // "2,5".
      final TableData<String> data = new TableDataXmlHelperString().load(
         new java.io.StringReader(clipboardText("text/x-brirodor-tabulardata")));
      assertEquals("2,5", data.getSheet(0).getCell(1, 0).getValue());
      assertEquals(clipboardText("text/x-brirodor-tabulardata"), clipboardText("text/xml"));
   }

   @Test
   public void pasteTakesTableXmlWithStylesOrSplitsText() throws Exception
   {
      // A 2×2 sheet with a bold "a" in cell (0, 0).
      final TableEditor editor = open("p.xml", "<html><body><table id=\"Sheet\">"
         + "<tr><td bold=\"true\">a</td><td>b</td></tr><tr><td>c</td><td>d</td></tr></table></body></html>");
      select(editor, 0, 1, 0, 1);
      run(editor::copy);
      select(editor, 1, 1, 1, 1);
      // Pasting the 2×2 block at (1, 1) needs rows and columns up to index 2. The sheet grows to
      // 3×3, and the new cells hold "".
      run(editor::paste);
      assertArrayEquals(new String[][] { { "a", "b", "" }, { "c", "a", "b" }, { "", "c", "d" } }, values(editor));
      // The XML flavor carries the style: the bold "a" now sits at (1, 1).
      assertEquals(Boolean.TRUE, onEdt(() -> editor.getActiveSheet().getCell(1, 1).getStyle().getFontIsBold()));

      final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
      // Plain text is split at tabs and line feeds into a 2×2 block. Pasted at (0, 0), it
      // overwrites a, b, c and the pasted a with x, y, z and w; (1, 2) keeps "b".
      clipboard.setContents(new StringSelection("x\ty\nz\tw"), null);
      select(editor, 0, 0, 0, 0);
      run(editor::paste);
      assertArrayEquals(new String[] { "x", "y", "" }, values(editor)[0]);
      assertArrayEquals(new String[] { "z", "w", "b" }, values(editor)[1]);

      // Text without a tab or a line break fills just the one selected cell, (2, 2).
      clipboard.setContents(new StringSelection("just text"), null);
      select(editor, 2, 2, 2, 2);
      run(editor::paste);
      assertEquals("just text", values(editor)[2][2]);

      // cut clears what it copied
      select(editor, 0, 0, 0, 1);
      run(editor::cut);
      assertArrayEquals(new String[] { "", "", "" }, values(editor)[0]);
      // The copied row ends in CRLF, even though the pasted text used a bare line feed.
      assertEquals("x\ty\r\n", clipboardText("text/plain"));
   }

   @Test
   public void cellSizeDialogSetsTheWidthOfTheSelectedColumn() throws Exception
   {
      final TableEditor editor = open("z.csv", "a,b\r\n");
      select(editor, 0, 0, 1, 1);
      // Queued with later, because setupCellSizes shows a modal dialog and would not return until
      // it closes.
      later(editor::setupCellSizes);
      final Dialog dialog = waitForDialog("Column Width");
      run(() -> find(dialog, JSpinner.class).get(0).setValue(123));
      click(dialog, "OK");
      waitClosed(dialog);
      // The width lands both in the sheet's column model and in the JTable's column, both at index
      // 1.
      assertEquals(123, (int) onEdt(() -> editor.getActiveSheet().getColumn(1).getWidth()));
      assertEquals(123, (int) onEdt(() -> editor.mActiveSheet.getTable().getColumnModel().getColumn(1).getWidth()));
   }

   @Test
   public void styleDialogAlignsTheSelectedCell() throws Exception
   {
      final TableEditor editor = open("y.xml", "<html><body><table id=\"Sheet\"><tr><td>a</td><td>b</td></tr><tr><td/><td/></tr></table></body></html>");
      // Only cell (0, 1) is selected, so only it gets an alignment of its own; (0, 0) is checked
      // to stay without one.
      select(editor, 0, 0, 1, 1);
      later(editor::editStyle);
      final Dialog dialog = waitForDialog("Cell Style");
      click(dialog, "Set");
      click(dialog, "Right");
      click(dialog, "OK");
      waitClosed(dialog);
      assertEquals(HorizontalAlignment.RIGHT, onEdt(() -> editor.getActiveSheet().getCell(0, 1).getStyle().getHorizontalAlignment()));
      assertEquals(Boolean.FALSE, onEdt(() -> editor.getActiveSheet().getCell(0, 0).getStyle().hasOwnHorizontalAlignment()));
   }

   @Test
   public void csvAndEncodingDialogsChangeHowTheFileIsWritten() throws Exception
   {
      final TableEditor editor = open("f.csv", "a,b\r\n");
      // The CSV format chosen here (semicolon, LF) shows up in the saved bytes below.
      later(editor::setupCSVFormat);
      final Dialog csv = waitForDialog("CSV Format");
      click(csv, "Semicolon ( ; )");
      click(csv, "LF (Unix)");
      click(csv, "OK");
      waitClosed(csv);

      // Clicks the editor's own Encoding... button, queued like the other clicks because it opens
      // a modal dialog.
      click(editor, "Encoding...");
      final Dialog encoding = waitForDialog("Encoding");
      run(() -> find(encoding, JComboBox.class).get(0).setSelectedItem("ISO-8859-1"));
      click(encoding, "OK");
      waitClosed(encoding);
      assertEquals("ISO-8859-1", editor.getUserEncoding());

      run(() -> editor.getActiveSheet().getCell(0, 0).setValue("\u00e4"));
      final File file = editor.getSourceFile();
      onEdt(() ->
      {
         editor.saveTo(file);
         return null;
      });
      assertArrayEquals(new byte[] { (byte) 0xE4, ';', 'b', '\n' }, Files.readAllBytes(file.toPath()));
   }

   @Test
   public void sheetManagerCopiesTheSelectedSheet() throws Exception
   {
      // The table id "Data" becomes the name of the only sheet.
      final TableEditor editor = open("m.xml", "<html><body><table id=\"Data\"><tr><td>1</td></tr></table></body></html>");
      later(editor::manageSheets);
      final Dialog manager = waitForDialog("Sheets");
      run(() -> find(manager, JList.class).get(0).setSelectedIndex(0));
      click(manager, "Copy");
      // The Copy button opens a second dialog on top of the still open sheet manager; its name
      // field proposes "Data copy".
      final Dialog name = waitForDialog("New sheet");
      assertEquals("Data copy", onEdt(() -> find(name, JTextComponent.class).get(0).getText()));
      click(name, "OK");
      waitClosed(name);
      click(manager, "Close");
      waitClosed(manager);
      // The copy is appended after the original at index 1, with the same cell value and a
      // matching tab title.
      assertEquals(2, (int) onEdt(() -> editor.getData().getSheetCount()));
      assertEquals("Data copy", onEdt(() -> editor.getData().getSheet(1).getName()));
      assertEquals("1", onEdt(() -> editor.getData().getSheet(1).getCell(0, 0).getValue()));
      assertEquals("Data copy", onEdt(() -> editor.mSheetTabs.getTitleAt(1)));
   }
}
