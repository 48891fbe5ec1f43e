/*
 * Exercises the contact editor's jobs that open modal dialogs. Setup redirects user.home and shows
 * a ContactEditor in a frame on the event thread, loaded from a file holding PEOPLE, which yields
 * three contacts. Each test starts an editor job with invokeLater, because the job blocks inside
 * its modal dialog. inDialog then polls from the test thread for the showing dialog and runs steps
 * on its content on the event thread; this works because a modal dialog keeps dispatching events.
 * settle() waits for the job to finish before the table, details and modified flag are checked.
 * The widget helpers come from ContactEditorTest.
 */
package net.brirodor.plugins.filehandler.contacteditor;

import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.PEOPLE;
import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.all;
import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.button;
import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.names;
import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.table;
import static net.brirodor.plugins.filehandler.contacteditor.ContactEditorTest.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ezvcard.VCardVersion;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.modules.pim.gui.ContactPanel;

/**
 * The contact editor's jobs that open dialogs: new contact (with the vCard version asked first),
 * edit, categories and reload of a modified file. They need a display (e.g. Xvfb) and are skipped
 * headless.
 */
public class ContactEditorDialogsTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   private final String mUserHome = System.getProperty("user.home");

   private JFrame mFrame;

   private ContactEditor mEditor;

   @Before
   public void showEditor() throws Exception
   {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      System.setProperty("user.home", mTemp.getRoot().getPath());
      final java.io.File file = write(mTemp.newFile("people.vcf"), PEOPLE);
      // The application, editor and frame are all built on the event thread; invokeAndWait holds
      // the test back until the frame is visible.
      SwingUtilities.invokeAndWait(() ->
      {
         new DesktopApplication();
         mEditor = new ContactEditor();
         try
         {
            mEditor.setFile(file);
         }
         catch (java.io.IOException e)
         {
            // A Runnable cannot throw a checked exception, so a load failure is wrapped and
            // surfaces from invokeAndWait as an InvocationTargetException.
            throw new IllegalStateException(e);
         }
         mFrame = new JFrame();
         mFrame.add(mEditor);
         mFrame.pack();
         mFrame.setVisible(true);
      });
   }

   @After
   public void closeEditor() throws Exception
   {
      System.setProperty("user.home", mUserHome);
      // mFrame stays null when the headless assumption stopped setup before the frame was created.
      if (mFrame != null)
      {
         SwingUtilities.invokeAndWait(mFrame::dispose);
      }
   }

   /** Waits for the dialog the editor opened, then runs pSteps on the event thread with its content. */
   private static void inDialog(DialogSteps pSteps) throws Exception
   {
      // Polls up to 100 times at 50 ms intervals, about five seconds in all, and takes the last
      // showing JDialog found in a round; if none shows, the test fails with "no dialog opened".
      JDialog dialog = null;
      for (int i = 0; i < 100 && dialog == null; i++)
      {
         Thread.sleep(50);
         for (Window window : Window.getWindows())
         {
            if (window instanceof JDialog && window.isShowing())
            {
               dialog = (JDialog) window;
            }
         }
      }
      assertTrue("no dialog opened", dialog != null);
      final Container content = dialog.getContentPane();
      // Holds any exception thrown by the steps on the event thread so it can be rethrown on the
      // test thread.
      final Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() ->
      {
         try
         {
            pSteps.run(content);
         }
         catch (Exception e)
         {
            failure[0] = e;
         }
      });
      if (failure[0] != null)
      {
         throw failure[0];
      }
   }

   private interface DialogSteps
   {
      void run(Container pContent) throws Exception;
   }

   private static void click(Container pContent, String pText)
   {
      for (JButton button : all(pContent, JButton.class))
      {
         if (pText.equals(button.getText()))
         {
            button.doClick();
            return;
         }
      }
      // Fails when no button on the dialog carries exactly that text.
      throw new AssertionError("no button " + pText);
   }

   /** Lets the event thread finish the dialog's action. */
   private static void settle() throws Exception
   {
      // The pause lets the closed dialog's action continue. The empty invokeAndWait then returns
      // only after every event queued before it has run.
      Thread.sleep(200);
      SwingUtilities.invokeAndWait(() -> { });
   }

   @Test
   public void newContactAsksForTheVersionAndIsAddedSelectedAndSaved() throws Exception
   {
      // invokeLater, not invokeAndWait: createNewContact blocks while its dialogs are open, and
      // waiting for it here would hang the test before inDialog could answer them.
      SwingUtilities.invokeLater(mEditor::createNewContact);
      inDialog(c ->
      {
         // The first dialog asks for the vCard version; version 4.0 is chosen from its list.
         all(c, JList.class).get(0).setSelectedValue(VCardVersion.V4_0, false);
         click(c, "OK");
      });
      inDialog(c ->
      {
         final List<JTextField> fields = all(c, JTextField.class);
         // The new contact's fields come prefilled with John and Doe; the fourth field holds the
         // organisation, the value shown in table column 1.
         assertEquals("John", fields.get(1).getText());
         assertEquals("Doe", fields.get(2).getText());
         fields.get(3).setText("New Org");
         click(c, "OK");
      });
      settle();
      // The new contact is appended after the three loaded ones and becomes the selected row,
      // index 3.
      assertEquals(List.of("Jane Doe", "J\u00f6rg M\u00fcller", "Bob Smith", "John Doe"), names(mEditor));
      assertEquals(3, table(mEditor).getSelectedRow());
      assertTrue(mEditor.isModified());
      mEditor.saveTo(mEditor.getSourceFile());
      final String saved = new String(Files.readAllBytes(mEditor.getSourceFile().toPath()), StandardCharsets.UTF_8);
      // The new card is written last, with CRLF line ends, as version 4.0 with only name and
      // organisation.
      assertTrue(saved, saved.endsWith("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Doe;John;;;\r\nORG:New Org\r\nEND:VCARD\r\n"));
   }

   @Test
   public void cancelledNewContactAddsNothing() throws Exception
   {
      SwingUtilities.invokeLater(mEditor::createNewContact);
      // The version dialog is accepted, and then the contact dialog is cancelled.
      inDialog(c -> click(c, "OK"));
      inDialog(c -> click(c, "Cancel"));
      settle();
      assertEquals(3, names(mEditor).size());
      assertFalse(mEditor.isModified());
   }

   @Test
   public void editChangesTheRowAndDetailsOnlyWhenAccepted() throws Exception
   {
      SwingUtilities.invokeAndWait(() -> table(mEditor).setRowSelectionInterval(0, 0));
      SwingUtilities.invokeLater(mEditor::editSelectedContact);
      inDialog(c ->
      {
         all(c, JTextField.class).get(3).setText("Other Corp");
         click(c, "Cancel");
      });
      settle();
      // Cancelling keeps the row's organisation in column 1 and leaves the editor unmodified.
      assertEquals("Acme Corp", table(mEditor).getValueAt(0, 1));
      assertFalse(mEditor.isModified());

      SwingUtilities.invokeLater(mEditor::editSelectedContact);
      inDialog(c ->
      {
         all(c, JTextField.class).get(3).setText("Other Corp");
         click(c, "OK");
      });
      settle();
      assertEquals("Other Corp", table(mEditor).getValueAt(0, 1));
      // Accepting also refreshes the details panel, not just the table row.
      final ContactPanel details = all(mEditor, ContactPanel.class).get(0);
      assertEquals("Other Corp", all(details, JTextField.class).get(3).getText());
      assertTrue(mEditor.isModified());
   }

   @Test
   public void editedCategoriesAreOfferedForContacts() throws Exception
   {
      SwingUtilities.invokeLater(mEditor::editCategories);
      inDialog(c ->
      {
         final JTextField name = all(c, JTextField.class).get(0);
         name.setText("Clients");
         // postActionEvent fires the field's action listeners as Enter would, so the category is
         // entered before OK closes the dialog.
         name.postActionEvent();
         click(c, "OK");
      });
      settle();
      SwingUtilities.invokeAndWait(() -> table(mEditor).setRowSelectionInterval(2, 2));
      SwingUtilities.invokeLater(mEditor::editSelectedContact);
      inDialog(c ->
      {
         for (JCheckBox box : all(c, JCheckBox.class))
         {
            box.setSelected(box.getText().equals("Clients"));
         }
         click(c, "OK");
      });
      settle();
      // Column 4 of the edited row shows the category that was just ticked.
      assertEquals("Clients", table(mEditor).getValueAt(2, 4));
   }

   @Test
   public void reloadOfAModifiedFileAsksFirst() throws Exception
   {
      SwingUtilities.invokeAndWait(() ->
      {
         table(mEditor).setRowSelectionInterval(0, 0);
         // Removing a contact marks the editor modified, so Reload asks before discarding the
         // change. "No" keeps two contacts and the modified flag; "Yes" reloads all three and
         // clears the flag.
         mEditor.removeSelectedContact();
      });
      final JButton reload = button(mEditor, "Reload");
      SwingUtilities.invokeLater(reload::doClick);
      inDialog(c -> click(c, "No"));
      settle();
      assertEquals(2, names(mEditor).size());
      assertTrue(mEditor.isModified());

      SwingUtilities.invokeLater(reload::doClick);
      inDialog(c -> click(c, "Yes"));
      settle();
      assertEquals(3, names(mEditor).size());
      assertFalse(mEditor.isModified());
   }
}
