/*
 * Describes ID3v2.3 for the shared spec machinery with four tables. They are the set of known
 * four-character frame ids, a map from each id to a frame meaning, the reverse map that picks the
 * id for a meaning, and a table of frame classes for ids needing special handling. The single
 * instance is created on first use through a holder class. Its tables are built by static factory
 * methods during construction and are only read afterwards by the methods here. getClassForFrameId
 * resolves a class in three steps: it checks the id length, then the class table, then the first
 * letter, so it returns a class for every input.
 */
package net.brirodor.sound.mp3;

import java.util.HashMap;

import net.brirodor.util.ReadOnlyMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableHashSet;
import net.brirodor.util.ShieldableLinkedHashMap;

/**
 * ID3v2.3 frame ids, their meanings and frame classes.
 */
public final class ID3v2Spec3 extends ID3v2SpecImplBase
{
   /**
    * The major version goes to the base constructor together with the id length and header size.
    */
   public static final int MAJOR_VERSION = 3;
   /**
    * v2.3 frame ids are four characters long; getClassForFrameId treats ids of any other length as
    * unsupported.
    */
   public static final int FRAME_ID_LENGTH = 4;
   /**
    * The header is the four-byte id, the four-byte size and two flag bytes.
    */
   public static final int FRAME_HEADER_SIZE = 10;

   /**
    * These constants are shared by the declared set, both meaning maps and the class table, which
    * keeps one spelling of each id across all four. TCMP has no constant and is written as a
    * literal in each table.
    */
   public static final String UFID = "UFID";
   public static final String TIT1 = "TIT1";
   public static final String TIT2 = "TIT2";
   public static final String TIT3 = "TIT3";
   public static final String TALB = "TALB";
   public static final String TOAL = "TOAL";
   public static final String TRCK = "TRCK";
   public static final String TPOS = "TPOS";
   public static final String TSRC = "TSRC";
   public static final String TPE1 = "TPE1";
   public static final String TPE2 = "TPE2";
   public static final String TPE3 = "TPE3";
   public static final String TPE4 = "TPE4";
   public static final String TOPE = "TOPE";
   public static final String TEXT = "TEXT";
   public static final String TOLY = "TOLY";
   public static final String TCOM = "TCOM";
   public static final String TENC = "TENC";
   public static final String TBPM = "TBPM";
   public static final String TLEN = "TLEN";
   public static final String TKEY = "TKEY";
   public static final String TLAN = "TLAN";
   public static final String TCON = "TCON";
   public static final String TFLT = "TFLT";
   public static final String TMED = "TMED";
   public static final String TCOP = "TCOP";
   public static final String TPUB = "TPUB";
   public static final String TOWN = "TOWN";
   public static final String TRSN = "TRSN";
   public static final String TRSO = "TRSO";
   public static final String TOFN = "TOFN";
   public static final String TDLY = "TDLY";
   public static final String TSSE = "TSSE";
   public static final String TSIZ = "TSIZ";
   public static final String TXXX = "TXXX";
   public static final String TYER = "TYER";
   public static final String TDAT = "TDAT";
   public static final String TIME = "TIME";
   public static final String TRDA = "TRDA";
   public static final String TORY = "TORY";
   public static final String IPLS = "IPLS";
   public static final String WCOM = "WCOM";
   public static final String WCOP = "WCOP";
   public static final String WOAF = "WOAF";
   public static final String WOAR = "WOAR";
   public static final String WOAS = "WOAS";
   public static final String WORS = "WORS";
   public static final String WPAY = "WPAY";
   public static final String WPUB = "WPUB";
   public static final String WXXX = "WXXX";
   public static final String MCDI = "MCDI";
   public static final String ETCO = "ETCO";
   public static final String MLLT = "MLLT";
   public static final String SYTC = "SYTC";
   public static final String USLT = "USLT";
   public static final String SYLT = "SYLT";
   public static final String COMM = "COMM";
   public static final String RVAD = "RVAD";
   public static final String EQUA = "EQUA";
   public static final String RVRB = "RVRB";
   public static final String APIC = "APIC";
   public static final String GEOB = "GEOB";
   public static final String PCNT = "PCNT";
   public static final String POPM = "POPM";
   public static final String RBUF = "RBUF";
   public static final String AENC = "AENC";
   public static final String LINK = "LINK";
   public static final String POSS = "POSS";
   public static final String USER = "USER";
   public static final String OWNE = "OWNE";
   public static final String COMR = "COMR";
   public static final String ENCR = "ENCR";
   public static final String GRID = "GRID";
   public static final String PRIV = "PRIV";

