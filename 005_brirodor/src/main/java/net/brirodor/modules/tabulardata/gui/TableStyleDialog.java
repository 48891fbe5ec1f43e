/*
 * Edits one table style level in a modal dialog: each property pairs an override check box (the
 * …Tgl field) with an editor (the …Edit field), linked through linkEnabling, and an unticked box
 * means the property is written as null. setStyle copies the given style into mStyle and loads
 * every widget from it. getStyle builds a fresh style from mStyle and then overwrites each shown
 * property from the widgets. The font button and a double-click on the font name open a font
 * chooser seeded from getStyle layered over mStyle. OK sets the valid flag before ending the
 * dialog, so callers check isValid before reading getStyle.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.JColorEdit;
import net.brirodor.gui.widget.JFontDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.gui.widget.MouseDoubleClickedHandlerAdapter;
import net.brirodor.modules.tabulardata.HorizontalAlignment;
import net.brirodor.modules.tabulardata.TableStyle;
import net.brirodor.modules.tabulardata.TableStyleChain;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.modules.tabulardata.TableStyleLevel;
import net.brirodor.modules.tabulardata.VerticalAlignment;

/**
 * Widgets come from helpers on MultiSelectionDialogBase (createCheckBox, createButton,
 * createSpinner, createGridPanel). Every panel is built from two parallel arrays, toggles and
 * editors, in the same order, so the i-th toggle sits beside the i-th editor.
 */
public class TableStyleDialog extends MultiSelectionDialogBase {
	//=====================================================================================
	// Attributes
	//=====================================================================================
	private static final long serialVersionUID = 6990098187703880061L;

	/**
	 * Base style filled by setStyle. getStyle adapts a new style to it before applying widget
	 * values, and showFontDialog chains getStyle in front of it.
	 */
	private final TableStyle mStyle;

	// Widgets.

	private final JCheckBox mMarkupTgl;
	/**
	 * Created with the "empty" key: an unlabelled value box whose row label is the matching toggle
	 * in the grid's left column. The bold and italic editors follow the same pattern.
	 */
	private final JCheckBox mMarkupEdit;
	private final JCheckBox mFontNameTgl;
	/**
	 * Not editable. Its text changes only through setStyle or a font picked in showFontDialog, and
	 * getStyle reads it back as the font name.
	 */
	private final JTextField mFontNameEdit;
	private final JButton mFontSelectBtn;
	private final JCheckBox mFontSizeTgl;
	private final JSpinner mFontSizeEdit;
	private final JCheckBox mFontBoldTgl;
	private final JCheckBox mFontBoldEdit;
	private final JCheckBox mFontItalicTgl;
	private final JCheckBox mFontItalicEdit;
	private final JCheckBox mHorizAlignTgl;
	/**
	 * Index order is left, center, right, as passed to createRadioButtons. getStyle and setStyle
	 * both hard-code indices 0 to 2, so reordering the suffixes changes the mapping.
	 */
	private final JRadioButton[] mHorizAlignBtns;
	private final JCheckBox mVertAlignTgl;
	/**
	 * Index order is top, middle, bottom, and it is used the same way as the horizontal buttons.
	 */
	private final JRadioButton[] mVertAlignBtns;
	private final JCheckBox mForegroundTgl;
	private final JColorEdit mForegroundEdit;
	private final JCheckBox mBackgroundTgl;
	private final JColorEdit mBackgroundEdit;
	private final JCheckBox mBorderColorTgl;
	private final JColorEdit mBorderColorEdit;
	private final JCheckBox mBorderLeftTgl;
	private final JSpinner mBorderLeftEdit;
	private final JCheckBox mBorderRightTgl;
	private final JSpinner mBorderRightEdit;
	private final JCheckBox mBorderTopTgl;
	private final JSpinner mBorderTopEdit;
	private final JCheckBox mBorderBottomTgl;
	private final JSpinner mBorderBottomEdit;
	private final JCheckBox mPaddingLeftTgl;
	private final JSpinner mPaddingLeftEdit;
	private final JCheckBox mPaddingRightTgl;
	private final JSpinner mPaddingRightEdit;
	private final JCheckBox mPaddingTopTgl;
	private final JSpinner mPaddingTopEdit;
	private final JCheckBox mPaddingBottomTgl;
	private final JSpinner mPaddingBottomEdit;
	private final JButton mOKButton;
	private final JButton mCancelButton;

