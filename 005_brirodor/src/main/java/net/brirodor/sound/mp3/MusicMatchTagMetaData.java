/*
 * Decodes a MusicMatch meta data block from a Binary source into song, album and artist texts, a
 * duration, a creation date, counters and URLs. Nothing is read in the constructor. Every getter
 * except getParseException and getUnknownTextCount first calls ensureParsed, which parses the
 * whole stream once in a fixed field order. The unknownTexts array doubles as the "already parsed"
 * marker, so a failed parse is not retried: the IOException is kept, isValid reports false, and
 * fields read before the failure keep their values. Texts are length-prefixed, integers are
 * little-endian, and the creation date is a double counted in days.
 */
package net.brirodor.sound.mp3;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.ParseException;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Binary;
import net.brirodor.util.DateTool;
import net.brirodor.util.TimeInterval;

/**
 * Parses and gives access to the MusicMatch meta data fields.
 * 
 * These are taken directly from a MusicMatch tag data block,
 * so look at MusicMatch's documentation for details.
 * 
 * The source is parsed lazily on first access. If it cannot be
 * parsed, the IOException is not re-thrown but kept and available
 * via getParseException().
 */
public final class MusicMatchTagMetaData {
	private static final int unknownTextCount = 8;
	
	private final Binary source;
	
	private String songTitle;
	private String albumTitle;
	private String artistName;
	private String genreName;
	private String tempo;
	private String mood;
	private String situation;
	private String preference;
	private String durationFormatted;
	private long durationMillis;
	private double creationDateValue;
	private Date creationDate;
	private int playCounter;
	private String originalFileName;
	private String cddbAlbumSerialNumber;
	private int trackNumber;
	private String notes;
	private String artistBiography;
	private String lyrics;
	private String artistUrl;
	private String buyCdUrl;
	private String artistEmailUrl;
	private String[] unknownTexts;
	private IOException parseException;
		
	public MusicMatchTagMetaData(final Binary pSource) {
		this.source = ArgumentTool.nonNullArgument(pSource, "pSource");
	}
	
	public final boolean isValid() {
		ensureParsed();
		return parseException == null;
	}
	/**
	 * Does not trigger parsing, so it returns null until some other getter or isValid has run.
	 */
	public final IOException getParseException() { return parseException; }
	public final String getSongTitle() { ensureParsed(); return songTitle; }
	public final String getAlbumTitle() { ensureParsed(); return albumTitle; }
	public final String getArtistName() { ensureParsed(); return artistName; }
	public final String getGenreName() { ensureParsed(); return genreName; }
	public final String getTempo() { ensureParsed(); return tempo; }
	public final String getMood() { ensureParsed(); return mood; }
	public final String getSituation() { ensureParsed(); return situation; }
	public final String getPreference() { ensureParsed(); return preference; }
    /** as given by MusicMatch (mm:ss formatted) */
	public final String getSongDurationFormatted() { ensureParsed(); return durationFormatted; }
    /** calculated from the formatted duration ('millis' is 0 if not available or invalid) */
	public final long getSongDurationMillis() { ensureParsed(); return durationMillis; }
    /** raw double value: days since 1899-12-31 + fraction of a day */
	public final double getCreationDateValue() { ensureParsed(); return creationDateValue; }
    /** date value in an analyzed form (null if unavailable or invalid) */
	public final Date getCreationDate() { ensureParsed(); return creationDate == null ? null : new Date(creationDate.getTime()); }
	public final int getPlayCounter() { ensureParsed(); return playCounter; }
	public final String getOriginalFileName() { ensureParsed(); return originalFileName; }
	public final String getCDDBAlbumSerialNumber() { ensureParsed(); return cddbAlbumSerialNumber; }
	public final int getTrackNumber() { ensureParsed(); return trackNumber; }
	public final String getNotes() { ensureParsed(); return notes; }
	public final String getArtistBiography() { ensureParsed(); return artistBiography; }
	public final String getLyrics() { ensureParsed(); return lyrics; }
	public final String getArtistURL() { ensureParsed(); return artistUrl; }
	public final String getBuyCDAtURL() { ensureParsed(); return buyCdUrl; }
	public final String getArtistEmailURL() { ensureParsed(); return artistEmailUrl; }

