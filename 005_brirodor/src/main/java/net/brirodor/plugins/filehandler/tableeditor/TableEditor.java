/*
 * A Swing panel that edits tabular data loaded from .csv or .tab files, or from the tabular XML
 * format. Each sheet of a TableData is shown as one tab holding a TableSheetPanel. setFile reads a
 * file into mData and rebuilds the tabs. The tab change listener keeps mActiveSheet and the data's
 * active sheet in step. Toolbar actions call editor methods that mostly work on mActiveSheet and
 * the selection of its JTable. One set of CSV parser, reader and writer builders carries the
 * settings from loadSettings through loading, saving and the clipboard, and updateButtonState
 * recomputes action enabling after modification, editability or tab changes.
 */
package net.brirodor.plugins.filehandler.tableeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.util.MultiFlavorTransferable;
import net.brirodor.gui.util.MultiFlavorTransferable.ClipboardEntry;
import net.brirodor.gui.widget.CloseParentOnEscapeKeyAdapter;
import net.brirodor.gui.widget.DialogPropertyRegistry;
import net.brirodor.gui.widget.EncodingDialog;
import net.brirodor.gui.widget.FileEditorActionReload;
import net.brirodor.gui.widget.FileEditorActionSave;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.TableSelectionInfo;
import net.brirodor.modules.tabulardata.TableCell;
import net.brirodor.modules.tabulardata.TableCellImpl;
import net.brirodor.modules.tabulardata.TableData;
import net.brirodor.modules.tabulardata.TableDataImpl;
import net.brirodor.modules.tabulardata.TableDataXmlHelperString;
import net.brirodor.modules.tabulardata.TableSheet;
import net.brirodor.modules.tabulardata.TableStyle;
import net.brirodor.modules.tabulardata.TableStyleChain;
import net.brirodor.modules.tabulardata.TableStyleImpl;
import net.brirodor.modules.tabulardata.TableStyleInfo;
import net.brirodor.modules.tabulardata.TableStyleLevel;
import net.brirodor.modules.tabulardata.gui.TableCellSizeDialog;
import net.brirodor.modules.tabulardata.gui.TableSheetTableModel;
import net.brirodor.modules.tabulardata.gui.TableStyleDialog;
import net.brirodor.text.csv.CSVParser;
import net.brirodor.text.csv.CSVParserBuilder;
import net.brirodor.text.csv.CSVReader;
import net.brirodor.text.csv.CSVReaderBuilder;
import net.brirodor.text.csv.CSVWriter;
import net.brirodor.text.csv.CSVWriterBuilder;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EOL;
import net.brirodor.util.FileTool;
import net.brirodor.util.JavaTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;
import net.brirodor.util.filter.Filter;

import org.xml.sax.SAXException;

/**
 * Holds one document at a time, and mData's sheets and the tabs of mSheetTabs are kept
 * index-parallel: sheet n of the data is always shown in tab n, which renameSheet, removeSheet and
 * moveSheet rely on when they pass the same index to both.
 */
public class TableEditor extends JPanel {

  /** our logger */
  static final Logger LOG = Logger.getLogger(TableEditor.class);


  private static final long serialVersionUID = 375875956970474763L;


  // our known flavors
  private static final String CHARSET_SUFFIX = ";charset=UTF-8";
  /**
   * Every flavor declares UTF-8 because formatCsv and formatXml always encode clipboard bytes as
   * UTF-8. The tabular XML flavor is the only one whose paste also carries styles, row heights and
   * column widths.
   */
  private static final DataFlavor FLAVOR_TABULAR_XML = new DataFlavor("text/x-brirodor-tabulardata" + CHARSET_SUFFIX, "BriroDor Tabular Data XML");
  private static final DataFlavor FLAVOR_XML = new DataFlavor("text/xml" + CHARSET_SUFFIX, "XML");
  private static final DataFlavor FLAVOR_HTML = new DataFlavor("text/html" + CHARSET_SUFFIX, "HTML");
  private static final DataFlavor FLAVOR_TAB = new DataFlavor("text/tab-separated-values" + CHARSET_SUFFIX, "Tab delimited values");
  private static final DataFlavor FLAVOR_CSV = new DataFlavor("text/csv" + CHARSET_SUFFIX, "Comma separated values");
  private static final DataFlavor FLAVOR_TEXT = new DataFlavor("text/plain" + CHARSET_SUFFIX, "Plain text");
  /**
   * Only read when pasting; copyToClipboard never offers this flavor itself.
   */
  private static final DataFlavor FLAVOR_STRING = DataFlavor.stringFlavor;


  // our settings and data containers etc...
  private final TableEditorHelper mHelper;
  /**
   * Grid visibility given to a CSV or tab file when it is loaded fresh; XML documents keep their
   * own grid setting instead.
   */
  private boolean mbDefaultShowCSVGrid;
  /**
   * Application-level cell size given to every sheet created by addSheet or readCsv. loadSettings
   * clamps both sides to 10..2000, and setupCellSizes edits it when nothing is selected.
   */
  private final Dimension mDefaultCellSize = new Dimension(80, 16);
  /**
   * Bottom of the style chain: document styles are edited against it, and it also seeds the XML
   * helper and every CSV-loaded document.
   */
  private final TableStyleInfo mDefaultTableStyle;
  /**
   * Document being edited; null until the first setFile, which replaces it as a whole rather than
   * editing it in place.
   */
  TableData<String> mData;
  /**
   * True for .csv and .tab files. Such documents hold a single sheet named "CSV", have the sheet
   * manager disabled, and grid toggling or auto-fit does not mark them modified because the file
   * format cannot store those settings.
   */
  boolean mbIsCSV;
  /**
   * Set for .tab files so saveSettings does not store the tab separator and missing quote
   * character as the user's CSV format.
   */
  private boolean mbIsTab;

  
  // our GUI components
  final JTabbedPane mSheetTabs;
  /**
   * Panel of the selected tab, kept current by the tab change listener; null before a file is
   * loaded, which is why most delegating methods test it first.
   */
  TableSheetPanel mActiveSheet;


  // our helpers for ESC key handling 
  private final CloseParentOnEscapeKeyAdapter mCloseOnESC = new CloseParentOnEscapeKeyAdapter();


  /**
   * Encoding reported by the reader setFile created, either from a byte order mark or from the
   * fallback passed in.
   */
  private String mDetectedEncoding;
  /**
   * Encoding chosen by the user; when non-null it overrides mDetectedEncoding for loading and
   * saving, and null means use the detected one.
   */
  private String mUserEncoding;


  /**
   * Reads and writes the XML format for files; copyToClipboard builds its own helper from these
   * flags so the file settings are not changed by clipboard formatting.
   */
  private final TableDataXmlHelperString mXmlHelper;


  /**
   * The parser's separator, quote and escape characters are the reference for both reading and
   * writing CSV, since writeCsv copies them onto the writer.
   */
  private final CSVParserBuilder mCSVParserBuilder = new CSVParserBuilder();
  private final CSVReaderBuilder mCSVReaderBuilder = new CSVReaderBuilder();
  /**
   * Quoting of every value starts off, but loadSettings overwrites this from the registry, where
   * it defaults to "true".
   */
  private final CSVWriterBuilder mCSVWriterBuilder = new CSVWriterBuilder().withQuoteAllValuesByDefault(false);


  // overall actions...
  private final JButton mReloadBtn;
  /**
   * Enabled only while the document is both editable and modified (see updateButtonState).
   */
  private final FileEditorActionSave mSaveAction;
  private final FileEditorActionReload mReloadAction;
  private final Action mSetupEncodingAction;
  private final Action mSetupCSVAction;
  private final Action mSetupSizeAction;
  private final Action mAutoFitAction;
  private final Action mSetupStyleAction;
  // clipboard related actions...
  private final DesktopAction mDeleteAction;
  private final DesktopAction mClipboardCopyAction;
  private final DesktopAction mClipboardCutAction;
  private final DesktopAction mClipboardPasteAction;
  // sheet manipulation actions...
  private final Action mSheetManagerAction;
  // row/column manipulation actions...
  private final Action mRowAddAction;
  private final Action mRowRemoveAction;
  private final Action mColumnAddAction;
  private final Action mColumnRemoveAction;
  private final Action mRowMoveDownAction;
  private final Action mRowMoveUpAction;
  private final Action mColumnMoveLeftAction;
  private final Action mColumnMoveRightAction;
  private final Action mColumnSortAscendingAction;
  private final Action mColumnSortDescendingAction;
  private final Action mTransposeAction;


