package net.brirodor.gui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * Action of a tool bar button that opens a popup menu next to the button.
 */
public class ToolbarMenuAction extends AbstractAction
{
   private static final long serialVersionUID = 1L;

   private final JPopupMenu mMenu;

   private final JButton mButton;

   private final boolean mBelow;

   private final boolean mAlignLeft;

   /**
    * Creates the action; pBelow shows the menu under the button (else to its right); pAlignLeft
    * lines up the menu with the button's left (or top) edge, else with its right (or bottom) edge.
    */
   public ToolbarMenuAction(JPopupMenu pMenu, JButton pButton, boolean pBelow, boolean pAlignLeft)
   {
      mMenu = pMenu;
      mButton = pButton;
      mBelow = pBelow;
      mAlignLeft = pAlignLeft;
   }

   /**
    * Shows the menu at the button.
    */
   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      // The menu is not shown yet, so its preferred size is used as the size it will get.
      final int width = mMenu.getPreferredSize().width;
      final int height = mMenu.getPreferredSize().height;
      if (mBelow)
      {
         // Right alignment, e.g. a button 80 wide and a menu 120 wide give x = -40, so both right
         // edges meet.
         mMenu.show(mButton, mAlignLeft ? 0 : mButton.getWidth() - width, mButton.getHeight());
      }
      else
      {
         // The menu starts at the button's right edge; the non-left case lines up both bottom
         // edges the same way.
         mMenu.show(mButton, mButton.getWidth(), mAlignLeft ? 0 : mButton.getHeight() - height);
      }
   }
}
