/*
 * Holds one block of float samples starting at a given sample index, together with a value
 * sequence created once from those samples. Usage stamps are milliseconds since this class was
 * initialized, so blocks can be compared by last use. Fullness is taken from the sample data's own
 * validity.
 */
package net.brirodor.sound.gui;

import net.brirodor.sound.AudioSampleDataFloat32;
import net.brirodor.sound.ValueSequenceFloat32;
import net.brirodor.util.ArgumentTool;

public final class AudioSampleDisplayBlock
{

	/**
	 * Shared base for all blocks, which keeps the lastUsage values small and comparable.
	 */
	private static final long			startTime	= System.currentTimeMillis();

	private int							startSample;

	private final AudioSampleDataFloat32	samples;

	private final ValueSequenceFloat32	sampleSequence;

	private long						lastUsage;

	public AudioSampleDisplayBlock(int pnStartSample, AudioSampleDataFloat32 pSamples)
	{
		super();
		// The start index goes through the same non-negative check that setStartSample applies
		// later.
		setStartSample(pnStartSample);
		this.samples = ArgumentTool.nonNullArgument(pSamples, "pSamples");
		this.sampleSequence = this.samples.createValueSequence();
		markUsage();
	}

	public final int getStartSample()
	{
		return startSample;
	}

	public final void setStartSample(int pnStartSample)
	{
		this.startSample = ArgumentTool.nonNegativeValue(pnStartSample, "pnStartSample");
	}

	public final AudioSampleDataFloat32 getSamples()
	{
		return samples;
	}

	public final ValueSequenceFloat32 getSampleSequence()
	{
		return sampleSequence;
	}

	public final boolean isFull()
	{
		return samples.isFullyValid();
	}

	public final long getLastUsage()
	{
		return lastUsage;
	}

	public final void markUsage()
	{
		lastUsage = System.currentTimeMillis() - startTime;
	}

	@Override
	public String toString()
	{
		// The range is half-open and covers only valid samples: start 100 with 50 valid samples
		// prints [100, 150).
		return "sample range: [" + startSample + ", " + (startSample + samples.getValidSampleCount()) + ") => " + samples.getTotalByteCount() +
					" bytes, last used: " + lastUsage;
	}

}
