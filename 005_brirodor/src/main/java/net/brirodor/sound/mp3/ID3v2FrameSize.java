package net.brirodor.sound.mp3;

import net.brirodor.util.DuplicateTool;

/**
 * The size in bytes of the MP3 audio data.
 *
 */
public final class ID3v2FrameSize extends ID3v2FrameTextBaseNumber {

  /**
   * @param pFrameHeader
   *          the header to use
   */
  public ID3v2FrameSize(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader);
  }

  /**
   * @param pSpec  the spec to use in order to generate the frame header
   */
  public ID3v2FrameSize(final ID3v2Spec pSpec) {
    this(pSpec.createHeaderFor(ID3v2FrameMeaning.TSIZ));
  }

  /**
   * @param pSpec
   *          the spec to use in order to generate the frame header
   * @param pSizeInBytes
   *          the size in bytes
   */
  public ID3v2FrameSize(final ID3v2Spec pSpec, final long pSizeInBytes) {
    this(pSpec);
    // The size is stored as decimal text, e.g. 123456 becomes "123456", which getNumericValue
    // parses back.
    setText(new ID3v2Text(Long.toString(pSizeInBytes)));
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  public ID3v2FrameSize(final ID3v2FrameSize pOther) {
    super(pOther);
  }

  @Override
  public ID3v2FrameSize duplicate() {
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameSize(this));
  }

  /**
   * @return the size in bytes
   */
  public final long getSizeInBytes() {
    final long result = getNumericValue();
    // A negative parsed value is clamped to 0, and text that is not a number already yields 0, so
    // callers never see a negative size.
    return result < 0L ? 0L : result;
  }

}
