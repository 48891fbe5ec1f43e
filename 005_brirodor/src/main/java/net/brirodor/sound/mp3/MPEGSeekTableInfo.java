package net.brirodor.sound.mp3;

/**
 * <p>
 * Represents a seek table that is contained in an MPEG audio frame and that divides the underlying
 * stream into a number of equal parts. The table provides points of reference that can be used to to
 * speed up seeing to operations in variable bit rate streams.
 * </p>
 */
public interface MPEGSeekTableInfo
{
  /**
   * Returns the number of entries in this seek table.
   * 
   * @return Returns the number of entries in this seek table.
   */
  public abstract int getEntryCount ();

  /**
   * Returns the entry of the specified index of this seek table.
   * 
   * @param index the table index
   * @return Returns the entry of the specified index.
   */
  public abstract int getEntry (int index);

  /**
   * Returns the sum of all the values in this seek table.
   * 
   * @return Returns the sum of all the values in this seek table.
   */
  public abstract int getEntrySum ();
}
