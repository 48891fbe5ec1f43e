package net.brirodor.sound.gui;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import net.brirodor.sound.AudioSampleData;
import net.brirodor.sound.AudioSampleDataFloat32;
import net.brirodor.sound.AudioSampleFormat;
import net.brirodor.sound.AudioSampleProvider;
import net.brirodor.sound.AudioSampleRange;
import net.brirodor.sound.AudioSampleType;
import net.brirodor.sound.ValueSequenceFloat32;
import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Logger;

/**
 * Manages the range of samples for a particular track.
 *
 */
public final class AudioSampleDisplayRange {
	public static final int MINIMUM_BLOCK_COUNT = 2;
	public static final int DEFAULT_BLOCK_COUNT = 3;
	public static final int MAXIMUM_BLOCK_COUNT = 100;

	private static final Logger log = Logger.getLogger(AudioSampleDisplayRange.class);
	private static final boolean debugEnabled = false;


	private final AudioSampleDisplaySetup setup;
	private final int blockCount;
	private final ArrayList<AudioSampleDisplayBlock> blocks;


	private AudioSampleProvider audioProvider;

	private int samplesPerFrame;

	/** selected range of samples (if any) */
	private AudioSampleRange selection;

	/** display width in pixels. */
	private int displayWidthPixels;

	/** total sample count. */
	private int totalSampleCount;

	/** sample count per block.*/
	private int samplesPerBlock;

	/** channel count. */
	private int channelCount;

	/** display cache image. */
	private BufferedImage cacheImage;

	/** start sample (absolute sample index) of the display cache. */
	private int cachedStartSample;
	private int cachedSampleGapPixelDist;


	/**
	 * Creates a new AudioSampleDisplayRange instance.
	 * @param pSetup
	 */
	public AudioSampleDisplayRange(final AudioSampleDisplaySetup pSetup) {
		this(pSetup, DEFAULT_BLOCK_COUNT);
	}

	/**
	 * Creates a new AudioSampleDisplayRange instance.
	 * @param pSetup
	 * @param pnBlockCount
	 */
	public AudioSampleDisplayRange(final AudioSampleDisplaySetup pSetup, final int pnBlockCount) {

		this.setup = ArgumentTool.nonNullArgument(pSetup, "pSetup");

		this.blockCount = ArgumentTool.valueInRange(pnBlockCount, MINIMUM_BLOCK_COUNT,
			MAXIMUM_BLOCK_COUNT, "pnBlockCount");


		this.blocks = new ArrayList<AudioSampleDisplayBlock>(this.blockCount);

		if (log.isInfoEnabled()) {
			log.info("created instance with at most " + this.blockCount + " blocks");
		}
	}



	/**
	 * Returns the audio provider.
	 */
	public final AudioSampleProvider getAudioProvider() {
		return this.audioProvider;
	}

	/**
	 * Sets the audio provider.
	 */
	public final void setAudioProvider(final AudioSampleProvider pAudioProvider) {

		if (pAudioProvider != this.audioProvider) {

			this.audioProvider = pAudioProvider;

			// Cached blocks hold the old provider's samples, so they are all dropped.
			this.blocks.clear();
			this.cachedStartSample = -1;

			this.totalSampleCount = 0;
			this.channelCount = 0;

			if (this.audioProvider != null) {

				// Only providers that decode to FLOAT_32 are used; otherwise the sample and
				// channel counts stay 0 and canRender returns false.
				if (this.audioProvider.getTargetFormat() == AudioSampleType. FLOAT_32) {

					this.totalSampleCount = this.audioProvider.getTotalSampleCount();


					final AudioSampleFormat sourceFormat = this.audioProvider.getSourceFormat();
					if (sourceFormat != null  &&  sourceFormat.isWellDefined()) {
						this.channelCount = sourceFormat.getChannelCount();
						if (log.isInfoEnabled()) {
							log.info("got audio provider with " + this.totalSampleCount
								+ " samples in " + this.channelCount + " channel(s)");
							if (log.isDebugEnabled()) {
								log.debug("=> format: " + sourceFormat);
							}
						}
					}
					else {
						log.debug("audio format is null or not well defined");
					}
				}
				else {
					log.debug("audio provider doesn't support decoding to FLOAT_32");
				}
			}
			else {
				log.debug("audio provider is null");
			}
		}
	}

