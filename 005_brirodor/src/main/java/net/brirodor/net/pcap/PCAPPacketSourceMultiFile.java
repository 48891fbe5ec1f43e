package net.brirodor.net.pcap;

import java.io.File;
import java.io.IOException;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * <p>
 * A concrete {@link PCAPPacketSourceBase} that works with one or more PCAP
 * input streams, which are opened from the specified files.
 * </p>
 * 
 * <p>
 * This class extends {@link PCAPPacketSourceBase}.
 * </p>
 */
public final class PCAPPacketSourceMultiFile extends PCAPPacketSourceBase {

	// **************************************************
	// *** constants
	// **************************************************

	private static final Logger log = Logger
			.getLogger(PCAPPacketSourceMultiFile.class);

	// **************************************************
	// *** fields
	// **************************************************

	private final File[] files;
	/**
	 * Index of the file currently in use. It starts at -1 so the first increment selects index 0.
	 * Once it reaches files.length, every file has been tried.
	 */
	private int fileIndex = -1;
	private PCAPInputStream stream;

	// **************************************************
	// *** constructors
	// **************************************************

	/**
	 * Creates a new {@link PCAPPacketSourceMultiFile} that uses the specified
	 * PCAP files as packet sources. These files are accessed sequentially.
	 * 
	 * @param pPCAPFiles
	 *            the {@link File}s to use as packet sources. Must not be
	 *            <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the provided files array is <code>null</code>.
	 */
	public PCAPPacketSourceMultiFile(final File... pPCAPFiles) {
		this.files = ArgumentTool.nonNullArgument(pPCAPFiles, "pPCAPFiles");
	}

	// **************************************************
	// *** implementation of abstract methods
	// **************************************************

	@Override
	protected final PCAPInputStream getPCAPStream() throws IOException {
		// A stream that reports no more packets, or that fails while checking, is closed and
		// dropped so that the loop below opens the next file.
		if (stream != null) {
			boolean hasMore = false;
			try {
				hasMore = stream.hasMorePackets();
			} catch (IOException pEx) {
				log.warn(
						"error while determining packet stream state: " + pEx,
						pEx);
			}

			if (!hasMore) {
				try {
					stream.close();
				} catch (IOException pEx) {
					log.warn("error while closing packet stream: " + pEx, pEx);
				} finally {
					// Cleared even when close fails, so an exhausted or broken stream is never
					// returned again.
					stream = null;
				}
			}
		}

		// Keeps trying files until one opens as a PCAP stream. Unreadable or invalid files are
		// skipped, and null is returned once the array is used up. An empty array yields null on
		// the first call.
		while (stream == null && fileIndex < files.length) {
			File file = null;
			// file starts as null, so this loop always advances the index at least once per pass.
			while (file == null || !file.isFile() || !file.canRead()) {
				// if it's the first time: these are the initialization values
				// if not: skip it, warn and increase the counter
				if (file != null && log.isWarnEnabled()) {
					log.warn("skipping '" + file
							+ "' as it is not a readable file");
				}

				fileIndex++;
				if (fileIndex >= files.length) {
					file = null;
					break;
				}

				file = files[fileIndex];
			}

			if (file == null) {
				// no more files left
				break;
			}

			try {
				// On PCAPException the stream stays null and the outer loop moves on to the next
				// file. Any other IOException from here propagates to the caller.
				stream = new PCAPInputStream(file);
			} catch (PCAPException pEx) {
				if (log.isWarnEnabled()) {
					log.warn("skipping '" + file
							+ "' as it is not a valid PCAP file: "
							+ pEx.getMessage(), pEx);
				}
			}
		}

		return stream;
	}

}
