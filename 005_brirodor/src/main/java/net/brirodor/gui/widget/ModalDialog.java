package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.GuiApplication;

/**
 * Base of the application's dialogs: resource-named buttons and labels, Escape and the window
 * close box end the dialog, and isValid() tells whether it was closed with OK.
 */
public class ModalDialog extends JDialog implements ActionListener
{
   private static final long serialVersionUID = 1L;

   private ComponentFactory mFactory;
   private boolean mbDisposeOnAction;
   private boolean mbValid;

   /** OK button of a dialog laid out by layoutWithOkCancel, else null. */
   JButton mOkButton;

   /** Cancel button of a dialog laid out by layoutWithOkCancel, else null. */
   JButton mCancelButton;

   /**
    * Creates a modal dialog owned by pOwner (null allowed).
    */
   protected ModalDialog(Frame pOwner)
   {
      this(pOwner, true);
   }

   /**
    * Creates a dialog owned by pOwner (null allowed), modal or not.
    */
   protected ModalDialog(Frame pOwner, boolean pModal)
   {
      super(pOwner, pModal);
      init();
   }

   /**
    * Creates a modal dialog owned by the window of pParent (a frame or a dialog).
    */
   ModalDialog(Component pParent)
   {
      // pParent may be any component inside a frame or a dialog; windowOf walks up to its window,
      // or gives null if there is none.
      super(windowOf(pParent), ModalityType.APPLICATION_MODAL);
      init();
   }

