package net.brirodor.sound.mp3;

import java.awt.Image;
import java.io.PrintWriter;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.AssignTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.IterableTool;
import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.ShieldableArrayList;
import net.brirodor.util.StringTool;

/**
 * This class represents metadata of an MP3 audio file.
 *
 * <p>
 * The class holds all the current informations known about an MP3 file like audio data and size,
 * tags, problems found, etc.
 */
public class MP3MetaData implements Duplicatable<MP3MetaData>
{
	private static final long serialVersionUID = 5L;

	private final MP3FileInfo fileInfo;
	private final ShieldableArrayList<MP3MetaInfo> metaInfos;
	private final ShieldableArrayList<MP3Exception> problems;
	private boolean inconsistentXingHeader;
	private boolean missingRequiredVBRSeekTable;

	// cached meta informations for fast access, marked transient:
	private transient RIFFMP3Wrapper riffWrapper;
	private transient ID3v2Tag id3v2HeaderTag;
	private transient MP3AudioBlock audioBlock;
	private transient MPEGVBRInfo vbrInfo;
	private transient LameTag lameTag;
	private transient ID3v2Tag id3v2FooterTag;
	private transient Lyrics3Tag lyricsTag;
	private transient APETag apeTag;
	private transient MusicMatchTag musicMatchTag;
	private transient ID3v1Tag id3v1Tag;
	private transient MPEGAudioFrameStatistics audioFrameStats;
	private transient long audioDataSize;
	private transient long unidentifiedDataSize;
	private transient int lameMusicCRC16Calculated;

	/**
	 * Constructs an instance of this object from the supplied audio file information and meta
	 * informations.
	 *
	 * <p>
	 * The settings are the default consistency checking settings.
	 *
	 * @param pFileInfo  the information about the raw file
	 * @param pMetaInfos the meta informations of the audio data
	 */
	public MP3MetaData(MP3FileInfo pFileInfo, final Iterable<MP3MetaInfo> pMetaInfos)
	{
		this(new MP3MetaDataSettings(), pFileInfo, null, 0, pMetaInfos);
	}

	/**
	 * Constructs an instance of this object from the supplied audio file information, meta
	 * informations and settings.
	 *
	 * @param pSettings                 the settings for the consistency checking
	 * @param pFileInfo                 the information about the raw file
	 * @param pExceptions               a collection of exceptions that might be collected while
	 *                                  parsing the MP3 audio file: they will be considered as
	 *                                  problems to report
	 * @param pLameMusicCRC16Calculated a non-zero value if the audio file examination did
	 *                                  re-calculate the CRC-16 value for the complete audio data
	 * @param pMetaInfos                the meta informations of the audio data
	 */
	public MP3MetaData(final MP3MetaDataSettings pSettings,
	                   MP3FileInfo pFileInfo,
	                   final Iterable<MP3Exception> pExceptions,
	                   final int pLameMusicCRC16Calculated,
	                   final MP3MetaInfo... pMetaInfos)
	{
		this(pSettings, pFileInfo, pExceptions, pLameMusicCRC16Calculated, IterableTool.from(pMetaInfos));
	}

	/**
	 * Constructs an instance of this object from the supplied audio file information, meta
	 * informations and settings.
	 *
	 * @param pSettings                 the settings for the consistency checking
	 * @param pFileInfo                 the information about the raw file
	 * @param pExceptions               a collection of exceptions that might be collected while
	 *                                  parsing the MP3 audio file: they will be considered as
	 *                                  problems to report
	 * @param pLameMusicCRC16Calculated a non-zero value if the audio file examination did
	 *                                  re-calculate the CRC-16 value for the complete audio data
	 * @param pMetaInfos                the meta informations of the audio data
	 */
	public MP3MetaData(final MP3MetaDataSettings pSettings,
	                   MP3FileInfo pFileInfo,
	                   final Iterable<MP3Exception> pExceptions,
	                   final int pLameMusicCRC16Calculated,
	                   final Iterable<MP3MetaInfo> pMetaInfos)
	{
		fileInfo = ArgumentTool.nonNullArgument(pFileInfo, "pFileInfo");

		//-- merge the collected problems or exceptions ----

		ShieldableArrayList<MP3Exception> theProblems = null;

		// The problem list exists only when consistency checks are on or parser exceptions were
		// passed in. indexTags accepts a null list. checkConsistency runs only when checks are on,
		// so the list is never null inside it.
		if (pSettings.isDetectConsistencyProblems() || pExceptions != null)
		{
			theProblems = new ShieldableArrayList<MP3Exception>();
		}
		if (pExceptions != null)
		{
			theProblems.addAll(pExceptions);
		}

		//-- store all the supplied meta informations in the list ----

		metaInfos = new ShieldableArrayList<MP3MetaInfo>();

		if (pMetaInfos != null)
		{
			for (final MP3MetaInfo thisMetaInfo : pMetaInfos)
			{
				if (thisMetaInfo != null)
				{
					metaInfos.add(thisMetaInfo);
				}
			}
			// Sorting by offset makes every "first found" choice in indexTags mean "earliest in
			// the file". Later duplicates are reported as problems instead of replacing it.
			metaInfos.legacySort(new MP3MetaInfoComparatorOffset());
		}

		//-- indexing to optimized cached data structures ----

		audioDataSize = 0;
		unidentifiedDataSize = 0;
		lameMusicCRC16Calculated = pLameMusicCRC16Calculated;

		// Indexing must run before checkConsistency, because every check reads the cached tag
		// fields filled here.
		indexTags(theProblems);

		//-- check for inconsistencies in the content ----

		if (pSettings.isDetectConsistencyProblems())
		{
			checkConsistency(pSettings, theProblems);
		}

		//-- allocate the collected problems or exceptions ----

		problems =
		 theProblems != null && theProblems.size() > 0 ? theProblems : null;
	}

