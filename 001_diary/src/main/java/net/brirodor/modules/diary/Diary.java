package net.brirodor.modules.diary;

import java.util.ArrayList;
import java.util.Iterator;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyIterator;
import net.brirodor.util.TimeInterval;
import net.brirodor.util.filter.Filter;

/**
 * Represents a time-descriptive diary, consisting of activities a user
 * carried out in the past or at the moment, and of comments. If an activity
 * is currently running, it is necessarily the last one; activities are
 * appended in chronological order and may not overlap.
 */
public final class Diary {

  /**
   * Created from the diary name, so the diary name must already pass Category.isValidName or the
   * constructor throws.
   */
  private Category rootCategory;
  /**
   * All entries in file order, activities and comments interleaved; save walks this list to
   * reproduce the text layout.
   */
  private ArrayList<Entry> entries;
  /**
   * Holds the same Activity objects as entries in chronological order, so each removal has to
   * update both lists.
   */
  private ArrayList<Activity> activities;
  /**
   * Null means the default format is in use; the loader sets it only when a FORMAT header line is
   * read.
   */
  private String activityTimeFormat;

  /***************************************************************************
   * constructor
   **************************************************************************/

  /**
   * Creates an empty {@link Diary} with a specified non-<code>null</code>,
   * non-empty name.
   * <p>
   * 
   * @param name a String specifying the name of the root category under which
   *          the {@link Activity} subcategories will be filed. The string is
   *          subject to the rules specified with {@link Category#setName}.
   * @throw IllegalArgumentException if the passed name is not a valid
   *        category name.
   **************************************************************************/
  public Diary(String name) {
    // Throws IllegalArgumentException on an invalid name before either list is allocated.
    rootCategory = new Category(name);
    entries = new ArrayList<Entry>();
    activities = new ArrayList<Activity>();
  }

  /***************************************************************************
   * properties
   **************************************************************************/

  /***************************************************************************
   * Returns the root category under which all diary categories are filed.
   * <p>
   * 
   * @return the root {@link Category} of all diary entry categories.
   **************************************************************************/
  public final Category getRootCategory() {
    // return the root category
    return rootCategory;
  }

  /***************************************************************************
   * Returns the number of entries held by this diary.
   * <p>
   * 
   * @return the number of {@link Activity} and {@link Comment} entries in
   *         this diary.
   **************************************************************************/
  public final int getEntryCount() {
    // get the current entry count of the internal array
    return entries.size();
  }

  /***************************************************************************
   * Returns a specified entry of the diary.
   * <p>
   * 
   * @param index the 0-based index of the entry in this diary.
   * @return the entry at that index (an {@link Activity} or a
   *         {@link Comment}).
   **************************************************************************/
  public final Entry getEntry(int index) {
    // return the entry at the given index
    return entries.get(index);
  }

  /***************************************************************************
   * Returns the number of {@link Activity} objects held by this diary.
   * <p>
   * 
   * @return the number {@link Activity} objects present in this diary (not
   *         including the {@link Comment} objects).
   **************************************************************************/
  public final int getActivityCount() {
    // return the size of the internal activity array
    return activities.size();
  }

  /***************************************************************************
   * Returns a specified {@link Activity} object of the diary.
   * <p>
   * 
   * @param index the 0-based index of the activity in this diary.
   * @return the {@link Activity} object at that index (a
   *         {@link Comment} is not counted as activity).
   **************************************************************************/
  public final Activity getActivity(int index) {
    // return the activity at the given index
    return activities.get(index);
  }

  /***************************************************************************
   * Returns a read-only iterator for all activities contained in this diary.
   * <p>
   * 
   * @return a {@link ReadOnlyIterator} object bypassing the need to create
   *         an array or list from the {@link Activity} collection.
   **************************************************************************/
  public final Iterator<Activity> getActivities() {
    // Wrapped so callers cannot call remove and bring activities out of step with entries.
    return new ReadOnlyIterator<Activity>(activities.iterator());
  }

  /***************************************************************************
   * Appends an {@link Activity} at the very end of this diary.
   * <p>
   * 
   * @param activity the {@link Activity} to be appended.
   * @see #appendActivity(Activity, boolean)
   **************************************************************************/
  public final void appendActivity(Activity activity) {
    // Appending at the very end means that any trailing comments end up before this activity.
    appendActivity(activity, false);
  }

