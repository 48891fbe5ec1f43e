package net.brirodor.util;

/**
 * An object whose content can be overwritten with a copy of another object's content.
 */
public interface Assignable<T>
{
   /**
    * Replaces the content of this object with a deep copy of the content of pSource.
    */
   void assign(T pSource);
}
