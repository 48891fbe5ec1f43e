package net.brirodor.util.filter;

/**
 * Decides whether an item is accepted.
 */
public interface Filter<T>
{
   /**
    * Returns true if the given item passes this filter.
    */
   boolean accept(T pItem);
}
