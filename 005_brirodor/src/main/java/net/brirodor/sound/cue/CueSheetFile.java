package net.brirodor.sound.cue;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Describes a single file within a CUE sheet.
 *
 */
public final class CueSheetFile {
        private String name;
        private CueSheetFileType type;
        private final List<CueSheetTrack> tracks = new ArrayList<CueSheetTrack>();

        /**
         * Returns the name of the audio file.
         * @return the file name
         */
        public final String getName() {
                return name;
        }

        /**
         * Sets the name of the audio file.
         * @param name the file name
         */
        public final void setName(final String name) {
                this.name = name;
        }

        /**
         * Returns the type of the audio file.
         * @return the file type
         */
        public final CueSheetFileType getType() {
                return type;
        }

        /**
         * Sets the type of the audio file.
         * @param type the file type
         */
        public final void setType(final CueSheetFileType type) {
                this.type = type;
        }

        /**
         * Returns all tracks in the file. Never <code>null</code>.
         * @return the tracks
         */
        public final List<CueSheetTrack> getTracks() {
                return tracks;
        }
        
        public final CueSheetTrack getLastTrack() {
        	// Returns null when no TRACK has been added yet; the parser relies on this to reject
        	// commands outside a track.
        	return tracks.size() == 0 ? null : tracks.get(tracks.size()-1);
        }

        @Override
        public final boolean equals(final Object obj) {
                return obj == this ? true : (obj == null || getClass() != obj.getClass() ? false : fieldsEqual(obj));
        }

        private boolean fieldsEqual(final Object obj) {
                final var that = (CueSheetFile)obj;
                // Tracks are compared as a list, so order matters for equality.
                return EqualTool.equals(name, that.name) && EqualTool.equals(type, that.type) && EqualTool.equals(tracks, that.tracks);
        }

        @Override
        public final int hashCode() {
                return HashTool.combine(getClass().hashCode(), computeHash());
        }

        private int computeHash() {
                return HashTool.combine(new int[]{
                        HashTool.compute(name),
                        HashTool.compute(type),
                        HashTool.compute(tracks)});
        }
}
