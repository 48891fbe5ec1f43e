package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a way point, route point or track point.
 */
public final class GPXBrowserTreeNodeWayPoint extends GPXBrowserTreeNodePointBase
{
	private static final long serialVersionUID = 4716303918406927532L;

	/**
	 * Constructor.
	 * @param kind is WAYPOINT, ROUTE_POINT or TRACK_POINT.
	 * @param point is the point represented by this node.
	 */
	public GPXBrowserTreeNodeWayPoint(GPXBrowserTreeNodeKind kind, GPXWayPoint point)
	{
		// Only the kind tells way, route and track points apart; node class and point type are the
		// same for all three.
		super(kind, point);
	}
}
