package net.brirodor.modules.tabulardata;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.HashTool;

/**
 * Default implementation of the {@link TableRow} interface.
 *
 */
public class TableRowImpl extends TableElementBase implements TableRow {

	/**
	 * Default initial height of a table row.
	 */
	public static final int DEFAULT_HEIGHT = 16;

	/**
	 * Minimum height to which a table row can be resized.
	 */
	public static final int MINIMUM_HEIGHT = 10;

	/**
	 * Maximum height to which a table row can be resized.
	 */
	public static final int MAXIMUM_HEIGHT = 2000;

	private static final long serialVersionUID = 3788422476180514777L;

	private int mnHeight = DEFAULT_HEIGHT;

	/**
	 * Creates a new table row with a default height.
	 */
	public TableRowImpl() {
	}

	/**
	 * Creates a new table row with a default height and the specified style.
	 * 
	 * @param pStyle the table row style, or {@code null} to use the default style.
	 */
	public TableRowImpl(TableStyleInfo pStyle) {
		super(pStyle);
	}

	/**
	 * Creates a new table row with a default height and the specified style.
	 * 
	 * @param pStyle the table row style, or {@code null} to use the default style.
	 */
	public TableRowImpl(TableStyle pStyle) {
		super(pStyle);
	}

	@Override
	public final int getHeight() {
		return mnHeight;
	}

	@Override
	public final void setHeight(int pnHeight) {
		mnHeight = validHeight(pnHeight);
	}

	/**
	 * Returns the height if it lies within MINIMUM_HEIGHT and MAXIMUM_HEIGHT, 10 to 2000
	 * inclusive; other values are rejected by the range check.
	 */
	public static int validHeight(int pnHeight) {
		return ArgumentTool.valueInRange(pnHeight, MINIMUM_HEIGHT, MAXIMUM_HEIGHT, "pnHeight");
	}

	@Override
	public void reset() {
		super.reset();
		// Restores the default height of 16 together with the style.
		mnHeight = DEFAULT_HEIGHT;
	}

	@Override
	public void adaptTo(TableElement pElement) {
		// Throws ClassCastException if the element is not a TableRow.
		adaptTo((TableRow) pElement);
	}

	@Override
	public void adaptTo(TableRow pRow) {
		super.adaptTo(pRow);
		// The height is copied directly without passing through validHeight.
		mnHeight = pRow.getHeight();
	}

	@Override
	protected boolean isEqual(Object pObject) {
		TableRowImpl that = (TableRowImpl) pObject;

		// Rows are equal only when style and height both match; computeHashCode uses the same
		// fields.
		return super.isEqual(pObject)
				&& this.mnHeight == that.mnHeight;
	}

	@Override
	protected int computeHashCode() {
		return HashTool.combine(super.computeHashCode(),
				mnHeight);
	}
}
