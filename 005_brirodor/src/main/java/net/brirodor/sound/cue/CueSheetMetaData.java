package net.brirodor.sound.cue;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Contains CD-TEXT from within a CUE sheet.
 *
 */
public final class CueSheetMetaData {
        private String songWriter;
        private String performer;
        private String title;
        /**
         * Remarks keep their raw text and order; duplicates are kept, unlike the single-value
         * fields.
         */
        private final List<String> remarks = new ArrayList<String>();

        /**
         * Returns the song writer, if available.
         * @return the song writer
         */
        public final String getSongWriter() {
                return songWriter;
        }

        /**
         * Sets the song writer. Pass <code>null</code> to unset.
         * @param songWriter the song writer
         */
        public final void setSongWriter(final String songWriter) {
                this.songWriter = songWriter;
        }

        /**
         * Returns the performer, if available.
         * @return the performer
         */
        public final String getPerformer() {
                return performer;
        }

        /**
         * Sets the performer. Pass <code>null</code> to unset.
         * @param performer the performer
         */
        public final void setPerformer(final String performer) {
                this.performer = performer;
        }

        /**
         * Returns the title, if available.
         * @return the title
         */
        public final String getTitle() {
                return title;
        }

        /**
         * Sets the title. Pass <code>null</code> to unset. 
         * @param title the title
         */
        public final void setTitle(final String title) {
                this.title = title;
        }

        /**
         * Returns all remarks. Never <code>null</code>.
         * @return the remarks
         */
        public final List<String> getRemarks() {
                return remarks;
        }

        @Override
        public final boolean equals(final Object obj) {
                return obj == this ? true : (obj == null || getClass() != obj.getClass() ? false : fieldsEqual(obj));
        }

        private boolean fieldsEqual(final Object obj) {
                final var that = (CueSheetMetaData)obj;
                return EqualTool.equals(songWriter, that.songWriter) &&
                       EqualTool.equals(performer, that.performer) &&
                       EqualTool.equals(title, that.title) &&
                       EqualTool.equals(remarks, that.remarks);
        }

        @Override
        public final int hashCode() {
                return HashTool.combine(getClass().hashCode(), computeHash());
        }

        private int computeHash() {
                return HashTool.combine(new int[]{
                        HashTool.compute(songWriter),
                        HashTool.compute(performer),
                        HashTool.compute(title),
                        HashTool.compute(remarks)});
        }
}
