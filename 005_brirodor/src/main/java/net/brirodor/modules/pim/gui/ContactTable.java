package net.brirodor.modules.pim.gui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import ezvcard.VCard;
import ezvcard.property.Categories;
import ezvcard.property.Email;
import ezvcard.property.Organization;
import ezvcard.property.Telephone;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.modules.pim.Contact;
import net.brirodor.modules.pim.ContactTool;
import net.brirodor.util.lang.Message;

/**
 * Table of contacts, one row each: name, organization, first e-mail, first telephone and
 * categories. One row can be selected.
 */
public class ContactTable extends JTable
{
   private static final long serialVersionUID = 1L;

   /**
    * The order fixes the column indices used by getValueAt and by the stored widths.
    */
   private static final String[] COLUMNS = { "col.name", "col.organization", "col.email", "col.phone", "col.categories" };

   private final DataModel mModel;

   /**
    * Creates an empty table.
    */
   public ContactTable()
   {
      super(new DataModel());
      // The field cannot be set before the super call, so the model is read back from the table.
      mModel = (DataModel) getModel();
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      // the stored widths follow the column order
      getTableHeader().setReorderingAllowed(false);
   }

   /**
    * Returns the model holding the shown contacts.
    */
   public DataModel getDataModel()
   {
      return mModel;
   }

   /**
    * Returns the selected contact, or null if no row is selected.
    */
   public Contact getSelectedContact()
   {
      final int row = getSelectedRowIndex();
      // The row is already converted to the model index, so it fits mContacts even when the view
      // is sorted.
      return row < 0 ? null : mModel.mContacts.get(row);
   }

   /**
    * Returns the model row of the selected contact, or -1.
    */
   public int getSelectedRowIndex()
   {
      final int row = getSelectedRow();
      return row < 0 ? -1 : convertRowIndexToModel(row);
   }

   /**
    * Sets the column widths stored for pOwner.
    */
   public void loadSettings(DialogPropertyRegistry pRegistry, Class<?> pOwner)
   {
      // The stored text is widths by column index, e.g. "200,150,180,120,100".
      final String stored = pRegistry.getProperty("ContactTable.ColumnWidths", pOwner, null);
      if (stored == null)
      {
         return;
      }
      final String[] widths = stored.split(",");
      // Extra stored widths are ignored; missing ones leave those columns at their defaults.
      for (int i = 0; i < widths.length && i < getColumnModel().getColumnCount(); i++)
      {
         try
         {
            getColumnModel().getColumn(i).setPreferredWidth(Integer.parseInt(widths[i].trim()));
         }
         catch (NumberFormatException e)
         {
            // unreadable width: keep the default
         }
      }
   }

   /**
    * Stores the column widths for pOwner.
    */
   public void saveSettings(DialogPropertyRegistry pRegistry, Class<?> pOwner)
   {
      final StringBuilder widths = new StringBuilder();
      for (int i = 0; i < getColumnModel().getColumnCount(); i++)
      {
         // The current width is stored and restored as the preferred width.
         widths.append(i == 0 ? "" : ",").append(getColumnModel().getColumn(i).getWidth());
      }
      pRegistry.setProperty("ContactTable.ColumnWidths", pOwner, widths.toString());
   }

   /**
    * The contacts shown in the table, in list order.
    */
   public static class DataModel extends AbstractTableModel
   {
      private static final long serialVersionUID = 1L;

      private final List<Contact> mContacts = new ArrayList<>();

      /**
       * Shows the given contacts instead of the current ones.
       */
      public void setData(List<Contact> pContacts)
      {
         mContacts.clear();
         // The contacts are copied into the table's own list, so later changes to pContacts do not
         // show.
         mContacts.addAll(pContacts);
         fireTableDataChanged();
      }

      /**
       * Appends pContact and returns its row.
       */
      public int addRow(Contact pContact)
      {
         mContacts.add(pContact);
         final int row = mContacts.size() - 1;
         fireTableRowsInserted(row, row);
         return row;
      }

      /**
       * Removes the row of pContact, if it is shown.
       */
      public void removeRow(Contact pContact)
      {
         // indexOf goes by equals, and only the first matching row is removed.
         final int row = mContacts.indexOf(pContact);
         if (row >= 0)
         {
            mContacts.remove(row);
            fireTableRowsDeleted(row, row);
         }
      }

      @Override
      public int getRowCount()
      {
         return mContacts.size();
      }

      @Override
      public int getColumnCount()
      {
         return COLUMNS.length;
      }

      @Override
      public String getColumnName(int pColumn)
      {
         // Each column title is looked up with its key from COLUMNS in ContactTable's messages.
         return new Message(ContactTable.class, COLUMNS[pColumn]).format();
      }

      @Override
      public Object getValueAt(int pRow, int pColumn)
      {
         final Contact contact = mContacts.get(pRow);
         final VCard card = contact.getVCard();
         switch (pColumn)
         {
            case 0:
               return contact.getName();
            case 1:
               final Organization org = card.getOrganization();
               // Only the first organization value is shown.
               return org == null || org.getValues().isEmpty() ? "" : org.getValues().get(0);
            case 2:
               final List<Email> emails = card.getEmails();
               return emails.isEmpty() ? "" : emails.get(0).getValue();
            case 3:
               final List<Telephone> phones = card.getTelephoneNumbers();
               return phones.isEmpty() ? "" : ContactTool.getText(phones.get(0));
            // The last column lists the values of all CATEGORIES properties, joined as "a, b".
            default:
               final List<String> names = new ArrayList<>();
               for (Categories categories : card.getCategoriesList())
               {
                  names.addAll(categories.getValues());
               }
               return String.join(", ", names);
         }
      }
   }
}
