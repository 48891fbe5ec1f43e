/*
 * Decodes MP3 audio frame by frame with JLayer and tracks how far the current frame's samples have
 * been handed out, for the sample decoders that read and update its public fields directly. The
 * constructor fixes the totals and the gap and skip counts from the metadata. seekToSample opens a
 * new bitstream at a frame before the target and decodes forward to it. After that, callers
 * alternate setRequestedSamples, decodeFrame, skipLeadingSamples and consumeSamples. outputBuffer
 * must be assigned before the first seek, and currentSample counts per-channel samples while the
 * frame offsets count interleaved values.
 */
package net.brirodor.sound.mp3.decoder;

import java.io.FilterInputStream;
import java.io.IOException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;

import net.brirodor.sound.AudioPointer;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.data.DataAccess;
import net.brirodor.sound.data.DataAccessInputStream;
import net.brirodor.sound.mp3.LameTag;
import net.brirodor.sound.mp3.MP3AudioBlock;
import net.brirodor.sound.mp3.MP3MetaData;
import net.brirodor.sound.mp3.MPEGAudioFrameHeader;
import net.brirodor.sound.mp3.MPEGAudioFrameStatistics;
import net.brirodor.sound.mp3.MPEGVBRInfo;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Frame-wise MP3 decoding state shared by the sample decoders.
 */
final
class MP3StreamDecoder
{
    public
    MP3StreamDecoder(DataAccess pDataAccess,
                     MP3MetaData mMP3MetaData)
    {
        this.dataAccess = ArgumentTool.nonNullArgument(pDataAccess, "pDataAccess");
        this.metaData   = ArgumentTool.nonNullArgument(mMP3MetaData, "pMP3Info");
        this.audioBlock = this.metaData.getAudioData();

        MPEGAudioFrameHeader lHeader = this.audioBlock.getHeader();

        this.format = lHeader.createAudioSampleFormat();

        // Only well-defined MP3 formats are accepted; anything else fails at construction.
        if (!this.format.isWellDefinedMP3())
        {
            throw new IllegalArgumentException("MP3 audio data is not in a well defined MP3 format");
        }

        this.samplesPerFrame = lHeader.getSamplesPerFrame();
        this.channelCount    = this.format.getChannelCount();
        this.frameStats      = mMP3MetaData.getAudioFrameStats();
        // The frame count comes from the frame statistics when present, otherwise from the VBR
        // info, whose byte count is only compared with the real size and triggers a warning on
        // mismatch.
        if (this.frameStats != null)
        {
            if (!this.frameStats.isConsistent())
            {
                throw new IllegalArgumentException("MP3 audio data is not consistent");
            }

            // The cast to int below needs the count to fit, since all sample bookkeeping here uses
            // int.
            if (this.frameStats.getFrameCount() > Integer.MAX_VALUE)
            {
                throw new IllegalArgumentException("MP3 audio data contains too many frames: " + this.frameStats.getFrameCount());
            }
            this.totalFrames = (int) this.frameStats.getFrameCount();
        }
        else
        {
            MPEGVBRInfo lVBRInfo = this.audioBlock.getVBRInfo();
            if (lVBRInfo == null)
            {
                throw new IllegalArgumentException("MP3 meta data has not stats and no VBR info");
            }

            if (lVBRInfo.getApparentAudioByteCount() != this.metaData.getAudioDataSize())
            {
                LOG.warn("MP3 VBR info seems inaccurate: VBR reports " + lVBRInfo.getApparentAudioByteCount() + " bytes of audio data while there actually are " + this.metaData.getAudioDataSize() + " bytes available");
            }

            this.totalFrames = lVBRInfo.getApparentFrameCount();
        }

        // Without a seek table seeking still works but is slow: it decodes from the start of the
        // audio data.
        if (this.frameStats == null || !this.frameStats.hasSampleSeekTable())
        {
            LOG.warn("MP3 audio data contains no sample seek table: seeking will be slow");
        }

        int lSkipSamples = BASIC_GAP_SAMPLES;

        LameTag lLameTag = this.audioBlock.getLameTag();

        // With a LAME tag the pre-gap is the tag's start skip plus one frame, and skipSamples adds
        // BASIC_GAP_SAMPLES; e.g. a start skip of 576 with 1152 samples per frame gives a pre-gap
        // of 1728 and a skip of 2257. Without a tag nothing is skipped or trimmed.
        if (lLameTag != null)
        {
            this.preGapSamples  = lLameTag.getSkipSamplesAtStart() + this.samplesPerFrame;
            this.postGapSamples = lLameTag.getSkipSamplesAtEnd();
            this.skipSamples    = this.preGapSamples + lSkipSamples;
        }
        else
        {
            this.preGapSamples  = 0;
            this.postGapSamples = 0;
            this.skipSamples    = 0;
        }

        this.totalSamples = this.totalFrames * this.samplesPerFrame;
        // Trims both gaps from the total and floors the result at zero; e.g. 100 frames of 1152
        // give 115200, and minus 1728 and an end skip of 1000 this leaves 112472.
        this.validSamples = Math.max(0, this.totalSamples - this.preGapSamples - this.postGapSamples);

        // -1 never equals a clamped target, so the first seek always opens the bitstream.
        this.currentSample = -1;

        if (LOG.isInfoEnabled())
        {
            LOG.info("created MP3 decoder for " + this.format);
            LOG.info("- total frames:     " + this.totalFrames);
            LOG.info("- total samples:    " + this.totalSamples);
            LOG.info("- valid samples:    " + this.validSamples);
            LOG.info("- pre gap samples:  " + this.preGapSamples);
            LOG.info("- post gap samples: " + this.postGapSamples);
            LOG.info("- skip samples:     " + this.skipSamples);
        }
    }


