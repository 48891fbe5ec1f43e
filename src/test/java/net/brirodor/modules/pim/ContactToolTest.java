package net.brirodor.modules.pim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.StructuredName;

/**
 * Reading and writing contact files, and the filter rule of a contact.
 */
public class ContactToolTest
{
   /** Three cards in three versions; the second is malformed (a bad date and a line without a colon). */
   static final String PEOPLE = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Doe;Jane;;;\r\nFN:Jane Doe\r\nORG:Acme Corp\r\n"
         + "EMAIL;TYPE=work:jane@acme.example\r\nCATEGORIES:Work,Friends\r\nEND:VCARD\r\n"
         + "BEGIN:VCARD\r\nVERSION:2.1\r\nN:M\u00fcller;J\u00f6rg\r\nFN:J\u00f6rg M\u00fcller\r\nBDAY:not-a-date\r\n"
         + "NO COLON HERE\r\nTEL;HOME:+49 30 123456\r\nCATEGORIES:Family\r\nEND:VCARD\r\n"
         + "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Bob Smith\r\nEMAIL:bob@example.org\r\nNOTE:Plays chess\r\nEND:VCARD\r\n";

   static List<Contact> load(String pText) throws IOException
   {
      return ContactTool.loadContacts(new ByteArrayInputStream(pText.getBytes(StandardCharsets.UTF_8)));
   }

   static String save(List<Contact> pContacts) throws IOException
   {
      final ByteArrayOutputStream out = new ByteArrayOutputStream();
      ContactTool.saveContacts(out, pContacts);
      return new String(out.toByteArray(), StandardCharsets.UTF_8);
   }

   @Test
   public void malformedCardLoadsWithItsOwnWarnings() throws Exception
   {
      final List<Contact> contacts = load(PEOPLE);
      assertEquals(3, contacts.size());
      assertEquals(1, contacts.get(1).getIndex());
      assertFalse(contacts.get(0).hasWarnings());
      assertTrue(contacts.get(1).hasWarnings());
      assertEquals(2, contacts.get(1).getWarnings().size());
      assertTrue(contacts.get(1).getWarnings().toString().contains("NO COLON HERE"));
      assertFalse(contacts.get(2).hasWarnings());
      // the valid properties around the bad lines are kept
      assertEquals("+49 30 123456", contacts.get(1).getVCard().getTelephoneNumbers().get(0).getText());
   }

   @Test
   public void saveKeepsEachVersionNonAsciiTextAndCategories() throws Exception
   {
      final List<Contact> contacts = load(PEOPLE);
      final VCard card = new VCard(VCardVersion.V4_0);
      card.setStructuredName(new StructuredName());
      card.getStructuredName().setFamily("New");
      contacts.add(new Contact(3, card, null));

      final String text = save(contacts);
      assertFalse(text.contains("PRODID"));
      final List<Contact> again = load(text);
      assertEquals(4, again.size());
      assertEquals(Arrays.asList(VCardVersion.V3_0, VCardVersion.V2_1, VCardVersion.V4_0, VCardVersion.V4_0),
            Arrays.asList(again.get(0).getVCard().getVersion(), again.get(1).getVCard().getVersion(),
                  again.get(2).getVCard().getVersion(), again.get(3).getVCard().getVersion()));
      assertEquals("J\u00f6rg M\u00fcller", again.get(1).getName());
      // CATEGORIES is not part of vCard 2.1 but must survive the save
      assertEquals(Arrays.asList("Family"), again.get(1).getVCard().getCategories().getValues());
      assertEquals("New", again.get(3).getName());
   }

   @Test
   public void categoryNamesAreTheSortedUnionOfAllContacts() throws Exception
   {
      assertEquals(Arrays.asList("Family", "Friends", "Work"), List.copyOf(ContactTool.collectCategoryNames(load(PEOPLE))));
   }

   @Test
   public void filterTextMatchesShownFieldsIgnoringCase() throws Exception
   {
      final List<Contact> contacts = load(PEOPLE);
      assertTrue(contacts.get(0).containsText("ACME"));
      assertTrue(contacts.get(0).containsText("friends"));
      assertTrue(contacts.get(1).containsText("30 123"));
      assertTrue(contacts.get(1).containsText("m\u00fcl"));
      assertTrue(contacts.get(2).containsText("chess"));
      assertTrue(contacts.get(2).containsText("example.org"));
      assertFalse(contacts.get(2).containsText("acme"));
      // property names and versions are not contact text
      assertFalse(contacts.get(2).containsText("EMAIL"));
   }
}
