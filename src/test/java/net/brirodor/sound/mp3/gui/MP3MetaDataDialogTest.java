/*
 * Scans generated MP3 files with every check turned on, loads each result into an
 * MP3MetaDataDialog and reads back the visible texts of its tabs. tabsOf and find search component
 * trees depth-first. tab collects one tab's texts after asserting that the tab exists and is
 * enabled, so a missing or disabled tab fails with the whole pane's texts in the message. Each
 * test is skipped on a headless machine. Two tests call setData twice on the same dialog, checking
 * that the already fetched tab pane is refreshed in place and keeps nothing from the first file.
 */
package net.brirodor.sound.mp3.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.Assume;
import org.junit.Test;

import net.brirodor.sound.gui.GuiTexts;
import net.brirodor.sound.mp3.ID3v2Encoder4;
import net.brirodor.sound.mp3.ID3v2FrameListImpl;
import net.brirodor.sound.mp3.ID3v2FrameMeaning;
import net.brirodor.sound.mp3.ID3v2FrameTextMulti;
import net.brirodor.sound.mp3.ID3v2Specs;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MP3Scanner;
import net.brirodor.sound.mp3.SoundTestFiles;

/**
 * Opens MP3MetaDataDialog on MP3 files with every kind of tag and checks what each tab shows (needs a display).
 */
public class MP3MetaDataDialogTest
{
   /**
    * Turns on the full scan and both CRC checks so that the result holds the frame and CRC details
    * asserted on the Audio tab.
    */
   static MP3MetaData scan(File pFile) throws Exception
   {
      final MP3Scanner lScanner = new MP3Scanner();
      lScanner.setPerformFullScan(true);
      lScanner.setCalculateLameMusicCRC(true);
      lScanner.setVerifyFrameCRCs(true);
      return lScanner.scan(pFile);
   }

   /** tone.mp3 with an ID3v2.3 tag before it; an appended ID3v2.4 tag with footer, APE, Lyrics3 and ID3v1 after it. */
   private static File taggedFile() throws Exception
   {
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(new ID3v2FrameTextMulti(ID3v2FrameMeaning.TIT2, "Footer Title"));
      final ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
      // The ID3v2.4 tag is encoded on its own so that it can be placed after the audio, where the
      // Overview expects it as "ID3 v2.4.0" and the ID3 tab shows it as the footer tag.
      new ID3v2Encoder4().encode(lFrames, new DataOutputStream(lBytes), false);
      final byte[] lAppended = lBytes.toByteArray();
      // Byte order of the file: ID3v2.3 tag, audio, ID3v2.4 tag, APE, Lyrics3, then ID3v1 last
      // with "Old Title" and genre 17.
      return SoundTestFiles.file(".mp3", SoundTestFiles.id3v2Tag(ID3v2Specs.V3, "Header Title"),
         SoundTestFiles.resource("tone.mp3"), lAppended, SoundTestFiles.apeTag("Artist", "Ape Artist"),
         SoundTestFiles.lyrics3Tag("la la la"), SoundTestFiles.id3v1Tag("Old Title", 7, 17));
   }

   private static File musicMatchFile() throws Exception
   {
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      // The MusicMatch tag sits between the audio and the ID3v1 tag and is built with the audio's
      // byte length.
      return SoundTestFiles.file(".mp3", lMp3, SoundTestFiles.musicMatchTag(lMp3.length, "MM Title", "MM Album", "MM Artist"),
         SoundTestFiles.id3v1Tag("V1 Title", 1, 0));
   }

   /**
    * Checks each child in order before descending into it, so it returns the first JTabbedPane in
    * depth-first order, or null when there is none; nested panes are found only by calling it on a
    * tab's own component.
    */
   private static JTabbedPane tabsOf(Container pContainer)
   {
      for (Component lChild : pContainer.getComponents())
      {
         if (lChild instanceof JTabbedPane)
         {
            return (JTabbedPane)lChild;
         }
         if (lChild instanceof Container && tabsOf((Container)lChild) != null)
         {
            return tabsOf((Container)lChild);
         }
      }
      return null;
   }