	/**
	 * Returns the number of samples per frame.
	 */
	public final int getSamplesPerFrame() {
		return samplesPerFrame;
	}

	/**
	 * Sets the number of samples per frame.
	 */
	public final void setSamplesPerFrame(int pnValue) {
		this.samplesPerFrame = pnValue;
	}

	/**
	 * Returns the currently selected range of samples (if any).
	 */
	public final AudioSampleRange getSelection() {
		return this.selection;
	}

	/**
	 * Sets the currently selected range of samples (if any).
	 */
	public final void setSelection(final AudioSampleRange pSelection) {
		this.selection = pSelection;

		// Setting -1 forces the next cached render to repaint, so the new selection shows up.
		this.cachedStartSample = -1;
	}

	/**
	 * Invalidates the display cache after the display setup has changed.
	 */
	public final void notifySetupChanged() {
		// Both fields are reset so that neither the start sample nor the gap can match on the next
		// render, forcing a repaint of the cache image.
		this.cachedStartSample = -1;
		this.cachedSampleGapPixelDist = -1;
	}

	/**
	 * Returns the total sample count.
	 */
	public final int getTotalSampleCount() {
		return this.totalSampleCount;
	}





	/**
	 * Indicates whether all state variables have been properly initialized.
	 */
	public final boolean canRender() {
		return (this.channelCount > 0  &&  this.totalSampleCount > 0);
	}

	/**
	 * The specified rectangle defines the drawing area for one audio track
	 * (see rectangle description in paintSamples).
	 *
	 * @param pGraphics
	 * @param pDisplayRectangle The rectangle to render the track in. The x position
	 * and y position in this rectangle define the global x position
	 * and y position to use for rendering operations.
	 * @param pnStartSample The (absolute) index of the first sample to paint.
	 *
	 */
	public final void render(final Graphics pGraphics, final Rectangle pDisplayRectangle, final int pnStartSample) {

		// calculate number of samples to display and setup internal block size accordingly
		calculateAndSetupVisibleSamples(pDisplayRectangle.width);

		// locate corresponding block, inserting and decoding a new one if necessary
		final int nBlockIdx = locateBlock(pnStartSample);
		// A negative index means the block size is not set up, the start sample is past the track
		// end, or there are no channels.
		if (nBlockIdx < 0) {
			log.info("nothing to display");
			return;
		}

		// determine whether to use display cache image depending on visible sample count
		int nVisibleSamples = this.channelCount * this.samplesPerBlock;
		// Above 500 values (channels times samples per block) painting goes through the cache
		// image; smaller counts are painted directly each time, since repainting is cheap and
		// needs no image allocation.
		final boolean bUseCacheImage = (nVisibleSamples > 500);

		long nMillis = System.currentTimeMillis();

		// render to image and display the image
		if (bUseCacheImage) {
			// Twice the display width, because a block is sized to one screen width and painting
			// continues into the following block, which locateBlock keeps loaded.
			final int nImageWidth = this.displayWidthPixels * 2;
			final int nImageHeight = pDisplayRectangle.height;

			// Only a height change forces a new image here; a width change already nulls the image
			// in calculateAndSetupVisibleSamples.
			if (this.cacheImage == null
					|| this.cacheImage.getHeight() != nImageHeight) {
				if (log.isInfoEnabled()) {
					log.info("allocating display cache image with size " + nImageWidth + "x" + nImageHeight);
				}

				this.cacheImage = new BufferedImage(nImageWidth, nImageHeight, BufferedImage.TYPE_INT_RGB);
				this.cachedStartSample = -1;
			}

			final int nSampleGapPixelDist = this.setup.getSampleGapPixelDist();
			// A changed gap changes the pixel layout of every sample, so the cached picture no
			// longer matches even for the same start sample.
			if (this.cachedSampleGapPixelDist != nSampleGapPixelDist) {
				this.cachedStartSample = -1;
			}

			// if cached image does not contain the (start of) the requested section...
			final int nBlockStartSample = this.blocks.get(nBlockIdx).getStartSample();
			if (this.cachedStartSample != nBlockStartSample) {
				final Graphics2D graphics = cacheImage.createGraphics();
				final Rectangle rect = new Rectangle(0, 0, nImageWidth, nImageHeight);

				log.info("rendering display cache image");

				this.paintSamples(graphics, rect, nBlockStartSample, nBlockIdx);

				this.cachedStartSample = nBlockStartSample;
				this.cachedSampleGapPixelDist = nSampleGapPixelDist;
			}


			// The cache image holds two display widths of samples starting at the block start, so
			// shifting it left by the start sample's pixel offset scrolls within the block without
			// repainting; a repaint happens only when the block start, image height or sample gap
			// changes.
			final int nImagePosX = getPixelOffsetForSample(pnStartSample - nBlockStartSample);

			if (log.isInfoEnabled()) {
				log.info("displaying display cache image with offset " + nImagePosX);
			}

			pGraphics.drawImage(
				this.cacheImage, pDisplayRectangle.x - nImagePosX, pDisplayRectangle.y, null);
		}

		// render directly
		else {
			this.paintSamples(pGraphics, pDisplayRectangle, pnStartSample, nBlockIdx);
		}

		if (log.isInfoEnabled()) {
			nMillis = System.currentTimeMillis() - nMillis;
			log.info("render time: " + nMillis + " ms, " + (bUseCacheImage ? "image" : "direct")
				+ ", visible samples: " + nVisibleSamples);
		}
	}