  /***************************************************************************
   * Appends an {@link Activity} to this diary, throwing an exception if the
   * activity would not start after a running last activity (or, if that one
   * is not running, before its end). A running last activity is ended at the
   * start of the appended one.
   * <p>
   * 
   * @param activity the {@link Activity} to be appended at the end of the time-
   *          line.
   * @param beforeTrailingComments if this parameter is <code>true</code>, the activity
   *          is inserted before any {@link Comment} objects found at the end
   *          of the diary, otherwise it is appended at the very end.
   * @throws IllegalArgumentException if the activity is out of sequence.
   **************************************************************************/
  public final void appendActivity(Activity activity, boolean beforeTrailingComments) {
    // get the start time of the activity to insert
    long start = activity.getTimeInterval().getStart();
    // get the current activity count to inspect the current last element
    int activityCount = activities.size();
    // if existing activities are found
    if (activityCount > 0) {
      // get the last existing activity
      Activity existing = getActivity(activityCount - 1);
      // get the time interval of that activity
      TimeInterval existingInterval = existing.getTimeInterval();
      // if the last inserted activity is running
      if (existing.isRunning()) {
        // if the one being inserted does not start after the last one started
        // (an equal start would leave that one empty, i.e. running)
        if (existingInterval.getStart() >= start) {
          // this is illegal as activities have to be appended in order
          throw new IllegalArgumentException("cannot add activity which does not start " +
              "after last existing running activity started: " + existing + " (add: " +
              activity + ")");
        }
        // set the end date of the last activity to the start date of this
        // one
        existingInterval.setEnd(start);
      }
      // if the last activity is not running and the provided activity
      // starts before the existing one ends
      else if (existingInterval.getEnd() > start) {
        // this is illegal as activities may not overlap (except for
        // running ones)
        throw new IllegalArgumentException(
            "cannot add activity which starts before last existing activity" +
                " ended: " + existing + " (add: " + activity + ")");
      }
    }
    // if the activity should be inserted before trailing comments
    if (beforeTrailingComments) {
      // get the actual entry count
      int index = entries.size();
      // while Comment entries are found at the end
      while (index > 0 && entries.get(index - 1) instanceof Comment) {
        // the index is decremented to insert the activity before them
        --index;
      }
      // so insert the activity at the current index
      entries.add(index, activity);
    }
    // otherwise append the activity at the end of the diary
    else {
      // The activity is added to the entries list before activities, so if the add fails the order
      // checks above have already passed but nothing is registered.
      entries.add(activity);
    }
    // register the activity in the internal activity store
    activities.add(activity);
  }

  /***************************************************************************
   * Appends the passed comment at the end of the diary.
   * <p>
   * 
   * @param comment the {@link Comment} that should be added to the diary at
   *          the end.
   * @throws NullPointerException if the {@link Comment} is <code>null</code>.
   **************************************************************************/
  public final void appendComment(Comment comment) {
    // if the comment is invalid
    if (comment == null) {
      // this method cannot work
      throw new NullPointerException();
    }
    // just add it to the entry list at the end
    entries.add(comment);
  }

  /***************************************************************************
   * Calculates the number of {@link Activity} objects held by this diary that
   * match the given filter criteria.
   * <p>
   * 
   * @param filter the filter to apply to the diary activities.
   * @return the number of matching {@link Activity} objects held by this
   *         diary, or 0 if the filter is <code>null</code>.
   **************************************************************************/
  public final int countMatchingActivities(Filter<Activity> filter) {
    // allocate a counter for matching activities
    int matchingCount = 0;
    // if a non-null filter is in place
    if (filter != null) {
      // loop over all activities
      for (Activity activity : activities) {
        // and if the filter accepts the activity
        if (filter.accept(activity)) {
          // increment the matching count
          ++matchingCount;
        }
      }
    }
    // return the number of activities matching the filter
    return matchingCount;
  }

