/*
 * Shows the contents of a PGP keyring file as a sorted list of aliases above a tabbed pane, where
 * an overview tab and a details text dump describe the selected entry. setFile clears the list
 * model and loads the file into the OpenPGP context, as a public ring when the name ends in ".pkr"
 * and as a private ring otherwise. It then adds one alias/key pair per alias, with a null key for
 * entries that are not keys or could not be read. Selecting an entry fires the listener registered
 * in the constructor, which refills every overview field and the details area from that pair.
 * Icons are loaded lazily into a shared cache, and expiration dates use the pattern given to
 * setDateFormat or loadSettings.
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.brirodor.gui.widget.ComponentFactory;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.IconTool;
import net.brirodor.openpgp.OpenPGPContext;
import net.brirodor.openpgp.OpenPGPException;
import net.brirodor.openpgp.OpenPGPKey;
import net.brirodor.openpgp.OpenPGPKeyRing;
import net.brirodor.util.DateTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.Pair;
import net.brirodor.util.ReplacementMapper;
import net.brirodor.util.lang.Message;

/**
 * This PGP keyring viewer contains details like the container, a list of the
 * keys, and details of the key selected in the list.
 *
 */
public class PGPKeyRingViewer extends PGPPluginControlBase {

  private static final Logger LOG = Logger.getLogger(PGPKeyRingViewer.class);

  private static final long serialVersionUID = -5352249587443066221L;

  /**
   * Indexes into ICON_NAMES and the mIcons cache; the SMALL variants are drawn by the list
   * renderer and the LARGE ones by the overview tab. iconFor checks each index against ICON_COUNT,
   * so ICON_COUNT must match the number of names.
   */
  private static final int PRIVATE_KEY_SMALL = 0;
  private static final int PRIVATE_KEY_LARGE = 1;
  private static final int PUBLIC_KEY_SMALL = 2;
  private static final int PUBLIC_KEY_LARGE = 3;
  private static final int UNKNOWN_ENTRY_SMALL = 4;
  private static final int UNKNOWN_ENTRY_LARGE = 5;
  private static final int ICON_COUNT = 6;

  /**
   * Resource names handed to IconTool.loadIcon, listed in the same order as the index constants
   * above.
   */
  private static final String[] ICON_NAMES = {
    "icon_private_key_small", "icon_private_key_large",
    "icon_public_key_small", "icon_public_key_large",
    "icon_unknown_entry_small", "icon_unknown_entry_large",
  };

  /**
   * Shared by the list cell renderer and the details area, so the aliases and the key dump use the
   * same fixed-width font.
   */
  private final Font mMonoFont;
  /**
   * Filled slot by slot by iconFor; when the array is null, iconFor recreates it, which also
   * covers an instance restored from serialization, since the field is transient.
   */
  private transient Icon[] mIcons;

  private final String mOpenPGPUnavailableMsg;
  private final String mUnknownEntryMsg;
  private final String mPrivateKeyMsg;
  private final String mPublicKeyMsg;
  private final String mExpirationNeverMsg;

  /**
   * Stays null until setDateFormat runs; formatDate then falls back to the "yyyy-MM-dd HH:mm"
   * pattern.
   */
  private SimpleDateFormat mDateFormat;

  /**
   * Each element pairs an alias with its parsed key, or with null for an unknown or unreadable
   * entry; both the renderer and the selection listener branch on that null.
   */
  private final DefaultListModel<Pair<String,OpenPGPKey>> mKeyRing;
  private final JList<Pair<String,OpenPGPKey>> mEntryList;
  private final JLabel mTypeIcon;

  private final JLabel mTypeDescription;
  private final JTextField mKeyAliasText;
  private final JTextField mPrincipalText;
  private final JTextField mFingerprintText;
  private final JTextField mExpirationText;
  private final JTextArea mDetails;

  private final JSplitPane mSplitter;