    /**
     * Seeks to the frame with the preceeding key frame and reads the frames in between to the final position.
     *
     * @param  pSampleIndex     the zero-based index of a sample
     *
     * @throws IOException      if a stream error occurs
     */
    public final
    void seekToSample(int pSampleIndex) throws IOException
    {
        // Indexes past the end are clamped to the last sample, and a seek to the current position
        // does nothing.
        int lSampleIndex = Math.min(pSampleIndex, this.totalSamples - 1);

        if (this.currentSample != lSampleIndex)
        {
            int lMaximumNecessaryPredecessorFrames = this.audioBlock.getHeader().getMaximumNecessaryPredecessorFrames();
            // Backs up by the number of frames the header says a frame may depend on, so decoding
            // reaches the target with that history; e.g. target 10000, 1152 per frame and one
            // predecessor give 8848, floored at 0.
            int lKeyFrameSampleOffset              = lSampleIndex - this.samplesPerFrame * lMaximumNecessaryPredecessorFrames;
            lKeyFrameSampleOffset              = Math.max(0, lKeyFrameSampleOffset);
            // Without frame statistics decoding restarts at the audio start, sample 0.
            AudioPointer lKeyFramePointer     = this.frameStats != null ? this.frameStats.getClosestFrameStartBeforeSample(lKeyFrameSampleOffset)
                                                                        : new AudioPointer(this.audioBlock.getRange().getStartOffset(), 0);
            this.currentSample          = (int) lKeyFramePointer.getSample();
            this.frameSampleCount       = 0;
            this.frameReadOffset        = 0;
            this.frameChannelSamples    = 0;
            this.pendingChannelSamples = 0;

            this.endOfStream = false;

            this.dataAccess.seek(lKeyFramePointer.getOffset());
            // A new bitstream and decoder after each seek drop state tied to the old position. The
            // bitstream ends with the audio data, as JLayer drops a last frame that a tag follows.
            final long lAudioEnd = this.audioBlock.getRange().getEndOffset();
            // The wrapped stream reports end of data once the read position reaches the audio end
            // offset, and bulk reads are shortened so they never cross it.
            this.bitstream = new Bitstream(new FilterInputStream(new DataAccessInputStream(this.dataAccess))
            {
                public int read() throws IOException
                {
                    return dataAccess.getCurPos() < lAudioEnd ? super.read() : -1;
                }

                public int read(byte[] pBytes, int pOffset, int pLength) throws IOException
                {
                    long lLeft = lAudioEnd - dataAccess.getCurPos();
                    return lLeft > 0 ? super.read(pBytes, pOffset, (int) Math.min(pLength, lLeft)) : -1;
                }
            });
            this.decoder   = new Decoder();
            this.decoder.setOutputBuffer(this.outputBuffer);

            // Frames wholly before the target are passed over. The frame holding the target stays
            // loaded, with only the part from the target onward pending; e.g. a frame at 9216 of
            // 1152 samples and target 10000 leave 368 pending, read offset 736 in stereo.
            while (this.currentSample < lSampleIndex)
            {
                // When the stream has ended, the counters are cleared and the position is set to
                // the target, so the seek finishes with nothing pending.
                if (this.endOfStream)
                {
                    LOG.warn("reached end of stream while seeking");
                    this.frameSampleCount       = 0;
                    this.frameChannelSamples    = 0;
                    this.pendingChannelSamples = 0;
                    this.frameReadOffset        = 0;
                    this.currentSample          = lSampleIndex;
                    return;
                }

                this.decodeFrame();

                int lNextSample = this.currentSample + this.frameChannelSamples;

                if (lNextSample < lSampleIndex)
                {
                    this.currentSample = lNextSample;
                    continue;
                }

                this.pendingChannelSamples = lNextSample - lSampleIndex;
                this.frameReadOffset        = this.pendingChannelSamples * this.channelCount;
                this.currentSample          = lSampleIndex;
            }
        }
    }


