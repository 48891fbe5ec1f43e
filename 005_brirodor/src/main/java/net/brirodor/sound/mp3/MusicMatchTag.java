/*
 * Finds a tag block at the end of a data range and turns it into a checked object whose block
 * fields are final. The nested Detector anchors on the footer in the last bytes of the range and
 * walks backward from there. It reads the offset table just before the footer, then searches for a
 * version-info block at a fixed distance or at one of several candidate distances. From that block
 * it derives bosOffset, the start of the tag data, and looks for an optional header just before
 * it. It packs the four parsed blocks into a DataDescriptor, and doBuildInfo later reads the image
 * extension, image bytes, unused bytes and metadata bytes from between those blocks. The
 * constructor rejects any combination whose offsets and sizes disagree, and the image is decoded
 * only on first request, with the outcome cached.
 */
package net.brirodor.sound.mp3;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Binary;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.Logger;
import net.brirodor.util.StringTool;

/**
 * MusicMatch-Tag mit Header, Image, Metadaten, Offset-Tabelle und Footer.
 */

public final class MusicMatchTag implements MP3MetaInfo, Duplicatable<MusicMatchTag> {

    private static final Logger log=Logger.getLogger(MusicMatchTag.class);

    /** 
     * Abstand des Versions-Info-Blocks vor dem letzten Info-Block vor der Offset-Tabelle, für Versionen bis 3.0.
     */
    private static final int VERSION_INFO_DISTANCE = 7868;

    /**
     * Alternative Abstände des Versions-Info-Blocks für Versionen über 3.0; der erste gültig gelesene Block wird
     * verwendet.
     */
    private static final int[] VERSION_INFO_OFFSETS=new int[] {7936, 7936 + 68, 7936 + 68 + 128};
    
    /**
     * Erkennt MusicMatch-Tags am Ende eines Datenbereichs.
     */
    public static final class Detector extends MP3MetaInfoBuilderImplBase {

        /**
         * NAME is passed to the base class by the constructor, and NATURE is stored in every
         * DataDescriptor this detector returns.
         */
        public static final String NAME="MusicMatch";
        public static final String NATURE="Tag";


        // temporäre Sammelfelder für die einzelnen Blöcke des Tags
        private final MusicMatchTagHeader headerCandidate=new MusicMatchTagHeader();
        /**
         * These candidate blocks are reused and overwritten on every call of doLocateAtEnd, so a
         * returned descriptor only ever holds duplicates of them, never the candidates themselves.
         */
        private final MusicMatchTagHeader versionInfoCandidate=new MusicMatchTagHeader();
        private final MusicMatchTagOffsets offsetTableCandidate=new MusicMatchTagOffsets();
        private final MusicMatchTagFooter footerCandidate=new MusicMatchTagFooter();


        public Detector() {
            super(NAME);
        }  // constructor


        @Override
        public final boolean isLookAtStartFirst() {
            // Returns false; this class only implements doLocateAtEnd, which anchors on the footer
            // at the range's end.
            return false;
        }  // isLookAtStartFirst