	/**
	 * Renders samples for one track.
	 * The rectangle may not include the parts on the left and on the right of the
	 * track (i. e. it may have the drawing area's width and x position).
	 * Top and bottom of the rectangle must correspond to top and bottom of track.
	 * This method comprises the drawing of grid lines and painting of the background.
	 *
	 *
	 */
	private void paintSamples(final Graphics pGraphics,
			final Rectangle pTrackRectangle, final int pnStartSample, final int pnBlockIdx) {
		final int nRegionWidth = pTrackRectangle.width;
		final int nRegionHeight = pTrackRectangle.height;

		final int nRegionX = pTrackRectangle.x;
		final int nRegionY = pTrackRectangle.y;

		final int nRegionEndX = (nRegionX + nRegionWidth - 1);

		//////////------------
		final int nChannelCount = this.channelCount;
		final int nChannelGapPixWidth = this.setup.getChannelGapPixelWidth();

		//////////------------
		// get active (= all channels - channel gaps) height
		final int nActiveHeight = nRegionHeight - (nChannelCount - 1) * nChannelGapPixWidth;

		// get height per channel
		final int nChannelHeight = nActiveHeight / nChannelCount;

		// get zero position (= vertical center line) for each channel
		final int nChannelY0 = nChannelHeight / 2;

		// get underlying height for all channels, incl. gaps
		final int nTotalChannelHeight = nChannelHeight + nChannelGapPixWidth;

		//////////------------
		final int[] anChannelYOffsets = new int[nChannelCount];


		//////////------------
		// clear entire display range
		pGraphics.setColor(this.setup.getBackgroundColor());
		pGraphics.fillRect(nRegionX, nRegionY, nRegionWidth, nRegionHeight);

		final int nTrackEndX = nRegionEndX;

		//////////------------
		int nSelStartX = -1;
		int nSelWidth = -1;
		boolean bPaintSelection = false;

		if (this.selection != null) {
			final int nSelEndSample = this.selection.getEnd();
			final int nSelStartSample = this.selection.getStart();
			final int nSelSampleCount = nSelEndSample - nSelStartSample;

			if (nSelSampleCount > 0) {
				final int nTrackEndSample = pnStartSample + getPixelOffsetForSample(nRegionWidth);

				nSelStartX = nRegionX + getPixelOffsetForSample(nSelStartSample - pnStartSample);
				nSelWidth = getPixelOffsetForSample(nSelSampleCount);
				// The selection is painted only if it overlaps the horizontal range of the track
				// at least partly.
				bPaintSelection = !(nSelStartX > nTrackEndX || nSelStartX + nSelWidth < nRegionX);
			}
		}

		// paint grid
		pGraphics.setColor(this.setup.getGridColor());

		//////////------------
		// paint grid for each channel
		int nChannelStartY;
		for (int nChannelIdx = 0; nChannelIdx < nChannelCount; ++nChannelIdx) {
			// GRID: get(and remember) vertical start position and center position for channel
			nChannelStartY = nRegionY + nChannelIdx * nTotalChannelHeight;
			final int nChannelCenterY = nChannelStartY + nChannelY0;
			anChannelYOffsets[nChannelIdx] = nChannelCenterY;
			final int nChannelEndY = nChannelStartY + nChannelHeight;

			// SELECTION: fill the selection area between the channel's top and bottom lines
			if (bPaintSelection) {
				pGraphics.setColor(this.setup.getSelectionColor());
				pGraphics.fillRect(nSelStartX, nChannelStartY + 1, nSelWidth,
					nChannelHeight - 1);

				pGraphics.setColor(this.setup.getGridColor());
			}

			//////////------------
			// GRID: paint channel top, center, and bottom lines
			pGraphics.drawLine(nRegionX, nChannelStartY, nTrackEndX, nChannelStartY);
			pGraphics.drawLine(nRegionX, nChannelCenterY, nTrackEndX, nChannelCenterY);
			pGraphics.drawLine(nRegionX, nChannelEndY, nTrackEndX, nChannelEndY);
		}


		//////////------------
		// declare/init some variables...
		float fYSpread = nChannelHeight / 2.0f;
		int pixX = nRegionX;
		int pixY = 0;

		pGraphics.setColor(this.setup.getForegroundColor());

		final int nSampleGapPixelDist = setup.getSampleGapPixelDist();
		final int nSamplePixSize = this.setup.getSamplePixelSize();

		//// negative VALUE -> sample interval (draw every nth sample)
		final int nSampleInterval = 1 - nSampleGapPixelDist;

		final boolean bDispVertBars = setup.isDisplayVerticalBars();
		final boolean bDispLines = setup.isDisplayConnectingLines();
		final boolean bDispOrthogCross = setup.isDisplayOrthoCross();
		final boolean bDispDiagCross = setup.isDisplayDiagonalCross();

		// A single point is drawn only when no other mark would appear; crosses count only when
		// their pixel size is positive.
		final boolean bDispPoint = !bDispVertBars
			&& !bDispLines
			&& !(nSamplePixSize > 0 && (bDispOrthogCross || bDispDiagCross));

		//// display frame boundaries between frames?
		final boolean bDisplayFrames = this.setup.isDisplayFrameBoundaries()
			&& this.samplesPerFrame > 0;

		Point[] lastChannelPoints = null;
		if (bDispLines) {
			lastChannelPoints = new Point[nChannelCount];
		}

		if (log.isInfoEnabled())
			log.info("displaying samples beginning with sample " + pnStartSample + " in block " + pnBlockIdx);


		//////////------------
		final int nBlockCount = this.blocks.size();
		int nSampleCount = 0;

		final int nLastSampleIdx = this.totalSampleCount - 1;

		boolean bEnd = false;

		int nSampleIdx = pnStartSample;

		long nMillis = System.currentTimeMillis();

		for (int nBlockIdx = pnBlockIdx; nBlockIdx < nBlockCount; ++nBlockIdx) {
			final AudioSampleDisplayBlock displayBlock = this.blocks.get(nBlockIdx);

			final AudioSampleDataFloat32 sampleBlock = displayBlock.getSamples();
			final ValueSequenceFloat32 valueSequence = displayBlock.getSampleSequence();

			final int nValidSampleCount = sampleBlock.getValidSampleCount();

			int nSampleOffset = 0;

			// this block is the first one - skip to the buffer index that
			// corresponds to the current start sample
			if (nBlockIdx == pnBlockIdx) {
				// Only the first block starts partway through; later blocks are painted from their
				// first sample.
				nSampleOffset = pnStartSample - displayBlock.getStartSample();
			}

			// skip nChannelCount * nSampleOffset single sample values
			valueSequence.rewindTo(nSampleOffset * nChannelCount);

			for (int nBlockSampleIdx = nSampleOffset; nBlockSampleIdx < nValidSampleCount;
					++nBlockSampleIdx) {

				// display frame boundary if necessary
				if (bDisplayFrames && (nSampleIdx % this.samplesPerFrame == 0)) {
					pGraphics.setColor(this.setup.getGridColor());
					pGraphics.drawLine(pixX, nRegionY,
						pixX, nRegionY + pTrackRectangle.height);

					pGraphics.setColor(this.setup.getForegroundColor());
				}

				//////////////---------------
				for (int nChannelIdx = 0; nChannelIdx < nChannelCount;
						++nChannelIdx) {

					// Sample values are scaled by half the channel height, so a value of 1.0
					// reaches the channel's top edge and -1.0 its bottom edge.
					final float fSampleValue = valueSequence.getNextValue() * fYSpread;

					// Screen y grows downward, so positive sample values are subtracted from the
					// channel's center line.
					pixY = anChannelYOffsets[nChannelIdx] - (int)(fSampleValue);


					// no other display mode selected: draw a single point
					if (bDispPoint) {
						pGraphics.drawLine(pixX, pixY, pixX, pixY);
					}
					else {
						//// VERTICAL BAR
						// if set then draw vertical bar
						if (bDispVertBars) {
							pGraphics.drawLine(pixX, anChannelYOffsets[nChannelIdx], pixX, pixY);
						}


						//// ORTHOGONAL CROSS
						if (bDispOrthogCross) {
							pGraphics.drawLine(pixX - nSamplePixSize, pixY, pixX + nSamplePixSize, pixY);
							pGraphics.drawLine(pixX, pixY - nSamplePixSize, pixX, pixY + nSamplePixSize);
						}

						//// DIAGONAL CROSS
						if (bDispDiagCross) {
							final int pixX1 = pixX - nSamplePixSize;
							final int pixX2 = pixX + nSamplePixSize;
							final int pixY1 = pixY - nSamplePixSize;
							final int pixY2 = pixY + nSamplePixSize;
							pGraphics.drawLine(pixX1, pixY1, pixX2, pixY2);
							pGraphics.drawLine(pixX1, pixY2, pixX2, pixY1);
						}


						//// connect curve points with a line
						if (bDispLines) {
							final Point lastPoint = lastChannelPoints[nChannelIdx];

							//// draw after first point is already there

							if (lastPoint == null) {
								lastChannelPoints[nChannelIdx] = new Point(pixX, pixY);
							}
							else {
								pGraphics.drawLine(lastPoint.x, lastPoint.y, pixX, pixY);
								lastPoint.x = pixX;
								lastPoint.y = pixY;
							}
						}
					}
				}


				nSampleCount++;

				// Painting stops once the point just drawn lies past the right edge or the track's
				// last sample is reached, and the outer block loop is left too.
				if (pixX > nRegionEndX || nSampleIdx == nLastSampleIdx) {
					bEnd = true;
					break;
				}

				// next global index
				nSampleIdx++;

				// next pixel
				if (nSampleGapPixelDist == 0)
					pixX++;
				else if (nSampleGapPixelDist < 0) {
					// The interval test uses the block-relative index; block starts are multiples
					// of the block size, which itself is a multiple of the interval when the gap
					// is negative, so stepping stays in phase across blocks.
					if (nBlockSampleIdx % nSampleInterval == 0)
						pixX++;
				}
				else
					pixX += nSampleGapPixelDist + 1;
			}

			if (bEnd)
				break;
		}


		if (log.isInfoEnabled()) {
            nMillis = System.currentTimeMillis() - nMillis;

			if (log.isDebugEnabled())
				log.debug("=> displayed " + nSampleCount + " samples from " + (nBlockCount - pnBlockIdx) + " block(s) [end]");
			log.info("paint time: " + nMillis + " ms, last displayed sample: " + (nSampleIdx - 1));
		}
	}




