package net.brirodor.net.http;

import net.brirodor.util.Logger;
import net.brirodor.util.Splitter;

/**
 * Byte-at-a-time state machine that finds where each HTTP message in a stream ends;
 * isSplitNecessary turns true on a message's last byte.
 */
public class HttpMessageSplitter implements Splitter {
	
	private static final Logger LOG = Logger.getLogger(HttpMessageSplitter.class);
	
	private String lastHeaderLine;
	private StringBuilder headerBuffer = new StringBuilder();
	private StringBuilder chunkBuffer;
	private String method = null;
	private int bodyBytesRead,  chunkBytesRead;
	private boolean inHeader = true;
	private boolean hasBody = false;
	private int bodySize = -1;
	private int chunkSize;
	private boolean splitNecessary = false;
	
	public HttpMessageSplitter() {
		chunkBuffer = null;
		chunkSize = -1;
		chunkBytesRead = 0;
	}
	
	public boolean isInHeader() {
		return inHeader;
	}
	
	public String getLastHeaderLine() {
		return lastHeaderLine;
	}
	
	public boolean hasBody() {
		return hasBody;
	}
	
	public int getBodySize() {
		return bodySize;
	}

	@Override
	public void updateState(byte b) {
		// Non-null only during the call that completed a header line.
		lastHeaderLine = null;
		if (inHeader) {
			// still in header
			headerBuffer.append( (char) b);
			final int len = headerBuffer.length();
			if (len >= 2 && headerBuffer.charAt(len - 2) == '\r' && headerBuffer.charAt(len - 1) == '\n') {
				// found CRLF
				final String line = headerBuffer.substring(0, len - 2);
				lastHeaderLine = line;
				headerBuffer = new StringBuilder();
				// Taken from the first line of each message up to its first space; for a response
				// this is the version text, not a method.
				if (method == null) {
					final int sp = line.indexOf(" ");
					if (sp > 0) {
						method = line.substring(0, sp);
					} else {
						LOG.warn("no space found: <" + line + ">");
					}
				}
				if (line.length() == 0) {
					// empty line ends header
					inHeader = false;
				}
				// determine whether we have a message body
				if (line.regionMatches(true, 0, "Content-Length: ", 0, 16)) {
					// Content-Length is ignored only when this message's own first line starts
					// with HEAD.
					if (!"HEAD".equals(method)) {
						// Matching needs exactly one space after the colon, but the header name
						// may be in any case.
						bodySize = Integer.parseInt(line.substring(16));
						hasBody = bodySize > 0;
					}
				} else if (line.regionMatches(true, 0, "Transfer-Encoding: ", 0, 19)) {
					// Only the exact value "chunked" counts; anything else is logged, and hasBody
					// stays unchanged.
					if ("chunked".equals(line.substring(19))) {
						hasBody = true;
						bodySize = -1;
					} else {
						LOG.warn("unsupported " + line);
					}
				}
				// With no body, the split falls on the final LF of the empty header line.
				if (!inHeader && !hasBody) {
					// split after header if no body present
					splitNecessary = true;
				}
			}
		} else {
			// still in body
			if (hasBody && !splitNecessary) {
				bodyBytesRead++;
				if (bodySize > 0) {
					// still in body with known size
					if (bodyBytesRead == bodySize) {
						// last byte of body
						splitNecessary = true;
					}
				} else {
					// still in body with unknown size (chunked transfer encoding)
					if (chunkSize < 0) {
						// waiting for chunk size
						if (chunkBuffer == null) {
							chunkBuffer = new StringBuilder();
						}
						chunkBuffer.append( (char) b);
						final int len = chunkBuffer.length();
						if (len >= 2) {
							if (chunkBuffer.charAt(len - 2) == '\r' && chunkBuffer.charAt(len - 1) == '\n') {
								// CR LF occurred
								int semicolon = chunkBuffer.indexOf(";");
								int len2 = len - 2;
								if (semicolon > 0) {
									LOG.warn("chunk extensions not supported: " + chunkBuffer);
									len2 = semicolon;
								}
								// Size line is hex, e.g. "1f\r\n" gives 31; text from the
								// semicolon on is dropped.
								chunkSize = Integer.parseInt(chunkBuffer.substring(0, len2).trim(), 16);
								chunkBuffer  = new StringBuilder();
								chunkBytesRead = 0;
							}
						}
					} else if (chunkSize == 0) {	
						// waiting for end 
						chunkBuffer.append((char) b);
						final int len = chunkBuffer.length();
						// After the zero chunk, each trailer line is discarded; a bare CRLF
						// (length 2) ends the message.
						if (len >= 2 && chunkBuffer.charAt(len-1) == '\n' && chunkBuffer.charAt(len-2) == '\r') {
							// footer end
							if (len > 2) {
								// skip footer
								chunkBuffer  = new StringBuilder();
								chunkBytesRead = 0;
							} else {
								// end of chunked transfer encoding
								splitNecessary = true;
							}
						}
					} else {
						// waiting for chunk_size bytes
						chunkBytesRead++;
						// Counts chunk data plus its trailing CRLF: size 31 means 33 bytes before
						// the next size line.
						if (chunkBytesRead == chunkSize + 2) {
							// all chunk bytes (including CR LF) collected
							chunkBuffer = new StringBuilder();
							chunkSize = -1;
						}
					}
				}
			} else {
				// start of the next message: reset the state
				chunkBuffer = null;
				chunkSize = -1;
				chunkBytesRead = 0;
				// The first byte after a split already belongs to the next header, so it is kept
				// while all body state is reset.
				headerBuffer.append( (char) b);
				method = null;
				splitNecessary = false;
				hasBody = false;
				bodySize = -1;
				bodyBytesRead = 0;
				inHeader = true;
			}
		}
	}
	
	@Override
	public boolean isSplitNecessary() {
		return splitNecessary;
	}
}
