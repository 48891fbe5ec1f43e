/*
 * Holds the size limits and defaults that the GPX settings panels pass to their line-size and
 * icon-size spinners as default, minimum and maximum.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import net.brirodor.modules.geomap.MapSettingsBase;

public abstract class GPXSettings extends MapSettingsBase {


    //
    //--- data members
    //
    //--- size limits and defaults
    //
    static final int LINE_SIZE_MIN = 1;
    static final int LINE_SIZE_MAX = 32;
    static final int LINE_SIZE_DEFAULT = 4;

    /**
     * Each default lies within its range, for example icon size 16 between 12 and 256.
     */
    static final int ICON_SIZE_MIN = 12;
    static final int ICON_SIZE_MAX = 256;
    static final int ICON_SIZE_DEFAULT = 16;


    //
    //--- constructors
    //

    /** 
     * Protected constructor for sub-classes.
     */
    protected GPXSettings() {
    }

}
