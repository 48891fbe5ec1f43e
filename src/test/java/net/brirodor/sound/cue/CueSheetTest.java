/*
 * Parses one cue sheet with a disc performer and title, one WAVE file and two tracks. It checks
 * the parsed tree, writes it with CueSheetWriter and parses that text back into an equal sheet. It
 * also feeds five malformed texts to a parser built with true and expects each to throw
 * CueSheetException. Times are minutes:seconds:frames at 75 frames a second.
 */
package net.brirodor.sound.cue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

/**
 * Parses cue sheets, writes them back, and rejects bad lines.
 */
public class CueSheetTest
{
   /**
    * The second track has a PREGAP, an INDEX 00 and an INDEX 01, so both index kinds and the
    * pregap can be checked.
    */
   private static final String SHEET = String.join("\n",
      "REM GENRE Rock",
      "PERFORMER \"The Band\"",
      "TITLE \"Live Album\"",
      "FILE \"album.wav\" WAVE",
      "  TRACK 01 AUDIO",
      "    TITLE \"Opening\"",
      "    PERFORMER \"The Band\"",
      "    INDEX 01 00:00:00",
      "  TRACK 02 AUDIO",
      "    TITLE \"Second\"",
      "    PREGAP 00:02:00",
      "    INDEX 00 03:10:50",
      "    INDEX 01 03:12:00",
      "");

   @Test
   public void parsesFilesTracksAndIndices() throws Exception
   {
      final CueSheet lSheet = new CueSheetParser().parse(new StringReader(SHEET));
      assertEquals("The Band", lSheet.getMetaData().getPerformer());
      assertEquals("Live Album", lSheet.getMetaData().getTitle());
      assertEquals(1, lSheet.getFiles().size());
      final CueSheetFile lFile = lSheet.getFiles().get(0);
      assertEquals("album.wav", lFile.getName());
      assertEquals(CueSheetFileType.WAVE, lFile.getType());
      assertEquals(2, lFile.getTracks().size());
      final CueSheetTrack lSecond = lFile.getTracks().get(1);
      assertEquals(2, lSecond.getNumber());
      assertEquals("Second", lSecond.getMetaData().getTitle());
      // PREGAP 00:02:00 is 2 s, 2000 ms.
      assertEquals(2000, lSecond.getPreGap().getMillis());
      assertEquals(2, lSecond.getIndices().size());
      // INDEX 01 03:12:00 is 3 × 60 + 12 = 192 s, 192000 ms.
      assertEquals(192000, lSecond.getIndices().get(1).getStartTime().getMillis());
      // 50 frames of 1/75 s
      assertEquals(190666, lSecond.getIndices().get(0).getStartTime().getMillis());
   }

   @Test
   public void writesWhatItReadsBack() throws Exception
   {
      final CueSheet lSheet = new CueSheetParser().parse(new StringReader(SHEET));
      final StringWriter lOut = new StringWriter();
      new CueSheetWriter().write(lSheet, lOut);
      final String lText = lOut.toString();
      assertTrue(lText, lText.contains("FILE \"album.wav\" WAVE"));
      assertTrue(lText, lText.contains("INDEX 01 03:12:00"));
      // equals on the parsed sheet must hold after a write and reparse, so the writer loses
      // nothing that equals compares.
      assertEquals(lSheet, new CueSheetParser().parse(new StringReader(lText)));
   }

   @Test
   public void rejectsBadLines() throws Exception
   {
      // In order: a time with letters, a PREGAP after an INDEX, an INDEX before any FILE or TRACK,
      // the flag LOUD, and a second disc TITLE.
      final String[] lBad =
      {
         "FILE \"a.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:xx:00\n",
         "FILE \"a.wav\" WAVE\n  TRACK 01 AUDIO\n    INDEX 01 00:00:00\n    PREGAP 00:02:00\n",
         "INDEX 01 00:00:00\n",
         "FILE \"a.wav\" WAVE\n  TRACK 01 AUDIO\n    FLAGS DCP LOUD\n",
         "TITLE \"a\"\nTITLE \"b\"\n"
      };
      for (String lText : lBad)
      {
         try
         {
            new CueSheetParser(true).parse(new StringReader(lText));
            fail("accepted: " + lText);
         }
         catch (CueSheetException e)
         {
            // expected
         }
      }
   }
}
