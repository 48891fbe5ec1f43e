package net.brirodor.modules.tabulardata;

/**
 * Interface for a single row of a {@link TableSheet}.
 *
 */
public interface TableRow extends TableElement {

	/**
	 * Returns the height of this row.
	 *
	 * @return the height.
	 */
	int getHeight();

	/**
	 * Sets the height of this row.
	 *
	 * @param pnHeight the height. Must be a value greater or equal to {@link TableRowImpl#MINIMUM_HEIGHT} and less
	 *            or equal to {@link TableRowImpl#MAXIMUM_HEIGHT}.
	 */
	void setHeight(int pnHeight);

	/**
	 * Copies style and height from the given row.
	 */
	void adaptTo(TableRow pRow);
}
