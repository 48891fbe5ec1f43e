/*
 * Implements a wizard step where the user pastes a PEM PKCS#10 certificate request; the step
 * checks it after each edit and stores it in the wizard state. createUI builds a monospaced text
 * area with a hint and a status label, and the text area's document listener runs
 * validateRequestPem. That method sets the state's request to the parsed request only when the
 * text unwraps, is well formed and verifies with the state's provider. In every other case it sets
 * the request to null. Entering the step re-validates the current text, and aborting clears the
 * stored request.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.Document;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.Base64Tool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

public class AddEntryWizardStepImportCertificateRequest extends AddEntryWizardStepBase
{
    public static final String NAME = "ImportCertificateRequest";
    private static final net.brirodor.util.Logger log = net.brirodor.util.Logger.getLogger(AddEntryWizardStepImportCertificateRequest.class);
    private static final long serialVersionUID = -546665113190029201L;
    private String mStatusMsgEmpty;
    private String mStatusMsgInvalid;
    private String mStatusMsgValid;
    private JTextArea mCertReqPEMEdit;
    private JLabel mCertReqStatusLabel;

    public AddEntryWizardStepImportCertificateRequest(AddEntryWizardState state)
    {
        super(NAME, state);
    }

    @Override
    protected final Component createUI()
    {
        this.mStatusMsgEmpty = getResourceString("status.empty");
        this.mStatusMsgInvalid = getResourceString("status.invalid");
        this.mStatusMsgValid = getResourceString("status.valid");

        this.mCertReqPEMEdit = new JTextArea("", 20, 66);
        this.mCertReqPEMEdit.setFont(Font.decode("Monospaced-PLAIN-12"));
        Document doc = this.mCertReqPEMEdit.getDocument();
        // Each text change re-validates, so the state always follows the current text.
        doc.addDocumentListener(new DocumentModifiedAdapter()
        {
            @Override
            public void modifiedUpdate()
            {
                validateRequestPem();
            }
        });
        // Builds the same kind of HTML hint as the certificate step, but with a request marker.
        // The first line break becomes an ellipsis line and the second a plain break.
        byte[] hintBytes = "dummy certificate request without valid content".getBytes();
        String hintText = CertificateInspectionTool.formatPEM(hintBytes, "CERTIFICATE REQUEST");
        hintText = StringTool.replaceOnce(hintText, "\n","<br>...<br>");
        hintText = StringTool.replaceOnce(hintText, "\n", "<br>");
        hintText = "<html><body>" + hintText + "</body></html>";
        JTextFieldHint hint = new JTextFieldHint(hintText, this.mCertReqPEMEdit, JTextFieldHint.ShowMode.ALWAYS);
        hint.setVerticalAlignment(JTextField.TOP);
        hint.changeAlpha(0.5f);
        hint.changeFontStyle(Font.ITALIC);

        this.mCertReqStatusLabel = new JLabel(this.mStatusMsgEmpty);
        
        Box statusBox = Box.createHorizontalBox();
        statusBox.add(this.mCertReqStatusLabel);
        statusBox.add(Box.createHorizontalGlue());

        Box box = Box.createVerticalBox();
        box.add(new JScrollPane(this.mCertReqPEMEdit));
        box.add(Box.createVerticalStrut(10));
        box.add(statusBox);
        
        return box;
    }

    @Override
    protected void doNotifyStarted()
    {
        super.doNotifyStarted();
        // Re-validates on entry so the state matches whatever text remains from an earlier visit.
        validateRequestPem();
    }

    @Override
    protected void doNotifyAborted()
    {
        super.doNotifyAborted();
        // Clears the request so a cancelled step leaves nothing behind for later steps.
        getState().setCertificateRequest(null);
    }

    /**
     * request stays null and text stays the invalid message unless every check passes. The state
     * is written once at the end, so both the markerless path and the failed-parse path store null
     * with the invalid status.
     */
    private void validateRequestPem()
    {
        PKCS10CertificateRequest request = null;
        
        String pem = this.mCertReqPEMEdit.getText().trim();
        if (pem.length() > 0)
        {
            String text = this.mStatusMsgInvalid;
            
            // check minimum requirements
            if (pem.startsWith("--") && pem.endsWith("--") && pem.length() > 20)
            {
                // try to unwrap certificate request
                boolean delimitedFormatDetected = false;
                try
                {
                    ByteArrayOutputStream bout = new ByteArrayOutputStream();
                    OutputStreamWriter out = new OutputStreamWriter(bout, "UTF-8");
                    out.write(pem);
                    out.flush();
                    byte[] bytes = bout.toByteArray();
                    // Unwraps the marker-delimited Base64 body into raw bytes.
                    // delimitedFormatDetected is used only to pick the log level below.
                    bytes = Base64Tool.unwrapMarkerDelimitedBase64Blocks(bytes);
                    delimitedFormatDetected = (bytes != null) && (bytes.length > 0);
                    
                    PKCS10CertificateRequest r = new PKCS10CertificateRequest(bytes);
                    if (r.isWellFormed())
                    {
                        // A request that fails verification throws nothing. It just keeps the
                        // invalid status and a null request.
                        if (r.verify(getState().getProvider()))
                        {
                            request = r;
                            text = this.mStatusMsgValid;
                        }
                    }
                    else
                    {
                        // Thrown so that an ill-formed request takes the same logging path as a
                        // parse failure.
                        throw new Exception("certificate request is not well formed");
                    }
                }
                catch (Exception e)
                {
                    // Debug logs the full exception and info logs only the message. With both
                    // disabled, a warning appears only when marker-delimited content was found but
                    // could not be used, so plain typing noise is not logged.
                    if (log.isDebugEnabled())
                    {
                        log.debug("invalid certificate request", e);
                    }
                    else if (log.isInfoEnabled())
                    {
                        log.info("invalid certificate request: " + ExceptionTool.getMessageOf(e));
                    }
                    else if (delimitedFormatDetected) // yet parsed not correctly
                    {
                        log.warn("invalid certificate request: " + ExceptionTool.getMessageOf(e));
                    }
                }
            }
            // For text that has content, the status label and the stored request are set together
            // here.
            getState().setCertificateRequest(request);
            this.mCertReqStatusLabel.setText(text);
        }
        else
        {
            getState().setCertificateRequest(null);
            this.mCertReqStatusLabel.setText(this.mStatusMsgEmpty);
        }
    }
}
