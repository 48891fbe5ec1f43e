/*
 * Renders a certificate revocation list as text in a read-only monospaced text area. setCRL builds
 * the whole text in one StringBuilder and then replaces the area's content. X.509 lists show
 * issuer, update times, signature algorithm and the revoked entries sorted by serial number. Any
 * other CRL type shows only its type and its toString form. loadSettings sets the date pattern
 * that the next setCRL call uses.
 */
package net.brirodor.security.gui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.security.cert.CRL;
import java.security.cert.CRLReason;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * Shows a certificate revocation list: issuer, update times, signature and the revoked
 * certificates with date and reason.
 */
public class JceCRLViewerPanel extends JPanel
{
   private static final long serialVersionUID = -3036870520532806245L;
   private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

   private final JTextArea mDetails = new JTextArea(20, 66);
   private String mDateFormat = DEFAULT_DATE_FORMAT;

   /**
    * Creates an empty viewer.
    */
   public JceCRLViewerPanel()
   {
      super(new BorderLayout());
      mDetails.setEditable(false);
      mDetails.setFont(Font.decode("Monospaced-PLAIN-12"));
      add(new JScrollPane(mDetails), BorderLayout.CENTER);
   }

   /**
    * Reads the setting "&lt;pKey&gt;.DateFormat" from pVariables.
    */
   protected void loadSettings(String pKey, ReplacementMapper pVariables)
   {
      // The pattern is not checked here; an invalid pattern makes the SimpleDateFormat constructor
      // in setCRL throw IllegalArgumentException.
      mDateFormat = pVariables.expandVariable(pKey + ".DateFormat", DEFAULT_DATE_FORMAT, true);
   }

   /**
    * Shows pCRL (null: nothing).
    */
   public void setCRL(CRL pCRL)
   {
      if (pCRL == null)
      {
         // A null list clears the text; the caret and scroll position are left as they were.
         mDetails.setText("");
         return;
      }
      final StringBuilder out = new StringBuilder();
      if (pCRL instanceof X509CRL)
      {
         final X509CRL crl = (X509CRL) pCRL;
         // The formatter is built on each call from the current pattern, so a changed setting
         // takes effect on the next display.
         final SimpleDateFormat dateFormat = new SimpleDateFormat(mDateFormat);
         out.append(text("issuer")).append(crl.getIssuerX500Principal()).append('\n');
         out.append(text("this_update")).append(dateFormat.format(crl.getThisUpdate())).append('\n');
         // The next update field is optional in an X.509 CRL, so "-" is shown when it is absent.
         out.append(text("next_update")).append((crl.getNextUpdate() != null) ? dateFormat.format(crl.getNextUpdate()) : "-").append('\n');
         out.append(text("signature")).append(crl.getSigAlgName()).append('\n');
         // getRevokedCertificates returns null for a list without entries, and the count line then
         // shows zero. Copying the result into an ArrayList makes it sortable.
         final List<X509CRLEntry> entries = (crl.getRevokedCertificates() != null)
               ? new ArrayList<>(crl.getRevokedCertificates()) : new ArrayList<>();
         // BigInteger ordering is numeric, so serial 2 comes before serial 0x1F.
         entries.sort(Comparator.comparing(X509CRLEntry::getSerialNumber));
         out.append(new Message(JceCRLViewerPanel.class, "revoked").format(entries.size())).append('\n');
         for (X509CRLEntry entry : entries)
         {
            final CRLReason reason = entry.getRevocationReason();
            // The serial is shown in upper-case hex, so 255 becomes "FF". The reason is appended
            // only when the entry carries a reason code.
            out.append("  ").append(entry.getSerialNumber().toString(16).toUpperCase())
                  .append("  ").append(dateFormat.format(entry.getRevocationDate()))
                  .append((reason != null) ? "  " + reason : "").append('\n');
         }
      }
      else
      {
         out.append(text("type")).append(pCRL.getType()).append('\n').append(pCRL);
      }
      mDetails.setText(out.toString());
      mDetails.setCaretPosition(0);
   }

   private static String text(String pKey)
   {
      return new Message(JceCRLViewerPanel.class, pKey).format() + " ";
   }
}
