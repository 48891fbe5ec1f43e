package net.brirodor.modules.geomap;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.brirodor.gui.widget.JResourcePanel;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.PairOf;

public class MapPanel extends JResourcePanel {

    /**
     * Largest number of zoom levels above the current zoom that the cache overlay may inspect;
     * setTileCacheZoom clamps to mnZoom plus this, so one tile is split into at most 2^5 = 32
     * cells per side.
     */
    public static final int TILE_CACHE_ZOOM_STEP_LIMIT = 5;
    static final Logger LOG = Logger.getLogger(MapPanel.class);
    private static final long serialVersionUID = 810360937621388443L;
    private static final double EARTH_RADIUS = 6378137d;  // in meter
    /**
     * Used by drawScaleLabel: dividing it by the total map size in pixels gives meters per map
     * pixel at the equator.
     */
    private static final double EARTH_CIRCUMFERENCE = 4.007501668557849E07;  // in meter
    /**
     * Base for the label-format thresholds in drawScaleLabel and for the candidate steps in
     * roundToNiceValue.
     */
    private static final double DECIMAL_BASE = 10;

    /**
     * One cursor shared by all panels, built lazily under the class lock in createCrosshairCursor.
     */
    private static Cursor crosshairCursor;

    /**
     * Global counters; their values only feed the fetcher thread names built in startTileFetcher.
     */
    private static final AtomicInteger instanceCounter = new AtomicInteger();
    private static final AtomicInteger fetcherCounter = new AtomicInteger();
    private final int mnInstanceId = instanceCounter.incrementAndGet();
    private MapTileProvider mTileProvider;
    /**
     * The value -1 marks "not computed yet"; getTileCount, getTileSize and getTotalSize fill these
     * on demand and resetTileCounts sets them back to -1.
     */
    private int mnTileCount = -1;
    private int mnTileSize = -1;
    private int mnTotalSize = -1;
    /**
     * Tile requests waiting for the fetcher thread. A LinkedHashSet drops equal requests and keeps
     * insertion order, so the oldest is fetched first. Its own monitor is the lock for both this
     * set and mMapTileFetcher.
     */
    final Set<TileRequest> mPendingTileRequests = new LinkedHashSet<TileRequest>(16);
    /**
     * Non-null only while a fetcher thread runs for this panel; it is set in startTileFetcher and
     * cleared by the thread itself, both under the mPendingTileRequests lock.
     */
    Thread mMapTileFetcher;
    // panner
    private final Point mMapPosition = new Point(0, 0);
    /**
     * Last mouse position in panel coordinates, written by MouseHandler on move and drag and read
     * for zoom focus and getCursorPosition.
     */
    private final Point mMouseCoords = new Point(0, 0);
    /**
     * Created on first add and set back to null when it becomes empty, so paintComponent can skip
     * info painting with one null check.
     */
    private ArrayList<MapInfoPainter> mInfoPainters;
    /**
     * Both start at -1 and are clamped to the provider's range once a provider is set.
     */
    private int mnScale = -1;
    private int mnZoom = -1;
    // scale
    private boolean mbDrawScaleInfo;
    private Color mScaleInfoBackground = Color.LIGHT_GRAY;
    private String mScaleInfoFontName = "Dialog-PLAIN-12";
    private Color mScaleInfoFontColor = Color.BLACK;
    // meridian grid
    private boolean mbDrawMeridianGrid;
    private Color mMeridianGridColor = Color.GRAY;
    private String mMeridianGridFontName = "Dialog-PLAIN-12";
    private Color mMeridianGridFontColor = Color.GRAY;
    private Color mMeridianGridFontShadow = Color.LIGHT_GRAY;
    // tile grid
    private boolean mbDrawTileGrid;
    private Color mTileGridColor = Color.BLACK;
    private String mTileGridFontName = "Dialog-BOLD-12";
    private Color mTileGridFontColor = Color.BLACK;
    private Color mTileGridFontShadow = Color.LIGHT_GRAY;
    // tile cache
    private boolean mbDrawTileCache;
    /**
     * Zoom level whose tiles the cache overlay reports; setTileCacheZoom keeps it between mnZoom
     * and mnZoom + TILE_CACHE_ZOOM_STEP_LIMIT.
     */
    private int mnTileCacheZoom;
    private Color mTileCacheUnavailableColor = Color.RED;
    private Color mTileCacheOutdatedColor = Color.BLUE;
    private Color mTileCacheUpToDateColor = Color.GREEN;

    private boolean mbAllowNetworkAccess;
    /**
     * One-shot flag: paintComponent resets it to false in its finally block, so it affects one
     * paint only, plus the TileRequests that paint queued.
     */
    private boolean mbForceTileRefresh;
    private boolean mbDisplayOutdatedCachedTiles;

    /**
     * A single handler serves click, motion and wheel events, so drag state and the press counter
     * are shared across all three listener types.
     */
    public MapPanel() {
        // install listeners
        final MouseHandler lMouseHandler = new MouseHandler();
        addMouseListener(lMouseHandler);
        addMouseMotionListener(lMouseHandler);
        addMouseWheelListener(lMouseHandler);
    }

    public final void installCustomCrossHairCursor() {
        // Builds the cursor on first use, or reuses it, taking the cursor name from the panel's
        // resource string "cursor_name".
        final Cursor lCrosshairCursor = createCrosshairCursor(getString("cursor_name"));
        setCursor(lCrosshairCursor);
    }

    /**
     * Synchronized on the class so concurrent callers build the cursor only once; once it exists,
     * later calls return it and ignore pCursorName.
     */
    private static synchronized Cursor createCrosshairCursor(final String pCursorName) {
        if (crosshairCursor == null) {
            Toolkit lToolkit = Toolkit.getDefaultToolkit();
            // compute sizes in pixel
            final float lnScreenResolution = lToolkit.getScreenResolution();
            final float lnCursorSizeMm = 8.45f;
            final float lnCursorSizeInch = lnCursorSizeMm / 25.4f;
            final int lnCursorSizePixel = (int) (lnScreenResolution * lnCursorSizeInch);
            final float lnSpaceSizeMm = 1.0f;
            final float lnSpaceSizeInch = lnSpaceSizeMm / 25.4f;
            int lnSpaceSizePixel = (int) (lnScreenResolution * lnSpaceSizeInch);
            // get default cursor sizes
            final Dimension lCursorSize = lToolkit.getBestCursorSize(lnCursorSizePixel, lnCursorSizePixel);
            final int lnCursorWidth = lCursorSize.width;
            final int lnCursorHeight = lCursorSize.height;
            // convert to odd size in order to have a center pixel
            lnSpaceSizePixel += (lnSpaceSizePixel & 0x00000001) == 0 ? 1 : 0;
            // Pixels on each side of the center pixel: a gap of 3 gives 1 and a gap of 5 gives 2.
            final int lnPartSize = (lnSpaceSizePixel - 1) / 2;

            // allocate an image for the custom cursor
            final BufferedImage lCursorBitmap = new BufferedImage(lnCursorWidth, lnCursorHeight, BufferedImage.TYPE_INT_ARGB);
            // compute coordinates of crosshair parts
            final Color lLineColor = new Color(0xff000000, true);
            // With a 32x32 cursor and lnPartSize 1, the middle is 16, lnLeftX 14, lnMiddleLeftX 13
            // and lnRightX 18. The outlined bars drawn below then lie next to the center line at
            // column 16, with one free pixel on each side.
            final int lnCursorMiddleX = lnCursorWidth / 2;
            final int lnCursorMiddleY = lnCursorHeight / 2;
            final int lnLeftX = lnCursorMiddleX - lnPartSize - 1;
            final int lnMiddleLeftX = lnLeftX - lnPartSize;
            final int lnRightX = lnCursorMiddleX + lnPartSize + 1;
            final int lnTopY = lnCursorMiddleY - lnPartSize - 1;
            final int lnCenterTopY = lnTopY - lnPartSize;
            final int lnBottomY = lnCursorMiddleY + lnPartSize + 1;
            final int lnCenterBottomY = lnBottomY;
            // fill crosshair cursor image
            final Graphics g = lCursorBitmap.getGraphics();
            // Fully opaque black; every pixel not drawn stays transparent in the ARGB image, so
            // only the lines are visible.
            g.setColor(lLineColor);
            // top left
            g.drawRect(lnMiddleLeftX, 0, lnPartSize, lnTopY);
            // top right
            g.drawRect(lnRightX, 0, lnPartSize, lnTopY);
            // bottom left
            g.drawRect(lnMiddleLeftX, lnBottomY, lnPartSize, lnTopY);
            // bottom right
            g.drawRect(lnRightX, lnBottomY, lnPartSize, lnTopY);
            // left top
            g.drawRect(0, lnCenterTopY, lnLeftX, lnPartSize);
            // left bottom
            g.drawRect(0, lnCenterBottomY, lnLeftX, lnPartSize);
            // right top
            g.drawRect(lnRightX, lnCenterTopY, lnLeftX, lnPartSize);
            // right bottom
            g.drawRect(lnRightX, lnCenterBottomY, lnLeftX, lnPartSize);
            // vertical center line
            g.drawLine(lnCursorMiddleX, 0, lnCursorMiddleX, lnCursorHeight);
            // horizontal center line
            g.drawLine(0, lnCursorMiddleY, lnCursorWidth, lnCursorMiddleY);
            // release associated resources
            g.dispose();
            // hotspot is the center of the cursor
            final Point lHotSpot = new Point(lnCursorMiddleX, lnCursorMiddleY);
            // create custom crosshair cursor
            LOG.debug("creating custom crosshair cursor");
            // The hotspot is the image center, so a click lands at the crosshair crossing. A null
            // result falls back to the predefined crosshair and is cached the same way.
            final Cursor lCursor = lToolkit.createCustomCursor(lCursorBitmap, lHotSpot, pCursorName);
            if (lCursor != null) {
                crosshairCursor = lCursor;
            } else {
                LOG.warn("failed to create custom crosshair cursor, using standard crosshair instead");
                crosshairCursor = Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
            }
        }
        return crosshairCursor;
    }

