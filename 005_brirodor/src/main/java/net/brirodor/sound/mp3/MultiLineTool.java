package net.brirodor.sound.mp3;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Splits a text into its lines.
 */
public final class MultiLineTool {

    private MultiLineTool() {
    }

    /**
     * @param text input, may be null
     *
     * @return Iterable which iterates the lines of the given text
     *
     * @see java.io.BufferedReader#readLine()
     */
    public static Iterable<String> parseTextIntoLines(final String text) {
        // Each call to iterator() builds a fresh reader over the same text, so the Iterable can be
        // walked more than once; a null text yields no lines.
        return new Iterable<String>() {
            
            @Override
            public Iterator<String> iterator() {
                return new Iterator<String>() {

                    private final BufferedReader reader=new BufferedReader(
                            new StringReader((text==null ? "" : text))
                            );

                    private String nextLine;

                    /**
                     * @see java.util.Iterator#hasNext()
                     */
                    @Override
                    public boolean hasNext() {
                        // The line read ahead is cached here, so repeated hasNext() calls consume
                        // only one line, and next() hands out exactly that line.
                        if (nextLine == null) {
                            try {
                                nextLine=reader.readLine();
                            } catch (IOException e) {
                                // no need to do anything -> hasNext will return false in this case
                            }
                        }
                        return nextLine != null;
                    }  // hasNext
        
                    /**
                     * @see java.util.Iterator#next()
                     */
                    @Override
                    public String next() {
                        // next() does not call hasNext() itself; calling it without a preceding
                        // hasNext() that returned true throws even when lines remain.
                        if (nextLine == null) {
                            throw new NoSuchElementException();
                        }
                        String line=nextLine;
                        // Clearing the cache makes the following hasNext() read the next line from
                        // the reader.
                        nextLine=null;
                        return line;
                    }  // next
        
                    /**
                     * @see java.util.Iterator#remove()
                     */
                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException();
                    }  // remove
                };
            }  // iterator
        };
    }  // parseTextIntoLines

}  // MultiLineTool