        /**
         * Sucht den Footer am Ende des Bereichs und lokalisiert davon ausgehend Versions-Info, Offset-Tabelle und
         * einen evtl. vorhandenen Header.
         */
        @Override
        protected final DataDescriptor doLocateAtEnd(DataAccess access, DataRange dataRange) throws IOException {
            // The flag is read once so that each debug message is only built when debug output is
            // enabled.
            boolean logDebugInfo=log.isDebugEnabled();

            long startOffset=dataRange.getStartOffset();
            long endOffset=dataRange.getEndOffset();
            // Example: a range of 8000 bytes is below MIN_TAG_SIZE (8204), so the method returns
            // null without reading any data.
            if (endOffset - startOffset < MIN_TAG_SIZE) {
                // nicht genug Platz für einen Tag
                if (logDebugInfo) {
                    log.debug("not enough data in range");
                }
                return null;
            }

            // Any MP3Exception thrown by a block read below, such as bad padding behind a matching
            // footer magic, ends in the catch at the bottom and yields null; an IOException still
            // propagates to the caller.
            try {

                if (logDebugInfo) {
                    log.debug("looking for MusicMatch footer at end of " + dataRange);
                }

                // Footer einlesen
                long footerOffset=endOffset - MusicMatchTagFooter.FOOTER_SIZE;
                // readFrom returns false when the magic bytes do not match, but throws
                // MP3Exception when they match and the rest is malformed; both cases end in null.
                if (!footerCandidate.readFrom(access, footerOffset)) {
                    if (logDebugInfo) {
                        log.debug("-> no MusicMatch footer detected at " + footerOffset);
                    }
                    return null;
                }
                if (logDebugInfo) {
                    log.debug("-> found v." + footerCandidate.getVersion() + " footer, looking for version info");
                }

                // Lokalisieren des Info-Blocks
                long offsetTableOffset=footerOffset - MusicMatchTagOffsets.OFFSETS_SIZE;
                // uncheckedInfoOffset lies one header size before the offset table, and the
                // candidate distances below are subtracted from this point.
                long uncheckedInfoOffset=offsetTableOffset - MusicMatchTagHeader.HEADER_SIZE;
                // reset is needed because readFrom may never run, for example when every candidate
                // is out of range; without it, isValid would report the block from the previous
                // call.
                versionInfoCandidate.reset();
                // Example: a footer version "3.00" parses to 3.0 and takes the single fixed
                // distance 7868, while "3.05" parses above 3.0 and tries the list.
                if (footerCandidate.getVersionAsNumber() > 3.0) {
                    // Nach Version 3.0 mehrere alternative Offsets verfügbar -> testen
                    for (int i=0; i < VERSION_INFO_OFFSETS.length; i++) {
                        // The candidate distances are 7936, 8004 and 8132 bytes, tried nearest
                        // first; a candidate that would start before startOffset is skipped
                        // instead of being read.
                        long testedInfoOffset=uncheckedInfoOffset - VERSION_INFO_OFFSETS[i];
                        if (testedInfoOffset >= startOffset) {
                            if (logDebugInfo) {
                                log.debug("   - at " + testedInfoOffset);
                            }
                            // The first readFrom that returns true ends the loop; if none
                            // succeeds, the candidate stays invalid and the isValid check below
                            // rejects the tag.
                            if (versionInfoCandidate.readFrom(access, testedInfoOffset)) {
                                break;
                            }
                        }
                        else {
                            if (logDebugInfo) {
                                log.debug("   - offset " + testedInfoOffset + " is out of range");
                            }
                        }
                    }
                }
                else {
                    // Bis Version 3.0 immer der gleiche Offset
                    long testedInfoOffset=uncheckedInfoOffset - VERSION_INFO_DISTANCE;
                    if (logDebugInfo) {
                        log.debug("   - at " + testedInfoOffset);
                    }
                    // No range check is made here, and the outcome is judged only by the isValid
                    // check that follows.
                    versionInfoCandidate.readFrom(access, testedInfoOffset);
                }
                if (!versionInfoCandidate.isValid()) {
                    if (logDebugInfo) {
                        log.debug("-> no valid version info found -> tag seems to be corrupt");
                    }
                    return null;
                }

                // Offset-Tabelle einlesen
                if ( !offsetTableCandidate.readFrom(access, offsetTableOffset)) {
                    if (logDebugInfo) {
                        log.debug("-> no valid offset table found -> tag seems to be corrupt");
                    }
                    return null;
                }

                // Versions-Info-Block verwenden, um den Anfang der Tag-Daten (BOS) zu ermitteln
                long bosOffset=versionInfoCandidate.getOffsetInFile() - offsetTableCandidate.getVersionInfoDistanceFromStart();
                // Example: version info at 50000 with a distance-from-start of 12000 gives
                // bosOffset 38000; if startOffset were 40000, the tag would reach outside the
                // range and is ignored.
                if (bosOffset < startOffset) {
                    if (logDebugInfo) {
                        log.debug("-> tag is larger than available space (" + 
                                (endOffset - bosOffset) + " bytes) -> ignoring");
                    }
                    return null;
                }

                // Größenangaben der Offset-Tabelle müssen innerhalb des Bereichs liegen
                long imageExtensionSize=offsetTableCandidate.getImageExtensionSize();
                long imageBinarySize=offsetTableCandidate.getImageBinarySize();
                long unusedDataSize=offsetTableCandidate.getUnusedDataSize();
                long unusedOffset=offsetTableCandidate.getUnusedOffset();
                // Every size must be non-negative, and the extension plus the image plus four more
                // bytes must fit between bosOffset and endOffset; with bosOffset 38000 and
                // endOffset 100000, extension and image together may take at most 61996 bytes.
                // Unused data, if its size is above zero, must start inside the range and end no
                // later than endOffset; a size of zero skips the offset test.
                if (imageExtensionSize < 0 || imageBinarySize < 0 || unusedDataSize < 0
                        || imageExtensionSize + imageBinarySize + 4 > endOffset - bosOffset
                        || (unusedDataSize > 0 
                                && (unusedOffset < startOffset || unusedDataSize > endOffset - unusedOffset))) {
                    if (logDebugInfo) {
                        log.debug("-> offset table sizes exceed available space -> tag seems to be corrupt");
                    }
                    return null;
                }

                // prüfen, ob davor ein Header-Block existiert
                long headerOffset=bosOffset - MusicMatchTagHeader.HEADER_SIZE;
                // The reset matters for the same reason as above: the read is skipped when a
                // header would start before startOffset.
                headerCandidate.reset();
                if (headerOffset >= startOffset) {
                    headerCandidate.readFrom(access, headerOffset);
                }
                // An invalid header candidate only means the tag has no header; it is not a reason
                // to reject the tag.
                boolean hasHeader=headerCandidate.isValid();

                // gefunden, evtl. mit Header
                DataRange tagRange=DataRange.startToEnd(hasHeader ? headerCandidate.getOffsetInFile() : bosOffset, 
                        endOffset);
                if (logDebugInfo) {
                    log.debug("-> found a valid tag in " + tagRange);
                }
                // The array order is header, version info, offset table, footer, and doBuildInfo
                // reads it back by index; the header slot is null when there is no header.
                return new DataDescriptor(access, this, NATURE, tagRange, new Object[] {
                        hasHeader ? headerCandidate.duplicate() : null,
                        versionInfoCandidate.duplicate(),
                        offsetTableCandidate.duplicate(),
                        footerCandidate.duplicate()
                        });

            } catch (MP3Exception e) {
                if (logDebugInfo) {
                    log.debug("-> invalid format", e);
                }
                return null;
            }

        }  // doLocateAtEnd