	/** Number of 'unknown' text fields in the meta data block */
	public final int getUnknownTextCount() { return unknownTextCount; }
    /** 'unknown' text at the given index */
	public final String getUnknownText(final int pIndex) { ensureParsed(); return unknownTexts[pIndex]; }
	
	public final void dump(final PrintWriter output) {
		ensureParsed();
		output.println("  - valid:        " + isValid());
		output.println("  - song title:   " + quote(songTitle));
		output.println("  - album title:  " + quote(albumTitle));
		output.println("  - artist name:  " + quote(artistName));
		output.println("  - genre name:   " + quote(genreName));
		output.println("  - tempo:        " + quote(tempo));
		output.println("  - mood:         " + quote(mood));
		output.println("  - situation:    " + quote(situation));
		output.println("  - preference:   " + quote(preference));
		output.println("  - duration:     " + TimeInterval.formatDuration(durationMillis, "mm:ss") + " ('" + durationFormatted + "')");
		output.println("  - created:      " + (creationDate == null ? "unknown" : DateTool.format("yyyy-MM-dd HH:mm", creationDate)) + " ('" + creationDateValue + "')");
		output.println("  - play counter: " + playCounter);
		output.println("  - file name:    " + quote(originalFileName));
		output.println("  - cddb-id:      " + quote(cddbAlbumSerialNumber));
		output.println("  - track number: " + trackNumber);
		output.println("  - notes:");
		for (final String line : MultiLineTool.parseTextIntoLines(notes)) { output.println("                  '" + line + "'"); }
		output.println("  - artist bio:");
		for (final String line : MultiLineTool.parseTextIntoLines(artistBiography)) { output.println("                  '" + line + "'"); }
		output.println("  - lyrics:");
		for (final String line : MultiLineTool.parseTextIntoLines(lyrics)) { output.println("                  '" + line + "'"); }
		output.println("  - artist url:   " + quote(artistUrl));
		output.println("  - buy cd url:   " + quote(buyCdUrl));
		output.println("  - artist email: " + quote(artistEmailUrl));
		boolean bHasUnknown = false;
		// Checks for at least one non-empty unknown text, so the section is either listed or
		// printed as "none".
		for (int i = 0; i < unknownTexts.length; ++i) {
			final String s = unknownTexts[i];
			if (s != null && s.length() > 0) { bHasUnknown = true; break; }
		}
		if (bHasUnknown) {
			output.println("  - unknown:");
			for (int i = 0; i < unknownTexts.length; ++i) {
				final String s = unknownTexts[i];
				// Only non-empty entries are printed, each with its index, so gaps in the
				// numbering show which slots were empty.
				if (s != null && s.length() > 0) { output.println("    " + i + ":       '" + s + "'"); }
			}
		} else {
			output.println("  - unknown:      none");
		}
		if (parseException != null) { output.println("  - parse-exc:    " + parseException); }
		output.flush();
	}
	
	/**
	 * Distinguishes an absent text, shown as a bare null, from present text, shown in single
	 * quotes.
	 */
	private String quote(final String s) { return s == null ? "null" : ("'" + s + "'"); }
	
	private void clear() {
		songTitle = null;
		albumTitle = null;
		artistName = null;
		genreName = null;
		tempo = null;
		mood = null;
		situation = null;
		preference = null;
		durationFormatted = null;
		durationMillis = 0;
		creationDateValue = 0;
		creationDate = null;
		playCounter = 0;
		originalFileName = null;
		cddbAlbumSerialNumber = null;
		trackNumber = 0;
		notes = null;
		artistBiography = null;
		lyrics = null;
		artistUrl = null;
		buyCdUrl = null;
		artistEmailUrl = null;
		unknownTexts = null;
		parseException = null;
	}

