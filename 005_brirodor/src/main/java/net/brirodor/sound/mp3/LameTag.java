package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataRange;
import net.brirodor.util.StringTool;

/**
 * The LAME info tag that follows the Xing fields in the first frame: encoder string, encoding method, gapless
 * delays, replay gain, music length and the CRC-16 of the music and of the tag.
 */
public final class LameTag
{
   /** Bytes of a full tag, from the encoder string to the tag CRC. */
   private static final int TAG_SIZE = 36;
   /** Length of the encoder string of a full tag. */
   private static final int ENCODER_SIZE = 9;
   /** Maximum length of the encoder string of a simple tag. */
   private static final int SIMPLE_ENCODER_SIZE = 20;
   /** CRC-16 table for the polynomial 0x8005 in reflected form (0xA001). */
   private static final int[] CRC_TABLE = new int[256];

   static
   {
      // Each entry is byte i put through eight shift-and-xor steps with 0xA001; for example, entry
      // 0 is 0x0000 and entry 1 is 0xC0C1. The table lets updateCRC handle one whole byte per
      // step.
      for (int i = 0; i < 256; i++)
      {
         int lCrc = i;
         for (int j = 0; j < 8; j++)
         {
            lCrc = (lCrc & 1) != 0 ? (lCrc >>> 1) ^ 0xA001 : lCrc >>> 1;
         }
         CRC_TABLE[i] = lCrc;
      }
   }

   private int offsetInFrame;
   private String encoder;
   private boolean simple;
   private int revision;
   private LameVBRMethod vbrMethod = LameVBRMethod.UNKNOWN;
   private int lowPassFrequencyHz;
   private final LameReplayGain replayGain = new LameReplayGain();
   private int flags;
   private int averageOrMinimumBitrateKbps;
   private int delayAtStart;
   private int paddingAtEnd;
   private int mp3Gain;
   private long musicLengthByteCount;
   private int musicCRC16;
   private int lameTagCRC16;
   private int lameTagCRC16Calculated;

   /**
    * Creates an empty tag; fill it with readFrom.
    */
   public LameTag()
   {
   }

   /**
    * Updates the LAME CRC-16 (polynomial 0x8005, reflected) pCrc with pLen bytes of pBuf from pOff.
    */
   public static int updateCRC(int pCrc, byte[] pBuf, int pOff, int pLen)
   {
      // Only the low 16 bits of the start value are used. With pLen 0 the masked start value is
      // returned unchanged.
      int lCrc = pCrc & 0xFFFF;
      for (int i = pOff; i < pOff + pLen; i++)
      {
         // The signed byte's high bits vanish under the 0xFF mask, so the index always stays
         // within 0 to 255. Table entries fit in 16 bits, so the result does too.
         lCrc = (lCrc >>> 8) ^ CRC_TABLE[(lCrc ^ pBuf[i]) & 0xFF];
      }
      return lCrc;
   }

