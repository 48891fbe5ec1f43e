/*
 * Describes MP3 audio stored inside a RIFF container, pairing the parsed RIFF header with the byte
 * range of its data chunk. The nested Detector scans the start of a range with RIFFScanner and
 * accepts only WAVE, SDSS or RMP3 types that contain a data chunk. It returns a DataDescriptor
 * carrying the RIFFType as detector data and the chunk range as child range, and doBuildInfo turns
 * those back into a wrapper. A wrapper always reports itself valid, yet adds one consistency
 * problem.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.sound.riff.RIFFChunk;
import net.brirodor.sound.riff.RIFFChunkId;
import net.brirodor.sound.riff.RIFFException;
import net.brirodor.sound.riff.RIFFScanner;
import net.brirodor.sound.riff.RIFFType;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;

/**
 * MP3 meta info for MP3 data wrapped in RIFF format.
 */
public final class RIFFMP3Wrapper implements MP3MetaInfo, Duplicatable<RIFFMP3Wrapper> {
	private final static Logger log = Logger.getLogger(RIFFMP3Wrapper.class);
	
	private final RIFFType riffHeader;
	private final DataRange wrappedData;
	
	public RIFFMP3Wrapper(final RIFFType pRIFFHeader, final DataRange pWrappedData) {
		riffHeader = ArgumentTool.nonNullArgument(pRIFFHeader, "pRIFFHeader");
		wrappedData = ArgumentTool.nonNullArgument(pWrappedData, "pWrappedData");
	}
    
    public RIFFMP3Wrapper(final RIFFMP3Wrapper original) {
        this.riffHeader = original.riffHeader;
        this.wrappedData = original.wrappedData;
    }
    
    public RIFFMP3Wrapper duplicate() {
        return DuplicateTool.checkDuplicated(this, new RIFFMP3Wrapper(this));
    }
	
	public final String getType() { return "RIFF"; }
	public final long getOffsetInFile() { return riffHeader.getStartOffset(); }
	/**
	 * Measured from the RIFF header start to the end of the RIFF data range.
	 */
	public final long getTotalSizeInFile() { return riffHeader.getDataRange().getEndOffset() - riffHeader.getStartOffset(); }
	public final boolean isValid() { return true; }	// if there's an object, it's always "valid"
	public final RIFFType getRIFFHeader() { return riffHeader; }
	public final DataRange getWrappedData() { return wrappedData; }

	public final boolean equals(final Object other) {
		if (other == this)
			return true;
		else if (other == null || this.getClass() != other.getClass())
			return false;
		else
			return isEqual(other);
	}
	
	/**
	 * Relies on the equals of RIFFType and DataRange; the copy constructor shares both objects, so
	 * a duplicate compares equal.
	 */
	protected boolean isEqual(final Object other) {
		final RIFFMP3Wrapper that = (RIFFMP3Wrapper) other;
		return this.riffHeader.equals(that.riffHeader)
				&& this.wrappedData.equals(that.wrappedData);
	}
	public final int hashCode() {
		return HashTool.combine(this.getClass().hashCode(), computeHashCode());
	}
	protected int computeHashCode() {
		return HashTool.combine(
				riffHeader.hashCode(),
				wrappedData.hashCode()
				);
	}

	/**
	 * Appends exactly one problem on every call, whatever the content.
	 */
	public final void reportConsistencyProblemsInto(final List<MP3Exception> psInto) {
		psInto.add(new MP3Exception("RIFF: not a 'real' MP3 file: actually a WAV (RIFF) file containing MP3-compressed audio"));
	}
		
	public final void dump(final PrintWriter output) {
		output.println("RIFF wrapper:");
		output.println("- type: " + riffHeader.toString());		
		output.println("- data: " + wrappedData.toString());		
		output.flush();
	}

	public String toString() {
		return riffHeader.toString() + ", wrapped data: " + wrappedData;
	}
	
	public final static class Detector extends MP3MetaInfoBuilderImplBase {
		public final static String NAME = "RIFF";
		public final static String NATURE = "Wrapper";
		
		/**
		 * One scanner per detector instance, reused by every doLocateAtStart call.
		 */
		private final RIFFScanner riffScanner = new RIFFScanner();
		
		public Detector() {
			super(NAME);
		}
		
		public final boolean isLookAtStartFirst() { return true; }		
		/**
		 * Returns null for every non-match: no RIFF structure, an unsupported type, a missing data
		 * chunk, or a RIFFException from the scanner. Only an IOException propagates.
		 */
		protected final DataDescriptor doLocateAtStart(final DataAccess data, DataRange range)
		throws IOException {
			final boolean bIsDebugEnabled = log.isDebugEnabled();
			try {
				final RIFFType riff = riffScanner.scan(data, range);
				if (riff != null) {
					final RIFFChunkId type = riff.getType();
					if (RIFFChunkId.RIFF_TYPE_WAVE.equals(type) || RIFFChunkId.RIFF_TYPE_SDSS.equals(type) || RIFFChunkId.RIFF_TYPE_RMP3.equals(type)) {
						final RIFFChunk child = riff.findChild(RIFFChunkId.CHUNK_DATA);
						if (child != null) {
							if (bIsDebugEnabled) { log.debug("=> valid, child range: " + child.getDataRange()); }
							// The found range starts at the start of the searched range, not at
							// the RIFF header, and ends where the RIFF data ends.
							final DataRange foundRange = DataRange.startToEnd(range.getStartOffset(), riff.getDataRange().getEndOffset());						
							return new DataDescriptor(data, this, NATURE, foundRange, child.getDataRange(), riff);
						} else {
							if (bIsDebugEnabled) { log.debug("no '" + RIFFChunkId.CHUNK_DATA + "' chunk in RIFF: " + type); }
							return null;
						}
					} else {
						if (bIsDebugEnabled) { log.debug("unsupported RIFF type: " + type); }
						return null;
					}
				} else {
					if (bIsDebugEnabled) { log.debug("no RIFF type detected"); }
					return null;
				}
			} catch (final RIFFException e) {
				if (bIsDebugEnabled) { log.debug("invalid format", e); }
				return null;
			}
		}
		
		protected final MP3MetaInfo doBuildInfo(final DataDescriptor pDescriptor) {
			// The cast holds because doLocateAtStart stores the RIFFType as detector data when it
			// builds the descriptor.
			return new RIFFMP3Wrapper((RIFFType) pDescriptor.getDetectorData(), pDescriptor.getChildDataRange());
		}
	}
}
