package net.brirodor.modules.geomap.geodata.gpx;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Reusable collection of XML tag/element names, attribute names, and general
 * element structures.
 */
public final class GPXFormat {

	public static final String TAG_GPX = "gpx"; //$NON-NLS-1$
	public static final String ATTR_VERSION = "version"; //$NON-NLS-1$
	public static final String ATTR_VERSION_VALUE_1_0 = "1.0"; //$NON-NLS-1$
	public static final String ATTR_VERSION_VALUE_1_1 = "1.1"; //$NON-NLS-1$
	public static final String ATTR_CREATOR = "creator"; //$NON-NLS-1$
	public static final String ATTR_CREATOR_VALUE_BZ = "BriroDor GPX library"; //$NON-NLS-1$

	public static final String TAG_EXTENSIONS = "extensions"; //$NON-NLS-1$

	// Points
	public static final String TAG_WPT = "wpt"; //$NON-NLS-1$

	// Multi-point features
	public static final String TAG_RTE = "rte"; //$NON-NLS-1$
	public static final String TAG_RTEPT = "rtept"; //$NON-NLS-1$
	public static final String TAG_TRK = "trk"; //$NON-NLS-1$
	public static final String TAG_TRKSEG = "trkseg"; //$NON-NLS-1$
	public static final String TAG_TRKPT = "trkpt"; //$NON-NLS-1$

	public static final String ATTR_LON = "lon"; //$NON-NLS-1$
	public static final String ATTR_LAT = "lat"; //$NON-NLS-1$
	public static final String ATTR_MIN_LON = "minlon"; //$NON-NLS-1$
	public static final String ATTR_MIN_LAT = "minlat"; //$NON-NLS-1$
	public static final String ATTR_MAX_LON = "maxlon"; //$NON-NLS-1$
	public static final String ATTR_MAX_LAT = "maxlat"; //$NON-NLS-1$

	// Metadata
	public static final String TAG_METADATA = "metadata"; //$NON-NLS-1$
	public static final String TAG_AUTHOR = "author"; //$NON-NLS-1$
	public static final String TAG_COPYRIGHT = "copyright"; //$NON-NLS-1$
	public static final String TAG_KEYWORDS = "keywords"; //$NON-NLS-1$
	public static final String TAG_BOUNDS = "bounds"; //$NON-NLS-1$
	public static final String TAG_EMAIL = "email"; //$NON-NLS-1$

	// Common
	public static final String TAG_ELE = "ele"; //$NON-NLS-1$
	public static final String TAG_TIME = "time"; //$NON-NLS-1$
	public static final String TAG_MAGVAR = "magvar"; //$NON-NLS-1$
	public static final String TAG_GEOIDHEIGHT = "geoidheight"; //$NON-NLS-1$
	public static final String TAG_NAME = "name"; //$NON-NLS-1$
	public static final String TAG_CMT = "cmt"; //$NON-NLS-1$
	public static final String TAG_DESC = "desc"; //$NON-NLS-1$
	public static final String TAG_SRC = "src"; //$NON-NLS-1$
	public static final String TAG_LINK = "link"; //$NON-NLS-1$
	public static final String TAG_SYM = "sym"; //$NON-NLS-1$
	public static final String TAG_NUMBER = "number"; //$NON-NLS-1$
	public static final String TAG_TYPE = "type"; //$NON-NLS-1$

	public static final String TAG_FIX = "fix"; //$NON-NLS-1$
	public static final String TAG_SAT = "sat"; //$NON-NLS-1$
	public static final String TAG_HDOP = "hdop"; //$NON-NLS-1$
	public static final String TAG_VDOP = "vdop"; //$NON-NLS-1$
	public static final String TAG_PDOP = "pdop"; //$NON-NLS-1$
	public static final String TAG_AGEOFDGPSDATA = "ageofdgpsdata"; //$NON-NLS-1$
	public static final String TAG_DGPSID = "dgpsid"; //$NON-NLS-1$

