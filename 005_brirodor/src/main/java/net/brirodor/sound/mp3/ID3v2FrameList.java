/*
 * Declares read-only access to a sequence of ID3v2Frame objects, with lookups by frame id or
 * meaning, validity checks, and content comparison or difference reporting against another such
 * list.
 */
package net.brirodor.sound.mp3;

import java.util.List;

import net.brirodor.util.ReadOnlyList;
import net.brirodor.util.validation.ValidationInfoImpl;

/**
 *  A read-only list of {@link ID3v2Frame}s.
 */
public interface ID3v2FrameList extends ReadOnlyList<ID3v2Frame> {
	public ID3v2Frame getFirstFrame(String pFrameId);

	public ID3v2Frame getFirstFrame(ID3v2FrameMeaning pMeaning);

	public Iterable<ID3v2Frame> getAllFrames(ID3v2FrameMeaning pMeaning);

	public void checkDataValid() throws MP3Exception;

	public boolean isDataValid();

	public boolean hasSameContentAs(ID3v2FrameList pOther);

	public void checkSameContentAs(ID3v2FrameList pOther) throws MP3Exception;

	public boolean reportContentDifferences(ID3v2FrameList pOther,
			ValidationInfoImpl pReportInto);

	public void reportConsistencyProblemsInto(List<MP3Exception> pReportInto);
}
