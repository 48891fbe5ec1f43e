/*
 * Implements a wizard step where the user pastes or downloads a PEM-encoded X.509 certificate; the
 * step checks the text after each edit and puts the parsed result into the shared wizard state.
 * createUI builds three parts: a download row, a PEM text area and a status label. Its document
 * listener runs validatePemInput, which sets the state's cert info either to the parsed
 * certificate or to null. doNotifyStarted reads a CA issuers location from the start entry's
 * certificate and enables the download button only when that location converts to a URL. A
 * download runs on a background thread and returns its text through SwingUtilities.invokeLater
 * into the same text area, which triggers validation again.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Document;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.KeyStoreCertInfo;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.StringTool;

public class AddEntryWizardStepImportCertificate extends AddEntryWizardStepBase
{
    public static final String NAME = "ImportCertificate";
    static final net.brirodor.util.Logger log = net.brirodor.util.Logger.getLogger(AddEntryWizardStepImportCertificate.class);
    private static final long serialVersionUID = 6718038715683476230L;
    /**
     * Texts loaded in createUI. downloadCertificate replaces the "{0}" in mMsgReceived with the
     * number of certificates received.
     */
    private String mStatusMsgEmpty;
    private String mStatusMsgInvalid;
    private String mStatusMsgValid;
    private String mStatusMsgDownloading;
    private String mMsgReceived;
    /**
     * Set in doNotifyStarted, and null when the start entry gives no usable location. The download
     * listener only logs a warning when it is null.
     */
    URL mCAIssuersURL;
    /**
     * Non-null while a download is running. startDownload checks it to refuse a second download,
     * and showDownloadResult clears it on the event thread.
     */
    private URL mPendingDownloadURL;
    private JTextField mCAIssuersEdit;
    private JButton mCAIssuersDownloadBtn;
    private JTextArea mCertificatePEMEdit;
    private JLabel mCertificateStatusLabel;

    public AddEntryWizardStepImportCertificate(AddEntryWizardState state)
    {
        super(NAME, state);
    }

    protected AddEntryWizardStepImportCertificate(String type, AddEntryWizardState state)
    {
        super(type, state);
    }

    @Override
    protected final Component createUI()
    {
        // The class literal is passed to most lookups, not getClass(). For a subclass made through
        // the protected constructor, getClass() would differ.
        Class r = AddEntryWizardStepImportCertificate.class;
        this.mStatusMsgEmpty = getResourceString(r, "status.empty");
        this.mStatusMsgInvalid = getResourceString(r, "status.invalid");
        this.mStatusMsgValid = getResourceString("status.valid");
        this.mStatusMsgDownloading = getResourceString(r, "status.downloading");
        this.mMsgReceived = getResourceString(r, "downloaded");

        this.mCAIssuersEdit = new JTextField("", 15);
        // The field only displays the issuers URL. The text cursor signals that its text can still
        // be selected and copied.
        this.mCAIssuersEdit.setEditable(false);
        this.mCAIssuersEdit.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.mCAIssuersDownloadBtn = new JButton(getResourceString(r, "btn.download"));
        this.mCAIssuersDownloadBtn.addActionListener(createDownloadListener());

        this.mCertificatePEMEdit = new JTextArea("", 20, 66);
        this.mCertificatePEMEdit.setFont(Font.decode("Monospaced-PLAIN-12"));
        Document doc = this.mCertificatePEMEdit.getDocument();
        // Every text change re-runs validation, including the setText calls of the download path.
        // For example, showing the downloading message marks the step invalid until the result
        // arrives.
        doc.addDocumentListener(new DocumentModifiedAdapter()
        {
            @Override
            public void modifiedUpdate()
            {
                validatePemInput();
            }
        });
        // The dummy bytes only give the sample PEM a body. In the formatted text, the first line
        // break becomes an HTML break plus an ellipsis line and the second becomes a plain break,
        // which gives a short multi-line HTML hint.
        byte[] hintBytes = "dummy certificate without valid content".getBytes();
        String hintText = CertificateInspectionTool.formatPEM(hintBytes, "CERTIFICATE");
        hintText = StringTool.replaceOnce(hintText, "\n","<br>...<br>");
        hintText = StringTool.replaceOnce(hintText, "\n", "<br>");
        hintText = "<html><body>" + hintText + "</body></html>";
        JTextFieldHint hint = new JTextFieldHint(hintText, this.mCertificatePEMEdit, JTextFieldHint.ShowMode.ALWAYS);
        hint.setVerticalAlignment(JTextField.TOP);
        hint.changeAlpha(0.5f);
        hint.changeFontStyle(Font.ITALIC);

        this.mCertificateStatusLabel = new JLabel(this.mStatusMsgEmpty);
        
        Box downloadBox = Box.createHorizontalBox();
        downloadBox.add(this.mCAIssuersEdit);
        downloadBox.add(this.mCAIssuersDownloadBtn);

        Box statusBox = Box.createHorizontalBox();
        statusBox.add(this.mCertificateStatusLabel);
        statusBox.add(Box.createHorizontalGlue());
        JScrollPane scrollPane = new JScrollPane(this.mCertificatePEMEdit);
        {
            // Adds 10 pixels of empty space above and below, outside the scroll pane's existing
            // border.
            EmptyBorder border = new EmptyBorder(10, 0, 10, 0);
            CompoundBorder compound = new CompoundBorder(border, scrollPane.getBorder());
            scrollPane.setBorder(compound);
        }

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(downloadBox, BorderLayout.NORTH);
        panel.add(scrollPane, BorderLayout.CENTER);
        panel.add(statusBox, BorderLayout.SOUTH);
        
        return panel;
    }

    private ActionListener createDownloadListener()
    {
        return new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The button is enabled only when doNotifyStarted found a URL, so this branch just
                // logs.
                if (mCAIssuersURL != null)
                {
                    startDownload(mCAIssuersURL);
                }
                else
                {
                    log.warn("invalid download button enabling: no URL available");
                }
            }
        };
    }

    /**
     * Must be called on the event thread because it changes Swing components. It disables the
     * button and the text area and replaces the text with the downloading message before the named
     * worker thread starts.
     */
    final void startDownload(final URL url)
    {
        // Guards against starting a second download while one is pending. The request is dropped,
        // not queued.
        if (this.mPendingDownloadURL != null)
        {
            return; //already scheduled
        }
        this.mPendingDownloadURL = url;

        this.mCAIssuersDownloadBtn.setEnabled(false);
        this.mCertificatePEMEdit.setEditable(false);
        this.mCertificatePEMEdit.setText(this.mStatusMsgDownloading);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run()
            {
                downloadCertificate(url);
            }
        });
        log.info("starting download thread");
        thread.setName("BZ-CertificateDownload");
        thread.start();
    }

    /**
     * Runs on the worker thread and does not touch Swing directly. It gathers either PEM blocks or
     * a stack trace into results, and both go to the event thread the same way.
     */
    private void downloadCertificate(final URL url)
    {
        log.info("download thread begin");
        final StringBuilder results = new StringBuilder();
        try
        {
            if (log.isDebugEnabled())
            {
                log.debug("downloading certificate from " + url);
            }
            // The stream is closed in the finally block even if reading fails.
            InputStream in = url.openStream();
            byte[] data;
            try
            {
                data = StreamTool.readIntoBytes(in);
            }
            finally
            {
                in.close();
            }
            if (log.isDebugEnabled())
            {
                log.debug("successfully downloaded " + data.length + " bytes");
            }
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // generateCertificates accepts a response holding several certificates, not only a
            // single one.
            Collection<? extends Certificate> certs = cf.generateCertificates(new ByteArrayInputStream(data));
            int certCount = certs.size();
            if (log.isDebugEnabled())
            {
                log.debug("successfully built " + certCount + " certificate(s) from downloaded data");
            }
            // Example: with 3 certificates, the header text with "{0}" replaced by "3" comes
            // before three PEM blocks. A single certificate gets no header.
            if (certCount > 1)
            {
                String text = mMsgReceived.replace("{0}", Integer.toString(certCount));
                results.append(text);
            }

            // format all parsed certificates
            for (Certificate cert : certs)
            {
                String pem = CertificateInspectionTool.formatPEM(cert);
                results.append(pem);
            }
        }
        catch (Exception e)
        {
            // On any failure the stack trace becomes the text-area content. That text then fails
            // validation and shows the invalid status.
            results.append(ExceptionTool.getStackTraceOf(e, true));
        }

        // Swing components must be updated on the event thread, so the result is posted there
        // instead of being set from the worker.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                showDownloadResult(results.toString());
            }
        });
        log.info("download thread end");
    }

    /**
     * Runs on the event thread. setText triggers validation of the downloaded text. Clearing
     * mPendingDownloadURL last allows the next download.
     */
    private void showDownloadResult(String msg)
    {
        log.info("received download result");

        this.mCertificatePEMEdit.setEditable(true);
        this.mCertificatePEMEdit.setText(msg);
        this.mCertificatePEMEdit.setCaretPosition(0);
        this.mCAIssuersDownloadBtn.setEnabled(true);
        this.mPendingDownloadURL = null;
    }

    @Override
    protected void doNotifyStarted()
    {
        super.doNotifyStarted();

        // Reset first so that any failed lookup leaves the field null.
        this.mCAIssuersURL = null;
        try
        {
            this.mCAIssuersURL = getState().getStartEntry().getCertInfo().getCAIssuersLocation().toURL();
        }
        catch (Exception e)
        { //ignore
        }
        if (this.mCAIssuersURL != null)
        {
            this.mCAIssuersEdit.setText(this.mCAIssuersURL.toString());
            this.mCAIssuersEdit.setCaretPosition(0);
            // If a download from an earlier visit is still running, the button stays disabled
            // until its result arrives.
            this.mCAIssuersDownloadBtn.setEnabled(this.mPendingDownloadURL == null);
        }
        else
        {
            this.mCAIssuersEdit.setText("");
            this.mCAIssuersDownloadBtn.setEnabled(false);
        }

        // Re-validates the current text so the state is correct again when the step is re-entered.
        validatePemInput();
    }

    @Override
    protected void doNotifyAborted()
    {
        super.doNotifyAborted();
        // Clears the cert info so a cancelled step leaves no certificate in the state.
        getState().setCertInfo(null);
    }

    /**
     * Has three outcomes. Empty text after trimming shows the empty status. Text that does not
     * start and end with "--", or has 20 characters or fewer, is marked invalid without parsing.
     * Otherwise the text is parsed, and the cert info becomes non-null only when parsing, the
     * self-signature check and getStatus all succeed.
     */
    private void validatePemInput()
    {
        String pem = this.mCertificatePEMEdit.getText().trim();
        if (pem.length() > 0)
        {
            if (pem.startsWith("--") && pem.endsWith("--") && pem.length() > 20)
            {
                try
                {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    // The trimmed text is encoded as UTF-8 bytes for the certificate factory.
                    OutputStreamWriter out = new OutputStreamWriter(bout, "UTF-8");
                    out.write(pem);
                    out.flush();
                    byte[] bytes = bout.toByteArray();
                    ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    // generateCertificate reads one certificate from the stream, so only the first
                    // PEM block in the text is used.
                    Certificate cert = cf.generateCertificate(bin);
                    KeyStoreCertInfo certInfo = new KeyStoreCertInfo(cert)
                    {
                        @Override
                        public String toString()
                        {
                            // Shows the subject DN when the certificate is X.509, for example in
                            // lists that print the cert info.
                            final X509Certificate x509 = getX509Certificate();
                            return (x509 != null) ? x509.getSubjectX500Principal().toString() : super.toString();
                        }
                    };

                    // self-sign check
                    X509Certificate x509 = certInfo.getX509Certificate();
                    // Only when subject equals issuer is the signature checked against the
                    // certificate's own key. A mismatch makes verify throw, and the catch block
                    // then reports the certificate as invalid.
                    if ((x509 != null) && x509.getSubjectX500Principal().equals(x509.getIssuerX500Principal()))
                    {
                        x509.verify(x509.getPublicKey());
                    }

                    // A non-null status from a subclass rejects the certificate and is shown as
                    // the label text.
                    String status = getStatus(certInfo);

                    if (status == null)
                    {
                        getState().setCertInfo(certInfo);
                        this.mCertificateStatusLabel.setText(this.mStatusMsgValid);
                    }
                    else
                    {
                        getState().setCertInfo(null);
                        this.mCertificateStatusLabel.setText(status);
                    }
                }
                catch (Exception e)
                {
                    if (log.isDebugEnabled())
                    {
                        // The reason is logged only at debug level. The user sees only the invalid
                        // status.
                        log.debug("invalid certificate: " + ExceptionTool.getMessageOf(e));
                    }
                    getState().setCertInfo(null);
                    this.mCertificateStatusLabel.setText(this.mStatusMsgInvalid);
                }
            }
            else
            {
                getState().setCertInfo(null);
                this.mCertificateStatusLabel.setText(this.mStatusMsgInvalid);
            }
        }
        else
        {
            getState().setCertInfo(null);
            this.mCertificateStatusLabel.setText(this.mStatusMsgEmpty);
        }
    }

    /**
     * Certificate status. Can be overridden by some derived class.
     * 
     * @param certInfo
     *            the certificate to be analyzed
     * @return status message; if null, the certificate is considered as valid
     */
    protected String getStatus(KeyStoreCertInfo certInfo)
    {
        return null;
    }
}
