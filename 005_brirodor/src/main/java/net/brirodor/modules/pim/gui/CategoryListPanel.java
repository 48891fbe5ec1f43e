package net.brirodor.modules.pim.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import net.brirodor.gui.widget.JResourcePanel;

/**
 * Edits a set of category names: a sorted list, a field and buttons to add the typed name and to
 * remove the selected ones.
 */
public class CategoryListPanel extends JResourcePanel
{
   private static final long serialVersionUID = 1L;

   private final DefaultListModel<String> mModel = new DefaultListModel<>();
   private final JList<String> mList = new JList<>(mModel);
   private final JTextField mName = new JTextField(15);

   /**
    * Creates an empty list.
    */
   public CategoryListPanel()
   {
      super();
      mList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      final JButton add = new JButton(new AbstractAction(getString("add"))
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            addTypedName();
         }
      });
      final JButton remove = new JButton(new AbstractAction(getString("remove"))
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            // The selected values are gathered into a list before any removal, so removing from
            // the model does not disturb this loop.
            for (String name : mList.getSelectedValuesList())
            {
               mModel.removeElement(name);
            }
         }
      });
      // Pressing Enter in the field adds the name just as the add button does.
      mName.addActionListener(e -> addTypedName());

      final Box bottom = Box.createHorizontalBox();
      bottom.add(mName);
      bottom.add(Box.createHorizontalStrut(5));
      bottom.add(add);
      bottom.add(Box.createHorizontalStrut(5));
      bottom.add(remove);

      setLayout(new BorderLayout(0, 5));
      add(new JScrollPane(mList), BorderLayout.CENTER);
      add(bottom, BorderLayout.SOUTH);
   }

   /**
    * Shows the names, sorted; null shows none.
    */
   public void setCategoryNames(Set<String> pNames)
   {
      mModel.clear();
      if (pNames != null)
      {
         // The copy sorts the names and drops duplicates; the caller's set is not kept.
         mModel.addAll(new TreeSet<>(pNames));
      }
   }

   /**
    * Returns the listed names as a new sorted set.
    */
   public Set<String> getCategoryNames()
   {
      // A new set each call, so callers cannot change the list through it.
      final Set<String> result = new TreeSet<>();
      for (int i = 0; i < mModel.size(); i++)
      {
         result.add(mModel.get(i));
      }
      return result;
   }

   /**
    * Adds the name in the field to the list at its sorted place (unless blank or listed) and clears
    * the field.
    */
   private void addTypedName()
   {
      final String name = mName.getText().trim();
      // The check is case-sensitive, so "Work" and "work" can both be listed.
      if (!name.isEmpty() && !mModel.contains(name))
      {
         // The whole list is rebuilt so the new name lands at its sorted place; this clears the
         // old selection.
         final Set<String> names = getCategoryNames();
         names.add(name);
         setCategoryNames(names);
         // Selects the new name and scrolls it into view.
         mList.setSelectedValue(name, true);
      }
      // The field is cleared even when the name was blank or already listed.
      mName.setText("");
   }
}
