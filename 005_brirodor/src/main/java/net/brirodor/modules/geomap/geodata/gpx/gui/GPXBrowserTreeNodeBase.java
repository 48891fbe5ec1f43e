package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import net.brirodor.gui.widget.GenericPanelDialog;
import net.brirodor.gui.widget.ModalDialog;
import net.brirodor.modules.geomap.geodata.gpx.GPXDescriptionItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXExtensibleItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.util.Logger;
import net.brirodor.util.lang.Message;

/**
 * Abstract base class for a node within a {@link GPXBrowserPanel}'s tree.
 */
public abstract class GPXBrowserTreeNodeBase extends DefaultMutableTreeNode
implements GPXBrowserTreeNode
{
	private static final long serialVersionUID = 6182772987706358493L;
	
	private static final Logger logger = Logger.getLogger(GPXBrowserTreeNodeBase.class);
	
	private final GPXBrowserTreeNodeKind mKind;
	private String mDisplayText;
	/**
	 * Cached position within the parent; null means it must be recomputed from the parent on the
	 * next getIndex() call.
	 */
	private Integer mIndex; 
	
	/**
	 * Constructor.
	 * @param zKind is a value from the enum {@link GPXBrowserTreeNodeKind}, describing the kind of node constructed.
	 */
	protected GPXBrowserTreeNodeBase(GPXBrowserTreeNodeKind zKind)
	{
		mKind = zKind;
	}

	@Override
	public final GPXBrowserTreeNodeKind getKind()
	{
		return mKind;
	}
	
	@Override
	public GPXItem getGeoItem()
	{
		return null;
	}

	public String getDisplayText()
	{
		return loadDisplayText();
	}

	private String loadDisplayText()
	{
		// The resource string is looked up once per node and then cached, so later changes to the
		// resource bundle are not seen by this node.
		if (mDisplayText == null)
			mDisplayText = getResourceString("DisplayText");
		return mDisplayText;
	}

	/**
	 * @return the display text for this node with a number appended to it representing its index within its parent node.
	 */
	protected final String getDisplayTextWithNodePosition()
	{
		int nPosition;
		TreeNode parent = getParent();
		if (parent != null)
			nPosition = parent.getIndex(this);
		else
			nPosition = 0;
		// Positions are shown 1-based, so the first child reads "<text> 1"; a node without a
		// parent also shows 1.
		return loadDisplayText() + ' ' + (nPosition + 1);
	}

	/**
	 * @return the descriptive display text for this node, taken from the given {@link GPXDescriptionItem} if available, i.e. if filled with a name
	 * or the display text of the parent node combined with this node's position within it.
	 */
	protected final String getDescriptiveDisplayText(GPXDescriptionItem zDescriptionProvider)
	{
		String sDescription = zDescriptionProvider.getName();
		// An empty name counts as missing and falls back to the positional text.
		if (sDescription != null  &&  sDescription.length() > 0)
			return sDescription;
		else
			return getDisplayTextWithNodePosition();
	}

	public final Color getDisplayColor()
	{
		// Use color from item, if available.
		GPXItem item = getGeoItem();
		// Only extensible items can carry their own color, and an item color always takes
		// precedence over inheritance.
		if (item instanceof GPXExtensibleItem)
		{
			Color color = ((GPXExtensibleItem)item).getColor();
			if (color != null)
				return color;
		}
		
		// If inherition allowed, check parent node, searching upwards in the hierarchy.
		if (doesInheritDisplayColorFromParent())
		{
			TreeNode parent = getParent();
			// The recursion stops at the first ancestor that has its own color, refuses
			// inheritance, or is not a GPXBrowserTreeNodeBase.
			if (parent instanceof GPXBrowserTreeNodeBase)
				return ((GPXBrowserTreeNodeBase)parent).getDisplayColor();
		}
		
		// Use no color at all if neither inheritance nor own color is linked.
		return null;
	}
	
	/**
	 * @return true if this node inherits its display color from it parent, which is the default.
	 * This flag can be overridden to false to turn off the inheritance mechanism.
	 */
	protected boolean doesInheritDisplayColorFromParent()
	{
		return true;
	}

	@Override
	public final boolean getAllowsChildren()
	{
		// This ties child permission to isLeaf(), so every subclass must override isLeaf() or this
		// call throws.
		return !isLeaf();
	}

	@Override
	public boolean isLeaf()
	{
		// Subclasses must override this; the base class fails loudly instead of picking a default
		// leaf state.
		throw new IllegalStateException("isLeaf() not overridden in class " + getClass().getName());
	}

	/**
	 * @return true if this node supports adding new children, false otherwise.
	 * Subclasses overriding this method should also override {@link #createChild(GPXBrowserTreeNodeBase)}.
	 */
	public boolean canAddChildren()
	{
		return false;
	}

	/**
	 * Stub only; overridden in subclasses that return true to <i>canAddChildren()</i> to do the work of creating a new child node.
	 * @param insertionSibling optionally specifies the child node the new node should be inserted next to, or null to append it.
	 * @return the new node.
	 */
	GPXBrowserTreeNodeBase createChild(GPXBrowserTreeNodeBase insertionSibling)
	{
		logger.warn("createChild() called but not overridden in class " + getClass().getName());
		return null;
	}
	
	/**
	 * Adds the given node as a child to this node.
	 * @param child is the child node to insert.
	 * @param insertionSibling optionally specifies the child node the new node should be inserted next to, or null to append it.
	 * @return the index where the child node has been inserted.
	 */
	final int addChild(GPXBrowserTreeNodeBase child, GPXBrowserTreeNodeBase insertionSibling)
	{
		if (insertionSibling != null)
		{
			int nIndex = getIndex(insertionSibling);
			// A sibling belonging to another parent is rejected before anything is inserted, so
			// the tree stays unchanged on this error.
			if (nIndex < 0)
				throw new IllegalArgumentException("insertion sibling " + insertionSibling + " is not a child of " + this);
			doAddChild(child, nIndex);  // insert just above sibling, pushing it down one position
			int nChildCount = getChildCount();
			// The loop starts at the insertion index, which now holds the new child, so the new
			// node's cached index is cleared too.
			for (int i = nIndex; i < nChildCount; i++)
				((GPXBrowserTreeNodeBase)getChildAt(i)).invalidateIndex();
			  // update index of all next siblings below too
			return nIndex;
		}
		else
		{
			// Appending shifts no existing siblings, so no cached index needs to be cleared here.
			int nIndex = getChildCount();
			doAddChild(child, nIndex);  // append child at the end
			return nIndex;
		}
	}

	/**
	 * Subclasses do the actual insertion here; the base version only logs a warning and adds
	 * nothing.
	 */
	void doAddChild(GPXBrowserTreeNodeBase child, int index)
	{
		logger.warn("doAddChild() called but not overridden in class " + getClass().getName());
	}
	
	/**
	 * @return true if this node's data can be edited, false otherwise.
	 * Subclasses overriding this method should also override {@link #editData(JComponent)}.
	 */
	public boolean canBeEdited()
	{
		return false;
	}

	/**
	 * Stub only; overridden in subclasses that return true to <i>canBeEdited()</i> to do the work of editing the tree node's data in a GUI panel.
	 * @param parent optionally specifies the GUI widget that's the parent of the GUI panel doing the editing.
	 * @return true if the data was edited and has been changed as a result.
	 */
	public boolean editData(JComponent parent)
	{
		logger.warn("editData() called but not overridden in class " + getClass().getName());
		return false;
	}
	
	/**
	 * Shows a modal dialog for editing a panel for data of a tree node.
	 * Subclasses overriding {@link #editData(JComponent)} should call this method.
	 * @param parent optionally specifies the GUI widget that's the parent of the dialog.
	 * @param panel specifies the GUI panel doing the editing.
	 * @return true if the dialog was left in a valid state.
	 */
	protected final <TPanel extends JComponent> boolean showEditDataDialog(JComponent parent, TPanel panel)
	{
		// A node without a parent is taken to be newly created, so the dialog uses the create
		// title instead of the edit title.
		boolean bNewObject = (getParent() == null);
		String sDialogTitle = getResourceString(bNewObject ? "CreateTitle" : "EditTitle"); 
		GenericPanelDialog dialog = new GenericPanelDialog(ModalDialog.getParentFrameOf(parent), sDialogTitle, panel);
		// The dialog is modal, so this call blocks until the user closes it.
		dialog.setVisible(true);  // remains invisible until OK or Cancel clicked
		if (dialog.isValid())
			return true;
		else
			return false;
	}
	
	/**
	 * @return true if this node and its data can be moved within the hierarchy, false otherwise.
	 * Subclasses overriding this method should also override {@link #moveData(boolean)}.
	 */
	public boolean canBeMoved()
	{
		return false;
	}

	/**
	 * Stub only; overridden in subclasses that return true to <i>canBeMoved()</i> to do the work of moving the tree node's data.
	 * @param directionUp is true to move the data up one position, false to move it down.
	 * @return true if the data was moved.
	 */
	public boolean moveData(boolean directionUp)
	{
		logger.warn("moveData() called but not overridden in class " + getClass().getName());
		return false;
	}
	
	/**
	 * @return true if this node and its data can be removed from the hierarchy, false otherwise.
	 * Subclasses overriding this method should also override {@link #doRemoveChild(int)}.
	 */
	public boolean canBeRemoved()
	{
		return false;
	}
	
	/**
	 * Removes the given child node from this node.
	 * @param childToRemove is the child node to remove.
	 * @return the index where the child node was before removal.
	 */
	final int removeChild(GPXBrowserTreeNodeBase childToRemove)
	{
		// The index must be read before removal, because afterwards the child is gone.
		int nIndex = getIndex(childToRemove);
		if (nIndex < 0)
			throw new IllegalArgumentException("given node " + childToRemove + " is not a child of " + this);
		doRemoveChild(nIndex);
		int nChildCount = getChildCount();
		// After removal the former successors slide up into nIndex onward, so their cached indices
		// start from nIndex.
		for (int i = nIndex; i < nChildCount; i++)
			((GPXBrowserTreeNodeBase)getChildAt(i)).invalidateIndex();
		  // update index of all next siblings below too
		return nIndex;
	}
	
	void doRemoveChild(int index)
	{
		logger.warn("doRemoveChild() called but not overridden in class " + getClass().getName());
	}
	
	/**
	 * @return the current index (position) of this node within its parent node.
	 */
	public final int getIndex()
	{
		// A parentless node returns -1 without caching it, so attaching the node later still gives
		// the correct index.
		if (mIndex == null)
		{
			TreeNode parent = getParent();
			if (parent != null)
				mIndex = parent.getIndex(this);
			else
				return -1;  // not zero since that would mean that this is the very first child
		}
		return mIndex;
	}

	/**
	 * Invalidates the cached node's index because a node was removed or added to its parent,
	 * thus causing node to change position. 
	 */
	final void invalidateIndex()
	{
		mIndex = null;
	}
	
	/**
	 * @return true if this node is the first of its parent node's children.
	 */
	public final boolean isFirst()
	{
		int nIndex = getIndex();
		return (nIndex == 0);
	}

	/**
	 * @return true if this node is the last of its parent node's children.
	 */
	public final boolean isLast()
	{
		int nIndex = getIndex();
		// The index check comes first, so a parentless node returns false instead of dereferencing
		// a null parent.
		return (nIndex >= 0  &&  nIndex == getParent().getChildCount() - 1);
	}

	@Override
	public String toString()
	{
		// Show node kind instead of user object which is not always a String.
		return mKind.toString();
	}
	
	/**
	 * @return a resource string from the Locale-specific resource file whose name is derived from the class name of the current instance. 
	 */
	protected final String getResourceString(String sKeyPart)
	{
		// The resource key is built from the runtime class, so each subclass needs its own entries
		// for keys such as DisplayText.
		return new Message(getClass(), sKeyPart).format();
	}
	
}
