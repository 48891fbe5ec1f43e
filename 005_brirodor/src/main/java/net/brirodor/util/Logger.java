package net.brirodor.util;

import java.util.logging.Level;

/**
 * Logger of one class, with the levels debug, info, warn and error, on top of java.util.logging.
 */
public final class Logger
{
   private final java.util.logging.Logger mLogger;

   private Logger(Class<?> pClass)
   {
      // The logger is named after the fully qualified class, so levels configured for a package
      // apply to it as well.
      mLogger = java.util.logging.Logger.getLogger(pClass.getName());
   }

   /**
    * Returns the logger of pClass.
    */
   public static Logger getLogger(Class<?> pClass)
   {
      // Each call creates a new wrapper. java.util.logging returns the same logger for the same
      // name, so level settings are shared.
      return new Logger(pClass);
   }

   /**
    * Tells whether debug messages are written.
    */
   public boolean isDebugEnabled()
   {
      // Debug is mapped to FINE, so FINER and FINEST are never used.
      return mLogger.isLoggable(Level.FINE);
   }

   /**
    * Tells whether info messages are written.
    */
   public boolean isInfoEnabled()
   {
      return mLogger.isLoggable(Level.INFO);
   }

   /**
    * Tells whether warnings are written.
    */
   public boolean isWarnEnabled()
   {
      return mLogger.isLoggable(Level.WARNING);
   }

   /**
    * Writes a debug message.
    */
   public void debug(String pMessage)
   {
      log(Level.FINE, pMessage, null);
   }

   /**
    * Writes a debug message with the exception that caused it.
    */
   public void debug(String pMessage, Throwable pCause)
   {
      log(Level.FINE, pMessage, pCause);
   }

   /**
    * Writes an info message.
    */
   public void info(String pMessage)
   {
      log(Level.INFO, pMessage, null);
   }

   /**
    * Writes an info message with the exception that caused it.
    */
   public void info(String pMessage, Throwable pCause)
   {
      log(Level.INFO, pMessage, pCause);
   }

   /**
    * Writes a warning.
    */
   public void warn(String pMessage)
   {
      log(Level.WARNING, pMessage, null);
   }

   /**
    * Writes a warning with the exception that caused it.
    */
   public void warn(String pMessage, Throwable pCause)
   {
      log(Level.WARNING, pMessage, pCause);
   }

   /**
    * Writes an error message.
    */
   public void error(String pMessage)
   {
      // Error is mapped to SEVERE.
      log(Level.SEVERE, pMessage, null);
   }

   /**
    * Writes an error message with the exception that caused it.
    */
   public void error(String pMessage, Throwable pCause)
   {
      log(Level.SEVERE, pMessage, pCause);
   }

   /**
    * A null pCause logs the message without a throwable.
    */
   private void log(Level pLevel, String pMessage, Throwable pCause)
   {
      // The logger's class is named as source; otherwise this class would be found on the stack.
      mLogger.logp(pLevel, mLogger.getName(), null, pMessage, pCause);
   }
}
