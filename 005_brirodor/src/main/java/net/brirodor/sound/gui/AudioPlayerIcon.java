package net.brirodor.sound.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EnumHelper;

/**
 * A square icon painting an audio player symbol of the given type.
 */
public final class AudioPlayerIcon implements Icon
{

    private static final long serialVersionUID = 1L;

    /** my type */
    private final AudioPlayerIconType type;

    /** my size */
    private final int size;

    /*************************************************************************
     * <b>PURPOSE:</b> creates a new icon of the given type and size.<br>
     * <p>
     * 
     * @param pType the type
     * @param pnSize the size in pixels
     */
    public AudioPlayerIcon(AudioPlayerIconType pType, int pnSize)
    {

        type = ArgumentTool.nonNullArgument(pType, "pType");
        // The size must be at least 1; the shapes below use integer division, so small sizes lose
        // pixels in the thirds and halves.
        size = ArgumentTool.positiveValue(pnSize, "pnSize");
    }

    /*************************************************************************
     * <b>PURPOSE:</b> returns the text for this icon.<br>
     * <p>
     * 
     * @return the text
     */
    public final String getText()
    {

        return (EnumHelper.formatGui(type));
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Returns the height of the icon. This icons height is equal to its size parameter.<br>
     * <p>
     * 
     * @return the size
     * @see javax.swing.Icon#getIconHeight()
     */
    @Override
    public final int getIconHeight()
    {

        return (size);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> Returns the width of the icon. This icons width is equal to its size parameter.<br>
     * <p>
     * 
     * @return the size
     * @see javax.swing.Icon#getIconWidth()
     */
    @Override
    public final int getIconWidth()
    {

        return (size);
    }

    /*************************************************************************
     * <b>PURPOSE:</b> {@inheritDoc}.<br>
     * <p>
     * 
     * @param c the component to take the colors from
     * @param g the graphics to paint on
     * @param x the left position
     * @param y the top position
     * @see javax.swing.Icon#paintIcon(java.awt.Component, java.awt.Graphics, int, int)
     */
    @Override
    public final void paintIcon(Component c, Graphics g, int x, int y)
    {

        // for allowing the repaint to mark disabled items as well, the icon
        // color is not the foreground but a convolution of the foreground and
        // the background
        Color oFG = c.getForeground();

        // A disabled component gets the midpoint between its foreground and background so the icon
        // looks greyed out.
        if (c.isEnabled())
        {
            // nice and shiny
            g.setColor(oFG);
        }
        else
        {
            // disabled: blend foreground with background
            g.setColor(ColorTool.intermediate(oFG, c.getBackground(), 0.5F));
        }

        switch (type)
        {
            case PLAY:
                g.fillPolygon(new int[] {x, x, x + size}, new int[] {y, y + size, y + size / 2}, 3);
                break;

            case PAUSE:
                g.fillRect(x, y, size / 3, size);
                // Example: size 9 gives bars at 0..3 and 6..9 with a 3-pixel gap; sizes not
                // divisible by 3 shift the right bar.
                g.fillRect(x + 2 * size / 3, y, size / 3, size);
                break;

            case STOP:
                g.fillRect(x, y, size, size);
                break;

            case FAST_BACKWARD:
                // Two triangles side by side, each half the width, pointing left with apexes at
                // the left edge and at the middle.
                g.fillPolygon(new int[] {x, x + size / 2, x + size / 2}, new int[] {y + size / 2, y + size, y}, 3);
                g.fillPolygon(new int[] {x + size / 2, x + size, x + size}, new int[] {y + size / 2, y + size, y}, 3);
                break;

            case FAST_FORWARD:
                g.fillPolygon(new int[] {x, x, x + size / 2}, new int[] {y, y + size, y + size / 2}, 3);
                g.fillPolygon(new int[] {x + size / 2, x + size / 2, x + size}, new int[] {y, y + size, y + size / 2}, 3);
                break;

            case PREVIOUS:
                g.fillRect(x, y, size / 3, size);
                g.fillPolygon(new int[] {x + size / 3, x + size, x + size}, new int[] {y + size / 2, y + size, y}, 3);
                break;

            case NEXT:
                g.fillPolygon(new int[] {x, x, x + 2 * size / 3}, new int[] {y, y + size, y + size / 2}, 3);
                g.fillRect(x + 2 * size / 3, y, size / 3, size);
                break;

            case RECORD:
                g.fillOval(x, y, size, size);
                break;

            case REPEAT:
                g.fillOval(x, y, size, size);
                // Punches a hole and a left-side notch in background color; the current color is
                // not restored afterwards.
                g.setColor(c.getBackground());
                g.fillOval(x + size / 3, y + size / 3, size / 3, size / 3);
                g.fillRect(x, y + size / 3, size / 2, size / 3);
                break;

            case INFO:
            {
                g.drawOval(x, y, size, size);

                int iAscent;
                int iWidthOfI;

                // The font is two points smaller than the icon so the letter fits inside the
                // circle.
                Font oFont = Font.decode("Monospaced-PLAIN-" + (size - 2));

                g.setFont(oFont);
                iWidthOfI = g.getFontMetrics().charWidth('i');
                iAscent = g.getFontMetrics().getAscent();

                // Centres the 'i' horizontally from its char width and vertically from the ascent,
                // with +1 rounding in both divisions.
                g.drawString("i", x + (size - iWidthOfI + 1) / 2, y + iAscent - (size - iAscent + 1) / 2);
            }
            break;

            default:
                // Reached only if a constant is added to AudioPlayerIconType without a matching
                // case here.
                throw new IllegalStateException("unsupported case: " + type);
        }
    }

}
