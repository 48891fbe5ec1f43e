/*
 * Loads diary texts in the plain line format, checks how the lines become activities, comments and
 * categories, and saves the diary back to compare it with the input. An activity ends at the time
 * on the next time-stamped line. A bare time line ends an activity without starting another. A
 * comment directly after an activity belongs to it, but one after the running activity stays in
 * the diary. Saving must reproduce the input exactly, and reloading the saved text must give an
 * equal diary.
 */
package net.brirodor.modules.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;

import org.junit.Test;

import net.brirodor.util.EOL;

/**
 * Loads diary texts and saves them back unchanged.
 */
public class DiaryTextFileRoundTripTest
{
   private static String save(Diary pDiary)
   {
      final StringWriter out = new StringWriter();
      // LF line ends match the "\n"-joined test texts, so the result can be compared with them
      // character for character.
      DiaryTextFile.save(pDiary, out, EOL.LF);
      return out.toString();
   }

   @Test
   public void defaultFormatWithCommentsPathsAndRunningActivity() throws Exception
   {
      final String text = String.join("\n",
            "-- my diary",
            "",
            "2014.10.29-08:00:00   Work: ProjectX: Coding",
            "-- note of Coding",
            "2014.10.29-12:00:00   Lunch",
            "2014.10.29-13:00:00",
            "-- after lunch",
            "2014.10.29-13:30:00   Work: ProjectX: Review",
            "-- note of the running activity") + "\n";
      final Diary diary = DiaryTestData.load(text);
      // Only three activities exist: the bare time line after Lunch ends Lunch but starts nothing,
      // so Review is the third.
      assertEquals(3, diary.getActivityCount());
      final Activity coding = diary.getActivity(0);
      assertEquals("D: Work: ProjectX: Coding", coding.getCategory().getAbsoluteName());
      // Coding has no end line of its own, so its end is the start time of the activity that
      // follows it.
      assertEquals(DiaryTestData.time("2014.10.29-12:00"), coding.getEnd());
      assertEquals(1, coding.getCommentCount());
      assertEquals(DiaryTestData.time("2014.10.29-13:00"), diary.getActivity(1).getEnd());
      assertTrue(diary.getActivity(2).isRunning());
      // the comment after the running activity goes back to the diary
      assertEquals(0, diary.getActivity(2).getCommentCount());
      assertEquals("-- note of the running activity", diary.getEntry(diary.getEntryCount() - 1).toString());
      assertEquals(text, save(diary));
      // Reloading the saved text must give an equal diary, so saving loses nothing that equality
      // compares.
      assertEquals(diary, DiaryTestData.load(save(diary)));
   }

   @Test
   public void formatHeaderIsKeptBeforeTheFirstActivity() throws Exception
   {
      final String text = String.join("\n",
            "-- my diary",
            "## FORMAT: dd.MM.yyyy HH:mm:ss",
            "27.10.2014 08:00:00   Work",
            "27.10.2014 09:30:00",
            "28.10.2014 09:00:00   Lunch",
            "28.10.2014 10:00:00") + "\n";
      final Diary diary = DiaryTestData.load(text);
      // The end is read with the header's day-first pattern and must equal the same moment written
      // in the default pattern, so the header governs the lines after it; saving must keep the
      // header in place.
      assertEquals(DiaryTestData.time("2014.10.27-09:30"), diary.getActivity(0).getEnd());
      assertEquals(text, save(diary));
   }

   @Test
   public void emptyPathSegmentsAreSkipped() throws Exception
   {
      // A doubled separator and a leading separator give empty path segments, which are dropped
      // rather than turned into unnamed categories.
      final Diary diary = DiaryTestData.load("2014.10.29-08:00:00   Work:: Meeting\n2014.10.29-09:00:00   : Lunch\n");
      assertEquals("D: Work: Meeting", diary.getActivity(0).getCategory().getAbsoluteName());
      assertEquals("D: Lunch", diary.getActivity(1).getCategory().getAbsoluteName());
   }

   @Test
   public void byteStreamWithByteOrderMark() throws Exception
   {
      final String text = "-- \u00e4\u00f6\u00fc\n2014.10.29-08:00:00   \u00c4rger\n2014.10.29-09:00:00\n";
      final ByteArrayOutputStream utf16 = new ByteArrayOutputStream();
      // Java's UTF-16 encoder writes a byte order mark first, so the load below, given only the
      // stream and a root name, must find the encoding from the bytes.
      DiaryTextFile.save(DiaryTestData.load(text), utf16, "UTF-16");
      final Diary diary = DiaryTextFile.load(new ByteArrayInputStream(utf16.toByteArray()), "D");
      assertEquals("D: \u00c4rger", diary.getActivity(0).getCategory().getAbsoluteName());
      // After the trip through UTF-16 the umlauts must come back unchanged in the LF text form.
      assertEquals(text, save(diary));
   }

   @Test(expected = IOException.class)
   public void writeErrorIsReported() throws Exception
   {
      // Every write throws, so the test passes only if save lets the IOException out instead of
      // swallowing it.
      final OutputStream full = new OutputStream()
      {
         @Override
         public void write(int pByte) throws IOException
         {
            throw new IOException("disk full");
         }
      };
      DiaryTextFile.save(DiaryTestData.load("2014.10.29-08:00:00   Work\n2014.10.29-09:00:00\n"), full);
   }
}
