/*
 * Lets the user choose which parts of an alternative name to include, enter their values, and mark
 * the extension critical, then keeps the result in the shared wizard state. createUI lays out one
 * checkbox per part beside its input. A checkbox click re-syncs which inputs are enabled and
 * rebuilds the name, and any text edit rebuilds it too, so the state follows the form on every
 * change. On start, an empty state is first filled from the state's suggested name; aborting
 * clears the stored name. Any part that fails to parse makes buildAlternativeName store null
 * instead of a partial name.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;

import javax.security.auth.x500.X500Principal;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import net.brirodor.asn.AsnException;
import net.brirodor.asn.AsnOIDValueInfo;
import net.brirodor.asn.AsnValue;
import net.brirodor.asn.support.AsnTool;
import net.brirodor.asn.value.AsnObjectIdentifier;
import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.AlternativeName;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.HexTool;
import net.brirodor.util.Logger;

public class AddEntryWizardStepEnterAlternativeName extends AddEntryWizardStepBase {
	public static final String NAME = "EnterAlternativeName";
	private static final Logger LOG = Logger.getLogger(AddEntryWizardStepEnterAlternativeName.class);
	private static final long serialVersionUID = -4412757318625872638L;

	private JCheckBox mCriticalTgl;
	private JCheckBox mEmailTgl;
	private JTextField mEmailEdit;
	private JCheckBox mDNSNameTgl;
	private JTextField mDNSNameEdit;
	private JCheckBox mDirNameTgl;
	private JTextArea mDirNameEdit;
	private JCheckBox mURITgl;
	private JTextField mURIEdit;
	private JCheckBox mIPTgl;
	private JTextField mIPEdit;
	private JCheckBox mRegIDTgl;
	private JTextField mRegIDEdit;
	/**
	 * One checkbox governs two inputs: the OID typed into mOtherTypeEdit and the hex text in
	 * mOtherNameEdit.
	 */
	private JCheckBox mOtherTgl;
	private JTextField mOtherTypeEdit;
	private JTextArea mOtherNameEdit;

	public AddEntryWizardStepEnterAlternativeName(final AddEntryWizardState state) {
		super(NAME, state);
	}

	@Override
	protected final Component createUI() {
		// The monospaced font is applied below to the two multi-line areas, which hold a directory
		// name and a hex string.
		Font monoFont = Font.decode("Monospaced-PLAIN-12");
		int columns = 15;
		mCriticalTgl = new JCheckBox(getResourceString("critical"));
		mEmailTgl = new JCheckBox(getResourceString("email"));
		mEmailEdit = new JTextField("", columns);
		mDNSNameTgl = new JCheckBox(getResourceString("domain-name"));
		mDNSNameEdit = new JTextField("", columns);
		mDirNameTgl = new JCheckBox(getResourceString("dir-name"));
		mDirNameEdit = new JTextArea("", 3, columns);
		mURITgl = new JCheckBox(getResourceString("uri"));
		mURIEdit = new JTextField("", columns);
		mIPTgl = new JCheckBox(getResourceString("ip"));
		mIPEdit = new JTextField("", columns);
		mRegIDTgl = new JCheckBox(getResourceString("reg-id"));
		mRegIDEdit = new JTextField("", columns);
		mOtherTgl = new JCheckBox(getResourceString("other-type"));
		mOtherTypeEdit = new JTextField("", columns);
		mOtherNameEdit = new JTextArea("", 3, columns);
		JLabel otherLabel = new JLabel(getResourceString("other-name"));
		otherLabel.setBorder(new EmptyBorder(0, 20, 0, 0));
		// Both arrays hold nine entries and line up by position. The critical checkbox therefore
		// sits beside an empty label, and the indented other-name label sits beside the hex area
		// under the other-type row.
		JPanel panel = GridLayoutTool.createGridPanel(
		 new Component[] { mCriticalTgl,
		                   mEmailTgl,
		                   mDNSNameTgl,
		                   mDirNameTgl,
		                   mURITgl,
		                   mIPTgl,
			               mRegIDTgl, mOtherTgl, otherLabel, },
		 new Component[] { new JLabel(""),
		                   mEmailEdit,
		                   mDNSNameEdit,
		                   new JScrollPane(mDirNameEdit),
		                   mURIEdit,
		                   mIPEdit,
			               mRegIDEdit,
			               mOtherTypeEdit,
			               new JScrollPane(mOtherNameEdit) },
		 false);
		// Wrapping keeps a long directory name or hex string inside the three-row area rather than
		// scrolling sideways.
		mDirNameEdit.setLineWrap(true);
		mDirNameEdit.setFont(monoFont);
		mOtherNameEdit.setLineWrap(true);
		mOtherNameEdit.setFont(monoFont);
		addHint("email.hint", mEmailEdit);
		addHint("domain-name.hint", mDNSNameEdit);
		addHint("dir-name.hint", mDirNameEdit);
		addHint("uri.hint", mURIEdit);
		addHint("ip.hint", mIPEdit);
		addHint("reg-id.hint", mRegIDEdit);
		addHint("other-type.hint", mOtherTypeEdit);
		addHint("other-name.hint", mOtherNameEdit);

		// The enabled state is updated before rebuilding, and the critical box shares this
		// listener so its flag is also written to the state.
		ActionListener toggleListener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				updateEnabledState();
				buildAlternativeName();
			}
		};
		mCriticalTgl.addActionListener(toggleListener);
		mEmailTgl.addActionListener(toggleListener);
		mDNSNameTgl.addActionListener(toggleListener);
		mDirNameTgl.addActionListener(toggleListener);
		mURITgl.addActionListener(toggleListener);
		mIPTgl.addActionListener(toggleListener);
		mRegIDTgl.addActionListener(toggleListener);
		mOtherTgl.addActionListener(toggleListener);
		DocumentModifiedAdapter documentListener = new DocumentModifiedAdapter() {
			@Override
			public void modifiedUpdate() {
				buildAlternativeName();
			}
		};
		mEmailEdit.getDocument().addDocumentListener(documentListener);
		mDNSNameEdit.getDocument().addDocumentListener(documentListener);
		mDirNameEdit.getDocument().addDocumentListener(documentListener);
		mURIEdit.getDocument().addDocumentListener(documentListener);
		mIPEdit.getDocument().addDocumentListener(documentListener);
		mRegIDEdit.getDocument().addDocumentListener(documentListener);
		mOtherTypeEdit.getDocument().addDocumentListener(documentListener);
		mOtherNameEdit.getDocument().addDocumentListener(documentListener);
		// Runs once here so that inputs whose checkbox starts unselected begin disabled.
		updateEnabledState();

		return panel;
	}

	/**
	 * Lays a localized, half-transparent, italic, top-aligned hint over the given input.
	 */
	private void addHint(String labelKey, final JTextComponent edit) {
		JTextFieldHint hint = new JTextFieldHint(getResourceString(labelKey), edit);
		hint.setVerticalAlignment(JLabel.TOP);
		hint.changeAlpha(0.5F);
		hint.changeFontStyle(Font.ITALIC);
	}

	@Override
	protected void doNotifyStarted() {
		super.doNotifyStarted();
		// Only a null stored name triggers the suggestion. An invalid form also leaves null in the
		// state, so re-entering the step after leaving it invalid refills every field from the
		// suggestion.
		if (getState().getAlternativeName() == null) {
			populateFromSuggestion();
		}
		// Rebuilding here makes the state match the form again, for example after an earlier abort
		// set the name to null.
		buildAlternativeName();
	}

	@Override
	protected void doNotifyAborted() {
		super.doNotifyAborted();
		getState().setAlternativeName(null);
	}

	private void updateEnabledState() {
		mEmailEdit.setEnabled(mEmailTgl.isSelected());
		mDNSNameEdit.setEnabled(mDNSNameTgl.isSelected());
		mDirNameEdit.setEnabled(mDirNameTgl.isSelected());
		mURIEdit.setEnabled(mURITgl.isSelected());
		mIPEdit.setEnabled(mIPTgl.isSelected());
		mRegIDEdit.setEnabled(mRegIDTgl.isSelected());
		mOtherTypeEdit.setEnabled(mOtherTgl.isSelected());
		mOtherNameEdit.setEnabled(mOtherTgl.isSelected());
	}

	/**
	 * Each checkbox is selected exactly when the suggestion has that part. Each setText fires the
	 * document listener and rebuilds a half-filled name, so doNotifyStarted rebuilds once more
	 * from the finished form.
	 */
	private void populateFromSuggestion() {
		AlternativeName suggestion = getState().getSuggestedAlternativeName();
		if (suggestion == null) {
			return;
		}
		final String email = suggestion.getEmail();
		mEmailTgl.setSelected(email != null);
		mEmailEdit.setText(email);
		final String dns = suggestion.getDNS();
		mDNSNameTgl.setSelected(dns != null);
		mDNSNameEdit.setText(dns);
		final X500Principal dn = suggestion.getDN();
		mDirNameTgl.setSelected(dn != null);
		mDirNameEdit.setText(dn != null ? dn.toString() : null);
		final URI uri = suggestion.getURI();
		mURITgl.setSelected(uri != null);
		mURIEdit.setText(uri != null ? uri.toString() : null);
		final InetAddress ip = suggestion.getIP();
		mIPTgl.setSelected(ip != null);
		mIPEdit.setText(ip != null ? ip.getHostAddress() : null);
		final AsnOIDValueInfo regID = suggestion.getRegisteredID();
		mRegIDTgl.setSelected(regID != null);
		mRegIDEdit.setText(regID != null ? regID.toString() : null);
		final AsnOIDValueInfo otherType = suggestion.getOtherType();
		AsnValue otherName = suggestion.getOtherName();
		String otherText = null;
		// The other name is shown as hex of its ASN.1 encoding, which is the form
		// buildAlternativeName hex-decodes and decodes back. If encoding fails, the failure is
		// only logged as a warning.
		if (otherName != null) {
			try {
				otherText = HexTool.encode(AsnTool.encode(otherName));
			} catch (AsnException e) {
				LOG.warn("cannot encode other name", e);
			}
		}
		// The other checkbox needs both a type and a name, since the two are stored together as
		// one part.
		mOtherTgl.setSelected(otherType != null && otherName != null);
		mOtherTypeEdit.setText(otherType != null ? otherType.toString() : null);
		mOtherNameEdit.setText(otherText != null ? otherText : null);
		// setSelected does not fire action events, so the toggle listener never ran above and the
		// enabled states must be synced by hand.
		updateEnabledState();
	}

	/**
	 * Builds a fresh name from every selected part, ignoring unselected inputs. valid records any
	 * parse failure, and the name reaches the state only if valid stays true and result.isValid()
	 * agrees.
	 */
	private void buildAlternativeName() {
		AlternativeName result = new AlternativeName();
		// Email and DNS values are stored trimmed, with no parsing in this method.
		result.setEmail(mEmailTgl.isSelected() ? mEmailEdit.getText().trim() : null);
		result.setDNS(mDNSNameTgl.isSelected() ? mDNSNameEdit.getText().trim() : null);
		boolean valid = true;
		if (mDirNameTgl.isSelected()) {
			String dn = mDirNameEdit.getText().trim();
			// An empty directory name is rejected outright instead of being handed to
			// X500Principal.
			if (dn.length() > 0) {
				try {
					// A malformed name such as "CN" with no value makes the constructor throw, and
					// that marks the form invalid.
					result.setDN(new X500Principal(dn));
				} catch (Exception e) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("invalid X.500 name: '" + dn + "': " + ExceptionTool.getMessageOf(e));
					}
					valid = false;
				}
			} else {
				valid = false;
			}
		}
		if (mURITgl.isSelected()) {
			String uri = mURIEdit.getText().trim();
			// No emptiness check is made here. new URI("") parses as an empty relative URI, so a
			// blank URI field passes this step.
			try {
				result.setURI(new URI(uri));
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("invalid URI: '" + uri + "': " + ExceptionTool.getMessageOf(e));
				}
				valid = false;
			}
		}
		if (mIPTgl.isSelected()) {
			String ip = mIPEdit.getText().trim();
			try {
				// getByName also accepts a host name and may resolve it; only an address parsed from
				// a literal has an empty host part in toString, so anything else is rejected.
				InetAddress address = InetAddress.getByName(ip);
				if (ip.length() > 0 && address.toString().startsWith("/")) {
					result.setIP(address);
				} else {
					valid = false;
				}
			} catch (UnknownHostException e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("invalid IP: '" + ip + "': " + ExceptionTool.getMessageOf(e));
				}
				valid = false;
			}
		}
		if (mRegIDTgl.isSelected()) {
			String oid = mRegIDEdit.getText().trim();
			try {
				result.setRegisteredID(new AsnObjectIdentifier(oid));
			} catch (IllegalArgumentException e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("invalid OID: '" + oid + "': " + ExceptionTool.getMessageOf(e));
				}
				valid = false;
			}
		}
		// Type and name are parsed independently, so a failure in each gets its own log line.
		// valid also reflects earlier parts, so any earlier failure skips setOtherName; the result
		// is discarded anyway in that case.
		if (mOtherTgl.isSelected()) {
			String type = mOtherTypeEdit.getText().trim();
			String name = mOtherNameEdit.getText().trim();
			AsnObjectIdentifier oid = null;
			AsnValue simpleName = null;
			try {
				oid = new AsnObjectIdentifier(type);
			} catch (IllegalArgumentException e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("invalid OID: '" + type + "': " + ExceptionTool.getMessageOf(e));
				}
				valid = false;
			}
			try {
				simpleName = AsnTool.decodeOne(HexTool.decode(name));
			} catch (Exception e) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("invalid DER: '" + name + "': " + ExceptionTool.getMessageOf(e));
				}
				valid = false;
			}
			if (valid && oid != null && simpleName != null) {
				result.setOtherName(oid, simpleName);
			}
		}
		// The critical flag is stored even when the name is null.
		getState().setAlternativeName(result.isValid() && valid ? result : null);
		getState().setAlternativeNameCritical(mCriticalTgl.isSelected());
	}

}