	/**
	 * Fills the transient cache fields from metaInfos, keeping the first valid instance of each
	 * kind. A duplicate adds a problem only when a problem list exists. Invalid entries are
	 * skipped entirely.
	 */
	private void indexTags(final ShieldableArrayList<MP3Exception> pProblems)
	{
		ShieldableArrayList<MP3Exception> theProblems = pProblems;
		MPEGAudioFrameStatistics theStatistics;

		for (final MP3MetaInfo thisInfo : metaInfos)
		{
			if (thisInfo.isValid())
			{
				if (thisInfo instanceof ID3v1Tag)
				{
					if (id3v1Tag == null)
					{
						id3v1Tag = (ID3v1Tag) thisInfo;
					}
					else if (theProblems != null)
					{
						theProblems.add(new MP3Exception("Structure: found multiple ID3v1 tags"));
					}
				}
				else if (thisInfo instanceof ID3v2Tag)
				{
					final ID3v2Tag theID3v2Tag = (ID3v2Tag) thisInfo;

					// The footer flag alone decides whether an ID3v2 tag counts as the header tag
					// or the footer tag. A file can therefore hold one of each.
					if (theID3v2Tag.getHeader().isFooterPresent())
					{
						if (id3v2FooterTag == null)
						{
							id3v2FooterTag = theID3v2Tag;
						}
						else if (theProblems != null)
						{
							theProblems
							 .add(new MP3Exception("Structure: found multiple ID3v2 footer tags"));
						}
					}
					else
					{
						if (id3v2HeaderTag == null)
						{
							id3v2HeaderTag = theID3v2Tag;
						}
						else if (theProblems != null)
						{
							theProblems
							 .add(new MP3Exception("Structure: found multiple ID3v2 header tags"));
						}
					}
				}
				else if (thisInfo instanceof Lyrics3Tag)
				{
					if (lyricsTag == null)
					{
						lyricsTag = (Lyrics3Tag) thisInfo;
					}
					else if (theProblems != null)
					{
						theProblems.add(new MP3Exception("Structure: found multiple Lyrics3 tags"));
					}
				}
				else if (thisInfo instanceof RIFFMP3Wrapper)
				{
					if (riffWrapper == null)
					{
						riffWrapper = (RIFFMP3Wrapper) thisInfo;
					}
					else if (theProblems != null)
					{
						theProblems
						 .add(new MP3Exception("Structure: found multiple RIFF wrapping layers"));
					}
				}
				else if (thisInfo instanceof MPEGAudioFrameStatistics)
				{
					theStatistics = (MPEGAudioFrameStatistics) thisInfo;

					// Non-audio bytes found by the statistics are added even when these statistics
					// are a duplicate that is not cached.
					unidentifiedDataSize += theStatistics.getNonAudioSize();

					if (audioFrameStats == null)
					{
						audioFrameStats = theStatistics;
					}
					else if (theProblems != null)
					{
						theProblems.add(new MP3Exception(
						 "Structure: found multiple MPEG audio statistics"));
					}
				}
				else if (thisInfo instanceof MP3AudioBlock)
				{
					final MP3AudioBlock theAudioBlock = (MP3AudioBlock) thisInfo;

					// The audio size sums the lengths of all audio blocks, including duplicates
					// that are not cached. checkConsistency may later replace this sum with the
					// statistics value.
					audioDataSize += theAudioBlock.getRange().getLength();

					if (audioBlock == null)
					{
						audioBlock = theAudioBlock;
						// The VBR info and LAME tag always come from the first audio block only.
						vbrInfo = audioBlock.getVBRInfo();
						lameTag = audioBlock.getLameTag();
					}
					else if (theProblems != null)
					{
						theProblems.add(new MP3Exception(
						 "Structure: found separate MPEG audio blocks"));
					}
				}
				else if (thisInfo instanceof APETag)
				{
					if (apeTag == null)
					{
						apeTag = (APETag) thisInfo;
					}
					else if (theProblems != null)
					{
						theProblems.add(new MP3Exception("Structure: found multiple APE tags"));
					}
				}
				else if (thisInfo instanceof MusicMatchTag)
				{
					if (musicMatchTag == null)
					{
						musicMatchTag = (MusicMatchTag) thisInfo;
					}
					else if (theProblems != null)
					{
						theProblems
						 .add(new MP3Exception("Structure: found multiple MusicMatch tags"));
					}
				}
				else if (thisInfo instanceof MP3UnidentifiedData)
				{
					unidentifiedDataSize += ((MP3UnidentifiedData) thisInfo).getRange().getLength();
				}
			}
		}
	}

