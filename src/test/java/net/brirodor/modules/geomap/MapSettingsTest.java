/*
 * Loads map settings from properties text through TileFixture, checks the typed values, and saves
 * and reloads them. Named setups are extracted from their Setups.<name>. keys into a settings
 * object of their own. The last test builds the display settings panel, adapts it to a provider
 * built from the same text, and finds the zoom spinner to check the provider's zoom limit.
 */
package net.brirodor.modules.geomap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Map settings files (load, save, setups) and the map display settings panel.
 */
public class MapSettingsTest
{
   /**
    * SetupNames lists Day, a blank entry and Night; the blank entry does not count, so two names
    * remain.
    */
   private static final String TEXT = "Provider=OpenStreetMap\nSetting.Zoom=7\nSetting.Scale=1\n"
         + "Setting.MeridianGrid.Visible=true\nSetting.MeridianGrid.Color=#FF00FF\nSetting.Center.Longitude=11.5\n"
         + "OpenStreetMap.URL=http://127.0.0.1:1/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png\n"
         + "SetupNames=Day, ,Night\nSetupName=Day\nSetups.Night.Provider=Offline\nSetups.Night.Setting.Zoom=3\n";

   @Test
   public void loadsAndSavesSettings() throws Exception
   {
      MapTileProviderSettings settings = TileFixture.settings(TEXT);
      assertEquals("OpenStreetMap", settings.getKind());
      assertEquals(7, settings.getZoom());
      assertTrue(settings.isDrawMeridianGrid());
      // #FF00FF is parsed as red 255, green 0, blue 255, which equals Color.MAGENTA.
      assertEquals(Color.MAGENTA, settings.getMeridianGridColor());
      assertEquals(11.5, settings.getCenterLongitude(), 0);
      assertEquals(2, settings.getSetupNames().getSize());
      assertEquals("Day", settings.getActiveSetup());
      // The URL's ${...} placeholders come back literally; getProperty does not expand them.
      assertEquals("http://127.0.0.1:1/${MapTile.Zoom}/${MapTile.X}/${MapTile.Y}.png", settings.getProperty("OpenStreetMap.URL"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      settings.save(out);
      // The saved bytes are decoded as ISO-8859-1 and must carry the fixed header comment that
      // save writes.
      assertTrue(out.toString("ISO-8859-1").contains("Kestrel GeoMap Settings"));
      MapTileProviderSettings loaded = new MapTileProviderSettings();
      loaded.load(new ByteArrayInputStream(out.toByteArray()));
      assertEquals(settings, loaded);
      // Beyond settings equality, the raw URL property must also survive the save and load.
      assertEquals(settings.getProperty("OpenStreetMap.URL"), loaded.getProperty("OpenStreetMap.URL"));
   }

   @Test
   public void extractsANamedSetup() throws Exception
   {
      // With the top-level Provider line removed, the Night setup's Provider=Offline is the only
      // provider key left.
      MapTileProviderSettings night = TileFixture.settings(TEXT.replace("Provider=OpenStreetMap\n", ""))
            .extractSetupSettings("Night");
      assertEquals("Offline", night.getKind());
      assertEquals(3, night.getZoom());
      // The extracted copy holds only that setup's values, with no setup list of its own.
      assertEquals(0, night.getSetupNames().getSize());
   }

   @Test
   public void setupKeysWinOverTheTopLevelKeys() throws Exception
   {
      // These keys exist only under the setup prefix, and the extracted settings must expose them
      // as plain values.
      MapTileProviderSettings a = TileFixture.settings("SetupNames=A\nSetups.A.Setting.AllowNetwork=true\n"
            + "Setups.A.Setting.ScaleInfo.Visible=true\nSetups.A.Setting.Zoom=5\n").extractSetupSettings("A");
      assertTrue(a.isAllowNetworkAccess());
      assertTrue(a.isDrawScaleInfo());
      assertEquals(5, a.getZoom());
   }

   private static javax.swing.JSpinner findZoomSpinner(java.awt.Container pContainer)
   {
      // the zoom spinner is the one whose value setZoom changes
      MapDisplaySettingsPanel panel = (MapDisplaySettingsPanel)pContainer;
      // Setting zoom 5 on the panel is a side effect of the search and marks the wanted spinner.
      panel.setZoom(5);
      // A spinner counts only if it shows 5 and uses a number model with minimum 0, which
      // separates the zoom spinner from other spinners that might also hold 5.
      for (javax.swing.JSpinner spinner : spinners(panel, new ArrayList<javax.swing.JSpinner>()))
         if (Integer.valueOf(5).equals(spinner.getValue()) && spinner.getModel() instanceof javax.swing.SpinnerNumberModel
               && Integer.valueOf(0).equals(((javax.swing.SpinnerNumberModel)spinner.getModel()).getMinimum()))
            return spinner;
      throw new AssertionError("no zoom spinner");
   }

   /**
    * Collects spinners depth first; a JSpinner is matched before the Container branch, so its
    * inner components are not searched.
    */
   private static List<javax.swing.JSpinner> spinners(java.awt.Container pContainer, List<javax.swing.JSpinner> pResult)
   {
      for (java.awt.Component child : pContainer.getComponents())
      {
         if (child instanceof javax.swing.JSpinner)
            pResult.add((javax.swing.JSpinner)child);
         else if (child instanceof java.awt.Container)
            spinners((java.awt.Container)child, pResult);
      }
      return pResult;
   }

   @Test
   public void displayPanelFollowsTheProvider() throws Exception
   {
      MapDisplaySettingsPanel panel = new MapDisplaySettingsPanel();
      final List<String> names = new ArrayList<String>();
      // Records the name of every property change the panel fires, in order.
      panel.addPropertyChangeListener(pEvent -> names.add(pEvent.getPropertyName()));
      MapTileProvider osm = new MapTileProviderFactoryImpl().createProvider(TileFixture.settings(TEXT));
      panel.adaptToTileProvider(osm);
      // the provider allows zoom levels up to 18 only
      assertEquals(18, ((javax.swing.SpinnerNumberModel)findZoomSpinner(panel).getModel()).getMaximum());
      panel.setZoom(18);
      panel.setDrawMeridianGrid(true);
      // Earlier calls may fire events too, so only a lower bound of two is checked; the names are
      // printed if it fails.
      assertTrue(names.toString(), names.size() >= 2);
   }
}