   /**
    * The four tables are built by static factories, so building them needs no other instance
    * state. Only the holder calls the private constructor, so one set of tables exists.
    */
   private final ShieldableHashSet<String> declaredFrameIds = createDeclaredFrameIds();
   private final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> frameMeanings = createFrameMeanings();
   private final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> frameMeaningToIdMap = createFrameMeaningToIdMap();
   /**
    * This map is not returned by any accessor; only getClassForFrameId reads it.
    */
   private final HashMap<String, Class<? extends ID3v2Frame>> frameClasses = createFrameClasses();

   /**
    * The constructor is private, so the holder's INSTANCE is the only instance.
    */
   private ID3v2Spec3()
   {
      // Java runs the field initializers above only after this super call returns, so any code run
      // by the base constructor sees all four table fields as null.
      super(MAJOR_VERSION, FRAME_ID_LENGTH, FRAME_HEADER_SIZE);
   }

   /**
    * The nested class is initialized on the first getInstance call, not when ID3v2Spec3 is loaded.
    * JVM class initialization runs once, so every caller gets the instance created then.
    */
   private static final class InstanceHolder
   {
      static final ID3v2Spec3 INSTANCE = new ID3v2Spec3();
   }

   /**
    * Returns the single instance of this spec.
    */
   public static ID3v2Spec getInstance()
   {
      return InstanceHolder.INSTANCE;
   }

   @Override
   protected final ReadOnlySet<String> getDeclaredFrameIds()
   {
      // This returns the stored set itself, so every call yields the same object built during
      // construction.
      return declaredFrameIds;
   }

   @Override
   protected final ReadOnlyMap<String, ID3v2FrameMeaning> getFrameMeanings()
   {
      return frameMeanings;
   }

   @Override
   protected final ReadOnlyMap<ID3v2FrameMeaning, String> getFrameMeaningToIdMap()
   {
      return frameMeaningToIdMap;
   }

   /**
    * Text frames of v2.3 hold one string and URL frames one URL; other ids come from the class table.
    */
   @Override
   public final Class<? extends ID3v2Frame> getClassForFrameId(final String pFrameId)
   {
      // Null or wrongly sized ids never reach the table lookup or the charAt below. For example,
      // "TT2" is unsupported even though it starts with T.
      if (pFrameId == null || pFrameId.length() != FRAME_ID_LENGTH)
      {
         return ID3v2FrameUnsupported.class;
      }
      // The table is checked before the letter rule, so its specific classes win. "TXXX" yields
      // ID3v2FrameTextSingleUser rather than ID3v2FrameTextSingle, and "WXXX" yields
      // ID3v2FrameUrlUser rather than ID3v2FrameUrl.
      final Class<? extends ID3v2Frame> lClass = frameClasses.get(pFrameId);
      if (lClass != null)
      {
         return lClass;
      }
      // This fallback also covers four-character ids outside the declared set. For example, "TDRC"
      // gives ID3v2FrameTextSingle and "XYZW" gives ID3v2FrameUnsupported.
      switch (pFrameId.charAt(0))
      {
         case 'T':
            return ID3v2FrameTextSingle.class;
         case 'W':
            return ID3v2FrameUrl.class;
         default:
            return ID3v2FrameUnsupported.class;
      }
   }

