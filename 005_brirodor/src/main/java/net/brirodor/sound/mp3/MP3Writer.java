package net.brirodor.sound.mp3;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashSet;
import java.util.Set;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessImplFile;
import net.brirodor.sound.data.DataAccessImplMemory;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.FileTool;

/**
 * Rewrites the contents of a parsed MP3 File to a new MP3 File. Usage:
 * <p>
 * <code>
 * MP3Scanner scanner = new MP3Scanner();<br>
 * MP3MetaData data = scanner.scan(new File("SourceFile.mp3"));<br>
 * MP3Writer writer = new MP3Writer();<br>
 * writer.rewrite(data);
 * </code>
 */
public class MP3Writer {

    /**
     * The well know meta information classes that must be handled by the rewriter.
     */
    private static final Class[] tagClasses = new Class[]{
            APETag.class,
            ID3v1Tag.class,
            ID3v2Tag.class,
            Lyrics3Tag.class,
            MP3AudioBlock.class,
            MPEGAudioFrameStatistics.class,
            MusicMatchTag.class,
            RIFFMP3Wrapper.class,
            MP3UnidentifiedData.class
    };

    /**
     * The well know meta information classes that must be handled by the rewriter.
     */
    private static final Set<Class> knownTagClasses = new HashSet<>();

    /**
     * Size of the array that is used to temp. store the read data between read from source file and write to dest. file
     */
    private static final int bufferSize = 64 * 1024;

    /**
     * If the synthesized XING header is written, this is the XING marker required in the frame.
     */
    private static final byte[] xingMarker = "Xing".getBytes();

    /**
     * If the synthesized XING header is written, this is the INFO marker required in the frame.
     */
    private static final byte[] infoMarker = "Info".getBytes();

    /**
     * Buffer used for copying data.
     */
    private final byte[] copyBuffer = new byte[bufferSize];

    /**
     * File naming pattern for the rewritten file.
     */
    private String rewriteNamePattern = "{0}-rewrite{1}.{2}";

    /**
     * File naming pattern for the backup of the original file, if rewriting the original is enabled.
     */
    private String backupNamePattern = "{0}-backup{1}.{2}";

    /**
     * If {@code true}, the original file will be updated to re the rewritten version. If {@code false}, the rewritten
     * version will be stored under a designated file name, keeping the original unmodified.
     */
    private boolean replaceOriginal = false;

    /**
     * If {@code true}, the original file will be preserved as a backup.
     */
    private boolean keepBackupCopy = true;

    /**
     * If {@code true}, the Xing header indicating VBR and the total audio data length will be updated if it doesn't
     * match the audio data.
     */
    private boolean fixXingHeader = false;

    /**
     * If {@code true}, a Xing header will be added to VBR files that lack one.
     */
    private boolean addXingHeader = false;

    /**
     * If {@code true}, a rewrite is performed regardless of proved any modifications.
     */
    private boolean forceRewrite = false;

    /**
     * If {@code true}, any APE tag will be excluded from the rewritten file.
     */
    private boolean suppressAPETags = false;

    /**
     * If {@code true}, any ID3v1 tag will be excluded from the rewritten file.
     */
    private boolean suppressID3v1Tags = false;

    /**
     * If {@code true}, any ID3v2 tags will be excluded from the rewritten file.
     */
    private boolean suppressID3v2Tags = false;

    /**
     * If {@code true}, any Lyrics tag will be excluded from the rewritten file.
     */
    private boolean suppressLyricsTags = false;

    /**
     * If {@code true}, any MusicMatch data will be excluded from the rewritten file.
     */
    private boolean suppressMusicMatchTags = false;

    /**
     * If {@code true}, the audio data will not be copied to the rewritten file.
     */
    private boolean suppressAudioData = false;

    /**
     * If {@code true}, any VBR Info tags will be excluded from the rewritten file.
     */
    private boolean suppressVBRInfoTags = false;

    public MP3Writer() {
    }

    /**
     * Returns the pattern indicating how the name of the rewritten File is derived from the original's name.
     *
     * @return the current {@link String} pattern indicating how the name of the rewritten File is derived from the
     * original's name
     */
    public final String getRewriteNamePattern() {
        return rewriteNamePattern;
    }

    /**
     * Sets the current {@link String} pattern indicating how the name of the rewritten File is derived from the
     * original's name. Must contain the placeholders {0}, {1} and {2}, which will be replaced by the name of the
     * original file, the index (if more than one output file exists that has this name) and the original's file
     * extension. May not contain the file separator in any case.
     *
     * @param pPattern the pattern that will be stored. May not be {@code null}.
     * @throws IllegalArgumentException if the parameter's value is {@code null}, doesn't contain the required
     *                                  placeholders or the value contains file separators.
     */
    public final void setRewriteNamePattern(final String pPattern) {
        this.rewriteNamePattern = validatePattern(pPattern);
    }

    /**
     * Returns the file naming pattern for the backup of the original file, if rewriting the original is enabled. Will
     * be ignored, if {@link #isKeepBackupCopy()} returns {@code false}.
     *
     * @return the current pattern
     */
    public final String getBackupNamePattern() {
        return backupNamePattern;
    }

    /**
     * Sets the file naming pattern for the backup of the original file, if rewriting the original is enabled and
     * {@link #isKeepBackupCopy()} returns {@code true}. Will be ignored otherwise. Same rules apply for the placeholders
     * and restrictions as for {@link #setRewriteNamePattern(String)}.
     *
     * @param pPattern the new pattern. May not be {@code null}.
     * @throws IllegalArgumentException if the parameter's value is {@code null}, doesn't contain the required
     *                                  placeholders or the value contains file separators.
     * @see #setRewriteNamePattern(String)
     */
    public final void setBackupNamePattern(final String pPattern) {
        this.backupNamePattern = validatePattern(pPattern);
    }

