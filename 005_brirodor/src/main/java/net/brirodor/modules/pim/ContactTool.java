package net.brirodor.modules.pim;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.io.ParseWarning;
import ezvcard.property.Categories;
import ezvcard.property.Telephone;

/**
 * Reads and writes contact files (vCards in UTF-8) through ez-vcard.
 */
public final class ContactTool
{
   private ContactTool()
   {
   }

   /**
    * Reads every vCard of pIn as a contact, with the parser's warnings for it; the list can be
    * changed.
    */
   public static List<Contact> loadContacts(InputStream pIn) throws IOException
   {
      // The parser adds one warnings list per vCard, in the same order as the cards, so
      // warnings.get(i) belongs to cards.get(i).
      final List<List<ParseWarning>> warnings = new ArrayList<>();
      final List<VCard> cards = Ezvcard.parse(new InputStreamReader(pIn, StandardCharsets.UTF_8)).warnings(warnings).all();
      final List<Contact> result = new ArrayList<>();
      for (int i = 0; i < cards.size(); i++)
      {
         // Each contact gets its position i in the stream.
         result.add(new Contact(i, cards.get(i), warnings.get(i)));
      }
      return result;
   }

   /**
    * Writes the contacts to pOut in UTF-8, each in its own vCard version; properties that version
    * does not know (e.g. CATEGORIES in 2.1) are kept.
    */
   public static void saveContacts(OutputStream pOut, List<Contact> pContacts) throws IOException
   {
      final List<VCard> cards = new ArrayList<>();
      for (Contact contact : pContacts)
      {
         cards.add(contact.getVCard());
      }
      // The writer is flushed but never closed, so pOut stays open for the caller; without the
      // flush, buffered text could be lost.
      final Writer writer = new OutputStreamWriter(pOut, StandardCharsets.UTF_8);
      // No PRODID property is added; non-strict versioning writes properties the card's version
      // does not define instead of dropping them.
      Ezvcard.write(cards).prodId(false).versionStrict(false).go(writer);
      writer.flush();
   }

   /**
    * Returns the sorted names of all categories the contacts belong to.
    */
   public static Set<String> collectCategoryNames(List<Contact> pContacts)
   {
      // A TreeSet sorts the names and merges duplicates across contacts and CATEGORIES properties.
      final Set<String> result = new TreeSet<>();
      for (Contact contact : pContacts)
      {
         for (Categories categories : contact.getVCard().getCategoriesList())
         {
            result.addAll(categories.getValues());
         }
      }
      return result;
   }

   /**
    * Returns the number of a telephone property: its text, else its URI, else "".
    */
   public static String getText(Telephone pTelephone)
   {
      if (pTelephone.getText() != null)
      {
         return pTelephone.getText();
      }
      // A telephone holds either a text number or a URI.
      return pTelephone.getUri() == null ? "" : pTelephone.getUri().toString();
   }
}