    public final boolean hasTileProvider() {
        return mTileProvider != null;
    }

    public final MapTileProvider getTileProvider() {
        return mTileProvider;
    }

    /**
     * Cached sizes come from the provider, so they are cleared, and scale and zoom are clamped to
     * the new provider's limits. No property change event is fired for that clamping, and the map
     * position is left as it was.
     */
    public final void setTileProvider(final MapTileProvider pTileProvider) {
        mTileProvider = pTileProvider;

        if (LOG.isDebugEnabled()) {
            LOG.debug("setting provider: " + pTileProvider);
        }

        resetTileCounts();

        mnScale = clampScale(mnScale);
        mnZoom = clampZoom(mnZoom);

        repaint();
    }

    /**
     * Null and already registered painters (by equals) are ignored; painters are called in
     * registration order during each paint.
     */
    public final void addInfoPainter(final MapInfoPainter pInfoPainter) {
        if (pInfoPainter != null) {
            if (mInfoPainters == null) {
                mInfoPainters = new ArrayList<MapInfoPainter>(3);
            }
            if (!mInfoPainters.contains(pInfoPainter)) {
                mInfoPainters.add(pInfoPainter);
            }
        }
    }

    /**
     * Drops the list once its last painter is removed, so that paintComponent's null check skips
     * info painting.
     */
    public final void removeInfoPainter(final MapInfoPainter pInfoPainter) {
        if (pInfoPainter != null && mInfoPainters != null) {
            if (mInfoPainters.contains(pInfoPainter)) {
                mInfoPainters.remove(pInfoPainter);
            }
            if (mInfoPainters.size() == 0) {
                mInfoPainters = null;
            }
        }
    }

    public final int getScale() {
        return mnScale;
    }

    /**
     * The value is compared twice: the first test skips an unchanged request, and the second skips
     * requests that clamping maps back to the current scale. For example, with a provider range of
     * 1..5 and a scale of 5, setScale(7) clamps to 5 and does nothing.
     */
    public final void setScale(final int pnScale) {
        if (mnScale != pnScale) {
            final int lnOldScale = mnScale;
            final int lnNewScale = clampScale(pnScale);
            if (lnOldScale != lnNewScale) {
                // change scale
                mnScale = lnNewScale;
                // Tile size depends on scale, so the cached sizes must be recomputed before the
                // next paint.
                resetTileCounts();
                firePropertyChange("scale", lnOldScale, mnScale);
                // repaint panel to update scale and copyright
                repaint();
            }
        }
    }

    /**
     * Without a provider the value passes through unchanged, which is how the initial -1 survives
     * until a provider is set.
     */
    private int clampScale(final int pnScale) {
        if (mTileProvider != null) {
            if (pnScale < mTileProvider.getMinScale()) {
                return mTileProvider.getMinScale();
            }
            if (pnScale > mTileProvider.getMaxScale()) {
                return mTileProvider.getMaxScale();
            }
        }
        return pnScale;
    }

    public final int getZoom() {
        return mnZoom;
    }

    /**
     * Uses the same two-step comparison as setScale.
     */
    public final void setZoom(final int pnZoom) {
        if (mnZoom != pnZoom) {
            final int lnOldZoom = mnZoom;
            final int lnNewZoom = clampZoom(pnZoom);
            if (lnOldZoom != lnNewZoom) {
                // change zoom
                mnZoom = lnNewZoom;
                // Must run after mnZoom is updated, because setTileCacheZoom clamps against
                // mnZoom. For example, with zoom 3 and cache zoom 3, setZoom(4) raises the cache
                // zoom to 4.
                setTileCacheZoom(mnZoom);   // we recompute the tile cache zoom
                // Tile count depends on zoom, so the cached counts are cleared.
                resetTileCounts();
                firePropertyChange("zoom", lnOldZoom, mnZoom);
                // repaint panel in order to update scale label and copyright
                repaint();
            }
        }
    }

    private int clampZoom(final int pnZoom) {
        if (mTileProvider != null) {
            if (pnZoom < mTileProvider.getMinZoom()) {
                return mTileProvider.getMinZoom();
            }
            if (pnZoom > mTileProvider.getMaxZoom()) {
                return mTileProvider.getMaxZoom();
            }
        }
        return pnZoom;
    }

    /**
     * pFocusPoint is in panel coordinates. The map point under it should stay under it, on the
     * basis that one zoom step doubles the map size.
     */
    public final void zoomIn(final Point pFocusPoint) {
        // At the provider's maximum zoom, clamping returns the current zoom and the method does
        // nothing.
        final int lnNewZoom = clampZoom(mnZoom + 1);

        if (mnZoom != lnNewZoom) {
            final Point lPosition = getMapPosition();
            // setting the zoom knows nothing of the location change
            // so we first need to gather the map position before zoom in
            // and then adjust our position using the focus point;
            // since we zoom in to the next step,
            // our new position will be twice as far from our focus point
            // as before
            final int lnSourceX = lPosition.x * 2 + pFocusPoint.x;
            // Example: position (100,50) and focus (200,150) put map point (300,200) under the
            // focus. At the next level that point is (600,400), so the new top-left is (400,250),
            // which equals 2*position + focus.
            final int lnSourceY = lPosition.y * 2 + pFocusPoint.y;

            setZoom(lnNewZoom);

            // Set after the zoom so that setMapPosition clamps and wraps against the new total map
            // size.
            setMapPosition(lnSourceX, lnSourceY);
        }
    }

    /**
     * pFocusPoint is in panel coordinates; at the provider's minimum zoom clamping leaves the zoom
     * unchanged and nothing happens.
     */
    public final void zoomOut(final Point pFocusPoint) {
        final int lnNewZoom = clampZoom(mnZoom - 1);

        if (mnZoom != lnNewZoom) {
            final Point lPosition = getMapPosition();
            // setting the zoom knows nothing of the location change
            // so we first need to gather the map position before zoom out
            // and then adjust our position using the focus point;
            // since we zoom out to the previous step,
            // our new position will be half as far from our focus point
            // as before
            final int lnSourceX = (lPosition.x - pFocusPoint.x) / 2;
            // Both components use integer division, which truncates toward zero; setMapPosition
            // then clamps and wraps the result.
            final int lnSourceY = (lPosition.y - pFocusPoint.y) / 2;

            setZoom(lnNewZoom);

            setMapPosition(lnSourceX, lnSourceY);
        }
    }

    public final boolean isForceTileRefresh() {
        return mbForceTileRefresh;
    }

    public final void setForceTileRefresh(final boolean pbForceRefresh) {
        mbForceTileRefresh = pbForceRefresh;
    }

    public final boolean isAllowNetworkAccess() {
        return mbAllowNetworkAccess;
    }

    /**
     * Read during paint. When true, tiles that are missing, forced or hidden as outdated are
     * queued for the background fetcher instead of being fetched on the painting thread.
     */
    public final void setAllowNetworkAccess(final boolean pbAllowNetworkAccess) {
        if (mbAllowNetworkAccess != pbAllowNetworkAccess) {
            mbAllowNetworkAccess = pbAllowNetworkAccess;
            // Once the value has changed, the old value is the negation of the new one; the other
            // boolean setters below use the same pattern.
            firePropertyChange("allowNetworkAccess", !mbAllowNetworkAccess, mbAllowNetworkAccess);
            repaint();
        }
    }

    public final boolean isDisplayOutdatedCachedTiles() {
        return mbDisplayOutdatedCachedTiles;
    }

