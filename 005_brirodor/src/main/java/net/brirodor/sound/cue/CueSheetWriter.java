package net.brirodor.sound.cue;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * CUE sheet writer.
 *
 */

public final class CueSheetWriter
{

  /** Strict mode.
   * Default is turned on. */
  private boolean strict;

  /** Buffered output target. */
  private BufferedWriter out;

  /** Output nesting level, 0 to n nested (2 spaces each). */
  private int depth;

  /** Constructor. */
  public CueSheetWriter()
  {
    super();
    this.strict = true;
  }

  /** Constructor, alternative.
   * @param pStrict    Strict mode.
   */
  public CueSheetWriter(final boolean pStrict)
  {
    super();
    this.strict = pStrict;
  }

  /** Getter.
   * @return     Strict mode. */
  public final boolean isStrict()
  {
    return this.strict;
  }

  /** Setter.
   * @param pStrict    Strict mode. */
  public final void setStrict(final boolean pStrict)
  {
    this.strict = pStrict;
  }

  /** Writes the given cue sheet to the given file.
   * @param pCueSheet    Input cue sheet.
   * @param pFile        Output file.
   * @throws java.io.IOException  if error occurs writing this file.
   * @throws CueSheetException
   *   if strict mode applies and the input sheet has no files
   *   or a file has no tracks.
   */
  public final void write(final CueSheet pCueSheet, final File pFile)
          throws IOException, CueSheetException
  {
    final FileWriter loWriter;
    loWriter = new FileWriter(pFile);
    try {
      // The file writer is closed in the finally block even when strict checks throw part way,
      // which can leave a partly written file.
      write(pCueSheet, loWriter);
    } finally {
      loWriter.close();
    }
  }

  /** Writes the given cue sheet to an output stream.
   * @param pCueSheet    Input cue sheet.
   * @param pOutStream   Output stream, not closed.
   * @throws java.io.IOException  if error occurs writing the data.
   * @throws CueSheetException
   *   if strict mode applies and the input sheet has no files
   *   or a file has no tracks.
   */
  public final void write(final CueSheet pCueSheet,
                          final OutputStream pOutStream)
          throws IOException, CueSheetException
  {
    final OutputStreamWriter loStreamWriter;
    // The stream writer is not closed so that the caller's stream stays open; it uses the platform
    // default charset.
    loStreamWriter = new OutputStreamWriter(pOutStream);
    write(pCueSheet, loStreamWriter);
  }

