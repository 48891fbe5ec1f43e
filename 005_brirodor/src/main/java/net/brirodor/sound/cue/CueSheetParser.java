/*
 * Reads a CUE sheet line by line and builds a CueSheet object tree. Each line is split into a
 * command word and an argument, and the word is mapped to an integer code through a lazily built,
 * case-insensitive lookup table. A handler for that code then updates the sheet. Handlers attach
 * values to the most recently added file, track or meta data, so line order decides where values
 * land: FILE must precede TRACK, and TRACK must precede INDEX, FLAGS, ISRC and gaps. Strict mode
 * turns duplicates, unknown commands or flags, misplaced gaps and files or tracks left empty into
 * CueSheetException, while non-strict mode keeps the first value and skips the rest.
 */
package net.brirodor.sound.cue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.EnumHelper;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

/**
 * Parses CUE sheet streams and resolves the contents of a
 * <code>CueSheet</code> object from them.
 *
 */
public final class CueSheetParser {
        private static final Logger logger = Logger.getLogger(CueSheetParser.class);

        /**
         * Equals the -1 that commandCode returns for an empty or unrecognized command word; it
         * matches no case label, so such lines end in the default branch of parseLine.
         */
        public static final int UNDEFINED = -1;
        /**
         * Each command code is a switch label in parseLine and is paired with its upper-case
         * command word in getCommandCodes.
         */
        public static final int CATALOG = 1;
        public static final int CDTEXTFILE = 2;
        public static final int FILE = 3;
        public static final int FLAGS = 4;
        public static final int INDEX = 5;
        public static final int ISRC = 6;
        public static final int PERFORMER = 7;
        public static final int POSTGAP = 8;
        public static final int PREGAP = 9;
        public static final int REM = 10;
        public static final int SONGWRITER = 11;
        public static final int TITLE = 12;
        public static final int TRACK = 13;

        /**
         * Shared by every parser instance; it is built on first use inside the synchronized
         * getCommandCodes and only read after that.
         */
        private static Map<String, Integer> commandCodes = null;

        /**
         * Defaults to false, so the no-argument constructor gives a lenient parser; the handlers
         * read it while a sheet is being parsed.
         */
        private boolean strict;

        /**
         * Creates a new CUE sheet parser which runs in non-strict mode.
         */
        public CueSheetParser() {
        }

        /**
         * Sets the parser's strict mode.
         *
         * @param strict true to use strict mode, false otherwise
         */
        public CueSheetParser(final boolean strict) {
                this.strict = strict;
        }

        /**
         * Tells whether the parser operates in strict mode.
         * @return true if the parser runs in strict mode
         */
        public final boolean isStrict() {
                return strict;
        }

        /**
         * Sets or clears the parser's strict mode.
         *
         * @param strict true to use strict mode, false otherwise
         */
        public final void setStrict(final boolean strict) {
                this.strict = strict;
        }

        /**
         * Parses a CUE sheet file and retrieves the parsed CUE sheet.
         * @param file the file to parse
         * @return the parsed CUE sheet
         * @throws IOException when reading the stream fails
         * @throws CueSheetException when the CUE is not parsable
         */
        public final CueSheet parse(final File file) throws IOException, CueSheetException {
                // FileReader decodes with the platform default charset; the finally block closes
                // the reader whether parsing returns or throws.
                final var rdr = new FileReader(file);
                try {
                        return parse(rdr);
                } finally {
                        rdr.close();
                }
        }

        /**
         * Parses a CUE sheet stream and retrieves the parsed CUE sheet.
         * @param stream the stream to parse
         * @return the parsed CUE sheet
         * @throws IOException when reading the stream fails
         * @throws CueSheetException when the CUE is not parsable
         */
        public final CueSheet parse(final InputStream stream) throws IOException, CueSheetException {
                // The wrapping reader is given no charset, so the platform default applies; this
                // method does not close the stream, so the caller still owns it.
                return parse(new InputStreamReader(stream));
        }

        /**
         * Parses a CUE sheet and retrieves the parsed CUE sheet.
         * @param rd the reader containing the CUE sheet to parse
         * @return the parsed CUE sheet
         * @throws IOException when reading the stream fails
         * @throws CueSheetException when the CUE is not parsable
         */
        public final CueSheet parse(final Reader rd) throws IOException, CueSheetException {
                final var cs = new CueSheet();
                // An existing BufferedReader is reused rather than wrapped again; readLine strips
                // line terminators, so parseLine sees only the text of the line.
                final var rdr = rd instanceof BufferedReader ? (BufferedReader)rd : new BufferedReader(rd);
                // Lines are handled one at a time in file order; a CueSheetException from any line
                // stops parsing, and the partly built sheet is not returned.
                for (var line = rdr.readLine(); line != null; line = rdr.readLine()) {
                        parseLine(line, cs);
                }
                // Only strict mode rejects a sheet without files; in non-strict mode an empty
                // input yields an empty CueSheet.
                if (strict && cs.getFiles().size() == 0) {
                        throw new CueSheetException("CUE sheet contains no FILE commands");
                }
                return cs;
        }

