/*
 * Drives the contact editor on a vCard file written into the test's temporary folder, using only
 * calls that open no dialog. Before each test a DesktopApplication is constructed with user.home
 * pointed at that folder, and the real home is put back afterwards. The static helpers walk the
 * Swing component tree to find the contact table, the filter field and buttons by their label, and
 * names reads the rows the table currently shows. Each test then changes the filter, the selection
 * or the file and checks the rows, the detail panel, the modified flag and which buttons are
 * enabled.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileType;
import net.brirodor.modules.pim.gui.ContactPanel;
import net.brirodor.modules.pim.gui.ContactTable;

/**
 * The contact editor on files made here, headless: load, filter, details, delete, save and reload.
 * The jobs that open dialogs (new, edit, categories, reload of a modified file) are in
 * ContactEditorDialogsTest.
 */
public class ContactEditorTest
{
   /**
    * Three vCards of versions 3.0, 2.1 and 4.0 with CRLF line ends. The second uses non-ASCII
    * letters, which write stores as UTF-8, and has no CATEGORIES line. Only the first and third
    * carry categories, so a category filter can single one out.
    */
   static final String PEOPLE = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nORG:Acme Corp\r\n"
         + "EMAIL;TYPE=work:jane@acme.example\r\nCATEGORIES:Work,Friends\r\nEND:VCARD\r\n"
         + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:M\u00fcller;J\u00f6rg\r\nFN:J\u00f6rg M\u00fcller\r\nTEL;HOME:+49 30 123456\r\n"
         + "END:VCARD\r\n"
         + "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Bob Smith\r\nEMAIL:bob@example.org\r\nCATEGORIES:Family\r\nEND:VCARD\r\n";

   /**
    * Gives each test a fresh directory, which serves both as the home directory and as the place
    * for the vCard files.
    */
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when JUnit creates the test instance, before createApplication replaces the property, so
    * restoreUserHome can put the real value back.
    */
   private final String mUserHome = System.getProperty("user.home");

