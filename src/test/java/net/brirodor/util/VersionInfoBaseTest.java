/*
 * Runs a package's VersionInfo main with System.out redirected and compares the printed lines with
 * the expected ones.
 */
package net.brirodor.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Tests the version print-out that the packages' VersionInfo commands produce.
 */
public class VersionInfoBaseTest
{
   @Test
   public void mainPrintsAuthorVersionAndStage()
   {
      String lEol = System.lineSeparator();

      // Lines end with the platform separator, so the expected text is built with it.
      assertEquals("released by: Sam Sample (private), Switzerland" + lEol +
                   "version:     0.19.784" + lEol +
                   "stage:       alpha" + lEol,
                   captureOutput(() -> net.brirodor.modules.diary.VersionInfo.main(new String[] { "ignored" })));
   }

   private static String captureOutput(Runnable pRunnable)
   {
      // The previous stream is kept so it can be put back after capturing.
      PrintStream           lOriginal = System.out;
      ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();

      // Autoflush and UTF-8 so that every printed line reaches the buffer and is decoded the same
      // way.
      System.setOut(new PrintStream(lBuffer, true, StandardCharsets.UTF_8));
      try
      {
         pRunnable.run();
      }
      finally
      {
         // Restored in finally, so a failing run does not leave System.out redirected for later
         // tests.
         System.setOut(lOriginal);
      }
      return new String(lBuffer.toByteArray(), StandardCharsets.UTF_8);
   }
}