    /**
     * Ensures that the argument is a syntactically valid name pattern for rewrite/backup operations <b>that don't change
     * the original file's directory</b>.
     *
     * @param pPattern the pattern to check
     * @return {@code pPattern}
     * @throws IllegalArgumentException if {@code pPattern ==  null}, doesn't contain all placeholders {0}, {1} and {2}
     *                                  or contains '{@code /}', '{@code \}' or the platform's file separator.
     */
    private static String validatePattern(final String pPattern) {
        if (pPattern == null) {
            throw new IllegalArgumentException("pPattern may not be null");
        }

        if (pPattern.indexOf("{0}") < 0) {
            throw new IllegalArgumentException("pPattern must contain the placeholder {0}");
        }

        if (pPattern.indexOf("{1}") < 0) {
            throw new IllegalArgumentException("pPattern must contain the placeholder {1}");
        }

        if (pPattern.indexOf("{2}") < 0) {
            throw new IllegalArgumentException("pPattern must contain the placeholder {2}");
        }

        if (pPattern.indexOf("/") >= 0) {
            throw new IllegalArgumentException("pPattern may not contain directory separators");
        }

        if (pPattern.indexOf("\\") >= 0) {
            throw new IllegalArgumentException("pPattern may not contain directory separators");
        }

        if (pPattern.indexOf(File.separator) >= 0) {
            throw new IllegalArgumentException("pPattern may not contain directory separators");
        }

        return pPattern;
    }

    /**
     * Returns, whether the original file will be updated with the rewritten version (equivalent to a move operation)
     * or whether the rewritten version will be stored as an additional file under a designated name.
     *
     * @return {@code true} if the original file will be replaced
     */
    public final boolean isReplaceOriginal() {
        return replaceOriginal;
    }

    /**
     * Set, whether the original file will be replaced with the rewritten version or whether the rewritten version will
     * be stored as an additional file under a designated name.
     *
     * @param pReplaceOriginal {@code true} to replace the original with the rewritten file or {@code false} to keep the
     *                         original unmodified and store the rewritten file under a designated name
     */
    public final void setReplaceOriginal(boolean pReplaceOriginal) {
        this.replaceOriginal = pReplaceOriginal;
    }

    /**
     * Returns, whether the original file, if replaced, will be preserved under a designated name.
     *
     * @return {@code true} if the original should be moved to a designated name if replaced; {@code false} if the
     * original will be deleted after rewriting, if replaced.
     */
    public final boolean isKeepBackupCopy() {
        return keepBackupCopy;
    }

    /**
     * Sets whether the original file, if replaced, will be preserved under a designated name.
     *
     * @param pKeepBackupCopy {@code true} if the original should be moved to a designated name if replaced;
     *                        {@code false} if the original will be deleted after rewriting, if replaced.
     */
    public final void setKeepBackupCopy(boolean pKeepBackupCopy) {
        this.keepBackupCopy = pKeepBackupCopy;
    }

    /**
     * Returns whether a present Xing header is verified against the MP3 file's data and fixed if wrong values are
     * found.
     *
     * @return {@code true} if the Xing header will be updated if it doesn't match the file
     */
    public final boolean isFixXingHeader() {
        return fixXingHeader;
    }

    /**
     * Sets whether a present Xing header is verified against the MP3 file's data and whether it should be fixed if
     * wrong values are found.
     *
     * @param pFixXingHeader {@code true} to fix the Xing header if it doesn't match the file
     */
    public final void setFixXingHeader(boolean pFixXingHeader) {
        this.fixXingHeader = pFixXingHeader;
    }

    /**
     * Returns whether a Xing header should be added to a VBR file that is missing one.
     *
     * @return {@code true} if a Xing header will be added to VBR files; {@code false} otherwise
     */
    public final boolean isAddXingHeader() {
        return addXingHeader;
    }

    /**
     * Set whether a Xing header should be added to a VBR file that is missing one.
     *
     * @param pAddXingHeader {@code true} if a Xing header will be added to VBR files; {@code false} otherwise
     */
    public final void setAddXingHeader(boolean pAddXingHeader) {
        this.addXingHeader = pAddXingHeader;
    }

    /**
     * Returns whether {@link #rewrite(MP3MetaData)} will actually rewrite the file even if no changes to its metadata
     * are found.
     *
     * @return {@code true} if {@link #rewrite(MP3MetaData)} will create a new file no matter what; {@code false}
     * otherwise
     */
    public final boolean isForceRewrite() {
        return forceRewrite;
    }

    /**
     * Sets whether {@link #rewrite(MP3MetaData)} should rewrite the file even if no changes to its metadata are found.
     *
     * @param forceRewrite {@code true} if {@link #rewrite(MP3MetaData)} will create a new file no matter what;
     *                     {@code false}
     *                     otherwise
     */
    public final void setForceRewrite(boolean forceRewrite) {
        this.forceRewrite = forceRewrite;
    }

    /**
     * Returns whether any APE tag data is copied to the rewritten file from the original.
     *
     * @return {@code true} if APE tags are suppressed in the output
     */
    public final boolean isSuppressAPETags() {
        return suppressAPETags;
    }

    /**
     * Sets whether any APE tag data is copied to the rewritten file from the original.
     *
     * @param pSuppressAPETags {@code true} to suppress APE tags in the output
     */
    public final void setSuppressAPETags(boolean pSuppressAPETags) {
        this.suppressAPETags = pSuppressAPETags;
    }

    /**
     * Returns whether any ID3v1 tag data is copied to the rewritten file from the original.
     *
     * @return {@code true} if ID3v1 tags are suppressed in the output
     */
    public final boolean isSuppressID3v1Tags() {
        return suppressID3v1Tags;
    }

    /**
     * Sets whether any ID3v1 tag data is copied to the rewritten file from the original.
     *
     * @param pSuppressID3v1Tags {@code true} to suppress ID3v1 tags in the output
     */
    public final void setSuppressID3v1Tags(boolean pSuppressID3v1Tags) {
        this.suppressID3v1Tags = pSuppressID3v1Tags;
    }