        @Override
        protected final MP3MetaInfo doBuildInfo(DataDescriptor dataDescriptor) throws IOException {
            // The casts depend on the four-element order built in doLocateAtEnd.
            Object[] fields=(Object[])dataDescriptor.getDetectorData();
            MusicMatchTagHeader header=(MusicMatchTagHeader)fields[0];
            MusicMatchTagHeader versionInfo=(MusicMatchTagHeader)fields[1];
            MusicMatchTagOffsets offsetTable=(MusicMatchTagOffsets)fields[2];
            MusicMatchTagFooter footer=(MusicMatchTagFooter)fields[3];

            DataAccess dataAccess=dataDescriptor.getDataAccess();
            byte[] data;

            // Auslesen der Image-Extension und -Binary, mit Fehlertoleranz
            long bosOffset=versionInfo.getOffsetInFile() - offsetTable.getVersionInfoDistanceFromStart();
            // nOnset is a running read position that starts at bosOffset, where the image
            // extension is stored.
            long nOnset=bosOffset;
            long imageExtensionSize=offsetTable.getImageExtensionSize();
            // The extension is read at its full table size, but only the leading run of bytes from
            // 32 to 127 is kept, cut at the first other byte and then trimmed. For example, the
            // bytes 'p','n','g',0 give "png", and an empty result is passed on as null.
            data=new byte[(int)imageExtensionSize];
            dataAccess.seek(nOnset);
            dataAccess.readFully(data);
            StringBuilder strb=new StringBuilder();
            for (int i=0; i < data.length; i++) {
                int c=((int)data[i]) & 0xff;
                if (c < ' ' || c > 127) {
                    // ungültiger Character -> ungültige Extension -> Abbruch
                    break;
                }
                strb.append((char)c);
            }
            String imgExt=strb.toString().trim();
            // Skips the extension and four more bytes to reach the image data.
            nOnset+=imageExtensionSize + 4;

            // Image-Daten einlesen
            Binary imageBinary=null;
            long nSize=offsetTable.getImageBinarySize();
            // A size of zero leaves imageBinary null, which the constructor counts as size zero
            // when it compares it with the table.
            if (nSize > 0) {
                data=new byte[(int)nSize];
                dataAccess.seek(nOnset);
                dataAccess.readFully(data);
                imageBinary=new Binary(data);
                nOnset+=nSize + 4;
            }

            // Einlesen der möglicherweise nicht verwendeten Daten, die aber nicht verworfen werden
            Binary unusedData=null;
            nSize=offsetTable.getUnusedDataSize();
            if (nSize > 0) {
                data=new byte[(int)(nSize)];
                // Unused data is read at its own absolute offset from the table, not at the
                // running position nOnset.
                dataAccess.seek(offsetTable.getUnusedOffset());
                dataAccess.readFully(data);
                unusedData=new Binary(data);
            }

            // einlesen der Metadaten
            long metaDataSize=offsetTable.getOffsetInFile() - (versionInfo.getOffsetInFile() + MusicMatchTagHeader.HEADER_SIZE);
            // The metadata are exactly the bytes between the end of the version-info block and the
            // start of the offset table; the constructor checks the same equation.
            data=new byte[(int)metaDataSize];
            dataAccess.seek(versionInfo.getOffsetInFile() + MusicMatchTagHeader.HEADER_SIZE);
            dataAccess.readFully(data);
            Binary audioMetaData=new Binary(data);

            // Instanz erzeugen
            return new MusicMatchTag(
                    header,
                    (imgExt.length() > 0 ? imgExt : null),
                    imageBinary,
                    unusedData,
                    versionInfo,
                    audioMetaData,
                    offsetTable,
                    footer
                    );
        }  // doBuildInfo

    }  // class Detector

