/*
 * Renders table cells whose values are TableCell objects, using each cell's style for alignment,
 * font, colors, border lines with padding, and text. Text is turned into HTML when it is markup or
 * contains line breaks. The base renderer prepares the label first and the style then overrides
 * its settings; any other value type keeps the base rendering. Subclasses can override cellToText
 * to change the shown text.
 */
package net.brirodor.modules.tabulardata.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.util.xml.XmlTool;

public class TableStyleCellRenderer<T> extends DefaultTableCellRenderer {

    private static final long serialVersionUID = -4320612828340574955L;

    public TableStyleCellRenderer() {
    }

    @Override
    public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pbIsSelected, boolean pbHasFocus, int pRow, int pColumn) {
        // The base call returns this renderer with the table's colors and focus border already
        // set, so properties not overridden below come from it on each call.
        final Component lBase = super.getTableCellRendererComponent(pTable, pValue, pbIsSelected, pbHasFocus, pRow, pColumn);

        final TableCell<T> lCell = toTableCell(pValue);
        if (lCell != null) {
            final TableStyleInfo lStyle = lCell.getStyle();

            // Style alignments map onto the label's SwingConstants; vertical MIDDLE becomes
            // CENTER, and any value without a case throws.
            switch (lStyle.getHorizontalAlignment()) {
            case LEFT:
                setHorizontalAlignment(LEFT);
                break;
            case CENTER:
                setHorizontalAlignment(CENTER);
                break;
            case RIGHT:
                setHorizontalAlignment(RIGHT);
                break;
            default:
                throw new IllegalStateException("alignment: " + lStyle.getHorizontalAlignment());
            }

            switch (lStyle.getVerticalAlignment()) {
            case TOP:
                setVerticalAlignment(TOP);
                break;
            case MIDDLE:
                setVerticalAlignment(CENTER);
                break;
            case BOTTOM:
                setVerticalAlignment(BOTTOM);
                break;
            default:
                throw new IllegalStateException("alignment: " + lStyle.getVerticalAlignment());
            }

            setFont(lStyle.createFont());

            // Selected cells use the table's selection colors in place of the style's colors so
            // the selection stays visible.
            if (pbIsSelected) {
                setBackground(pTable.getSelectionBackground());
                setForeground(pTable.getSelectionForeground());
            } else {
                setBackground(lStyle.getBackgroundColor());
                setForeground(lStyle.getForegroundColor());
            }

            final int lBorderWidthLeft = lStyle.getBorderWidthLeft();
            final int lBorderWidthRight = lStyle.getBorderWidthRight();
            final int lBorderWidthTop = lStyle.getBorderWidthTop();
            final int lBorderWidthBottom = lStyle.getBorderWidthBottom();

            final int lPaddingWidthLeft = lStyle.getPaddingWidthLeft();
            final int lPaddingWidthRight = lStyle.getPaddingWidthRight();
            final int lPaddingWidthTop = lStyle.getPaddingWidthTop();
            final int lPaddingWidthBottom = lStyle.getPaddingWidthBottom();

            // A side counts only with a positive width; with all border widths at zero or below,
            // no line border is set.
            final boolean lbHasBorder = lBorderWidthLeft > 0 || lBorderWidthRight > 0 || lBorderWidthTop > 0 || lBorderWidthBottom > 0;
            final boolean lbHasPadding = lPaddingWidthLeft > 0 || lPaddingWidthRight > 0 || lPaddingWidthTop > 0 || lPaddingWidthBottom > 0;

            // Insets add padding and border per side, so top padding 2 and top border 1 give a top
            // inset of 3, and the text starts inside both.
            if (lbHasBorder) {
                final Color lBorderColor = lStyle.getBorderColor();
                final Insets lInsets = new Insets(
                        lPaddingWidthTop + lBorderWidthTop,
                        lPaddingWidthLeft + lBorderWidthLeft,
                        lPaddingWidthBottom + lBorderWidthBottom,
                        lPaddingWidthRight + lBorderWidthRight);
                setBorder(new Border() {
                    @Override
                    public final Insets getBorderInsets(Component pComponent) {
                        return lInsets;
                    }

                    @Override
                    public final boolean isBorderOpaque() {
                        return false;
                    }

                    // Each side is a filled strip along its edge: in a cell 100 wide with a right
                    // border of 2, the strip covers x+98 and x+99. Top and bottom strips span the
                    // full width and overlap the side strips at the corners.
                    @Override
                    public final void paintBorder(Component pComponent, Graphics pGfx, int x, int y, int width, int height) {
                        // paint border lines
                        pGfx.setColor(lBorderColor);
                        final int lWidth = width;
                        final int lHeight = height;

                        if (lBorderWidthLeft > 0) {
                            pGfx.fillRect(x, y, lBorderWidthLeft, lHeight);
                        }
                        if (lBorderWidthRight > 0) {
                            pGfx.fillRect(x + lWidth - lBorderWidthRight, y, lBorderWidthRight, lHeight);
                        }
                        if (lBorderWidthTop > 0) {
                            pGfx.fillRect(x, y, lWidth, lBorderWidthTop);
                        }
                        if (lBorderWidthBottom > 0) {
                            pGfx.fillRect(x, y + lHeight - lBorderWidthBottom, lWidth, lBorderWidthBottom);
                        }
                    }
                });
            } else if (lbHasPadding) {
                // Padding alone uses an empty border; with neither border nor padding, the border
                // set by the base renderer stays.
                setBorder(new EmptyBorder(lPaddingWidthTop, lPaddingWidthLeft, lPaddingWidthBottom, lPaddingWidthRight));
            }

            final String lText = cellToText(lCell);
            final boolean lbIsMarkup = lStyle.getContentIsMarkup();
            // A newline forces HTML because a plain label shows its text on one line.
            final boolean lbNeedsBreak = lText.indexOf('\n') >= 0;
            if (lbIsMarkup || lbNeedsBreak) {
                // Swing labels render text that starts with <html> as HTML; for example, markup
                // "<b>x</b>" becomes "<html><body><b>x</b></body></html>".
                final StringBuilder lMarkupString = new StringBuilder("<html><body>");
                // Markup content goes in as it is. Plain text is escaped first, so its characters
                // are not read as tags, and spaces become &nbsp; so runs of spaces are kept.
                if (lbIsMarkup) {
                    // if markup, add unchanged:
                    lMarkupString.append(lText);
                } else {
                    // else, encode newlines and spaces:
                    lMarkupString.append(XmlTool.encode(lText)
                            .replaceAll("\\n", "<br>")
                            .replaceAll(" ", "&nbsp;"));
                }
                lMarkupString.append("</body></html>");
                setValue(lMarkupString.toString());
            } else {
                setValue(lText);
            }
        }

        return lBase;
    }

    /**
     * Returns the cell's toString(); subclasses can override it to show a formatted value.
     */
    protected String cellToText(TableCell<T> pCell) {
        return pCell.toString();
    }

    /**
     * Returns null for anything that is not a TableCell, including null, which leaves the base
     * rendering in place; the cast is unchecked, so T is not verified.
     */
    @SuppressWarnings("unchecked")
    private TableCell<T> toTableCell(Object pValue) {
        if (pValue instanceof TableCell) {
            return (TableCell<T>)pValue;
        }
        return null;
    }
}
