package net.brirodor.util;

/**
 * Something that holds resources until it is closed.
 */
public interface Closable
{
   /**
    * Releases the resources; errors are handled inside, nothing is thrown.
    */
   void close();
}