    /** 
     * Minimale Größe des Datenbereichs, in dem ein Tag gesucht wird.
     */
    private static final int MIN_TAG_SIZE=8204;


    //---------------------------------------------------------------------------------------------


    /** Header, null möglich */
    private final MusicMatchTagHeader header;

    /** vor Binary eingelesen, null wenn nicht vorhanden */
    private final String imageExtension;

    /** null wenn nicht vorhanden */
    private final Binary imageBinary;

    /** 
     * Evtl. nicht verwendete Daten, die nach dem Image-Binary stehen und zu keinem Offset zeigen, also ggf. auch keine
     * Image-Daten sind
     */
    private final Binary unusedData;

    /** Versions-Info, muss immer vorhanden sein */
    private final MusicMatchTagHeader versionInfo;

    /** Metadaten */
    private final Binary audioMetaDataBinary;

    /** Audio-Metadaten */
    private final MusicMatchTagMetaData audioMetaData;

    /** Offset-Tabelle, muss immer vorhanden sein */
    private final MusicMatchTagOffsets offsetTable;

    /** Footer, muss immer vorhanden sein */
    private final MusicMatchTagFooter footer;


    /** Ob das Image bereits decodiert wurde */
    private transient boolean imageDecodedDone;
    /** Decodiertes Image, lazy initialisiert, ggf. mit Fehler in {@link #imageException} */
    private transient Image imageDecoded;
    /** Evtl. Exception beim Decodieren des Images */
    private transient IOException imageException;