        /**
         * Skips leading whitespace, takes the command up to the next whitespace and trims the rest
         * as the argument: "  TRACK 01 AUDIO" gives cmd "TRACK" and arg "01 AUDIO". A blank line
         * gives an empty cmd, which maps to the undefined code.
         */
        private void parseLine(final String line, final CueSheet cs) throws CueSheetException {
                final int len = line.length();
                var i0 = 0;

                while (i0 < len && Character.isWhitespace(line.charAt(i0))) {
                        ++i0;
                }

                var cmdEnd = i0;
                while (cmdEnd < len && !Character.isWhitespace(line.charAt(cmdEnd))) {
                        ++cmdEnd;
                }

                final var cmd = line.substring(i0, cmdEnd);
                final var arg = line.substring(cmdEnd).trim();

                // PERFORMER, SONGWRITER, TITLE and REM write to the last track's meta data once
                // any track exists, otherwise to the sheet-level meta data, so their position in
                // the file sets their scope.
                switch (commandCode(cmd)) {
                case PERFORMER: {
                	final var metaData = cs.getLastMetaData();
                        // A second value for the same field is dropped in non-strict mode, so the
                        // first occurrence wins.
                        if (metaData.getPerformer() == null) {
                        	metaData.setPerformer(unquote(arg));
                        } else if (strict) {
                                throw new CueSheetException("duplicate PERFORMER command");
                        }
                        break;
                }
                case SONGWRITER: {
                	final var metaData = cs.getLastMetaData();
                        if (metaData.getSongWriter() == null) {
                        	metaData.setSongWriter(unquote(arg));
                        } else if (strict) {
                                throw new CueSheetException("duplicate SONGWRITER command");
                        }
                        break;
                }
                case TITLE: {
                	final var metaData = cs.getLastMetaData();
                        if (metaData.getTitle() == null) {
                        	metaData.setTitle(unquote(arg));
                        } else if (strict) {
                                throw new CueSheetException("duplicate TITLE command");
                        }
                        break;
                }
                case REM: {
                	// Remarks keep the trimmed argument without unquoting, and repeated REM lines
                	// add up in file order.
                	cs.getLastMetaData().getRemarks().add(arg);
                        break;
                }
                // The catalog number is stored as written, without unquoting, unlike the
                // CDTEXTFILE name.
                case CATALOG:
                        if (cs.getMediaCatalogNumber() == null) {
                        	cs.setMediaCatalogNumber(arg);
                        } else if (strict) {
                                throw new CueSheetException("duplicate CATALOG command");
                        }
                        break;
                case CDTEXTFILE:
                        if (cs.getCDTextFileName() == null) {
                        	cs.setCDTextFileName(unquote(arg));
                        } else if (strict) {
                                throw new CueSheetException("duplicate CDTEXTFILE command");
                        }
                        break;
                case FLAGS:
                        parseFlags(arg, cs);
                        break;
                case ISRC: {
                	// ISRC needs a track in both modes; the code is stored as written, without
                	// unquoting.
                	final var track = cs.getLastTrack();
                        if (track == null) {
                                throw new CueSheetException("no TRACK available to set ISRC to");
                        }
                        if (track.getInternationalStandardRecordingCode() == null) {
                        	track.setInternationalStandardRecordingCode(arg);
                        } else if (strict) {
                                throw new CueSheetException("duplicate ISRC command in TRACK");
                        }
                        break;
                }
                case PREGAP:
                        parseGap(arg, true, cs);
                        break;
                case POSTGAP:
                        parseGap(arg, false, cs);
                        break;
                case INDEX:
                        parseIndex(arg, cs);
                        break;
                case TRACK:
                        parseTrack(arg, cs);
                        break;
                case FILE:
                        parseFile(arg, cs);
                        break;
                // Unknown commands are skipped unless strict. In strict mode this also rejects a
                // blank or whitespace-only line, because its empty command maps to the undefined
                // code.
                default: {
                        if (strict) {
                                throw new CueSheetException("unsupported command: " + cmd);
                        }
                        break;
                }
                }
        }

