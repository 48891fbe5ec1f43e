package net.brirodor.gui.widget;

import java.awt.Frame;

import javax.swing.JComponent;

/**
 * Modal dialog showing any panel above OK and Cancel; isValid() tells whether OK was pressed.
 */
public class GenericPanelDialog extends ModalDialog
{
   private static final long serialVersionUID = 1L;

   /**
    * Lays out pPanel with OK/Cancel and centers the dialog over pOwner.
    */
   public GenericPanelDialog(Frame pOwner, String pTitle, JComponent pPanel)
   {
      super(pOwner);
      setTitle(pTitle);
      layoutWithOkCancel(pPanel, pOwner);
   }
}
