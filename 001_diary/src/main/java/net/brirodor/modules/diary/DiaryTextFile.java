package net.brirodor.modules.diary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.ParseException;
import java.util.Date;

import net.brirodor.util.DateTool;
import net.brirodor.util.EOL;
import net.brirodor.util.StreamTool;

/**
 * Holds utility methods for parsing and writing the contents of a diary in
 * a text format that can easily be modified using a text editor. When
 * loading from a byte stream, the encoding is detected from a Unicode byte
 * order mark.
 */
public final class DiaryTextFile {

	/**
	 * Produces fixed-width stamps such as 2014.10.29-02:58:00, 19 characters, which are used to
	 * cut the timestamp off the front of each line.
	 */
	private static final String DEFAULT_TIME_FORMAT = "yyyy.MM.dd-HH:mm:ss";

	/***************************************************************************
	 * Parses a diary text file from an {@link InputStream} into a diary object
	 * model instance.
	 * <p>
	 * 
	 * @param stream an {@link InputStream} holding the representation of the
	 *          {@link Diary}. The encoding is detected from a Unicode byte
	 *          order mark at the beginning of the stream.
	 * @param defaultRootName the non-null name String of the root category for
	 *          the new {@link Diary}.
	 * @return the {@link Diary} object resulting in parsing the file.
	 * @throws IOException if reading from the stream fails.
	 * @throws ParseException if the text does not conform to the diary text
	 *         format.
	 **************************************************************************/
	public static Diary load(InputStream stream, String defaultRootName)
			throws IOException, ParseException {
		// allocate a decoder to transform the bytes to text
		Reader decodingReader = StreamTool.autoDetectEncodingFromUnicodeByteOrderMark(stream);
		// invoke the Reader parsing method to do for the rest of the job
		return load(decodingReader, defaultRootName);
	}

