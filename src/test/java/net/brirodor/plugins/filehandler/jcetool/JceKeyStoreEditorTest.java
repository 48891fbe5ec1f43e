package net.brirodor.plugins.filehandler.jcetool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.security.auth.x500.X500Principal;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.afw.Application;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.modules.workflow.gui.WizardController;
import net.brirodor.modules.workflow.gui.WizardHost;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.Password;
import net.brirodor.util.TimeInterval;

/**
 * Viewing and editing key stores through the key store editor, and the add-entry wizard's
 * operations through its steps and state.
 */
public class JceKeyStoreEditorTest
{
   private static final CertificateBuilder BUILDER = new CertificateBuilder(null);
   private static final TimeInterval VALIDITY = new TimeInterval(new Date(System.currentTimeMillis() - 60000L),
         new Date(System.currentTimeMillis() + 86400000L));
   private static KeyPair sKeys;
   private static X509Certificate sCert;

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   @BeforeClass
   public static void setUp() throws Exception
   {
      if (Application.getAppInstance() == null)
      {
         new DesktopApplication();
      }
      sKeys = BUILDER.generateKeyPair("RSA", 2048);
      sCert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Store Key, O=Example, C=DE"), VALIDITY, sKeys);
   }

   private File makeStore(String pType, String pName, String pPassword) throws Exception
   {
      final KeyStore store = KeyStore.getInstance(pType);
      store.load(null, null);
      store.setKeyEntry("key", sKeys.getPrivate(), pPassword.toCharArray(), new Certificate[] { sCert });
      store.setCertificateEntry("ca", sCert);
      final File file = new File(mTemp.getRoot(), pName);
      try (OutputStream out = new FileOutputStream(file))
      {
         store.store(out, pPassword.toCharArray());
      }
      return file;
   }

   private JceKeyStoreEditor open(File pFile, String pPassword) throws Exception
   {
      final JceKeyStoreEditor editor = new JceKeyStoreEditor(new DialogPropertyRegistry(new File(mTemp.getRoot(), "dialogs.properties")));
      editor.setUseTrustStore(false);
      editor.setKeyStorePassword(new Password(pPassword.toCharArray()));
      editor.setFile(pFile);
      return editor;
   }

   private static List<String> texts(Component pRoot, Class<?> pType)
   {
      final List<String> result = new ArrayList<>();
      if (pType.isInstance(pRoot))
      {
         result.add((pRoot instanceof JLabel) ? ((JLabel) pRoot).getText() : ((JTextArea) pRoot).getText());
      }
      if (pRoot instanceof Container)
      {
         for (Component child : ((Container) pRoot).getComponents())
         {
            result.addAll(texts(child, pType));
         }
      }
      return result;
   }

   private static KeyStoreEntryInfo entry(JceKeyStoreEditor pEditor, String pAlias)
   {
      return pEditor.getEntryWithAlias(pAlias);
   }

   @Test
   public void viewingAStoreChecksIntegrityUnlocksKeysAndShowsTheSelectedCertificate() throws Exception
   {
      final JceKeyStoreEditor editor = open(makeStore("JKS", "store.jks", "storepw"), "storepw");
      assertTrue(texts(editor, JLabel.class).contains("checked, OK"));
      assertEquals(2, editor.getEntryCount());
      assertTrue(entry(editor, "key").isKeyInfoUnlocked());
      assertTrue(String.join("", texts(editor, JTextArea.class)).contains("CN=Store Key, O=Example, C=DE"));
      assertFalse(editor.isModified());
   }

   @Test
   public void wrongPasswordIsReported() throws Exception
   {
      // JKS: the entries are shown, the integrity check fails and the password is dropped
      final JceKeyStoreEditor editor = open(makeStore("JKS", "store.jks", "storepw"), "wrong");
      assertTrue(texts(editor, JLabel.class).contains("FAILED (wrong password?)"));
      assertFalse(editor.isKeyStorePasswordAvailable());
      assertFalse(entry(editor, "key").isKeyInfoUnlocked());
      // PKCS#12 needs the password to open at all
      final File p12 = makeStore("PKCS12", "store.p12", "storepw");
      assertThrows(IOException.class, () -> open(p12, "wrong"));
   }

   @Test
   public void malformedStoreIsRejected() throws Exception
   {
      final File file = mTemp.newFile("broken.jks");
      Files.write(file.toPath(), "no key store".getBytes("UTF-8"));
      assertThrows(IOException.class, () -> open(file, "storepw"));
   }

