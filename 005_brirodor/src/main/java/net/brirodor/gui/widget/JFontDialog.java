/*
 * Lets the user pick a family, size, bold and italic, and shows a preview label in the chosen
 * font. Every control change calls updatePreview, which builds the font through getSelectedFont,
 * so the preview always matches what that method returns. setSelectedFont loads an existing font
 * into the controls, and their listeners then refresh the preview.
 */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Modal dialog to choose a font: family, size, bold and italic, with a preview.
 */
public class JFontDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JComboBox<String> mFamily = new JComboBox<>(
      GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
   /**
    * Starts at 12 and allows 1 to 400 in steps of 1; the values are Integers, which
    * getSelectedFont relies on when it casts.
    */
   private final JSpinner mSize = new JSpinner(new SpinnerNumberModel(12, 1, 400, 1));
   private final JCheckBox mBold;
   private final JCheckBox mItalic;
   private final JLabel mPreview;

   /**
    * Creates the dialog over the window of pParent.
    */
   public JFontDialog(Component pParent)
   {
      super(pParent);
      setTitle(getResourceString("title", null));
      mBold = createCheckBox("label.bold", null);
      mItalic = createCheckBox("label.italic", null);
      mPreview = new JLabel(getResourceString("preview", null), JLabel.CENTER);
      mPreview.setPreferredSize(new Dimension(300, 60));
      // The two empty labels fill the label column for the check-box rows, so the boxes line up
      // under the family and size fields.
      JPanel lGrid = createGridPanel(
         new Component[] { createLabel("label.family", null), createLabel("label.size", null), new JLabel(),
            new JLabel() },
         new Component[] { mFamily, mSize, mBold, mItalic }, false);
      JPanel lPanel = new JPanel(new BorderLayout(0, 10));
      lPanel.add(lGrid, BorderLayout.CENTER);
      lPanel.add(mPreview, BorderLayout.SOUTH);
      mFamily.addActionListener(e -> updatePreview());
      mSize.addChangeListener(e -> updatePreview());
      mBold.addActionListener(e -> updatePreview());
      mItalic.addActionListener(e -> updatePreview());
      // Sets the preview once, so it shows the default choice before any control has changed.
      updatePreview();
      layoutWithOkCancel(lPanel, pParent);
   }

   /**
    * Shows pFont's family, size and style (null leaves the choice as it is).
    */
   public void setSelectedFont(Font pFont)
   {
      if (pFont != null)
      {
         // The combo box is not editable, so a family missing from the installed fonts leaves the
         // current selection as it is.
         mFamily.setSelectedItem(pFont.getFamily());
         mSize.setValue(pFont.getSize());
         mBold.setSelected(pFont.isBold());
         mItalic.setSelected(pFont.isItalic());
      }
   }

   /**
    * The chosen font.
    */
   public Font getSelectedFont()
   {
      // The style bits are ORed, so bold plus italic gives Font.BOLD | Font.ITALIC = 3, and
      // neither gives Font.PLAIN (0).
      int lStyle = (mBold.isSelected() ? Font.BOLD : 0) | (mItalic.isSelected() ? Font.ITALIC : 0);
      return new Font((String) mFamily.getSelectedItem(), lStyle, (Integer) mSize.getValue());
   }

   private void updatePreview()
   {
      mPreview.setFont(getSelectedFont());
   }
}