	/**
	 * Returns the number of samples (minimum for this AudioSampleDisplayRange)
	 * required to fill the specified pixel distance.
	 *
	 * A negative sample gap (samples are condensed) multiplies the pixel
	 * distance by (1 - gap); a positive sample gap (pixels are condensed)
	 * divides the pixel distance by (gap + 1).
	 */
	public final int getSampleCountForPixelDist(final int pnPixelDist) {
		// Integer division for positive gaps rounds down, e.g. 10 px with gap 2 gives 3 samples.
		final int nSampleGapPixelDist = this.setup.getSampleGapPixelDist();

		int nSampleCount;

		if (nSampleGapPixelDist == 0)
			nSampleCount = pnPixelDist;
		else if (nSampleGapPixelDist < 0)
			nSampleCount = pnPixelDist * (1 - nSampleGapPixelDist);
		else
			nSampleCount = pnPixelDist / (nSampleGapPixelDist + 1);

		return nSampleCount;
	}

	/**
	 * Returns the number of pixels (minimum for this AudioSampleDisplayRange)
	 * required to represent the specified number of samples.
	 */
	public final int getPixelOffsetForSample(final int pnSampleCount) {
		// This is the inverse of getSampleCountForPixelDist for whole steps, e.g. 7 samples with
		// gap -2 give 7/3 = 2 px, and with gap 2 give 7+14 = 21 px.
		final int nSampleGapPixelDist = this.setup.getSampleGapPixelDist();

		int nPixelOffset;

		if (nSampleGapPixelDist == 0)
			nPixelOffset = pnSampleCount;
		else if (nSampleGapPixelDist < 0)
			nPixelOffset = pnSampleCount / (1 - nSampleGapPixelDist);
		else
			nPixelOffset = pnSampleCount + pnSampleCount * nSampleGapPixelDist;

		return nPixelOffset;
	}




