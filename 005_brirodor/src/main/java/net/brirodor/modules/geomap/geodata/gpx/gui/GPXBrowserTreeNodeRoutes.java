package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXRoute;

/**
 * A node within a {@link GPXBrowserPanel}'s tree holding the routes of a GPX file.
 */
public final class GPXBrowserTreeNodeRoutes extends GPXBrowserTreeNodeHierarchyBase
{
	private static final long serialVersionUID = 8213047359716340955L;

	private final GPXDocument mDocument;

	/**
	 * Constructor; creates one child node per route.
	 * @param document is the GPX document whose routes are shown.
	 */
	public GPXBrowserTreeNodeRoutes(GPXDocument document)
	{
		super(GPXBrowserTreeNodeKind.ROUTE_LIST);
		mDocument = document;
		// Child nodes follow the document's route order, so child index i matches route index i
		// for doAddChild and doRemoveChild.
		for (GPXRoute route : document.getRoutes())
			add(new GPXBrowserTreeNodeRoute(route));
	}

	/**
	 * @return the GPX document whose routes are shown.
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
		// The route is added to the document by doAddChild, at the index the node is inserted at.
		return new GPXBrowserTreeNodeRoute(mDocument.createRoute());
	}

	@Override
	final void doAddChild(GPXBrowserTreeNodeBase child, int index)
	{
		mDocument.addRoute(((GPXBrowserTreeNodeRoute)child).getRoute(), index);
		insert(child, index);
	}

	@Override
	final void doRemoveChild(int index)
	{
		// Document and node drop the same index, keeping routes and child nodes aligned.
		mDocument.removeRoute(index);
		remove(index);
	}
}
