/*
 * Tests the save and reload actions over TextHelper, a small editor that keeps its text in a
 * string and reads and writes it as UTF-8. helperFor writes a file into the temporary folder and
 * sets it into the helper's writable state, which the actions then read through getState. A
 * declined save must end without an error report, because a dialog would fail when run headless.
 */
package net.brirodor.gui.widget;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.Action;
import javax.swing.JPanel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The save and reload actions over a small editor helper (run headless: no dialog may open).
 */
public class FileEditorActionsTest
{
   @Rule
   public TemporaryFolder mTemp = new TemporaryFolder();

   /** Edits the text of a file. */
   private static final class TextHelper extends FileEditorHelperBase
   {
      /**
       * The text being edited; when mDeclineSave is set, doSaveTo declines instead of writing.
       */
      String mText = "";
      boolean mDeclineSave;

      TextHelper()
      {
         super(new JPanel());
      }

      @Override
      protected void doSaveTo(File pFile) throws IOException, FileEditorSaveAbortException
      {
         if (mDeclineSave)
         {
            // Declining with this exception leaves the file untouched.
            throw new FileEditorSaveAbortException();
         }
         Files.write(pFile.toPath(), mText.getBytes(StandardCharsets.UTF_8));
      }

      @Override
      protected void doLoadFrom(File pFile) throws IOException
      {
         mText = new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8);
      }
   }

   private static void run(Action pAction)
   {
      // The actions are called directly, with a new panel as the event source.
      pAction.actionPerformed(new ActionEvent(new JPanel(), ActionEvent.ACTION_PERFORMED, "run"));
   }

   private TextHelper helperFor(String pFileText) throws IOException
   {
      // TemporaryFolder.newFile throws if the file already exists, so each test may call helperFor
      // only once.
      final File file = mTemp.newFile("data.txt");
      Files.write(file.toPath(), pFileText.getBytes(StandardCharsets.UTF_8));
      final TextHelper helper = new TextHelper();
      // The file is set through the writable state; the actions and the tests read it back through
      // getState.
      helper.getWriteableState().setFile(file);
      return helper;
   }

   @Test
   public void saveWritesTheStateFile() throws Exception
   {
      final TextHelper helper = helperFor("old");
      final File file = helper.getState().getFile();
      helper.mText = "new text";
      run(new FileEditorActionSave(helper));
      assertEquals("new text", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void declinedSaveEndsSilently() throws Exception
   {
      final TextHelper helper = helperFor("old");
      helper.mText = "new text";
      helper.mDeclineSave = true;
      // an error report would open a dialog, which fails headless
      run(new FileEditorActionSave(helper));
      // The file still holds "old": the declined save wrote nothing and ended without an error.
      assertEquals("old", new String(Files.readAllBytes(helper.getState().getFile().toPath()), StandardCharsets.UTF_8));
   }

   @Test
   public void reloadReadsTheFileWhenNothingIsModified() throws Exception
   {
      final TextHelper helper = helperFor("on disk");
      helper.mText = "in editor";
      // The helper is not marked as modified, so reload reads the file without asking and replaces
      // the editor text.
      run(new FileEditorActionReload(helper));
      assertEquals("on disk", helper.mText);
   }
}
