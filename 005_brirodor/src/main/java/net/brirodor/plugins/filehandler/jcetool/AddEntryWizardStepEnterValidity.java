/*
 * Lets the user pick when a new entry's validity starts and ends, then publishes the result to the
 * wizard state as a TimeInterval. The start is now, the start of the current hour, day, week,
 * month or year, or a custom date; the end is a count of days, weeks, months or years after the
 * start, or a custom date. createUI builds all fields and wires them, so it must run before any
 * update method. Every radio click refreshes enabled states and recomputes validity, while spinner
 * edits only recompute it. doNotifyStarted recomputes on entry and doNotifyAborted clears the
 * stored validity.
 */
package net.brirodor.plugins.filehandler.jcetool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.Logger;
import net.brirodor.util.TimeInterval;

public class AddEntryWizardStepEnterValidity extends AddEntryWizardStepBase {

    public static final String NAME = "EnterValidity";

    private static final long serialVersionUID = -557208184129759965L;

    private static final Logger log = Logger.getLogger(AddEntryWizardStepEnterValidity.class);

    private final JceKeyStoreEditor mEditor;
    /**
     * Text shown in both result labels while no valid interval exists; it is loaded in createUI
     * before the labels are built.
     */
    private String mInvalidMsg;

    /**
     * No radio button is preselected anywhere in this class, so the validity stays null until the
     * user picks a start, an end and, for a relative end, a unit.
     */
    private JRadioButton mFromNowBtn, mFromThisHourBtn, mFromTodayBtn, mFromThisWeekBtn, mFromThisMonthBtn, mFromThisYearBtn, mFromCustomBtn;
    private JSpinner mFromCustomEdit;

    private JRadioButton mValidForBtn, mValidForUnitDaysBtn, mValidForUnitWeeksBtn, mValidForUnitMonthsBtn, mValidForUnitYearsBtn, mUntilCustomBtn;
    private JSpinner mValidForEdit, mUntilCustomEdit;

    private JLabel mValidityStart, mValidityEnd;

    /**
     * Constructor.
     */
    public AddEntryWizardStepEnterValidity(AddEntryWizardState pState, JceKeyStoreEditor pEditor) {
        super(NAME, pState);
        mEditor = pEditor;
    }

