package net.brirodor.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Output stream that writes into a series of files in one directory and starts a new file when
 * the current one would grow beyond a maximum size. A file is named prefix + date/time + extension,
 * e.g. "dump-20240131-120000.pcap"; each new file is handed to the {@link StreamDecorator} first.
 */
public class MultiFileOutputStream extends OutputStream
{
   private final File mDirectory;
   private final String mPrefix;
   private final String mExtension;
   private final String mDateTimeFormat;
   private final long mnMaxFileSize;
   private final boolean mbOverwrite;
   /**
    * Not final. A new decorator takes effect with the next file that is opened.
    */
   private StreamDecorator mDecorator;

   private OutputStream mCurrent;
   private long mnWritten;
   /**
    * mnWritten counts the bytes in the current file. mnDecoratedSize counts the bytes the
    * decorator wrote when the file was opened.
    */
   private long mnDecoratedSize;

   /**
    * Creates the stream; no file is opened before the first write or {@link #ensureOpen(int)}.
    *
    * @param pDirectory directory of the files
    * @param pPrefix start of each file name
    * @param pExtension end of each file name; a dot is put in front unless it has one
    * @param pDateTimeFormat SimpleDateFormat pattern of the opening time in the name, or null for none
    * @param pnMaxFileSize maximum file size in bytes; 0 or less means no limit
    * @param pbOverwrite true to overwrite a file of the same name, false to add "-1", "-2", ... to the name instead
    */
   public MultiFileOutputStream(File pDirectory, String pPrefix, String pExtension, String pDateTimeFormat,
         long pnMaxFileSize, boolean pbOverwrite)
   {
      mDirectory = pDirectory;
      mPrefix = (pPrefix == null) ? "" : pPrefix;
      // "log" and ".log" both become ".log".
      mExtension = ((pExtension == null) || pExtension.isEmpty()) ? ""
            : (pExtension.startsWith(".") ? pExtension : "." + pExtension);
      mDateTimeFormat = pDateTimeFormat;
      mnMaxFileSize = pnMaxFileSize;
      mbOverwrite = pbOverwrite;
   }

   /**
    * Sets the decorator called for each newly opened file.
    */
   public void setStreamDecorator(StreamDecorator pDecorator)
   {
      mDecorator = pDecorator;
   }

   /**
    * Makes sure a file is open that can take pnBytesNeeded more bytes: opens one if none is open,
    * and starts a new file if the current one holds data beyond what the decorator wrote and would
    * exceed the maximum size.
    */
   public void ensureOpen(int pnBytesNeeded) throws IOException
   {
      // A file rolls over only if it holds data beyond the decorator's bytes. So a record larger
      // than the maximum goes into a fresh file instead of opening empty files without end.
      // Example: with a maximum of 1000 and a 24-byte header, 900 written plus 200 needed opens a
      // new file. A fresh file with 24 written and 2000 needed stays as it is.
      if ((mCurrent != null) && (mnMaxFileSize > 0) && (mnWritten > mnDecoratedSize)
            && (mnWritten + pnBytesNeeded > mnMaxFileSize))
      {
         // Rollover happens only here. write() never starts a new file, so a record stays within
         // the limit only if ensureOpen(size) is called before it is written.
         close();
      }
      if (mCurrent == null)
      {
         openNextFile();
      }
   }

   @Override
   public void write(int pByte) throws IOException
   {
      if (mCurrent == null)
      {
         openNextFile();
      }
      mCurrent.write(pByte);
   }

   @Override
   public void write(byte[] pBuffer, int pnOffset, int pnLength) throws IOException
   {
      if (mCurrent == null)
      {
         openNextFile();
      }
      mCurrent.write(pBuffer, pnOffset, pnLength);
   }

   @Override
   public void flush() throws IOException
   {
      if (mCurrent != null)
      {
         mCurrent.flush();
      }
   }

   /**
    * Closes the current file; a later write or {@link #ensureOpen(int)} starts a new file.
    */
   @Override
   public void close() throws IOException
   {
      if (mCurrent != null)
      {
         final OutputStream current = mCurrent;
         // Cleared before closing, so even if close() throws, the next write opens a new file
         // rather than reusing the failed stream.
         mCurrent = null;
         current.close();
      }
   }

   private void openNextFile() throws IOException
   {
      final File file = nextFile();
      // The counting stream sits directly on the file. Bytes the decorator writes are therefore
      // counted too, and mnWritten matches the file's size.
      final OutputStream counting = new FilterOutputStream(new FileOutputStream(file))
      {
         @Override
         public void write(int pByte) throws IOException
         {
            out.write(pByte);
            mnWritten++;
         }

         @Override
         public void write(byte[] pBuffer, int pnOffset, int pnLength) throws IOException
         {
            // Overridden so the bytes go on in one call. The inherited version would write one
            // byte at a time.
            out.write(pBuffer, pnOffset, pnLength);
            mnWritten += pnLength;
         }
      };
      // Reset before decorating, so the bytes the decorator writes are counted and then kept in
      // mnDecoratedSize.
      mnWritten = 0;
      OutputStream stream = counting;
      try
      {
         if (mDecorator != null)
         {
            stream = mDecorator.decorate(counting, file);
         }
      }
      catch (IOException | RuntimeException e)
      {
         // The file stream is closed if decorating fails. mCurrent stays null, so the next write
         // tries to open a file again.
         counting.close();
         throw e;
      }
      mnDecoratedSize = mnWritten;
      mCurrent = stream;
   }

   private File nextFile()
   {
      // The name has at most the precision of the pattern. Two files opened in the same second
      // share a base name, so they either get the "-1" suffix or the later one overwrites the
      // earlier.
      final String base = mPrefix
            + (((mDateTimeFormat == null) || mDateTimeFormat.isEmpty()) ? "" : new SimpleDateFormat(mDateTimeFormat).format(new Date()));
      File file = new File(mDirectory, base + mExtension);
      // With mbOverwrite, FileOutputStream truncates an existing file of this name. Without it,
      // the first free "-i" name is taken.
      for (int i = 1; !mbOverwrite && file.exists(); i++)
      {
         file = new File(mDirectory, base + "-" + i + mExtension);
      }
      return file;
   }
}
