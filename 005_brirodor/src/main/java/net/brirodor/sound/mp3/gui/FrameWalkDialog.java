/*
 * Shows a FrameWalkPanel in a modal dialog. The panel sits in a scroll pane with a small margin,
 * and a single close button is centred in a row underneath. The dialog takes its title from the
 * panel, sizes itself with pack and places itself relative to the given parent. repack repeats
 * that sizing after the panel's content has changed.
 */
package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.ModalDialog;

public class FrameWalkDialog extends ModalDialog {
   private static final long        serialVersionUID = 2478130582965604153L;

   private final JButton            mCloseButton     = createButton("button.close", ModalDialog.class);
   private final FrameWalkPanel     mWalker;

   public FrameWalkDialog(Component parent) {
      super(getParentFrameOf(parent));
      Box buttonPanel = Box.createHorizontalBox();
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.add(mCloseButton);
      buttonPanel.add(Box.createHorizontalGlue());
      buttonPanel.setBorder(new EmptyBorder(10, 10, 10, 10)); // top, left,
                                                               // bottom, right

      mWalker = new FrameWalkPanel();
      getComponentFactory().registerComponentRecursively(mWalker);
      setTitle(mWalker.getTitle());

      JScrollPane scrollPane = new JScrollPane(mWalker);
      JPanel walkScrollPanel = new JPanel();
      walkScrollPanel.setLayout(new BorderLayout());
      walkScrollPanel.add(scrollPane, BorderLayout.CENTER);
      walkScrollPanel.setBorder(new EmptyBorder(10, 10, 0, 10)); // top, left,
                                                                  // bottom,
                                                                  // right

      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(walkScrollPanel, BorderLayout.CENTER);
      getContentPane().add(buttonPanel, BorderLayout.SOUTH);

      setDisposeOnAction(true);
      // Makes Enter press the close button.
      getRootPane().setDefaultButton(mCloseButton);

      pack();
      setupSizeAndPosition(parent);
   }

   /**
    * Call after the walker's content has changed size, so the dialog fits it again and is placed
    * again relative to its parent window.
    */
   public final void repack() {
      pack();
      setupSizeAndPosition(getParent());
   }

   public final FrameWalkPanel getWalker() {
      return mWalker;
   }

   @Override
   public void actionPerformed(ActionEvent e) {

      // Only events from the close button reach the base-class handling, which disposes of the
      // dialog because dispose-on-action is enabled; events from any other source are ignored.
      if (e.getSource() == mCloseButton) {
         super.actionPerformed(e);
      }

   }

}