	/***************************************************************************
	 * Parses a diary text file into a {@link Diary} object model instance.
	 * <p>
	 * 
	 * @param reader a {@link Reader} holding the representation of the
	 *          {@link Diary}. The {@link Reader} needs not be a
	 *          {@link BufferedReader} type.
	 * @param defaultRootName the non-null name String of the root category for
	 *          the new {@link Diary}.
	 * @return the {@link Diary} object resulting in parsing the file.
	 * @throws IOException if reading from the reader fails.
	 * @throws ParseException if the text does not conform to the diary text
	 *         format.
	 **************************************************************************/
	public static Diary load(Reader reader, String defaultRootName)
			throws IOException, ParseException {
		// allocate an empty diary to hold the parsed contents
		Diary diary = new Diary(defaultRootName);
		// allocate a buffered reading stream from the reader if it is not
		// already a buffered reader
		BufferedReader bufferedReader = (reader instanceof BufferedReader) ?
				(BufferedReader) reader :
				new BufferedReader(reader);
		// initiate the line iteration over the text file
		String line = bufferedReader.readLine();
		// the number of the current line, incremented before processing it
		int lineNumber = 0;
		// start the timeline with a running activity set to null
		Activity activity = null;
		// define the reference timestamp to discover illegal timestamp formats
		// with
		long referenceTimestamp = DateTool.parse("yyyyMMdd-HHmm", "20141029-0258").getTime();
		// set the current format to the standard one
		String currentFormat = DEFAULT_TIME_FORMAT;
		// and set the current length to the length of that format for the given
		// timestamp
		int currentTimestampLength = DateTool.format(currentFormat, referenceTimestamp).length();
		// iterate the lines as delivered by the reader
		while (line != null) {
			// increase the number of text lines processed
			++lineNumber;
			// trim the current line
			String trimmedLine = line.trim();
			// if it is an empty line
			if (trimmedLine.length() == 0 ||
			// or it is a comment line starting with two minuses
					trimmedLine.startsWith("--")) {
				// preserve it in the diary
				if ((activity != null) && activity.isRunning()) {
					// Comments after a running activity belong to it; if it is still running at
					// end of file they are moved back to the diary below.
					activity.appendComment(new Comment(trimmedLine));
				} else {
					// Covers comments before any activity and after an activity that has already
					// been ended by a bare timestamp line.
					diary.appendComment(new Comment(trimmedLine));
				}
			}
			// if the line starts with two '#'
			else if (trimmedLine.startsWith("##")) {
				// get the meta information behind the two '#'
				String specifierAndValue = trimmedLine.substring(2).trim();
				// check if the specification is a FORMAT
				// if not
				if (!specifierAndValue.startsWith("FORMAT:")) {
					// only the "FORMAT:" meta information is supported
					throw new ParseException("line " + lineNumber +
							": unrecognized meta information: " + specifierAndValue, 0);
				}
				// get the actual format string behind it
				String validatedFormat = specifierAndValue.substring(7).trim();
				// convert the reference timestamp to the string as formatted with
				// this format
				String referenceTimeText = DateTool.format(validatedFormat, referenceTimestamp);
				// convert the timestamp one second later to the string as formatted
				// with this format
				String successorTimeText = DateTool.format(validatedFormat, referenceTimestamp + 1000L);
				// if the converted reference and successor times representations
				// are identical
						if (referenceTimeText.equals(successorTimeText)) {
					// the format must not be used, we want times up to seconds to
					// be given
							throw new ParseException("line " + lineNumber + ": illegal timestamp format: '" +
									validatedFormat + "': no difference in seconds possible", 0);
						}
				// save the length of the reference timestamp
				int validatedFormatLength = referenceTimeText.length();
				// check the formatted length for each day of a week
				for (int day = 0; day < 7; ++day) {
					// convert the reference date shifted by the given number of days
					String text = DateTool.format(validatedFormat, referenceTimestamp +
							day * 86400000L);
					// if the converted text is not the same length as the reference
					// text
					if (text.length() != validatedFormatLength) {
						// the format must not be used, because timestamp lengths differ
						throw new ParseException("line " + lineNumber + ": illegal timestamp format: '" +
								validatedFormat + "': produces timestamps of differing lengths over week days",
								0);
					}
				}
				// check the formatted length for every minute of a day
				for (int minute = 0; minute < 1440; ++minute) {
					// convert the reference date shifted by the given number of minutes
					String text = DateTool.format(validatedFormat, referenceTimestamp +
							minute * 60000L);
					// if the converted text is not the same length as the reference
					// text
					if (text.length() != validatedFormatLength) {
						// the format must not be used, because timestamp lengths differ
						throw new ParseException("line " + lineNumber + ": illegal timestamp format: '" +
								validatedFormat + "': produces timestamps of differing lengths over a day", 0);
					}
				}
				// check the formatted length for every second of a minute
				for (int second = 0; second < 60; ++second) {
					// convert the reference date shifted by the given number of seconds
					String text = DateTool.format(validatedFormat, referenceTimestamp +
							second * 1000L);
					// if the converted text is not the same length as the reference
					// text
					if (text.length() != validatedFormatLength) {
						// the format must not be used, because timestamp lengths differ
						throw new ParseException("line " + lineNumber + ": illegal timestamp format: '" +
								validatedFormat + "': produces timestamps of differing lengths over a minute", 0);
					}
				}
				// check the formatted length for 52 consecutive weeks
				for (int week = 0; week < 52; ++week) {
					// convert the reference date shifted by the given number of weeks
					String text = DateTool.format(validatedFormat, referenceTimestamp +
							week * 604800000L);
					// if the converted text is not the same length as the reference
					// text
					if (text.length() != validatedFormatLength) {
						// the format must not be used, because timestamp lengths differ
						throw new ParseException("line " + lineNumber + ": illegal timestamp format: '" +
								validatedFormat + "': produces timestamps of differing lengths over weeks", 0);
					}
				}
				// set the validated format and its length getting to the iterating
				// variables
				diary.setActivityTimeFormat(currentFormat = validatedFormat);
				// Later lines are split at this length, which is why the format was checked above
				// to give the same width on every weekday, minute of a day, second and week of a year.
				currentTimestampLength = validatedFormatLength;
			}
			// this is a normal line
			else {
				// is the line long enough to store a formatted timestamp with the
				// current format
				if (trimmedLine.length() < currentTimestampLength) {
					// the line is too short to store a valid timestamp
					throw new ParseException("line " + lineNumber + ": premature end of timestamp: " +
							"expected at least " + currentTimestampLength + " characters while only " +
							trimmedLine.length() + " are present", trimmedLine.length());
				}
				// split the line into the timestamp and the following
				// hierarchical category information
				String timeString = trimmedLine.substring(0, currentTimestampLength).trim();
				// Everything after the fixed-width timestamp is a colon-separated path such as
				// "Work: Project: Task"; empty text means the line only ends the running activity.
				String categoriesSpecString = trimmedLine.substring(currentTimestampLength).trim();
				// the timestamp of this line
				Date lineTimestamp = null;
				// interpret the timestamp
				try {
					// Nested so that parse errors get the line number, while the outer catch turns
					// IllegalArgumentException from appendActivity or the interval into an
					// out-of-sequence error.
					try {
						// Parsed with the format in force at this point in the file, so a FORMAT
						// header affects only the lines that follow it.
						lineTimestamp = DateTool.parse(currentFormat, timeString);
					} catch (ParseException e) {
						// complete the exception message by a leading part specifying
						// the exact position
						throw new ParseException("line " + lineNumber + ": " +
								e.getMessage() + " (current timestamp format: '" + currentFormat + "')", 0);
					}
					// start the category lookup at the root category of the diary
					Category parentCategory = diary.getRootCategory();
					// look for a colon separating a parent category name
					int colon = categoriesSpecString.indexOf(":");
					// while there are parent category names
					while (colon >= 0) {
						// get the string that probably contains the category
						String categoryName =
								categoriesSpecString.substring(0, colon).trim();
						// if the category path can be a valid subcategory specifier
						if (categoryName.length() > 0) {
							// query if the requested category exists in this file
							Category subCategory = parentCategory.getChild(categoryName);
							// if there is no existent subcategory
							if (subCategory == null) {
								// then it has to be created now
								try {
									// Empty segments, as in "a::b", are skipped above; a segment
									// that fails Category.isValidName is reported here as an
									// invalid category name.
									subCategory = new Category(categoryName);
									// Attached under the current level, so each path segment
									// descends one level below the root.
									parentCategory.addChild(subCategory);
								} catch (IllegalArgumentException e) {
									// the category proposed is no valid category name
									throw new ParseException("line " + lineNumber + ": invalid category name: '" +
											categoryName + "'", 0);
								}
							}
							// continue the loop with this sub-category
							parentCategory = subCategory;
						}
						// remove this category from the parsing String to give room for
						// the next
						categoriesSpecString = categoriesSpecString.substring(colon + 1).trim();
						// get the index of the next colon
						colon = categoriesSpecString.indexOf(":");
					}
					// if we still have a string to process
					if (categoriesSpecString.length() > 0) {
						// this is the name of the activity's category
						String categoryName = categoriesSpecString;
						// query if the requested category exists in this file
						Category subCategory = parentCategory.getChild(categoryName);
						// if there is no existent subcategory
						if (subCategory == null) {
							// then it has to be created now
							try {
								// The leaf category is created the same way as the intermediate
								// ones but gets its own error message.
								subCategory = new Category(categoryName);
								// Reused categories are looked up by trimmed name, so identical
								// paths on different lines share one Category object.
								parentCategory.addChild(subCategory);
							} catch (IllegalArgumentException e) {
								// the category proposed is no valid category name
								throw new ParseException("line " + lineNumber + ": invalid description category: '" +
										categoriesSpecString + "'", 0);
							}
						}
						// use the category to create the new activity and add it to the
						// end of the diary
						diary.appendActivity(activity = new Activity(lineTimestamp.getTime(), subCategory));
					}
					// there was no more string left over for interpretation
					else {
						// if the recently started activity is still running
						if ((activity != null) && activity.isRunning()) {
							// this timestamp is the end of the activity
							long end = lineTimestamp.getTime();
							// check against the start date of the current activity
							if (activity.getTimeInterval().getStart() > end) {
								// the given end date is prior to the activity's start date
								throw new ParseException("line " + lineNumber + ": activity end time '" +
										DateTool.format(currentFormat, lineTimestamp) +
										"' is before its start time '" +
										DateTool.format(currentFormat, activity.getTimeInterval().getStartDate()) + "'",
										0);
							}
							// else if the activity end is identical to its start date
							else if (activity.getTimeInterval().getStart() == end) {
								// the activity has zero duration so it cannot be added
								throw new ParseException("line " + lineNumber + ": activity has zero duration", 0);
							}
							// set the ending of the activity to the given timestamp
							activity.getTimeInterval().setEnd(end);
						} else {
							// there is no running activity this end timestamp could
							// belong to
							throw new ParseException("line " + lineNumber +
									": activity end entry without matching start", 0);
						}
					}
				} catch (IllegalArgumentException e) {
					// an activity newly added from this file would overlap with
					// previously added activities, so abort processing
					throw new ParseException("line " + lineNumber + ": diary entry out of sequence: '" +
							trimmedLine + "'", 0);
				}
			}
			// advance to the next line
			line = bufferedReader.readLine();
		}
		// if the last activity is still running
		if ((activity != null) && activity.isRunning()) {
			// move all its comments to the diary itself
			int count = activity.getCommentCount();
			// iterate over all comments of the activity
			for (int index = 0; index < count; ++index) {
				// append the current comment to the diary
				diary.appendComment(activity.getComment(index));
			}
			// finished - remove the comments from the activity
			activity.clearComments();
		}
		// return the diary
		return diary;
	}

