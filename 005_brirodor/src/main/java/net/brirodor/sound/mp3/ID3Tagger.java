/*
 * Rewrites the ID3 tags of the MP3 file that an MP3MetaData describes, using the configured ID3v1
 * spec, ID3v2 spec, padding settings and shrink policy. rewrite first classifies each tag as kept,
 * added, removed or modified. It then picks a write path: none at all, patching only the ID3v1 tag
 * through RandomAccessFile, overwriting the ID3v2 block at the file start when its encoded length
 * equals the old one, or writing a new file with MP3Writer and swapping it for the original. The
 * ID3v2 block may be encoded twice, the second time with the old tag size as its minimum so the
 * in-place path can be taken.
 */
package net.brirodor.sound.mp3;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.FileTool;
import net.brirodor.util.Logger;

public class ID3Tagger {
    private static final Logger logger = Logger.getLogger(ID3Tagger.class);

    private ID3v1Spec specV1 = ID3v1Spec.V1_1;

    private ID3v2Spec specV2 = ID3v2Specs.V3;

    /**
     * Passed to the ID3v2 encoder on the first encoding pass; setters reject negative values for
     * this and minimumPadding.
     */
    private int paddingBlockSize = 4096;

    private int minimumPadding;

    /**
     * When false, a newly encoded ID3v2 tag smaller than the old one is re-encoded with the old
     * size as its minimum.
     */
    private boolean forceTagShrinking;

    public ID3Tagger() {} //NOSONAR

    public final ID3v1Spec getSpecV1() {
        return this.specV1;
    }

    public final void setSpecV1(final ID3v1Spec pSpecV1) {
        this.specV1 = ArgumentTool.nonNullArgument(pSpecV1, "pSpecV1");
    }

    public final ID3v2Spec getSpecV2() {
        return this.specV2;
    }

    public final void setSpecV2(final ID3v2Spec pSpecV2) {
        this.specV2 = ArgumentTool.nonNullArgument(pSpecV2, "pSpecV2");
    }

    public final int getPaddingBlockSize() {
        return this.paddingBlockSize;
    }

    public final void setPaddingBlockSize(final int pnPaddingBlockSize) {
        this.paddingBlockSize = ArgumentTool.nonNegativeValue(pnPaddingBlockSize, "pnPaddingBlockSize");
    }

    public final int getMinimumPadding() {
        return this.minimumPadding;
    }

    public final void setMinimumPadding(final int pnMinimumPadding) {
        this.minimumPadding = ArgumentTool.nonNegativeValue(pnMinimumPadding, "pnMinimumPadding");
    }

    public final boolean isForceTagShrinking() {
        return this.forceTagShrinking;
    }

    public final void setForceTagShrinking(final boolean pbForceTagShrinking) {
        this.forceTagShrinking = pbForceTagShrinking;
    }

    /**
     * The footer tag's frames are preferred over the header's. Since the comparison below uses the
     * header frames, a file with a footer always takes the rewrite path.
     */
    public final boolean rewrite(final MP3MetaData pMetaData) throws IOException, MP3Exception {
        ID3v2Tag id3v2Tag = pMetaData.getID3v2FooterTag();
        if (id3v2Tag == null) {
            id3v2Tag = pMetaData.getID3v2HeaderTag();
        }
        return this.rewrite(pMetaData, pMetaData.getID3v1Tag(), (id3v2Tag != null) ? id3v2Tag.getFrames() : null);
    }

