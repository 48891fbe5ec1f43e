/*
 * Paints one GPX document's way points, routes and track segments onto a map panel. paintInfo
 * reads the document's content flags and the display settings once and builds one shared
 * PaintContext. Each way point list then becomes a ScreenPath, wrapped in a PaintRun and handed to
 * paintRepeated, which also repeats it at whole panel-width offsets. Colors resolve from most to
 * least specific: segment, then track or route, then document, then configured default. Way points
 * get icons without a line, while routes and track segments also get a polyline.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXRoute;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrack;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrackSegment;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * GPX zoom display.
 */
public class GPXInfoPainter
extends GPXInfoPainterBase {

	@SuppressWarnings("hiding")
	private static final Logger logger = Logger.getLogger(GPXInfoPainter.class);

	//===== Fields =============================================================

	private final GPXDocument gpxDocument;

	//===== Creation and Initialization ========================================

	/**
	 * Creates a new GPX zoom display info painter.
	 * 
	 * @param pGPX the GPX document to paint.
	 * @param pCfg the display config.
	 */
	public GPXInfoPainter(GPXDocument pGPX, GPXDisplaySettings pCfg) {
		super(pCfg);
		this.gpxDocument = ArgumentTool.nonNullArgument(pGPX, "pGPX");
		return;
	}
	
	//===== Functionality ======================================================

	/**
	 * @see net.brirodor.modules.geomap.MapInfoPainter#paintInfo(net.brirodor.modules.geomap.MapPanel, java.awt.Graphics2D, java.awt.Rectangle)
	 */
	@Override
	public void paintInfo(final MapPanel pMap, final Graphics2D pGraphics, final Rectangle pClip) {
		// perf gets
		final boolean fHaveWayPoints = this.gpxDocument.hasWayPoints();
		final boolean fHaveRoutes = this.gpxDocument.hasRoutes();
		final boolean fHaveTracks = this.gpxDocument.hasTracks();
		final GPXDisplaySettings fState = this.getConfig();
		final boolean fDrawWayPointNames = fState.isDrawWayPointNames();
		final boolean fDrawRoutePointIcons = fState.isDrawRoutePointIcons();
		final boolean fDrawRoutePointNames = fState.isDrawRoutePointNames();
		final boolean fDrawTrackPointIcons = fState.isDrawTrackPointIcons();
		final boolean fDrawTrackPointNames = fState.isDrawTrackPointNames();
		// Labels are needed only if some present group has its names enabled; this decides whether
		// PaintContext decodes a font and whether it is set on the graphics below.
		final boolean fLabels = (fHaveWayPoints & fDrawWayPointNames) | (fHaveRoutes & fDrawRoutePointNames) | (fHaveTracks & fDrawTrackPointNames);

		// build context
		final PaintContext fCtx = new PaintContext(pMap, pGraphics, fLabels);

		// setup graphics
		if (fLabels) {
			pGraphics.setFont(fCtx.font);
		}
		
		// get resolved colors
		final Color fColor = this.gpxDocument.getColor();
		// The fill falls back to the context's fallback fill, which is never null, while the line
		// color falls back to the configured default fill and may stay null.
		final Color fFill = firstNonNull(fColor, fCtx.fallbackFillColor);
		final Color fLine = firstNonNull(fColor, fCtx.fillColor);

		// paint way points
		if (fHaveWayPoints) {
			if (GPXInfoPainter.logger.isDebugEnabled()) {
				GPXInfoPainter.logger.debug("- " + this.gpxDocument.getWayPointCount() + " way points:");
			}
			final ScreenPath fPath = new ScreenPath(pMap, this.gpxDocument.getWayPointList());
			// Way points draw no connecting line, always draw their pole icons, and draw names
			// only when configured.
			this.paintRepeated(new PaintRun(fCtx, fPath, false, null, null, this.getWayPointIcon(), fLine, true, fDrawWayPointNames, null));
		}
		
		// paint routes
		if (fHaveRoutes) {
			if (GPXInfoPainter.logger.isDebugEnabled()) {
				GPXInfoPainter.logger.debug("- " + this.gpxDocument.getRouteCount() + " routes:");
			}
			// Built once per paint call and shared by every route; round caps and joins keep thick
			// segment ends smooth.
			final BasicStroke fRouteStroke = new BasicStroke(fState.getRouteLineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			boolean fFirst = true;
			for (GPXRoute fRoute : this.gpxDocument.getRoutes()) {
				if (GPXInfoPainter.logger.isDebugEnabled()) {
					// The debug separator goes only between routes, not before the first, and only
					// when route icons are drawn.
					if (fFirst) {
						fFirst = false;
					} else if (fDrawRoutePointIcons) {
						GPXInfoPainter.logger.debug("  -----");
					}
				}
				final Color fRouteColor = fRoute.getColor();
				final Color fRouteFill = firstNonNull(fRouteColor, fFill);
				final Color fRouteLine = firstNonNull(fRouteColor, fLine);
				// The flag icon is passed both as the icon and as the special flag, so paintPoints
				// marks the last point of each route as checkered.
				final GPXIconFlag fRouteIcon = this.getRoutePointIcon();
				final ScreenPath fPath = new ScreenPath(pMap, fRoute.getWayPointList());
				// The route fill is passed as the line color and the route line color as the point
				// color.
				this.paintRepeated(new PaintRun(fCtx, fPath, true, fRouteFill, fRouteStroke, fRouteIcon, fRouteLine, fDrawRoutePointIcons, fDrawRoutePointNames, fRouteIcon));
			}
		}
		
		// paint tracks
		if (fHaveTracks) {
			if (GPXInfoPainter.logger.isDebugEnabled()) {
				GPXInfoPainter.logger.debug("- " + this.gpxDocument.getTrackCount() + " tracks:");
			}
			final BasicStroke fTrackStroke = new BasicStroke(fState.getTrackLineThickness(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
			final GPXIconMarker fTrackIcon = this.getTrackPointIcon();
			boolean fTrackFirst = true;
			for (GPXTrack fTrack : this.gpxDocument.getTracks()) {
				if (GPXInfoPainter.logger.isDebugEnabled()) {
					if (fTrackFirst) {
						fTrackFirst = false;
					} else if (fDrawTrackPointIcons) {
						GPXInfoPainter.logger.debug("  -----");
					}
				}
				final Color fTrackColor = fTrack.getColor();
				final Color fTrackFill = firstNonNull(fTrackColor, fFill);
				final Color fTrackLine = firstNonNull(fTrackColor, fLine);
				// Reset per track, so the debug separator appears only between segments of the
				// same track.
				boolean fTrackSegFirst = true;
				for (GPXTrackSegment fTrackSeg : fTrack.getSegments()) {
					if (GPXInfoPainter.logger.isDebugEnabled()) {
						if (fTrackSegFirst) {
							fTrackSegFirst = false;
						} else if (fDrawTrackPointIcons) {
							GPXInfoPainter.logger.debug("    -----");
						}
					}
					final Color fTrackSegColor = fTrackSeg.getColor();
					// Example: segment color null, track blue gives blue fill and line; if the
					// track and document colors are also null, the fill becomes the default fill
					// or black.
					final Color fTrackSegFill = firstNonNull(fTrackSegColor, fTrackFill);
					final Color fTrackSegLine = firstNonNull(fTrackSegColor, fTrackLine);
					final ScreenPath fPath = new ScreenPath(pMap, fTrackSeg.getWayPointList());
					// No flag icon is passed here, so track segments get no checkered end point.
					this.paintRepeated(new PaintRun(fCtx, fPath, true, fTrackSegFill, fTrackStroke, fTrackIcon, fTrackSegLine, fDrawTrackPointIcons, fDrawTrackPointNames, null));
				}
			}
		}
		return;
	}
}
