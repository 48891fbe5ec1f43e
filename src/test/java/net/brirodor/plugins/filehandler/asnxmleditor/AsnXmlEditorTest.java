/*
 * Drives the ASN.1 XML editor the way a running application opens it. Each test redirects
 * user.home to a temporary folder and starts a DesktopApplication. open() then writes one test
 * certificate in the format matching a file extension and opens it through AsnXmlEditorHandler on
 * the event thread. Widgets are found by walking the component tree: the editable text area, the
 * two-row output area and the label whose text starts with "Format:". edit() sets the XML and
 * polls that label until the background schema check has reported. The tests cover loading, saving
 * back in the loaded format, schema errors, the Base64 and hex views, and pasting.
 */
package net.brirodor.plugins.filehandler.asnxmleditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.asn.support.AsnFormat;
import net.brirodor.asn.support.AsnTestData;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.FileType;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.HexTool;

/**
 * The ASN.1 XML editor as the start opens it: each format shown as XML, edited, checked against the
 * schema, saved in the loaded format, shown as Base64/hex, and ASN.1 pasted in any format.
 */
public class AsnXmlEditorTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private final String mUserHome = System.getProperty("user.home");

   private byte[] mDer;

   private AsnXmlEditor mEditor;

   @Before
   public void createApplication() throws Exception
   {
      // the editor's text area needs a display (drag support): under Xvfb in the build
      Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
      System.setProperty("user.home", mTemp.newFolder("home").getPath());
      new DesktopApplication();
      mDer = AsnTestData.certificate();
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   /** The file contents of each format, by extension. */
   private byte[] contentFor(String pExtension) throws Exception
   {
      switch (pExtension)
      {
      case "der":
         return mDer;
      case "b64":
         // The loaded Base64 is wrapped at 76 characters with CRLF, while the save test expects
         // 64-character lines, so reading must accept a different layout than writing produces.
         return Base64Tool.wrap(Base64Tool.encodeString(mDer), 76, "\r\n").getBytes(StandardCharsets.US_ASCII);
      case "hex":
         return HexTool.encode(mDer).getBytes(StandardCharsets.US_ASCII);
      case "csr":
         // The same DER bytes under a CERTIFICATE REQUEST label; eachFormatOpensAsXml checks that
         // the status shows that label.
         return Base64Tool.formatPEM(mDer, "CERTIFICATE REQUEST", 64, "\n").getBytes(StandardCharsets.US_ASCII);
      case "pem":
         return Base64Tool.formatPEM(mDer, "CERTIFICATE", 64, "\n").getBytes(StandardCharsets.US_ASCII);
      default:
         // Any other extension, here only "xml", gets the editor's own XML rendering of the DER,
         // taken from the editor opened earlier.
         return mEditor.parseInput(mDer, AsnFormat.DER, true).getBytes(StandardCharsets.UTF_8);
      }
   }

   /**
    * Each call opens a new handler and replaces mEditor, so find and the other widget helpers
    * always search the most recently opened editor.
    */
   private File open(String pExtension) throws Exception
   {
      final File file = new File(mTemp.getRoot(), "cert." + pExtension);
      Files.write(file.toPath(), contentFor(pExtension));
      final AsnXmlEditorHandler handler = new AsnXmlEditorHandler();
      onEdt(() -> {
         handler.open(file, FileType.forFile(file));
         return null;
      });
      mEditor = (AsnXmlEditor) handler.getComponent();
      return file;
   }

   /**
    * Runs pTask on the event thread with invokeAndWait. It stores the return value, or any
    * exception, in a list and rethrows the exception on the calling thread, so test failures
    * inside Swing code reach JUnit.
    */
   private static <T> T onEdt(Callable<T> pTask) throws Exception
   {
      final List<Object> result = new ArrayList<>();
      SwingUtilities.invokeAndWait(() -> {
         try
         {
            result.add(pTask.call());
         }
         catch (Exception e)
         {
            result.add(e);
         }
      });
      if (result.get(0) instanceof Exception)
      {
         throw (Exception) result.get(0);
      }
      @SuppressWarnings("unchecked")
      final T value = (T) result.get(0);
      return value;
   }

   /**
    * A breadth-first walk that starts at mEditor itself and descends into every Container. The
    * results come in tree order, so findFirst in the helpers below picks the shallowest match.
    */
   private <T extends Component> List<T> find(Class<T> pType)
   {
      final List<T> found = new ArrayList<>();
      final List<Component> todo = new ArrayList<>();
      todo.add(mEditor);
      while (!todo.isEmpty())
      {
         final Component c = todo.remove(0);
         if (pType.isInstance(c))
         {
            found.add(pType.cast(c));
         }
         if (c instanceof Container)
         {
            for (Component child : ((Container) c).getComponents())
            {
               todo.add(child);
            }
         }
      }
      return found;
   }

   private JTextArea editArea()
   {
      return find(JTextArea.class).stream().filter(JTextArea::isEditable).findFirst().get();
   }

   private JTextArea outputArea()
   {
      // The output area is recognised only by having two rows.
      return find(JTextArea.class).stream().filter(a -> a.getRows() == 2).findFirst().get();
   }

   private String status()
   {
      // Returns "" when no label matches yet, so the polling in edit() can run before the status
      // label exists.
      return find(JLabel.class).stream().map(JLabel::getText).filter(t -> t.startsWith("Format:")).findFirst().orElse("");
   }

   private AbstractButton button(String pText)
   {
      return find(AbstractButton.class).stream().filter(b -> pText.equals(b.getText())).findFirst().get();
   }

   /** Sets the editor text and waits for the background schema check. */
   private void edit(String pText) throws Exception
   {
      onEdt(() -> {
         editArea().setText(pText);
         return null;
      });
      // Polls every 100 ms for up to 10 seconds while the status still ends with "not checked
      // yet". A timeout raises no error of its own; the later status assertions fail instead.
      final long end = System.currentTimeMillis() + 10000;
      do
      {
         Thread.sleep(100);
      }
      while ((System.currentTimeMillis() < end) && onEdt(() -> status().endsWith("not checked yet")));
      // The extra pause and the empty event-thread task give the check's result time to reach the
      // status label and output area before the test reads them.
      Thread.sleep(500);
      onEdt(() -> null);
   }

   @Test
   public void eachFormatOpensAsXml() throws Exception
   {
      open("der");
      final String expected = mEditor.parseInput(mDer, AsnFormat.DER, true);
      for (String ext : new String[] { "der", "b64", "hex", "pem", "csr", "xml" })
      {
         open(ext);
         final String text = editArea().getText();
         // parseInput may return CRLF line ends while the text area holds LF, so the expected text
         // is normalised before comparing.
         assertEquals(ext, expected.replace("\r\n", "\n"), text);
         assertTrue(text, text.contains("<integer>4711</integer>"));
         if ("csr".equals(ext))
         {
            assertEquals("Format: PEM (CERTIFICATE REQUEST) \u2013 not checked yet", status());
         }
      }
   }

   @Test
   public void editedXmlIsSavedInTheLoadedFormat() throws Exception
   {
      final String hex = HexTool.encode(mDer);
      // 4711 is 0x1267, so in DER an INTEGER with tag 02 and length 02 reads 02021267. Asserting
      // that this pattern occurs exactly once makes the hex replace change only that value, to
      // 4712 (0x1268).
      assertEquals(hex.indexOf("02021267"), hex.lastIndexOf("02021267"));
      final byte[] edited = HexTool.decode(hex.replace("02021267", "02021268"));
      for (String ext : new String[] { "der", "b64", "hex", "pem" })
      {
         final File file = open(ext);
         edit(editArea().getText().replace("<integer>4711</integer>", "<integer>4712</integer>"));
         assertTrue(status(), status().endsWith("valid"));
         onEdt(() -> {
            find(AbstractButton.class).stream().filter(b -> b.getAction() instanceof FileEditorActionSave).findFirst().get().doClick();
            return null;
         });
         final byte[] saved = Files.readAllBytes(file.toPath());
         final String text = new String(saved, StandardCharsets.US_ASCII);
         switch (ext)
         {
         case "der":
            assertArrayEquals(edited, saved);
            break;
         case "b64":
            assertArrayEquals(edited, Base64Tool.decode(text.toCharArray()));
            // The saved Base64 is wrapped at 64 characters with the platform line separator,
            // unlike the 76-character CRLF file that was loaded.
            assertEquals(64, text.indexOf(System.lineSeparator()));
            break;
         case "hex":
            assertArrayEquals(edited, HexTool.decode(text));
            break;
         default:
            // PEM is written back with the CERTIFICATE label, and its decoded body must equal the
            // edited DER.
            assertEquals("CERTIFICATE", Base64Tool.detectPEMType(saved));
            assertArrayEquals(edited, Base64Tool.unwrapMarkerDelimitedBase64Blocks(saved));
         }
         // A successful save clears the modified flag.
         assertFalse(mEditor.isModified());
      }
   }

   @Test
   public void invalidXmlIsReportedAgainstTheSchema() throws Exception
   {
      open("der");
      edit("<sequence>\n<integer>abc</integer>\n</sequence>");
      // The status names the line and column where the schema rejects "abc" as an integer value.
      assertEquals("Format: DER \u2013 invalid at line 2, column 23", status());
      assertTrue(outputArea().getText(), outputArea().getText().contains("abc"));
      // binary formats are saved only from valid XML
      assertFalse(find(AbstractButton.class).stream().filter(b -> b.getAction() instanceof FileEditorActionSave)
            .findFirst().get().isEnabled());
   }

   @Test
   public void valueIsShownAsBase64AndHex() throws Exception
   {
      open("der");
      edit(editArea().getText());
      onEdt(() -> {
         button("Base64").doClick();
         return null;
      });
      // The Base64 view wraps at 64 characters with LF line ends.
      assertEquals(Base64Tool.wrap(Base64Tool.encodeString(mDer), 64, "\n"), outputArea().getText());
      onEdt(() -> {
         button("Hex").doClick();
         return null;
      });
      // The hex view is wrapped the same way as the Base64 view.
      assertEquals(Base64Tool.wrap(HexTool.encode(mDer), 64, "\n"), outputArea().getText());
   }

   @Test
   public void asnOfAnyFormatIsPasted() throws Exception
   {
      open("der");
      final String expected = mEditor.parseInput(mDer, AsnFormat.DER, true);
      // through the clipboard and the popup menu action, caret at the start: the whole text is replaced
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
            new StringSelection("  " + new String(contentFor("b64"), StandardCharsets.US_ASCII) + "\n"), null);
      onEdt(() -> {
         editArea().setCaretPosition(0);
         new SelectionPasteAsnAction(mEditor, editArea()).actionPerformed(new ActionEvent(editArea(), 0, "paste"));
         return null;
      });
      assertEquals(expected, editArea().getText());
   }
}