   /**
    * All ids of the ID3v2.3 specification plus the non-standard TCMP.
    */
   private static ShieldableHashSet<String> createDeclaredFrameIds()
   {
      final ShieldableHashSet<String> s = new ShieldableHashSet<>();
      s.add(UFID);
      s.add(TIT1);
      s.add(TIT2);
      s.add(TIT3);
      s.add(TALB);
      s.add(TOAL);
      s.add(TRCK);
      s.add(TPOS);
      s.add(TSRC);
      s.add(TPE1);
      s.add(TPE2);
      s.add(TPE3);
      s.add(TPE4);
      s.add(TOPE);
      s.add(TEXT);
      s.add(TOLY);
      s.add(TCOM);
      s.add(TENC);
      s.add(TBPM);
      s.add(TLEN);
      s.add(TKEY);
      s.add(TLAN);
      s.add(TCON);
      s.add(TFLT);
      s.add(TMED);
      s.add(TCOP);
      s.add(TPUB);
      s.add(TOWN);
      s.add(TRSN);
      s.add(TRSO);
      s.add(TOFN);
      s.add(TDLY);
      s.add(TSSE);
      s.add(TSIZ);
      s.add(TXXX);
      s.add(TYER);
      s.add(TDAT);
      s.add(TIME);
      s.add(TRDA);
      s.add(TORY);
      s.add(IPLS);
      s.add(WCOM);
      s.add(WCOP);
      s.add(WOAF);
      s.add(WOAR);
      s.add(WOAS);
      s.add(WORS);
      s.add(WPAY);
      s.add(WPUB);
      s.add(WXXX);
      s.add(MCDI);
      s.add(ETCO);
      s.add(MLLT);
      s.add(SYTC);
      s.add(USLT);
      s.add(SYLT);
      s.add(COMM);
      s.add(RVAD);
      s.add(EQUA);
      s.add(RVRB);
      s.add(APIC);
      s.add(GEOB);
      s.add(PCNT);
      s.add(POPM);
      s.add(RBUF);
      s.add(AENC);
      s.add(LINK);
      s.add(POSS);
      s.add(USER);
      s.add(OWNE);
      s.add(COMR);
      s.add(ENCR);
      s.add(GRID);
      s.add(PRIV);
      // TCMP is declared alongside the standard ids, so it counts as known even though it has no
      // constant.
      s.add("TCMP");
      return s;
   }

