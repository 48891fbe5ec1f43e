package net.brirodor.util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Prepares each new file of a {@link MultiFileOutputStream}, e.g. writes a file header.
 */
public interface StreamDecorator
{
   /**
    * Called when pFile was opened as pStream; returns the stream to write the data to
    * (pStream itself or a stream wrapping it).
    */
   OutputStream decorate(OutputStream pStream, File pFile) throws IOException;
}
