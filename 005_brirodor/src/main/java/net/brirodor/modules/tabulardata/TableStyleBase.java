/*
 * Supplies the shared behaviour of a table style whose per-property storage lives entirely in
 * subclasses, reached only through abstract has-own, get and set accessors for markup flag, font,
 * alignments, colours, four border widths, four padding widths and named custom properties. Four
 * merge operations read another style info and differ only in which properties they write: adaptTo
 * replaces everything, inheritFrom fills only gaps, unifyForMultiSelection keeps only values both
 * sides share, and applyMultiSelectionEdit writes only what changed between two infos.
 * getBorderFrame derives a frame from the border widths, and the final equals and hashCode defer
 * to the isEqual and computeHashCode hooks.
 */
package net.brirodor.modules.tabulardata;

import net.brirodor.util.HashTool;

/**
 * Abstract base implementation for {@link TableStyle}.
 */
public abstract class TableStyleBase implements TableStyle {

	/**
	 * Serialization stream version; where instances are serialized, changing this value makes data
	 * written with the previous value unreadable.
	 */
	private static final long serialVersionUID = 8783208013928116807L;

	/**
	 * The class declares no instance fields, so there is nothing to initialise here; all style
	 * state sits behind the abstract accessors.
	 */
	protected TableStyleBase() {
	}

	/**
	 * Collapses four nullable border widths into a frame. Only the all-unset case returns NONE
	 * directly; if some widths are set but none is positive, the mask stays 0 and the result is
	 * whatever fromMask gives for 0.
	 */
	@Override
	public final TableCellFrame getBorderFrame() {
		final Integer leftBorderWidth = getBorderWidthLeft();
		final Integer rightBorderWidth = getBorderWidthRight();
		final Integer topBorderWidth = getBorderWidthTop();
		final Integer bottomBorderWidth = getBorderWidthBottom();
		if (leftBorderWidth == null && rightBorderWidth == null && topBorderWidth == null && bottomBorderWidth == null) {
			return TableCellFrame.NONE;
		}

		// An unset side counts as width 0, so it contributes no bit below; a zero or negative
		// width likewise sets no bit.
		final int w = leftBorderWidth != null ? leftBorderWidth : 0;
		final int e = rightBorderWidth != null ? rightBorderWidth : 0;
		final int n = topBorderWidth != null ? topBorderWidth : 0;
		final int s = bottomBorderWidth != null ? bottomBorderWidth : 0;
		// frame mask bits: left = 0x01, right = 0x02, top = 0x10, bottom = 0x20
		int mask = 0;
		if (w > 0) {
			mask |= 0x01;
		}
		if (e > 0) {
			mask |= 0x02;
		}
		if (n > 0) {
			mask |= 0x10;
		}
		if (s > 0) {
			mask |= 0x20;
		}
		// Example: left 1, right unset, top 2, bottom 0 gives w=1, e=0, n=2, s=0, so mask = 0x01 |
		// 0x10 = 0x11, a frame on the left and top only.
		return TableCellFrame.fromMask(mask);
	}

