/*
 * Holds one set of table cell style properties, in which each nullable field means "not set on
 * this instance" and each hasOwn method simply tests that field for null. Setters store values
 * directly, except that font size and the border and padding widths go through clamp and the font
 * name goes through an ArgumentTool check. Custom properties live in a lazily created map that is
 * dropped again once it is empty. Two shared instances exist: DEFAULT, filled with every default
 * value, and RESET, with nothing set. Equality, hashing and toString all cover the same fields,
 * together with the state compared by the superclass.
 */
package net.brirodor.modules.tabulardata;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ColorTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * Final, so the field-by-field isEqual and computeHashCode below cover every property this type
 * can hold.
 */
public final class TableStyleImpl extends TableStyleBase
{
  public static final boolean DEFAULT_CONTENT_MARKUP = false;

  public static final String DEFAULT_FONT_NAME = "Sans";
  public static final boolean DEFAULT_FONT_BOLD = false;
  public static final boolean DEFAULT_FONT_ITALIC = false;
  public static final int DEFAULT_FONT_SIZE = 12;
  /**
   * Bounds for setFontSize. Null bypasses the range check and unsets the size.
   */
  public static final int MINIMUM_FONT_SIZE = 3;
  public static final int MAXIMUM_FONT_SIZE = 100;

  public static final HorizontalAlignment DEFAULT_HORIZONTAL_ALIGNMENT = HorizontalAlignment.LEFT;
  public static final VerticalAlignment DEFAULT_VERTICAL_ALIGNMENT = VerticalAlignment.MIDDLE;

  public static final Color DEFAULT_FOREGROUND_COLOR = Color.BLACK;
  public static final Color DEFAULT_BACKGROUND_COLOR = Color.WHITE;

  public static final Color DEFAULT_BORDER_COLOR = Color.BLACK;
  /**
   * Borders default to width 0, which is also the lowest width allowed.
   */
  public static final int DEFAULT_BORDER_WIDTH = 0;
  public static final int MINIMUM_BORDER_WIDTH = 0;
  public static final int MAXIMUM_BORDER_WIDTH = 100;

  public static final int DEFAULT_PADDING_WIDTH = 0;
  public static final int MINIMUM_PADDING_WIDTH = 0;
  public static final int MAXIMUM_PADDING_WIDTH = 100;

  /**
   * The only instance for which hasDefaults returns true. An instance built later with new
   * TableStyleImpl(true) is equal by value but is a different object.
   */
  public static final TableStyleInfo DEFAULT = new TableStyleImpl(true);