	/**
	 * Calculates and setups the number of samples to display and returns
	 * this calculated sample count.
	 * The renderer uses this parameter to determine the block size to load
	 * from the decoder.
	 *
	 * @param pnDisplayWidth The width in pixels available for sample display.
	 */
	public final int calculateAndSetupVisibleSamples(final int pnDisplayWidth) {
		// Zero or negative widths are rejected, so every later width-based sample count stays
		// positive.
		final int nDisplayWidth = ArgumentTool.positiveValue(pnDisplayWidth, "pnDisplayWidth");

		int newSampleCount;
		final int nSampleGapPixelDist = this.setup.getSampleGapPixelDist();

		// Gap 0 gives one sample per pixel; gap -2 packs 3 samples into each pixel (1000 px shows
		// 3000 samples); gap 2 spaces samples 3 px apart, and 1000 px shows 1000/3+1 = 334
		// samples, the extra one covering the partial step at the right edge.
		if (nSampleGapPixelDist == 0)
			newSampleCount = nDisplayWidth;
		else if (nSampleGapPixelDist < 0)
			newSampleCount = nDisplayWidth * (1 - nSampleGapPixelDist);
		else
			newSampleCount = nDisplayWidth / (nSampleGapPixelDist + 1) + 1;

		if (this.displayWidthPixels != nDisplayWidth) {
			log.debug("block size changed (resize/rezoom) => clearing display cache");
			this.displayWidthPixels = nDisplayWidth;

			this.cacheImage = null;
		}

		// Blocks are decoded with a fixed size, so a new size makes every cached block unusable;
		// the cache image start is reset along with them.
		if (this.samplesPerBlock != newSampleCount) {
			log.debug("block size changed (resize/rezoom) => clearing block cache");
			this.samplesPerBlock = newSampleCount;
			this.blocks.clear();

			this.cachedStartSample = -1;
		}

		return this.samplesPerBlock;
	}









