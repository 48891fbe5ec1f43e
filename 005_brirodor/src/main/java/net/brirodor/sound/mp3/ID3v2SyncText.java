package net.brirodor.sound.mp3;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * Entry in a list of text accompanied by a timestamp.
 */
public final class ID3v2SyncText implements Duplicatable<ID3v2SyncText>
{
   /** The timestamp value. */
   private final ID3v2Timestamp time;

   /** The text. */
   private final ID3v2Text text;

   /**
    * Constructor initializing everything.
    * @param pTime
    *    the timestamp.
    * @param pText
    *    the text.
    */
   public ID3v2SyncText(final ID3v2Timestamp pTime, final ID3v2Text pText)
   {
      // Both parts are required, so every entry built through this constructor has a timestamp and
      // a text.
      time = ArgumentTool.nonNullArgument(pTime, "pTime");
      text = ArgumentTool.nonNullArgument(pText, "pText");
   }

   /**
    * Copy constructor from an entry of the same type.
    * @param other
    *    the entry to get values from.
    */
   public ID3v2SyncText(final ID3v2SyncText other)
   {
      // The copy shares the timestamp and text objects with the original instead of copying them.
      time = other.time;
      text = other.text;
   }

   @Override
   public ID3v2SyncText duplicate()
   {
      // The copy is passed through a check that it really is a duplicate of this entry.
      return DuplicateTool.checkDuplicated(this, new ID3v2SyncText(this));
   }

   /**
    * Returns the timestamp.
    */
   public final ID3v2Timestamp getTime()
   {
      return time;
   }

   /**
    * Returns the text.
    */
   public final ID3v2Text getText()
   {
      return text;
   }

   /**
    * Checks if two sync entries have the same contents, including whether they are both {@code null}.
    * @param first
    *    the first entry to compare.
    * @param second
    *    the second entry to compare.
    * @return {@code true} if both entries are the same, i.e. either both {@code null} or both not {@code null} and
    *         with the same contents.
    */
   public static boolean haveSameContent(final ID3v2SyncText first, final ID3v2SyncText second)
   {
      // The same reference, including both null, counts as the same content.
      if (first == second)
         return true;
      if ((first == null) || (second == null))
         return false;
      // Unlike equals, the text is compared by content only, so two entries can have the same
      // content without being equal.
      return first.time.equals(second.time) && ID3v2Text.haveSameContent(first.text, second.text);
   }

   @Override
   public final boolean equals(final Object o)
   {
      if (o == this)
         return true;
      if ((o == null) || (getClass() != o.getClass()))
         return false;
      return isEqual(o);
   }

   /**
    * Checks whether this object and the given one are equal.
    * @param o
    *    the object to compare to: cannot be {@code null}.
    * @return {@code true} if both objects are equal.
    */
   protected boolean isEqual(final Object o)
   {
      final ID3v2SyncText other = (ID3v2SyncText) o;
      return time.equals(other.time) && text.equals(other.text);
   }

   @Override
   public final int hashCode()
   {
      // Mixing in the class hash matches equals, which requires the exact same class.
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }

   /**
    * Returns the hash code for this object, as being the combined hash values of the fields involved in equality.
    * @return the hash.
    */
   protected int computeHashCode()
   {
      return HashTool.combine(time.hashCode(), text.hashCode());
   }

   @Override
   public String toString()
   {
      return "[" + time + "] " + text;
   }
}
