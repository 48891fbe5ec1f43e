package net.brirodor.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * The desktop program: shows one file in a window, in the first file handler that takes it, with a
 * status bar for the help texts of the handler's actions.
 * <p>
 * Start: {@code java -jar brirodor.jar FILE}.
 */
public class DesktopApplication extends GuiApplication
{
   private static final Logger LOG = Logger.getLogger(DesktopApplication.class);

   /**
    * Handlers are named as strings and loaded by reflection in openFile, so a missing plugin makes
    * only that candidate fail.
    */
   private static final String PACKAGE = "net.brirodor.plugins.filehandler.";
   private static final String CONTACT = PACKAGE + "contacteditor.ContactEditorHandler";
   private static final String TABLE = PACKAGE + "tableeditor.TableEditorHandler";
   private static final String ASN = PACKAGE + "asnxmleditor.AsnXmlEditorHandler";
   private static final String BYTECODE = PACKAGE + "javabytecodeeditor.JavaByteCodeEditorHandler";
   private static final String KEYSTORE_EDITOR = PACKAGE + "jcetool.JceKeyStoreEditorHandler";
   private static final String KEYSTORE_VIEWER = PACKAGE + "jcetool.JceKeyStoreViewerHandler";
   private static final String PKCS10 = PACKAGE + "jcetool.PKCS10ViewerHandler";
   private static final String CERT = PACKAGE + "jcetool.JceCertViewerHandler";
   private static final String CRL = PACKAGE + "jcetool.JceCRLViewerHandler";
   private static final String PGP_KEY = PACKAGE + "pgptool.PGPKeyViewerHandler";
   private static final String PGP_KEYRING = PACKAGE + "pgptool.PGPKeyRingViewerHandler";
   private static final String PGP_SIGNER = PACKAGE + "pgptool.PGPSignerHandler";
   private static final String PGP_EDITOR = PACKAGE + "pgptool.PGPEditorHandler";

   /** The handlers per lower-case extension, best first; any other extension gets the PGP text editor. */
   private static final Map<String, String[]> HANDLERS = new HashMap<>();

   /** Why the last handler that openFile tried could not open the file (shown when none can). */
   private static String sLastFailure;

   /**
    * The order of each array is the order in which openFile tries the handlers, so a file several
    * handlers accept goes to the first.
    */
   static
   {
      HANDLERS.put("vcf", new String[] { CONTACT });
      HANDLERS.put("csv", new String[] { TABLE });
      HANDLERS.put("tab", new String[] { TABLE });
      // the table editor refuses XML that is no table data; the ASN.1 XML editor takes any XML
      HANDLERS.put("xml", new String[] { TABLE, ASN });
      HANDLERS.put("class", new String[] { BYTECODE });
      // Both the editor and the viewer are listed, and candidatesFor keeps only one of them.
      for (String ext : new String[] { "jks", "jceks", "bks", "p12", "pfx" })
      {
         HANDLERS.put(ext, new String[] { KEYSTORE_EDITOR, KEYSTORE_VIEWER });
      }
      HANDLERS.put("spc", new String[] { KEYSTORE_VIEWER, ASN });
      HANDLERS.put("p7", new String[] { KEYSTORE_VIEWER, ASN });
      // The specific viewers come first and the generic ASN.1 editor last, as it accepts what the
      // others refuse.
      HANDLERS.put("pem", new String[] { CERT, PKCS10, CRL, KEYSTORE_VIEWER, ASN });
      HANDLERS.put("der", new String[] { CERT, PKCS10, CRL, ASN });
      HANDLERS.put("cer", new String[] { CERT, ASN });
      HANDLERS.put("crt", new String[] { CERT });
      HANDLERS.put("p10", new String[] { PKCS10 });
      HANDLERS.put("csr", new String[] { PKCS10, ASN });
      HANDLERS.put("crl", new String[] { CRL });
      for (String ext : new String[] { "ber", "b64", "base64", "hex", "asnx" })
      {
         HANDLERS.put(ext, new String[] { ASN });
      }
      HANDLERS.put("asc", new String[] { PGP_KEY, PGP_SIGNER, PGP_EDITOR });
      HANDLERS.put("sig", new String[] { PGP_SIGNER });
      HANDLERS.put("gpg", new String[] { PGP_KEY, PGP_KEYRING });
      HANDLERS.put("key", new String[] { PGP_KEY });
      HANDLERS.put("pkr", new String[] { PGP_KEYRING });
      HANDLERS.put("skr", new String[] { PGP_KEYRING });
   }

   /**
    * A blank text, rather than an empty one, keeps the label one text line high while nothing is
    * shown.
    */
   private final JLabel mStatusBar = new JLabel(" ");

   /**
    * Reads the stored settings and makes this the application instance; creates no window.
    */
   public DesktopApplication()
   {
      super();
      mStatusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
   }