    /**
     * Returns whether any ID3v2 tag data is copied to the rewritten file from the original.
     *
     * @return {@code true} if ID3v2 tags are suppressed in the output
     */
    public final boolean isSuppressID3v2Tags() {
        return suppressID3v2Tags;
    }

    /**
     * Sets whether any ID3v2 tag data is copied to the rewritten file from the original.
     *
     * @param pSuppressID3v2Tags {@code true} to suppress ID3v2 tags in the output
     */
    public final void setSuppressID3v2Tags(boolean pSuppressID3v2Tags) {
        this.suppressID3v2Tags = pSuppressID3v2Tags;
    }

    /**
     * Returns whether any Lyrics tag data is copied to the rewritten file from the original.
     *
     * @return {@code true} if Lyrics tags are suppressed in the output
     */
    public final boolean isSuppressLyricsTags() {
        return suppressLyricsTags;
    }

    /**
     * Sets whether any Lyrics tag data is copied to the rewritten file from the original.
     *
     * @param pSuppressLyricsTags {@code true} to suppress Lyrics tags in the output
     */
    public final void setSuppressLyricsTags(boolean pSuppressLyricsTags) {
        this.suppressLyricsTags = pSuppressLyricsTags;
    }

    /**
     * Returns whether any MusicMatch tag data is copied to the rewritten file from the original.
     *
     * @return {@code true} if MusicMatch tags are suppressed in the output
     */
    public final boolean isSuppressMusicMatchTags() {
        return suppressMusicMatchTags;
    }

    /**
     * Sets whether any MusicMatch tag data is copied to the rewritten file from the original.
     *
     * @param pSuppressMusicMatchTags {@code true} to suppress MusicMatch tags in the output
     */
    public final void setSuppressMusicMatchTags(boolean pSuppressMusicMatchTags) {
        this.suppressMusicMatchTags = pSuppressMusicMatchTags;
    }

    /**
     * Returns whether the audio data is excluded from the rewritten file. In this case, no Xing header is
     * synthesized either.
     *
     * @return {@code true} if audio data is suppressed in the output
     * @see #isSuppressVBRInfoTags()
     */
    public final boolean isSuppressAudioData() {
        return suppressAudioData;
    }

    /**
     * Sets whether the audio data is excluded from the rewritten file.
     *
     * @param pSuppressAudioData {@code true} to suppress audio data in the output
     */
    public final void setSuppressAudioData(boolean pSuppressAudioData) {
        this.suppressAudioData = pSuppressAudioData;
    }

    /**
     * Returns whether any VBR Info (Xing header) tag is excluded from the rewritten file.
     *
     * @return {@code true} if VBR Info (Xing header) tags are suppressed in the output
     */
    public final boolean isSuppressVBRInfoTags() {
        return suppressVBRInfoTags;
    }

    /**
     * Sets whether any VBR Info (Xing header) tag is excluded from the rewritten file.
     *
     * @param pSuppressVBRInfoTags {@code true} to suppress VBR Info (Xing header) tags in the output
     */
    public final void setSuppressVBRInfoTags(boolean pSuppressVBRInfoTags) {
        this.suppressVBRInfoTags = pSuppressVBRInfoTags;
    }

    /**
     * Returns whether rewriting the specified data with the current configuration of this writer will certainly
     * change its content. This is done without actually rewriting the data.
     *
     * @param pMP3Data the {@link MP3MetaData} to check against the configuration of this writer instance
     * @return {@code true} if a rewrite will certainly change the content of the MP3 file
     */
    public final boolean willRewriteCertainlyChangeContent(MP3MetaData pMP3Data) {

        if (pMP3Data.hasRIFFWrapper()) {
            return true;
        }

        if (pMP3Data.hasUnidentifiedData()) {
            return true;
        }

        if (pMP3Data.hasID3v1Tag() && suppressID3v1Tags) {
            return true;
        }

        if (pMP3Data.hasID3v2HeaderTag() && suppressID3v2Tags) {
            return true;
        }

        if (pMP3Data.hasID3v2FooterTag() && suppressID3v2Tags) {
            return true;
        }

        if (pMP3Data.hasLyricsTag() && suppressLyricsTags) {
            return true;
        }

        if (pMP3Data.hasAPETag() && suppressAPETags) {
            return true;
        }

        if (pMP3Data.hasMusicMatchTag() && suppressMusicMatchTags) {
            return true;
        }

        if (pMP3Data.hasAudioData() && suppressAudioData) {
            return true;
        }

        if (pMP3Data.hasVBRInfo() && suppressVBRInfoTags) {
            return true;
        }

        if (pMP3Data.hasInconsistentXingHeader() && fixXingHeader) {
            return true;
        }

        if (pMP3Data.isMissingRequiredVBRSeekTable() && addXingHeader) {
            return true;
        }

        // if multiple entries of the same type that can't actually occur multiple times exist, a rewrite might be required
        Set entryBuffer = new HashSet();
        Set tagClasses = getTagClasses();

        for (MP3MetaInfo metaInfo : pMP3Data.getMetaInfo()) {

            Class infoClass = metaInfo.getClass();
            if (!tagClasses.contains(infoClass)) {
                return true;
            }

            if (entryBuffer.contains(infoClass)) {

                if (infoClass != ID3v2Tag.class) {
                    return true;
                }

                if ((metaInfo != pMP3Data.getID3v2HeaderTag()) && (metaInfo != pMP3Data.getID3v2FooterTag())) {
                    return true;
                }
            }

            entryBuffer.add(infoClass);
        }
        return false;
    }

