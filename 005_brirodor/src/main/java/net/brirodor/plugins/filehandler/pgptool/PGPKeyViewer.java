/*
 * Shows a single PGP key file in a tabbed pane: an overview of its type, alias, principal,
 * fingerprint and expiration, and a text dump in the details tab. setFile loads the file into the
 * OpenPGP context, keeps the key it returns and passes it to showKey. showKey fills every field
 * from that key, or resets them to placeholders when the key is null. Without a context, setFile
 * loads nothing and updateControlState sets the unavailable message as the tool tip of every
 * field. Icons are loaded lazily into a cache, and dates use the pattern set through loadSettings
 * or setDateFormat.
 */
package net.brirodor.plugins.filehandler.pgptool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPException;
import net.brirodor.openpgp.OpenPGPKey;
import net.brirodor.util.DateTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * This pgp key viewer contains details of a single pgp key.
 */
public class PGPKeyViewer extends PGPPluginControlBase {

  private static final Logger LOG = Logger.getLogger(PGPKeyViewer.class);

  private static final long serialVersionUID = -8127347499465967471L;

  /**
   * Indexes into ICON_NAMES and mIcons; only the LARGE variants are requested in this viewer, but
   * iconFor accepts any index below ICON_COUNT.
   */
  private static final int PRIVATE_KEY_SMALL = 0;
  private static final int PRIVATE_KEY_LARGE = 1;
  private static final int PUBLIC_KEY_SMALL = 2;
  private static final int PUBLIC_KEY_LARGE = 3;
  private static final int UNKNOWN_ENTRY_SMALL = 4;
  private static final int UNKNOWN_ENTRY_LARGE = 5;
  private static final int ICON_COUNT = 6;

  private static final String[] ICON_NAMES = {
    "icon_private_key_small", "icon_private_key_large",
    "icon_public_key_small", "icon_public_key_large",
    "icon_unknown_entry_small", "icon_unknown_entry_large",
  };

  /**
   * Filled by iconFor, which recreates the array whenever it is null, including after
   * deserialization, since the field is transient.
   */
  private transient Icon[] mIcons;

  private final String mOpenPGPUnavailableMsg;
  private final String mUnknownEntryMsg;
  private final String mPrivateKeyMsg;
  private final String mPublicKeyMsg;
  private final String mExpirationNeverMsg;

  /**
   * Null until setDateFormat runs; formatDate then uses the "yyyy-MM-dd HH:mm" default.
   */
  private SimpleDateFormat mDateFormat;

  /**
   * The key from the last setFile call, or null when nothing has been loaded.
   */
  private transient OpenPGPKey mKey;

  private final JLabel mTypeIcon;
  private final JLabel mTypeDescription;
  private final JTextField mKeyAliasText;
  private final JTextField mPrincipalText;
  private final JTextField mFingerprintText;
  private final JTextField mExpirationText;
  private final JTextArea mDetails;