    /**
     * Header, image extension, image binary and unused data may be null; the other four arguments
     * are required and go through ArgumentTool.nonNullArgument. Each block present must be valid,
     * and the blocks must chain without gaps, otherwise IllegalArgumentException is thrown.
     */
    public MusicMatchTag(
            MusicMatchTagHeader pHeader,
            String pImageExtension,
            Binary pImageBinary,
            Binary pUnusedData,
            MusicMatchTagHeader pVersionInfo,
            Binary pAudioMetaDataBinary,
            MusicMatchTagOffsets pOffsetTable,
            MusicMatchTagFooter pFooter
            ) {
        header=pHeader;
        imageExtension=pImageExtension;
        imageBinary=pImageBinary;
        unusedData=pUnusedData;
        versionInfo=ArgumentTool.nonNullArgument(pVersionInfo, "pVersionInfo");
        audioMetaDataBinary=ArgumentTool.nonNullArgument(pAudioMetaDataBinary, "pAudioMetaData");
        // The metadata are decoded here from the binary, but their validity is only reported later
        // by reportConsistencyProblemsInto.
        audioMetaData=new MusicMatchTagMetaData(audioMetaDataBinary);
        offsetTable=ArgumentTool.nonNullArgument(pOffsetTable, "pOffsetTable");
        footer=ArgumentTool.nonNullArgument(pFooter, "pFooter");
        if (header != null && !header.isValid()) {
            throw new IllegalArgumentException("MusicMatch tag header must be valid if given");
        }
        if (!versionInfo.isValid()) {
            throw new IllegalArgumentException("MusicMatch tag version info must be valid");
        }
        if (!offsetTable.isValid()) {
            throw new IllegalArgumentException("MusicMatch tag offset table must be valid");
        }
        if (!footer.isValid()) {
            throw new IllegalArgumentException("MusicMatch tag footer must be valid");
        }
        // Konsistenz-Prüfung der Offsets
        long expectedOffsetTableOffset=offsetTable.getOffsetInFile();
        // The footer must start exactly OFFSETS_SIZE bytes after the offset table, just as
        // doLocateAtEnd placed them.
        if (expectedOffsetTableOffset + MusicMatchTagOffsets.OFFSETS_SIZE != footer.getOffsetInFile()) {
            throw new IllegalArgumentException("MusicMatch offset table is misaligned against corresponding footer");
        }
        // Version info, its header size and the metadata must end exactly where the offset table
        // begins.
        if (versionInfo.getOffsetInFile() + MusicMatchTagHeader.HEADER_SIZE
                + audioMetaDataBinary.getSize() != expectedOffsetTableOffset) {
            throw new IllegalArgumentException("MusicMatch offset table is misaligned against version info and meta data");
        }
        // Konsistenz der Image-Extension 
        if (imageExtension != null && imageExtension.length() > 4) {
            throw new IllegalArgumentException("MusicMatch image extension must be of a length <= 4");
        }
        // Konsistenz der Binaries, die über die Offset-Table abgefragt werden können
        int nImageBinarySize=(imageBinary == null ? 0 : imageBinary.getSize());
        if (offsetTable.getImageBinarySize() != nImageBinarySize) {
            throw new IllegalArgumentException("MusicMatch image binary size must match that specified in the offset table");
        }
        int nUnusedSize=(unusedData == null ? 0: unusedData.getSize());
        if (offsetTable.getUnusedDataSize() != nUnusedSize) {
            throw new IllegalArgumentException("MusicMatch unused data size must match that specified in the offset table");
        }
    }  // constructor


