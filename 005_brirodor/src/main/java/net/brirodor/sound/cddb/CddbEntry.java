package net.brirodor.sound.cddb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.Assignable;
import net.brirodor.util.CompareTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.StringTokenizer;

/**
 * A single CDDB database entry for an audio CD. Each CDDB database entry holds
 * information about its fingerprint (playing length and frame offset for each
 * track), information about the disc (the year, the genre, and artist, title,
 * play order, and extended information about the disc), and information about
 * each track (the artist, title, and extended information about the track).
 */
public final class CddbEntry implements Assignable<CddbEntry>, Comparable<CddbEntry>, Duplicatable<CddbEntry>, Serializable {

    private boolean mbModified;

    private String mCategory;
    private int mnRevision;
    private String mSubmittedVia;

    private CddbFingerprint mFingerprint;
    private CddbId[] mDiscIdAliases;

    private String mDiscArtist;
    private String mDiscTitle;
    private int mnDiscYear;
    private String mDiscGenre;
    private String mDiscExtendedInfo;
    private int[] mPlayOrder;

    private String[] mTrackArtists;
    private String[] mTrackTitles;
    private String[] mTrackExtendedInfos;

    private static final long serialVersionUID = -226415099450036280L;

    /**
     * Constructs a new, empty CDDB database entry.
     *
     * @param pCategory a category
     * @param pFingerprint an audio CD fingerprint
     * @param pArtistAndTitle a disc artist and title
     */
    public CddbEntry(String pCategory, CddbFingerprint pFingerprint, String pArtistAndTitle) {

        // A newly built entry counts as modified, so prepareForSubmit will raise its revision from
        // 0 to 1 before the first submission.
        mbModified = true;

        mCategory = ArgumentTool.nonNullArgument(pCategory, "pCategory");
        mnRevision = 0;
        mSubmittedVia = CddbFormat.CLIENT_IDENTIFIER;

        // The fingerprint is duplicated so later changes through setDiscId do not reach the
        // caller's object.
        mFingerprint = ArgumentTool.nonNullArgument(pFingerprint, "pFingerprint").duplicate();
        mDiscIdAliases = new CddbId[0];

        String[] sArtistAndTitle = splitArtistAndTitle(
                ArgumentTool.nonNullArgument(pArtistAndTitle, "pArtistAndTitle"));

        mDiscArtist = sArtistAndTitle[0];
        mDiscTitle = sArtistAndTitle[1];
        mnDiscYear = 0;
        mDiscGenre = "";

        // All three track arrays share the fingerprint's track count, and each element starts as
        // "" because the setters call equals on the current value.
        mTrackArtists = new String[mFingerprint.getTrackCount()];
        mTrackTitles = new String[mTrackArtists.length];
        mTrackExtendedInfos = new String[mTrackArtists.length];

        for (int trackIndex = 0; (trackIndex < mTrackArtists.length); ++trackIndex) {
            mTrackArtists[trackIndex] = "";
            mTrackTitles[trackIndex] = "";
            mTrackExtendedInfos[trackIndex] = "";
        }

        mDiscExtendedInfo = "";
        mPlayOrder = new int[0];
    }

    /**
     * Constructs a CDDB database entry from data parsed from the specified
     * formatted CDDB entry.
     *
     * @param pCategory a category
     * @param pFormattedEntry a string containing a formatted CDDB entry
     * @throws CddbFormatException if the specified string contains an invalid
     *         CDDB entry
     */
    public CddbEntry(String pCategory, String pFormattedEntry) throws CddbFormatException {

        ArgumentTool.nonEmptyString(pCategory, "pCategory");

        parse(pFormattedEntry);

        // The flag and category are set after parse, so a parse failure throws before the object
        // is fully initialised.
        mbModified = false;
        mCategory = pCategory;
    }

    /**
     * Constructs a new copy of the specified CDDB database entry.
     *
     * @param pEntry a CDDB database entry
     */
    public CddbEntry(CddbEntry pEntry) {
        // The copy constructor shares the immutable strings but duplicates the fingerprint and all
        // arrays, so edits to one copy do not show in the other.
        copyFrom(pEntry);
    }

    /**
     * Creates a duplicate of this CDDB database entry.
     *
     * @return a duplicate object
     */
    public CddbEntry duplicate() {
        return DuplicateTool.checkDuplicated(this, new CddbEntry(this));
    }

    /**
     * Copies the instance members of the specified object to this object.
     *
     * @param pOther a CDDB database entry to copy
     */
    public final void assign(CddbEntry pOther) {
        // Assignment requires the exact same runtime class; self-assignment is skipped so copyFrom
        // does not duplicate the arrays it is reading from.
        if (getClass() != pOther.getClass()) {
            throw new ClassCastException(
                    "cannot assign " + pOther.getClass() + " to " + getClass());
        }
        else if (pOther != this) {
            doAssign(pOther);
        }
    }

    /**
     * Copies the instance members of the specified object to this object. The
     * classes must be the same.
     *
     * @param pOther a CDDB database entry to copy
     */
    protected void doAssign(Object pOther) {
        copyFrom((CddbEntry)pOther);
    }