    /**
     * When true, paint draws outdated cached tiles directly and does not queue a request for them.
     */
    public final void setDisplayOutdatedCachedTiles(final boolean pbDisplayOutdated) {
        if (mbDisplayOutdatedCachedTiles != pbDisplayOutdated) {
            mbDisplayOutdatedCachedTiles = pbDisplayOutdated;
            firePropertyChange("displayOutdatedCachedTiles", !mbDisplayOutdatedCachedTiles, mbDisplayOutdatedCachedTiles);
            repaint();
        }
    }

    public final boolean isDrawScaleInfo() {
        return mbDrawScaleInfo;
    }

    public final void setDrawScaleInfo(final boolean pbDrawScaleInfo) {
        if (mbDrawScaleInfo != pbDrawScaleInfo) {
            mbDrawScaleInfo = pbDrawScaleInfo;
            firePropertyChange("scaleInfoVisible", !mbDrawScaleInfo, mbDrawScaleInfo);
            repaint();
        }
    }

    public final Color getScaleInfoBackground() {
        return mScaleInfoBackground;
    }

    /**
     * Colors may be set to null: painting falls back to Color.LIGHT_GRAY for this background, and
     * drawStringWithHalo falls back to fixed defaults for text and shadow colors.
     */
    public final void setScaleInfoBackground(final Color pColor) {
        if (!EqualTool.equals(mScaleInfoBackground, pColor)) {
            final Color lOldColor = mScaleInfoBackground;
            mScaleInfoBackground = pColor;
            firePropertyChange("scaleInfoBackground", lOldColor, mScaleInfoBackground);
            repaint();
        }
    }

    public final String getScaleInfoFontName() {
        return mScaleInfoFontName;
    }

    public final void setScaleInfoFontName(final String pFontName) {
        // Font names are stored as strings and turned into fonts with Font.decode on each paint
        // that needs them.
        if (!EqualTool.equals(mScaleInfoFontName, pFontName)) {
            final String lOldFontName = mScaleInfoFontName;
            mScaleInfoFontName = pFontName;
            firePropertyChange("scaleInfoFontName", lOldFontName, mScaleInfoFontName);
            repaint();
        }
    }

    public final Color getScaleInfoFontColor() {
        return mScaleInfoFontColor;
    }

    public final void setScaleInfoFontColor(final Color pColor) {
        if (!EqualTool.equals(mScaleInfoFontColor, pColor)) {
            final Color lOldColor = mScaleInfoFontColor;
            mScaleInfoFontColor = pColor;
            firePropertyChange("scaleInfoFontColor", lOldColor, mScaleInfoFontColor);
            repaint();
        }
    }

    public final boolean isDrawMeridianGrid() {
        return mbDrawMeridianGrid;
    }

    public final void setDrawMeridianGrid(final boolean pbDrawMeridianGrid) {
        if (mbDrawMeridianGrid != pbDrawMeridianGrid) {
            mbDrawMeridianGrid = pbDrawMeridianGrid;
            firePropertyChange("meridianGridVisible", !mbDrawMeridianGrid, mbDrawMeridianGrid);
            repaint();
        }
    }

    public final Color getMeridianGridColor() {
        return mMeridianGridColor;
    }

    public final void setMeridianGridColor(final Color pColor) {
        if (!EqualTool.equals(mMeridianGridColor, pColor)) {
            final Color lOldColor = mMeridianGridColor;
            mMeridianGridColor = pColor;
            firePropertyChange("meridianGridColor", lOldColor, mMeridianGridColor);
            repaint();
        }
    }

    public final String getMeridianGridFontName() {
        return mMeridianGridFontName;
    }

    public final void setMeridianGridFontName(final String pFontName) {
        if (!EqualTool.equals(mMeridianGridFontName, pFontName)) {
            final String lOldFontName = mMeridianGridFontName;
            mMeridianGridFontName = pFontName;
            firePropertyChange("meridianGridFontName", lOldFontName, mMeridianGridFontName);
            repaint();
        }
    }

    public final Color getMeridianGridFontColor() {
        return mMeridianGridFontColor;
    }

    public final void setMeridianGridFontColor(final Color pColor) {
        if (!EqualTool.equals(mMeridianGridFontColor, pColor)) {
            final Color lOldColor = mMeridianGridFontColor;
            mMeridianGridFontColor = pColor;
            firePropertyChange("meridianGridFontColor", lOldColor, mMeridianGridFontColor);
            repaint();
        }
    }

    public final Color getMeridianGridFontShadow() {
        return mMeridianGridFontShadow;
    }

    public final void setMeridianGridFontShadow(final Color pColor) {
        if (!EqualTool.equals(mMeridianGridFontShadow, pColor)) {
            final Color lOldColor = mMeridianGridFontShadow;
            mMeridianGridFontShadow = pColor;
            firePropertyChange("meridianGridFontShadow", lOldColor, mMeridianGridFontShadow);
            repaint();
        }
    }

    public final boolean isDrawTileGrid() {
        return mbDrawTileGrid;
    }

    public final void setDrawTileGrid(final boolean pbDrawTileGrid) {
        if (mbDrawTileGrid != pbDrawTileGrid) {
            mbDrawTileGrid = pbDrawTileGrid;
            firePropertyChange("tileGridVisible", !mbDrawTileGrid, mbDrawTileGrid);
            repaint();
        }
    }

    public final Color getTileGridColor() {
        return mTileGridColor;
    }

    public final void setTileGridColor(final Color pTileGridColor) {
        if (!EqualTool.equals(mTileGridColor, pTileGridColor)) {
            final Color lOldColor = mTileGridColor;
            mTileGridColor = pTileGridColor;
            firePropertyChange("tileGridColor", lOldColor, mTileGridColor);
            repaint();
        }
    }

    public final String getTileGridFontName() {
        return mTileGridFontName;
    }

    public final void setTileGridFontName(final String pFontName) {
        if (!EqualTool.equals(mTileGridFontName, pFontName)) {
            final String lOldFontName = mTileGridFontName;
            mTileGridFontName = pFontName;
            firePropertyChange("tileGridFontName", lOldFontName, mTileGridFontName);
            repaint();
        }
    }

    public final Color getTileGridFontColor() {
        return mTileGridFontColor;
    }

    public final void setTileGridFontColor(final Color pColor) {
        if (!EqualTool.equals(mTileGridFontColor, pColor)) {
            final Color lOldColor = mTileGridFontColor;
            mTileGridFontColor = pColor;
            firePropertyChange("tileGridFontColor", lOldColor, mTileGridFontColor);
            repaint();
        }
    }

    public final Color getTileGridFontShadow() {
        return mTileGridFontShadow;
    }

    public final void setTileGridFontShadow(final Color pColor) {
        if (!EqualTool.equals(mTileGridFontShadow, pColor)) {
            final Color lOldColor = mTileGridFontShadow;
            mTileGridFontShadow = pColor;
            firePropertyChange("tileGridFontShadow", lOldColor, mTileGridFontShadow);
            repaint();
        }
    }

    public final boolean isDrawTileCache() {
        return mbDrawTileCache;
    }

    public final void setDrawTileCache(final boolean pbDrawTileCache) {
        if (mbDrawTileCache != pbDrawTileCache) {
            mbDrawTileCache = pbDrawTileCache;
            firePropertyChange("tileCacheVisible", !mbDrawTileCache, mbDrawTileCache);
            repaint();
        }
    }

    public final int getTileCacheZoom() {
        return mnTileCacheZoom;
    }

    /**
     * Example: at zoom 3 a request for 10 becomes min(3 + 5, max(3, 10)) = 8, and is then clamped
     * to the provider's maximum zoom. A request for 1 is raised to 3. Without a provider,
     * clampZoom passes the value through.
     */
    public final void setTileCacheZoom(final int pnTileCacheZoom) {
        final int lnOldTileCacheZoom = mnTileCacheZoom;
        // limit minimum to current zoom
        // limit maximum to current zoom plus some steps above
        final int lnNewTileCacheZoom =
                clampZoom(Math.min(mnZoom + TILE_CACHE_ZOOM_STEP_LIMIT, Math.max(mnZoom, pnTileCacheZoom)));
        if (lnOldTileCacheZoom != lnNewTileCacheZoom) {
            mnTileCacheZoom = lnNewTileCacheZoom;
            // The cache zoom does not enter the cached sizes, but they are cleared here as well.
            resetTileCounts();
            firePropertyChange("tileCacheZoom", lnOldTileCacheZoom, mnTileCacheZoom);
            repaint();
        }
    }

    public final Color getTileCacheUnavailableColor() {
        return mTileCacheUnavailableColor;
    }

    public final void setTileCacheUnavailableColor(final Color pTileCacheMissingBackground) {
        if (!EqualTool.equals(mTileCacheUnavailableColor, pTileCacheMissingBackground)) {
            final Color lOldColor = mTileCacheUnavailableColor;
            mTileCacheUnavailableColor = pTileCacheMissingBackground;
            firePropertyChange("tileCacheUnavailableColor", lOldColor, mTileCacheUnavailableColor);
            repaint();
        }
    }

