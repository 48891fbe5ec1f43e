package net.brirodor.modules.geomap;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Instances of this type are called to paint additional information onto a map
 * panel.
 */
public interface MapInfoPainter
{

	/**
	 * Called to paint additional information using the specified graphics
	 * context.
	 * 
	 * @param pPanel
	 *           is the map panel this painter was asked to paint additional
	 *           information for
	 * @param pG
	 *           is the graphics context to paint on
	 * @param pClip
	 *           is a clip region for the graphics context
	 */
	void paintInfo(MapPanel pPanel, Graphics2D pG, Rectangle pClip);

}
