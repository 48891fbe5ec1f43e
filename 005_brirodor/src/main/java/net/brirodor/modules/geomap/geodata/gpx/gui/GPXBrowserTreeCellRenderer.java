/*
 * Renders browser tree nodes by choosing the font, icon and text from each node's kind and state,
 * on top of the default tree cell rendering. Icons are created once in the constructor and shared
 * by all cells. For that reason, per-cell state such as the flag's checkered look and the fill
 * color is set again on every call. Fonts are derived lazily from the first font seen. Values that
 * are not browser nodes keep the default look and are logged.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeCellRenderer;

import net.brirodor.gui.widget.IconTool;
import net.brirodor.util.Logger;

/**
 * GPX tree cell renderer.
 */
public class GPXBrowserTreeCellRenderer extends DefaultTreeCellRenderer {


  private static final long serialVersionUID = 8734811420319134286L;

  private static final Logger LOG = Logger.getLogger(GPXBrowserTreeCellRenderer.class);

  private final Icon mClosedFolderIcon;
  private final Icon mOpenFolderIcon;
  private final Icon mFileIconUnloaded;
  private final Icon mFileIconError;
  private final Icon mFileIconLoaded;
  private final GPXIconPole mPoleIcon;
  private final GPXIconFlag mFlagIcon;
  private final GPXIconMarker mMarkIcon;
  /**
   * The standard font and its italic and bold forms are captured on the first render, so later
   * font changes on the renderer are not picked up.
   */
  private Font mStdFont;
  private Font mItalicFont;
  private Font mBoldFont;

  
  public GPXBrowserTreeCellRenderer() {
    
    super();
    
    this.mFileIconUnloaded = IconTool.loadIcon(GPXBrowserTreeCellRenderer.class, GPXBrowserTreeCellRenderer.class, "icon_file_unloaded");
    this.mFileIconError = IconTool.loadIcon(GPXBrowserTreeCellRenderer.class, GPXBrowserTreeCellRenderer.class, "icon_file_error");
    this.mFileIconLoaded = IconTool.loadIcon(GPXBrowserTreeCellRenderer.class, GPXBrowserTreeCellRenderer.class, "icon_file_loaded");

    this.mOpenFolderIcon = IconTool.loadIcon(IconTool.class, IconTool.class, "icon_node_open");
    this.mClosedFolderIcon = IconTool.loadIcon(IconTool.class, IconTool.class, "icon_node_closed");

    this.mPoleIcon = new GPXIconPole(16, 16, 1);
    this.mPoleIcon.setHorizontalAlignment(SwingConstants.CENTER);
    this.mPoleIcon.setVerticalAlignment(SwingConstants.BOTTOM);

    this.mFlagIcon = new GPXIconFlag(16, 16, 1);
    this.mFlagIcon.setHorizontalAlignment(SwingConstants.CENTER);
    this.mFlagIcon.setVerticalAlignment(SwingConstants.BOTTOM);

    this.mMarkIcon = new GPXIconMarker(16, 16, 1);
    this.mMarkIcon.setHorizontalAlignment(SwingConstants.CENTER);
    this.mMarkIcon.setVerticalAlignment(SwingConstants.CENTER);
  }


  @Override
  public Component getTreeCellRendererComponent(
      final JTree pTree,
      final Object pValue,
      final boolean pIsSelected,
      final boolean pIsExpanded,
      final boolean pIsLeaf,
      final int pRow,
      final boolean pHasFocus) {

    // The base call sets the default colors, icon and text, and the code below overrides the font,
    // icon and text; DefaultTreeCellRenderer returns itself, so supComp is this renderer.
    final Component supComp = super.getTreeCellRendererComponent(pTree, pValue, pIsSelected, pIsExpanded, pIsLeaf, pRow, pHasFocus);
    
    if (this.mStdFont == null) {
      this.mStdFont = getFont();
    }
    if (this.mItalicFont == null) {
      this.mItalicFont = this.mStdFont.deriveFont(Font.ITALIC);
    }
    if (this.mBoldFont == null) {
      this.mBoldFont = this.mStdFont.deriveFont(Font.BOLD);
    }

    final GPXBrowserTreeNodeBase baseNode = (pValue instanceof GPXBrowserTreeNodeBase) ? (GPXBrowserTreeNodeBase) pValue : null;
    if (baseNode != null) {
      Font font = this.mStdFont;
      // Defaults that each case may replace; the unloaded file icon also covers a failed file
      // without a recorded load error.
      Icon icon = this.mFileIconUnloaded;
      String text = baseNode.getDisplayText();
      final GPXBrowserTreeNodeKind typeKey = baseNode.getKind();
      
      switch (typeKey) {
        case FOLDER: {
          final GPXBrowserTreeNodeFolder folderNode = (GPXBrowserTreeNodeFolder) pValue;
          icon = (pIsExpanded) ? this.mOpenFolderIcon : this.mClosedFolderIcon;
          // A folder holding any modified file is shown bold with a trailing asterisk, like a
          // modified file.
          if (folderNode.hasAnyModifiedFiles()) {
            font = this.mBoldFont;
            text += " *";
          }
          break;
        }

        case FILE: {
          final GPXBrowserTreeNodeFile fileRec = (GPXBrowserTreeNodeFile) pValue;
          if (fileRec.isLoaded()) { // successfully
            if (fileRec.isModified()) {
              font = this.mBoldFont;
              text += " *";
            }
            // A loaded file with warning text uses the error icon, the same as a failed load.
            icon = (fileRec.hasWarningText()) ? this.mFileIconError : this.mFileIconLoaded;
          } else { // not successfully loaded
            // Files that are not loaded are shown in italics and get the error icon only when a
            // load error exists, otherwise the unloaded icon.
            font = this.mItalicFont;
            if (fileRec.hasLoadError()) {
              icon = this.mFileIconError;
            }
          }
          break;
        }

        case WAYPOINT_LIST:
          /* no break */
        case WAYPOINT: {
          icon = this.mPoleIcon;
          break;
        }

        case ROUTE_LIST:
          /* no break */
        case ROUTE: {
          // The flag icon is one shared instance, so its checkered state is set on each use; lists
          // and routes always show it checkered.
          this.mFlagIcon.setCheckered(true);
          icon = this.mFlagIcon;
          break;
        }

        case ROUTE_POINT: {
          // Route points show a checkered flag only for the last point of their route.
          this.mFlagIcon.setCheckered(baseNode.isLast());
          icon = this.mFlagIcon;
          break;
        }

        case TRACK_LIST:
          /* no break */
        case TRACK:
          /* no break */
        case TRACK_SEGMENT:
          /* no break */
        case TRACK_POINT: {
          icon = this.mMarkIcon;
          break;
        }

        default:
          // Each new node kind needs a case here, or rendering it throws.
          throw new IllegalStateException("unsupported case: " + typeKey);
      }

      // Shared icons take this node's color on every call, because the previous cell may have set
      // another.
      if (icon instanceof GPXIconBase) {
        ((GPXIconBase) icon).setFillColor(baseNode.getDisplayColor());
      }
      
      setFont(font);
      setIcon(icon);
      setText(text);
      
    } else { // not a browser tree node
      // The default rendering from the base call is kept for such values.
      LOG.warn("unsupported tree node: " + ((pValue == null) ? "null" : pValue.getClass().getName() + ": '" + pValue + "'"));
    }
    
    return supComp;
  }


} // end class GPXBrowserTreeCellRenderer
