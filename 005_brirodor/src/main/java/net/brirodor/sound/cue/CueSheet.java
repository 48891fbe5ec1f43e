package net.brirodor.sound.cue;

import java.util.ArrayList;
import java.util.List;

import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Contains a complete CUE sheet in an object-based form.
 *
 */
public final class CueSheet {
        private String mediaCatalogNumber;
        private String cdTextFileName;
        private final CueSheetMetaData metaData = new CueSheetMetaData();
        /**
         * Files are appended in sheet order, so the last element is always the FILE command read
         * most recently.
         */
        private final List<CueSheetFile> files = new ArrayList<CueSheetFile>();

        /**
         * Returns the value of the MCN
         * @return the media catalog number
         */
        public final String getMediaCatalogNumber() {
                return mediaCatalogNumber;
        }

        /**
         * Sets the MCN value (may be <code>null</code>) 
         * @param mediaCatalogNumber the media catalog number
         */
        public final void setMediaCatalogNumber(final String mediaCatalogNumber) {
                this.mediaCatalogNumber = mediaCatalogNumber;
        }

        /**
         * Returns the value of the CDTEXT file
         * @return the CDTEXT file name
         */
        public final String getCDTextFileName() {
                return cdTextFileName;
        }

        /**
         * Sets the CDTEXT file (may be <code>null</code>)
         * @param cdTextFileName the CDTEXT file name 
         */
        public final void setCDTextFileName(final String cdTextFileName) {
                this.cdTextFileName = cdTextFileName;
        }

        /**
         * Returns the meta data found outside all tracks. Never <code>null</code>.
         * @return the meta data
         */
        public final CueSheetMetaData getMetaData() {
                return metaData;
        }

        /**
         * Returns all files
         * @return the files
         */
        public final List<CueSheetFile> getFiles() {
                return files;
        }
        
        /**
         * Returns the last file currently within the files list, or
         * <code>null</code> if the list is empty.
         */
        public final CueSheetFile getLastFile() {
                // Empty list yields null rather than throwing, so callers must check before use.
                return files.size() == 0 ? null : files.get(files.size() - 1);
        }

        /**
         * Returns the last track currently within the last file within the 
         * files list, or <code>null</code> if none is available.
         */
        public final CueSheetTrack getLastTrack() {
        	CueSheetFile file = getLastFile();
        	return file == null ? null : file.getLastTrack();
        }

        /**
         * Returns the last meta data object, which is defined either as
         * the meta data from inside the last track (when there is one), or
         * otherwise the meta data from outside all tracks.
         * @return the meta data
         */
        public final CueSheetMetaData getLastMetaData() {
                // Commands like TITLE or REM attach to the current track once any TRACK was seen,
                // otherwise to the sheet itself.
                CueSheetTrack track = getLastTrack();
                return track == null ? metaData : track.getMetaData();
        }

        @Override
        public final boolean equals(final Object obj) {
                // Class equality rather than instanceof keeps equals symmetric; fields are
                // compared only for the same exact class.
                return obj == this ? true : (obj == null || getClass() != obj.getClass() ? false : fieldsEqual(obj));
        }

        private boolean fieldsEqual(final Object obj) {
                final var that = (CueSheet)obj;
                return EqualTool.equals(mediaCatalogNumber, that.mediaCatalogNumber) &&
                       EqualTool.equals(cdTextFileName, that.cdTextFileName) &&
                       EqualTool.equals(metaData, that.metaData) &&
                       EqualTool.equals(files, that.files);
        }

        @Override
        public final int hashCode() {
                // Mixing in the class hash keeps equal field values of different classes from
                // sharing a hash.
                return HashTool.combine(getClass().hashCode(), computeHash());
        }

        private int computeHash() {
                return HashTool.combine(new int[]{
                        HashTool.compute(mediaCatalogNumber),
                        HashTool.compute(cdTextFileName),
                        HashTool.compute(metaData),
                        HashTool.compute(files)});
        }
}
