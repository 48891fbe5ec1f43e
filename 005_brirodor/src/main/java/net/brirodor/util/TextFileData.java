package net.brirodor.util;

import java.io.IOException;
import java.io.Reader;

/**
 * Helpers about text file content.
 */
public final class TextFileData
{
   private TextFileData()
   {
   }

   /**
    * Reads pReader up to its first line break and tells which line ending it uses:
    * CRLF for "\r\n", LF for "\n", UNKNOWN for any other or none.
    */
   public static EOL detectLineEnding(Reader pReader) throws IOException
   {
      int c;
      while ((c = pReader.read()) >= 0)
      {
         if (c == '\n')
         {
            return EOL.LF;
         }
         if (c == '\r')
         {
            // Reads one character past '\r', so a lone CR gives UNKNOWN and pReader is left after
            // that character.
            return (pReader.read() == '\n') ? EOL.CRLF : EOL.UNKNOWN;
         }
      }
      return EOL.UNKNOWN;
   }
}