	// State.

	private boolean mbValid;

	//=====================================================================================
	// Public methods
	//=====================================================================================

	public TableStyleDialog(Component parent, TableStyleLevel pLevel) {
		super(parent);

		mStyle = new TableStyleImpl();

		// The title key is built from the level's string form, e.g. "title." followed by that
		// text.
		setTitle(getResourceString("title." + pLevel, null));

		// Create widgets.

		mOKButton = createButton("button.ok", ModalDialog.class);
		mCancelButton = createButton("button.cancel", ModalDialog.class);

		// Alignment.

		mHorizAlignTgl = createCheckBox("override", null);
		// Keys become "align.horizontal.left", "align.horizontal.center" and
		// "align.horizontal.right", and all three share one ButtonGroup.
		mHorizAlignBtns = createRadioButtons("align.horizontal.", "left", "center", "right");
		linkEnabling(mHorizAlignTgl, mHorizAlignBtns);

		Box horizAlignBox = Box.createVerticalBox();
		horizAlignBox.add(mHorizAlignTgl);
		for (int i = 0; i < mHorizAlignBtns.length; i++) {
			horizAlignBox.add(mHorizAlignBtns[i]);
		}
		horizAlignBox.add(Box.createVerticalGlue());
		horizAlignBox.setBorder(new TitledBorder(getResourceString("group.horizontal", null)));

		mVertAlignTgl = createCheckBox("override", null);
		mVertAlignBtns = createRadioButtons("align.vertical.", "top", "middle", "bottom");
		linkEnabling(mVertAlignTgl, mVertAlignBtns);

		Box vertAlignBox = Box.createVerticalBox();
		vertAlignBox.add(mVertAlignTgl);
		for (int i = 0; i < mVertAlignBtns.length; i++) {
			vertAlignBox.add(mVertAlignBtns[i]);
		}
		vertAlignBox.add(Box.createVerticalGlue());
		vertAlignBox.setBorder(new TitledBorder(getResourceString("group.vertical", null)));

		// Font.

		mMarkupTgl = createCheckBox("markup", null);
		mMarkupEdit = createCheckBox("empty", null);
		linkEnabling(mMarkupTgl, mMarkupEdit);

		mFontNameTgl = createCheckBox("font.name", null);
		// Placeholder text that stays until setStyle or the font chooser writes a real name.
		mFontNameEdit = new JTextField("[Font name]");
		mFontNameEdit.setEditable(false);
		mFontNameEdit.addMouseListener(new MouseDoubleClickedHandlerAdapter() {
			public void mouseDoubleClicked() {
				showFontDialog();
			}
		});
		mFontSelectBtn = createButton("font.select", null);
		// Fixing the minimum, preferred and maximum sizes to 24 by 24 keeps the button square
		// inside the horizontal Box, because BoxLayout would otherwise stretch it up to its
		// maximum size.
		Dimension d = new Dimension(24, 24);
		mFontSelectBtn.setMinimumSize(d);
		mFontSelectBtn.setPreferredSize(d);
		mFontSelectBtn.setMaximumSize(d);
		mFontSelectBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showFontDialog();
			}
		});
		mFontSizeTgl = createCheckBox("font.size", null);
		mFontSizeEdit = createFontSizeSpinner();
		mFontBoldTgl = createCheckBox("font.bold", null);
		mFontBoldEdit = createCheckBox("empty", null);
		mFontItalicTgl = createCheckBox("font.italic", null);
		mFontItalicEdit = createCheckBox("empty", null);

		linkEnabling(mFontNameTgl, mFontNameEdit, mFontSelectBtn);
		linkEnabling(mFontSizeTgl, mFontSizeEdit);
		linkEnabling(mFontBoldTgl, mFontBoldEdit);
		linkEnabling(mFontItalicTgl, mFontItalicEdit);

		Box b1 = Box.createHorizontalBox();
		b1.add(mFontNameEdit);
		b1.add(Box.createHorizontalStrut(5));
		b1.add(mFontSelectBtn);

		// Label and editor arrays must stay in matching order: font name, size, bold, italic,
		// markup. The name row's editor is the text field plus button box b1.
		JPanel fontPanel = createGridPanel(new Component[] { mFontNameTgl, mFontSizeTgl, mFontBoldTgl,
				mFontItalicTgl, mMarkupTgl }, new Component[] { b1, mFontSizeEdit, mFontBoldEdit,
				mFontItalicEdit, mMarkupEdit }, false);
		fontPanel.setBorder(new TitledBorder(getResourceString("group.font", null)));

		// Colors.

		mForegroundTgl = createCheckBox("color.foreground", null);
		mBackgroundTgl = createCheckBox("color.background", null);
		mBorderColorTgl = createCheckBox("color.border", null);
		mForegroundEdit = new JColorEdit();
		mBackgroundEdit = new JColorEdit();
		mBorderColorEdit = new JColorEdit();
		// The colour editors are built with new rather than through the base helpers, and are
		// passed to registerComponent here.
		registerComponent(mForegroundEdit);
		registerComponent(mBackgroundEdit);
		registerComponent(mBorderColorEdit);
		linkEnabling(mForegroundTgl, mForegroundEdit);
		linkEnabling(mBackgroundTgl, mBackgroundEdit);
		linkEnabling(mBorderColorTgl, mBorderColorEdit);

		JPanel colorPanel = createGridPanel(new Component[] { mForegroundTgl, mBackgroundTgl, mBorderColorTgl }, new Component[] {
				mForegroundEdit, mBackgroundEdit, mBorderColorEdit }, false);
		colorPanel.setBorder(new TitledBorder(getResourceString("group.color", null)));

		// Border.

		mBorderLeftTgl = createCheckBox("side.left", null);
		mBorderRightTgl = createCheckBox("side.right", null);
		mBorderTopTgl = createCheckBox("side.top", null);
		mBorderBottomTgl = createCheckBox("side.bottom", null);
		mBorderLeftEdit = createBorderSpinner();
		mBorderRightEdit = createBorderSpinner();
		mBorderTopEdit = createBorderSpinner();
		mBorderBottomEdit = createBorderSpinner();

		linkEnabling(mBorderLeftTgl, mBorderLeftEdit);
		linkEnabling(mBorderRightTgl, mBorderRightEdit);
		linkEnabling(mBorderTopTgl, mBorderTopEdit);
		linkEnabling(mBorderBottomTgl, mBorderBottomEdit);

		JPanel borderPanel = createGridPanel(new Component[] { mBorderLeftTgl, mBorderRightTgl, mBorderTopTgl,
				mBorderBottomTgl }, new Component[] { mBorderLeftEdit, mBorderRightEdit, mBorderTopEdit,
				mBorderBottomEdit }, false);
		borderPanel.setBorder(new TitledBorder(getResourceString("group.border", null)));

		// Padding.

		mPaddingLeftTgl = createCheckBox("side.left", null);
		mPaddingRightTgl = createCheckBox("side.right", null);
		mPaddingTopTgl = createCheckBox("side.top", null);
		mPaddingBottomTgl = createCheckBox("side.bottom", null);
		mPaddingLeftEdit = createPaddingSpinner();
		mPaddingRightEdit = createPaddingSpinner();
		mPaddingTopEdit = createPaddingSpinner();
		mPaddingBottomEdit = createPaddingSpinner();

		linkEnabling(mPaddingLeftTgl, mPaddingLeftEdit);
		linkEnabling(mPaddingRightTgl, mPaddingRightEdit);
		linkEnabling(mPaddingTopTgl, mPaddingTopEdit);
		linkEnabling(mPaddingBottomTgl, mPaddingBottomEdit);

		JPanel paddingPanel = createGridPanel(new Component[] { mPaddingLeftTgl, mPaddingRightTgl, mPaddingTopTgl,
				mPaddingBottomTgl }, new Component[] { mPaddingLeftEdit, mPaddingRightEdit, mPaddingTopEdit,
				mPaddingBottomEdit }, false);
		paddingPanel.setBorder(new TitledBorder(getResourceString("group.padding", null)));

		// Create layout.

		Box topRow1 = Box.createHorizontalBox();
		topRow1.add(horizAlignBox);
		topRow1.add(vertAlignBox);
		topRow1.setBorder(new TitledBorder(getResourceString("group.alignment", null)));

		Box topRow = Box.createHorizontalBox();
		topRow.add(topRow1);
		topRow.add(fontPanel);
		topRow.add(borderPanel);

		Box bottomRow = Box.createHorizontalBox();
		bottomRow.add(colorPanel);
		bottomRow.add(paddingPanel);

		// Button row.

		Box buttonRow = Box.createHorizontalBox();
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.add(mOKButton);
		buttonRow.add(mCancelButton);
		buttonRow.add(Box.createHorizontalGlue());
		buttonRow.setBorder(new EmptyBorder(10, 10, 10, 10));

		Box topPanel = Box.createVerticalBox();
		topPanel.add(topRow);
		topPanel.add(bottomRow);
		topPanel.setBorder(new EmptyBorder(10, 10, 0, 10));

		// Assemble dialog.

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.CENTER);
		getContentPane().add(buttonRow, BorderLayout.SOUTH);

		// Disposal on action is turned off, and actionPerformed below ends the dialog itself
		// through endDialog for OK and Cancel.
		setDisposeOnAction(false);

		// Pressing Enter triggers OK, which sets the valid flag just as a click does.
		getRootPane().setDefaultButton(mOKButton);
		pack();
		setupSizeAndPosition(parent);
	}

	/**
	 * Builds one radio button per suffix, in argument order, labelled by the key prefix plus the
	 * suffix, and adds every button to one shared ButtonGroup so at most one is selected. For
	 * example, the prefix "align.vertical." with the suffixes "top", "middle" and "bottom" gives
	 * an array whose index 0 is the "align.vertical.top" button.
	 */
	private JRadioButton[] createRadioButtons(String pPrefix, String... pTextSuffixes) {
		int n = pTextSuffixes.length;
		JRadioButton[] va = new JRadioButton[n];
		ButtonGroup bg = new ButtonGroup();
		for (int i = 0; i < n; i++) {
			JRadioButton b = createRadioButton(pPrefix + pTextSuffixes[i], null);
			b.setAlignmentY(Box.TOP_ALIGNMENT);
			bg.add(b);
			va[i] = b;
		}
		return va;
	}

	/**
	 * Each of the three spinner factories passes a default, minimum and maximum constant from
	 * TableStyleImpl to createSpinner. Font size, border width and padding width therefore share
	 * one construction path with different bounds.
	 */
	private JSpinner createFontSizeSpinner() {
		return createSpinner(TableStyleImpl.DEFAULT_FONT_SIZE, TableStyleImpl.MINIMUM_FONT_SIZE, TableStyleImpl.MAXIMUM_FONT_SIZE);
	}

	private JSpinner createBorderSpinner() {
		return createSpinner(TableStyleImpl.DEFAULT_BORDER_WIDTH, TableStyleImpl.MINIMUM_BORDER_WIDTH, TableStyleImpl.MAXIMUM_BORDER_WIDTH);
	}

	private JSpinner createPaddingSpinner() {
		return createSpinner(TableStyleImpl.DEFAULT_PADDING_WIDTH, TableStyleImpl.MINIMUM_PADDING_WIDTH, TableStyleImpl.MAXIMUM_PADDING_WIDTH);
	}

	/**
	 * Seeds the chooser with the font from a TableStyleChain of the current widget state and
	 * mStyle. If the chooser reports valid and returns a font, all four font toggles are ticked
	 * and the name, size, bold and italic values are written from it, even for rows that were
	 * unticked before. The markup row is left as it was.
	 */
	private void showFontDialog() {
		TableStyle s = new TableStyleChain(getStyle(), mStyle);
		JFontDialog d = new JFontDialog(this);
		d.setSelectedFont(s.createFont());
		d.setVisible(true);
		if (d.isValid()) {
			Font f = d.getSelectedFont();
			if (f != null) {
				mFontNameTgl.setSelected(true);
				mFontNameEdit.setText(f.getName());
				mFontSizeTgl.setSelected(true);
				// The int size is autoboxed to an Integer, which matches the (Integer) cast that
				// getStyle applies to this spinner.
				mFontSizeEdit.setValue(f.getSize());
				mFontBoldTgl.setSelected(true);
				mFontBoldEdit.setSelected(f.isBold());
				mFontItalicTgl.setSelected(true);
				mFontItalicEdit.setSelected(f.isItalic());
			}
		}
	}

	/**
	 * Returns a new TableStyleImpl on each call. After adapting to mStyle, every property listed
	 * below is set explicitly: the editor value if its toggle is ticked, otherwise null, so the
	 * widget state replaces whatever mStyle held. For example, if the font size row is ticked with
	 * 12 in the spinner, the font size is 12; if it is unticked, the size is null whatever the
	 * spinner shows.
	 */
	public final TableStyle getStyle() {
		TableStyle s = new TableStyleImpl();

		s.adaptTo(mStyle);

		s.setContentIsMarkup(mMarkupTgl.isSelected() ? Boolean.valueOf(mMarkupEdit.isSelected()) : null);
		s.setFontName(mFontNameTgl.isSelected() ? mFontNameEdit.getText() : null);
		s.setFontSize(mFontSizeTgl.isSelected() ? (Integer) mFontSizeEdit.getValue() : null);
		s.setFontIsBold(mFontBoldTgl.isSelected() ? Boolean.valueOf(mFontBoldEdit.isSelected()) : null);
		s.setFontIsItalic(mFontItalicTgl.isSelected() ? Boolean.valueOf(mFontItalicEdit.isSelected()) : null);
		// If the override is ticked but no radio button is selected, the result is null, the same
		// as when the override is unticked.
		if (mHorizAlignTgl.isSelected()) {
			if (mHorizAlignBtns[0].isSelected()) {
				s.setHorizontalAlignment(HorizontalAlignment.LEFT);
			} else if (mHorizAlignBtns[1].isSelected()) {
				s.setHorizontalAlignment(HorizontalAlignment.CENTER);
			} else if (mHorizAlignBtns[2].isSelected()) {
				s.setHorizontalAlignment(HorizontalAlignment.RIGHT);
			} else {
				s.setHorizontalAlignment(null);
			}
		} else {
			s.setHorizontalAlignment(null);
		}
		if (mVertAlignTgl.isSelected()) {
			if (mVertAlignBtns[0].isSelected()) {
				s.setVerticalAlignment(VerticalAlignment.TOP);
			} else if (mVertAlignBtns[1].isSelected()) {
				s.setVerticalAlignment(VerticalAlignment.MIDDLE);
			} else if (mVertAlignBtns[2].isSelected()) {
				s.setVerticalAlignment(VerticalAlignment.BOTTOM);
			} else {
				s.setVerticalAlignment(null);
			}
		} else {
			s.setVerticalAlignment(null);
		}
		s.setForegroundColor(mForegroundTgl.isSelected() ? mForegroundEdit.getColor() : null);
		s.setBackgroundColor(mBackgroundTgl.isSelected() ? mBackgroundEdit.getColor() : null);
		s.setBorderColor(mBorderColorTgl.isSelected() ? mBorderColorEdit.getColor() : null);
		s.setBorderWidthLeft(mBorderLeftTgl.isSelected() ? (Integer) mBorderLeftEdit.getValue() : null);
		s.setBorderWidthRight(mBorderRightTgl.isSelected() ? (Integer) mBorderRightEdit.getValue() : null);
		s.setBorderWidthTop(mBorderTopTgl.isSelected() ? (Integer) mBorderTopEdit.getValue() : null);
		s.setBorderWidthBottom(mBorderBottomTgl.isSelected() ? (Integer) mBorderBottomEdit.getValue() : null);
		s.setPaddingWidthLeft(mPaddingLeftTgl.isSelected() ? (Integer) mPaddingLeftEdit.getValue() : null);
		s.setPaddingWidthRight(mPaddingRightTgl.isSelected() ? (Integer) mPaddingRightEdit.getValue() : null);
		s.setPaddingWidthTop(mPaddingTopTgl.isSelected() ? (Integer) mPaddingTopEdit.getValue() : null);
		s.setPaddingWidthBottom(mPaddingBottomTgl.isSelected() ? (Integer) mPaddingBottomEdit.getValue() : null);
		return s;
	}

	/**
	 * Copies the argument into mStyle, then loads each toggle from the matching hasOwn… flag and
	 * each editor from the matching get… value. An unticked row therefore still shows the value
	 * the style reports, so ticking it starts from that value.
	 */
	public final void setStyle(TableStyleInfo pTableStyle) {
		mStyle.adaptTo(pTableStyle);
		
		mMarkupTgl.setSelected(pTableStyle.hasOwnContentIsMarkup());
		mMarkupEdit.setSelected(pTableStyle.getContentIsMarkup());
		mFontNameTgl.setSelected(pTableStyle.hasOwnFontName());
		mFontNameEdit.setText(pTableStyle.getFontName());
		mFontSizeTgl.setSelected(pTableStyle.hasOwnFontSize());
		mFontSizeEdit.setValue(pTableStyle.getFontSize());
		mFontBoldTgl.setSelected(pTableStyle.hasOwnFontIsBold());
		mFontBoldEdit.setSelected(pTableStyle.getFontIsBold());
		mFontItalicTgl.setSelected(pTableStyle.hasOwnFontIsItalic());
		mFontItalicEdit.setSelected(pTableStyle.getFontIsItalic());

		mHorizAlignTgl.setSelected(pTableStyle.hasOwnHorizontalAlignment());
		// Selecting one button makes the ButtonGroup deselect the others. Any constant other than
		// the three handled here throws IllegalStateException, leaving the later widgets unloaded.
		switch (pTableStyle.getHorizontalAlignment()) {
		case LEFT:
			mHorizAlignBtns[0].setSelected(true);
			break;
		case CENTER:
			mHorizAlignBtns[1].setSelected(true);
			break;
		case RIGHT:
			mHorizAlignBtns[2].setSelected(true);
			break;
		default:
			throw new IllegalStateException(
					"unsupported case: " + pTableStyle.getHorizontalAlignment());
		}
		mVertAlignTgl.setSelected(pTableStyle.hasOwnVerticalAlignment());
		switch (pTableStyle.getVerticalAlignment()) {
		case TOP:
			mVertAlignBtns[0].setSelected(true);
			break;
		case MIDDLE:
			mVertAlignBtns[1].setSelected(true);
			break;
		case BOTTOM:
			mVertAlignBtns[2].setSelected(true);
			break;
		default:
			throw new IllegalStateException("unsupported case: "
					+ pTableStyle.getVerticalAlignment());
		}
		mForegroundTgl.setSelected(pTableStyle.hasOwnForegroundColor());
		mForegroundEdit.setColor(pTableStyle.getForegroundColor());
		mBackgroundTgl.setSelected(pTableStyle.hasOwnBackgroundColor());
		mBackgroundEdit.setColor(pTableStyle.getBackgroundColor());
		mBorderColorTgl.setSelected(pTableStyle.hasOwnBorderColor());
		mBorderColorEdit.setColor(pTableStyle.getBorderColor());
		mBorderLeftTgl.setSelected(pTableStyle.hasOwnBorderWidthLeft());
		mBorderLeftEdit.setValue(pTableStyle.getBorderWidthLeft());
		mBorderRightTgl.setSelected(pTableStyle.hasOwnBorderWidthRight());
		mBorderRightEdit.setValue(pTableStyle.getBorderWidthRight());
		mBorderTopTgl.setSelected(pTableStyle.hasOwnBorderWidthTop());
		mBorderTopEdit.setValue(pTableStyle.getBorderWidthTop());
		mBorderBottomTgl.setSelected(pTableStyle.hasOwnBorderWidthBottom());
		mBorderBottomEdit.setValue(pTableStyle.getBorderWidthBottom());
		mPaddingLeftTgl.setSelected(pTableStyle.hasOwnPaddingWidthLeft());
		mPaddingLeftEdit.setValue(pTableStyle.getPaddingWidthLeft());
		mPaddingRightTgl.setSelected(pTableStyle.hasOwnPaddingWidthRight());
		mPaddingRightEdit.setValue(pTableStyle.getPaddingWidthRight());
		mPaddingTopTgl.setSelected(pTableStyle.hasOwnPaddingWidthTop());
		mPaddingTopEdit.setValue(pTableStyle.getPaddingWidthTop());
		mPaddingBottomTgl.setSelected(pTableStyle.hasOwnPaddingWidthBottom());
		mPaddingBottomEdit.setValue(pTableStyle.getPaddingWidthBottom());
	}

	/**
	 * True only after OK has been pressed. Callers read this before trusting getStyle.
	 */
	public final boolean isValid() {
		return mbValid;
	}

	/**
	 * The OK branch sets mbValid before endDialog, so the flag is already true once the dialog has
	 * ended. Events from any other source go to the base class handler.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mOKButton) {
			mbValid = true;
			endDialog();
		} else if (e.getSource() == mCancelButton) {
			endDialog();
		} else {
			super.actionPerformed(e);
		}
	}
}
