/*
 * Models a synchronized-lyrics frame: a description, a lyrics kind and an ordered list of
 * timestamped text fragments, whose joined texts are also kept as the frame's single main text.
 * readFrom empties the fragment list, reads a fixed header (encoding, language, timestamp format,
 * content type), then the description, then loops over text and 4-byte timestamp pairs until the
 * declared size is used up. writeTo emits the same layout, taking encoding, language and timestamp
 * format from the first fragment, or from the description when there are no fragments. Equality,
 * hashing, content comparison and adaptation each extend the base class checks with the kind and
 * the fragment list.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;

/**
 * Synchronized lyrics or text frame.
 *
 */
public final class ID3v2FrameSyncLyrics extends ID3v2FrameTextBaseSingleDescr {
  /**
   * the kind of lyrics
   */
  private ID3v2LyricsKind kind = null;

  /**
   * the fragments of synchronized texts
   */
  private final ShieldableArrayList<ID3v2SyncText> syncTexts = new ShieldableArrayList<ID3v2SyncText>();

  /**
   * @param pFrameHeaderData
   *          the header to use
   */
  public ID3v2FrameSyncLyrics(final ID3v2FrameHeader pFrameHeaderData) {
    super(pFrameHeaderData);
  }

  /**
   * @param pSpec
   *          the spec to use in order to generate the frame header
   */
  public ID3v2FrameSyncLyrics(final ID3v2Spec pSpec) {
    // The header comes from the given spec, so the frame id is whatever that spec uses for SYLT.
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.SYLT));
  }

  /**
   * @param pSpec
   *          the spec to use in order to generate the frame header
   * @param pDescription
   *          the frame description
   * @param pKind
   *          the kind of lyrics
   * @param pFragments
   *          the fragments
   */
  public ID3v2FrameSyncLyrics(final ID3v2Spec pSpec, final String pDescription, final ID3v2LyricsKind pKind,
      final ID3v2SyncText... pFragments) {
    this(pSpec);
    // The description is always built with UTF-8 encoding here, whatever encoding the spec would
    // otherwise prefer.
    setDescription(new ID3v2Text(ID3v2TextEncoding.UTF_8, pDescription));
    kind = pKind;
    // A null varargs array leaves both the fragment list and the main text untouched.
    if (null != pFragments) {
      final StringBuilder complete = new StringBuilder();
      for (final ID3v2SyncText fragment : pFragments) {
        addFragment(fragment);
        complete.append(fragment.getText().getText());
      }
      // The main text is the fragment texts joined with no separator: fragments "Hel" and "lo"
      // give "Hello". It is set without a language.
      setMainText(complete.toString());
    }
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  public ID3v2FrameSyncLyrics(final ID3v2FrameSyncLyrics pOther) {
    super(pOther);
    kind = pOther.kind;
    syncTexts.addAll(pOther.syncTexts);
  }

  @Override
  public ID3v2FrameSyncLyrics duplicate() {
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameSyncLyrics(this));
  }

  /**
   * @return the kind
   */
  public final ID3v2LyricsKind getKind() {
    return kind;
  }

  /**
   * @param pKind
   *          the kind to set
   */
  public final void setKind(final ID3v2LyricsKind pKind) {
    kind = pKind;
  }

  /**
   * @return the syncTexts
   */
  public final ReadOnlyList<ID3v2SyncText> getSyncTexts() {
    // The internal list is handed out typed as ReadOnlyList, so callers add fragments through
    // addFragment.
    return syncTexts;
  }

  /**
   * clears the internal list of sync texts
   */
  protected final void clear() {
    // readFrom calls this first so that parsing a frame twice does not append to the fragments of
    // the earlier parse.
    syncTexts.clear();
  }

  /**
   * @param pFragment
   *          the fragment to add
   */
  public final void addFragment(final ID3v2SyncText pFragment) {
    // Fragments keep insertion order, which matters for hasSameContentAs and for writeTo's use of
    // the first fragment.
    syncTexts.add(ArgumentTool.nonNullArgument(pFragment, "pFragment"));
  }

  @Override
  public boolean adaptContentFrom(final ID3v2Frame pSourceFrame) {
    // Only another synchronized-lyrics frame is accepted; any other source leaves this frame
    // unchanged and returns false.
    if (pSourceFrame instanceof ID3v2FrameSyncLyrics) {
      final ID3v2FrameSyncLyrics other = (ID3v2FrameSyncLyrics) pSourceFrame;
      kind = other.kind;
      syncTexts.clear();
      // The fragment list is replaced, not merged, before the base class adapts description and
      // text.
      syncTexts.addAll(other.syncTexts);
      return super.adaptContentFrom(pSourceFrame);
    } else {
      return false;
    }
  }

  @Override
  public boolean hasSameContentAs(final ID3v2Frame pOther) {
    if (pOther instanceof ID3v2FrameSyncLyrics) {
      final ID3v2FrameSyncLyrics other = (ID3v2FrameSyncLyrics) pOther;
      if (!super.hasSameContentAs(other)) {
        return false;
      }
      // Kinds are compared with EqualTool, so two null kinds count as equal here.
      if (!EqualTool.equals(kind, other.kind)) {
        return false;
      }
      final int size = syncTexts.size();
      if (size != other.syncTexts.size()) {
        return false;
      }
      // Fragments are compared pairwise by index, so the same fragments in a different order make
      // the frames differ.
      for (int i = 0; i < size; ++i) {
        if (!ID3v2SyncText.haveSameContent(syncTexts.get(i), other.syncTexts.get(i))) {
          return false;
        }
      }
      return true;
    } else {
      return false;
    }
  }

  @Override
  public void readFrom(final DataInput pInput, final int pSize) throws IOException, MP3Exception {
    clear();
    int sizeLeft = pSize;
    // One-element array used as an out-parameter: each readNullTerminatedText call stores in it
    // the bytes it consumed.
    final int[] numBytesRead = new int[1];
    final ID3v2TextEncoding encoding = readEncoding(pInput);
    // The fixed header takes six bytes: one for encoding, three for language, one for timestamp
    // format and one for content type.
    --sizeLeft;
    final String language = readLanguage(pInput);
    sizeLeft -= 3;
    final ID3v2TimestampKind timeStampKind = readTimestampFormat(pInput);
    --sizeLeft;
    kind = readLyricsContentType(pInput);
    --sizeLeft;
    final ID3v2Text description = readNullTerminatedText(pInput, encoding, language, numBytesRead);
    setDescription(description);
    sizeLeft -= numBytesRead[0];

    int ignoredBytes = 0;
    final StringBuilder complete = new StringBuilder();
    while (sizeLeft > 0) {
      final ID3v2Text text = readNullTerminatedText(pInput, encoding, language, numBytesRead);
      sizeLeft -= numBytesRead[0];
      // Fewer than 4 bytes left means no whole timestamp follows, so the text just read is dropped
      // and the unread remainder is recorded as ignored. Example: 10 bytes after the description,
      // text "x" plus terminator takes 2 (8 left), timestamp 4 (4 left), next text 2 (2 left)
      // gives ignoredBytes 2.
      if (sizeLeft < 4) {
        ignoredBytes = sizeLeft;
        break;
      }
      final ID3v2Timestamp timestamp = readTimestamp(pInput, timeStampKind);
      sizeLeft -= 4;
      complete.append(text.getText());
      syncTexts.add(new ID3v2SyncText(timestamp, text));
    }
    // The main text is rebuilt from the parsed fragments with the frame's encoding and language,
    // replacing any earlier text.
    setText(new ID3v2Text(encoding, complete.toString(), language));
    // A positive count is later reported by reportConsistencyProblemsInto in the text base class.
    setIgnoredContentBytes(ignoredBytes);
  }

  @Override
  public void writeTo(final DataOutput pOutput, final ID3v2Spec pSpec) throws IOException,
      MP3Exception {
    final ID3v2Text description = getDescription();
    final ID3v2SyncText firstFragment = (syncTexts.size() == 0 ? null : syncTexts.get(0));
    // With no fragments, the description decides the encoding and language written.
    final ID3v2Text representativeText = (firstFragment != null ? firstFragment.getText() : description);
    final ID3v2TextEncoding encoding = getEncodingToWrite(representativeText);
    writeEncoding(pOutput, encoding);
    writeLanguage(pOutput, representativeText);
    // The single timestamp-format byte is taken from the first fragment, while each fragment
    // writes its own timestamp; with no fragments the format defaults to absolute milliseconds.
    final ID3v2TimestampKind timestampKind = (firstFragment != null ? firstFragment.getTime().getKind()
        : ID3v2TimestampKind.ABS_MILLIS);
    writeTimestampFormat(pOutput, timestampKind);
    writeLyricsContentType(pOutput, kind);
    // The description is written before the fragments, matching the order readFrom expects.
    writeNullTerminatedText(pOutput, encoding, description);
    for (final ID3v2SyncText text : syncTexts) {
      writeNullTerminatedText(pOutput, encoding, text.getText());
      writeTimestamp(pOutput, text.getTime());
    }
  }

  /**
   * Reads a {@link ID3v2LyricsKind} instance from the given {@link DataInput}.
   *
   * @param pInput
   *          the{@link DataInput} to read from
   * @return the new instance
   * @throws IOException
   *           if reading fails
   */
  protected static ID3v2LyricsKind readLyricsContentType(final DataInput pInput) throws IOException {
    final int b = pInput.readUnsignedByte();
    // Bytes 0 to 8 map to known kinds.
    switch (b) {
    case 0:
      return ID3v2LyricsKind.OTHER;
    case 1:
      return ID3v2LyricsKind.LYRICS;
    case 2:
      return ID3v2LyricsKind.MOVEMENT_OR_TEXT_TRANSCRIPTION;
    case 3:
      return ID3v2LyricsKind.PART_NAME;
    case 4:
      return ID3v2LyricsKind.EVENTS;
    case 5:
      return ID3v2LyricsKind.CHORD;
    case 6:
      return ID3v2LyricsKind.TRIVIA_OR_POP_UP_INFORMATION;
    case 7:
      return ID3v2LyricsKind.URLS_TO_WEBPAGES;
    case 8:
      return ID3v2LyricsKind.URLS_TO_IMAGES;
    // Any other byte maps to INVALID, which writeLyricsContentType writes back as 0, the same byte
    // as OTHER.
    default:
      return ID3v2LyricsKind.INVALID;
    }
  }

  /**
   * Writes a {@link ID3v2LyricsKind} instance to the given {@link DataOutput}.
   *
   * @param pOutput
   *          the{@link DataOutput} to write to
   * @param pContentType
   *          the content type to write
   * @throws IOException
   *           if writing fails
   */
  protected static void writeLyricsContentType(final DataOutput pOutput, final ID3v2LyricsKind pContentType)
      throws IOException {
    // pContentType must not be null: a switch on a null enum throws NullPointerException, and
    // checkDataValid rejects a null kind.
    switch (pContentType) {
    case LYRICS:
      pOutput.write(1);
      break;
    case MOVEMENT_OR_TEXT_TRANSCRIPTION:
      pOutput.write(2);
      break;
    case PART_NAME:
      pOutput.write(3);
      break;
    case EVENTS:
      pOutput.write(4);
      break;
    case CHORD:
      pOutput.write(5);
      break;
    case TRIVIA_OR_POP_UP_INFORMATION:
      pOutput.write(6);
      break;
    case URLS_TO_WEBPAGES:
      pOutput.write(7);
      break;
    case URLS_TO_IMAGES:
      pOutput.write(8);
      break;
    // OTHER and INVALID both reach this branch and are written as 0.
    default:
      pOutput.write(0);
      break;
    }
  }

  @Override
  public void checkDataValid() throws MP3Exception {
    super.checkDataValid();
    // A null kind would make writeLyricsContentType fail, so it is rejected here.
    if (kind == null) {
      throw new MP3Exception("kind invalid");
    }
  }

  @Override
  protected boolean isEqual(final Object pOther) {
    final ID3v2FrameSyncLyrics other = (ID3v2FrameSyncLyrics) pOther;
    // Unlike hasSameContentAs, this compares the fragment lists with EqualTool rather than with
    // ID3v2SyncText.haveSameContent.
    return (super.isEqual(pOther) && EqualTool.equals(kind, other.kind)
        && EqualTool.equals(syncTexts, other.syncTexts));
  }

  @Override
  protected int computeHashCode() {
    return HashTool.combine(new int[] { super.computeHashCode(), HashTool.compute(kind), HashTool.compute(syncTexts) });
  }

  @Override
  protected final void dumpText(final PrintWriter pTarget) {
    // The kind is printed before the base description and text output, the section count after it.
    pTarget.println("- kind:     " + kind);
    super.dumpText(pTarget);
    pTarget.println("- sections: " + syncTexts.size());
  }

}
