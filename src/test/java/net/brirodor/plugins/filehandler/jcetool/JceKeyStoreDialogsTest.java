package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.TimeInterval;

/**
 * The key store editor's jobs through its real dialogs (the store opened through the password
 * prompt): the add-entry wizard's key pair (with its progress dialog) and PKCS#10 request
 * operations. They need a display (e.g. Xvfb) and are skipped headless.
 */
public class JceKeyStoreDialogsTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /** A dialog that never closes fails the test instead of hanging it. */
   @Rule
   public Timeout mTimeout = Timeout.seconds(60);

   private final String mUserHome = System.getProperty("user.home");
   private JFrame mFrame;
   private JceKeyStoreEditor mEditor;
   private KeyPair mKeys;
   private File mFile;

   @Before
   public void makeStore() throws Exception
   {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      System.setProperty("user.home", mTemp.getRoot().getPath());
      final CertificateBuilder builder = new CertificateBuilder(null);
      mKeys = builder.generateKeyPair("RSA", 2048);
      final X509Certificate cert = builder.createSelfSignedCertificate(new X500Principal("CN=Store Key, O=Example, C=DE"),
            new TimeInterval(new Date(System.currentTimeMillis() - 60000L), new Date(System.currentTimeMillis() + 86400000L)), mKeys);
      final KeyStore store = KeyStore.getInstance("JKS");
      store.load(null, null);
      store.setKeyEntry("key", mKeys.getPrivate(), "storepw".toCharArray(), new Certificate[] { cert });
      mFile = new File(mTemp.getRoot(), "store.jks");
      try (OutputStream out = new FileOutputStream(mFile))
      {
         store.store(out, "storepw".toCharArray());
      }
      SwingUtilities.invokeAndWait(() ->
      {
         new DesktopApplication();
         mEditor = new JceKeyStoreEditor(new DialogPropertyRegistry(new File(mTemp.getRoot(), "dialogs.properties")));
         mEditor.setUseTrustStore(false);
         mFrame = new JFrame();
         mFrame.add(mEditor);
         mFrame.setSize(900, 500);
         mFrame.setVisible(true);
      });
   }

   @After
   public void closeEditor() throws Exception
   {
      System.setProperty("user.home", mUserHome);
      if (mFrame != null)
      {
         SwingUtilities.invokeAndWait(() ->
         {
            mEditor.close();
            for (Window window : Window.getWindows())
            {
               window.dispose();
            }
         });
      }
   }

   /** Opens the store through the password prompt answered with pPassword. */
   private void openWithPassword(String pPassword) throws Exception
   {
      SwingUtilities.invokeLater(() ->
      {
         try
         {
            mEditor.setFile(mFile);
         }
         catch (Exception e)
         {
            throw new IllegalStateException(e);
         }
      });
      inDialog(c ->
      {
         shown(c, JPasswordField.class).get(0).setText(pPassword);
         click(c, "OK");
      });
      settle();
   }

   /** Waits for the topmost dialog showing, then runs pSteps on the event thread with its content. */
   private static void inDialog(DialogSteps pSteps) throws Exception
   {
      final Container content = waitForDialog().getContentPane();
      final Exception[] failure = new Exception[1];
      SwingUtilities.invokeAndWait(() ->
      {
         try
         {
            pSteps.run(content);
         }
         catch (Exception e)
         {
            failure[0] = e;
         }
      });
      if (failure[0] != null)
      {
         throw failure[0];
      }
   }

   private static JDialog waitForDialog() throws Exception
   {
      for (int i = 0; i < 100; i++)
      {
         Thread.sleep(50);
         for (Window window : Window.getWindows())
         {
            if (window instanceof JDialog && window.isShowing() && !anyShowing(window.getOwnedWindows()))
            {
               return (JDialog) window;
            }
         }
      }
      throw new AssertionError("no dialog opened");
   }

   private static boolean anyShowing(Window[] pWindows)
   {
      for (Window window : pWindows)
      {
         if (window.isShowing())
         {
            return true;
         }
      }
      return false;
   }

   private interface DialogSteps
   {
      void run(Container pContent) throws Exception;
   }

   /** The components of pType under pRoot that are on screen (the wizard keeps all its steps' panels). */
   private static <T> List<T> shown(Container pRoot, Class<T> pType)
   {
      final List<T> result = new ArrayList<>();
      for (Component c : pRoot.getComponents())
      {
         if (pType.isInstance(c) && c.isShowing())
         {
            result.add(pType.cast(c));
         }
         if (c instanceof Container)
         {
            result.addAll(shown((Container) c, pType));
         }
      }
      return result;
   }

   /** Clicks the shown button, radio button or check box whose text is pText. */
   private static void click(Container pContent, String pText)
   {
      for (AbstractButton button : shown(pContent, AbstractButton.class))
      {
         if (pText.equals(button.getText()))
         {
            assertTrue(pText + " is disabled", button.isEnabled());
            button.doClick();
            return;
         }
      }
      throw new AssertionError("no button " + pText);
   }

   /** Lets the event thread finish what the dialog started. */
   private static void settle() throws Exception
   {
      Thread.sleep(200);
      SwingUtilities.invokeAndWait(() -> { });
   }

   /** Opens the store, selects pAlias (or nothing) and starts the add-entry wizard with pOperation. */
   private void startWizard(String pAlias, String pOperation) throws Exception
   {
      openWithPassword("storepw");
      SwingUtilities.invokeAndWait(() ->
      {
         mEditor.notifySelectionChanged(pAlias == null ? null : mEditor.getEntryWithAlias(pAlias));
         try
         {
            mEditor.openAddEntryWizard();
         }
         catch (Exception e)
         {
            throw new IllegalStateException(e);
         }
      });
      inDialog(c ->
      {
         click(c, pOperation);
         click(c, "Next >");
         click(c, "Default provider");
         click(c, "Next >");
      });
   }

   @Test
   public void wizardGeneratesAKeyPairWithASelfSignedCertificate() throws Exception
   {
      startWizard(null, "Generate a key pair with a self-signed certificate");
      inDialog(c ->
      {
         click(c, "EC (elliptic curve)");
         click(c, "Next >");
         click(c, "256 bit");
         click(c, "Next >");
         click(c, "Enter the whole name");
         shown(c, JTextArea.class).get(0).setText("CN=New Key, C=DE");
         click(c, "Next >");
         click(c, "Now");
         click(c, "Valid for");
         click(c, "years");
         click(c, "Next >");
         shown(c, JTextField.class).get(0).setText("newkey");
         click(c, "Next >");
      });
      // Finish runs the generation under a modal progress dialog
      inDialog(c -> click(c, "Finish"));
      KeyStoreEntryInfo added = null;
      for (int i = 0; i < 100 && added == null; i++)
      {
         settle();
         added = mEditor.getEntryWithAlias("newkey");
      }
      assertNotNull(added);
      final X509Certificate cert = (X509Certificate) added.getChainInfo()[0].getCertificate();
      assertEquals(new X500Principal("CN=New Key, C=DE"), cert.getSubjectX500Principal());
      assertEquals(cert.getSubjectX500Principal(), cert.getIssuerX500Principal());
      assertEquals("EC", cert.getPublicKey().getAlgorithm());
      assertTrue(added.isKeyInfoUnlocked());
      assertTrue(mEditor.isModified());
   }

   @Test
   public void wizardCreatesARequestForTheSelectedKey() throws Exception
   {
      startWizard("key", "Create a certificate request (PKCS#10) for the selected key");
      final String[] pem = new String[1];
      inDialog(c ->
      {
         // the name comes from the key's certificate
         click(c, "Next >");
         final List<JPasswordField> challenge = shown(c, JPasswordField.class);
         challenge.get(0).setText("chall");
         challenge.get(1).setText("chall");
         click(c, "Next >");
         pem[0] = ((JTextComponent) shown(c, JTextArea.class).get(0)).getText();
         click(c, "I have copied the request.");
         click(c, "Finish");
      });
      settle();
      final PKCS10CertificationRequest request = (PKCS10CertificationRequest) new PEMParser(new java.io.StringReader(pem[0])).readObject();
      assertEquals(new X500Principal("CN=Store Key, O=Example, C=DE"), new X500Principal(request.getSubject().getEncoded()));
      assertTrue(java.util.Arrays.equals(mKeys.getPublic().getEncoded(), request.getSubjectPublicKeyInfo().getEncoded()));
      assertEquals(1, request.getAttributes(org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers.pkcs_9_at_challengePassword).length);
      assertFalse(mEditor.isModified());
      assertEquals(1, mEditor.getEntryCount());
   }

   @Test
   public void keyStorePasswordChangeAlsoProtectsTheKeysThatFollowIt() throws Exception
   {
      openWithPassword("storepw");
      SwingUtilities.invokeLater(() -> click(mEditor, "Store password..."));
      inDialog(c ->
      {
         for (JPasswordField field : shown(c, JPasswordField.class))
         {
            field.setText("newpw");
         }
         click(c, "OK");
      });
      SwingUtilities.invokeAndWait(() -> click(mEditor, "Save"));
      SwingUtilities.invokeAndWait(() -> mEditor.setKeyStorePassword(null));
      openWithPassword("newpw");
      assertTrue(mEditor.getEntryWithAlias("key").isKeyInfoUnlocked());
   }
}
