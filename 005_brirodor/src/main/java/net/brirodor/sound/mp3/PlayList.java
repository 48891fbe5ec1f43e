package net.brirodor.sound.mp3;

/**
 * Interface for classes that contain play list information.
 */
public interface PlayList {
    /** @return True if there is at least one more entry in the play list (hasNext() can be called again). */ 
	boolean hasNext();
    /** @return MP3MetaData for the first (next) entry in the playlist. */
	MP3MetaData next() throws IllegalStateException;
}