   /**
    * Maps each id to its meaning; the date ids (TYER, TDAT, TIME, TRDA) share TDRC, TORY means TDOR, IPLS means TIPL.
    */
   private static ShieldableLinkedHashMap<String, ID3v2FrameMeaning> createFrameMeanings()
   {
      // Several v2.3 ids share one meaning, so this map is many-to-one. createFrameMeaningToIdMap
      // therefore has to choose a single id for each shared meaning.
      final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> m = new ShieldableLinkedHashMap<>();
      put(m, UFID, ID3v2FrameMeaning.UFID);
      put(m, TIT1, ID3v2FrameMeaning.TIT1);
      put(m, TIT2, ID3v2FrameMeaning.TIT2);
      put(m, TIT3, ID3v2FrameMeaning.TIT3);
      put(m, TALB, ID3v2FrameMeaning.TALB);
      put(m, TOAL, ID3v2FrameMeaning.TOAL);
      put(m, TRCK, ID3v2FrameMeaning.TRCK);
      put(m, TPOS, ID3v2FrameMeaning.TPOS);
      put(m, TSRC, ID3v2FrameMeaning.TSRC);
      put(m, TPE1, ID3v2FrameMeaning.TPE1);
      put(m, TPE2, ID3v2FrameMeaning.TPE2);
      put(m, TPE3, ID3v2FrameMeaning.TPE3);
      put(m, TPE4, ID3v2FrameMeaning.TPE4);
      put(m, TOPE, ID3v2FrameMeaning.TOPE);
      put(m, TEXT, ID3v2FrameMeaning.TEXT);
      put(m, TOLY, ID3v2FrameMeaning.TOLY);
      put(m, TCOM, ID3v2FrameMeaning.TCOM);
      put(m, TENC, ID3v2FrameMeaning.TENC);
      put(m, TBPM, ID3v2FrameMeaning.TBPM);
      put(m, TLEN, ID3v2FrameMeaning.TLEN);
      put(m, TKEY, ID3v2FrameMeaning.TKEY);
      put(m, TLAN, ID3v2FrameMeaning.TLAN);
      put(m, TCON, ID3v2FrameMeaning.TCON);
      put(m, TFLT, ID3v2FrameMeaning.TFLT);
      put(m, TMED, ID3v2FrameMeaning.TMED);
      put(m, TCOP, ID3v2FrameMeaning.TCOP);
      put(m, TPUB, ID3v2FrameMeaning.TPUB);
      put(m, TOWN, ID3v2FrameMeaning.TOWN);
      put(m, TRSN, ID3v2FrameMeaning.TRSN);
      put(m, TRSO, ID3v2FrameMeaning.TRSO);
      put(m, TOFN, ID3v2FrameMeaning.TOFN);
      put(m, TDLY, ID3v2FrameMeaning.TDLY);
      put(m, TSSE, ID3v2FrameMeaning.TSSE);
      put(m, TSIZ, ID3v2FrameMeaning.TSIZ);
      put(m, TXXX, ID3v2FrameMeaning.TXXX);
      // TYER, TDAT, TIME and TRDA all become TDRC. A lookup that goes from id to meaning and back
      // therefore turns TDAT into TDRC and then into TYER, not back into TDAT.
      put(m, TYER, ID3v2FrameMeaning.TDRC);
      put(m, TDAT, ID3v2FrameMeaning.TDRC);
      put(m, TIME, ID3v2FrameMeaning.TDRC);
      put(m, TRDA, ID3v2FrameMeaning.TDRC);
      // TORY and IPLS keep their own ids but take the meanings TDOR and TIPL; the reverse map
      // sends those meanings straight back to TORY and IPLS.
      put(m, TORY, ID3v2FrameMeaning.TDOR);
      put(m, IPLS, ID3v2FrameMeaning.TIPL);
      put(m, WCOM, ID3v2FrameMeaning.WCOM);
      put(m, WCOP, ID3v2FrameMeaning.WCOP);
      put(m, WOAF, ID3v2FrameMeaning.WOAF);
      put(m, WOAR, ID3v2FrameMeaning.WOAR);
      put(m, WOAS, ID3v2FrameMeaning.WOAS);
      put(m, WORS, ID3v2FrameMeaning.WORS);
      put(m, WPAY, ID3v2FrameMeaning.WPAY);
      put(m, WPUB, ID3v2FrameMeaning.WPUB);
      put(m, WXXX, ID3v2FrameMeaning.WXXX);
      put(m, MCDI, ID3v2FrameMeaning.MCDI);
      put(m, ETCO, ID3v2FrameMeaning.ETCO);
      put(m, MLLT, ID3v2FrameMeaning.MLLT);
      put(m, SYTC, ID3v2FrameMeaning.SYTC);
      put(m, USLT, ID3v2FrameMeaning.USLT);
      put(m, SYLT, ID3v2FrameMeaning.SYLT);
      put(m, COMM, ID3v2FrameMeaning.COMM);
      put(m, RVAD, ID3v2FrameMeaning.RVAD);
      put(m, EQUA, ID3v2FrameMeaning.EQUA);
      put(m, RVRB, ID3v2FrameMeaning.RVRB);
      put(m, APIC, ID3v2FrameMeaning.APIC);
      put(m, GEOB, ID3v2FrameMeaning.GEOB);
      put(m, PCNT, ID3v2FrameMeaning.PCNT);
      put(m, POPM, ID3v2FrameMeaning.POPM);
      put(m, RBUF, ID3v2FrameMeaning.RBUF);
      put(m, AENC, ID3v2FrameMeaning.AENC);
      put(m, LINK, ID3v2FrameMeaning.LINK);
      put(m, POSS, ID3v2FrameMeaning.POSS);
      put(m, USER, ID3v2FrameMeaning.USER);
      put(m, OWNE, ID3v2FrameMeaning.OWNE);
      put(m, COMR, ID3v2FrameMeaning.COMR);
      put(m, ENCR, ID3v2FrameMeaning.ENCR);
      put(m, GRID, ID3v2FrameMeaning.GRID);
      put(m, PRIV, ID3v2FrameMeaning.PRIV);
      put(m, "TCMP", ID3v2FrameMeaning.TCMP);
      return m;
   }

