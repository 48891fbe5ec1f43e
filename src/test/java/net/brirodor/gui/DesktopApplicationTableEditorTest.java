/*
 * Checks which file handler DesktopApplication chooses at start for table files. Before each test
 * it points user.home at a fresh temporary folder and creates a DesktopApplication; after the test
 * it restores the original value. handlerFor writes a file, asks candidatesFor for the candidate
 * handlers and returns the class name of the handler that openFile picks.
 */
package net.brirodor.gui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start hands CSV, tab-separated and table XML files to the table editor.
 */
public class DesktopApplicationTableEditorTest
{
   private static final String PACKAGE = "net.brirodor.plugins.filehandler.";

   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /**
    * Read when the test object is created, before startApplication changes the property, so
    * restoreUserHome can put it back.
    */
   private final String mUserHome = System.getProperty("user.home");

   @Before
   public void startApplication() throws IOException
   {
      System.setProperty("user.home", mTemp.newFolder("home").getPath());
      // The instance is created only for its effect at start and is not kept.
      new DesktopApplication();
   }

   @After
   public void restoreUserHome()
   {
      System.setProperty("user.home", mUserHome);
   }

   private String handlerFor(String pName, String pText) throws Exception
   {
      final File file = new File(mTemp.getRoot(), pName);
      Files.write(file.toPath(), pText.getBytes(StandardCharsets.UTF_8));
      // The file is written as UTF-8 first, so a handler that reads content sees the test text.
      return DesktopApplication.openFile(file, DesktopApplication.candidatesFor(file)).getClass().getName();
   }

   @Test
   public void tableFilesOpenInTheTableEditor() throws Exception
   {
      final String table = PACKAGE + "tableeditor.TableEditorHandler";
      assertEquals(table, handlerFor("t.csv", "a,b\r\n"));
      // Both this file and the one below end in .xml, so the table editor is chosen by content
      // here: a table with id Sheet inside html. n.xml is never written, so its list comes from
      // the name alone.
      assertEquals(table, handlerFor("t.xml", "<html><body><table id=\"Sheet\"><tr><td>1</td></tr></table></body></html>"));
      // the table editor refuses other XML, which then goes on to the ASN.1 XML editor
      assertEquals(Arrays.asList(table, PACKAGE + "asnxmleditor.AsnXmlEditorHandler"),
         DesktopApplication.candidatesFor(new File("n.xml")));
   }
}