   @Test
   public void bksStoreOpensWithTheBouncyCastleProvider() throws Exception
   {
      Security.addProvider(new BouncyCastleProvider());
      final File bks = makeStore("BKS", "store.bks", "storepw");
      Security.removeProvider(BouncyCastleProvider.PROVIDER_NAME);
      final JceKeyStoreEditor editor = open(bks, "storepw");
      assertEquals("BKS", editor.getKeyStoreType());
      assertTrue(editor.isSecretKeySupported());
      assertTrue(texts(editor, JLabel.class).contains("checked, OK"));
   }

   @Test
   public void deleteAndKeyPasswordChangeAreSavedAndReloaded() throws Exception
   {
      final File file = makeStore("JCEKS", "store.jceks", "storepw");
      final JceKeyStoreEditor editor = open(file, "storepw");
      final KeyStoreEntryInfo key = entry(editor, "key");
      key.changeKeyPasswordTo(new Password("keypw".toCharArray()), false);
      editor.notifySelectionChanged(entry(editor, "ca"));
      editor.deleteEntry();
      assertTrue(editor.isModified());
      editor.saveTo(file);
      assertFalse(editor.isModified());

      final JceKeyStoreEditor reloaded = open(file, "storepw");
      assertEquals(1, reloaded.getEntryCount());
      assertNull(entry(reloaded, "ca"));
      // the key no longer opens with the store password, only with its own
      assertFalse(entry(reloaded, "key").isKeyInfoUnlocked());
      entry(reloaded, "key").getKeyInfo(new Password("keypw".toCharArray()), false);
      assertTrue(entry(reloaded, "key").isKeyInfoUnlocked());
   }

   @Test
   public void keyStorePasswordChangeIsUsedForSaving() throws Exception
   {
      final File file = makeStore("JKS", "store.jks", "storepw");
      final JceKeyStoreEditor editor = open(file, "storepw");
      editor.setKeyStorePassword(new Password("newpw".toCharArray()));
      editor.saveTo(file);
      assertTrue(texts(open(file, "newpw"), JLabel.class).contains("checked, OK"));
   }

   /** A wizard host without a window: the step panel and the buttons only. */
   private static final class TestHost implements WizardHost
   {
      private static final long serialVersionUID = 1L;
      private final JLabel mTitle = new JLabel();
      private final CardLayout mLayout = new CardLayout();
      private final JPanel mPanel = new JPanel(mLayout);
      private final JButton mCancel = new JButton();
      private final JButton mPrevious = new JButton();
      private final JButton mNext = new JButton();
      private final JButton mFinish = new JButton();
      private boolean mClosed;

      @Override public void close(boolean pDisposeHost) { mClosed = true; }
      @Override public JLabel getStepTitleLabel() { return mTitle; }
      @Override public CardLayout getStepPanelLayout() { return mLayout; }
      @Override public JPanel getStepPanel() { return mPanel; }
      @Override public JButton getCancelButton() { return mCancel; }
      @Override public JButton getPreviousButton() { return mPrevious; }
      @Override public JButton getNextButton() { return mNext; }
      @Override public JButton getFinishButton() { return mFinish; }
   }

   private TestHost mHost;
   private AddEntryWizardState mState;

   /** Starts the wizard on pEditor with the entry pAlias selected, as the wizard dialog does. */
   private AddEntryWizardState startWizard(JceKeyStoreEditor pEditor, String pStartAlias) throws Exception
   {
      mState = new AddEntryWizardState(pEditor.getKeyStore().getType(), (pStartAlias != null) ? entry(pEditor, pStartAlias) : null);
      mHost = new TestHost();
      new WizardController<>(new AddEntryWizard(mState, pEditor), mHost).start(mState);
      return mState;
   }

   /** Presses Next and returns the name of the step shown then. */
   private String next() throws Exception
   {
      assertTrue("cannot continue at " + mState.getCurrentStep().getName(), mHost.getNextButton().isEnabled());
      mHost.getNextButton().doClick();
      return mState.getCurrentStep().getName();
   }

   /** Presses Finish. */
   private void finish()
   {
      assertTrue("cannot finish at " + mState.getCurrentStep().getName(), mHost.getFinishButton().isEnabled());
      mHost.getFinishButton().doClick();
      assertTrue(mHost.mClosed);
   }