	/**
	 * Requires a non-null problem list and the cached fields set by indexTags. It sets
	 * inconsistentXingHeader and missingRequiredVBRSeekTable and may overwrite audioDataSize.
	 */
	private void checkConsistency(final MP3MetaDataSettings pSettings,
	                              final ShieldableArrayList<MP3Exception> pProblems)
	{
		if (audioFrameStats != null)
		{
			// When frame statistics exist, their audio size wins over the summed block lengths.
			// getAudioDataSize then reports the statistics value.
			if (audioDataSize != audioFrameStats.getAudioSize())
			{
				//-- the scanned audio data in the AudioBlock should match the statistics ----
				//-- if not, take the size from the statistics ----
				audioDataSize = audioFrameStats.getAudioSize();
			}
		}

		//-- the audio data is the most important stuff in our MPEG Audio file ----
		if (audioBlock == null)
		{
			pProblems.add(new MP3Exception("Structure: not a 'real' MP3 file: no audio data"));
		}

		//-- check the basic integrity of each part of the file getting parsed ----

		for (final MP3MetaInfo thisInfo : metaInfos)
		{
			if (thisInfo.isValid())
			{
				thisInfo.reportConsistencyProblemsInto(pProblems);
			}
			else
			{
				pProblems.add(new MP3Exception("Structure: '" + thisInfo.getType() +
				 "' is invalid"));
			}
		}

		//-- the Lyrics3(v2) tag may need ID3v1 ----

		if (lyricsTag != null)
		{
			lyricsTag.reportConsistencyProblemsInto(pProblems, id3v1Tag);
		}

		//-- check for problems in general ----

		inconsistentXingHeader = false;
		missingRequiredVBRSeekTable = false;

		// Zero stands for "unknown" here, so the cross-check at the condition below is skipped
		// unless both sizes are positive. A LAME tag that isSimple contributes no size.
		final long theVBRApparentAudioSize = vbrInfo != null ? vbrInfo.getApparentAudioByteCount()
		                                                     : 0;
		final long theLAMEAudioSize =
		 lameTag != null && !lameTag.isSimple() ? lameTag.getMusicLengthByteCount() : 0;
		// A mismatch marks the Xing header as inconsistent only when a LAME tag or a Xing-style
		// VBR header is present. Other VBR header types still get the problem reported but leave
		// the flag unchanged.
		final boolean theXingValuesMightBeCorrupt =
		 lameTag != null || vbrInfo instanceof MPEGVBRInfoXing;

		if (theVBRApparentAudioSize > 0 && theLAMEAudioSize > 0 &&
		     theVBRApparentAudioSize != theLAMEAudioSize)
		{
			inconsistentXingHeader |= theXingValuesMightBeCorrupt;
			pProblems.add(new MP3Exception("VBR: the audio size of " +
			 theVBRApparentAudioSize + " bytes stored in the " + vbrInfo.getType() +
			 " header mismatches the number of " + theLAMEAudioSize +
			 " bytes stored in the LAME tag"));
		}
		if (vbrInfo != null && vbrInfo.hasSeekTable())
		{
			// The count is taken before the call so that any problems newly reported by the seek
			// table check can be detected.
			final int theProblemCount = pProblems.size();

			vbrInfo.reportSeekTableProblemsInto(pProblems);
			if (pProblems.size() > theProblemCount)
			{
				// the file looks like it has a LAME or Xing tag, but the quality check of the
				// really available data points doesn't look satisfying.
				inconsistentXingHeader |= theXingValuesMightBeCorrupt;
			}

			//-- compare the seek table with the seek statistics ----

			if (theXingValuesMightBeCorrupt && audioFrameStats != null &&
			     audioFrameStats.hasXingSeekTable())
			{
				final MPEGSeekTableInfo theTableHeader = vbrInfo.getSeekTable();
				final MPEGSeekTableInfo theTableStats = audioFrameStats.getXingSeekTable();
				// Compares the entry sums of the stored table and the table rebuilt from all
				// frames. The check fails only when the absolute difference exceeds the configured
				// tolerance.
				final int theTableDifference =
				 Math.abs(theTableHeader.getEntrySum() - theTableStats.getEntrySum());
				final int theTableTolerance = pSettings.getXingSeekTableSumTolerance();

				if (theTableDifference > theTableTolerance)
				{
					inconsistentXingHeader = true;

					pProblems.add(new MP3Exception("VBR: the " + vbrInfo.getType() +
					 " seek table is significantly different from what was calculated" +
					 " by examining all audio (sum of differences = " + theTableDifference +
					 ", tolerance is at " + theTableTolerance + ")"));
				}

				//-- check the correct seeking of the table ----

				final int theEntryCount = theTableHeader.getEntryCount();

				// Seek accuracy is tested only when both tables have the same number of entries.
				// Otherwise the positions could not be paired index by index.
				if (theEntryCount == theTableStats.getEntryCount())
				{
					final long theNumberOfAudioBytes = audioFrameStats.getAudioSize();
					final double theApproxMillis = audioFrameStats.getAudioDurationMillis();
					// truncated to whole milliseconds
					final long theApproxMillisLong = (long) theApproxMillis;
					final MPEGVBRInfoXing theVBRInfoCalculate =
					 new MPEGVBRInfoXing(theTableStats);

					theVBRInfoCalculate
					 .interpretSeekTable(theNumberOfAudioBytes, theApproxMillisLong);

					// The setting is a fraction and becomes a percentage here. Then the allowed
					// error per entry is derived from it. For a setting of 0.01, 200000 ms of
					// audio and 100 entries: the percentage is 1.0, theToleranceSec is 1.0 *
					// 200000 / 1000 / 100 = 2.0, and theTolerance is 2000 ms.
					final double theTolerancePercent = pSettings.getXingSeekTableSeekTolerance() *
					 100.0;
					final double theToleranceSec =
					 theTolerancePercent * theApproxMillis / 1000 / theEntryCount;
					final double theTolerance = theToleranceSec * 1000.0;
					// This is the time span covered by one table entry. With 200000 ms and 100
					// entries, entry i targets i * 2000 ms.
					final double theDeltaFrameMillis = theApproxMillis / theEntryCount;
					double theMaxDiffMillis = 0;

					for (int i = 0; i < theEntryCount; i++)
					{
						// The cast to float before dividing gives a fraction from 0 up to below 1,
						// not integer zero.
						final float thePos = (float) i / theEntryCount;
						final double theTargetSeekTime = theDeltaFrameMillis * i;
						// The byte offset comes from a table rebuilt from the real frames. The
						// stored header then estimates the time at that offset, and the largest
						// deviation from the ideal time is kept.
						final long theTargetByteOffset =
						 theVBRInfoCalculate.seekToPercentage(thePos);
						final double theSeekTimeDifference =
						 Math.abs(theTargetSeekTime -
						  vbrInfo.estimateSeekMillisAtOffset(theTargetByteOffset));

						theMaxDiffMillis = Math.max(theMaxDiffMillis, theSeekTimeDifference);
					}
					if (theMaxDiffMillis > theTolerance)
					{
						inconsistentXingHeader = true;
						pProblems.add(new MP3Exception("VBR: the " + vbrInfo.getType() +
						 " seek table appears to be inaccurate as it produces seeking differences of more than " +
						 String.format("%1$1.2f %% (approx. %2$1.3f sec): %3$1.3f sec",
						  theTolerancePercent, theToleranceSec, theMaxDiffMillis / 1000)));
					}
				}
			}
		}

		if (audioFrameStats != null)
		{
			final long theAudioSize = audioFrameStats.getAudioSize();
			// truncated to whole milliseconds
			final long theApproxMillis = (long) audioFrameStats.getAudioDurationMillis();

			if (vbrInfo != null)
			{
				// Unlike the check comparing the VBR header with the LAME tag, a stored size of
				// zero is compared here too. Only a negative value skips the check.
				if (theVBRApparentAudioSize >= 0 && theVBRApparentAudioSize != theAudioSize)
				{
					inconsistentXingHeader |= theXingValuesMightBeCorrupt;
					pProblems.add(new MP3Exception("VBR: the audio size of " +
					 theVBRApparentAudioSize + " bytes stored in the " + vbrInfo.getType() +
					 " header mismatches the amount of actually available audio of " +
					 theAudioSize + " bytes"));
				}
				if (theLAMEAudioSize > 0 && theAudioSize != theLAMEAudioSize)
				{
					inconsistentXingHeader |= theXingValuesMightBeCorrupt;
					pProblems.add(new MP3Exception("VBR: the audio size of " +
					 theLAMEAudioSize + " bytes stored in the LAME tag mismatches the amount" +
					 " of actually available audio of " + theAudioSize + " bytes"));
				}

				//-- VBR header tests ----
				final int theVBRFrameCount = vbrInfo.getApparentFrameCount();

				if (theVBRFrameCount >= 0 && theVBRFrameCount != audioFrameStats.getFrameCount())
				{
					inconsistentXingHeader |= theXingValuesMightBeCorrupt;
					pProblems.add(new MP3Exception("VBR: the number of audio frames (" +
					 theVBRFrameCount + ") stored in the " + vbrInfo.getType() +
					 " header mismatches the number of actually available frames: " +
					 audioFrameStats.getFrameCount()));
				}

				final long theVBRAudioDurationMillis =
				 vbrInfo.getApparentAudioDurationMillis();

				// Durations may differ by up to 5 ms before a mismatch is reported. The same slack
				// applies to the TLEN checks below.
				if (theVBRAudioDurationMillis >= 0 &&
				     Math.abs(theVBRAudioDurationMillis - theApproxMillis) > 5)
				{
					inconsistentXingHeader |= theXingValuesMightBeCorrupt;
					pProblems.add(new MP3Exception("VBR: the audio duration of " +
					 theVBRAudioDurationMillis + " ms stored in the " + vbrInfo.getType() +
					 " header mismatches the duration of actually available audio of " +
					 theApproxMillis + " ms"));
				}
				// A VBR stream counts as lacking a required seek table either when the VBR header
				// has no table or when there is no VBR header at all (branch below).
				if (!vbrInfo.hasSeekTable() && audioFrameStats.isVBR())
				{
					//-- no extra seek table for a VBR audio stream ----
					missingRequiredVBRSeekTable = true;
					pProblems.add(new MP3Exception("VBR: no seek table in VBR header" +
					 " could be found for variable bitrate audio: seeking will be inaccurate"));
				}
			}
			else if (audioFrameStats.isVBR())
			{
				//-- no VBR header for a VBR audio stream ----
				missingRequiredVBRSeekTable = true;
				pProblems.add(new MP3Exception("VBR: no VBR header could be found for" +
				 " variable bitrate audio: seeking will be inaccurate"));
			}

			//-- ID3v2 tag tests ----
			if (id3v2HeaderTag != null)
			{
				final ID3v2Frame theID3v2Length =
				 id3v2HeaderTag.getFrames().getFirstFrame(ID3v2FrameMeaning.TLEN);

				if (theID3v2Length instanceof ID3v2FrameLength)
				{
					final long theID3v2FrameMillis =
					 ((ID3v2FrameLength) theID3v2Length).getDurationMillis();

					// Only the first TLEN frame is compared, and only when it is parsed as an
					// ID3v2FrameLength.
					if (Math.abs(theID3v2FrameMillis - theApproxMillis) > 5)
					{
						pProblems.add(new MP3Exception("ID3: the audio duration of " +
						 theID3v2FrameMillis + " ms stored in the TLEN header frame mismatches" +
						 " the duration of actually available audio of " + theApproxMillis + " ms"));
					}
				}
			}
			if (id3v2FooterTag != null)
			{
				final ID3v2Frame theID3v2Length =
				 id3v2FooterTag.getFrames().getFirstFrame(ID3v2FrameMeaning.TLEN);

				if (theID3v2Length instanceof ID3v2FrameLength)
				{
					final long theID3v2FrameMillis =
					 ((ID3v2FrameLength) theID3v2Length).getDurationMillis();

					if (Math.abs(theID3v2FrameMillis - theApproxMillis) > 5)
					{
						pProblems.add(new MP3Exception("ID3: the audio duration of " +
						 theID3v2FrameMillis + " ms stored in the TLEN footer frame mismatches" +
						 " the duration of actually available audio of " + theApproxMillis + " ms"));
					}
				}
			}
		}
		if (lameTag != null)
		{
			// The stored LAME tag checksum is compared with the one recalculated when the tag was
			// read.
			if (lameTag.getLameTagCRC16() != lameTag.getLameTagCRC16Calculated())
			{
				inconsistentXingHeader |= theXingValuesMightBeCorrupt;
				pProblems
				 .add(new MP3Exception("VBR: the loaded CRC-16 of the LAME tag doesn't" +
				  " correspond to the re-calculated value. the tag might be corrupt."));
			}
			// A calculated value of zero means the music CRC was not computed, so the check is
			// skipped rather than treated as a mismatch.
			if (!lameTag.isSimple() && lameMusicCRC16Calculated != 0 &&
			     lameTag.getMusicCRC16() != lameMusicCRC16Calculated)
			{
				inconsistentXingHeader |= theXingValuesMightBeCorrupt;
				pProblems.add(new MP3Exception("VBR: the loaded MusicCRC-16 of" +
				 " the LAME tag doesn't correspond to the re-calculated value." +
				 " the audio data might be corrupt."));
			}
		}
	}

