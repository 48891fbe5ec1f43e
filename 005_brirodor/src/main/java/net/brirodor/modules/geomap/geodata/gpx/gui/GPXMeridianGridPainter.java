package net.brirodor.modules.geomap.geodata.gpx.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import net.brirodor.modules.geomap.MapPanel;
import net.brirodor.modules.geomap.MapTileProviderSettings;
import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Paints a latitude/longitude grid over the map, choosing the step size from how many degrees the
 * visible area spans.
 */
public class GPXMeridianGridPainter extends GPXInfoPainterBase {

    private static final Logger log = Logger.getLogger(GPXMeridianGridPainter.class);

    /**
     * Each row is {step in decimal degrees, decimal places for its label}; rows are sorted by
     * ascending step, so finer steps get more digits, e.g. 0.05 is labelled with 2 places.
     */
    private static final double[][] gridSteps = 
        new double[][] {
            {.001, 3}, {.005,3}, {.01, 2}, {.05,2}, {.1,1}, {.5, 1}, 
            {1,0}, {5, 0}, {15,0}, {30,0}, {45,0}, {60, 0}
        };
    private static final int lastGridIndex = gridSteps.length-1;
    /**
     * The vertical search starts at index 8 (step 15), so latitude lines are never spaced wider
     * than 15 degrees.
     */
    private static final int firstGridIndex = lastGridIndex-3;

    /** Map Provider Settings. */
    private final MapTileProviderSettings mapSettings;

    /** 
     * Constructor.
     * 
     * @param pMapSettings the map settings object (must not be null).
     * @param pDisplaySettings the display settings object.
     */
    public GPXMeridianGridPainter(MapTileProviderSettings pMapSettings, GPXDisplaySettings pDisplaySettings) {
        super(pDisplaySettings);
        mapSettings = ArgumentTool.nonNullArgument(pMapSettings,"pMapSettings");
    }
    