    /**
     * Rewrites a file using the meta data read from a file using {@link MP3Scanner}.
     *
     * @param pMP3Data the {@link MP3MetaData}  describing an MP3 file, read from that file using {@link MP3Scanner}.
     *                 Must be not {@code null}.
     * @return the {@link File} holding the rewritten MP3 file, or {@code null} if nothing was rewritten
     * @throws IOException       if processing the file fails
     */
    public final File rewrite(MP3MetaData pMP3Data) throws IOException {

        // Returns null without creating a file when the copy would only duplicate the original.
        if (!forceRewrite && !willRewriteCertainlyChangeContent(pMP3Data)) {
            return null;
        }

        File sourceFile = pMP3Data.getFileInfo().getFile();
        File directory = sourceFile.getParentFile();
        String[] nameAndExtension = FileTool.getBaseNameAndExtension(sourceFile);
        // The name uses the pattern with the first free index, so an existing file is never
        // overwritten.
        File rewriteFile = FileTool.getInexistentFile(directory, nameAndExtension[0], nameAndExtension[1], rewriteNamePattern, 0);

        copyTo(pMP3Data, rewriteFile);

        // if nothing was written, delete the empty file
        if (rewriteFile.length() == 0) {
            rewriteFile.delete();
            return null;
        }

        // if the Xing header is wrong and the user wants to correct it, this is done now
        if (pMP3Data.hasInconsistentXingHeader() && this.fixXingHeader) {
            updateXingHeader(pMP3Data, rewriteFile);
        }

        // if not supposed to replace, return the transformed file immediately
        if (!replaceOriginal) {
            return rewriteFile;
        }

        if (keepBackupCopy) {
            // don't override the file with the rewritten but move it so some different name before that
            File backupFile = FileTool.getInexistentFile(directory, nameAndExtension[0], nameAndExtension[1], backupNamePattern, 0);
            FileTool.move(sourceFile, backupFile);
        } else {
            if (!sourceFile.delete()) {
                throw new IOException("could not delete the original '" + sourceFile.getAbsolutePath() + "' to replace it with the rewritten '" + rewriteFile.getAbsolutePath() + "'");
            }
        }
        FileTool.move(rewriteFile, sourceFile);

        return sourceFile;
    }

    /**
     * Calculates the number of bytes that will be written into a MP3 file if the {@link MP3MetaData} is used
     * for rewriting either by {@link #rewrite(MP3MetaData)} or {@link #copyTo(MP3MetaData, File)}. This doesn't
     * depend on the result of {@link #willRewriteCertainlyChangeContent(MP3MetaData)}, allowing to find out in advance
     * whether saving storage space by rewriting the file's contents is actually possible.
     *
     * @param pMP3Data the {@link MP3MetaData} to check
     * @return the number of bytes to be written, based on the current configuration of this writer
     */
    public final long determineDataBytesToCopy(MP3MetaData pMP3Data) {

        long result = 0;

        if (pMP3Data != null) {
            try {
                result = copyAllData(null, // obtain file byte count
                        pMP3Data, null); // don't actually rewrite the data
            } catch (IOException e) {
                // NOP no IO occurs anyway
            }
        }

        return result;
    }