    protected final Component createUI() {
        // A radio click can change which spinner applies, so both the enabled states and the
        // computed validity are refreshed.
        final ActionListener lStateListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateEnabledStates();
                updateValidity();
            }
        };

        mFromNowBtn = new JRadioButton(getResourceString("from.now"));
        mFromThisHourBtn = new JRadioButton(getResourceString("from.this-hour"));
        mFromTodayBtn = new JRadioButton(getResourceString("from.today"));
        mFromThisWeekBtn = new JRadioButton(getResourceString("from.this-week"));
        mFromThisMonthBtn = new JRadioButton(getResourceString("from.this-month"));
        mFromThisYearBtn = new JRadioButton(getResourceString("from.this-year"));
        mFromCustomBtn = new JRadioButton(getResourceString("from.custom"));
        ButtonGroup lFromGroup = new ButtonGroup();
        lFromGroup.add(mFromNowBtn);
        lFromGroup.add(mFromThisHourBtn);
        lFromGroup.add(mFromTodayBtn);
        lFromGroup.add(mFromThisWeekBtn);
        lFromGroup.add(mFromThisMonthBtn);
        lFromGroup.add(mFromThisYearBtn);
        lFromGroup.add(mFromCustomBtn);
        // Both custom date spinners use the editor's date pattern, so their text matches the
        // result labels.
        mFromCustomEdit = createDateSpinner(mEditor.getDateFormat());

        mValidForEdit = createIntervalSpinner(mEditor.getGroupChar());
        mUntilCustomEdit = createDateSpinner(mEditor.getDateFormat());

        mValidForBtn = new JRadioButton(getResourceString("valid.for"));
        mUntilCustomBtn = new JRadioButton(getResourceString("until.custom"));
        ButtonGroup lUntilGroup = new ButtonGroup();
        lUntilGroup.add(mValidForBtn);
        lUntilGroup.add(mUntilCustomBtn);
        mValidForUnitDaysBtn = new JRadioButton(getResourceString("for.days"));
        mValidForUnitWeeksBtn = new JRadioButton(getResourceString("for.weeks"));
        mValidForUnitMonthsBtn = new JRadioButton(getResourceString("for.months"));
        mValidForUnitYearsBtn = new JRadioButton(getResourceString("for.years"));
        ButtonGroup lUntilUnitGroup = new ButtonGroup();
        lUntilUnitGroup.add(mValidForUnitDaysBtn);
        lUntilUnitGroup.add(mValidForUnitWeeksBtn);
        lUntilUnitGroup.add(mValidForUnitMonthsBtn);
        lUntilUnitGroup.add(mValidForUnitYearsBtn);

        // Must be set before the two result labels are created, because they start out showing
        // this message.
        mInvalidMsg = getResourceString("validity.invalid");
        final JLabel lValidityStartLbl = new JLabel(getResourceString("validity.start"));
        final JLabel lValidityEndLbl = new JLabel(getResourceString("validity.end"));
        mValidityStart = new JLabel(mInvalidMsg);
        mValidityEnd = new JLabel(mInvalidMsg);

        mFromNowBtn.addActionListener(lStateListener);
        mFromThisHourBtn.addActionListener(lStateListener);
        mFromTodayBtn.addActionListener(lStateListener);
        mFromThisWeekBtn.addActionListener(lStateListener);
        mFromThisMonthBtn.addActionListener(lStateListener);
        mFromThisYearBtn.addActionListener(lStateListener);
        mFromCustomBtn.addActionListener(lStateListener);
        mValidForBtn.addActionListener(lStateListener);
        mUntilCustomBtn.addActionListener(lStateListener);
        mValidForUnitDaysBtn.addActionListener(lStateListener);
        mValidForUnitWeeksBtn.addActionListener(lStateListener);
        mValidForUnitMonthsBtn.addActionListener(lStateListener);
        mValidForUnitYearsBtn.addActionListener(lStateListener);
        // Spinner edits change only values, not which inputs apply, so enabled states need no
        // refresh here.
        final ChangeListener lEditListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                updateValidity();
            }
        };
        mFromCustomEdit.addChangeListener(lEditListener);
        mValidForEdit.addChangeListener(lEditListener);
        mUntilCustomEdit.addChangeListener(lEditListener);

        // The empty labels fill the second column so that only the custom row has an editor beside
        // its button.
        final JPanel lFromPanel = GridLayoutTool.createGridPanel(
                new Component[]{mFromNowBtn, mFromThisHourBtn, mFromTodayBtn, mFromThisWeekBtn, mFromThisMonthBtn, mFromThisYearBtn, mFromCustomBtn},
                new Component[]{new JLabel(""), new JLabel(""), new JLabel(""), new JLabel(""), new JLabel(""), new JLabel(""), mFromCustomEdit}, false);
        lFromPanel.setBorder(new TitledBorder(getResourceString("group.from")));

        final Box lValidForBox = Box.createHorizontalBox();
        lValidForBox.add(mValidForEdit);
        lValidForBox.add(Box.createHorizontalStrut(10));
        lValidForBox.add(mValidForUnitDaysBtn);
        lValidForBox.add(Box.createHorizontalStrut(5));
        lValidForBox.add(mValidForUnitWeeksBtn);
        lValidForBox.add(Box.createHorizontalStrut(5));
        lValidForBox.add(mValidForUnitMonthsBtn);
        lValidForBox.add(Box.createHorizontalStrut(5));
        lValidForBox.add(mValidForUnitYearsBtn);
        final JPanel lUntilPanel = GridLayoutTool.createGridPanel(
                new Component[]{mValidForBtn, mUntilCustomBtn},
                new Component[]{lValidForBox, mUntilCustomEdit}, false);
        lUntilPanel.setBorder(new TitledBorder(getResourceString("group.until")));

        final JPanel lValidityPanel = GridLayoutTool.createGridPanel(
                new Component[]{lValidityStartLbl, lValidityEndLbl},
                new Component[]{mValidityStart, mValidityEnd}, false);
        lValidityPanel.setBorder(new TitledBorder(getResourceString("group.validity")));

        final Box lBox = Box.createVerticalBox();
        lBox.add(lFromPanel);
        lBox.add(lUntilPanel);
        lBox.add(lValidityPanel);
        // With nothing selected yet, this disables all three spinners and the four unit buttons.
        updateEnabledStates();
        return lBox;
    }

    /**
     * The model has no minimum or maximum and steps by one day; its Date(0) seed is replaced by
     * the current time before returning.
     */
    protected final JSpinner createDateSpinner(String pDateFormat) {
        final JSpinner lSpinner = new JSpinner(new SpinnerDateModel(new Date(0), null, null, Calendar.DATE));
        final JComponent lDateEditor = lSpinner.getEditor();
        // An empty or null pattern, or a non-date editor, leaves the spinner's default format in
        // place.
        if ((pDateFormat != null) && (pDateFormat.length() > 0) && (lDateEditor instanceof JSpinner.DateEditor)) {
            ((JSpinner.DateEditor) lDateEditor).getFormat().applyPattern(pDateFormat);
        }
        lSpinner.setValue(new Date());
        return lSpinner;
    }

    protected final JSpinner createIntervalSpinner(char pGroupCharacter) {
        // Amounts range from 1 to 1440 in steps of 1, so even 1440 weeks is only 10080 days and
        // the int arithmetic in updateValidity cannot overflow.
        final JSpinner lSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 60 * 24, 1));
        final JComponent lEditor = lSpinner.getEditor();
        // A group character of 0 keeps the default separator; the symbols must be set back because
        // getDecimalFormatSymbols returns a copy.
        if ((pGroupCharacter != 0) && (lEditor instanceof JSpinner.NumberEditor)) {
            final DecimalFormat lDecimalFormat = ((JSpinner.NumberEditor) lEditor).getFormat();
            final DecimalFormatSymbols lDecimalFormatSymbols = lDecimalFormat.getDecimalFormatSymbols();
            lDecimalFormatSymbols.setGroupingSeparator(pGroupCharacter);
            lDecimalFormat.setDecimalFormatSymbols(lDecimalFormatSymbols);
        }
        return lSpinner;
    }

    @Override
    protected void doNotifyStarted() {
        super.doNotifyStarted();
        // Relative starts such as "now" or "today" depend on the current time, so the interval is
        // recomputed each time the step is entered.
        updateValidity();
    }

    @Override
    protected void doNotifyAborted() {
        super.doNotifyAborted();
        // Clearing the validity on abort keeps a stale interval from reaching later steps.
        getState().setValidity(null);
    }

    /**
     * Each spinner, and the unit buttons with the amount spinner, is editable only while its own
     * radio button is selected.
     */
    private void updateEnabledStates() {
        final boolean lFromCustomEnabled = mFromCustomBtn.isSelected();
        final boolean lUntilForEnabled = mValidForBtn.isSelected();
        final boolean lUntilCustomEnabled = mUntilCustomBtn.isSelected();

        mFromCustomEdit.setEnabled(lFromCustomEnabled);
        mValidForEdit.setEnabled(lUntilForEnabled);
        mValidForUnitDaysBtn.setEnabled(lUntilForEnabled);
        mValidForUnitWeeksBtn.setEnabled(lUntilForEnabled);
        mValidForUnitMonthsBtn.setEnabled(lUntilForEnabled);
        mValidForUnitYearsBtn.setEnabled(lUntilForEnabled);
        mUntilCustomEdit.setEnabled(lUntilCustomEnabled);
    }

    private void updateValidity() {
        // The start comes from the first selected radio in this chain and stays null when none is
        // selected.
        Date lFromDate = null;
        if (mFromNowBtn.isSelected()) {
            lFromDate = new Date();
        } else if (mFromThisHourBtn.isSelected()) {
            // Each of these takes the start of the hour, day, week, month or year that contains
            // the current moment.
            lFromDate = TimeInterval.hourOf(new Date()).getStartDate();
        } else if (mFromTodayBtn.isSelected()) {
            lFromDate = TimeInterval.today().getStartDate();
        } else if (mFromThisWeekBtn.isSelected()) {
            lFromDate = TimeInterval.thisWeek().getStartDate();
        } else if (mFromThisMonthBtn.isSelected()) {
            lFromDate = TimeInterval.thisMonth().getStartDate();
        } else if (mFromThisYearBtn.isSelected()) {
            lFromDate = TimeInterval.thisYear().getStartDate();
        } else if (mFromCustomBtn.isSelected()) {
            lFromDate = (Date) mFromCustomEdit.getValue();
        }

        Date lUntilDate = null;
        if (mValidForBtn.isSelected()) {
            // A relative end needs a start; with no start, or no unit selected, the end stays
            // null.
            if (lFromDate != null) {
                int lField = 0;
                int lMultiplier = 1;
                if (mValidForUnitDaysBtn.isSelected()) {
                    lField = Calendar.DATE;
                } else if (mValidForUnitWeeksBtn.isSelected()) {
                    // Weeks are added as days: 3 weeks becomes add(Calendar.DATE, 21).
                    lField = Calendar.DATE;
                    lMultiplier = 7;
                } else if (mValidForUnitMonthsBtn.isSelected()) {
                    // Calendar.add clamps the day of month, so January 31 plus one month gives the
                    // last day of February.
                    lField = Calendar.MONTH;
                } else if (mValidForUnitYearsBtn.isSelected()) {
                    lField = Calendar.YEAR;
                }
                // Zero marks "no unit selected" here, so no calendar field is added.
                if (lField != 0) {
                    final int lAmount = ((Number) mValidForEdit.getValue()).intValue();
                    final Calendar lCalendar = Calendar.getInstance();
                    lCalendar.setTime(lFromDate);
                    lCalendar.add(lField, (lAmount * lMultiplier));
                    lUntilDate = lCalendar.getTime();
                }
            }
        } else if (mUntilCustomBtn.isSelected()) {
            lUntilDate = (Date) mUntilCustomEdit.getValue();
        }

        TimeInterval lValidity = null;
        if ((lFromDate != null) && (lUntilDate != null)) {
            // The start must lie strictly before the end; an equal or later start leaves the
            // validity null and only logs at debug level.
            if (lFromDate.getTime() < lUntilDate.getTime()) {
                lValidity = new TimeInterval(lFromDate, lUntilDate);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("unsorted validity: '" + lFromDate + "' is not before '" + lUntilDate + "'");
                }
            }
        }

        if (lValidity != null) {
            final String lDateFormat = mEditor.getDateFormat();
            // Dates use the editor's pattern when one is set, otherwise Date.toString.
            if ((lDateFormat != null) && (lDateFormat.length() > 0)) {
                mValidityStart.setText(DateTool.format(lDateFormat, lValidity.getStart()));
                mValidityEnd.setText(DateTool.format(lDateFormat, lValidity.getEnd()));
            } else {
                mValidityStart.setText(lValidity.getStartDate().toString());
                mValidityEnd.setText(lValidity.getEndDate().toString());
            }
        } else {
            mValidityStart.setText(mInvalidMsg);
            mValidityEnd.setText(mInvalidMsg);
        }

        // The state is updated on every call, null included, so later steps always see the current
        // result.
        getState().setValidity(lValidity);
    }
}
