package net.brirodor.java.bytecode;

/**
 * Jasmin text that does not assemble, with the 1-based line and column of the error (0 when unknown).
 */
public class JavaAssemblyException extends Exception
{
   private static final long serialVersionUID = 1L;

   private final int mLine;

   private final int mColumn;

   /**
    * Creates the exception with the message and the position of the error.
    */
   public JavaAssemblyException(String pMessage, int pLine, int pColumn, Throwable pCause)
   {
      // The position is stored as given, with no range check, so 0 or any negative value means
      // unknown.
      super(pMessage, pCause);
      mLine = pLine;
      mColumn = pColumn;
   }

   /**
    * Returns the 1-based line of the error, 0 or less when unknown.
    */
   public int getLineNumber()
   {
      return mLine;
   }

   /**
    * Returns the 1-based column of the error, 0 or less when unknown.
    */
   public int getColumnNumber()
   {
      return mColumn;
   }
}