    public final boolean rewrite(final MP3MetaData pMetaData, final ID3v1Tag pID3v1Tag, final ID3v2FrameList pID3v2Frames) throws IOException, MP3Exception {
        if (logger.isInfoEnabled()) {
            logger.info("tagging " + pMetaData);
        }
        final File file = pMetaData.getFileInfo().getFile();

        // - handle ID3v1 tag
        final ID3v1Tag oldID3v1Tag = pMetaData.getID3v1Tag();
        ID3v1Tag newID3v1Tag = pID3v1Tag;
        boolean addID3v1Tag = false;
        boolean removeID3v1Tag = false;
        boolean modifyID3v1Tag = false;
        // Tags are compared by reference here. Only a different object leads to a content check,
        // an addition or a removal.
        if (oldID3v1Tag == newID3v1Tag) {
            if (logger.isInfoEnabled()) {
                logger.info((oldID3v1Tag != null) ? "- keeping ID3v1 tag" : "- no ID3v1 tag action");
            }
        } else if ((oldID3v1Tag == null) && (newID3v1Tag != null)) {
            addID3v1Tag = true;
            logger.info("- adding ID3v1 tag");
        } else if ((oldID3v1Tag != null) && (newID3v1Tag == null)) {
            removeID3v1Tag = true;
            logger.info("- removing ID3v1 tag");
        } else {
            // The tag is duplicated before its track is set, so the caller's object is not
            // changed. V1_1 receives the track number from the metadata and V1_0 receives 0.
            if (this.specV1 != newID3v1Tag.getSpec()) {
                newID3v1Tag = newID3v1Tag.duplicate();
                newID3v1Tag.setTrack((this.specV1 == ID3v1Spec.V1_1) ? pMetaData.getTrackNumber() : 0);
            }
            modifyID3v1Tag = !newID3v1Tag.hasSameContentAs(oldID3v1Tag);
            if (logger.isInfoEnabled()) {
                logger.info(modifyID3v1Tag ? "- modifying ID3v1 tag" : "- ID3v1 tag not modified");
            }
        }
        final boolean ID3v1Changed = addID3v1Tag || removeID3v1Tag || modifyID3v1Tag;

        // - handle ID3v2 tag
        final ID3v2Tag oldID3v2Tag = pMetaData.getID3v2HeaderTag();
        final ID3v2FrameList oldID3v2Frames = (oldID3v2Tag == null) ? null : oldID3v2Tag.getFrames();
        ID3v2FrameList newID3v2Frames = pID3v2Frames;
        boolean addID3v2Tag = false;
        // Starts true whenever a footer tag exists, so any footer counts as an ID3v2 change.
        boolean removeID3v2Tag = pMetaData.hasID3v2FooterTag();
        boolean modifyID3v2Tag = false;
        if (oldID3v2Frames == newID3v2Frames) {
            if (logger.isInfoEnabled()) {
                logger.info((oldID3v2Tag != null) ? "- keeping ID3v2 tag" : "- no ID3v2 tag action");
            }
        } else if ((oldID3v2Frames == null) && (newID3v2Frames != null)) {
            addID3v2Tag = true;
            logger.info("- adding ID3v2 tag");
        } else if ((oldID3v2Frames != null) && (newID3v2Frames == null)) {
            removeID3v2Tag = true;
            logger.info("- removing ID3v2 tag");
        } else {
            // Even with identical frames, the tag counts as modified when its first frame was read
            // under a spec other than specV2, which forces re-encoding in the target version.
            modifyID3v2Tag = !newID3v2Frames.hasSameContentAs(oldID3v2Frames) //
                    || ((oldID3v2Frames.size() > 0) && (oldID3v2Frames.get(0).getHeader().getSpecification() != this.specV2));
            if (logger.isInfoEnabled()) {
                logger.info(modifyID3v2Tag ? "- modifying ID3v2 tag" : "- ID3v2 tag not modified");
            }
        }
        final boolean ID3v2Changed = addID3v2Tag || removeID3v2Tag || modifyID3v2Tag;

        if (!ID3v1Changed && !ID3v2Changed) {
            logger.info("=> no changes detected in ID3 tags -> skipping rewrite");
            return false;
        } else if (ID3v1Changed && !ID3v2Changed) {
            // we just have to update the ID3v1 tag
            logger.info("=> only updating ID3v1 tag");
            // Only the ID3v1 tag is touched, by writing a new one or removing the old one. The
            // boolean argument tells writeTo whether V1_0 is configured.
            final RandomAccessFile rafOut = new RandomAccessFile(file, "rw");
            try {
                if (newID3v1Tag != null) {
                    newID3v1Tag.writeTo(rafOut, this.specV1 == ID3v1Spec.V1_0);
                } else if (oldID3v1Tag != null) {
                    ID3v1Tag.removeFrom(rafOut);
                }
            } finally {
                rafOut.close();
            }
        } else {
            // A full rewrite has to be made or the audio file has to be modified in place
            final MP3Writer mp3Writer = new MP3Writer();
            mp3Writer.setReplaceOriginal(false);
            mp3Writer.setKeepBackupCopy(false);
            mp3Writer.setForceRewrite(true);

            mp3Writer.setSuppressAPETags(false);
            mp3Writer.setSuppressID3v1Tags(pID3v1Tag == null && !pMetaData.hasLyricsTag());
            mp3Writer.setSuppressID3v2Tags(true);
            mp3Writer.setSuppressLyricsTags(false);
            mp3Writer.setSuppressMusicMatchTags(false);
            mp3Writer.setSuppressAudioData(false);
            // This byte count serves as the file size without the ID3v2 tag in the encoder
            // settings below.
            final long dataBytes = mp3Writer.determineDataBytesToCopy(pMetaData);

            // create new ID3v2 tag block
            final int oldID3v2TagSize = (oldID3v2Tag == null) ? 0 : (int) oldID3v2Tag.getTotalSizeInFile();
            byte[] abID3v2Tag = null;
            if (newID3v2Frames != null) {
                ID3v2Encoder id3v2enc;
                // One encoder class per supported spec; any other spec value throws.
                if (this.specV2 == ID3v2Specs.V2) {
                    id3v2enc = new ID3v2Encoder2();
                } else if (this.specV2 == ID3v2Specs.V3) {
                    id3v2enc = new ID3v2Encoder3();
                } else if (this.specV2 == ID3v2Specs.V4) {
                    id3v2enc = new ID3v2Encoder4();
                } else {
                    throw new IllegalStateException("unsupported case: " + this.specV2);
                }
                // Adds the fixed ID3v1 size only when a v1 tag is being added.
                final long nFrameLengthWithID3v1 = dataBytes + (addID3v1Tag ? ID3v1Tag.TAG_TOTAL_SIZE : 0);

                // First pass: no minimum size, with padding from the configured block size and
                // minimum padding.
                id3v2enc.setMinimumTagSize(0);
                id3v2enc.setPaddingBlockSize(this.paddingBlockSize);
                id3v2enc.setMinimumPadding(this.minimumPadding);
                id3v2enc.setFileSizeWithoutID3v2Tag(nFrameLengthWithID3v1);
                id3v2enc.setRejectUnsupportedFrames(false);
                if (logger.isInfoEnabled()) {
                    logger.info("- encoding new " + this.specV2 + " tag");
                }
                final ByteArrayOutputStream bufferId3v2Tag = new ByteArrayOutputStream();
                final DataOutputStream outId3v2Tag = new DataOutputStream(bufferId3v2Tag);
                id3v2enc.encode(newID3v2Frames, outId3v2Tag);
                outId3v2Tag.flush();
                abID3v2Tag = bufferId3v2Tag.toByteArray();

                // Example: old tag 4096 bytes, new encoding 3000 bytes, shrinking not forced. The
                // second pass asks for a minimum of 4096 with all other padding off, so the
                // lengths can match and the in-place path applies.
                if ((abID3v2Tag.length < oldID3v2TagSize) && !this.forceTagShrinking) {
                    logger.info("- padding new ID3v2 tag to size of old tag");
                    id3v2enc.setMinimumTagSize(oldID3v2TagSize);
                    id3v2enc.setPaddingBlockSize(0);
                    id3v2enc.setMinimumPadding(0);
                    id3v2enc.setFileSizeWithoutID3v2Tag(0);

                    // outId3v2Tag writes into the same buffer, so resetting it discards the first
                    // pass's bytes.
                    bufferId3v2Tag.reset();
                    id3v2enc.encode(newID3v2Frames, outId3v2Tag);
                    outId3v2Tag.flush();
                    abID3v2Tag = bufferId3v2Tag.toByteArray();
                }
            }

            // The file is fully rewritten only when the ID3v2 block changes length or a footer tag
            // has to be dropped. Otherwise the audio does not move and the new tag overwrites the
            // old one at offset 0.
            final boolean writeToNewFile = (((abID3v2Tag != null) ? abID3v2Tag.length : 0) != oldID3v2TagSize)
                    || pMetaData.hasID3v2FooterTag();
            if (writeToNewFile) {
                // create new file with new ID3 tags
                logger.info("=> fully rewriting MP3 file");
                final File fileParent = file.getParentFile();
                final String[] asBaseNameBakExt = FileTool.getBaseNameAndExtension(file);
                // The new content goes to a separate file in the same directory, named from the
                // original base name and extension with the "-tag" pattern. The original stays in
                // place until the swap.
                final File fileOutNew = FileTool.getInexistentFile(fileParent, asBaseNameBakExt[0], asBaseNameBakExt[1], "{0}-tag{1}.{2}", 0);
                final FileOutputStream fosOut = new FileOutputStream(fileOutNew);
                try {
                    // The new ID3v2 block comes first, followed by the data bytes copied by
                    // MP3Writer.
                    if (abID3v2Tag != null) {
                        fosOut.write(abID3v2Tag);
                    }
                    mp3Writer.copyTo(pMetaData, fosOut);
                } finally {
                    fosOut.close();
                }

                // The ID3v1 change is applied after the stream is closed, by random access on the
                // new file.
                if (ID3v1Changed) {
                    // add ID3v1 tag to new file
                    final RandomAccessFile rafOut = new RandomAccessFile(fileOutNew, "rw");
                    try {
                        if (newID3v1Tag != null) {
                            newID3v1Tag.writeTo(rafOut, this.specV1 == ID3v1Spec.V1_0);
                        } else if (oldID3v1Tag != null) {
                            ID3v1Tag.removeFrom(rafOut);
                        }
                    } finally {
                        rafOut.close();
                    }
                }

                // replace old file with newly created file
                final File fileBak = FileTool.getInexistentFile(fileParent, asBaseNameBakExt[0], asBaseNameBakExt[1], "{0}-bak{1}.{2}", 0);
                FileTool.move(file, fileBak);
                FileTool.move(fileOutNew, file);
                if (!fileBak.delete()) {
                    throw new IOException("could not delete backup '" + fileBak.getAbsolutePath() + "'");
                }
            } else {
                // the original file length will not be changed -> modify the original file directly
                logger.info("=> directly modifying existing MP3 file");
                // A fresh RandomAccessFile starts at offset 0, so the new ID3v2 block overwrites
                // the old one of equal length before the ID3v1 tag at the end is updated.
                final RandomAccessFile rafOut = new RandomAccessFile(file, "rw");
                try {
                    if (abID3v2Tag != null) {
                        rafOut.write(abID3v2Tag);
                    }
                    if (newID3v1Tag != null) {
                        newID3v1Tag.writeTo(rafOut, this.specV1 == ID3v1Spec.V1_0);
                    } else if (oldID3v1Tag != null) {
                        ID3v1Tag.removeFrom(rafOut);
                    }
                } finally {
                    rafOut.close();
                }
            }
        }

        // Reached on every path that wrote something; only the no-change case returns false.
        return true;
    }
}