   @Test
   public void wizardGeneratesASecretKey() throws Exception
   {
      final JceKeyStoreEditor editor = open(makeStore("JCEKS", "store.jceks", "storepw"), "storepw");
      final AddEntryWizardState state = startWizard(editor, null);
      assertEquals("SelectOperation", state.getCurrentStep().getName());
      state.setOperation(WizardOperation.NEW_SECRET_KEY);
      assertEquals("SelectProvider", next());
      state.setProvider("");
      assertEquals("SelectSecretKeyKind", next());
      state.setSecretKeyKind(AddSecretKeyKind.AES);
      assertEquals("SelectSecretKeyKeySize", next());
      state.setKeySize(128);
      assertEquals("EnterAlias", next());
      state.setAlias("aes");
      assertEquals("AddSecretKey", next());
      finish();
      final KeyStoreEntryInfo added = entry(editor, "aes");
      assertTrue(added.isSecretKeyEntry());
      assertEquals("AES", added.getUnlockedKeyInfo().getKey().getAlgorithm());
      assertTrue(editor.isModified());
   }

   @Test
   public void wizardImportsAKeyWithItsCertificate() throws Exception
   {
      final JceKeyStoreEditor editor = open(makeStore("JKS", "store.jks", "storepw"), "storepw");
      final KeyPair keys = BUILDER.generateKeyPair("RSA", 2048);
      final X509Certificate cert = BUILDER.createSelfSignedCertificate(new X500Principal("CN=Imported"), VALIDITY, keys);
      final String keyPem = CertificateInspectionTool.formatPEM(keys.getPrivate().getEncoded(), "PRIVATE KEY");

      final AddEntryWizardState state = startWizard(editor, null);
      state.setOperation(WizardOperation.IMPORT_KEY);
      assertEquals("SelectProvider", next());
      state.setProvider("");
      assertEquals("ImportKey", next());
      // the key comes from what the user pastes into the step
      ((JTextArea) findAll(state.getCurrentStep().getUI(), JTextArea.class).get(0)).setText(keyPem);
      assertTrue(state.getKeyInfo().isPrivateKey());
      assertEquals("ImportKeyCertificate", next());
      final JTextArea certEdit = (JTextArea) findAll(state.getCurrentStep().getUI(), JTextArea.class).get(0);
      // the certificate of another key is refused
      certEdit.setText(CertificateInspectionTool.formatPEM(sCert));
      assertNull(state.getCertInfo());
      certEdit.setText(CertificateInspectionTool.formatPEM(cert));
      assertNotNull(state.getCertInfo());
      assertEquals("EnterAlias", next());
      state.setAlias("imported");
      assertEquals("AddImportedKey", next());
      finish();
      final KeyStoreEntryInfo added = entry(editor, "imported");
      assertTrue(added.isPrivateKeyEntry());
      assertEquals(cert, added.getChainInfo()[0].getCertificate());
   }

