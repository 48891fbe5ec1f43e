package net.brirodor.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Texts of exceptions for messages and text fields.
 */
public final class ExceptionTool
{
   private ExceptionTool()
   {
   }

   /**
    * Returns the message of pThrowable, or its class name if it has no message.
    */
   public static String getMessageOf(Throwable pThrowable)
   {
      final String message = pThrowable.getLocalizedMessage();
      // An empty message counts as no message, so the result is never blank.
      return (message == null || message.isEmpty()) ? pThrowable.getClass().getName() : message;
   }

   /**
    * Returns the stack trace of pThrowable as text; with pWithCauses the causes follow ("Caused by: ...").
    */
   public static String getStackTraceOf(Throwable pThrowable, boolean pWithCauses)
   {
      if (pWithCauses)
      {
         final StringWriter out = new StringWriter();
         // Writes the causes and suppressed exceptions in the same format that printStackTrace
         // uses on the console.
         pThrowable.printStackTrace(new PrintWriter(out, true));
         return out.toString();
      }
      // The header is toString(), that is, the class name followed by ": message" if there is one.
      final StringBuilder sb = new StringBuilder(pThrowable.toString()).append(System.lineSeparator());
      for (final StackTraceElement element : pThrowable.getStackTrace())
      {
         sb.append("\tat ").append(element).append(System.lineSeparator());
      }
      return sb.toString();
   }
}