        /**
         * The time code is parsed before the track lookup, so a bad time code is reported even
         * when no track exists. In strict mode PREGAP is accepted only while the last track has no
         * indices, and POSTGAP only once it has at least one. A repeated gap overwrites the
         * earlier value in both modes.
         */
        private void parseGap(final String timeCodeStr, final boolean pre, final CueSheet cs) throws CueSheetException {
                CueSheetTimeCode tc;
                try {
                        tc = new CueSheetTimeCode(timeCodeStr);
                } catch (final IllegalArgumentException ex) {
                        throw new CueSheetException("unsupported time code in " + (pre ? "PRE" : "POST") + "GAP command: " + timeCodeStr);
                }
                
                final var track = cs.getLastTrack();
                if (track == null) {
                        throw new CueSheetException("no TRACK available to set " + (pre ? "PRE" : "POST") + "GAP of");
                }
                if (strict) {
                        final var indexes = track.getIndices();
                        if (pre) {
                                if (indexes.size() > 0) {
                                        throw new CueSheetException("PREGAP must come before all INDEX commands within TRACK");
                                }
                        } else {
                                if (indexes.size() == 0) {
                                        throw new CueSheetException("POSTGAP must come after all INDEX commands within TRACK");
                                }
                        }
                }

                if (pre) {
                	track.setPreGap(tc);
                } else {
                	track.setPostGap(tc);
                }
        }

        private void parseIndex(final String str, final CueSheet cs) throws CueSheetException {
                // Splits on each single space or tab, so the argument must be a number and a time
                // code separated by one whitespace character: "01 00:00:00" gives two tokens,
                // while "01  00:00:00" gives three (one empty) and is rejected.
                var tokens = str.split("[ \t]");
                if (tokens.length != 2) {
                        throw new CueSheetException("unsupported INDEX command: \"" + str + '"');
                }

                var index = new CueSheetIndex();
                try {
                        // The broad catch turns any exception from the decimal parse or from the 0
                        // to 99 range check into the same invalid-index-number error.
                        index.setNumber(ArgumentTool.valueInRange(Integer.parseInt(tokens[0], 10), 0, 99));
                } catch (final Exception ex) {
                        throw new CueSheetException("invalid index number in INDEX command: " + tokens[0]);
                }
                try {
                        index.setStartTime(new CueSheetTimeCode(tokens[1]));
                } catch (final IllegalArgumentException ex) {
                        throw new CueSheetException("unsupported time code in INDEX command: " + tokens[1]);
                }

                // The index is fully checked before the track lookup; indices are appended in file
                // order, with no check for repeated numbers or rising times.
                final var track = cs.getLastTrack();
                if (track == null) {
                        throw new CueSheetException("no TRACK available to add INDEX to");
                }
                track.getIndices().add(index);
        }

        private void parseFlags(final String str, final CueSheet cs) throws CueSheetException {
                // Flag words are matched case-insensitively and may appear in any order; an
                // unknown word, including an empty token from doubled whitespace, is ignored
                // unless strict.
                final var tokens = str.split("[ \t]");
                if (tokens.length == 0) {
                        throw new CueSheetException("unsupported FLAGS command: \"" + str + '"');
                }

                final var flags = new CueSheetFlags();
                for (final var token : tokens) {
                        if ("DCP".equalsIgnoreCase(token)) {
                                flags.setDigitalCopyPermitted(true);
                        } else if ("4CH".equalsIgnoreCase(token)) {
                                flags.setFourChannelAudio(true);
                        } else if ("PRE".equalsIgnoreCase(token)) {
                                flags.setPreEmphasisEnabled(true);
                        } else if ("SCMS".equalsIgnoreCase(token)) {
                                flags.setSerialCopyManagmentSystem(true);
                        } else if ("DATA".equalsIgnoreCase(token)) {
                                flags.setData(true);
                        } else if (strict) {
                                throw new CueSheetException("unsupported flag in FLAGS command: " + token);
                        }
                }

                // Flags are collected before the track lookup, so a FLAGS line before any TRACK
                // fails even in non-strict mode.
                final var track = cs.getLastTrack();
                if (track == null) {
                        throw new CueSheetException("no TRACK available to set FLAGS of");
                }
                // Outside strict mode a later FLAGS line replaces the earlier flags object
                // entirely instead of merging with it.
                if (strict && track.getFlags() != null) {
                        throw new CueSheetException("duplicate FLAGS command in TRACK");
                }

                // parseTrack sets the type before a track is added, so it is set here. The data
                // flag comes from the track type as well as from the DATA word: for any type other
                // than AUDIO or CDG it ends up true even if the line lists only DCP.
                switch (track.getType()) {
                case AUDIO:
                case CDG:
                        // nothing to do
                	break;
                        
                default:
                	// any type other than AUDIO or CDG is implicitly data
                        flags.setData(true);
                	break;
                }

                track.setFlags(flags);
        }

