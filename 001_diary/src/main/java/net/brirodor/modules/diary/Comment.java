package net.brirodor.modules.diary;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Encapsulates a string comment entry.
 */
public final class Comment extends Entry {

  /**
   * Never null after construction, since the constructor and setDescription both call trim on the
   * argument and would throw on null.
   */
  private String description;

  /***************************************************************************
   * constructor
   **************************************************************************/

  /**
   * Initializes a comment.
   * <p>
   * 
   * @param description a string holding the text of the comment; it is
   *          trimmed of leading and trailing whitespace.
   **************************************************************************/
  public Comment(String description) {
    // A null description throws NullPointerException from trim; DiaryTextFile relies on trimming
    // so that comment lines compare and print without stray whitespace.
    this.description = description.trim();
  }

  /***************************************************************************
   * properties
   **************************************************************************/

  /***************************************************************************
   * Returns the comment string.
   * <p>
   * 
   * @return the description String provided to the constructor or to
   *         {@link #setDescription(String)}, trimmed of leading and trailing
   *         whitespace.
   * @see #setDescription(String)
   **************************************************************************/
  public final String getDescription() {
    // May be empty, since a blank input line is kept as an empty comment to preserve it in the
    // file layout.
    return description;
  }

  /***************************************************************************
   * Sets a new comment string, trimmed of leading or trailing whitespace.
   * <p>
   * 
   * @param description the new descriptive string.
   * @see #getDescription()
   **************************************************************************/
  public final void setDescription(String description) {
    // Same trimming as the constructor, so equals and hashCode see identical text whichever way it
    // was set.
    this.description = description.trim();
  }

  /***************************************************************************
   * Method to compare data members of another object of the same class.
   * <p>
   * 
   * @see Entry#isEqual(java.lang.Object)
   **************************************************************************/
  @Override
  protected boolean isEqual(Object object) {
    // the cast will work due to the class check in equals()
    Comment comment = (Comment) object;
    // if the fields match
    return
    // both the superclass and
    super.isEqual(object) &&
        // this class' description fields are equal
        EqualTool.equals(description, comment.description);
  }

  /***************************************************************************
   * Computes the object-specific part of the hash code of this entry from the
   * superclass part and the description of this comment.
   **************************************************************************/
  @Override
  protected int computeHashCode() {
    // return the combination of the hashcode of the superclass...
    return HashTool.combine(super.computeHashCode(),
        // with the hashcode of the private members of this class
        HashTool.compute(description));
  }

  /***************************************************************************
   * Returns the string representation of this comment, i.e. its description
   * without quotes or decoration.
   * <p>
   * 
   * @return a string containing the comment description.
   **************************************************************************/
  @Override
  public String toString() {
    // return the description string
    return description;
  }
}
