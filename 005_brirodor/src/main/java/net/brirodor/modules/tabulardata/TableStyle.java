package net.brirodor.modules.tabulardata;

import java.awt.Color;

/**
 * A table style that can be mutated.
 */
public interface TableStyle extends TableStyleInfo
{
    /**
     * Reset all style attributes to unset (null).
     */
    void reset();

    /**
     * Place a new custom property key/value. An existing pair will be reset.
     * 
     * @param key the new or existing key
     * @param newValue the new value of an existing new property -- a null value
     *            removes the property
     */
    void setCustomProperty(String key, Object newValue);

    /**
     * Set the new content type.
     * 
     * @param contentIsMarkup the new content type
     */
    void setContentIsMarkup(Boolean contentIsMarkup);

    /**
     * Sets the font name.
     * 
     * @param fontName the name of the font
     */
    void setFontName(String fontName);

    /**
     * Set the font bold flag
     * 
     * @param fontIsBold the flag indicating if the font is bold or not
     */
    void setFontIsBold(Boolean fontIsBold);

    /**
     * Set the font italic flag
     * 
     * @param fontIsItalic the flag indicating if the font is italic or not
     */
    void setFontIsItalic(Boolean fontIsItalic);

    /**
     * Set the new font size
     * 
     * @param fontSize the new desired font size; a <code>null</code> value means
     *            resetting to default
     */
    void setFontSize(Integer fontSize);

    /**
     * Sets the desired horizontal alignment for the displayed contents.
     * 
     * @param hAlign the new horizontal alignment
     */
    void setHorizontalAlignment(HorizontalAlignment hAlign);

    /**
     * Sets the desired vertical alignment for the displayed contents.
     * 
     * @param vAlign the new vertical alignment
     */
    void setVerticalAlignment(VerticalAlignment vAlign);

    /**
     * Sets the desired foreground color (text)
     * 
     * @param color the color to use
     */
    void setForegroundColor(Color color);

    /**
     * Sets the desired background color (fill)
     * 
     * @param color the color to use
     */
    void setBackgroundColor(Color color);

    /**
     * Sets the desired border color
     * 
     * @param color the color to use
     */
    void setBorderColor(Color color);

    /**
     * Sets the desired left border width (if 0, then left border is turned off)
     * 
     * @param width the width to use or a value <= 0 if none is to be used
     */
    void setBorderWidthLeft(Integer width);

    /**
     * Sets the desired right border width (if 0, then right border is turned
     * off)
     * 
     * @param width the width to use or a value <= 0 if none is to be used
     */
    void setBorderWidthRight(Integer width);

    /**
     * Sets the desired top border width (if 0, then top border is turned off)
     * 
     * @param width the width to use or a value <= 0 if none is to be used
     */
    void setBorderWidthTop(Integer width);

    /**
     * Sets the desired bottom border width (if 0, then bottom border is turned
     * off)
     * 
     * @param width the width to use or a value <= 0 if none is to be used
     */
    void setBorderWidthBottom(Integer width);

    /**
     * Sets the desired left padding width
     * 
     * @param width the width to use or <code>null</code> if the default is to
     *            be used
     */
    void setPaddingWidthLeft(Integer width);

    /**
     * Sets the desired right padding width
     * 
     * @param width the width to use or <code>null</code> if the default is to
     *            be used
     */
    void setPaddingWidthRight(Integer width);

    /**
     * Sets the desired top padding width
     * 
     * @param width the width to use or <code>null</code> if the default is to
     *            be used
     */
    void setPaddingWidthTop(Integer width);

    /**
     * Sets the desired bottom padding width
     * 
     * @param width the width to use or <code>null</code> if the default is to
     *            be used
     */
    void setPaddingWidthBottom(Integer width);

    /**
     * Set this object's style to match the style of the provided style argument.
     * 
     * @param fromStyleInfo the style info
     */
    void adaptTo(TableStyleInfo fromStyleInfo);

    /**
     * Set this object's properties to the properties found in the provided
     * styleInfo that have a explicit (non-null) values.
     * 
     * @param fromStyleInfo the style info
     */
    void inheritFrom(TableStyleInfo fromStyleInfo);

    /**
     * For multi-selections, style properties that vary within the selections are
     * nulled. The this object is a master style (multiStyle passed in) on which
     * all non-consistent properties have been zero'd (property == null), and
     * the toStyleInfo object is a candidate for the master style. If, after
     * checking past consistent values, there is non-consistent data, this
     * object is modified accordingly, thus simplifying the checking for
     * subsequence candidate style objects.
     * 
     * @param toStyleInfo the object to whose style properties are being
     *            matched
     */
    void unifyForMultiSelection(TableStyleInfo toStyleInfo);

    /**
     * This method does opposite of the unifyForMultiSelection method. It takes
     * a multiStyleInfo style object and a bulkStyle object upon which the
     * properties are to be applied. Any non-null properties in the multi object
     * will override the corresponding property in the bulkStyle object. If the
     * multi property is null, the corresponding property in the bulkStyle
     * object are left unchanged.
     * 
     * @param multiStyleInfo the multi style Info
     * @param bulkStyleInfo the object to whose style properties are to be
     *            modified
     */
    void applyMultiSelectionEdit(TableStyleInfo multiStyleInfo,
            TableStyleInfo bulkStyleInfo);

}
