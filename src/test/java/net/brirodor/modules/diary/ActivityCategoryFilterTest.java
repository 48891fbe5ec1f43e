/*
 * Tests the two category filters on the sample diary: ActivityCategoryFilter matches a category
 * and every category below it, and ActivityCategoryMatchFilter matches a pattern against the full
 * category name, starting from a given level.
 */
package net.brirodor.modules.diary;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The category filter (a category and those below it) and the name match filter (absolute name from a level).
 */
public class ActivityCategoryFilterTest
{
   @Test
   public void categoryAndItsDescendants() throws Exception
   {
      final Diary diary = DiaryTestData.load(DiaryTestData.SAMPLE);
      final Category work = diary.getRootCategory().getChild("Work");
      // Coding, Review and Other all sit below Work, which gives three activities.
      assertEquals(3, diary.countMatchingActivities(new ActivityCategoryFilter(work)));
      // A new category with the same name is not the diary's category, so matching is not by name
      // alone.
      assertEquals(0, diary.countMatchingActivities(new ActivityCategoryFilter(new Category("Work"))));

      // Removes only the Lunch activity, which leaves three activities and three entries.
      assertEquals(1, diary.removeMatchingActivities(new ActivityCategoryFilter(diary.getRootCategory().getChild("Lunch"))));
      assertEquals(3, diary.getActivityCount());
      assertEquals(3, diary.getEntryCount());
   }

   @Test
   public void nameMatchFromLevel() throws Exception
   {
      final Diary diary = DiaryTestData.load(DiaryTestData.SAMPLE);
      // Level 1 starts below the root "D", so "^Work" matches; from level 0 the name begins with
      // the root, and the anchored pattern fails.
      assertEquals(3, diary.countMatchingActivities(new ActivityCategoryMatchFilter("^Work", 1)));
      assertEquals(0, diary.countMatchingActivities(new ActivityCategoryMatchFilter("^Work", 0)));
   }
}
