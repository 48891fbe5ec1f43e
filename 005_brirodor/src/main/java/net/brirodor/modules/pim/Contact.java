package net.brirodor.modules.pim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ezvcard.VCard;
import ezvcard.io.ParseWarning;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

/**
 * One contact of a contact file: its vCard (changed in place by the editor), its position in the
 * file and the warnings the parser gave for it.
 */
public class Contact
{
   /**
    * Zero-based position in the file, fixed at creation.
    */
   private final int mIndex;

   private final VCard mCard;

   private final List<ParseWarning> mWarnings;

   /**
    * Creates a contact at zero-based position pIndex; pWarnings may be null for none.
    */
   public Contact(int pIndex, VCard pCard, List<ParseWarning> pWarnings)
   {
      mIndex = pIndex;
      mCard = pCard;
      // Null becomes an immutable empty list, so the warning methods never see null. A given list
      // is kept as is, not copied.
      mWarnings = pWarnings == null ? Collections.emptyList() : pWarnings;
   }

   /**
    * Returns the zero-based position of the contact in its file.
    */
   public int getIndex()
   {
      return mIndex;
   }

   /**
    * Returns the vCard; changes to it change the contact.
    */
   public VCard getVCard()
   {
      return mCard;
   }

   /**
    * True if the parser warned about this contact.
    */
   public boolean hasWarnings()
   {
      return !mWarnings.isEmpty();
   }

   /**
    * Returns the parse warnings of this contact.
    */
   public List<ParseWarning> getWarnings()
   {
      return mWarnings;
   }

   /**
    * Returns the formatted name, else given and family name of the structured name, else "".
    */
   public String getName()
   {
      // A formatted name that is present but empty falls through to the structured name.
      if (mCard.getFormattedName() != null && !isEmpty(mCard.getFormattedName().getValue()))
      {
         return mCard.getFormattedName().getValue();
      }
      final StructuredName name = mCard.getStructuredName();
      if (name == null)
      {
         return "";
      }
      // Missing parts become "", and trim drops the separating space. Given "Ann" with no family
      // name gives "Ann", not "Ann ".
      return (text(name.getGiven()) + " " + text(name.getFamily())).trim();
   }

   /**
    * True if pFilterText occurs, ignoring case, in the name, organization, title, e-mail,
    * telephone, note or category texts.
    */
   public boolean containsText(String pFilterText)
   {
      // Locale.ROOT makes case folding independent of the default locale. A null filter throws
      // NullPointerException. An empty filter matches every contact, because getTexts always holds
      // at least the name.
      final String wanted = pFilterText.toLowerCase(Locale.ROOT);
      for (String s : getTexts())
      {
         if (s.toLowerCase(Locale.ROOT).contains(wanted))
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Returns the texts the filter looks at.
    */
   private List<String> getTexts()
   {
      final List<String> result = new ArrayList<>();
      // Always added, even when "", so the list is never empty.
      result.add(getName());
      if (mCard.getStructuredName() != null)
      {
         // Given and family names are searched separately, because a formatted name may not
         // contain them.
         result.add(text(mCard.getStructuredName().getGiven()));
         result.add(text(mCard.getStructuredName().getFamily()));
      }
      for (Organization org : mCard.getOrganizations())
      {
         result.addAll(org.getValues());
      }
      for (Title title : mCard.getTitles())
      {
         result.add(text(title.getValue()));
      }
      for (Email email : mCard.getEmails())
      {
         result.add(text(email.getValue()));
      }
      for (Telephone tel : mCard.getTelephoneNumbers())
      {
         result.add(ContactTool.getText(tel));
      }
      for (Note note : mCard.getNotes())
      {
         result.add(text(note.getValue()));
      }
      for (Categories categories : mCard.getCategoriesList())
      {
         result.addAll(categories.getValues());
      }
      return result;
   }

   /**
    * Returns pText, or "" for null.
    */
   private static String text(String pText)
   {
      return pText == null ? "" : pText;
   }

   /**
    * True for null or "".
    */
   private static boolean isEmpty(String pText)
   {
      return pText == null || pText.isEmpty();
   }
}
