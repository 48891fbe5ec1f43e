package net.brirodor.net.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.brirodor.util.Logger;

/**
 * Decodes chunked transfer-encoding content.
 */
public final class HttpChunkDecoder extends FilterOutputStream {
	private static final Logger log = Logger.getLogger (HttpChunkDecoder.class);
	
	private StringBuilder lineBuffer;
	/**
	 * -2 means reading a size line; a positive value counts the data bytes left; 0 and -1 skip the
	 * CRLF after the data.
	 */
	private int chunkRemaining = -2;
	private int totalSize = 0;
	private boolean closeOnClose;
	
	public HttpChunkDecoder (OutputStream out) {
		this (out, true);
	}
	
	/**
	 * Constructor.
	 * @param out is the stream to write the decoded content to.
	 * @param closeOnClose true to close the underlying stream when this stream gets closed.
	 */
	public HttpChunkDecoder (OutputStream out, boolean closeOnClose) {
		super (out);		
		this.closeOnClose = closeOnClose;
		
		log.debug ("decoding chunked transfer-encoding");
	}
	
	@Override
	public void write (int b) throws IOException {
		// Example "3\r\nabc\r\n": the size line sets 3, "abc" counts down to 0, then '\r' goes to
		// -1 and '\n' to -2.
		if (chunkRemaining == -2) {
			// parse chunk heading, check if full line
			if (lineBuffer == null) {
				lineBuffer = new StringBuilder();
			}
			
			// add the current byte
			lineBuffer.append ((char)b);
			int i = lineBuffer.length ();
			
			// a full line ends with the crlf sequence
			if (i >= 2 && lineBuffer.charAt (i-2) == '\r' && lineBuffer.charAt (i-1) == '\n') {				
				if (log.isDebugEnabled()) {
					log.debug ("parsing chunk size line: " + lineBuffer.substring (0, i-2));
				}
				
				// remove the crlf and everything following (could be chunk extensions)
				String strLine;
				// A ';' at index 0 is not treated as an extension and makes the line fail to
				// parse.
				int j = lineBuffer.indexOf (";");
				
				if (j > 0) {
					log.warn ("chunk extensions not supported: " + lineBuffer);
					strLine = lineBuffer.substring (0, j);
				} else {
					strLine = lineBuffer.substring (0, i-2);
				}
			
				// remove whitespaces
				strLine = strLine.trim ();
				
				// parse the hexadecimal chunk size
				try {
					chunkRemaining =  Integer.parseInt (strLine, 16);

					if (log.isDebugEnabled()) {
						log.debug ("found chunk with size: " + 
								chunkRemaining + " (hex: " + 
								Integer.toHexString (chunkRemaining) + ")");
					}
				} catch (NumberFormatException e) {
					// don't throw, because this would end up in the http reader
					log.error ("invalid number for chunk size: " + strLine, e);
				}
				
				// clear the buffer
				lineBuffer = null;
			}
		} else {
			// add the current byte to the last chunk
			if (chunkRemaining > 0) {
				out.write (b);
				totalSize++;
			}
				
			// count down: the crlf after the chunk data is skipped at the counts
			// 0 and -1, then the next size line is parsed at -2
			chunkRemaining--;
		}
	}
	
	@Override
	public final void write (byte[] arrBytes) throws IOException {
		write (arrBytes, 0, arrBytes.length);
	}

	@Override
	public final void write (byte[] arrBytes, int nOffs, int nLen) throws IOException {
		// Every byte goes through the single-byte state machine; no bulk copy bypasses it.
		for (int i = 0; i < nLen; i++) {
			write (arrBytes[nOffs + i]);
		}
	}
	
	@Override
	public void close () throws IOException {	
		// With closeOnClose false, the target stream stays open for further use by the caller.
		if (closeOnClose) {
			super.close ();
		}
		
		if (log.isDebugEnabled()) {
			log.debug ("total size of chunked content: " + totalSize);
		}
	}
}