	/**
	 * Returns the index of the block containing the specified sample, making
	 * sure that this block and the following one are available, or -1 if
	 * there is nothing to display.
	 * @param pnFirstSample
	 */
	private int locateBlock(final int pnFirstSample) {
		int nBlockIdx = -1;

		// make sure display block size has properly been configured
		if (this.samplesPerBlock < 1)
			return nBlockIdx;

		// return -1 if the first sample exceeds this track's sample range
		// => caller must check existing block indexes before proceeding
		if (pnFirstSample >= this.totalSampleCount)
			return nBlockIdx;

		if (this.channelCount <= 0)
			return nBlockIdx;

		// determine blockStartSample, i.e. the first sample index we want to decode
		// samples NOT FROM pnFirstSample BUT FROM
		// the block start sample of pnFirstSample's block!

		final int nBlockStartSample = (pnFirstSample / this.samplesPerBlock) * this.samplesPerBlock;

		if (log.isDebugEnabled()) {
			log.debug("start of block with first sample " + pnFirstSample + " is at sample "
				+ nBlockStartSample);
		}




		// ensure first block
		nBlockIdx = ensureBlock(nBlockStartSample);

		// ensure second block if there are samples after the first block;
		// the first block's index may have changed after insertion
		final int nSecondBlockStartSample =
			this.blocks.get(nBlockIdx).getStartSample() + this.samplesPerBlock;
		if (nSecondBlockStartSample < this.totalSampleCount) {

			ensureBlock(nSecondBlockStartSample);
			// Inserting the second block can shift or recycle entries in the sorted list, so the
			// first block's index is looked up again rather than reused.
			nBlockIdx = findBlockIndex(nBlockStartSample);
		}

		return nBlockIdx;
	}

