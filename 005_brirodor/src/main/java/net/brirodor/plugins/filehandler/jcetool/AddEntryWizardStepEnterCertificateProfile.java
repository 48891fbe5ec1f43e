/*
 * Builds the wizard page where the user sets how a new certificate is to be issued: the signature
 * hash, the serial number and a set of X.509 extensions, each with its own critical flag. createUI
 * lays out the Swing controls and wires them to three shared listeners. A checkbox click first
 * refreshes which dependent controls are enabled through updateEnabledStates and then rebuilds the
 * profile. Spinner and text edits only rebuild the profile in updateCertificateProfile, which
 * writes a fresh CertificateProfile to the shared wizard state, or null when that profile reports
 * itself invalid. Starting the step recomputes both, and aborting it clears the profile from the
 * state.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.CertificateInspectionTool;
import net.brirodor.security.CertificateProfile;
import net.brirodor.security.KeyStoreEntryInfo;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;

/**
 * Wizard step registered under NAME that turns the state of its controls into a CertificateProfile
 * for the shared AddEntryWizardState; the controls exist only after createUI has run.
 */
public class AddEntryWizardStepEnterCertificateProfile extends AddEntryWizardStepBase {
    private static final Logger logger = Logger.getLogger(AddEntryWizardStepEnterCertificateProfile.class);

    public static final String NAME = "EnterCertificateProfile";

    private static final long serialVersionUID = 4945305547414623014L;

    /**
     * Editor supplying the grouping character used to format the numbers in both spinners.
     */
    private final JceKeyStoreEditor          mEditor;
    private JRadioButton                    mSignatureHashMD5Btn; 
    private JRadioButton                    mSignatureHashSHA1Btn; 
    private JRadioButton                    mSignatureHashSHA256Btn; 
    /**
     * Holds BigInteger values, because it is built with Long.MAX_VALUE as maximum and so gets the
     * BigInteger model in createIntervalSpinner.
     */
    private JSpinner                        mSerialNumberEdit;
    private JCheckBox                       mAddBasicConstraintsTgl;
    private JCheckBox                       mSetBasicConstraintsCriticalTgl;
    private JCheckBox                       mBasicConstraintsIsCATgl;
    private JCheckBox                       mBasicConstraintsPathLengthTgl;
    private JSpinner                        mBasicConstraintsPathLengthEdit;
    private JCheckBox                       mAddSubjectKeyIdentifierTgl;
    private JCheckBox                       mSetSubjectKeyIdentifierCriticalTgl;
    private JCheckBox                       mAddAuthorityKeyIdentifierTgl;
    private JCheckBox                       mSetAuthorityKeyIdentifierCriticalTgl;

    private JCheckBox                       mAddBasicKeyUsageTgl;
    private JCheckBox                       mSetBasicKeyUsageCriticalTgl;
    private JCheckBox                       mBasicKeyUsageDigitalSignatureTgl;
    private JCheckBox                       mBasicKeyUsageNonRepudiationTgl;
    private JCheckBox                       mBasicKeyUsageKeyEnciphermentTgl;
    private JCheckBox                       mBasicKeyUsageDataEnciphermentTgl;
    private JCheckBox                       mBasicKeyUsageKeyAgreementTgl;
    private JCheckBox                       mBasicKeyUsageKeyCertSignTgl;
    private JCheckBox                       mBasicKeyUsageCRLSignTgl;
    private JCheckBox                       mBasicKeyUsageEncipherOnlyTgl;
    private JCheckBox                       mBasicKeyUsageDecipherOnlyTgl;

    private JCheckBox                       mAddExtendedKeyUsageTgl;
    private JCheckBox                       mSetExtendedKeyUsageCriticalTgl;
    private JCheckBox                       mExtendedKeyUsageServerAuthTgl;
    private JCheckBox                       mExtendedKeyUsageClientAuthTgl;
    private JCheckBox                       mExtendedKeyUsageCodeSigningTgl;
    private JCheckBox                       mExtendedKeyUsageEmailProtectionTgl;
    private JCheckBox                       mExtendedKeyUsageTimeStampingTgl;
    private JCheckBox                       mExtendedKeyUsageOCSPSigningTgl;

    private JCheckBox                       mAddCRLDistributionPointTgl;
    private JCheckBox                       mSetCRLDistributionPointCriticalTgl;
    private JTextField                      mCRLDistributionPointEdit;

    private JCheckBox                       mAddAuthorityInfoAccessTgl;
    private JCheckBox                       mSetAuthorityInfoAccessCriticalTgl;
    private JCheckBox                       mAddOCSPResponderLocationTgl;
    private JTextField                      mOCSPResponderLocationEdit;
    private JCheckBox                       mAddCAIssuersLocationTgl;
    private JTextField                      mCAIssuersLocationEdit;

