package net.brirodor.sound.mp3;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import net.brirodor.util.DuplicateTool;
import net.brirodor.util.HashTool;

/**
 * A signature frame
 *
 */
public final class ID3v2FrameSignature extends ID3v2FrameBinaryBase {
  /**
   * the id for the group
   */
  private int groupingId;

  /**
   * creates a new empty SIGN frame for version 2.4
   */
  public ID3v2FrameSignature() {
    this(ID3v2Specs.V4.createHeaderFor(ID3v2FrameMeaning.SIGN));
  }

  /**
   * @param pFrameHeader
   *          the header to use
   */
  public ID3v2FrameSignature(final ID3v2FrameHeader pFrameHeader) {
    super(pFrameHeader, null);
  }

  /**
   * @param pFrameHeader
   *          the header to use
   * @param pExternalData
   *          signature data
   */
  public ID3v2FrameSignature(final ID3v2FrameHeader pFrameHeader,
      final byte[] pExternalData) {
    super(pFrameHeader, pExternalData);
  }


  /**
   * @param pGroupingId
   *          the unique id for the group
   * @param pExternalData
   *          signature data
   */
  public ID3v2FrameSignature(final int pGroupingId, final byte[] pExternalData) {
    // This constructor always builds a version 2.4 header, whatever spec the tag uses.
    super(ID3v2Specs.V4.createHeaderFor(ID3v2FrameMeaning.SIGN), pExternalData);
    groupingId = pGroupingId;
  }

  /**
   * Duplication constructor.
   *
   * @param pOther
   *          the object to duplicate
   */
  public ID3v2FrameSignature(final ID3v2FrameSignature pOther) {
    // The grouping id is copied here, so a duplicate holds the same id as the source.
    super(pOther);
    groupingId = pOther.groupingId;
  }

  @Override
  public ID3v2FrameSignature duplicate() {
    return DuplicateTool.checkDuplicated(this, new ID3v2FrameSignature(this));
  }

  @Override
  public String getUniquenessSpecifier() {
    // Frames with different grouping ids count as distinct, so several SIGN frames can coexist
    // when each has its own id.
    return Integer.toString(groupingId);
  }

  /**
   * @return the groupingId
   */
  public final int getGroupingId() {
    return groupingId;
  }

  /**
   * @param pGroupingId
   *          the groupingId to set
   */
  public final void setGroupingId(final int pGroupingId) {
    groupingId = pGroupingId;
  }

  @Override
  public boolean adaptContentFrom(final ID3v2Frame pSourceFrame) {
    if (pSourceFrame instanceof ID3v2FrameSignature) {
      // The id is taken before the base content; if the base adaptation fails, the id has already
      // been changed.
      groupingId = ((ID3v2FrameSignature) pSourceFrame).groupingId;
      return super.adaptContentFrom(pSourceFrame);
    }
    return false;
  }

  @Override
  public boolean hasSameContentAs(final ID3v2Frame pOther) {
    if (pOther instanceof ID3v2FrameSignature) {
      final ID3v2FrameSignature other = (ID3v2FrameSignature) pOther;
      return (super.hasSameContentAs(other) && (groupingId == other.groupingId));
    } else {
      return false;
    }
  }

  @Override
  public void readFrom(final DataInput pInput, final int pSize) throws IOException, MP3Exception {
    int sizeLeft = pSize;
    // The grouping id takes exactly one unsigned byte (0..255) ahead of the binary signature data,
    // so the size handed to the base class is one less.
    groupingId = pInput.readUnsignedByte();
    --sizeLeft;
    super.readFrom(pInput, sizeLeft);
  }

  @Override
  public void writeTo(final DataOutput pOutput, final ID3v2Spec pSpec) throws IOException,
      MP3Exception {
    // DataOutput.write(int) emits only the low eight bits, so a value outside 0..255 would be
    // truncated silently; checkDataValid rejects such values.
    pOutput.write(groupingId);
    super.writeTo(pOutput, pSpec);
  }

  @Override
  public void checkDataValid() throws MP3Exception {
    super.checkDataValid();
    // The range must match the single byte that readFrom and writeTo use for the id.
    if ((groupingId < 0) || (groupingId > 0x0FF)) {
      throw new MP3Exception("grouping id invalid");
    }
  }

  @Override
  protected boolean isEqual(final Object pOther) {
    final ID3v2FrameSignature other = (ID3v2FrameSignature) pOther;
    return (super.isEqual(pOther) && (groupingId == other.groupingId));
  }

  @Override
  protected int computeHashCode() {
    return HashTool.combine(super.computeHashCode(), HashTool.compute(groupingId));
  }
}
