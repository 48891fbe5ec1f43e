package net.brirodor.gui.widget;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Mouse listener that calls mouseDoubleClicked on a double click of the left button.
 */
public abstract class MouseDoubleClickedHandlerAdapter extends MouseAdapter
{
   /**
    * Creates the adapter.
    */
   public MouseDoubleClickedHandlerAdapter()
   {
   }

   /**
    * Called on a left double click.
    */
   public abstract void mouseDoubleClicked();

   @Override
   public void mouseClicked(MouseEvent pEvent)
   {
      // Only a click count of exactly 2 fires, so the third click of a triple click does not fire
      // again. Only the left button counts.
      if (pEvent.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(pEvent))
      {
         mouseDoubleClicked();
      }
   }
}