    /**
     * Re-scans the rewritten file and patches the Xing (and Lame) header of its first frame, so its values match the
     * audio data described by the original {@link MP3MetaData}.
     *
     * @param pMP3Data       the {@link MP3MetaData} of the original file, supplying the real audio size, frame count
     *                       and CRC values
     * @param pRewriteBuffer the {@link File} that was just created by copying the {@code pMP3Data}'s data and that is
     *                       patched in place
     * @throws IOException if accessing the file fails
     */
    private void updateXingHeader(MP3MetaData pMP3Data, File pRewriteBuffer) throws IOException {

        // re-scan the rewritten file
        MP3Scanner buffered = new MP3Scanner();
        MP3MetaData bufferData = buffered.scan(pRewriteBuffer);

        MPEGVBRInfo bufferVBRInfo = bufferData.getVBRInfo();
        // Only Xing and Info headers are patched; other VBR header types are left untouched.
        if ((bufferVBRInfo == null) || (!bufferVBRInfo.isValid()) || ((!bufferVBRInfo.getType().equals("Xing")) && (!bufferVBRInfo.getType().equals("Info")))) {
            return;
        }

        LameTag bufferLameTag = bufferData.getLameTag();
        boolean complexLameTag = ((bufferLameTag != null) && !bufferLameTag.isSimple());
        RandomAccessFile ra = new RandomAccessFile(pRewriteBuffer, "rw"); // must not open file read-only if updates are done
        try {

            MPEGAudioFrameHeader xingFrameHeader = bufferData.getAudioData().getHeader();
            long xingBlockOffset = xingFrameHeader.getOffsetInFile(); // offset of the frame holding the Xing header
            byte[] xingFrame = new byte[xingFrameHeader.getFrameSize()];
            DataAccessImplMemory xingFrameReader = new DataAccessImplMemory(xingFrame);

            ra.seek(xingBlockOffset);
            ra.readFully(xingFrame);

            MPEGAudioFrameHeader xingFrameReadHeader = new MPEGAudioFrameHeader();
            MPEGAudioFrameCRC crc = new MPEGAudioFrameCRC(true);
            // A positive result from readFrom is treated as a failure here, and so is an invalid
            // header.
            if ((xingFrameReadHeader.readFrom(xingFrameReader, 0, xingFrame.length, crc, null) > 0) || (!xingFrameReadHeader.isValid())) {
                throw new IOException("first frame with Xing header could not be loaded as expected");
            }

            MPEGAudioFrameStatistics bufferStats = pMP3Data.getAudioFrameStats();
            long xingAudioLength = bufferVBRInfo.getApparentAudioByteCount(); // audio byte count stored in the Xing header
            long lameLength = complexLameTag ? bufferLameTag.getMusicLengthByteCount() : 0; // music length stored in the Lame tag, if any
            long realAudioLength = (bufferStats != null) ? bufferStats.getAudioSize() : pMP3Data.getAudioDataSize(); // actual size of the audio data

            long xingFrameCount = bufferVBRInfo.getApparentFrameCount(); // frame count stored in the Xing header
            long realFrameCount = (bufferStats != null) ? bufferStats.getFrameCount() : (realAudioLength / pMP3Data.getFirstHeader().getFrameSize());         // count of MPEG audio frames, total,

            int lameStoredCRC16 = complexLameTag ? bufferLameTag.getLameTagCRC16() : 0;   // CRC16 stored in the Lame tag

            // if the file was changed, this won't be the same as the lameCRC16, if it really was rewritten and not just copied
            int lameCalcCRC16 = complexLameTag ? bufferLameTag.getLameTagCRC16Calculated() : 0;

            int lameStoredMusicCRC16 = complexLameTag ? bufferLameTag.getMusicCRC16() : 0;               // music CRC16 stored in the Lame tag
            int lameMusicCRC16 = pMP3Data.getLameMusicCRC16Calculated();
            int changes = 0;
            boolean doUpdateLengthXing = (xingAudioLength > 0);
            boolean doUpdateFrameCountXing = (xingFrameCount > 0);
            boolean doUpdateLengthLame = (lameLength > 0);
            // Offsets assume the Xing fields are laid out in flag order: marker (4), flags (4),
            // optional frame count (4), optional length (4), then the 100 byte TOC. With marker at
            // frame offset 36, frame count sits at 44, length at 48 and TOC at 52.
            int xingFrameCountOffset = bufferVBRInfo.getOffsetInFrame() + 8; // after the 4 byte marker and the 4 byte flags
            int xingAudioLengthOffset = xingFrameCountOffset + (doUpdateFrameCountXing ? 4 : 0);
            int xingTOCOffset = xingAudioLengthOffset + 4;
            // 28 is the byte distance from the start of the Lame tag to its music length field.
            // The music CRC16 follows 4 bytes later and the tag CRC16 2 bytes after that.
            int lameLengthOffset = (bufferLameTag == null ? 0 : bufferLameTag.getOffsetInFrame()) + (complexLameTag ? 28 : 0); // length of all fields prior to the music length field
            int lameMusicCRCOffset = lameLengthOffset + (complexLameTag ? 4 : 0);
            int lameCRCOffset = lameMusicCRCOffset + (complexLameTag ? 2 : 0);

            if (doUpdateLengthXing && xingAudioLength != realAudioLength) {
                xingFrame[xingAudioLengthOffset + 0] = (byte) ((realAudioLength >> 24) & 0xFF);
                xingFrame[xingAudioLengthOffset + 1] = (byte) ((realAudioLength >> 16) & 0xFF);
                xingFrame[xingAudioLengthOffset + 2] = (byte) ((realAudioLength >> 8) & 0xFF);
                xingFrame[xingAudioLengthOffset + 3] = (byte) ((realAudioLength >> 0) & 0xFF);
                changes++;
            }

            if (doUpdateLengthLame && lameLength != realAudioLength) {
                xingFrame[lameLengthOffset + 0] = (byte) ((realAudioLength >> 24) & 0xFF);
                xingFrame[lameLengthOffset + 1] = (byte) ((realAudioLength >> 16) & 0xFF);
                xingFrame[lameLengthOffset + 2] = (byte) ((realAudioLength >> 8) & 0xFF);
                xingFrame[lameLengthOffset + 3] = (byte) ((realAudioLength >> 0) & 0xFF);
                changes++;
            }

            if (doUpdateFrameCountXing && (xingFrameCount != realFrameCount)) {
                // The Xing field holds one less than the real frame count. A file with 1000 audio
                // frames gets 999 written here, which is also why a stored value of 999 compares
                // unequal to a real count of 1000 and is rewritten each time.
                int xingFrameCountInt = (int) (realFrameCount - 1); // the Xing header is written with the real frame count minus one
                xingFrame[xingFrameCountOffset + 0] = (byte) ((xingFrameCountInt >> 24) & 0xFF);
                xingFrame[xingFrameCountOffset + 1] = (byte) ((xingFrameCountInt >> 16) & 0xFF);
                xingFrame[xingFrameCountOffset + 2] = (byte) ((xingFrameCountInt >> 8) & 0xFF);
                xingFrame[xingFrameCountOffset + 3] = (byte) ((xingFrameCountInt >> 0) & 0xFF);
                changes++;
            }

            MPEGSeekTableInfo bufferToc = bufferVBRInfo.getSeekTable();
            if ((bufferToc != null) && (bufferStats != null)) {
                // As in the checks above, bufferStats is tested for null before this use.
                MPEGSeekTableInfo xingHeader = bufferStats.getXingSeekTable();
                if ((xingHeader != null) && !bufferToc.equals(xingHeader)) {
                    for (int i = 0; i < 100; i++) {
                        xingFrame[xingTOCOffset + i] = (byte) (xingHeader.getEntry(i) & 0xFF);
                    }
                    changes++;
                }
            }

            if (complexLameTag && lameMusicCRC16 != lameStoredMusicCRC16) {
                xingFrame[lameMusicCRCOffset + 0] = (byte) ((lameMusicCRC16 >> 8) & 0xFF);
                xingFrame[lameMusicCRCOffset + 1] = (byte) ((lameMusicCRC16 >> 0) & 0xFF);
                changes++;
            }

            // The tag CRC covers every frame byte before its own field, so it must be recomputed
            // after all other patches are in place. Moving a patch below this point would leave
            // the stored CRC stale.
            if (complexLameTag && changes > 0) { // if anything changed, recalculate the CRC over the frame data preceding the Lame tag CRC
                LameTagMusicCRC crcCalc = new LameTagMusicCRC();
                crcCalc.update(xingFrame, 0, lameCRCOffset);
                lameCalcCRC16 = crcCalc.getShortValue();
            }

            if (complexLameTag && lameCalcCRC16 != lameStoredCRC16) {
                xingFrame[lameCRCOffset + 0] = (byte) ((lameCalcCRC16 >> 8) & 0xFF);
                xingFrame[lameCRCOffset + 1] = (byte) ((lameCalcCRC16 >> 0) & 0xFF);
                changes++;
            }

            // if changes were made, validate the patched frame and write it back
            if (changes > 0) {

                if ((xingFrameReadHeader.readFrom(xingFrameReader, 0, xingFrame.length, crc, null) > 0) || (!xingFrameReadHeader.isValid())) {
                    throw new IOException("patched Xing header is invalid");
                }

                ra.seek(xingBlockOffset);
                ra.write(xingFrame);
            }

        } finally {
            ra.close();
        }
    }

