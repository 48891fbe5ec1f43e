package net.brirodor.asn.value;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.brirodor.asn.AsnTag;
import net.brirodor.asn.AsnValue;

/**
 * A constructed value holding an ordered list of child values.
 */
public abstract class AsnContainerValueBase extends AsnValue implements Iterable<AsnValue>
{
   /**
    * Children keep insertion order. A null or a repeated child is stored as given.
    */
   private final List<AsnValue> mChildren = new ArrayList<>();

   private final AsnTag mTag;

   /**
    * Creates an empty container with the given tag.
    */
   protected AsnContainerValueBase(AsnTag pTag)
   {
      mTag = pTag;
   }

   @Override
   public AsnTag getTag()
   {
      return mTag;
   }

   /**
    * Appends a child value.
    */
   public void add(AsnValue pValue)
   {
      mChildren.add(pValue);
   }

   /**
    * Returns the number of children.
    */
   public int size()
   {
      return mChildren.size();
   }

   /**
    * Returns the number of children (same as size()).
    */
   public int getSize()
   {
      return mChildren.size();
   }

   /**
    * Returns the child at pIndex.
    */
   public AsnValue get(int pIndex)
   {
      return mChildren.get(pIndex);
   }

   @Override
   public Iterator<AsnValue> iterator()
   {
      // This is the list's own iterator, so its remove() deletes children. Calling add() while
      // iterating makes the iterator fail with ConcurrentModificationException.
      return mChildren.iterator();
   }

   /**
    * Returns the kind of container and its children, e.g. "SEQUENCE {INTEGER 1, NULL}".
    */
   @Override
   public String toString()
   {
      final StringBuilder sb = new StringBuilder(getTypeName()).append(" {");
      for (int i = 0; i < mChildren.size(); i++)
      {
         // The separator goes only before the second and later children, so an empty container
         // prints e.g. "SEQUENCE {}".
         sb.append((i > 0) ? ", " : "").append(mChildren.get(i));
      }
      return sb.append('}').toString();
   }

   /**
    * Name of the container kind used by toString().
    */
   protected abstract String getTypeName();
}
