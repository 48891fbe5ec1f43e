/*
 * Shows the contents of a PKCS#10 certificate request from the shared AddEntryWizardState in
 * read-only fields, and lets the user adopt the request's subject and alternative name through a
 * checkbox. createUI builds the fields and the checkbox. doNotifyStarted fills them from the
 * state's request each time the step starts. Each checkbox change runs syncConfirmationState,
 * which writes the confirmation flag back into the state, along with the names as either chosen or
 * only suggested values. doNotifyAborted clears those values again. The fields are assigned only
 * in createUI, so the other methods rely on it having run first.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.security.AlternativeName;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.PKCS10CertificateRequest;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;

/**
 * This step of the wizard allows the user to confirm the contents of the
 * certificate request.
 */
public class AddEntryWizardStepConfirmCertificateRequest extends
      AddEntryWizardStepBase
{
   /**
    * Receives warnings when the request, or its other name, cannot be shown; the step itself stays
    * usable.
    */
   private static final Logger logger = Logger.getLogger(AddEntryWizardStepConfirmCertificateRequest.class);

   /** The name of this wizard step . */
   public static final String NAME = "ConfirmCertificateRequest";

   private static final long serialVersionUID = 8985235610022561969L;

   /**
    * Display-only fields, created in createUI and cleared and refilled on every start of the step.
    */
   private JTextField mPublicKeyInformationEdit;
   private JTextArea mDistinguishedNameEdit;
   private JTextField mAlternativeNameEmailEdit;
   private JTextField mAlternativeNameDNSNameEdit;
   private JTextArea mAlternativeNameDirNameEdit;
   private JTextField mAlternativeNameURIEdit;
   private JTextField mAlternativeNameIPEdit;
   private JTextField mAlternativeNameRegIDEdit;
   private JTextField mAlternativeNameOtherTypeEdit;
   private JTextArea mAlternativeNameOtherNameEdit;
   private JTextField mChallengePasswordEdit;

   /**
    * When selected, the request's subject and alternative name become the chosen names; when
    * clear, they are only offered as suggestions.
    */
   private JCheckBox mConfirmationTgl;

   /**
    * Create a confirmation step which is part of the given wizard state.
    */
   public AddEntryWizardStepConfirmCertificateRequest(AddEntryWizardState state)
   {
      super(NAME, state);
   }

   /**
    * {@inheritDoc}
    */
   protected final Component createUI()
   {
      // One monospaced font and a text cursor are shared by every field, so values can be read and
      // selected even though none is editable.
      final Font font = Font.decode("Monospaced-PLAIN-12");
      final Cursor cursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);

      final int displayWidth = 15;
      final int multilineHeight = 3;

      mDistinguishedNameEdit = new JTextArea("", multilineHeight, displayWidth);
      mDistinguishedNameEdit.setLineWrap(true);
      mDistinguishedNameEdit.setEditable(false);
      mDistinguishedNameEdit.setFont(font);
      mDistinguishedNameEdit.setCursor(cursor);
      // The text area's background is copied to each single-line field, so the read-only fields
      // and the text areas look alike.
      final Color readOnlyBackground = mDistinguishedNameEdit.getBackground();

      mPublicKeyInformationEdit = new JTextField("", displayWidth);
      mPublicKeyInformationEdit.setEditable(false);
      mPublicKeyInformationEdit.setFont(font);
      mPublicKeyInformationEdit.setCursor(cursor);
      mPublicKeyInformationEdit.setBackground(readOnlyBackground);

      mAlternativeNameEmailEdit = new JTextField("", displayWidth);
      mAlternativeNameEmailEdit.setEditable(false);
      mAlternativeNameEmailEdit.setFont(font);
      mAlternativeNameEmailEdit.setCursor(cursor);
      mAlternativeNameEmailEdit.setBackground(readOnlyBackground);

      mAlternativeNameDNSNameEdit = new JTextField("", displayWidth);
      mAlternativeNameDNSNameEdit.setEditable(false);
      mAlternativeNameDNSNameEdit.setFont(font);
      mAlternativeNameDNSNameEdit.setCursor(cursor);
      mAlternativeNameDNSNameEdit.setBackground(readOnlyBackground);

      mAlternativeNameDirNameEdit = new JTextArea("", multilineHeight,
            displayWidth);
      mAlternativeNameDirNameEdit.setLineWrap(true);
      mAlternativeNameDirNameEdit.setEditable(false);
      mAlternativeNameDirNameEdit.setFont(font);
      mAlternativeNameDirNameEdit.setCursor(cursor);

      mAlternativeNameURIEdit = new JTextField("", displayWidth);
      mAlternativeNameURIEdit.setEditable(false);
      mAlternativeNameURIEdit.setFont(font);
      mAlternativeNameURIEdit.setCursor(cursor);
      mAlternativeNameURIEdit.setBackground(readOnlyBackground);

      mAlternativeNameIPEdit = new JTextField("", displayWidth);
      mAlternativeNameIPEdit.setEditable(false);
      mAlternativeNameIPEdit.setFont(font);
      mAlternativeNameIPEdit.setCursor(cursor);
      mAlternativeNameIPEdit.setBackground(readOnlyBackground);

      mAlternativeNameRegIDEdit = new JTextField("", displayWidth);
      mAlternativeNameRegIDEdit.setEditable(false);
      mAlternativeNameRegIDEdit.setFont(font);
      mAlternativeNameRegIDEdit.setCursor(cursor);
      mAlternativeNameRegIDEdit.setBackground(readOnlyBackground);

      mAlternativeNameOtherTypeEdit = new JTextField("", displayWidth);
      mAlternativeNameOtherTypeEdit.setEditable(false);
      mAlternativeNameOtherTypeEdit.setFont(font);
      mAlternativeNameOtherTypeEdit.setCursor(cursor);
      mAlternativeNameOtherTypeEdit.setBackground(readOnlyBackground);

      mAlternativeNameOtherNameEdit = new JTextArea("", multilineHeight,
            displayWidth);
      mAlternativeNameOtherNameEdit.setLineWrap(true);
      mAlternativeNameOtherNameEdit.setEditable(false);
      mAlternativeNameOtherNameEdit.setFont(font);
      mAlternativeNameOtherNameEdit.setCursor(cursor);

      mChallengePasswordEdit = new JTextField("", displayWidth);
      mChallengePasswordEdit.setEditable(false);
      mChallengePasswordEdit.setFont(font);
      mChallengePasswordEdit.setCursor(cursor);
      mChallengePasswordEdit.setBackground(mDistinguishedNameEdit
            .getBackground());

      // An empty argument array is passed because the message needs no parameters.
      mConfirmationTgl = new JCheckBox(getResourceString(
            "confirm.using-name-from-request", new Object[] {}));

      mConfirmationTgl.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent e)
         {
            // Re-syncing on every click keeps the wizard state matching the checkbox at all times,
            // not just when the step is left.
            syncConfirmationState();
         }
      });

      // createGridPanel pairs labels and components by position, so both arrays hold twelve
      // entries in the same order. The empty JLabel stands opposite the alternative-name heading,
      // which has no value of its own. Adding a field means inserting into both arrays at the same
      // index.
      final JPanel requestPanel = GridLayoutTool.createGridPanel(//
            new Component[] {//
                  new JLabel(getResourceString("label.key", new Object[] {})), //
                  new JLabel(getResourceString("label.name", new Object[] {})),//
                  new JLabel(getResourceString("label.alt-name", new Object[] {})),//
                  new JLabel(getResourceString("label.alt-name.email",
                        new Object[] {})), //
                  new JLabel(getResourceString("label.alt-name.dns",
                        new Object[] {})), //
                  new JLabel(getResourceString("label.alt-name.x500",
                        new Object[] {})), new JLabel(getResourceString(
                        "label.alt-name.uri", new Object[] {})), //
                  new JLabel(getResourceString("label.alt-name.ip",
                        new Object[] {})), new JLabel(getResourceString(
                        "label.alt-name.reg-id", new Object[] {})), //
                  new JLabel(getResourceString("label.alt-name.other-type",
                        new Object[] {})), new JLabel(getResourceString(
                        "label.alt-name.other-name", new Object[] {})), //
                  new JLabel(getResourceString("label.password",
                        new Object[] {})),//
            },//
            new Component[] {//
                  mPublicKeyInformationEdit,//
                  createScrollPane(mDistinguishedNameEdit),//
                  new JLabel(), //
                  mAlternativeNameEmailEdit,//
                  mAlternativeNameDNSNameEdit, //
                  createScrollPane(mAlternativeNameDirNameEdit),//
                  mAlternativeNameURIEdit,//
                  mAlternativeNameIPEdit, //
                  mAlternativeNameRegIDEdit,//
                  mAlternativeNameOtherTypeEdit,//
                  createScrollPane(mAlternativeNameOtherNameEdit),//
                  mChallengePasswordEdit,//
            },//
            false);
      requestPanel.setBorder(new TitledBorder(getResourceString(
            "group.request", new Object[] {})));

      // The trailing glue keeps the checkbox at the left edge instead of letting the box stretch
      // or centre it.
      final Box confirmRow = Box.createHorizontalBox();
      confirmRow.add(mConfirmationTgl);
      confirmRow.add(Box.createHorizontalGlue());

      // A 5-pixel strut separates the request panel from the confirmation row.
      final Box box = Box.createVerticalBox();
      box.add(requestPanel);
      box.add(Box.createVerticalStrut(5));
      box.add(confirmRow);
      return box;
   }

   /**
    * Create a scroll pane providing access to the component, sizing the pane
    * height based on the preferred size of the component.
    * 
    * @param component
    *           the component whose height is the basis of the scroll pane
    *           height
    * @return the scroll pane which wraps the component
    */
   private JScrollPane createScrollPane(JTextArea component)
   {
      final JScrollPane paneToWrap = new JScrollPane(component);
      // The minimum height is the text area's preferred height plus 5 pixels. For a three-row area
      // with a preferred height of, for example, 48, the pane never shrinks below 53, so all three
      // rows stay visible. A minimum width of 0 leaves the width to the layout.
      paneToWrap.setMinimumSize(new Dimension(0, component.getPreferredSize().height + 5));
      return paneToWrap;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doNotifyStarted()
   {
      super.doNotifyStarted();
      // Every field is cleared first, so values from an earlier run do not remain if the request
      // is absent or reading it fails partway.
      mPublicKeyInformationEdit.setText(null);
      mDistinguishedNameEdit.setText(null);
      mAlternativeNameEmailEdit.setText(null);
      mAlternativeNameDNSNameEdit.setText(null);
      mAlternativeNameDirNameEdit.setText(null);
      mAlternativeNameURIEdit.setText(null);
      mAlternativeNameIPEdit.setText(null);
      mAlternativeNameRegIDEdit.setText(null);
      mAlternativeNameOtherTypeEdit.setText(null);
      mAlternativeNameOtherNameEdit.setText(null);
      mChallengePasswordEdit.setText(null);
      // The checkbox stays disabled unless the whole request is read without an exception. Fields
      // filled before a failure keep their text.
      mConfirmationTgl.setEnabled(false);
      try
      {
         // Any exception from here on, including one from a missing request, is caught below and
         // only logged.
         final PKCS10CertificateRequest certificateRequest = getState().getCertificateRequest();
         mPublicKeyInformationEdit.setText(CertificateInspectionTool.getKeyDescription(certificateRequest.createPublicKey()));
         mDistinguishedNameEdit.setText(certificateRequest.getSubject().toString());
         final AlternativeName altName = certificateRequest.getAlternativeName();
         // The alternative name is optional; without one, every alternative-name field stays
         // empty.
         if (altName != null)
         {
            // Email and DNS strings go in directly, since setText(null) just leaves a field empty.
            // The other parts are null-checked because they are converted first.
            mAlternativeNameEmailEdit.setText(altName.getEmail());
            mAlternativeNameDNSNameEdit.setText(altName.getDNS());
            if (altName.getDN() != null)
               mAlternativeNameDirNameEdit.setText(altName.getDN().toString());
            if (altName.getURI() != null)
               mAlternativeNameURIEdit.setText(altName.getURI().toString());
            if (altName.getIP() != null)
               mAlternativeNameIPEdit.setText(altName.getIP().getHostAddress());
            if (altName.getRegisteredID() != null)
               mAlternativeNameRegIDEdit.setText(altName.getRegisteredID().toString());
            if (altName.getOtherType() != null)
               mAlternativeNameOtherTypeEdit.setText(altName.getOtherType().toString());
            if (altName.getOtherName() != null)
            {
               try
               {
                  // The other name has no plain text form here, so its ASN encoding is shown as
                  // hex. An encoding failure leaves only this field empty and still lets the
                  // checkbox be enabled.
                  mAlternativeNameOtherNameEdit.setText(HexTool.encode(AsnTool.encode(altName.getOtherName())));
               }
               catch (AsnException e)
               {
                  logger.warn("cannot encode other name", e);
               }
            }
         }
         mChallengePasswordEdit.setText(certificateRequest.getChallengePassword());
         mConfirmationTgl.setEnabled(true);
      }
      catch (Exception e)
      {
         logger.warn("error setting certificate request into viewer", e);
      }
      // The sync runs even after a failure. The checkbox selection is not reset on start, so a
      // selection from an earlier visit is written to the state again.
      syncConfirmationState();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   protected void doNotifyAborted()
   {
      super.doNotifyAborted();
      // Everything syncConfirmationState wrote is cleared, so later steps cannot act on names from
      // an abandoned confirmation.
      getState().setConfirmation(null);
      getState().setDistinguishedName(null);
      getState().setSuggestedDistinguishedName(null);
      getState().setDesireAlternativeName(null);
      getState().setAlternativeName(null);
      getState().setSuggestedAlternativeName(null);
   }

   /**
    * Set the state associated with this wizard to reflect the current confirmation checkbox state.
    */
   private void syncConfirmationState()
   {
      // The state is filled so that the chosen name and the suggested name are never both set.
      // Confirmed: the request's names are chosen and the suggestions are null. Not confirmed: the
      // chosen names are null and the request's names become suggestions.
      final boolean confirmed = mConfirmationTgl.isSelected();
      getState().setConfirmation(confirmed);

      // The request is read from the state on every call rather than cached, so the names always
      // come from the current request.
      final X500Principal dn = getState().getCertificateRequest().getSubject();
      final AlternativeName altname = getState().getCertificateRequest().getAlternativeName();
      // An alternative name is wanted whenever the request carries one, whether or not the
      // checkbox is selected.
      getState().setDesireAlternativeName(altname != null);
      if (confirmed)
      {
         getState().setDistinguishedName(dn);
         getState().setSuggestedDistinguishedName(null);
         getState().setAlternativeName(altname);
         getState().setSuggestedAlternativeName(null);
      }
      else
      {
         getState().setDistinguishedName(null);
         getState().setSuggestedDistinguishedName(dn);
         getState().setAlternativeName(null);
         getState().setSuggestedAlternativeName(altname);
      }
   }
}