    /**
     * Compare this CDDB database entry and the specified CDDB database entry.
     *
     * @param pOther a CDDB database entry
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object
     */
    public final int compareTo(CddbEntry pOther) {
        if (this == pOther) {
            return 0;
        }
        else if (pOther == null) {
            return 1;
        }
        else if (getClass() != pOther.getClass()) {
            return getClass().getName().compareTo(pOther.getClass().getName());
        }
        else {
            return compareMembers(pOther);
        }
    }

    /**
     * Compares the instance members of the specified object to this object. The
     * classes must be the same.
     *
     * @param pOther a CDDB database entry to compare
     * @return a negative integer, zero, or a positive integer as this object is
     *         less than, equal to, or greater than the specified object
     */
    protected int compareMembers(Object pOther) {

        CddbEntry other = (CddbEntry)pOther;
        int unequal;

        // The modified flag is compared first, so two entries with identical data but different
        // modified states are unequal and order by that flag.
        if ((unequal = CompareTool.compare(mbModified, other.mbModified)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mCategory, other.mCategory)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mnRevision, other.mnRevision)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mSubmittedVia, other.mSubmittedVia)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mFingerprint, other.mFingerprint)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mDiscIdAliases, other.mDiscIdAliases)) != 0)
        {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mDiscArtist, other.mDiscArtist)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mDiscTitle, other.mDiscTitle)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mnDiscYear, other.mnDiscYear)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mDiscGenre, other.mDiscGenre)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mTrackArtists, other.mTrackArtists)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mTrackTitles, other.mTrackTitles)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mDiscExtendedInfo, other.mDiscExtendedInfo)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mTrackExtendedInfos, other.mTrackExtendedInfos)) != 0) {
            return unequal;
        }
        else if ((unequal = CompareTool.compare(mPlayOrder, other.mPlayOrder)) != 0) {
            return unequal;
        }
        else {
            return unequal;
        }
    }

    /**
     * Compares this CDDB database entry to the specified object.
     *
     * @param pOther an object to be compared with this CDDB database entry
     * @return true if the specified object is the same as this CDDB database
     *         entry
     */
    public final boolean equals(Object pOther) {

        if (pOther == this) {
            return true;
        }
        else if (pOther == null || getClass() != pOther.getClass()) {
            return false;
        }
        else {
            return isEqual(pOther);
        }
    }

    /**
     * Compares the instance members of the specified object to this object. The
     * classes must be the same.
     *
     * @param pOther a CDDB database entry to compare
     * @return true if the specified object is the same as this CDDB database
     *         entry
     */
    protected boolean isEqual(Object pOther) {
        CddbEntry other = (CddbEntry)pOther;
        // Equality includes the modified flag and revision, so an entry parsed from its own
        // formatted output differs if it was modified.
        return (
                        EqualTool.equals(mbModified, other.mbModified) &&
                        EqualTool.equals(mCategory, other.mCategory) &&
                        EqualTool.equals(mnRevision, other.mnRevision) &&
                        EqualTool.equals(mSubmittedVia, other.mSubmittedVia) &&
                        EqualTool.equals(mFingerprint, other.mFingerprint) &&
                        EqualTool.equals(mDiscIdAliases, other.mDiscIdAliases) &&
                        EqualTool.equals(mDiscArtist, other.mDiscArtist) &&
                        EqualTool.equals(mDiscTitle, other.mDiscTitle) &&
                        EqualTool.equals(mnDiscYear, other.mnDiscYear) &&
                        EqualTool.equals(mDiscGenre, other.mDiscGenre) &&
                        EqualTool.equals(mTrackArtists, other.mTrackArtists) &&
                        EqualTool.equals(mTrackTitles, other.mTrackTitles) &&
                        EqualTool.equals(mDiscExtendedInfo, other.mDiscExtendedInfo) &&
                        EqualTool.equals(mTrackExtendedInfos, other.mTrackExtendedInfos) &&
                        EqualTool.equals(mPlayOrder, other.mPlayOrder));
    }

    /**
     * Returns a hash code value for this CDDB database entry.
     *
     * @return a hash code value
     */
    public final int hashCode() {
        // The class hash is mixed in to stay consistent with equals, which also requires the same
        // class.
        return HashTool.combine(getClass().hashCode(), computeHashCode());
    }

    /**
     * Computes the hash code for the instance members of this object.
     *
     * @return a hash code value
     */
    protected int computeHashCode() {
        return HashTool.combine(new int[] {
                        HashTool.compute(mbModified),
                        HashTool.compute(mCategory),
                        HashTool.compute(mnRevision),
                        HashTool.compute(mSubmittedVia),
                        HashTool.compute(mFingerprint),
                        HashTool.compute(mDiscIdAliases),
                        HashTool.compute(mDiscArtist),
                        HashTool.compute(mDiscTitle),
                        HashTool.compute(mnDiscYear),
                        HashTool.compute(mDiscGenre),
                        HashTool.compute(mTrackArtists),
                        HashTool.compute(mTrackTitles),
                        HashTool.compute(mDiscExtendedInfo),
                        HashTool.compute(mTrackExtendedInfos),
                        HashTool.compute(mPlayOrder)
                });
    }

    /**
     * Returns a string that represents this CDDB database entry.
     *
     * @return a string
     */
    public String toString() {
        return (mCategory + " / " + joinArtistAndTitle(mDiscArtist, mDiscTitle));
    }

    /**
     * Returns true if the contents of this CDDB database entry have been
     * modified.
     *
     * @return true if the contents of this CDDB database entry have been
     *         modified
     */
    public boolean isModified() {
        return mbModified;
    }

    /**
     * Returns true if the contents of this CDDB database entry have been
     * modified.
     *
     * @return true if the contents of this CDDB database entry have been
     *         modified
     */
    public boolean getModified() {
        return mbModified;
    }

    /**
     * Sets the modified flag for this CDDB database entry.
     *
     * @param pbModified the new modified flag value
     */
    public void setModified(boolean pbModified) {
        mbModified = pbModified;
    }

    /**
     * Sets the modified flag for this CDDB database entry.
     */
    public void setModified() {
        mbModified = true;
    }

    /**
     * Resets the modified flag for this CDDB database entry.
     */
    public void setUnmodified() {
        mbModified = false;
    }

    /**
     * Returns the category.
     *
     * @return the category
     */
    public String getCategory() {
        return mCategory;
    }

    /**
     * Sets the category.
     *
     * @param pCategory the new category
     */
    public void setCategory(String pCategory) {

        ArgumentTool.nonEmptyString(pCategory, "pCategory");

        // Setters mark the entry modified only when the value actually changes, so setting the
        // same value keeps an unmodified entry unmodified.
        if (!mCategory.equals(pCategory)) {
            mCategory = pCategory;
            setModified();
        }
    }

    /**
     * Returns the revision number that is incremented when a modified entry is
     * prepared for submission.
     *
     * @return the revision
     */
    public int getRevision() {
        return mnRevision;
    }

    /**
     * Increments the revision number.
     */
    public void incrementRevision() {
        ++mnRevision;
        setModified();
    }

    /**
     * Returns an identifier of the tool used to submit this entry to the CDDB
     * database.
     *
     * @return an identifier of the submission tool
     */
    public String getSubmittedVia() {
        return mSubmittedVia;
    }

    /**
     * Sets an identifier of the tool used to submit this entry to the CDDB
     * database.
     *
     * @param pSubmittedVia an identifier of the submission tool
     */
    public void setSubmittedVia(String pSubmittedVia) {

        ArgumentTool.nonEmptyString(pSubmittedVia, "pSubmittedVia");

        if (!mSubmittedVia.equals(pSubmittedVia)) {
            mSubmittedVia = pSubmittedVia;
            setModified();
        }
    }

    /**
     * Returns the disc identifier.
     *
     * @return the disc identifier
     */
    public CddbId getDiscId() {
        return mFingerprint.getDiscId();
    }

    /**
     * Returns the fingerprint for this CDDB database entry.
     *
     * @return a fingerprint
     */
    public final CddbFingerprint getFingerprint() {
        // A duplicate is returned so callers cannot change the disc id without going through
        // setDiscId, which keeps the alias list.
        return mFingerprint.duplicate();
    }

    /**
     * Sets the disc identifier. The previous identifier becomes an alias.
     *
     * @param pDiscId a disc identifier
     */
    public void setDiscId(CddbId pDiscId) {

        ArgumentTool.nonNullArgument(pDiscId, "pDiscId");

        // Swapping in a known alias puts the current id into that alias slot, so no id is lost or
        // listed twice; an unknown id pushes the current id to the front of the alias list.
        if (!pDiscId.equals(mFingerprint.getDiscId())) {
            boolean bNewDiscId = true;
            for (int discIdAliasIndex = 0; discIdAliasIndex < mDiscIdAliases.length; ++discIdAliasIndex) {
                if (pDiscId.equals(mDiscIdAliases[discIdAliasIndex])) {
                    bNewDiscId = false;
                    mDiscIdAliases[discIdAliasIndex] = mFingerprint.getDiscId();
                }
            }
            if (bNewDiscId) {
                // For example with disc id A and aliases [B], setting C gives disc id C and
                // aliases [A, B]; setting B instead gives disc id B and aliases [A].
                CddbId[] discIdAliases = new CddbId[mDiscIdAliases.length + 1];
                discIdAliases[0] = mFingerprint.getDiscId();
                for (int discIdAliasIndex = 0; discIdAliasIndex < mDiscIdAliases.length; ++discIdAliasIndex) {
                    discIdAliases[discIdAliasIndex + 1] = mDiscIdAliases[discIdAliasIndex];
                }
                mDiscIdAliases = discIdAliases;
            }
            mFingerprint.setDiscId(pDiscId);
            setModified();
        }
    }

    /**
     * Returns the disc identifier alias count.
     *
     * @return the disc identifer alias count
     */
    public int getDiscIdAliasCount() {
        return mDiscIdAliases.length;
    }

    /**
     * Returns the disc identifier alias at the specified index.
     *
     * @param pnIndex an index in 0..getDiscIdAliasCount() - 1
     * @return the disc identifier alias
     */
    public CddbId getDiscIdAlias(int pnIndex) {
        return mDiscIdAliases[pnIndex];
    }

    /**
     * Returns the number of audio tracks for this CDDB database entry.
     *
     * @return the number of audio tracks
     */
    public int getTrackCount() {
        return mFingerprint.getTrackCount();
    }

    /**
     * Returns the frame offset for a track.
     *
     * @param pnTrackIndex an index in 0..getTrackCount() - 1
     * @return the frame offset for the specified audio track
     */
    public int getTrackFrameOffset(int pnTrackIndex) {
        return mFingerprint.getTrackFrameOffset(pnTrackIndex);
    }

    /**
     * Returns the disc length in seconds.
     *
     * @return the disc length in seconds
     */
    public int getDiscLengthSeconds() {
        return mFingerprint.getDiscLengthSeconds();
    }

    /**
     * Sets the fingerprint for this CDDB database entry.
     *
     * @param pFingerprint a fingerprint
     * @throws IllegalArgumentException if the new fingerprint has a different
     *         track count
     */
    public void setFingerprint(CddbFingerprint pFingerprint) {

        ArgumentTool.nonNullArgument(pFingerprint, "pFingerprint");

        if (!mFingerprint.equals(pFingerprint)) {
            // The track arrays were sized from the old fingerprint, so a different track count
            // would leave them out of step.
            if (mFingerprint.getTrackCount() != pFingerprint.getTrackCount()) {
                throw new IllegalArgumentException("new fingerprint has different track count");
            }
            // Unlike the constructor, this keeps the caller's object, so later changes to it
            // through the caller also change this entry.
            mFingerprint = pFingerprint;
            setModified();
        }
    }

    /**
     * Returns the name of the disc artist.
     *
     * @return the name of the disc artist
     */
    public String getDiscArtist() {
        return mDiscArtist;
    }

    /**
     * Sets the name of the disc artist.
     *
     * @param pDiscArtist the name of the disc artist
     */
    public void setDiscArtist(String pDiscArtist) {

        ArgumentTool.nonNullArgument(pDiscArtist, "pDiscArtist");

        if (!mDiscArtist.equals(pDiscArtist)) {
            mDiscArtist = pDiscArtist;
            setModified();
        }
    }

    /**
     * Returns the title of the CD.
     *
     * @return the title of the CD
     */
    public String getDiscTitle() {
        return mDiscTitle;
    }

    /**
     * Sets the title of the CD.
     *
     * @param pDiscTitle the title of the CD
     */
    public void setDiscTitle(String pDiscTitle) {

        ArgumentTool.nonEmptyString(pDiscTitle, "pDiscTitle");

        if (!mDiscTitle.equals(pDiscTitle)) {
            mDiscTitle = pDiscTitle;
            setModified();
        }
    }

    /**
     * Returns the year of the CD.
     *
     * @return the year of the CD in 0..9999
     */
    public int getDiscYear() {
        return mnDiscYear;
    }

    /**
     * Sets the year of the CD.
     *
     * @param pnDiscYear the year of the CD in 0..9999
     */
    public void setDiscYear(int pnDiscYear) {

        ArgumentTool.assertTrue(pnDiscYear >= 0, "pnDiscYear >= 0");
        ArgumentTool.assertTrue(pnDiscYear <= 9999, "pnDiscYear <= 9999");

        if (mnDiscYear != pnDiscYear) {
            mnDiscYear = pnDiscYear;
            setModified();
        }
    }

    /**
     * Returns the genre of the CD.
     *
     * @return the genre of the CD
     */
    public String getDiscGenre() {
        return mDiscGenre;
    }

    /**
     * Sets the genre of the CD.
     *
     * @param pDiscGenre the genre of the CD
     */
    public void setDiscGenre(String pDiscGenre) {

        ArgumentTool.nonNullArgument(pDiscGenre, "pDiscGenre");

        if (!mDiscGenre.equals(pDiscGenre)) {
            mDiscGenre = pDiscGenre;
            setModified();
        }
    }

    /**
     * Returns the extended CD information.
     *
     * @return the extended CD information
     */
    public String getDiscExtendedInfo() {
        return mDiscExtendedInfo;
    }

    /**
     * Sets the extended CD information.
     *
     * @param pDiscExtendedInfo the extended CD information
     */
    public void setDiscExtendedInfo(String pDiscExtendedInfo) {

        ArgumentTool.nonNullArgument(pDiscExtendedInfo, "pDiscExtendedInfo");

        if (!mDiscExtendedInfo.equals(pDiscExtendedInfo)) {
            mDiscExtendedInfo = pDiscExtendedInfo;
            setModified();
        }
    }

    /**
     * Returns the name of the artist for a track.
     *
     * @param pnTrackIndex an index in 0..getTrackCount() - 1
     * @return the name of the artist for a track
     */
    public String getTrackArtist(int pnTrackIndex) {
        return mTrackArtists[pnTrackIndex];
    }

    /**
     * Sets the name of the artist for a track.
     *
     * @param pnTrackIndex an index in 0..getTrackCount() - 1
     * @param pTrackArtist the name of the artist
     */
    public void setTrackArtist(int pnTrackIndex, String pTrackArtist) {

        ArgumentTool.nonNullArgument(pTrackArtist, "pTrackArtist");

        if (!mTrackArtists[pnTrackIndex].equals(pTrackArtist)) {
            mTrackArtists[pnTrackIndex] = pTrackArtist;
            setModified();
        }
    }
    /**
     * Returns the title of a track.
     *
     * @param pnIndex an index in 0..getTrackCount() - 1
     * @return the title of a track
     */
    public String getTrackTitle(int pnIndex) {
        return mTrackTitles[pnIndex];
    }

    /**
     * Sets the title of a track.
     *
     * @param pnIndex an index in 0..getTrackCount() - 1
     * @param pTrackTitle the title of the track
     */
    public void setTrackTitle(int pnIndex, String pTrackTitle) {

        ArgumentTool.nonEmptyString(pTrackTitle, "pTrackTitle");

        if (!mTrackTitles[pnIndex].equals(pTrackTitle)) {
            mTrackTitles[pnIndex] = pTrackTitle;
            setModified();
        }
    }

    /**
     * Returns the extended information for a track.
     *
     * @param pnIndex an index in 0..getTrackCount() - 1
     * @return the extended information for a track
     */
    public String getTrackExtendedInfo(int pnIndex) {
        return mTrackExtendedInfos[pnIndex];
    }

    /**
     * Sets the extended information for a track.
     *
     * @param pnIndex an index in 0..getTrackCount() - 1
     * @param pTrackExtendedInfo the extended information for the track
     */
    public void setTrackExtendedInfo(int pnIndex, String pTrackExtendedInfo) {

        ArgumentTool.nonNullArgument(pTrackExtendedInfo, "pTrackExtendedInfo");

        if (!mTrackExtendedInfos[pnIndex].equals(pTrackExtendedInfo)) {
            mTrackExtendedInfos[pnIndex] = pTrackExtendedInfo;
            setModified();
        }
    }

    /**
     * Prepares this CDDB database entry for the submission operation.
     */
    public void prepareForSubmit() {

        // An unmodified entry is left as is, so calling this twice raises the revision only once.
        if (mbModified) {

            ++mnRevision;
            mSubmittedVia = CddbFormat.CLIENT_IDENTIFIER;
            mbModified = false;
        }
    }

    /**
     * Formats this entry for submission to a CDDB database.
     *
     * @return the formatted string
     */
    public String format() {

        StringWriter writer = new StringWriter();

        writer.write("# xmcd");
        writer.write("\r\n");

        writer.write("#");
        writer.write("\r\n");
        writer.write("#");
        writer.write(" Track frame offsets:");
        writer.write("\r\n");

        for (int trackIndex = 0; (trackIndex < mFingerprint.getTrackCount()); ++trackIndex) {
            writer.write("#");
            writer.write("   ");
            writer.write("" + mFingerprint.getTrackFrameOffset(trackIndex));
            writer.write("\r\n");
        }

        writer.write("#");
        writer.write("\r\n");
        writer.write("#");
        writer.write(" Disc length: " +  mFingerprint.getDiscLengthSeconds() + " seconds");
        writer.write("\r\n");
        writer.write("#");
        writer.write("\r\n");
        writer.write("#");
        writer.write(" Revision: " + mnRevision);
        writer.write("\r\n");
        writer.write("#");
        writer.write(" Submitted via: " + mSubmittedVia);
        writer.write("\r\n");
        writer.write("#");
        writer.write("\r\n");

        StringBuilder formattedDiscIdAliases = new StringBuilder();
        formattedDiscIdAliases.append(mFingerprint.getDiscId().toString());
        for (int discIdAliasIndex = 0; (discIdAliasIndex < mDiscIdAliases.length); ++discIdAliasIndex) {
            formattedDiscIdAliases.append(",");
            formattedDiscIdAliases.append(mDiscIdAliases[discIdAliasIndex].toString());
        }
        writeKeywordLine(writer, "DISCID", formattedDiscIdAliases.toString());
        writeKeywordLine(writer, "DTITLE", joinArtistAndTitle(mDiscArtist, mDiscTitle));
        // Year 0 means "no year" and is written as an empty value, which the parser reads back as
        // 0.
        writeKeywordLine(writer, "DYEAR", (mnDiscYear == 0) ? "" : "" + mnDiscYear);
        writeKeywordLine(writer, "DGENRE", mDiscGenre);
        for (int trackIndex = 0; (trackIndex < mTrackArtists.length); ++trackIndex) {
            writeKeywordLine(
                    writer,
                    "TTITLE" + trackIndex,
                    joinArtistAndTitle(mTrackArtists[trackIndex], mTrackTitles[trackIndex]));
        }
        writeKeywordLine(writer, "EXTD", mDiscExtendedInfo);
        for (int trackIndex = 0; (trackIndex < mTrackExtendedInfos.length); ++trackIndex) {
            writeKeywordLine(writer, "EXTT" + trackIndex, mTrackExtendedInfos[trackIndex]);
        }
        StringBuilder formattedPlayOrder = new StringBuilder();
        if (mPlayOrder.length > 0) {
            formattedPlayOrder.append(mPlayOrder[0]);
            for (int trackNumber = 1; (trackNumber < mPlayOrder.length); ++trackNumber) {
                formattedPlayOrder.append("," + mPlayOrder[trackNumber]);
            }
        }
        writeKeywordLine(writer, "PLAYORDER", formattedPlayOrder.toString());

        return writer.toString();
    }

    /**
     * Copies the specified CDDB database entry to this entry.
     *
     * @param pEntry a CDDB database entry
     */
    private void copyFrom(CddbEntry pEntry) {

        mbModified = pEntry.mbModified;
        mCategory = pEntry.mCategory;
        mnRevision = pEntry.mnRevision;
        mSubmittedVia = pEntry.mSubmittedVia;
        mFingerprint = pEntry.mFingerprint.duplicate();
        mDiscIdAliases = DuplicateTool.duplicate(pEntry.mDiscIdAliases);
        mDiscArtist = pEntry.mDiscArtist;
        mDiscTitle = pEntry.mDiscTitle;
        mnDiscYear = pEntry.mnDiscYear;
        mDiscGenre = pEntry.mDiscGenre;
        mTrackArtists = DuplicateTool.duplicate(pEntry.mTrackArtists);
        mTrackTitles = DuplicateTool.duplicate(pEntry.mTrackTitles);
        mDiscExtendedInfo = pEntry.mDiscExtendedInfo;
        mTrackExtendedInfos = DuplicateTool.duplicate(pEntry.mTrackExtendedInfos);
        mPlayOrder = DuplicateTool.duplicate(pEntry.mPlayOrder);
    }

    /**
     * Joins an artist and title string using a separator string unless the
     * artist is empty.
     *
     * @param pArtist an artist
     * @param pTitle a title
     * @return the unified string
     */
    private String joinArtistAndTitle(String pArtist, String pTitle) {
        // When the artist equals the title only one copy is written; splitArtistAndTitle then
        // returns an empty artist, so the round trip does not restore the artist.
        if (pArtist.length() > 0) {
            if (!pArtist.equals(pTitle)) {
                return (pArtist + " / " + pTitle);
            }
            else {
                return pArtist;
            }
        }
        else {
            return pTitle;
        }
    }

    /**
     * Splits an artist and title string.
     *
     * @param pArtistAndTitle a string formed by joining an artist and title
     * @return a pair of artist and title strings
     */
    private String[] splitArtistAndTitle(String pArtistAndTitle) {

        String[] sArtistTitle = new String[2];

        sArtistTitle[0] = "";
        sArtistTitle[1] = pArtistAndTitle;

        // Only the first " / " splits, so "A / B / C" gives artist "A" and title "B / C"; a string
        // without it gives an empty artist.
        int artistTitleSeparatorIndex = pArtistAndTitle.indexOf(" / ");
        if (artistTitleSeparatorIndex >= 0) {
            sArtistTitle[0] = pArtistAndTitle.substring(0, artistTitleSeparatorIndex);
            sArtistTitle[1] = pArtistAndTitle.substring(
                    artistTitleSeparatorIndex + " / ".length());
        }

        return sArtistTitle;
    }

    /**
     * Parses a CDDB database entry.
     *
     * @param pFormattedEntry a string containing a formatted CDDB entry
     * @throws CddbFormatException if the specified string contains an invalid
     *         CDDB entry
     */
    private void parse(String pFormattedEntry) throws CddbFormatException {

        BufferedReader reader = new BufferedReader(new StringReader(pFormattedEntry));

        try {

            StringBuilder headerBuilder = new StringBuilder();
            String line = reader.readLine();

            // The entry must begin with the "# xmcd" signature line; a null or empty input is
            // rejected here.
            if (line == null || !line.startsWith("# xmcd")) {
                throw new CddbFormatException("invalid entry header: " + line);
            }

            // If no offsets heading is found, line becomes null and the offset loop finds no
            // tracks.
            while (line != null && !line.startsWith("# Track frame offsets:")) {
                line = reader.readLine();
            }

            line = reader.readLine();
            int trackFrameOffset = parseOffsetLine(line);
            int trackCount = 0;
            // Offsets are collected until the first line that is not "# <positive integer>"; a
            // zero, a negative value or a non-numeric line ends the list, so a track offset of 0
            // would end the list early.
            while (trackFrameOffset > 0) {
                ++trackCount;
                headerBuilder.append(" ");
                headerBuilder.append(trackFrameOffset);
                line = reader.readLine();
                trackFrameOffset = parseOffsetLine(line);
            }
            // The fingerprint header is built as "<discid> <trackCount> <offset>... <seconds>";
            // for example two tracks at 150 and 18000 on a 2400 second disc give "<discid> 2 150
            // 18000 2400" once the disc id is inserted at line 972.
            headerBuilder.insert(0, trackCount);

            // Only consecutive comment lines are scanned for length, revision and submitter, so a
            // non-comment line between them and the offsets stops the scan and leaves those values
            // unset.
            while (line != null && line.startsWith("#")) {

                if (line.startsWith("# Disc length:")) {
                    headerBuilder.append(" ");
                    // The "+ 1" skips the single space after the colon, so "# Disc length: 2400
                    // seconds" yields the token "2400"; a line with nothing after the colon makes
                    // substring throw StringIndexOutOfBoundsException.
                    headerBuilder.append(new StringTokenizer(line.substring("# Disc length:".length() + 1), " \t")
                            .nextToken());
                }
                else if (line.startsWith("# Revision:")) {
                    try {
                        mnRevision = Integer.parseInt(line.substring("# Revision:".length() + 1).trim());
                    }
                    catch (NumberFormatException e) {
                        throw new CddbFormatException("revision is invalid: " + e);
                    }
                }
                else if (line.startsWith("# Submitted via:")) {
                    // The value keeps any trailing whitespace, unlike the revision, which is
                    // trimmed.
                    mSubmittedVia = line.substring("# Submitted via:".length() + 1);
                }

                line = reader.readLine();
            }

            StringBuilder formattedDiscIdAliases = new StringBuilder();
            // The first comma-separated DISCID value is the disc id proper and goes into the
            // fingerprint header; every further value becomes an alias, so "a,b,c" gives two
            // aliases.
            line = readKeywordLines(reader, line, "DISCID", formattedDiscIdAliases);
            StringTokenizer st = new StringTokenizer(formattedDiscIdAliases.toString(), ",");
            int discIds = st.getTokenCount();
            // The disc id is prepended after the track count was inserted, so the insert order
            // yields "<discid> <count> ..." and must not be swapped.
            headerBuilder.insert(0, " ");
            headerBuilder.insert(0, st.getToken(0));
            // This assumes at least one DISCID token; an empty DISCID value gives a token count of
            // zero and a negative array size.
            mDiscIdAliases = new CddbId[discIds - 1];
            for (int discIdAliasIndex = 1; discIdAliasIndex < discIds; ++discIdAliasIndex) {
                mDiscIdAliases[discIdAliasIndex - 1] = new CddbId(st.getToken(discIdAliasIndex));
            }
            // The fingerprint needs the disc id, so it is built only after DISCID is read, and the
            // track arrays below are sized from it.
            mFingerprint = new CddbFingerprint(headerBuilder.toString());

            StringBuilder formattedDiscArtistAndTitle = new StringBuilder();
            line = readKeywordLines(reader, line, "DTITLE", formattedDiscArtistAndTitle);
            String[] sDiscArtistAndTitle = splitArtistAndTitle(formattedDiscArtistAndTitle.toString());
            mDiscArtist = sDiscArtistAndTitle[0];
            mDiscTitle = sDiscArtistAndTitle[1];

            // Comment lines between keyword lines are skipped here so that the startsWith tests on
            // DYEAR and DGENRE see the next real keyword.
            while (line != null && line.startsWith("#")) {
                line = reader.readLine();
            }

            // DYEAR and DGENRE are optional; a missing line or an empty value leaves year 0 and an
            // empty genre, which matches how format writes them.
            mnDiscYear = 0;
            if (line != null && line.startsWith("DYEAR")) {
                StringBuilder formattedDiscYear = new StringBuilder();
                line = readKeywordLines(reader, line, "DYEAR", formattedDiscYear);
                if (formattedDiscYear.length() > 0) {
                    try {
                        mnDiscYear = Integer.parseInt(formattedDiscYear.toString());
                    }
                    catch (NumberFormatException e) {
                        throw new CddbFormatException("disc year is invalid: " + e);
                    }
                    // This applies the same 0..9999 range as setDiscYear, so a parsed entry cannot
                    // hold a year the setter would reject.
                    if ((mnDiscYear < 0) || (mnDiscYear > 9999)) {
                        throw new CddbFormatException("disc year is not in 0..9999: " + mnDiscYear);
                    }
                }
            }

            while (line != null && line.startsWith("#")) {
                line = reader.readLine();
            }

            mDiscGenre = "";
            if (line != null && line.startsWith("DGENRE")) {
                StringBuilder formattedDiscGenre = new StringBuilder();
                line = readKeywordLines(reader, line, "DGENRE", formattedDiscGenre);
                mDiscGenre = formattedDiscGenre.toString();
            }

            mTrackArtists = new String[mFingerprint.getTrackCount()];
            mTrackTitles = new String[mTrackArtists.length];

            // Track titles must appear in index order; readKeywordLines skips forward past other
            // lines, so a missing TTITLEn fails only after the rest of the input is read.
            for (int trackIndex = 0; (trackIndex < mTrackArtists.length); ++trackIndex) {
                StringBuilder formattedTrackArtistAndTitle = new StringBuilder();
                line = readKeywordLines(reader, line, "TTITLE" + trackIndex, formattedTrackArtistAndTitle);
                String[] sTrackArtistAndTitle = splitArtistAndTitle(formattedTrackArtistAndTitle.toString());
                mTrackArtists[trackIndex] = sTrackArtistAndTitle[0];
                mTrackTitles[trackIndex] = sTrackArtistAndTitle[1];
            }

            StringBuilder formattedExtendedDiscInfo = new StringBuilder();
            line = readKeywordLines(reader, line, "EXTD", formattedExtendedDiscInfo);
            mDiscExtendedInfo = formattedExtendedDiscInfo.toString();

            mTrackExtendedInfos = new String[mTrackArtists.length];

            for (int trackIndex = 0; (trackIndex < mTrackArtists.length); ++trackIndex) {
                StringBuilder formattedExtendedTrackInfo = new StringBuilder();
                line = readKeywordLines(reader, line, "EXTT" + trackIndex, formattedExtendedTrackInfo);
                mTrackExtendedInfos[trackIndex] = formattedExtendedTrackInfo.toString();
            }

            StringBuilder formattedPlayOrder = new StringBuilder();
            // The returned line is discarded because PLAYORDER is the last keyword read; anything
            // after it is ignored.
            readKeywordLines(reader, line, "PLAYORDER", formattedPlayOrder);
            if (formattedPlayOrder.length() > 0) {
                st = new StringTokenizer(formattedPlayOrder.toString(), ",");
                int trackCount2 = st.getTokenCount();
                mPlayOrder = new int[trackCount2];
                for (int trackNumber = 0; (trackNumber < trackCount2); ++trackNumber) {
                    // A non-numeric play order token throws NumberFormatException, not
                    // CddbFormatException, because it is not caught here.
                    mPlayOrder[trackNumber] = Integer.parseInt(st.getToken(trackNumber));
                }
            }
            else {
                mPlayOrder = new int[0];
            }
        }
        catch (IOException e) {
            throw new CddbFormatException("io error: " + e);
        }
        finally {
            // Closing a StringReader-backed reader is done in finally; an exception thrown here
            // would replace any exception from the try block.
            try {
                reader.close();
            }
            catch (IOException e) {
                throw new CddbFormatException("io error: " + e);
            }
        }
    }

    /**
     * Writes a keyword and its escaped value to a writer, split over lines of
     * at most 80 characters.
     *
     * @param pWriter a writer
     * @param pKeyword a keyword
     * @param pString a string
     */
    private void writeKeywordLine(StringWriter pWriter, String pKeyword, String pString) {

        // An empty value still emits "KEYWORD=" so that the parser, which requires each keyword to
        // be present, finds it.
        if (pString.length() == 0) {
            pWriter.write(pKeyword + "=");
            pWriter.write("\r\n");
        }
        else {

            // Each chunk is sized so that keyword, "=" and CRLF fit in 80 characters; for
            // "TTITLE12" (8 chars) that is 80 - 8 - 1 - 2 = 69 payload characters per line.
            int keywordLineLength = CddbFormat.LINE_LENGTH - pKeyword.length() - 1 - "\r\n".length();

            // Escaping happens before splitting, so a two-character escape such as "\\n" can
            // straddle two lines; this works because readKeywordLines joins all lines before
            // unescaping.
            StringBuilder escapedString = new StringBuilder();
            for (int pos = 0; (pos < pString.length()); ++pos) {
                char ch = pString.charAt(pos);
                switch (ch) {
                    case '\r' :
                        escapedString.append("\\r");
                        break;
                    case '\n' :
                        escapedString.append("\\n");
                        break;
                    case '\t' :
                        escapedString.append("\\t");
                        break;
                    case '\\' :
                        escapedString.append("\\\\");
                        break;
                    default :
                        escapedString.append(ch);
                }
            }
            String s = escapedString.toString();

            int pos = 0;
            while (pos < s.length()) {
                int len = keywordLineLength;
                if ((pos + len) > s.length()) {
                    len = s.length() - pos;
                }
                pWriter.write(pKeyword + "=");
                pWriter.write(s, pos, len);
                pWriter.write("\r\n");
                pos += len;
            }
        }
    }

    /**
     * Reads the formatted lines that start with a keyword and unescapes their
     * joined contents.
     *
     * @param pReader a reader
     * @param pLine the current line, where the search for the keyword starts
     * @param pKeyword a keyword
     * @param rBuffer a buffer that receives the lines' contents
     * @return the first line after the keyword lines, or null at the end
     * @throws CddbFormatException if invalid data were detected in the specified
     *         string
     * @throws IOException on io errors
     */
    private String readKeywordLines(BufferedReader pReader, String pLine, String pKeyword, StringBuilder rBuffer)
    throws CddbFormatException, IOException {

        String line = pLine;

        // Lines are skipped until one starts with the keyword; since this is a prefix test,
        // searching for "TTITLE1" would also match "TTITLE10", so callers rely on reading keywords
        // in ascending order.
        while (line != null && !line.startsWith(pKeyword)) {
            line = pReader.readLine();
        }

        if (line == null) {
            throw new CddbFormatException("keyword not found: " + pKeyword);
        }

        StringBuilder formattedBuffer = new StringBuilder();
        // Consecutive lines with the same keyword prefix are concatenated, which undoes the line
        // splitting done by writeKeywordLine.
        while (line != null && line.startsWith(pKeyword)) {
            // The "+ 1" drops the "=" after the keyword; a line equal to the bare keyword with no
            // "=" makes substring throw.
            formattedBuffer.append(line.substring(pKeyword.length() + 1));
            line = pReader.readLine();
        }

        int pos = 0;
        while (pos < formattedBuffer.length()) {
            char ch = formattedBuffer.charAt(pos);
            switch (ch) {
                case '\\' :
                    if (pos < formattedBuffer.length() - 1) {
                        char nextChar = formattedBuffer.charAt(pos + 1);
                        ++pos;
                        switch (nextChar) {
                            case 'r' :
                                rBuffer.append('\r');
                                break;
                            case 'n' :
                                rBuffer.append('\n');
                                break;
                            case 't' :
                                rBuffer.append('\t');
                                break;
                            case '\\' :
                                rBuffer.append('\\');
                                break;
                            default :
                                throw new CddbFormatException("invalid escape sequence: " + "\\" + nextChar);
                        }
                    }
                    else {
                        rBuffer.append('\\');
                    }
                    break;
                default :
                    rBuffer.append(ch);
            }
            ++pos;
        }

        return line;
    }

    /**
     * Parses a line "# INTEGER".
     *
     * @param line a string
     * @return the integer if the specified string was in the specified format;
     *         otherwise -1.
     */
    private int parseOffsetLine(String line) {

        // -1 is the "not an offset line" result; the caller also stops on zero, so any value not
        // above 0 ends the offset list.
        int result = -1;

        if (line != null && line.startsWith("#")) {
            String value = line.substring(1).trim();
            if (value.length() > 0) {
                try {
                    result = Integer.parseInt(value);
                }
                catch (NumberFormatException e) {
                    /* ignore */
                }
            }
        }

        return result;
    }
}
