/*
 * Lets a user edit the four describing texts of a GPX item in labelled fields laid out as a grid.
 * loadDataFromItem copies the item's texts into the fields and saveDataIntoItem copies them back;
 * the panel keeps no reference to the item between the two calls.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXDescriptionItem;
import net.brirodor.util.ArgumentTool;

/**
 * Editor panel for the name, comment, description and source of a {@link GPXDescriptionItem}.
 */
public class GPXDescriptionItemPanel extends JResourcePanel
{
   private static final long serialVersionUID = -2379420155704383418L;

   private final JTextField mName = new JTextField();
   private final JTextField mComment = new JTextField();
   /**
    * Four rows by twelve columns; this preferred size also becomes the scroll pane's minimum size.
    */
   private final JTextArea mDescription = new JTextArea(4, 12);
   private final JTextField mSource = new JTextField();

   /**
    * Creates the panel with empty fields.
    */
   public GPXDescriptionItemPanel()
   {
      JLabel[] labels = {createUnregisteredResourceLabel("name"), createUnregisteredResourceLabel("comment"),
            createUnregisteredResourceLabel("description"), createUnregisteredResourceLabel("source")};
      Component[] fields = {mName, mComment, mDescription, mSource};
      // Labels are tied to the fields before the description area is wrapped, so its label points
      // to the text area that takes focus, not to the scroll pane.
      for (int i = 0; i < labels.length; i++)
         labels[i].setLabelFor(fields[i]);
      fields[2] = new JScrollPane(mDescription);
      // Asks the layout not to size the scrolled description below the area's preferred four rows.
      fields[2].setMinimumSize(mDescription.getPreferredSize());
      GridLayoutTool.layoutGridPanel(this, labels, fields, false);
      setBorder(new TitledBorder(getString("border_title")));
   }

   /**
    * Shows the texts of the given item.
    */
   public final void loadDataFromItem(GPXDescriptionItem pItem)
   {
      // A null text from the item shows as an empty field.
      mName.setText(pItem.getName());
      mComment.setText(pItem.getComment());
      mDescription.setText(pItem.getDescription());
      mSource.setText(pItem.getSource());
      // Moving the caret to the start makes long texts show their beginning rather than their end.
      mName.setCaretPosition(0);
      mComment.setCaretPosition(0);
      mDescription.setCaretPosition(0);
      mSource.setCaretPosition(0);
   }

   /**
    * Writes the texts shown into the given item; blank texts remove their tags.
    */
   public final void saveDataIntoItem(GPXDescriptionItem pItem)
   {
      pItem.setName(ArgumentTool.nonEmptyWhenTrimmedOrNull(mName.getText()));
      pItem.setComment(ArgumentTool.nonEmptyWhenTrimmedOrNull(mComment.getText()));
      pItem.setDescription(ArgumentTool.nonEmptyWhenTrimmedOrNull(mDescription.getText()));
      pItem.setSource(ArgumentTool.nonEmptyWhenTrimmedOrNull(mSource.getText()));
   }
}
