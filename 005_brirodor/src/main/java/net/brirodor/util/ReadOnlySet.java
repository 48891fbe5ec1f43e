package net.brirodor.util;

/**
 * A set that can only be read: iteration and membership test.
 */
public interface ReadOnlySet<T> extends Iterable<T>
{
   /**
    * Returns whether the set holds an item equal to pItem.
    */
   boolean contains(Object pItem);
}
