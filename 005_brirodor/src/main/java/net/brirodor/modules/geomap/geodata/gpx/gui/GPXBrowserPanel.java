/*
 * Shows a data folder as a tree of subfolders, GPX files and their waypoints, routes and tracks,
 * loaded only when needed, and lets the user edit them. Tree selection sets the shared
 * mCurSelection field. From it, updateActionStates enables the toolbar and context-menu actions,
 * and every action reads it again when run. Folders are read from disk on first expansion or on
 * refresh, reusing existing nodes; point lists are filled from their backing data on first
 * expansion. Each edit finds the owning file node, changes tree model and GPX data, marks the file
 * modified, notifies registered GPXBrowserListeners and recomputes action states.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import net.brirodor.gui.DesktopAction;
import net.brirodor.gui.DesktopApplication;
import net.brirodor.gui.util.MousePopupTrigger;
import net.brirodor.gui.widget.JButtonScrollPanel;
import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.gui.widget.MessageDialog;
import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXItemVisitorBase;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrace;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.EnumerationIterable;
import net.brirodor.util.FileTool;
import net.brirodor.util.GenericFileComparator;
import net.brirodor.util.Logger;
import net.brirodor.util.ModificationEvent;
import net.brirodor.util.ModificationListener;
import net.brirodor.util.lang.Message;

/**
 * Panel holding a toolbar and the browser tree, and the entry point for callers that select, add
 * or search locations.
 */
public class GPXBrowserPanel extends JResourcePanel {

	private static final long serialVersionUID = 1837165490824122523L;

	/**
	 * Shared by the panel and its inner listeners; most messages are built only when the matching
	 * log level is enabled.
	 */
	static final Logger logger = Logger.getLogger(GPXBrowserPanel.class);

	/**
	 * Created on the first registration and set back to null once the last listener is removed, so
	 * every fire method must check for null first.
	 */
	private ArrayList<GPXBrowserListener> mBrowserListeners;

	/**
	 * Gate for saving: the save action is enabled, and saveFile does anything, only while this is
	 * true.
	 */
	private boolean mbAllowModification;

	/**
	 * When true, refreshFolder lists only files ending in .gpx, .gpx.gz or .gpx.bz2, compared
	 * case-insensitively; folders are always listed.
	 */
	private boolean mbDisplayOnlySupportedFiles;

	private final Comparator<File> mFileComparator;

	/**
	 * Invisible-by-name folder node at the top of the tree; its folder is the data directory and
	 * file names in dialogs are shown relative to it.
	 */
	private final GPXBrowserTreeNodeFolder mRootNode;

	final DefaultTreeModel mTreeModel;

	final JTree mTree;

	/**
	 * Kept in sync with the tree by the selection listener and null when nothing or a foreign node
	 * is selected; all actions operate on this node rather than taking an argument.
	 */
	GPXBrowserTreeNodeBase mCurSelection;

	/**
	 * Optional action supplied from outside; it appears in context menus of data nodes only when
	 * set and is enabled only when the selection carries a GPX item.
	 */
	private Action mGoToAction;
	private final GPXBrowserAction mRefreshAction;
	private final GPXBrowserAction mLoadAction;
	private final GPXBrowserAction mReloadAction;
	private final GPXBrowserAction mSaveAction;
	private final GPXBrowserAction mCloseAction;
	private final GPXBrowserAction mExpandAllAction;
	private final GPXBrowserAction mCollapseAllAction;
	private final GPXBrowserAction mAppendItemAction;
	private final GPXBrowserAction mInsertItemAction;
	private final GPXBrowserAction mSplitSegmentAction;
	private final GPXBrowserAction mEditItemAction;
	private final GPXBrowserAction mRemoveItemAction;
	private final GPXBrowserAction mMakeFlatAction;
	private final GPXBrowserAction mInterpolateHeightAction;
	private final GPXBrowserAction mResetTimeAction;
	private final GPXBrowserAction mInterpolateTimeAction;
	private final GPXBrowserAction mMoveItemUpAction;
	private final GPXBrowserAction mMoveItemDownAction;

	/**
	 * Builds the tree first, because every action creator and listener refers to mTree, mTreeModel
	 * or mCurSelection, then creates the actions, then the toolbar.
	 */
	public GPXBrowserPanel() {
		setLayout(new BorderLayout());

		// Stored in a field; the sorting in refreshFolder uses File's own ordering instead.
		mFileComparator = new GenericFileComparator(0, true);

		mRootNode = new GPXBrowserTreeNodeFolder();
		mTreeModel = new DefaultTreeModel(mRootNode);
		// A new root folder node has no folder yet, so the tree stays empty until setDataDirectory
		// is called.
		mTree = createTree(mTreeModel);
		mTree.setRootVisible(true);
		mTree.setShowsRootHandles(true);
		mTree.setEditable(false);

		// Single selection is required because all actions work on the one node in mCurSelection.
		mTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		mTree.addTreeSelectionListener(createSelectionListener());
		mTree.addTreeWillExpandListener(createWillExpandListener());
		mTree.addMouseListener(createPopupTrigger());

		// The renderer is given the fully qualified class even though it lives in this package.
		mTree
				.setCellRenderer(new net.brirodor.modules.geomap.geodata.gpx.gui.GPXBrowserTreeCellRenderer());

		// Each action object is created once and shared by the toolbar button and the context
		// menu, so enabling it in updateActionStates affects both.
		mRefreshAction = createRefreshAction();
		mLoadAction = createLoadAction();
		mReloadAction = createReloadAction();
		mSaveAction = createSaveAction();
		mCloseAction = createCloseAction();
		mExpandAllAction = createExpandAllAction();
		mCollapseAllAction = createCollapseAllAction();
		mAppendItemAction = createAppendItemAction();
		mInsertItemAction = createInsertItemAction();
		mSplitSegmentAction = createSplitSegmentAction();
		mEditItemAction = createEditItemAction();
		mRemoveItemAction = createRemoveItemAction();
		mMakeFlatAction = createMakeFlatAction();
		mInterpolateHeightAction = createInterpolateHeightAction();
		mResetTimeAction = createResetTimeAction();
		mInterpolateTimeAction = createInterpolateTimeAction();
		mMoveItemUpAction = createMoveItemUpAction();
		mMoveItemDownAction = createMoveItemDownAction();

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		toolBar.add(createButton(mRefreshAction, true));
		toolBar.addSeparator();
		toolBar.add(createButton(mLoadAction, true));
		toolBar.add(createButton(mReloadAction, true));
		toolBar.add(createButton(mSaveAction, true));
		toolBar.add(createButton(mCloseAction, true));
		toolBar.addSeparator();
		toolBar.add(createButton(mAppendItemAction, true));
		toolBar.add(createButton(mInsertItemAction, true));
		toolBar.add(createButton(mSplitSegmentAction, true));
		toolBar.add(createButton(mEditItemAction, true));
		toolBar.add(createButton(mMakeFlatAction, true));
		toolBar.add(createButton(mInterpolateHeightAction, true));
		toolBar.add(createButton(mResetTimeAction, true));
		toolBar.add(createButton(mInterpolateTimeAction, true));
		toolBar.add(createButton(mRemoveItemAction, true));
		toolBar.addSeparator();
		toolBar.add(createButton(mMoveItemUpAction, true));
		toolBar.add(createButton(mMoveItemDownAction, true));
		// Lets the desktop show each toolbar action's help text in its status bar.
		DesktopApplication.getDesktopInstance().displayHelpTextInStatusbarForActionItemsOf(
				toolBar);

		add(new JButtonScrollPanel(toolBar), BorderLayout.NORTH);
		add(new JScrollPane(mTree), BorderLayout.CENTER);

		// Must run after all actions exist, since it dereferences every action field; with no
		// selection yet this disables most of them.
		updateActionStates();
	}

	/**
	 * Builds a tree whose tooltip comes from the file node under the mouse: a load error wins over
	 * a warning, and any other node or empty space gives null, so no tooltip appears.
	 */
	private static JTree createTree(DefaultTreeModel treeModel) {
		// install a tooltip handler
		final JTree tree = new JTree(treeModel) {

			private static final long serialVersionUID = -7028638539132097914L;

			@Override
			public String getToolTipText(MouseEvent evt) {
				TreePath curPath = getPathForLocation(evt.getX(), evt.getY());
				if (curPath != null) {
					Object node = curPath.getLastPathComponent();
					if (node instanceof GPXBrowserTreeNodeFile) {
						GPXBrowserTreeNodeFile fileNode = (GPXBrowserTreeNodeFile) node;
						if (fileNode.hasLoadError()) {
							return fileNode.getLoadErrorText();
						} else if (fileNode.hasWarningText()) {
							return fileNode.getWarningText();
						}
					}
				}
				return null;
			}
		};
		// A JTree overriding getToolTipText shows nothing unless it is registered with the shared
		// tooltip manager.
		ToolTipManager.sharedInstance().registerComponent(tree);

		return tree;
	}

