package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * MusicMatch tag footer structure. 
 */
public final class MusicMatchTagFooter implements Duplicatable<MusicMatchTagFooter> {

    /** Größe des Footers in Byte */
    public static final int FOOTER_SIZE=48;
    
    private static final byte[] MAGIC=new byte[] {
            'B', 'r', 'a', 'v', 'a', ' ', 'S', 'o', 'f', 't', 'w', 'a', 'r', 'e', ' ', 
            'I', 'n', 'c', '.' 
            };
    
    /**
     * The footer is laid out as magic, 13 spaces, 4 version characters and 12 spaces; 19 + 13 + 4
     * + 12 = 48 = FOOTER_SIZE.
     */
    private static final int MAGIC_LENGTH = MAGIC.length;
    
    /** Länge des Space-Paddings direkt hinter der Magic */
    private static final int SPACE_PADDING_ONE_LENGTH=13;
    
    /** Länge der Versions-Nummer in Byte, direkt hinter Magic und Padding */
    private static final int VERSION_LENGTH=4;
    
    /** Weiteres Padding nach den Version-Zeichen */
    private static final int SPACE_PADDING_TWO_LENGTH=12;


    // Felder --------------------------------------------------------------------------------------------------------

    /** Offset in der Datei, -1 wenn nicht gültig */
    private long offsetInFile = -1;

    /** 
     * Versions-String der gelesen wurde; null wenn nicht gültig 
     */
    private String version;

    /** 
     * Ergebnis der Parsung des Versions-Strings als double
     */
    private double versionNumber;


    // Konstruktor, allgemein ----------------------------------------------------------------------------------------

    public MusicMatchTagFooter() {
    }  // constructor


    /**
     * Kopier-Konstruktor.
     * 
     * @param toBeCopied zu kopierende Instanz, darf nicht null sein 
     */
    public MusicMatchTagFooter(MusicMatchTagFooter toBeCopied) {
        // Plain copy of all fields; none of them are mutable objects.
        offsetInFile = toBeCopied.offsetInFile;
        version = toBeCopied.version;
        versionNumber = toBeCopied.versionNumber;
    }  // constructor


    @Override
    public MusicMatchTagFooter duplicate() {
        return DuplicateTool.checkDuplicated(this, new MusicMatchTagFooter(this));
    }  // duplicate



    // Properties ----------------------------------------------------------------------------------------------------

    /**
     * Offset in der Datei, -1 wenn nicht gültig.
     */
    public final long getOffsetInFile() {
        return offsetInFile;
    }  // getOffsetInFile


    /**
     * Prüft auf Gültigkeit.
     */
    public final boolean isValid() {
        return offsetInFile >= 0;
    }  // isValid


    /**
     * Der gelesene Versions-String
     */
    public final String getVersion() {
        return version;
    }  // getVersion


    /**
     * Ergebnis der Parsung des Versions-Strings als double.
     */
    public final double getVersionAsNumber() {
        return versionNumber;
    }  // getVersionAsNumber


    // Lese-Methoden -------------------------------------------------------------------------------------------------

    /**
     * Read the data of a footer at the given offset and check for its validity.
     *
     * @param dataAccess access to the data source, must be non-null
     * @param nOffset absolute offset in file and global range, must be >= 0 
     * @return true if valid
     * 
     * @throws IOException on read errors
     * @throws MP3Exception if invalid format
     */
    public final boolean readFrom(DataAccess dataAccess, long nOffset)
            throws IOException, MP3Exception {
        if (nOffset < 0) {
            throw new IllegalArgumentException("pnCurOffset must be >= 0 but is " + nOffset);
        }
        
        // Seeks only when needed, to avoid a redundant seek on the data source.
        if (nOffset != dataAccess.getCurPos()) {
            dataAccess.seek(nOffset);
        }
        // Marks the footer invalid before reading, so a missing magic or an exception leaves it
        // invalid.
        offsetInFile = -1;

        byte[] data = new byte[FOOTER_SIZE];
        dataAccess.readFully(data);
        
        // A missing magic text yields false; once the magic matches, every further deviation
        // throws MP3Exception instead.
        if (matchesMagic(data)) {  // check 1
            int idxData = MAGIC_LENGTH;
            
            // Space-Padding nach der Magic
            for (int i = 0; i < SPACE_PADDING_ONE_LENGTH; i++) {  // check 2
                if (data[idxData++] != ' ') {
                    throw createException(nOffset, "invalid space padding, section one");
                }
            }
            
            // Lesen der Versions-Nummer
            StringBuilder strbVersion = new StringBuilder();
            for (int i = 0; i < VERSION_LENGTH; i++) {
                int c = ((int)data[idxData++]) & 0xFF;
                // Only printable ASCII is accepted, so the version string is safe to parse and
                // print.
                if (c < ' ' || c > 127) {
                    // Ungültiges Zeichen
                    throw createException(nOffset, "invalid or non-ASCII version character");
                }
                strbVersion.append((char)c);
            }
            this.version = strbVersion.toString();
            
            // Noch mehr Space-Padding
            for (int i = 0; i < SPACE_PADDING_TWO_LENGTH; i++) {  // check 3
                if (data[idxData++] != ' ') {
                    throw createException(nOffset, "invalid space padding, section two");
                }
            }
            
            // Versionsnummer als double parsen, Fehler führen zur Exception
            try {
                // Example: the characters "3.10" are parsed as 3.1, which the Detector compares
                // against 3.0.
                this.versionNumber = Double.parseDouble(version);
            } catch (NumberFormatException pne) {
                throw createException(nOffset, "invalid version number: " + version);
            }

            // Only set after every check has passed, so isValid() implies a complete, parsed
            // footer.
            this.offsetInFile = nOffset;           
        }

        return (offsetInFile >= 0);
    }  // readFrom


    private static boolean matchesMagic(byte[] data) {
        for (int i = 0; i < MAGIC_LENGTH; i++) {
            if (data[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }  // matchesMagic 


    private static MP3Exception createException(long offset, String reason) {
        return new MP3Exception("MusicMatch: unsupported or corrupt tag footer at offset 0x"  
                + StringTool.toHexString(offset, 4, false) + ": " + reason);
    }  // createException


    // equals() and hashCode() ---------------------------------------------------------------------------------------

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object pOther) {
        if (pOther == this) {
            return true;
        }        
        if (pOther == null || getClass() != pOther.getClass()) {
            return false;
        }
        return isEqual(pOther);
    }  // equals


    private boolean isEqual(Object pOther) {
        MusicMatchTagFooter pOther_ = (MusicMatchTagFooter)pOther;
        // versionNumber is left out because it is derived from version.
        return (offsetInFile == pOther_.offsetInFile)
                && EqualTool.equals(version, pOther_.version);
    }  // isEqual


    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }  // hashCode


    private int computeHashCode() {
        // Uses the same fields as isEqual, keeping hashCode consistent with equals.
        return HashTool.combine(HashTool.compute(offsetInFile), HashTool.compute(version));
    }  // computeHashCode


    // Other Methods -------------------------------------------------------------------------------------------------

    public final void dump(PrintWriter writer) {
        writer.println("  - valid:        " + isValid());
        writer.println("  - offset:       " + StringTool.toHexString(offsetInFile, 4, true));
        writer.println("  - version:      " + version);
        writer.flush();
    }  // dump



    @Override
    public String toString() {
        StringBuilder strb = new StringBuilder();
        strb.append("MusicMatch-v").append(version).append("[offset:").append(offsetInFile).append("]");
        return strb.toString();
    }  // toString

}  // MusicMatchTagFooter
