package net.brirodor.text.csv;

import com.opencsv.ICSVParser;

/**
 * Splits CSV lines into values (handed on to opencsv).
 */
public final class CSVParser
{
   private final ICSVParser mParser;

   /**
    * Creates the parser; an escape equal to the quote means doubled quotes, which opencsv reads
    * without an escape character.
    */
   CSVParser(char pSeparator, char pQuoteChar, char pEscapeChar)
   {
      // The escape is mapped only when it equals the quote. A quote character of (char)0 is passed
      // on unchanged.
      mParser = new com.opencsv.CSVParserBuilder().withSeparator(pSeparator).withQuoteChar(pQuoteChar)
            .withEscapeChar((pEscapeChar == pQuoteChar) ? ICSVParser.NULL_CHARACTER : pEscapeChar).build();
   }

   /**
    * Returns the opencsv parser.
    */
   ICSVParser getParser()
   {
      return mParser;
   }
}
