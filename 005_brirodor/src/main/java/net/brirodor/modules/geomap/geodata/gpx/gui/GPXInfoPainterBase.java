package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;

import net.brirodor.modules.geomap.MapInfoPainter;
import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPoint;
import net.brirodor.modules.geomap.geodata.gpx.GPXWayPointList;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Base for painting GPX information in the map.
 */
public abstract class GPXInfoPainterBase
implements MapInfoPainter {

	@SuppressWarnings("hiding")
	private static final Logger logger = Logger.getLogger(GPXInfoPainterBase.class);

	//===== Fields =============================================================

	private final GPXDisplaySettings cfg;
	
	/** The cached way point icon. */
	private GPXIconPole wayPointIcon;
	/** The cached route point icon. */
	private GPXIconFlag routePointIcon;
	/** The cached track point icon. */
	private GPXIconMarker trackPointIcon;
	/** The cached selection point icon. */
	private GPXIconSelection selectionPointIcon;
	
	//===== Creation and Initialization ========================================

	/**
	 * Creates a new base.
	 * 
	 * @param pCfg the display config.
	 */
	public GPXInfoPainterBase(GPXDisplaySettings pCfg) {
		super();
		this.cfg = ArgumentTool.nonNullArgument(pCfg, "pCfg");
		return;
	}
	
	//===== Functionality ======================================================

	/**
	 * @return the display config.
	 */
	public final GPXDisplaySettings getConfig() {
		return this.cfg;
	}

	/**
	 * @see net.brirodor.modules.geomap.MapInfoPainter#paintInfo(net.brirodor.modules.geomap.MapPanel, java.awt.Graphics2D, java.awt.Rectangle)
	 */
	@Override
	public abstract void paintInfo(MapPanel pMap, Graphics2D pGraphics, Rectangle pClip);

	/**
	 * Returns a cached way point icon.
	 * 
	 * @return the way point icon.
	 */
	protected final GPXIconPole getWayPointIcon() {
		GPXIconPole fIcon = this.wayPointIcon;
		// The icon is rebuilt whenever the configured size no longer matches its width, so size
		// changes in the settings apply on the next paint.
		if ((fIcon == null) || (fIcon.getIconWidth() != this.cfg.getWayPointIconSize())) {
			fIcon = new GPXIconPole(this.cfg.getWayPointIconSize());
			fIcon.setDisplayBasePlate(true);
			this.wayPointIcon = fIcon;
		}
		return fIcon;
	}
	
	/**
	 * Returns a cached route point icon.
	 * 
	 * @return the route point icon.
	 */
	protected final GPXIconFlag getRoutePointIcon() {
		GPXIconFlag fIcon = this.routePointIcon;
		if ((fIcon == null) || (fIcon.getIconWidth() != this.cfg.getRoutePointIconSize())) {
			fIcon = new GPXIconFlag(this.cfg.getRoutePointIconSize());
			fIcon.setDisplayBasePlate(true);
			this.routePointIcon = fIcon;
		}
		return fIcon;
	}
	
	/**
	 * Returns a cached track point icon.
	 * 
	 * @return the track point icon.
	 */
	protected final GPXIconMarker getTrackPointIcon() {
		GPXIconMarker fIcon = this.trackPointIcon;
		if ((fIcon == null) || (fIcon.getIconWidth() != this.cfg.getTrackPointIconSize())) {
			fIcon = new GPXIconMarker(this.cfg.getTrackPointIconSize());
			this.trackPointIcon = fIcon;
		}
		return fIcon;
	}
	
	/**
	 * Returns a cached selection point icon.
	 * 
	 * @return the selection point icon.
	 */
	protected final GPXIconSelection getSelectionPointIcon() {
		GPXIconSelection fIcon = this.selectionPointIcon;
		if ((fIcon == null) || (fIcon.getIconWidth() != this.cfg.getSelectionIconSize())) {
			fIcon = new GPXIconSelection(this.cfg.getSelectionIconSize());
			this.selectionPointIcon = fIcon;
		}
		return fIcon;
	}

	/**
	 * Retrieve the first non-null value.
	 * 
	 * @param <T> type information.
	 * @param val1 1st value.
	 * @param val2 2nd value.
	 * 
	 * @return 1st non-null value or null.
	 */
	static<T> T firstNonNull(T val1, T val2) {
		// Returns null only when both values are null.
		return (val1 != null ? val1 : val2);
	}

	/**
	 * Paints the run once, then repeats it shifted by whole panel widths so paths that cross the
	 * date line appear on both sides of a wrapped map.
	 */
	final void paintRepeated(PaintRun pRun) {
		// paint current run
		pRun.paint();

		// perf gets
		final ScreenPath fPath = pRun.path;
		final int fPanelWidth = fPath.panelWidth;
		final int fFirstX = fPath.minX;
		final int fLastX = fPath.maxX;
		final PaintContext fCtx = pRun.context;
		final Graphics2D fGraphics = fCtx.graphics;
		// The clip bounds are read from the graphics, so a null clip here would throw.
		final Rectangle fClip = fGraphics.getClipBounds();
		// A clip wider than one panel width needs copies on both sides even when every point lies
		// inside the panel.
		final boolean fFullPanel = (fClip.width > fPanelWidth);
		final int fClipEdge = fClip.x + fClip.width;
		
		// paint stuff to the west
		if ((fFirstX < 0) || (fFullPanel)) {
			final AffineTransform fSavedTrans = fGraphics.getTransform();
			int fOff = fPanelWidth;
			// Each pass shifts the whole run one panel width east until the westmost point passes
			// the clip's right edge; e.g. width 1000, minX -300, clip 0..1000 gives one copy at
			// 700.
			while ((fFirstX + fOff) < fClipEdge) {
				fGraphics.translate(fPanelWidth, 0);
				pRun.paint();
				fOff += fPanelWidth;
			}
			// Restoring the saved transform keeps the east pass and later runs from starting at a
			// shifted origin.
			fGraphics.setTransform(fSavedTrans);
		}

		// paint stuff to the east
		if ((fLastX > fPanelWidth) || (fFullPanel)) {
			final AffineTransform fSavedTrans = fGraphics.getTransform();
			int fOff = -fPanelWidth;
			// Shifts west one panel width per pass until the eastmost point would fall left of x
			// 0; e.g. width 1000, maxX 1400 gives one copy at 400.
			while ((fLastX + fOff) > 0) {
				fGraphics.translate(-fPanelWidth, 0);
				pRun.paint();
				fOff -= fPanelWidth;
			}
			fGraphics.setTransform(fSavedTrans);
		}
		return;
	}
	
	final void paintPoints(PaintContext pCtx, ScreenPath pPath, GPXIconBase pIcon, Color pColor, boolean pDrawIcons, boolean pDrawNames, GPXIconFlag pSpecial) {
		// get resolved color
		final Color fColor = firstNonNull(pColor, pCtx.fontColor);
		
		// paint points
		final int fCount = pPath.count;
		final int fLast = fCount-1;
		for (int i = 0; i < fCount; i++) {
			final int fX = pPath.xs[i];
			final int fY = pPath.ys[i];
			if (logger.isDebugEnabled()) {
				GPXWayPoint fWayPoint = pPath.points[i];
				logger.debug("  " + i + ": x=" + fX + ", y=" + fY + (fWayPoint != null ? ", " + fWayPoint.getLocation() : ""));
			}

			// prepare name
			String fName = null;
			if (pDrawNames) {
				fName = pPath.names[i];
				// An empty name is treated like no name, so it neither forces an icon nor draws a
				// label.
				if ((fName != null) && (fName.length() == 0)) {
					fName = null;
				}
			}
			
			// paint icon?
			final Color fPColor = pPath.colors[i];
			// A point with a name always gets its icon, even when icons are switched off, so a
			// label never floats without a marker.
			if (pDrawIcons | (fName != null)) {
				pIcon.setLineColor(pCtx.outlineColor);
				pIcon.setFillColor(firstNonNull(fPColor, pColor));
				if (pSpecial != null) {
					// Only the last point of the run gets the checkered flag, which marks the
					// route's end.
					pSpecial.setCheckered(i == fLast);
				}
				pIcon.paintIcon(pCtx.panel, pCtx.graphics, fX, fY);
			}
			if (fName != null) {
				final Color fPFontColor = firstNonNull(fPColor, fColor);
				final FontMetrics fMetrics = pCtx.graphics.getFontMetrics();
				// Centers the label under the point: x shifts left by half the text width, y drops
				// one line height.
				final int fPix = fX - (fMetrics.stringWidth(fName) / 2);
				final int fPiy = fY + fMetrics.getHeight();
				pCtx.panel.drawStringWithHalo(pCtx.graphics, fName, fPix, fPiy, fPFontColor, pCtx.fontShadow);
			}
		}
		return;
	}

	//==========================================================================

	final class PaintContext {

		//===== Fields =========================================================

		public final MapPanel panel;
		public final Graphics2D graphics;
		public final Stroke stroke;
		public final Color outlineColor;
		public final Color fillColor;
		public final Color fallbackFillColor;
		public final Font font;
		public final Color fontColor;
		public final Color fontShadow;

		//===== Creation / Destruction =========================================

		/**
		 * Creates a new map context.
		 * 
		 * @param pMap the map info panel instance.
		 * @param pGraphics the graphics context.
		 * @param pLabels whether to use labels.
		 */
		PaintContext(MapPanel pMap, Graphics2D pGraphics, boolean pLabels) {
			this.panel = pMap;
			this.graphics = pGraphics;
			// The stroke in place when painting starts, kept so line drawing can put it back.
			this.stroke = pGraphics.getStroke();
			this.outlineColor = firstNonNull(GPXInfoPainterBase.this.cfg.getIconOutlineColor(), Color.BLACK);
			this.fillColor = GPXInfoPainterBase.this.cfg.getDefaultFillColor();
			this.fallbackFillColor = firstNonNull(this.fillColor, Color.BLACK);
			// Font and font colors are only resolved when labels will be drawn; otherwise they
			// stay null and must not be used.
			this.font = (pLabels ? Font.decode(GPXInfoPainterBase.this.cfg.getGPXFontName()) : null);
			this.fontColor = (pLabels ? firstNonNull(GPXInfoPainterBase.this.cfg.getGPXFontColor(), Color.GRAY) : null);
			this.fontShadow = (pLabels ? firstNonNull(GPXInfoPainterBase.this.cfg.getGPXFontShadow(), Color.LIGHT_GRAY) : null);
			return;
		}
		
		//===== Functionality ==================================================

		final void applyStroke() {
			this.graphics.setStroke(this.stroke);
			return;
		}
	}

	//==========================================================================
	
	final class PaintRun {

		//===== Fields =========================================================

		private final PaintContext context;
		private final ScreenPath path;
		private final boolean drawLine;
		private final Color lineColor;
		private final Stroke stroke;
		private final GPXIconBase icon;
		private final Color pointColor;
		private final boolean drawIcons;
		private final boolean drawNames;
		private final GPXIconFlag flagIcon;
		
		//===== Creation / Destruction =========================================

		/**
		 * Creates a paint run.
		 * 
		 * @param pCtx paint context.
		 * @param pPath GPX path to display.
		 * @param pDrawLine whether to draw the GPX line.
		 * @param pLineColor color to paint the GPX line with.
		 * @param pStroke stroke to paint the GPX line with.
		 * @param pIcon which icon to draw.
		 * @param pPointColor icon color.
		 * @param pDrawIcons whether to draw icons.
		 * @param pDrawNames whether to draw names.
		 * @param pFlagIcon route point icon instance or null.
		 */
		PaintRun(PaintContext pCtx, ScreenPath pPath, boolean pDrawLine, Color pLineColor, Stroke pStroke, GPXIconBase pIcon, Color pPointColor, boolean pDrawIcons, boolean pDrawNames, GPXIconFlag pFlagIcon) {
			this.context = pCtx;
			this.path = pPath;
			this.drawLine = pDrawLine;
			this.lineColor = pLineColor;
			this.stroke = pStroke;
			this.icon = pIcon;
			this.pointColor = pPointColor;
			this.drawIcons = pDrawIcons;
			this.drawNames = pDrawNames;
			this.flagIcon = pFlagIcon;
		}
		
		//===== Functionality ==================================================
		
		final void paint() {
			// draw GPX line?
			if (this.drawLine) {
				this.path.drawPolyline(this.context, this.lineColor, this.stroke);
			}

			// paint points
			if (this.drawIcons | this.drawNames) {
				GPXInfoPainterBase.this.paintPoints(this.context, this.path, this.icon, this.pointColor, this.drawIcons, this.drawNames, this.flagIcon);
			}
			return;
		}
	}

	//==========================================================================
	
	static final class ScreenPath {

		//===== Fields =========================================================

		private static final int WRAP_NONE = 0;
		private static final int WRAP_FORWARD = 1;
		private static final int WRAP_BACKWARD = 2;
		private static final double WRAP_LOW_THRESHOLD = -90.0;
		private static final double WRAP_HIGH_THRESHOLD = 90.0;
		
		private final int count;
		private final GPXWayPoint[] points;
		private final int[] xs;
		private final int[] ys;
		private final Color[] colors;
		private final String[] names;
		private final int panelWidth;
		private final int minX;
		private final int maxX;
		
		//===== Creation / Destruction =========================================
		
		ScreenPath(MapPanel pMap, GeoLocation pLocation) {
			super();
			
			// get map position
			final Point fTopLeft = pMap.getMapPosition();
			// A single bare location carries no way point, color or name, so it paints only as an
			// icon.
			final int fCount = 1;
			this.count = fCount;
			this.points = new GPXWayPoint[fCount];
			this.xs = new int[fCount];
			this.ys = new int[fCount];
			this.colors = new Color[fCount];
			this.names = new String[fCount];
			this.panelWidth = pMap.getMapSize().width;
			
			// add point
			final GeoLocation fLocation = pLocation;
			final Point fPoint = pMap.computePosition(fLocation.getLongitude(), fLocation.getLatitude());
			final int fX = fPoint.x - fTopLeft.x;
			final int fY = fPoint.y - fTopLeft.y;
			this.minX = fX;
			this.maxX = fX;
			this.points[0] = null;
			this.xs[0] = fX;
			this.ys[0] = fY;
			this.colors[0] = null;
			this.names[0] = null;
		}
		
		ScreenPath(MapPanel pMap, GPXWayPoint pWayPoint, boolean pMarker) {
			super();
			
			// get map position
			final Point fTopLeft = pMap.getMapPosition();
			final int fCount = 1;
			this.count = fCount;
			this.points = new GPXWayPoint[fCount];
			this.xs = new int[fCount];
			this.ys = new int[fCount];
			this.colors = new Color[fCount];
			this.names = new String[fCount];
			this.panelWidth = pMap.getMapSize().width;
			
			// add point
			final GPXWayPoint fWayPoint = pWayPoint;
			final Point fPoint = pMap.computePosition(fWayPoint.getLongitude(), fWayPoint.getLatitude());
			final int fX = fPoint.x - fTopLeft.x;
			final int fY = fPoint.y - fTopLeft.y;
			this.minX = fX;
			this.maxX = fX;
			this.points[0] = pWayPoint;
			this.xs[0] = fX;
			this.ys[0] = fY;
			// Marker paths drop the point color so the run's color is used instead.
			this.colors[0] = (pMarker ? null : pWayPoint.getColor());
			this.names[0] = pWayPoint.getName();
		}
		
		ScreenPath(MapPanel pMap, GPXWayPointList pList) {
			this(pMap, pList, false);
		}
		
		ScreenPath(MapPanel pMap, GPXWayPointList pList, boolean pMarkers) {
			super();
			
			// get map position
			final Point fTopLeft = pMap.getMapPosition();
			final int fCount = pList.getWayPointCount();
			this.count = fCount;
			this.points = new GPXWayPoint[fCount];
			this.xs = new int[fCount];
			this.ys = new int[fCount];
			this.colors = new Color[fCount];
			this.names = new String[fCount];
			int fIndex = 0;
			this.panelWidth = pMap.getMapSize().width;
			
			// add points
			GPXWayPoint fPrevWayPoint = null;
			// Accumulated x offset, in panel widths, that keeps a path continuous after it crosses
			// the date line instead of jumping across the panel.
			int fFuzz = 0;
			// An empty list leaves the min and max at 0, not at the sentinels, so the repeat loops
			// stay bounded.
			int fMinX = (fCount == 0 ? 0 : Integer.MAX_VALUE);
			int fMaxX = (fCount == 0 ? 0 : Integer.MIN_VALUE);
			for (GPXWayPoint fWayPoint : pList.getWayPoints()) {
				// check for edges
				if (fPrevWayPoint != null) {
					final int fWrap = this.wrapDirection(fPrevWayPoint, fWayPoint);
					switch (fWrap) {
						case WRAP_FORWARD: {
							// previously off to far east
							fFuzz = fFuzz + this.panelWidth;
							break;
						}
						case WRAP_BACKWARD: {
							// previously off to far west
							fFuzz = fFuzz - this.panelWidth;
							break;
						}
					}
				}

				// add point
				final Point fPoint = pMap.computePosition(fWayPoint.getLongitude(), fWayPoint.getLatitude());
				final int fX = fPoint.x - fTopLeft.x + fFuzz;
				final int fY = fPoint.y - fTopLeft.y;
				fMinX = Math.min(fMinX, fX);
				fMaxX = Math.max(fMaxX, fX);
				this.points[fIndex] = fWayPoint;
				this.xs[fIndex] = fX;
				this.ys[fIndex] = fY;
				this.colors[fIndex] = (pMarkers ? null : fWayPoint.getColor());
				this.names[fIndex] = fWayPoint.getName();
				
				// save current point
				fIndex++;
				fPrevWayPoint = fWayPoint;
			}
			this.minX = fMinX;
			this.maxX = fMaxX;
		}

		//===== Functionality ==================================================

		private int wrapDirection(GPXWayPoint pFrom, GPXWayPoint pTo) {
			final double fFrom = pFrom.getLongitude();
			final double fTo = pTo.getLongitude();
			if ((fFrom > WRAP_HIGH_THRESHOLD) && (fTo < WRAP_LOW_THRESHOLD)) {
				return WRAP_FORWARD;
			} else if ((fFrom < WRAP_LOW_THRESHOLD) && (fTo > WRAP_HIGH_THRESHOLD)) {
				return WRAP_BACKWARD;
			} else {
				return WRAP_NONE;
			}
		}

		/**
		 * Restores the context's original stroke afterwards so icons and labels are not drawn with
		 * the line stroke.
		 */
		final void drawPolyline(PaintContext pCtx, Color pColor, Stroke pStroke) {
			pCtx.graphics.setColor(pColor);
			pCtx.graphics.setStroke(pStroke);
			pCtx.graphics.drawPolyline(this.xs, this.ys, this.count);
			pCtx.applyStroke();
			return;
		}
	}
}
