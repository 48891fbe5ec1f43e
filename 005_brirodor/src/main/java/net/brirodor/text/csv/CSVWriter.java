package net.brirodor.text.csv;

import java.io.IOException;

/**
 * Writes CSV records.
 */
public final class CSVWriter
{
   private final com.opencsv.CSVWriter mWriter;
   private final boolean mQuoteAll;

   CSVWriter(com.opencsv.CSVWriter pWriter, boolean pQuoteAll)
   {
      mWriter = pWriter;
      mQuoteAll = pQuoteAll;
   }

   /**
    * Writes one record; null values are written empty.
    */
   public void writeNext(String[] pLine)
   {
      // The quote-all choice is fixed when the writer is built and applies to every record.
      mWriter.writeNext(pLine, mQuoteAll);
   }

   /**
    * Flushes the underlying writer.
    */
   public void flush() throws IOException
   {
      mWriter.flush();
   }
}