    /**
     * Keeps the editor for createUI; the controls themselves are created later, in createUI.
     */
    public AddEntryWizardStepEnterCertificateProfile(AddEntryWizardState shareState, JceKeyStoreEditor editor) {
        super(NAME, shareState);
        mEditor = editor;
    }
    
    @Override
    protected final Component createUI() {
        // Shared by every checkbox: enabled states depend only on checkbox selections, so they are
        // refreshed before the profile is rebuilt from the controls.
        final ActionListener checkboxAction = new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabledStates();
                updateCertificateProfile();
            }
        };
        // Spinner and text changes cannot change which controls are enabled, so they only rebuild
        // the profile.
        final ChangeListener spinnerAction = new ChangeListener() {
            @Override
            public void stateChanged(final ChangeEvent e) {
                updateCertificateProfile();
            }
        };
        final DocumentListener textfieldAction = new DocumentModifiedAdapter() {
            @Override
            public void modifiedUpdate() {
                updateCertificateProfile();
            }
        };
        
        // Placeholder texts shown when the start entry is missing, locked, a secret-key entry, or
        // fails to read.
        String  dnComps = "[undefined]",
                sigAlg = "[undefined]";
        final KeyStoreEntryInfo startEntry = getState().getStartEntry();
        // Signer details are read only from an unlocked entry that is not a secret key: the
        // subject comes from the first certificate in its chain, and the algorithm from its
        // private key.
        if (startEntry != null && startEntry.isKeyInfoUnlocked()) {
        	try { 
		        if (!startEntry.isSecretKeyEntry()) {
		            dnComps =  CertificateInspectionTool.getCompactDN(
		            			startEntry.getChainInfo()[0].getX509Certificate().getSubjectX500Principal().toString());
		            sigAlg = startEntry.getUnlockedKeyInfo().getPrivateKey().getAlgorithm();
		        }
        	} catch (Exception e) {
        		// Any failure is only logged, so the page still opens; a value already set before
        		// the failure stays, and the other keeps its placeholder.
        		logger.warn("unexpected error when accessing certificate info", e);
        	}
        }

        final JLabel dnCompsText = new JLabel(getResourceString("label.sign-by"));
        final JLabel dnCompsNum    = new JLabel(dnComps);
        final JLabel signatureText = new JLabel(getResourceString("label.signature"));
        // The key algorithm name, or the placeholder, is passed as the sole argument of the
        // localized message.
        final JLabel signatureMsg = new JLabel(getResourceMessage("label.signature.with").format(new Object[] { sigAlg }));
        
        // The three button fields take the returned array entries in the same order as the names
        // passed here.
        final Pair<JRadioButton[], Box> algs = createRadioButtonBox(
        		false, checkboxAction,
				false, "MD5", "SHA-1", "SHA-256");
        mSignatureHashMD5Btn    = algs.getFirst()[0];
        mSignatureHashSHA1Btn   = algs.getFirst()[1];
        mSignatureHashSHA256Btn = algs.getFirst()[2];
        // The signature message is appended to the radio button row, so the third grid row shows
        // both the hash choice and the signing key algorithm.
        algs.getSecond().add(Box.createHorizontalStrut(10));
        algs.getSecond().add(signatureMsg);
        
        // A value of '\0' leaves the spinners' default grouping separator in place.
        final char grpChr = mEditor.getGroupChar();

        final JLabel serialNumber = new JLabel(getResourceString("label.serial-number"));
        // Starts at 1; passing Long.MAX_VALUE as maximum selects the unbounded BigInteger model.
        mSerialNumberEdit = createIntervalSpinner(grpChr, 1, 1, Long.MAX_VALUE);
        mSerialNumberEdit.addChangeListener(spinnerAction);
        final JButton autoGen = new JButton(getResourceString("btn.serial-number"));
        // One generator is created with the page and reused for every click of the button.
        final SecureRandom sr = new SecureRandom();
        autoGen.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // Eight random bytes read as a signed 64-bit number range from -2^63 to 2^63-1;
                // negating a negative one gives 1 to 2^63. For example all-0xFF bytes give -1 and
                // become 1, and 0x80 followed by seven zero bytes gives -2^63 and becomes 2^63,
                // one above Long.MAX_VALUE, which the BigInteger model can still hold.
                final byte[] randBytes = new byte[8];
                sr.nextBytes(randBytes);
                BigInteger number = new BigInteger(randBytes);
                if (number.signum() == -1)
                    number = number.negate();
                // Setting the value fires the spinner's change listener, so the profile is rebuilt
                // with the new serial.
                mSerialNumberEdit.setValue(number);
            }
        });
        final Box serialNumBox = Box.createHorizontalBox();
        serialNumBox.add(mSerialNumberEdit);
        serialNumBox.add(Box.createHorizontalStrut(5));
        serialNumBox.add(autoGen);
        
        // Three rows: the signer subject, the serial number with its generate button, and the hash
        // choice with the signing algorithm.
        final JPanel caFields = GridLayoutTool.createGridPanel(
                new Component[] { dnCompsText, serialNumber, signatureText },
                new Component[] { dnCompsNum, serialNumBox, algs.getSecond() },
                false);
        caFields.setBorder(new TitledBorder(getResourceString("group.ca-settings")));

        // One localized label reused by every critical-flag checkbox.
        final String criticalStr = getResourceString("ext.critical");

        mAddBasicConstraintsTgl = new JCheckBox(getResourceString("ext.basic-constraints"));
        mSetBasicConstraintsCriticalTgl = new JCheckBox(criticalStr); 
        mBasicConstraintsIsCATgl = new JCheckBox(getResourceString("ext.basic-constraints.ca"));
        mBasicConstraintsPathLengthTgl = new JCheckBox(getResourceString("ext.basic-constraints.path-len"));
        // Path length runs from 0 to 10; this maximum is below Long.MAX_VALUE, so it gets a plain
        // Long model.
        mBasicConstraintsPathLengthEdit = createIntervalSpinner(grpChr, 0, 0, 10);
        mAddBasicConstraintsTgl.addActionListener(checkboxAction);
        mSetBasicConstraintsCriticalTgl.addActionListener(checkboxAction);
        mBasicConstraintsIsCATgl.addActionListener(checkboxAction);
        mBasicConstraintsPathLengthTgl.addActionListener(checkboxAction);
        mBasicConstraintsPathLengthEdit.addChangeListener(spinnerAction);
        final Box basicConstraints = Box.createHorizontalBox();
        basicConstraints.add(mAddBasicConstraintsTgl);
        basicConstraints.add(mSetBasicConstraintsCriticalTgl);
        basicConstraints.add(mBasicConstraintsIsCATgl);
        basicConstraints.add(mBasicConstraintsPathLengthTgl);
        basicConstraints.add(mBasicConstraintsPathLengthEdit);

        // Subject and authority key identifiers share one row, each followed by its own critical
        // flag.
        final JLabel addKeyIdsText = new JLabel(getResourceString("ext.add-key-id")); 
        mAddSubjectKeyIdentifierTgl = new JCheckBox(getResourceString("ext.subj-key-id")); 
        mSetSubjectKeyIdentifierCriticalTgl = new JCheckBox(criticalStr); 
        mAddAuthorityKeyIdentifierTgl = new JCheckBox(getResourceString("ext.auth-key-id")); 
        mSetAuthorityKeyIdentifierCriticalTgl = new JCheckBox(criticalStr); 
        mAddSubjectKeyIdentifierTgl.addActionListener(checkboxAction);
        mSetSubjectKeyIdentifierCriticalTgl.addActionListener(checkboxAction);
        mAddAuthorityKeyIdentifierTgl.addActionListener(checkboxAction);
        mSetAuthorityKeyIdentifierCriticalTgl.addActionListener(checkboxAction);
        final Box keyIdInfo = Box.createHorizontalBox();
        keyIdInfo.add(addKeyIdsText);
        keyIdInfo.add(mAddSubjectKeyIdentifierTgl);
        keyIdInfo.add(mSetSubjectKeyIdentifierCriticalTgl);
        keyIdInfo.add(Box.createHorizontalStrut(10));
        keyIdInfo.add(mAddAuthorityKeyIdentifierTgl);
        keyIdInfo.add(mSetAuthorityKeyIdentifierCriticalTgl);
        keyIdInfo.add(Box.createHorizontalGlue());

        // Basic key usage: a master toggle, its critical flag and nine usage flags laid out three
        // per row.
        mAddBasicKeyUsageTgl = new JCheckBox(getResourceString("ext.basic-key-usage"));
        mSetBasicKeyUsageCriticalTgl = new JCheckBox(criticalStr); 
        mBasicKeyUsageDigitalSignatureTgl = new JCheckBox(getResourceString("ext.basic-key-usage.digitalSignature"));
        mBasicKeyUsageNonRepudiationTgl = new JCheckBox(getResourceString("ext.basic-key-usage.nonRepudiation"));
        mBasicKeyUsageKeyEnciphermentTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyEncipherment"));
        mBasicKeyUsageDataEnciphermentTgl = new JCheckBox(getResourceString("ext.basic-key-usage.dataEncipherment"));
        mBasicKeyUsageKeyAgreementTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyAgreement"));
        mBasicKeyUsageKeyCertSignTgl = new JCheckBox(getResourceString("ext.basic-key-usage.keyCertSign"));
        mBasicKeyUsageCRLSignTgl = new JCheckBox(getResourceString("ext.basic-key-usage.cRLSign"));
        mBasicKeyUsageEncipherOnlyTgl = new JCheckBox(getResourceString("ext.basic-key-usage.encipherOnly"));
        mBasicKeyUsageDecipherOnlyTgl = new JCheckBox(getResourceString("ext.basic-key-usage.decipherOnly"));
        mAddBasicKeyUsageTgl.addActionListener(checkboxAction);
        mSetBasicKeyUsageCriticalTgl.addActionListener(checkboxAction);
        mBasicKeyUsageDigitalSignatureTgl.addActionListener(checkboxAction);
        mBasicKeyUsageNonRepudiationTgl.addActionListener(checkboxAction);
        mBasicKeyUsageKeyEnciphermentTgl.addActionListener(checkboxAction);
        mBasicKeyUsageDataEnciphermentTgl.addActionListener(checkboxAction);
        mBasicKeyUsageKeyAgreementTgl.addActionListener(checkboxAction);
        mBasicKeyUsageKeyCertSignTgl.addActionListener(checkboxAction);
        mBasicKeyUsageCRLSignTgl.addActionListener(checkboxAction);
        mBasicKeyUsageEncipherOnlyTgl.addActionListener(checkboxAction);
        mBasicKeyUsageDecipherOnlyTgl.addActionListener(checkboxAction);
        final Box keyUsageHeader = Box.createHorizontalBox();
        keyUsageHeader.add(mAddBasicKeyUsageTgl);
        keyUsageHeader.add(mSetBasicKeyUsageCriticalTgl);
        final Box keyUsageInfo1 = Box.createHorizontalBox();
        keyUsageInfo1.add(mBasicKeyUsageDigitalSignatureTgl);
        keyUsageInfo1.add(mBasicKeyUsageNonRepudiationTgl);
        keyUsageInfo1.add(mBasicKeyUsageKeyEnciphermentTgl);
        keyUsageInfo1.add(Box.createHorizontalGlue());
        final Box keyUsageInfo2 = Box.createHorizontalBox();
        keyUsageInfo2.add(mBasicKeyUsageDataEnciphermentTgl);
        keyUsageInfo2.add(mBasicKeyUsageKeyAgreementTgl);
        keyUsageInfo2.add(mBasicKeyUsageKeyCertSignTgl);
        keyUsageInfo2.add(Box.createHorizontalGlue());
        final Box keyUsageInfo3 = Box.createHorizontalBox();
        keyUsageInfo3.add(mBasicKeyUsageCRLSignTgl);
        keyUsageInfo3.add(mBasicKeyUsageEncipherOnlyTgl);
        keyUsageInfo3.add(mBasicKeyUsageDecipherOnlyTgl);
        keyUsageInfo3.add(Box.createHorizontalGlue());

        // Extended key usage: a master toggle, its critical flag and six purposes laid out two per
        // row.
        mAddExtendedKeyUsageTgl = new JCheckBox(getResourceString("ext.extended-key-usage"));
        mSetExtendedKeyUsageCriticalTgl = new JCheckBox(criticalStr); 
        mExtendedKeyUsageServerAuthTgl = new JCheckBox(getResourceString("ext.extended-key-usage.serverAuth"));
        mExtendedKeyUsageClientAuthTgl = new JCheckBox(getResourceString("ext.extended-key-usage.clientAuth"));
        mExtendedKeyUsageCodeSigningTgl = new JCheckBox(getResourceString("ext.extended-key-usage.codeSigning"));
        mExtendedKeyUsageEmailProtectionTgl = new JCheckBox(getResourceString("ext.extended-key-usage.emailProtection"));
        mExtendedKeyUsageTimeStampingTgl = new JCheckBox(getResourceString("ext.extended-key-usage.timeStamping"));
        mExtendedKeyUsageOCSPSigningTgl = new JCheckBox(getResourceString("ext.extended-key-usage.oCSPSigning"));
        mAddExtendedKeyUsageTgl.addActionListener(checkboxAction);
        mSetExtendedKeyUsageCriticalTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageServerAuthTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageClientAuthTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageCodeSigningTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageEmailProtectionTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageTimeStampingTgl.addActionListener(checkboxAction);
        mExtendedKeyUsageOCSPSigningTgl.addActionListener(checkboxAction);
        final Box extendedKeyUsageHeader = Box.createHorizontalBox();
        extendedKeyUsageHeader.add(mAddExtendedKeyUsageTgl);
        extendedKeyUsageHeader.add(mSetExtendedKeyUsageCriticalTgl);
        final Box extendedKeyUsageInfo1 = Box.createHorizontalBox();
        extendedKeyUsageInfo1.add(mExtendedKeyUsageServerAuthTgl);
        extendedKeyUsageInfo1.add(mExtendedKeyUsageClientAuthTgl);
        extendedKeyUsageInfo1.add(Box.createHorizontalGlue());
        final Box extendedKeyUsageInfo2 = Box.createHorizontalBox();
        extendedKeyUsageInfo2.add(mExtendedKeyUsageCodeSigningTgl);
        extendedKeyUsageInfo2.add(mExtendedKeyUsageEmailProtectionTgl);
        extendedKeyUsageInfo2.add(Box.createHorizontalGlue());
        final Box extendedKeyUsageInfo3 = Box.createHorizontalBox();
        extendedKeyUsageInfo3.add(mExtendedKeyUsageTimeStampingTgl);
        extendedKeyUsageInfo3.add(mExtendedKeyUsageOCSPSigningTgl);
        extendedKeyUsageInfo3.add(Box.createHorizontalGlue());

        // Blank labels fill the first-array slots beside the second and third row of each usage
        // group, so both arrays hold six entries and each header sits beside the first row of its
        // group.
        final JPanel keyUsage = GridLayoutTool.createGridPanel(
        		new Component[] { keyUsageHeader, new JLabel(),                new JLabel(),                extendedKeyUsageHeader, new JLabel(),             new JLabel() }, 
        		new Component[] { keyUsageInfo1,  keyUsageInfo2,               keyUsageInfo3,               extendedKeyUsageInfo1,  extendedKeyUsageInfo2,    extendedKeyUsageInfo3 },
        		false);
        keyUsage.setBorder(new TitledBorder(getResourceString("group.key.usage")));

        mAddCRLDistributionPointTgl = new JCheckBox(getResourceString("ext.crl-distr-point"));
        mSetCRLDistributionPointCriticalTgl = new JCheckBox(criticalStr);
        // Text is turned into a URI only in parseUri, when the profile is rebuilt.
        mCRLDistributionPointEdit = createHintedTextField(15, "hint.valid-uri");
        mAddCRLDistributionPointTgl.addActionListener(checkboxAction);
        mSetCRLDistributionPointCriticalTgl.addActionListener(checkboxAction);
        mCRLDistributionPointEdit.getDocument().addDocumentListener(textfieldAction);
        final Box crlDistrInfo1 = Box.createHorizontalBox();
        // The CRL critical flag and address field share one cell beside the CRL toggle.
        crlDistrInfo1.add(mSetCRLDistributionPointCriticalTgl);
        crlDistrInfo1.add(mCRLDistributionPointEdit);
        
        mAddAuthorityInfoAccessTgl = new JCheckBox(getResourceString("ext.aia"));
        mAddAuthorityInfoAccessTgl.addActionListener(checkboxAction);
        mSetAuthorityInfoAccessCriticalTgl = new JCheckBox(criticalStr);
        mSetAuthorityInfoAccessCriticalTgl.addActionListener(checkboxAction);
        mAddOCSPResponderLocationTgl = new JCheckBox(getResourceString("ext.aia.ocsp-responder-location"));
        mOCSPResponderLocationEdit = createHintedTextField(15, "hint.valid-uri");
        mAddOCSPResponderLocationTgl.addActionListener(checkboxAction);
        mOCSPResponderLocationEdit.getDocument().addDocumentListener(textfieldAction);
        final Box authInfoInfo1 = Box.createHorizontalBox();
        // The strut indents the OCSP and CA issuers toggles under the Authority Information Access
        // toggle they depend on.
        authInfoInfo1.add(Box.createHorizontalStrut(20));
        authInfoInfo1.add(mAddOCSPResponderLocationTgl);
        mAddCAIssuersLocationTgl = new JCheckBox(getResourceString("ext.aia.ca-issuers-location"));
        mCAIssuersLocationEdit = createHintedTextField(15, "hint.valid-uri");
        mAddCAIssuersLocationTgl.addActionListener(checkboxAction);
        mCAIssuersLocationEdit.getDocument().addDocumentListener(textfieldAction);
        final Box authInfoInfo2 = Box.createHorizontalBox();
        authInfoInfo2.add(Box.createHorizontalStrut(20));
        authInfoInfo2.add(mAddCAIssuersLocationTgl);
        
        final Box generalX509ExtBox = Box.createVerticalBox();
        generalX509ExtBox.add(basicConstraints);
        generalX509ExtBox.add(new JSeparator());
        generalX509ExtBox.add(keyIdInfo);
        
        // Each toggle in the first array is paired with the control at the same index in the
        // second: the CRL toggle with its flag and field, the AIA toggle with its critical flag,
        // and each location toggle with its URI field.
        final JPanel advancedX509ExtBox = GridLayoutTool.createGridPanel(
        			new Component[] { mAddCRLDistributionPointTgl,
	        					      mAddAuthorityInfoAccessTgl,
	        					      authInfoInfo1,
	        		    			  authInfoInfo2 },
		        	new Component[] { crlDistrInfo1,
	        						  mSetAuthorityInfoAccessCriticalTgl,
				    				  mOCSPResponderLocationEdit,
	        		    			  mCAIssuersLocationEdit },
	        		false);
        		
        // Common extensions at the top, key usage in the middle, and the URI-based extensions at
        // the bottom.
        final JPanel x509ExtBox = new JPanel(new BorderLayout());
        x509ExtBox.add(generalX509ExtBox, BorderLayout.NORTH);
        x509ExtBox.add(keyUsage, BorderLayout.CENTER);
        x509ExtBox.add(advancedX509ExtBox, BorderLayout.SOUTH);
        x509ExtBox.setBorder(new TitledBorder(getResourceString("group.extensions")));
        
        final JPanel everything = new JPanel(new BorderLayout());
        everything.add(caFields, BorderLayout.NORTH);
        everything.add(x509ExtBox, BorderLayout.CENTER);
        
        // Sets the initial enabled states to match the unselected checkboxes; the profile itself
        // is first built when the step is started.
        updateEnabledStates();
        return everything;
    }
    
    /**
     * Returns a text field of the given width with a greyed, italic hint from the resource key;
     * only the field is returned, the hint object is built around it.
     */
    private JTextField createHintedTextField(
    		int columns,
    		String hint_key ) 
    {
    	final JTextField textfield = new JTextField("", columns);
        final JTextFieldHint hint = new JTextFieldHint(getResourceString(hint_key), textfield);
        // Half opacity and italic style set the hint apart from text the user typed.
        hint.changeAlpha(0.5f);
        hint.changeFontStyle(Font.ITALIC);
        return textfield;
    }
    
    /**
     * Builds a number spinner starting at value; maximum Long.MAX_VALUE switches to an unbounded
     * BigInteger model, any other maximum gives a Long model bounded by minimum and maximum. A
     * non-zero groupChar replaces the grouping separator in the spinner's number format.
     */
    protected final JSpinner createIntervalSpinner(
            char groupChar,
            long value,
            long minimum,
            long maximum)
    {
        // Long.MAX_VALUE serves as the marker for unlimited size: the serial spinner passes it,
        // the path-length spinner passes 10 and so gets Long values.
        final boolean useBignum = maximum == Long.MAX_VALUE;
        
        final SpinnerNumberModel serialNumberModel;
        if (useBignum) {
            final BigInteger lIncrement = BigInteger.ONE, lDecrement = BigInteger.ONE.negate();
            // The BigInteger model has zero as lower bound, no upper bound and a step of one.
            serialNumberModel = new SpinnerNumberModel(BigInteger.valueOf(value), BigInteger.ZERO, null, BigInteger.ONE) {
                private static final long serialVersionUID = -5010763079991185472L;
                
                // Arrow steps are done in BigInteger arithmetic by stepValue, so large serials
                // change by exactly one.
                @Override
                public Object getNextValue() {
                    return stepValue(true);
                }
                
                @Override
                public Object getPreviousValue() {
                    return stepValue(false);
                }

                // Adds one or minus one to the current value, which is a BigInteger as set by this
                // model or the generate button.
                private BigInteger stepValue(boolean forward) {
                    return ((BigInteger) getValue()).add(forward ? lIncrement : lDecrement);
                }
            };
        } else {
            serialNumberModel = new SpinnerNumberModel(Long.valueOf(value), Long.valueOf(minimum), Long.valueOf(maximum), Long.valueOf(1l));
        }
        
        final JSpinner spinner = new JSpinner(serialNumberModel);
        final JComponent editor = spinner.getEditor();
        // Only a NumberEditor exposes a DecimalFormat to adjust; with '\0' the locale's separator
        // is kept.
        if (groupChar != '\0' &&
                editor instanceof JSpinner.NumberEditor) {
            // getDecimalFormatSymbols returns a copy, so the changed symbols must be set back for
            // the new separator to take effect.
            final DecimalFormat fmt = ((JSpinner.NumberEditor)editor).getFormat();
            final DecimalFormatSymbols symbols = fmt.getDecimalFormatSymbols();
            symbols.setGroupingSeparator(groupChar);
            fmt.setDecimalFormatSymbols(symbols);
            if (useBignum) {
                // Typed numbers are parsed as BigDecimal instead of Long or Double, so large
                // serial values are not rounded.
                fmt.setParseBigDecimal(true);
            }
        }
        return spinner;
    }

    /**
     * Rebuilding on start puts a profile matching the current controls into the state each time
     * the step is entered.
     */
    @Override
    protected void doNotifyStarted() {
        super.doNotifyStarted();
        updateEnabledStates();
        updateCertificateProfile();
    }
    
    /**
     * Clearing the profile means a later step cannot pick up settings from an aborted pass.
     */
    @Override
    protected void doNotifyAborted() {
        super.doNotifyAborted();
        getState().setCertificateProfile(null);
    }
    
    /**
     * Enables each dependent control only while its master toggle is selected; selections are not
     * cleared, so disabled boxes keep their checked state and updateCertificateProfile still reads
     * them.
     */
    private void updateEnabledStates() {
        final boolean basicConstraintsPredef = mAddBasicConstraintsTgl.isSelected();
        mSetBasicConstraintsCriticalTgl.setEnabled(basicConstraintsPredef);
        mBasicConstraintsIsCATgl.setEnabled(basicConstraintsPredef);
        mBasicConstraintsPathLengthTgl.setEnabled(basicConstraintsPredef);
        // The path-length field needs both the basic-constraints toggle and the path-length
        // toggle; for example, with path length checked but basic constraints off, the field stays
        // disabled.
        mBasicConstraintsPathLengthEdit.setEnabled(basicConstraintsPredef && mBasicConstraintsPathLengthTgl.isSelected());
        
        mSetSubjectKeyIdentifierCriticalTgl.setEnabled(mAddSubjectKeyIdentifierTgl.isSelected());
        mSetAuthorityKeyIdentifierCriticalTgl.setEnabled(mAddAuthorityKeyIdentifierTgl.isSelected());
        
        final boolean basicKeyUsagePredef = mAddBasicKeyUsageTgl.isSelected();
        mSetBasicKeyUsageCriticalTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageDigitalSignatureTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageNonRepudiationTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageKeyEnciphermentTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageDataEnciphermentTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageKeyAgreementTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageKeyCertSignTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageCRLSignTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageEncipherOnlyTgl.setEnabled(basicKeyUsagePredef);
        mBasicKeyUsageDecipherOnlyTgl.setEnabled(basicKeyUsagePredef);

        final boolean extendedKeyUsagePredef = mAddExtendedKeyUsageTgl.isSelected();
        mSetExtendedKeyUsageCriticalTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageServerAuthTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageClientAuthTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageCodeSigningTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageEmailProtectionTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageTimeStampingTgl.setEnabled(extendedKeyUsagePredef);
        mExtendedKeyUsageOCSPSigningTgl.setEnabled(extendedKeyUsagePredef);

        final boolean crlDistrPointPredef = mAddCRLDistributionPointTgl.isSelected();
        mSetCRLDistributionPointCriticalTgl.setEnabled(crlDistrPointPredef);
        mCRLDistributionPointEdit.setEnabled(crlDistrPointPredef);
        
        // Authority Information Access has two levels: its toggle gates the two location toggles,
        // and each location field also needs its own toggle.
        final boolean authInfoAccessPredef = mAddAuthorityInfoAccessTgl.isSelected();
        mSetAuthorityInfoAccessCriticalTgl.setEnabled(authInfoAccessPredef);
        final boolean ocspRespLocPredef = mAddOCSPResponderLocationTgl.isSelected();
        // The location toggle keeps its selection while disabled, which is why its value is read
        // above and combined with the AIA toggle for the field.
        mAddOCSPResponderLocationTgl.setEnabled(authInfoAccessPredef);
        mOCSPResponderLocationEdit.setEnabled(authInfoAccessPredef && ocspRespLocPredef);
        final boolean caIssuerLocPredef = mAddCAIssuersLocationTgl.isSelected();
        mAddCAIssuersLocationTgl.setEnabled(authInfoAccessPredef);
        mCAIssuersLocationEdit.setEnabled(authInfoAccessPredef && caIssuerLocPredef);
    }
    
    /**
     * Rebuilds a new profile from every control on each change instead of patching the previous
     * one, so the state never mixes old and new settings.
     */
    private void updateCertificateProfile() {
        final CertificateProfile profile = new CertificateProfile();
        // The hash name comes from the first selected button in MD5, SHA-1, SHA-256 order; with
        // none selected the name is null.
        if (mSignatureHashMD5Btn.isSelected())
            profile.setSignatureHashAlgorithmName("MD5");
        else if (mSignatureHashSHA1Btn.isSelected())
            profile.setSignatureHashAlgorithmName("SHA-1");
        else if (mSignatureHashSHA256Btn.isSelected())
            profile.setSignatureHashAlgorithmName("SHA-256");
        else
            profile.setSignatureHashAlgorithmName(null);
        // Safe cast only because the serial spinner uses the BigInteger model, and the generate
        // button also stores a BigInteger.
        profile.setSerialNumber((BigInteger)mSerialNumberEdit.getValue());
        profile.setAddBasicConstraints(mAddBasicConstraintsTgl.isSelected());
        profile.setBasicConstraintsCritical(mSetBasicConstraintsCriticalTgl.isSelected());
        profile.setBasicConstraintsIsCA(mBasicConstraintsIsCATgl.isSelected());
        profile.setBasicConstraintsPathLengthRestricted(mBasicConstraintsPathLengthTgl.isSelected());
        // The path length is written even when its toggle is off; the restricted flag above says
        // whether it applies.
        profile.setBasicConstraintsPathLength(((Number)mBasicConstraintsPathLengthEdit.getValue()).intValue());
        profile.setAddSubjectKeyIdentifier(mAddSubjectKeyIdentifierTgl.isSelected());
        profile.setSubjectKeyIdentifierCritical(mSetSubjectKeyIdentifierCriticalTgl.isSelected());
        profile.setAddAuthorityKeyIdentifier(mAddAuthorityKeyIdentifierTgl.isSelected());
        profile.setAuthorityKeyIdentifierCritical(mSetAuthorityKeyIdentifierCriticalTgl.isSelected());
        profile.setAddBasicKeyUsage(mAddBasicKeyUsageTgl.isSelected());
        profile.setBasicKeyUsageCritical(mSetBasicKeyUsageCriticalTgl.isSelected());
        profile.setBasicKeyUsageDigitalSignature(mBasicKeyUsageDigitalSignatureTgl.isSelected());
        profile.setBasicKeyUsageNonRepudiation(mBasicKeyUsageNonRepudiationTgl.isSelected());
        profile.setBasicKeyUsageKeyEncipherment(mBasicKeyUsageKeyEnciphermentTgl.isSelected());
        profile.setBasicKeyUsageDataEncipherment(mBasicKeyUsageDataEnciphermentTgl.isSelected());
        profile.setBasicKeyUsageKeyAgreement(mBasicKeyUsageKeyAgreementTgl.isSelected());
        profile.setBasicKeyUsageKeyCertSign(mBasicKeyUsageKeyCertSignTgl.isSelected());
        profile.setBasicKeyUsageCRLSign(mBasicKeyUsageCRLSignTgl.isSelected());
        profile.setBasicKeyUsageEncipherOnly(mBasicKeyUsageEncipherOnlyTgl.isSelected());
        profile.setBasicKeyUsageDecipherOnly(mBasicKeyUsageDecipherOnlyTgl.isSelected());
        profile.setAddExtendedKeyUsage(mAddExtendedKeyUsageTgl.isSelected());
        profile.setExtendedKeyUsageCritical(mSetExtendedKeyUsageCriticalTgl.isSelected());
        profile.setExtendedKeyUsageServerAuth(mExtendedKeyUsageServerAuthTgl.isSelected());
        profile.setExtendedKeyUsageClientAuth(mExtendedKeyUsageClientAuthTgl.isSelected());
        profile.setExtendedKeyUsageCodeSigning(mExtendedKeyUsageCodeSigningTgl.isSelected());
        profile.setExtendedKeyUsageEmailProtection(mExtendedKeyUsageEmailProtectionTgl.isSelected());
        profile.setExtendedKeyUsageTimeStamping(mExtendedKeyUsageTimeStampingTgl.isSelected());
        profile.setExtendedKeyUsageOCSPSigning(mExtendedKeyUsageOCSPSigningTgl.isSelected());
        final boolean addCRLDistrPoint = mAddCRLDistributionPointTgl.isSelected();
        profile.setAddCRLDistributionPoint(addCRLDistrPoint);
        profile.setCRLDistributionPointCritical(mSetCRLDistributionPointCriticalTgl.isSelected());
        // The address is parsed only when the CRL toggle is selected, so an unchecked extension
        // carries a null URI whatever the field holds.
        profile.setCRLDistributionPoint(parseUri(addCRLDistrPoint, mCRLDistributionPointEdit));
        final boolean addAuthInfoAccess = mAddAuthorityInfoAccessTgl.isSelected();
        profile.setAddAuthorityInfoAccess(addAuthInfoAccess);
        profile.setAuthorityInfoAccessCritical(mSetAuthorityInfoAccessCriticalTgl.isSelected());
        // A location counts as added only when both AIA and its own toggle are selected, matching
        // the enabled rule in updateEnabledStates.
        final boolean addOCSPResLoc = addAuthInfoAccess && mAddOCSPResponderLocationTgl.isSelected();
        profile.setAddOCSPResponderLocation(addOCSPResLoc);
        profile.setOCSPResponderLocation(parseUri(addOCSPResLoc, mOCSPResponderLocationEdit));
        final boolean addCaIssLoc = addAuthInfoAccess && mAddCAIssuersLocationTgl.isSelected();
        profile.setAddCAIssuersLocation(addCaIssLoc);
        profile.setCAIssuersLocation(parseUri(addCaIssLoc, mCAIssuersLocationEdit));
        // Invalid input leaves null in the state rather than a partial profile; the validity rules
        // live in CertificateProfile.isValid.
        getState().setCertificateProfile(profile.isValid() ? profile : null);
    }
    
    private URI parseUri(boolean addCRLDistrPoint, JTextField field) {
        URI uri = null;
        try {
            if (addCRLDistrPoint) {
                final String txt = field.getText();
                // An empty field gives null without attempting to parse.
                if (txt != null && txt.length() > 0) {
                    uri = new URI(txt);
                }
            }
        } catch (URISyntaxException e) {
            // uri is null, nothing to do
        }
        return uri;
    }
}