   /**
    * Returns the application instance.
    */
   public static DesktopApplication getDesktopInstance()
   {
      // Throws ClassCastException if the application instance is no DesktopApplication.
      return (DesktopApplication) getAppInstance();
   }

   /**
    * Shows the description of an action in the status bar while the mouse is over one of the
    * buttons or menu items (with actions) inside pComponent, e.g. a tool bar or a popup menu.
    */
   public void displayHelpTextInStatusbarForActionItemsOf(JComponent pComponent)
   {
      final MouseAdapter hover = new MouseAdapter()
      {
         @Override
         public void mouseEntered(MouseEvent pEvent)
         {
            // The listener is added only to AbstractButtons, so this cast holds.
            final Action action = ((AbstractButton) pEvent.getSource()).getAction();
            final Object text = action == null ? null : action.getValue(Action.LONG_DESCRIPTION);
            mStatusBar.setText(text == null ? " " : text.toString());
         }

         @Override
         public void mouseExited(MouseEvent pEvent)
         {
            mStatusBar.setText(" ");
         }
      };
      // Walks the component tree with an explicit stack. A button with an action is not searched
      // further, but a button without one is, since it is also a Container. Only the components
      // present now are covered, and calling this again adds a second listener to the same
      // buttons.
      final List<Component> todo = new ArrayList<>(Arrays.asList(pComponent.getComponents()));
      while (!todo.isEmpty())
      {
         // Taking from the end avoids shifting the list.
         final Component c = todo.remove(todo.size() - 1);
         if (c instanceof AbstractButton && ((AbstractButton) c).getAction() != null)
         {
            c.addMouseListener(hover);
         }
         else if (c instanceof Container)
         {
            todo.addAll(Arrays.asList(((Container) c).getComponents()));
         }
      }
   }

   /**
    * Shows the file given as the only argument; exit code 1 if there is none or no handler takes it.
    */
   public static void main(String[] pArgs) throws Exception
   {
      // System.exit does not return, so nothing below runs without exactly one argument.
      if (pArgs.length != 1)
      {
         System.err.println("Usage: java -jar brirodor.jar FILE");
         System.exit(1);
      }
      // Made absolute so getParentFile() in candidatesFor gives the directory even for a bare file
      // name.
      final File file = new File(pArgs[0]).getAbsoluteFile();
      if (!file.isFile())
      {
         System.err.println("Not a readable file: " + file);
         System.exit(1);
      }
      // 0 = shown, 1 = no handler, 2 = the user cancelled the open
      final int[] result = { 1 };
      // invokeAndWait runs the block on the event thread and waits for it, so result is final
      // before it is checked below. An exception from the block comes out of main wrapped in
      // InvocationTargetException.
      SwingUtilities.invokeAndWait(() ->
      {
         // Created on the event thread, as the constructor builds a Swing label.
         final DesktopApplication app = new DesktopApplication();
         try
         {
            final FileHandlerBase handler = openFile(file, candidatesFor(file));
            if (handler != null)
            {
               app.showInWindow(file, handler);
               result[0] = 0;
            }
            else if (!GraphicsEnvironment.isHeadless())
            {
               // In headless mode no dialog is shown; only the stderr message below is printed.
               MessageDialog.showNotificationMessage(null,
                  new Message(DesktopApplication.class, "open.failed.message").format(file.getName(), (sLastFailure != null) ? sLastFailure : new Message(DesktopApplication.class, "open.nohandler").format()),
                  new Message(DesktopApplication.class, "open.failed.title").format(), MessageDialog.KIND_ERROR);
            }
         }
         catch (FileHandlerOpenAbortedException e)
         {
            result[0] = 2;
         }
      });
      // With result 0, main returns and leaves the window open. The program then ends in the
      // window's close handler.
      if (result[0] == 1)
      {
         System.err.println("No file handler can open " + file);
         System.exit(1);
      }
      else if (result[0] == 2)
      {
         // A cancelled open ends the program with exit code 0, not as an error.
         System.exit(0);
      }
   }

   /**
    * Returns the class names of the handlers for the file's extension, best first. The signature
    * handler is left out when the signed file (the name without the extension) does not exist; a
    * key store goes to the editor, or to the viewer when the file is read-only (both load it the
    * same way, so the other one would only ask for the password again).
    */
   static List<String> candidatesFor(File pFile)
   {
      String ext = FileType.forFile(pFile).toString();
      // Every extension that starts with "p7", e.g. "p7b" or "p7s", uses the "p7" entry.
      if (ext.startsWith("p7"))
      {
         ext = "p7";
      }
      final String[] handlers = HANDLERS.get(ext);
      // Copied into a new list so the removals below leave HANDLERS untouched.
      final List<String> result = new ArrayList<>(Arrays.asList(handlers != null ? handlers : new String[] { PGP_EDITOR }));
      final String name = pFile.getName();
      // For "doc.txt.sig" the signed file is "doc.txt" in the same directory. With no dot in the
      // name, the signer is always dropped.
      if (name.indexOf('.') < 0 || !new File(pFile.getParentFile(), name.substring(0, name.lastIndexOf('.'))).exists())
      {
         result.remove(PGP_SIGNER);
      }
      if (result.contains(KEYSTORE_EDITOR))
      {
         // Exactly one of the key store editor and viewer stays.
         result.remove(pFile.canWrite() ? KEYSTORE_VIEWER : KEYSTORE_EDITOR);
      }
      return result;
   }