	/**
	 * Constructs a copy of the supplied MP3MetaData.
	 *
	 * @param pSource the MP3MetaData to duplicate
	 * @throws NullPointerException if pSource is null
	 */
	public MP3MetaData(final MP3MetaData pSource)
	{
		// fileInfo is shared with the source, not duplicated. The other references go through
		// AssignTool, and the primitive fields are copied directly.
		fileInfo = pSource.fileInfo;
		metaInfos = AssignTool.assign(null, pSource.metaInfos);
		problems = AssignTool.assign(null, pSource.problems);
		inconsistentXingHeader = pSource.inconsistentXingHeader;
		missingRequiredVBRSeekTable = pSource.missingRequiredVBRSeekTable;
		riffWrapper = AssignTool.assign(null, pSource.riffWrapper);
		id3v2HeaderTag = AssignTool.assign(null, pSource.id3v2HeaderTag);
		audioBlock = AssignTool.assign(null, pSource.audioBlock);
		vbrInfo = AssignTool.assign(null, pSource.vbrInfo);
		lameTag = AssignTool.assign(null, pSource.lameTag);
		id3v2FooterTag = AssignTool.assign(null, pSource.id3v2FooterTag);
		lyricsTag = AssignTool.assign(null, pSource.lyricsTag);
		apeTag = AssignTool.assign(null, pSource.apeTag);
		musicMatchTag = AssignTool.assign(null, pSource.musicMatchTag);
		id3v1Tag = AssignTool.assign(null, pSource.id3v1Tag);
		audioFrameStats = AssignTool.assign(null, pSource.audioFrameStats);
		audioDataSize = pSource.audioDataSize;
		unidentifiedDataSize = pSource.unidentifiedDataSize;
		lameMusicCRC16Calculated = pSource.lameMusicCRC16Calculated;
	}

	/**
	 * Duplicates this MP3MetaData.
	 *
	 * @return the duplicated MP3MetaData
	 */
	@Override
	public MP3MetaData duplicate()
	{
		// Copies through the copy constructor and passes both instances to
		// DuplicateTool.checkDuplicated.
		return DuplicateTool.checkDuplicated(this, new MP3MetaData(this));
	}

	/**
	 * Gets the information about the file from where this metadata has been parsed.
	 *
	 * @return the FileInfo for this metadata
	 */
	public final MP3FileInfo getFileInfo()
	{
		return fileInfo;
	}

