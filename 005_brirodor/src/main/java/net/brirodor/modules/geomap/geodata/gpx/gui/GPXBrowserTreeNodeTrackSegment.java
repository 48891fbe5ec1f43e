/*
 * Adapts one GPXTrackSegment to a tree node whose track point children are built, and kept in step
 * with the segment's way point list, by the point list base class. The node is labelled by its
 * position among its siblings, edited in a GPXTrackSegmentPanel, and moved through its parent
 * track.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrackSegment;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPointList;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a track segment and holding its track points.
 */
public final class GPXBrowserTreeNodeTrackSegment extends GPXBrowserTreeNodePointListBase
{
	private static final long serialVersionUID = 1250339086645733815L;

	private final GPXTrackSegment mSegment;

	/**
	 * Constructor.
	 * @param segment is the track segment represented by this node.
	 */
	public GPXBrowserTreeNodeTrackSegment(GPXTrackSegment segment)
	{
		// Child nodes built by the base class get the TRACK_POINT kind.
		super(GPXBrowserTreeNodeKind.TRACK_SEGMENT, GPXBrowserTreeNodeKind.TRACK_POINT);
		mSegment = segment;
	}

	/**
	 * @return the track segment represented by this node.
	 */
	public final GPXTrackSegment getSegment()
	{
		return mSegment;
	}

	@Override
	public final GPXWayPointList getWayPoints()
	{
		return mSegment.getWayPointList();
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mSegment;
	}

	@Override
	public final String getDisplayText()
	{
		// The label comes from the node's position, not from describing texts as for routes and
		// tracks.
		return getDisplayTextWithNodePosition();
	}

	@Override
	public final boolean canBeEdited()
	{
		return true;
	}

	@Override
	public final boolean editData(JComponent parent)
	{
		GPXTrackSegmentPanel panel = new GPXTrackSegmentPanel();
		panel.loadDataFromItem(mSegment);
		if (showEditDataDialog(parent, panel))
		{
			panel.saveDataIntoItem(mSegment);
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
		// Only a GPXBrowserTreeNodeTrack parent can move the segment; with any other parent, or
		// none, the result is false.
		if (parent instanceof GPXBrowserTreeNodeTrack)
			return ((GPXBrowserTreeNodeTrack)parent).getTrack().moveSegment(mSegment, directionUp);
		return false;
	}

	@Override
	public final boolean canBeRemoved()
	{
		return true;
	}
}
