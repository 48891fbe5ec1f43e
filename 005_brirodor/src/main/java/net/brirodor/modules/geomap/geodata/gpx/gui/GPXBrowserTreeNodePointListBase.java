package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPointList;

/**
 * Abstract base class for a node within a {@link GPXBrowserPanel}'s tree holding a list of points
 * (way points, route points or track points). Its point nodes are created when first needed.
 */
public abstract class GPXBrowserTreeNodePointListBase extends GPXBrowserTreeNodeHierarchyBase
{
	private static final long serialVersionUID = -1938456270918447311L;

	private final GPXBrowserTreeNodeKind mPointKind;
	/**
	 * Stays false until createChildNodesFromBackingStore runs; point nodes are built only on
	 * demand.
	 */
	private boolean mbPopulated;

	/**
	 * Constructor.
	 * @param kind is the kind of this list node.
	 * @param pointKind is the kind of the point nodes within this list.
	 */
	protected GPXBrowserTreeNodePointListBase(GPXBrowserTreeNodeKind kind, GPXBrowserTreeNodeKind pointKind)
	{
		super(kind);
		mPointKind = pointKind;
	}

	/**
	 * @return the list of points shown by this node.
	 */
	public abstract GPXWayPointList getWayPoints();

	/**
	 * Always false, so the tree offers to expand the node before any point node exists and when
	 * the list is empty.
	 */
	@Override
	public final boolean isLeaf()
	{
		return false;
	}

	/**
	 * @return true once the point nodes have been created from the point list.
	 */
	public final boolean isPopulatedFromBackingStore()
	{
		return mbPopulated;
	}

	/**
	 * Creates one point node per point of the list, replacing any child nodes.
	 */
	public final void createChildNodesFromBackingStore()
	{
		// Clearing first keeps a repeated call from doubling the point nodes.
		removeAllChildren();
		for (GPXWayPoint point : getWayPoints().getWayPoints())
			add(new GPXBrowserTreeNodeWayPoint(mPointKind, point));
		mbPopulated = true;
	}

	@Override
	public final boolean canAddChildren()
	{
		return true;
	}

	/**
	 * Creates a point node with a new point not yet in the list; the point nodes are created
	 * first if needed, so that child positions match list positions.
	 */
	@Override
	final GPXBrowserTreeNodeBase createChild(GPXBrowserTreeNodeBase insertionSibling)
	{
		// Without this, the index later passed to doAddChild would count nodes in an empty node
		// while the list already holds points, so list and tree would disagree.
		if (!mbPopulated)
			createChildNodesFromBackingStore();
		return new GPXBrowserTreeNodeWayPoint(mPointKind, getWayPoints().createNew());
	}

	@Override
	final void doAddChild(GPXBrowserTreeNodeBase child, int index)
	{
		// List and node take the same index, so list position i stays child position i.
		getWayPoints().add(((GPXBrowserTreeNodePointBase)child).getWayPoint(), index);
		insert(child, index);
	}

	@Override
	final void doRemoveChild(int index)
	{
		getWayPoints().remove(index);
		remove(index);
	}
}
