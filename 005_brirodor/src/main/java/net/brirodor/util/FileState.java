package net.brirodor.util;

import java.io.File;

/**
 * Read access to a file whose changes are tracked.
 */
public interface FileState
{
   /**
    * Returns the tracked file.
    */
   File getFile();
}
