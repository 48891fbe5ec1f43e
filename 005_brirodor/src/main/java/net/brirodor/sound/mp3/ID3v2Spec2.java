package net.brirodor.sound.mp3;

import java.util.HashMap;

import net.brirodor.util.ReadOnlyMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableHashSet;
import net.brirodor.util.ShieldableLinkedHashMap;

/**
 * Details of ID3v2.2.0 Spec.
 */
public final class ID3v2Spec2
extends ID3v2SpecImplBase
{
    // public static data ----------------------------------------------------
    public static final int MAJOR_VERSION = 2;

    public static final int FRAME_ID_LENGTH = 3;
    /**
     * The frame size field is three bytes wide, so a frame body can be at most 2^24 - 1 = 16777215
     * bytes.
     */
    public static final int FRAME_SIZE_LENGTH = 3;

    /**
     * A header is a 3-character id followed by a 3-byte size, for 3 + 3 = 6 bytes, with no flag
     * bytes.
     */
    public static final int FRAME_HEADER_SIZE = FRAME_ID_LENGTH + FRAME_SIZE_LENGTH;

    public static final String UFI = "UFI"; //$NON-NLS-1$ // Unique file identifier UFI == UFID
    public static final String TT1 = "TT1"; //$NON-NLS-1$ // Content group description TIT1
    public static final String TT2 = "TT2"; //$NON-NLS-1$ // Title TIT2
    public static final String TT3 = "TT3"; //$NON-NLS-1$ // Subtitle TIT3
    public static final String TP1 = "TP1"; //$NON-NLS-1$ // Lead artist(s)/Lead performer(s)/Soloist(s)/Performing group TPE1
    public static final String TP2 = "TP2"; //$NON-NLS-1$ // Band/Orchestra/Accompaniment TPE2
    public static final String TP3 = "TP3"; //$NON-NLS-1$ // Conductor TPE3
    public static final String TP4 = "TP4"; //$NON-NLS-1$ // Interpreted, remixed, or otherwise modified by TPE4
    public static final String TCM = "TCM"; //$NON-NLS-1$ // Composer TCOM
    public static final String TXT = "TXT"; //$NON-NLS-1$ // Lyricist/Text writer TEXT
    public static final String TLA = "TLA"; //$NON-NLS-1$ // Language(s) TLAN
    public static final String TCO = "TCO"; //$NON-NLS-1$ // Content type TCON
    public static final String TAL = "TAL"; //$NON-NLS-1$ // Album/Movie/Show title TALB
    public static final String TPA = "TPA"; //$NON-NLS-1$ // Part of a set TPOS
    public static final String TRK = "TRK"; //$NON-NLS-1$ // Track number/Position in set TRCK
    public static final String TRC = "TRC"; //$NON-NLS-1$ // ISRC (International Standard Recording Code) TSRC
    public static final String TYE = "TYE"; //$NON-NLS-1$ // Year TDRC
    public static final String TDA = "TDA"; //$NON-NLS-1$ // Date TDRC
    public static final String TIM = "TIM"; //$NON-NLS-1$ // Time TDRC
    public static final String TRD = "TRD"; //$NON-NLS-1$ // Recording dates
    public static final String TMT = "TMT"; //$NON-NLS-1$ // Media type TMED
    public static final String TFT = "TFT"; //$NON-NLS-1$ // File type TFLT
    public static final String TBP = "TBP"; //$NON-NLS-1$ // BPM (beats per minute) TBPM
    public static final String TCR = "TCR"; //$NON-NLS-1$ // Copyright message TCOP
    public static final String TPB = "TPB"; //$NON-NLS-1$ // Publisher TPUB
    public static final String TEN = "TEN"; //$NON-NLS-1$ // Encoded by TENC
    public static final String TSS = "TSS"; //$NON-NLS-1$ // Software/hardware and settings used for encoding TSSE
    public static final String TOF = "TOF"; //$NON-NLS-1$ // Original filename TOFN
    public static final String TLE = "TLE"; //$NON-NLS-1$ // Length TLEN
    public static final String TSI = "TSI"; //$NON-NLS-1$ // Size TSIZ
    public static final String TDY = "TDY"; //$NON-NLS-1$ // Playlist delay TDLY
    public static final String TKE = "TKE"; //$NON-NLS-1$ // Initial key TKEY
    public static final String TOT = "TOT"; //$NON-NLS-1$ // Original album/Movie/Show title TOAL
    public static final String TOA = "TOA"; //$NON-NLS-1$ // Original artist(s)/performer(s) TOPE
    public static final String TOL = "TOL"; //$NON-NLS-1$ // Original lyricist(s)/text writer(s) TOLY
    public static final String TOR = "TOR"; //$NON-NLS-1$ // Original release year TDOR
    public static final String TXX = "TXX"; //$NON-NLS-1$ // User defined text information frame  TXXX
    public static final String WAF = "WAF"; //$NON-NLS-1$ // Official audio file webpage WOAF
    public static final String WAR = "WAR"; //$NON-NLS-1$ // Official artist/performer webpage WOAR
    public static final String WAS = "WAS"; //$NON-NLS-1$ // Official audio source webpage WOAS
    public static final String WCM = "WCM"; //$NON-NLS-1$ // Commercial information WCOM
    public static final String WCP = "WCP"; //$NON-NLS-1$ // Copyright/Legal information WCOP
    public static final String WPB = "WPB"; //$NON-NLS-1$ // Publishers official webpage WPUB
    public static final String WXX = "WXX"; //$NON-NLS-1$ // User defined URL link frame WXXX
    public static final String IPL = "IPL"; //$NON-NLS-1$
    public static final String MCI = "MCI"; //$NON-NLS-1$ // Music CD identifier MCDI
    public static final String ETC = "ETC"; //$NON-NLS-1$ // Event timing codes ETCO
    public static final String MLL = "MLL"; //$NON-NLS-1$ // MPEG location lookup table MLLT
    public static final String STC = "STC"; //$NON-NLS-1$ // Synced tempo codes SYTC
    public static final String ULT = "ULT"; //$NON-NLS-1$ // Unsynchronised lyrics/text transcription USLT
    public static final String SLT = "SLT"; //$NON-NLS-1$ // Synchronised lyric/text SYLT
    public static final String COM = "COM"; //$NON-NLS-1$ // Comments COMM
    public static final String RVA = "RVA"; //$NON-NLS-1$ // Relative volume adjustment RVAD
    public static final String EQU = "EQU"; //$NON-NLS-1$ // Equalization EQUA
    public static final String REV = "REV"; //$NON-NLS-1$ // Reverb RVRB
    public static final String PIC = "PIC"; //$NON-NLS-1$ // Attached picture APIC
    public static final String GEO = "GEO"; //$NON-NLS-1$ // General encapsulated object GEOB
    public static final String CNT = "CNT"; //$NON-NLS-1$ // Play counter PCNT
    public static final String POP = "POP"; //$NON-NLS-1$ // Popularimeter POPM
    public static final String BUF = "BUF"; //$NON-NLS-1$ // Recommended buffer size RBUF
    public static final String CRM = "CRM"; //$NON-NLS-1$ // Encrypted meta frame
    public static final String CRA = "CRA"; //$NON-NLS-1$ // Audio encryption AENC
    public static final String LNK = "LNK"; //$NON-NLS-1$ // Linked information LINK
    public static final String CDM = "CDM"; //$NON-NLS-1$

    // instance holder -------------------------------------------------------
    public static ID3v2Spec getInstance() {
        // Every caller shares this one instance and the collections it holds.
        return InstanceHolder.INSTANCE;
    }


    // ID3v2SpecImplBase overrides -------------------------------------------
    @Override
    protected final ReadOnlySet<String> getDeclaredFrameIds() {
        // This returns the shared set itself, typed as read-only.
        return declaredFrameIds;
    }


    @Override
    protected final ReadOnlyMap<String, ID3v2FrameMeaning> getFrameMeanings() {
        // This returns the shared map, typed as read-only. Several ids may map to the same
        // meaning.
        return frameMeanings;
    }


    @Override
    protected final ReadOnlyMap<ID3v2FrameMeaning, String> getFrameMeaningToIdMap() {
        // This returns the shared reverse map, typed as read-only, with one id per meaning.
        return frameMeaningToIdMap;
    }

    @Override
    public final Class<? extends ID3v2Frame> getClassForFrameId(final String id) {
        // Every branch below assigns this variable before the break.
        Class<? extends ID3v2Frame> rv;
        // The first letter picks the branch only for a non-null id of exactly three characters.
        // Anything else switches on a blank and falls to the default lookup, where a null or
        // wrong-length id finds no entry and yields ID3v2FrameUnsupported.
        switch (((id != null && id.length() == FRAME_ID_LENGTH) ? id.charAt(0) : ' ')) {
            // Every three-letter id starting with T lands here, including "TCP" and ids not
            // declared in this class, so they all get a text frame class.
            case 'T': {
                // For ids starting with T, these checks decide the class, and the frameClasses
                // entries for TCO, TLE and TSI are not reached by this method.
                if (TCO.equals(id)) {
                    rv = ID3v2FrameGenre.class;
                } else if (TLE.equals(id)) {
                    rv = ID3v2FrameLength.class;
                } else if (TSI.equals(id)) {
                    rv = ID3v2FrameSize.class;
                } else if (TXX.equals(id)) {
                    // The user-defined text frame needs its own class rather than the single-value
                    // text class.
                    rv = ID3v2FrameTextSingleUser.class;
                } else {
                    // This is the fallback for any T id not named above, whether declared or not.
                    rv = ID3v2FrameTextSingle.class;
                }
                break;
            }
            // Every three-letter id starting with W is treated as a URL frame, declared or not.
            case 'W': {
                // The user-defined URL frame needs its own class rather than the plain URL class.
                if (WXX.equals(id)) {
                    rv = ID3v2FrameUrlUser.class;
                } else {
                    rv = ID3v2FrameUrl.class;
                }
                break;
            }
            // Ids that start with neither T nor W are looked up in frameClasses.
            default: {
                final Class<? extends ID3v2Frame> lookup = frameClasses.get(id);
                if (lookup != null) {
                    rv = lookup;
                } else {
                    // An id with no mapped class still gets a frame class, so the caller always
                    // gets a non-null result.
                    rv = ID3v2FrameUnsupported.class;
                }
                break;
            }
        }

        return rv;
    }



    // private methods -------------------------------------------------------
    private ID3v2Spec2() {
        // The constructor is private so that the only instance is the one held by InstanceHolder.
        super(MAJOR_VERSION, FRAME_ID_LENGTH, FRAME_HEADER_SIZE);
    }


    // private static creation methods ---------------------------------------
    private static ShieldableHashSet<String> createDeclaredFrameIds() {
        // This set holds every id this spec knows, including "TCP", which has no named constant.
        final ShieldableHashSet<String> rv = new ShieldableHashSet<String>();

        rv.add(UFI);
        rv.add(TT1);
        rv.add(TT2);
        rv.add(TT3);
        rv.add(TP1);
        rv.add(TP2);
        rv.add(TP3);
        rv.add(TP4);
        rv.add(TCM);
        rv.add(TXT);
        rv.add(TLA);
        rv.add(TCO);
        rv.add(TAL);
        rv.add(TPA);
        rv.add(TRK);
        rv.add(TRC);
        rv.add(TYE);
        rv.add(TDA);
        rv.add(TIM);
        rv.add(TRD);
        rv.add(TMT);
        rv.add(TFT);
        rv.add(TBP);
        rv.add(TCR);
        rv.add(TPB);
        rv.add(TEN);
        rv.add(TSS);
        rv.add(TOF);
        rv.add(TLE);
        rv.add(TSI);
        rv.add(TDY);
        rv.add(TKE);
        rv.add(TOT);
        rv.add(TOA);
        rv.add(TOL);
        rv.add(TOR);
        rv.add(TXX);
        rv.add(WAF);
        rv.add(WAR);
        rv.add(WAS);
        rv.add(WCM);
        rv.add(WCP);
        rv.add(WPB);
        rv.add(WXX);
        rv.add(IPL);
        rv.add(MCI);
        rv.add(ETC);
        rv.add(MLL);
        rv.add(STC);
        rv.add(ULT);
        rv.add(SLT);
        rv.add(COM);
        rv.add(RVA);
        rv.add(EQU);
        rv.add(REV);
        rv.add(PIC);
        rv.add(GEO);
        rv.add(CNT);
        rv.add(POP);
        rv.add(BUF);
        rv.add(CRM);
        rv.add(CRA);
        rv.add(LNK);
        rv.add(CDM);
        // "TCP" has no constant, so this literal must match the ones in createFrameMeanings and
        // createFrameMeaningToIdMap.
        rv.add("TCP"); //$NON-NLS-1$ // iTunes compilation flag TCMP

        return rv;
    }



    /**
     * A linked map keeps the frame ids in insertion order, so iteration follows the order of the
     * put calls below.
     */
    private static ShieldableLinkedHashMap<String, ID3v2FrameMeaning> createFrameMeanings() {
        final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> rv = new ShieldableLinkedHashMap<String, ID3v2FrameMeaning>();

        put(rv, UFI, ID3v2FrameMeaning.UFID); // Unique file identifier
        put(rv, TT1, ID3v2FrameMeaning.TIT1); // Content group description
        put(rv, TT2, ID3v2FrameMeaning.TIT2); // Title
        put(rv, TT3, ID3v2FrameMeaning.TIT3); // Subtitle
        put(rv, TP1, ID3v2FrameMeaning.TPE1); // Lead artist(s)/Lead performer(s)/Soloist(s)/Performing group
        put(rv, TP2, ID3v2FrameMeaning.TPE2); // Band/Orchestra/Accompaniment
        put(rv, TP3, ID3v2FrameMeaning.TPE3); // Conductor
        put(rv, TP4, ID3v2FrameMeaning.TPE4); // Interpreted, remixed, or otherwise modified by
        put(rv, TCM, ID3v2FrameMeaning.TCOM); // Composer
        put(rv, TXT, ID3v2FrameMeaning.TEXT); // Lyricist/Text writer
        put(rv, TLA, ID3v2FrameMeaning.TLAN); // Language(s)
        put(rv, TCO, ID3v2FrameMeaning.TCON); // Content type
        put(rv, TAL, ID3v2FrameMeaning.TALB); // Album/Movie/Show title
        put(rv, TPA, ID3v2FrameMeaning.TPOS); // Part of a set
        put(rv, TRK, ID3v2FrameMeaning.TRCK); // Track number/Position in set
        put(rv, TRC, ID3v2FrameMeaning.TSRC); // ISRC (International Standard Recording Code)
        // TYE, TDA, TIM and TRD all map to TDRC, so this map is many-to-one. The reverse map can
        // send TDRC back to only one of these ids.
        put(rv, TYE, ID3v2FrameMeaning.TDRC); // Year
        put(rv, TDA, ID3v2FrameMeaning.TDRC); // Date
        put(rv, TIM, ID3v2FrameMeaning.TDRC); // Time
        put(rv, TRD, ID3v2FrameMeaning.TDRC); // Recording dates
        put(rv, TMT, ID3v2FrameMeaning.TMED); // Media type
        put(rv, TFT, ID3v2FrameMeaning.TFLT); // File type
        put(rv, TBP, ID3v2FrameMeaning.TBPM); // BPM (beats per minute)
        put(rv, TCR, ID3v2FrameMeaning.TCOP); // Copyright message
        put(rv, TPB, ID3v2FrameMeaning.TPUB); // Publisher
        put(rv, TEN, ID3v2FrameMeaning.TENC); // Encoded by
        put(rv, TSS, ID3v2FrameMeaning.TSSE); // Software/hardware and settings used for encoding
        put(rv, TOF, ID3v2FrameMeaning.TOFN); // Original filename
        put(rv, TLE, ID3v2FrameMeaning.TLEN); // Length
        put(rv, TSI, ID3v2FrameMeaning.TSIZ); // Size
        put(rv, TDY, ID3v2FrameMeaning.TDLY); // Playlist delay
        put(rv, TKE, ID3v2FrameMeaning.TKEY); // Initial key
        put(rv, TOT, ID3v2FrameMeaning.TOAL); // Original album/Movie/Show title
        put(rv, TOA, ID3v2FrameMeaning.TOPE); // Original artist(s)/performer(s)
        put(rv, TOL, ID3v2FrameMeaning.TOLY); // Original lyricist(s)/text writer(s)
        put(rv, TOR, ID3v2FrameMeaning.TDOR); // Original release year
        put(rv, TXX, ID3v2FrameMeaning.TXXX); // User defined text information frame
        put(rv, WAF, ID3v2FrameMeaning.WOAF); // Official audio file webpage
        put(rv, WAR, ID3v2FrameMeaning.WOAR); // Official artist/performer webpage
        put(rv, WAS, ID3v2FrameMeaning.WOAS); // Official audio source webpage
        put(rv, WCM, ID3v2FrameMeaning.WCOM); // Commercial information
        put(rv, WCP, ID3v2FrameMeaning.WCOP); // Copyright/Legal information
        put(rv, WPB, ID3v2FrameMeaning.WPUB); // Publishers official webpage
        put(rv, WXX, ID3v2FrameMeaning.WXXX); // User defined URL link frame
        put(rv, IPL, ID3v2FrameMeaning.TIPL);
        put(rv, MCI, ID3v2FrameMeaning.MCDI); // Music CD identifier
        put(rv, ETC, ID3v2FrameMeaning.ETCO); // Event timing codes
        put(rv, MLL, ID3v2FrameMeaning.MLLT); // MPEG location lookup table
        put(rv, STC, ID3v2FrameMeaning.SYTC); // Synced tempo codes
        put(rv, ULT, ID3v2FrameMeaning.USLT); // Unsynchronised lyrics/text transcription
        put(rv, SLT, ID3v2FrameMeaning.SYLT); // Synchronised lyric/text
        put(rv, COM, ID3v2FrameMeaning.COMM); // Comments
        put(rv, RVA, ID3v2FrameMeaning.RVAD); // Relative volume adjustment
        put(rv, EQU, ID3v2FrameMeaning.EQUA); // Equalization
        put(rv, REV, ID3v2FrameMeaning.RVRB); // Reverb
        put(rv, PIC, ID3v2FrameMeaning.APIC); // Attached picture
        put(rv, GEO, ID3v2FrameMeaning.GEOB); // General encapsulated object
        put(rv, CNT, ID3v2FrameMeaning.PCNT); // Play counter
        put(rv, POP, ID3v2FrameMeaning.POPM); // Popularimeter
        put(rv, BUF, ID3v2FrameMeaning.RBUF); // Recommended buffer size
        put(rv, CRM, ID3v2FrameMeaning.CRM); // Encrypted meta frame
        put(rv, CRA, ID3v2FrameMeaning.AENC); // Audio encryption
        put(rv, LNK, ID3v2FrameMeaning.LINK); // Linked information
        put(rv, CDM, ID3v2FrameMeaning.CDM);
        // This literal must stay identical to the one added to the declared ids and the one in the
        // reverse map.
        put(rv, "TCP", ID3v2FrameMeaning.TCMP); //$NON-NLS-1$ // iTunes compilation flag

        return rv;
    }

    /**
     * Each meaning maps to exactly one id here. Several ids can share a meaning in the forward
     * map, but only one of them is listed here as the id to use.
     */
    private static ShieldableLinkedHashMap<ID3v2FrameMeaning, String> createFrameMeaningToIdMap() {
        final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> rv = new ShieldableLinkedHashMap<ID3v2FrameMeaning, String>();


        put(rv, ID3v2FrameMeaning.UFID, UFI);
        put(rv, ID3v2FrameMeaning.TIT1, TT1);
        put(rv, ID3v2FrameMeaning.TIT2, TT2);
        put(rv, ID3v2FrameMeaning.TIT3, TT3);
        put(rv, ID3v2FrameMeaning.TPE1, TP1);
        put(rv, ID3v2FrameMeaning.TPE2, TP2);
        put(rv, ID3v2FrameMeaning.TPE3, TP3);
        put(rv, ID3v2FrameMeaning.TPE4, TP4);
        put(rv, ID3v2FrameMeaning.TCOM, TCM);
        put(rv, ID3v2FrameMeaning.TEXT, TXT);
        put(rv, ID3v2FrameMeaning.TLAN, TLA);
        put(rv, ID3v2FrameMeaning.TCON, TCO);
        put(rv, ID3v2FrameMeaning.TALB, TAL);
        put(rv, ID3v2FrameMeaning.TPOS, TPA);
        put(rv, ID3v2FrameMeaning.TRCK, TRK);
        put(rv, ID3v2FrameMeaning.TSRC, TRC);
        // TDRC goes back to TYE alone. A TDRC meaning is therefore written under the year id,
        // never under TDA, TIM or TRD.
        put(rv, ID3v2FrameMeaning.TDRC, TYE);
        put(rv, ID3v2FrameMeaning.TMED, TMT);
        put(rv, ID3v2FrameMeaning.TFLT, TFT);
        put(rv, ID3v2FrameMeaning.TBPM, TBP);
        put(rv, ID3v2FrameMeaning.TCOP, TCR);
        put(rv, ID3v2FrameMeaning.TPUB, TPB);
        put(rv, ID3v2FrameMeaning.TENC, TEN);
        put(rv, ID3v2FrameMeaning.TSSE, TSS);
        put(rv, ID3v2FrameMeaning.TOFN, TOF);
        put(rv, ID3v2FrameMeaning.TLEN, TLE);
        put(rv, ID3v2FrameMeaning.TSIZ, TSI);
        put(rv, ID3v2FrameMeaning.TDLY, TDY);
        put(rv, ID3v2FrameMeaning.TKEY, TKE);
        put(rv, ID3v2FrameMeaning.TOAL, TOT);
        put(rv, ID3v2FrameMeaning.TOPE, TOA);
        put(rv, ID3v2FrameMeaning.TOLY, TOL);
        put(rv, ID3v2FrameMeaning.TDOR, TOR);
        put(rv, ID3v2FrameMeaning.TXXX, TXX);
        put(rv, ID3v2FrameMeaning.WOAF, WAF);
        put(rv, ID3v2FrameMeaning.WOAR, WAR);
        put(rv, ID3v2FrameMeaning.WOAS, WAS);
        put(rv, ID3v2FrameMeaning.WCOM, WCM);
        put(rv, ID3v2FrameMeaning.WCOP, WCP);
        put(rv, ID3v2FrameMeaning.WPUB, WPB);
        put(rv, ID3v2FrameMeaning.WXXX, WXX);
        put(rv, ID3v2FrameMeaning.TIPL, IPL);
        put(rv, ID3v2FrameMeaning.MCDI, MCI);
        put(rv, ID3v2FrameMeaning.ETCO, ETC);
        put(rv, ID3v2FrameMeaning.MLLT, MLL);
        put(rv, ID3v2FrameMeaning.SYTC, STC);
        put(rv, ID3v2FrameMeaning.USLT, ULT);
        put(rv, ID3v2FrameMeaning.SYLT, SLT);
        put(rv, ID3v2FrameMeaning.COMM, COM);
        put(rv, ID3v2FrameMeaning.RVAD, RVA);
        put(rv, ID3v2FrameMeaning.EQUA, EQU);
        put(rv, ID3v2FrameMeaning.RVRB, REV);
        put(rv, ID3v2FrameMeaning.APIC, PIC);
        put(rv, ID3v2FrameMeaning.GEOB, GEO);
        put(rv, ID3v2FrameMeaning.PCNT, CNT);
        put(rv, ID3v2FrameMeaning.POPM, POP);
        put(rv, ID3v2FrameMeaning.RBUF, BUF);
        put(rv, ID3v2FrameMeaning.CRM, CRM);
        put(rv, ID3v2FrameMeaning.AENC, CRA);
        put(rv, ID3v2FrameMeaning.LINK, LNK);
        put(rv, ID3v2FrameMeaning.CDM, CDM);
        // This maps TCMP back to the same "TCP" literal used in the forward map.
        put(rv, ID3v2FrameMeaning.TCMP, "TCP"); //$NON-NLS-1$

        return rv;
    }

    /**
     * Only ids that need a class other than the generic text or URL frame are listed. Ids missing
     * from this map and outside the T and W branches become unsupported frames.
     */
    private static HashMap<String, Class<? extends ID3v2Frame>> createFrameClasses() {
        final HashMap<String, Class<? extends ID3v2Frame>> rv = new HashMap<String, Class<? extends ID3v2Frame>>();
        put(rv, UFI, ID3v2FrameUniqueFileIdentifier.class);
        put(rv, TCO, ID3v2FrameGenre.class);
        put(rv, TLE, ID3v2FrameLength.class);
        put(rv, TSI, ID3v2FrameSize.class);
        put(rv, IPL, ID3v2FrameTextPairs.class);
        put(rv, MCI, ID3v2FrameMusicCDIdentifier.class);
        // Unsynchronised lyrics and comments share one frame class, since both use the same layout
        // here.
        put(rv, ULT, ID3v2FrameTextLangDescr.class);
        put(rv, SLT, ID3v2FrameSyncLyrics.class);
        put(rv, COM, ID3v2FrameTextLangDescr.class);
        put(rv, PIC, ID3v2FramePicture.class);
        put(rv, GEO, ID3v2FrameGenericObject.class);
        put(rv, CNT, ID3v2FramePlayCount.class);
        put(rv, POP, ID3v2FramePopularimeter.class);
        // The encrypted meta frame and audio encryption frame are kept as unsupported frames that
        // keep their owner.
        put(rv, CRM, ID3v2FrameUnsupportedWithOwner.class);
        put(rv, CRA, ID3v2FrameUnsupportedWithOwner.class);
        put(rv, CDM, ID3v2FrameCDM.class);
        return rv;
    }

    // instance holder -------------------------------------------------------
    private static final class InstanceHolder {
        /**
         * The holder class is initialized on the first getInstance call, which creates the single
         * instance lazily. JVM class initialization makes this thread-safe without locking.
         */
        public static final ID3v2Spec2 INSTANCE = new ID3v2Spec2(); }

    // private data ----------------------------------------------------------
    private final ShieldableHashSet<String> declaredFrameIds;
    private final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> frameMeanings;
    private final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> frameMeaningToIdMap;
    private final HashMap<String, Class<? extends ID3v2Frame>> frameClasses;


    {
        // Instance initializers run only after super(...) returns, so these fields are still null
        // while the base constructor runs. That constructor must not rely on the getters below.
        this.declaredFrameIds       = createDeclaredFrameIds();
        this.frameMeanings          = createFrameMeanings();
        this.frameMeaningToIdMap    = createFrameMeaningToIdMap();
        this.frameClasses           = createFrameClasses();
    }
}