   @Before
   public void createApplication()
   {
      // Must be set before the application is constructed, so the application sees the empty
      // temporary folder as home instead of the real user's home directory.
      System.setProperty("user.home", mTemp.getRoot().getPath());
      new DesktopApplication();
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   /**
    * Writes pText as UTF-8, replacing any earlier content, and returns the same file so a caller
    * can pass the call straight into setFile or reuse it for a rewrite.
    */
   static File write(File pFile, String pText) throws Exception
   {
      Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      return pFile;
   }

   /**
    * Walks depth-first below pRoot, leaving pRoot itself out, and collects every instance of
    * pClass in tree order. A match that is also a Container is searched further, so components
    * nested inside it come after it in the list.
    */
   static <T> List<T> all(Container pRoot, Class<T> pClass)
   {
      final List<T> result = new ArrayList<>();
      for (Component c : pRoot.getComponents())
      {
         if (pClass.isInstance(c))
         {
            result.add(pClass.cast(c));
         }
         if (c instanceof Container)
         {
            result.addAll(all((Container) c, pClass));
         }
      }
      return result;
   }

   static ContactTable table(ContactEditor pEditor)
   {
      // Takes the first table in tree order; an editor without a ContactTable makes get(0) throw
      // IndexOutOfBoundsException.
      return all(pEditor, ContactTable.class).get(0);
   }

   /** The filter field: the text field outside the detail panel. */
   static JTextField filter(ContactEditor pEditor)
   {
      // The first field in tree order with no ContactPanel among its ancestors is taken.
      for (JTextField field : all(pEditor, JTextField.class))
      {
         if (SwingUtilities.getAncestorOfClass(ContactPanel.class, field) == null)
         {
            return field;
         }
      }
      throw new AssertionError("no filter field");
   }

   /**
    * Matches by prefix, so "Reload" finds the button whether or not its text carries the " *"
    * marker a modified file adds. The first match in tree order wins.
    */
   static JButton button(ContactEditor pEditor, String pTextStart)
   {
      for (JButton button : all(pEditor, JButton.class))
      {
         if (button.getText().startsWith(pTextStart))
         {
            return button;
         }
      }
      throw new AssertionError("no button " + pTextStart);
   }

   /**
    * Reads column 0 of each row the table reports. The tests expect rows hidden by the filter to
    * be left out, so the list reflects the filtered view rather than the whole file.
    */
   static List<String> names(ContactEditor pEditor)
   {
      final List<String> result = new ArrayList<>();
      for (int row = 0; row < table(pEditor).getRowCount(); row++)
      {
         result.add((String) table(pEditor).getValueAt(row, 0));
      }
      return result;
   }

   private ContactEditor open(String pText) throws Exception
   {
      final ContactEditor editor = new ContactEditor();
      // newFile fails if people.vcf already exists, so open can be called only once per test.
      editor.setFile(write(mTemp.newFile("people.vcf"), pText));
      return editor;
   }

   @Test
   public void loadShowsEveryContactOfTheFileUnmodified() throws Exception
   {
      final ContactEditor editor = open(PEOPLE);
      assertEquals(List.of("Jane Doe", "J\u00f6rg M\u00fcller", "Bob Smith"), names(editor));
      assertEquals("Acme Corp", table(editor).getValueAt(0, 1));
      // Column 4 shows the CATEGORIES value Work,Friends joined with a comma and a space.
      assertEquals("Work, Friends", table(editor).getValueAt(0, 4));
      // A freshly loaded file is unmodified, so Save is off. Edit is off because no row is
      // selected yet.
      assertFalse(editor.isModified());
      assertFalse(button(editor, "Save").isEnabled());
      assertFalse(button(editor, "Edit").isEnabled());
   }

   @Test
   public void malformedFileOpensFromTheHandlerAndLogsItsWarnings() throws Exception
   {
      // Inserts a BDAY line with a value that is not a date and a line without a colon just before
      // the TEL line, so both problems fall inside the second contact. The asserts expect all
      // three contacts to load anyway and the two warnings to arrive in file order.
      final File file = write(mTemp.newFile("bad.vcf"), PEOPLE.replace("TEL;HOME", "BDAY:never\r\nNO COLON\r\nTEL;HOME"));
      final List<String> logged = new ArrayList<>();
      // The handler is attached to the editor's named logger and is removed in the finally block,
      // so it does not keep collecting for later tests that log to the same logger.
      final Logger log = Logger.getLogger(ContactEditor.class.getName());
      final Handler handler = new Handler()
      {
         @Override
         public void publish(LogRecord pRecord)
         {
            logged.add(pRecord.getMessage());
         }

         @Override
         public void flush()
         {
         }

         @Override
         public void close()
         {
         }
      };
      log.addHandler(handler);
      try
      {
         final ContactEditorHandler fileHandler = new ContactEditorHandler();
         // The component is fetched before open. The cast holds only if the handler's component is
         // the editor itself, so the table checked after open is the one the handler filled.
         final ContactEditor editor = (ContactEditor) fileHandler.getComponent();
         fileHandler.open(file, FileType.forFile(file));
         assertEquals(3, table(editor).getRowCount());
      }
      finally
      {
         log.removeHandler(handler);
      }
      assertEquals(2, logged.size());
      assertTrue(logged.get(0), logged.get(0).startsWith("contact 2: ") && logged.get(0).contains("BDAY"));
      assertTrue(logged.get(1), logged.get(1).startsWith("contact 2: ") && logged.get(1).contains("NO COLON"));
   }

   @Test
   public void filterShowsOnlyMatchingContactsAndStaysForTheNextLoad() throws Exception
   {
      final ContactEditor editor = open(PEOPLE);
      // "family " finds the third contact through its category Family, so the match ignores case
      // and the trailing space.
      filter(editor).setText("family ");
      assertEquals(List.of("Bob Smith"), names(editor));
      // Reloading the same file keeps the filter text, so the view still holds only that contact.
      editor.setFile(editor.getSourceFile());
      assertEquals(List.of("Bob Smith"), names(editor));
      // A filter of spaces only counts as empty and shows all rows again.
      filter(editor).setText("  ");
      assertEquals(3, names(editor).size());
   }

   @Test
   public void selectedContactIsShownInTheDetailPanel() throws Exception
   {
      final ContactEditor editor = open(PEOPLE);
      final ContactPanel details = all(editor, ContactPanel.class).get(0);
      final JTextField displayName = all(details, JTextField.class).get(0);
      // Selecting the second row fills the detail panel. The first text field is expected to hold
      // the display name and the third the family name from the N line.
      table(editor).setRowSelectionInterval(1, 1);
      assertEquals("J\u00f6rg M\u00fcller", displayName.getText());
      assertEquals("M\u00fcller", all(details, JTextField.class).get(2).getText());
      assertTrue(button(editor, "Edit").isEnabled());
      assertTrue(button(editor, "Delete").isEnabled());
      // Clearing the selection empties the panel and switches Delete off again.
      table(editor).clearSelection();
      assertEquals("", displayName.getText());
      assertFalse(button(editor, "Delete").isEnabled());
   }

   @Test
   public void deleteRemovesTheSelectedContactAndMarksTheFileModified() throws Exception
   {
      final ContactEditor editor = open(PEOPLE);
      // "acme" matches only the first contact, through its organisation, so row 0 of the filtered
      // view is that contact.
      filter(editor).setText("acme");
      table(editor).setRowSelectionInterval(0, 0);
      editor.removeSelectedContact();
      assertEquals(List.of(), names(editor));
      assertTrue(editor.isModified());
      assertTrue(button(editor, "Save").isEnabled());
      // The modified state is shown by appending " *" to the Reload button's text.
      assertEquals("Reload *", button(editor, "Reload").getText());
      // gone from the file's list too, not only from the filtered view
      filter(editor).setText("");
      assertEquals(List.of("J\u00f6rg M\u00fcller", "Bob Smith"), names(editor));
   }

   @Test
   public void saveAndReloadRoundTrip() throws Exception
   {
      final ContactEditor editor = open(PEOPLE);
      // Row 2 is the third contact, so the saved file should keep the first two.
      table(editor).setRowSelectionInterval(2, 2);
      editor.removeSelectedContact();
      button(editor, "Save").doClick();
      assertFalse(editor.isModified());
      assertEquals("Reload", button(editor, "Reload").getText());

      // A second editor reads the saved file on its own, which shows that the deletion reached the
      // file and that the second contact's phone number in column 3 survived the save.
      final ContactEditor second = new ContactEditor();
      second.setFile(editor.getSourceFile());
      assertEquals(List.of("Jane Doe", "J\u00f6rg M\u00fcller"), names(second));
      assertEquals("+49 30 123456", table(second).getValueAt(1, 3));

      // unmodified: Reload reads the changed file without asking
      write(editor.getSourceFile(), PEOPLE);
      button(editor, "Reload").doClick();
      assertEquals(3, names(editor).size());
      assertFalse(editor.isModified());
   }
}