    /**
     * Inserts a synthesized Xing frame for the {@link MP3MetaData}'s data. It is supposed that this operation is
     * appropriate.
     *
     * @param pDataAccess the {@link DataAccess} to read the data from
     * @param pMP3Data    the {@link MP3MetaData} indicating whether the file has VBR data and thus an XING header is
     *                    appropriate; supplies the frame header to create the Xing header
     * @param pTo         the {@link OutputStream} to write the data to
     * @return the number of bytes of the written Xing frame
     * @throws IOException if accessing data fails
     */
    private long synthesizeXingFrame(DataAccess pDataAccess,
                                     MP3MetaData pMP3Data,
                                     OutputStream pTo) throws IOException {

        MPEGAudioFrameStatistics bufferStats = pMP3Data.getAudioFrameStats();
        boolean vbr = (bufferStats != null) && bufferStats.isVBR();
        final MPEGAudioFrameHeader xingFrameHeader = pMP3Data.getAudioData().getHeader();
        final long xingBlockOffset = xingFrameHeader.getOffsetInFile(); // offset of the frame used as template
        final long xingBlockLength = xingFrameHeader.getFrameSize();
        final byte[] xingFrame = new byte[(int) xingBlockLength];
        pDataAccess.seek(xingBlockOffset);
        pDataAccess.readFully(xingFrame);

        long xingAudioLength = (bufferStats != null) ? bufferStats.getAudioSize() : pMP3Data.getAudioDataSize();
        long frameCount = (bufferStats != null) ? bufferStats.getFrameCount() : (xingAudioLength / pMP3Data.getFirstHeader().getFrameSize());

        // The Xing marker follows the 4 byte frame header and the side info, so its position
        // depends on the MPEG version and channel mode of the template frame.
        int xingSegOffset = xingFrameHeader.getSideInfoSize() + 4;    // 4 byte frame header
        int xingFlagsOffset = xingSegOffset + 4;                      // 4 byte Xing marker, followed by 4 byte Xing flags
        int xingFrameCountOffset = xingFlagsOffset + 4;               // optional in size, should be there as an empty 4 byte num mask
        int xingAudioLengthOffset = xingFrameCountOffset + 4;         // optional in size, should be there
        int xingTOCOffset = xingAudioLengthOffset + 4;                // optional in size, should be there as empty 100 byte int array
        int xingTOCEndOffset = xingTOCOffset + 100;                   // end of the 100 byte seek table
        // Each field is only set, and its flag bit only raised, if the frame is long enough to
        // hold it. A short frame therefore gets a header that declares fewer fields.
        boolean doUpdateFrameCountXing = (xingFrame.length >= xingAudioLengthOffset);
        boolean doUpdateLengthXing = (xingFrame.length >= xingTOCOffset);
        boolean doUpdateTOCXing = (xingFrame.length >= xingTOCEndOffset);

        // perform all fudging required to make the tag look like a legal Xing Tag
        byte[] markerBytes = vbr ? xingMarker : infoMarker;
        for (int i = 0; i < markerBytes.length; i++) {
            xingFrame[xingSegOffset + i] = markerBytes[i];
        }

        // erase whatever follows the seek table in the frame
        for (int i = xingTOCEndOffset; i < xingFrame.length; i++) {
            xingFrame[i] = 0;
        }

        // Flag bits: 1 means frame count present, 2 means byte length present, 4 means TOC
        // present.
        int xingFlags = 0;
        if (doUpdateFrameCountXing) {
            xingFlags |= 1;
            int frameCountInt = (int) frameCount;
            xingFrame[xingFrameCountOffset + 0] = (byte) ((frameCountInt >> 24) & 0xFF);
            xingFrame[xingFrameCountOffset + 1] = (byte) ((frameCountInt >> 16) & 0xFF);
            xingFrame[xingFrameCountOffset + 2] = (byte) ((frameCountInt >> 8) & 0xFF);
            xingFrame[xingFrameCountOffset + 3] = (byte) ((frameCountInt >> 0) & 0xFF);
        }

        if (doUpdateLengthXing) {
            xingFlags |= 2;
            // The stored length includes the synthesized frame itself, since that frame is written
            // in front of the copied audio.
            long totalAudioLength = xingAudioLength + xingFrameHeader.getFrameSize();
            xingFrame[xingAudioLengthOffset + 0] = (byte) ((totalAudioLength >> 24) & 0xFF);
            xingFrame[xingAudioLengthOffset + 1] = (byte) ((totalAudioLength >> 16) & 0xFF);
            xingFrame[xingAudioLengthOffset + 2] = (byte) ((totalAudioLength >> 8) & 0xFF);
            xingFrame[xingAudioLengthOffset + 3] = (byte) ((totalAudioLength >> 0) & 0xFF);
        }

        if (doUpdateTOCXing) {
            xingFlags |= 4;
            MPEGSeekTableInfo xingTOC = bufferStats.getXingSeekTable();
            if (xingTOC != null) {
                for (int i = 0; i < 100; i++) {
                    xingFrame[xingTOCOffset + i] = (byte) (xingTOC.getEntry(i) & 0xFF);
                }
            } else {
                // linear seek table
                for (int i = 0; i < 100; i++) {
                    // Linear table: entry i is i*255/99, running from 0 at i=0, through 128 at
                    // i=50, to 255 at i=99.
                    xingFrame[xingTOCOffset + i] = (byte) ((i * 0xFF / 99) & 0xFF);
                }
            }
        }

        xingFrame[xingFlagsOffset + 0] = (byte) ((xingFlags >> 24) & 0xFF);
        xingFrame[xingFlagsOffset + 1] = (byte) ((xingFlags >> 16) & 0xFF);
        xingFrame[xingFlagsOffset + 2] = (byte) ((xingFlags >> 8) & 0xFF);
        xingFrame[xingFlagsOffset + 3] = (byte) ((xingFlags >> 0) & 0xFF);

        // The synthesized frame is parsed back and checked against the values it was built from.
        // Any mismatch throws before a single byte reaches the stream.
        DataAccessImplMemory xingFrameReader = new DataAccessImplMemory(xingFrame);
        MPEGAudioFrameCRC crc = new MPEGAudioFrameCRC(true);
        MPEGAudioFrameHeader xingFrameReadHeader = new MPEGAudioFrameHeader();
        if ((xingFrameReadHeader.readFrom(xingFrameReader, 0, xingFrame.length, crc, null) > 0) || (!xingFrameReadHeader.isValid())) {
            throw new IOException("synthesized Xing header frame is invalid");
        }
        MPEGVBRInfoXing vbrInfoBuff = new MPEGVBRInfoXing();
        if (!vbrInfoBuff.readFrom(xingFrameReadHeader, xingFrameReader)) {
            throw new IOException("synthesized Xing header is invalid");
        }
        if (!vbrInfoBuff.isValid() || vbrInfoBuff.hasLameTag() || (vbrInfoBuff.hasSeekTable() != doUpdateTOCXing) ||
                (vbrInfoBuff.getRealFrameCount() != frameCount) || (vbrInfoBuff.getRealAudioByteCount() != xingAudioLength)) {
            throw new IOException("synthesized Xing header data mismatch");
        }

        pTo.write(xingFrame);
        return xingBlockLength;
    }

