package net.brirodor.sound.cddb;

import net.brirodor.sound.VersionInfo;

/**
 * This class contains the format definitions: label names
 * and related text constants for CDDB entries.
 */

public final class CddbFormat
{
   /**
    * Each "# ..." label below is the start of a comment line in an entry.
    */
   public static final String COMMENT  = "#";      // comment line prefix in entries
   /**
    * Prefix for continued extended-data values.
    */
   public static final String INDENT   = "   ";   // start extended data values in ".." with this

   public static final String XMCD_FIRST_LINE =
      COMMENT+" xmcd";

   public static final String TRACK_FRAME_OFFSETS =
      COMMENT+" Track frame offsets:";

   public static final String DISC_LENGTH =
      COMMENT+" Disc length:";

   public static final String DISC_LENGTH_SECONDS = "seconds";

   public static final String REVISION =           // comment line containing the revision
      COMMENT+" Revision:";

   public static final String SUBMITTED_VIA =      // comment line containing the submit client
      COMMENT+" Submitted via:";

   // TODO: replace static content of 'submitted via' by literals with getters in VersionInfo
   public static final String SUBMIT_CLIENT_NAME = "net.brirodor.sound.cddb.CddbClient";
   /**
    * Read from VersionInfo while this class is initialised.
    */
   public static final String SUBMIT_CLIENT_VER  = VersionInfo.INSTANCE.getVersion();
   public static final String CLIENT_IDENTIFIER  = "net.brirodor.sound.cddb.CddbClient " + SUBMIT_CLIENT_VER;


   public static final String ARTIST_TITLE_SEPARATOR = " / ";

   /**
    * Line terminator for protocol and entry text.
    */
   public static final String NEWLINE = "\r\n";    // the cddb-protocol uses CRLF
   public static final int LINE_LENGTH = 80;

   /**
    * Older entries use Latin-1; newer entries use UTF-8.
    */
   public static final String ENCODING_OLD = "ISO-8859-1";
   public static final String ENCODING_NEW = "UTF-8";

   /**
    * Keyword names of entry fields.
    */
   public static final String DISCID    = "DISCID";
   public static final String DYEAR     = "DYEAR";
   public static final String DGENRE    = "DGENRE";
   public static final String DTITLE    = "DTITLE";
   public static final String TTITLE    = "TTITLE";
   public static final String EXTD      = "EXTD";
   public static final String EXTT      = "EXTT";
   public static final String PLAYORDER = "PLAYORDER";

   // hide ctor for constants-only class
   private CddbFormat()
   {
   }

}