	/**
	 * Makes this style a copy of the own properties of styleInfo: everything is cleared first,
	 * then each property styleInfo has as its own is written, while properties it lacks stay in
	 * the reset state.
	 */
	@Override
	public final void adaptTo(final TableStyleInfo styleInfo) {
		// Must come before the copies; without it, properties set on this style but absent from
		// styleInfo would survive, and calling reset afterwards would wipe what was copied.
		reset();
		// Only the custom property names styleInfo owns are copied; names it merely sees through
		// its own getter are not enumerated here.
		for (final String customPropertyName : styleInfo.getOwnCustomPropertyNames()) {
			setCustomProperty(customPropertyName, styleInfo.getCustomProperty(customPropertyName));
		}
		if (styleInfo.hasOwnContentIsMarkup()) {
			setContentIsMarkup(styleInfo.getContentIsMarkup());
		}
		if (styleInfo.hasOwnFontName()) {
			setFontName(styleInfo.getFontName());
		}
		if (styleInfo.hasOwnFontIsBold()) {
			setFontIsBold(styleInfo.getFontIsBold());
		}
		if (styleInfo.hasOwnFontIsItalic()) {
			setFontIsItalic(styleInfo.getFontIsItalic());
		}
		if (styleInfo.hasOwnFontSize()) {
			setFontSize(styleInfo.getFontSize());
		}
		if (styleInfo.hasOwnHorizontalAlignment()) {
			setHorizontalAlignment(styleInfo.getHorizontalAlignment());
		}
		if (styleInfo.hasOwnVerticalAlignment()) {
			setVerticalAlignment(styleInfo.getVerticalAlignment());
		}
		if (styleInfo.hasOwnForegroundColor()) {
			setForegroundColor(styleInfo.getForegroundColor());
		}
		if (styleInfo.hasOwnBackgroundColor()) {
			setBackgroundColor(styleInfo.getBackgroundColor());
		}
		if (styleInfo.hasOwnBorderColor()) {
			setBorderColor(styleInfo.getBorderColor());
		}
		if (styleInfo.hasOwnBorderWidthLeft()) {
			setBorderWidthLeft(styleInfo.getBorderWidthLeft());
		}
		if (styleInfo.hasOwnBorderWidthRight()) {
			setBorderWidthRight(styleInfo.getBorderWidthRight());
		}
		if (styleInfo.hasOwnBorderWidthTop()) {
			setBorderWidthTop(styleInfo.getBorderWidthTop());
		}
		if (styleInfo.hasOwnBorderWidthBottom()) {
			setBorderWidthBottom(styleInfo.getBorderWidthBottom());
		}
		if (styleInfo.hasOwnPaddingWidthLeft()) {
			setPaddingWidthLeft(styleInfo.getPaddingWidthLeft());
		}
		if (styleInfo.hasOwnPaddingWidthRight()) {
			setPaddingWidthRight(styleInfo.getPaddingWidthRight());
		}
		if (styleInfo.hasOwnPaddingWidthTop()) {
			setPaddingWidthTop(styleInfo.getPaddingWidthTop());
		}
		if (styleInfo.hasOwnPaddingWidthBottom()) {
			setPaddingWidthBottom(styleInfo.getPaddingWidthBottom());
		}
	}