    /**
     * Copying constructor.
     * 
     * @param toBeCopied existing instance, must be non-null
     */
    public MusicMatchTag(MusicMatchTag toBeCopied) {
        // The copying constructor runs none of the validity checks. The transient image fields are
        // not carried over, so the copy starts undecoded and decodes again on demand.
        header=AssignTool.assign(null, toBeCopied.header);
        imageExtension=AssignTool.assign(null, toBeCopied.imageExtension);
        imageBinary=AssignTool.assign(null, toBeCopied.imageBinary);
        unusedData=AssignTool.assign(null, toBeCopied.unusedData);
        versionInfo=AssignTool.assign(null, toBeCopied.versionInfo);
        audioMetaDataBinary=AssignTool.assign(null, toBeCopied.audioMetaDataBinary);
        // The decoded metadata are rebuilt from the binary rather than taken from the source
        // instance.
        audioMetaData=new MusicMatchTagMetaData(audioMetaDataBinary);
        offsetTable=AssignTool.assign(null, toBeCopied.offsetTable);
        footer=AssignTool.assign(null, toBeCopied.footer);
    }  // constructor



    /**
     * @see net.brirodor.util.Duplicatable#duplicate()
     */
    @Override
    public MusicMatchTag duplicate() {
        // Passes both this instance and a fresh copy to DuplicateTool.checkDuplicated and returns
        // its result.
        return DuplicateTool.checkDuplicated(this, new MusicMatchTag(this));
    }  // duplicate



    /**
     * @see MP3MetaInfo#getType()
     */
    @Override
    public final String getType() {
        return "MusicMatch";
    }  // getType


    /**
     * @see MP3MetaInfo#getOffsetInFile()
     */
    @Override
    public final long getOffsetInFile() {
        // The start is the header when present; otherwise it is the same bosOffset formula the
        // detector used, so it matches the start of the detected range.
        if (header != null) {
            return header.getOffsetInFile();
        }
        return versionInfo.getOffsetInFile() - offsetTable.getVersionInfoDistanceFromStart();
    }  // getOffsetInFile


    /**
     * @see MP3MetaInfo#getTotalSizeInFile()
     */
    @Override
    public final long getTotalSizeInFile() {
        return getTotalTagSize();
    }  // getTotalSizeInFile


    /**
     * @return Gesamtgröße des Tags in Byte, einschließlich Footer
     */
    public final long getTotalTagSize() {
        // Example: a start of 38000 and a footer at 99952 give 99952 - 38000 + 48 = 62000 bytes,
        // where 48 is the footer size.
        return footer.getOffsetInFile() - getOffsetInFile() + MusicMatchTagFooter.FOOTER_SIZE;
    }  // getTotalTagSize


    /**
     * @see MP3MetaInfo#isValid()
     */
    @Override
    public final boolean isValid() {
        // Prüfung der Gültigkeit der Struktur
        if (header != null && !header.isValid()) {
            return false;
        }
        // These checks repeat the constructor's checks in the same order, but return false instead
        // of throwing.
        if (!versionInfo.isValid()) {
            return false;
        }
        if (!offsetTable.isValid()) {
            return false;
        }
        if (!footer.isValid()) {
            return false;
        }
        // Konsistenz-Prüfung der Offsets
        long nExpectedOffsetTableOffset=offsetTable.getOffsetInFile();
        if (nExpectedOffsetTableOffset + MusicMatchTagOffsets.OFFSETS_SIZE != footer.getOffsetInFile()) {
            return false;
        }
        if (versionInfo.getOffsetInFile() + MusicMatchTagHeader.HEADER_SIZE
                + audioMetaDataBinary.getSize() != nExpectedOffsetTableOffset) {
            return false;
        }
        // Konsistenz der Image-Extension 
        if (imageExtension != null && imageExtension.length() > 4) {
            return false;
        }
        // Konsistenz der Binaries gegenüber der Offset-Tabelle
        int nImageBinarySize=(imageBinary == null ? 0 : imageBinary.getSize());
        if (offsetTable.getImageBinarySize() != nImageBinarySize) {
            return false;
        }
        int unusedSize=(unusedData == null ? 0 : unusedData.getSize());
        if (offsetTable.getUnusedDataSize() != unusedSize) {
            return false;
        }
        return true;
    }  // isValid


