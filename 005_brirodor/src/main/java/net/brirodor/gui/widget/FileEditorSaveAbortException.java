package net.brirodor.gui.widget;

/**
 * Thrown by an editor while saving when the user declines the save; the save ends silently.
 */
public class FileEditorSaveAbortException extends Exception
{
   private static final long serialVersionUID = 1L;

   /**
    * Creates the exception; it carries no message because nothing is reported.
    */
   public FileEditorSaveAbortException()
   {
      // FileEditorActionSave catches it and returns without noting a new version time.
      super();
   }
}