   /** Texts of the tab titled pTitle, after checking that it is enabled. */
   private static String tab(JTabbedPane pTabs, String pTitle)
   {
      // indexOfTab gives -1 for an unknown title, so this one assert reports both a missing tab
      // and a disabled one.
      final int lIndex = pTabs.indexOfTab(pTitle);
      assertTrue(pTitle + " in " + GuiTexts.of(pTabs), lIndex >= 0 && pTabs.isEnabledAt(lIndex));
      return GuiTexts.of(pTabs.getComponentAt(lIndex)).toString();
   }

   private static void assertShows(String pTexts, String... pExpected)
   {
      for (String lExpected : pExpected)
      {
         // Plain substring checks: expected texts may appear in any order and anywhere in the tab.
         assertTrue(lExpected + " not in " + pTexts, pTexts.contains(lExpected));
      }
   }

   @Test
   public void showsEveryTabOfATaggedFile() throws Exception
   {
      // Builds a real dialog, so without a display the test is skipped rather than failed.
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      final MP3MetaDataDialog lDialog = new MP3MetaDataDialog(null);
      lDialog.setData(scan(taggedFile()));
      final JTabbedPane lTabs = tabsOf(lDialog.getContentPane());
      GuiTexts.assertNoKeys(lDialog.getContentPane());
      final List<String> lTitles = new ArrayList<>();
      for (int i = 0; i < lTabs.getTabCount(); i++)
      {
         lTitles.add(lTabs.getTitleAt(i));
      }
      // Exact titles in exact order; MusicMatch is listed even though this file has no such tag.
      assertEquals(List.of("Overview", "Audio", "ID3", "APE", "Lyrics3", "MusicMatch", "Problems", "Dump"), lTitles);

      // The expected tag list is not in the file's byte order: Lyrics3 comes before APE here.
      assertShows(tab(lTabs, "Overview"), "64 kbps, 22050 Hz", "ID3 v2.3.0, VBR-Xing, LAME3.100, ID3 v2.4.0, Lyrics3 v2, APE v2.0, ID3 v1.1",
         "Footer Title", "Ape Artist", "None");
      assertShows(tab(lTabs, "Audio"), "MPEG 2, Layer III, mono", "64 kbps, 22050 Hz", "208 bytes, no CRC", "Xing", "19",
         "LAME 3.100", "576 samples at start, 972 samples at end (single track)", "tag CRC valid, music CRC valid",
         "all frames have the same format", "no frame is protected");
      // The ID3 tab holds its own tabbed pane with one tab per ID3 tag, found by searching from
      // the ID3 tab's component.
      final JTabbedPane lId3 = tabsOf((Container)lTabs.getComponentAt(lTabs.indexOfTab("ID3")));
      assertShows(tab(lId3, "ID3v1"), "Old Title", "Rock (17)", "1.1");
      // the frames of the ID3v2 tags: selecting one shows its content
      for (String lTitle : new String[] {"ID3v2 Header", "ID3v2 Footer"})
      {
         final Container lPanel = (Container)lId3.getComponentAt(lId3.indexOfTab(lTitle));
         final JList<?> lList = find(lPanel, JList.class);
         // A frame's content is shown only once it is selected; index 0 is the single TIT2 frame
         // each of the two tags holds.
         lList.setSelectedIndex(0);
         assertShows(tab(lId3, lTitle), lTitle.endsWith("Header") ? "Header Title" : "Footer Title", "(TIT2)");
      }
      assertShows(tab(lId3, "ID3v2 Footer"), "2.4.0");
      assertShows(tab(lTabs, "APE"), "Artist:", "Ape Artist", "2.0");
      assertShows(tab(lTabs, "Lyrics3"), "la la la");
      assertShows(tab(lTabs, "Dump"), "Header Title", "Ape Artist");
      // With no MusicMatch tag the tab stays but is disabled; tab() cannot be used here because it
      // asserts the tab is enabled.
      assertEquals(false, lTabs.isEnabledAt(lTabs.indexOfTab("MusicMatch")));
      lDialog.dispose();
   }

