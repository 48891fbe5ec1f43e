package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrack;

/**
 * A node within a {@link GPXBrowserPanel}'s tree holding the tracks of a GPX file.
 */
public final class GPXBrowserTreeNodeTracks extends GPXBrowserTreeNodeHierarchyBase
{
	private static final long serialVersionUID = -2904313752740950167L;

	private final GPXDocument mDocument;

	/**
	 * Constructor; creates one child node per track.
	 * @param document is the GPX document whose tracks are shown.
	 */
	public GPXBrowserTreeNodeTracks(GPXDocument document)
	{
		// One child node per track, in document order, so child index i matches track index i.
		super(GPXBrowserTreeNodeKind.TRACK_LIST);
		mDocument = document;
		for (GPXTrack track : document.getTracks())
			add(new GPXBrowserTreeNodeTrack(track));
	}

	/**
	 * @return the GPX document whose tracks are shown.
	 */
	final GPXDocument getDocument()
	{
		return mDocument;
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mDocument;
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
		// doAddChild then adds the track to the document at the node's index.
		return new GPXBrowserTreeNodeTrack(mDocument.createTrack());
	}

	@Override
	final void doAddChild(GPXBrowserTreeNodeBase child, int index)
	{
		mDocument.addTrack(((GPXBrowserTreeNodeTrack)child).getTrack(), index);
		insert(child, index);
	}

	@Override
	final void doRemoveChild(int index)
	{
		mDocument.removeTrack(index);
		// Document and node drop the same index, keeping tracks and child nodes aligned.
		remove(index);
	}
}