	// GPX v1.0 tags
	public static final String TAG_V10_COURSE = "course"; //$NON-NLS-1$
	public static final String TAG_V10_SPEED = "speed"; //$NON-NLS-1$
	public static final String TAG_V10_URL = "url"; //$NON-NLS-1$
	public static final String TAG_V10_URLNAME = "urlname"; //$NON-NLS-1$

	/**
	 * Order of the root child tags, used to find the tags that follow a given
	 * tag.
	 */
	private static final String[] ROOT_CHILD_TAGS = { TAG_METADATA, // metadata
			TAG_WPT, // child waypoints
			TAG_RTE, // child routes
			TAG_TRK, // child tracks
			TAG_EXTENSIONS, };// extensions

	/**
	 * Order of the GPX v1.0 metadata tags, used to find the sibling positions
	 * that follow a given tag.
	 */
	private static final String[] V10_METADATA_TAGS = { TAG_NAME, // name
			TAG_DESC, // desc
			TAG_AUTHOR, // author
			TAG_EMAIL, // email address
			TAG_V10_URL, // url
			TAG_V10_URLNAME, // url link text
			TAG_TIME, // time
			TAG_KEYWORDS, // keywords
			TAG_BOUNDS, // bounds
			TAG_WPT, // child waypoints (odd placement here)
			TAG_RTE, // child routes (odd placement here)
			TAG_TRK, };// child tracks (odd placement here)

	/**
	 * Order of the GPX v1.1 metadata tags, used to find the sibling positions
	 * that follow a given tag.
	 */
	private static final String[] V11_METADATA_TAGS = { TAG_NAME, // name
			TAG_DESC, // desc
			TAG_AUTHOR, // author
			TAG_COPYRIGHT, // copyright
			TAG_LINK, // link
			TAG_TIME, // time
			TAG_KEYWORDS, // keywords
			TAG_BOUNDS, // bounds
			// metadata vs root extensions ordering ambiguous:
			TAG_EXTENSIONS, };

	/**
	 * Position in this array is the only ordering used. collectAfter treats everything after a tag
	 * as its followers. Extensions sits between trkpt and rtept, so POINT_AFTER_DESC also contains
	 * extensions, rtept and trkseg.
	 */
	private static final String[] POINT_CHILD_TAGS = {// child waypoint tag order
			TAG_ELE,// elevation
			TAG_TIME,// time,
			TAG_V10_COURSE,// track point course
			TAG_V10_SPEED,// track point speed
			TAG_MAGVAR,// magnetic variation
			TAG_GEOIDHEIGHT, // geoidal height
			TAG_NAME, // name
			TAG_CMT,// comments
			TAG_DESC,// description
			TAG_SRC,// source of data
			TAG_LINK,// links
			TAG_SYM,// symbols
			TAG_NUMBER,// number
			TAG_TYPE, // type
			TAG_FIX, // GPS fix type
			TAG_SAT, // satellite count
			TAG_HDOP, // GPS horizontal positional precision
			TAG_VDOP, // GPS vertical positional precision
			TAG_PDOP, // GPS position dilution of precision
			TAG_AGEOFDGPSDATA, // age of differential GPS
			TAG_DGPSID,// differential GPS station id
			// extensions ordering ambiguous:
			TAG_TRKPT, // child segment points within tracks
			TAG_EXTENSIONS, // extensions may precede or succeed child points
			TAG_RTEPT, // child route points
			TAG_TRKSEG, // child segments include points
	};

	/**
	 * Each follower set holds the tags after a given tag in its order array. For example,
	 * ROOT_AFTER_METADATA is wpt, rte, trk and extensions. The sets are unordered and
	 * unmodifiable.
	 */
	static final Set<String> V10_METADATA_NAME_FOLLOWERS = collectAfter(
			GPXFormat.V10_METADATA_TAGS, GPXFormat.TAG_NAME );

	static final Set<String> V10_METADATA_DESC_FOLLOWERS = collectAfter(
			GPXFormat.V10_METADATA_TAGS, GPXFormat.TAG_DESC );

	static final Set<String> ROOT_AFTER_METADATA = collectAfter(
			GPXFormat.ROOT_CHILD_TAGS, GPXFormat.TAG_METADATA );

