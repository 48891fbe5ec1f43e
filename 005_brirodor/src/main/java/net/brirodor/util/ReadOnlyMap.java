package net.brirodor.util;

/**
 * A map that can only be read.
 */
public interface ReadOnlyMap<K, V>
{
   /**
    * Returns the value mapped to pKey, or null.
    */
   V get(Object pKey);
}