	/**
	 * Fills gaps without reset: a property is written only when this style lacks it as its own and
	 * styleInfo has it as its own, so values this style already owns always win over styleInfo's.
	 */
	@Override
	public final void inheritFrom(final TableStyleInfo styleInfo) {
		// Custom properties follow the same gap-filling rule per name; a name this style already
		// owns keeps its current value even if styleInfo's differs.
		for (final String customPropertyName : styleInfo.getOwnCustomPropertyNames()) {
			if (!hasOwnCustomProperty(customPropertyName)) {
				setCustomProperty(customPropertyName, styleInfo.getCustomProperty(customPropertyName));
			}
		}
		if (!hasOwnContentIsMarkup() && styleInfo.hasOwnContentIsMarkup()) {
			setContentIsMarkup(styleInfo.getContentIsMarkup());
		}
		if (!hasOwnFontName() && styleInfo.hasOwnFontName()) {
			setFontName(styleInfo.getFontName());
		}
		if (!hasOwnFontIsBold() && styleInfo.hasOwnFontIsBold()) {
			setFontIsBold(styleInfo.getFontIsBold());
		}
		if (!hasOwnFontIsItalic() && styleInfo.hasOwnFontIsItalic()) {
			setFontIsItalic(styleInfo.getFontIsItalic());
		}
		if (!hasOwnFontSize() && styleInfo.hasOwnFontSize()) {
			setFontSize(styleInfo.getFontSize());
		}
		if (!hasOwnHorizontalAlignment() && styleInfo.hasOwnHorizontalAlignment()) {
			setHorizontalAlignment(styleInfo.getHorizontalAlignment());
		}
		if (!hasOwnVerticalAlignment() && styleInfo.hasOwnVerticalAlignment()) {
			setVerticalAlignment(styleInfo.getVerticalAlignment());
		}
		if (!hasOwnForegroundColor() && styleInfo.hasOwnForegroundColor()) {
			setForegroundColor(styleInfo.getForegroundColor());
		}
		if (!hasOwnBackgroundColor() && styleInfo.hasOwnBackgroundColor()) {
			setBackgroundColor(styleInfo.getBackgroundColor());
		}
		if (!hasOwnBorderColor() && styleInfo.hasOwnBorderColor()) {
			setBorderColor(styleInfo.getBorderColor());
		}
		if (!hasOwnBorderWidthLeft() && styleInfo.hasOwnBorderWidthLeft()) {
			setBorderWidthLeft(styleInfo.getBorderWidthLeft());
		}
		if (!hasOwnBorderWidthRight() && styleInfo.hasOwnBorderWidthRight()) {
			setBorderWidthRight(styleInfo.getBorderWidthRight());
		}
		if (!hasOwnBorderWidthTop() && styleInfo.hasOwnBorderWidthTop()) {
			setBorderWidthTop(styleInfo.getBorderWidthTop());
		}
		if (!hasOwnBorderWidthBottom() && styleInfo.hasOwnBorderWidthBottom()) {
			setBorderWidthBottom(styleInfo.getBorderWidthBottom());
		}
		if (!hasOwnPaddingWidthLeft() && styleInfo.hasOwnPaddingWidthLeft()) {
			setPaddingWidthLeft(styleInfo.getPaddingWidthLeft());
		}
		if (!hasOwnPaddingWidthRight() && styleInfo.hasOwnPaddingWidthRight()) {
			setPaddingWidthRight(styleInfo.getPaddingWidthRight());
		}
		if (!hasOwnPaddingWidthTop() && styleInfo.hasOwnPaddingWidthTop()) {
			setPaddingWidthTop(styleInfo.getPaddingWidthTop());
		}
		if (!hasOwnPaddingWidthBottom() && styleInfo.hasOwnPaddingWidthBottom()) {
			setPaddingWidthBottom(styleInfo.getPaddingWidthBottom());
		}
	}

