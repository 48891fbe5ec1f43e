package net.brirodor.sound.mp3;

import java.util.zip.Checksum;

import net.brirodor.util.StringTool;

/**
 * Calculates the CRC for VBR information of an MPEG audio stream tagged with
 * information by LAME.
 */
public final class LameTagMusicCRC
implements Checksum
{
  // constants
  private static final short INITIAL_VALUE = 0;
  
  
  // instance data
  private int crc;
  
  
  // instance setup
  /**
   * Creates a new instance.
   */
  public LameTagMusicCRC()
  {
    // The default start value is 0, the same value reset() returns to.
    this(INITIAL_VALUE);
  }
  
  /**
   * Creates a new instance.
   * 
   * @param pInitialValue the initial state of the CRC.
   */
  public LameTagMusicCRC(final short pInitialValue)
  {
    super();
    // A negative short is sign-extended here; getValue masks to 16 bits, so 0xFFFF and -1 read
    // alike.
    this.crc = pInitialValue;
  }


  // implement Checksum  
  public final void update(int pValue)
  {
    /* 
     * XXX What is the most efficient way to hand in a byte value here? 
     * Does an array cause an intermediate allocation?
     */
    byte[] lnBuf = {(byte)(pValue & 0xFF)};
    // Single bytes go through the same LameTag CRC routine as buffers, so both update paths give
    // equal results.
    this.crc = LameTag.updateCRC(this.crc, lnBuf, 0, 1);
  }

  public final void update(byte[] pnBuffer, int pnOffset, int pnLen)
  {
    this.crc = LameTag.updateCRC(this.crc, pnBuffer, pnOffset, pnLen);
  }

  public final long getValue()
  {
    // Only the low 16 bits count; 0x1ABCD reads as 0xABCD.
    return this.crc & 0xFFFF;
  }
  
  
  // instance access
  /**
   * @return The value of the CRC, limited to a <code>short</code>.
   */
  public final int getShortValue()
  {
    return this.crc & 0xFFFF;
  }
  
  public final void reset()
  {
    // Reset always returns to 0, even when the instance was built with another starting value.
    this.crc = 0;
  }
  

  @Override
  public String toString()
  {
    // Printed as four hex digits of the 16-bit value.
    return StringTool.toHexString(this.crc & 0xFFFF, 4, true);
  }
}
