package net.brirodor.sound.mp3;

import java.io.IOException;
import java.io.PrintWriter;

import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleFormatImpl;
import net.brirodor.sound.AudioSampleKind;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.util.Assignable;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTool;

/**
 * The 4-byte header of an MPEG audio frame (MPEG 1, 2 and 2.5, layers I-III), read at or after an offset of a
 * {@link DataAccess}; starts invalid and is reused through {@link #readFrom} and {@link #assign}.
 */
public final class MPEGAudioFrameHeader
   implements Assignable<MPEGAudioFrameHeader>, Duplicatable<MPEGAudioFrameHeader>
{
   /** Bit rates in kbps by [MPEG 1 ? 0 : 1][layer - 1][index]; index 0 (free format) and 15 are not allowed. */
   private static final int[][][] BIT_RATES =
   {
      {
         {0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
         {0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
         {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
      },
      {
         {0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
         {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
         {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}
      }
   };

   /** Sample rates in Hz by [version ordinal][index]. */
   private static final int[][] SAMPLE_RATES =
   {
      {44100, 48000, 32000},
      {22050, 24000, 16000},
      {11025, 12000, 8000}
   };

   /** Bytes read at once while searching for a frame sync. */
   private static final int SEARCH_BLOCK = 4096;

   private boolean valid;
   private long offsetInFile = -1;
   private int rawHeader;
   private MPEGVersion version;
   private MPEGLayer layer;
   private MPEGAudioChannelMode channelMode;
   private MPEGAudioEmphasis emphasis;
   private int bitRateKbps;
   private int sampleRateHz;
   private int frameSize;
   private boolean crcVerified;
   private boolean crcValid;

   /**
    * Creates an invalid header.
    */
   public MPEGAudioFrameHeader()
   {
   }

   /**
    * Reads the first frame header found at pOffset or up to pMaxSkipBytes after it (0: exactly at pOffset, -1: no
    * limit). pCrc (or null) verifies protected layer III frames; pHint (or null) is a previous frame the found one
    * must be compatible with. Returns the number of bytes skipped; isValid() tells whether a frame was found.
    */
   public long readFrom(DataAccess pAccess, long pOffset, long pMaxSkipBytes, MPEGAudioFrameCRC pCrc,
                        MPEGAudioFrameHeader pHint) throws IOException
   {
      // The state is cleared before the search, so a failed search leaves the header invalid with
      // the offset at pOffset.
      valid = false;
      offsetInFile = pOffset;
      final long lEnd = pAccess.getAvailableRange().getEndOffset();
      // This is the last start at which all 4 header bytes still lie inside the available range.
      long lLastStart = lEnd - 4;
      if (pMaxSkipBytes >= 0)
      {
         // With pMaxSkipBytes 0, only pOffset itself is tried.
         lLastStart = Math.min(lLastStart, pOffset + pMaxSkipBytes);
      }
      // The 3 extra bytes let a header that starts in a block's last byte be read whole. Because
      // the next block starts only SEARCH_BLOCK later, those 3 bytes are read again.
      final byte[] lBuffer = new byte[SEARCH_BLOCK + 3];
      long lPos = pOffset;
      while (lPos <= lLastStart)
      {
         // Near the end, the read is clipped to the bytes that remain.
         final int lCount = (int)Math.min(lBuffer.length, lEnd - lPos);
         pAccess.seek(lPos);
         pAccess.readFully(lBuffer, 0, lCount);
         for (int i = 0; i + 3 < lCount && lPos + i <= lLastStart; i++)
         {
            // The frame sync is 11 set bits: all of the first byte and the top 3 bits of the
            // second.
            if ((lBuffer[i] & 0xFF) == 0xFF && (lBuffer[i + 1] & 0xE0) == 0xE0)
            {
               final int lBits = ((lBuffer[i] & 0xFF) << 24) | ((lBuffer[i + 1] & 0xFF) << 16)
                  | ((lBuffer[i + 2] & 0xFF) << 8) | (lBuffer[i + 3] & 0xFF);
               // decode() overwrites the fields even when the hint then rejects the frame.
               // isCompatible() compares those freshly decoded fields.
               if (decode(lBits) && (pHint == null || isCompatible(pHint)))
               {
                  // The offset must be set before checkCRC(), which reads the frame from
                  // offsetInFile.
                  offsetInFile = lPos + i;
                  // A CRC that is rejected does not end the search. Scanning goes on at the next
                  // byte.
                  if (checkCRC(pAccess, pCrc))
                  {
                     valid = true;
                     return offsetInFile - pOffset;
                  }
               }
            }
         }
         lPos += SEARCH_BLOCK;
      }
      offsetInFile = pOffset;
      // This returns the bytes scanned, capped at the last allowed start and never negative. For
      // example, with 100 bytes and no limit: min(4096, 97) - 0 = 97.
      return Math.max(0, Math.min(lPos, lLastStart + 1) - pOffset);
   }

   /**
    * Decodes the header bits into the fields; false if they are no valid header.
    */
   private boolean decode(int pBits)
   {
      final int lVersionBits = (pBits >>> 19) & 3;
      final int lLayerBits = (pBits >>> 17) & 3;
      final int lBitRateIndex = (pBits >>> 12) & 15;
      final int lRateIndex = (pBits >>> 10) & 3;
      final int lEmphasis = pBits & 3;
      // Rejected here: reserved version 01, reserved layer 00, free format (bit rate 0), bit rate
      // 15, sample rate index 3 and emphasis 2.
      if (lVersionBits == 1 || lLayerBits == 0 || lBitRateIndex == 0 || lBitRateIndex == 15 || lRateIndex == 3
         || lEmphasis == 2)
      {
         // On rejection the fields and rawHeader are left as they were.
         return false;
      }
      rawHeader = pBits;
      version = lVersionBits == 3 ? MPEGVersion.MPEG_V_1
         : lVersionBits == 2 ? MPEGVersion.MPEG_V_2 : MPEGVersion.MPEG_V_2_5;
      // Layer bits 3, 2 and 1 map to ordinals 0, 1 and 2. The MPEGLayer order must match the rows
      // of BIT_RATES.
      layer = MPEGLayer.values()[3 - lLayerBits];
      // The 2-bit mode code indexes the enum directly, so the order of MPEGAudioChannelMode must
      // follow the code.
      channelMode = MPEGAudioChannelMode.values()[(pBits >>> 6) & 3];
      emphasis = lEmphasis == 0 ? MPEGAudioEmphasis.EMPH_NONE
         : lEmphasis == 1 ? MPEGAudioEmphasis.EMPH_50_15_MS : MPEGAudioEmphasis.EMPH_CCIT_J_17;
      bitRateKbps = BIT_RATES[version == MPEGVersion.MPEG_V_1 ? 0 : 1][layer.ordinal()][lBitRateIndex];
      // The order of MPEGVersion must match the rows of SAMPLE_RATES: MPEG 1, 2, 2.5.
      sampleRateHz = SAMPLE_RATES[version.ordinal()][lRateIndex];
      final int lPadding = isPaddingPresent() ? 1 : 0;
      if (layer == MPEGLayer.MPEG_LAYER_1)
      {
         frameSize = (12000 * bitRateKbps / sampleRateHz + lPadding) * 4;
      }
      else
      {
         // For example, MPEG 1 layer III at 128 kbps and 44100 Hz: 144 * 1000 * 128 / 44100 = 417,
         // or 418 with padding.
         frameSize = getSamplesPerFrame() / 8 * 1000 * bitRateKbps / sampleRateHz + lPadding;
      }
      // The CRC flags belong to one frame, so they are reset on every decode.
      crcVerified = false;
      crcValid = false;
      return true;
   }

   /**
    * Verifies the CRC of a protected layer III frame (header bytes 2-3 and side info); false if the frame must be
    * rejected. Counts invalid CRCs in pCrc.
    */
   private boolean checkCRC(DataAccess pAccess, MPEGAudioFrameCRC pCrc) throws IOException
   {
      // In these cases the frame is accepted without a check, and crcVerified stays false.
      if (pCrc == null || !isCRCProtected() || layer != MPEGLayer.MPEG_LAYER_3
         || offsetInFile + 6 + getSideInfoSize() > pAccess.getAvailableRange().getEndOffset())
      {
         return true;
      }
      // The data is the 4 header bytes, 2 CRC bytes and the side info.
      final byte[] lData = new byte[6 + getSideInfoSize()];
      pAccess.seek(offsetInFile);
      pAccess.readFully(lData);
      pCrc.reset();
      // The CRC covers header bytes 2-3, skipping the sync bytes, and then the side info. The
      // stored CRC bytes 4-5 are left out.
      pCrc.update(lData, 2, 2);
      pCrc.update(lData, 6, getSideInfoSize());
      crcVerified = true;
      // The stored CRC is big-endian in bytes 4-5.
      crcValid = pCrc.getShortValue() == (((lData[4] & 0xFF) << 8) | (lData[5] & 0xFF));
      if (!crcValid)
      {
         pCrc.incrementInvalidFrameCount();
         // crcValid stays false even when invalid CRCs are allowed.
         return pCrc.isAllowInvalidFrameCRCs();
      }
      return true;
   }

   /** Tells whether a frame header was found. */
   public boolean isValid()
   {
      return valid;
   }

   /** Offset of the frame in the data. */
   public long getOffsetInFile()
   {
      return offsetInFile;
   }

   /** Size of the whole frame in bytes, header included. */
   public int getFrameSize()
   {
      return frameSize;
   }

   /** Offset just after the frame. */
   public long getFrameEnd()
   {
      return offsetInFile + frameSize;
   }

   /** Frame bytes after the header and its CRC. */
   public int getFrameDataSize()
   {
      // This subtracts the 4-byte header and the optional 2-byte CRC.
      return frameSize - 4 - (isCRCProtected() ? 2 : 0);
   }

   /** Size of the layer III side info after the header (0 for layers I and II). */
   public int getSideInfoSize()
   {
      if (layer != MPEGLayer.MPEG_LAYER_3)
      {
         return 0;
      }
      final boolean lMono = channelMode == MPEGAudioChannelMode.SINGLE_CHANNEL;
      if (version == MPEGVersion.MPEG_V_1)
      {
         return lMono ? 17 : 32;
      }
      return lMono ? 9 : 17;
   }

   /** MPEG version. */
   public MPEGVersion getVersion()
   {
      return version;
   }

   /** MPEG layer. */
   public MPEGLayer getLayer()
   {
      return layer;
   }

   /** Channel mode. */
   public MPEGAudioChannelMode getChannelMode()
   {
      return channelMode;
   }

   /** Emphasis. */
   public MPEGAudioEmphasis getEmphasis()
   {
      return emphasis;
   }

   /** Bit rate in kbps. */
   public int getBitRateKbps()
   {
      return bitRateKbps;
   }

   /** Sample rate in Hz. */
   public int getSampleRateHz()
   {
      return sampleRateHz;
   }

   /** Samples per channel in one frame: 384 (layer I), 1152 (layer II, MPEG 1 layer III), 576 (else). */
   public int getSamplesPerFrame()
   {
      if (layer == MPEGLayer.MPEG_LAYER_1)
      {
         return 384;
      }
      return layer == MPEGLayer.MPEG_LAYER_3 && version != MPEGVersion.MPEG_V_1 ? 576 : 1152;
   }

   /** Tells whether the padding bit is set. */
   public boolean isPaddingPresent()
   {
      return (rawHeader & 0x200) != 0;
   }

   /** Padding bytes in this frame (4 for a padded layer I frame, 1 for other padded frames). */
   public int getPaddingBytes()
   {
      return isPaddingPresent() ? (layer == MPEGLayer.MPEG_LAYER_1 ? 4 : 1) : 0;
   }

   /** Tells whether a CRC follows the header. */
   public boolean isCRCProtected()
   {
      // The protection bit is inverted: 0 means a CRC follows.
      return (rawHeader & 0x10000) == 0;
   }

   /** Tells whether the CRC was checked when the header was read. */
   public boolean isCRCVerified()
   {
      return crcVerified;
   }

   /** False only for a checked CRC that did not match. */
   public boolean isCRCValid()
   {
      // A CRC that was never checked counts as valid.
      return !crcVerified || crcValid;
   }

   /** Tells whether the private bit is set. */
   public boolean isPrivate()
   {
      return (rawHeader & 0x100) != 0;
   }

   /** Tells whether the copyright bit is set. */
   public boolean isCopyrighted()
   {
      return (rawHeader & 0x8) != 0;
   }

   /** Tells whether the original bit is set. */
   public boolean isOriginal()
   {
      return (rawHeader & 0x4) != 0;
   }

   /** Exact duration of this frame in milliseconds. */
   public double getDurationMillis()
   {
      // For example, 1152 samples at 44100 Hz last about 26.12 ms.
      return getSamplesPerFrame() * 1000.0 / sampleRateHz;
   }

   /** Duration of pFrameCount frames like this one in milliseconds. */
   public long calculateDurationMillis(int pFrameCount)
   {
      // The cast to long comes before the multiplications. Otherwise, 2,000,000 frames * 1152 *
      // 1000 would overflow an int.
      return (long)pFrameCount * getSamplesPerFrame() * 1000L / sampleRateHz;
   }

   /** Duration of pAudioByteCount bytes at this frame's bit rate in milliseconds. */
   public long estimateDurationMillis(long pAudioByteCount)
   {
      // kbps equals bits per millisecond. For example, 16000 bytes at 128 kbps gives 1000 ms.
      return pAudioByteCount * 8L / bitRateKbps;
   }

   /**
    * Frames to decode before a seek target: for layer III the bit reservoir (up to 511 bytes, 255 for MPEG 2/2.5)
    * spread over frames of the lowest bit rate at this sample rate, plus one for the overlapping transform; 0 for
    * layers I and II.
    */
   public int getMaximumNecessaryPredecessorFrames()
   {
      if (layer != MPEGLayer.MPEG_LAYER_3)
      {
         return 0;
      }
      final int lReservoir = version == MPEGVersion.MPEG_V_1 ? 511 : 255;
      // Index 1 is the lowest allowed bit rate, because index 0 (free format) is rejected.
      final int lMinBitRate = BIT_RATES[version == MPEGVersion.MPEG_V_1 ? 0 : 1][layer.ordinal()][1];
      final int lMinFrameSize = getSamplesPerFrame() / 8 * 1000 * lMinBitRate / sampleRateHz;
      // The floor of 1 avoids a division by zero.
      final int lDataSize = Math.max(1, lMinFrameSize - 4 - getSideInfoSize());
      // This is a ceiling division plus one. For MPEG 1 stereo at 44100 Hz: 104 - 4 - 32 = 68,
      // (511 + 67) / 68 = 8, so the result is 9.
      return (lReservoir + lDataSize - 1) / lDataSize + 1;
   }

   /** The MP3 sample format of this frame (channels and sample rate). */
   public AudioSampleFormat createAudioSampleFormat()
   {
      final AudioSampleFormatImpl lFormat =
         new AudioSampleFormatImpl(channelMode.getChannelCount(), AudioSampleKind.MP3, sampleRateHz, 0);
      lFormat.setDescription(version + " " + layer);
      return lFormat;
   }

   /** Tells whether pOther has the same version, layer, sample rate and channel count. */
   public boolean isCompatible(MPEGAudioFrameHeader pOther)
   {
      // pOther must have been decoded, because channelMode is dereferenced. Channel modes with
      // equal channel counts match.
      return version == pOther.version && layer == pOther.layer && sampleRateHz == pOther.sampleRateHz
         && channelMode.getChannelCount() == pOther.channelMode.getChannelCount();
   }

   @Override
   public void assign(MPEGAudioFrameHeader pSource)
   {
      valid = pSource.valid;
      offsetInFile = pSource.offsetInFile;
      rawHeader = pSource.rawHeader;
      version = pSource.version;
      layer = pSource.layer;
      channelMode = pSource.channelMode;
      emphasis = pSource.emphasis;
      bitRateKbps = pSource.bitRateKbps;
      sampleRateHz = pSource.sampleRateHz;
      frameSize = pSource.frameSize;
      crcVerified = pSource.crcVerified;
      crcValid = pSource.crcValid;
   }

   @Override
   public MPEGAudioFrameHeader duplicate()
   {
      final MPEGAudioFrameHeader lCopy = new MPEGAudioFrameHeader();
      lCopy.assign(this);
      return lCopy;
   }

   /**
    * Writes the header fields, one a line, indented by pIndent spaces.
    */
   public void dump(PrintWriter pWriter, int pIndent)
   {
      // A negative pIndent makes String.repeat throw IllegalArgumentException.
      final String lIndent = " ".repeat(pIndent);
      pWriter.println(lIndent + "MPEG audio frame header at 0x" + StringTool.toHexString(offsetInFile, 4, false)
         + (valid ? "" : " (invalid)"));
      if (valid)
      {
         pWriter.println(lIndent + "- version:     " + version + " " + layer);
         pWriter.println(lIndent + "- bit rate:    " + bitRateKbps + " kbps");
         pWriter.println(lIndent + "- sample rate: " + sampleRateHz + " Hz");
         pWriter.println(lIndent + "- channels:    " + channelMode);
         pWriter.println(lIndent + "- emphasis:    " + emphasis);
         pWriter.println(lIndent + "- frame size:  " + frameSize + " bytes (padding " + getPaddingBytes() + ")");
         pWriter.println(lIndent + "- samples:     " + getSamplesPerFrame());
         pWriter.println(lIndent + "- CRC:         " + (!isCRCProtected() ? "none"
            : !crcVerified ? "not verified" : crcValid ? "valid" : "invalid"));
         pWriter.println(lIndent + "- flags:       " + (isPrivate() ? "private " : "")
            + (isCopyrighted() ? "copyright " : "") + (isOriginal() ? "original" : "copy"));
      }
      pWriter.flush();
   }

   @Override
   public boolean equals(Object pObject)
   {
      if (pObject == this)
      {
         return true;
      }
      if (!(pObject instanceof MPEGAudioFrameHeader))
      {
         return false;
      }
      final MPEGAudioFrameHeader lOther = (MPEGAudioFrameHeader)pObject;
      // The derived fields follow from rawHeader, so they are not compared.
      return valid == lOther.valid && offsetInFile == lOther.offsetInFile && rawHeader == lOther.rawHeader
         && crcVerified == lOther.crcVerified && crcValid == lOther.crcValid;
   }

   @Override
   public int hashCode()
   {
      // hashCode uses only fields that equals compares.
      return HashTool.combine(HashTool.compute(offsetInFile), rawHeader);
   }

   @Override
   public String toString()
   {
      if (!valid)
      {
         return "invalid MPEG audio frame header";
      }
      return version + " " + layer + ", " + bitRateKbps + " kbps, " + sampleRateHz + " Hz, " + channelMode + ", "
         + frameSize + " bytes at 0x" + StringTool.toHexString(offsetInFile, 4, false);
   }
}
