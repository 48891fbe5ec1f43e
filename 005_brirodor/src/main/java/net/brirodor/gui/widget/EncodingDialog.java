package net.brirodor.gui.widget;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Modal dialog to choose a character encoding among the JVM's charsets, optionally "none" (null).
 */
public class EncodingDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   /** Model entry that stands for "no encoding". */
   private static final String NONE = "";

   /**
    * availableCharsets is sorted by canonical name and holds canonical names only. For this
    * reason, setSelectedEncodingName maps aliases through Charset.name() before selecting.
    */
   private final DefaultComboBoxModel<String> mModel =
      new DefaultComboBoxModel<>(new Vector<>(Charset.availableCharsets().keySet()));
   private final JComboBox<String> mCombo = new JComboBox<>(mModel);
   private String mRequested;

   /**
    * Creates the dialog over the window of pParent.
    */
   public EncodingDialog(Component pParent)
   {
      super(pParent);
      setTitle(getResourceString("title", null));
      final String lNoneText = getResourceString("encoding.none", null);
      mCombo.setRenderer(new DefaultListCellRenderer()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public Component getListCellRendererComponent(JList<?> pList, Object pValue, int pIndex,
            boolean pSelected, boolean pFocus)
         {
            // Only the shown text changes; the model keeps the NONE marker, so selection and
            // comparison work on the marker.
            return super.getListCellRendererComponent(pList, NONE.equals(pValue) ? lNoneText : pValue, pIndex,
               pSelected, pFocus);
         }
      });
      layoutWithOkCancel(createGridPanel(new Component[] { createLabel("label.encoding", null) },
         new Component[] { mCombo }, false), pParent);
   }

   /**
    * Selects the encoding of the given name (any alias); null selects "none" if allowed.
    */
   public void setSelectedEncodingName(String pName)
   {
      // Charset.forName throws for an unknown or illegal name. The request is remembered so that
      // setAllowEmptySelection can select it again after the model changes.
      mRequested = (pName == null) ? NONE : Charset.forName(pName).name();
      // A combo box that is not editable ignores an item it does not hold, so NONE stays
      // unselected until "none" is allowed.
      mCombo.setSelectedItem(mRequested);
   }

   /**
    * The canonical name of the chosen encoding, or null for "none".
    */
   public String getSelectedEncodingName()
   {
      Object lSelected = mCombo.getSelectedItem();
      return (lSelected == null || NONE.equals(lSelected)) ? null : (String) lSelected;
   }

   /**
    * Offers "none" as the first choice.
    */
   public void setAllowEmptySelection(boolean pAllow)
   {
      // Removing first means that repeated calls never list NONE twice.
      mModel.removeElement(NONE);
      if (pAllow)
      {
         mModel.insertElementAt(NONE, 0);
      }
      if (mRequested != null)
      {
         mCombo.setSelectedItem(mRequested);
      }
   }
}
