package net.brirodor.gui.widget;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Key listener that closes the window of the component on Escape (as if its close box was
 * clicked). Flags choose which kinds of window it closes; a table that is editing keeps Escape.
 */
public class CloseParentOnEscapeKeyAdapter extends KeyAdapter
{
   private final boolean mCloseFrames;

   private final boolean mCloseOtherWindows;

   private final boolean mCloseDialogs;

   /**
    * Creates an adapter closing any window.
    */
   public CloseParentOnEscapeKeyAdapter()
   {
      this(true, true, true);
   }

   /**
    * Creates an adapter closing frames, other windows (neither frame nor dialog) and dialogs as
    * chosen.
    */
   public CloseParentOnEscapeKeyAdapter(boolean pCloseFrames, boolean pCloseOtherWindows, boolean pCloseDialogs)
   {
      mCloseFrames = pCloseFrames;
      mCloseOtherWindows = pCloseOtherWindows;
      mCloseDialogs = pCloseDialogs;
   }

   /**
    * Adds this listener to pComponent and every component inside it.
    */
   public void addRecursively(Component pComponent)
   {
      // Key events go to the focused component only, so every component that can hold focus needs
      // its own listener. Children added after this call are not covered.
      pComponent.addKeyListener(this);
      if (pComponent instanceof Container)
      {
         for (Component child : ((Container) pComponent).getComponents())
         {
            addRecursively(child);
         }
      }
   }

   @Override
   public void keyPressed(KeyEvent pEvent)
   {
      // Only a bare Escape counts; Shift, Ctrl and other modifiers leave the key alone. A table
      // that is editing keeps Escape to cancel the edit.
      if (pEvent.getKeyCode() != KeyEvent.VK_ESCAPE || pEvent.getModifiersEx() != 0
            || (pEvent.getComponent() instanceof JTable && ((JTable) pEvent.getComponent()).isEditing()))
      {
         return;
      }
      final Window window = SwingUtilities.getWindowAncestor(pEvent.getComponent());
      // Frames and dialogs follow their own flags, and any other window follows
      // mCloseOtherWindows. A component without a window gives false.
      final boolean close = window instanceof Frame ? mCloseFrames
            : window instanceof Dialog ? mCloseDialogs : window != null && mCloseOtherWindows;
      if (close)
      {
         pEvent.consume();
         // Sending WINDOW_CLOSING runs the window's own close handling and default close
         // operation, just as a click on the close box does.
         window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
      }
   }
}
