package net.brirodor.gui.widget;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JViewport;
import javax.swing.ViewportLayout;

/**
 * Viewport layout that keeps the view at its preferred size and centres it when it is smaller than
 * the viewport (the default layout stretches it to the top left).
 */
public class AlignedViewportLayout extends ViewportLayout
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the layout.
    */
   public AlignedViewportLayout()
   {
   }

   @Override
   public void layoutContainer(Container pParent)
   {
      final JViewport viewport = (JViewport) pParent;
      if (viewport.getView() == null)
      {
         return;
      }
      final Dimension view = viewport.getView().getPreferredSize();
      final Dimension extent = viewport.getExtentSize();
      final Point position = viewport.getViewPosition();
      position.x = view.width < extent.width ? -(extent.width - view.width) / 2
            : Math.max(0, Math.min(position.x, view.width - extent.width));
      position.y = view.height < extent.height ? -(extent.height - view.height) / 2
            : Math.max(0, Math.min(position.y, view.height - extent.height));
      viewport.setViewSize(view);
      viewport.setViewPosition(position);
   }
}
