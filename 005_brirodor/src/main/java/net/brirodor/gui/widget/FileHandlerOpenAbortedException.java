package net.brirodor.gui.widget;

/**
 * Thrown while opening a file when the user cancels (e.g. a password prompt); the file is not shown.
 */
public class FileHandlerOpenAbortedException extends Exception
{
   /**
    * Exceptions are Serializable; a fixed version id keeps the serialized form stable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception with a message telling why the open was aborted.
    */
   public FileHandlerOpenAbortedException(String pMessage)
   {
      super(pMessage);
   }
}
