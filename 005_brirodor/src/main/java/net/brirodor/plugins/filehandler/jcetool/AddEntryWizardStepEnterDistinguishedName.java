/*
 * Provides one wizard step where the user composes an X.500 distinguished name, either by ticking
 * and filling fixed attribute fields or by typing free text, and stores the parsed result in the
 * shared wizard state. createUI builds the controls and wires each checkbox, radio button and text
 * document to rebuild the name, so the state follows each edit. On start, a stored suggestion is
 * split into attributes and mapped onto the fields if it fits the fixed layout; otherwise it is
 * shown as custom text. Aborting clears the stored name and the alternative-name choice, so the
 * next start repopulates from the suggestion.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.brirodor.gui.widget.DocumentModifiedAdapter;
import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JTextFieldHint;
import net.brirodor.security.X500NameTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.PairOf;

public class AddEntryWizardStepEnterDistinguishedName extends AddEntryWizardStepBase
{
    public static final String NAME = "EnterDistinguishedName";
    private static final Logger log = Logger.getLogger(AddEntryWizardStepEnterDistinguishedName.class);
    private static final long serialVersionUID = -1866060385564121549L;

    /**
     * Attributes the fixed-field form can express. Their order also defines the layout
     * populateFromSuggestion accepts: a suggestion's attribute sequence must equal this order,
     * with OU allowed twice, or its exact reverse.
     */
    private static final String[] attributeNames = {"C", "ST", "L", "O", "OU", "CN", "EMAILADDRESS"};

    /**
     * Example text shown by mCustomHint at first and restored whenever the built name fails to
     * parse.
     */
    private String mDefaultHintText;
    private JRadioButton mGivenFormatBtn;
    private JCheckBox    mEmailTgl;
    private JTextField   mEmailEdit;
    private JCheckBox    mCommonNameTgl;
    private JTextField   mCommonNameEdit;
    private JCheckBox    mOrgTgl;
    private JTextField   mOrgEdit;
    private JCheckBox    mOrgUnitTgl;
    private JTextField   mOrgUnitEdit;
    /**
     * Second OU slot. It is usable only while the org-unit checkbox is ticked in the given format,
     * so a sub-unit is never emitted unless the org-unit checkbox is ticked.
     */
    private JCheckBox    mOrgSubUnitTgl;
    private JTextField   mOrgSubUnitEdit;
    private JCheckBox    mLocationTgl;
    private JTextField   mLocationEdit;
    private JCheckBox    mStateTgl;
    private JTextField   mStateEdit;
    private JCheckBox    mCountryTgl;
    private JTextField   mCountryEdit;
    /**
     * Switches updateDistinguishedName between emitting C first and emitting EMAILADDRESS first.
     */
    private JCheckBox    mReverseOrderTgl;
    private JRadioButton mCustomFormatBtn;
    /**
     * Label attached to the custom area; updateDistinguishedName overwrites its text with the
     * parsed name, for input from either format.
     */
    private JTextFieldHint mCustomHint;
    private JTextArea    mCustomFormatEdit;
    /**
     * Its selection is copied to the state as the alternative-name wish; updateControlStates never
     * disables it, so it works in both formats.
     */
    private JCheckBox    mAddAlternativeNameTgl;

    public AddEntryWizardStepEnterDistinguishedName(AddEntryWizardState state)
    {
        super(NAME, state);
    }

    /**
     * Builds the panel and wires the callbacks. At this point neither radio button is selected, so
     * the closing updateControlStates call leaves every field and the custom area disabled until
     * populateFromSuggestion or the user picks a format.
     */
    @Override
    protected final Component createUI()
    {
        mGivenFormatBtn  = new JRadioButton     (getResourceString("format.given", new Object[0]));
        mCustomFormatBtn = new JRadioButton     (getResourceString("format.custom", new Object[0]));

        // Grouping makes the two format choices mutually exclusive; updateControlStates relies on
        // that to enable one side at a time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(mGivenFormatBtn);
        bg.add(mCustomFormatBtn);

        Font monoFont = Font.decode("Monospaced-PLAIN-12");
        // Column count shared by every text field and the custom area, so both sides get a similar
        // width.
        int  maxCol = 15;

        mEmailTgl = new JCheckBox(getResourceString("given.email", new Object[0]));
        mEmailEdit = new JTextField("", maxCol);

        mCommonNameTgl = new JCheckBox(getResourceString("given.common-name", new Object[0]));
        mCommonNameEdit = new JTextField("", maxCol);

        mOrgTgl = new JCheckBox(getResourceString("given.org", new Object[0]));
        mOrgEdit = new JTextField("", maxCol);

        mOrgUnitTgl = new JCheckBox(getResourceString("given.org-unit", new Object[0]));
        mOrgUnitEdit = new JTextField("", maxCol);

        mOrgSubUnitTgl = new JCheckBox(getResourceString("given.org-sub-unit", new Object[0]));
        mOrgSubUnitEdit = new JTextField("", maxCol);

        mLocationTgl = new JCheckBox(getResourceString("given.location", new Object[0]));
        mLocationEdit = new JTextField("", maxCol);

        mStateTgl = new JCheckBox(getResourceString("given.state", new Object[0]));
        mStateEdit = new JTextField("", maxCol);

        mCountryTgl = new JCheckBox(getResourceString("given.country", new Object[0]));
        mCountryEdit = new JTextField("", maxCol);

        mReverseOrderTgl = new JCheckBox(getResourceString("given.reverse", new Object[0]));

        // Two columns, with checkboxes on the left and matching edits on the right; the empty
        // label fills the edit cell of the reverse-order row so the rows stay paired.
        JPanel    comp       = GridLayoutTool.createGridPanel(
                new Component[] { mEmailTgl, mCommonNameTgl, mOrgTgl, mOrgUnitTgl, mOrgSubUnitTgl, mLocationTgl, mStateTgl, mCountryTgl, mReverseOrderTgl },
                new Component[] { mEmailEdit, mCommonNameEdit, mOrgEdit, mOrgUnitEdit, mOrgSubUnitEdit, mLocationEdit, mStateEdit, mCountryEdit, new JLabel() },
                false
        );
        JScrollPane givenFormatPane = new JScrollPane(comp);
        givenFormatPane.setBorder(null);

        mCustomFormatEdit = new JTextArea("", 3, maxCol);
        mCustomFormatEdit.setLineWrap(true);
        mCustomFormatEdit.setFont(monoFont);
        mDefaultHintText = "CN=John Doe, DC=company, DC=example";
        mCustomHint      = new JTextFieldHint(mDefaultHintText, mCustomFormatEdit, JTextFieldHint.ShowMode.ALWAYS);
        mCustomHint.setVerticalAlignment(JLabel.TOP);
        mCustomHint.changeAlpha(0.5f);
        mCustomHint.changeFontStyle(Font.ITALIC);

        mAddAlternativeNameTgl = new JCheckBox(getResourceString("add-alternative-name", new Object[0]));

        //--------------------------------------------------------------------------------
        //  Callbacks
        //--------------------------------------------------------------------------------

        ActionListener al = new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent ev)
            {
                // Toggles can change which rows are enabled, and appendAttribute skips disabled
                // toggles, so enable states must be refreshed before the name is rebuilt.
                updateControlStates();
                updateDistinguishedName();
            }
        };
        mGivenFormatBtn.addActionListener(al);
        mCustomFormatBtn.addActionListener(al);
        mEmailTgl.addActionListener(al);
        mCommonNameTgl.addActionListener(al);
        mOrgTgl.addActionListener(al);
        mOrgUnitTgl.addActionListener(al);
        mOrgSubUnitTgl.addActionListener(al);
        mLocationTgl.addActionListener(al);
        mStateTgl.addActionListener(al);
        mCountryTgl.addActionListener(al);
        mReverseOrderTgl.addActionListener(al);
        mAddAlternativeNameTgl.addActionListener(al);

        DocumentModifiedAdapter dma = new DocumentModifiedAdapter()
        {
            @Override
            public void modifiedUpdate()
            {
                // Text edits never change enable states, so only the name is rebuilt here.
                updateDistinguishedName();
            }
        };
        mCustomFormatEdit.getDocument().addDocumentListener(dma);
        mEmailEdit.getDocument().addDocumentListener(dma);
        mCommonNameEdit.getDocument().addDocumentListener(dma);
        mOrgEdit.getDocument().addDocumentListener(dma);
        mOrgUnitEdit.getDocument().addDocumentListener(dma);
        mOrgSubUnitEdit.getDocument().addDocumentListener(dma);
        mLocationEdit.getDocument().addDocumentListener(dma);
        mStateEdit.getDocument().addDocumentListener(dma);
        mCountryEdit.getDocument().addDocumentListener(dma);

        //--------------------------------------------------------------------------------

        Box x = Box.createHorizontalBox();
        // The fixed-width strut indents the fields under their radio button; the same is done for
        // the custom side below.
        x.add(Box.createHorizontalStrut(30));

        JPanel p1 = new JPanel(new BorderLayout());
        p1.add(mGivenFormatBtn, BorderLayout.NORTH);
        p1.add(x, BorderLayout.WEST);
        p1.add(givenFormatPane, BorderLayout.CENTER);


        Box y = Box.createHorizontalBox();
        y.add(Box.createHorizontalStrut(30));

        JPanel p2 = new JPanel(new BorderLayout());
        p2.setAlignmentY(JPanel.TOP_ALIGNMENT);
        p2.add(mCustomFormatBtn,   BorderLayout.NORTH);
        p2.add(y,                  BorderLayout.WEST);
        p2.add(new JScrollPane(mCustomFormatEdit), BorderLayout.CENTER);
        p2.add(mAddAlternativeNameTgl, BorderLayout.SOUTH);


        JPanel panel = new JPanel(new BorderLayout());
        // The given-format grid takes the centre so it absorbs extra height; the custom area sits
        // below at its preferred height.
        panel.add(p1,          BorderLayout.CENTER);
        panel.add(p2,          BorderLayout.SOUTH);


        updateControlStates();


        return panel;
    }

    @Override
    protected void doNotifyStarted()
    {
        super.doNotifyStarted();

        // Populate only when no name is stored: returning to this step keeps the user's entries,
        // while a first visit or a visit after an abort starts from the suggestion.
        if (getState().getDistinguishedName() == null)
        {
            populateFromSuggestion();
        }

        // Pushes the current fields into the state even when nothing was populated, so the state
        // matches the UI on entry.
        updateDistinguishedName();
    }

    @Override
    protected void doNotifyAborted()
    {
        super.doNotifyAborted();

        // Clearing both values makes the next doNotifyStarted call populate from the suggestion
        // again.
        getState().setDistinguishedName       (null);
        getState().setDesireAlternativeName   (null);
    }

    /**
     * Sets the enable/disable state of child controls from the current selections.
     */
    private void updateControlStates()
    {
        final boolean givenFormat    = mGivenFormatBtn.isSelected();
        final boolean customFormat   = mCustomFormatBtn.isSelected();
        final boolean hasOrgUnit     = mOrgUnitTgl.isSelected();
        // The sub-unit row needs both the given format and a ticked org unit.
        final boolean hasOrgSubUnit  = givenFormat && hasOrgUnit;

        mEmailTgl.setEnabled(givenFormat);
        mCommonNameTgl.setEnabled(givenFormat);
        mOrgTgl.setEnabled(givenFormat);
        mOrgUnitTgl.setEnabled(givenFormat);
        mOrgSubUnitTgl.setEnabled(hasOrgSubUnit);
        mLocationTgl.setEnabled(givenFormat);
        mStateTgl.setEnabled(givenFormat);
        mCountryTgl.setEnabled(givenFormat);
        mReverseOrderTgl.setEnabled(givenFormat);

        // Each edit is enabled only while its side is active and its own checkbox is ticked.
        mEmailEdit.setEnabled(givenFormat && mEmailTgl.isSelected());
        mCommonNameEdit.setEnabled(givenFormat && mCommonNameTgl.isSelected());
        mOrgEdit.setEnabled(givenFormat && mOrgTgl.isSelected());
        mOrgUnitEdit.setEnabled(givenFormat && mOrgUnitTgl.isSelected());
        mOrgSubUnitEdit.setEnabled(hasOrgSubUnit && mOrgSubUnitTgl.isSelected());
        mLocationEdit.setEnabled(givenFormat && mLocationTgl.isSelected());
        mStateEdit.setEnabled(givenFormat && mStateTgl.isSelected());
        mCountryEdit.setEnabled(givenFormat && mCountryTgl.isSelected());

        mCustomFormatEdit.setEnabled(customFormat);
    }

    /**
     * Resets all fields, then tries to map the suggested name onto them. An attribute outside
     * attributeNames, a repeat other than a second OU, or an order matching neither attributeNames
     * nor its reverse falls back to the custom format holding the principal's string form.
     * Example: the list C, O, OU, OU, CN gives the expected sequence C, O, OU, OU, CN, so country,
     * organization, both units and common name are filled and reverse order stays unticked. With
     * no suggestion the fields are left as they are.
     */
    private void populateFromSuggestion()
    {
        X500Principal suggestion = getState().getSuggestedDistinguishedName();
        if (suggestion == null)
        {
            return;
        }

        // Every toggle and edit is cleared first, since the loop below only sets the attributes
        // the suggestion contains.
        mCountryTgl      .setSelected      (false);
        mStateTgl        .setSelected      (false);
        mLocationTgl     .setSelected      (false);
        mOrgSubUnitTgl   .setSelected      (false);
        mOrgUnitTgl      .setSelected      (false);
        mOrgTgl          .setSelected      (false);
        mCommonNameTgl   .setSelected      (false);
        mEmailTgl        .setSelected      (false);

        // These setText calls fire the document listener, so updateDistinguishedName runs
        // repeatedly during population; the final call in doNotifyStarted stores the finished
        // result.
        mCountryEdit     .setText          (null);
        mStateEdit       .setText          (null);
        mLocationEdit    .setText          (null);
        mOrgSubUnitEdit  .setText          (null);
        mOrgUnitEdit     .setText          (null);
        mOrgEdit         .setText          (null);
        mCommonNameEdit  .setText          (null);
        mEmailEdit       .setText          (null);

        int length = attributeNames.length;
        Set<String> attrSet = new HashSet<String>();
        for (int i=0; i<length; i++) attrSet.add(attributeNames[i]);

        List<PairOf<String>> namePairs = X500NameTool.splitIntoRDNs(suggestion);

        // A null split result cannot be mapped to fields, so the whole suggestion goes to the
        // custom area.
        boolean useCustomFormat = (namePairs == null);
        if (!useCustomFormat)
        {
            int suggestionCount = namePairs.size();
            // attribOrder keeps the sequence as found; attribCount counts each attribute's
            // occurrences for the repeat rules and the order check.
            List<String> attribOrder = new ArrayList<String>(suggestionCount);
            Map<String, Integer> attribCount = new HashMap<String, Integer>(suggestionCount);

            for (PairOf<String> pair: namePairs)
            {
                String attrib = pair.getFirst();
                String value  = pair.getSecond();
                attribOrder.add(attrib);

                // Once set, the flag stays true; the loop still fills fields for the known
                // attributes.
                useCustomFormat = useCustomFormat || !attrSet.contains(attrib);
                Integer cntObj = attribCount.get(attrib);
                int     cnt    = 1 + ((cntObj != null) ? cntObj : 0);
                attribCount.put(attrib, cnt);

                // A first occurrence fills the attribute's main field.
                if (cnt == 1)
                {
                    if ("C".equals(attrib))
                    {
                        mCountryEdit.setText(value);
                        mCountryTgl .setSelected(true);
                    }
                    else if ("ST".equals(attrib))
                    {
                        mStateEdit.setText(value);
                        mStateTgl .setSelected(true);
                    }
                    else if ("L".equals(attrib))
                    {
                        mLocationEdit.setText(value);
                        mLocationTgl .setSelected(true);
                    }
                    else if ("OU".equals(attrib))
                    {
                        mOrgUnitEdit.setText(value);
                        mOrgUnitTgl .setSelected(true);
                    }
                    else if ("O".equals(attrib))
                    {
                        mOrgEdit.setText(value);
                        mOrgTgl .setSelected(true);
                    }
                    else if ("CN".equals(attrib))
                    {
                        mCommonNameEdit.setText(value);
                        mCommonNameTgl .setSelected(true);
                    }
                    else if ("EMAILADDRESS".equals(attrib))
                    {
                        mEmailEdit.setText(value);
                        mEmailTgl .setSelected(true);
                    }
                }
                else if (cnt == 2)
                {
                    // Only OU may appear twice, with its second value going to the sub-unit field;
                    // any other repeat, and any third occurrence, forces the custom format.
                    if ("OU".equals(attrib))
                    {
                        mOrgSubUnitEdit.setText(value);
                        mOrgSubUnitTgl .setSelected(true);
                    }
                    else useCustomFormat = true;
                }
                else useCustomFormat = true;
            }

            if (!useCustomFormat)
            {
                // Builds the sequence the fixed fields would produce in attributeNames order, each
                // attribute repeated by its count, together with that sequence reversed.
                List<String> attribExpected = new ArrayList<String>(suggestionCount);
                List<String> attribReverse  = new ArrayList<String>(suggestionCount);

                for (String attrib: attributeNames)
                {
                    Integer cntObj = attribCount.get(attrib);
                    if (cntObj != null)
                    {
                        int cnt_int = cntObj.intValue();
                        for (int i=0; i<cnt_int; i++)
                        {
                            attribExpected.add(attrib);
                            attribReverse.add(0, attrib);
                        }
                    }
                }

                boolean isExpectedFormat = attribExpected.equals(attribOrder);
                boolean isReversedFormat = attribReverse .equals(attribOrder);

                // A sequence equal to its own reverse, such as a lone CN, counts as expected
                // rather than reversed, so the reverse toggle stays clear.
                boolean isReversedonly = isReversedFormat && !isExpectedFormat;

                useCustomFormat = !isExpectedFormat && !isReversedFormat;

                if (!useCustomFormat)
                {
                    mReverseOrderTgl.setSelected(isReversedonly);
                }

                // In a reversed list the first OU met filled the org-unit field and the second
                // filled the sub-unit field. Swapping their texts and selections means that
                // rebuilding with reverse order on emits the two OU values in the reverse of the
                // list order, as it does every other attribute.
                if (isReversedonly && mOrgSubUnitTgl.isSelected())
                {
                    String  orgEdit     = mOrgSubUnitEdit.getText();
                    boolean orgSelected = mOrgSubUnitTgl.isSelected();

                    mOrgSubUnitEdit.setText(mOrgUnitEdit.getText());        // swap two org fields
                    mOrgSubUnitTgl .setSelected(mOrgUnitTgl.isSelected());

                    mOrgUnitEdit.setText(orgEdit);
                    mOrgUnitTgl .setSelected(orgSelected);
                }
            }
        }

        // The custom text is the principal's own string form, not the split pairs.
        if (useCustomFormat)
        {
            mCustomFormatBtn.setSelected(true);
            mCustomFormatEdit.setText(suggestion.toString());
        }
        else
        {
            mGivenFormatBtn.setSelected(true);
            mCustomFormatEdit.setText(null);
        }

        // The alternative-name checkbox mirrors whether the state holds a suggested alternative
        // name.
        mAddAlternativeNameTgl.setSelected(getState().getSuggestedAlternativeName() != null);

        // Needed because setSelected does not fire the action listeners, so the enable states
        // would otherwise lag behind the new selections.
        updateControlStates();    // update the enable/disable state of child controls.
    }

    /**
     * Rebuilds the name from whichever format is selected and stores it with the alternative-name
     * wish. The given format emits EMAILADDRESS first and C last unless reverse order is ticked;
     * for example, CN "Web" and C "DE" give CN=Web,C=DE, or C=DE,CN=Web when reversed.
     */
    private void updateDistinguishedName()
    {
        StringBuilder    dn     = new StringBuilder();
        final boolean givenFormatSelected = mGivenFormatBtn.isSelected();
        if (givenFormatSelected)
        {
            if (mReverseOrderTgl.isSelected())
            {
                appendAttribute(dn, "C",  mCountryTgl,     mCountryEdit      );
                appendAttribute(dn, "ST", mStateTgl,       mStateEdit        );
                appendAttribute(dn, "L",  mLocationTgl,    mLocationEdit     );
                appendAttribute(dn, "O",  mOrgTgl,         mOrgEdit             );
                appendAttribute(dn, "OU", mOrgUnitTgl,     mOrgUnitEdit         );
                appendAttribute(dn, "OU", mOrgSubUnitTgl,  mOrgSubUnitEdit      );
                appendAttribute(dn, "CN", mCommonNameTgl,  mCommonNameEdit  );
                appendAttribute(dn, "EMAILADDRESS", mEmailTgl,  mEmailEdit  );
            }
            else
            {
                appendAttribute(dn, "EMAILADDRESS", mEmailTgl,  mEmailEdit  );
                appendAttribute(dn, "CN", mCommonNameTgl,  mCommonNameEdit  );
                appendAttribute(dn, "OU", mOrgSubUnitTgl,  mOrgSubUnitEdit      );
                appendAttribute(dn, "OU", mOrgUnitTgl,     mOrgUnitEdit         );
                appendAttribute(dn, "O",  mOrgTgl,         mOrgEdit             );
                appendAttribute(dn, "L",  mLocationTgl,    mLocationEdit     );
                appendAttribute(dn, "ST", mStateTgl,       mStateEdit        );
                appendAttribute(dn, "C",  mCountryTgl,     mCountryEdit      );
            }
        }
        else if (mCustomFormatBtn.isSelected())
        {
            dn.append(mCustomFormatEdit.getText().trim());
        }

        X500Principal dnObj    = null;
        String        dn_str   = dn.toString().trim();
        // An empty result skips parsing and stores null.
        if (dn_str.length() > 0)
        {
            try
            {
                dnObj = new X500Principal(dn_str);    // may throw IllegalArgumentException

                // The hint shows the principal's own string form, a normalized view of what was
                // entered.
                mCustomHint.setText(dnObj.toString());
            }
            catch(Exception ex)
            {
                // Any parse failure leaves dnObj null, so the state never holds an unparsable
                // name, and restores the example hint.
                if (log.isDebugEnabled()) log.debug("invalid X.500 name: '" + dn_str + "': " + ExceptionTool.getMessageOf(ex));
                mCustomHint.setText(mDefaultHintText);
            }
        }

        getState().setDistinguishedName       (dnObj);
        getState().setDesireAlternativeName   (mAddAlternativeNameTgl.isSelected());
    }

    private void appendAttribute(StringBuilder sb, String attrName, JCheckBox enableTgl, JTextField valEdit)
    {
        // Checking isEnabled drops values from disabled rows, for example a ticked sub-unit whose
        // org-unit checkbox has since been cleared.
        if (enableTgl.isEnabled() && enableTgl.isSelected())
        {
            String value = valEdit.getText().trim();
            if (value.length() > 0)
            {
                // The comma goes only between entries, so the first attribute has no leading
                // separator.
                if (sb.length() > 0) sb.append(",");
                sb.append(attrName);
                sb.append("=");
                // escapeValue escapes characters that are special in a DN, so a value such as "A,
                // B" stays one attribute instead of splitting at the comma.
                sb.append(Rdn.escapeValue(value));
            }
        }
    }
}
