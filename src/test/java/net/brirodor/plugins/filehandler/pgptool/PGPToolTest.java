/*
 * Tests the pgptool file handlers through their Swing components without showing a window. A
 * class-wide setup sends user.home to a temporary folder and starts a DesktopApplication. It then
 * creates Alice and Bob, writes both key rings and stores an OpenPGP setup in the application
 * variables, and the handlers opened later read that setup. Each test opens a file with a handler
 * and searches the component tree for widgets. It fires toolbar actions through run and reads the
 * shown verdicts from label and text-field texts. The keys, ring files and variables are shared by
 * all tests, so a test that changes the recipients variable restores it in a finally block.
 */
package net.brirodor.plugins.filehandler.pgptool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.FileHandlerBase;
import net.brirodor.gui.widget.FileHandlerNotSupportedException;
import net.brirodor.gui.widget.FileType;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPContextSetup;
import net.brirodor.openpgp.OpenPGPTestKeys;
import net.brirodor.util.Password;

/**
 * The pgptool handlers as a user runs them (headless, no dialog): key ring and key viewers, the
 * detached signature panel (verify, bad signature, sign, save) and the editor (sign, passphrase
 * cache, encrypt and decode, saving blocked for decrypted text). The OpenPGP setup comes from the
 * application variables.
 * The editor's text area needs a display (drag support), so its tests run only under X (e.g. Xvfb).
 */
public class PGPToolTest
{
   /**
    * As a ClassRule the folder exists before setUp runs and is deleted only after the class ends,
    * so the rings and the home folder last for every test.
    */
   @ClassRule
   public static TemporaryFolder sTemp = new TemporaryFolder();

   /**
    * Read when the class loads, before setUp redirects the property, so restoreUserHome can put
    * back the real value.
    */
   private static final String USER_HOME = System.getProperty("user.home");

   /**
    * Alice's key is in both rings; Bob's key is only in the public ring.
    */
   private static org.bouncycastle.openpgp.api.OpenPGPKey sAlice;
   private static org.bouncycastle.openpgp.api.OpenPGPKey sBob;
   private static File sPublicRing;
   private static File sSecretRing;

   @BeforeClass
   public static void setUp() throws Exception
   {
      // Redirected before the application is built, so whatever it keeps under the home folder
      // goes to the temporary folder.
      System.setProperty("user.home", sTemp.newFolder("home").getPath());
      new DesktopApplication();
      sAlice = OpenPGPTestKeys.create("Alice <alice@example.org>", "alice-pw");
      sBob = OpenPGPTestKeys.create("Bob <bob@example.org>", "bob-pw");
      // The counts matter: the public ring holds two keys and the secret ring one, as the key ring
      // viewer test asserts.
      sPublicRing = OpenPGPTestKeys.writePublicRing(sTemp.newFile("pub.pkr"), sAlice, sBob);
      sSecretRing = OpenPGPTestKeys.writeSecretRing(sTemp.newFile("sec.skr"), sAlice);
      // the setup as SetupAction stores it
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(sPublicRing);
      setup.setSecretKeyRing(sSecretRing);
      // Alice is the default signer and Bob the only recipient; the encrypt test widens the
      // recipients for its own run.
      setup.setDefaultKey(OpenPGPTestKeys.alias(sAlice));
      setup.setRecipients(new String[] { OpenPGPTestKeys.alias(sBob) });
      Application app = Application.getAppInstance();
      // Written into the running application's variables, which is where the handlers look for the
      // setup.
      setup.saveToVariables(app.getVariableReplacer(), app.getVariableConfig());
   }

   @AfterClass
   public static void restoreUserHome()
   {
      System.setProperty("user.home", USER_HOME);
   }

   /**
    * The file type comes from the file itself, as it would for a user. A handler that does not
    * accept the file throws FileHandlerNotSupportedException from here.
    */
   private static FileHandlerBase open(FileHandlerBase pHandler, File pFile) throws Exception
   {
      pHandler.open(pFile, FileType.forFile(pFile));
      return pHandler;
   }

