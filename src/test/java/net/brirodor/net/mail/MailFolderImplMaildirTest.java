/*
 * Builds Maildir folders with cur, new and tmp in a temporary folder. The tests read entries with
 * their delivery time, name info and flags, list subfolders, and copy one folder into another with
 * addContentsOf. Every folder is opened with the same settings: ':' as separator and a set of
 * headers to strip. The copy test checks the count returned by each addContentsOf, the written
 * files, their contents and their modification times.
 */
package net.brirodor.net.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Iterator;

import net.brirodor.util.ReadOnlySet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A Maildir folder read and added to.
 */
public class MailFolderImplMaildirTest
{
   @Rule
   public TemporaryFolder folder = new TemporaryFolder();

   /**
    * Lists only X-UID; contains answers lookups and iterator lists the same single name.
    */
   private static final ReadOnlySet<String> STRIP = new ReadOnlySet<String>()
   {
      @Override
      public Iterator<String> iterator()
      {
         return Arrays.asList("X-UID").iterator();
      }

      @Override
      public boolean contains(Object pItem)
      {
         return "X-UID".equals(pItem);
      }
   };

   private File maildir(String pName) throws Exception
   {
      final File dir = folder.newFolder(pName);
      // These three subdirectories make the directory a Maildir, and the subfolder test expects
      // them to be left out.
      for (String sub : new String[] { "cur", "new", "tmp" })
      {
         new File(dir, sub).mkdir();
      }
      return dir;
   }

   private static MailFolderImplMaildir open(File pDir)
   {
      // ':' separates the unique part of a file name from its info part, such as "2,RS".
      return new MailFolderImplMaildir(pDir, true, ':', "${name}.idx", "${name}.sub", true, STRIP, null);
   }

   private static void write(File pFile, String pText) throws Exception
   {
      Files.write(pFile.toPath(), pText.getBytes(StandardCharsets.ISO_8859_1));
   }

   @Test
   public void entriesAreReadWithTimeInfoAndFlags() throws Exception
   {
      final File dir = maildir("inbox");
      // A file in cur whose info part carries the flags R and S, with CRLF line ends.
      write(new File(dir, "cur/1200000000.abc.host:2,RS"), "Subject: one\r\nX-UID: 7\r\n\r\nbody one\r\n");
      write(new File(dir, "new/1300000000.def.host"), "Subject: two\n\nbody two\n");
      final MailFolderReader reader = open(dir).getEntryReader();
      final MailFolderEntry first = reader.readNextEntry();
      // The leading seconds of the name, 1200000000, times 1000 give the milliseconds.
      assertEquals(1200000000000L, first.getDeliveryDate().getTime());
      // The text between the seconds and the ':' separator.
      assertEquals("abc.host", first.getMoreInfo());
      assertEquals(MailFolderEntryFlags.REPLIED | MailFolderEntryFlags.SEEN, first.getFlags() & MailFolderEntryFlags.FLAG_MASK);
      final MailFolderEntry second = reader.readNextEntry();
      // A file in new with no info part has no flags.
      assertEquals(0, second.getFlags() & MailFolderEntryFlags.FLAG_MASK);
      assertNull(reader.readNextEntry());
      reader.close();
   }

   @Test
   public void subFoldersLeaveOutCurNewAndTmp() throws Exception
   {
      final File dir = maildir("inbox");
      new File(dir, "work").mkdir();
      final Iterator<MailFolder> subFolders = open(dir).getSubFolders();
      assertEquals("work", subFolders.next().getName());
      assertFalse(subFolders.hasNext());
   }

   @Test
   public void addContentsOfCopiesOnceAndSkipsSameContent() throws Exception
   {
      final File source = maildir("source");
      write(new File(source, "cur/1200000000.abc.host:2,S"), "Subject: one\r\nX-UID: 7\r\n\r\nbody one\r\n");
      write(new File(source, "new/1300000000.def.host"), "Subject: two\n\nbody two\n");
      final File target = maildir("target");
      final MailFolderImplMaildir store = open(target);

      // Both messages are copied, so the count is 2.
      assertEquals(2, store.addContentsOf(open(source)));
      final File seen = new File(target, "cur/1200000000.abc.host:2,S");
      assertTrue(seen.isFile());
      assertTrue(new File(target, "new/1300000000.def.host").isFile());
      // written with LF line ends; the X-UID header is stripped
      assertEquals("Subject: one\n\nbody one\n", new String(Files.readAllBytes(seen.toPath()), StandardCharsets.ISO_8859_1));
      // The modification time is set to the delivery time taken from the name.
      assertEquals(1200000000000L, seen.lastModified());

      // the same messages again: nothing new
      assertEquals(0, store.addContentsOf(open(source)));
      // a different message under the same name gets a new name
      write(new File(source, "new/1300000000.def.host"), "Subject: changed\n\nother body\n");
      // Different content under an existing name is copied under another name, so new holds two
      // files. tmp is empty afterwards.
      assertEquals(1, store.addContentsOf(open(source)));
      assertEquals(2, new File(target, "new").list().length);
      assertFalse(new File(target, "tmp").list().length > 0);
   }
}
