/*
 * Shows a text area for the key, a password field and a secret-key-kind box, and re-reads the key
 * on every edit to the text or password and on every kind selection. Each read goes through
 * readKey and stores the resulting key (or null) in the shared wizard state, while the status
 * label shows empty, valid or invalid. Starting the step reads the current input at once, and
 * aborting clears the key from the state. readKey chooses the format by the leading "-----":
 * without it the text is hex digits of a secret key, with it a PEM block holding a private key.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.security.Key;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.security.KeyStoreKeyInfo;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Wizard step that reads the key to import: a private key in PEM form (PKCS#1 or PKCS#8, also
 * encrypted with the given password), or a secret key as hex digits of the chosen kind.
 */
public class AddEntryWizardStepImportKey extends AddEntryWizardStepBase
{
    public static final String NAME = "ImportKey";

    private static final long serialVersionUID = -2873326502932245786L;
    private static final Logger LOG = Logger.getLogger(AddEntryWizardStepImportKey.class);

    private JTextArea mKeyEdit;
    private JPasswordField mPasswordEdit;
    private JComboBox<AddSecretKeyKind> mSecretKeyKindBox;
    private JLabel mStatusLabel;

    /**
     * Creates the step working on the given state.
     */
    public AddEntryWizardStepImportKey(AddEntryWizardState state)
    {
        super(NAME, state);
    }

    @Override
    protected final Component createUI()
    {
        mKeyEdit = new JTextArea("", 20, 66);
        mKeyEdit.setFont(Font.decode("Monospaced-PLAIN-12"));
        mPasswordEdit = new JPasswordField(20);
        mSecretKeyKindBox = new JComboBox<>(AddSecretKeyKind.values());
        mStatusLabel = new JLabel(getResourceString("status.empty"));
        // One listener serves both documents, because a password change can turn an encrypted PEM
        // block from unreadable into valid.
        final DocumentModifiedAdapter validator = new DocumentModifiedAdapter()
        {
            @Override
            public void modifiedUpdate()
            {
                validateKeyInput();
            }
        };
        mKeyEdit.getDocument().addDocumentListener(validator);
        mPasswordEdit.getDocument().addDocumentListener(validator);
        // The kind only matters for hex input, but re-validating on every selection keeps the
        // state in step with the box.
        mSecretKeyKindBox.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                validateKeyInput();
            }
        });

        final Box options = Box.createHorizontalBox();
        options.add(new JLabel(getResourceString("label.password")));
        options.add(Box.createHorizontalStrut(5));
        options.add(mPasswordEdit);
        options.add(Box.createHorizontalStrut(10));
        options.add(new JLabel(getResourceString("label.secret-key-kind")));
        options.add(Box.createHorizontalStrut(5));
        options.add(mSecretKeyKindBox);
        final JScrollPane scroller = new JScrollPane(mKeyEdit);
        scroller.setBorder(new EmptyBorder(10, 0, 10, 0));
        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(getResourceString("label.key")), BorderLayout.NORTH);
        panel.add(scroller, BorderLayout.CENTER);
        final Box south = Box.createVerticalBox();
        south.add(options);
        south.add(mStatusLabel);
        panel.add(south, BorderLayout.SOUTH);
        return panel;
    }

    @Override
    protected void doNotifyStarted()
    {
        super.doNotifyStarted();
        // Validating on start makes the state and label match whatever the fields already hold,
        // rather than waiting for the next edit.
        validateKeyInput();
    }

    @Override
    protected void doNotifyAborted()
    {
        super.doNotifyAborted();
        // Without this, a key read before the abort would stay in the shared state.
        getState().setKeyInfo(null);
    }

    /**
     * Reads the key from the input and puts it into the state (null if there is none).
     */
    private void validateKeyInput()
    {
        // Trimming makes whitespace-only input count as empty and keeps leading blanks from hiding
        // the "-----" marker that readKey tests for.
        final String text = mKeyEdit.getText().trim();
        KeyStoreKeyInfo keyInfo = null;
        String status = getResourceString("status.empty");
        if (text.length() > 0)
        {
            try
            {
                keyInfo = new KeyStoreKeyInfo(readKey(text, mPasswordEdit.getPassword(), (AddSecretKeyKind) mSecretKeyKindBox.getSelectedItem()));
                status = getResourceString(keyInfo.isSecretKey() ? "status.valid.secret" : "status.valid.private",
                        keyInfo.getKey().getAlgorithm());
            }
            catch (Exception e)
            {
                // Any failure, such as bad hex, a wrong password or an unsupported PEM object, is
                // only logged at debug level. The key stays null.
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("invalid key: " + ExceptionTool.getMessageOf(e));
                }
                status = getResourceString("status.invalid");
            }
        }
        // The key is set on every call, so the state always reflects the latest input: null when
        // it is empty or invalid.
        getState().setKeyInfo(keyInfo);
        mStatusLabel.setText(status);
    }

    /**
     * Returns the key in text: a PEM private key (decrypted with the password if encrypted), or
     * else a secret key of the given kind from hex digits.
     *
     * @throws Exception if the text holds no such key or the password is wrong
     */
    static Key readKey(String text, char[] password, AddSecretKeyKind kind) throws Exception
    {
        // The kind name becomes the generator name by dropping underscores and lower-casing, so
        // TRIPLE_DES becomes "tripledes".
        if (!text.startsWith("-----"))
        {
            // the generated key tells the standard name of the algorithm (e.g. "DESede" for TRIPLE_DES)
            final String algorithm = KeyGenerator.getInstance(kind.toString().replaceAll("_", "").toLowerCase()).generateKey().getAlgorithm();
            // Dropping all whitespace lets hex split over lines or grouped with spaces decode. The
            // key length is whatever the digits give, so 32 digits make 16 bytes.
            return new SecretKeySpec(HexTool.decode(text.replaceAll("\\s", "")), algorithm);
        }
        final Object pem;
        // Only the first PEM object is read, and the parser is closed even if reading fails.
        try (PEMParser parser = new PEMParser(new StringReader(text)))
        {
            pem = parser.readObject();
        }
        final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        // The unencrypted forms come first: PEMKeyPair for PKCS#1 and PrivateKeyInfo for PKCS#8.
        // The encrypted forms need the password, and a wrong one throws.
        if (pem instanceof PEMKeyPair)
        {
            return converter.getKeyPair((PEMKeyPair) pem).getPrivate();
        }
        if (pem instanceof PrivateKeyInfo)
        {
            return converter.getPrivateKey((PrivateKeyInfo) pem);
        }
        if (pem instanceof PEMEncryptedKeyPair)
        {
            return converter.getKeyPair(((PEMEncryptedKeyPair) pem).decryptKeyPair(
                    new JcePEMDecryptorProviderBuilder().build(password))).getPrivate();
        }
        if (pem instanceof PKCS8EncryptedPrivateKeyInfo)
        {
            return converter.getPrivateKey(((PKCS8EncryptedPrivateKeyInfo) pem).decryptPrivateKeyInfo(
                    new JceOpenSSLPKCS8DecryptorProviderBuilder().build(password)));
        }
        // Any other object, such as a certificate, is rejected here. So is text with no PEM block,
        // where readObject returned null.
        throw new IllegalArgumentException("no private key: " + ((pem != null) ? pem.getClass().getSimpleName() : "no PEM block"));
    }
}
