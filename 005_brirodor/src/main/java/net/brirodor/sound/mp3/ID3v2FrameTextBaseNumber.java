/*
 * Stores a number as the single text of a frame and reads and writes it with the single-text
 * helpers. getNumericValue parses that text as a decimal long and falls back to 0 when the text is
 * missing or cannot be parsed. reportConsistencyProblemsInto reports each of those cases as a
 * problem.
 */
package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * Base class for all numerical frames.
 *
 */
public abstract class ID3v2FrameTextBaseNumber extends ID3v2FrameTextBaseSingle {

  /**
   * @param pFrameHeader
   *          the header to use
   */
  protected ID3v2FrameTextBaseNumber(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader);
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  protected ID3v2FrameTextBaseNumber(final ID3v2FrameTextBaseNumber pOther) {
    super(pOther);
  }

  /**
   *
   * @return the numerical value
   */
  protected final long getNumericValue() {
    long result = 0L;
    final ID3v2Text text = getText();
    final String num = (text == null ? null : text.getText());
    if (null != num) {
      try {
        // Unparsable text such as "12a", or a value outside the long range, throws and leaves the
        // result at 0.
        result = Long.parseLong(num);
      } catch (final NumberFormatException e) {
        // ignored, we'll return 0 instead
      }
    }
    return result;
  }

  @Override
  public final void readFrom(final DataInput pInput, final int pSize) throws IOException, MP3Exception {
    // Declared final, so every numeric frame uses the same single-text layout on read and on
    // write.
    readSingle(pInput, pSize);
  }

  @Override
  public final void writeTo(final DataOutput pOutput, final ID3v2Spec pSpec) throws IOException, MP3Exception {
    writeSingle(pOutput);
  }

  @Override
  public void reportConsistencyProblemsInto(final List<MP3Exception> pTarget) {
    super.reportConsistencyProblemsInto(pTarget);
    final ID3v2Text text = getText();
    final String num = (text == null ? null : text.getText());
    try {
      // Long.parseLong throws NumberFormatException for null as well, so a missing text is also
      // reported as an invalid number.
      Long.parseLong(num);
    } catch (final NumberFormatException e) {
      pTarget.add(new MP3Exception("ID3v2: frame with ID '" + getHeader().getFrameId()
          + "' doesn't contain a valid number: " + e.getMessage(), e));
    }
  }

}