   /**
    * Maps each meaning back to its v2.3 id; TDRC is written as TYER, TDOR as TORY, TIPL as IPLS.
    */
   private static ShieldableLinkedHashMap<ID3v2FrameMeaning, String> createFrameMeaningToIdMap()
   {
      // This must stay consistent with createFrameMeanings. Otherwise a meaning read from a v2.3
      // id could map back to a different id or to none.
      final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> m = new ShieldableLinkedHashMap<>();
      put(m, ID3v2FrameMeaning.UFID, UFID);
      put(m, ID3v2FrameMeaning.TIT1, TIT1);
      put(m, ID3v2FrameMeaning.TIT2, TIT2);
      put(m, ID3v2FrameMeaning.TIT3, TIT3);
      put(m, ID3v2FrameMeaning.TALB, TALB);
      put(m, ID3v2FrameMeaning.TOAL, TOAL);
      put(m, ID3v2FrameMeaning.TRCK, TRCK);
      put(m, ID3v2FrameMeaning.TPOS, TPOS);
      put(m, ID3v2FrameMeaning.TSRC, TSRC);
      put(m, ID3v2FrameMeaning.TPE1, TPE1);
      put(m, ID3v2FrameMeaning.TPE2, TPE2);
      put(m, ID3v2FrameMeaning.TPE3, TPE3);
      put(m, ID3v2FrameMeaning.TPE4, TPE4);
      put(m, ID3v2FrameMeaning.TOPE, TOPE);
      put(m, ID3v2FrameMeaning.TEXT, TEXT);
      put(m, ID3v2FrameMeaning.TOLY, TOLY);
      put(m, ID3v2FrameMeaning.TCOM, TCOM);
      put(m, ID3v2FrameMeaning.TENC, TENC);
      put(m, ID3v2FrameMeaning.TBPM, TBPM);
      put(m, ID3v2FrameMeaning.TLEN, TLEN);
      put(m, ID3v2FrameMeaning.TKEY, TKEY);
      put(m, ID3v2FrameMeaning.TLAN, TLAN);
      put(m, ID3v2FrameMeaning.TCON, TCON);
      put(m, ID3v2FrameMeaning.TFLT, TFLT);
      put(m, ID3v2FrameMeaning.TMED, TMED);
      put(m, ID3v2FrameMeaning.TCOP, TCOP);
      put(m, ID3v2FrameMeaning.TPUB, TPUB);
      put(m, ID3v2FrameMeaning.TOWN, TOWN);
      put(m, ID3v2FrameMeaning.TRSN, TRSN);
      put(m, ID3v2FrameMeaning.TRSO, TRSO);
      put(m, ID3v2FrameMeaning.TOFN, TOFN);
      put(m, ID3v2FrameMeaning.TDLY, TDLY);
      put(m, ID3v2FrameMeaning.TSSE, TSSE);
      put(m, ID3v2FrameMeaning.TSIZ, TSIZ);
      put(m, ID3v2FrameMeaning.TXXX, TXXX);
      put(m, ID3v2FrameMeaning.WCOM, WCOM);
      put(m, ID3v2FrameMeaning.WCOP, WCOP);
      put(m, ID3v2FrameMeaning.WOAF, WOAF);
      put(m, ID3v2FrameMeaning.WOAR, WOAR);
      put(m, ID3v2FrameMeaning.WOAS, WOAS);
      put(m, ID3v2FrameMeaning.WORS, WORS);
      put(m, ID3v2FrameMeaning.WPAY, WPAY);
      put(m, ID3v2FrameMeaning.WPUB, WPUB);
      put(m, ID3v2FrameMeaning.WXXX, WXXX);
      put(m, ID3v2FrameMeaning.MCDI, MCDI);
      put(m, ID3v2FrameMeaning.ETCO, ETCO);
      put(m, ID3v2FrameMeaning.MLLT, MLLT);
      put(m, ID3v2FrameMeaning.SYTC, SYTC);
      put(m, ID3v2FrameMeaning.USLT, USLT);
      put(m, ID3v2FrameMeaning.SYLT, SYLT);
      put(m, ID3v2FrameMeaning.COMM, COMM);
      put(m, ID3v2FrameMeaning.RVAD, RVAD);
      put(m, ID3v2FrameMeaning.EQUA, EQUA);
      put(m, ID3v2FrameMeaning.RVRB, RVRB);
      put(m, ID3v2FrameMeaning.APIC, APIC);
      put(m, ID3v2FrameMeaning.GEOB, GEOB);
      put(m, ID3v2FrameMeaning.PCNT, PCNT);
      put(m, ID3v2FrameMeaning.POPM, POPM);
      put(m, ID3v2FrameMeaning.RBUF, RBUF);
      put(m, ID3v2FrameMeaning.AENC, AENC);
      put(m, ID3v2FrameMeaning.LINK, LINK);
      put(m, ID3v2FrameMeaning.POSS, POSS);
      put(m, ID3v2FrameMeaning.USER, USER);
      put(m, ID3v2FrameMeaning.OWNE, OWNE);
      put(m, ID3v2FrameMeaning.COMR, COMR);
      put(m, ID3v2FrameMeaning.ENCR, ENCR);
      put(m, ID3v2FrameMeaning.GRID, GRID);
      put(m, ID3v2FrameMeaning.PRIV, PRIV);
      // TDRC is the one meaning with several source ids, and TYER is chosen among TYER, TDAT, TIME
      // and TRDA.
      put(m, ID3v2FrameMeaning.TDRC, TYER);
      put(m, ID3v2FrameMeaning.TDOR, TORY);
      put(m, ID3v2FrameMeaning.TIPL, IPLS);
      put(m, ID3v2FrameMeaning.TCMP, "TCMP");
      return m;
   }

