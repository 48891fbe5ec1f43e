package net.brirodor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MultiFileOutputStreamTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   @Test
   public void rollsOverToNewFileWhenFullAndDecoratesEachFile() throws IOException
   {
      final File dir = mTemp.getRoot();
      final List<File> decorated = new ArrayList<File>();
      final MultiFileOutputStream out = new MultiFileOutputStream(dir, "dump", "bin", null, 10, false);
      out.setStreamDecorator(new StreamDecorator()
      {
         @Override
         public OutputStream decorate(OutputStream pStream, File pFile) throws IOException
         {
            decorated.add(pFile);
            pStream.write('H');
            return pStream;
         }
      });

      out.ensureOpen(4);
      out.write(new byte[] { 1, 2, 3, 4 });
      out.ensureOpen(4);
      out.write(new byte[] { 5, 6, 7, 8 });
      // header + 8 bytes = 9; 4 more would exceed 10, so a new file starts
      out.ensureOpen(4);
      out.write(new byte[] { 9, 10, 11, 12 });
      out.close();

      assertEquals(2, decorated.size());
      assertEquals(new File(dir, "dump.bin"), decorated.get(0));
      assertEquals(new File(dir, "dump-1.bin"), decorated.get(1));
      assertArrayEquals(new byte[] { 'H', 1, 2, 3, 4, 5, 6, 7, 8 }, Files.readAllBytes(decorated.get(0).toPath()));
      assertArrayEquals(new byte[] { 'H', 9, 10, 11, 12 }, Files.readAllBytes(decorated.get(1).toPath()));
   }

   @Test
   public void oversizedWriteGoesIntoFreshFileWithoutEmptyFiles() throws IOException
   {
      final File dir = mTemp.getRoot();
      final MultiFileOutputStream out = new MultiFileOutputStream(dir, "x", ".dat", null, 4, false);
      out.ensureOpen(8);
      out.write(new byte[8]);
      out.ensureOpen(8);
      out.write(new byte[8]);
      out.close();

      assertEquals(2, dir.list().length);
      assertEquals(8, new File(dir, "x.dat").length());
      assertEquals(8, new File(dir, "x-1.dat").length());
   }
}