  /** Writes the given cue sheet to a writer.
   * @param pCueSheet    Input cue sheet.
   * @param pWriter      Output, flushed but not closed.
   * @throws java.io.IOException  if error occurs writing the data.
   * @throws CueSheetException
   *   if strict mode applies and the input sheet has no files
   *   or a file has no tracks.
   */
  public void write(final CueSheet pCueSheet, final Writer pWriter)
          throws IOException, CueSheetException
  {
    // An existing BufferedWriter is used directly so that no second buffer wraps it; the writer
    // given is flushed at the end but never closed.
    this.out = (pWriter instanceof BufferedWriter)
      ? (BufferedWriter) pWriter
      : new BufferedWriter(pWriter);
    this.depth = 0;

    if (pCueSheet.getMediaCatalogNumber() != null) {
      writeLine("CATALOG", pCueSheet.getMediaCatalogNumber());
    }
    if (pCueSheet.getCDTextFileName() != null) {
      writeLine("CDTEXTFILE", quote(pCueSheet.getCDTextFileName()));
    }
    // Sheet-level meta data is written before the first FILE line, so it belongs to the whole
    // sheet.
    writeMetaData(pCueSheet.getMetaData(), false);

    // In non-strict mode an empty sheet or file is written without any error.
    if (this.strict && pCueSheet.getFiles().size() == 0) {
      throw new CueSheetException("CUE sheet must contain at least "
                                  + "one FILE");
    }
    for (final CueSheetFile loFile: pCueSheet.getFiles()) {
      writeLine("FILE", quote(loFile.getName()) + " " + loFile.getType());
      // Depth rises for each FILE and TRACK and is restored after it, which gives TRACK lines two
      // spaces and their contents four.
      this.depth++;
      if (this.strict && loFile.getTracks().size() == 0) {
        throw new CueSheetException("FILE must contain at least one TRACK");
      }
      for (final CueSheetTrack loTrack: loFile.getTracks()) {
        // The track number is padded to two digits, and the type name is written with '/' in place
        // of '_', so MODE1_2048 becomes MODE1/2048.
        writeLine("TRACK",
                  (String.format("%1$02d", loTrack.getNumber())
                   + " "
                   + loTrack.getType().toString().replace('_', '/')));
        this.depth++;

        final CueSheetFlags loFlags = loTrack.getFlags();
        if (loFlags != null) {
          // Flags are joined by single spaces with no leading space; if no flag is set, a FLAGS
          // line with an empty value is still written.
          final StringBuilder loText = new StringBuilder();
          if (loFlags.isDigitalCopyPermitted()) {
            loText.append("DCP");
          }
          if (loFlags.isFourChannelAudio()) {
            loText.append((loText.length() == 0) ? "4CH" : " 4CH");
          }
          if (loFlags.isPreEmphasisEnabled()) {
            loText.append((loText.length() == 0) ? "PRE" : " PRE");
          }
          if (loFlags.isSerialCopyManagmentSystem()) {
            loText.append((loText.length() == 0) ? "SCMS" : " SCMS");
          }
          if (loFlags.isData()) {
            loText.append((loText.length() == 0) ? "DATA" : " DATA");
          }
          writeLine("FLAGS", loText.toString());
        }

        if (loTrack.getInternationalStandardRecordingCode() != null) {
          writeLine("ISRC",
                    loTrack.getInternationalStandardRecordingCode());
        }
        // Within a track, meta data is written after ISRC and before PREGAP, and PREGAP comes
        // before the INDEX lines and POSTGAP after them.
        writeMetaData(loTrack.getMetaData(), true);
        if (loTrack.getPreGap() != null) {
          writeLine("PREGAP", loTrack.getPreGap().toString());
        }

        for (final CueSheetIndex loIndex: loTrack.getIndices()) {
          writeLine("INDEX",
                    (String.format("%1$02d", loIndex.getNumber())
                     + " "
                     + loIndex.getStartTime()));
        }

        if (loTrack.getPostGap() != null) {
          writeLine("POSTGAP", loTrack.getPostGap().toString());
        }

        this.depth--;
      }
      this.depth--;
    }
    this.out.flush();
    // The target is dropped after each sheet, so the same writer can be used again, but not by two
    // threads at once.
    this.out = null;
  }

  /** Writes the cue sheet or track meta data.
   * @param pMetaData    Input cue sheet or track meta data object.
   * @param pInTrack     Whether the meta data appears within a 'TRACK'
   *                     section, as opposed to the sheet level.
   * @throws java.io.IOException  if error occurs writing the data.
   */
  private void writeMetaData(final CueSheetMetaData pMetaData,
                             final boolean pInTrack)
          throws IOException
  {
    for (final String loRemark: pMetaData.getRemarks()) {
      writeLine("REM", loRemark);
    }
    // TITLE comes first inside a track and last at sheet level; the two checks on pInTrack pick
    // one of these positions.
    if (pInTrack && pMetaData.getTitle() != null) {
      writeLine("TITLE", quote(pMetaData.getTitle()));
    }
    if (pMetaData.getSongWriter() != null) {
      writeLine("SONGWRITER", quote(pMetaData.getSongWriter()));
    }
    if (pMetaData.getPerformer() != null) {
      writeLine("PERFORMER", quote(pMetaData.getPerformer()));
    }
    if (!pInTrack && pMetaData.getTitle() != null) {
      writeLine("TITLE", quote(pMetaData.getTitle()));
    }
  }

  /** Quotes the given string.
   * @param pText        Input text.
   * @return             Quoted text, i.e. "input".
   */
  private static String quote(final String pText)
  {
    // Quote characters inside the text are not escaped.
    return "\"" + pText + "\"";
  }

  /** Writes an CUE line.
   * @param pKey         CUE key like FILE.
   * @param pValue       Corresponding text, quoting preserved.
   * @throws java.io.IOException  if error occurs writing the data.
   */
  private void writeLine(final String pKey, final String pValue)
          throws IOException
  {
    // output two spaces as many times as the current level tells us
    for (int i = 0; i < this.depth; ++i) {
      // Each depth level gives two spaces of indentation.
      this.out.write("  ");
    }
    this.out.write(pKey);
    this.out.write(" ");
    this.out.write(pValue);
    this.out.newLine();
  }

}