	/***************************************************************************
	 * Serializes a diary object to an {@link OutputStream} using the platform
	 * default encoding.
	 * <p>
	 * 
	 * @param diary the diary to save.
	 * @param stream a stream to store the text representation to. The stream
	 *          is flushed but not closed so that the caller will have to
	 *          close it.
	 * @throws IOException contains the underlying IO exception.
	 **************************************************************************/
	public static void save(Diary diary, OutputStream stream) throws IOException {
		// invoke the other save function to do the real job without specifying
		// an encoding
		save(diary, stream, (String) null);
	}

	/***************************************************************************
	 * Serializes a diary object to an {@link OutputStream} using the given
	 * encoding.
	 * <p>
	 * 
	 * @param diary the diary to save.
	 * @param stream a stream to store the text representation to. The stream
	 *          is flushed but not closed so that the caller will have to
	 *          close it.
	 * @param encoding the String describing the requested character encoding
	 *          to store the text in. The caller has to assert that it is a
	 *          valid encoding. If <code>null</code> or empty, the platform
	 *          default encoding is used.
	 * @throws IOException contains the underlying IO exception.
	 **************************************************************************/
	public static void save(Diary diary, OutputStream stream, String encoding)
			throws IOException {
		// allocate an encoder to encode the text file
		OutputStreamWriter writer = ((encoding == null) || (encoding.length() == 0)) ?
				new OutputStreamWriter(stream) :
				new OutputStreamWriter(stream, encoding);
		// invoke the writer-based save operation
		PrintWriter printer = new PrintWriter(writer);
		save(diary, printer, (EOL) null);
		if (printer.checkError()) {
			throw new IOException("writing the diary text failed");
		}
		// flush both the encoding writer and the output stream
		writer.flush();
		// The stream is flushed but not closed; closing it stays with the caller.
		stream.flush();
	}

