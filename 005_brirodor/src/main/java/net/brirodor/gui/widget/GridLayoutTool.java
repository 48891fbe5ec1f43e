package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.JPanel;

/**
 * Lays out label/field pairs in two columns with GridBagLayout: labels left, fields right and
 * stretched to the free width.
 */
public final class GridLayoutTool
{
   private GridLayoutTool()
   {
   }

   /**
    * Returns a new panel holding the pairs, see layoutGridPanel.
    */
   public static JPanel createGridPanel(Component[] pLabels, Component[] pFields, boolean pFillVertical)
   {
      final JPanel panel = new JPanel();
      layoutGridPanel(panel, pLabels, pFields, pFillVertical);
      return panel;
   }

   /**
    * Sets a GridBagLayout on pTarget and adds pLabels[i] and pFields[i] as row i. pFillVertical true
    * shares spare height among the rows; false keeps them at their height, packed at the top.
    */
   public static void layoutGridPanel(Container pTarget, Component[] pLabels, Component[] pFields, boolean pFillVertical)
   {
      pTarget.setLayout(new GridBagLayout());
      // One constraints object is reused for every cell, so each field that differs between label
      // and field is set again on every row.
      final GridBagConstraints c = new GridBagConstraints();
      c.weighty = pFillVertical ? 1.0 : 0.0;
      // Rows follow pLabels; pFields needs at least as many entries, and extra fields are not
      // added.
      for (int i = 0; i < pLabels.length; i++)
      {
         c.gridy = i;
         c.gridx = 0;
         c.weightx = 0.0;
         c.fill = GridBagConstraints.NONE;
         // The anchor is not reset for the field, so fields also align on the label's baseline.
         c.anchor = GridBagConstraints.BASELINE_LEADING;
         // The 8-pixel right inset is the gap between the label and field columns.
         c.insets = new Insets(2, 0, 2, 8);
         pTarget.add(pLabels[i], c);

         c.gridx = 1;
         c.weightx = 1.0;
         c.fill = pFillVertical ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
         c.insets = new Insets(2, 0, 2, 0);
         pTarget.add(pFields[i], c);
      }
      if (!pFillVertical)
      {
         // filler row taking the spare height, so the rows stay at the top
         c.gridy = pLabels.length;
         c.gridx = 0;
         c.gridwidth = 2;
         c.weighty = 1.0;
         c.fill = GridBagConstraints.VERTICAL;
         pTarget.add(Box.createVerticalGlue(), c);
      }
   }
}
