package net.brirodor.modules.tabulardata;

/**
 * Cell style properties (i.e. non-content attributes) are arranged in a hierarchy of levels (from bottom to top):
 * cell (contents), row, column, sheet, document (including spreadsheets), application, default. Each level of the
 * hierarchy defines cell style properties of its elements, and optionally falls back to the level above for
 * properties that have not been explicitly set. Eventually the default level provides defaults for all defined
 * properties.
 */
public enum TableStyleLevel
{
  /**
   * The constants run from the top of the hierarchy down to the bottom, the reverse of the order
   * in the comment above.
   */
  DEFAULT, APPLICATION, DOCUMENT, SHEET, COLUMN, ROW, CELL;

  private static final long serialVersionUID = 8628221444221082184L;
}