    public final Color getTileCacheOutdatedColor() {
        return mTileCacheOutdatedColor;
    }

    public final void setTileCacheOutdatedColor(final Color pTileCacheOutdatedBackground) {
        if (!EqualTool.equals(mTileCacheOutdatedColor, pTileCacheOutdatedBackground)) {
            final Color lOldColor = mTileCacheOutdatedColor;
            mTileCacheOutdatedColor = pTileCacheOutdatedBackground;
            firePropertyChange("tileCacheOutdatedColor", lOldColor, mTileCacheOutdatedColor);
            repaint();
        }
    }

    public final Color getTileCacheUpToDateColor() {
        return mTileCacheUpToDateColor;
    }

    public final void setTileCacheUpToDateColor(final Color pTileCacheUpToDateBackground) {
        if (!EqualTool.equals(mTileCacheUpToDateColor, pTileCacheUpToDateBackground)) {
            final Color lOldColor = mTileCacheUpToDateColor;
            mTileCacheUpToDateColor = pTileCacheUpToDateBackground;
            firePropertyChange("tileCacheUpToDateColor", lOldColor, mTileCacheUpToDateColor);
            repaint();
        }
    }

    /**
     * The map is square, with tile size times tile count pixels on each side.
     */
    public final Dimension getMapSize() {
        final int lnTotalSize = getTotalSize();
        return new Dimension(lnTotalSize, lnTotalSize);
    }

    /**
     * Returns a copy so callers cannot move the map without going through setMapPosition.
     */
    public final Point getMapPosition() {
        return new Point(mMapPosition.x, mMapPosition.y);
    }

    public final void setMapPosition(final Point pPosition) {
        setMapPosition(pPosition.x, pPosition.y);
    }

    /**
     * Clamps vertically and wraps horizontally, then fires "mapPosition" and repaints only if the
     * clamped result differs from the stored position.
     */
    public final void setMapPosition(final int pX, final int pY) {
        // This early test compares raw input; a request that clamps back to the current position
        // passes it but is caught by the second test below.
        if (mMapPosition.x != pX || mMapPosition.y != pY) {
            final int lnVisibleHeight = getHeight();
            final int lnTotalSize = getTotalSize();

            int lnNewX = pX;
            int lnNewY = pY;

            // Panel taller than the map: y may lie between total - height and 0, so the whole map
            // stays visible with empty space above or below it. For example, height 600 and map
            // 256 allow y from -344 to 0.
            if (lnVisibleHeight > lnTotalSize) {
                // preferred vertical position when smaller than visible
                if (lnNewY > 0) {
                    lnNewY = 0;
                } else {
                    final int lnNewYMin = lnTotalSize - lnVisibleHeight;
                    if (lnNewY < lnNewYMin) {
                        lnNewY = lnNewYMin;
                    }
                }
            } else {
                // Map at least as tall as the panel: y is kept between 0 and total - height so no
                // empty space shows.
                if (lnNewY < 0) {
                    lnNewY = 0;
                } else {
                    final int lnNewYMax = lnTotalSize - getHeight();
                    if (lnNewY > lnNewYMax) {
                        lnNewY = lnNewYMax;
                    }
                }
            }

            // Horizontal wrapping brings x into the range -total..total. For example, with total
            // 512, x = 1300 becomes 788 and then 276.
            final int lnNegativeTotalSize = -lnTotalSize;
            while (lnNewX < lnNegativeTotalSize) {
                lnNewX += lnTotalSize;
            }
            while (lnNewX > lnTotalSize) {
                lnNewX -= lnTotalSize;
            }

            // Compared again after clamping, so a drag beyond the edge that changes nothing fires
            // no event.
            if (mMapPosition.x != lnNewX || mMapPosition.y != lnNewY) {
                final Point lPreviousMapPosition = getMapPosition();
                mMapPosition.x = lnNewX;
                mMapPosition.y = lnNewY;
                firePropertyChange("mapPosition", lPreviousMapPosition, getMapPosition());
                repaint();
            }
        }
    }

    /**
     * Moves relative to the current position; setMapPosition applies clamping and wrapping.
     */
    public final void translateMapPosition(final int pdX, final int pdY) {
        setMapPosition(mMapPosition.x + pdX, mMapPosition.y + pdY);
    }

    /**
     * Map pixel at the panel center; setCenterPosition is its inverse, apart from clamping.
     */
    public final Point getCenterPosition() {
        return new Point(mMapPosition.x + getWidth() / 2, mMapPosition.y + getHeight() / 2);
    }

    public final void setCenterPosition(final Point pPosition) {
        // move the map so that the given map position is in the middle of the panel
        setMapPosition(pPosition.x - getWidth() / 2, pPosition.y - getHeight() / 2);
    }

    /**
     * Uses the position recorded at the last mouse move or drag, not a fresh pointer query.
     */
    public Point getCursorPosition() {
        // convert panel coordinates of the mouse to map coordinates
        return new Point(mMapPosition.x + mMouseCoords.x, mMapPosition.y + mMouseCoords.y);
    }

    public Point2D.Double getLongitudeLatitude(final Point pPosition) {
        return getLongitudeLatitude(pPosition.x, pPosition.y);
    }

    /**
     * Calls mTileProvider directly, so a provider must be set; the conversion uses the current
     * zoom and scale.
     */
    public Point2D.Double getLongitudeLatitude(final int pnX, final int pnY) {
        return mTileProvider.pixelToCoords(pnX, pnY, mnZoom, mnScale);
    }

    public final Point computePosition(final Point2D.Double pCoords) {
        return computePosition(pCoords.x, pCoords.y);
    }

    public final Point computePosition(final double pdLongitude, final double pdLatitude) {
        // Inverse of getLongitudeLatitude; it also needs a provider.
        return mTileProvider.coordsToPixel(pdLongitude, pdLatitude, mnZoom, mnScale);
    }

    /**
     * Returns the first and last cell indices, at mnTileCacheZoom, of the cache cells that overlap
     * the visible area. Whole-tile bounds are found first, then each edge is moved inward one cell
     * at a time until the cell touches the view.
     */
    public final PairOf<Point> determineVisibleCacheTiles() {
        //
        final Point lMapPosition = getMapPosition();
        //
        final int lnTotalSize = getTotalSize();
        final int lnVisibleWidth = getWidth();
        final int lnVisibleHeight = getHeight();
        final int lnTileSize = getTileSize();
        final int lnTileCount = getTileCount();
        // When the panel is at least as large as the map, the whole 0..count tile range is used
        // instead of the range derived from the position.
        final boolean lbWrapX = lnVisibleWidth >= lnTotalSize;
        final boolean lbWrapY = lnVisibleHeight >= lnTotalSize;
        // floor and ceil include partly visible tiles at both edges; the last index is exclusive.
        final int lnFirstTileX = lbWrapX ? 0 : (int) Math.floor((double) lMapPosition.x / lnTileSize);
        final int lnFirstTileY = lbWrapY ? 0 : (int) Math.floor((double) lMapPosition.y / lnTileSize);
        final int lnLastTileX = lbWrapX ? lnTileCount : (int) Math.ceil(((double) lMapPosition.x + lnVisibleWidth) / lnTileSize);
        final int lnLastTileY = lbWrapY ? lnTileCount : (int) Math.ceil(((double) lMapPosition.y + lnVisibleHeight) / lnTileSize);

        // COMPUTE: total size of visible cache tiles
        //
        final int lnLeft = lMapPosition.x;
        final int lnRight = lnLeft + lnVisibleWidth;
        final int lnTop = lMapPosition.y;
        final int lnBottom = lnTop + lnVisibleHeight;
        //
        final int lnCacheZoomStepCount = mnTileCacheZoom - mnZoom;
        // Each zoom step halves the cell size and doubles the cell count. For example, tile 256
        // with 2 steps gives cells of 64 pixels and 4 cells per tile side.
        final int lnCacheTileSize = lnTileSize >> lnCacheZoomStepCount;
        final int lnCacheTileCount = lnTileCount << lnCacheZoomStepCount;
        final int lnFirstCacheSizeX = lnFirstTileX << lnCacheZoomStepCount;
        final int lnLastCacheSizeX = lnLastTileX << lnCacheZoomStepCount;
        final int lnFirstCacheSizeY = lnFirstTileY << lnCacheZoomStepCount;
        final int lnLastCacheSizeY = lnLastTileY << lnCacheZoomStepCount;

        int lnRecentFirstCacheSize = lnFirstCacheSizeX;
        // Moves the first cell right while the next cell still starts left of the view. Example: x
        // = 400 and first tile 1 start at index 4; the tests 320 < 400 and 384 < 400 move it to 6,
        // and cell 6 spans 384..448.
        for (int lnTileX = lnFirstTileX * lnTileSize + lnCacheTileSize; lnTileX < lnLeft; lnTileX += lnCacheTileSize) {
            lnRecentFirstCacheSize++;
        }

        int lnRecentLastCacheSize = lnLastCacheSizeX - 1;
        // Moves the last cell left while it starts at or right of the view's right edge. Example:
        // right = 900 and last tile 4 start at index 15; cell 15 starts at 960, which moves it to
        // 14, and cell 14 spans 896..960.
        for (int lnTileX = lnLastTileX * lnTileSize - lnCacheTileSize; lnTileX >= lnRight; lnTileX -= lnCacheTileSize) {
            lnRecentLastCacheSize--;
        }

        int lnRecentFirstCacheSizeY = lnFirstCacheSizeY;
        for (int lnTileY = lnFirstTileY * lnTileSize + lnCacheTileSize; lnTileY < lnTop; lnTileY += lnCacheTileSize) {
            lnRecentFirstCacheSizeY++;
        }

        int lnRecentLastCacheSizeY = lnLastCacheSizeY - 1;
        for (int lnTileY = lnLastTileY * lnTileSize - lnCacheTileSize; lnTileY >= lnBottom; lnTileY -= lnCacheTileSize) {
            lnRecentLastCacheSizeY--;
        }

        // wrap X, Y until they're not negative
        while (lnRecentFirstCacheSize < 0) {
            // Negative indices from positions left of or above the map origin are wrapped by
            // adding the cell count until they are zero or more.
            lnRecentFirstCacheSize += lnCacheTileCount;
        }
        while (lnRecentFirstCacheSizeY < 0) {
            lnRecentFirstCacheSizeY += lnCacheTileCount;
        }
        final Point lFirstCacheTilePosition = new Point(lnRecentFirstCacheSize, lnRecentFirstCacheSizeY);

        // wrap X, Y until they're not negative
        while (lnRecentLastCacheSize < 0) {
            lnRecentLastCacheSize += lnCacheTileCount;
        }
        while (lnRecentLastCacheSizeY < 0) {
            lnRecentLastCacheSizeY += lnCacheTileCount;
        }
        final Point lLastCacheTilePosition = new Point(lnRecentLastCacheSize, lnRecentLastCacheSizeY);

        return new PairOf<Point>(lFirstCacheTilePosition, lLastCacheTilePosition);
    }

