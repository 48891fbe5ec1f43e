package net.brirodor.util;

import java.io.File;

/**
 * Work done by a {@link DirectoryIterator} on each file.
 */
public interface DirectoryIteratorAction
{
   /**
    * Handles one file; returns true to go on with the next file, false to stop the iteration.
    */
   boolean perform(File pFile);
}
