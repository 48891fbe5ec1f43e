package net.brirodor.gui.widget;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;

import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Small dialog with a progress bar, shown while a task runs in a background
 * thread; it closes itself when the task ends.
 */
public class JProgressDialog extends JDialog
{
   private static final long serialVersionUID = 1L;

   private final JProgressBar mProgress = new JProgressBar();

   private JProgressDialog(Component pParent)
   {
      super(ModalDialog.windowOf(pParent), Dialog.ModalityType.MODELESS);
      setTitle(new ComponentFactory(JProgressDialog.class, this).getResourceString("title", null));
      // The window cannot be closed by the user while the task runs; only the end of the task
      // closes it.
      setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      mProgress.setBorder(new EmptyBorder(10, 10, 10, 10));
      getContentPane().add(mProgress, BorderLayout.CENTER);
      pack();
      // At least 300 pixels wide, so the bar does not shrink to its packed width.
      setSize(Math.max(getWidth(), 300), getHeight());
      setLocationRelativeTo(pParent);
   }

   /**
    * Creates a progress dialog over the window of pParent.
    */
   public static JProgressDialog create(Component pParent)
   {
      return new JProgressDialog(pParent);
   }

   /**
    * The progress bar, to set it indeterminate or update its value.
    */
   public JProgressBar getProgress()
   {
      return mProgress;
   }

   /**
    * Shows the dialog and runs pTask in a new thread; the dialog closes when it ends. pModal blocks
    * the caller (and input to other windows) until then.
    */
   public void run(final Runnable pTask, boolean pModal)
   {
      // Modality has to be set before setVisible; a modal setVisible returns only after dispose.
      setModalityType(pModal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
      Thread lThread = new Thread(() ->
      {
         try
         {
            pTask.run();
         }
         finally
         {
            // dispose runs on the event thread; called from the event thread, it runs only after
            // setVisible has shown the dialog.
            SwingUtilities.invokeLater(this::dispose);
         }
      }, "JProgressDialog");
      // A daemon thread does not keep the JVM running after the application ends.
      lThread.setDaemon(true);
      lThread.start();
      setVisible(true);
   }
}