	/**
	 * Narrows this style to what it has in common with styleInfo: a property this style owns is
	 * kept only when styleInfo also owns it with an equal value, otherwise null is written.
	 * Nothing is ever added from styleInfo, so properties this style lacks stay absent. Example:
	 * own font size 10 against 12 gives null; against 10 it stays 10; against unset it gives null.
	 */
	@Override
	public final void unifyForMultiSelection(final TableStyleInfo styleInfo) {
		// Iterates this style's own names, not styleInfo's, because only names present here can
		// need clearing.
		for (final String customPropertyName : getOwnCustomPropertyNames()) {
			if (!styleInfo.hasOwnCustomProperty(customPropertyName)) {
				setCustomProperty(customPropertyName, null);
			} else if (!getCustomProperty(customPropertyName).equals(styleInfo.getCustomProperty(customPropertyName))) {
				setCustomProperty(customPropertyName, null);
			}
		}
		// Each block below reads: if this style owns the property and it is not true that
		// styleInfo owns an equal value, write null; a property this style does not own is left
		// untouched.
		if (hasOwnContentIsMarkup() && !(styleInfo.hasOwnContentIsMarkup() && getContentIsMarkup().equals(styleInfo.getContentIsMarkup()))) {
			setContentIsMarkup(null);
		}
		if (hasOwnFontName() && !(styleInfo.hasOwnFontName() && getFontName().equals(styleInfo.getFontName()))) {
			setFontName(null);
		}
		if (hasOwnFontIsBold() && !(styleInfo.hasOwnFontIsBold() && getFontIsBold().equals(styleInfo.getFontIsBold()))) {
			setFontIsBold(null);
		}
		if (hasOwnFontIsItalic() && !(styleInfo.hasOwnFontIsItalic() && getFontIsItalic().equals(styleInfo.getFontIsItalic()))) {
			setFontIsItalic(null);
		}
		if (hasOwnFontSize() && !(styleInfo.hasOwnFontSize() && getFontSize().equals(styleInfo.getFontSize()))) {
			setFontSize(null);
		}
		// Alignments are compared by reference with == rather than equals, unlike the other
		// properties.
		if (hasOwnHorizontalAlignment() && !(styleInfo.hasOwnHorizontalAlignment() && getHorizontalAlignment() == styleInfo.getHorizontalAlignment())) {
			setHorizontalAlignment(null);
		}
		if (hasOwnVerticalAlignment() && !(styleInfo.hasOwnVerticalAlignment() && getVerticalAlignment() == styleInfo.getVerticalAlignment())) {
			setVerticalAlignment(null);
		}
		if (hasOwnForegroundColor() && !(styleInfo.hasOwnForegroundColor() && getForegroundColor().equals(styleInfo.getForegroundColor()))) {
			setForegroundColor(null);
		}
		if (hasOwnBackgroundColor() && !(styleInfo.hasOwnBackgroundColor() && getBackgroundColor().equals(styleInfo.getBackgroundColor()))) {
			setBackgroundColor(null);
		}
		if (hasOwnBorderColor() && !(styleInfo.hasOwnBorderColor() && getBorderColor().equals(styleInfo.getBorderColor()))) {
			setBorderColor(null);
		}
		if (hasOwnBorderWidthLeft() && !(styleInfo.hasOwnBorderWidthLeft() && getBorderWidthLeft().equals(styleInfo.getBorderWidthLeft()))) {
			setBorderWidthLeft(null);
		}
		if (hasOwnBorderWidthRight() && !(styleInfo.hasOwnBorderWidthRight() && getBorderWidthRight().equals(styleInfo.getBorderWidthRight()))) {
			setBorderWidthRight(null);
		}
		if (hasOwnBorderWidthTop() && !(styleInfo.hasOwnBorderWidthTop() && getBorderWidthTop().equals(styleInfo.getBorderWidthTop()))) {
			setBorderWidthTop(null);
		}
		if (hasOwnBorderWidthBottom() && !(styleInfo.hasOwnBorderWidthBottom() && getBorderWidthBottom().equals(styleInfo.getBorderWidthBottom()))) {
			setBorderWidthBottom(null);
		}
		if (hasOwnPaddingWidthLeft() && !(styleInfo.hasOwnPaddingWidthLeft() && getPaddingWidthLeft().equals(styleInfo.getPaddingWidthLeft()))) {
			setPaddingWidthLeft(null);
		}
		if (hasOwnPaddingWidthRight() && !(styleInfo.hasOwnPaddingWidthRight() && getPaddingWidthRight().equals(styleInfo.getPaddingWidthRight()))) {
			setPaddingWidthRight(null);
		}
		if (hasOwnPaddingWidthTop() && !(styleInfo.hasOwnPaddingWidthTop() && getPaddingWidthTop().equals(styleInfo.getPaddingWidthTop()))) {
			setPaddingWidthTop(null);
		}
		if (hasOwnPaddingWidthBottom()
				&& !(styleInfo.hasOwnPaddingWidthBottom() && getPaddingWidthBottom().equals(styleInfo.getPaddingWidthBottom()))) {
			setPaddingWidthBottom(null);
		}
	}

