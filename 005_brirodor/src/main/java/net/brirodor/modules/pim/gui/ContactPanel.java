/*
 * Shows one vCard contact in text fields, text areas and category check boxes, and writes edits
 * back into the same VCard object while keeping the properties it does not show. setContact fills
 * the widgets and remembers the shown notes and categories. getContact compares the widgets with
 * those remembered values and with the card's current properties, so notes and categories are
 * rewritten only when they changed. E-mails, telephones and the first formatted name and title go
 * through updateProperties, which matches lines to properties by position. Both setContact and
 * setAvailableCategories rebuild the check boxes through fillCategories, so they can be called in
 * either order.
 */
package net.brirodor.modules.pim.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ezvcard.VCard;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.VCardProperty;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.pim.Contact;
import net.brirodor.modules.pim.ContactTool;

/**
 * Shows (or, when editable, edits) one contact: names, organization, title, e-mail addresses and
 * telephone numbers (one a line), categories (ticked from the available ones) and notes.
 */
public class ContactPanel extends JResourcePanel
{
   private static final long serialVersionUID = 1L;

   /**
    * Also decides whether the category check boxes are enabled, because fillCategories recreates
    * them on every call.
    */
   private final boolean mEditable;

   private final JTextField mFormattedName = new JTextField(20);
   private final JTextField mGiven = new JTextField(20);
   private final JTextField mFamily = new JTextField(20);
   private final JTextField mOrganization = new JTextField(20);
   private final JTextField mTitle = new JTextField(20);
   private final JTextArea mEmails = new JTextArea(3, 20);
   private final JTextArea mPhones = new JTextArea(3, 20);
   private final JTextArea mNotes = new JTextArea(4, 20);
   private final Box mCategoryBoxes = Box.createVerticalBox();
   /**
    * Its divider is what loadSettings and saveSettings store for an owner class.
    */
   private final JSplitPane mSplitter;

   /** The categories offered besides those of the contact; never null. */
   private Set<String> mAvailable = new TreeSet<>();

   /** The categories of the shown contact. */
   private Set<String> mContactCategories = new TreeSet<>();

   /** The notes text as shown by setContact, to tell whether it was changed. */
   private String mShownNotes = "";

