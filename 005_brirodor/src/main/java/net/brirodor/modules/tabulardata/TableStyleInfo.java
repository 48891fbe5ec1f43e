package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;
import java.util.Set;

/**
 * Style properties of an individual or aggregated cell. Possible values are
 * <ul>
 * <li>can be set on all levels (application, document, sheet, column, row, cell),</li>
 * <li>do not have "hard" defaults unless specified.</li>
 * </ul>
 */
public interface TableStyleInfo extends Serializable
{
  /**
   * Verifies if the instance is the global static instance used to represent all defaults. All methods of this
   * instance only return own attributes, but none of its parents'.
   *
   * @return true if the instance is the DEFAULT instance.
   */
  boolean hasDefaults();

  /**
   * Verifies if the instance is equal to the global static instance used to represent reset style. All methods of
   * this instance only return own attributes, but none of its parents'. Native implementations should check for
   * individual properties.
   *
   * @return true if the instance is equal to the RESET instance.
   */
  boolean isReset();

  /**
   * Gets the names of the custom properties in this, but not in parents instance.
   *
   * @return the names of the custom properties.
   */
  Set<String> getOwnCustomPropertyNames();

  /**
   * Verifies if the object has its own value for a custom property.
   *
   * @param pPropertyName
   *          the name of the property.
   * @return true if the object has the own property value.
   */
  boolean hasOwnCustomProperty(String pPropertyName);

  /**
   * Gets the value of a custom property.
   *
   * @param pPropertyName
   *          the name of the property.
   * @return the value of the property, null if not set.
   */
  Object getCustomProperty(String pPropertyName);

  /**
   * Verifies if the object has its own value for property "content is mark-up".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnContentIsMarkup();

  /**
   * Gets the value of property "content is mark-up".
   *
   * @return the value of the property, or null if not set.
   */
  Boolean getContentIsMarkup();

  /**
   * Verifies if the object has its own value for property "font name".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnFontName();

  /**
   * Gets the value of property "font name".
   *
   * @return the value of the property, or null if not set.
   */
  String getFontName();

  /**
   * Verifies if the object has its own value for property "font is bold".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnFontIsBold();

  /**
   * Gets the value of property "font is bold".
   *
   * @return the value of the property, or null if not set.
   */
  Boolean getFontIsBold();

  /**
   * Verifies if the object has its own value for property "font is italic".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnFontIsItalic();

  /**
   * Gets the value of property "font is italic".
   *
   * @return the value of the property, or null if not set.
   */
  Boolean getFontIsItalic();

  /**
   * Verifies if the object has its own value for property "font size".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnFontSize();

  /**
   * Gets the value of property "font size".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getFontSize();

  /**
   * Verifies if the combination of font style properties of this, but not of parents instance is sufficient to
   * create a font instantly.
   *
   * @return true if a font can be created.
   */
  boolean canCreateFont();

  /**
   * Creates a new font based on the font style properties of this, but not those of the parents instance.
   *
   * @return a new font, or null if this instance doesn't contain sufficiently complete information.
   */
  Font createFont();

  /**
   * Verifies if the object has its own value for property "horizontal alignment".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnHorizontalAlignment();

  /**
   * Gets the value of property "horizontal alignment".
   *
   * @return the value of the property, or null if not set.
   */
  HorizontalAlignment getHorizontalAlignment();

  /**
   * Verifies if the object has its own value for property "vertical alignment".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnVerticalAlignment();

  /**
   * Gets the value of property "vertical alignment".
   *
   * @return the value of the property, or null if not set.
   */
  VerticalAlignment getVerticalAlignment();

  /**
   * Verifies if the object has its own value for property "foreground color".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnForegroundColor();

  /**
   * Gets the value of property "foreground color".
   *
   * @return the value of the property, or null if not set.
   */
  Color getForegroundColor();

  /**
   * Verifies if the object has its own value for property "background color".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBackgroundColor();

  /**
   * Gets the value of property "background color".
   *
   * @return the value of the property, or null if not set.
   */
  Color getBackgroundColor();

  /**
   * Verifies if the object has its own value for property "border color".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBorderColor();

  /**
   * Gets the value of property "border color".
   *
   * @return the value of the property, or null if not set.
   */
  Color getBorderColor();

  /**
   * Gets the complete border frame for this cell style.
   *
   * @return the border frame.
   */
  TableCellFrame getBorderFrame();

  /**
   * Verifies if the object has its own value for property "border width left".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBorderWidthLeft();

  /**
   * Gets the value of property "border width left".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getBorderWidthLeft();

  /**
   * Verifies if the object has its own value for property "border width right".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBorderWidthRight();

  /**
   * Gets the value of property "border width right".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getBorderWidthRight();

  /**
   * Verifies if the object has its own value for property "border width top".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBorderWidthTop();

  /**
   * Gets the value of property "border width top".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getBorderWidthTop();

  /**
   * Verifies if the object has its own value for property "border width bottom".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnBorderWidthBottom();

  /**
   * Gets the value of property "border width bottom".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getBorderWidthBottom();

  /**
   * Verifies if the object has its own value for property "padding width left".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnPaddingWidthLeft();

  /**
   * Gets the value of property "padding width left".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getPaddingWidthLeft();

  /**
   * Verifies if the object has its own value for property "padding width right".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnPaddingWidthRight();

  /**
   * Gets the value of property "padding width right".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getPaddingWidthRight();

  /**
   * Verifies if the object has its own value for property "padding width top".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnPaddingWidthTop();

  /**
   * Gets the value of property "padding width top".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getPaddingWidthTop();

  /**
   * Verifies if the object has its own value for property "padding width bottom".
   *
   * @return true if the object has the own property value.
   */
  boolean hasOwnPaddingWidthBottom();

  /**
   * Gets the value of property "padding width bottom".
   *
   * @return the value of the property, or null if not set.
   */
  Integer getPaddingWidthBottom();
}