    /**
     * Rewrites the specified file to a select copy.
     *
     * @param pMP3Data the {@link MP3MetaData} indicating the data to write
     * @param pTo      the {@link File} to write the data to
     * @throws IOException if writing the data fails
     */
    public final void copyTo(MP3MetaData pMP3Data, File pTo) throws IOException {
        DataAccess dataAccess = new DataAccessImplFile(pMP3Data.getFileInfo().getFile());
        try {
            OutputStream destinationStream = new FileOutputStream(pTo);
            try {
                BufferedOutputStream toWrite = new BufferedOutputStream(destinationStream);
                copyAllData(dataAccess, pMP3Data, toWrite); // write the rewritten stream
                toWrite.flush();
            } finally {
                destinationStream.close();
            }
        } finally {
            dataAccess.close();
        }
    }

    /**
     * Rewrites the specified file to a stream. The stream is flushed but not closed.
     *
     * @param pMP3Data the {@link MP3MetaData} indicating the data to write
     * @param pTo      the {@link OutputStream} to write the data to
     * @throws IOException if writing the data fails
     */
    public final void copyTo(MP3MetaData pMP3Data, OutputStream pTo) throws IOException {
        DataAccess dataAccess = new DataAccessImplFile(pMP3Data.getFileInfo().getFile());
        try {
            try {
                BufferedOutputStream toWrite = pTo instanceof BufferedOutputStream ? (BufferedOutputStream) pTo : new BufferedOutputStream(pTo);
                copyAllData(dataAccess, pMP3Data, toWrite); // write the rewritten stream
                toWrite.flush();
            } finally {
                pTo.flush();
            }
        } finally {
            dataAccess.close();
        }
    }