  /**
   * Creates the viewer.
   *
   * @param areAllDependenciesAvailable True if all dependencies are available
   *        and the component can be called fully operational, false otherwise.
   */
  public PGPKeyViewer(boolean areAllDependenciesAvailable) {
    super(areAllDependenciesAvailable);

    setLayout(new BorderLayout());

    ComponentFactory lnFactory = new ComponentFactory(PGPKeyViewer.class, this);

    // create status messages
    mOpenPGPUnavailableMsg = new Message(PGPKeyViewer.class, "open_pgp_unavailable").format();
    mUnknownEntryMsg = new Message(PGPKeyViewer.class, "unknown_entry").format();
    mPrivateKeyMsg = new Message(PGPKeyViewer.class, "private_key_entry").format();
    mPublicKeyMsg = new Message(PGPKeyViewer.class, "public_key_entry").format();
    mExpirationNeverMsg = new Message(PGPKeyViewer.class, "expiration_never").format();

    final Cursor lnCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    final Font lnMonoFont = Font.decode("Monospaced-PLAIN-12");
    final int gap = 10;

    JTabbedPane lpTabPanel = new JTabbedPane(SwingConstants.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    lnFactory.registerComponent(lpTabPanel);

    // create entries on overview panel
    mTypeIcon = new JLabel(iconFor(UNKNOWN_ENTRY_LARGE));
    mTypeDescription = new JLabel(mUnknownEntryMsg);
    mKeyAliasText = new JTextField("-");
    mPrincipalText = new JTextField("-");
    mFingerprintText = new JTextField("-");
    mExpirationText = new JTextField("-");

    // define overview panel content
    Component[] lpValues = { mTypeDescription, mKeyAliasText, mPrincipalText, mFingerprintText, mExpirationText };
    // Only the text fields become read-only and borderless with a text cursor; the description
    // label is only registered.
    for (int i = 0; i < lpValues.length; i++) {
      Component lpValue = lpValues[i];
      lnFactory.registerComponent(lpValue);
      if (lpValue instanceof JTextField) {
        JTextField lpText = (JTextField)lpValue;
        lpText.setEditable(false);
        lpText.setBorder(null);
        lpText.setCursor(lnCursor);
      }
    }

    // Labels and values are matched by position, so this order must follow lpValues.
    JPanel lnBuilder = lnFactory.createGridPanel(new Component[] {
        lnFactory.createLabel("key_type", null),
        lnFactory.createLabel("key_alias", null),
        lnFactory.createLabel("principal", null),
        lnFactory.createLabel("fingerprint", null),
        lnFactory.createLabel("expiration", null),
      }, lpValues, false);

    Box lpIconBox = Box.createVerticalBox();
    lpIconBox.add(mTypeIcon);
    lpIconBox.add(Box.createVerticalGlue());

    Box lpBox = Box.createHorizontalBox();
    lpBox.add(lpIconBox);
    lpBox.add(Box.createHorizontalStrut(gap));
    lpBox.add(lnBuilder);
    lpBox.add(Box.createHorizontalGlue());
    lpBox.setBorder(new EmptyBorder(gap, gap, gap, gap));

    lnFactory.addNamedTab(lpTabPanel, lpBox, "overview", true);

    // finalize details panel
    mDetails = new JTextArea("", 5, 30);
    mDetails.setEditable(false);
    mDetails.setFont(lnMonoFont);
    mDetails.setCursor(lnCursor);
    lnFactory.addNamedTab(lpTabPanel, mDetails, "details", true);

    add(lpTabPanel, BorderLayout.CENTER);

    // update overall status
    updateControlState();
    // Runs after every field exists, so the placeholders are shown before any file is loaded.
    showKey(null);
  }


  /**
   * Gets the date format used to display dates.
   *
   * @return The date format pattern.
   */
  public final String getDateFormat() {
    // Returns the pattern text, or null when no format is set.
    return (mDateFormat == null) ? null : mDateFormat.toPattern();
  }


  /**
   * Sets the date format used to display dates.
   *
   * @param psPattern The date format pattern.
   */
  public final void setDateFormat(String psPattern) {
    // Null clears the format; a malformed pattern makes the SimpleDateFormat constructor throw
    // IllegalArgumentException.
    mDateFormat = (psPattern == null) ? null : new SimpleDateFormat(psPattern);
  }


  @Override
  public final void updateControlState() {
    // Only sets the tool tips when no context is available; nothing here removes them.
    if (getContext() == null) {
      // set overall tool tip
      mTypeIcon.setToolTipText(mOpenPGPUnavailableMsg);
      mTypeDescription.setToolTipText(mOpenPGPUnavailableMsg);
      mKeyAliasText.setToolTipText(mOpenPGPUnavailableMsg);
      mPrincipalText.setToolTipText(mOpenPGPUnavailableMsg);
      mFingerprintText.setToolTipText(mOpenPGPUnavailableMsg);
      mExpirationText.setToolTipText(mOpenPGPUnavailableMsg);
      mDetails.setToolTipText(mOpenPGPUnavailableMsg);
    }
  }


  /**
   * Reads "<class name>.DateFormat" from the settings, keeping "yyyy-MM-dd HH:mm" when the
   * settings are null or supply no other value; getClass means a subclass reads a variable under
   * its own name.
   */
  public void loadSettings(ReplacementMapper pnSettings) {
    //noinspection unchecked
    Class<PGPKeyViewer> lnCls = (Class<PGPKeyViewer>)getClass();

    // fetch date format variable
    String lsDateFormat = "yyyy-MM-dd HH:mm";
    if (pnSettings != null) {
      String lsClassName = JavaTool.getPureClassName(lnCls);
      lsDateFormat = pnSettings.expandVariable(lsClassName + ".DateFormat", lsDateFormat, true);
    }
    setDateFormat(lsDateFormat);
  }


  public void setFile(File pnFile) throws IOException {
    // Cleared before loading, so mKey stays null when there is no context or parsing fails.
    mKey = null;
    OpenPGPContext lnContext = getContext();
    if (lnContext != null) {
      // Opened outside the try, so a missing file fails before any close is needed.
      InputStream lnInput = new FileInputStream(pnFile);
      try {
        lnContext.setKey(lnInput, pnFile.getName());
        mKey = lnContext.getKey();
        showKey(mKey);
      } catch (OpenPGPException e) {
        // Key parsing errors are rethrown as IOException, the only checked exception this method
        // declares.
        throw new IOException("invalid PGP key: " + e, e);
      } finally {
        // Closes the stream whether loading succeeds or fails.
        lnInput.close();
      }
    }
  }


  /**
   * With a key, every overview field and the dump are refilled and the carets reset to the start;
   * with null, all fields return to "-" and the unknown-entry icon and text.
   */
  private void showKey(OpenPGPKey poKey) {
    OpenPGPKey lpKey = poKey;
    if (lpKey != null) {
      // update overview panel when a key is given
      mTypeIcon.setIcon(iconFor(lpKey.isPrivateKey() ? PRIVATE_KEY_LARGE : PUBLIC_KEY_LARGE));
      mTypeDescription.setText(lpKey.isPrivateKey() ? mPrivateKeyMsg : mPublicKeyMsg);
      mKeyAliasText.setText(lpKey.getAlias());
      mPrincipalText.setText(lpKey.getPrincipal().getName());
      mFingerprintText.setText(lpKey.getFingerprintForDisplay());
      Date lpExpirationTime = lpKey.getExpirationDate();
      // A null expiration date shows the "never" message instead of a formatted date.
      mExpirationText.setText((lpExpirationTime != null) ? formatDate(lpExpirationTime) : mExpirationNeverMsg);
      mKeyAliasText.setCaretPosition(0);
      mPrincipalText.setCaretPosition(0);
      mFingerprintText.setCaretPosition(0);
      mExpirationText.setCaretPosition(0);

      // update details panel when a key is given
      mDetails.setText(lpKey.dumpToString());
      // Scrolls the dump back to its first line after replacing the text.
      mDetails.setCaretPosition(0);
    } else {
      // update overview panel when no key is given
      mTypeIcon.setIcon(iconFor(UNKNOWN_ENTRY_LARGE));
      mTypeDescription.setText(mUnknownEntryMsg);
      mKeyAliasText.setText("-");
      mPrincipalText.setText("-");
      mFingerprintText.setText("-");
      mExpirationText.setText("-");

      // update details panel when no key is given
      mDetails.setText("");
    }
  }


  /**
   * Focus goes to the type description, the first value in the overview grid.
   */
  final Component getInitialFocusComponent() {
    return mTypeDescription;
  }


  /**
   * Rejects indexes outside 0..ICON_COUNT-1 and loads each icon only while its cache slot is still
   * empty.
   */
  private Icon iconFor(int pnType) {
    if (pnType < 0 || pnType >= ICON_COUNT) {
      throw new IllegalArgumentException("pnType must be between 0 and " + (ICON_COUNT - 1));
    }

    // load icon if not already cached
    if (mIcons == null) {
      mIcons = new Icon[ICON_COUNT];
    }
    if (mIcons[pnType] == null) {
      mIcons[pnType] = IconTool.loadIcon(PGPKeyViewer.class, ICON_NAMES[pnType]);
    }
    return mIcons[pnType];
  }


  /**
   * Uses the configured format when one is set; otherwise DateTool formats with the fixed
   * "yyyy-MM-dd HH:mm" pattern.
   */
  private final String formatDate(Date ptTime) {
    String lsText;
    if (mDateFormat != null) {
      lsText = mDateFormat.format(ptTime);
    } else {
      lsText = DateTool.format("yyyy-MM-dd HH:mm", ptTime);
    }
    return lsText;
  }
}