   /**
    * Reads the tag at the current position of pAccess (inside pTagRange) in the frame starting at pFrameStart;
    * false if no encoder string is there. The tag CRC is recalculated over the frame bytes before its field.
    */
   public boolean readFrom(MPEGAudioFrameHeader pHeader, DataAccess pAccess, long pFrameStart, DataRange pTagRange)
      throws IOException
   {
      final long lStart = pTagRange.getStartOffset();
      // At most 36 bytes are read, fewer if the range is shorter; after the min, the cast to int
      // cannot overflow.
      final int lAvailable = (int)Math.min(pTagRange.getLength(), TAG_SIZE);
      if (lAvailable < 4)
      {
         return false;
      }
      final byte[] lTag = new byte[lAvailable];
      pAccess.seek(lStart);
      pAccess.readFully(lTag);
      // The first four bytes must be printable ASCII from 0x21 to 0x7E. A failure returns false
      // before any field is changed.
      for (int i = 0; i < 4; i++)
      {
         if (lTag[i] <= ' ' || lTag[i] > '~')
         {
            return false;
         }
      }
      offsetInFrame = (int)(lStart - pFrameStart);
      // The tag is simple when it is shorter than 36 bytes, or when the high nibble of byte 9 is
      // above 1; for example, 0x24 gives 2. Byte 9 is only read when all 36 bytes are present.
      simple = lAvailable < TAG_SIZE || (lTag[ENCODER_SIZE] & 0xFF) >>> 4 > 1;
      encoder = readText(lTag, simple ? Math.min(SIMPLE_ENCODER_SIZE, lAvailable) : ENCODER_SIZE);
      if (simple)
      {
         return true;
      }
      revision = (lTag[9] & 0xFF) >>> 4;
      vbrMethod = toMethod(lTag[9] & 0x0F);
      // Byte 10 counts in units of 100 Hz, so 0xC5 (197) gives 19700 Hz.
      lowPassFrequencyHz = (lTag[10] & 0xFF) * 100;
      // The peak is scaled by 2^23, so 0x00800000 gives 1.0.
      replayGain.setPeakSignalAmplitude(readInt(lTag, 11, 4) / (float)(1 << 23));
      // The two gain fields are stored by the name code inside each field, not by their position.
      setGain(readInt(lTag, 15, 2));
      setGain(readInt(lTag, 17, 2));
      flags = lTag[19] & 0xFF;
      averageOrMinimumBitrateKbps = lTag[20] & 0xFF;
      final int lDelays = readInt(lTag, 21, 3);
      // The 24 bits hold two 12-bit values, each up to 4095. For example, 0x240420 gives a delay
      // of 0x240 (576) and padding of 0x420 (1056).
      delayAtStart = lDelays >>> 12;
      paddingAtEnd = lDelays & 0xFFF;
      // The byte is kept signed, so negative gains are preserved.
      mp3Gain = lTag[25];
      // The mask keeps lengths at 2^31 and above positive; 0xFFFFFFFF gives 4294967295, not -1.
      musicLengthByteCount = readInt(lTag, 28, 4) & 0xFFFFFFFFL;
      musicCRC16 = readInt(lTag, 32, 2);
      lameTagCRC16 = readInt(lTag, 34, 2);
      // The tag CRC covers the frame from its first byte up to, but not including, the CRC field
      // at tag offset 34, which is offsetInFrame + 34 bytes.
      final byte[] lFrame = new byte[offsetInFrame + 34];
      pAccess.seek(pFrameStart);
      pAccess.readFully(lFrame);
      lameTagCRC16Calculated = updateCRC(0, lFrame, 0, lFrame.length);
      // After a full tag, the position is left just after its 36 bytes.
      pAccess.seek(lStart + TAG_SIZE);
      return true;
   }

   /** Text of the first pLength bytes up to a NUL, trimmed. */
   private static String readText(byte[] pData, int pLength)
   {
      final StringBuilder lText = new StringBuilder();
      for (int i = 0; i < pLength && pData[i] != 0; i++)
      {
         // Each byte becomes the char with the same value from 0 to 255. pLength must not exceed
         // the array length.
         lText.append((char)(pData[i] & 0xFF));
      }
      return lText.toString().trim();
   }

   /** Big-endian unsigned value of pCount bytes at pOffset. */
   private static int readInt(byte[] pData, int pOffset, int pCount)
   {
      int lValue = 0;
      for (int i = 0; i < pCount; i++)
      {
         // With four bytes the result can be negative as an int; callers that need the full
         // unsigned value mask it.
         lValue = (lValue << 8) | (pData[pOffset + i] & 0xFF);
      }
      return lValue;
   }

   /** The method of the 4-bit code: 0-6 in order, 8 and 9 two-pass, the rest reserved. */
   private static LameVBRMethod toMethod(int pCode)
   {
      // Codes 0 to 6 depend on the declaration order of LameVBRMethod, so reordering the enum
      // changes this mapping. Codes 7 and 10 to 15 give RESERVED.
      if (pCode <= 6)
      {
         return LameVBRMethod.values()[pCode];
      }
      return pCode == 8 ? LameVBRMethod.CBR_2_PASS : pCode == 9 ? LameVBRMethod.ABR_2_PASS : LameVBRMethod.RESERVED;
   }

   /** Stores a replay gain field: name code (1 radio, 2 audiophile), originator, sign and 0.1 dB steps. */
   private void setGain(int pField)
   {
      // The 16 bits hold a 3-bit name code, a 3-bit originator (ignored), a sign bit (0x200) and a
      // 9-bit magnitude. For example, 0x2C37 is a radio gain of +5.5 dB. Name codes other than 1
      // and 2 are ignored.
      final int lName = pField >>> 13;
      final float lValue = (pField & 0x1FF) / 10.0f * ((pField & 0x200) != 0 ? -1 : 1);
      if (lName == 1)
      {
         replayGain.setRadioGainAdjustment(lValue);
      }
      else if (lName == 2)
      {
         replayGain.setAudiophileGainAdjustment(lValue);
      }
   }

   /** Offset of the tag (its encoder string) in the frame. */
   public int getOffsetInFrame()
   {
      return offsetInFrame;
   }

   /** Encoder string, e.g. "LAME3.100". */
   public String getEncoder()
   {
      return encoder;
   }

   /** Tells whether the tag holds the encoder string only. */
   public boolean isSimple()
   {
      return simple;
   }

   /** Info tag revision. */
   public int getRevision()
   {
      return revision;
   }

   /** Encoding method. */
   public LameVBRMethod getVBRMethod()
   {
      return vbrMethod;
   }