        /**
         * Expects a track number and a data type separated by one space or tab. The number must
         * lie in 1 to 99, and '/' in the type word is replaced by '_' before the enum lookup, so
         * "MODE1/2352" is looked up as "MODE1_2352".
         */
        private void parseTrack(final String str, final CueSheet cs) throws CueSheetException {
                final var tokens = str.split("[ \t]");
                if (tokens.length != 2) {
                        throw new CueSheetException("unsupported TRACK command: \"" + str + '"');
                }

                final var track = new CueSheetTrack();
                try {
                	track.setNumber(ArgumentTool.valueInRange(Integer.parseInt(tokens[0], 10), 1, 99));
                } catch (final Exception ex) {
                        throw new CueSheetException("invalid track number in TRACK command: " + tokens[0]);
                }
                try {
                	track.setType(EnumHelper.parseFromName(CueSheetTrackDataType.class, tokens[1].replace('/', '_'), false, false));
                } catch (final IllegalArgumentException ex) {
                        throw new CueSheetException("unsupported data type in TRACK command: " + tokens[1]);
                }

                // A TRACK always joins the most recent FILE; without one the line fails in both
                // modes.
                final var file = cs.getLastFile();
                if (file == null) {
                        throw new CueSheetException("no FILE available to add TRACK to");
                }
                // Strict mode requires the previous track of the same file to have at least one
                // INDEX before a new track starts; the count in the message is the number of
                // tracks already in the file, which is the position of that previous track.
                if (strict) {
                        final var lastTrack = file.getLastTrack();
                        if (lastTrack != null && lastTrack.getIndices().size() == 0) {
                                throw new CueSheetException("TRACK " + file.getTracks().size() + " contains no indices");
                        }
                }
                file.getTracks().add(track);
        }

        private void parseFile(final String str, final CueSheet cs) throws CueSheetException {
                // Splits on spaces and tabs with '"' given as the quote character, and the name
                // token is unquoted afterwards; exactly two tokens, name then type, are required.
                final var tokens = StringTool.splitQuoted(str, '"', (char)0, false, " \t");
                if (tokens.length != 2) {
                        throw new CueSheetException("unsupported FILE command: \"" + str + '"');
                }
                final var file = new CueSheetFile();
                file.setName(unquote(tokens[0]));
                try {
                	file.setType(EnumHelper.parseFromName(CueSheetFileType.class, tokens[1], false, false));
                } catch (final IllegalArgumentException ex) {
                        throw new CueSheetException("unsupported type in FILE command: " + tokens[1]);
                }

                // In strict mode a new FILE is refused while the previous file still has no
                // tracks; the count in the message is the position of that previous file.
                if (strict) {
                        final var lastFile = cs.getLastFile();
                        if (lastFile != null && lastFile.getTracks().size() == 0) {
                                throw new CueSheetException("FILE " + cs.getFiles().size() + " contains no tracks");
                        }
                }
                // Appending makes this the file that later TRACK lines attach to, and through its
                // last track the target of later meta data.
                cs.getFiles().add(file);
        }

        /**
         * Unquotes file names and the PERFORMER, SONGWRITER, TITLE and CDTEXTFILE values; CATALOG,
         * ISRC and REM values skip this step.
         */
        private static String unquote(String str) {
        	return StringTool.unquote(str);
        }

        /**
         * Looks up the upper-cased word, so "title" and "Title" both map to TITLE; an empty word
         * skips the lookup, and an unknown one yields -1.
         */
        private static int commandCode(String cmd) {
                final var code = cmd.length() == 0 ? null : getCommandCodes().get(cmd.toUpperCase());
                return code == null ? -1 : code.intValue();
        }

        /**
         * Synchronized so that parsers on different threads build the shared table only once and
         * see it fully filled before they read it.
         */
        private static synchronized Map<String, Integer> getCommandCodes() {
                if (commandCodes == null) {
                        commandCodes = new HashMap<String, Integer>();
                        commandCodes.put("CATALOG", CATALOG);
                        commandCodes.put("CDTEXTFILE", CDTEXTFILE);
                        commandCodes.put("FILE", FILE);
                        commandCodes.put("FLAGS", FLAGS);
                        commandCodes.put("INDEX", INDEX);
                        commandCodes.put("ISRC", ISRC);
                        commandCodes.put("PERFORMER", PERFORMER);
                        commandCodes.put("POSTGAP", POSTGAP);
                        commandCodes.put("PREGAP", PREGAP);
                        commandCodes.put("REM", REM);
                        commandCodes.put("SONGWRITER", SONGWRITER);
                        commandCodes.put("TITLE", TITLE);
                        commandCodes.put("TRACK", TRACK);
                }
                return commandCodes;
        }
}