   /**
    * Creates the handlers in turn and returns the first that loads the file (null if none does). A
    * handler that cannot be created, or fails with FileHandlerNotSupportedException or a runtime
    * error, passes the file on to the next one. A non-writable file is opened read-only.
    */
   static FileHandlerBase openFile(File pFile, List<String> pCandidates) throws FileHandlerOpenAbortedException
   {
      final FileType type = FileType.forFile(pFile);
      for (String name : pCandidates)
      {
         try
         {
            // Each attempt gets a new instance, so the state of a failed handler never carries
            // over to the next.
            final FileHandlerBase handler = (FileHandlerBase) Class.forName(name).getDeclaredConstructor().newInstance();
            // Read-only is set before open(), so the handler loads the file knowing it cannot
            // save.
            if (!pFile.canWrite())
            {
               handler.setReadOnly(true);
            }
            handler.open(pFile, type);
            return handler;
         }
         catch (FileHandlerNotSupportedException | ReflectiveOperationException | RuntimeException | LinkageError e)
         {
            LOG.warn(name + " cannot open " + pFile + ": " + e);
            // The cause's message is preferred, e.g. the reason a constructor failed, which
            // newInstance wraps in InvocationTargetException.
            final Throwable cause = (e.getCause() != null) ? e.getCause() : e;
            // Each failure overwrites this, so only the reason of the last handler tried is shown.
            sLastFailure = (cause.getMessage() != null) ? cause.getMessage() : cause.toString();
         }
      }
      return null;
   }

   /**
    * Shows the handler's component in a window with the status bar; closing the window stores the
    * settings and ends the program.
    */
   private void showInWindow(File pFile, FileHandlerBase pHandler)
   {
      final JFrame frame = new JFrame(pFile.getName());
      // windowClosing decides whether to close, and its return leaves the window open.
      frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      frame.getContentPane().add(pHandler.getComponent(), BorderLayout.CENTER);
      frame.getContentPane().add(mStatusBar, BorderLayout.SOUTH);
      frame.addWindowListener(new WindowAdapter()
      {
         @Override
         public void windowClosing(WindowEvent pEvent)
         {
            // Closing goes ahead when the file is unmodified or the user answers yes.
            if (pHandler.isModified()
               && MessageDialog.showConfirmationMessage(frame,
                  new Message(DesktopApplication.class, "close.modified.message").format(pFile.getName()),
                  new Message(DesktopApplication.class, "close.modified.title").format(), MessageDialog.BUTTONS_YES_NO, MessageDialog.KIND_WARNING) != MessageDialog.ANSWER_YES)
            {
               return;
            }
            // Size and position are stored before saveSettings() below writes the settings out.
            getDialogProperties().setSize(DesktopApplication.class, "Window.size", frame.getSize());
            getDialogProperties().setPosition(DesktopApplication.class, "Window.position", frame.getLocation());
            try
            {
               pHandler.saveSettings();
               pHandler.close();
            }
            finally
            {
               saveSettings();
               frame.dispose();
               System.exit(0);
            }
         }
      });
      // pack() gives the preferred size, and a stored size then replaces it.
      frame.pack();
      final Dimension size = getDialogProperties().getSize(DesktopApplication.class, "Window.size", null);
      if (size != null)
      {
         frame.setSize(size);
      }
      // a window larger than the screen (a packed editor of several tables) is cut down to it
      final Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
      // The cut is made after restoring, so a size stored on a larger screen is cut as well.
      frame.setSize(Math.min(frame.getWidth(), screen.width), Math.min(frame.getHeight(), screen.height));
      final Point position = getDialogProperties().getPosition(DesktopApplication.class, "Window.position", null);
      if (position != null)
      {
         frame.setLocation(position);
      }
      else
      {
         // A null argument centres the window on the screen.
         frame.setLocationRelativeTo(null);
      }
      frame.setVisible(true);
      // Focus is requested after setVisible, since requestFocusInWindow works only on displayed
      // components.
      final Component focus = pHandler.getInitialFocusComponent();
      if (focus != null)
      {
         focus.requestFocusInWindow();
      }
   }
}
