/*
 * Drives a ContactPanel and a CategoryListPanel without any window. Their Swing components are
 * found by a recursive walk of the component tree, then changed directly through texts, check
 * boxes and button clicks. A contact is parsed from a fixed vCard text by ContactTool, shown with
 * setContact, edited in the fields and written back with getContact, and then its VCard is
 * inspected. The category list is filled, changed with typed names, Enter and the Add and Remove
 * buttons, and read back as a sorted set.
 */
package net.brirodor.modules.pim.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import net.brirodor.modules.pim.Contact;
import net.brirodor.modules.pim.ContactTool;

/**
 * The contact edit panel and the category list panel (headless, no dialog).
 */
public class ContactPanelTest
{
   /**
    * vCard 3.0 text with CRLF line ends. The name prefix, the second organization unit and the
    * birthday have no field in the edit panel, so they show whether getContact keeps values it
    * does not display.
    */
   private static final String CARD = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;Dr.;\r\nFN:Jane Doe\r\nORG:Acme;Research\r\n"
         + "EMAIL;TYPE=work:jane@acme.example\r\nEMAIL:old@example.org\r\nTEL:111\r\nBDAY:19800102\r\n"
         + "CATEGORIES:Work\r\nEND:VCARD\r\n";

   /** Returns the components of pClass inside pRoot, in layout order. */
   static <T> List<T> all(Container pRoot, Class<T> pClass)
   {
      // The walk is depth-first and pre-order: a matching container is added before the matches
      // inside it. The index of a field therefore follows the order in which components were added
      // to their parents.
      final List<T> result = new ArrayList<>();
      for (Component c : pRoot.getComponents())
      {
         if (pClass.isInstance(c))
         {
            result.add(pClass.cast(c));
         }
         if (c instanceof Container)
         {
            // Swing components are Containers too, so components nested at any depth are visited.
            result.addAll(all((Container) c, pClass));
         }
      }
      return result;
   }

   private static JButton button(Container pRoot, String pText)
   {
      // If no button has exactly this text, findFirst().get() throws NoSuchElementException, which
      // fails the test instead of yielding null.
      return all(pRoot, JButton.class).stream().filter(b -> pText.equals(b.getText())).findFirst().get();
   }

   private static Contact load() throws Exception
   {
      // The text holds one card, so the first parsed contact is the only one.
      return ContactTool.loadContacts(new ByteArrayInputStream(CARD.getBytes(StandardCharsets.UTF_8))).get(0);
   }

   @Test
   public void editWritesTheFieldsAndKeepsWhatThePanelDoesNotShow() throws Exception
   {
      final Contact contact = load();
      final ContactPanel panel = new ContactPanel(true);
      panel.setAvailableCategories(new TreeSet<>(Arrays.asList("Family", "Work")));
      // Categories are set before the contact here and after it in the detail test, so both call
      // orders are covered.
      panel.setContact(contact);
      // fields: display name, given, family, organization, title, e-mails, telephones, notes
      final List<JTextComponent> fields = all(panel, JTextComponent.class);
      assertEquals("Acme", fields.get(3).getText());
      assertEquals("jane@acme.example\nold@example.org", fields.get(5).getText());
      fields.get(0).setText("Jane Q. Doe");
      fields.get(3).setText("Acme Ltd");
      fields.get(4).setText("Engineer");
      // The blank line and the trailing newline must not become empty addresses. The first address
      // keeps its WORK type, the old one is dropped and the new one is appended, as the asserts on
      // the e-mails check.
      fields.get(5).setText("jane@acme.example\n\nnew@example.org\n");
      // Clearing the telephone text removes the card's single TEL entry.
      fields.get(6).setText("");
      fields.get(7).setText("A note");
      for (JCheckBox box : all(panel, JCheckBox.class))
      {
         box.setSelected(box.getText().equals("Family"));
      }
      // The panel's values are written into the same contact object, whose card is read below.
      panel.getContact(contact);

      final VCard card = contact.getVCard();
      assertEquals("Jane Q. Doe", card.getFormattedName().getValue());
      // The prefix has no field but survives, as do the second organization unit and the birthday.
      assertEquals("Dr.", card.getStructuredName().getPrefixes().get(0));
      assertEquals(Arrays.asList("Acme Ltd", "Research"), card.getOrganization().getValues());
      assertEquals("Engineer", card.getTitles().get(0).getValue());
      assertEquals(2, card.getEmails().size());
      assertEquals(Arrays.asList(EmailType.WORK), card.getEmails().get(0).getTypes());
      assertEquals("new@example.org", card.getEmails().get(1).getValue());
      assertTrue(card.getTelephoneNumbers().isEmpty());
      assertEquals("A note", card.getNotes().get(0).getValue());
      assertEquals(Arrays.asList("Family"), card.getCategories().getValues());
      assertNotNull(card.getBirthday());
   }

   @Test
   public void detailViewShowsTheContactsCategoriesAmongTheAvailableOnesAndClears() throws Exception
   {
      // false builds the read-only detail view, which the disabled box and the non-editable text
      // field below confirm.
      final ContactPanel panel = new ContactPanel(false);
      panel.setContact(load());
      panel.setAvailableCategories(new TreeSet<>(Arrays.asList("Family")));
      final List<JCheckBox> boxes = all(panel, JCheckBox.class);
      // Work comes from the contact and Family from the available set. That gives two boxes in
      // sorted order, with Family first.
      assertEquals(2, boxes.size());
      assertEquals("Family", boxes.get(0).getText());
      assertFalse(boxes.get(0).isSelected());
      assertTrue(boxes.get(1).isSelected());
      assertFalse(boxes.get(1).isEnabled());
      assertFalse(all(panel, JTextField.class).get(0).isEditable());

      // A null contact empties every text component and drops the box for the contact's own
      // category, so only the available Family remains.
      panel.setContact(null);
      for (JTextComponent field : all(panel, JTextComponent.class))
      {
         assertEquals("", field.getText());
      }
      assertEquals(1, all(panel, JCheckBox.class).size());
   }

   @Test
   public void categoryListAddsTypedNamesSortedAndRemovesSelectedOnes()
   {
      final CategoryListPanel panel = new CategoryListPanel();
      panel.setCategoryNames(null);
      assertTrue(panel.getCategoryNames().isEmpty());
      panel.setCategoryNames(new TreeSet<>(Arrays.asList("Work", "Family")));
      final JTextField name = all(panel, JTextField.class).get(0);
      // Surrounding spaces are trimmed and Enter adds the name like the Add button. The repeated
      // Work and the blank text add nothing.
      name.setText("  Clients ");
      name.postActionEvent();
      name.setText("Work");
      name.postActionEvent();
      name.setText(" ");
      button(panel, "Add").doClick();
      // The set comes back sorted whatever the order of entry.
      assertEquals(Arrays.asList("Clients", "Family", "Work"), new ArrayList<>(panel.getCategoryNames()));
      // the added name is selected: Remove takes it away again
      name.setText("Friends");
      button(panel, "Add").doClick();
      button(panel, "Remove").doClick();
      assertEquals(Arrays.asList("Clients", "Family", "Work"), new ArrayList<>(panel.getCategoryNames()));
      assertEquals("", name.getText());
   }
}
