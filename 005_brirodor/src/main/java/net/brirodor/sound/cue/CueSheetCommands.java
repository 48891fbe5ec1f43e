package net.brirodor.sound.cue;

/**
 * Contains constants for CUE sheet commands.
 *
 */
public final class CueSheetCommands {
        /** The <code>CATALOG</code> command */
        public static final String CATALOG = "CATALOG";
        /** The <code>CDTEXTFILE</code> command */
        public static final String CDTEXTFILE = "CDTEXTFILE";
        /** The <code>FILE</code> command */
        public static final String FILE = "FILE";
        /** The <code>FLAGS</code> command */
        public static final String FLAGS = "FLAGS";
        /** The <code>INDEX</code> command */
        public static final String INDEX = "INDEX";
        /** The <code>ISRC</code> command */
        public static final String ISRC = "ISRC";
        /** The <code>PERFORMER</code> command */
        public static final String PERFORMER = "PERFORMER";
        /** The <code>POSTGAP</code> command */
        public static final String POSTGAP = "POSTGAP";
        /** The <code>PREGAP</code> command */
        public static final String PREGAP = "PREGAP";
        /** The <code>REM</code> command */
        public static final String REM = "REM";
        /** The <code>SONGWRITER</code> command */
        public static final String SONGWRITER = "SONGWRITER";
        /** The <code>TITLE</code> command */
        public static final String TITLE = "TITLE";
        /** The <code>TRACK</code> command */
        public static final String TRACK = "TRACK";

        /**
         * Holds only constants, so no instances are allowed.
         */
        private CueSheetCommands() {}
}