   @Test
   public void showsMusicMatchAndProblems() throws Exception
   {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      final MP3MetaDataDialog lDialog = new MP3MetaDataDialog(null);
      lDialog.setData(scan(musicMatchFile()));
      final JTabbedPane lTabs = tabsOf(lDialog.getContentPane());
      GuiTexts.assertNoKeys(lDialog.getContentPane());
      // Worked values: the three texts come from musicMatchFile, and the version line is what the
      // dialog shows for that generated tag.
      assertShows(tab(lTabs, "MusicMatch"), "MM Artist", "MM Album", "MM Title", "3.00 (encoder 00.00.00)");

      // a truncated file: its problem is listed
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      // Reuses the dialog and lTabs; the file is tone.mp3 with its last 10 bytes cut off, which
      // must appear as "missing 10 bytes" and be counted on the Overview.
      lDialog.setData(scan(SoundTestFiles.file(".mp3", Arrays.copyOf(lMp3, lMp3.length - 10))));
      assertShows(tab(lTabs, "Problems"), "missing 10 bytes");
      assertShows(tab(lTabs, "Overview"), "1 problem found");
      lDialog.dispose();
   }

   @Test
   public void dropsFrameContentOfThePreviousFile() throws Exception
   {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      final ID3v2FrameListImpl lFrames = new ID3v2FrameListImpl();
      lFrames.add(new ID3v2FrameTextMulti(ID3v2FrameMeaning.TIT2, "Old Title"));
      lFrames.add(new ID3v2FrameTextMulti(ID3v2FrameMeaning.TALB, "Old Album"));
      final ByteArrayOutputStream lBytes = new ByteArrayOutputStream();
      new ID3v2Encoder4().encode(lFrames, new DataOutputStream(lBytes));
      final byte[] lMp3 = SoundTestFiles.resource("tone.mp3");
      final MP3MetaDataDialog lDialog = new MP3MetaDataDialog(null);
      lDialog.setData(scan(SoundTestFiles.file(".mp3", lBytes.toByteArray(), lMp3)));
      final JTabbedPane lTabs = tabsOf(lDialog.getContentPane());
      final JTabbedPane lId3 = tabsOf((Container)lTabs.getComponentAt(lTabs.indexOfTab("ID3")));
      // Index 1 is the TALB frame, the second one added, so "Old Album" becomes visible before the
      // next file is loaded.
      find((Container)lId3.getComponentAt(lId3.indexOfTab("ID3v2 Header")), JList.class).setSelectedIndex(1);
      assertShows(tab(lId3, "ID3v2 Header"), "Old Album");

      // the next file's tag has one frame only: nothing is selected and the old album is gone
      lDialog.setData(scan(SoundTestFiles.file(".mp3", SoundTestFiles.id3v2Tag(ID3v2Specs.V3, "New Title"), lMp3)));
      // The new tag has only TIT2, so a selection of index 1 cannot survive and the old frame text
      // must not remain in the panel.
      assertFalse(tab(lId3, "ID3v2 Header").contains("Old Album"));
      lDialog.dispose();
   }

   /**
    * Returns the first component in depth-first order that is an instance of pClass, or null;
    * pContainer itself is not tested, only what it contains.
    */
   static <T> T find(Container pContainer, Class<T> pClass)
   {
      for (Component lChild : pContainer.getComponents())
      {
         if (pClass.isInstance(lChild))
         {
            return pClass.cast(lChild);
         }
         final T lFound = lChild instanceof Container ? find((Container)lChild, pClass) : null;
         if (lFound != null)
         {
            return lFound;
         }
      }
      return null;
   }
}