	/***************************************************************************
	 * Serializes a diary object to a {@link Writer} using the system's default
	 * line separator.
	 * <p>
	 * 
	 * @param diary the diary to save.
	 * @param writer a writing stream to store the text representation to.
	 **************************************************************************/
	public static void save(Diary diary, Writer writer) {
		// With a null EOL, writeLine uses println, which uses the platform line separator.
		save(diary, writer, (EOL) null);
	}

	/***************************************************************************
	 * Serializes a diary object to a {@link Writer} using a particular end-of-
	 * line delimiter. If the <code>enforcedEOL</code> parameter is
	 * <code>null</code> or {@link EOL#UNKNOWN}, the system's default line
	 * separator is used.
	 * <p>
	 * 
	 * @param diary the diary to save.
	 * @param writer a writing stream to store the text representation to.
	 * @param enforcedEOL a newline delimiter from the {@link EOL} enumeration
	 *          defining the end-of-line delimiter to use for saving the
	 *          lines, or <code>null</code> or {@link EOL#UNKNOWN} to use the
	 *          system's default line separator.
	 **************************************************************************/
	public static void save(Diary diary, Writer writer, EOL enforcedEOL) {
		// allocate a printing writer to write the text lines
		PrintWriter printer = (writer instanceof PrintWriter) ?
				(PrintWriter) writer :
				new PrintWriter(writer);
		// fetch the entry count
		int entryCount = diary.getEntryCount();
		// allocate an activity holder for the previous activity to be able
		// to decide whether an end time line has to be added
		int activityCount = 0;
		// Holds the last written activity whose end line may still be due; it is cleared once that
		// end has been written before a comment.
		Activity activity = null;
		// fetch the format stored with the diary (to be written as header if it
		// differs from the standard one) and use the standard format if none
		// has been stored
		String pendingFormat = diary.getActivityTimeFormat();
		// A diary that has no stored format is written in the default format with no header, which
		// the loader also assumes.
		String currentFormat = (pendingFormat != null) ? pendingFormat : DEFAULT_TIME_FORMAT;
		// An explicitly stored default format needs no header either, since the loader starts with
		// it.
		if ((currentFormat != null) && currentFormat.equals(DEFAULT_TIME_FORMAT)) {
			// The header is written just before the first activity, so leading comments stay above
			// it.
			pendingFormat = null;
		}
		// iterate over the diary entries
		for (int entryIndex = 0; entryIndex < entryCount; ++entryIndex) {
			// get the current entry
			Entry entry = diary.getEntry(entryIndex);
			// if this is an activity
			if (entry instanceof Activity) {
				// if a non-standard format has not been written yet
				if (pendingFormat != null) {
					// start the output by a tag describing the format
					printer.print("## FORMAT: ");
					// output the format
					writeLine(printer, enforcedEOL, pendingFormat);
					// the format is written only once
					pendingFormat = null;
				}
				// get hold of the activity
				Activity currentActivity = (Activity) entry;
				// if the previous activity ends at a time prior to the current
				// activity's start time
				if ((activity != null) &&
						activity.getTimeInterval().getEnd() < currentActivity.getTimeInterval().getStart()) {
					// output the end time line of the previous activity
					writeLine(printer, enforcedEOL, DateTool.format(currentFormat,
							new Date(activity.getTimeInterval().getEnd())));
				}
				// output the leading time stamp
				printer.print(DateTool.format(currentFormat,
						new Date(currentActivity.getTimeInterval().getStart())));
				// append the separator
				printer.print("   ");
				// walk up the category hierarchy starting from the category of this
				// activity
				Category category = currentActivity.getCategory();
				// allocate a string buffer to collect the category names below
				// the root
				StringBuilder categoryName = new StringBuilder();
				// use a boolean to discover the case of the deepest level category
				boolean deepest = true;
				// update the parent category until there were no parents left
				for (Category parent = category.getParent(); parent != null; parent = category.getParent()) {
					// if at the deepest level
					if (deepest) {
						// indicate that the parental level just started
						deepest = false;
					} else {
						// insert the colon to separate the current name from the name
						// inserted in front of that
						categoryName.insert(0, ": ");
					}
					// insert the current category name
					categoryName.insert(0, category.getName());
					// jump to the parent category to see whether there are parents
					// left
					category = parent;
				}
				// output the category name
				writeLine(printer, enforcedEOL, categoryName.toString());
				// and dump the comments
				int commentCount = currentActivity.getCommentCount();
				// Activity comments are written right after its start line, which the loader reads
				// back as comments of the running activity.
				if (commentCount > 0) {
					// Empty comments are written as blank lines, which the loader treats as
					// comments again.
					for (int commentIndex = 0; commentIndex < commentCount; ++commentIndex) {
						// get the current comment from the activity
						String text = currentActivity.getComment(commentIndex).getDescription();
						// if the non-empty comment string does not start with "--",
						// output that marker at the beginning
						if (!text.startsWith("--") && (text.length() > 0)) {
							// The marker makes the loader read the line back as a comment instead
							// of as a timestamp line.
							printer.print("-- ");
						}
						// output the comment line
						writeLine(printer, enforcedEOL, text);
					}
				}
				// count the written activities
				++activityCount;
				// use this as current activity
				activity = currentActivity;
			}
			// this is a comment
			else if (entry instanceof Comment) {
				// if there is a current activity and it is not running (=a regular
				// activity)
				if ((activity != null) && !activity.isRunning()) {
					// output its end as line before this comment
					writeLine(printer, enforcedEOL, DateTool.format(currentFormat,
							new Date(activity.getTimeInterval().getEnd())));
					// forget the remembered activity
					activity = null;
				}
				// get the text of the comment
				String text = ((Comment) entry).getDescription();
				// if the non-empty comment string does not start with "--",
				// output that marker at the beginning
				if (!text.startsWith("--") && (text.length() > 0)) {
					// Without this prefix a comment that starts like a timestamp would be parsed
					// back as an activity.
					printer.print("-- ");
				}
				// output the comment line
				writeLine(printer, enforcedEOL, text);
			}
		}
		// if there is a last activity and it is not running (=a regular
		// activity)
		if ((activity != null) && !activity.isRunning()) {
			// output its end as final line
			writeLine(printer, enforcedEOL, DateTool.format(currentFormat,
					new Date(activity.getTimeInterval().getEnd())));
		}
		// flush the writer to ensure its contents are going to be stored
		printer.flush();
	}

	/***************************************************************************
	 * Outputs a text line to the passed {@link PrintWriter} terminating the
	 * line with the end-of-line character sequence provided by the
	 * {@link EOL} enumeration.
	 * <p>
	 * 
	 * @param writer a text writing stream to write the String to.
	 * @param enforcedEOL an {@link EOL} enum constant containing the String
	 *          sequence to use for terminating the line printed, or
	 *          <code>null</code> or {@link EOL#UNKNOWN} for the system default.
	 * @param string the String to print to the next line.
	 **************************************************************************/
	private static void writeLine(PrintWriter writer, EOL enforcedEOL, String string) {
		// if the newline shall take place according to system standards
		if ((enforcedEOL == null) || (enforcedEOL == EOL.UNKNOWN)) {
			// just print the string and start a new line
			writer.println(string);
		} else {
			// output the String to the writer
			writer.print(string);
			// and finish the line using the requested newline token
			writer.print(enforcedEOL.getDelimiter());
		}
	}

	/***************************************************************************
	 * Private constructor to disallow instantiation of this class.
	 **************************************************************************/
	private DiaryTextFile() {
		// disallow explicit instantiation of this class (and thus prevent
		// inheritance)
	}

}
