/*
 * Adapts one GPXRoute to a tree node whose children are its route points, taken from the route's
 * way point list and handled by the point list base class. The node edits the route's describing
 * texts in a dialog and moves the route within the document through its parent routes node.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXRoute;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPointList;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a route and holding its route points.
 */
public final class GPXBrowserTreeNodeRoute extends GPXBrowserTreeNodePointListBase
{
	private static final long serialVersionUID = -5307781596227061920L;

	private final GPXRoute mRoute;

	/**
	 * Constructor.
	 * @param route is the route represented by this node.
	 */
	public GPXBrowserTreeNodeRoute(GPXRoute route)
	{
		// Route point nodes built by the base class get the ROUTE_POINT kind.
		super(GPXBrowserTreeNodeKind.ROUTE, GPXBrowserTreeNodeKind.ROUTE_POINT);
		mRoute = route;
	}

	@Override
	public final GPXWayPointList getWayPoints()
	{
		return mRoute.getWayPointList();
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mRoute;
	}

	/**
	 * @return the route represented by this node.
	 */
	final GPXRoute getRoute()
	{
		return mRoute;
	}

	@Override
	public final String getDisplayText()
	{
		return getDescriptiveDisplayText(mRoute);
	}

	@Override
	public final boolean canBeEdited()
	{
		return true;
	}

	@Override
	public final boolean editData(JComponent parent)
	{
		GPXDisplayDescriptionItemPanel panel = new GPXDisplayDescriptionItemPanel();
		panel.loadDataFromItem(mRoute);
		// Edits reach the route only when showEditDataDialog returns true; otherwise false tells
		// the caller nothing was saved.
		if (showEditDataDialog(parent, panel))
		{
			panel.saveDataIntoItem(mRoute);
			return true;
		}
		return false;
	}

	@Override
	public final boolean canBeMoved()
	{
		return true;
	}

	@Override
	public final boolean moveData(boolean directionUp)
	{
		TreeNode parent = getParent();
		// A node without a GPXBrowserTreeNodeRoutes parent, including a detached node whose parent
		// is null, cannot move and returns false.
		if (parent instanceof GPXBrowserTreeNodeRoutes)
			return ((GPXBrowserTreeNodeRoutes)parent).getDocument().moveRoute(mRoute, directionUp);
		return false;
	}

	@Override
	public final boolean canBeRemoved()
	{
		return true;
	}
}
