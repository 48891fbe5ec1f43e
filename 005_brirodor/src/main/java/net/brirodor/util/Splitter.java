package net.brirodor.util;

/**
 * Watches a byte stream one byte at a time and tells when the stream must be split.
 */
public interface Splitter
{
   /**
    * Returns true when the bytes seen so far end a unit, so the stream has to be split here.
    */
   boolean isSplitNecessary();

   /**
    * Takes the next byte of the stream into account.
    */
   void updateState(byte pByte);
}