   private void init()
   {
      // The close box disposes without setting mbValid, so closing the window counts as cancel.
      // Disposing also fires windowClosed, which rememberSize relies on.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      // Bound on the root pane with WHEN_IN_FOCUSED_WINDOW so Escape works whichever child has the
      // focus. Like Cancel, it ends the dialog without setting mbValid.
      getRootPane().registerKeyboardAction(new AbstractAction()
      {
         private static final long serialVersionUID = 1L;

         @Override
         public void actionPerformed(ActionEvent pEvent)
         {
            endDialog();
         }
      }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   /**
    * The frame that holds pComponent (pComponent itself if it is one), or null.
    */
   public static Frame getParentFrameOf(Component pComponent)
   {
      // The walk starts at pComponent itself and returns the first Frame found. In AWT an owned
      // window's parent is its owner, so a component inside a dialog can lead to the dialog's
      // owning frame.
      for (Component c = pComponent; c != null; c = c.getParent())
      {
         if (c instanceof Frame)
         {
            return (Frame) c;
         }
      }
      return null;
   }

   /**
    * The dialog that holds pComponent (pComponent itself if it is one), or null.
    */
   public static Dialog getParentDialogOf(Component pComponent)
   {
      for (Component c = pComponent; c != null; c = c.getParent())
      {
         if (c instanceof Dialog)
         {
            return (Dialog) c;
         }
      }
      return null;
   }

   /**
    * The window that holds pComponent (pComponent itself if it is one), or null.
    */
   static Window windowOf(Component pComponent)
   {
      for (Component c = pComponent; c != null; c = c.getParent())
      {
         if (c instanceof Window)
         {
            return (Window) c;
         }
      }
      return null;
   }

   /**
    * True if the dialog was closed with OK. Replaces Component.isValid() on purpose.
    */
   @Override
   public boolean isValid()
   {
      // False until OK passes confirm(). Escape, Cancel and the close box never set it, so it
      // stays false for them.
      return mbValid;
   }

   /**
    * Handles the buttons made by createButton: OK (after confirm()) and Cancel of the standard
    * layout end the dialog; any other action ends it only if setDisposeOnAction(true) was set.
    */
   @Override
   public void actionPerformed(ActionEvent pEvent)
   {
      Object lSource = pEvent.getSource();
      // The null check keeps a null source from matching mOkButton, which is null when
      // layoutWithOkCancel was not used.
      if (lSource != null && lSource == mOkButton)
      {
         if (confirm())
         {
            // Set only after confirm() accepts, so isValid() true always means an accepted OK.
            mbValid = true;
            endDialog();
         }
      }
      else if (lSource != null && lSource == mCancelButton)
      {
         endDialog();
      }
      else if (mbDisposeOnAction)
      {
         endDialog();
      }
   }

   /**
    * Hides and disposes the dialog; a modal setVisible(true) returns.
    */
   public void endDialog()
   {
      // Hiding first lets a modal setVisible(true) in the caller return. dispose() then fires
      // windowClosed.
      setVisible(false);
      dispose();
   }

   /**
    * Whether any button action not handled by a subclass ends the dialog (default false).
    */
   protected void setDisposeOnAction(boolean pDispose)
   {
      mbDisposeOnAction = pDispose;
   }

   /**
    * Centers the (packed) dialog over pContext, or on the screen if it is null.
    */
   protected void setupSizeAndPosition(Component pContext)
   {
      setLocationRelativeTo(pContext);
   }

   /**
    * Factory that creates and registers this dialog's components; resources of the dialog class.
    */
   protected ComponentFactory getComponentFactory()
   {
      // Created on first use. getClass() is the runtime subclass, so keys resolve in the
      // subclass's bundle.
      if (mFactory == null)
      {
         mFactory = new ComponentFactory(getClass(), this);
      }
      return mFactory;
   }

   /**
    * Text of pKey from the bundle of pOwner (of the dialog class if null), or the key itself.
    */
   protected String getResourceString(String pKey, Class<?> pOwner)
   {
      return getComponentFactory().getResourceString(pKey, pOwner);
   }

   /**
    * Button labelled from the resources; its actions go to this dialog's actionPerformed.
    */
   protected JButton createButton(String pKey, Class<?> pOwner)
   {
      JButton lButton = new JButton(getResourceString(pKey, pOwner));
      registerComponent(lButton);
      lButton.addActionListener(this);
      return lButton;
   }

   /**
    * Check box labelled from the resources.
    */
   protected JCheckBox createCheckBox(String pKey, Class<?> pOwner)
   {
      JCheckBox lBox = new JCheckBox(getResourceString(pKey, pOwner));
      registerComponent(lBox);
      return lBox;
   }

   /**
    * Radio button labelled from the resources.
    */
   protected JRadioButton createRadioButton(String pKey, Class<?> pOwner)
   {
      JRadioButton lButton = new JRadioButton(getResourceString(pKey, pOwner));
      registerComponent(lButton);
      return lButton;
   }

   /**
    * Label with the text of pKey.
    */
   protected JLabel createLabel(String pKey, Class<?> pOwner)
   {
      return getComponentFactory().createLabel(pKey, pOwner);
   }

   /**
    * Registers a component with the dialog's component factory.
    */
   protected void registerComponent(Component pComponent)
   {
      getComponentFactory().registerComponent(pComponent);
   }

   /**
    * Two-column grid of labels and fields.
    */
   protected JPanel createGridPanel(Component[] pLabels, Component[] pFields, boolean pFillVertical)
   {
      return getComponentFactory().createGridPanel(pLabels, pFields, pFillVertical);
   }

   /**
    * Called when OK is pressed in the standard layout; false keeps the dialog open. True by default.
    */
   boolean confirm()
   {
      return true;
   }

   /**
    * Standard layout: pContent above a centered OK/Cancel row, OK as default button; packs and
    * positions the dialog over pContext.
    */
   void layoutWithOkCancel(JComponent pContent, Component pContext)
   {
      // Owner ModalDialog.class, so the OK and Cancel labels come from this class's bundle for
      // every subclass.
      mOkButton = createButton("button.ok", ModalDialog.class);
      mCancelButton = createButton("button.cancel", ModalDialog.class);
      Box lButtons = Box.createHorizontalBox();
      lButtons.add(Box.createHorizontalGlue());
      lButtons.add(mOkButton);
      lButtons.add(Box.createHorizontalStrut(5));
      lButtons.add(mCancelButton);
      lButtons.add(Box.createHorizontalGlue());
      lButtons.setBorder(new EmptyBorder(10, 10, 10, 10));
      // The bottom border is 0 because the button row's top border of 10 already gives the gap.
      pContent.setBorder(new EmptyBorder(10, 10, 0, 10));
      getContentPane().setLayout(new BorderLayout());
      getContentPane().add(pContent, BorderLayout.CENTER);
      getContentPane().add(lButtons, BorderLayout.SOUTH);
      // Enter in any field presses OK, and so goes through confirm().
      getRootPane().setDefaultButton(mOkButton);
      // Packed before positioning, so centering uses the final size.
      pack();
      setupSizeAndPosition(pContext);
   }

   /**
    * Restores the size stored under pKey in the dialog settings and stores it again when the dialog
    * closes; nothing without a running application.
    */
   void rememberSize(final Class<?> pOwner, final String pKey)
   {
      GuiApplication lApp = GuiApplication.getGuiInstance();
      // Without a running application or a key, no size is restored or stored.
      if (lApp == null || pKey == null)
      {
         return;
      }
      final DialogPropertyRegistry lProps = lApp.getDialogProperties();
      // The current packed size is the default when nothing is stored yet.
      setSize(lProps.getSize(pOwner, pKey, getSize()));
      addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosed(WindowEvent pEvent)
         {
            // Runs after dispose, so the size is stored on OK and on cancel alike.
            lProps.setSize(pOwner, pKey, getSize());
         }
      });
   }
}
