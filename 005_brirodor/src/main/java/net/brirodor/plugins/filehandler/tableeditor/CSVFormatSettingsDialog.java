/*
 * A modal Swing dialog for CSV format options: separator, quote and escape characters, the first
 * line to read, and the line ending and quote-all flag for writing. Each character choice is a
 * radio group whose last button is paired with a text field for any other character. The
 * set*Settings methods copy values from a parser, reader or writer builder into the controls, and
 * the get*Settings methods copy the controls back into a builder. OK sets the valid flag before
 * ending the dialog, and Cancel ends it without setting the flag, so isValid tells the caller
 * which button closed it.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.text.csv.CSVParserBuilder;
import net.brirodor.text.csv.CSVReaderBuilder;
import net.brirodor.text.csv.CSVWriterBuilder;

public class CSVFormatSettingsDialog extends ModalDialog
{
	private static final long serialVersionUID = 3335439065831998167L;

	private final JButton mOKButton;
	private final JButton mCancelButton;

	/**
	 * Button order matters: getSeparator and setSeparator map fixed indexes to characters, and the
	 * last entry is the "other" choice paired with mSeparatorEdit.
	 */
	private final JRadioButton[] mSeparatorBtns;
	private final JTextField mSeparatorEdit;

	private final JRadioButton[] mQuoteBtns;
	private final JTextField mQuoteEdit;

	private final JRadioButton[] mEscapeBtns;
	private final JTextField mEscapeEdit;

	private final JSpinner mStartLineEdit;

	private final JRadioButton[] mEOLBtns;
	private final JCheckBox mQuoteAllBtn;

	/**
	 * Starts false, and only the OK branch of actionPerformed sets it, to true.
	 */
	private boolean mbValid;

	public CSVFormatSettingsDialog(Component parent)
	{
		super(ModalDialog.getParentFrameOf(parent));

		setTitle(getResourceString("title",null));

		mOKButton = createButton("button.ok",ModalDialog.class);

		mCancelButton = createButton("button.cancel",ModalDialog.class);

		mSeparatorBtns = createRadioButtons("separator.","comma","semicolon","tabulator","space","other");
		// createTextField selects the last button, so this group starts on "other" with an empty
		// field, which getSeparator reads as a comma until setSeparator is called.
		mSeparatorEdit = createTextField(3,mSeparatorBtns);

		Box separatorEditRow = Box.createHorizontalBox();
		// The "other" button shares a row with its text field, so the loop below adds only the
		// buttons before it.
		separatorEditRow.add(mSeparatorBtns[mSeparatorBtns.length-1]);
		separatorEditRow.add(mSeparatorEdit);
		separatorEditRow.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box separatorBox = Box.createVerticalBox();
		for (int i = 0; i < mSeparatorBtns.length-1; i++)
			separatorBox.add(mSeparatorBtns[i]);
		separatorBox.add(separatorEditRow);
		separatorBox.add(Box.createVerticalGlue());
		separatorBox.setBorder(new TitledBorder(getResourceString("group.separator",null)));

		mQuoteBtns = createRadioButtons("quote.","none","single","double","other");
		mQuoteEdit = createTextField(3,mQuoteBtns);

		Box quoteEditRow = Box.createHorizontalBox();
		quoteEditRow.add(mQuoteBtns[mQuoteBtns.length-1]);
		quoteEditRow.add(mQuoteEdit);
		quoteEditRow.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box quoteBox = Box.createVerticalBox();
		for (int i = 0; i < mQuoteBtns.length-1; i++)
			quoteBox.add(mQuoteBtns[i]);
		quoteBox.add(quoteEditRow);
		quoteBox.setBorder(new TitledBorder(getResourceString("group.quote",null)));

		mEscapeBtns = createRadioButtons("escape.","quote","backslash","other");
		mEscapeEdit = createTextField(3,mEscapeBtns);

		Box escapeEditRow = Box.createHorizontalBox();
		escapeEditRow.add(mEscapeBtns[mEscapeBtns.length-1]);
		escapeEditRow.add(mEscapeEdit);
		escapeEditRow.setAlignmentX(Component.LEFT_ALIGNMENT);

		Box escapeBox = Box.createVerticalBox();
		for (int i = 0; i < mEscapeBtns.length-1; i++)
			escapeBox.add(mEscapeBtns[i]);
		escapeBox.add(escapeEditRow);
		escapeBox.add(Box.createVerticalGlue());
		escapeBox.setBorder(new TitledBorder(getResourceString("group.escape",null)));

		JLabel startLineLabel = createLabel("read.start-line",null);
		startLineLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		startLineLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		mStartLineEdit = new JSpinner(new SpinnerNumberModel(0,0,Integer.MAX_VALUE,1));
		registerComponent(mStartLineEdit);
		mStartLineEdit.setAlignmentX(Component.LEFT_ALIGNMENT);
		mStartLineEdit.setAlignmentY(Component.TOP_ALIGNMENT);

		int defaultIntegerWidth = 40;
		// Width is fixed at 40 pixels and height is 3 pixels more than the spinner's natural
		// height; the maximum size below lets the width grow but pins the height so the BoxLayout
		// cannot stretch the spinner vertically.
		int defaultIntegerHeight = 3+mStartLineEdit.getPreferredSize().height;

		mStartLineEdit.setMinimumSize(new Dimension(defaultIntegerWidth,defaultIntegerHeight));
		mStartLineEdit.setPreferredSize(new Dimension(defaultIntegerWidth,defaultIntegerHeight));
		mStartLineEdit.setMaximumSize(new Dimension(Integer.MAX_VALUE,defaultIntegerHeight));

		Box startLineRow = Box.createHorizontalBox();
		startLineRow.add(startLineLabel);
		startLineRow.add(Box.createHorizontalStrut(3));
		startLineRow.add(mStartLineEdit);
		startLineRow.add(Box.createHorizontalStrut(3));
		startLineRow.add(Box.createHorizontalGlue());

		Box readingBox = Box.createVerticalBox();
		readingBox.add(startLineRow);
		readingBox.add(Box.createVerticalGlue());
		readingBox.setBorder(new TitledBorder(getResourceString("group.reading",null)));

		JLabel eolLabel = createLabel("write.eol",null);
		eolLabel.setAlignmentX(Component.LEFT_ALIGNMENT);
		eolLabel.setAlignmentY(Component.TOP_ALIGNMENT);
		mEOLBtns = createRadioButtons("write.eol.","crlf","lf");
		// This group has no paired text field, so nothing else selects a button; CRLF is the
		// starting choice.
		mEOLBtns[0].setSelected(true);

		Box eolButtonsBox = Box.createVerticalBox();
		eolButtonsBox.add(mEOLBtns[0]);
		eolButtonsBox.add(mEOLBtns[1]);
		eolButtonsBox.setAlignmentX(Component.LEFT_ALIGNMENT);
		eolButtonsBox.setAlignmentY(Component.TOP_ALIGNMENT);

		Box eolRow = Box.createHorizontalBox();
		eolRow.add(eolLabel);
		eolRow.add(eolButtonsBox);
		eolRow.add(Box.createHorizontalGlue());
		eolRow.setAlignmentX(Component.LEFT_ALIGNMENT);

		mQuoteAllBtn = createCheckBox("write.quote-all",null);
		mQuoteAllBtn.setAlignmentX(Component.LEFT_ALIGNMENT);
		mQuoteAllBtn.setAlignmentY(Component.TOP_ALIGNMENT);

		Box writingBox = Box.createVerticalBox();
		writingBox.add(eolRow);
		writingBox.add(mQuoteAllBtn);
		writingBox.add(Box.createVerticalGlue());
		writingBox.setBorder(new TitledBorder(getResourceString("group.writing",null)));

		Box quoteEscapeColumn = Box.createVerticalBox();
		quoteEscapeColumn.add(quoteBox);
		quoteEscapeColumn.add(escapeBox);

		Box topRow = Box.createHorizontalBox();
		topRow.add(separatorBox);
		topRow.add(quoteEscapeColumn);

		Box bottomRow = Box.createHorizontalBox();
		bottomRow.add(readingBox);
		bottomRow.add(writingBox);

		Box buttonRow = Box.createHorizontalBox();
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(mOKButton);
		buttonRow.add(mCancelButton);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.setBorder(new EmptyBorder(10,10,10,10));

		Box contentBox = Box.createVerticalBox();
		contentBox.add(topRow);
		contentBox.add(bottomRow);
		contentBox.setBorder(new EmptyBorder(10,10,0,10));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(contentBox,BorderLayout.CENTER);
		getContentPane().add(buttonRow,BorderLayout.SOUTH);

		setDisposeOnAction(false);

		// Pressing Enter anywhere in the dialog triggers OK.
		getRootPane().setDefaultButton(mOKButton);
		pack();
		setupSizeAndPosition(parent);
	}

	/**
	 * Each button's resource id is the prefix plus one suffix, and all share one ButtonGroup so
	 * only one can be selected; the array keeps the order of the suffixes, which the getters and
	 * setters rely on.
	 */
	private JRadioButton[] createRadioButtons(String idPrefix,String...idSuffixes)
	{
		int count = idSuffixes.length;
		JRadioButton[] radioButtons = new JRadioButton[count];
		ButtonGroup buttonGroup = new ButtonGroup();

		for (int i = 0; i < count; i++)
		{
			JRadioButton btn = createRadioButton(idPrefix+idSuffixes[i],null);
			btn.setAlignmentY(Component.TOP_ALIGNMENT);
			buttonGroup.add(btn);
			radioButtons[i] = btn;
		}
		return radioButtons;
	}

	// The text field is only enabled while the last radio button of the group is selected.
	private JTextField createTextField(int columns,final JRadioButton[] radioButtons)
	{
		final JTextField textField = new JTextField(columns);
		textField.setAlignmentY(Component.TOP_ALIGNMENT);
		// Pins the field's height so the horizontal box does not stretch it, while its width may
		// grow.
		textField.setMaximumSize(new Dimension(Integer.MAX_VALUE,3+textField.getPreferredSize().height));
		registerComponent(textField);
		if (radioButtons != null && radioButtons.length > 0)
		{
			JRadioButton btn = radioButtons[radioButtons.length-1];
			if (btn != null)
			{
				final JRadioButton button = btn;
				// The listener runs on both selection and deselection, and picking another button
				// in the same group deselects this one, which disables the field.
				btn.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent e)
					{
						textField.setEnabled(button.isSelected());
					}
				});
				// Selecting after the listener is added makes the listener run at once, so the
				// field starts enabled.
				btn.setSelected(true);
			}
		}
		return textField;
	}

	public final boolean isValid()
	{
		return mbValid;
	}

	/**
	 * Despite the "get" name, this writes the dialog's values into the given builder;
	 * setParserSettings goes the other way.
	 */
	public final void getParserSettings(CSVParserBuilder parser)
	{
		parser.setSeparator(getSeparator());
		parser.setQuoteChar(getQuoteChar());
		parser.setEscapeChar(getEscapeChar());
	}

	public final void setParserSettings(CSVParserBuilder parser)
	{
		setSeparator(parser.getSeparator());
		setQuoteChar(parser.getQuoteChar());
		setEscapeChar(parser.getEscapeChar());
	}

	public final void getReaderSettings(CSVReaderBuilder csvReader)
	{
		csvReader.setStartLine(getStartLine());
	}

	public final void setReaderSettings(CSVReaderBuilder csvReader)
	{
		setStartLine(csvReader.getStartLine());
	}

	/**
	 * Shares separator, quote and escape with the parser settings, so one dialog state configures
	 * both reading and writing.
	 */
	public final void getWriterSettings(CSVWriterBuilder csvWriter)
	{
		csvWriter.setSeparator(getSeparator());
		csvWriter.setQuoteChar(getQuoteChar());
		csvWriter.setEscapeChar(getEscapeChar());
		csvWriter.setQuoteAllValuesByDefault(isQuoteAllValuesByDefault());
		csvWriter.setLineEnding(getLineEnding());
	}

	public final void setWriterSettings(CSVWriterBuilder csvWriter)
	{
		setSeparator(csvWriter.getSeparator());
		setQuoteChar(csvWriter.getQuoteChar());
		setEscapeChar(csvWriter.getEscapeChar());
		setQuoteAllValuesByDefault(csvWriter.isQuoteAllValuesByDefault());
		setLineEnding(csvWriter.getLineEnding());
	}

	public final char getSeparator()
	{
		if (mSeparatorBtns[0].isSelected())
			return ',';
		if (mSeparatorBtns[1].isSelected())
			return ';';
		if (mSeparatorBtns[2].isSelected())
			return '\t';
		if (mSeparatorBtns[3].isSelected())
			return ' ';
		// For "other", only the first character is used, so "|x" yields '|'; empty text falls
		// through to the comma below.
		if (mSeparatorBtns[4].isSelected())
		{
			String s = mSeparatorEdit.getText();
			if (s.length() > 0)
				return s.charAt(0);
		}
		// Also reached if no button in the group is selected.
		return ',';
	}

	public final void setSeparator(char ch)
	{
		switch (ch)
		{
			case ',':
				mSeparatorBtns[0].setSelected(true);
				break;
			case ';':
				mSeparatorBtns[1].setSelected(true);
				break;
			case '\t':
				mSeparatorBtns[2].setSelected(true);
				break;
			case ' ':
				mSeparatorBtns[3].setSelected(true);
				break;
			default:
				mSeparatorBtns[4].setSelected(true);
		}
		// The field always gets the character, even for a preset choice, so setSeparator(';')
		// leaves ";" in the disabled field for when "other" is picked later.
		mSeparatorEdit.setText(""+ch);
	}

	public final char getQuoteChar()
	{
		// The "none" choice is the character 0, and setQuoteChar maps 0 back to this button.
		if (mQuoteBtns[0].isSelected())
			return (char)0;
		if (mQuoteBtns[1].isSelected())
			return '\'';
		if (mQuoteBtns[2].isSelected())
			return '"';
		if (mQuoteBtns[3].isSelected())
		{
			String s = mQuoteEdit.getText();
			if (s.length() > 0)
				return s.charAt(0);
		}
		// The fallback is a double quote, which is not the value of the first button.
		return '"';
	}

	public final void setQuoteChar(char ch)
	{
		switch (ch)
		{
			case (char)0:
				mQuoteBtns[0].setSelected(true);
				break;
			case '\'':
				mQuoteBtns[1].setSelected(true);
				break;
			case '"':
				mQuoteBtns[2].setSelected(true);
				break;
			default:
				mQuoteBtns[3].setSelected(true);
		}
		// For quote character 0 the field receives a one-character string holding that character.
		mQuoteEdit.setText(""+ch);
	}

	public final char getEscapeChar()
	{
		if (mEscapeBtns[0].isSelected())
			return '"';
		if (mEscapeBtns[1].isSelected())
			return '\\';
		if (mEscapeBtns[2].isSelected())
		{
			String s = mEscapeEdit.getText();
			if (s.length() > 0)
				return s.charAt(0);
		}
		// The fallback is a backslash, while the first button gives a double quote.
		return '\\';
	}

	public final void setEscapeChar(char ch)
	{
		switch (ch)
		{
			case '"':
				mEscapeBtns[0].setSelected(true);
				break;
			case '\\':
				mEscapeBtns[1].setSelected(true);
				break;
			default:
				mEscapeBtns[2].setSelected(true);
		}
		mEscapeEdit.setText(""+ch);
	}

	public final int getStartLine()
	{
		// The spinner value is read through Number, so this does not depend on the exact boxed
		// type the model returns.
		return ((Number)mStartLineEdit.getValue()).intValue();
	}

	public final void setStartLine(int line)
	{
		mStartLineEdit.setValue(Integer.valueOf(line));
	}

	public final String getLineEnding()
	{
		if (mEOLBtns[0].isSelected())
			return "\r\n";
		return "\n";
	}

	public final void setLineEnding(String lineEnding)
	{
		// Only exactly "\n" selects LF; any other value, including null or "\r", selects CRLF.
		if ("\n".equals(lineEnding))
			mEOLBtns[1].setSelected(true);
		else
			mEOLBtns[0].setSelected(true);
	}

	public final boolean isQuoteAllValuesByDefault()
	{
		return mQuoteAllBtn.isSelected();
	}

	public final void setQuoteAllValuesByDefault(boolean quoteAll)
	{
		mQuoteAllBtn.setSelected(quoteAll);
	}

	/**
	 * Handles the OK and Cancel buttons here and passes events from any other source to the
	 * superclass.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getSource() == mOKButton)
		{
			// Set before endDialog so the flag is already true when the caller regains control.
			mbValid = true;
			endDialog();
		}
		else if (ev.getSource() == mCancelButton)
		{
			endDialog();
		}
		else
		{
			super.actionPerformed(ev);
		}
	}
}
