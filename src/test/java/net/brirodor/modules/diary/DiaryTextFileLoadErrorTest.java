/*
 * Feeds faulty diary texts to the loader and checks that each ParseException message starts with
 * "line N:" and a fault text. It covers starts out of order, bad end lines, invalid category
 * names, bad timestamps and unknown meta lines.
 */
package net.brirodor.modules.diary;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

/**
 * Each fault of a diary text is reported with the number of its line.
 */
public class DiaryTextFileLoadErrorTest
{
   /**
    * Starts activity A at 10:00; each case adds lines that conflict with it.
    */
   private static final String A_10 = "2014.10.27-10:00:00   A";

   /** Loads the lines and checks the start of the error message. */
   private static void assertError(String pExpected, String... pLines) throws Exception
   {
      try
      {
         // Lines are joined with "\n", and an empty string still counts as a line.
         DiaryTestData.load(String.join("\n", pLines));
         // The AssertionError from fail is not a ParseException, so the catch below does not hide
         // it.
         fail("no error: " + pExpected);
      }
      catch (ParseException e)
      {
         // Only the start is compared, and the full message is shown when the check fails.
         assertTrue(e.getMessage(), e.getMessage().startsWith(pExpected));
      }
   }

   @Test
   public void activitiesOutOfSequenceOrOverlapping() throws Exception
   {
      // A start before or at the same time as the previous start is rejected.
      assertError("line 2: diary entry out of sequence:", A_10, "2014.10.27-09:00:00   B");
      assertError("line 2: diary entry out of sequence:", A_10, "2014.10.27-10:00:00   B");
      assertError("line 4: diary entry out of sequence:", "-- x", A_10, "2014.10.27-12:00:00", "2014.10.27-11:00:00   B");
   }

   @Test
   public void badEndLines() throws Exception
   {
      // The end lies before the start at 10:00.
      assertError("line 2: activity end time", A_10, "2014.10.27-09:00:00");
      assertError("line 2: activity has zero duration", A_10, "2014.10.27-10:00:00");
      assertError("line 2: activity end entry without matching start", "", "2014.10.27-10:00:00");
      // A has already ended at 11:00, so the second end has no start to close.
      assertError("line 3: activity end entry without matching start", A_10, "2014.10.27-11:00:00", "2014.10.27-12:00:00");
   }

   @Test
   public void invalidCategoryNames() throws Exception
   {
      // A "#" in a category name is rejected, both in the activity and in its description.
      assertError("line 1: invalid category name:", "2014.10.27-10:00:00   #A: B");
      assertError("line 2: invalid description category:", A_10, "2014.10.27-11:00:00   A: #B");
   }

   @Test
   public void badTimestampsAndMetaLines() throws Exception
   {
      assertError("line 1: unrecognized meta information: FOO: x", "## FOO: x");
      assertError("line 1: illegal timestamp format:", "## FORMAT: yyyy.MM.dd-HH:mm");
      // The line is 10 characters long, while the timestamp needs at least 19.
      assertError("line 1: premature end of timestamp: expected at least 19 characters while only 10 are present",
            "2014.10.27");
      // Month 13 fails; only the line prefix is checked here.
      assertError("line 1:", "2014.13.27-10:00:00   A");
   }

   @Test
   public void formatOfVaryingWidthOverADay() throws Exception
   {
      // hours without a leading zero are one character wider from 10:00 on
      assertError("line 1: illegal timestamp format:", "## FORMAT: yyyy.MM.dd-H:mm:ss", "2014.10.27-12:00:00   A");
   }
}
