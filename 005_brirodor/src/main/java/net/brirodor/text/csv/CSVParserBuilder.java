package net.brirodor.text.csv;

/**
 * Settings of a CSV parser: separator, quote character ((char)0 for none) and escape character.
 */
public final class CSVParserBuilder
{
   private char mSeparator = ',';
   private char mQuoteChar = '"';
   private char mEscapeChar = '\\';

   /**
    * Creates the settings: comma, double quote, backslash.
    */
   public CSVParserBuilder()
   {
   }

   /**
    * Creates a copy of the given settings.
    */
   public CSVParserBuilder(CSVParserBuilder pCopy)
   {
      // The chars are copied, so later setters on either builder do not affect the other.
      mSeparator = pCopy.mSeparator;
      mQuoteChar = pCopy.mQuoteChar;
      mEscapeChar = pCopy.mEscapeChar;
   }

   /**
    * Creates a parser with the current settings.
    */
   public CSVParser build()
   {
      // Each call makes a new parser. Settings changed afterwards do not reach parsers already
      // built.
      return new CSVParser(mSeparator, mQuoteChar, mEscapeChar);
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
    * Sets the separator and returns this builder.
    */
   public CSVParserBuilder withSeparator(char pSeparator)
   {
      // Only the separator has a chaining setter here.
      mSeparator = pSeparator;
      return this;
   }
}