	/**
	 * Ensures that the display block that corresponds to the specified
	 * start sample exists in the block list and returns the index
	 * of the corresponding block.
	 * Creates (or re-uses) and inserts display blocks and causes decoding
	 * as necessary.
	 */
	private int ensureBlock(final int pnBlockStartSample) {

		int nBlockIdx = findBlockIndex(pnBlockStartSample);

		// block does not exist...
		if (nBlockIdx < 0) {
			final AudioSampleDisplayBlock displayBlock = obtainBlock(pnBlockStartSample);

			decodeBlock(displayBlock);

			nBlockIdx = insertBlock(displayBlock);

			displayBlock.markUsage();
		}
		//// block exists - update usage time
		else {
			final AudioSampleDisplayBlock existingBlock = this.blocks.get(nBlockIdx);
			existingBlock.markUsage();
		}

		return nBlockIdx;
	}

	/**
	 * Decodes the samples that are represented by the specified display block
	 * into the block's sample data.
	 * If the start sample exceeds the total sample count no action is taken.
	 *
	 */
	private void decodeBlock(final AudioSampleDisplayBlock pDisplayBlock) {
		final int nStartSample = pDisplayBlock.getStartSample();
		// A block starting at or past the end of the track is left undecoded and keeps whatever
		// data its buffer held.
		if (nStartSample < this.totalSampleCount) {

			if (log.isInfoEnabled()) {
				log.info("reading samples for block starting at " + nStartSample);
			}

			this.audioProvider.seekToSampleIndex(nStartSample);

			log.debug("=> decoding samples ...");
			final int nValidSamples = this.audioProvider.readSamples(pDisplayBlock.getSamples());

			if (nValidSamples > 0) {
				if (log.isInfoEnabled()) {
					log.info("=> valid samples: "
						+ pDisplayBlock.getSamples().getValidSampleCount() + " of "
						+ pDisplayBlock.getSamples().getTotalSampleCount());
				}
			}
			else {
				log.warn("audio provider was not able to read/decode any samples");
			}
		}
	}

	/**
	 * Inserts the specified block into the block list based on nStartSample
	 * and returns the position where the block has been inserted.
	 */
	private int insertBlock(final AudioSampleDisplayBlock pBlockToInsert) {
		final int nStartSample = pBlockToInsert.getStartSample();

		int nBlockIdx = -1;
		final int nBlockCount = this.blocks.size();
		for (int nIdx = 0; nIdx < nBlockCount; ++nIdx) {
			final AudioSampleDisplayBlock existingBlock = this.blocks.get(nIdx);
			// The list stays sorted by start sample; the new block goes before the first one that
			// starts later, or at the end.
			if (existingBlock.getStartSample() > nStartSample) {
				this.blocks.add(nIdx, pBlockToInsert);

				nBlockIdx = nIdx;
				break;
			}
		}

		if (nBlockIdx < 0) {
			this.blocks.add(pBlockToInsert);
			nBlockIdx = nBlockCount;
		}

		if (log.isInfoEnabled()) {
			log.info("inserted block at pos " + nBlockIdx + ":");
			for (final AudioSampleDisplayBlock block : this.blocks) {
				log.info("- " + block);
			}
		}

		return nBlockIdx;
	}