    /**
     * <p>Copies the requested data from a {@link DataAccess} to a stream.</p>
     * <p>If {@code pTo == null}, then this method is used to determine the number of data bytes that will be written
     * for the given rewrite configuration (even if no rewriting would occur otherwise); so, the {@link DataAccess}
     * may in this case be {@code null} as well.</p>
     *
     * @param pDataAccess the {@link DataAccess} to read the data from
     * @param pMP3Data    the {@link MP3MetaData} indicating the data to write
     * @param pTo         the {@link OutputStream} to write the data to
     * @return the total number of data bytes in the resulting file
     * @throws IOException if reading the data or writing it to a file fails
     */
    private long copyAllData(DataAccess pDataAccess, MP3MetaData pMP3Data, OutputStream pTo) throws IOException {

        long totalDataBytes = 0;

        if (pMP3Data.hasID3v2HeaderTag() && !suppressID3v2Tags) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getID3v2HeaderTag(), pTo);
        }

        if (pMP3Data.hasAudioData() && !suppressAudioData) {
            if (pMP3Data.isMissingRequiredVBRSeekTable() && addXingHeader) {
                totalDataBytes += (pTo == null) ? pMP3Data.getAudioData().getHeader().getFrameSize() : synthesizeXingFrame(pDataAccess, pMP3Data, pTo);
            }
            totalDataBytes += copyAudioData(pDataAccess, pMP3Data, pTo);
        }

        if (pMP3Data.hasID3v2FooterTag() && !suppressID3v2Tags) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getID3v2FooterTag(), pTo);
        }

        if (pMP3Data.hasAPETag() && !suppressAPETags) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getAPETag(), pTo);
        }

        if (pMP3Data.hasMusicMatchTag() && !suppressMusicMatchTags) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getMusicMatchTag(), pTo);
        }

        boolean emitID3v1 = pMP3Data.hasID3v1Tag() && !suppressID3v1Tags;

        if (pMP3Data.hasLyricsTag() && !suppressLyricsTags && emitID3v1) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getLyricsTag(), pTo);
        }

        if (emitID3v1) {
            totalDataBytes += copyBlock(pDataAccess, pMP3Data.getID3v1Tag(), pTo);
        }

        return totalDataBytes;
    }

    /**
     * Copies the audio data parts of a MP3 file.
     *
     * @param pDataAccess the {@link DataAccess} to read data from
     * @param pMP3Data    the {@link MP3MetaData} describing the MP3 file's contents
     * @param pTo         the stream to write the audio data to
     * @return the number of bytes copied to {@code pTo}
     * @throws IOException if reading data or writing to {@code pTo} fails
     */
    private long copyAudioData(DataAccess pDataAccess, MP3MetaData pMP3Data, OutputStream pTo) throws IOException {

        long totalDataBytes = 0;
        MPEGAudioFrameStatistics audioFrameStatistics = pMP3Data.getAudioFrameStats();

        if ((audioFrameStatistics == null) || !audioFrameStatistics.hasNonAudioData()) {
            // if the audio frame list contains no partial garbage frames, just write out the raw sliced of data blocks
            // including every one of them except any VBR Info block if the rewriter is flagged to delete this information
            for (MP3MetaInfo mp3MetaInfo : pMP3Data.getMetaInfo()) {
                if (!(mp3MetaInfo instanceof MP3AudioBlock)) {
                    continue;
                }

                long blockOffset = mp3MetaInfo.getOffsetInFile();
                long blockSize = mp3MetaInfo.getTotalSizeInFile();

                // if the VBR Info block should be excluded, the location and size
                // of the block must be modified to exclude the frame containing the VBR Info (if there is any)
                if (suppressVBRInfoTags) {
                    MP3AudioBlock audioBlock = (MP3AudioBlock) mp3MetaInfo;
                    if (audioBlock.getVBRInfo() != null) {
                        int audioFrameSize = audioBlock.getFrame().getHeader().getFrameSize();
                        blockOffset += audioFrameSize;
                        blockSize -= audioFrameSize;
                    }
                }

                totalDataBytes += copyRangeIfNonEmpty(pDataAccess, blockOffset, blockSize, pTo);
            }
        } else {
            long currentOffset = audioFrameStatistics.getDataRangeStart();
            long endOffset = audioFrameStatistics.getDataRangeEnd();
            // if the audio data contains non-audio sections, skip them and copy only the data between them
            for (MPEGAudioFrameStatistics.NonAudio nonAudio : audioFrameStatistics.getNonAudioRanges()) {
                DataRange badRange = nonAudio.getRange();
                long badBlockStart = badRange.getStartOffset();
                long nonHeaderRangeLength = badBlockStart - currentOffset;

                totalDataBytes += copyRangeIfNonEmpty(pDataAccess, currentOffset, nonHeaderRangeLength, pTo);
                currentOffset = badRange.getEndOffset();
            }

            if (currentOffset < endOffset) {
                totalDataBytes += copyRangeIfNonEmpty(pDataAccess, currentOffset, endOffset - currentOffset, pTo);
            }
        }

        return totalDataBytes;
    }

    /**
     * Copies a range if its length is > 0.
     *
     * @param pDataAccess the {@link DataAccess} to read data from
     * @param pOffset     the offset of the range to copy
     * @param pLength     the length of the range to copy
     * @param pTo         the {@link OutputStream} to write the date to
     * @return the number of bytes written, which is either {@code pLength} or 0
     * @throws IOException
     */
    private long copyRangeIfNonEmpty(DataAccess pDataAccess, long pOffset, long pLength, OutputStream pTo) throws IOException {
        if (pLength > 0) {
            return copyRange(pDataAccess, pOffset, pLength, pTo);
        } else {
            return 0;
        }
    }

    /**
     * Copies a meta info block to a file.
     *
     * @param pDataAccess the {@link DataAccess} to read data from
     * @param pMP3Block   the {@link MP3MetaInfo} block to copy
     * @param pTo         the {@link OutputStream} to write the date to
     * @throws IOException
     */
    private long copyBlock(DataAccess pDataAccess, MP3MetaInfo pMP3Block, OutputStream pTo) throws IOException {
        return copyRange(pDataAccess, pMP3Block.getOffsetInFile(), pMP3Block.getTotalSizeInFile(), pTo);
    }

    /**
     * Copies a range of bytes of a file to a stream.
     *
     * @param pDataAccess the {@link DataAccess} to read data from
     * @param pOffset     the offset of the range to copy
     * @param pLength     the length of the range to copy
     * @param pTo         the {@link OutputStream} to write the date to
     * @throws IOException
     */
    private long copyRange(DataAccess pDataAccess, long pOffset, long pLength, OutputStream pTo) throws IOException {

        if (pTo != null) {
            pDataAccess.seek(pOffset);
            long bytesLeft = pLength;
            while (bytesLeft > 0) {
                // The copy runs in chunks of at most 64 KiB through the shared buffer. Because
                // that buffer is an instance field, a single writer must not run copies
                // concurrently.
                int bytesThisTurn = (int) Math.min(bufferSize, bytesLeft);
                pDataAccess.readFully(copyBuffer, 0, bytesThisTurn);
                pTo.write(copyBuffer, 0, bytesThisTurn);
                bytesLeft -= bytesThisTurn;
            }
        }
        // Returns the requested length even when nothing is written, which is how the size
        // calculation works.
        return pLength;
    }

    /**
     * Returns the {@link Set} of meta info classes this writer knows how to handle, filling it on first use.
     *
     * @return the set of known meta info classes
     */
    private static synchronized Set<Class> getTagClasses() {
        // The set is filled lazily under the class lock, and the filled set is shared by every
        // caller.
        if (knownTagClasses.size() == 0) {
            for (int i = 0; i < tagClasses.length; i++) {
                knownTagClasses.add(MP3Writer.tagClasses[i]);
            }
        }
        return knownTagClasses;
    }

}
