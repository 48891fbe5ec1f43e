/*
 * Drives a GPX browser panel against a temporary folder that holds one plain, one gzip, one bzip2
 * and one malformed GPX file, all built from the shared samples. Each test reaches tree nodes
 * through fileNode and select, loads them with loadFile, then changes the document through panel
 * methods, node add and remove calls, or context menu actions found by their localized text.
 * Assertions check both the tree and the underlying GPXDocument. The save test also reads the
 * written file back on its own before reloading it through the panel.
 */
package net.brirodor.modules.geomap.geodata.gpx.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

import net.brirodor.gui.DesktopApplication;
import net.brirodor.modules.geomap.geodata.GeoLocation;
import net.brirodor.modules.geomap.geodata.gpx.GPXDocument;
import net.brirodor.modules.geomap.geodata.gpx.GPXSamples;
import net.brirodor.modules.geomap.geodata.gpx.GPXTool;
import net.brirodor.modules.geomap.geodata.gpx.GPXTrack;
import net.brirodor.util.lang.Message;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXException;

/**
 * The GPX browser on a folder of GPX files: load (plain, .gz, .bz2), edit the tree, save and reload.
 */
public class GPXBrowserPanelTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when the test object is built, before createBrowser changes the property, so
    * restoreUserHome can put the real value back.
    */
   private final String mUserHome = System.getProperty("user.home");
   private File mFolder;
   private GPXBrowserPanel mPanel;

   @Before
   public void createBrowser() throws Exception
   {
      // Points user.home at the temporary folder before the application object is created, so
      // anything it keeps under the home folder stays inside the test.
      System.setProperty("user.home", mTemp.newFolder("home").getPath());
      new DesktopApplication();
      mFolder = mTemp.newFolder("gpx");
      // The first three files carry the same bytes and differ only in compression, so their trees
      // must come out alike.
      byte[] data = GPXSamples.GPX11.getBytes(StandardCharsets.UTF_8);
      write(new FileOutputStream(new File(mFolder, "a.gpx")), data);
      write(new GZIPOutputStream(new FileOutputStream(new File(mFolder, "b.gpx.gz"))), data);
      write(new BZip2CompressorOutputStream(new FileOutputStream(new File(mFolder, "c.gpx.bz2"))), data);
      // d.gpx holds the invalid sample, which loadFile is expected to reject.
      write(new FileOutputStream(new File(mFolder, "d.gpx")), GPXSamples.GPX11_INVALID.getBytes(StandardCharsets.UTF_8));
      mPanel = new GPXBrowserPanel();
      mPanel.setAllowModification(true);
      mPanel.setDataDirectory(mFolder);
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   /**
    * Takes ownership of the stream and closes it through try-with-resources. For the gzip and
    * bzip2 streams, the close also writes the compressed trailer, without which the files could
    * not be read back.
    */
   private static void write(OutputStream pOut, byte[] pData) throws Exception
   {
      try (OutputStream out = pOut)
      {
         out.write(pData);
      }
   }

   /**
    * Searches only the direct children of the root and casts each one to a file node, so the data
    * folder must have no subfolders. An unknown name ends the test with an AssertionError.
    */
   private GPXBrowserTreeNodeFile fileNode(String pName)
   {
      GPXBrowserTreeNodeFolder root = (GPXBrowserTreeNodeFolder)mPanel.mTreeModel.getRoot();
      for (int i = 0; i < root.getChildCount(); i++)
      {
         GPXBrowserTreeNodeFile node = (GPXBrowserTreeNodeFile)root.getChildAt(i);
         if (node.getFile().getName().equals(pName))
            return node;
      }
      throw new AssertionError("no node for " + pName);
   }

   /**
    * Expands the parent first so the node's row exists in the tree. The identity check proves that
    * getCurrentSelection follows the tree selection, which the tests then use as the target of
    * panel calls and menu actions.
    */
   private void select(GPXBrowserTreeNodeBase pNode)
   {
      TreePath path = new TreePath(pNode.getPath());
      mPanel.mTree.expandPath(path.getParentPath());
      mPanel.mTree.setSelectionPath(path);
      assertTrue(mPanel.getCurrentSelection() == pNode);
   }

   private GPXBrowserTreeNodeFile load(String pName) throws Exception
   {
      GPXBrowserTreeNodeFile node = fileNode(pName);
      select(node);
      mPanel.loadFile(node);
      return node;
   }

   /** Runs the context menu action of the selection whose name comes from the key. */
   private void runMenuAction(String pKey)
   {
      // The item is found by its visible text, formatted from the key plus the suffix .name
      // through the panel class's messages; for example, Save is looked up as Save.name.
      String name = new Message(GPXBrowserPanel.class, pKey + ".name").format();
      JPopupMenu menu = mPanel.createContextMenu();
      for (Component item : menu.getComponents())
      {
         if (item instanceof JMenuItem && name.equals(((JMenuItem)item).getText()))
         {
            Action action = ((JMenuItem)item).getAction();
            // A matching but disabled action fails the test rather than being skipped. The action
            // gets a null event, so it must not read its ActionEvent.
            assertTrue(pKey + " disabled", action.isEnabled());
            action.actionPerformed(null);
            return;
         }
      }
      fail("no menu action " + name);
   }

   /**
    * Decompresses with bzip2 when the flag is set and with gzip otherwise; there is no branch for
    * uncompressed files.
    */
   private static GPXDocument readFile(File pFile, boolean pBzip2) throws Exception
   {
      InputStream in = new FileInputStream(pFile);
      try
      {
         return GPXTool.read(pBzip2 ? new BZip2CompressorInputStream(in) : new GZIPInputStream(in));
      }
      finally
      {
         // The file stream is closed in finally even when parsing throws; the decompressing
         // wrapper itself is not closed.
         in.close();
      }
   }

   @Test
   public void loadsFolderWithCompressedAndInvalidFiles() throws Exception
   {
      // One child per file, d.gpx included: a file gets its node before it is parsed.
      assertEquals(4, ((GPXBrowserTreeNodeFolder)mPanel.mTreeModel.getRoot()).getChildCount());
      for (String name : new String[] {"b.gpx.gz", "c.gpx.bz2"})
      {
         GPXBrowserTreeNodeFile node = load(name);
         assertTrue(name, node.isLoaded());
         // A loaded file has three group children, used below by index: way points at 0, routes at
         // 1 and tracks at 2.
         assertEquals(3, node.getChildCount());
      }
      {
         GPXBrowserTreeNodeFile node = load("a.gpx");
         assertTrue(node.isLoaded());
         GPXBrowserTreeNodeWayPoints wayPoints = (GPXBrowserTreeNodeWayPoints)node.getChildAt(0);
         select(wayPoints);
         mPanel.mTree.expandPath(new TreePath(wayPoints.getPath()));
         assertEquals(2, wayPoints.getChildCount());
         assertEquals("Start", ((GPXBrowserTreeNodeWayPoint)wayPoints.getChildAt(0)).getDisplayText());
         assertEquals("Way", ((GPXBrowserTreeNodeBase)node.getChildAt(1).getChildAt(0)).getDisplayText());
         GPXBrowserTreeNodeTrack track = (GPXBrowserTreeNodeTrack)node.getChildAt(2).getChildAt(0);
         assertEquals("Walk", track.getDisplayText());
         // Index 1 exists, so the sample track has at least two segments; the split test below
         // counts on that.
         assertEquals("Segment 2", ((GPXBrowserTreeNodeBase)track.getChildAt(1)).getDisplayText());
      }
      GPXBrowserTreeNodeFile bad = fileNode("d.gpx");
      select(bad);
      try
      {
         // The malformed sample must make loadFile throw SAXException; the node then reports a
         // load error and stays unloaded.
         mPanel.loadFile(bad);
         fail("invalid file loaded");
      }
      catch (SAXException expected)
      {
         assertTrue(bad.hasLoadError());
         assertFalse(bad.isLoaded());
      }
   }

   @Test
   public void editsSplitsInterpolatesSavesAndReloads() throws Exception
   {
      // The bzip2 file is used so the save must write the compressed format back, which readFile
      // checks later.
      GPXBrowserTreeNodeFile file = load("c.gpx.bz2");
      GPXDocument gpx = file.getGPX();
      GPXTrack track = gpx.getTracks().get(0);
      GPXBrowserTreeNodeTrack trackNode = (GPXBrowserTreeNodeTrack)file.getChildAt(2).getChildAt(0);

      // interpolate the missing height of the middle point
      select(trackNode);
      // Fills the missing elevation of the middle point of segment 0 to about 510; the 0.5
      // tolerance allows for rounding. The edit also marks the file node modified, which the save
      // below clears.
      mPanel.interpolateData(trackNode, true, false);
      assertEquals(510, track.getSegments().get(0).getWayPoints().get(1).getElevation(), 0.5);
      assertTrue(file.isModified());

      // split the first segment at its middle point
      GPXBrowserTreeNodeTrackSegment segment = (GPXBrowserTreeNodeTrackSegment)trackNode.getChildAt(0);
      mPanel.mTree.expandPath(new TreePath(segment.getPath()));
      assertEquals(3, segment.getChildCount());
      select((GPXBrowserTreeNodeBase)segment.getChildAt(1));
      // The split keeps the chosen point in both halves: points p0, p1, p2 become p0, p1 and p1,
      // p2. The track thus goes from two segments to three, and the two locations compared below
      // are equal.
      runMenuAction("SplitSegment");
      assertEquals(3, track.getSegmentCount());
      assertEquals(2, track.getSegments().get(0).getWayPointCount());
      assertEquals(2, track.getSegments().get(1).getWayPointCount());
      assertEquals(track.getSegments().get(0).getWayPoints().get(1).getLocation(),
            track.getSegments().get(1).getWayPoints().get(0).getLocation());

      // move the last segment up
      GPXBrowserTreeNodeTrackSegment last = (GPXBrowserTreeNodeTrackSegment)trackNode.getChildAt(2);
      select(last);
      // Moving index 2 up puts it at index 1 in both the track's segment list and the tree; both
      // checks are by identity.
      runMenuAction("MoveItemUp");
      assertTrue(track.getSegments().get(1) == last.getSegment());
      assertTrue(trackNode.getChildAt(1) == last);

      // add a way point at a location and remove the first one
      GPXBrowserTreeNodeWayPoints wayPoints = (GPXBrowserTreeNodeWayPoints)file.getChildAt(0);
      select(wayPoints);
      // With the way point group selected, the new point becomes the third way point, and the
      // first constructor argument, 12, comes back as its longitude.
      mPanel.addLocation(new GeoLocation(12, 49), true);
      assertEquals(3, gpx.getWayPointCount());
      assertEquals(12, gpx.getWayPoints().get(2).getLongitude(), 0);
      // Removing through the tree node also removes the way point from the document, so End moves
      // up to index 0.
      wayPoints.removeChild((GPXBrowserTreeNodeBase)wayPoints.getChildAt(0));
      assertEquals(2, gpx.getWayPointCount());
      assertEquals("End", gpx.getWayPoints().get(0).getName());

      // remove the route
      GPXBrowserTreeNodeRoutes routes = (GPXBrowserTreeNodeRoutes)file.getChildAt(1);
      routes.removeChild((GPXBrowserTreeNodeBase)routes.getChildAt(0));
      assertEquals(0, gpx.getRouteCount());

      // save, check the file, reload
      select(file);
      // After the save, readFile checks with bzip2 that the split, the shared location and the
      // interpolated height reached the disk.
      runMenuAction("Save");
      assertFalse(file.isModified());
      GPXDocument saved = readFile(file.getFile(), true);
      assertEquals(3, saved.getTracks().get(0).getSegmentCount());
      assertEquals(gpx.getTracks().get(0).getSegments().get(1).getWayPoints().get(0).getLocation(),
            saved.getTracks().get(0).getSegments().get(1).getWayPoints().get(0).getLocation());
      assertEquals(510, saved.getTracks().get(0).getSegments().get(0).getWayPoints().get(1).getElevation(), 0.5);
      // Reload parses the file into a new document object; the identity check against gpx proves a
      // real reload, and the counts show the edits survived.
      runMenuAction("Reload");
      assertTrue(file.isLoaded());
      GPXDocument reloaded = file.getGPX();
      assertTrue(reloaded != gpx);
      assertEquals(3, reloaded.getTracks().get(0).getSegmentCount());
      assertEquals(2, reloaded.getWayPointCount());
      assertEquals(0, reloaded.getRouteCount());
      assertEquals(510, reloaded.getTracks().get(0).getSegments().get(0).getWayPoints().get(1).getElevation(), 0.5);
   }

   @Test
   public void createsChildNodesForNewData() throws Exception
   {
      GPXBrowserTreeNodeFile file = load("b.gpx.gz");
      GPXDocument gpx = file.getGPX();
      GPXBrowserTreeNodeTracks tracks = (GPXBrowserTreeNodeTracks)file.getChildAt(2);
      GPXBrowserTreeNodeTrack track = (GPXBrowserTreeNodeTrack)tracks.createChild(null);
      // The existing first track is passed as the second argument, so the new track is inserted
      // before it and becomes track 0 of the document.
      tracks.addChild(track, (GPXBrowserTreeNodeBase)tracks.getChildAt(0));
      assertEquals(2, gpx.getTrackCount());
      assertTrue(gpx.getTracks().get(0) == track.getGeoItem());
      GPXBrowserTreeNodeTrackSegment segment = (GPXBrowserTreeNodeTrackSegment)track.createChild(null);
      track.addChild(segment, null);
      GPXBrowserTreeNodeWayPoint point = (GPXBrowserTreeNodeWayPoint)segment.createChild(null);
      // A child made by a segment node is a track point, not a plain way point.
      assertEquals(GPXBrowserTreeNodeKind.TRACK_POINT, point.getKind());
      segment.addChild(point, null);
      point.getWayPoint().setLocation(new GeoLocation(10, 47));
      GPXBrowserTreeNodeRoutes routes = (GPXBrowserTreeNodeRoutes)file.getChildAt(1);
      GPXBrowserTreeNodeRoute route = (GPXBrowserTreeNodeRoute)routes.createChild(null);
      routes.addChild(route, null);
      ((GPXBrowserTreeNodeWayPoint)route.createChild(null)).getWayPoint();
      gpx.validate(true);
      assertEquals(1, gpx.getTracks().get(0).getSegments().get(0).getWayPointCount());
      // The sample's single route plus the one just added.
      assertEquals(2, gpx.getRouteCount());
      // The new track has no name set by the test and displays Track 1.
      assertEquals("Track 1", track.getDisplayText());
   }
}
