package net.brirodor.util;

/**
 * Line ending of a text; the name (e.g. "CRLF") is what settings store.
 */
public enum EOL
{
   /** "\n" (Unix) */
   LF("\n"),
   /** "\r\n" (Windows) */
   CRLF("\r\n"),
   /** not known; has no delimiter */
   UNKNOWN(null);

   private final String mDelimiter;

   EOL(String pDelimiter)
   {
      mDelimiter = pDelimiter;
   }

   /**
    * Returns the characters that end a line; null for UNKNOWN.
    */
   public String getDelimiter()
   {
      return mDelimiter;
   }

   /**
    * Returns the line ending of this system: CRLF if the line separator is "\r\n", else LF.
    */
   public static EOL getSystemEOL()
   {
      // Compared from CRLF's side, whose delimiter is not null; any other separator, "\r"
      // included, gives LF.
      return CRLF.mDelimiter.equals(System.lineSeparator()) ? CRLF : LF;
   }

   /**
    * Returns the constant with the given name (ignoring case), or UNKNOWN.
    */
   public static EOL fromName(String pName)
   {
      for (EOL eol : values())
      {
         // equalsIgnoreCase is false for null, so a null name gives UNKNOWN; "unknown" also gives
         // UNKNOWN.
         if (eol.name().equalsIgnoreCase(pName))
         {
            return eol;
         }
      }
      return UNKNOWN;
   }

   /**
    * Returns the constant with the given delimiter, or UNKNOWN.
    */
   public static EOL fromDelimiter(String pDelimiter)
   {
      for (EOL eol : values())
      {
         // UNKNOWN's null delimiter is skipped, so a null or unmatched delimiter falls through to
         // UNKNOWN.
         if ((eol.mDelimiter != null) && eol.mDelimiter.equals(pDelimiter))
         {
            return eol;
         }
      }
      return UNKNOWN;
   }
}