	/**
	 * Gets a collection of the meta information available for this MP3 file.
	 *
	 * @return a collection of MP3MetaInfo instances
	 */
	public final ReadOnlyList<MP3MetaInfo> getMetaInfo()
	{
		return metaInfos;
	}

	/**
	 * Tests if there is an internal RIFF MP3 binary representation available.
	 *
	 * @return true if there is an internal wrapping of this MP3 data
	 */
	public final boolean hasRIFFWrapper()
	{
		return riffWrapper != null;
	}

	/**
	 * Gets the internal RIFF representation the audio data is wrapped by.
	 *
	 * @return the found audio data wrapper informations or null if there is none
	 */
	public final RIFFMP3Wrapper getRIFFWrapper()
	{
		return riffWrapper;
	}

	/**
	 * Tests if there is information on raw audio data.
	 *
	 * @return true if there is a raw audio data block
	 */
	public final boolean hasAudioData()
	{
		return audioBlock != null;
	}

	/**
	 * Gets the infos for a potentially corrupt Xing or LAME header.
	 *
	 * @return true if there is an inconsistent Xing or LAME header tag, else false
	 * @see #getProblems()
	 */
	public final boolean hasInconsistentXingHeader()
	{
		return inconsistentXingHeader;
	}

	/**
	 * Gets the data representation of the audio data block.
	 *
	 * @return the audio data
	 */
	public final MP3AudioBlock getAudioData()
	{
		return audioBlock;
	}

	/**
	 * Tests if there is information about a VBR audio stream available.
	 *
	 * @return true if there is a VBR header
	 */
	public final boolean hasVBRInfo()
	{
		return vbrInfo != null;
	}

	/**
	 * Gets the information about a VBR audio stream.
	 *
	 * @return information about how to handle a VBR stream or null if there is no VBR header
	 */
	public final MPEGVBRInfo getVBRInfo()
	{
		return vbrInfo;
	}

	/**
	 * Tests if a VBR seek table is required for a VBR audio stream but missing.
	 *
	 * @return true if the VBR seek table is missing but required
	 */
	public final boolean isMissingRequiredVBRSeekTable()
	{
		return missingRequiredVBRSeekTable;
	}

	/**
	 * Tests if this audio stream has a LAME tag inside.
	 *
	 * @return true if there is an extended LAME tag, else false
	 */
	public final boolean hasLameTag()
	{
		return lameTag != null;
	}

	/**
	 * Gets the extended LAME tag header which might be included in the audio data.
	 *
	 * @return the LAME tag info as the extension of the VBR header or null if there's no LAME
	 *         header
	 */
	public final LameTag getLameTag()
	{
		return lameTag;
	}

	/**
	 * Gets the calculated LAME MusicCRC16 of all audio frames.
	 *
	 * @return the calculated MusicCRC16 that should be the same as the one read from the LAME tag;
	 *         or a zero value if the examination wasn't crawling through all the frames to
	 *         gain this informations.
	 */
	public final int getLameMusicCRC16Calculated()
	{
		return lameMusicCRC16Calculated;
	}

	/**
	 * Gets the size of the raw audio data block.
	 *
	 * @return the size of the raw audio data block in bytes or 0 if there is no such thing
	 */
	public final long getAudioDataSize()
	{
		return audioDataSize;
	}

	/**
	 * Tests if there is any unidentified non-audio data in the MP3 file.
	 *
	 * @return true if there is unidentified meta information in the file
	 */
	public final boolean hasUnidentifiedData()
	{
		return unidentifiedDataSize > 0;
	}

	/**
	 * Gets the size of the unidentified non-audio data parts in the MP3 file.
	 *
	 * @return the total size in bytes of the unidentified parts of the MP3 file
	 */
	public final long getUnidentifiedDataSize()
	{
		return unidentifiedDataSize;
	}

	/**
	 * Gets the header information for the MPEG audio data.
	 *
	 * @return the MPEG header information
	 */
	public final MPEGAudioFrameHeader getFirstHeader()
	{
		return audioBlock != null ? audioBlock.getHeader() : null;
	}

	/**
	 * Tests if there is an exact frame statistic available from examining all audio frames.
	 *
	 * @return true if there is the information about the audio stream available, else false
	 */
	public final boolean hasAudioFrameStats()
	{
		return audioFrameStats != null;
	}

	/**
	 * Peeks the informations gathered from examining all audio frames.
	 *
	 * @return the frame statistics for the audio stream, or null if no exact statistics are
	 *         present.
	 */
	public final MPEGAudioFrameStatistics getAudioFrameStats()
	{
		return audioFrameStats;
	}

	/**
	 * Tests if the file contains an extended meta data tag without footer (the ID3v2 tag header).
	 *
	 * @return true if there is an ID3v2 tag header data in the metadata, else false
	 */
	public final boolean hasID3v2HeaderTag()
	{
		return id3v2HeaderTag != null;
	}

	/**
	 * Gets the extended meta data tag without footer.
	 *
	 * @return the ID3v2 tag header data or null if there is no such ID3v2 tag
	 */
	public final ID3v2Tag getID3v2HeaderTag()
	{
		return id3v2HeaderTag;
	}

	/**
	 * Tests if the file contains an extended meta data tag with footer.
	 *
	 * @return true if there is an ID3v2 footer tag, else false
	 */
	public final boolean hasID3v2FooterTag()
	{
		return id3v2FooterTag != null;
	}

	/**
	 * Gets the extended meta data tag with footer.
	 *
	 * @return the ID3v2 footer tag or null if there is no such ID3v2 tag
	 */
	public final ID3v2Tag getID3v2FooterTag()
	{
		return id3v2FooterTag;
	}

	/**
	 * Tests if there is an ID3v1 tag.
	 *
	 * @return true if there is an ID3v1 tag, else false
	 */
	public final boolean hasID3v1Tag()
	{
		return id3v1Tag != null;
	}

	/**
	 * Gets the old ID3v1 meta data tag.
	 *
	 * @return the meta data tag or null if there's no ID3v1 tag in the file
	 */
	public final ID3v1Tag getID3v1Tag()
	{
		return id3v1Tag;
	}

	/**
	 * Tests if there is an extended (header or footer) ID3v2 meta data tag in the file.
	 *
	 * @return true if there is an ID3v2 metadata tag, else false
	 */
	public final boolean hasID3v2Tag()
	{
		return id3v2HeaderTag != null || id3v2FooterTag != null;
	}

	/**
	 * Tests if there is an extended meta data tag with the Lyrics3 song texts.
	 *
	 * @return true if there is a Lyrics3 tag structure, else false
	 */
	public final boolean hasLyricsTag()
	{
		return lyricsTag != null;
	}

