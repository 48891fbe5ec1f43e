/*
 * Tests how DesktopApplication picks and opens file handlers, and how it keeps settings between
 * starts. candidatesFor builds an ordered list of handler class names from a file's extension and
 * from the files next to it. openFile tries those names in order and returns the first handler
 * that accepts the file; a cancelled open ends the search at once. The nested handlers cover four
 * outcomes of setFileIntoControls: accept, reject as unsupported, fail unchecked and cancel. One
 * test changes the user.home property, and restoreUserHome sets it back after every test.
 */
package net.brirodor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileHandlerOpenAbortedException;
import net.brirodor.gui.widget.FileType;

/**
 * The start: choosing the file handlers by extension, falling back to the next one, and keeping the
 * settings (variables and dialog settings) in the user's home folder.
 */
public class DesktopApplicationTest
{
   /**
    * Package prefix that the expected candidate names are built from, joined with the simple class
    * names.
    */
   private static final String PGP = "net.brirodor.plugins.filehandler.pgptool.";

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when the test instance is created, before any test changes it; JUnit makes a new
    * instance for each test, so this is the value at the start of that test.
    */
   private final String mUserHome = System.getProperty("user.home");

   @After
   public void restoreUserHome()
   {
      // Needed because the settings test points user.home at the temporary folder, which is
      // deleted after the test.
      System.setProperty("user.home", mUserHome);
   }

   private static final String JCE = "net.brirodor.plugins.filehandler.jcetool.";

   @Test
   public void candidatesFollowTheExtensionBestFirst() throws Exception
   {
      // The upper-case ".PEM" still puts the certificate viewer first, so the extension match does
      // not depend on case.
      final List<String> pem = DesktopApplication.candidatesFor(new File("cert.PEM"));
      assertEquals("net.brirodor.plugins.filehandler.jcetool.JceCertViewerHandler", pem.get(0));
      assertEquals("net.brirodor.plugins.filehandler.asnxmleditor.AsnXmlEditorHandler", pem.get(pem.size() - 1));
      // the signature handler only when the signed file exists
      final File signature = mTemp.newFile("data.bin.asc");
      // Only data.bin.asc exists here, so the signer handler is left out and the list holds just
      // the viewer and the editor.
      assertEquals(Arrays.asList(PGP + "PGPKeyViewerHandler", PGP + "PGPEditorHandler"), DesktopApplication.candidatesFor(signature));
      // Creating data.bin, the name of the signature file without ".asc", puts the signer between
      // the viewer and the editor.
      mTemp.newFile("data.bin");
      assertEquals(Arrays.asList(PGP + "PGPKeyViewerHandler", PGP + "PGPSignerHandler", PGP + "PGPEditorHandler"),
         DesktopApplication.candidatesFor(signature));
      // a writable key store goes to the editor only (the viewer would ask for the password again)
      assertEquals(Arrays.asList(JCE + "JceKeyStoreEditorHandler"), DesktopApplication.candidatesFor(mTemp.newFile("keys.jks")));
   }

   @Test
   public void firstHandlerThatTakesTheFileWins() throws Exception
   {
      final File file = mTemp.newFile("a.txt");
      // Traced in order: "no.such.Handler" cannot be loaded, Rejecting throws
      // FileHandlerNotSupportedException and Failing throws IllegalStateException, so all three
      // are skipped and Accepting takes the file; the last Rejecting is never tried.
      final FileHandlerBase handler = DesktopApplication.openFile(file, Arrays.asList("no.such.Handler",
         Rejecting.class.getName(), Failing.class.getName(), Accepting.class.getName(), Rejecting.class.getName()));
      assertEquals(Accepting.class, handler.getClass());
      assertEquals(file, ((Accepting) handler).mFile);
      // The winning handler built its user interface exactly once.
      assertEquals(1, ((Accepting) handler).mBuilt);
      // When no candidate takes the file, openFile returns null instead of throwing.
      assertNull(DesktopApplication.openFile(file, Arrays.asList(Rejecting.class.getName(), Failing.class.getName())));
   }

   @Test
   public void cancelledOpenStopsTheSearch() throws Exception
   {
      final File file = mTemp.newFile("a.txt");
      // Aborting comes first, and its FileHandlerOpenAbortedException leaves openFile, so
      // Accepting after it is never tried.
      assertThrows(FileHandlerOpenAbortedException.class,
         () -> DesktopApplication.openFile(file, Arrays.asList(Aborting.class.getName(), Accepting.class.getName())));
   }

   @Test
   public void settingsAreKeptInTheUserHomeAcrossStarts() throws Exception
   {
      // Makes the settings files go into the temporary folder instead of the real home folder.
      System.setProperty("user.home", mTemp.getRoot().getPath());
      final DesktopApplication first = new DesktopApplication();
      first.getVariableReplacer().setVariable("OpenPGP.KeyRing", "/keys/ring.pkr");
      first.getDialogProperties().setProperty("Width", DesktopApplicationTest.class, "42");
      first.saveSettings();
      assertTrue(Files.isRegularFile(mTemp.getRoot().toPath().resolve(".brirodor/dialogs.properties")));

      final DesktopApplication second = new DesktopApplication();
      // The application built last is the one returned as the desktop instance.
      assertEquals(second, DesktopApplication.getDesktopInstance());
      assertEquals("/keys/ring.pkr", second.getVariableReplacer().expandVariable("OpenPGP.KeyRing"));
      // The width saved by the first application is read back through the GUI instance after the
      // second start.
      assertEquals("42", GuiApplication.getGuiInstance().getDialogProperties().getProperty("Width", DesktopApplicationTest.class, "0"));
   }

   /** Takes every file. */
   public static class Accepting extends FileHandlerBase
   {
      /**
       * Number of buildUserInterface calls on this instance; mFile holds the file passed to
       * setFileIntoControls.
       */
      int mBuilt;
      File mFile;

      public Accepting()
      {
         super(false);
      }

      @Override
      protected Component buildUserInterface()
      {
         mBuilt++;
         return new JPanel();
      }

      @Override
      protected void setFileIntoControls(File pFile, FileType pType)
         throws FileHandlerNotSupportedException, FileHandlerOpenAbortedException
      {
         mFile = pFile;
      }
   }

   /** Cannot read any file. */
   public static class Rejecting extends Accepting
   {
      @Override
      protected void setFileIntoControls(File pFile, FileType pType) throws FileHandlerNotSupportedException
      {
         // This checked exception marks the file as unsupported, and openFile moves on to the next
         // candidate.
         throw new FileHandlerNotSupportedException(new java.io.IOException("not my format"));
      }
   }

   /** Fails with an unchecked exception (like a parser library). */
   public static class Failing extends Accepting
   {
      @Override
      protected void setFileIntoControls(File pFile, FileType pType)
      {
         // openFile also moves past this unchecked failure, as firstHandlerThatTakesTheFileWins
         // shows.
         throw new IllegalStateException("broken");
      }
   }

   /** The user cancels the open. */
   public static class Aborting extends Accepting
   {
      @Override
      protected void setFileIntoControls(File pFile, FileType pType) throws FileHandlerOpenAbortedException
      {
         // Cancelling stops the whole search instead of going on to the next handler.
         throw new FileHandlerOpenAbortedException("cancelled");
      }
   }
}
