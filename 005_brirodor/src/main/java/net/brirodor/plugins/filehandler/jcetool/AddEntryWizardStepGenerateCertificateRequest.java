/*
 * Builds a certificate request for the wizard's start entry and shows it as PEM text for the user
 * to copy. On each start of the step, the request is made from the public key of the entry's first
 * chain certificate, its unlocked private key, and the distinguished name, password and
 * alternative name held in the wizard state. If anything fails, the stack trace is shown instead.
 * A checkbox records whether the user confirms the export, and its value is mirrored into the
 * state's exported flag.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.KeyPair;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Password;

public class AddEntryWizardStepGenerateCertificateRequest extends AddEntryWizardStepBase {

    public static final String NAME = "GenerateCertificateRequest";

    private static final long serialVersionUID = 3231486157531029755L;

    private final JceKeyStoreEditor mEditor;

    private JTextArea mCertReqPEMEdit;
    private JCheckBox mConfirmationTgl;

    /**
     * Constructor.
     */
    public AddEntryWizardStepGenerateCertificateRequest(AddEntryWizardState pState, JceKeyStoreEditor pEditor) {
        super(NAME, true, pState);
        mEditor = pEditor;
    }

    protected final Component createUI() {
        // The area is read-only but keeps a text cursor, so the user can still select and copy the
        // PEM.
        mCertReqPEMEdit = new JTextArea("", 20, 66);
        mCertReqPEMEdit.setFont(Font.decode("Monospaced-PLAIN-12"));
        mCertReqPEMEdit.setEditable(false);
        mCertReqPEMEdit.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        final JScrollPane lCertReqScroller = new JScrollPane(mCertReqPEMEdit);
        mConfirmationTgl = new JCheckBox(getResourceString("confirm"));
        // Each toggle pushes the checkbox value into the state at once.
        mConfirmationTgl.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateExported();
            }
        });

        final Box lButtonsBox = Box.createHorizontalBox();
        lButtonsBox.add(mConfirmationTgl);
        lButtonsBox.add(Box.createHorizontalGlue());
        final Box lBox = Box.createVerticalBox();
        lBox.add(lCertReqScroller);
        lBox.add(Box.createVerticalStrut(10));
        lBox.add(lButtonsBox);
        return lBox;
    }

    @Override
    protected void doNotifyStarted() {
        super.doNotifyStarted();
        // The request is rebuilt every time the step starts, so changes made in earlier steps are
        // picked up.
        final CertificateBuilder lCertificateBuilder = new CertificateBuilder(getState().getProvider());
        final KeyStoreEntryInfo lEntry = getState().getStartEntry();
        try {
            // This relies on chain element 0 and an unlocked private key; a missing element or key
            // throws and is caught below.
            final KeyPair lKeyPair = new KeyPair(
                    lEntry.getChainInfo()[0].getCertificate().getPublicKey(),
                    lEntry.getUnlockedKeyInfo().getPrivateKey());
            final Password lPassword = getState().getPassword();
            // Without a password, the request is created with a null pass phrase.
            final String lPassPhrase = lPassword == null ? null : new String(lPassword.getPassword());
            final AlternativeName lAltName = getState().getAlternativeName();
            final String lCertReqPEM = CertificateInspectionTool.formatPEM(
                    lCertificateBuilder.createCertificateRequest(getState().getDistinguishedName(), lKeyPair, lPassPhrase, lAltName));
            mCertReqPEMEdit.setText(lCertReqPEM);
        } catch (Exception e) {
            // The stack trace replaces the PEM text, and the confirm checkbox stays usable.
            mCertReqPEMEdit.setText(ExceptionTool.getStackTraceOf(e, true));
        }
        // The checkbox keeps its earlier value across restarts, so the state is resynced with it
        // here.
        updateExported();
    }

    @Override
    protected void doNotifyAborted() {
        super.doNotifyAborted();
        // Aborting resets the exported flag to null rather than false.
        getState().setExported(null);
    }

    private void updateExported() {
        getState().setExported(mConfirmationTgl.isSelected());
    }
}