	/**
	 * Gets the Lyrics3 meta data tag.
	 *
	 * @return the Lyrics3 tag or null if there is none
	 */
	public final Lyrics3Tag getLyricsTag()
	{
		return lyricsTag;
	}

	/**
	 * Tests if there is an extended meta data tag, which utilizes the APE tag specification.
	 *
	 * @return true if there is an APE meta data tag, else false
	 */
	public final boolean hasAPETag()
	{
		return apeTag != null;
	}

	/**
	 * Gets the APE meta data tag.
	 *
	 * @return the APE tag or null if there is none
	 */
	public final APETag getAPETag()
	{
		return apeTag;
	}

	/**
	 * Tests if there is an extended meta data tag, which utilizes the MusicMatch tag
	 * specification.
	 *
	 * @return true if there is a MusicMatch meta data tag, else false
	 */
	public final boolean hasMusicMatchTag()
	{
		return musicMatchTag != null;
	}

	/**
	 * Gets the MusicMatch meta data tag.
	 *
	 * @return the MusicMatch tag or null if there is none
	 */
	public final MusicMatchTag getMusicMatchTag()
	{
		return musicMatchTag;
	}

	/**
	 * Tests if there are problems reported for this MP3 file.
	 *
	 * @return true if there are problems to get reported from inspecting the mp3 audio file
	 */
	public final boolean hasProblems()
	{
		return problems != null && problems.size() > 0;
	}

	/**
	 * Gets the number of problems reported for this MP3 file.
	 *
	 * @return the number of problems to get reported from inspecting the MP3 audio file
	 */
	public final int getProblemCount()
	{
		return problems != null ? problems.size() : 0;
	}

	/**
	 * Gets the collection of the problems reported for this MP3 file.
	 *
	 * @return a collection of exceptions or null if there are no problems to get reported from
	 *         inspecting the MP3 audio file
	 */
	public final ReadOnlyList<MP3Exception> getProblems()
	{
		return problems;
	}

