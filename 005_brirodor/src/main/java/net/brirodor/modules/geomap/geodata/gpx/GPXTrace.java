/*
 * Shared operations for point sequences: length, gap interpolation and statistics collection.
 */
package net.brirodor.modules.geomap.geodata.gpx;

public interface GPXTrace {

    double calculateLength(boolean flat);

    boolean interpolateMissingHeights();
    boolean interpolateMissingTimes();

    GPXStatistics collectStatistics();
    GPXStatistics collectStatistics(boolean detailedData);

}
