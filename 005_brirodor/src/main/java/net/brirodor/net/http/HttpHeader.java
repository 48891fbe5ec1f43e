package net.brirodor.net.http;

/**
 * Represents an HTTP header.
 */
public interface HttpHeader {

   /**
    * Returns the header's name.
    */
   String getName();


   /**
    * Returns the header's value.
    */
   String getValue();


   /**
    * Returns the header's value as an int.
    * @throws NumberFormatException if the value cannot be converted
    */
   int getIntValue();
}
