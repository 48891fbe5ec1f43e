package net.brirodor.sound.mp3.gui;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import net.brirodor.sound.mp3.MP3MetaData;

/**
 * Tab pane for holding MP3 GUI tabs.
 */
public class MP3MetaDataTabs extends MP3MetaDataPanelBase {
  //
  // *****************************************************************************
  // Constants
  // *****************************************************************************
  //

  private static final long serialVersionUID = 8839306140835546181L;

  //
  // *****************************************************************************
  // Instance data
  // *****************************************************************************
  //

  /** The actual tabbed pane */
  private final JTabbedPane                mTabPane;
  /** List of tabs in pane */
  private final ArrayList<MP3MetaDataGui>  mTabs = new ArrayList<MP3MetaDataGui>();

  //
  // *****************************************************************************
  // Constructors
  // *****************************************************************************
  //

  // === Public ==============================================================

  /**
   * Create empty tab pane.
   */
  public MP3MetaDataTabs() {
    setLayout(new BorderLayout());         // New layout
    mTabPane = new JTabbedPane();          // Create new pane
    add(mTabPane, BorderLayout.CENTER);    // Add tabbed pane
  }

  /**
   * Add panel for new tab.
   *
   * @param pTab   new tab
   */
  public final void addMP3Gui(final MP3MetaDataGui pTab) {
    if(pTab != null) {
      // The tab is appended to the list before being added to the pane, so list index and pane
      // index stay in step; the tooltip index below depends on that.
      mTabs.add(pTab);
      final JComponent tabComponent = pTab.getComponent();
      // Tabs that ask for scrolling are wrapped, so the pane holds the scroll pane rather than the
      // tab's own component.
      final JComponent tabEntry = pTab.needsScrollPane() ? new JScrollPane(tabComponent) : tabComponent;
      mTabPane.addTab(pTab.getTitle(), tabEntry);
      mTabPane.setToolTipTextAt(mTabs.size() - 1, pTab.getToolTip());
      // A new tab takes on the current group char, because earlier setGroupChar calls only reached
      // tabs already in the list.
      pTab.setGroupChar(getGroupChar());
    }
  }

  /**
   * Check if scroll pane is needed.
   *
   * @return boolean   <code>false</code>
   */
  @Override
  public final boolean needsScrollPane() {
    return false;
  }

  /**
   * Get MP3 data validity.
   *
   * @return boolean   <code>true</code> if the MP3 meta data is valid
   */
  @Override
  public final boolean isMP3DataValid() {
    for(MP3MetaDataGui tab : mTabs) {
      // The pane counts as valid as soon as any one tab holds valid data.
      if(tab.isMP3DataValid()) return true;
    }

    return false;
  }

  /**
   * Set MP3 tag data.
   *
   * @param pMetaData   meta data
   */
  @Override
  public void setData(final MP3MetaData pMetaData) {
    // The selection is read before the tabs are updated so that it can be kept if its tab is still
    // valid.
    final int selectedIndex = mTabPane.getSelectedIndex();

    boolean selectedIndexValid = false;
    int firstValid = -1;

    final int numTabs = mTabs.size();

    for(int i = 0 ; i < numTabs ; i++) {
      final MP3MetaDataGui tab = mTabs.get(i);
      tab.setData(pMetaData);
      final boolean isValid = tab.isMP3DataValid();
      // Tabs without valid data are disabled, not removed, so tab indices stay stable.
      mTabPane.setEnabledAt(i, isValid);

      if(selectedIndex == i) selectedIndexValid = isValid;
      if(isValid && firstValid < 0) firstValid  = i;
    }

    if(firstValid >= 0) {
      // A selection is moved to the first valid tab only when its current tab became invalid; with
      // no valid tab at all the selection is left as it is.
      if(!selectedIndexValid) mTabPane.setSelectedIndex(firstValid);
    }
  }

  /**
   * Set group char.
   *
   * @param pGroupChar   group character
   */
  @Override
  public final void setGroupChar(final char pGroupChar) {
    super.setGroupChar(pGroupChar);
    // The group char is passed on to every tab that has already been added.
    for(MP3MetaDataGui tab : mTabs) tab.setGroupChar(pGroupChar);
  }

  /**
   * Get tabbed pane.
   *
   * @return JTabbedPane   tabbed pane managed by this object
   */
  public final JTabbedPane getTabPane() {
    return mTabPane;
  }
}
