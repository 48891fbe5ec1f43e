/*
 * Holds a TLEN frame's text as a decimal count of milliseconds: the long constructor writes it
 * with Long.toString, and getDurationMillis reads it back through the numeric base class,
 * reporting any negative value as 0.
 */
package net.brirodor.sound.mp3;

import net.brirodor.util.DuplicateTool;

/**
 * Implementation of ID3v2 frame TLEN, the length of the track in milliseconds.
 */
public final class ID3v2FrameLength extends ID3v2FrameTextBaseNumber {
	public ID3v2FrameLength(ID3v2FrameHeader pHeader) {
		super(pHeader);
	}

	public ID3v2FrameLength(ID3v2Spec pSpec) {
		this(pSpec.createHeaderFor(ID3v2FrameMeaning.TLEN));
	}

	public ID3v2FrameLength(ID3v2Spec pSpec, long pnDuration) {
		this(pSpec);
		setText(new ID3v2Text(Long.toString(pnDuration)));
	}

	public ID3v2FrameLength(ID3v2FrameLength pSource) {
		super(pSource);
	}

	public ID3v2FrameLength duplicate() {
		return DuplicateTool.checkDuplicated(this, new ID3v2FrameLength(this));
	}

	public final long getDurationMillis() {
		long n = getNumericValue();
		if (n < 0L)
			return 0L;
		return n;
	}
}