	/**
	 * Returns the index for the block without decoding samples, or -1
	 * if no block starts at the specified sample.
	 */
	private int findBlockIndex(final int pnStartSample) {
		int nMatchIdx = -1;

		final int nBlockCount = this.blocks.size();
		for (int nIdx = 0; nIdx < nBlockCount; ++nIdx) {
			final AudioSampleDisplayBlock block = this.blocks.get(nIdx);
			if (block.getStartSample() == pnStartSample) {
				nMatchIdx = nIdx;
				break;
			}
		}

		return nMatchIdx;
	}

	/**
	 * Allocates a new block or recycles the least recently used block.
	 */
	private AudioSampleDisplayBlock obtainBlock(final int pnStartSample) {
		// The list never grows past blockCount; once full, the least recently used block is reused
		// along with its buffer.
		return (this.blocks.size() < this.blockCount) ?
			allocateBlock(pnStartSample) : recycleBlock(pnStartSample);
	}

	/**
	 * Removes the least recently used block from the list and reassigns
	 * it to the specified start sample.
	 */
	private AudioSampleDisplayBlock recycleBlock(final int pnStartSample) {
		long nMinLastUsage = Long.MAX_VALUE;
		AudioSampleDisplayBlock minUsageBlock = null;
		int nMinUsageIdx = -1;

		final int nBlockCount = this.blocks.size();
		for (int nIdx = 0; nIdx < nBlockCount; ++nIdx) {
			final AudioSampleDisplayBlock block = this.blocks.get(nIdx);

			final long nLastUsage = block.getLastUsage();
			if (nLastUsage < nMinLastUsage) {
				nMinLastUsage = nLastUsage;
				minUsageBlock = block;
				nMinUsageIdx = nIdx;
			}
		}

		if (minUsageBlock == null) {
			throw new IllegalStateException("unexpected call to recycleBlock()");
		}

		if (log.isInfoEnabled()) {
			log.info("recycling block at pos " + nMinUsageIdx);
		}

		// The reused block is removed here and inserted again at its new sorted position by
		// insertBlock.
		this.blocks.remove(nMinUsageIdx);

		minUsageBlock.setStartSample(pnStartSample);

		return minUsageBlock;
	}

	/**
	 * Allocates a new display block, using currently configured channel count
	 * and block size...
	 */
	private AudioSampleDisplayBlock allocateBlock(final int pnStartSample) {
		// make sure all required state parameters have been set up...
		if (this.audioProvider == null
				|| this.channelCount <= 0
				|| this.samplesPerBlock <= 0) {
			throw new IllegalStateException("unexpected call to allocateBlock()");
		}

		if (log.isInfoEnabled())
			log.info("allocating sample block for " + this.channelCount + " channel(s) and " + this.samplesPerBlock + " samples");

		// create a new sample buffer (which can be reused afterwards)
		final AudioSampleData sampleBlock = this.audioProvider.allocateBuffer(this.samplesPerBlock);

		if (log.isDebugEnabled()) log.debug("=> sample bytes: " + sampleBlock.getTotalByteCount());

		// Painting reads values as float sequences, so any other buffer type from the provider is
		// rejected.
		if (!(sampleBlock instanceof AudioSampleDataFloat32)) {
			throw new IllegalStateException("decoder created unexpected data: " + sampleBlock.getClass().getName());
		}

		sampleBlock.setCheckSampleAccessParams(false);

		return new AudioSampleDisplayBlock(pnStartSample, (AudioSampleDataFloat32)sampleBlock);
	}
}