   /**
    * Depth-first and pre-order: the root is checked before its children, and the children follow
    * getComponents order. So get(0) is the first match in that order, and the root counts when it
    * matches.
    */
   private static <T> List<T> find(Component pRoot, Class<T> pType)
   {
      List<T> found = new ArrayList<>();
      if (pType.isInstance(pRoot))
      {
         found.add(pType.cast(pRoot));
      }
      if (pRoot instanceof Container)
      {
         for (Component child : ((Container) pRoot).getComponents())
         {
            found.addAll(find(child, pType));
         }
      }
      return found;
   }

   /**
    * All label texts come first, then all text-field texts; callers only use contains, so the
    * order does not matter.
    */
   private static List<String> texts(Component pRoot)
   {
      List<String> texts = new ArrayList<>();
      find(pRoot, JLabel.class).forEach(l -> texts.add(l.getText()));
      find(pRoot, JTextField.class).forEach(f -> texts.add(f.getText()));
      return texts;
   }

   /** Runs the toolbar action of type pType inside pRoot, as a click does. */
   private static void run(Component pRoot, Class<? extends Action> pType) throws Exception
   {
      // Only the first matching button is used. Its action must be enabled, so a disabled action
      // fails the test instead of silently doing nothing.
      for (AbstractButton button : find(pRoot, AbstractButton.class))
      {
         if (pType.isInstance(button.getAction()))
         {
            assertTrue(pType.getSimpleName() + " enabled", button.getAction().isEnabled());
            button.getAction().actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, ""));
            // An empty invokeAndWait returns only after the event queue has handled everything
            // queued before it, so work the action posted to the EDT is done before the caller
            // checks results.
            SwingUtilities.invokeAndWait(() -> { });
            return;
         }
      }
      // Reached when no button in the tree carries an action of that type.
      throw new AssertionError("no " + pType.getSimpleName());
   }

   private static void answerPassphrase(PGPPluginControlBase pControl, String pPassphrase)
   {
      // The provider ignores the user it is asked for and always hands back the same passphrase,
      // so no prompt is shown.
      pControl.getContext().setPasswordProvider(pUser -> new Password(pPassphrase.toCharArray()));
   }

   /** A detached signature of pData by Alice, ASCII armoured. */
   private static byte[] signatureOf(byte[] pData) throws Exception
   {
      // A context of its own, apart from the application setup, so the signature does not depend
      // on what a handler has cached.
      OpenPGPContext context = new OpenPGPContext();
      context.setPasswordProvider(pUser -> new Password("alice-pw".toCharArray()));
      context.setPrivateKeyRing(new FileInputStream(sSecretRing), "sec.skr");
      context.setKey(new FileInputStream(OpenPGPTestKeys.writeSecretRing(sTemp.newFile(), sAlice)), "alice.skr");
      context.setPerformSign(true);
      // Detached, so the output is the signature alone and the signed data stays in its own file.
      context.setOptionDetached(true);
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      context.encryptAndOrSign(new java.io.ByteArrayInputStream(pData), out);
      return out.toByteArray();
   }

   @Test
   public void keyRingViewerShowsPublicAndSecretRings() throws Exception
   {
      Component ring = open(new PGPKeyRingViewerHandler(), sPublicRing).getComponent();
      JList<?> list = find(ring, JList.class).get(0);
      assertEquals(2, list.getModel().getSize());
      // The ring viewer selects the first key when it opens.
      assertEquals(0, list.getSelectedIndex());
      List<String> texts = texts(ring);
      assertTrue(texts.toString(), texts.contains("Public key"));
      // Either user id is accepted, so the check does not depend on which key the list shows
      // first.
      assertTrue(texts.contains("Alice <alice@example.org>") || texts.contains("Bob <bob@example.org>"));

      Component secret = open(new PGPKeyRingViewerHandler(), sSecretRing).getComponent();
      assertEquals(1, find(secret, JList.class).get(0).getModel().getSize());
      texts = texts(secret);
      assertTrue(texts.toString(), texts.contains("Secret key"));
      assertTrue(texts.contains(OpenPGPTestKeys.alias(sAlice)));
   }

   @Test
   public void keyViewerShowsOneKeyAndRejectsOtherFiles() throws Exception
   {
      File keyFile = OpenPGPTestKeys.writeArmouredPublicKey(sTemp.newFile("bob.asc"), sBob);
      List<String> texts = texts(open(new PGPKeyViewerHandler(), keyFile).getComponent());
      assertTrue(texts.toString(), texts.contains(OpenPGPTestKeys.alias(sBob)));
      assertTrue(texts.contains("Bob <bob@example.org>"));
      assertTrue(texts.contains("Public key"));
      // a ring of two keys or a signature is no key file: the next handler gets the file
      assertThrows(FileHandlerNotSupportedException.class, () -> open(new PGPKeyViewerHandler(), sPublicRing));
      File signature = sTemp.newFile("x.asc");
      // A signature of a single byte; only the fact that the file is a signature matters here.
      Files.write(signature.toPath(), signatureOf(new byte[] { 1 }));
      assertThrows(FileHandlerNotSupportedException.class, () -> open(new PGPKeyViewerHandler(), signature));
   }

   @Test
   public void signerVerifiesSignsAndSaves() throws Exception
   {
      File data = sTemp.newFile("report.txt");
      Files.write(data.toPath(), "report".getBytes(StandardCharsets.UTF_8));
      File sigFile = sTemp.newFile("report.txt.asc");
      Files.write(sigFile.toPath(), signatureOf("report".getBytes(StandardCharsets.UTF_8)));
      PGPSigner signer = find(open(new PGPSignerHandler(), sigFile).getComponent(), PGPSigner.class).get(0);
      // The data file is found from the signature's name: report.txt.asc without .asc gives
      // report.txt.
      assertEquals(data, signer.getTargetFile());

      run(signer, VerifyDetachedAction.class);
      assertTrue(texts(signer).toString(), texts(signer).contains("Good signature by Alice <alice@example.org>"));

      // the file changed: bad signature
      Files.write(data.toPath(), "report, changed".getBytes(StandardCharsets.UTF_8));
      run(signer, VerifyDetachedAction.class);
      assertTrue(texts(signer).toString(), texts(signer).contains("BAD signature (key of Alice <alice@example.org>)"));

      // a new signature, saved over the old one, verifies
      answerPassphrase(signer, "alice-pw");
      // Signing needs Alice's passphrase; the provider supplies it and the context keeps it
      // cached, as checked two lines below.
      run(signer, SignDetachedAction.class);
      // The new signature is held only in memory until the save action writes it.
      assertTrue(signer.isModified());
      assertTrue(signer.getContext().hasCachedPassword());
      run(signer, net.brirodor.gui.widget.FileEditorActionSave.class);
      assertFalse(signer.isModified());
      // The saved file holds exactly the signature the signer computed.
      assertArrayEquals(signer.getCalculatedSignature(), Files.readAllBytes(sigFile.toPath()));
      assertTrue(new String(Files.readAllBytes(sigFile.toPath()), StandardCharsets.US_ASCII).startsWith("-----BEGIN PGP SIGNATURE-----"));
      // This verify reads the saved signature against the changed data, so it now reports a good
      // signature.
      run(signer, VerifyDetachedAction.class);
      assertTrue(texts(signer).toString(), texts(signer).contains("Good signature by Alice <alice@example.org>"));
   }

   @Test
   public void signerForgetsTheVerdictWhenAnotherSignatureIsLoaded() throws Exception
   {
      File data = sTemp.newFile("memo.txt");
      Files.write(data.toPath(), "memo".getBytes(StandardCharsets.UTF_8));
      File sigFile = sTemp.newFile("memo.txt.asc");
      Files.write(sigFile.toPath(), signatureOf("memo".getBytes(StandardCharsets.UTF_8)));
      PGPSigner signer = find(open(new PGPSignerHandler(), sigFile).getComponent(), PGPSigner.class).get(0);
      run(signer, VerifyDetachedAction.class);
      assertTrue(texts(signer).toString(), texts(signer).contains("Good signature by Alice <alice@example.org>"));

      // another signature of the same file, not verified yet
      File otherSig = sTemp.newFile("memo.txt.sig");
      Files.write(otherSig.toPath(), signatureOf("other".getBytes(StandardCharsets.UTF_8)));
      // The new signature covers other data, so it would fail if verified. The check only shows
      // that loading it resets the verdict without verifying.
      signer.setFile(otherSig);
      assertTrue(texts(signer).toString(), texts(signer).contains("Not verified yet"));
   }

   @Test
   public void editorSignsTextAndForgetsThePassphrase() throws Exception
   {
      // A headless JVM skips the test instead of failing it.
      assumeFalse(GraphicsEnvironment.isHeadless());
      File note = sTemp.newFile("note.txt");
      Files.write(note.toPath(), "Dear Bob,\nall is well.\n".getBytes(StandardCharsets.UTF_8));
      PGPEditor editor = find(open(new PGPEditorHandler(), note).getComponent(), PGPEditor.class).get(0);
      answerPassphrase(editor, "alice-pw");

      run(editor, SignEmbeddedAction.class);
      String text = editor.getTextArea().getText();
      assertTrue(text, text.startsWith("-----BEGIN PGP SIGNED MESSAGE-----"));
      assertTrue(text.contains("Dear Bob,\nall is well.\n"));
      assertTrue(editor.getContext().hasCachedPassword());
      // the signed text verifies
      editor.getContext().setPerformVerification(true);
      // The editor's own context checks the UTF-8 bytes of the signed text; the test expects the
      // value 1.
      assertEquals(1, editor.getContext().decryptAndOrVerify(
         new java.io.ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null, null, null));

      run(editor, ClearPasswordAction.class);
      assertFalse(editor.getContext().hasCachedPassword());
      // The control state is refreshed first, so the button states reflect the emptied cache
      // before they are checked.
      editor.updateControlState();
      for (AbstractButton button : find(editor, AbstractButton.class))
      {
         if (button.getAction() instanceof ClearPasswordAction)
         {
            assertFalse(button.isEnabled());
         }
      }
   }

   @Test
   public void editorEncryptsAndSignsThenDecodes() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless());
      File note = sTemp.newFile("letter.txt");
      Files.write(note.toPath(), "For Alice only.\n".getBytes(StandardCharsets.UTF_8));
      PGPEditor editor = find(open(new PGPEditorHandler(), note).getComponent(), PGPEditor.class).get(0);
      answerPassphrase(editor, "alice-pw");
      // Started before any action that may ask a question and stopped in finally, so it does not
      // outlive the test.
      Thread yes = answerDialogsWithYes();
      try
      {
         // the recipients of the setup are Bob; encrypt for Alice too, so she can read it
         Application app = Application.getAppInstance();
         // A comma-separated list set straight into the variables. It replaces the setup's value
         // for this test only and is restored in finally.
         app.getVariableReplacer().setVariable("OpenPGP.Recipients", OpenPGPTestKeys.alias(sBob) + "," + OpenPGPTestKeys.alias(sAlice));
         run(editor, EncryptAndSignEmbeddedAction.class);
         String text = editor.getTextArea().getText();
         assertTrue(text, text.startsWith("-----BEGIN PGP MESSAGE-----"));
         // Encrypted text may be saved over the file.
         assertTrue(editor.getHelper().isSaveAllowed());

         run(editor, DecodeEmbeddedAction.class);
         assertEquals("For Alice only.\n", editor.getTextArea().getText());
         // decrypted text is not saved over the file
         assertFalse(editor.getHelper().isSaveAllowed());
         editor.getHelper().doSaveTo(note);
         assertEquals("For Alice only.\n", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));

         // Encrypting again makes the text savable once more; the file then holds the armoured
         // text.
         run(editor, EncryptEmbeddedAction.class);
         assertTrue(editor.getTextArea().getText().startsWith("-----BEGIN PGP MESSAGE-----"));
         assertTrue(editor.getHelper().isSaveAllowed());
         editor.getHelper().doSaveTo(note);
         assertEquals(editor.getTextArea().getText(), new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
      }
      finally
      {
         yes.interrupt();
         // Puts back Bob alone, as setUp stored it, even when an assertion failed.
         Application.getAppInstance().getVariableReplacer().setVariable("OpenPGP.Recipients", OpenPGPTestKeys.alias(sBob));
      }
   }

   @Test
   public void editorDecodesABinaryMessageFile() throws Exception
   {
      assumeFalse(GraphicsEnvironment.isHeadless());
      // a binary (not armoured) message for Alice, as gpg --encrypt writes it
      OpenPGPContextSetup setup = new OpenPGPContextSetup();
      setup.setPublicKeyRing(sPublicRing);
      setup.setRecipients(new String[] { OpenPGPTestKeys.alias(sAlice) });
      OpenPGPContext context = new OpenPGPContext();
      context.setupFrom(setup);
      context.setPerformEncryption(true);
      // Binary output, with no ASCII armour.
      context.setOptionAsciiOutput(false);
      ByteArrayOutputStream message = new ByteArrayOutputStream();
      // the editor takes content as binary when it holds a zero byte, which a short message may lack
      do
      {
         message.reset();
         context.encryptAndOrSign(new java.io.ByteArrayInputStream("Binary note.\n".getBytes(StandardCharsets.UTF_8)), message);
      }
      while (new String(message.toByteArray(), StandardCharsets.ISO_8859_1).indexOf('\0') < 0);
      File file = sTemp.newFile("note.pgp");
      Files.write(file.toPath(), message.toByteArray());

      PGPEditor editor = find(open(new PGPEditorHandler(), file).getComponent(), PGPEditor.class).get(0);
      // Binary content opens read-only.
      assertFalse(editor.getTextArea().isEditable());
      answerPassphrase(editor, "alice-pw");
      Thread yes = answerDialogsWithYes();
      try
      {
         // the text area of binary content is read-only, yet Decode reads the file and replaces it
         run(editor, DecodeEmbeddedAction.class);
      }
      finally
      {
         yes.interrupt();
      }
      assertEquals("Binary note.\n", editor.getTextArea().getText());
      // Once decoded, the text is editable again.
      assertTrue(editor.getTextArea().isEditable());
   }

   /** Answers every question dialog with Yes, as the user would. */
   private static Thread answerDialogsWithYes()
   {
      // The Yes label comes from the look and feel, so the match follows whatever text its dialogs
      // show.
      String yes = UIManager.getString("OptionPane.yesButtonText");
      Thread thread = new Thread(() ->
      {
         // Polls every 200 ms. An interrupt during sleep ends the thread through the catch; one
         // between sleeps ends it at this check.
         while (!Thread.currentThread().isInterrupted())
         {
            for (Window window : Window.getWindows())
            {
               if (window instanceof JDialog && window.isShowing())
               {
                  for (AbstractButton button : find(window, AbstractButton.class))
                  {
                     if (yes.equals(button.getText()))
                     {
                        // Clicked on the EDT, because Swing components should only be touched
                        // there.
                        SwingUtilities.invokeLater(button::doClick);
                     }
                  }
               }
            }
            try
            {
               Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
               return;
            }
         }
      });
      // A daemon thread does not keep the JVM alive if it is never interrupted.
      thread.setDaemon(true);
      thread.start();
      return thread;
   }
}
