package net.brirodor.modules.geomap.geodata.gpx.gui;

/**
 * Abstract base class for a hierarchy node within a {@link GPXBrowserPanel}'s tree.
 */
public abstract class GPXBrowserTreeNodeHierarchyBase extends GPXBrowserTreeNodeBase
{
	private static final long serialVersionUID = -8336553171843707745L;

	/**
	 * Constructor.
	 * @param kind is a value from the enum {@link GPXBrowserTreeNodeKind}, describing the kind of node constructed.
	 */
	protected GPXBrowserTreeNodeHierarchyBase(GPXBrowserTreeNodeKind kind)
	{
		super(kind);
	}
}
