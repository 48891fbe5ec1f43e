package net.brirodor.util;

/**
 * An item that is known by a name.
 */
public interface NamedItem
{
   /**
    * Returns the item's name.
    */
   String getName();
}
