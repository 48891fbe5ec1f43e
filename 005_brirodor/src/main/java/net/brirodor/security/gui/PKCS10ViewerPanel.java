/*
 * Builds a read-only, monospaced text view of a certificate request. setRequest collects labelled
 * lines in a StringBuilder and replaces the whole text area content in one step. Each label is a
 * message looked up by a short key, with a trailing space added by text. Errors while decoding the
 * public key or verifying the signature are caught and shown in place of the value, so the
 * remaining lines still appear.
 */
package net.brirodor.security.gui;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Shows a PKCS#10 certificate request: subject, public key, signature check, challenge password,
 * requested alternative name and the PEM form.
 */
public class PKCS10ViewerPanel extends JPanel
{
   private static final long serialVersionUID = 1598016392465917702L;

   /**
    * The 20 rows and 66 columns only set the preferred size; longer content scrolls inside the
    * JScrollPane added in the constructor.
    */
   private final JTextArea mDetails = new JTextArea(20, 66);

   /**
    * Creates an empty viewer.
    */
   public PKCS10ViewerPanel()
   {
      super(new BorderLayout());
      // The content is rebuilt from the request on every setRequest call, so user edits would be
      // overwritten and are blocked instead.
      mDetails.setEditable(false);
      // A fixed-width font keeps the columns of the PEM block aligned.
      mDetails.setFont(Font.decode("Monospaced-PLAIN-12"));
      add(new JScrollPane(mDetails), BorderLayout.CENTER);
   }

   /**
    * Reads the settings under pKey from pVariables (the request view has none).
    */
   protected void loadSettings(String pKey, ReplacementMapper pVariables)
   {
      // nothing to configure
   }

   /**
    * Shows pRequest (null: nothing).
    */
   public void setRequest(PKCS10CertificateRequest pRequest)
   {
      if (pRequest == null)
      {
         mDetails.setText("");
         return;
      }
      final StringBuilder out = new StringBuilder();
      out.append(text("subject")).append(pRequest.getSubject()).append('\n');
      try
      {
         // If createPublicKey or the description throws, the catch below keeps the same label and
         // shows the exception message as the value.
         out.append(text("public_key")).append(CertificateInspectionTool.getKeyDescription(pRequest.createPublicKey())).append('\n');
      }
      catch (Exception e)
      {
         out.append(text("public_key")).append(ExceptionTool.getMessageOf(e)).append('\n');
      }
      String signature;
      try
      {
         // Any exception during verification is reported as invalid with the message appended, so
         // a request that cannot be checked is never labelled valid.
         signature = new Message(PKCS10ViewerPanel.class, pRequest.verify(null) ? "signature_valid" : "signature_invalid").format();
      }
      catch (Exception e)
      {
         signature = new Message(PKCS10ViewerPanel.class, "signature_invalid").format() + " (" + ExceptionTool.getMessageOf(e) + ")";
      }
      out.append(text("signature")).append(signature).append('\n');
      if (pRequest.getChallengePassword() != null)
      {
         out.append(text("challenge_password")).append(pRequest.getChallengePassword()).append('\n');
      }
      final AlternativeName altName = pRequest.getAlternativeName();
      if (altName != null)
      {
         appendIf(out, "email", altName.getEmail());
         appendIf(out, "dns", altName.getDNS());
         appendIf(out, "dn", altName.getDN());
         appendIf(out, "uri", altName.getURI());
         // The IP address is turned into text only when present; the ternary guards the
         // getHostAddress call, and appendIf then sees null and skips the line.
         appendIf(out, "ip", (altName.getIP() != null) ? altName.getIP().getHostAddress() : null);
         appendIf(out, "registered_id", altName.getRegisteredID());
         appendIf(out, "other_type", altName.getOtherType());
      }
      // The blank line separates the field lines from the PEM text.
      out.append('\n').append(CertificateInspectionTool.formatPEM(pRequest));
      mDetails.setText(out.toString());
      // Moving the caret to the start scrolls the view back to the subject line after the text is
      // replaced.
      mDetails.setCaretPosition(0);
   }

   /**
    * Null parts produce no line. A present part gets two labels, the alternative-name text and
    * then the text for pKey, so an email value reads "<alternative name> <email> value".
    */
   private static void appendIf(StringBuilder pOut, String pKey, Object pValue)
   {
      if (pValue != null)
      {
         pOut.append(text("alternative_name")).append(text(pKey)).append(pValue).append('\n');
      }
   }

   /**
    * Each call formats the message for pKey against this class; the added space lets labels and
    * values be concatenated directly.
    */
   private static String text(String pKey)
   {
      return new Message(PKCS10ViewerPanel.class, pKey).format() + " ";
   }
}
