package net.brirodor.gui.widget;

/**
 * Thrown by a file handler that cannot show the given file; the start then tries the next handler.
 */
public class FileHandlerNotSupportedException extends Exception
{
   /**
    * Exceptions are Serializable; a fixed version id keeps the serialized form stable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Wraps the reason why the file could not be handled.
    */
   public FileHandlerNotSupportedException(Throwable pCause)
   {
      super(pCause);
   }
}
