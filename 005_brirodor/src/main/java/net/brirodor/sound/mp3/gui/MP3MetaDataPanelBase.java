package net.brirodor.sound.mp3.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.util.DateTool;
import net.brirodor.util.FileSizeFormat;
import net.brirodor.util.StringTool;
import net.brirodor.util.TimeInterval;

/**
 * Base class for GUI components that display MPEG meta data.
 *
 */
public abstract class MP3MetaDataPanelBase extends JPanel
    implements MP3MetaDataGui
{
// ClassLevelConstantsAlphabetical

// PrivateClassAttributesAlphabetical

// PrivatePublicClassAttributesAlphabetical

// PublicClassAttributesAlphabetical

// AttributesAlphabetical

  /**
   * Factory for GUI components and resources.
   */
  private final ComponentFactory mFactory;

  /**
   * Localized title for this panel, used for the tab or border title,
   * never <code>null</code>.
   */
  private final String mTitle;

  /**
   * Localized tooltip for this panel, never <code>null</code>.
   */
  private final String mToolTip;

  /**
   * Generic message used when meta data is unavailable,
   * never <code>null</code>.
   */
  private final String mUnavailableMessage;

// MainPublicCliAttributesAlphabetical

  /**
   * Optional group separator character when formatting numbers,
   * <code>== 0</code> if none.
   */
  private char mnGroupChar;

// ConstructorsAlphabetical

// PackageVisibleConstructors

// NestedConstructors

// PackageVisibleClassMethods

// ProtectedClassMethods

/**
 * Instantiates a meta data display panel.
 */
protected MP3MetaDataPanelBase()
{
  super();

  // The factory is created from getClass(), so its resources are looked up for the concrete
  // subclass. Because it runs in the base constructor, the subclass fields are not yet initialized
  // at this point.
  mFactory = new ComponentFactory(getClass(), this);
  mTitle = mFactory.getResourceString("title", null);
  mToolTip = mFactory.getResourceString("tool_tip", null);
  // The unavailable text is looked up against the base class, so all subclasses share one resource
  // instead of each needing its own.
  mUnavailableMessage =
    mFactory.getResourceString("unavailable", MP3MetaDataPanelBase.class);
}

  /**
   * Creates and registers a label for this component.
   *
   * @param nKeyID      resource key for the label
   * @return            the label, never <code>null</code>
   */
  protected JLabel createLabel(String nKeyID)
  {
    return mFactory.createLabel(nKeyID, null);
  }

/**
 * Creates and registers a text field for this component.
 *
 * @return            the text field, never <code>null</code>
 */
protected final JTextField createTextField()
{
  // A null text leaves the field empty.
  return createTextField(null);
}

/**
 * Creates and registers a text field for this component.
 *
 * @param nKeyID      optional initial text
 * @return            the text field, never <code>null</code>
 */
protected final JTextField createTextField(String nKeyID)
{
  JTextField FIELD = new JTextField();

  mFactory.registerComponent(FIELD);

  // The fields have no border and cannot be edited, so they look like labels, while the text
  // cursor hints that their text can still be selected and copied.
  FIELD.setBorder(null);
  FIELD.setEditable(false);
  FIELD.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

  if (nKeyID != null)
  {
    FIELD.setText(nKeyID);
  }

  return FIELD;
}

/**
 * Creates and registers a text area for this component.
 *
 * @param  nRows             number of rows
 * @param  nColumns          number of columns
 *
 * @return the text area, never <code>null</code>
 */
protected final JTextArea createTextArea(int nRows, int nColumns)
{
  return createTextArea(nRows, nColumns, null);
}

/**
 * Creates and registers a text area for this component.
 *
 * @param  nRows             number of rows
 * @param  nColumns          number of columns
 * @param  nKeyID            optional initial text
 *
 * @return the text area, never <code>null</code>
 */
protected final JTextArea createTextArea(int nRows, int nColumns, String nKeyID)
{
  JTextArea AREA = new JTextArea("", nRows, nColumns);

  mFactory.registerComponent(AREA);

  AREA.setBorder(null);
  AREA.setEditable(false);
  AREA.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

  if (nKeyID != null)
  {
    AREA.setText(nKeyID);
    // The caret is moved to the start so that a long initial text is shown from its top and not
    // scrolled to its end.
    AREA.setCaretPosition(0);
  }

  return AREA;
}

/**
 * Sets an empty border for this component.
 */
protected final void addEmptyBorder()
{
  addEmptyBorderTo(this);
}

/**
 * Sets an empty border.
 *
 * @param  p    the panel to set the border to
 */
protected final void addEmptyBorderTo(JPanel p)
{
  // Ten pixels on each side.
  p.setBorder(new EmptyBorder(10, 10, 10, 10));
}

/**
 * Sets the title border for this component.
 */
protected final void addTitleBorder()
{
  TitledBorder    border  = new TitledBorder(mTitle);
  // The title uses the panel's own font, so that it matches the registered components instead of
  // the look-and-feel's default title font.
  border.setTitleFont(getFont());
  setBorder(border);
}

  /**
   * Returns the GUI component factory for this component.
   *
   * @return            the factory, never <code>null</code>
   */
  protected final ComponentFactory getFactory()
  {
    return mFactory;
  }

// PrivateClassMethods

// PrivatePublicClassMethods

// PublicClassMethods

// AbstractMethodsAlphabetical

  @Override
  public final String getTitle()
  {
    return mTitle;
  }

  @Override
  public final String getToolTip()
  {
    return mToolTip;
  }

  @Override
  public final JComponent getComponent()
  {
    return this;
  }

  @Override
  public boolean needsScrollPane()
  {
    return true;
  }

  @Override
  public abstract void setData(MP3MetaData data);

  @Override
  public boolean isMP3DataValid()
  {
    return true;
  }

  @Override
  public final char getGroupChar()
  {
    return mnGroupChar;
  }

  @Override
  public void setGroupChar(char cGroup)
  {
    mnGroupChar = cGroup;
  }

// MainNonPublicAndInheritedMethodsAlphabetical

  /**
   * Formats a large value into a human-readable string.
   *
   * @param  v                    a large value
   *
   * @return formatted string, never <code>null</code>
   */
  protected final String formatLargeNumber(final long v)
  {
    // A group char of 0 means no separator is inserted between digit groups.
    return FileSizeFormat.formatPlain(v, mnGroupChar);
  }

  /**
   * Formats a byte size value into a human-readable string.
   *
   * @param  v                    size in bytes
   *
   * @return formatted string, never <code>null</code>
   */
  protected final String formatSize(final long v)
  {
    return FileSizeFormat.formatNice(v, mnGroupChar);
  }

  /**
   * Formats a time interval.
   *
   * @param  nMillis              time interval in milliseconds
   *
   * @return formatted string, never <code>null</code>
   *
   * @see net.brirodor.util.TimeInterval#formatDuration(long, String)
   */
  protected final String formatDuration(final long nMillis)
  {
    return TimeInterval.formatDuration(nMillis, "HH:mm:ss.SSS");
  }

  /**
   * Formats a date.
   *
   * @param  DATE    date to format
   *
   * @return formatted string
   */
  protected final String formatDate(final Date DATE)
  {
    return DateTool.format("yyyy-MM-dd HH:mm", DATE);
  }

  /**
   * Formats a byte offset value including hex value.
   *
   * @param  nValue               offset to format
   *
   * @return formatted string, never <code>null</code>
   */
  protected final String formatOffset(final long nValue)
  {
    // Combines the decimal and hex forms; for example, 4096 with ',' as the group char gives
    // "4,096 (0x1000)".
    return FileSizeFormat.formatPlain(nValue, mnGroupChar) + " (0x"
           + StringTool.toHexString(nValue, 4, false) + ")";
  }

  /**
   * Returns a localized message of this panel.
   *
   * @param  nKeyID   message key resource ID
   * @param  nArgs    message format arguments
   *
   * @return the localized message
   */
  protected final String formatMsg(final String nKeyID, final Object... nArgs)
  {
    return mFactory.getResourceString(nKeyID, null, nArgs);
  }

  /**
   * Appends a tag name to a string.
   *
   * @param  sb        the buffer to append to
   * @param  nTagName  the tag name text
   */
  protected final void append(final StringBuilder sb, final String nTagName)
  {
    // A separator is added only when the buffer is not empty, so the first name has no leading ",
    // ".
    if (sb.length() > 0)
    {
      sb.append(", ");
    }
    sb.append(nTagName);
  }

/**
 * Returns the generic message used when meta data is unavailable.
 *
 * @return the generic unavailable message, never <code>null</code>
 */
protected final String getUnavailableMessage()
{
  return mUnavailableMessage;
}

  @Override
  public final void setEnabled(boolean bEnable)
  {
    super.setEnabled(bEnable);
    final Component[] CC = getComponents();

    // Only direct children are switched; nested components, such as the contents of scroll panes
    // or tabs, keep their own state.
    for (Component c : CC)
    {
      c.setEnabled(bEnable);
    }
  }

// NestedMethods

// NestedClasses

// PackageVisibleNestedClasses

// protectedClasses

// PrivateClasses
} // MP3MetaDataPanelBase