  /**
   * Holds no own properties. isReset compares against it by value, so every instance whose fields
   * are all null, and whose superclass state matches, counts as reset.
   */
  public static final TableStyleInfo RESET = new TableStyleImpl(false);

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasDefaults()
  {
    // Compares identity, not value, unlike isReset.
    return this == DEFAULT;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean isReset()
  {
    // Goes through the same isEqual used for equality, which casts RESET to TableStyleImpl. This
    // works because RESET is built as one.
    return isEqual(RESET);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void reset()
  {
    // Clears only the fields declared in this class. Afterwards every getter returns null and
    // every hasOwn method returns false.
    mCustomProperties = null;

    mContentMarkup = null;

    mFontName = null;
    mFontBold = null;
    mFontItalic = null;
    mFontSize = null;

    mHorizontalAlignment = null;
    mVerticalAlignment = null;

    mForegroundColor = null;
    mBackgroundColor = null;

    mBorderColor = null;
    mBorderWidthLeft = null;
    mBorderWidthRight = null;
    mBorderWidthTop = null;
    mBorderWidthBottom = null;

    mPaddingWidthLeft = null;
    mPaddingWidthRight = null;
    mPaddingWidthTop = null;
    mPaddingWidthBottom = null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Set<String> getOwnCustomPropertyNames()
  {
    // When properties exist, this returns the map's own key view rather than a copy. When the map
    // is null, it returns an immutable empty set.
    return mCustomProperties != null ? mCustomProperties.keySet() : Collections.<String> emptySet();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnCustomProperty(String pPropertyName)
  {
    // A null map stands for "no custom properties", so this and getCustomProperty never need a map
    // to exist.
    return (mCustomProperties != null && mCustomProperties.containsKey(pPropertyName));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Object getCustomProperty(String pPropertyName)
  {
    if (mCustomProperties != null) {
      return mCustomProperties.get(pPropertyName);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setCustomProperty(String pPropertyName, Object pValue)
  {
    // The key stored below is the value returned by the check, not the raw argument.
    pPropertyName = ArgumentTool.nonEmptyWhenTrimmed(pPropertyName, "pPropertyName");

    // A non-null value adds or replaces an entry, while null removes one. For example, setting "a"
    // to 1 creates a one-entry map, and then setting "a" to null removes the entry and drops the
    // map.
    if (pValue != null) {
      if (mCustomProperties == null) {
        // Capacity 1 fits the common case of a style with one or few custom properties.
        mCustomProperties = new HashMap<>(1);
      }
      mCustomProperties.put(pPropertyName, pValue);

    } else {
      if (mCustomProperties != null) {
        mCustomProperties.remove(pPropertyName);

        // Discarding the empty map keeps mCustomProperties either null or non-empty, the same
        // state a fresh or reset instance has.
        if (mCustomProperties.size() == 0) {
          mCustomProperties = null;
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnContentIsMarkup()
  {
    return mContentMarkup != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Boolean getContentIsMarkup()
  {
    return mContentMarkup;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setContentIsMarkup(Boolean pMarkup)
  {
    mContentMarkup = pMarkup;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnFontName()
  {
    return mFontName != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final String getFontName()
  {
    return mFontName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setFontName(String pFontName)
  {
    // The stored value is whatever the ArgumentTool helper returns, rather than the raw argument.
    mFontName = ArgumentTool.nonEmptyWhenTrimmedOrNull(pFontName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnFontIsBold()
  {
    return mFontBold != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Boolean getFontIsBold()
  {
    return mFontBold;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setFontIsBold(Boolean pFontBold)
  {
    mFontBold = pFontBold;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnFontIsItalic()
  {
    return mFontItalic != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Boolean getFontIsItalic()
  {
    return mFontItalic;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setFontIsItalic(Boolean pFontItalic)
  {
    mFontItalic = pFontItalic;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnFontSize()
  {
    return mFontSize != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getFontSize()
  {
    return mFontSize;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setFontSize(Integer pFontSize)
  {
    // A value is given to clamp with bounds 3 and 100. Null is kept as "unset".
    mFontSize = clamp(pFontSize, MINIMUM_FONT_SIZE, MAXIMUM_FONT_SIZE);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean canCreateFont()
  {
    // Uses the same condition as createFont, so createFont returns non-null exactly when this
    // returns true. Bold and italic may be unset.
    return mFontName != null && mFontSize != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Font createFont()
  {
    if (mFontName != null && mFontSize != null) {
      // An unset bold or italic flag counts as false.
      final boolean lBold = (mFontBold != null && mFontBold.booleanValue());
      final boolean lItalic = (mFontItalic != null && mFontItalic.booleanValue());
      final boolean lPlain = (!lBold && !lItalic);

      // Builds the AWT style bit mask. Font.PLAIN is 0, so OR-ing it changes nothing. With bold
      // true and italic unset, lStyle becomes Font.BOLD (1). With both true, it becomes BOLD |
      // ITALIC (3).
      int lStyle = 0;
      if (lPlain) {
        lStyle |= Font.PLAIN;
      }
      if (lBold) {
        lStyle |= Font.BOLD;
      }
      if (lItalic) {
        lStyle |= Font.ITALIC;
      }

      // mFontSize is unboxed to int here, which is safe because the guard above ensured it is
      // non-null.
      return new Font(mFontName, lStyle, mFontSize);
    }
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnHorizontalAlignment()
  {
    return mHorizontalAlignment != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final HorizontalAlignment getHorizontalAlignment()
  {
    return mHorizontalAlignment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setHorizontalAlignment(HorizontalAlignment pAlignment)
  {
    // Alignment and color setters store the argument without any check. Passing null unsets the
    // property.
    mHorizontalAlignment = pAlignment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnVerticalAlignment()
  {
    return mVerticalAlignment != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final VerticalAlignment getVerticalAlignment()
  {
    return mVerticalAlignment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setVerticalAlignment(VerticalAlignment pAlignment)
  {
    mVerticalAlignment = pAlignment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnForegroundColor()
  {
    return mForegroundColor != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Color getForegroundColor()
  {
    return mForegroundColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setForegroundColor(Color pForegroundColor)
  {
    mForegroundColor = pForegroundColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBackgroundColor()
  {
    return mBackgroundColor != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Color getBackgroundColor()
  {
    return mBackgroundColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBackgroundColor(Color pBackgroundColor)
  {
    mBackgroundColor = pBackgroundColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBorderColor()
  {
    return mBorderColor != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Color getBorderColor()
  {
    return mBorderColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBorderColor(Color pBorderColor)
  {
    mBorderColor = pBorderColor;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBorderWidthLeft()
  {
    return mBorderWidthLeft != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getBorderWidthLeft()
  {
    return mBorderWidthLeft;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBorderWidthLeft(Integer pWidth)
  {
    // All four border sides share the same bounds, 0 to 100, and null passes through clamp
    // unchanged.
    mBorderWidthLeft = clamp(pWidth, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBorderWidthRight()
  {
    return mBorderWidthRight != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getBorderWidthRight()
  {
    return mBorderWidthRight;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBorderWidthRight(Integer pWidth)
  {
    mBorderWidthRight = clamp(pWidth, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBorderWidthTop()
  {
    return mBorderWidthTop != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getBorderWidthTop()
  {
    return mBorderWidthTop;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBorderWidthTop(Integer pWidth)
  {
    mBorderWidthTop = clamp(pWidth, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnBorderWidthBottom()
  {
    return mBorderWidthBottom != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getBorderWidthBottom()
  {
    return mBorderWidthBottom;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setBorderWidthBottom(Integer pWidth)
  {
    mBorderWidthBottom = clamp(pWidth, MINIMUM_BORDER_WIDTH, MAXIMUM_BORDER_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnPaddingWidthLeft()
  {
    return mPaddingWidthLeft != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getPaddingWidthLeft()
  {
    return mPaddingWidthLeft;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setPaddingWidthLeft(Integer pWidth)
  {
    // All four padding sides share the same bounds, 0 to 100. Null leaves the side unset.
    mPaddingWidthLeft = clamp(pWidth, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnPaddingWidthRight()
  {
    return mPaddingWidthRight != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getPaddingWidthRight()
  {
    return mPaddingWidthRight;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setPaddingWidthRight(Integer pWidth)
  {
    mPaddingWidthRight = clamp(pWidth, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnPaddingWidthTop()
  {
    return mPaddingWidthTop != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getPaddingWidthTop()
  {
    return mPaddingWidthTop;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setPaddingWidthTop(Integer pWidth)
  {
    mPaddingWidthTop = clamp(pWidth, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final boolean hasOwnPaddingWidthBottom()
  {
    return mPaddingWidthBottom != null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final Integer getPaddingWidthBottom()
  {
    return mPaddingWidthBottom;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void setPaddingWidthBottom(Integer pWidth)
  {
    mPaddingWidthBottom = clamp(pWidth, MINIMUM_PADDING_WIDTH, MAXIMUM_PADDING_WIDTH);
  }

  /**
   * Creates an empty table style.
   */
  public TableStyleImpl()
  {
    // Produces an instance with every field null, so it compares equal to RESET by its own fields.
    this(false);
  }

  /**
   * Constructor, may create DEFAULT instance.
   *
   * @param pDefaults
   *          true for DEFAULT instance, false for RESET instance.
   */
  public TableStyleImpl(boolean pDefaults)
  {
    // The defaults are assigned straight to the fields, bypassing the setters. Custom properties
    // stay null even in the DEFAULT instance.
    if (pDefaults) {
      mContentMarkup = DEFAULT_CONTENT_MARKUP;

      mFontName = DEFAULT_FONT_NAME;
      mFontBold = DEFAULT_FONT_BOLD;
      mFontItalic = DEFAULT_FONT_ITALIC;
      mFontSize = DEFAULT_FONT_SIZE;

      mHorizontalAlignment = DEFAULT_HORIZONTAL_ALIGNMENT;
      mVerticalAlignment = DEFAULT_VERTICAL_ALIGNMENT;

      mForegroundColor = DEFAULT_FOREGROUND_COLOR;
      mBackgroundColor = DEFAULT_BACKGROUND_COLOR;

      mBorderColor = DEFAULT_BORDER_COLOR;
      mBorderWidthLeft = DEFAULT_BORDER_WIDTH;
      mBorderWidthRight = DEFAULT_BORDER_WIDTH;
      mBorderWidthTop = DEFAULT_BORDER_WIDTH;
      mBorderWidthBottom = DEFAULT_BORDER_WIDTH;

      mPaddingWidthLeft = DEFAULT_PADDING_WIDTH;
      mPaddingWidthRight = DEFAULT_PADDING_WIDTH;
      mPaddingWidthTop = DEFAULT_PADDING_WIDTH;
      mPaddingWidthBottom = DEFAULT_PADDING_WIDTH;
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean isEqual(Object pObject)
  {
    // The cast requires pObject to be a TableStyleImpl. Any other type raises ClassCastException.
    @SuppressWarnings("null")
    final TableStyleImpl lInfo = (TableStyleImpl) pObject;

    // The superclass state is compared first, then custom properties, then each property field.
    // When adding a property, add it here and in computeHashCode, so that equal instances keep
    // equal hashes.
    return (super.isEqual(lInfo)

      && customPropertiesEqual(mCustomProperties, lInfo.mCustomProperties)

      && EqualTool.equals(mContentMarkup, lInfo.mContentMarkup)

      && EqualTool.equals(mFontName, lInfo.mFontName) && EqualTool.equals(mFontBold, lInfo.mFontBold)
      && EqualTool.equals(mFontItalic, lInfo.mFontItalic) && EqualTool.equals(mFontSize, lInfo.mFontSize)

      && EqualTool.equals(mHorizontalAlignment, lInfo.mHorizontalAlignment)
      && EqualTool.equals(mVerticalAlignment, lInfo.mVerticalAlignment)

      && EqualTool.equals(mForegroundColor, lInfo.mForegroundColor)
      && EqualTool.equals(mBackgroundColor, lInfo.mBackgroundColor)

      && EqualTool.equals(mBorderColor, lInfo.mBorderColor)
      && EqualTool.equals(mBorderWidthLeft, lInfo.mBorderWidthLeft)
      && EqualTool.equals(mBorderWidthRight, lInfo.mBorderWidthRight)
      && EqualTool.equals(mBorderWidthTop, lInfo.mBorderWidthTop)
      && EqualTool.equals(mBorderWidthBottom, lInfo.mBorderWidthBottom)

      && EqualTool.equals(mPaddingWidthLeft, lInfo.mPaddingWidthLeft)
      && EqualTool.equals(mPaddingWidthRight, lInfo.mPaddingWidthRight)
      && EqualTool.equals(mPaddingWidthTop, lInfo.mPaddingWidthTop)
      && EqualTool.equals(mPaddingWidthBottom, lInfo.mPaddingWidthBottom));
  }

  /**
   * Compares two maps by content. Null and empty count as the same, since both have size 0. With
   * equal sizes, each key of the first map must map to an equal value in the second. For {a=1}
   * against {b=1}, the sizes match, but get("a") on the second map returns null, which is compared
   * against 1.
   */
  private static boolean customPropertiesEqual(Map<String, Object> pProperties1, Map<String, Object> pProperties2)
  {
    final int lSize1 = pProperties1 == null ? 0 : pProperties1.size();
    final int lSize2 = pProperties2 == null ? 0 : pProperties2.size();

    if (lSize1 != lSize2) {
      return false;
    }

    if (lSize1 > 0) {
      // Both maps are non-null here, because lSize1 and lSize2 are equal and above zero.
      @SuppressWarnings("null")
      final Set<Map.Entry<String, Object>> lEntries = pProperties1.entrySet();

      for (Map.Entry<String, Object> lEntry : lEntries) {
        final Object lValue1 = lEntry.getValue();
        final Object lValue2 = pProperties2.get(lEntry.getKey());

        if (!EqualTool.equals(lValue1, lValue2)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected int computeHashCode()
  {
    // Lists one hash per compared part, in the same order as the fields checked in isEqual, and
    // merges them with HashTool.combine.
    final int[] lHashCodes
      = new int[]
        {
          super.computeHashCode(),

          hashCustomProperties(mCustomProperties),

          HashTool.compute(mContentMarkup),

          HashTool.compute(mFontName),
          HashTool.compute(mFontBold),
          HashTool.compute(mFontItalic),
          HashTool.compute(mFontSize),

          HashTool.compute(mHorizontalAlignment),
          HashTool.compute(mVerticalAlignment),

          HashTool.compute(mForegroundColor),
          HashTool.compute(mBackgroundColor),

          HashTool.compute(mBorderColor),
          HashTool.compute(mBorderWidthLeft),
          HashTool.compute(mBorderWidthRight),
          HashTool.compute(mBorderWidthTop),
          HashTool.compute(mBorderWidthBottom),

          HashTool.compute(mPaddingWidthLeft),
          HashTool.compute(mPaddingWidthRight),
          HashTool.compute(mPaddingWidthTop),
          HashTool.compute(mPaddingWidthBottom)
        };

    return HashTool.combine(lHashCodes);
  }

  /**
   * Starts at 37 and keeps it unchanged for a null or empty map, so the two states hash alike,
   * matching customPropertiesEqual.
   */
  private static int hashCustomProperties(Map<String, Object> pCustomProperties)
  {
    int lHashCode = 37;

    final int lPropertiesSize = pCustomProperties == null ? 0 : pCustomProperties.size();

    if (lPropertiesSize > 0) {
      // Copies the entries into an array so they can be sorted before hashing.
      final Object[] lEntries = pCustomProperties.entrySet().toArray(new Object[lPropertiesSize]);

      // sort by key so the hash does not depend on map iteration order
      Arrays.sort(
        lEntries,
        new Comparator<Object>() {

          @Override
          public int compare(Object pObject1, Object pObject2)
          {
            final Map.Entry<?, ?> lEntry1 = (Map.Entry<?, ?>) pObject1;
            final Map.Entry<?, ?> lEntry2 = (Map.Entry<?, ?>) pObject2;

            // The map is typed with String keys, so both casts succeed. Keys are unique, so no two
            // entries compare equal and the order is fully determined.
            return ((String) lEntry1.getKey()).compareTo((String) lEntry2.getKey());
          }
        });

      // Mixes the hash of the sorted entry array into the starting value.
      lHashCode = HashTool.combine(lHashCode, HashTool.compute(lEntries));
    }

    return lHashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // The shared defaults print only their name. Every other instance prints its identity hash in
    // hex, followed by only the properties that are set.
    if (this == DEFAULT) {
      return "DEFAULT";
    }

    final StringBuilder lBuffer = new StringBuilder("{ Inst:");
    StringTool.toHexString(lBuffer, System.identityHashCode(this), 8, false);

    if (mContentMarkup != null) {
      // Each property appears only when set. For example, an instance with just font "Sans" and
      // size 12 adds ", Font:Sans, Size:12".
      lBuffer.append(", Markup:" + mContentMarkup);
    }

    if (mFontName != null) {
      lBuffer.append(", Font:" + mFontName);
    }
    if (mFontBold != null) {
      lBuffer.append(", Bold:" + mFontBold);
    }
    if (mFontItalic != null) {
      lBuffer.append(", Italic:" + mFontItalic);
    }
    if (mFontSize != null) {
      lBuffer.append(", Size:" + mFontSize);
    }

    if (mHorizontalAlignment != null) {
      lBuffer.append(", Horizontal:" + mHorizontalAlignment);
    }
    if (mVerticalAlignment != null) {
      lBuffer.append(", Vertical:" + mVerticalAlignment);
    }

    if (mForegroundColor != null) {
      lBuffer.append(", Foreground:" + ColorTool.formatColorUsingNames(mForegroundColor));
    }
    if (mBackgroundColor != null) {
      lBuffer.append(", Background:" + ColorTool.formatColorUsingNames(mBackgroundColor));
    }

    if (mBorderColor != null) {
      lBuffer.append(", BorderColor:" + ColorTool.formatColorUsingNames(mBorderColor));
    }

    // The border group appears when any side is set, and unset sides print empty. With only the
    // left width 2 set, it reads ", Border:L=2/R=/T=/B=".
    if (mBorderWidthLeft != null || mBorderWidthRight != null || mBorderWidthTop != null
      || mBorderWidthBottom != null) {

      lBuffer.append(", Border:");
      lBuffer.append("L=" + (mBorderWidthLeft != null ? ("" + mBorderWidthLeft) : ""));
      lBuffer.append("/R=" + (mBorderWidthRight != null ? ("" + mBorderWidthRight) : ""));
      lBuffer.append("/T=" + (mBorderWidthTop != null ? ("" + mBorderWidthTop) : ""));
      lBuffer.append("/B=" + (mBorderWidthBottom != null ? ("" + mBorderWidthBottom) : ""));
    }

    // Same layout as the border group, applied to padding widths.
    if (mPaddingWidthLeft != null || mPaddingWidthRight != null || mPaddingWidthTop != null
      || mPaddingWidthBottom != null) {

      lBuffer.append(", Padding:");
      lBuffer.append("L=" + (mPaddingWidthLeft != null ? ("" + mPaddingWidthLeft) : ""));
      lBuffer.append("/R=" + (mPaddingWidthRight != null ? ("" + mPaddingWidthRight) : ""));
      lBuffer.append("/T=" + (mPaddingWidthTop != null ? ("" + mPaddingWidthTop) : ""));
      lBuffer.append("/B=" + (mPaddingWidthBottom != null ? ("" + mPaddingWidthBottom) : ""));
    }

    lBuffer.append(" }");

    return lBuffer.toString();
  }

  /**
   * Lets null through, so that setters can unset a property. Any other value goes to
   * ArgumentTool.valueInRange with the given bounds, and that result is stored.
   */
  private Integer clamp(Integer pValue, int pFrom, int pTo)
  {
    if (pValue == null) {
      return null;
    }
    return ArgumentTool.valueInRange(pValue.intValue(), pFrom, pTo);
  }

  private static final long serialVersionUID = -8719892344261249793L;

  /**
   * Null, or holding at least one entry. setCustomProperty never leaves an empty map here.
   */
  private Map<String, Object> mCustomProperties;

  /**
   * Each property field below is null when the property is not set on this instance. The hasOwn
   * methods test exactly that.
   */
  private Boolean mContentMarkup;

  private String mFontName;
  private Boolean mFontBold;
  private Boolean mFontItalic;
  private Integer mFontSize;

  private HorizontalAlignment mHorizontalAlignment;
  private VerticalAlignment mVerticalAlignment;

  private Color mForegroundColor;
  private Color mBackgroundColor;

  private Color mBorderColor;
  /**
   * Each border side is stored separately, so toString and equality treat the four sides
   * independently.
   */
  private Integer mBorderWidthLeft;
  private Integer mBorderWidthRight;
  private Integer mBorderWidthTop;
  private Integer mBorderWidthBottom;

  private Integer mPaddingWidthLeft;
  private Integer mPaddingWidthRight;
  private Integer mPaddingWidthTop;
  private Integer mPaddingWidthBottom;
}
