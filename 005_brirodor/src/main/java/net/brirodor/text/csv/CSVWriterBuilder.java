package net.brirodor.text.csv;

import java.io.Writer;

/**
 * Settings of a CSV writer: separator, quote character ((char)0 for none), escape character,
 * whether all values are quoted and the line ending.
 */
public final class CSVWriterBuilder
{
   private char mSeparator = ',';
   private char mQuoteChar = '"';
   private char mEscapeChar = '\\';
   private boolean mQuoteAllValuesByDefault = true;
   /**
    * The line ending is "\n" whatever the platform.
    */
   private String mLineEnding = "\n";

   /**
    * Creates the settings: comma, double quote, backslash, all values quoted, LF.
    */
   public CSVWriterBuilder()
   {
   }

   /**
    * Creates a copy of the given settings.
    */
   public CSVWriterBuilder(CSVWriterBuilder pCopy)
   {
      mSeparator = pCopy.mSeparator;
      mQuoteChar = pCopy.mQuoteChar;
      mEscapeChar = pCopy.mEscapeChar;
      // Every setting is copied, so the two builders change independently afterwards.
      mQuoteAllValuesByDefault = pCopy.mQuoteAllValuesByDefault;
      mLineEnding = pCopy.mLineEnding;
   }

   /**
    * Creates a writer on the given output with the current settings.
    */
   public CSVWriter build(Writer pOut)
   {
      // Each call takes the settings as they are now. The quote-all flag is kept by CSVWriter
      // rather than passed to opencsv.
      return new CSVWriter(new com.opencsv.CSVWriter(pOut, mSeparator, mQuoteChar, mEscapeChar, mLineEnding),
            mQuoteAllValuesByDefault);
   }

   /**
    * Returns the separator.
    */
   public char getSeparator()
   {
      return mSeparator;
   }

   /**
    * Returns the quote character; (char)0 means none.
    */
   public char getQuoteChar()
   {
      return mQuoteChar;
   }

   /**
    * Returns the escape character.
    */
   public char getEscapeChar()
   {
      return mEscapeChar;
   }

   /**
    * Returns true if every value is quoted, false if only values that need it are.
    */
   public boolean isQuoteAllValuesByDefault()
   {
      return mQuoteAllValuesByDefault;
   }

   /**
    * Returns the line ending written after each record.
    */
   public String getLineEnding()
   {
      return mLineEnding;
   }

   /**
    * Sets the separator.
    */
   public void setSeparator(char pSeparator)
   {
      mSeparator = pSeparator;
   }

   /**
    * Sets the quote character; (char)0 means values are not quoted.
    */
   public void setQuoteChar(char pQuoteChar)
   {
      mQuoteChar = pQuoteChar;
   }

   /**
    * Sets the escape character; the quote character itself means doubled quotes.
    */
   public void setEscapeChar(char pEscapeChar)
   {
      mEscapeChar = pEscapeChar;
   }

   /**
    * Sets whether every value is quoted (false: only values that need it).
    */
   public void setQuoteAllValuesByDefault(boolean pQuoteAll)
   {
      mQuoteAllValuesByDefault = pQuoteAll;
   }

   /**
    * Sets the line ending written after each record.
    */
   public void setLineEnding(String pLineEnding)
   {
      // This string is written unchanged after each record.
      mLineEnding = pLineEnding;
   }

   /**
    * Sets the separator and returns this builder.
    */
   public CSVWriterBuilder withSeparator(char pSeparator)
   {
      mSeparator = pSeparator;
      return this;
   }

   /**
    * Sets the quote character and returns this builder.
    */
   public CSVWriterBuilder withQuoteChar(char pQuoteChar)
   {
      mQuoteChar = pQuoteChar;
      return this;
   }

   /**
    * Sets the escape character and returns this builder.
    */
   public CSVWriterBuilder withEscapeChar(char pEscapeChar)
   {
      mEscapeChar = pEscapeChar;
      return this;
   }

   /**
    * Sets whether all values are quoted and returns this builder.
    */
   public CSVWriterBuilder withQuoteAllValuesByDefault(boolean pQuoteAll)
   {
      mQuoteAllValuesByDefault = pQuoteAll;
      return this;
   }
}