    /**
     * Decodes the next frame into the output buffer; missing or empty frames past the
     * skipped samples are replaced by silence.
     */
    public final
    void decodeFrame()
    {
        try
        {
            // Write positions restart at the channel slots before each frame, so the new frame
            // overwrites the previous one.
            this.outputBuffer.clear_buffer();

            Header lFrameHeader = this.bitstream.readFrame();
            if (lFrameHeader != null)
            {
                try
                {
                    this.decoder.decodeFrame(lFrameHeader, this.bitstream);
                    // Channel 0's write position equals the number of interleaved values the
                    // decoder wrote.
                    this.frameSampleCount    = this.outputBuffer.getWritePosition();
                    this.frameChannelSamples = this.frameSampleCount / this.channelCount;

                    // An empty frame past the skip range becomes a full silent frame; inside the
                    // skip range it yields no samples.
                    if (this.frameChannelSamples == 0)
                    {
                        if (this.currentSample > this.skipSamples)
                        {
                            this.emitSilentFrame();
                        }
                        else
                        {
                            LOG.warn("found empty frame at sample " + this.currentSample);
                        }
                    }
                }
                finally
                {
                    // Runs even when decoding throws, so the bitstream always moves past this
                    // frame.
                    this.bitstream.closeFrame();
                }
            }
            else
            {
                // With no further frame a silent frame is emitted; hasRemainingSamples ends the
                // caller's loop once currentSample reaches totalSamples.
                LOG.warn("no more frames found at sample " + (this.currentSample - this.skipSamples)
                         + " of " + this.validSamples + " (skipped " + this.skipSamples + " of " + this.totalSamples + ")");
                this.emitSilentFrame();
            }
        }
        catch (JavaLayerException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.error("MP3 decoding error: " + e, e);
            }
            else
            {
                LOG.error("MP3 decoding error: " + e);
            }
            // A failed frame is replaced by silence; decoding goes on with the next frame.
            this.emitSilentFrame();
        }
        catch (RuntimeException e)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.error("unknown decoding error: " + e, e);
            }
            else
            {
                LOG.error("unknown decoding error: " + e);
            }
            // Other runtime errors leave the frame empty: nothing is delivered from it, and the
            // caller's loop goes on to the next frame.
            this.frameSampleCount    = 0;
            this.frameChannelSamples = 0;
        }

        // A fresh frame is wholly unread, so the read offset is its full interleaved count and all
        // of its channel samples are pending.
        this.frameReadOffset       = this.frameSampleCount;
        this.pendingChannelSamples = this.frameChannelSamples;
    }

    private
    void emitSilentFrame()
    {
        // A silent frame has the full frame length, so positions advance through it as through
        // real audio.
        this.frameSampleCount    = this.samplesPerFrame * this.channelCount;
        this.frameChannelSamples = this.samplesPerFrame;
        this.outputBuffer.resetSamples();
    }


    /**
     * Initializes the decoder to start returning samples.
     *
     * @param pSamplesRequested the number of samples that should be provided
     *                          by the decoder
     */
    public
    void setRequestedSamples(int pSamplesRequested)
    {
        // The count is in array slots, i.e. interleaved values, and outputPosition is the next
        // slot to fill in the caller's array.
        this.requestedSampleCount = pSamplesRequested;
        this.outputPosition        = 0;
    }

    /**
     * Determines whether the decoder can deliver more samples.
     *
     * @return  <code>true</code> if the decoder can deliver more samples,
     *          <code>false</code> if the requested number of samples has been
     *          delivered
     */
    public final
    boolean hasRemainingSamples()
    {
        // Stops when the caller's array is full, when the position reaches totalSamples, or when
        // end of stream is flagged.
        return this.outputPosition < this.requestedSampleCount && this.currentSample < this.totalSamples && !this.endOfStream;
    }

    /**
     * Drops pending samples of the current frame that lie before the skip position.
     */
    public final
    void skipLeadingSamples()
    {
        // Drops pending samples while currentSample is below skipSamples; e.g. skip 2257, current
        // 1152 and 1152 pending drop 1105, leave 47, move current to 2257 and cut the read offset
        // by 2210 in stereo.
        int lSkipCount = this.skipSamples - this.currentSample;
        if (lSkipCount > 0)
        {
            // Drops the whole pending part when it lies within the skip range; otherwise drops
            // the skip count.
            int lSkippableChannelSamples = lSkipCount >= this.pendingChannelSamples
                                               ? this.pendingChannelSamples
                                               : lSkipCount;
            int lSkippableSamples        = lSkippableChannelSamples * this.channelCount;
            this.frameReadOffset        -= lSkippableSamples;
            this.pendingChannelSamples -= lSkippableChannelSamples;
            this.currentSample          += lSkippableChannelSamples;
        }
    }

    /**
     * Marks the given number of interleaved samples as consumed.
     *
     * @return  the number of sample frames consumed
     */
    public final
    int consumeSamples(int pConsumedSamples)
    {
        // Divides by the channel count to turn interleaved values into per-channel samples; e.g.
        // 736 in stereo gives 368.
        int lConsumedChannelSamples = pConsumedSamples / this.channelCount;
        this.frameReadOffset       -= pConsumedSamples;
        this.pendingChannelSamples -= lConsumedChannelSamples;
        this.currentSample         += lConsumedChannelSamples;

        return lConsumedChannelSamples;
    }


    public final DataAccess dataAccess;
    public final MP3MetaData metaData;
    public final MP3AudioBlock audioBlock;
    public final MPEGAudioFrameStatistics frameStats;
    public final AudioSampleFormat format;
    public final int   samplesPerFrame;
    public final int   channelCount;
    public final int   totalFrames;
    public final int   preGapSamples;
    public final int   postGapSamples;
    public final int   skipSamples;
    public final int   totalSamples;
    public final int   validSamples;

    /**
     * State of the loaded frame and the read cursor, read and changed directly by the sample
     * decoders.
     */
    public SampleBuffer outputBuffer;
    public Decoder      decoder;
    public Bitstream    bitstream;
    public boolean      endOfStream;
    public int   currentSample;
    public int   frameSampleCount;
    public int   frameReadOffset;
    public int   frameChannelSamples;
    public int   pendingChannelSamples;
    public int   requestedSampleCount;
    public int   outputPosition;

    private static final Logger       LOG                    = Logger.getLogger(MP3StreamDecoder.class);

    private static final int          BASIC_GAP_SAMPLES = 529;
    private static final boolean      DEBUG = false;
}
