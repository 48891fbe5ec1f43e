package net.brirodor.net.http;

/**
 * Represents an HTTP header map.
 */
public interface HttpHeaderMap {

   /**
    * Returns the number of headers that are present.
    */
   int getCount();


   /**
    * Returns the header identified by <code>index</code>,
    * which must be in the range [0...{@link #getCount()}-1].
    *
    * @throws IndexOutOfBoundsException if <code>index</code>
    *    is out of range
    */
   HttpHeader get(int index);


   /**
    * Returns the header identified by <code>headerName</code>;
    * header names are treated case-sensitive.
    */
   HttpHeader get(String headerName);
}