  /**
   * The order matters: helper state, default style and XML helper come first, then all actions,
   * then settings, and updateButtonState runs last because it touches every action field.
   */
  public TableEditor(final DialogPropertyRegistry registry) {
    setLayout(new BorderLayout());
    mHelper = new TableEditorHelper(this);
    // Starts editable and unmodified so the save action is disabled until the first change.
    mHelper.getWriteableState().setEditable(true);
    mHelper.getWriteableState().setModified(false);

    // Must exist before the XML helper below, which takes it as its default style.
    mDefaultTableStyle = createDefaultTableStyle();

    mXmlHelper = new TableDataXmlHelperString(mDefaultTableStyle);
    mXmlHelper.setLoadEmptyTagsAsNullString(false);
    mXmlHelper.setTrimLoadedCellValues(false);
    mXmlHelper.setTreatCellValueAsXmlSubTree(false);
    mXmlHelper.setSaveEmptyValueAsEmptyTag(true);

    // Sheet tabs sit at the bottom and scroll instead of wrapping when there are many sheets.
    mSheetTabs = new JTabbedPane(SwingConstants.BOTTOM, JTabbedPane.SCROLL_TAB_LAYOUT);
    // The listener is added before any tab exists, so every tab inserted or selected later updates
    // mActiveSheet.
    mSheetTabs.addChangeListener(createSheetTabChangeListener());
    add(mSheetTabs, BorderLayout.CENTER);

    final JToolBar bar = new JToolBar();
    bar.setFloatable(false);
    bar.setRollover(true);
    // Save and reload act through mHelper, which holds the file, its load time and the modified
    // flag.
    mSaveAction = new FileEditorActionSave(mHelper);
    mReloadAction = new FileEditorActionReload(mHelper);
    // These two actions come from the widget package and do not load their own icons like
    // TableEditorAction does, so they get one here.
    loadActionIcon(mSaveAction);
    loadActionIcon(mReloadAction);
    mSetupEncodingAction = createSetupEncodingAction();
    mSetupCSVAction = createSetupCSVAction();
    mSetupSizeAction = createSetupSizeAction();
    mSetupStyleAction = createSetupStyleAction();
    mDeleteAction = createDeleteAction();
    mClipboardCopyAction = createClipboardCopyAction();
    mClipboardCutAction = createClipboardCutAction();
    mClipboardPasteAction = createClipboardPasteAction();
    mSheetManagerAction = createSheetManagerAction();
    mRowAddAction = createRowAddAction();
    mRowRemoveAction = createRowRemoveAction();
    mColumnAddAction = createColumnAddAction();
    mColumnRemoveAction = createColumnRemoveAction();
    mRowMoveDownAction = createRowMoveDownAction();
    mRowMoveUpAction = createRowMoveUpAction();
    mColumnMoveLeftAction = createColumnMoveLeftAction();
    mColumnMoveRightAction = createColumnMoveRightAction();
    mColumnSortAscendingAction = createColumnSortAscendingAction();
    mColumnSortDescendingAction = createColumnSortDescendingAction();
    mTransposeAction = createTransposeAction();
    mAutoFitAction = createAutoFitAction();
    // Kept only as a local because the toggle button is the only place it is used.
    final TableEditorAction showGridAction = createShowGridAction();
    // Kept as a field because updateButtonState writes "*" into its text while the document is
    // modified.
    mReloadBtn = createToolButton(mReloadAction);
    bar.add(createToolButton(mSaveAction));
    bar.add(mReloadBtn); // contains "*" if modified regardless of display
    bar.add(createToolButton(mSetupEncodingAction));
    bar.add(createToolButton(mSetupCSVAction));
    bar.add(createToolButton(mSetupSizeAction));
    bar.add(createToolButton(mSetupStyleAction));
    bar.addSeparator();
    bar.add(createToolButton(mDeleteAction));
    bar.add(createToolButton(mClipboardCopyAction));
    bar.add(createToolButton(mClipboardCutAction));
    bar.add(createToolButton(mClipboardPasteAction));
    bar.addSeparator();
    bar.add(createToolButton(mSheetManagerAction));
    bar.addSeparator();
    bar.add(createToolButton(mRowAddAction));
    bar.add(createToolButton(mRowRemoveAction));
    bar.addSeparator();
    bar.add(createToolButton(mColumnAddAction));
    bar.add(createToolButton(mColumnRemoveAction));
    bar.addSeparator();
    bar.add(createToolButton(mRowMoveDownAction));
    bar.add(createToolButton(mRowMoveUpAction));
    bar.add(createToolButton(mColumnMoveLeftAction));
    bar.add(createToolButton(mColumnMoveRightAction));
    bar.addSeparator();
    bar.add(createToolButton(mColumnSortAscendingAction));
    bar.add(createToolButton(mColumnSortDescendingAction));
    bar.add(createToolButton(mTransposeAction));
    bar.addSeparator();
    bar.add(createToolButton(mAutoFitAction));
    bar.add(createShowGridToggle(showGridAction));
    // Makes each toolbar action's help text appear in the desktop status bar.
    DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(bar);

    // Applies the registry values to the default cell size and the CSV builders before any file is
    // loaded.
    loadSettings(registry);

    updateButtonState();
    // The toolbar is wrapped so its many buttons can scroll when the panel is too narrow.
    add(new JButtonScrollPanel(bar), BorderLayout.NORTH);
  }


  /**
   * Builds the application default style from the font and colors of a freshly made JTable, so it
   * follows the current look and feel, and chains it with TableStyleImpl.DEFAULT. The border color
   * reuses the table foreground.
   */
  private TableStyleInfo createDefaultTableStyle() {
    final JTable t = new JTable();
    final Font f = t.getFont();
    final TableStyle appDefaults = new TableStyleImpl();
    appDefaults.setFontName(f.getName());
    appDefaults.setFontIsBold(f.isBold());
    appDefaults.setFontIsItalic(f.isItalic());
    appDefaults.setFontSize(f.getSize());
    appDefaults.setForegroundColor(t.getForeground());
    appDefaults.setBackgroundColor(t.getBackground());
    appDefaults.setBorderColor(t.getForeground());
    return new TableStyleChain(appDefaults, TableStyleImpl.DEFAULT);
  }


  /**
   * Buttons show only the action's small icon; the name stays in the action for tooltips and help.
   */
  private JButton createToolButton(final Action action) {
    final JButton b = new JButton(action);
    // Hide the text and use the action's small icon instead
    b.setText(null);
    return b;
  }


  /**
   * Creates the grid toggle button, whose model takes its selected state from the active sheet
   * instead of storing it.
   */
  private JToggleButton createShowGridToggle(final Action action) {
    final JToggleButton b = new JToggleButton(action);
    b.setModel(new JToggleButton.ToggleButtonModel() {
      private static final long serialVersionUID = -1941370312017840410L;

      @Override
      public boolean isSelected() {
        // Reading the state live means switching tabs or loading a file shows the right state
        // without listeners; a click runs the action, which flips the grid on the sheet.
        return isShowGrid();
      }
    });
    // Hide the text and use the action's small icon instead
    b.setText(null);
    return b;
  }


  /**
   * Reads the show-grid default, default cell size and CSV format from the registry and pushes the
   * CSV values into both the parser and writer builders. Missing keys fall back to the given
   * defaults.
   */
  public void loadSettings(final DialogPropertyRegistry registry) {
    final Class<?> c = TableEditor.class;
    // Anything other than the exact string "true" turns the grid off.
    mbDefaultShowCSVGrid = "true".equals(registry.getProperty("ShowGrid", c, "true"));

    // Clamped to 10..2000 per side; for example a stored 5000 x 4 becomes 2000 x 10.
    Dimension dim = registry.getSize(c, "DefaultCellSize", mDefaultCellSize);
    mDefaultCellSize.width = Math.max(10, Math.min(2000, dim.width));
    mDefaultCellSize.height = Math.max(10, Math.min(2000, dim.height));

    // The separator is stored wrapped in single quotes so a space or tab survives as a property
    // value; for example "';'" yields ';'.
    final String separator = registry.getProperty("CSV.Separator", c, "','");
    final String quoteChar = registry.getProperty("CSV.QuoteChar", c, "\"");
    final String escapeChar = registry.getProperty("CSV.EscapeChar", c, "\\");
    final String quoteAll = registry.getProperty("CSV.QuoteAll", c, "true");
    final EOL lineEnd = EOL.fromName(registry.getProperty("CSV.LineEnd", c, "CRLF"));

    // Any stored value not exactly three characters long falls back to a comma.
    final char sep = separator.length() == 3 ? separator.charAt(1) : ',';
    // An empty stored quote character becomes (char)0, which saveSettings writes back as an empty
    // string, so "no quote character" survives a round trip.
    final char qchar = quoteChar.length() > 0 ? quoteChar.charAt(0) : (char)0;
    final char echar = escapeChar.length() > 0 ? escapeChar.charAt(0) : '\\';
    final boolean qall = "true".equals(quoteAll);
    // Only CRLF and LF are taken over; any other line end name falls back to "\r\n".
    final String eol = lineEnd == EOL.CRLF || lineEnd == EOL.LF ? lineEnd.getDelimiter() : "\r\n";

    mCSVParserBuilder.setSeparator(sep);
    mCSVParserBuilder.setQuoteChar(qchar);
    mCSVParserBuilder.setEscapeChar(echar);

    mCSVWriterBuilder.setSeparator(sep);
    mCSVWriterBuilder.setQuoteChar(qchar);
    mCSVWriterBuilder.setEscapeChar(echar);
    mCSVWriterBuilder.setQuoteAllValuesByDefault(qall);
    mCSVWriterBuilder.setLineEnding(eol);
  }


  /**
   * Writes the current CSV format, default cell size and, for CSV documents only, grid visibility
   * back to the registry, using the same keys and encodings loadSettings reads.
   */
  public void saveSettings(final DialogPropertyRegistry registry) {
    final Class<?> c = TableEditor.class;
    // Grid state is saved only for CSV documents, because an XML document stores its grid in the
    // file and setShowGrid marks it modified instead.
    if (mbIsCSV) {
      registry.setProperty("ShowGrid", c, isShowGrid() ? "true" : "false");
    }
    registry.setSize(c, "DefaultCellSize", mDefaultCellSize);
    final char quoteChar = mCSVParserBuilder.getQuoteChar();
    // (char)0 means no quote character and is stored as an empty string, matching loadSettings.
    final String qc = quoteChar == (char)0 ? "" : (quoteChar + "");
    // The tab separator and missing quote char of a ".tab" file belong to that file, not to the
    // user's CSV format.
    if (!mbIsTab) {
      // Wrapped in single quotes as loadSettings expects, so a ';' becomes "';'".
      registry.setProperty("CSV.Separator", c, "'" + mCSVParserBuilder.getSeparator() + "'");
      registry.setProperty("CSV.QuoteChar", c, qc);
    }
    registry.setProperty("CSV.EscapeChar", c, mCSVParserBuilder.getEscapeChar() + "");
    registry.setProperty("CSV.QuoteAll", c, mCSVWriterBuilder.isQuoteAllValuesByDefault() ? "true" : "false");
    // The line ending is stored by name through EOL, the form loadSettings parses with
    // EOL.fromName.
    registry.setProperty("CSV.LineEnd", c, EOL.fromDelimiter(mCSVWriterBuilder.getLineEnding()).toString());
  }


  public final TableData<String> getData() {
    return mData;
  }


  /**
   * Null before a file is loaded.
   */
  public final TableSheet<String> getActiveSheet() {
    return mActiveSheet != null ? mActiveSheet.getSheet() : null;
  }


  /**
   * False when no sheet is shown, which the grid toggle's model also reports.
   */
  public final boolean isShowGrid() {
    return mActiveSheet == null ? false : mActiveSheet.isShowGrid();
  }


