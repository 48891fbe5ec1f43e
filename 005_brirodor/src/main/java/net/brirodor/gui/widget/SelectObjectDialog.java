package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Modal dialog that lets the user pick an item (or several) from a list; a double click picks at
 * once. The dialog size is kept in the dialog settings under the settings key.
 */
public class SelectObjectDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   private final JList<Object> mList;
   private boolean mbMulti;

   /**
    * Shows pItems below the pQuery text, pSelected preselected (null for none), pVisibleRows rows
    * high.
    */
   public SelectObjectDialog(Frame pOwner, String pSettingsKey, String pTitle, String pQuery, Object[] pItems,
      Object pSelected, int pVisibleRows)
   {
      super(pOwner);
      setTitle(pTitle);
      mList = new JList<>(pItems);
      // Single selection until setAllowMultiSelection(true).
      mList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      mList.setVisibleRowCount(pVisibleRows);
      if (pSelected != null)
      {
         // true scrolls to the item; if pItems does not contain it, nothing is selected.
         mList.setSelectedValue(pSelected, true);
      }
      mList.addMouseListener(new MouseAdapter()
      {
         @Override
         public void mouseClicked(MouseEvent pEvent)
         {
            // A double click with nothing selected does nothing. Otherwise it goes through the OK
            // button, so confirm() and mbValid apply as for a press.
            if (pEvent.getClickCount() == 2 && mList.getSelectedIndex() >= 0)
            {
               mOkButton.doClick();
            }
         }
      });
      JPanel lPanel = new JPanel(new BorderLayout(0, 5));
      lPanel.add(new JLabel(pQuery), BorderLayout.NORTH);
      lPanel.add(new JScrollPane(mList), BorderLayout.CENTER);
      layoutWithOkCancel(lPanel, pOwner);
      // Called after layoutWithOkCancel so the packed size is the default when no size is stored.
      rememberSize(SelectObjectDialog.class, pSettingsKey);
      // Positioned again because the restored size can differ from the packed size centered
      // earlier.
      setupSizeAndPosition(pOwner);
   }

   /**
    * Allows selecting several items; execute() then returns an Object[].
    */
   public void setAllowMultiSelection(boolean pMulti)
   {
      mbMulti = pMulti;
      mList.setSelectionMode(pMulti ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
         : ListSelectionModel.SINGLE_SELECTION);
   }

   /**
    * Shows the dialog; returns the selected item (an Object[] with multi-selection), or null if
    * cancelled or nothing selected.
    */
   public Object execute()
   {
      setVisible(true);
      // OK with nothing selected still returns null.
      if (!isValid() || mList.getSelectedIndex() < 0)
      {
         return null;
      }
      return mbMulti ? mList.getSelectedValuesList().toArray() : mList.getSelectedValue();
   }
}