	static final Set<String> V11_METADATA_NAME_FOLLOWERS = collectAfter(
			GPXFormat.V11_METADATA_TAGS, GPXFormat.TAG_NAME );

	static final Set<String> V11_METADATA_DESC_FOLLOWERS = collectAfter(
			GPXFormat.V11_METADATA_TAGS, GPXFormat.TAG_DESC );

	static final Set<String> V11_METADATA_AUTHOR_FOLLOWERS = collectAfter(
			GPXFormat.V11_METADATA_TAGS, GPXFormat.TAG_AUTHOR );

	static final Set<String> ROOT_AFTER_WPT = collectAfter( GPXFormat.ROOT_CHILD_TAGS,
			GPXFormat.TAG_WPT );

	static final Set<String> ROOT_AFTER_RTE = collectAfter( GPXFormat.ROOT_CHILD_TAGS,
			GPXFormat.TAG_RTE );

	/**
	 * Only extensions follows trk at the root.
	 */
	static final Set<String> ROOT_AFTER_TRK = collectAfter( GPXFormat.ROOT_CHILD_TAGS,
			GPXFormat.TAG_TRK );

	static final Set<String> NO_TAGS_PRIMARY = null;
	static final Set<String> NO_TAGS_SECONDARY = null;

	static final Set<String> ROOT_AFTER_TRK_ALT = collectAfter( GPXFormat.ROOT_CHILD_TAGS,
			GPXFormat.TAG_TRK );

	static final Set<String> POINT_AFTER_NAME = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_NAME );

	static final Set<String> POINT_AFTER_CMT = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_CMT );

	static final Set<String> POINT_AFTER_DESC = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_DESC );

	static final Set<String> POINT_AFTER_SRC = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_SRC );

	static final Set<String> POINT_AFTER_ELE = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_ELE );

	static final Set<String> POINT_AFTER_TIME = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_TIME );

	static final Set<String> POINT_AFTER_GEOIDHEIGHT = collectAfter(
			GPXFormat.POINT_CHILD_TAGS, GPXFormat.TAG_GEOIDHEIGHT );

	// Follower sets under the names the GPX classes read them by.
	static final Set<String> WPT = ROOT_AFTER_WPT;
	static final Set<String> RTE = ROOT_AFTER_RTE;
	static final Set<String> TRK = ROOT_AFTER_TRK;
	static final Set<String> METADATA = ROOT_AFTER_METADATA;
	static final Set<String> NAME = V10_METADATA_NAME_FOLLOWERS;
	static final Set<String> DESC = V10_METADATA_DESC_FOLLOWERS;
	static final Set<String> METADATA_NAME_FOLLOW_UP_TAGS = V11_METADATA_NAME_FOLLOWERS;
	static final Set<String> METADATA_DESC_FOLLOW_UP_TAGS = V11_METADATA_DESC_FOLLOWERS;
	static final Set<String> ELEVATION = POINT_AFTER_ELE;
	static final Set<String> TIME = POINT_AFTER_TIME;
	static final Set<String> GEOID_HEIGHT = POINT_AFTER_GEOIDHEIGHT;
	static final Set<String> ROUTE_POINT_FOLLOW_UP_TAGS = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_RTEPT );
	static final Set<String> TRACK_CHILDREN = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_TRKSEG );
	static final Set<String> TRACK_SEGMENT_CHILDREN = collectAfter( GPXFormat.POINT_CHILD_TAGS,
			GPXFormat.TAG_TRKPT );

	private GPXFormat() {
	}

	/**
	 * @param within
	 * @param after
	 * @return the set of items in within that come after the after argument,
	 *         otherwise an empty set if not found.
	 */
	private static Set<String> collectAfter(String[] within, final String after) {
		// The after tag is matched by reference, so it must be the very constant stored in the
		// array; the callers here pass the same GPXFormat fields. A tag not found yields an empty
		// set.
		final Set<String> result = new HashSet<String>();
		boolean foundAfter = false;
		for (String tag : within) {
			if (foundAfter) {
				result.add( tag );
			} else if (tag == after) {
				foundAfter = true;
			}
		}
		return Collections.unmodifiableSet( result );
	}
}
