package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.util.Date;

import javax.swing.JComponent;
import javax.swing.tree.TreeNode;

import net.brirodor.modules.geomap.geodata.gpx.GPXItem;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;
import net.brirodor.util.DateTool;

/**
 * Abstract base class for a node within a {@link GPXBrowserPanel}'s tree representing a single point.
 */
public abstract class GPXBrowserTreeNodePointBase extends GPXBrowserTreeNodeBase
{
	private static final long serialVersionUID = 3886735440568102575L;
	
	private final GPXWayPoint mWayPoint;

	/**
	 * Constructor.
	 * @param kind is a value from the enum {@link GPXBrowserTreeNodeKind}, describing the kind of node constructed.
	 * @param point is the waypoint represented by this node.
	 */
	protected GPXBrowserTreeNodePointBase(GPXBrowserTreeNodeKind kind, GPXWayPoint point)
	{
		super(kind);
		mWayPoint = point;
	}

	@Override
	public final GPXItem getGeoItem()
	{
		return mWayPoint;
	}

	/**
	 * @return the waypoint represented by this node.
	 */
	public final GPXWayPoint getWayPoint()
	{
		return mWayPoint;
	}
	
	@Override
	public String getDisplayText()
	{
		StringBuilder sbDisplayText = new StringBuilder();
		Date time = mWayPoint.getTime();
		if (time != null)
			sbDisplayText.append(DateTool.format("yyyy-MM-dd HH:mm:ss", time));
		String sPointName = mWayPoint.getName();
		if (sPointName != null  &&  sPointName.length() > 0)
		{
			if (sbDisplayText.length() > 0)
				sbDisplayText.append(" - ");
			sbDisplayText.append(sPointName);
		}
		// When there is neither a time nor a name, the coordinates are shown, so the text is never
		// empty.
		if (sbDisplayText.length() == 0)
			sbDisplayText.append(mWayPoint.getLocation().formatLatLonString());
		return sbDisplayText.toString();
	}
	
	@Override
	public final boolean isLeaf()
	{
		return true;
	}

	@Override
	public final boolean canBeEdited()
	{
		return true;
	}

	@Override
	public final boolean editData(JComponent parent)
	{
		GPXWayPointPanel panel = new GPXWayPointPanel();
		panel.loadDataFromItem(mWayPoint);
		if (showEditDataDialog(parent, panel))
		{
			panel.saveDataIntoItem(mWayPoint);
			return true;
		}
		return false;
	}
	
	/**
	 * Copies data from the given point into this one.
	 */
	public final void copyData(GPXBrowserTreeNodePointBase copySource)
	{
		// Only the way point data is copied; this node keeps its own tree position.
		mWayPoint.copyData(copySource.mWayPoint);
	}

	@Override
	public final boolean canBeMoved()
	{
		return true;
	}
	
	@Override
	public final boolean moveData(boolean bDirectionUp)
	{
		TreeNode parent = getParent();
		// Moving works only under a point list parent; any other parent returns false without
		// changing anything.
		if (parent instanceof GPXBrowserTreeNodePointListBase)
			return ((GPXBrowserTreeNodePointListBase)parent).getWayPoints().move(mWayPoint, bDirectionUp);
		else
			return false;
	}

	@Override
	public final boolean canBeRemoved()
	{
		return true;
	}
	
}
