package net.brirodor.modules.geomap.geodata;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

import net.brirodor.gui.widget.GridLayoutTool;
import net.brirodor.gui.widget.JResourcePanel;

/**
 * Editor panel for the longitude and latitude of a {@link GeoLocation}, in decimal degrees.
 */
public class GeoLocationPanel extends JResourcePanel
{
   private static final long serialVersionUID = 3012457733095108316L;

   /**
    * Field initializers run before the constructor body, so both spinners exist when the
    * constructor lays them out.
    */
   private final JSpinner mLongitude = createDegreeSpinner(GeoLocation.MIN_LONGITUDE, GeoLocation.MAX_LONGITUDE);
   private final JSpinner mLatitude = createDegreeSpinner(GeoLocation.MIN_LATITUDE, GeoLocation.MAX_LATITUDE);

   /**
    * Creates the panel with both coordinates at zero.
    */
   public GeoLocationPanel()
   {
      // Labels and fields pair by array position: each label is linked to the field at the same
      // index, and the grid layout takes the same order.
      JLabel[] labels = {createUnregisteredResourceLabel("longitude"), createUnregisteredResourceLabel("latitude")};
      Component[] fields = {mLongitude, mLatitude};
      for (int i = 0; i < labels.length; i++)
         labels[i].setLabelFor(fields[i]);
      GridLayoutTool.layoutGridPanel(this, labels, fields, false);
      setBorder(new TitledBorder(getString("border_title")));
   }

   /**
    * Returns a spinner for degrees between the bounds, showing up to the default precision.
    */
   private static JSpinner createDegreeSpinner(double pMin, double pMax)
   {
      // SpinnerNumberModel throws IllegalArgumentException if the start value 0.0 lies outside
      // pMin to pMax. The arrows step by 0.0001 degrees.
      JSpinner spinner = new JSpinner(new SpinnerNumberModel(0.0, pMin, pMax, 0.0001));
      NumberEditor editor = (NumberEditor)spinner.getEditor();
      // At least one fraction digit shows whole degrees as, e.g., "12.0". Digits beyond
      // DEF_PRECISION are rounded only in the display, not in a value set by code.
      editor.getFormat().setMinimumFractionDigits(1);
      editor.getFormat().setMaximumFractionDigits(GeoLocation.DEF_PRECISION);
      return spinner;
   }

   /**
    * Shows the given longitude in degrees.
    */
   public final void setLongitude(double pLongitude)
   {
      mLongitude.setValue(pLongitude);
   }

   /**
    * Shows the given latitude in degrees.
    */
   public final void setLatitude(double pLatitude)
   {
      mLatitude.setValue(pLatitude);
   }

   /**
    * Returns a new location from the values shown.
    */
   public final GeoLocation getCoordinates()
   {
      // This reads the model values, so text typed but not yet committed in an editor is not
      // included.
      return new GeoLocation(((Number)mLongitude.getValue()).doubleValue(), ((Number)mLatitude.getValue()).doubleValue());
   }
}
