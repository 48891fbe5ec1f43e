package net.brirodor.net.http;

import net.brirodor.util.OrderedHashMap;

/**
 * An HTTP header map preserving insertion order.
 */
public final class HttpHeaderMapImpl
      implements HttpHeaderMap {

   // I N S T A N C E   V A R I A B L E S

   /** A map of HTTP headers, keyed by lower case name */
   private OrderedHashMap<String,HttpHeader> headers;


   /**
    * Creates an empty <code>HttpHeaderMapImpl</code>.
    */
   public HttpHeaderMapImpl() {
      // Keys are lower-cased names; the stored header keeps the case it was given, and that case
      // is what gets written out.
      this.headers = new OrderedHashMap();
   }
   

   // M E T H O D S

   /**
    * {@inheritDoc}
    */
   public int getCount() {
      return this.headers.size();
   }


   /**
    * {@inheritDoc}
    */
   public HttpHeader get(int index) {
      // Index follows insertion order; set updates an existing header in place, so its position
      // never changes.
      return this.headers.get(index);
   }


   /**
    * {@inheritDoc}
    */
   public HttpHeader get(String headerName) {
      return this.headers.get(headerName.toLowerCase());
   }

   
   public HttpHeaderImpl getModifiable(String headerName) {
      // The cast holds because set, the only way in, accepts HttpHeaderImpl alone.
      return (HttpHeaderImpl) this.headers.get(headerName.toLowerCase());
   }
   
   
   /**
    * Returns true only if a header was added or its value changed. An existing entry keeps its
    * object and name spelling; only the value is copied over. A new header is stored as the passed
    * object itself.
    */
   public boolean set(HttpHeaderImpl header) {
      boolean changed = false;
      final HttpHeaderImpl h = getModifiable(header.getName());
      if (h != null) {
         if (!h.getValue().equals(header.getValue())) {
            h.setValue(header.getValue());
            changed = true;
         }
      } else {
         this.headers.put(header.getName().toLowerCase(), header);
         changed = true;
      }
      return changed;
   }
   
   
   public void remove(String headerName) {
      if (this.headers.containsKey(headerName.toLowerCase())) {
         this.headers.remove(headerName.toLowerCase());
      }
   }
   
   
   public void clear() {
      this.headers.clear();
   }
}