  /**
   * Does nothing without an active sheet or when the state already matches. Only non-CSV documents
   * are marked modified, since a CSV file cannot store the grid setting.
   */
  public final void setShowGrid(final boolean show) {
    if (mActiveSheet != null && mActiveSheet.isShowGrid() != show) {
      mActiveSheet.setShowGrid(show);
      if (!mbIsCSV) {
        setModified(true);
      }
    }
  }


  public final boolean isEditable() {
    return mHelper.getState().isEditable();
  }


  /**
   * updateButtonState runs only on an actual change, so save enabling follows editability.
   */
  public final void setEditable(final boolean editable) {
    if (isEditable() != editable) {
      mHelper.getWriteableState().setEditable(editable);
      updateButtonState();
    }
  }


  public final boolean isModified() {
    return mHelper.getState().isModified();
  }


  /**
   * Package-visible so sheet panels can flag edits; button state is refreshed only when the flag
   * actually changes.
   */
  final void setModified(final boolean modified) {
    if (isModified() != modified) {
      mHelper.getWriteableState().setModified(modified);
      updateButtonState();
    }
  }


  /**
   * Recomputes the enabled state of every action from editability, the modified flag and the
   * active table's selection. With no active sheet the selection info is built from a null table.
   */
  final void updateButtonState() {
    mSaveAction.setEnabled(isEditable() && isModified());
    // The reload button shows "*" while there are unsaved changes, even though its other text is
    // hidden.
    mReloadBtn.setText(isModified() ? "*" : null);

    final TableSelectionInfo info = new TableSelectionInfo(mActiveSheet == null ? null : mActiveSheet.getTable());
    final boolean hasData = info.hasData();
    final boolean hasSelection = info.hasSelection();
    // Size setup works on the whole table, on whole columns or rows, or with no selection at all
    // (application defaults), matching the cases setupCellSizes handles.
    mSetupSizeAction.setEnabled(info.isFullTableSelected() || info.isFullColumnSelection()
                             || info.isFullRowSelection() || !hasSelection);
    mAutoFitAction.setEnabled(hasData);
    mDeleteAction.setEnabled(hasSelection);
    mClipboardCopyAction.setEnabled(hasSelection);
    mClipboardCutAction.setEnabled(hasSelection);
    // Paste needs exactly one selected cell, because pasteFromClipboard uses the selected row and
    // column as the top-left anchor.
    mClipboardPasteAction.setEnabled(info.isSingleCellSelection());
    mSheetManagerAction.setEnabled(!mbIsCSV);
    // Row add and column add are allowed with at most one selected row or column.
    mRowAddAction.setEnabled(hasData && info.getSelectedRows() <= 1);
    mRowRemoveAction.setEnabled(info.isFullRowSelection());
    mColumnAddAction.setEnabled(hasData && info.getSelectedColumns() <= 1);
    mColumnRemoveAction.setEnabled(info.isFullColumnSelection());
    // Moving needs exactly one full row that is not already at the edge; in a 5-row table, row 4
    // cannot move down and row 0 cannot move up.
    mRowMoveDownAction.setEnabled(info.isSingleFullRowSelection() && info.getSelectedRow() < (info.getRowCount() - 1));
    mRowMoveUpAction.setEnabled(info.isSingleFullRowSelection() && info.getSelectedRow() > 0);
    mColumnMoveLeftAction.setEnabled(info.isSingleFullColumnSelection() && info.getSelectedColumn() > 0);
    mColumnMoveRightAction.setEnabled(info.isSingleFullColumnSelection() && info.getSelectedColumn() < (info.getColumnCount() - 1));
    mColumnSortAscendingAction.setEnabled(info.isSingleFullColumnSelection());
    mColumnSortDescendingAction.setEnabled(info.isSingleFullColumnSelection());
    // Transpose needs either the whole table or a square block, the two cases transposeTable
    // handles.
    mTransposeAction.setEnabled(info.isFullTableSelected() || info.isSelectionSquare());
  }


  public final String getUserEncoding() {
    return mUserEncoding;
  }


  /**
   * Blank or whitespace-only input becomes null, which means "use the detected encoding". The
   * document is marked modified because the encoding changes the saved bytes.
   */
  public final void setUserEncoding(final String encoding) {
    mUserEncoding = ArgumentTool.nonEmptyWhenTrimmedOrNull(encoding);
    setModified(true);
  }


  public final String getDetectedEncoding() {
    return mDetectedEncoding;
  }


  /**
   * The user's choice wins; otherwise the detected encoding, which is null before any file is
   * loaded.
   */
  public final String getActiveEncoding() {
    return mUserEncoding != null ? mUserEncoding : mDetectedEncoding;
  }


  /**
   * Opens the CSV settings dialog with the current builders and copies the edited settings back
   * only when the dialog reports it valid. The document is neither reloaded nor marked modified.
   */
  public final void setupCSVFormat() {
    final CSVFormatSettingsDialog dlg = new CSVFormatSettingsDialog(this);
    dlg.setWriterSettings(mCSVWriterBuilder);
    dlg.setReaderSettings(mCSVReaderBuilder);
    dlg.setParserSettings(mCSVParserBuilder);
    dlg.setVisible(true);
    if (dlg.isValid()) {
      dlg.getParserSettings(mCSVParserBuilder);
      dlg.getReaderSettings(mCSVReaderBuilder);
      dlg.getWriterSettings(mCSVWriterBuilder);
    }
  }


  /**
   * Edits the style at the level implied by the selection: whole table edits the sheet, full
   * columns or rows their styles, other selections cell styles, and no selection the document
   * style. The dialog shows the combined style of all affected items over the next level up.
   */
  public final void editStyle() {
    final TableSheet<String> sheet = mActiveSheet == null ? null : mActiveSheet.getSheet();
    final JTable table = mActiveSheet == null ? null : mActiveSheet.getTable();
    TableSelectionInfo info = new TableSelectionInfo(table);
    final int rCount = info.getRowCount();
    final int cCount = info.getColumnCount();
    TableStyleLevel level;
    // The tests run from widest to narrowest, so a whole-table selection is treated as SHEET even
    // though it is also a full row and column selection.
    if (info.isFullTableSelected()) {
      level = TableStyleLevel.SHEET;
    } else if (info.isFullColumnSelection()) {
      level = TableStyleLevel.COLUMN;
    } else if (info.isFullRowSelection()) {
      level = TableStyleLevel.ROW;
    } else if (info.hasSelection()) {
      level = TableStyleLevel.CELL;
    } else {
      level = TableStyleLevel.DOCUMENT;
    }

    // collect all styles affected by the edit
    final ArrayList<TableStyle> styles = new ArrayList<>();
    TableStyleInfo defaultValues;
    switch (level) {
      case DOCUMENT:
        styles.add(mData.getStyle());
        // Document-level values fall back to the application defaults; all lower levels fall back
        // to the document style.
        defaultValues = mDefaultTableStyle;
        break;
      case SHEET:
        styles.add(sheet.getStyle());
        defaultValues = mData.getStyle();
        break;
      case COLUMN:
        if (info.getSelectedColumns() == 1) {
          styles.add(sheet.getColumn(info.getSelectedColumn()).getStyle());
        } else {
          for (int c = 0; c < cCount; ++c) {
            if (table.isColumnSelected(c)) {
              styles.add(sheet.getColumn(c).getStyle());
            }
          }
        }
        defaultValues = mData.getStyle();
        break;
      case ROW:
        if (info.getSelectedRows() == 1) {
          styles.add(sheet.getRow(info.getSelectedRow()).getStyle());
        } else {
          for (int r = 0; r < rCount; ++r) {
            if (table.isRowSelected(r)) {
              styles.add(sheet.getRow(r).getStyle());
            }
          }
        }
        defaultValues = mData.getStyle();
        break;
      case CELL:
        if (info.getSelectedRows() == 1 && info.getSelectedColumns() == 1) {
          final TableStyle cellStyle = sheet.getCell(info.getSelectedRow(), info.getSelectedColumn()).getStyle();
          styles.add(cellStyle);
          // With one cell the cell's own style serves as the defaults.
          defaultValues = cellStyle;
        } else {
          for (int r = 0; r < rCount; ++r) {
            for (int c = 0; c < cCount; ++c) {
              if (table.isCellSelected(r, c)) {
                styles.add(sheet.getCell(r, c).getStyle());
              }
            }
          }
          defaultValues = mData.getStyle();
        }
        break;
      default:
        throw new IllegalStateException("unsupported case: " + level);
    }

    // An empty style chained over the defaults, so the dialog shows inherited values where the
    // edited styles set nothing.
    final TableStyle original = new TableStyleChain(new TableStyleImpl(), defaultValues);
    boolean first = true;
    for (final TableStyle style : styles) {
      if (first) {
        first = false;
        // The first style is copied in; each later one is merged so properties that differ across
        // the selection are marked as mixed by unifyForMultiSelection.
        original.adaptTo(style);
      } else {
        original.unifyForMultiSelection(style);
      }
    }

    final TableStyleDialog dlg = new TableStyleDialog(this, level);
    dlg.setStyle(original);
    dlg.setVisible(true);
    // Nothing changes if the dialog is cancelled or returns no style.
    if (dlg.isValid()) {
      final TableStyle newStyle = dlg.getStyle();
      if (newStyle != null) {
        // adapt existing styles
        final int count = styles.size();
        // A single target takes the whole new style; several targets get only the edits made
        // relative to the merged original, so their other differences are kept.
        if (count == 1) {
          styles.get(0).adaptTo(newStyle);
        } else if (count > 0) {
          for (final TableStyle style : styles) {
            style.applyMultiSelectionEdit(original, newStyle);
          }
        }

        // screen update
        final TableSheetTableModel model = mActiveSheet.getModel();
        // A document style change can affect every cell, so the whole table is repainted; other
        // levels repaint only the selected cells, which for SHEET is every cell anyway.
        final boolean wholeTableInvalid = level == TableStyleLevel.DOCUMENT;
        for (int r = 0; r < rCount; ++r) {
          for (int c = 0; c < cCount; ++c) {
            if (wholeTableInvalid || table.isCellSelected(r, c)) {
              model.fireTableCellUpdated(r, c);
            }
          }
        }
      }
    }
  }


