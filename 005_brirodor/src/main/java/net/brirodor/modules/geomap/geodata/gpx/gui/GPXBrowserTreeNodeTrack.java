/*
 * Adapts one GPXTrack to a tree node whose children are segment nodes, all built in the
 * constructor rather than on first need as for point lists. Adding and removing go to the track
 * model and to the tree at the same index, so node positions stay equal to segment positions.
 * Editing and moving work as for routes.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrack;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrackSegment;

/**
 * A node within a {@link GPXBrowserPanel}'s tree representing a track and holding its segments.
 */
public final class GPXBrowserTreeNodeTrack extends GPXBrowserTreeNodeHierarchyBase
{
	private static final long serialVersionUID = 6401773187440328120L;

	private final GPXTrack mTrack;

	/**
	 * Constructor; creates one child node per segment.
	 * @param track is the track represented by this node.
	 */
	public GPXBrowserTreeNodeTrack(GPXTrack track)
	{
		super(GPXBrowserTreeNodeKind.TRACK);
		mTrack = track;
		// One segment node per segment, in the order the track returns them, so child index i
		// matches segment i.
		for (GPXTrackSegment segment : track.getSegments())
			add(new GPXBrowserTreeNodeTrackSegment(segment));
	}

	/**
	 * @return the track represented by this node.
	 */
	final GPXTrack getTrack()
	{
		return mTrack;
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mTrack;
	}

	@Override
	public final String getDisplayText()
	{
		return getDescriptiveDisplayText(mTrack);
	}

	@Override
	public final boolean isLeaf()
	{
		return false;
	}

	@Override
	public final boolean canAddChildren()
	{
		return true;
	}

	@Override
	final GPXBrowserTreeNodeBase createChild(GPXBrowserTreeNodeBase insertionSibling)
	{
		// The new node is not yet a child; doAddChild later puts its segment into the track and
		// the node into the tree at the chosen index.
		return new GPXBrowserTreeNodeTrackSegment(mTrack.createSegment());
	}

	@Override
	final void doAddChild(GPXBrowserTreeNodeBase child, int index)
	{
		mTrack.addSegment(((GPXBrowserTreeNodeTrackSegment)child).getSegment(), index);
		insert(child, index);
	}

	@Override
	final void doRemoveChild(int index)
	{
		mTrack.removeSegment(index);
		remove(index);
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
		panel.loadDataFromItem(mTrack);
		// The track's texts are written back only when the dialog returns true.
		if (showEditDataDialog(parent, panel))
		{
			panel.saveDataIntoItem(mTrack);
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
		// Moving needs the document, which is reached only through a GPXBrowserTreeNodeTracks
		// parent; any other parent, or none, gives false.
		if (parent instanceof GPXBrowserTreeNodeTracks)
			return ((GPXBrowserTreeNodeTracks)parent).getDocument().moveTrack(mTrack, directionUp);
		return false;
	}

	@Override
	public final boolean canBeRemoved()
	{
		return true;
	}
}
