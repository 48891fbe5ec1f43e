/*
 * Turns a TCON frame's text into a readable genre string. Reading and writing go through the
 * single-text base class, while getGenreName rewrites parenthesised references (numeric ID3v1
 * genre codes, RX, CR) into names joined by " / ". dumpText prints that converted name after the
 * base class output.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.DuplicateTool;

/**
 *  Implementation of ID3v2 frame TCON, the genre of the track.
 *
 */
public final class ID3v2FrameGenre extends ID3v2FrameTextBaseSingle {
    public ID3v2FrameGenre(ID3v2FrameHeader pHeader) {
        super(pHeader);
    }

    public ID3v2FrameGenre(ID3v2Spec pSpec) {
        this(pSpec.createHeaderFor(ID3v2FrameMeaning.TCON));
    }

    public ID3v2FrameGenre(ID3v2Spec pSpec, String pText) {
        this(pSpec);
        setText(new ID3v2Text(pText));
    }

    public ID3v2FrameGenre(ID3v2FrameGenre pSource) {
        super(pSource);
    }

    public ID3v2FrameGenre duplicate() {
        return DuplicateTool.checkDuplicated(this, new ID3v2FrameGenre(this));
    }

    /**
     * Without any '(' the stored text, or null, comes back unchanged. Otherwise text before the
     * first '(' is kept and each following "(id)" is replaced: RX by Remix, CR by Cover, an id
     * starting with '(' as is, a number by its ID3v1GenreTable name, anything else kept in
     * parentheses. Parts are joined by " / " and a part equal to the one just added is dropped, so
     * "(RX)Remix" yields "Remix".
     */
    public final String getGenreName() {
        ID3v2Text text = getText();
        String original = (text == null ? null : text.getText());
        int start = (original == null ? -1 : original.indexOf('('));
        if (start >= 0) {
            int len = original.length();
            StringBuilder buffer = new StringBuilder();
            if (start > 0) {
                buffer.append(original.substring(0, start));
            }
            int from = 0;
            int to = original.indexOf(')', start);
            String prev = null;
            // Runs only while a non-empty "(...)" pair was found; "()" or a missing ')' ends it at
            // once. Trace for "(RX)(CR)Live": ids RX and CR give "Remix / Cover", then from is 8
            // and no further '(' exists.
            while (to > start + 1) {
                String v;
                from = to + 1;
                String id = original.substring(start + 1, to);
                if ("RX".equals(id)) v = "Remix";
                else if ("CR".equals(id)) v = "Cover";
                else if (id.startsWith("(")) v = id;
                else {
                    String name = null;
                    try {
                        // A non-numeric id makes parseInt throw, so name stays null and the id is
                        // re-wrapped in parentheses below.
                        name = ID3v1GenreTable.getGenreName(Integer.parseInt(id));
                    } catch (NumberFormatException e) {
                        // can be safely ignored; we check for null just below
                    }
                    if (name != null) v = name;
                    else v = "(" + id + ")";
                }
                if (prev == null || !prev.equals(v)) {
                    if (buffer.length() > 0) buffer.append(" / ");
                    buffer.append(v);
                    prev = v;
                }
                // A further pair needs at least three characters, so the search stops when fewer
                // than three remain after from.
                start = (from <= len - 3 ? original.indexOf('(', from) : -1);
                to = (start > 0 ? original.indexOf(')', start + 1) : -1);
            }
            // Appends text after the last ')', completing the trace as "Remix / Cover / Live". If
            // the loop never ran, from is still 0 and the whole text is appended, so "(17" with no
            // ')' is returned as "(17".
            if (to < len && from < len) {
                String v = original.substring(from);
                if (prev == null || !prev.equals(v)) {
                    if (buffer.length() > 0) buffer.append(" / ");
                    buffer.append(v);
                }
            }
            return buffer.toString();

        }
        return original;
    }

    /********************/
    /* I/O capabilities */
    /********************/

    public final void readFrom(DataInput pDataInput, int pnFrameContentSize)
            throws IOException, MP3Exception {
        readSingle(pDataInput, pnFrameContentSize);
    }

    public final void writeTo(DataOutput pDataOutput, ID3v2Spec pForSpec)
            throws IOException, MP3Exception {
        writeSingle(pDataOutput);
    }

    /***********************/
    /* textual dump output */
    /***********************/

    protected final void dumpText(PrintWriter pOut) {
        super.dumpText(pOut);
        pOut.println("- genre:    '" + (getGenreName()) + "'");
    }
}
