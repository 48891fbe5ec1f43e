/*
 * Checks the statistics graph built from the first track of the GPX 1.1 sample. The tests cover
 * which range axes the chart gets, whether mouse tracing changes the painted image, whether a
 * traced chart without data still paints, whether settings survive a store and load through
 * Properties, and whether a graph loaded into an already visible window gets a real size. Charts
 * are painted into an off-screen 600 by 400 image, so only the last test needs a display, and it
 * is skipped in headless runs.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Robot;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.brirodor.modules.geomap.geodata.gpx.GPXSamples;
import net.brirodor.modules.geomap.geodata.gpx.GPXStatistics;
import net.brirodor.modules.geomap.geodata.gpx.GPXTool;

import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.Assume;
import org.junit.Test;

/**
 * The statistics graph (JFreeChart with mouse-traced crosshairs) and its settings panel.
 */
public class GPXStatisticsGraphTest
{
   /**
    * Parses the sample anew on each call and returns statistics of its first track, collected with
    * the flag set to true.
    */
   private static GPXStatistics statistics() throws Exception
   {
      return GPXTool.read(GPXSamples.stream(GPXSamples.GPX11)).getTracks().get(0).collectStatistics(true);
   }

   /**
    * Painting onto a BufferedImage needs no window, but the panel must already have a size; both
    * callers set 600 by 400 to match the image.
    */
   private static BufferedImage paint(ChartPanel pPanel)
   {
      BufferedImage image = new BufferedImage(600, 400, BufferedImage.TYPE_INT_RGB);
      Graphics2D g = image.createGraphics();
      pPanel.paint(g);
      g.dispose();
      return image;
   }

   @Test
   public void showsProfileAxesForTheDataAvailable() throws Exception
   {
      GPXStatisticsGraphSettings settings = new GPXStatisticsGraphSettings();
      settings.setDisplaySlope(true);
      settings.setDisplaySpeed(true);
      settings.setDisplayDistance(false);
      GPXStatisticsGraphPanel panel = new GPXStatisticsGraphPanel(settings);
      panel.reset();
      // After reset, component 0 is a scroll pane whose view is the no-data label; loadData then
      // replaces it with a ChartPanel.
      assertEquals("No data available", ((JLabel)((JScrollPane)panel.getComponent(0)).getViewport().getView()).getText());
      panel.loadData(statistics());
      ChartPanel chartPanel = (ChartPanel)panel.getComponent(0);
      XYPlot plot = chartPanel.getChart().getXYPlot();
      List<String> labels = new ArrayList<String>();
      // getRangeAxis can return null for an index, so only axes that exist contribute a label.
      for (int i = 0; i < plot.getRangeAxisCount(); i++)
         if (plot.getRangeAxis(i) != null)
            labels.add(plot.getRangeAxis(i).getLabel());
      // no speed axis: not every point of the track has a time
      assertEquals(Arrays.asList("Altitude [m]", "Slope [%]"), labels);
      // Dataset 0 must hold more than one item in its first series for the sample track.
      assertTrue(plot.getDataset(0).getItemCount(0) > 1);
   }

   @Test
   public void tracesTheMouseWithCrosshairs() throws Exception
   {
      GPXStatisticsGraphSettings settings = new GPXStatisticsGraphSettings();
      settings.setTraceMouse(true);
      settings.setDisplaySlope(true);
      // Built straight from the chart builder, without a graph panel, so the ChartPanel and its
      // listeners can be driven directly.
      ChartPanel chartPanel = (ChartPanel)new GPXStatisticsGraphChartBuilder(settings).createChartComponent(statistics());
      chartPanel.setSize(600, 400);
      BufferedImage before = paint(chartPanel);
      // The screen data area is filled in by the paint above, which is why this call comes after
      // it.
      Rectangle2D area = chartPanel.getScreenDataArea();
      MouseEvent move = new MouseEvent(chartPanel, MouseEvent.MOUSE_MOVED, 0L, 0, (int)area.getCenterX(),
            (int)area.getCenterY(), 0, false);
      // The move is handed to each registered ChartMouseListener by hand, with no chart entity,
      // instead of going through AWT event dispatch; it points at the center of the data area.
      for (java.util.EventListener listener : chartPanel.getListeners(ChartMouseListener.class))
         ((ChartMouseListener)listener).chartMouseMoved(new ChartMouseEvent(chartPanel.getChart(), move, null));
      BufferedImage after = paint(chartPanel);
      int changed = 0;
      // Compares one pixel row, two pixels above the data area's bottom edge, across all 600
      // columns and counts the columns whose colour changed.
      for (int x = 0; x < 600; x++)
         if (before.getRGB(x, (int)area.getMaxY() - 2) != after.getRGB(x, (int)area.getMaxY() - 2))
            changed++;
      // the domain crosshair crosses the bottom of the data area
      assertTrue(changed > 0);
   }

   @Test
   public void tracedChartWithoutDataPaints()
   {
      GPXStatisticsGraphSettings settings = new GPXStatisticsGraphSettings();
      settings.setTraceMouse(true);
      // Null statistics stand for no data; painting the resulting chart must not throw, even with
      // tracing on.
      ChartPanel chartPanel = (ChartPanel)new GPXStatisticsGraphChartBuilder(settings).createChartComponent(null);
      chartPanel.setSize(600, 400);
      paint(chartPanel);
   }

   @Test
   public void settingsSurviveStoreAndLoad()
   {
      GPXStatisticsGraphSettings settings = new GPXStatisticsGraphSettings();
      settings.setLineThickness(3);
      settings.setDisplaySlope(true);
      Properties properties = new Properties();
      settings.storeTo(properties);
      GPXStatisticsGraphSettings loaded = new GPXStatisticsGraphSettings();
      // A fresh object differs from the changed one, so the equality after loadFrom comes from the
      // stored properties and not from defaults.
      assertFalse(loaded.equals(settings));
      loaded.loadFrom(properties);
      assertEquals(settings, loaded);
   }

   @Test
   public void showsTheGraphInAWindowThatIsAlreadyOpen() throws Exception
   {
      // Needs a real display for the frame and the Robot; on a headless system the assumption
      // reports the test as skipped.
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      final GPXStatisticsGraphPanel panel = new GPXStatisticsGraphPanel(new GPXStatisticsGraphSettings());
      final JFrame frame = new JFrame();
      final GPXStatistics statistics = statistics();
      // A one-element array lets the event-thread lambda hand the component back to the test
      // thread.
      final Component[] child = new Component[1];
      try
      {
         // The frame is built and shown on the event dispatch thread, and invokeAndWait blocks
         // until that is done.
         SwingUtilities.invokeAndWait(() -> {
            panel.reset();
            frame.add(panel);
            frame.setSize(500, 400);
            frame.setVisible(true);
         });
         // let the window settle: its own layout must not be the one that places the graph
         new Robot().waitForIdle();
         Thread.sleep(300);
         SwingUtilities.invokeAndWait(() -> panel.loadData(statistics));
         // the layout that loadData asks for runs on the event thread
         SwingUtilities.invokeAndWait(() -> child[0] = panel.getComponent(0));
         assertTrue(child[0] instanceof ChartPanel);
         // A positive width and height show that the chart was laid out inside the visible frame
         // rather than left at zero size.
         assertTrue(child[0].getWidth() > 0 && child[0].getHeight() > 0);
      }
      finally
      {
         // The frame is disposed on the event thread even when an assertion fails.
         SwingUtilities.invokeAndWait(frame::dispose);
      }
   }
}
