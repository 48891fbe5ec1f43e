package net.brirodor.modules.geomap.geodata.gpx.gui;

/**
 * Enumeration of the different kinds of nodes within {@link GPXBrowserTreeNodeBase}.
 */
public enum GPXBrowserTreeNodeKind
{
	/**
	 * toString() of tree nodes prints these names, so renaming them changes the text shown for
	 * nodes.
	 */
	FOLDER,
	FILE,
	ROUTE_LIST,
	ROUTE,
	ROUTE_POINT,
	TRACK_LIST,
	TRACK,
	TRACK_SEGMENT,
	TRACK_POINT,
	WAYPOINT_LIST,
	WAYPOINT,
	;

	private static final long serialVersionUID = -5757889011590280041L;
}