   /**
    * Creates an empty panel; pEditable false makes every field read-only.
    */
   public ContactPanel(boolean pEditable)
   {
      super();
      mEditable = pEditable;
      for (JTextField field : new JTextField[] { mFormattedName, mGiven, mFamily, mOrganization, mTitle })
      {
         field.setEditable(pEditable);
      }
      for (JTextArea area : new JTextArea[] { mEmails, mPhones, mNotes })
      {
         area.setEditable(pEditable);
      }
      mNotes.setLineWrap(true);
      mNotes.setWrapStyleWord(true);

      final Component left = GridLayoutTool.createGridPanel(
            new Component[] { createUnregisteredResourceLabel("formatted_name"), createUnregisteredResourceLabel("given_name"),
               createUnregisteredResourceLabel("family_name"), createUnregisteredResourceLabel("organization"),
               createUnregisteredResourceLabel("title"), createUnregisteredResourceLabel("emails"), createUnregisteredResourceLabel("phones") },
            new Component[] { mFormattedName, mGiven, mFamily, mOrganization, mTitle, new JScrollPane(mEmails), new JScrollPane(mPhones) },
            false);
      final Component right = GridLayoutTool.createGridPanel(
            new Component[] { createUnregisteredResourceLabel("categories"), createUnregisteredResourceLabel("notes") },
            new Component[] { new JScrollPane(mCategoryBoxes), new JScrollPane(mNotes) },
            true);
      mSplitter = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, new JScrollPane(left), right);
      // A weight of 0.5 gives both sides an equal share of extra width when the panel is resized.
      mSplitter.setResizeWeight(0.5);
      setLayout(new BorderLayout());
      add(mSplitter, BorderLayout.CENTER);
   }

   /**
    * Shows pContact; null clears the panel.
    */
   public void setContact(Contact pContact)
   {
      // A null contact gives a null card, so every field below falls back to an empty text.
      final VCard card = pContact == null ? null : pContact.getVCard();
      mFormattedName.setText(card == null || card.getFormattedName() == null ? "" : card.getFormattedName().getValue());
      final StructuredName name = card == null ? null : card.getStructuredName();
      mGiven.setText(name == null ? "" : name.getGiven());
      mFamily.setText(name == null ? "" : name.getFamily());
      final Organization org = card == null ? null : card.getOrganization();
      // Only the first organization value is shown; getContact overwrites only that index, so
      // later values survive an edit.
      mOrganization.setText(org == null || org.getValues().isEmpty() ? "" : org.getValues().get(0));
      mTitle.setText(card == null || card.getTitles().isEmpty() ? "" : card.getTitles().get(0).getValue());

      final List<String> emails = new ArrayList<>();
      final List<String> phones = new ArrayList<>();
      final List<String> notes = new ArrayList<>();
      // Rebuilt on each call because getContact compares the ticked boxes against it to tell
      // whether categories changed.
      mContactCategories = new TreeSet<>();
      if (card != null)
      {
         card.getEmails().forEach(e -> emails.add(e.getValue()));
         // ContactTool.getText falls back to the URI, so numbers stored as a URI still show as a
         // line.
         card.getTelephoneNumbers().forEach(t -> phones.add(ContactTool.getText(t)));
         card.getNotes().forEach(n -> notes.add(n.getValue()));
         card.getCategoriesList().forEach(c -> mContactCategories.addAll(c.getValues()));
      }
      setLines(mEmails, emails);
      setLines(mPhones, phones);
      // Several NOTE properties are joined into one text; getContact compares against this, so
      // untouched notes keep their separate properties.
      mShownNotes = String.join("\n", notes);
      mNotes.setText(mShownNotes);
      mNotes.setCaretPosition(0);
      // Must come after mContactCategories is rebuilt, since the boxes are ticked from it.
      fillCategories();
   }

   /**
    * Writes the fields into the vCard of pTarget. Properties the panel does not show are kept, and
    * so are the parameters of changed e-mail and telephone lines (matched by position).
    */
   public void getContact(Contact pTarget)
   {
      final VCard card = pTarget.getVCard();

      final List<FormattedName> formattedNames = card.getFormattedNames();
      // The sublist holds at most the first formatted name, so extra FN properties are left alone;
      // a blank field gives no line and removes that first one.
      updateProperties(card, formattedNames.subList(0, Math.min(1, formattedNames.size())), lines(mFormattedName.getText()),
            FormattedName::getValue, FormattedName::setValue, FormattedName::new);

      final String given = mGiven.getText().trim();
      final String family = mFamily.getText().trim();
      StructuredName name = card.getStructuredName();
      // A StructuredName is created only when a given or family name was typed; an existing one is
      // kept with both parts set to null, so its other parts remain.
      if (name == null && !(given.isEmpty() && family.isEmpty()))
      {
         name = new StructuredName();
         card.setStructuredName(name);
      }
      if (name != null)
      {
         name.setGiven(given.isEmpty() ? null : given);
         name.setFamily(family.isEmpty() ? null : family);
      }

      final String orgName = mOrganization.getText().trim();
      final Organization org = card.getOrganization();
      // An organization without values counts as absent: it is removed and, if the field has text,
      // replaced by a new one.
      if (org == null || org.getValues().isEmpty())
      {
         if (org != null)
         {
            card.removeProperty(org);
         }
         if (!orgName.isEmpty())
         {
            card.setOrganization(orgName);
         }
      }
      else
      {
         // Only the first value is replaced; for ["Org", "Unit"] and a blank field the result ["",
         // "Unit"] is kept, but ["", ""] removes the property.
         org.getValues().set(0, orgName);
         if (org.getValues().stream().allMatch(String::isEmpty))
         {
            card.removeProperty(org);
         }
      }

      final List<Title> titles = card.getTitles();
      updateProperties(card, titles.subList(0, Math.min(1, titles.size())), lines(mTitle.getText()),
            Title::getValue, Title::setValue, Title::new);
      // Matched by position: existing a, b, c and lines a, d set b to d and remove c, so b keeps
      // its parameters.
      updateProperties(card, card.getEmails(), lines(mEmails.getText()), Email::getValue, Email::setValue, Email::new);
      updateProperties(card, card.getTelephoneNumbers(), lines(mPhones.getText()), ContactTool::getText, Telephone::setText,
            Telephone::new);

      final String notes = mNotes.getText().trim();
      // Both sides are trimmed because the field text is; a real change replaces every NOTE
      // property with at most one.
      if (!notes.equals(mShownNotes.trim()))
      {
         card.removeProperties(Note.class);
         if (!notes.isEmpty())
         {
            card.addNote(notes);
         }
      }

      // The insertion order follows the sorted check boxes; equals below still compares by content
      // with the TreeSet.
      final Set<String> categories = new LinkedHashSet<>();
      for (Component c : mCategoryBoxes.getComponents())
      {
         // mCategoryBoxes only ever holds the check boxes added by fillCategories.
         if (((JCheckBox) c).isSelected())
         {
            categories.add(((JCheckBox) c).getText());
         }
      }
      // A changed selection replaces all CATEGORIES properties with a single one, or with none if
      // nothing is ticked.
      if (!categories.equals(mContactCategories))
      {
         card.removeProperties(Categories.class);
         if (!categories.isEmpty())
         {
            card.setCategories(categories.toArray(new String[0]));
         }
      }
   }

   /**
    * Sets the categories offered besides those of the shown contact; null offers none.
    */
   public void setAvailableCategories(Set<String> pCategories)
   {
      // The set is copied, so later changes to the caller's set do not change the offered boxes.
      mAvailable = pCategories == null ? new TreeSet<>() : new TreeSet<>(pCategories);
      fillCategories();
   }

   /**
    * Sets the divider stored for pOwner.
    */
   public void loadSettings(DialogPropertyRegistry pRegistry, Class<?> pOwner)
   {
      pRegistry.setupSplitter(pOwner, "ContactPanel.Splitter", mSplitter, 450);
   }

   /**
    * Stores the divider for pOwner.
    */
   public void saveSettings(DialogPropertyRegistry pRegistry, Class<?> pOwner)
   {
      pRegistry.storeSplitter(pOwner, "ContactPanel.Splitter", mSplitter);
   }

   /**
    * Shows one check box per available or contact category, ticked for the contact's.
    */
   private void fillCategories()
   {
      // The union lets contact categories that are not offered still appear, ticked.
      final Set<String> all = new TreeSet<>(mAvailable);
      all.addAll(mContactCategories);
      // After swapping children, revalidate and repaint are needed for Swing to lay out and draw
      // the new boxes.
      mCategoryBoxes.removeAll();
      for (String category : all)
      {
         final JCheckBox box = new JCheckBox(category, mContactCategories.contains(category));
         box.setEnabled(mEditable);
         mCategoryBoxes.add(box);
      }
      mCategoryBoxes.revalidate();
      mCategoryBoxes.repaint();
   }

   /**
    * Shows the values one a line.
    */
   private static void setLines(JTextArea pArea, List<String> pLines)
   {
      pArea.setText(String.join("\n", pLines));
      pArea.setCaretPosition(0);
   }

   /**
    * Returns the non-blank lines of pText, trimmed.
    */
   private static List<String> lines(String pText)
   {
      final List<String> result = new ArrayList<>();
      // split drops trailing empty items and trim removes a leftover carriage return; "a\r\n
      // \nb\n" gives [a, b].
      for (String line : Arrays.asList(pText.split("\n")))
      {
         if (!line.trim().isEmpty())
         {
            result.add(line.trim());
         }
      }
      return result;
   }

   /**
    * Matches pLines to pExisting by position: changed values are set, extra lines become new
    * properties, properties without a line are removed.
    */
   private static <P extends VCardProperty> void updateProperties(VCard pCard, List<P> pExisting, List<String> pLines,
         Function<P, String> pGetter, BiConsumer<P, String> pSetter, Function<String, P> pCreator)
   {
      // Copied first so that removing properties from the card during the loop does not change the
      // list being indexed.
      final List<P> existing = new ArrayList<>(pExisting);
      // Runs to the longer of both lists, so each index is either removed, added or compared.
      for (int i = 0; i < Math.max(existing.size(), pLines.size()); i++)
      {
         if (i >= pLines.size())
         {
            pCard.removeProperty(existing.get(i));
         }
         else if (i >= existing.size())
         {
            pCard.addProperty(pCreator.apply(pLines.get(i)));
         }
         else if (!pLines.get(i).equals(pGetter.apply(existing.get(i))))
         {
            pSetter.accept(existing.get(i), pLines.get(i));
         }
      }
   }
}
