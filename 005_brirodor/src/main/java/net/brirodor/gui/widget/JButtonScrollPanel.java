/*
 * Puts a tool bar in a viewport between two arrow buttons, so a bar wider than the panel can be
 * scrolled sideways in fixed steps. Viewport changes and panel resizes both call updateButtons,
 * which shows the arrows only when the bar overflows and enables each arrow only while there is
 * more to scroll that way. scrollBy clamps every move to the scrollable range.
 */
package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JViewport;

/**
 * Holder for a tool bar that may be wider than the window: when it does not fit, arrow buttons at
 * both ends scroll it sideways.
 */
public class JButtonScrollPanel extends JPanel
{
   private static final long serialVersionUID = 1L;

   /**
    * Pixels moved per arrow click.
    */
   private static final int STEP = 40;

   private final JViewport mViewport = new JViewport();

   private final JButton mLeft = new JButton(new ArrowIcon(ArrowIcon.Orientation.POINTING_WEST, 8));

   private final JButton mRight = new JButton(new ArrowIcon(ArrowIcon.Orientation.POINTING_EAST, 8));

   /**
    * Shows pToolBar with scroll buttons as needed.
    */
   public JButtonScrollPanel(JToolBar pToolBar)
   {
      super(new BorderLayout());
      mViewport.setView(pToolBar);
      add(mLeft, BorderLayout.WEST);
      add(mViewport, BorderLayout.CENTER);
      add(mRight, BorderLayout.EAST);
      mLeft.setFocusable(false);
      mRight.setFocusable(false);
      mLeft.addActionListener(pEvent -> scrollBy(-STEP));
      mRight.addActionListener(pEvent -> scrollBy(STEP));
      mViewport.addChangeListener(pEvent -> updateButtons());
      addComponentListener(new ComponentAdapter()
      {
         @Override
         public void componentResized(ComponentEvent pEvent)
         {
            updateButtons();
         }
      });
      updateButtons();
   }

   private void scrollBy(int pDelta)
   {
      // The largest start position is the view width minus the visible width, never below zero;
      // e.g. view 500, extent 300 gives 200, so a right click at x 180 stops at min(200, 220) =
      // 200.
      final int max = Math.max(0, mViewport.getViewSize().width - mViewport.getExtentSize().width);
      final int x = Math.max(0, Math.min(max, mViewport.getViewPosition().x + pDelta));
      mViewport.setViewPosition(new Point(x, 0));
   }

   private void updateButtons()
   {
      final int viewWidth = mViewport.getView().getPreferredSize().width;
      // Before the panel has been laid out its width is 0, so the arrows stay hidden; the first
      // call from the constructor hides them.
      final boolean overflow = getWidth() > 0 && viewWidth > getWidth();
      if (mLeft.isVisible() != overflow)
      {
         mLeft.setVisible(overflow);
         mRight.setVisible(overflow);
         if (!overflow)
         {
            // With the arrows gone the whole bar fits, so any leftover scroll offset is cleared so
            // that the bar's start is not cut off.
            mViewport.setViewPosition(new Point(0, 0));
         }
         // Showing or hiding the arrows changes the layout, so the panel must be laid out again.
         revalidate();
      }
      final int x = mViewport.getViewPosition().x;
      mLeft.setEnabled(x > 0);
      // Right stays enabled while the visible right edge lies short of the bar's preferred width.
      mRight.setEnabled(x + mViewport.getExtentSize().width < viewWidth);
   }
}
