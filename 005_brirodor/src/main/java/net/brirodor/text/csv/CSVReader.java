package net.brirodor.text.csv;

import java.io.IOException;

import com.opencsv.exceptions.CsvValidationException;

/**
 * Reads CSV records.
 */
public final class CSVReader
{
   private final com.opencsv.CSVReader mReader;

   CSVReader(com.opencsv.CSVReader pReader)
   {
      mReader = pReader;
   }

   /**
    * Returns the values of the next record, or null at the end.
    */
   public String[] readNext() throws IOException
   {
      try
      {
         return mReader.readNext();
      }
      catch (CsvValidationException e)
      {
         // Callers only see IOException. The opencsv exception is kept as its cause.
         throw new IOException(e.getMessage(), e);
      }
   }
}