  /**
   * Sets column widths and row heights at the level implied by the selection, like editStyle. A
   * null size passed to or returned by the dialog means "mixed or unchanged", and a null result
   * leaves that dimension untouched.
   */
  public final void setupCellSizes() {
    final TableSheet<String> sheet = mActiveSheet == null ? null : mActiveSheet.getSheet();
    final JTable table = mActiveSheet == null ? null : mActiveSheet.getTable();
    TableSelectionInfo info = new TableSelectionInfo(table);
    final int rCount = info.getRowCount();
    final int cCount = info.getColumnCount();
    Integer colW;
    Integer rowH;
    TableStyleLevel level;
    if (info.isFullTableSelected()) {
      level = TableStyleLevel.SHEET;
      colW = sheet.getDefaultColumnWidth();
      rowH = sheet.getDefaultRowHeight();
    } else if (info.isFullColumnSelection()) {
      level = TableStyleLevel.COLUMN;
      rowH = null;
      if (info.isSingleFullColumnSelection()) {
        colW = sheet.getColumn(info.getSelectedColumn()).getWidth();
      } else {
        // -1 marks "no common width yet" and also "widths differ"; for example widths 80, 80, 120
        // end as -1, so the dialog gets null and shows no value.
        int commonWidth = -1;
        for (int c = 0; c < cCount; ++c) {
          if (table.isColumnSelected(c)) {
            int cw = sheet.getColumn(c).getWidth();
            if (commonWidth < 0) {
              commonWidth = cw;
            } else if (commonWidth != cw) {
              commonWidth = -1;
              break;
            }
          }
        }
        if (commonWidth < 0) {
          colW = null;
        } else {
          colW = commonWidth;
        }
      }
    } else if (info.isFullRowSelection()) {
      level = TableStyleLevel.ROW;
      colW = null;
      if (info.isSingleFullRowSelection()) {
        rowH = sheet.getRow(info.getSelectedRow()).getHeight();
      } else {
        int commonHeight = -1;
        for (int r = 0; r < rCount; ++r) {
          if (table.isRowSelected(r)) {
            int rh = sheet.getRow(r).getHeight();
            if (commonHeight < 0) {
              commonHeight = rh;
            } else if (commonHeight != rh) {
              commonHeight = -1;
              break;
            }
          }
        }
        if (commonHeight < 0) {
          rowH = null;
        } else {
          rowH = commonHeight;
        }
      }
    } else {
      // With no selection, or a partial one, the application default changes, which affects only
      // sheets created afterwards.
      level = TableStyleLevel.APPLICATION;
      colW = mDefaultCellSize.width;
      rowH = mDefaultCellSize.height;
    }

    final TableCellSizeDialog dlg = new TableCellSizeDialog(this, level);
    dlg.setCellSize(colW, rowH);
    dlg.setVisible(true);
    if (dlg.isValid()) {
      colW = dlg.getColumnWidth();
      rowH = dlg.getRowHeight();
      switch (level) {
        case APPLICATION:
          if (colW != null) mDefaultCellSize.width = colW;
          if (rowH != null) mDefaultCellSize.height = rowH;
          break;
        case COLUMN:
          if (colW != null) {
            final int w = colW;
            for (int c = 0; c < cCount; ++c) {
              if (table.isColumnSelected(c)) {
                sheet.getColumn(c).setWidth(w);
              }
            }
            // The sheet model is updated first, then the new widths are pushed to the JTable
            // columns.
            mActiveSheet.applyColumnWidthsToUI();
          }
          break;
        case ROW:
          if (rowH != null) {
            final int h = rowH;
            for (int r = 0; r < rCount; ++r) {
              if (table.isRowSelected(r)) {
                sheet.getRow(r).setHeight(h);
              }
            }
            mActiveSheet.applyRowHeightsToUI();
          }
          break;
        // Sheet defaults change only in the model here; no UI refresh call follows.
        case SHEET:
          if (colW != null) {
            sheet.setDefaultColumnWidth(colW);
          }
          if (rowH != null) {
            sheet.setDefaultRowHeight(rowH);
          }
          break;
        default:
          throw new IllegalStateException("unsupported case: " + level);
      }
    }
  }


  /**
   * Opens the sheet manager dialog with the current sheet preselected; the dialog calls back into
   * addSheet, renameSheet, removeSheet and moveSheet.
   */
  public final void manageSheets() {
    final SheetManagerDialog dlg = new SheetManagerDialog(this);
    dlg.setSelectedSheet(mActiveSheet != null ? mActiveSheet.getSheet() : null);
    dlg.setVisible(true);
  }


  public final void activateSheetTab(int index) {
    mSheetTabs.setSelectedIndex(index);
  }


  /**
   * Inserts a new sheet and its tab and selects it. If adaptToPrevious is set and index names an
   * existing sheet, that sheet's size, styles and values are copied; otherwise the sheet starts
   * with no rows or columns.
   */
  public final TableSheet<String> addSheet(final int index, final String name, final boolean adaptToPrevious) {
    // Only an index below the sheet count names an existing sheet to copy; index equal to the
    // count appends a blank sheet.
    final boolean canAdaptToPrevious = index < mData.getSheetCount();
    final boolean doCopy = adaptToPrevious && canAdaptToPrevious;
    final TableSheet<String> src = doCopy ? mData.getSheet(index) : null;
    final int copyCols = doCopy ? src.getColumnCount() : 0;
    final int copyRows = doCopy ? src.getRowCount() : 0;
    // A copy goes right after its source: copying sheet 1 of three inserts the new sheet at index
    // 2. Without copying, the sheet is inserted at index itself.
    final int insertAt = doCopy ? (index + 1) : index;
    final TableSheet<String> sheet = mData.insertSheetAt(insertAt, name, copyCols, copyRows, null);
    sheet.setDefaultColumnWidth(mDefaultCellSize.width);
    sheet.setDefaultRowHeight(mDefaultCellSize.height);

    // create the UI
    final TableSheetPanel sheetPanel = createSheetPanel(sheet);

    // Copies sheet, column, row and cell styles and the cell values one by one, because
    // insertSheetAt created the sheet with only the source's dimensions.
    if (doCopy) {
      sheet.adaptTo(src);
      for (int c = 0; c < copyCols; ++c) {
        sheet.getColumn(c).adaptTo(src.getColumn(c));
      }
      for (int r = 0; r < copyRows; ++r) {
        sheet.getRow(r).adaptTo(src.getRow(r));
        for (int c = 0; c < copyCols; ++c) {
          final TableCell<String> scell = src.getCell(r, c);
          final TableCell<String> dcell = sheet.getCell(r, c);
          dcell.adaptTo(scell);
          dcell.setValue(scell.getValue());
        }
      }
    }

    // The tab goes to the same index as the sheet to keep data and tabs parallel; selecting it
    // makes the listener switch mActiveSheet to the new panel.
    mSheetTabs.insertTab(sheet.getName(), null, sheetPanel, null, insertAt);
    mSheetTabs.setSelectedIndex(insertAt);
    setModified(true);
    return sheet;
  }


  /**
   * The same index names the sheet in mData and its tab.
   */
  public final void renameSheet(final int sheetIndex, final String newName) {
    mData.renameSheet(sheetIndex, newName);
    mSheetTabs.setTitleAt(sheetIndex, newName);
    setModified(true);
  }


  /**
   * Removes the sheet from the data and its tab at the same index; removing the tab can change the
   * selection, which the listener then follows.
   */
  public final void removeSheet(int sheetIndex) {
    mData.removeSheet(sheetIndex);
    mSheetTabs.removeTabAt(sheetIndex);
    setModified(true);
  }


  /**
   * Moves the active sheet by offset positions; sheetIndex is expected to be the index of the
   * active tab, since the panel reinserted is mActiveSheet.
   */
  public final void moveSheet(final int sheetIndex, final int offset) {
    if (offset != 0) {
      // Captured before the tab is removed, because removing it changes the selection and the
      // listener would replace mActiveSheet.
      final TableSheetPanel activePanel = mActiveSheet;
      mData.moveSheet(sheetIndex, offset);
      mSheetTabs.removeTabAt(sheetIndex);
      mSheetTabs.insertTab(activePanel.getSheet().getName(), null, activePanel, null, sheetIndex + offset);
      mSheetTabs.setSelectedIndex(sheetIndex + offset);
      setModified(true);
    }
  }


  // clipboard operations

  public final void copy() {
    copyToClipboard(false);
  }


  public final void cut() {
    copyToClipboard(true);
  }


  public final void paste() {
    pasteFromClipboard();
  }


