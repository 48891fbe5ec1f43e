package net.brirodor.modules.geomap.geodata.gpx.gui;

import javax.swing.JSpinner;

import net.brirodor.modules.geomap.MapSettingsPanelBase;

public abstract class GPXSettingsPanelBase extends MapSettingsPanelBase {
    
    private static final long serialVersionUID = 8556109291664199419L;

    /** Protected constructor for sub-classes. */
    protected GPXSettingsPanelBase() {
    }
    
    /**
     * Helper method to create an spinner component for the line size.
     * 
     * @param pResourceKey the key to fetch the resource values from.
     */
    protected final JSpinner createLineSizeSpinner(String pResourceKey) {
        // Spinner limited to the line size bounds 1..32, starting at 4.
        return createSpinner(pResourceKey, GPXSettings.LINE_SIZE_DEFAULT, GPXSettings.LINE_SIZE_MIN, GPXSettings.LINE_SIZE_MAX);
    }
    
    /**
     * Helper method to create an spinner component for the icon size.
     * 
     * @param pResourceKey the key to fetch the resource values from.
     */
    protected final JSpinner createIconSizeSpinner(String pResourceKey) {
        // Spinner limited to the icon size bounds 12..256, starting at 16.
        return createSpinner(pResourceKey, GPXSettings.ICON_SIZE_DEFAULT, GPXSettings.ICON_SIZE_MIN, GPXSettings.ICON_SIZE_MAX);
    }

}