   /**
    * Ids whose frames need a class other than the plain text or URL frame.
    */
   private static HashMap<String, Class<? extends ID3v2Frame>> createFrameClasses()
   {
      // Ids listed here override the first-letter rule in getClassForFrameId. Declared ids that
      // start with neither T nor W and have no entry here, such as ETCO or RVAD, get
      // ID3v2FrameUnsupported.
      final HashMap<String, Class<? extends ID3v2Frame>> m = new HashMap<>();
      put(m, UFID, ID3v2FrameUniqueFileIdentifier.class);
      // TCON, TLEN and TSIZ start with T, so without these entries they would get
      // ID3v2FrameTextSingle.
      put(m, TCON, ID3v2FrameGenre.class);
      put(m, TLEN, ID3v2FrameLength.class);
      put(m, TSIZ, ID3v2FrameSize.class);
      put(m, TXXX, ID3v2FrameTextSingleUser.class);
      put(m, WXXX, ID3v2FrameUrlUser.class);
      // IPLS also starts with neither T nor W and maps to the meaning TIPL; its entry gives it the
      // pair class instead of ID3v2FrameUnsupported.
      put(m, IPLS, ID3v2FrameTextPairs.class);
      put(m, MCDI, ID3v2FrameMusicCDIdentifier.class);
      // USLT and COMM share ID3v2FrameTextLangDescr, and AENC and ENCR share
      // ID3v2FrameUnsupportedWithOwner, so one class serves more than one id.
      put(m, USLT, ID3v2FrameTextLangDescr.class);
      put(m, SYLT, ID3v2FrameSyncLyrics.class);
      put(m, COMM, ID3v2FrameTextLangDescr.class);
      put(m, APIC, ID3v2FramePicture.class);
      put(m, GEOB, ID3v2FrameGenericObject.class);
      put(m, PCNT, ID3v2FramePlayCount.class);
      put(m, POPM, ID3v2FramePopularimeter.class);
      put(m, AENC, ID3v2FrameUnsupportedWithOwner.class);
      put(m, USER, ID3v2FrameTextLang.class);
      put(m, OWNE, ID3v2FrameOwnership.class);
      put(m, ENCR, ID3v2FrameUnsupportedWithOwner.class);
      put(m, GRID, ID3v2FrameGroupId.class);
      put(m, PRIV, ID3v2FramePrivate.class);
      // TCMP gets the same class the 'T' rule would give, so getClassForFrameId returns
      // ID3v2FrameTextSingle for it with or without this entry.
      put(m, "TCMP", ID3v2FrameTextSingle.class);
      return m;
   }
}
