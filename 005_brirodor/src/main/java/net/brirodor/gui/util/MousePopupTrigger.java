package net.brirodor.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * Mouse listener that shows the popup menu from handlePopup at the mouse when the platform's popup
 * trigger (e.g. right click) happens.
 */
public class MousePopupTrigger extends MouseAdapter
{
   private final JComponent mTarget;

   /**
    * Creates the trigger; the menu is shown on pTarget.
    */
   public MousePopupTrigger(JComponent pTarget)
   {
      mTarget = pTarget;
   }

   @Override
   public void mousePressed(MouseEvent pEvent)
   {
      showPopupIfTriggered(pEvent);
   }

   @Override
   public void mouseReleased(MouseEvent pEvent)
   {
      showPopupIfTriggered(pEvent);
   }

   /**
    * Returns the menu to show for the event, or null for none.
    */
   protected JPopupMenu handlePopup(MouseEvent pEvent)
   {
      return null;
   }

   private void showPopupIfTriggered(MouseEvent pEvent)
   {
      if (pEvent.isPopupTrigger())
      {
         final JPopupMenu menu = handlePopup(pEvent);
         if (menu != null)
         {
            final MouseEvent at = SwingUtilities.convertMouseEvent(pEvent.getComponent(), pEvent, mTarget);
            menu.show(mTarget, at.getX(), at.getY());
         }
      }
   }
}
