package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;

import javax.swing.JSplitPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import net.brirodor.util.TextSearchParameterImpl;

/**
 * The dialog settings survive a store and a load, per owner class, with defaults for missing ones.
 */
public class DialogPropertyRegistryTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   @Test
   public void settingsAreKeptAcrossStoreAndLoad() throws Exception
   {
      final File file = new File(mTemp.getRoot(), ".brirodor/dialogs.properties");
      final DialogPropertyRegistry before = new DialogPropertyRegistry(file);
      before.setProperty("Jasmin.PC", String.class, "false");
      before.setPosition(String.class, "Column", new Point(3, 120));
      before.setSize(String.class, "Window", new Dimension(640, 480));
      before.setColor(String.class, "Grid", new Color(10, 20, 30, 40));
      final JSplitPane split = new JSplitPane();
      split.setDividerLocation(234);
      before.storeSplitter(String.class, "Splitter", split);
      final TextSearchParameterImpl search = new TextSearchParameterImpl();
      search.setSearchText("needle");
      search.setCaseSensitive(true);
      before.setTextSearchParameter(search);
      before.save();
      assertTrue(file.isFile());

      final DialogPropertyRegistry after = new DialogPropertyRegistry(file);
      assertEquals("false", after.getProperty("Jasmin.PC", String.class, "true"));
      assertEquals("true", after.getProperty("Jasmin.PC", Integer.class, "true"));
      assertEquals(new Point(3, 120), after.getPosition(String.class, "Column", null));
      assertEquals(new Dimension(640, 480), after.getSize(String.class, "Window", null));
      assertEquals(new Color(10, 20, 30, 40), after.getColor(String.class, "Grid", null));
      final JSplitPane restored = new JSplitPane();
      after.setupSplitter(String.class, "Splitter", restored, 50);
      assertEquals(234, restored.getDividerLocation());
      assertEquals("needle", after.getTextSearchParameter().getSearchText());
      assertTrue(after.getTextSearchParameter().isCaseSensitive());
   }

   @Test
   public void missingSettingsGiveTheDefaults() throws Exception
   {
      final DialogPropertyRegistry registry = new DialogPropertyRegistry(new File(mTemp.getRoot(), "none.properties"));
      final Point point = new Point(1, 2);
      assertSame(point, registry.getPosition(String.class, "Column", point));
      registry.setProperty("Size", String.class, "wide");
      assertEquals(new Dimension(5, 5), registry.getSize(String.class, "Size", new Dimension(5, 5)));
      final JSplitPane split = new JSplitPane();
      registry.setupSplitter(String.class, "Splitter", split, 77);
      assertEquals(77, split.getDividerLocation());
      assertEquals("", registry.getTextSearchParameter().getSearchText());
   }
}
