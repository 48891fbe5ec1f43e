package net.brirodor.modules.diary;

import net.brirodor.util.HashTool;

/**
 * Base of the entries of a {@link Diary} in file order: activities and comments.
 */
public abstract class Entry {

  /***************************************************************************
   * Class-specific implementation of {@link Object#equals(Object)}: objects
   * of the same class are compared by {@link #isEqual(Object)}.
   **************************************************************************/
  @Override
  public final boolean equals(Object object) {
    // identical objects are equal, objects of different classes are not
    if (object == this) {
      return true;
    }
    // Comparing classes rather than using instanceof keeps equals symmetric between subclasses,
    // and lets isEqual cast its argument to its own class without a check.
    if ((object == null) || (getClass() != object.getClass())) {
      return false;
    }
    return isEqual(object);
  }

  /***************************************************************************
   * Method to compare data members of another object of the same class;
   * the base part has none.
   **************************************************************************/
  protected boolean isEqual(Object object) {
    // Returning true lets an override combine its own comparisons with the base result; equals has
    // already checked the class.
    return true;
  }

  /***************************************************************************
   * Combines the hash of the class with {@link #computeHashCode()}.
   **************************************************************************/
  @Override
  public final int hashCode() {
    // The class hash is mixed in so that entries of different classes with equal data tend to get
    // different hashes.
    return HashTool.combine(getClass().hashCode(), computeHashCode());
  }

  /***************************************************************************
   * Computes the hash code of the data members; the base part has none.
   **************************************************************************/
  protected int computeHashCode() {
    return 0;
  }
}