   @Test
   public void importKeyReadsPemAndHexKeysAndRejectsOthers() throws Exception
   {
      final String pkcs1 = "-----BEGIN RSA PRIVATE KEY-----\n"
            + java.util.Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(
                  org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(sKeys.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded())
            + "\n-----END RSA PRIVATE KEY-----\n";
      assertEquals(sKeys.getPrivate(), AddEntryWizardStepImportKey.readKey(pkcs1, new char[0], AddSecretKeyKind.AES));
      assertEquals("DESede", AddEntryWizardStepImportKey.readKey("00112233445566778899aabbccddeeff0011223344556677", null,
            AddSecretKeyKind.TRIPLE_DES).getAlgorithm());
      assertThrows(Exception.class, () -> AddEntryWizardStepImportKey.readKey(CertificateInspectionTool.formatPEM(sCert), null, AddSecretKeyKind.AES));
      assertThrows(Exception.class, () -> AddEntryWizardStepImportKey.readKey("xyz", null, AddSecretKeyKind.AES));
   }

   @Test
   public void wizardIssuesACertificateForARequest() throws Exception
   {
      final JceKeyStoreEditor editor = open(makeStore("JKS", "store.jks", "storepw"), "storepw");
      final KeyPair requester = BUILDER.generateKeyPair("RSA", 2048);
      final String requestPem = CertificateInspectionTool.formatPEM(
            BUILDER.createCertificateRequest(new X500Principal("CN=Requester"), requester, null, null));
      final AddEntryWizardState state = startWizard(editor, "key");
      state.setOperation(WizardOperation.ISSUE_CERTIFICATE);
      assertEquals("SelectProvider", next());
      state.setProvider("");
      assertEquals("ImportCertificateRequest", next());
      ((JTextArea) findAll(state.getCurrentStep().getUI(), JTextArea.class).get(0)).setText(requestPem);
      assertEquals(new X500Principal("CN=Requester"), state.getCertificateRequest().getSubject());
      String step = next();
      // the remaining input steps: take the name of the request, a validity and a profile
      while (!"IssueCertificate".equals(step))
      {
         if ("ConfirmCertificateRequest".equals(step))
         {
            state.setConfirmation(Boolean.TRUE);
            state.setDistinguishedName(state.getCertificateRequest().getSubject());
         }
         else if ("EnterValidity".equals(step))
         {
            state.setValidity(VALIDITY);
         }
         else if ("EnterCertificateProfile".equals(step))
         {
            final net.brirodor.security.CertificateProfile profile = new net.brirodor.security.CertificateProfile();
            profile.setSignatureHashAlgorithmName("SHA-256");
            profile.setSerialNumber(java.math.BigInteger.valueOf(99));
            state.setCertificateProfile(profile);
         }
         step = next();
      }
      final String shown = String.join("", texts(state.getCurrentStep().getUI(), JTextArea.class));
      assertTrue(shown, shown.contains("Subject: CN=Requester"));
      assertTrue(shown.contains("Issuer: CN=Store Key, O=Example, C=DE"));
   }

   @Test
   public void nameStepKeepsTheUnitOfAReversedName() throws Exception
   {
      final AddEntryWizardState state = new AddEntryWizardState("JKS", null);
      // the comma of the organization is part of its value
      final X500Principal name = new X500Principal("C=DE, O=Example\\, Inc., OU=Unit, CN=Reversed");
      state.setSuggestedDistinguishedName(name);
      final AddEntryWizardStepEnterDistinguishedName step = new AddEntryWizardStepEnterDistinguishedName(state);
      step.getUI();
      step.notifyStarted();
      assertEquals(name, state.getDistinguishedName());
   }

   @Test
   public void alternativeNameStepTakesNoEmptyAddress() throws Exception
   {
      final AddEntryWizardState state = new AddEntryWizardState("JKS", null);
      final AlternativeName suggestion = new AlternativeName();
      suggestion.setIP(InetAddress.getByName("192.0.2.1"));
      state.setSuggestedAlternativeName(suggestion);
      final AddEntryWizardStepEnterAlternativeName step = new AddEntryWizardStepEnterAlternativeName(state);
      step.getUI();
      step.notifyStarted();
      assertEquals(suggestion.getIP(), state.getAlternativeName().getIP());
      // the email, domain name, URI and IP fields come first
      ((JTextField) findAll(step.getUI(), JTextField.class).get(3)).setText("");
      assertNull(state.getAlternativeName());
   }

   @Test(timeout = 60000)
   public void keyCertificateChainEndsAtIssuersThatCertifyEachOther() throws Exception
   {
      final net.brirodor.security.CertificateProfile profile = new net.brirodor.security.CertificateProfile();
      profile.setSignatureHashAlgorithmName("SHA-256");
      profile.setSerialNumber(java.math.BigInteger.valueOf(7));
      final KeyPair a = BUILDER.generateKeyPair("RSA", 2048);
      final KeyPair b = BUILDER.generateKeyPair("RSA", 2048);
      final X509Certificate selfA = BUILDER.createSelfSignedCertificate(new X500Principal("CN=A"), VALIDITY, a);
      final X509Certificate selfB = BUILDER.createSelfSignedCertificate(new X500Principal("CN=B"), VALIDITY, b);
      final X509Certificate aByB = BUILDER.issueCertificate(selfB, b.getPrivate(), new X500Principal("CN=A"), a.getPublic(), VALIDITY, profile);
      final X509Certificate bByA = BUILDER.issueCertificate(selfA, a.getPrivate(), new X500Principal("CN=B"), b.getPublic(), VALIDITY, profile);
      final JceKeyStoreEditor editor = open(makeStore("JKS", "store.jks", "storepw"), "storepw");
      editor.addTrustedCertificate("a", new KeyStoreCertInfo(aByB));
      editor.addTrustedCertificate("b", new KeyStoreCertInfo(bByA));
      final X509Certificate keyByA = BUILDER.issueCertificate(selfA, a.getPrivate(), sCert.getSubjectX500Principal(),
            sKeys.getPublic(), VALIDITY, profile);
      editor.replaceKeyCertificate("key", new KeyStoreCertInfo(keyByA));
      assertEquals(3, entry(editor, "key").getChainInfo().length);
   }

   private static List<Component> findAll(Component pRoot, Class<?> pType)
   {
      final List<Component> result = new ArrayList<>();
      if (pType.isInstance(pRoot))
      {
         result.add(pRoot);
      }
      if (pRoot instanceof Container)
      {
         for (Component child : ((Container) pRoot).getComponents())
         {
            result.addAll(findAll(child, pType));
         }
      }
      return result;
   }
}