	/**
	 * On each selection change stores the node, recomputes action states and then notifies
	 * listeners, so listeners querying the panel already see the new selection and enabled states.
	 */
	private TreeSelectionListener createSelectionListener() {
		return new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent evt) {
				Object curNode = mTree.getLastSelectedPathComponent();
				// Nodes of any other type, or an empty selection, clear mCurSelection, so
				// listeners receive a selection event with a null node.
				if (curNode instanceof GPXBrowserTreeNodeBase) {
					mCurSelection = (GPXBrowserTreeNodeBase) curNode;
				} else {
					mCurSelection = null;
				}
				if (logger.isInfoEnabled()) {
					logger.info("selected " + mCurSelection);
				}
				updateActionStates();
				fireItemSelected(mCurSelection);
			}
		};
	}

	/**
	 * Mouse handling on the tree: plain clicks run the default action of the selected node, popup
	 * gestures select the clicked row and show its context menu.
	 */
	private MousePopupTrigger createPopupTrigger() {
		return new MousePopupTrigger(mTree) {

			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks on empty space or with no selection are ignored, so handleMouseClick can
				// rely on mCurSelection being non-null.
				if ((pathAt(e) != null) && (mCurSelection != null)) {
					handleMouseClick(e);
				}
			}

			protected JPopupMenu handlePopup(MouseEvent evt) {
				JPopupMenu result = null;

				// Selecting the path before building the menu makes the selection listener update
				// mCurSelection and action states, so the menu is built for the node that was
				// right-clicked and not the old selection.
				TreePath path = pathAt(evt);
				if ((path != null) && (path.getLastPathComponent() instanceof GPXBrowserTreeNodeBase)) {
					mTree.setSelectionPath(path);
					result = createContextMenu();
				}

				return result;
			}

			// Returns the path only when the point lies on a visible row; getRowForLocation yields
			// -1 below the last row, where getPathForLocation alone could still report the nearest
			// row.
			private TreePath pathAt(MouseEvent evt) {
				TreePath result = null;

				// check whether location is on a (selectable) tree path
				Point loc = evt.getPoint();
				if (mTree.getRowForLocation(loc.x, loc.y) >= 0) {
					result = mTree.getPathForLocation(loc.x, loc.y);
				}

				return result;
			}
		};
	}

	/**
	 * Builds the context menu for the current selection in groups: node-kind actions, data edits,
	 * structure edits, moves and expand/collapse. A null entry in the list marks a separator.
	 * Returns null when nothing is selected or no action applies.
	 */
	final JPopupMenu createContextMenu() {
		if (mCurSelection == null) {
			return null;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("showing menu for: " + mCurSelection);
		}

		ArrayList<Action> actions = new ArrayList<Action>();

		//
		// step 1: determine enabled states
		//

		boolean bAllowAdd = mCurSelection.canAddChildren();
		boolean bAllowRemove = mCurSelection.canBeRemoved();
		boolean bAllowEdit = mCurSelection.canBeEdited();
		boolean bAllowMove = mCurSelection.canBeMoved();

		// The parent is checked for being a track segment so that the split action is offered only
		// for points inside a segment.
		TreeNode parentNode = mCurSelection.getParent();
		GPXBrowserTreeNodeBase parentBase = (parentNode instanceof GPXBrowserTreeNodeBase ? (GPXBrowserTreeNodeBase) parentNode
				: null);
		boolean bInTrackSegment = (parentBase != null && parentBase.getKind() == GPXBrowserTreeNodeKind.TRACK_SEGMENT);

		//
		// step 2: add node-specific actions
		//

		switch (mCurSelection.getKind()) {

			// Folders, files and data nodes get their own first group; the list kinds contribute
			// nothing here, so their menus may start with a later group.
			case FOLDER:
				actions.add(mRefreshAction);
				break;

			case WAYPOINT:
			case ROUTE:
			case ROUTE_POINT:
			case TRACK:
			case TRACK_SEGMENT:
			case TRACK_POINT:
				if (mGoToAction != null) {
					actions.add(mGoToAction);
				}
				break;

			case FILE:
				actions.add(mLoadAction);
				actions.add(mReloadAction);
				actions.add(mSaveAction);
				actions.add(mCloseAction);
				break;

			case WAYPOINT_LIST:
			case ROUTE_LIST:
			case TRACK_LIST:
				break; // no actions

			// A node kind missing from this switch fails loudly, so a new kind needs a case here
			// and in handleMouseClick.
			default:
				throw new IllegalStateException("unsupported case: " + mCurSelection.getKind());
		}

		// mark separator position
		int separatorIndex = 0;

		//
		// step 3: add data-specific actions
		//

		if (bAllowEdit) {
			// separatorIndex holds the list size right after the last separator, so a separator is
			// added only when the previous group added something. Example: a FILE node adds 4
			// actions, size 4 > 0, so a null goes in at index 4 and separatorIndex becomes 5; a
			// WAYPOINT_LIST adds none, so no leading separator appears.
			if (actions.size() > separatorIndex) {
				actions.add(null);
				separatorIndex = actions.size();
			}
			// Height and time actions are listed for any editable node, but updateActionStates may
			// still disable them, for example interpolation for items that are not GPXTrace.
			actions.add(mEditItemAction);
			actions.add(mMakeFlatAction);
			actions.add(mInterpolateHeightAction);
			actions.add(mResetTimeAction);
			actions.add(mInterpolateTimeAction);
		}

		//
		// step 4: add structure-specific actions
		//

		if (bAllowAdd || bAllowRemove) {
			if (actions.size() > separatorIndex) {
				actions.add(null);
				separatorIndex = actions.size();
			}
			// Append adds a child at the end of the selected node, so it depends on
			// canAddChildren.
			if (bAllowAdd) {
				actions.add(mAppendItemAction);
			}
			// Insert and remove are both offered for nodes that can be removed, matching the
			// enable rules in updateActionStates.
			if (bAllowRemove) {
				actions.add(mInsertItemAction);
				// Splitting is offered for any point in a segment; updateActionStates additionally
				// disables it for the first and last point.
				if (bInTrackSegment) {
					actions.add(mSplitSegmentAction);
				}
				actions.add(mRemoveItemAction);
			}
		}

		//
		// step 5: add move actions
		//

		if (bAllowMove) {
			if (actions.size() > separatorIndex) {
				actions.add(null);
				separatorIndex = actions.size();
			}
			actions.add(mMoveItemUpAction);
			actions.add(mMoveItemDownAction);
		}

		//
		// step 6: add branch actions
		//

		if (!mCurSelection.isLeaf()) {
			// Expand/collapse all is only meaningful for nodes that have children.
			if (actions.size() > separatorIndex) {
				actions.add(null);
				separatorIndex = actions.size();
			}
			actions.add(mExpandAllAction);
			actions.add(mCollapseAllAction);
		}

		//
		// step 7: show menu
		//

		if (actions.size() == 0) {
			// Showing an empty popup is avoided; callers receive null and show nothing.
			return null;
		}

		// Refreshed before the menu items are built so each JMenuItem starts with the current
		// enabled state.
		updateActionStates();
		JPopupMenu result = new JPopupMenu();

		// Null markers become separators; the grouping logic never adds one first or two in a row.
		for (Action curAction : actions) {
			if (curAction != null) {
				result.add(new JMenuItem(curAction));
			} else {
				result.addSeparator();
			}
		}

		return result;
	}

	/**
	 * Fills the tree on demand: each node is read or populated only on its first expansion, and
	 * later expansions reuse the existing children.
	 */
	private TreeWillExpandListener createWillExpandListener() {
		return new TreeWillExpandListener() {

			public void treeWillCollapse(TreeExpansionEvent evt) {
				// nothing to be done
			}

			public void treeWillExpand(TreeExpansionEvent evt) {
				// Events from other trees are ignored; the cast below assumes every expandable
				// node in this tree is a GPXBrowserTreeNodeBase.
				if (evt.getSource() == mTree) {

					GPXBrowserTreeNodeBase expanding = (GPXBrowserTreeNodeBase) evt.getPath().getLastPathComponent();
					if (logger.isDebugEnabled()) {
						logger.debug("about to expand " + expanding);
					}
					switch (expanding.getKind()) {

						// A folder is listed from disk only once here; later changes on disk
						// appear only through the refresh action.
						case FOLDER:
							GPXBrowserTreeNodeFolder folderNode = (GPXBrowserTreeNodeFolder) expanding;
							if (folderNode.isLoadedFromFileSystem() == false) {
								refreshFolder(folderNode);
							}
							break;

						// These kinds are point lists whose child nodes are built from the GPX
						// data only when first opened; selectNodeClosestToLocation relies on this
						// by expanding file subtrees.
						case WAYPOINT_LIST:
						case ROUTE:
						case TRACK_SEGMENT:
							GPXBrowserTreeNodePointListBase pointListNode = (GPXBrowserTreeNodePointListBase) expanding;
							if (pointListNode.isPopulatedFromBackingStore() == false) {
								pointListNode.createChildNodesFromBackingStore();
							}
							break;

						default:
							break;
					}
				}
			}
		};
	}

	/**
	 * Null and duplicate registrations are ignored, so each listener is notified once per event.
	 */
	public final void addGPXBrowserListener(GPXBrowserListener listener) {
		if (listener != null) {
			if (mBrowserListeners == null) {
				mBrowserListeners = new ArrayList<GPXBrowserListener>(3);
			}
			if (!mBrowserListeners.contains(listener)) {
				mBrowserListeners.add(listener);
			}
		}
	}

	/**
	 * Drops the list once empty, restoring the null state that the fire methods check for.
	 */
	public final void removeGPXBrowserListener(GPXBrowserListener listener) {
		if ((listener != null) && (mBrowserListeners != null)) {
			if (mBrowserListeners.contains(listener)) {
				mBrowserListeners.remove(listener);
			}
			if (mBrowserListeners.size() == 0) {
				mBrowserListeners = null;
			}
		}
	}

	public final File getDataDirectory() {
		return mRootNode.getFolder();
	}

	/**
	 * Replaces the root folder; the structure change makes the tree discard its old expanded paths
	 * before refreshFolder lists the new directory. Nodes already under the root are reused only
	 * if their names still exist there.
	 */
	public final void setDataDirectory(File folder) {
		mRootNode.setFolder(folder);
		mTreeModel.nodeStructureChanged(mRootNode);
		refreshFolder(mRootNode);
	}

	public final GPXBrowserTreeNode getCurrentSelection() {
		return mCurSelection;
	}

	/**
	 * Delegates to the root folder node, which covers every loaded file beneath it.
	 */
	public final boolean hasAnyUnsavedModifications() {
		return mRootNode.hasAnyModifiedFiles();
	}

	public final boolean isAllowModification() {
		return mbAllowModification;
	}

	/**
	 * Action states are recomputed only on a real change, as the save action depends on this flag.
	 */
	public final void setAllowModification(boolean bAllowModification) {
		if (mbAllowModification != bAllowModification) {
			mbAllowModification = bAllowModification;
			updateActionStates();
		}
	}

	public final boolean isDisplayOnlySupportedFiles() {
		return mbDisplayOnlySupportedFiles;
	}

	/**
	 * Takes effect on the next refresh of a folder; nodes already in the tree stay until then.
	 */
	public final void setDisplayOnlySupportedFiles(boolean bOnlyGpx) {
		mbDisplayOnlySupportedFiles = bOnlyGpx;
	}

	public final Action getGoToAction() {
		return mGoToAction;
	}

	/**
	 * No state update here; the new action's enabled state is set on the next updateActionStates
	 * call.
	 */
	public final void setGoToAction(Action action) {
		mGoToAction = action;
	}

	/**
	 * Derives every action's enabled state from the current selection alone; called after each
	 * selection change, edit, load and refresh. Each flag defaults to false when nothing is
	 * selected, which disables all actions except expand/collapse all.
	 */
	final void updateActionStates() {
		GPXBrowserTreeNodeBase sel = mCurSelection;
		boolean bHasSelection = sel != null;
		GPXBrowserTreeNodeKind selKind = (bHasSelection ? sel.getKind() : null);
		boolean bIsFolder = (selKind == GPXBrowserTreeNodeKind.FOLDER);
		boolean bIsFile = (selKind == GPXBrowserTreeNodeKind.FILE);
		TreeNode parent = (bHasSelection ? sel.getParent() : null);
		GPXBrowserTreeNodeBase parentSel = (parent instanceof GPXBrowserTreeNodeBase ? (GPXBrowserTreeNodeBase) parent
				: null);
		boolean bHasParent = parentSel != null;
		GPXBrowserTreeNodeFile selFile = bIsFile ? (GPXBrowserTreeNodeFile) sel : null;
		GPXBrowserTreeNodeFolder selFolder = bIsFolder ? (GPXBrowserTreeNodeFolder) sel : null;
		GPXItem geoItem = (bHasSelection ? sel.getGeoItem() : null);

		// Refresh needs a folder node with a configured folder; the root has none until
		// setDataDirectory is called.
		boolean bFolderConfigured = (bIsFolder) && (selFolder.getFolder() != null);
		boolean bFileLoaded = (bIsFile) && (selFile.isLoaded());
		boolean bFileLegacy = (bFileLoaded ? selFile.isLegacy() : false);
		boolean bFileModified = (bFileLoaded ? selFile.isModified() : false);

		boolean bIsLeaf = (bHasSelection ? sel.isLeaf() : false);
		boolean bIsMovable = (bHasSelection ? sel.canBeMoved() : false);
		boolean bHasItem = geoItem != null;
		boolean bFirstElement = (bHasSelection ? sel.isFirst() : false);
		boolean bLastElement = (bHasSelection ? sel.isLast() : false);
		// A point can split its segment only when its parent is a track segment and it is neither
		// first nor last. Example: in a segment of 5 points, indices 1 to 3 qualify while 0 and 4
		// do not, so neither resulting segment would lose its points.
		boolean bSplittableSegment = (bHasParent ? (bFirstElement || bLastElement ? false : true)
				&& (parentSel.getKind() == GPXBrowserTreeNodeKind.TRACK_SEGMENT) : false);
		// Any node carrying a GPX item may contain points, so clearing heights or times is offered
		// for all of them.
		boolean bHasPotentialChildren = bHasItem;
		boolean bTrace = geoItem instanceof GPXTrace;

		if (mGoToAction != null) {
			mGoToAction.setEnabled(bHasItem);
		}
		// Each action's rule: file actions follow the loaded and modified state, structure actions
		// ask the node, interpolation needs a GPXTrace item.
		mRefreshAction.setEnabled(bFolderConfigured);
		mLoadAction.setEnabled((bIsFile) && (!bFileLoaded));
		mReloadAction.setEnabled(bFileLoaded);
		// Legacy files are never saved from here, even when modified and modification is allowed.
		mSaveAction.setEnabled((bFileModified) && (!bFileLegacy) && (mbAllowModification));
		mCloseAction.setEnabled(bFileLoaded);
		mExpandAllAction.setEnabled(!bIsLeaf);
		mCollapseAllAction.setEnabled(!bIsLeaf);
		mAppendItemAction.setEnabled((bHasSelection) && (sel.canAddChildren()));
		mInsertItemAction.setEnabled((bHasSelection) && (sel.canBeRemoved()));
		mSplitSegmentAction.setEnabled(bSplittableSegment);
		mEditItemAction.setEnabled((bHasSelection) && (sel.canBeEdited()));
		mMakeFlatAction.setEnabled(bHasPotentialChildren);
		mInterpolateHeightAction.setEnabled(bTrace);
		mResetTimeAction.setEnabled(bHasPotentialChildren);
		mInterpolateTimeAction.setEnabled(bTrace);
		mRemoveItemAction.setEnabled((bHasSelection) && (sel.canBeRemoved()));
		// Moving up is blocked for the first child and down for the last, which keeps the index
		// arithmetic in moveItem within range.
		mMoveItemUpAction.setEnabled((bIsMovable) && (!bFirstElement));
		mMoveItemDownAction.setEnabled((bIsMovable) && (!bLastElement));
	}

	/**
	 * Rebuilds the children of a folder node from disk: folders first, then files, each group
	 * sorted by File's natural order. Existing nodes are reused by name so loaded files keep their
	 * state, and nodes with unsaved changes survive even when their file is gone. Returns without
	 * change when the folder is unset, not a directory or cannot be listed.
	 */
	private void refreshFolder(GPXBrowserTreeNodeFolder folderNode) {
		File folder = folderNode.getFolder();
		if (folder == null) {
			logger.warn("no GPX data folder configured in 'Setting.DataDirectory'");
			return;
		}
		if (!folder.isDirectory()) {
			logger.warn("configured GPX data folder is no directory: " + folder);
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("refreshing folder: " + folder);
			logger.debug("- children:");
		}

		// get children of folder
		File[] children = folder.listFiles();
		// listFiles returns null on an I/O error, which is handled like a missing folder.
		if (children == null) {
			logger.warn("configured GPX data folder cannot be listed: " + folder);
			return;
		}

		// build name set (for quick lookup) and sort elements for later reuse
		// all valid names
		HashSet<String> validNames = new HashSet<String>(children.length);

		// Both lists are sized to the full listing, the largest they can get.
		ArrayList<File> folders = new ArrayList<File>(children.length);
		ArrayList<File> files = new ArrayList<File>(children.length);

		// Entries that are neither directories nor regular files, and filtered-out files, are left
		// out of validNames, so matching old nodes are dropped unless they hold unsaved changes.
		for (File child : children) {
			String childName = child.getName();
			boolean isValid = true;

			if (child.isDirectory()) {
				folders.add(child);
			} else if (child.isFile()) {
				String childNameLower = childName.toLowerCase();
				// The filter checks the lowercased name, so TRACK.GPX and track.gpx.GZ both pass.
				if ((!mbDisplayOnlySupportedFiles)
						|| (childNameLower.endsWith(".gpx")
								|| (childNameLower.endsWith(".gpx.gz")) || (childNameLower
								.endsWith(".gpx.bz2")))) {
					files.add(child);
				} else {
					isValid = false;
				}
			} else {
				isValid = false; // invalid file type found
			}

			if (isValid) {
				validNames.add(childName);
				if (logger.isDebugEnabled()) {
					logger.debug("  +  " + childName);
				}
			} else {
				if (logger.isDebugEnabled()) {
					logger.debug("  x  " + childName);
				}
			}
		}

		// -- collect all children from current model that can be reused in new
		// model
		if (logger.isDebugEnabled()) {
			logger.debug("- checking for existing nodes to be recycled:");
		}
		// Map from file name to the node to reuse; it is filled before removeAllChildren, because
		// after that the old children can no longer be enumerated.
		HashMap<String, GPXBrowserTreeNodeFileBase> existingNodes = new HashMap<String, GPXBrowserTreeNodeFileBase>();
		Enumeration<?> curChildNodeEnum = folderNode.children();
		while (curChildNodeEnum.hasMoreElements()) {
			Object curChild = curChildNodeEnum.nextElement();
			if (curChild instanceof GPXBrowserTreeNodeFileBase) {
				GPXBrowserTreeNodeFileBase curNode = (GPXBrowserTreeNodeFileBase) curChild;
				File curFile = curNode.getFileOrFolder();
				String nodeName = curFile.getName();

				// A node is reused only if its name still appears on disk and the node reports its
				// file association as still valid; otherwise it is checked for unsaved changes.
				if ((validNames.contains(nodeName)) && (curNode.isFileAssociationValid())) {
					// reuse node
					if (logger.isDebugEnabled()) {
						logger.debug("  +  " + nodeName);
					}
					existingNodes.put(nodeName, curNode);
				} else {
					// check node for unsaved modifications
					boolean bFound = false;
					ArrayList<File> targetList = null;
					// Files are checked for their own modified flag and folders for any modified
					// file below them; nodes of other kinds count as unmodified and are dropped.
					if (curNode.getKind() == GPXBrowserTreeNodeKind.FILE) {

						bFound = ((GPXBrowserTreeNodeFile) curNode).isModified();
						targetList = files;

					} else if (curNode.getKind() == GPXBrowserTreeNodeKind.FOLDER) {

						bFound = ((GPXBrowserTreeNodeFolder) curNode).hasAnyModifiedFiles();
						targetList = folders;

					}

					if (bFound) {
						// keep node with unsaved modifications
						if (logger.isDebugEnabled()) {
							logger.debug("  !  " + nodeName);
						}
						// The node is kept but marked as holding changes that can no longer be
						// saved, and its File is put back into the sort list so it gets a place in
						// the new order.
						curNode.setHasUnsavedAndUnsavableModifications(true);
						existingNodes.put(nodeName, curNode);
						targetList.add(curFile);
					} else {
						if (logger.isDebugEnabled()) {
							logger.debug("  x  " + nodeName);
						}
					}
				}
			}
		}

		// remove all children from tree model node
		if (logger.isDebugEnabled()) {
			logger.debug("- removing all existing children");
		}
		// Emptying the node and re-adding children in sorted order is simpler than reordering in
		// place; the tree is told once at the end through nodeStructureChanged.
		folderNode.removeAllChildren();

		//
		// part 2: add directories and recycled nodes to new model
		//

		File[] folderArray = new File[folders.size()], fileArray = new File[files.size()];
		folders.toArray(folderArray);
		files.toArray(fileArray);
		// Arrays.sort uses File.compareTo, which compares path names in a way that depends on the
		// platform, for example case-sensitive on Unix.
		Arrays.sort(folderArray);
		Arrays.sort(fileArray);

		// add directories first
		if (logger.isDebugEnabled()) {
			logger.debug("- adding subfolders:");
		}

		for (File curFolder : folderArray) {
			GPXBrowserTreeNodeFileBase curNode;

			// get existing or put a new node into the tree model
			String curFolderName = curFolder.getName();
			// Reused folder nodes keep their already listed children and expanded content.
			curNode = existingNodes.get(curFolderName);
			if (curNode != null) {

				// add recycled node
				folderNode.add(curNode);
				if (logger.isDebugEnabled()) {
					logger.debug("  .  " + curFolder.getName());
				}

			} else {

				// add newly created node
				curNode = new GPXBrowserTreeNodeFolder(curFolder);
				folderNode.add(curNode);
				if (logger.isDebugEnabled()) {
					logger.debug("  +  " + curFolder.getName());
				}

			}
		}

		// add files now
		if (logger.isDebugEnabled()) {
			logger.debug("- adding file nodes:");
		}

		// Files are added after all folders, so folders always come first among a folder's
		// children.
		for (File curFile : fileArray) {
			GPXBrowserTreeNodeFileBase curNode;

			// get existing or put a new node into the tree model
			String curFileName = curFile.getName();
			curNode = existingNodes.get(curFileName);
			if (curNode != null) {

				// add recycled node
				folderNode.add(curNode);
				if (logger.isDebugEnabled()) {
					logger.debug("  .  " + curFile.getName());
				}

			} else {

				// add newly created node
				GPXBrowserTreeNodeFile fileNode = new GPXBrowserTreeNodeFile(curFile);

				// listen to dirty state changes
				fileNode.addModificationListener(new ModificationListener() {

					// Runs when the file node's modified state changes: every node from the file
					// up to the root is repainted so ancestor labels can show the change, then
					// listeners receive fireFileModified.
					public void modified(ModificationEvent evt) {
						GPXBrowserTreeNodeFile src = (GPXBrowserTreeNodeFile) evt.getModifiedObject();
						TreeNode node = src;
						while (node != null) {
							mTreeModel.nodeChanged(node);
							node = node.getParent();
						}
						fireFileModified(src);
					}
				});

				folderNode.add(fileNode);
				if (logger.isDebugEnabled()) {
					logger.debug("  +  " + curFile.getName());
				}

			}
		}

		// mark new model as loaded
		folderNode.setLoadedFromFileSystem(true);

		// A single structure change for the whole folder replaces the many insert and remove
		// events that would otherwise be needed.
		mTreeModel.nodeStructureChanged(folderNode);

		// The refreshed folder may be the selection, whose action states can depend on the new
		// children.
		updateActionStates();
	}

	/**
	 * Loads a file node, first sending a close event if it was already loaded so listeners drop
	 * the old data; the loaded event is fired only if load() left the node loaded. Exceptions from
	 * load() pass to the caller, but the finally block still refreshes the tree and actions.
	 */
	final void loadFile(GPXBrowserTreeNodeFile fileNode) throws Exception {
		try {
			if (fileNode.isLoaded()) {
				fireFileClosed(fileNode); // force unload
			}
			fileNode.load();
			if (fileNode.isLoaded()) {
				fireFileLoaded(fileNode);
			}
		} finally {
			// Refreshes the selected node's structure rather than fileNode's; the two are the same
			// node for the load action and for a double-click, which both act on the selection.
			mTreeModel.nodeStructureChanged(mCurSelection);
			updateActionStates();
		}
	}

	/**
	 * Confirmation uses the "Reload." message keys; declining leaves the file and its unsaved
	 * changes untouched.
	 */
	private void reloadFile(GPXBrowserTreeNodeFile fileNode) throws Exception {
		if (confirmDiscardChanges(fileNode, "Reload.")) {
			loadFile(fileNode);
		}
	}

	/**
	 * Does nothing unless modification is allowed; the node is given this panel as a parameter of
	 * its save() call.
	 */
	private void saveFile(GPXBrowserTreeNodeFile fileNode) throws Exception {
		if (mbAllowModification) {
			try {
				fileNode.save(this);
				fireFileSaved(fileNode);
			} finally {
				// Runs even when save() throws, so the path labels and action states show the
				// file's state after the attempt.
				refreshNodePath(mCurSelection);
				updateActionStates();
			}
		}
	}

	/**
	 * Unlike reload, closing cannot fail here, so events and tree updates run in order: close the
	 * node, tell listeners, then rebuild the selected subtree and repaint its path.
	 */
	final void closeFile(GPXBrowserTreeNodeFile fileNode) {
		if (confirmDiscardChanges(fileNode, "Close.")) {
			fileNode.close();
			fireFileClosed(fileNode);
			mTreeModel.nodeStructureChanged(mCurSelection);
			refreshNodePath(mCurSelection);
			updateActionStates();
		}
	}

	/**
	 * Sends nodeChanged for the node and each ancestor up to the root, so labels that sum up their
	 * children are repainted; a null leaf does nothing.
	 */
	private void refreshNodePath(TreeNode leaf) {
		TreeNode cur = leaf;
		while (cur != null) {
			mTreeModel.nodeChanged(cur);
			cur = cur.getParent();
		}
	}

	/**
	 * Returns true without asking when the file is unmodified. Otherwise it shows a dialog whose
	 * texts come from the message keys prefix + "query" and prefix + "title", e.g. "Close.query",
	 * filled with the file path relative to the data directory and the root's display text. Only a
	 * result of 3 lets the caller continue.
	 */
	private boolean confirmDiscardChanges(GPXBrowserTreeNodeFile fileNode, String prefix) {
		if (fileNode.isModified()) {
			Class<?> baseCls = GPXBrowserPanel.class;
			String fileName = FileTool.makeRelative(fileNode.getFile().getAbsolutePath(),
					getDataDirectory(), false);
			int result = MessageDialog.showConfirmationMessage(getParent(), new Message(baseCls,
					prefix + "query").format(new Object[] { fileName }), new Message(baseCls,
					prefix + "title").format(new Object[] { mRootNode.getDisplayText() }),
					20, 16, 3);
			if (result != 3) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Each fire method builds one event and passes it to every listener in registration order; a
	 * null file node or no listeners means no event.
	 */
	private void fireFileLoaded(GPXBrowserTreeNodeFile fileNode) {
		if ((fileNode != null) && (mBrowserListeners != null)) {
			GPXBrowserEvent evt = new GPXBrowserEvent(this, fileNode);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyFileLoaded(evt);
			}
		}
	}

	final void fireFileModified(GPXBrowserTreeNodeFile fileNode) {
		if ((fileNode != null) && (mBrowserListeners != null)) {
			GPXBrowserEvent evt = new GPXBrowserEvent(this, fileNode);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyFileModified(evt);
			}
		}
	}

	private void fireFileSaved(GPXBrowserTreeNodeFile fileNode) {
		if ((fileNode != null) && (mBrowserListeners != null)) {
			GPXBrowserEvent evt = new GPXBrowserEvent(this, fileNode);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyFileSaved(evt);
			}
		}
	}

	private void fireFileClosed(GPXBrowserTreeNodeFile fileNode) {
		if ((fileNode != null) && (mBrowserListeners != null)) {
			GPXBrowserEvent evt = new GPXBrowserEvent(this, fileNode);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyFileClosed(evt);
			}
		}
	}

	/**
	 * Fires even when node is null, so listeners also learn that the selection was cleared.
	 */
	private void fireItemSelected(GPXBrowserTreeNode node) {
		if ((mBrowserListeners != null)) {
			GPXBrowserDataEvent evt = new GPXBrowserDataEvent(this, node);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyItemSelected(evt);
			}
		}
	}

	/**
	 * Only nodes carrying a GPX item produce a data event; the node must not be null.
	 */
	private void fireDataModified(GPXBrowserTreeNode node) {
		if ((node.getGeoItem() != null) && (mBrowserListeners != null)) {
			GPXBrowserDataEvent evt = new GPXBrowserDataEvent(this, node);
			for (GPXBrowserListener listener : mBrowserListeners) {
				listener.notifyDataModified(evt);
			}
		}
	}

	/**
	 * Runs the default double-click action for the selected node: loading files, editing points.
	 * Single clicks and other buttons only pass through the switch.
	 */
	private void handleMouseClick(MouseEvent e) {
		boolean bDoubleClick = ((e.getButton() == MouseEvent.BUTTON1) && (e.getClickCount() == 2));

		switch (mCurSelection.getKind()) {

			case FILE:
				if (bDoubleClick) {
					GPXBrowserTreeNodeFile fileNode = (GPXBrowserTreeNodeFile) mCurSelection;
					// Only unloaded files are loaded on double-click; for a loaded file the
					// JTree's own double-click toggle applies.
					if (!fileNode.isLoaded()) {
						try {
							loadFile(fileNode);
						} catch (Exception ex) {
							mLoadAction.reportError("load failed", ex);
						}
						// expand after load
						mTree.expandPath(new TreePath(fileNode.getPath()));
					}
				}
				break;

			case WAYPOINT:
			case ROUTE_POINT:
			case TRACK_POINT:
				if (bDoubleClick) {
					// edit details
					editItem(mCurSelection);
				}
				break;

			case FOLDER:
			case WAYPOINT_LIST:
			case ROUTE:
			case ROUTE_LIST:
			case TRACK:
			case TRACK_LIST:
			case TRACK_SEGMENT:
				break; // no default action

			default:
				throw new IllegalStateException("unsupported case: " + mCurSelection.getKind());
		}
	}

	/**
	 * Expands or collapses every node in a subtree. Expanding goes breadth-first so parents open
	 * before their children; collapsing uses the post-order depth-first walk so children close
	 * before their parents. Opening a node triggers the will-expand listener, which builds
	 * point-list children on first opening.
	 */
	private void setSubtreeExpanded(GPXBrowserTreeNodeBase rootNode, boolean bExpand) {
		Enumeration<?> nodeEnum = bExpand ? rootNode.breadthFirstEnumeration() : rootNode
				.depthFirstEnumeration();
		while (nodeEnum.hasMoreElements()) {
			Object curNode = nodeEnum.nextElement();
			if (curNode instanceof GPXBrowserTreeNodeBase) {
				GPXBrowserTreeNodeBase curBaseNode = (GPXBrowserTreeNodeBase) curNode;
				TreePath curPath = new TreePath(curBaseNode.getPath());
				// Expanding calls expandPath only for closed paths, so nodes that are already open
				// are not expanded again.
				if (bExpand) {
					if (!mTree.isExpanded(curPath)) {
						mTree.expandPath(curPath);
					}
				} else {
					// JTree expands the ancestors of a path it collapses, so collapsing parents
					// first would open them again; the post-order walk avoids that.
					mTree.collapsePath(curPath);
				}
			}
		}
	}

	/**
	 * Moves a node one place up or down among its siblings, first in the tree model and then in
	 * the GPX data. The caller must ensure the move stays in range; the move actions are enabled
	 * only for non-first and non-last nodes.
	 */
	final void moveItem(GPXBrowserTreeNodeBase node, boolean bMoveUp) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(node);
		if (fileNode != null) {
			if (node.getGeoItem() != null) {

				// move in GUI model
				// (using object removal/insertion to trigger modification
				// events)
				GPXBrowserTreeNodeBase parent = (GPXBrowserTreeNodeBase) node.getParent();
				// Example: moving the child at index 2 up removes it from index 2 and inserts it
				// at index 1, so the old index-1 sibling shifts to index 2.
				int curIndex = parent.getIndex(node);
				int newIndex = bMoveUp ? curIndex - 1 : curIndex + 1;
				// Remove and insert are sent as two events rather than one change, so the tree
				// keeps its view of the siblings correct.
				parent.remove(node);
				mTreeModel.nodesWereRemoved(parent, new int[] { curIndex }, new Object[] { node });
				parent.insert(node, newIndex);
				mTreeModel.nodesWereInserted(parent, new int[] { newIndex });
				// Every sibling's stored index is reset because the move changed the positions of
				// two of them.
				Enumeration<?> enumeration = parent.children();
				while (enumeration.hasMoreElements()) {
					((GPXBrowserTreeNodeBase) enumeration.nextElement()).invalidateIndex();
				}
				// The moved node is reselected so the user can keep moving it; this also reruns
				// the selection listener.
				mTree.setSelectionPath(new TreePath(mTreeModel.getPathToRoot(node)));

				// move in GPX model
				boolean bSuccess = node.moveData(bMoveUp);
				// A failed data move is only logged: the tree order has already changed and the
				// file is still marked modified.
				if (!bSuccess) {
					logger.warn("could not move data of node: " + node);
				}

				fileNode.setModified();
				fireDataModified(node);
				updateActionStates();

			} else {
				logger.warn("node does not represent a GPX item: " + node);
			}
		} else {
			logger.warn("node has no file node as parent: " + node);
		}
	}

	/**
	 * Walks up the parents from the node, including the node itself, until it finds a file node;
	 * returns null when it reaches the root or a parent of another type first.
	 */
	private GPXBrowserTreeNodeFile findFileNode(GPXBrowserTreeNodeBase node) {
		GPXBrowserTreeNodeFile fileNode = null;
		GPXBrowserTreeNodeBase cur = node;
		while ((fileNode == null) && (cur != null)) {
			if (cur instanceof GPXBrowserTreeNodeFile) {
				// found GPX file to handle
				fileNode = (GPXBrowserTreeNodeFile) cur;
			} else {
				// step up in the tree hierarchy
				TreeNode parent = cur.getParent();
				cur = (parent instanceof GPXBrowserTreeNodeBase ? (GPXBrowserTreeNodeBase) parent
						: null);
			}
		}
		return fileNode;
	}

	/**
	 * Lets the node show its own edit for its GPX data; only when editData reports a change is the
	 * file marked modified, the node repainted and listeners told.
	 */
	private void editItem(GPXBrowserTreeNodeBase node) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(node);
		if (fileNode != null) {
			if (node.getGeoItem() != null) {

				boolean bEdited = node.editData(this);
				if (bEdited) {
					fileNode.setModified();
					mTreeModel.nodeChanged(node);
					fireDataModified(node);
					updateActionStates();
				}

			} else {
				logger.warn("node does not represent a GPX item: " + node);
			}
		} else {
			logger.warn("node has no file node as parent: " + node);
		}
	}

	/**
	 * Removes elevations and geoid heights, times, or both, from every waypoint the visitor
	 * reaches below the node's GPX item. Listeners are told only if something was actually
	 * removed, as counted by the visitor.
	 */
	final void clearData(GPXBrowserTreeNodeBase node, final boolean bClearElevation,
			final boolean bClearTime) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(node);
		if (fileNode != null) {
			GPXItem geoItem = node.getGeoItem();
			if (geoItem != null) {

				GPXItemVisitorBase visitor = null;
				// Item kinds not listed leave the visitor null, so the data is not changed and no
				// event follows.
				switch (geoItem.getKind()) {

					case DOCUMENT:
					case POINT:
					case ROUTE:
					case TRACK:
					case SEGMENT:

						visitor = new GPXItemVisitorBase(true) {

							@Override
							public void visitWayPoint(GPXWayPoint wayPoint) {

								// Each cleared value counts once. Example: clearing times on 3
								// points where only 2 have a time gives a count of 2, so the file
								// is marked modified; with 0 nothing is reported.
								if (bClearElevation) {
									if (wayPoint.hasElevation()) {
										wayPoint.setElevation(null);
										incrementActionCount();
									}
									if (wayPoint.hasGeoidHeight()) {
										wayPoint.setGeoidHeight(null);
										incrementActionCount();
									}
								}
								if ((bClearTime) && (wayPoint.hasTime())) {
									wayPoint.setTime(null);
									incrementActionCount();
								}
							}
						};
						geoItem.visit(visitor);

						break;

					default:
						break;
				}

				// A count of zero means nothing had a value to clear, so the file keeps its
				// unmodified state.
				if ((visitor != null) && (visitor.getActionCount() > 0)) {
					fileNode.setModified();
					mTreeModel.nodeChanged(node);
					fireDataModified(node);
					updateActionStates();
				}

			} else {
				logger.warn("node does not represent a GPX item: " + node);
			}
		} else {
			logger.warn("node has no file node as parent: " + node);
		}
	}

	/**
	 * Fills in missing heights and/or times along a trace using the trace's own interpolation
	 * methods; non-trace items are only logged. Changes are reported only when at least one method
	 * returns true.
	 */
	final void interpolateData(GPXBrowserTreeNodeBase node, boolean bInterpolateHeight,
			boolean bInterpolateTime) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(node);
		if (fileNode != null) {
			GPXItem geoItem = node.getGeoItem();
			if (geoItem instanceof GPXTrace) {
				GPXTrace trace = (GPXTrace) geoItem;

				// When a flag is false its interpolation is not run and counts as unchanged.
				boolean bHeightsChanged = (bInterpolateHeight ? trace.interpolateMissingHeights()
						: false);
				boolean bTimesChanged = (bInterpolateTime ? trace.interpolateMissingTimes() : false);

				if ((bHeightsChanged) || (bTimesChanged)) {
					fileNode.setModified();
					mTreeModel.nodeChanged(node);
					fireDataModified(node);
					updateActionStates();
				}

			} else {
				logger.warn("node does not represent a GPX item: " + node);
			}
		} else {
			logger.warn("node has no file node as parent: " + node);
		}
	}

	/**
	 * Creates a child under containerNode before followerNode, or at the end when followerNode is
	 * null, and lets the user edit it first. The new node enters the tree only if that edit
	 * returns true, so a cancelled edit leaves the tree unchanged.
	 */
	private void addItem(GPXBrowserTreeNodeBase containerNode, GPXBrowserTreeNodeBase followerNode) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(containerNode);
		if (fileNode != null) {
			// A null result means the container kind cannot create children, which is logged
			// rather than thrown.
			GPXBrowserTreeNodeBase newNode = containerNode.createChild(followerNode);
			if (newNode != null) {
				if (newNode.getGeoItem() != null) {

					boolean bEdited = newNode.editData(this);
					if (bEdited) {
						// addChild returns the actual index used, which the insert event needs and
						// which selecting the new node relies on.
						int index = containerNode.addChild(newNode, followerNode);
						mTreeModel.nodesWereInserted(containerNode, new int[] { index });
						mTree.setSelectionPath(new TreePath(mTreeModel.getPathToRoot(newNode)));
						fileNode.setModified();
						fireDataModified(newNode);
						updateActionStates();
					}

				} else {
					logger.warn("new node does not represent a GPX item: " + newNode);
				}
			} else {
				logger.warn("createChild() not yet implemented in " + containerNode);
			}
		} else {
			logger.warn("node has no file node as parent: " + containerNode);
		}
	}

	/**
	 * Splits a track segment at firstNode. A new segment with the same color is inserted directly
	 * after the old one; it gets a copy of the split point followed by all later points, moved
	 * across. The split point thus ends the old segment and starts the new one, so the track stays
	 * continuous.
	 */
	private void splitSegment(GPXBrowserTreeNodeTrackSegment oldSegment,
			GPXBrowserTreeNodeWayPoint firstNode) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(oldSegment);
		if (fileNode != null) {
			TreeNode parent = oldSegment.getParent();
			// Only segments whose parent is a track can be split, since the new segment is created
			// by the track.
			if (parent instanceof GPXBrowserTreeNodeTrack) {

				GPXBrowserTreeNodeTrack track = (GPXBrowserTreeNodeTrack) parent;
				int pointCount = oldSegment.getChildCount();
				// getIndex returns -1 when firstNode is not a child of this segment.
				int firstIndex = oldSegment.getIndex(firstNode);
				if (firstIndex >= 0) {

					GPXBrowserTreeNodeBase newNode = track.createChild(null);
					if (newNode instanceof GPXBrowserTreeNodeTrackSegment) {
						GPXBrowserTreeNodeTrackSegment newSegment = (GPXBrowserTreeNodeTrackSegment) newNode;

						// insert new segment with copied display color
						newSegment.getSegment().setColor(oldSegment.getSegment().getColor());
						// The follower is the segment after the old one, or null when the old
						// segment is last, which makes addChild append at the end.
						int oldSegmentIndex = track.getIndex(oldSegment);
						GPXBrowserTreeNodeBase followNode = oldSegmentIndex == track.getChildCount() - 1 ? null
								: (GPXBrowserTreeNodeBase) track.getChildAt(oldSegmentIndex + 1);
						int newSegmentIndex = track.addChild(newSegment, followNode);
						mTreeModel.nodesWereInserted(track, new int[] { newSegmentIndex });

						// copy the split point from old to new segment
						GPXBrowserTreeNodeBase newPointNode = newSegment.createChild(null);
						// The split point is copied rather than moved, so it stays at the end of
						// the old segment as well.
						if (newPointNode instanceof GPXBrowserTreeNodeWayPoint) {
							GPXBrowserTreeNodeWayPoint newPoint = (GPXBrowserTreeNodeWayPoint) newPointNode;
							newPoint.copyData(firstNode);
							int newPointIndex = newSegment.addChild(newPoint, null);
							mTreeModel.nodesWereInserted(newSegment, new int[] { newPointIndex });

							// move all following points from old to new segment
							// as children
							int[] oneArray = new int[1];
							Object[] oneObjectArray = new Object[1];
							// Always reads index firstIndex + 1, because each removal shifts the
							// rest down. Example: with 5 points split at index 2, points 3 and 4
							// move in turn, the old segment keeps points 0 to 2 and the new one
							// gets the copy plus the two moved points.
							int i = firstIndex + 1;
							while (oldSegment.getChildCount() > i) {
								GPXBrowserTreeNodeWayPoint curPoint = (GPXBrowserTreeNodeWayPoint) oldSegment
										.getChildAt(i);
								// remove from old segment
								oneObjectArray[0] = curPoint;
								// removeChild returns the former index needed for the remove
								// event; the two one-element arrays are reused for every moved
								// point.
								oneArray[0] = oldSegment.removeChild(curPoint);
								mTreeModel.nodesWereRemoved(oldSegment, oneArray, oneObjectArray);
								// add to new segment
								oneArray[0] = newSegment.addChild(curPoint, null);
								// Each point is appended, so the moved points keep their order in
								// the new segment.
								mTreeModel.nodesWereInserted(newSegment, oneArray);
							}

							// Selects the copied split point at the start of the new segment and
							// scrolls it into view.
							TreePath newPath = new TreePath(mTreeModel.getPathToRoot(newPoint));
							mTree.setSelectionPath(newPath);
							mTree.scrollPathToVisible(newPath);

							// Both segments changed, so a data event is sent for each.
							fileNode.setModified();
							fireDataModified(oldSegment);
							fireDataModified(newNode);
							updateActionStates();
						} else {
							logger.warn("createChild() didn't create a point: " + newPointNode);
						}
					} else {
						logger.warn("createChild() didn't create a segment: " + newNode);
					}
				} else {
					logger.warn("split point node not found in segment");
				}
			} else {
				logger.warn("parent of segment node does not represent a track: " + parent);
			}
		} else {
			logger.warn("node has no file node as parent: " + oldSegment);
		}
	}

	/**
	 * Selects the waypoint node nearest to loc using the haversine distance. The search stops
	 * early at the first point found within maxDistanceMeters that is also closer than all points
	 * seen so far, so the result may not be the overall nearest. Nothing is selected if the tree
	 * has no waypoint nodes.
	 */
	public final void selectNodeClosestToLocation(GeoLocation loc, double maxDistanceMeters) {

		// populate all waypoint lists
		for (Object curNode : new EnumerationIterable(mRootNode.depthFirstEnumeration())) {
			// Point-list nodes get their children only when expanded, so each file subtree is
			// expanded and collapsed again to create them before the search.
			if (curNode instanceof GPXBrowserTreeNodeFile) {
				GPXBrowserTreeNodeFile curFileNode = (GPXBrowserTreeNodeFile) curNode;
				setSubtreeExpanded(curFileNode, true);
				setSubtreeExpanded(curFileNode, false);
			}
		}

		//
		// search for closest point to geoLocation
		//

		GPXBrowserTreeNodeWayPoint closestWayPoint = null;
		// Starting at Double.MAX_VALUE makes any finite distance win on the first waypoint.
		double smallestDistanceMeters = Double.MAX_VALUE;
		for (Object curNode : new EnumerationIterable(mRootNode.depthFirstEnumeration())) {
			if (curNode instanceof GPXBrowserTreeNodeWayPoint) {

				GPXBrowserTreeNodeWayPoint curWayPoint = (GPXBrowserTreeNodeWayPoint) curNode;

				double curDistanceMeters = loc.calculateHaversineDistanceTo(curWayPoint
						.getWayPoint().getLocation());
				// Example: with maxDistanceMeters 50, points at 300 m, 120 m and 40 m are taken in
				// turn as the closest, and the search stops at 40 m without visiting the rest.
				if (curDistanceMeters < smallestDistanceMeters) {

					smallestDistanceMeters = curDistanceMeters;
					closestWayPoint = curWayPoint;
					if (curDistanceMeters < maxDistanceMeters) {
						break; // enough found
					}
				}
			}
		}

		//
		// select found waypoint
		//

		if (closestWayPoint != null) {

			// set selection and scroll if necessary
			TreePath path = new TreePath(mTreeModel.getPathToRoot(closestWayPoint));
			// Selecting runs the selection listener, so listeners are notified of the found point.
			mTree.setSelectionPath(path);
			mTree.scrollPathToVisible(path);

		}
	}

	/**
	 * Adds a point at geoLocation to the list that holds or is the current selection. A selected
	 * point gets the new point inserted before it in the same list; a selected list gets it
	 * appended. Track points also receive the current time. The new point is selected only when
	 * bForceSelectionChange is set.
	 */
	public final void addLocation(GeoLocation geoLocation, boolean bForceSelectionChange) {

		if (mCurSelection != null) {
			GPXBrowserTreeNodeFile fileNode = findFileNode(mCurSelection);
			if (fileNode != null) {
				// These locals stay null or -1 until each step succeeds, so a failed step only
				// logs and skips the rest.
				TreeNode listNodeCandidate = null;
				GPXBrowserTreeNodePointListBase listNode = null;
				GPXBrowserTreeNodeBase followerNode = null;
				GPXBrowserTreeNodePointBase newNode = null;
				int newNodeIndex = -1;

				GPXBrowserTreeNodePointListBase pointListNode = null;

				// step 1: determine point list node
				GPXBrowserTreeNodeKind kind = mCurSelection.getKind();
				// The kinds handled here are the same ones canAddLocation accepts; any other kind
				// logs a warning and leaves the candidate null.
				switch (kind) {

					case WAYPOINT:
					case ROUTE_POINT:
					case TRACK_POINT:
						listNodeCandidate = mCurSelection.getParent();
						followerNode = mCurSelection;
						break;

					case WAYPOINT_LIST:
					case ROUTE:
					case TRACK_SEGMENT:
						listNodeCandidate = mCurSelection;
						break;

					default:
						logger.warn("cannot add location to current selection of kind " + kind);
						break;
				}

				// Also catches a point whose parent is not a point list.
				if (listNodeCandidate instanceof GPXBrowserTreeNodePointListBase) {
					pointListNode = (GPXBrowserTreeNodePointListBase) listNodeCandidate;
				} else {
					logger.warn("wrong node type: no GPXBrowserTreeNodePointListBase: "
							+ listNodeCandidate);
				}

				if (pointListNode != null) {
					listNode = pointListNode;
					// Unlike addItem, no edit dialog is shown; the node goes into the tree at once
					// and its data is set right after.
					GPXBrowserTreeNodeBase newNodeCandidate = pointListNode.createChild(followerNode);
					if (newNodeCandidate instanceof GPXBrowserTreeNodePointBase) {
						newNode = (GPXBrowserTreeNodePointBase) newNodeCandidate;
						newNodeIndex = pointListNode.addChild(newNode, followerNode);
					} else {
						logger.warn("wrong node type: no GPXBrowserTreeNodePointBase: "
								+ newNodeCandidate);
					}
				} else {
					logger.warn("no target point list node detected");
				}

				if (newNode != null) {

					// update data
					newNode.getWayPoint().setLocation(geoLocation);

					// special handling for track points
					if (newNode.getKind() == GPXBrowserTreeNodeKind.TRACK_POINT) {
						// new Date() stamps the moment of adding, since a track point's position
						// in the trace follows its time.
						newNode.getWayPoint().setTime(new Date());
					}

					// The insert event is sent only after the location and time are set, so the
					// tree shows the finished node.
					mTreeModel.nodesWereInserted(listNode, new int[] { newNodeIndex });
					if (bForceSelectionChange) {
						mTree.setSelectionPath(new TreePath(mTreeModel.getPathToRoot(newNode)));
					}

					fileNode.setModified();
					fireDataModified(newNode);
					updateActionStates();

				} else {
					logger.warn("no new point added");
				}

			} else {
				logger.warn("node has no file node as parent: " + mCurSelection);
			}
		} else {
			logger.warn("node has no current selection");
		}
	}

	/**
	 * Reports whether addLocation would find a target list for the current selection: point lists
	 * and the points in them, with no further checks.
	 */
	public final boolean canAddLocation() {

		if (mCurSelection != null) {
			switch (mCurSelection.getKind()) {
				case WAYPOINT_LIST:
				case WAYPOINT:
				case ROUTE:
				case ROUTE_POINT:
				case TRACK_SEGMENT:
				case TRACK_POINT:
					return true;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * Deletes the node's GPX item from its parent after a confirmation dialog, then selects a
	 * nearby node. Only a dialog result of 3 deletes anything.
	 */
	private void removeItem(GPXBrowserTreeNodeBase node) {

		GPXBrowserTreeNodeFile fileNode = findFileNode(node);
		if (fileNode != null) {
			GPXItem geoItem = node.getGeoItem();
			if (geoItem != null) {
				// The item kind is put in front of the quoted name unless the name already
				// contains it, so the dialog names the kind once.
				String displayText = "\"" + node.getDisplayText() + "\"";
				String kindText = EnumHelper.formatGui(geoItem.getKind());
				if (!displayText.contains(kindText)) {
					displayText = kindText + " " + displayText;
				}
				if (MessageDialog.showConfirmationMessage(getParent(), getString(
						"RemoveItem.Query.Message", new Object[] { displayText }), getString(
						"RemoveItem.Query.Title", new Object[] {}), 20, 2) == 3) {

					GPXBrowserTreeNodeBase parent = (GPXBrowserTreeNodeBase) node.getParent();
					// removeChild returns the old index, used both for the remove event and to
					// pick the next selection.
					int index = parent.removeChild(node);

					mTreeModel.nodesWereRemoved(parent, new int[] { index }, new Object[] { node });
					int childCount = parent.getChildCount();
					// select next sibling if exists, otherwise previous one
					int sibIndex = Math.max(0, Math.min(index, childCount - 1));
					// Picks the next sibling, or the previous one when the removed node was last.
					// Example: removing index 2 of 3 children leaves 2 children, so sibIndex =
					// max(0, min(2, 1)) = 1. With no children left sibIndex is 0, the test fails
					// and the parent is selected.
					TreeNode sibNode = childCount > sibIndex ? parent.getChildAt(sibIndex) : parent;
					TreePath path = new TreePath(mTreeModel.getPathToRoot(sibNode));
					mTree.setSelectionPath(path);

					fileNode.setModified();
					// The event goes to the parent because the removed node is no longer in the
					// tree.
					fireDataModified(parent);
					updateActionStates();
				}
			} else {
				logger.warn("node does not represent a GPX item: " + node);
			}
		} else {
			logger.warn("node has no file node as parent: " + node);
		}

	}

	/**
	 * Each action below only passes mCurSelection, cast to the type its method needs, to a panel
	 * method; updateActionStates ensures it is enabled only when that cast holds.
	 */
	private GPXBrowserAction createRefreshAction() {
		return new GPXBrowserAction("Refresh", false) {

			private static final long serialVersionUID = -4814357443080284485L;

			@Override
			protected void execute() {
				refreshFolder((GPXBrowserTreeNodeFolder) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createLoadAction() {
		return new GPXBrowserAction("Load", false) {

			private static final long serialVersionUID = -4235786460268669859L;

			@Override
			protected void execute() throws Exception {
				loadFile((GPXBrowserTreeNodeFile) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createReloadAction() {
		return new GPXBrowserAction("Reload", false) {

			private static final long serialVersionUID = -3669970011652369532L;

			@Override
			protected void execute() throws Exception {
				reloadFile((GPXBrowserTreeNodeFile) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createSaveAction() {
		return new GPXBrowserAction("Save", false) {

			private static final long serialVersionUID = -1835706109906904735L;

			@Override
			protected void execute() throws Exception {
				saveFile((GPXBrowserTreeNodeFile) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createCloseAction() {
		return new GPXBrowserAction("Close", false) {

			private static final long serialVersionUID = 361073518477044774L;

			@Override
			protected void execute() {
				closeFile((GPXBrowserTreeNodeFile) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createExpandAllAction() {
		return new GPXBrowserAction("ExpandAll", false) {

			private static final long serialVersionUID = 1088774324404155116L;

			@Override
			protected void execute() {
				setSubtreeExpanded(mCurSelection, true);
			}
		};
	}

	private GPXBrowserAction createCollapseAllAction() {
		return new GPXBrowserAction("CollapseAll", false) {

			private static final long serialVersionUID = -7356806591433018588L;

			@Override
			protected void execute() {
				setSubtreeExpanded(mCurSelection, false);
			}
		};
	}

	private GPXBrowserAction createAppendItemAction() {
		return new GPXBrowserAction("AppendItem", false) {

			private static final long serialVersionUID = 7528472066317452941L;

			@Override
			protected void execute() {
				addItem(mCurSelection, null);
			}
		};
	}

	private GPXBrowserAction createInsertItemAction() {
		return new GPXBrowserAction("InsertItem", false) {

			private static final long serialVersionUID = -4511635359021774871L;

			@Override
			protected void execute() throws Exception {
				// Inserting uses the parent as container and the selection as follower, so the new
				// item lands just before the selected one.
				addItem((GPXBrowserTreeNodeBase) mCurSelection.getParent(), mCurSelection);
			}
		};
	}

	private GPXBrowserAction createSplitSegmentAction() {
		return new GPXBrowserAction("SplitSegment", false) {

			private static final long serialVersionUID = 1691530152674263516L;

			@Override
			protected void execute() throws Exception {
				// Enabled only when the parent is a track segment, which makes both casts valid.
				splitSegment((GPXBrowserTreeNodeTrackSegment) mCurSelection.getParent(),
						(GPXBrowserTreeNodeWayPoint) mCurSelection);
			}
		};
	}

	private GPXBrowserAction createEditItemAction() {
		// The only action created with the long-running flag set to true; the edit it starts may
		// show a dialog.
		return new GPXBrowserAction("EditItem", true) {

			private static final long serialVersionUID = 5609039995341143657L;

			@Override
			protected void execute() {
				editItem(mCurSelection);
			}
		};
	}

	private GPXBrowserAction createMakeFlatAction() {
		return new GPXBrowserAction("MakeFlat", false) {

			private static final long serialVersionUID = -6685189064384845244L;

			@Override
			protected void execute() {
				clearData(mCurSelection, true, false);
			}
		};
	}

	private GPXBrowserAction createInterpolateHeightAction() {
		return new GPXBrowserAction("InterpolateHeight", false) {

			private static final long serialVersionUID = 2707645424720463730L;

			@Override
			protected void execute() {
				interpolateData(mCurSelection, true, false);
			}
		};
	}

	private GPXBrowserAction createResetTimeAction() {
		return new GPXBrowserAction("ResetTime", false) {

			private static final long serialVersionUID = 8708496135540656468L;

			@Override
			protected void execute() {
				clearData(mCurSelection, false, true);
			}
		};
	}

	private GPXBrowserAction createInterpolateTimeAction() {
		return new GPXBrowserAction("InterpolateTime", false) {

			private static final long serialVersionUID = 7680171574813494335L;

			@Override
			protected void execute() {
				interpolateData(mCurSelection, false, true);
			}
		};
	}

	private GPXBrowserAction createRemoveItemAction() {
		return new GPXBrowserAction("RemoveItem", false) {

			private static final long serialVersionUID = -364078053707629881L;

			@Override
			protected void execute() {
				removeItem(mCurSelection);
			}
		};
	}

	private GPXBrowserAction createMoveItemUpAction() {
		return new GPXBrowserAction("MoveItemUp", false) {

			private static final long serialVersionUID = -4652791868308000435L;

			@Override
			protected void execute() {
				moveItem(mCurSelection, true);
			}
		};
	}

	private GPXBrowserAction createMoveItemDownAction() {
		return new GPXBrowserAction("MoveItemDown", false) {

			private static final long serialVersionUID = -1052789014852830573L;

			@Override
			protected void execute() {
				moveItem(mCurSelection, false);
			}
		};
	}

	/**
	 * Base for the panel's actions; the string key selects texts and the 16-pixel icon from
	 * GPXBrowserPanel's resources, and subclasses put their work in execute.
	 */
	abstract class GPXBrowserAction extends DesktopAction {

		private static final long serialVersionUID = 2409706394775727792L;

		protected GPXBrowserAction(String stringKey, boolean bLongRunning) {
			super(GPXBrowserPanel.class, stringKey, bLongRunning);
			putValue(Action.SMALL_ICON, loadIcon(16));
		}

		/**
		 * Delegates to execute so subclasses need not deal with the event; exceptions are left to
		 * DesktopAction.
		 */
		protected void performAction(ActionEvent evt) throws Exception {
			execute();
		}

		/**
		 * Empty default, so a subclass that does not override it does nothing when triggered.
		 */
		protected void execute() throws Exception {
		}

		/**
		 * Lets panel code outside the action, such as the double-click load, report an exception
		 * through the action's own handling.
		 */
		protected final void reportError(String message, Throwable cause) {
			super.handleException(message, cause);
		}
	}
}
