package net.brirodor.net.http;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Implements <code>HttpHeader<code>.
 */
public final class HttpHeaderImpl
      implements HttpHeader {

   // I N S T A N C E   V A R I A B L E S

   /** The header name */
   private String name;

   /** The value */
   private String value;


   // C O N S T R U C T O R S

   /**
    * Assigns <code>name</code> to the <code>name</code> property,
    * and <code>""<code> to the <code>value<code> property,
    * @param name the header name
    */
   public HttpHeaderImpl(String name) {
      this(name, "");
   }


   /**
    * Assigns <code>name</code> to the <code>name</code> property,
    * and <code>value<code> to the <code>value<code> property.
    * @param name the header name
    * @param value the header value
    */
   public HttpHeaderImpl(String name, String value) {
      // Name and value are both trimmed; null for either throws NullPointerException from trim.
      this.name  = name.trim();
      this.value = value.trim();
      // An empty value is allowed, but a name that is empty after trimming is not.
      if (this.name.length() == 0) {
         throw new IllegalArgumentException("empty header name");
      }
   }
   
   
   public HttpHeaderImpl(String name, int value) {
      // The int is stored as decimal text, e.g. 42 becomes "42".
      this(name, "" + value);
   }
   
   

   // I N S T A N C E   M E T H O D S

   /**
    * Returns the header's name.
    */
   public final String getName() {
      return this.name;
   }


   /**
    * Returns the header's value.
    */
   public final String getValue() {
      return this.value;
   }
   
   
   public final int getIntValue() {
      // Parses the trimmed text each time; an empty or non-numeric value, such as the "" from the
      // one-argument constructor, throws NumberFormatException.
      return Integer.parseInt(this.value);
   }


   /**
    * Package-private setters: only this package mutates headers. Changing the value changes
    * hashCode, so a header must not change while held as a key in a hash collection.
    */
   final void setValue(String value) {
      this.value = value.trim();
   }
   
   
   final void setValue(int value) {
      this.value = "" + value;
   }


   public final boolean equals(Object obj) {
      if (obj == this) {
         return true;
      } else if ((obj == null) || (getClass() != obj.getClass())) {
         return false;
      } else {
         return isEqual(obj);
      }
   }


   /**
    * Performs an equality check for instances of same class.
    */
   protected boolean isEqual(Object obj) {
      final HttpHeaderImpl that = (HttpHeaderImpl) obj;
      // Names are compared case-sensitively here, even though the header map looks them up
      // case-insensitively.
      return    EqualTool.equals(this.name, that.name)
             && EqualTool.equals(this.value, that.value);
   }


   /**
    * Computes an integer hash code.
    */
   public final int hashCode() {
      return HashTool.combine(getClass().hashCode(), computeHashCode());
   }


   /**
    * Computes a hash code value. The default implementation uses the
    * name and value fields. Whenever {@link #isEqual(Object) isEqual(Object)}
    * is overridden, this method should be overridden as well.
    */
   protected int computeHashCode() {
      return HashTool.combine(
         HashTool.compute(this.name),
         HashTool.compute(this.value)
      );
   }


   /**
    * Returns the name and value as a textual output.
    */
   public String toString() {
      return this.name + ": " + this.value;
   }
}
