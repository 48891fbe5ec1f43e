package net.brirodor.net.http;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.brirodor.util.ExceptionTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StreamTool;

/**
 * Base class for HTTP request and response implementations.
 */
public abstract class HttpMessageImpl
      implements HttpMessage {

   // C L A S S   C O N S T A N T S

   static final byte[] CRLF  = NEWLINE.getBytes();
   static final byte[] SPACE = DELIMITER.getBytes();

   /** The buffer size used for reading content bytes */
   private static final int BUFFER_SIZE = 8192;


   // I N S T A N C E   V A R I A B L E S

   /** The logger to use */
   private final Logger log;

   /** The HTTP headers of this message */
   private HttpHeaderMapImpl headers;

   /** The content body bytes */
   private byte[] content;


   // C O N S T R U C T O R

   /**
    * Initializes this <code>HttpMessageImpl</code>.
    */
   protected HttpMessageImpl(Logger log) {
      this.log = log;
      this.headers = new HttpHeaderMapImpl();
      // Content is never null: an empty array means no body, and hasContent and the writers depend
      // on that.
      this.content = new byte[0];
      this.log.debug("created");
   }


   // H E A D E R   M E T H O D S

   /**
    * {@inheritDoc}
    */
   public final HttpHeaderMap getHeaders() {
      return this.headers;
   }
   
   
   protected final HttpHeaderMapImpl getWriteableHeaders() {
      return this.headers;
   }
   
   
   public final boolean setHeader(HttpHeaderImpl header) {
      return getWriteableHeaders().set(header);
   }


   // C O N T E N T   M E T H O D S

   /**
    * {@inheritDoc}
    */
   public final boolean hasContent() {
      return (this.content.length > 0);
   }


   /**
    * {@inheritDoc}
    */
   public final InputStream getContentBody() {
      // Every call returns a fresh stream over the same bytes, so the body can be read more than
      // once.
      return new ByteArrayInputStream(this.content);
   }
   
   
   protected final void setContentBody(InputStream body)
         throws IOException {
      final ByteArrayOutputStream os = new ByteArrayOutputStream();
      // The whole body is buffered in memory before it replaces the current content.
      StreamTool.copy(body, os, true);
      this.content = os.toByteArray();
   }
   
   
   public final byte[] getContentBodyBytes() {
      // Returns the internal array, not a copy; changing it changes the body without touching
      // Content-Length.
      return this.content;
   }
   
   
   public final void setContentBodyBytes(byte[] body) {
      // Null becomes an empty array to keep content non-null.
      if (body == null) {
         this.content = new byte[0];
      } else {
         this.content = body;
      }
   }
   
   
   protected final void clearContent() {
      setContentBodyBytes(null);
   }
   
   
   /**
    * Aligns headers with the buffered body before sending. Content-Type defaults to binary,
    * Content-Length is set to the real length, and Transfer-Encoding is dropped because the body
    * goes out whole. Returns true if any header changed. Example: a 5-byte body carrying
    * "Content-Length: 3" is corrected to 5.
    */
   protected final boolean validateContentHeaders() {
      boolean changed = false;
      if (this.content.length > 0) {
         if (this.headers.get(HEADER_CONTENT_TYPE) == null) {
            this.headers.set(new HttpHeaderImpl(HEADER_CONTENT_TYPE, CONTENT_TYPE_BINARY));
            changed = true;
         }
         final HttpHeaderImpl len = this.headers.getModifiable(HEADER_CONTENT_LENGTH);
         // A non-numeric existing Content-Length makes getIntValue throw NumberFormatException
         // here.
         if (   (len == null)
             || (len.getIntValue() != this.content.length))
         {
            if (len == null) {
               this.headers.set(new HttpHeaderImpl(HEADER_CONTENT_LENGTH, this.content.length));
            } else {
               len.setValue(this.content.length);
            }
            changed = true;
         }
      } else {
         // With no body, an existing length is forced to 0, but a missing one is not added.
         final HttpHeaderImpl len = this.headers.getModifiable(HEADER_CONTENT_LENGTH);
         if (   (len != null)
             && (len.getIntValue() != 0))
         {
            len.setValue(0);
            changed = true;
         }
      }
      
      if (this.headers.get(HEADER_TRANSFER_ENCODING) != null) {
         this.headers.remove(HEADER_TRANSFER_ENCODING);
         changed = true;
      }
      
      return changed;
   }


   // R E A D / W R I T E   M E T H O D S

   /**
    * Convenience method for creating an <code>IOException</code> with an
    * error message and logging it at WARN level.
    */
   protected IOException newIOException(String message) {
      return newIOException(message, null);
   }


   /**
    * Convenience method for creating an <code>IOException</code> with an
    * error message and a cause, and logging it at ERROR level.
    */
   protected IOException newIOException(String message, Exception cause) {
      // The cause's message is appended directly, so messages meant to carry a cause end in ": ",
      // e.g. "invalid chunk size: " followed by the parser's message.
      final IOException ioe = new IOException(
         message + (cause != null ? ExceptionTool.getMessageOf(cause) : "")
      );
      if (cause != null) {
         this.log.error(message, cause);
      } else {
         this.log.warn(message);
      }
      return ioe;
   }


   /**
    * Reads all of the HTTP header lines and sets them into the
    * headers map.
    *
    * @throws IOException when IO or protocol related problems occur
    */
   protected final void readHeaders(InputStream input)
         throws IOException {

      String line = null;
      HttpHeaderImpl prev = null;
      
      this.log.debug("reading headers");

      line = readOneLine(input);
      // Stops at the empty line that ends the header block; null means the stream ended first.
      while ((line != null) && (line.length() > 0)) {
         if (this.log.isInfoEnabled()) {
            this.log.info("RECV: " + line);
         }
         // A line starting with whitespace continues the previous header and is joined with a
         // single space, e.g. "a" and "  b" become "a b".
         if (Character.isWhitespace(line.charAt(0))) {
            if (prev == null) {
               throw newIOException("missing header name for header continuation: " + line);
            } else {
               final StringBuilder buf = new StringBuilder(prev.getValue());
               buf.append(" ");
               buf.append(line.trim());
               prev.setValue(buf.toString());
               if (this.log.isDebugEnabled()) {
                  this.log.debug("header continued: " + prev);
               }
            }
         } else {
            final int p = line.indexOf(":");
            // p < 1 also rejects a line that begins with a colon, i.e. an empty name.
            if (p < 1) {
               throw newIOException("missing colon after header name");
            }
            final String hdrName  = line.substring(0, p);
            final String hdrValue = line.substring(p + 1);
            // A repeated name is merged into one comma-separated value, e.g. "Accept: x" then
            // "Accept: y" gives "x, y"; empty repeats add nothing. prev points to the merged
            // header so continuation lines extend it.
            final HttpHeaderImpl hdr = this.headers.getModifiable(hdrName);
            if (hdr != null) {
               prev = hdr;
               final StringBuilder buf = new StringBuilder(hdr.getValue());
               final String value = hdrValue.trim();
               if (value.length() > 0) {
                  if (buf.length() > 0) {buf.append(", ");}
                  buf.append(value);
                  prev.setValue(buf.toString());
                  if (this.log.isDebugEnabled()) {
                     this.log.debug("header updated: " + prev);
                  }
               }
            } else {
               try {
                  prev = new HttpHeaderImpl(hdrName, hdrValue);
                  this.headers.set(prev);
                  if (this.log.isDebugEnabled()) {
                     this.log.debug("header added: " + prev);
                  }
               } catch (IllegalArgumentException exc) {
                  // A name made only of spaces fails in the header constructor and is reported as
                  // an IOException.
                  throw newIOException("invalid header name: ", exc);
               }
            }
         }
         line = readOneLine(input);
      }
      if (line == null) {
         throw newIOException("missing empty line after headers");
      }
      if (this.log.isInfoEnabled()) {
         this.log.info("RECV: " + line);
      }
   }


   /**
    * Writes all of the HTTP header lines from the headers map.
    *
    * @throws IOException when IO problems occur
    */
   protected final void writeHeaders(OutputStream output)
         throws IOException {
      String line;
      this.log.debug("writing headers");
      final int headerCount = this.headers.getCount();
      for (int i = 0; i < headerCount; i++) {
         final HttpHeader hdr = this.headers.get(i);
         // Each line is "Name: value" from toString, using the name's case as first stored.
         line = hdr.toString();
         output.write(line.getBytes());
         output.write(CRLF);
         if (this.log.isInfoEnabled()) {
            this.log.info("SEND: " + hdr);
         }
      }
      // The empty line ends the header block and must come before any body bytes.
      output.write(CRLF);
      this.log.info("SEND: ");
   }


   /**
    * Reads one line of input (until a CRLF is encountered).
    *
    * @return the bytes read as a string, excluding the CRLF,
    *         or <code>null</code> at end of stream
    * @throws IOException if invalid bytes occur
    */
   protected final String readOneLine(InputStream input)
         throws IOException {

      // Each byte becomes one char with no charset decoding, so bytes above 0x7f map to the same
      // code points.
      final StringBuilder buf = new StringBuilder();

      boolean cr = false;
      boolean nl = false;

      int b = input.read();
      while (b >= 0) {
         // Only a strict CRLF ends a line: CR CR, a bare LF, or any byte after CR other than LF
         // throws.
         if (b == 0x0d) {
            if (cr) {
               throw newIOException("found invalid CR");
            } else {
               cr = true;
            }
         } else if (b == 0x0a) {
            if (!cr) {
               throw newIOException("found LF without preceding CR");
            } else {
               nl = true;
            }
         } else if (cr || nl) {
            throw newIOException("found invalid character after CR or LF were encountered");
         } else {
            buf.append((char) b);
         }
         if (cr && nl) {
            return buf.toString();
         }
         b = input.read();
      }

      // If the stream ends before CRLF, null is returned and any partial line is discarded.
      return (cr && nl ? buf.toString() : null);
   }


   /**
    * Reads content body bytes from the input stream according to the
    * HTTP content-length or transfer-encoding header (if specified)
    * or until reaching the EOS of the input stream.
    *
    * @throws IOException when IO/protocol problems occur
    */
   protected final void readContentBody(InputStream input, boolean disconnected)
         throws IOException {

      final HttpHeader typeh = this.headers.get(HEADER_CONTENT_TYPE);
      final HttpHeader lenh  = this.headers.get(HEADER_CONTENT_LENGTH);
      final HttpHeader transh = this.headers.get(HEADER_TRANSFER_ENCODING);

      final String type   = (typeh == null ? null : typeh.getValue());
      final String trans  = (transh == null ? null : transh.getValue());
      
      int len = -1;
      if (lenh != null) {
         try {
            // A negative Content-Length leaves len below zero, so it is treated as if absent.
            len = lenh.getIntValue();
         } catch (NumberFormatException exc) {
            throw newIOException("invalid content length header value: " + lenh.getValue());
         }
      }

      final ByteArrayOutputStream buf = new ByteArrayOutputStream();
      
      // Precedence: disconnected input is read to end of stream, chunked beats Content-Length,
      // then Content-Length, then a Content-Type alone means read until close; otherwise there is
      // no body.
      if (disconnected) {
         // if we don't have a server connection, we have to read until EOS
         copyUntilEnd(input, buf);
      } else if ((trans != null) && trans.startsWith("chunked")) {
         // After the last chunk, readHeaders consumes any trailer lines and the final empty line,
         // merging trailers into this message's headers.
         copyChunked(input, buf);
         // for some reason, there are headers after a chunked content body
         readHeaders(input);
      } else if (len >= 0) {
         copyFixedLength(input, len, buf);
      } else if (type != null) {
         // there's a content type header, hence we'll assume
         // that the response is terminated by closing the connection
         copyUntilEnd(input, buf);
      } else {
         this.log.debug("no content body expected");
      }
      
      // Replaces any earlier content, including the empty body when none was expected.
      this.content = buf.toByteArray();
      if (this.log.isDebugEnabled()) {
         this.log.debug("received content bytes: " + this.content.length);
      }
   }


   private void copyFixedLength(InputStream input, int length, OutputStream output)
         throws IOException {
      if (length > 0) {
         if (this.log.isDebugEnabled()) {
            this.log.debug("reading content bytes: " + length);
         }
         final byte[] bytes = new byte[BUFFER_SIZE];
         int remaining = length;
         while (remaining > 0) {
            // Never requests more than remaining, so bytes of a following message stay unread.
            // E.g. 20000 bytes are read as 8192, 8192 and 3616, or in smaller pieces if read
            // returns fewer.
            final int read = input.read(bytes, 0, (remaining > BUFFER_SIZE ? BUFFER_SIZE : remaining));
            if (read >= 0) {
               output.write(bytes, 0, read);
               remaining -= read;
            } else {
               throw newIOException("premature end of content: expected " + remaining + " more bytes");
            }
         }
      }
   }
   
   
   private void copyChunked(InputStream input, OutputStream output)
         throws IOException {

      this.log.debug("reading chunked content");
      
      // The zero-size chunk ends the loop; its size line has already been consumed, and trailers
      // are left for the caller.
      int chunkSize = readChunkSize(input);
      while (chunkSize > 0) {
         // The line read right after the chunk data must be exactly CRLF; any other byte there
         // makes readOneLine throw.
         copyFixedLength(input, chunkSize, output);
         // skip the CRLF that terminates the chunk data
         readOneLine(input);
         chunkSize = readChunkSize(input);
      }
      
   }
   
   
   private int readChunkSize(InputStream input)
         throws IOException {
      
      this.log.debug("reading chunk size");
      
      final int size;
      final String line = readOneLine(input);
      if (line != null) {
         // Chunk extensions after ';' are ignored, and the size is hex, e.g. "1a;x=y" gives 26.
         final int p = line.indexOf(0x3b);   // ";"
         final String cs = (p < 0 ? line : line.substring(0, p));
         try {
            size = Integer.parseInt(cs, 16);
            if (this.log.isDebugEnabled()) {
               this.log.debug("chunk size is: " + size + " (hex: " + cs + ")");
            }
         } catch (NumberFormatException exc) {
            throw newIOException("invalid chunk size: ", exc);
         }
      } else {
         throw newIOException("missing chunk size");
      }
      
      return size;
   }
   
   
   private void skipToLineEnd(InputStream input)
         throws IOException {
      int b = -1;
      do {
         b = input.read();
         if (b < 0) {
            throw newIOException("missing end of line");
         }
      } while (b != 0x0a);   // LF
   }


   /**
    * Copies bytes from the provided input stream to the provided output stream
    * until reaching the EOS of the input stream.
    *
    * @param input the input stream to read from
    * @param output the output stream to place the copied bytes into
    * @throws IOException if reading from the input stream failed
    */
   private void copyUntilEnd(InputStream input, OutputStream output)
         throws IOException {
      // On a live connection this returns only when the peer closes the stream or the read timeout
      // fires.
      StreamTool.unbufferedCopy(input, output, false, false);
   }

   
   /**
    * Writes this <code>HttpMessageImpl</code>'s content
    * to the provided stream.
    */
   protected final void writeContentBody(OutputStream output)
         throws IOException {
      if (this.content.length > 0) {
         // Wraps only if the stream is not already buffered. The wrapper is flushed but not
         // closed, so the underlying stream stays open.
         final BufferedOutputStream boos = (output instanceof BufferedOutputStream
            ? (BufferedOutputStream) output
            : new BufferedOutputStream(output)
         );
         boos.write(this.content);
         boos.flush();
         if (this.log.isDebugEnabled()) {
            this.log.debug("sent content bytes: " + this.content.length);
         }
      }
   }
}