	/**
	 * Gets the meta data tag value for the artist or band.
	 *
	 * @return the name (and infos) of the artist/band as a String. null is returned if this tag
	 *         isn't set
	 */
	public final String getArtistOrBandName()
	{
		String theValue;

		// The ID3v2 footer tag is consulted before the header tag, and TPE1 before TPE2. This
		// order, followed by Lyrics3, APE, MusicMatch and ID3v1, is shared by the other text
		// getters.
		if (id3v2FooterTag != null)
		{
			theValue = id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TPE1);
			if (theValue != null)
			{
				return theValue;
			}
			theValue = id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TPE2);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TPE1);
			if (theValue != null)
			{
				return theValue;
			}
			theValue = id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TPE2);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (lyricsTag != null)
		{
			theValue = lyricsTag.getExtendedArtistName();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (apeTag != null)
		{
			theValue = apeTag.getItemText("Artist");
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
			theValue = musicMatchTag.getAudioMetaData().getArtistName();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getArtist();
			// An ID3v1 field also counts as unset when it is empty, not only when it is null.
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		return null;
	}

	/**
	 * Gets the meta data tag value for the album title.
	 *
	 * @return the name of the album as a String. null is returned if this tag isn't set
	 */
	public final String getAlbumTitle()
	{
		String theValue;

		if (id3v2FooterTag != null)
		{
			theValue = id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TALB);
			if (theValue != null)
			{
				return theValue;
			}
			theValue = id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TOAL);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TALB);
			if (theValue != null)
			{
				return theValue;
			}
			theValue = id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TOAL);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (lyricsTag != null)
		{
			theValue = lyricsTag.getExtendedAlbumName();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (apeTag != null)
		{
			theValue = apeTag.getItemText("Album");
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
			theValue = musicMatchTag.getAudioMetaData().getAlbumTitle();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getAlbum();
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		return null;
	}

	/**
	 * Gets the meta data tag image value for the album cover.
	 *
	 * @return the album cover as a image. null is returned if this tag isn't set
	 */
	public final Image getAlbumCover()
	{
		// A front cover from either ID3v2 tag is returned at once. Otherwise the first decoded
		// image of any other kind is kept, footer tag before header tag, and it wins over the
		// MusicMatch image.
		Image theCover = null;
		Image theImage;

		if (id3v2FooterTag != null)
		{
			for (final ID3v2Frame thisFrame : id3v2FooterTag
			 .getFrames(ID3v2FrameMeaning.APIC))
			{
				if (thisFrame instanceof ID3v2FramePicture)
				{
					final ID3v2FramePicture thePicture = (ID3v2FramePicture) thisFrame;

					theImage = thePicture.getImageDecoded();
					if (theImage != null)
					{
						if (thePicture.getKind() == ID3v2PictureKind.COVER_FRONT)
						{
							return theImage;
						}
						else if (theCover == null)
						{
							theCover = theImage;
						}
					}
				}
			}
		}
		if (id3v2HeaderTag != null)
		{
			for (final ID3v2Frame thisFrame : id3v2HeaderTag
			 .getFrames(ID3v2FrameMeaning.APIC))
			{
				if (thisFrame instanceof ID3v2FramePicture)
				{
					final ID3v2FramePicture thePicture = (ID3v2FramePicture) thisFrame;

					theImage = thePicture.getImageDecoded();

					if (theImage != null)
					{
						if (thePicture.getKind() == ID3v2PictureKind.COVER_FRONT)
						{
							return theImage;
						}
						else if (theCover == null)
						{
							theCover = theImage;
						}
					}
				}
			}
		}
		if (theCover != null)
		{
			return theCover;
		}

		if (lyricsTag != null)
		{
			// TODO: detection
		}
		if (apeTag != null)
		{
			// TODO: detection
		}
		if (musicMatchTag != null)
		{
			theImage = musicMatchTag.getImageDecoded();
			if (theImage != null)
			{
				return theImage;
			}
		}
		if (id3v1Tag != null) ; // TODO: detection

		return null;
	}

	/**
	 * Gets the meta data tag field for the year when this content was created an released.
	 *
	 * @return the year as a int value. 0 is returned if this field isn't set.
	 */
	public final int getAlbumYear()
	{
		int theValue;
		int theMajor;

		if (id3v2FooterTag != null)
		{
			// TDRC is tried first whatever the tag version. After that, the frame IDs used depend
			// on the major version: three letters for version 2, four letters for versions 3 and
			// 4.
			theValue = parseYear(id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TDRC));
			if (theValue > 0)
			{
				return theValue;
			}
			theMajor = id3v2FooterTag.getHeader().getVersionMajor();
			switch (theMajor)
			{
			case 2:
				theValue = parseYear(id3v2FooterTag.getFrameText("TYE"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2FooterTag.getFrameText("TDA"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;

			case 3:
				theValue = parseYear(id3v2FooterTag.getFrameText("TYER"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2FooterTag.getFrameText("TDAT"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;

			case 4:
				theValue = parseYear(id3v2FooterTag.getFrameText("TYER"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2FooterTag.getFrameText("TDAT"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = parseYear(id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TDRC));
			if (theValue > 0)
			{
				return theValue;
			}
			theMajor = id3v2HeaderTag.getHeader().getVersionMajor();
			switch (theMajor)
			{
			case 2:
				theValue = parseYear(id3v2HeaderTag.getFrameText("TYE"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2HeaderTag.getFrameText("TDA"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;

			case 3:
				theValue = parseYear(id3v2HeaderTag.getFrameText("TYER"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2HeaderTag.getFrameText("TDAT"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;

			case 4:
				theValue = parseYear(id3v2HeaderTag.getFrameText("TYER"));
				if (theValue > 0)
				{
					return theValue;
				}
				theValue = parseYear(id3v2HeaderTag.getFrameText("TDAT"));
				if (theValue > 0)
				{
					return theValue;
				}
				break;
			}
		}
		if (lyricsTag != null)
		{
		}
		if (apeTag != null)
		{
			theValue = parseYear(apeTag.getItemText("Year"));
			if (theValue > 0)
			{
				return theValue;
			}
			theValue = parseYear(apeTag.getItemText("Record Date"));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
		}
		if (id3v1Tag != null)
		{
			theValue = parseYear(id3v1Tag.getYear());
			if (theValue > 0)
			{
				return theValue;
			}
		}
		return 0;
	}

	private static int parseYear(String pTextValue)
	{
		int theValue;

		if (pTextValue != null)
		{
			// Only the first four characters are parsed. A value in the form YYYY-MM-DD yields
			// just the YYYY part, and a shorter text is parsed whole.
			if (pTextValue.length() > 4)
			{
				//-- ignore all data beyond the year ----
				pTextValue = pTextValue.substring(0, 4);
			}
			try
			{
				theValue = Integer.parseInt(pTextValue);
				// Zero, negative and non-numeric values all give 0, which every caller treats as
				// "not set".
				if (theValue > 0)
				{
					return theValue;
				}
			}
			catch (final NumberFormatException e)
			{
				// default to zero if the year field isn't an integer
			}
		}
		return 0;
	}

	/**
	 * Gets the meta data tag field for the disk number.
	 *
	 * @return the number of the disk as a int value. 0 is returned if this field isn't set.
	 */
	public final int getDiskNumber()
	{
		int theValue;

		if (id3v2FooterTag != null)
		{
			theValue = parseNumberBeforeSlash(id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TPOS));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = parseNumberBeforeSlash(id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TPOS));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getTrack();
			if (theValue > 0)
			{
				// The ID3v1 track value carries the disk in its hundreds. For example, 205 gives
				// disk 205 / 100 + 1 = 3, and getTrackNumber gives 205 % 100 = 5. A value below
				// 100 means disk 1.
				return (theValue / 100) + 1;
			}
		}
		return 0;
	}

	/**
	 * Gets the meta data tag field for the track sequence number (within the album release).
	 *
	 * @return the number of the track as a int value. 0 is returned if this field isn't set.
	 */
	public final int getTrackNumber()
	{
		int theValue;

		if (id3v2FooterTag != null)
		{
			theValue = parseNumberBeforeSlash(id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TRCK));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = parseNumberBeforeSlash(id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TRCK));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (lyricsTag != null)
		{
		}
		if (apeTag != null)
		{
			theValue = parseNumberBeforeSlash(apeTag.getItemText("Track"));
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
			theValue = musicMatchTag.getAudioMetaData().getTrackNumber();
			if (theValue > 0)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getTrack();
			if (theValue > 0)
			{
				// Drops the disk hundreds encoded in the ID3v1 track value. A result of 0, as for
				// 200, is returned as 0, meaning not set.
				return theValue % 100;
			}
		}
		return 0;
	}

	private static int parseNumberBeforeSlash(String pTextValue)
	{
		int theValue;

		if (pTextValue != null)
		{
			final int theSlash = pTextValue.indexOf('/');

			// Cuts at a slash only if it is not the first character, so "3/12" gives 3. "/12" is
			// parsed whole, fails, and yields 0.
			if (theSlash > 0)
			{
				//-- ignore all data beyond the number ----
				pTextValue = pTextValue.substring(0, theSlash);
			}
			try
			{
				theValue = Integer.parseInt(pTextValue);
				if (theValue > 0)
				{
					return theValue;
				}
			}
			catch (final NumberFormatException e)
			{
				// default to zero if the field isn't an integer
			}
		}
		return 0;
	}

	/**
	 * Gets the meta data tag value for the song title.
	 *
	 * @return the name of the song as a String. null is returned if this tag isn't set
	 */
	public final String getTrackTitle()
	{
		String theValue;

		if (id3v2FooterTag != null)
		{
			theValue = id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TIT2);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			theValue = id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TIT2);
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (lyricsTag != null)
		{
			theValue = lyricsTag.getExtendedTrackTitle();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (apeTag != null)
		{
			theValue = apeTag.getItemText("Title");
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
			theValue = musicMatchTag.getAudioMetaData().getSongTitle();
			if (theValue != null)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getTitle();
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		return null;
	}

	/**
	 * Gets the meta data tag value for the song genre.
	 *
	 * @return the music genre as a String. null is returned if this tag isn't set
	 */
	public final String getTrackGenre()
	{
		String theValue;

		if (id3v2FooterTag != null)
		{
			final ID3v2Frame theGenreFrame = id3v2FooterTag.getFrame(ID3v2FrameMeaning.TCON);
			// A parsed genre frame supplies its resolved genre name. Any other TCON frame falls
			// back to its raw text.
			theValue = theGenreFrame instanceof ID3v2FrameGenre ?
			            ((ID3v2FrameGenre) theGenreFrame).getGenreName() :
			            id3v2FooterTag.getFrameText(ID3v2FrameMeaning.TCON);
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		if (id3v2HeaderTag != null)
		{
			final ID3v2Frame theGenreFrame = id3v2HeaderTag.getFrame(ID3v2FrameMeaning.TCON);
			theValue = theGenreFrame instanceof ID3v2FrameGenre ?
			            ((ID3v2FrameGenre) theGenreFrame).getGenreName() :
			            id3v2HeaderTag.getFrameText(ID3v2FrameMeaning.TCON);
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		if (lyricsTag != null)
		{
		}
		if (apeTag != null)
		{
			theValue = apeTag.getItemText("Genre");
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		if (musicMatchTag != null)
		{
			theValue = musicMatchTag.getAudioMetaData().getGenreName();
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		if (id3v1Tag != null)
		{
			theValue = id3v1Tag.getGenreName();
			if (theValue != null && theValue.length() > 0)
			{
				return theValue;
			}
		}
		return null;
	}

	/**
	 * Calculates an exact or approximated duration in milliseconds.
	 *
	 * @return the audio duration calculated with exact times. 0 is returned if this metadata
	 *         doesn't have the appropriate information.
	 */
	public final long getAudioDurationMillis()
	{
		// The duration sources are tried in falling order of exactness: full frame statistics,
		// then the ID3v2 header TLEN, then the VBR header, then an estimate from the first frame.
		// Each later source is used only while the result is still zero or less.
		final MPEGAudioFrameStatistics theAudioFrameStats = this.getAudioFrameStats();
		long theDuration = 0;

		if (theAudioFrameStats != null && theAudioFrameStats.isValid())
		{
			// firstly test the statistics to have a value, truncated to whole milliseconds
			theDuration = (long) theAudioFrameStats.getAudioDurationMillis();
		}
		if (theDuration <= 0)
		{
			final ID3v2Tag theID3v2Header = this.getID3v2HeaderTag();

			if (theID3v2Header != null && theID3v2Header.isValid())
			{
				// secondly check the TLEN frame of the id3v2 header tag for a value

				final ID3v2Frame theID3v2Length =
				 theID3v2Header.getFrames().getFirstFrame(ID3v2FrameMeaning.TLEN);

				if (theID3v2Length instanceof ID3v2FrameLength)
				{
					theDuration = ((ID3v2FrameLength) theID3v2Length).getDurationMillis();
				}
			}
		}
		if (theDuration <= 0)
		{
			final MPEGVBRInfo theVBRInfo = this.getVBRInfo();

			if (theVBRInfo != null && theVBRInfo.isValid())
			{
				// thirdly if the VBR header is valid: the approximate duration
				theDuration = theVBRInfo.getApparentAudioDurationMillis();
			}
		}
		if (theDuration <= 0)
		{
			final MP3AudioBlock theAudioBlock = this.getAudioData();
			final MPEGAudioFrameHeader theFirstFrame =
			 theAudioBlock == null ? null : theAudioBlock.getHeader();

			if (theAudioBlock != null && theAudioBlock.isValid())
			{
				// lastly calculate the duration with the first frame's bitrate
				theDuration = theFirstFrame.estimateDurationMillis(this.getAudioDataSize());
			}
		}
		return theDuration;
	}

	// ---- java.lang.Object ----

	/**
	 * Tests for equality between this MP3MetaData and the supplied object.
	 *
	 * @param obj object to be compared with this object
	 * @return true if this MP3MetaData represents the same source of metadata
	 */
	@Override
	public final boolean equals(final Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		// Exact class equality keeps subclasses from ever equalling this class or each other.
		// isEqual may therefore cast safely.
		if (obj != null && getClass() == obj.getClass())
		{
			return isEqual(obj);
		}
		return false;
	}

	/**
	 * Is overriden to implement the MP3MetaData specific equality.
	 *
	 * @param obj the object to be compared with this object
	 * @return true if this MP3MetaData represents the same source of meta data
	 */
	protected boolean isEqual(final Object obj)
	{
		final MP3MetaData that = (MP3MetaData) obj;
		// Equality and the hash ignore the cached transient fields and derived sizes. Those all
		// follow from metaInfos, apart from the statistics override and the CRC value.
		return EqualTool.equals(this.fileInfo, that.fileInfo) &&
		 EqualTool.equals(this.metaInfos, that.metaInfos) &&
		 EqualTool.equals(this.problems, that.problems) &&
		 this.inconsistentXingHeader == that.inconsistentXingHeader &&
		 this.missingRequiredVBRSeekTable == that.missingRequiredVBRSeekTable;
	}

	/**
	 * Calculates a HashCode for this MP3MetaData.
	 *
	 * <p>This method utilizes some methods of the HashTool class to calculate a hash code for this
	 * wrapped value. Derivations can overload the computeHashCode() method in order to get a
	 * different one which fits better to the derived class.
	 *
	 * @return a int representing the hash code for this instance
	 */
	@Override
	public final int hashCode()
	{
		// Mixing in the class hash keeps the result consistent with equals. Instances of different
		// classes are never equal, so their hashes need not match.
		return HashTool.combine(this.getClass().hashCode(), computeHashCode());
	}

	/**
	 * Is overridden to compute the hash code.
	 *
	 * @return a int which represents the hash code
	 */
	protected int computeHashCode()
	{
		return HashTool.combine(
		 HashTool.compute(fileInfo),
		 HashTool.compute(metaInfos),
		 HashTool.compute(problems),
		 HashTool.compute(inconsistentXingHeader),
		 HashTool.compute(missingRequiredVBRSeekTable));
	}

	/**
	 * Gets a debug string for the meta data information.
	 *
	 * @return a debug string
	 */
	@Override
	public String toString()
	{
		return fileInfo.toString();
	}

	/**
	 * Dumps all the metadata to the supplied writer.
	 *
	 * @param pWriter the debug print destination, which will be flushed before the method returns
	 * @throws NullPointerException if pWriter is null
	 */
	public final void dump(final PrintWriter pWriter)
	{
		pWriter.println("=====================================================");
		pWriter.println("MP3 meta data:");
		fileInfo.dump(pWriter);
		pWriter.println("- audio data:    " + audioDataSize + " bytes");
		for (final MP3MetaInfo thisInfo : metaInfos)
		{
			pWriter.println("----------");
			thisInfo.dump(pWriter);
		}
		// A zero value means the music CRC was not calculated, so nothing is printed for it.
		if (lameMusicCRC16Calculated != 0)
		{
			pWriter.println("----------");
			pWriter.println("LAME MusicCRC:");
			pWriter.println("- calculated:     0x" +
			 StringTool.toHexString(lameMusicCRC16Calculated, 4, false));
		}
		if (problems != null && problems.size() > 0)
		{
			pWriter.println("----------");
			pWriter.println("problems:");
			for (final MP3Exception thisProblem : problems)
			{
				pWriter.println("- " + thisProblem.getMessage());
			}
		}
		pWriter.println("=====================================================");
		pWriter.flush();
	}
}