  /**
   * Creates the viewer.
   *
   * @param areAllDependenciesAvailable True if all dependencies are available
   *        and the component can be called fully operational, false otherwise.
   * @param pnRegistry A {@link DialogPropertyRegistry} object.
   */
  public PGPKeyRingViewer(boolean areAllDependenciesAvailable, DialogPropertyRegistry pnRegistry) {
    super(areAllDependenciesAvailable);

    setLayout(new BorderLayout());

    ComponentFactory lnFactory = new ComponentFactory(PGPKeyRingViewer.class, this);
    final Cursor lnCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
    // Decodes to the logical monospaced family, plain style, size 12.
    mMonoFont = Font.decode("Monospaced-PLAIN-12");
    final int gap = 10;

    // create status messages
    mOpenPGPUnavailableMsg = new Message(PGPKeyRingViewer.class, "open_pgp_unavailable").format();
    mUnknownEntryMsg = new Message(PGPKeyRingViewer.class, "unknown_entry").format();
    mPrivateKeyMsg = new Message(PGPKeyRingViewer.class, "private_key_entry").format();
    mPublicKeyMsg = new Message(PGPKeyRingViewer.class, "public_key_entry").format();
    mExpirationNeverMsg = new Message(PGPKeyRingViewer.class, "expiration_never").format();

    // create the list of all entries in the key ring
    mKeyRing = new DefaultListModel<Pair<String,OpenPGPKey>>();
    mEntryList = new JList<Pair<String,OpenPGPKey>>(mKeyRing);
    // Single selection lets the listener treat getSelectedValue as the only entry to describe.
    mEntryList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mEntryList.setCellRenderer(new CellRenderer(mMonoFont));
    JScrollPane lnScroller = new JScrollPane(mEntryList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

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
    // Every value is registered with the factory, but only the text fields are made read-only,
    // borderless and given a text cursor, so they read like labels while their text can still be
    // selected.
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

    // Labels and values are paired by position, so this label order must match the order of
    // lpValues.
    JPanel lnBuilder = lnFactory.createGridPanel(new Component[] {
        lnFactory.createLabel("key_type", null),
        lnFactory.createLabel("key_alias", null),
        lnFactory.createLabel("principal", null),
        lnFactory.createLabel("fingerprint", null),
        lnFactory.createLabel("expiration", null),
      }, lpValues, false);

    Box lpIconBox = Box.createVerticalBox();
    lpIconBox.add(mTypeIcon);
    // Vertical glue keeps the icon at the top when the grid is taller.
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
    mDetails.setFont(mMonoFont);
    mDetails.setCursor(lnCursor);
    lnFactory.addNamedTab(lpTabPanel, mDetails, "details", true);

    mSplitter = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, lnScroller, lpTabPanel);
    // Restores the divider under the key "Splitter", the same key saveSettings uses to store it
    // back.
    pnRegistry.setupSplitter(getClass(), "Splitter", mSplitter, 130);
    add(mSplitter, BorderLayout.CENTER);

    // update overall status
    updateControlState();

    // Drives the whole detail display: setFile selecting index 0 and any user click both end up
    // here.
    mEntryList.addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Skips the intermediate events fired while a selection is still changing, so the panels
        // are rebuilt once per final choice.
        if (!e.getValueIsAdjusting()) {
          Object lpSelection = mEntryList.getSelectedValue();
          // getSelectedValue is null when nothing is selected, and pairOf then returns null as
          // well.
          Pair<String,OpenPGPKey> lpSelected = pairOf(lpSelection);
          if (lpSelected != null) {
            OpenPGPKey lnKey = lpSelected.getSecond();
            // A null key marks an alias that is not a key entry or whose key could not be
            // interpreted in setFile.
            if (lnKey != null) {
              // update overview panel when a key is selected
              mTypeIcon.setIcon(iconFor(lnKey.isPrivateKey() ? PRIVATE_KEY_LARGE : PUBLIC_KEY_LARGE));
              mTypeDescription.setText(lnKey.isPrivateKey() ? mPrivateKeyMsg : mPublicKeyMsg);
              mKeyAliasText.setText(lnKey.getAlias());
              mPrincipalText.setText(lnKey.getPrincipal().getName());
              mFingerprintText.setText(lnKey.getFingerprintForDisplay());
              Date lpExpirationTime = lnKey.getExpirationDate();
              mExpirationText.setText((lpExpirationTime != null) ? formatDate(lpExpirationTime) : mExpirationNeverMsg);
              // Resets the carets so the start of long values, such as a fingerprint, is visible
              // rather than their end.
              mKeyAliasText.setCaretPosition(0);
              mPrincipalText.setCaretPosition(0);
              mFingerprintText.setCaretPosition(0);
              mExpirationText.setCaretPosition(0);

              // update details panel when a key is selected
              mDetails.setText(lnKey.dumpToString(true));
              // Scrolls the dump back to its first line after replacing the text.
              mDetails.setCaretPosition(0);
            } else {
              // update overview panel when an unknown entry is selected
              mTypeIcon.setIcon(iconFor(UNKNOWN_ENTRY_LARGE));
              mTypeDescription.setText(mUnknownEntryMsg);
              mKeyAliasText.setText("-");
              mPrincipalText.setText("-");
              mFingerprintText.setText("-");
              mExpirationText.setText("-");

              // update details panel when an unknown entry is selected
              mDetails.setText("");
            }
          } else {
            // update overview panel when no entry is selected
            mTypeIcon.setIcon(iconFor(UNKNOWN_ENTRY_LARGE));
            // The description shows "-" here rather than the unknown-entry text, so "no selection"
            // and "unknown entry" look different.
            mTypeDescription.setText("-");
            mKeyAliasText.setText("-");
            mPrincipalText.setText("-");
            mFingerprintText.setText("-");
            mExpirationText.setText("-");

            // update details panel when no entry is selected
            mDetails.setText("");
          }
        }
      }
    });
  }


  /**
   * Gets the date format used to display dates.
   * @return The date format pattern.
   */
  public final String getDateFormat() {
    // Returns the pattern text, not the formatter, and null when no format has been set.
    return (mDateFormat == null) ? null : mDateFormat.toPattern();
  }


  /**
   * Sets the date format used to display dates.
   *
   * @param psPattern The date format pattern.
   */
  public final void setDateFormat(String psPattern) {
    // A null pattern clears the format so formatDate uses its default; a malformed pattern makes
    // the SimpleDateFormat constructor throw IllegalArgumentException.
    mDateFormat = (psPattern == null) ? null : new SimpleDateFormat(psPattern);
  }


  @Override
  public final void updateControlState() {
    // Only adds the unavailable message as a tool tip; nothing here removes it.
    if (getContext() == null) {
      // set overall tool tip
      mEntryList.setToolTipText(mOpenPGPUnavailableMsg);
    }
  }


  /**
   * Reads the date pattern from the variable "<class name>.DateFormat", using "yyyy-MM-dd HH:mm"
   * when the settings are null or supply no other value, and applies it through setDateFormat.
   */
  public void loadSettings(ReplacementMapper pnSettings) {
    //noinspection unchecked
    Class<PGPKeyRingViewer> lnCls = (Class<PGPKeyRingViewer>)getClass();

    // fetch date format variable
    String lsDateFormat = "yyyy-MM-dd HH:mm";
    if (pnSettings != null) {
      String lsClassName = JavaTool.getPureClassName(lnCls);
      lsDateFormat = pnSettings.expandVariable(lsClassName + ".DateFormat", lsDateFormat, true);
    }
    setDateFormat(lsDateFormat);
  }


  /**
   * Stores the divider position under the same "Splitter" key the constructor restores.
   */
  public void saveSettings(DialogPropertyRegistry pnRegistry) {
    // save splitter position
    pnRegistry.storeSplitter(getClass(), "Splitter", mSplitter);
  }


  public void setFile(File pnFile) throws IOException {
    // Cleared first, so without a context the list stays empty instead of showing the previous
    // file.
    mKeyRing.clear();
    OpenPGPContext lnContext = getContext();
    if (lnContext != null) {
      // Opened outside the try, so a missing file throws before anything needs closing.
      InputStream lnInput = new FileInputStream(pnFile);
      try {
        String lsFile = pnFile.getName();
        OpenPGPKeyRing lnKeyRing;

        // For example, "team.pkr" is read as a public ring, while "secring.skr" or any other name
        // is read as a private ring.
        if (lsFile.endsWith(".pkr")) {
          lnContext.setPublicKeyRing(lnInput, lsFile);
          lnKeyRing = lnContext.getPublicKeyRing();
        } else {
          // default is a secring
          lnContext.setPrivateKeyRing(lnInput, lsFile);
          lnKeyRing = lnContext.getPrivateKeyRing();
        }

        // get all aliases sorted
        ArrayList<String> lnAliases = new ArrayList<String>();
        Iterator<String> lpAliases = lnKeyRing.getAliases();
        while (lpAliases.hasNext()) {
          lnAliases.add(lpAliases.next());
        }
        Collections.sort(lnAliases);

        // iterator over each key entry sorted by key alias
        for (String lsAlias : lnAliases) {
          OpenPGPKey lpKey = null;
          // A failure on a single key is only logged and leaves lpKey null, so one bad entry shows
          // as unknown instead of aborting the whole ring.
          if (lnKeyRing.isKeyEntry(lsAlias)) {
            try {
              lpKey = lnKeyRing.getKey(lsAlias);
            } catch (OpenPGPException e) {
              LOG.warn("could not interpret key with alias '" + lsAlias + "'", e);
            }
          }

          // add to list control, entry is either non-null or unknown
          mKeyRing.addElement(new Pair<String,OpenPGPKey>(lsAlias, lpKey));
        }
      } catch (OpenPGPException e) {
        // A failure while parsing the ring itself is rethrown as IOException, the only checked
        // exception setFile declares.
        throw new IOException("invalid PGP keyring: " + e, e);
      } finally {
        // Closes the stream on success and on failure alike.
        lnInput.close();
      }
    }

    // select first entry in key list
    if (mKeyRing.size() > 0) {
      // Selecting the first entry fires the selection listener, which fills the overview and
      // details tabs.
      mEntryList.setSelectedIndex(0);
    }
  }


  /**
   * Package-private so the file handler can put initial focus on the alias list.
   */
  final Component getInitialFocusComponent() {
    return mEntryList;
  }


  /**
   * Rejects indexes outside 0..ICON_COUNT-1, then loads an icon only while its slot in the cache
   * is still empty.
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
      mIcons[pnType] = IconTool.loadIcon(PGPKeyRingViewer.class, ICON_NAMES[pnType]);
    }
    return mIcons[pnType];
  }


  /**
   * Returns null for null or non-Pair input; the cast is unchecked, so the element types are
   * assumed from the list model.
   */
  private Pair<String,OpenPGPKey> pairOf(Object poItem) {
    Pair<String,OpenPGPKey> lnPair = null;
    if (poItem instanceof Pair) {
      //noinspection unchecked
      lnPair = (Pair<String,OpenPGPKey>)poItem;
    }
    return lnPair;
  }


  /**
   * Falls back to the fixed "yyyy-MM-dd HH:mm" pattern through DateTool when no format has been
   * set.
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


  /**
   * This renderer displays key alias, icon, and principal in a list control.
   * It uses a fixed width font for principal and alias.
   */
  private final class CellRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 8062574063420082844L;

    private transient Font mFont;

    public CellRenderer(Font pnFont) {
      mFont = pnFont;
    }

    @Override
    public Component getListCellRendererComponent(JList pnList, Object poValue, int pnIndex, boolean pbSelected, boolean pbFocused) {
      // DefaultListCellRenderer returns itself, so the setFont, setText and setIcon calls below
      // change the component returned here after the base class has applied the selection colors.
      Component lpCmp = super.getListCellRendererComponent(pnList, poValue, pnIndex, pbSelected, pbFocused);

      // if the entry is known manipulate the prepared list display
      Pair<String,OpenPGPKey> lnPair = pairOf(poValue);
      // Values that are not pairs keep the base class rendering.
      if (lnPair != null) {
        setFont(mFont);
        OpenPGPKey lpKey = lnPair.getSecond();
        if (lpKey != null) {
          // Shows the alias and the principal name joined by " - ", for example "work - Jane Doe".
          setText(lpKey.getAlias() + " - " + lpKey.getPrincipal().getName());
          setIcon(iconFor(lpKey.isPrivateKey() ? PRIVATE_KEY_SMALL : PUBLIC_KEY_SMALL));
        } else {
          setText(mUnknownEntryMsg);
          setIcon(iconFor(UNKNOWN_ENTRY_SMALL));
        }
      }

      return lpCmp;
    }
  }
}