  /**
   * Copies the selected rows and columns of the active sheet to the system clipboard in several
   * flavors and, for cut, clears the copied cells afterwards. Needs an active sheet.
   */
  public final void copyToClipboard(final boolean doCut) {
    final TableSheet<String> sheet = mActiveSheet.getSheet();
    final JTable table = mActiveSheet.getTable();
    final int rCount = sheet.getRowCount();
    final int cCount = sheet.getColumnCount();

    // create temporary copy of the selected cells
    final TableDataImpl<String> data = new TableDataImpl<String>();
    // A temporary document holding only the selection, with the document and sheet styles taken
    // over so the XML flavor keeps them.
    data.adaptTo(mData);
    final TableSheet<String> dataSheet = data.addSheet(sheet.getName());
    dataSheet.adaptTo(sheet);
    for (int c = 0; c < cCount; ++c) {
      if (table.isColumnSelected(c)) {
        dataSheet.addColumn().adaptTo(sheet.getColumn(c));
      }
    }
    // row and col count only selected rows and columns, so the copy is compact: selecting rows 2
    // and 5 with columns 1 and 3 gives a 2 x 2 sheet.
    int row = 0;
    for (int r = 0; r < rCount; ++r) {
      if (table.isRowSelected(r)) {
        dataSheet.addRow().adaptTo(sheet.getRow(r));
        int col = 0;
        for (int c = 0; c < cCount; ++c) {
          if (table.isColumnSelected(c)) {
            final TableCell<String> scell = sheet.getCell(r, c);
            final TableCell<String> dcell = dataSheet.getCell(row, col);
            dcell.adaptTo(scell);
            dcell.setValue(scell.getValue());
            ++col;
          }
        }
        ++row;
      }
    }

    // take care of clipboard contents
    byte[] contentsXml = null;
    byte[] contentsHtml = null;
    byte[] contentsTab = null;
    byte[] contentsCsv = null;
    // A copy of the writer settings, so the clipboard formats never change the file's CSV format.
    final CSVWriterBuilder csvFormat = new CSVWriterBuilder(mCSVWriterBuilder);
    try {
      contentsCsv = formatCsv(data, csvFormat);
    } catch (IOException e) {
      LOG.warn("error formatting to comma separated", e);
    }
    try {
      // Tab-separated text uses the same writer settings with only the separator replaced.
      contentsTab = formatCsv(data, csvFormat.withSeparator('\t'));
    } catch (IOException e) {
      LOG.warn("error formatting to tab delimited", e);
    }
    final TableDataXmlHelperString helper = new TableDataXmlHelperString();
    helper.setLoadEmptyTagsAsNullString(mXmlHelper.isLoadEmptyTagsAsNullString());
    helper.setTrimLoadedCellValues(mXmlHelper.isTrimLoadedCellValues());
    helper.setTreatCellValueAsXmlSubTree(mXmlHelper.isTreatCellValueAsXmlSubTree());
    // Unlike the file helper, empty values are not written as empty tags in clipboard XML.
    helper.setSaveEmptyValueAsEmptyTag(false);
    helper.getSerializer().setIndent(1);
    helper.getSerializer().setEncoding("UTF-8");
    try {
      helper.getSerializer().setOmitXMLDeclaration(false);
      contentsXml = formatXml(data, helper);
    } catch (IOException e) {
      LOG.warn("error formatting to TableData XML", e);
    }
    // Runs after the XML bytes exist, so resetting all styles affects only the HTML flavor, which
    // is the same serializer output without an XML declaration.
    try {
      // reset all style info to defaults
      data.resetAll();
      helper.getSerializer().setOmitXMLDeclaration(true);
      contentsHtml = formatXml(data, helper);
    } catch (IOException e) {
      LOG.warn("error formatting to plain HTML", e);
    }

    final ArrayList<ClipboardEntry> entries = new ArrayList<>();

    // A format that failed to build is left out and the others are still offered. The XML and tab
    // bytes are each shared by two flavors.
    if (contentsXml != null) {
      entries.add(new ClipboardEntry(FLAVOR_TABULAR_XML, contentsXml));
      entries.add(new ClipboardEntry(FLAVOR_XML, contentsXml));
    }
    if (contentsHtml != null) {
      entries.add(new ClipboardEntry(FLAVOR_HTML, contentsHtml));
    }
    if (contentsTab != null) {
      entries.add(new ClipboardEntry(FLAVOR_TAB, contentsTab));
      entries.add(new ClipboardEntry(FLAVOR_TEXT, contentsTab));
    }
    if (contentsCsv != null) {
      entries.add(new ClipboardEntry(FLAVOR_CSV, contentsCsv));
    }

    final int count = entries.size();
    final boolean hasContent = count > 0;

    if (hasContent) {
      final Transferable t = new MultiFlavorTransferable(entries.toArray(new ClipboardEntry[count]));
      Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, null);
    }

