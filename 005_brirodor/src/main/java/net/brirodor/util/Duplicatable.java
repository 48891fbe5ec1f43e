package net.brirodor.util;

/**
 * An object that can make an independent deep copy of itself.
 */
public interface Duplicatable<T>
{
   /**
    * Returns a deep copy that is equal to this object but shares no changeable state with it.
    */
   T duplicate();
}