    /**
     * @see MP3MetaInfo#reportConsistencyProblemsInto(java.util.List)
     */
    @Override
    public final void reportConsistencyProblemsInto(List<MP3Exception> pTargetList) {
        // Image evtl. korrupt?
        getImageDecoded();
        // The call to getImageDecoded on the previous line forces the lazy decode, so
        // imageException is set before it is tested here; the list is only appended to, never
        // cleared.
        if (imageException != null) {
            pTargetList.add(new MP3Exception(
                    "MusicMatch: image data seems to be corrupt: " + imageException, imageException));
        }
        // Audio-MetaData evtl. korrupt?
        if (!audioMetaData.isValid()) {
            // The metadata's own parse exception is passed both into the message and as the cause.
            pTargetList.add(new MP3Exception(
                    "MusicMatch: audio meta data seems to be corrupt: " + audioMetaData.getParseException(),
                    audioMetaData.getParseException()));
        }
    }  // reportConsistencyProblemsInto


    /**
     * @return Header, null möglich
     */
    public final MusicMatchTagHeader getHeader() {
        return header;
    }  // getHeader


    /**
     * @return vor Binary eingelesen, null wenn nicht vorhanden
     */
    public final String getImageExtension() {
        return imageExtension;
    }  // getImageExtension


    
    public final boolean hasImage() {
        // True for any non-empty binary, even when it cannot be decoded; getImageDecoded may still
        // return null.
        return imageBinary != null && imageBinary.getSize() > 0;
    }  // hasImage
    
    
    /**
     * @return null wenn nicht vorhanden
     */
    public final Binary getImageBinary() {
        return imageBinary;
    }  // getImageBinary


    /**
     * @return decodiertes Image, evtl. null
     */
    public final Image getImageDecoded() {
        // The flag is set before decoding, so a null or failed result is cached too and never
        // retried; later calls only return imageDecoded.
        if ( !imageDecodedDone) {
            imageDecodedDone=true;
            Image image=null;
            if (imageBinary != null && imageBinary.getSize() > 0) {
                // First, try creating an image directly; images that are de-serialized but useless are filtered out
                image=new ImageIcon(imageBinary.getBytes()).getImage();
                // An image whose width or height is not positive was not loaded from the bytes, so
                // the code falls back to decoding the byte stream.
                if (image == null || image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
                    // Image not parsed as expected -> try reading from byte stream
                    try {
                        InputStream in=imageBinary.getByteStream();
                        try {
                            // ImageIO.read returns null when no reader accepts the data, so an
                            // unrecognized format yields null without an exception; only an
                            // IOException is kept in imageException.
                            image=ImageIO.read(in);
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        imageException=e;
                    }
                }
                // The final filter makes sure that every image returned has positive width and
                // height.
                if (image != null && (image.getWidth(null) <= 0 || image.getHeight(null) <= 0)) {
                    image=null;
                }
            }
            imageDecoded=image;
        }
        return imageDecoded;
    }  // getImageDecoded


    /**
     * @return Evtl. nicht verwendete Daten, die nach dem Image-Binary stehen und zu keinem Offset zeigen, also ggf.
     *         auch keine Image-Daten sind
     */
    public final Binary getUnusedData() {
        return unusedData;
    }  // getUnusedData


    /**
     * @return Versions-Info, muss immer vorhanden sein
     */
    public final MusicMatchTagHeader getVersionInfo() {
        return versionInfo;
    }  // getVersionInfo


    /**
     * @return Metadaten
     */
    public final Binary getAudioMetaDataBinary() {
        return audioMetaDataBinary;
    }  // getAudioMetaDataBinary
    
    
    /**
     * @return Decodierte Metadaten
     */
    public final MusicMatchTagMetaData getAudioMetaData() {
        return audioMetaData;
    }  // getAudioMetaData


    /**
     * @return Offset-Tabelle, muss immer vorhanden sein
     */
    public final MusicMatchTagOffsets getOffsetTable() {
        return offsetTable;
    }  // getOffsetTable


    /**
     * @return Footer, muss immer vorhanden sein
     */
    public final MusicMatchTagFooter getFooter() {
        return footer;
    }  // getFooter


    // equals() and hashCode() ---------------------------------------------------------------------------------------

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object pOther) {
        if (pOther == this) {
            return true;
        }
        // Only instances of exactly the same class can be equal, so a subclass instance never
        // equals this one.
        if (pOther == null || getClass() != pOther.getClass()) {
            return false;
        }
        return isEqual(pOther);
    }  // equals