    /** {@inheritDoc} */
    @Override
    public void paintInfo(MapPanel mapPanel, Graphics2D g2, Rectangle pBounds) {
        
        if (!mapSettings.isDrawMeridianGrid() || !mapPanel.hasTileProvider())
            return;
        
        Color lineColor = mapSettings.getMeridianGridColor();
        Color fontColor = mapSettings.getMeridianGridFontColor();
        Color shadowColor = mapSettings.getMeridianGridFontShadow();
        String fontname = mapSettings.getMeridianGridFontName();
        
        Font font = Font.decode(fontname); 
        int fontSize = font.getSize(); 
        int fontSize2 = fontSize / 2;
        g2.setFont(font);
        FontMetrics fontMetrics = g2.getFontMetrics();
        // Widest expected longitude label plus 5 and 15 pixels of padding; meridians closer than
        // this would have overlapping labels.
        final int sizeOfBiggestText = 5 + fontMetrics.stringWidth("180\u00B0W") + 15;
        new PaintContext(mapPanel,g2,true);
        
        int margin = 10; // in pixel, for the labels
        int lineLength = 8; // length of the small corner-lines in pixel
        
        Dimension mapSize = mapPanel.getMapSize();
        Point mapPosition = mapPanel.getMapPosition();
        int mWidth2 = mapSize.width / 2;
        int mHeight2 = mapSize.height / 2;
        int rx = - pBounds.x;
        int ry = - pBounds.y;
        int rwidth = pBounds.width;
        int rheight = pBounds.height;
        int rxMax = rx + rwidth;
        int ryMax = ry + rheight;
        
        boolean mapSmallerThanMapPanelX = mapSize.width < rwidth;
        boolean mapSmallerThanMapPanelY = mapSize.height < rheight;
        
        // convert pixel-based coordinates of map to geo-coordinates longitude/latitude
        // safe x, y coordinates: screen's center
        Point2D.Double longLatCenterMap = mapPanel.getLongitudeLatitude(mWidth2 + rwidth, mHeight2);
        // upper left (top left) coordinates
        Point2D.Double longLatUL = mapPanel.getLongitudeLatitude(mapPosition);
        // bottom right coordinates
        Point2D.Double longLatBR = mapPanel.getLongitudeLatitude(mapPosition.x + rwidth, mapPosition.y + rheight);
        
        // width (in decimal degree)
        double dx = mapSmallerThanMapPanelX ? 360 : (longLatCenterMap.x+360) % 360;
        // height (in decimal degree)
        double dy = Math.abs(longLatUL.y - longLatBR.y);

        int horizontalGridIndex = this.findGridIndex(dx, false);
        int verticalGridIndex = this.findGridIndex(dy, true);
        int userGridStep = -1;
        
        // Latitude lines never get a coarser step than meridians, so the vertical index is capped
        // at the horizontal one.
        if (verticalGridIndex > horizontalGridIndex) {
            verticalGridIndex = horizontalGridIndex;
        } else if (verticalGridIndex < horizontalGridIndex) {
            // Tries finer longitude steps, from the latitude index upward, and takes the first
            // whose on-screen spacing leaves room for the widest label.
            for (int i = verticalGridIndex; i < horizontalGridIndex; i++) {
                // Pixel distance from the map center to the given longitude, i.e. the width of one
                // grid step at the current zoom.
                int numberOfPixelBetweenTwoGridLines = mapPanel.computePosition(gridSteps[i][0], 0).x - mWidth2;
                if (numberOfPixelBetweenTwoGridLines <= sizeOfBiggestText)
                    continue; 
                
                horizontalGridIndex = i;
                userGridStep = numberOfPixelBetweenTwoGridLines;
                break;
            }
        }
        
        double[] hDef = gridSteps[horizontalGridIndex];
        double[] vDef = gridSteps[verticalGridIndex];
        
        // IMPORTANT: the values longitude/latitude are in fact in decimal degree
        double hSteps = hDef[0];
        double vSteps = vDef[0];
        
        int hPrecision = (int) hDef[1];
        int vPrecision = (int) vDef[1];
        
        String hFormat = "%1$1." + hPrecision + "f\u00B0%2$s";
        String vFormat = "%1$1." + vPrecision + "f\u00B0%2$s";
        
        // number of latitude lines drawn
        int numberOfVerticalGridLines = 0;
        
        // left: first : round to the lowest step a little bit left
        int pixelFromFirstLineLeft = mapPanel.computePosition(hSteps, 0).x - mWidth2;
        // Rounds the left edge toward zero onto a step multiple, e.g. 7.3 with step 5 gives 5, so
        // the first meridian lies at or left of the edge for positive longitudes.
        double hLong =        longLatUL.x    - (longLatUL.x % hSteps);
        // Same rounding for the bottom latitude, so the first latitude line starts on a step
        // multiple.
        double vLat = longLatBR.y - (longLatBR.y % vSteps);
        
        // upper limit of the latitude (north-south)
        double latMax = Math.min(longLatUL.y, GeoLocation.MAXIMUM_MERCATOR_LATITUDE_DEGREES);
        
        double latitude;
        int latY;
        
        // draw horizontal lines/grids;
        int pxOffset = 10;
        // Lines stop below 85.052 degrees, the latitude limit of the map projection, even if the
        // top of the view lies further north.
        for (latitude = vLat; latitude < latMax; latitude += vSteps) {
            
            latY = mapPanel.computePosition(0,latitude).y + ry;
            
            double latAbs = Math.abs(latitude);
            
            // The equator gets no hemisphere letter.
            String strCoord = "" + (latitude == 0 ? "" : (latitude < 0 ? "S" : "N"));
            String word = String.format(vFormat, latAbs, strCoord);
            FontMetrics fm1 = g2.getFontMetrics();
            int wordWidth = fm1.stringWidth(word);
            
            int x1at = 0;
            int x1lbl = x1at + pxOffset + wordWidth + 2;
            int x2lbl = rwidth - x1lbl;
            int x2at = rwidth-lineLength;
            int x3at = rwidth;
    
            g2.setColor(lineColor);
            
            // draw the line from beside the text to the side
            g2.drawLine(x1at, latY, x1at+lineLength, latY);
            // Middle segment leaves a gap on each side for the label drawn at both edges.
            g2.drawLine(x1lbl, latY, x2lbl, latY);
            g2.drawLine(x2at, latY, x3at, latY);
            
            int x4 = pxOffset;
            int x5 = rwidth - pxOffset - wordWidth;
            
            mapPanel.drawStringWithHalo(g2, word, x4, latY+fontSize2, fontColor, shadowColor);
            mapPanel.drawStringWithHalo(g2, word, x5, latY+fontSize2, fontColor, shadowColor);
            numberOfVerticalGridLines++;
        }
        //for print
        int yaddTop = 0;
        int yaddBottom = 0;
        
        // When the map is shorter than the panel it is offset vertically, so meridians are clipped
        // to the map's own top and bottom.
        if (mapSmallerThanMapPanelY) {
            yaddTop = -mapPosition.y;
            yaddBottom = rheight - mapSize.height - yaddTop;
        } 

        // Several caps bound the meridian loop: one full turn of the globe, the panel width
        // divided by the step's pixel spacing plus two, and at most 20 lines.
        int maxNumOfHorizontalGridLines = (int) (360/hSteps); //prevent system hang
        // Divides by the pixel spacing of one step; a zero spacing would throw here.
        int maxNumOfHorizontalGridLines2 = rwidth / pixelFromFirstLineLeft + 1 + 1;
        int maxNumOfHorizontalGridLines3 = Math.min(maxNumOfHorizontalGridLines, maxNumOfHorizontalGridLines2);
        maxNumOfHorizontalGridLines3 = Math.min(maxNumOfHorizontalGridLines3, 20);
        
        int numberOfHorizontalGridLines2 = 0;
        double longitude = hLong;
        
        int offsetY = 10;
        int offsetX = 2;

        // Ends only through the count check below, which the caps above keep finite.
        while(true) {
            int x = mapPanel.computePosition(longitude, 0).x + rx;

            if (numberOfHorizontalGridLines2 >= maxNumOfHorizontalGridLines3) {
                break;
            }

            double longiAbs = Math.abs(longitude);
            // 0 and 180 degrees carry no E/W letter.
            String strCoord = (longiAbs == 0 || longiAbs == 180) ? "" : (longitude < 0 ? "W" : "E");
            String word = String.format(hFormat, longiAbs, strCoord);

            FontMetrics fm = g2.getFontMetrics();
            int wordWidth = fm.stringWidth(word);
            int widthToSubstract = wordWidth / 2;
            
            // top, center and bottom parts of the meridian, leaving gaps for the labels
            int topStart = yaddTop;
            int topEnd = yaddTop + offsetY - offsetX;
            int centerStart = yaddTop + offsetY + fontSize + offsetX;
            int centerEnd = rheight - yaddBottom - centerStart + yaddTop;
            int bottomStart = rheight - yaddBottom - topEnd + yaddTop;
            int bottomEnd = rheight - yaddBottom;
            
            // the map repeats horizontally, if it is narrower than the panel
            for (int toDraw = x - mapSize.width; toDraw < rwidth; toDraw += mapSize.width) {
                if (toDraw < 0)
                    continue;

                g2.setColor(lineColor);
                g2.drawLine(toDraw, topStart, toDraw, topEnd);
                g2.drawLine(toDraw, centerStart, toDraw, centerEnd);
                g2.drawLine(toDraw, bottomStart, toDraw, bottomEnd);
                
                int tXt = toDraw - widthToSubstract;
                // Text (first - top)
                int tYtop = yaddTop + margin + fontSize - 1;
                // Text (last - bottom)
                int tYbottom = rheight - yaddBottom - margin - offsetX + 1;
                mapPanel.drawStringWithHalo(g2, word, tXt, tYtop, fontColor, shadowColor);
                mapPanel.drawStringWithHalo(g2, word, tXt, tYbottom, fontColor, shadowColor);
                
                // A map wider than the panel does not repeat, so each meridian is drawn only once.
                if (!mapSmallerThanMapPanelX)
                    break;
            }
            
            longitude += hSteps;

            // Wraps across the antimeridian, e.g. 185 becomes -175.
            if (longitude > 180)
                longitude -= 360;
            
            numberOfHorizontalGridLines2++;
        }

        if (log.isInfoEnabled())
            log.info("painted " + numberOfVerticalGridLines + " latitude lines (horizontal) and " + 
                    numberOfHorizontalGridLines2 + " longitude lines (vertical, a.k.a. meridians)");
    }

    
    /**
     * Find the vertical or horizontal gird's index. 
     * 
     * @param pDim the dimension (usually width or height) in decimal degree.
     * @param pFindingVerticalIndex true for vertical, false for horizontal.
     *  
     * @return the index in {@link GPXMeridianGridPainter#gridSteps}.
     */
    private int findGridIndex(double pDim, boolean pFindingVerticalIndex) {
        // Horizontal: Set dimension in decimal degree (latitude / width given in pixel) to the middle of map,
        // which means divide dim by 2.
        double dimension = pFindingVerticalIndex ? pDim : pDim / 2;

        // the vertical search starts three steps below the last grid index,
        // the horizontal search at the last grid index
        int i = pFindingVerticalIndex ? firstGridIndex : lastGridIndex;

        // search the largest grid step not exceeding the dimension
        for (; i > 0; i--)
            if (dimension >= gridSteps[i][0])
                break;

        // Index 0 is returned when nothing larger fits, so the finest step is the fallback.
        return i;
    }
    
}