    @Override
    protected void paintComponent(final Graphics pGraphics) {
        // Lets the superclass paint the background first, so empty areas outside the map are
        // cleared.
        super.paintComponent(pGraphics);
        //
        final Graphics2D lGraphics = (Graphics2D) pGraphics.create();
        // All drawing uses a copy of the Graphics, so hints, font and composite changes do not
        // leak to the caller; the copy is disposed in finally.
        try {
            // COMPUTE: initial data
            //
            final Point lMapPosition = getMapPosition();
            //
            final int lnVisibleWidth = getWidth();
            // Same visible tile range as in determineVisibleCacheTiles, without the wrap case. For
            // example, x = -100 with tile 256 gives floor(-0.39) = -1, so the partly visible tile
            // left of the origin is included.
            final int lnVisibleHeight = getHeight();
            final int lnTileSize = getTileSize();
            final int lnTileCount = getTileCount();
            final int lnPosTileX0 = (int) Math.floor((double) lMapPosition.x / lnTileSize);
            final int lnPosTileY0 = (int) Math.floor((double) lMapPosition.y / lnTileSize);
            final int lnPosTileX1 = (int) Math.ceil(((double) lMapPosition.x + lnVisibleWidth) / lnTileSize);
            final int lnPosTileY1 = (int) Math.ceil(((double) lMapPosition.y + lnVisibleHeight) / lnTileSize);

            // FETCH: copyright information for current map
            //
            final String lCopyright;
            {
                final String lProviderCopyright = mTileProvider == null ? null : mTileProvider.getCopyright();
                // The notice is drawn only when this yields a non-null string.
                lCopyright = ArgumentTool.nonEmptyWhenTrimmedOrNull(lProviderCopyright);
            }
            final boolean lbDrawCopyright = lCopyright != null;

            // optimize text rendering: render text with anti-aliasing
            if (lbDrawCopyright || mbDrawMeridianGrid || mbDrawTileGrid || mbDrawScaleInfo) {
                // Text anti-aliasing is switched on only when some text will be drawn.
                lGraphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            }

            // tile grid
            final Font lTileGridFont = mbDrawTileGrid ? Font.decode(mTileGridFontName) : null;
            // The font's point size serves as a rough line height for placing the tile labels.
            final int lnTileGridFontHeight = mbDrawTileGrid ? lTileGridFont.getSize() : 0;

            if (mbDrawTileGrid) {
                lGraphics.setFont(lTileGridFont);
            }

            // lnY is the panel y of the current tile row. For example, y = 300 with tile 256
            // starts at row 1 with lnY = -44, so the row's top 44 pixels are clipped.
            for (int lnPosTileY = lnPosTileY0, lnY = lnPosTileY0 * lnTileSize - lMapPosition.y; lnPosTileY < lnPosTileY1; lnPosTileY++, lnY += lnTileSize) {
                for (int lnPosTileX = lnPosTileX0, lnX = lnPosTileX0 * lnTileSize - lMapPosition.x; lnPosTileX < lnPosTileX1; lnPosTileX++, lnX += lnTileSize) {
                    // Wraps columns horizontally: with 4 tiles, column -1 becomes 3 and column 5
                    // becomes 1. Java's % keeps the sign, so columns below -count stay negative
                    // and fail the check below. Rows are not wrapped.
                    final int lnTileX = (lnPosTileX + lnTileCount) % lnTileCount;
                    final boolean lbValidCoordinate =
                            lnTileX >= 0 && lnTileX < lnTileCount && lnPosTileY >= 0 && lnPosTileY < lnTileCount;
                    if (lbValidCoordinate && mTileProvider != null) {
                        final MapTileId lNewTileId = new MapTileId(mnScale, mnZoom, lnTileX, lnPosTileY);
                        final MapTileAvailability lTileAvailability = mTileProvider.getMapTileAvailability(lNewTileId);
                        // A tile is queued only when network access is allowed and it must come
                        // from the network: a forced refresh, a missing tile, or an outdated tile
                        // that may not be shown. Every other tile is fetched synchronously for
                        // this paint.
                        final boolean lbRequestAsync =
                                mbAllowNetworkAccess &&
                                        (mbForceTileRefresh ||
                                                lTileAvailability == MapTileAvailability.UNAVAILABLE ||
                                                (lTileAvailability == MapTileAvailability.OUTDATED && !mbDisplayOutdatedCachedTiles));
                        if (lbRequestAsync) {
                            // enqueue new tile image request
                            synchronized (mPendingTileRequests) {
                                // The request copies the current flags; equality includes them, so
                                // the same tile with different flags can be queued twice.
                                final TileRequest lNewTileRequest = new TileRequest(lNewTileId, this);
                                if (!mPendingTileRequests.contains(lNewTileRequest)) {
                                    mPendingTileRequests.add(lNewTileRequest);
                                }
                            }
                        } else {
                            // get or fetch new map tile image - for painting right now
                            final MapTile lMapTileFetched = mTileProvider.getMapTile(lNewTileId, mbAllowNetworkAccess, mbForceTileRefresh, mbDisplayOutdatedCachedTiles);
                            //
                            final BufferedImage lMapTileCurrentImage = lMapTileFetched == null ? null : lMapTileFetched.getImage();
                            if (lMapTileCurrentImage != null) {
                                lGraphics.drawImage(lMapTileCurrentImage, lnX, lnY, MapPanel.this);
                            }
                        }
                    }
                    // Only the top and left edges are drawn per tile; neighboring tiles supply the
                    // others. The "x / y" label sits 10 pixels in, with its baseline one font size
                    // lower.
                    if (mbDrawTileGrid) {
                        lGraphics.setColor(mTileGridColor);
                        lGraphics.drawLine(lnX, lnY, lnX, lnY + lnTileSize);
                        lGraphics.drawLine(lnX, lnY, lnX + lnTileSize, lnY);
                        //
                        drawStringWithHalo(lGraphics, "" + lnTileX + " / " + lnPosTileY,
                                lnX + 10, lnY + 10 + lnTileGridFontHeight, mTileGridFontColor, mTileGridFontShadow);
                    }
                    if (mbDrawTileCache) {
                        // Each tile is split into 2^steps cells per side. For example, tile 256
                        // with 2 steps gives a 4x4 grid of 64 pixel cells, and the outline drawn
                        // inside each cell is 62 pixels.
                        final int lnCacheZoomStepCount = mnTileCacheZoom - mnZoom;
                        final int lnCacheStepCount = 1 << lnCacheZoomStepCount;
                        final int lnCacheTileSize = lnTileSize / lnCacheStepCount;
                        final int lnCacheIndicatorSize = lnCacheTileSize - 1 - 1;
                        final Composite lComposite = lGraphics.getComposite();
                        // Half-transparent SRC_ATOP tints the tile already drawn; the previous
                        // composite is restored after the cells.
                        lGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.5F));
                        // Cell indices at the cache zoom start at the tile index shifted by the
                        // step count; for example, tile 3 with 2 steps starts at cell 12.
                        final int lnFirstCacheTileX = lnTileX << lnCacheZoomStepCount;
                        final int lnFirstCacheTileY = lnPosTileY << lnCacheZoomStepCount;
                        for (int lnCacheStepY = 0; lnCacheStepY < lnCacheStepCount; lnCacheStepY++) {
                            final int lnCacheTileY = lnFirstCacheTileY + lnCacheStepY;
                            for (int lnCacheStepX = 0; lnCacheStepX < lnCacheStepCount; lnCacheStepX++) {
                                final int lnCacheTileX = lnFirstCacheTileX + lnCacheStepX;
                                final MapTileId lCacheId = new MapTileId(mnScale, mnTileCacheZoom, lnCacheTileX, lnCacheTileY);
                                final MapTileAvailability lAvailability = mTileProvider.getMapTileAvailability(lCacheId);
                                final Color lBackground;
                                // Each availability has its own color; the default branch throws
                                // for any other value.
                                switch (lAvailability) {
                                    case UNAVAILABLE:
                                        lBackground = mTileCacheUnavailableColor;
                                        break;
                                    case OUTDATED:
                                        lBackground = mTileCacheOutdatedColor;
                                        break;
                                    case UP_TO_DATE:
                                        lBackground = mTileCacheUpToDateColor;
                                        break;
                                    default:
                                        throw new IllegalStateException("unsupported case: " + lAvailability);
                                }
                                // A null color leaves the cell untinted.
                                if (lBackground != null) {
                                    lGraphics.setColor(lBackground);
                                    final int lnCacheIndicatorX = lnX + lnCacheStepX * lnCacheTileSize;
                                    final int lnCacheIndicatorY = lnY + lnCacheStepY * lnCacheTileSize;
                                    lGraphics.fillRect(lnCacheIndicatorX, lnCacheIndicatorY, lnCacheTileSize, lnCacheTileSize);
                                    if (mbDrawTileGrid) {
                                        lGraphics.setColor(mTileGridColor);
                                        // The outline is inset by one pixel so neighboring cell
                                        // outlines do not overlap.
                                        lGraphics.drawRect(lnCacheIndicatorX + 1, lnCacheIndicatorY + 1, lnCacheIndicatorSize, lnCacheIndicatorSize);
                                    }
                                }
                            }
                        }
                        lGraphics.setComposite(lComposite);
                    }
                }
            }