   /** Tells whether the file was encoded with a constant bit rate. */
   public boolean isCBR()
   {
      return vbrMethod == LameVBRMethod.CBR || vbrMethod == LameVBRMethod.CBR_2_PASS;
   }

   /** Tells whether the file was encoded with an average bit rate. */
   public boolean isABR()
   {
      return vbrMethod == LameVBRMethod.ABR || vbrMethod == LameVBRMethod.ABR_2_PASS;
   }

   /** Tells whether the file was encoded with a variable bit rate. */
   public boolean isVBR()
   {
      // This relies on VBR_1 to VBR_4 being declared next to each other in LameVBRMethod.
      return vbrMethod.compareTo(LameVBRMethod.VBR_1) >= 0 && vbrMethod.compareTo(LameVBRMethod.VBR_4) <= 0;
   }

   /** Bit rate of CBR, target of ABR or minimum of VBR in kbps (255: 255 or more). */
   public int getAverageOrMinimumBitrateKbps()
   {
      return averageOrMinimumBitrateKbps;
   }

   /** Low pass filter frequency in Hz (0: unknown). */
   public int getLowPassFrequencyHz()
   {
      return lowPassFrequencyHz;
   }

   /** Tells whether a track follows without gap. */
   public boolean isFollowedByNoGapTrack()
   {
      return (flags & 0x40) != 0;
   }

   /** Tells whether this track continues a previous one without gap. */
   public boolean isContinueOfNoGapTrack()
   {
      return (flags & 0x80) != 0;
   }

   /** Encoder delay in samples at the start. */
   public int getEncoderDelaySamplesAtStart()
   {
      return delayAtStart;
   }

   /** Padding in samples at the end. */
   public int getEncoderDelaySamplesAtEnd()
   {
      return paddingAtEnd;
   }

   /** Samples a decoder skips at the start (the encoder delay). */
   public int getSkipSamplesAtStart()
   {
      return delayAtStart;
   }

   /** Samples a decoder skips at the end (the padding). */
   public int getSkipSamplesAtEnd()
   {
      return paddingAtEnd;
   }

   /** Amplitude factor of the MP3 gain (steps of 1.5 dB). */
   public float getMP3GainAmplificationFactor()
   {
      // Each step of mp3Gain is 2^(1/4) in amplitude, about 1.5 dB: 4 gives 2.0, 0 gives 1.0 and
      // -4 gives 0.5.
      return (float)Math.pow(2.0, mp3Gain / 4.0);
   }

   /** Tells whether replay gain values are present. */
   public boolean hasReplayGainInformation()
   {
      return !replayGain.isInit();
   }

   /** Replay gain values. */
   public LameReplayGain getReplayGain()
   {
      return replayGain;
   }

   /** Length in bytes of the music, info frame included. */
   public long getMusicLengthByteCount()
   {
      return musicLengthByteCount;
   }

   /** Stored CRC-16 of the music. */
   public int getMusicCRC16()
   {
      return musicCRC16;
   }

   /** Stored CRC-16 of the tag. */
   public int getLameTagCRC16()
   {
      return lameTagCRC16;
   }

   /** CRC-16 of the frame bytes before the tag CRC, as calculated when reading. */
   public int getLameTagCRC16Calculated()
   {
      return lameTagCRC16Calculated;
   }

   /**
    * Writes the tag fields, one a line.
    */
   public void dump(PrintWriter pWriter)
   {
      pWriter.println("LAME tag:");
      pWriter.println("- offset:       " + offsetInFrame);
      pWriter.println("- encoder:      " + encoder);
      if (!simple)
      {
         pWriter.println("- revision:     " + revision);
         pWriter.println("- method:       " + vbrMethod + ", " + averageOrMinimumBitrateKbps + " kbps");
         pWriter.println("- low pass:     " + lowPassFrequencyHz + " Hz");
         pWriter.println("- delays:       " + delayAtStart + " / " + paddingAtEnd + " samples");
         // When both flags are off, the line is left empty after the label.
         pWriter.println("- no gap:       " + (isContinueOfNoGapTrack() ? "continued " : "")
            + (isFollowedByNoGapTrack() ? "followed" : ""));
         pWriter.println("- MP3 gain:     " + getMP3GainAmplificationFactor());
         pWriter.println("- replay gain:  " + replayGain);
         pWriter.println("- music length: " + musicLengthByteCount + " bytes");
         pWriter.println("- music CRC:    " + StringTool.toHexString(musicCRC16, 4, true));
         pWriter.println("- tag CRC:      " + StringTool.toHexString(lameTagCRC16, 4, true) + " (calculated "
            + StringTool.toHexString(lameTagCRC16Calculated, 4, true) + ")");
      }
      pWriter.flush();
   }
}