  /***************************************************************************
   * Removes all {@link Activity} objects held by this diary that match the
   * given filter criteria, both from the activities and from the entries.
   * <p>
   * 
   * @param filter the filter to apply to the diary activities.
   * @return the number of removed {@link Activity} objects, or 0 if the
   *         filter is <code>null</code>.
   **************************************************************************/
  public final int removeMatchingActivities(Filter<Activity> filter) {
    // allocate a counter for matching activities
    int matchingCount = 0;
    // if a non-null filter is in place
    if (filter != null) {
      // iterate over all activities
      Iterator<Activity> activities = this.activities.iterator();
      // Removal goes through the iterator so the activities list does not throw
      // ConcurrentModificationException; entries.remove uses equals, so it drops the first equal
      // entry.
      while (activities.hasNext()) {
        // get the current activity
        Activity activity = activities.next();
        // and if the filter accepts the activity
        if (filter.accept(activity)) {
          // then remove the activity from the array list
          activities.remove();
          // as well as its reference in the entry list
          entries.remove(activity);
          // and increment the matching count
          ++matchingCount;
        }
      }
    }
    // return the number of activities matching the filter
    return matchingCount;
  }

  /***************************************************************************
   * Returns the format for saving the {@link Activity} timestamps. If no
   * format has been defined yet, <code>null</code> is returned.
   * <p>
   * 
   * @return the format for parsing and displaying activity timestamps.
   * @see #setActivityTimeFormat(String)
   **************************************************************************/
  public final String getActivityTimeFormat() {
    // return the predefined time format
    return activityTimeFormat;
  }

  /***************************************************************************
   * Saves the format for storing the activity timestamp data.
   * <p>
   * 
   * @param activityTimeFormat the format for parsing and displaying activity
   *          timestamps. (Checking of validity takes place on an attempt to
   *          use this format.)
   * @see #getActivityTimeFormat()
   **************************************************************************/
  public final void setActivityTimeFormat(String activityTimeFormat) {
    // save the passed time format
    this.activityTimeFormat = activityTimeFormat;
  }

  /***************************************************************************
   * Class-specific implementation of {@link Object#equals(Object)}.
   * <p>
   * 
   * @return <code>true</code> if the objects' members are equal,
   *         <code>false</code> otherwise.
   **************************************************************************/
  @Override
  public final boolean equals(Object object) {
    // if the objects are identical
    if (object == this) {
      // then all their properties also have to match
      return true;
    }
    // if one of the objects is not set or they are of different classes
    if ((object == null) || (getClass() != object.getClass())) {
      // they cannot be equal
      return false;
    }
    // compare all members of both objects
    return isEqual(object);
  }

  /***************************************************************************
   * Method to compare data members of another object of the same class.
   **************************************************************************/
  protected boolean isEqual(Object object) {
    // the cast will work due to the class check in equals()
    Diary diary = (Diary) object;
    // if all fields of the two objects are equal
    return EqualTool.equals(rootCategory, diary.rootCategory) &&
        EqualTool.equals(entries, diary.entries) &&
        EqualTool.equals(activities, diary.activities) &&
        EqualTool.equals(activityTimeFormat, diary.activityTimeFormat);
  }

  /***************************************************************************
   * Implementation of {@link Object#hashCode} combining the hash of the class
   * with the hash of the data components of this object.
   * <p>
   * 
   * @see #computeHashCode()
   **************************************************************************/
  @Override
  public final int hashCode() {
    // calculate the hash code of the class combined with the hash code
    // of the class-specific components of this object
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  /***************************************************************************
   * Computes the object-specific part of the hash code of the underlying
   * object from all data components listed in {@link #isEqual(Object)}.
   **************************************************************************/
  protected int computeHashCode() {
    // compute the hash of the private members of this object
    return HashTool.combine(new int[] {
        // the hash code of the root category
        HashTool.compute(rootCategory),
        // we add the hash code of the list of entries
        HashTool.compute(entries),
        // the hash code of the list of activities
        HashTool.compute(activities),
        // and the hash code of the time format
        HashTool.compute(activityTimeFormat) });
  }

  /***************************************************************************
   * Returns the string representation of this diary, i.e. the name of its
   * root category.
   * <p>
   * 
   * @return a string containing the root category name.
   * @see #getRootCategory()
   **************************************************************************/
  @Override
  public String toString() {
    // return the root category name
    return rootCategory.getName();
  }

}