            //
            if (mInfoPainters != null) {
                // RENDER: info painters
                final Rectangle lScreenRectangle = new Rectangle(lMapPosition.x, lMapPosition.y, lnVisibleWidth, lnVisibleHeight);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("paint map info: X=[" + lMapPosition.x + ".." + (lMapPosition.x + lnVisibleWidth) + "] , Y=[" + lMapPosition.y + ".." + (lMapPosition.y + lnVisibleHeight) + "]");
                }
                for (final MapInfoPainter lInfoPainter : mInfoPainters) {
                    lInfoPainter.paintInfo(MapPanel.this, lGraphics, lScreenRectangle);
                }
            }

            // RENDER: scale
            if (mbDrawScaleInfo) {
                // Scale bars sit at the top, middle and bottom of the visible map area. Each bar
                // uses the latitude of its own map row, because the meters per pixel vary with
                // latitude.
                final int lnY = mMapPosition.y;
                final int lnSize = lnTileSize * lnTileCount;
                // When the panel is taller than the map, y is at most 0 (see setMapPosition). The
                // labels then follow the map itself: with height 600, map 256 and y = -172, the
                // screen rows are 197, 300 and 403.
                final boolean lbWrapY = lnVisibleHeight > lnSize;
                final int lnSizeY = Math.min(lnVisibleHeight, lnSize);
                final int lnDistanceY = lnSizeY / 2;

                // map positions giving the latitude of the top, middle and bottom scale
                final int lnMapY0 = lbWrapY ? 0 : lnY;
                final int lnMapTopY = lnMapY0 + 0;
                final int lnMapMiddleY = lnMapY0 + lnDistanceY;
                final int lnMapBottomY = lnMapY0 + lnSizeY;

                // panel positions of the top, middle and bottom scale
                final int lnScreenY0 = lbWrapY ? -lnY : 0;
                // In the normal case the labels are at panel rows 25, height/2 and height-25.
                final int lnScreenTopY = lnScreenY0 + 0 + 25;
                final int lnScreenMiddleY = lnScreenY0 + lnDistanceY;
                final int lnScreenBottomY = lnScreenY0 + lnSizeY - 25;

                // configure appearance
                lGraphics.setFont(Font.decode(mScaleInfoFontName));

                // The y values passed are map rows and panel rows respectively.
                drawScaleLabel(lGraphics, lnMapTopY, lnScreenTopY);
                drawScaleLabel(lGraphics, lnMapMiddleY, lnScreenMiddleY);
                drawScaleLabel(lGraphics, lnMapBottomY, lnScreenBottomY);
            }

            // RENDER: copyright notice
            if (lbDrawCopyright) {
                final String lFullCopyright = "\u00A9" + " " + lCopyright;

                lGraphics.setFont(Font.decode("Dialog-BOLD-12"));
                final FontMetrics lFontMetrics = lGraphics.getFontMetrics();

                // Right-aligned 10 pixels from the right edge, with the baseline raised by 10
                // pixels plus the descent so descenders stay inside the panel.
                drawStringWithHalo(lGraphics, lFullCopyright, lnVisibleWidth - 10 - lFontMetrics.stringWidth(lFullCopyright),
                        lnVisibleHeight - 10 - lFontMetrics.getDescent(), Color.GRAY, Color.LIGHT_GRAY);
            }
        } finally {
            // discard any specific settings, which are valid only once
            mbForceTileRefresh = false;

            //
            lGraphics.dispose();
        }

        //
        startTileFetcher();
    }

    /**
     * Draws the text four times, offset by one pixel left, right, up and down in the shadow color,
     * then once on top in the text color, which gives a halo that stays readable over any tile.
     * Null colors fall back to light gray and black.
     */
    public final void drawStringWithHalo(final Graphics2D pGraphics, final String pText,
                                         final int pnX, final int pnY, final Color pTextColor, final Color pShadowColor) {
        pGraphics.setColor(pShadowColor == null ? Color.LIGHT_GRAY : pShadowColor);
        pGraphics.drawString(pText, pnX - 1, pnY + 0);
        pGraphics.drawString(pText, pnX + 1, pnY + 0);
        pGraphics.drawString(pText, pnX + 0, pnY - 1);
        pGraphics.drawString(pText, pnX + 0, pnY + 1);

        pGraphics.setColor(pTextColor == null ? Color.BLACK : pTextColor);
        pGraphics.drawString(pText, pnX, pnY);
    }

    /**
     * Computes the scale ratio and a rounded ground distance at map row pnMapY, then draws them
     * with a bar whose length matches that distance on screen.
     */
    private void drawScaleLabel(final Graphics2D pGraphics, final int pnMapY, final int pnScreenY) {
        // COMPUTE: some reference values
        //
        final double ldLatitude0 = getLongitudeLatitude(0, pnMapY).y;
        //
        final int lnScreenResolution = getToolkit().getScreenResolution();
        final double ldMeterPerInch = lnScreenResolution / 0.0254;
        // Meters per map pixel at the equator: the circumference divided by the map's width in
        // pixels.
        final double ldTileSize = EARTH_CIRCUMFERENCE / ((double) getTileSize() * getTileCount());
        // Multiplying by cos(latitude) gives meters per map pixel at this row.
        final double ldLatitudeTileSize = Math.cos(Math.toRadians(ldLatitude0)) * ldTileSize;
        // Ground meters per screen meter, the ratio denominator. For example, 96 dpi and 10 m per
        // pixel give 3779.5 * 10 = 37795, shown as "1 : 37,795".
        final double ldMeterForMapScale = ldLatitudeTileSize * ldMeterPerInch;
        // scale value label above line
        final double ldMeterForMapScaleInMillions = ldMeterForMapScale / 1000000.0;
        // Denominators of one million or more are shown in millions with " M"; for example,
        // 2,500,000 becomes "1 : 2.50 M".
        final boolean lbIsMillions = ldMeterForMapScaleInMillions >= 1;
        final double ldScaleLabelValue = lbIsMillions ? ldMeterForMapScaleInMillions : ldMeterForMapScale;
        //
        final String lScaleLabelFormat;
        // Fewer decimals for bigger values: 100 or more gets none but with thousands grouping, 10
        // to 100 gets one, below 10 gets two.
        if (ldScaleLabelValue >= DECIMAL_BASE * DECIMAL_BASE) {
            lScaleLabelFormat = ",1.0f";
        } else if (ldScaleLabelValue >= DECIMAL_BASE) {
            lScaleLabelFormat = "1.1f";
        } else {
            lScaleLabelFormat = "1.2f";
        }

        final String lScaleLabel = String.format("1 : %1$" + lScaleLabelFormat + (lbIsMillions ? " M" : ""), ldScaleLabelValue);

        // compute "nice" distance label for scaled line
        final double ldMeterForOneInchOnMap = lnScreenResolution * ldLatitudeTileSize;
        // Ground meters covered by one screen inch, rounded to a 1, 2 or 5 step. For example, 96
        // px * 10 m = 960 m rounds to 1000 m, which is shown as "1 km".
        final double ldMeterMapScale = roundToNiceValue(ldMeterForOneInchOnMap);

        // COMPUTE: scale meter/kilometer
        // distance label below line
        final double ldMeterMapScaleInKilometer = ldMeterMapScale / 1000.0;
        // Nice values of 1000 m or more are whole kilometers, so the int cast below loses nothing
        // for them.
        final boolean lbIsKilometer = ldMeterMapScaleInKilometer >= 1;
        // Bar length in pixels is the nice distance divided by meters per pixel; for example, 1000
        // m at 10 m per pixel gives 100 pixels.
        final double ldMapScaleLabelCount = lbIsKilometer ? ldMeterMapScaleInKilometer : ldMeterMapScale;
        // marker size
        final int lnMeterMapScaleInPixel = (int) (ldMeterMapScale / ldLatitudeTileSize);
        // FORMAT: map scale label
        final String lMapScaleLabel = String.format(lbIsKilometer ? "%1$,d km" : "%1$d m", (int) ldMapScaleLabelCount);
        // RENDER: map scale label
        drawScaleMarker(pGraphics, lScaleLabel, lMapScaleLabel, lnMeterMapScaleInPixel, 15, pnScreenY);
    }

    /**
     * Rounds to the nearer of two neighboring values from the series 1, 2, 5, 10 times a power of
     * ten; ties go to the higher value. Values of 1 or less return 1.
     */
    private static double roundToNiceValue(final double pValue) {
        // A fresh array is needed because the candidates are scaled in place by each pass of the
        // loop.
        final double[] ldNiceValues = new double[]{1.0d, 2.0d, 5.0d, DECIMAL_BASE};
        final int lnNiceValueCount = ldNiceValues.length;
        final int lnMaxNiceValueIndex = lnNiceValueCount - 1;

        // Each pass checks one decade. Example 960: the candidates are [1,2,5,10], then
        // [10,20,50,100], then [100,200,500,1000]. There 960 lies between 500 and 1000, and 1000
        // is nearer.
        while (pValue > ldNiceValues[0]) {
            int ldNiceValueIndex = 1;
            while (ldNiceValueIndex < lnMaxNiceValueIndex && pValue > ldNiceValues[ldNiceValueIndex]) {
                // The search stops at the last index, so the top candidate of the decade always
                // serves as the upper neighbor.
                ldNiceValueIndex++;
            }
            if (ldNiceValueIndex < lnNiceValueCount && pValue < ldNiceValues[ldNiceValueIndex]) {
                // get nearest bigger
                final double ldNiceValueHigh = ldNiceValues[ldNiceValueIndex];
                // get nearest lesser
                final double ldNiceValueLow = ldNiceValues[ldNiceValueIndex - 1];
                // compute delta values
                final double ldNiceValueLowDelta = pValue - ldNiceValueLow;
                final double ldNiceValueHighDelta = ldNiceValueHigh - pValue;
                // select value with smallest delta
                return ldNiceValueLowDelta < ldNiceValueHighDelta ? ldNiceValueLow : ldNiceValueHigh;
            }
            // move on to the next power of ten
            for (int ldNiceValueIndex1 = 0; ldNiceValueIndex1 < lnNiceValueCount; ldNiceValueIndex1++) {
                // Nothing in this decade brackets the value, so all candidates are multiplied by
                // ten and the search repeats.
                ldNiceValues[ldNiceValueIndex1] *= DECIMAL_BASE;
            }
        }
        return ldNiceValues[0];
    }

    private void drawScaleMarker(final Graphics2D pGraphics,
                                 final String pScaleLabel, final String pDistanceLabel,
                                 final int lnMeterMapScaleInPixel, final int pnPositionX, final int pnPositionY) {
        // The bar starts at panel x 15 (passed by drawScaleLabel), with end ticks reaching 10
        // pixels above and below the line.
        final int lnX1 = pnPositionX;
        final int lnX2 = lnX1 + lnMeterMapScaleInPixel;
        final int lnY = pnPositionY;
        final int lnYTop = lnY - 10;
        final int lnYBottom = lnY + 10;

        // The background extends 10 pixels past the ticks on every side.
        fillScaleBackground(pGraphics, lnX1 - 10, lnYTop - 10, lnX2 - lnX1 + 20, lnYBottom - lnYTop + 20);

        pGraphics.setColor(mScaleInfoFontColor == null ? Color.BLACK : mScaleInfoFontColor);

        // draw simple scale line
        pGraphics.drawLine(lnX1, lnYTop, lnX1, lnYBottom);
        // Ratio text is drawn 5 pixels right of the left tick with its baseline 5 pixels below the
        // tick top; the distance text is drawn 5 pixels below the bottom tick.
        pGraphics.drawLine(lnX1, lnY, lnX2, lnY);
        pGraphics.drawLine(lnX2, lnYTop, lnX2, lnYBottom);

        // draw scale line metrics
        pGraphics.drawString(pScaleLabel, lnX1 + 5, lnYTop + 5);

        // draw metric measurements
        pGraphics.drawString(pDistanceLabel, lnX1 + 5, lnYBottom + 5);
    }

    private void fillScaleBackground(final Graphics2D pGraphics, final int pnX, final int pnY, final int pnWidth, final int pnHeight) {
        // The caller's composite is saved and restored, so only the background is drawn at 75
        // percent opacity.
        final Composite lOldComposite = pGraphics.getComposite();
        //
        pGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_ATOP, 0.75F));
        pGraphics.setColor(mScaleInfoBackground == null ? Color.LIGHT_GRAY : mScaleInfoBackground);
        // Corners are rounded with 4 pixel arcs.
        pGraphics.fillRoundRect(pnX, pnY, pnWidth, pnHeight, 4, 4);
        //
        pGraphics.setComposite(lOldComposite);
    }

    /**
     * Returns the same lazily cached value as getTileCount.
     */
    private int getTileCountCopy() {
        return getTileCount();
    }

    private int getTileCountAlias() {
        return getTileCount();
    }

    /**
     * Returns the same lazily cached value as getTotalSize.
     */
    private int getTotalSizeCopy() {
        return getTotalSize();
    }

    private int getTotalSizeAlias() {
        return getTotalSize();
    }

    /**
     * Tiles per map side for the current zoom, taken from the provider; without a provider it is
     * 1. The value stays cached until resetTileCounts.
     */
    private int getTileCount() {
        if (mnTileCount < 0) {
            mnTileCount = mTileProvider != null ? mTileProvider.getTileCount(mnZoom) : 1;
        }
        return mnTileCount;
    }

    /**
     * Pixel size of one tile for the current scale, or 1 without a provider; it is cached like the
     * tile count.
     */
    private int getTileSize() {
        if (mnTileSize < 0) {
            mnTileSize = mTileProvider != null ? mTileProvider.getTileSize(mnScale) : 1;
        }
        return mnTileSize;
    }

    /**
     * Map width and height in pixels, for example 256 * 16 = 4096; it is cached until
     * resetTileCounts.
     */
    private int getTotalSize() {
        if (mnTotalSize < 0) {
            mnTotalSize = getTileSize() * getTileCount();
        }
        return mnTotalSize;
    }

    /**
     * Must follow every change of provider, zoom, scale or cache zoom; otherwise painting and
     * position clamping would use stale sizes.
     */
    private void resetTileCounts() {
        mnTileCount = -1;
        mnTileSize = -1;
        mnTotalSize = -1;
    }

    /**
     * Starts a fetcher only if none is running, a provider exists and requests are waiting; the
     * check and the assignment share one lock, so a panel never has two fetchers at once.
     */
    private void startTileFetcher() {
        synchronized (mPendingTileRequests) {
            // The provider is captured at start, so a later setTileProvider does not change what a
            // running fetcher uses.
            final MapTileProvider lTileProvider = mTileProvider;
            if (mMapTileFetcher != null || lTileProvider == null || mPendingTileRequests.isEmpty()) {
                return;
            }
            final MapPanel lPanel = this;
            final int lnThreadCount = fetcherCounter.incrementAndGet();
            final String lsName = "BZ-MapTileFetcher-" + mnInstanceId + "-" + lnThreadCount;
            // Takes the oldest request under the lock but fetches outside it, so paints can keep
            // queuing while a tile downloads.
            mMapTileFetcher = new Thread(new Runnable() {
                public void run() {
                    if (LOG.isInfoEnabled()) {
                        LOG.info(lsName + ": started");
                    }
                    boolean lbSomethingHasHappen = true;
                    while (lbSomethingHasHappen) {
                        // read and remove next request
                        TileRequest lTileRequest = null;
                        synchronized (mPendingTileRequests) {
                            if (!mPendingTileRequests.isEmpty()) {
                                // get first element
                                lTileRequest = mPendingTileRequests.iterator().next();
                                // and then remove it
                                mPendingTileRequests.remove(lTileRequest);
                            }
                        }
                        if (lTileRequest != null) {
                            if (LOG.isInfoEnabled()) {
                                LOG.info(lsName + ": fetching " + lTileRequest.tileId);
                            }
                            // The returned tile is not used here; the repaint at the end makes the
                            // panel ask the provider again.
                            lTileProvider.getMapTile(lTileRequest.tileId,
                                    lTileRequest.allowNetworkAccess,
                                    lTileRequest.forceTileRefresh,
                                    lTileRequest.displayOutdatedTiles);
                        }
                        // check for remaining requests
                        synchronized (mPendingTileRequests) {
                            // The loop ends only when the queue is empty at this check; requests
                            // added during a fetch keep it running.
                            lbSomethingHasHappen = !mPendingTileRequests.isEmpty();
                        }
                    }
                    // stop worker
                    synchronized (mPendingTileRequests) {
                        // Clearing the reference under the same lock that startTileFetcher checks
                        // lets the next paint start a new fetcher. The repaint draws the fetched
                        // tiles and restarts fetching if more requests were queued.
                        mMapTileFetcher = null;
                        lPanel.repaint();
                    }
                    if (LOG.isInfoEnabled()) {
                        LOG.info(lsName + ": ended");
                    }
                }
            }
            );
            // configure thread
            mMapTileFetcher.setName(lsName);
            // Daemon, so a running fetch does not keep the JVM alive; the name combines panel id
            // and global thread number.
            mMapTileFetcher.setPriority(Thread.NORM_PRIORITY + 2);
            mMapTileFetcher.setDaemon(true);
            // start fetching
            mMapTileFetcher.start();
        }
    }

    /**
     * Immutable request for one tile, used as a LinkedHashSet element; equality covers the tile id
     * and all three flags.
     */
    static final class TileRequest {

        final MapTileId tileId;
        final boolean allowNetworkAccess;
        final boolean forceTileRefresh;
        final boolean displayOutdatedTiles;

        /**
         * Copies the panel's flags at creation, during paint, so later flag changes (including the
         * one-shot force refresh reset) do not affect queued requests.
         */
        private TileRequest(final MapTileId pNewTileId, final MapPanel pPanel) {
            tileId = pNewTileId;
            allowNetworkAccess = pPanel.mbAllowNetworkAccess;
            forceTileRefresh = pPanel.mbForceTileRefresh;
            displayOutdatedTiles = pPanel.mbDisplayOutdatedCachedTiles;
        }

        /**
         * Equal only to a TileRequest whose tile id and three flags all match; hashCode uses the
         * same four fields, as the set needs.
         */
        @Override
        public final boolean equals(final Object pOther) {
            if (pOther == this) {
                return true;
            } else if (pOther != null && getClass() == pOther.getClass()) {
                return equalsFields(pOther);
            } else {
                return false;
            }
        }

        private boolean equalsFields(final Object pOther) {
            final TileRequest lOther = (TileRequest) pOther;
            return tileId.equals(lOther.tileId)
                    && allowNetworkAccess == lOther.allowNetworkAccess
                    && forceTileRefresh == lOther.forceTileRefresh
                    && displayOutdatedTiles == lOther.displayOutdatedTiles;
        }

        @Override
        public final int hashCode() {
            // Mixes the class hash into the field hash.
            final int lnClassHash = getClass().hashCode();
            final int lnFieldsHash = hashFields();
            return HashTool.combine(lnClassHash, lnFieldsHash);
        }

        private int hashFields() {
            final int[] lnHashes = new int[4 + 0];
            //
            lnHashes[0] = HashTool.compute(tileId);
            lnHashes[1] = HashTool.compute(allowNetworkAccess);
            lnHashes[2] = HashTool.compute(forceTileRefresh);
            lnHashes[3] = HashTool.compute(displayOutdatedTiles);
            return HashTool.combine(lnHashes);
        }
    }

    /**
     * Pans by dragging with the left button, zooms on double click and wheel, and centers on
     * middle click. Any pressed button shows the move cursor until all buttons are released.
     */
    private class MouseHandler extends MouseAdapter implements MouseMotionListener, MouseWheelListener {

        // pan
        private int pressCount;
        /**
         * The cursor shown before the first of possibly several overlapping presses; the press
         * count, kept beside it, decides when to save it and when to restore it.
         */
        private Cursor savedCursor;
        private Point dragOriginPosition;
        /**
         * Panel point where a left-button drag began and the map position at that moment; both are
         * null when no drag is active.
         */
        private Point dragStart;

        public MouseHandler() {
            super();
        }

        // MouseListener

        public final void mouseClicked(final MouseEvent pEvent) {
            // Double left click zooms in and double right click zooms out around the last mouse
            // position; a middle click centers the map on the point under the cursor.
            if (pEvent.getButton() == MouseEvent.BUTTON1 && pEvent.getClickCount() >= 2) {
                zoomIn(new Point(mMouseCoords.x, mMouseCoords.y));
            } else if (pEvent.getButton() == MouseEvent.BUTTON3 && pEvent.getClickCount() >= 2) {
                zoomOut(new Point(mMouseCoords.x, mMouseCoords.y));
            } else if (pEvent.getButton() == MouseEvent.BUTTON2) {
                setCenterPosition(getCursorPosition());
            }
        }

        public final void mousePressed(final MouseEvent pEvent) {
            // The cursor is saved only on the first of overlapping presses, so a second button
            // does not save the move cursor as the original.
            if (pressCount == 0) {
                savedCursor = getCursor();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("preserving cursor: " + savedCursor);
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
            }
            pressCount++;
            // Only the left button starts a drag; other buttons just change the cursor.
            if (pEvent.getButton() == MouseEvent.BUTTON1) {
                // read new start of dragging
                dragStart = pEvent.getPoint();
                dragOriginPosition = getMapPosition();
            }
        }

        public final void mouseReleased(final MouseEvent pEvent) {
            // Applies the final offset before the drag state is cleared below.
            dragMap(pEvent);
            if (pressCount > 0) {
                pressCount--;
                // The saved cursor is restored only when the last pressed button is released.
                if (pressCount == 0) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("restoring cursor:  " + savedCursor);
                    }
                    setCursor(savedCursor);
                    savedCursor = null;
                }
            } else {
                // A release without a matching press leaves the counter at zero instead of making
                // it negative.
                LOG.warn("ignoring unbalanced call to mouseReleased() for restoring cursor");
            }

            // reset dragging
            dragStart = null;
            dragOriginPosition = null;
        }

        // MouseMotionListener

        public final void mouseMoved(final MouseEvent pEvent) {
            updateMouseCoords(pEvent);
        }

        public final void mouseDragged(final MouseEvent pEvent) {
            // Records the point first so zoom and centering use the dragged position.
            updateMouseCoords(pEvent);
            dragMap(pEvent);
        }

        private void updateMouseCoords(final MouseEvent pEvent) {
            // cursor in panel coordinates
            final Point lCursor = pEvent.getPoint();
            //
            mMouseCoords.x = lCursor.x;
            mMouseCoords.y = lCursor.y;
        }

        private void dragMap(final MouseEvent pEvent) {
            // shift map, if dragging currently active
            if (dragStart != null) {
                // Offsets are measured from the drag start, not the previous event, so the map
                // follows the pointer exactly. Dragging 30 pixels right gives dx = -30, and the
                // position moves left so the content moves right.
                final int ldx = dragStart.x - pEvent.getX();
                final int ldy = dragStart.y - pEvent.getY();
                //
                setMapPosition(dragOriginPosition.x + ldx, dragOriginPosition.y + ldy);
            }
        }

        // MouseWheelListener

        public final void mouseWheelMoved(final MouseWheelEvent pEvent) {
            // Negative rotation (wheel moved away from the user) zooms in; any other value zooms
            // out, both around the last mouse position.
            if (pEvent.getWheelRotation() < 0) {
                zoomIn(new Point(mMouseCoords.x, mMouseCoords.y));
            } else {
                zoomOut(new Point(mMouseCoords.x, mMouseCoords.y));
            }
        }
    }
}
