/*
 * Implements the final wizard step, which issues a certificate from the values collected in the
 * wizard state, signed with the start entry's CA key, and shows it. createUI builds a certificate
 * viewer and a confirmation checkbox. doNotifyStarted builds the certificate each time the step
 * starts. The checkbox state is copied into the state's exported flag, and aborting clears that
 * flag.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.cert.X509Certificate;

import javax.swing.Box;
import javax.swing.JCheckBox;

import net.brirodor.security.CertificateBuilder;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.security.gui.JceCertViewerPanel;

public class AddEntryWizardStepIssueCertificate extends AddEntryWizardStepBase
{

    public static final String NAME = "IssueCertificate";
    private static final long serialVersionUID = -6816861251231214449L;
    private final JceKeyStoreEditor mEditor;
    private JceCertViewerPanel mCertViewerPanel;
    private JCheckBox mConfirmationTgl;

    public AddEntryWizardStepIssueCertificate(AddEntryWizardState state, JceKeyStoreEditor editor)
    {
        super(NAME, true, state);
        mEditor = editor;
    }

    @Override
    protected final Component createUI()
    {
        mCertViewerPanel = new JceCertViewerPanel();
        // The viewer receives the editor's key store as its source of trusted CA certificates.
        mCertViewerPanel.setTrustedCACerts(mEditor.getKeyStore());

        this.mConfirmationTgl = new JCheckBox(getResourceString("confirm"));
        // Each click copies the checkbox state into the wizard state.
        this.mConfirmationTgl.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                updateExportedState();
            }
        });
        Box bottom = Box.createHorizontalBox();
        bottom.add(this.mConfirmationTgl);
        bottom.add(Box.createHorizontalGlue());

        Box box = Box.createVerticalBox();
        box.add(this.mCertViewerPanel);
        box.add(Box.createVerticalStrut(10));
        box.add(bottom);

        return box;
    }

    @Override
    protected void doNotifyStarted()
    {
        super.doNotifyStarted();

        CertificateBuilder certBuilder = new CertificateBuilder(getState().getProvider());
        KeyStoreEntryInfo caInfo = getState().getStartEntry();
        try
        {
            // A new profile is built from the state's profile and then given the
            // subject-alternative-name choices from the earlier steps.
            CertificateProfile profile = new CertificateProfile(getState().getCertificateProfile());
            profile.setAddSubjectAltName(getState().isDesireAlternativeName());
            profile.setSubjectAltNameCritical(getState().isAlternativeNameCritical());
            profile.setSubjectAltName(getState().getAlternativeName());

            // The issuer is the first element of the CA entry's chain, and the key is its unlocked
            // private key. The subject's public key comes from the certificate request stored by
            // the import step, so a missing part throws and shows a dialog instead.
            X509Certificate certificate = certBuilder.issueCertificate(caInfo.getChainInfo()[0].getX509Certificate(), caInfo.getUnlockedKeyInfo().getPrivateKey(), getState().getDistinguishedName(), getState().getCertificateRequest().createPublicKey(), getState().getValidity(), profile);
            KeyStoreCertInfo certInfo = new KeyStoreCertInfo(certificate);
            this.mCertViewerPanel.setCertificate(certInfo);
        }
        catch (Exception e)
        {
            showExceptionDialog(e);
        }

        // Runs even after a failed issue, so the exported flag always matches the checkbox.
        updateExportedState();
    }

    @Override
    protected void doNotifyAborted()
    {
        super.doNotifyAborted();
        // Clears the exported flag so an aborted wizard leaves no confirmation set.
        getState().setExported(null);
    }

    private void updateExportedState()
    {
        getState().setExported(this.mConfirmationTgl.isSelected());
    }
}