	/**
	 * Writes onto this style only the difference between previousStyleInfo and newStyle. A
	 * property that is absent from both, or present in both with an equal value, is not touched,
	 * so this style keeps its own value for it even if that value differs from previousStyleInfo.
	 */
	@Override
	public final void applyMultiSelectionEdit(final TableStyleInfo previousStyleInfo, final TableStyleInfo newStyle) {
		// Custom properties new in newStyle, or whose value changed from previousStyleInfo, are
		// written with newStyle's value; unchanged ones are skipped.
		for (final String customPropertyName : newStyle.getOwnCustomPropertyNames()) {
			if (!previousStyleInfo.hasOwnCustomProperty(customPropertyName)) {
				setCustomProperty(customPropertyName, newStyle.getCustomProperty(customPropertyName));
			} else {
				final Object previousValue = previousStyleInfo.getCustomProperty(customPropertyName);
				final Object newValue = newStyle.getCustomProperty(customPropertyName);
				// previousValue must be non-null here, since equals is called on it for every name
				// previousStyleInfo owns.
				if (!previousValue.equals(newValue)) {
					setCustomProperty(customPropertyName, newValue);
				}
			}
		}
		// A second pass is needed for removals, because the first loop only walks names newStyle
		// owns and so never sees names that were dropped; those get null.
		for (final String customPropertyName : previousStyleInfo.getOwnCustomPropertyNames()) {
			if (!newStyle.hasOwnCustomProperty(customPropertyName)) {
				setCustomProperty(customPropertyName, null);
			}
		}
		final boolean newHasContentIsMarkupProperty = newStyle.hasOwnContentIsMarkup();
		// The XOR is true only when the property was added or removed by the edit; a property kept
		// by the edit is written when its value changed. On an add or a change, the new value is
		// written; on a remove, null is written.
		if ((newHasContentIsMarkupProperty ^ previousStyleInfo.hasOwnContentIsMarkup())
				|| (newHasContentIsMarkupProperty && !newStyle.getContentIsMarkup().equals(previousStyleInfo.getContentIsMarkup()))) {
			setContentIsMarkup(newHasContentIsMarkupProperty ? newStyle.getContentIsMarkup() : null);
		}
		// The same add, change and remove logic repeats for every fixed property below, each
		// calling its getter only after the matching has-own test.
		final boolean newHasFontNameProperty = newStyle.hasOwnFontName();
		if ((newHasFontNameProperty ^ previousStyleInfo.hasOwnFontName())
				|| (newHasFontNameProperty && !newStyle.getFontName().equals(previousStyleInfo.getFontName()))) {
			setFontName(newHasFontNameProperty ? newStyle.getFontName() : null);
		}
		final boolean newHasFontIsBoldProperty = newStyle.hasOwnFontIsBold();
		if ((newHasFontIsBoldProperty ^ previousStyleInfo.hasOwnFontIsBold())
				|| (newHasFontIsBoldProperty && !newStyle.getFontIsBold().equals(previousStyleInfo.getFontIsBold()))) {
			setFontIsBold(newHasFontIsBoldProperty ? newStyle.getFontIsBold() : null);
		}
		final boolean newHasFontIsItalicProperty = newStyle.hasOwnFontIsItalic();
		if ((newHasFontIsItalicProperty ^ previousStyleInfo.hasOwnFontIsItalic())
				|| (newHasFontIsItalicProperty && !newStyle.getFontIsItalic().equals(previousStyleInfo.getFontIsItalic()))) {
			setFontIsItalic(newHasFontIsItalicProperty ? newStyle.getFontIsItalic() : null);
		}
		// Example: previous size 10, new size 12 makes the XOR false and the change test true, so
		// 12 is written; previous 10, new unset makes the XOR true and null is written; both unset
		// writes nothing.
		final boolean newHasFontSizeProperty = newStyle.hasOwnFontSize();
		if ((newHasFontSizeProperty ^ previousStyleInfo.hasOwnFontSize())
				|| (newHasFontSizeProperty && !newStyle.getFontSize().equals(previousStyleInfo.getFontSize()))) {
			setFontSize(newHasFontSizeProperty ? newStyle.getFontSize() : null);
		}
		final boolean newHasHorizontalAlignmentProperty = newStyle.hasOwnHorizontalAlignment();
		// Alignment changes are detected by reference inequality with != instead of equals.
		if ((newHasHorizontalAlignmentProperty ^ previousStyleInfo.hasOwnHorizontalAlignment())
				|| (newHasHorizontalAlignmentProperty && newStyle.getHorizontalAlignment() != previousStyleInfo.getHorizontalAlignment())) {
			setHorizontalAlignment(newHasHorizontalAlignmentProperty ? newStyle.getHorizontalAlignment() : null);
		}
		final boolean newHasVerticalAlignmentProperty = newStyle.hasOwnVerticalAlignment();
		if ((newHasVerticalAlignmentProperty ^ previousStyleInfo.hasOwnVerticalAlignment())
				|| (newHasVerticalAlignmentProperty && newStyle.getVerticalAlignment() != previousStyleInfo.getVerticalAlignment())) {
			setVerticalAlignment(newHasVerticalAlignmentProperty ? newStyle.getVerticalAlignment() : null);
		}
		final boolean newHasForegroundColorProperty = newStyle.hasOwnForegroundColor();
		if ((newHasForegroundColorProperty ^ previousStyleInfo.hasOwnForegroundColor())
				|| (newHasForegroundColorProperty && !newStyle.getForegroundColor().equals(previousStyleInfo.getForegroundColor()))) {
			setForegroundColor(newHasForegroundColorProperty ? newStyle.getForegroundColor() : null);
		}
		final boolean newHasBackgroundColorProperty = newStyle.hasOwnBackgroundColor();
		if ((newHasBackgroundColorProperty ^ previousStyleInfo.hasOwnBackgroundColor())
				|| (newHasBackgroundColorProperty && !newStyle.getBackgroundColor().equals(previousStyleInfo.getBackgroundColor()))) {
			setBackgroundColor(newHasBackgroundColorProperty ? newStyle.getBackgroundColor() : null);
		}
		final boolean newHasBorderColorProperty = newStyle.hasOwnBorderColor();
		if ((newHasBorderColorProperty ^ previousStyleInfo.hasOwnBorderColor())
				|| (newHasBorderColorProperty && !newStyle.getBorderColor().equals(previousStyleInfo.getBorderColor()))) {
			setBorderColor(newHasBorderColorProperty ? newStyle.getBorderColor() : null);
		}
		final boolean newHasBorderWidthLeftProperty = newStyle.hasOwnBorderWidthLeft();
		if ((newHasBorderWidthLeftProperty ^ previousStyleInfo.hasOwnBorderWidthLeft())
				|| (newHasBorderWidthLeftProperty && !newStyle.getBorderWidthLeft().equals(previousStyleInfo.getBorderWidthLeft()))) {
			setBorderWidthLeft(newHasBorderWidthLeftProperty ? newStyle.getBorderWidthLeft() : null);
		}
		final boolean newHasBorderWidthRightProperty = newStyle.hasOwnBorderWidthRight();
		if ((newHasBorderWidthRightProperty ^ previousStyleInfo.hasOwnBorderWidthRight())
				|| (newHasBorderWidthRightProperty && !newStyle.getBorderWidthRight().equals(previousStyleInfo.getBorderWidthRight()))) {
			setBorderWidthRight(newHasBorderWidthRightProperty ? newStyle.getBorderWidthRight() : null);
		}
		final boolean newHasBorderWidthTopProperty = newStyle.hasOwnBorderWidthTop();
		if ((newHasBorderWidthTopProperty ^ previousStyleInfo.hasOwnBorderWidthTop())
				|| (newHasBorderWidthTopProperty && !newStyle.getBorderWidthTop().equals(previousStyleInfo.getBorderWidthTop()))) {
			setBorderWidthTop(newHasBorderWidthTopProperty ? newStyle.getBorderWidthTop() : null);
		}
		final boolean newHasBorderWidthBottomProperty = newStyle.hasOwnBorderWidthBottom();
		if ((newHasBorderWidthBottomProperty ^ previousStyleInfo.hasOwnBorderWidthBottom())
				|| (newHasBorderWidthBottomProperty && !newStyle.getBorderWidthBottom().equals(previousStyleInfo.getBorderWidthBottom()))) {
			setBorderWidthBottom(newHasBorderWidthBottomProperty ? newStyle.getBorderWidthBottom() : null);
		}
		final boolean newHasPaddingWidthLeftProperty = newStyle.hasOwnPaddingWidthLeft();
		if ((newHasPaddingWidthLeftProperty ^ previousStyleInfo.hasOwnPaddingWidthLeft())
				|| (newHasPaddingWidthLeftProperty && !newStyle.getPaddingWidthLeft().equals(previousStyleInfo.getPaddingWidthLeft()))) {
			setPaddingWidthLeft(newHasPaddingWidthLeftProperty ? newStyle.getPaddingWidthLeft() : null);
		}
		final boolean newHasPaddingWidthRightProperty = newStyle.hasOwnPaddingWidthRight();
		if ((newHasPaddingWidthRightProperty ^ previousStyleInfo.hasOwnPaddingWidthRight())
				|| (newHasPaddingWidthRightProperty && !newStyle.getPaddingWidthRight().equals(previousStyleInfo.getPaddingWidthRight()))) {
			setPaddingWidthRight(newHasPaddingWidthRightProperty ? newStyle.getPaddingWidthRight() : null);
		}
		final boolean newHasPaddingWidthTopProperty = newStyle.hasOwnPaddingWidthTop();
		if ((newHasPaddingWidthTopProperty ^ previousStyleInfo.hasOwnPaddingWidthTop())
				|| (newHasPaddingWidthTopProperty && !newStyle.getPaddingWidthTop().equals(previousStyleInfo.getPaddingWidthTop()))) {
			setPaddingWidthTop(newHasPaddingWidthTopProperty ? newStyle.getPaddingWidthTop() : null);
		}
		final boolean newHasPaddingWidthBottomProperty = newStyle.hasOwnPaddingWidthBottom();
		// The second operand calls getPaddingWidthBottom on newStyle only when it owns the
		// property, and then equals on that value, which must therefore be non-null.
		if ((newHasPaddingWidthBottomProperty ^ previousStyleInfo.hasOwnPaddingWidthBottom())
				|| (newHasPaddingWidthBottomProperty && !newStyle.getPaddingWidthBottom().equals(previousStyleInfo.getPaddingWidthBottom()))) {
			setPaddingWidthBottom(newHasPaddingWidthBottomProperty ? newStyle.getPaddingWidthBottom() : null);
		}
	}

	// Default Object

	@Override
	public final boolean equals(final Object o) {
		// Identity short-cut: an object always equals itself, whatever isEqual would return.
		if (o == this) {
			return true;
		}
		// Requires the exact same runtime class, so instances of two different subclasses are
		// never equal, even with identical properties.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return isEqual(o);
	}

	/**
	 * <code>pObject</code> is of the same class and is not <code>null</code>.
	 */
	protected boolean isEqual(final Object pObject) {
		// Default for subclasses that add no compared state: any two instances of the same class
		// are equal. A subclass that overrides this must override computeHashCode consistently so
		// equal objects still hash alike.
		return true;
	}

	@Override
	public final int hashCode() {
		// Mixes the runtime class's hash with the subclass hook through HashTool.combine, so
		// instances that are equal here, being of the same class, get the same class component.
		return HashTool.combine(getClass().hashCode(), computeHashCode());
	}

	protected int computeHashCode() {
		// A constant, matching the default isEqual that treats all instances of one class as
		// equal; returning anything that varies per instance would break the equals and hashCode
		// contract for that default.
		return 17;
	}

}