    protected boolean isEqual(Object pOther) {
        MusicMatchTag pOther_=(MusicMatchTag)pOther;
        // Compares the decoded metadata instead of their binary and ignores the lazy image fields,
        // so decoding never changes equality; computeHashCode uses the same eight fields so that
        // it stays consistent with equals.
        return EqualTool.equals(header, pOther_.header)
            && EqualTool.equals(imageExtension, pOther_.imageExtension)
            && EqualTool.equals(imageBinary, pOther_.imageBinary)
            && EqualTool.equals(unusedData, pOther_.unusedData)
            && EqualTool.equals(versionInfo, pOther_.versionInfo)
            && EqualTool.equals(audioMetaData, pOther_.audioMetaData)
            && EqualTool.equals(offsetTable, pOther_.offsetTable)
            && EqualTool.equals(footer, pOther_.footer);
    }  // isEqual


    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // Mixing in the class hash follows the same-class rule of equals.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }  // hashCode


    protected int computeHashCode() {
        return HashTool.combine(new int[] {
                HashTool.compute(header),
                HashTool.compute(imageExtension),
                HashTool.compute(imageBinary),
                HashTool.compute(unusedData),
                HashTool.compute(versionInfo),
                HashTool.compute(audioMetaData),
                HashTool.compute(offsetTable),
                HashTool.compute(footer)
                });
    }  // computeHashCode


    // Other Methods -------------------------------------------------------------------------------------------------

    /**
     * @see MP3MetaInfo#dump(java.io.PrintWriter)
     */
    @Override
    public final void dump(PrintWriter pWriter) {
        pWriter.println("MusicMatch Tag structure:");
        // Dumping calls isValid and getImageDecoded, so it may trigger the first image decode.
        pWriter.println("- valid:          " + isValid());
        pWriter.println("- offset:         " + StringTool.toHexString(getOffsetInFile(), 4, true));
        if (header != null) {
            pWriter.println("- header:");
            header.dump(pWriter);
        }
        pWriter.println("- img-ext:        " + imageExtension);
        Image image=getImageDecoded();
        if (image != null) {
            pWriter.println("- image:          " + image.getWidth(null) + " x "
                    + image.getHeight(null) + " (" + imageBinary.getSize() + " bytes)");
        }
        else {
            int size=(imageBinary != null ? imageBinary.getSize() : 0);
            if (size > 0) {
                // This line appears only when bytes exist but decoding produced no image.
                pWriter.println("- image:          unrecognized format");
            }
            pWriter.println("- img-bin:        " + size + " bytes");
        }    
        // Printed after the decode attempt above, so it reflects that attempt.
        if (imageException != null) {
            pWriter.println("- image-exc:      " + imageException);
        }    
        pWriter.println("- unused:         " + (unusedData != null ? unusedData.getSize() : 0) + " bytes");
        pWriter.println("- version:");
        versionInfo.dump(pWriter);
        pWriter.println("- meta-data:      " + audioMetaDataBinary.getSize() + " bytes");
        audioMetaData.dump(pWriter);
        pWriter.println("- offsets:");
        offsetTable.dump(pWriter);
        pWriter.println("- footer:");
        footer.dump(pWriter);
        pWriter.flush();
    }  // dump


    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Shows only the footer's version and offset, not the other blocks.
        return footer.toString();
    }  // toString

}  // MusicMatchTag
