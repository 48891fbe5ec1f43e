package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPointList;

/**
 * A node within a {@link GPXBrowserPanel}'s tree holding the way points of a GPX file.
 */
public final class GPXBrowserTreeNodeWayPoints extends GPXBrowserTreeNodePointListBase
{
	private static final long serialVersionUID = 2385549702267000873L;

	/**
	 * Held by reference, so points added or removed through this node go into the list given to
	 * the constructor.
	 */
	private final GPXWayPointList mWayPoints;

	/**
	 * Constructor.
	 * @param wayPoints is the way point list of the GPX document.
	 */
	public GPXBrowserTreeNodeWayPoints(GPXWayPointList wayPoints)
	{
		// WAYPOINT_LIST is the kind of this node, and WAYPOINT the kind of each child.
		super(GPXBrowserTreeNodeKind.WAYPOINT_LIST, GPXBrowserTreeNodeKind.WAYPOINT);
		mWayPoints = wayPoints;
	}

	@Override
	public final GPXWayPointList getWayPoints()
	{
		return mWayPoints;
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mWayPoints;
	}
}