	private void ensureParsed() {
		// The array is allocated before parsing starts, so even when parseStream throws, later
		// calls skip parsing and keep the stored exception.
		if (unknownTexts == null) {
			unknownTexts = new String[unknownTextCount];
			try {
				final InputStream data = source.getByteStream();
				try {
					parseStream(data);
				} finally {
					// Closes the stream whether parsing ends normally or by exception; an
					// IOException thrown by close is stored as the parse exception as well.
					data.close();
				}
			} catch (final IOException e) {
				parseException = e;
			}
		}
	}
	
	/**
	 * Fields are read strictly in this order with no separators, so inserting, removing or
	 * reordering a read shifts every later field.
	 */
	private void parseStream(final InputStream pData) throws IOException {
		songTitle = readString(pData);
		albumTitle = readString(pData);
		artistName = readString(pData);
		genreName = readString(pData);
		tempo = readString(pData);
		mood = readString(pData);
		situation = readString(pData);
		preference = readString(pData);
		durationFormatted = readString(pData);
		// A duration such as "3:25" yields (3 * 60 + 25) * 1000 = 205000 ms. Text without exactly
		// one colon, or with non-numeric parts, leaves durationMillis at 0.
		final String[] duration = durationFormatted == null ? null : durationFormatted.split(":");
		if (duration != null && duration.length == 2) {
			try {
				durationMillis = (Integer.parseInt(duration[0]) * 60L + Integer.parseInt(duration[1])) * 1000L;
			} catch (final NumberFormatException e) {
				// ignored, duration = zero
			}
		}
		// The double is read big-endian by DataInputStream, unlike the little-endian integers.
		// DataInputStream does not buffer, so reading continues on pData right after these eight
		// bytes.
		creationDateValue = new DataInputStream(pData).readDouble();
		try {
			// Splits whole days from the day fraction. For a value of 2.25, 2 days plus 0.25 *
			// 86400000 = 21600000 ms (6 hours) are added to midnight of 1899-12-31 as parsed by
			// DateTool.
			final int nDaysSince1900 = (int) creationDateValue;
			final double fDayFraction = creationDateValue - nDaysSince1900;
			long lMillis = DateTool.parse("yyyy-MM-dd", "1899-12-31").getTime();
			// The cast to long comes before the multiplication; in int arithmetic, 25 or more days
			// would overflow (25 * 86400000 exceeds Integer.MAX_VALUE).
			lMillis += (long) nDaysSince1900 * 24 * 60 * 60 * 1000;
			lMillis += (long) (fDayFraction * (24 * 60 * 60 * 1000));
			creationDate = new Date(lMillis);
		} catch (final ParseException e) {}
		playCounter = readInt(pData);
		originalFileName = readString(pData);
		cddbAlbumSerialNumber = readString(pData);
		// The track number is a 16-bit little-endian value, so it ranges from 0 to 65535.
		trackNumber = readShort(pData);
		notes = readString(pData);
		artistBiography = readString(pData);
		lyrics = readString(pData);
		artistUrl = readString(pData);
		buyCdUrl = readString(pData);
		artistEmailUrl = readString(pData);
		// meaning of these texts is unknown, they are read like the other meta data texts
		for (int i = 0; i < unknownTexts.length; ++i) { unknownTexts[i] = readString(pData); }
	}
	
	/**
	 * A text is a 16-bit little-endian length followed by that many bytes, each byte becoming one
	 * char with the same code. A length of 0 returns null, not an empty string.
	 */
	private String readString(final InputStream pData) throws IOException {
		final int nLength = readShort(pData);
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < nLength; ++i) {
			sb.append((char) pData.read());
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
	
	private int readInt(final InputStream pData) throws IOException {
		final int nBuf0 = pData.read();
		final int nBuf1 = pData.read();
		final int nBuf2 = pData.read();
		final int nBuf3 = pData.read();
		// Assembles four bytes low byte first; for example, bytes 0x10, 0x00, 0x00, 0x00 give 16.
		return nBuf3 << 24 | nBuf2 << 16 | nBuf1 << 8 | nBuf0; 
	}

	private int readShort(final InputStream pData) throws IOException {
		final int nBuf0 = pData.read();
		final int nBuf1 = pData.read();
		return nBuf1 << 8 | nBuf0; 
	}	
}
