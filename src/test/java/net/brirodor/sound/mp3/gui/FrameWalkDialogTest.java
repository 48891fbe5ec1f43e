/*
 * Opens a FrameWalkDialog on tone.mp3, gives its walker a file access and a scan result in that
 * order, then repacks the dialog. The test clicks the navigation buttons and reads each value
 * field after its label through GuiTexts. It is skipped without a display. The try block closes
 * the file access, and finally disposes of the dialog even when an assertion fails.
 */
package net.brirodor.sound.mp3.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.Assume;
import org.junit.Test;

import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.gui.GuiTexts;
import net.brirodor.sound.mp3.SoundTestFiles;

/**
 * Steps with FrameWalkDialog through the 19 frames of tone.mp3 (needs a display).
 */
public class FrameWalkDialogTest
{
   /** The button labelled pText in pContainer. */
   private static AbstractButton button(Container pContainer, String pText)
   {
      // The search goes depth-first and returns the first button whose text matches, or null if
      // none does.
      for (Component lChild : pContainer.getComponents())
      {
         if (lChild instanceof AbstractButton && pText.equals(((AbstractButton)lChild).getText()))
         {
            return (AbstractButton)lChild;
         }
         final AbstractButton lFound = lChild instanceof Container ? button((Container)lChild, pText) : null;
         if (lFound != null)
         {
            return lFound;
         }
      }
      return null;
   }

   /** The text shown after the label pLabel (its value field). */
   private static String value(FrameWalkDialog pDialog, String pLabel)
   {
      // Only the walker's texts are searched, not the whole dialog.
      final List<String> lTexts = GuiTexts.of(pDialog.getWalker());
      return lTexts.get(lTexts.indexOf(pLabel) + 1);
   }

   @Test
   public void stepsThroughTheFrames() throws Exception
   {
      Assume.assumeFalse(GraphicsEnvironment.isHeadless());
      final File lFile = SoundTestFiles.file(".mp3", SoundTestFiles.resource("tone.mp3"));
      final FrameWalkDialog lDialog = new FrameWalkDialog(null);
      try (DataAccessImplFile lAccess = new DataAccessImplFile(lFile))
      {
         lDialog.getWalker().setDataAccess(lAccess);
         lDialog.getWalker().setData(MP3MetaDataDialogTest.scan(lFile));
         lDialog.repack();
         assertEquals("MPEG Audio Frames", lDialog.getTitle());
         GuiTexts.assertNoKeys(lDialog.getContentPane());
         assertEquals("1", value(lDialog, "Frame number:"));
         assertEquals("Xing", value(lDialog, "Type:"));
         // On frame 1 the "<" button is disabled.
         assertFalse(button(lDialog.getWalker(), "<").isEnabled());

         for (int i = 0; i < 3; i++)
         {
            // Three steps forward move from frame 1 to frame 4.
            button(lDialog.getWalker(), ">").doClick();
         }
         assertEquals("4", value(lDialog, "Frame number:"));
         // frames 1 to 3: 208 bytes (Xing frame) + 208 + 208
         assertEquals("624 (0x0270)", value(lDialog, "Offset:"));
         // Frame 4 is a plain audio frame, so no type is shown.
         assertEquals("not available", value(lDialog, "Type:"));
         GuiTexts.assertNoKeys(lDialog.getContentPane());

         // ">|" jumps straight to frame 19, where ">" is disabled.
         button(lDialog.getWalker(), ">|").doClick();
         assertEquals("19", value(lDialog, "Frame number:"));
         assertFalse(button(lDialog.getWalker(), ">").isEnabled());
         // Only the leading digit of the position text is checked.
         assertTrue(value(lDialog, "Position:").startsWith("9"));

         // "|<" returns to frame 1, where ">" is enabled again.
         button(lDialog.getWalker(), "|<").doClick();
         assertEquals("1", value(lDialog, "Frame number:"));
         assertTrue(button(lDialog.getWalker(), ">").isEnabled());
      }
      finally
      {
         lDialog.dispose();
      }
   }
}