    // Cells are cleared only when something actually reached the clipboard, so a failed cut loses
    // no data.
    if (doCut && hasContent) {
      mActiveSheet.deleteSelectionCellContents();
    }
  }


  /**
   * Shortens a flavor's text for debug logging by cutting a fixed prefix when the text starts with
   * the flavor's class name.
   */
  private static String flavorName(final DataFlavor f) {
    final String n = f.toString();
    return n.startsWith(f.getClass().getName()) ? n.substring(33) : n; // remove constant prefix
  }


  /**
   * Reads the clipboard, turns the best available flavor into a one-sheet TableData and writes it
   * into the active sheet starting at the selected cell, adding rows and columns as needed. The
   * pasted block is selected afterwards.
   */
  public final void pasteFromClipboard() {
    final Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
    if (t == null) {
      LOG.info("nothing in clipboard to paste");
      return;
    }

    TableData<String> data = null;
    // True only for the tabular XML flavor; only then are cell styles, row heights and column
    // widths taken over as well.
    boolean isData1to1 = false;
    try {
      DataFlavor[] flavors = t.getTransferDataFlavors();

      boolean hasXML = t.isDataFlavorSupported(FLAVOR_TABULAR_XML);
      boolean hasHTM = t.isDataFlavorSupported(FLAVOR_HTML);
      boolean hasCSV = t.isDataFlavorSupported(FLAVOR_CSV);
      boolean hasTAB = t.isDataFlavorSupported(FLAVOR_TAB);
      boolean hasTXT = t.isDataFlavorSupported(FLAVOR_TEXT);
      boolean hasSTR = t.isDataFlavorSupported(FLAVOR_STRING);
      if (LOG.isDebugEnabled()) {
        LOG.debug("===== CLIPBOARD =====");
        for (DataFlavor flavor : flavors) {
          LOG.debug("- " + flavorName(flavor));
        }
        LOG.debug("supports:");
        LOG.debug("- BZT: " + hasXML + " (" + flavorName(FLAVOR_TABULAR_XML) + ")");
        LOG.debug("- HTM: " + hasHTM + " (" + flavorName(FLAVOR_HTML) + ")");
        LOG.debug("- CSV: " + hasCSV + " (" + flavorName(FLAVOR_CSV) + ")");
        LOG.debug("- TAB: " + hasTAB + " (" + flavorName(FLAVOR_TAB) + ")");
        LOG.debug("- TXT: " + hasTXT + " (" + flavorName(FLAVOR_TEXT) + ")");
        LOG.debug("- STR: " + hasSTR + " (" + flavorName(FLAVOR_STRING) + ")");
      }

      // check supported clipboard objects until we find something readable
      boolean readTAB = false;
      // Each pass tries the best flavor still flagged and clears its flag, so a failed read falls
      // through to the next flavor on the next pass. The loop ends when data was read or a pass
      // found nothing left to try.
      boolean tried = true;
      while (data == null && tried) {
        tried = false;

        // The order of preference is tabular XML, then HTML (read with the same XML loader), then
        // the text flavors.
        if (hasXML) {
          tried = true;
          try {
            LOG.info("attempting to load clipboard data in TableData (XML) format");
            data = loadXml(FLAVOR_TABULAR_XML.getReaderForText(t));
            isData1to1 = true;
          } catch (IOException e) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("error reading XML data from clipboard contents", e);
            }
          }
          hasXML = false;
        } else if (hasHTM) {
          tried = true;
          try {
            LOG.info("attempting to load clipboard data in HTML format");
            data = loadXml(FLAVOR_HTML.getReaderForText(t));
          } catch (IOException e) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("error reading HTML data from clipboard contents", e);
            }
          }
          hasHTM = false;
        }

        else {
          // The text flavors are parsed as CSV with copies of the configured parser and reader
          // settings.
          if (hasCSV || hasTAB || hasTXT || hasSTR) {
            tried = true;
            CSVParserBuilder parserFormat = new CSVParserBuilder(mCSVParserBuilder);
            CSVReaderBuilder readerFormat = new CSVReaderBuilder(mCSVReaderBuilder);
            // The separator follows the flavor: tab for tab-separated values, comma for CSV,
            // otherwise the configured separator.
            final char sep = hasTAB ? '\t' : hasCSV ? ',' : parserFormat.getSeparator();
            final DataFlavor flavor = hasTAB ? FLAVOR_TAB : hasCSV ? FLAVOR_CSV : hasTXT ? FLAVOR_TEXT : FLAVOR_STRING;
            String logTry;
            boolean tryBoth = false;
            if (hasTAB) {
              logTry = "attempting to load clipboard data in TAB format";
              hasTAB = false;
              readTAB = true;
            } else if (hasCSV) {
              logTry = "attempting to load clipboard data in CSV format";
              hasCSV = false;
            } else if (hasSTR) {
              logTry = "attempting to load clipboard data in STR format";
              hasSTR = false;
              // Plain text is first parsed as tab-separated, unless a tab parse was already tried
              // or the configured separator is tab anyway.
              tryBoth = !readTAB && sep != '\t';
            } else {
              logTry = "attempting to load clipboard data in TXT format";
              hasTXT = false;
              tryBoth = !readTAB && sep != '\t';
            }
            try {
              String s = StreamTool.readIntoString(flavor.getReaderForText(t));
              if (tryBoth) {
                // try tab first
                readTAB = true;
                LOG.info("attempting to load clipboard data in TAB format from TXT");
                // Used only if it passes isAcceptableClipboardData, which among other checks needs
                // at least two columns.
                TableData<String> d = readCsv(readerFormat.withParser(parserFormat.withSeparator('\t').build()).build(new StringReader(s)));
                if (isAcceptableClipboardData(d)) {
                  data = d;
                }
              }
              if (data == null) {
                LOG.info(logTry);
                TableData<String> d = readCsv(readerFormat.withParser(parserFormat.withSeparator(sep).build()).build(new StringReader(s)));
                if (isAcceptableClipboardData(d)) {
                  data = d;
                }
              }
              // Text that parses into nothing acceptable is pasted as a single cell; the data is
              // then non-null, which ends the loop.
              if (data == null) {
                // use raw contents as new text
                LOG.debug("=> using raw plain text");
                data = new TableDataImpl<String>(1, 1, s);
              }
            } catch (IOException e) {
              LOG.warn("error reading CSV data from clipboard contents", e);
            }

          }
        }

      }

    } catch (UnsupportedFlavorException e) {
      LOG.warn("error accessing clipboard", e);
    }

    // check for any readable data
    if (data == null) {
      LOG.info("no suitable formats in clipboard to paste");
      return;
    }

    // all data must be in single sheet
    if (data.getSheetCount() != 1) {
      // A multi-sheet document can come from the tabular XML flavor; such data is not pasted.
      LOG.warn("no valid data recognized in clipboard");
      return;
    }
    final TableSheet<String> srcSheet = data.getSheet(0);
    final int srcRows = srcSheet.getRowCount();
    final int srcCols = srcSheet.getColumnCount();

    final TableSheet<String> dstSheet = mActiveSheet.getSheet();
    final int dstCount = dstSheet.getRowCount();
    final int dstLines = dstSheet.getColumnCount();

    final JTable table = mActiveSheet.getTable();
    // The paste action is only enabled with a single selected cell, which supplies the top-left
    // anchor.
    final int dstRow = table.getSelectedRow();
    final int dstCol = table.getSelectedColumn();
    final int availRows = dstCount - dstRow;
    final int availCols = dstLines - dstCol;

    // For example a 10-row sheet with the anchor on row 8 and 5 source rows: 2 rows are available,
    // 3 are lacking and the sheet grows to 13 rows.
    int lackingRows = Math.max(0, srcRows - availRows);
    int lackingCols = Math.max(0, srcCols - availCols);
    int newRows = dstCount + lackingRows;
    int newCols = dstLines + lackingCols;

    if (LOG.isDebugEnabled()) {
      LOG.debug("pasting " + srcCols + " x " + srcRows + " cells at " + dstCol + "/" + dstRow);
      LOG.debug("appending " + lackingCols + " new columns");
      LOG.debug("      and " + lackingRows + " new rows");
    }

    // The selection is replaced by the pasted block at the end.
    table.clearSelection();

    // add as many columns as needed for the longest row
    for (int n = 0; n < lackingCols; ++n) {
      mActiveSheet.addColumn();
    }

    // add as many rows as needed for the maximum number of lines
    for (int n = 0; n < lackingRows; ++n) {
      mActiveSheet.addRow();
    }

    // take over row formats when full rows are pasted, column formats when full columns are pasted
    final boolean pasteRowHeights = dstCol == 0 && newCols == srcCols;
    final boolean pasteColWidths = dstRow == 0 && newRows == srcRows;

    // copy all selected cells from source to paste position
    TableSheetTableModel model = mActiveSheet.getModel();
    int adaptedColumnWidths = 0;
    int adaptedRowHeights = 0;
    for (int r = dstRow, s = 0; s < srcRows; ++r, ++s) {
      // Row formats and column formats are taken over only for full rows or columns from the
      // tabular XML flavor; column formats once, while handling the first source row.
      if (pasteRowHeights && isData1to1) {
        dstSheet.getRow(r).adaptTo(srcSheet.getRow(s));
        ++adaptedRowHeights;
      }
      for (int c = dstCol, k = 0; k < srcCols; ++c, ++k) {
        if (pasteColWidths && isData1to1 && s == 0) {
          dstSheet.getColumn(c).adaptTo(srcSheet.getColumn(k));
          ++adaptedColumnWidths;
        }
        final TableCell<String> srcCell = srcSheet.getCell(s, k);
        final TableCell<String> dstCell = dstSheet.getCell(r, c);
        // Text and HTML pastes keep the destination's cell styles and change only the values.
        if (isData1to1) {
          dstCell.adaptTo(srcCell);
        }
        dstCell.setValue(srcCell.getValue());
        model.fireTableCellUpdated(r, c);
      }
    }
    // Sizes are pushed to the JTable only if any row or column format was actually taken over.
    if (adaptedColumnWidths > 0) {
      mActiveSheet.applyColumnWidthsToUI();
    }
    if (adaptedRowHeights > 0) {
      mActiveSheet.applyRowHeightsToUI();
    }

    // select the pasted block
    table.addColumnSelectionInterval(dstCol, dstCol + srcCols - 1);
    // Column and row intervals together select exactly the pasted rectangle, since the selection
    // was cleared earlier.
    table.addRowSelectionInterval(dstRow, dstRow + srcRows - 1);
  }


  /**
   * Decides whether parsed clipboard text is real tabular data: exactly one sheet, at least two
   * columns, at least one row and no cell with a null value. Text without the tried separator
   * parses to one column and is rejected.
   */
  private boolean isAcceptableClipboardData(final TableData<String> data) {
    final TableSheet<String> sheet = data.getSheetCount() == 1 ? data.getSheet(0) : null;

    if (sheet == null) {
      LOG.debug("=> not acceptable: no data");
      return false;
    }

    // require at least 2 columns
    int maxColumns = sheet.getColumnCount();
    // A single column means the separator never occurred, so the text is better pasted raw.
    if (maxColumns < 2) {
      LOG.debug("=> not acceptable: too few columns (no separators found)");
      return false;
    }

    // require at least 1 line
    int lineCount = sheet.getRowCount();
    if (lineCount == 0) {
      LOG.debug("=> not acceptable: no rows");
      return false;
    }

    // require that all cells contain a value string (~ no nulls)
    int nullCells = sheet.getCellCount(new Filter<TableCell<String>>() {
      // Counts cells that exist but have no value.
      @Override
      public boolean accept(final TableCell<String> cell) {
          return cell != null && cell.getValue() == null;
      }
    });
    if (nullCells > 0) {
      LOG.debug("=> not acceptable: contains null cells");
      return false;
    }
    // reject a single cell
    if (lineCount == 1 && maxColumns == 1) {
      LOG.debug("=> not acceptable: contains only a single cell");
      return false;
    }
    LOG.debug("=> acceptable");
    return true;
  }


  /**
   * This and the following methods only pass the request to the active sheet panel, and do nothing
   * before a file is loaded.
   */
  public final boolean deleteSelectionCellContents() {
    return mActiveSheet != null ? mActiveSheet.deleteSelectionCellContents() : false;
  }


  public final void sortBySelectedColumn(final boolean ascending) {
    if (mActiveSheet != null) {
      mActiveSheet.sortBySelectedColumn(ascending);
    }
  }


  public final void autoSizeAllCellsFromData() {
    if (mActiveSheet != null) {
      mActiveSheet.autoSizeAllCellsFromData();
    }
  }


  public final void addRow() {
    if (mActiveSheet != null) {
      mActiveSheet.addRow();
    }
  }


  public final void removeSelectedRows() {
    if (mActiveSheet != null) {
      mActiveSheet.removeSelectedRows();
    }
  }


  public final void addColumn() {
    if (mActiveSheet != null) {
      mActiveSheet.addColumn();
    }
  }


  public final void removeSelectedColumns() {
    if (mActiveSheet != null) {
      mActiveSheet.removeSelectedColumns();
    }
  }


  public final void moveSelectedColumn(final int offset) {
    if (mActiveSheet != null) {
      mActiveSheet.moveSelectedColumn(offset);
    }
  }


  public final void moveSelectedRow(final int offset) {
    if (mActiveSheet != null) {
      mActiveSheet.moveSelectedRow(offset);
    }
  }


  /**
   * With the whole table selected, the panel transposes the entire sheet and the result is
   * reselected. With a square selection, the cells are mirrored in place across the block's main
   * diagonal, styles included.
   */
  public final void transposeTable() {
    if (mActiveSheet != null) {
      final JTable table = mActiveSheet.getTable();
      final TableSelectionInfo info = new TableSelectionInfo(table);
      if (info.isFullTableSelected()) {
        mActiveSheet.transposeTable();
        table.selectAll();
      } else if (info.isSelectionSquare()) {
        final int startRow = info.getSelectedRow();
        final int startColumn = info.getSelectedColumn();
        final int rowCount = info.getSelectedRows();
        final TableSheetTableModel model = mActiveSheet.getModel();
        final TableSheet<String> data = mActiveSheet.getSheet();
        final TableCellImpl<String> swap = new TableCellImpl<String>();
        boolean first = true;
        // Only pairs with ri < ci are swapped, once each. For a 3 x 3 block at row 2, column 4:
        // (2,5)<->(3,4), (2,6)<->(4,4) and (3,6)<->(4,5); cells on the diagonal stay in place.
        for (int ri = 0, re = rowCount - 1; ri < re; ++ri) {
          for (int ci = 0; ci < rowCount; ++ci) {
            if (ri == ci || ri > ci) {
              continue;
            }
            int r1 = startRow + ri;
            int c1 = startColumn + ci;
            int r2 = startRow + ci;
            int c2 = startColumn + ri;
            final TableCell<String> cell1 = data.getCell(r1, c1);
            final TableCell<String> cell2 = data.getCell(r2, c2);
            final String v1 = cell1.getValue();
            final String v2 = cell2.getValue();
            // A detached cell holds cell1's style and value while cell1 takes cell2's, then cell2
            // takes the held ones.
            swap.adaptTo(cell1);
            swap.setValue(v1);
            cell1.adaptTo(cell2);
            cell1.setValue(v2);
            cell2.adaptTo(swap);
            cell2.setValue(swap.getValue());
            model.fireTableCellUpdated(r1, c1);
            model.fireTableCellUpdated(r2, c2);
            // Checked once, on the first swap: a swap cell of another class than the sheet cells
            // might not carry every style property through adaptTo, so a mismatch is logged.
            if (first) {
              first = false;
              if (!cell1.getClass().equals(swap.getClass())) {
                LOG.warn("ATTENTION: swap cell has different class than sheet cells:");
                LOG.warn("- swap cell:   " + swap.getClass().getName());
                LOG.warn("- sheet cells: " + cell1.getClass().getName());
              }
            }
          }
        }
      } else {
        LOG.warn("invalid action enabling for transpose: neither full nor square selection");
      }
    }
  }


  public final boolean isCSV() {
    return mbIsCSV;
  }


  public final File getSourceFile() {
    return mHelper.getState().getFile();
  }


  /**
   * Loads a file as CSV (.csv), tab-separated (.tab) or tabular XML (any other extension) and
   * rebuilds all sheet tabs. With preserveFormatSettings the current CSV settings are kept, and a
   * CSV reload keeps the previous column widths and row heights; otherwise a .tab file switches
   * the parser to tab without a quote character.
   */
  public void setFile(final File sourceFile, final boolean preserveFormatSettings) throws IOException {
    final InputStream bis = new BufferedInputStream(new FileInputStream(sourceFile));
    try {
      // A byte order mark decides the encoding when present; otherwise the active encoding is
      // used, which is null on the first load.
      final InputStreamReader r = StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(bis, getActiveEncoding(), true);
      mDetectedEncoding = r.getEncoding();
      try {
        String ext = FileTool.getExtension(sourceFile);
        boolean csvFormat = "csv".equals(ext);
        // Extensions are compared exactly, so an upper-case "CSV" is read as XML.
        boolean tabFormat = !csvFormat && "tab".equals(ext);
        mbIsCSV = csvFormat || tabFormat;
        mbIsTab = tabFormat;
        // A fresh .tab load changes only the separator and quote character; other parser settings
        // stay.
        if (!preserveFormatSettings) {
          if (tabFormat) {
            mCSVParserBuilder.setSeparator('\t');
            mCSVParserBuilder.setQuoteChar((char)0);
          }
        }
        final TableData<String> data = mbIsCSV ? loadCsv(r) : loadXml(r);
        // Sizes are copied between the first sheets of old and new data, which works because CSV
        // data always has exactly one sheet.
        if (preserveFormatSettings && mData != null) {
          final boolean csv = mbIsCSV;
          if (csv) {
            final TableSheet<String> ref = mData.getSheet(0); // previous data
            final TableSheet<String> sheet = data.getSheet(0); // new data
            sheet.adaptColumnWidthsAndRowHeightsFrom(ref);
          }
        }

        // clean up old data
        mSheetTabs.removeAll();
        // Until the tabs are rebuilt no panel is active.
        mData = data;
        mActiveSheet = null;

        // build UI tabs
        final TableSheet<String> activeSheet = mData.getActiveSheet();
        // The data's active sheet is read before the loop because adding the first tab selects it,
        // and the change listener then marks that first sheet active in mData.
        TableSheetPanel first = null;
        int idx = 0;
        int activeIndex = 0;
        // The panel of the data's active sheet is chosen, or the first panel if the data names
        // none.
        for (final TableSheet<String> sheet : mData.getSheets()) {
          final TableSheetPanel sheetPanel = createSheetPanel(sheet);
          if (first == null) {
            if (activeSheet != null) {
              if (activeSheet == sheet) {
                first = sheetPanel;
                activeIndex = idx;
              }
            } else {
              first = sheetPanel;
              activeIndex = idx;
            }
          }
          mSheetTabs.add(sheet.getName(), sheetPanel);
          ++idx;
        }
        // Selecting the tab makes the listener set mActiveSheet; the check below covers the case
        // where that did not happen.
        if (first != null) {
          mSheetTabs.setSelectedIndex(activeIndex);
        }
        if (mActiveSheet == null) {
          mActiveSheet = first;
        }


        // A fresh CSV load uses the default grid and sizes cells to their contents; a reload keeps
        // what the user had.
        if (!preserveFormatSettings && mbIsCSV) {
          mActiveSheet.setShowGrid(mbDefaultShowCSVGrid);
          autoSizeAllCellsFromData();
        }

        mHelper.getWriteableState().setFile(sourceFile);
        // Recording the file time and clearing the modified flag marks the loaded state as saved.
        mHelper.getWriteableState().setTimeOfLoadedVersion(sourceFile.lastModified());
        mHelper.getWriteableState().setModified(false);
        updateButtonState();

        // Focus is requested after the current event is processed, when the new tab has been laid
        // out.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            if (mActiveSheet != null) {
              mActiveSheet.getTable().requestFocus();
            }
          }
        });

      } finally {
        r.close();
      }
    } finally {
      bis.close();
    }
  }


  /**
   * Creates a panel for a sheet and binds save, reload, delete and the Ctrl+C/X/V clipboard keys
   * on its table, so the shortcuts work while the table has focus.
   */
  private TableSheetPanel createSheetPanel(final TableSheet<String> sheet) {
    final TableSheetPanel sheetPanel = new TableSheetPanel(this, sheet);
    final JTable table = sheetPanel.getTable();
    mSaveAction.attachToInputMapOf(table, "SaveToFile");
    mReloadAction.attachToInputMapOf(table, "Reload");
    mDeleteAction.attachToInputMapOf(table, "Delete", KeyEvent.VK_DELETE, 0);
    mClipboardCopyAction.attachToInputMapOf(table, "Copy", KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK);
    mClipboardCutAction.attachToInputMapOf(table, "Cut", KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK);
    mClipboardPasteAction.attachToInputMapOf(table, "Paste", KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK);
    // Escape in any component of the panel closes the parent window.
    mCloseOnESC.addRecursively(sheetPanel);
    return sheetPanel;
  }


  /**
   * Keeps mActiveSheet and mData's active sheet in step with the selected tab, matching by sheet
   * name, and refreshes the buttons for the new table's selection.
   */
  private ChangeListener createSheetTabChangeListener() {
    return new ChangeListener() {
      @Override
      public void stateChanged(final ChangeEvent e) {
        int idx = mSheetTabs.getSelectedIndex();
        // An index of -1 (no tabs, for example after removeAll) changes nothing.
        if (idx >= 0) {
          Component comp = mSheetTabs.getComponentAt(idx);
          if (comp instanceof TableSheetPanel) {
            mActiveSheet = (TableSheetPanel)comp;
            mData.setSheetActive(mActiveSheet.getSheet().getName());
            updateButtonState();
          } else {
            // A tab that is not a sheet panel leaves no active sheet.
            mActiveSheet = null;
            mData.setSheetActive(null);
            LOG.warn("unexpected tab class: " + comp);
          }
        }
      }
    };
  }


  /**
   * Writes the document to targetFile as CSV or XML, using the active encoding, and clears the
   * modified flag afterwards. On an exception the stream is closed and the flag stays set.
   */
  public final void saveTo(final File targetFile) throws IOException {
    final OutputStream out = new FileOutputStream(targetFile);
    try {
      if (mbIsCSV) {
        // For CSV a byte order mark is written through StreamTool for the active encoding before
        // the rows.
        OutputStreamWriter writer = StreamTool.writeUnicodeByteOrderMark(out, getActiveEncoding());
        writeCsv(writer, mData);
        writer.flush();
        // reset start line for reading next time file is loaded
        mCSVReaderBuilder.setStartLine(0);
      } else {
        // XML output takes its encoding from the serializer, set in saveXml.
        saveXml(out, mData);
      }
      out.flush();
      // A UTF encoding chosen by the user becomes the detected one and the override is cleared, so
      // getActiveEncoding returns the same value.
      if (mUserEncoding != null && mUserEncoding.toLowerCase().startsWith("utf")) {
        mDetectedEncoding = mUserEncoding;
        mUserEncoding = null;
      }
    } finally {
      out.close();
    }
    // Reached only when writing succeeded.
    setModified(false);
  }


  /**
   * SAX parse errors are rethrown as IOException so callers handle a single exception type.
   */
  private TableData<String> loadXml(final Reader r) throws IOException {
    try {
      return mXmlHelper.load(r);
    } catch (SAXException e) {
      throw new IOException("table format error: " + e, e);
    }
  }


  /**
   * Sets the serializer to the active encoding before saving; needs a source file because its name
   * is passed to the helper.
   */
  private void saveXml(final OutputStream out, final TableData<String> d) throws IOException {
    mXmlHelper.getSerializer().setEncoding(getActiveEncoding());
    mXmlHelper.save(d, out, getSourceFile().getName());
  }


  /**
   * Serializes into UTF-8 bytes for the clipboard; the writer's charset matches the UTF-8 the
   * serializer was set to in copyToClipboard.
   */
  private byte[] formatXml(final TableData<String> d, final TableDataXmlHelperString helper) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, "UTF-8"));
    helper.save(d, writer, null);
    writer.flush();
    return out.toByteArray();
  }


  /**
   * Builds a parser from the current settings and reads every record through readCsv.
   */
  private TableData<String> loadCsv(final Reader r) throws IOException {
    final CSVParser parser = mCSVParserBuilder.build();
    final CSVReader csv = mCSVReaderBuilder.withParser(parser).build(r);
    return readCsv(csv);
  }


  /**
   * Reads all records, then builds a one-sheet document named "CSV" with as many columns as the
   * longest record. The application defaults give the document style and cell sizes.
   */
  private TableData<String> readCsv(final CSVReader csv) throws IOException {
    final ArrayList<String[]> rows = new ArrayList<>();
    String[] data;
    int maxColumns = 0;
    int rowNumber = 1;
    while ((data = csv.readNext()) != null) {
      int lastMax = maxColumns;
      int len = data.length;
      maxColumns = Math.max(maxColumns, len);
      if (rows.size() > 0) {
        // compare with previous row...
        if (maxColumns != len) {
          LOG.warn("line " + rowNumber + ": missing " + (maxColumns-len) + " field(s) in comparison to previous row(s)");
        } else if (maxColumns != lastMax) {
          LOG.warn("line " + rowNumber + ": has " + (maxColumns-lastMax) + " more field(s) in comparison to previous row(s)");
        }
      }
      rows.add(data);
      ++rowNumber;
    }

    final TableDataImpl<String> d = new TableDataImpl<String>(mDefaultTableStyle);
    final TableSheet<String> s = d.addSheet("CSV");
    s.setDefaultColumnWidth(mDefaultCellSize.width);
    s.setDefaultRowHeight(mDefaultCellSize.height);

    // Columns are created first so every inserted row gets a cell per column.
    for (int cix = 0; cix < maxColumns; ++cix) {
      s.insertColumnAt(cix);
    }
    for (int rix = 0; rix < rows.size(); ++rix) {
      data = rows.get(rix);
      int ridx = s.getRowCount();
      s.insertRowAt(ridx);
      final Iterator<TableCell<String>> cellRow = s.getRowCells(ridx).iterator();
      // A short record fills only its leading cells; cells beyond its fields are not set.
      for (int cix = 0; cellRow.hasNext(); ++cix) {
        if (cix >= data.length) {
          break;
        }
        final TableCell<String> cell = cellRow.next();
        cell.setValue(data[cix]);
      }
    }
    return d;
  }


  /**
   * Writes the first sheet with the writer settings, but the separator, quote and escape
   * characters are taken from the parser settings so a file is written with the characters it is
   * read with.
   */
  private void writeCsv(final Writer w, final TableData<String> data) throws IOException {
    final CSVWriterBuilder csvFormat = mCSVWriterBuilder;
    final char sep = mCSVParserBuilder.getSeparator();
    final char quote = mCSVParserBuilder.getQuoteChar();
    final char escape = mCSVParserBuilder.getEscapeChar();
    final CSVWriter csv = csvFormat.withSeparator(sep).withQuoteChar(quote).withEscapeChar(escape).build(w);
    writeCsvRows(data, csv);
    w.flush();
  }


  /**
   * Writes every row of the first sheet only; other sheets are ignored.
   */
  private void writeCsvRows(final TableData<String> data, final CSVWriter csv) throws IOException {
    final TableSheet<String> sheet = data.getSheet(0);
    final int cCount = sheet.getColumnCount();
    final int rCount = sheet.getRowCount();
    // One buffer of column-count entries is reused for every row; writeNext gets the same array
    // each time.
    final String[] line = new String[cCount];

    for (int rix = 0; rix < rCount; ++rix) {
      // transfer data to write buffer
      int cix = 0;
      for (final TableCell<String> cell : sheet.getRowCells(rix)) {
        line[cix++] = cell.getValue();
      }
      csv.writeNext(line);
    }
    csv.flush();
  }


  /**
   * Formats the data as CSV in UTF-8 bytes for the clipboard with the given writer settings.
   */
  private byte[] formatCsv(final TableData<String> data, final CSVWriterBuilder csvFormat) throws IOException {
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    final Writer w = new OutputStreamWriter(out, "UTF-8");
    final CSVWriter csv = csvFormat.build(w);
    writeCsvRows(data, csv);
    w.flush();
    return out.toByteArray();
  }


  // VARIOUS HELPER CLASSES ==========================================================================================


  abstract class TableEditorAction extends DesktopAction {

    /**
     * Base for the editor's toolbar actions: the name keys the action's resources under
     * TableEditor, and performAction simply calls execute.
     */
    private static final long serialVersionUID = 7185779440891711843L;

    /**
     * useDialog is passed on to DesktopAction; the actions that open a dialog pass true.
     */
    protected TableEditorAction(String name, boolean useDialog) {
      super(TableEditor.class, name, useDialog);
      // Every action gets its 24-pixel icon here, unlike the save and reload actions, which
      // loadActionIcon handles.
      putValue(SMALL_ICON, loadIcon(24));
    }


    @Override
    protected void performAction(ActionEvent e) throws Exception {
      execute();
    }


    /**
     * Does nothing unless a subclass overrides it.
     */
    protected void execute() throws Exception {
    }
  }


  // ACTION CREATION =================================================================================================


  private TableEditorAction createAutoFitAction() {
    // Auto-fitting marks only non-CSV documents modified, since CSV files do not store sizes.
    return new TableEditorAction("AutoFit", false) {
      private static final long serialVersionUID = 6907486512177480110L;

      @Override
      protected void execute() {
        autoSizeAllCellsFromData();
        if (!mbIsCSV) {
          setModified(true);
        }
      }
    };
  }


  /**
   * The copy, cut and paste actions are also bound to Ctrl+C, Ctrl+X and Ctrl+V in
   * createSheetPanel.
   */
  private TableEditorAction createClipboardCopyAction() {
    return new TableEditorAction("ClipboardCopy", false) {
      private static final long serialVersionUID = -6094169941307421765L;

      @Override
      protected final void execute() {
        copyToClipboard(false);
      }
    };
  }


  private TableEditorAction createClipboardCutAction() {
    return new TableEditorAction("ClipboardCut", false) {
      private static final long serialVersionUID = 3045171059356317274L;

      @Override
      protected final void execute() {
        copyToClipboard(true);
      }
    };
  }


  private TableEditorAction createClipboardPasteAction() {
    return new TableEditorAction("ClipboardPaste", false) {
      private static final long serialVersionUID = -2101115321482035833L;

      @Override
      protected final void execute() {
        pasteFromClipboard();
      }
    };
  }


  private TableEditorAction createColumnAddAction() {
    return new TableEditorAction("ColumnAdd", false) {
      private static final long serialVersionUID = 5817076816195830521L;

      @Override
      protected void execute() {
        addColumn();
      }
    };
  }


  /**
   * Column moves go one step left or right; updateButtonState disables them at the table edges.
   */
  private TableEditorAction createColumnMoveLeftAction() {
    return new TableEditorAction("ColumnMoveLeft", false) {
      private static final long serialVersionUID = -222102942078293554L;

      @Override
      protected void execute() {
        moveSelectedColumn(-1);
      }
    };
  }


  private TableEditorAction createColumnMoveRightAction() {
    return new TableEditorAction("ColumnMoveRight", false) {
      private static final long serialVersionUID = 9068272083906691995L;

      @Override
      protected void execute() {
        moveSelectedColumn(+1);
      }
    };
  }


  private TableEditorAction createColumnRemoveAction() {
    return new TableEditorAction("ColumnRemove", false) {
      private static final long serialVersionUID = 7559963359791485830L;

      @Override
      protected void execute() {
        removeSelectedColumns();
      }
    };
  }


  private TableEditorAction createColumnSortAscendingAction() {
    return new TableEditorAction("ColumnSortAscending", false) {
      private static final long serialVersionUID = -8890768617194331575L;

      @Override
      protected final void execute() {
        sortBySelectedColumn(true);
      }
    };
  }


  private TableEditorAction createColumnSortDescendingAction() {
    return new TableEditorAction("ColumnSortDescending", false) {
      private static final long serialVersionUID = 1028490007582248847L;

      @Override
      protected final void execute() {
        sortBySelectedColumn(false);
      }
    };
  }


  /**
   * Bound to the Delete key in createSheetPanel as well.
   */
  private TableEditorAction createDeleteAction() {
    return new TableEditorAction("Delete", false) {
      private static final long serialVersionUID = 8058317531902844183L;

      @Override
      protected void execute() {
        deleteSelectionCellContents();
      }
    };
  }


  private TableEditorAction createSheetManagerAction() {
    // Disabled for CSV documents by updateButtonState.
    return new TableEditorAction("ManageSheets", true) {
      private static final long serialVersionUID = 5840514633159938444L;

      @Override
      protected void execute() {
        manageSheets();
      }
    };
  }


  private TableEditorAction createRowAddAction() {
    return new TableEditorAction("RowAdd", false) {
      private static final long serialVersionUID = 5506841313693157411L;

      @Override
      protected void execute() {
        addRow();
      }
    };
  }


  /**
   * Row moves go one step down or up; updateButtonState disables them at the first and last row.
   */
  private TableEditorAction createRowMoveDownAction() {
    return new TableEditorAction("RowMoveDown", false) {
      private static final long serialVersionUID = 376092817320782797L;

      @Override
      protected void execute() {
        moveSelectedRow(+1);
      }
    };
  }


  private TableEditorAction createRowMoveUpAction() {
    return new TableEditorAction("RowMoveUp", false) {
      private static final long serialVersionUID = -4272274578035476284L;

      @Override
      protected void execute() {
        moveSelectedRow(-1);
      }
    };
  }


  private TableEditorAction createRowRemoveAction() {
    return new TableEditorAction("RowRemove", false) {
      private static final long serialVersionUID = -8418410032706787658L;

      @Override
      protected void execute() {
        removeSelectedRows();
      }
    };
  }


  private TableEditorAction createSetupCSVAction() {
    return new TableEditorAction("SetupCSV", true) {
      private static final long serialVersionUID = 773194615710944866L;

      @Override
      protected void execute() {
        setupCSVFormat();
      }
    };
  }


  private TableEditorAction createSetupEncodingAction() {
    return new TableEditorAction("SetupEncoding", true) {
      private static final long serialVersionUID = 4184244218718357496L;

      @Override
      protected final void execute() throws Exception {
        // The dialog starts on the active encoding and allows an empty choice, which
        // setUserEncoding turns into null.
        final EncodingDialog dlg = new EncodingDialog(TableEditor.this);
        dlg.setSelectedEncodingName(getActiveEncoding());
        dlg.setAllowEmptySelection(true);
        dlg.setVisible(true);
        if (dlg.isValid()) {
          // null means: use "detected" one
          setUserEncoding(dlg.getSelectedEncodingName());
        }
      }
    };
  }


  private TableEditorAction createSetupSizeAction() {
    return new TableEditorAction("SetupSize", false) {
      private static final long serialVersionUID = -5606113156914794798L;

      @Override
      protected void execute() {
        setupCellSizes();
      }
    };
  }


  private TableEditorAction createSetupStyleAction() {
    return new TableEditorAction("SetupStyle", true) {
      private static final long serialVersionUID = 3459772335217481971L;

      @Override
      protected void execute() {
        editStyle();
      }
    };
  }


  private TableEditorAction createShowGridAction() {
    // Used only by the toggle button, whose model reads isShowGrid for its displayed state.
    return new TableEditorAction("ToggleShowGrid", false) {
      private static final long serialVersionUID = 2174495261140115968L;

      @Override
      protected void execute() {
        setShowGrid(!isShowGrid());
      }
    };
  }


  private TableEditorAction createTransposeAction() {
    return new TableEditorAction("Transpose", false) {
      private static final long serialVersionUID = -393746158891753813L;

      @Override
      protected void execute() {
        transposeTable();
      }
    };
  }


  /**
   * Loads an icon named after the action's class from resources next to TableEditor. Without one a
   * transparent 24 x 24 image keeps the button the same size as the others.
   */
  private static void loadActionIcon(final Action action) {
    final String n = JavaTool.getPureClassName(action.getClass());
    final URL url = TableEditor.class.getResource(n + ".png");
    // getResource returns null when no such image exists.
    if (url != null) {
      action.putValue(Action.SMALL_ICON, new ImageIcon(url));
    } else {
      // the same blank 24 pixel placeholder as the other buttons
      action.putValue(Action.SMALL_ICON, new ImageIcon(new BufferedImage(24, 24, BufferedImage.TYPE_INT_ARGB)));
    }
  }


}
