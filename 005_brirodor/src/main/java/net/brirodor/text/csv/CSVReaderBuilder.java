package net.brirodor.text.csv;

import java.io.Reader;

/**
 * Settings of a CSV reader: the parser and the number of lines skipped at the start.
 */
public final class CSVReaderBuilder
{
   private int mStartLine;
   private CSVParser mParser;

   /**
    * Creates the settings: default parser, no lines skipped.
    */
   public CSVReaderBuilder()
   {
   }

   /**
    * Creates a copy of the given settings.
    */
   public CSVReaderBuilder(CSVReaderBuilder pCopy)
   {
      mStartLine = pCopy.mStartLine;
      // The parser instance is shared between the two builders, not copied.
      mParser = pCopy.mParser;
   }

   /**
    * Returns the number of lines skipped at the start.
    */
   public int getStartLine()
   {
      return mStartLine;
   }

   /**
    * Sets the number of lines skipped at the start.
    */
   public void setStartLine(int pStartLine)
   {
      mStartLine = pStartLine;
   }

   /**
    * Sets the parser and returns this builder.
    */
   public CSVReaderBuilder withParser(CSVParser pParser)
   {
      mParser = pParser;
      return this;
   }

   /**
    * Creates a reader on the given input.
    */
   public CSVReader build(Reader pIn)
   {
      // Without a parser, each build makes a default one: comma, double quote, backslash.
      final CSVParser parser = (mParser != null) ? mParser : new CSVParserBuilder().build();
      // The first mStartLine lines are skipped before any record is read.
      return new CSVReader(new com.opencsv.CSVReaderBuilder(pIn).withCSVParser(parser.getParser())
            .withSkipLines(mStartLine).build());
   }
}
