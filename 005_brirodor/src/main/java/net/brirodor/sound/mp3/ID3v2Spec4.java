/*
 * Describes ID3v2.4 frames. It fixes the frame header layout numbers passed to the base class and
 * builds four lookup tables per instance: the set of recognised ids, id to meaning, meaning to id,
 * and id to a special frame class. One instance is created lazily through a holder class and
 * reached via getInstance. The three protected getters hand the first three tables to the base
 * class as read-only types, while getClassForFrameId combines a first-letter switch with the class
 * table. Deprecated ids are recognised and folded into current meanings, but the reverse table
 * yields only current ids.
 */
package net.brirodor.sound.mp3;

import java.util.HashMap;

import net.brirodor.util.ReadOnlyMap;
import net.brirodor.util.ReadOnlySet;
import net.brirodor.util.ShieldableHashSet;
import net.brirodor.util.ShieldableLinkedHashMap;

/**
 * ID3v2.4 frame ids, their meanings and frame classes.
 */
public final class ID3v2Spec4 extends ID3v2SpecImplBase
{

   /**
    * Major version handed to the base constructor together with the id length and header size.
    */
   public static final int MAJOR_VERSION = 4;
   public static final int FRAME_ID_LENGTH = 4;
   public static final int FRAME_SIZE_LENGTH = 4;
   /**
    * 4 id bytes + 4 size bytes + 2 flag bytes gives 10 bytes per frame header; it is computed from
    * the two lengths above, so changing either changes this too.
    */
   public static final int FRAME_HEADER_SIZE = FRAME_ID_LENGTH + FRAME_SIZE_LENGTH + 2;

   /**
    * Each id constant keys the tables built below, so one string is shared by the declared set,
    * both meaning tables and the class table.
    */
   public static final String UFID = "UFID";
   public static final String TIT1 = "TIT1";
   public static final String TIT2 = "TIT2";
   public static final String TIT3 = "TIT3";
   public static final String TALB = "TALB";
   public static final String TOAL = "TOAL";
   public static final String TRCK = "TRCK";
   public static final String TPOS = "TPOS";
   public static final String TSST = "TSST";
   public static final String TSRC = "TSRC";
   public static final String TPE1 = "TPE1";
   public static final String TPE2 = "TPE2";
   public static final String TPE3 = "TPE3";
   public static final String TPE4 = "TPE4";
   public static final String TOPE = "TOPE";
   public static final String TEXT = "TEXT";
   public static final String TOLY = "TOLY";
   public static final String TCOM = "TCOM";
   public static final String TMCL = "TMCL";
   public static final String TIPL = "TIPL";
   public static final String TENC = "TENC";
   public static final String TBPM = "TBPM";
   public static final String TLEN = "TLEN";
   public static final String TKEY = "TKEY";
   public static final String TLAN = "TLAN";
   public static final String TCON = "TCON";
   public static final String TFLT = "TFLT";
   public static final String TMED = "TMED";
   public static final String TMOO = "TMOO";
   public static final String TCOP = "TCOP";
   public static final String TPRO = "TPRO";
   public static final String TPUB = "TPUB";
   public static final String TOWN = "TOWN";
   public static final String TRSN = "TRSN";
   public static final String TRSO = "TRSO";
   public static final String TOFN = "TOFN";
   public static final String TDLY = "TDLY";
   public static final String TDEN = "TDEN";
   public static final String TDOR = "TDOR";
   public static final String TDRC = "TDRC";
   public static final String TDRL = "TDRL";
   public static final String TDTG = "TDTG";
   public static final String TSSE = "TSSE";
   public static final String TSOA = "TSOA";
   public static final String TSOP = "TSOP";
   public static final String TSOT = "TSOT";
   public static final String TXXX = "TXXX";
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
   public static final String RVA2 = "RVA2";
   public static final String EQU2 = "EQU2";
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
   public static final String SIGN = "SIGN";
   public static final String SEEK = "SEEK";
   public static final String ASPI = "ASPI";

   /**
    * Ids deprecated in this version are still declared here, so tags using the older names are
    * recognised; createFrameMeanings maps most of them onto current meanings.
    */
   public static final String EQUA = "EQUA";
   public static final String IPLS = "IPLS";
   public static final String RVAD = "RVAD";
   public static final String TDAT = "TDAT";
   public static final String TIME = "TIME";
   public static final String TORY = "TORY";
   public static final String TRDA = "TRDA";
   public static final String TSIZ = "TSIZ";
   public static final String TYER = "TYER";

   /**
    * Field initializers run after the base constructor returns and call static factories, so each
    * instance builds its own tables, and only the holder ever creates an instance.
    */
   private final ShieldableHashSet<String> declaredFrameIds = createDeclaredFrameIds();
   private final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> frameMeanings = createFrameMeanings();
   private final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> frameMeaningToIdMap = createFrameMeaningToIdMap();
   /**
    * A plain HashMap read only by getClassForFrameId; the three tables above are the ones exposed
    * through the ReadOnlySet and ReadOnlyMap getters.
    */
   private final HashMap<String, Class<? extends ID3v2Frame>> frameClasses = createFrameClasses();

   /**
    * The first call triggers initialization of instanceHolder, which constructs the instance and
    * all its tables; later calls return the same object.
    */
   public static ID3v2Spec getInstance()
   {
      return instanceHolder.instance;//lazy
   }

   @Override
   protected final ReadOnlySet<String> getDeclaredFrameIds()
   {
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

   @Override
   public final Class<? extends ID3v2Frame> getClassForFrameId(final String frameId)
   {
      // Any id that is null, not exactly four characters, or unknown to both the switch and
      // frameClasses returns this class, so the method never returns null.
      Class<? extends ID3v2Frame> clazz = ID3v2FrameUnsupported.class;//default

      // For example the three-character "TT2" skips the switch and yields ID3v2FrameUnsupported.
      if (frameId != null && frameId.length() == FRAME_ID_LENGTH)
      {
         // Ids starting with 'W' are settled entirely inside this switch and never consult
         // frameClasses. A special class for such an id must be added to these branches; an entry
         // in createFrameClasses alone has no effect here.
         switch (frameId.charAt(0))
         {
            case 'T':
               // TCON, TLEN and TSIZ also have frameClasses entries holding the same classes, but
               // these branches answer first, so those entries are not read for them here.
               if (TCON.equals(frameId))
               {
                  clazz = ID3v2FrameGenre.class;
               }
               else if (TLEN.equals(frameId))
               {
                  clazz = ID3v2FrameLength.class;
               }
               else if (TSIZ.equals(frameId))
               {
                  clazz = ID3v2FrameSize.class;
               }
               else if (TXXX.equals(frameId))
               {
                  // TXXX has no frameClasses entry, so without this branch it would fall through
                  // to ID3v2FrameTextMulti.
                  clazz = ID3v2FrameTextMultiUser.class;
               }
               else
               {
                  // Every other 'T' id, including TMCL, TIPL and TCMP, lands here and takes its
                  // class from frameClasses, or the plain multi-text class if none is listed.
                  final Class<? extends ID3v2Frame> special = frameClasses.get(frameId);
                  // For example "TIT2" has no entry and gets ID3v2FrameTextMulti, while "TMCL"
                  // finds ID3v2FrameTextPairs.
                  clazz = special != null ? special : ID3v2FrameTextMulti.class;
               }
               break;
            case 'W':
               // Only WXXX gets the user URL class; every other four-character id starting with
               // 'W', declared or not, gets ID3v2FrameUrl.
               if (WXXX.equals(frameId))
               {
                  clazz = ID3v2FrameUrlUser.class;
               }
               else
               {
                  clazz = ID3v2FrameUrl.class;
               }
               break;
            // Ids starting with neither 'T' nor 'W' are looked up in frameClasses. An id
            // absent from that map keeps the Unsupported default.
            default:
               // Set class to special one if needed
               final Class<? extends ID3v2Frame> candidate = frameClasses.get(frameId);
               // For example "APIC" yields ID3v2FramePicture, while "RVA2" or "ETCO", though
               // declared, have no entry and stay ID3v2FrameUnsupported; a lowercase first letter
               // also lands here.
               if (candidate != null)
               {
                  clazz = candidate;
               }
               break;
         }
      }

      return clazz;
   }

   /**
    * Private so that instanceHolder is the only creator; it passes the version and layout numbers
    * the base class needs.
    */
   private ID3v2Spec4()
   {
      super(MAJOR_VERSION, FRAME_ID_LENGTH, FRAME_HEADER_SIZE);
   }

   /**
    * The JVM initializes this nested class on first access to instance, and class initialization
    * runs only once, giving lazy single creation without explicit locking.
    */
   private static final class instanceHolder
   {
      public static final ID3v2Spec4 instance = new ID3v2Spec4();
   }

   /**
    * Builds the set of recognised ids: the current ids, the deprecated ones and "TCMP". Its
    * contents match the keys of createFrameMeanings exactly, so an id added to one should be added
    * to the other.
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
      s.add(TSST);
      s.add(TSRC);
      s.add(TPE1);
      s.add(TPE2);
      s.add(TPE3);
      s.add(TPE4);
      s.add(TOPE);
      s.add(TEXT);
      s.add(TOLY);
      s.add(TCOM);
      s.add(TMCL);
      s.add(TIPL);
      s.add(TENC);
      s.add(TBPM);
      s.add(TLEN);
      s.add(TKEY);
      s.add(TLAN);
      s.add(TCON);
      s.add(TFLT);
      s.add(TMED);
      s.add(TMOO);
      s.add(TCOP);
      s.add(TPRO);
      s.add(TPUB);
      s.add(TOWN);
      s.add(TRSN);
      s.add(TRSO);
      s.add(TOFN);
      s.add(TDLY);
      s.add(TDEN);
      s.add(TDOR);
      s.add(TDRC);
      s.add(TDRL);
      s.add(TDTG);
      s.add(TSSE);
      s.add(TSOA);
      s.add(TSOP);
      s.add(TSOT);
      s.add(TXXX);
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
      s.add(RVA2);
      s.add(EQU2);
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
      s.add(SIGN);
      s.add(SEEK);
      s.add(ASPI);

      // Deprecated:
      s.add(EQUA);
      s.add(IPLS);
      s.add(RVAD);
      s.add(TDAT);
      s.add(TIME);
      s.add(TORY);
      s.add(TRDA);
      s.add(TSIZ);
      s.add(TYER);

      // Non-standard
      s.add("TCMP");

      return s;
   }

   /**
    * Maps each declared id to its meaning in insertion order, since the map is linked. Several ids
    * share a meaning: RVA2 and RVAD both give RVAD, EQU2 and EQUA give EQUA, IPLS gives TIPL, and
    * TDAT, TIME, TRDA and TYER all give TDRC.
    */
   private static ShieldableLinkedHashMap<String, ID3v2FrameMeaning> createFrameMeanings()
   {
      final ShieldableLinkedHashMap<String, ID3v2FrameMeaning> m = new ShieldableLinkedHashMap<>();

      put(m, UFID, ID3v2FrameMeaning.UFID);
      put(m, TIT1, ID3v2FrameMeaning.TIT1);
      put(m, TIT2, ID3v2FrameMeaning.TIT2);
      put(m, TIT3, ID3v2FrameMeaning.TIT3);
      put(m, TALB, ID3v2FrameMeaning.TALB);
      put(m, TOAL, ID3v2FrameMeaning.TOAL);
      put(m, TRCK, ID3v2FrameMeaning.TRCK);
      put(m, TPOS, ID3v2FrameMeaning.TPOS);
      put(m, TSST, ID3v2FrameMeaning.TSST);
      put(m, TSRC, ID3v2FrameMeaning.TSRC);
      put(m, TPE1, ID3v2FrameMeaning.TPE1);
      put(m, TPE2, ID3v2FrameMeaning.TPE2);
      put(m, TPE3, ID3v2FrameMeaning.TPE3);
      put(m, TPE4, ID3v2FrameMeaning.TPE4);
      put(m, TOPE, ID3v2FrameMeaning.TOPE);
      put(m, TEXT, ID3v2FrameMeaning.TEXT);
      put(m, TOLY, ID3v2FrameMeaning.TOLY);
      put(m, TCOM, ID3v2FrameMeaning.TCOM);
      put(m, TMCL, ID3v2FrameMeaning.TMCL);
      put(m, TIPL, ID3v2FrameMeaning.TIPL);
      put(m, TENC, ID3v2FrameMeaning.TENC);
      put(m, TBPM, ID3v2FrameMeaning.TBPM);
      put(m, TLEN, ID3v2FrameMeaning.TLEN);
      put(m, TKEY, ID3v2FrameMeaning.TKEY);
      put(m, TLAN, ID3v2FrameMeaning.TLAN);
      put(m, TCON, ID3v2FrameMeaning.TCON);
      put(m, TFLT, ID3v2FrameMeaning.TFLT);
      put(m, TMED, ID3v2FrameMeaning.TMED);
      put(m, TMOO, ID3v2FrameMeaning.TMOO);
      put(m, TCOP, ID3v2FrameMeaning.TCOP);
      put(m, TPRO, ID3v2FrameMeaning.TPRO);
      put(m, TPUB, ID3v2FrameMeaning.TPUB);
      put(m, TOWN, ID3v2FrameMeaning.TOWN);
      put(m, TRSN, ID3v2FrameMeaning.TRSN);
      put(m, TRSO, ID3v2FrameMeaning.TRSO);
      put(m, TOFN, ID3v2FrameMeaning.TOFN);
      put(m, TDLY, ID3v2FrameMeaning.TDLY);
      put(m, TDEN, ID3v2FrameMeaning.TDEN);
      put(m, TDOR, ID3v2FrameMeaning.TDOR);
      put(m, TDRC, ID3v2FrameMeaning.TDRC);
      put(m, TDRL, ID3v2FrameMeaning.TDRL);
      put(m, TDTG, ID3v2FrameMeaning.TDTG);
      put(m, TSSE, ID3v2FrameMeaning.TSSE);
      put(m, TSOA, ID3v2FrameMeaning.TSOA);
      put(m, TSOP, ID3v2FrameMeaning.TSOP);
      put(m, TSOT, ID3v2FrameMeaning.TSOT);
      put(m, TXXX, ID3v2FrameMeaning.TXXX);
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
      // RVA2 and EQU2 reuse the meanings named RVAD and EQUA, so each of these meanings covers a
      // current id and its deprecated predecessor.
      put(m, RVA2, ID3v2FrameMeaning.RVAD);
      put(m, EQU2, ID3v2FrameMeaning.EQUA);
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
      put(m, SIGN, ID3v2FrameMeaning.SIGN);
      put(m, SEEK, ID3v2FrameMeaning.SEEK);
      put(m, ASPI, ID3v2FrameMeaning.ASPI);

      // deprecated
      put(m, EQUA, ID3v2FrameMeaning.EQUA);
      // Deprecated ids fold into current meanings: for example a TYER or TDAT frame resolves to
      // the TDRC meaning, and TORY to TDOR.
      put(m, IPLS, ID3v2FrameMeaning.TIPL);
      put(m, RVAD, ID3v2FrameMeaning.RVAD);
      put(m, TDAT, ID3v2FrameMeaning.TDRC);
      put(m, TIME, ID3v2FrameMeaning.TDRC);
      put(m, TORY, ID3v2FrameMeaning.TDOR);
      put(m, TRDA, ID3v2FrameMeaning.TDRC);
      // TSIZ keeps a meaning of its own, and the reverse table has no entry for it.
      put(m, TSIZ, ID3v2FrameMeaning.TSIZ);
      put(m, TYER, ID3v2FrameMeaning.TDRC);

      put(m, "TCMP", ID3v2FrameMeaning.TCMP);

      return m;
   }

   /**
    * Reverse table from meaning to the id used under this version. It lists only current ids plus
    * TCMP, so a meaning reached from a deprecated id resolves to the current id, for example TYER
    * to TDRC to "TDRC", and the TSIZ meaning resolves to no id.
    */
   private static ShieldableLinkedHashMap<ID3v2FrameMeaning, String> createFrameMeaningToIdMap()
   {
      final ShieldableLinkedHashMap<ID3v2FrameMeaning, String> m = new ShieldableLinkedHashMap<>();

      put(m, ID3v2FrameMeaning.UFID, UFID);
      put(m, ID3v2FrameMeaning.TIT1, TIT1);
      put(m, ID3v2FrameMeaning.TIT2, TIT2);
      put(m, ID3v2FrameMeaning.TIT3, TIT3);
      put(m, ID3v2FrameMeaning.TALB, TALB);
      put(m, ID3v2FrameMeaning.TOAL, TOAL);
      put(m, ID3v2FrameMeaning.TRCK, TRCK);
      put(m, ID3v2FrameMeaning.TPOS, TPOS);
      put(m, ID3v2FrameMeaning.TSST, TSST);
      put(m, ID3v2FrameMeaning.TSRC, TSRC);
      put(m, ID3v2FrameMeaning.TPE1, TPE1);
      put(m, ID3v2FrameMeaning.TPE2, TPE2);
      put(m, ID3v2FrameMeaning.TPE3, TPE3);
      put(m, ID3v2FrameMeaning.TPE4, TPE4);
      put(m, ID3v2FrameMeaning.TOPE, TOPE);
      put(m, ID3v2FrameMeaning.TEXT, TEXT);
      put(m, ID3v2FrameMeaning.TOLY, TOLY);
      put(m, ID3v2FrameMeaning.TCOM, TCOM);
      put(m, ID3v2FrameMeaning.TMCL, TMCL);
      put(m, ID3v2FrameMeaning.TIPL, TIPL);
      put(m, ID3v2FrameMeaning.TENC, TENC);
      put(m, ID3v2FrameMeaning.TBPM, TBPM);
      put(m, ID3v2FrameMeaning.TLEN, TLEN);
      put(m, ID3v2FrameMeaning.TKEY, TKEY);
      put(m, ID3v2FrameMeaning.TLAN, TLAN);
      put(m, ID3v2FrameMeaning.TCON, TCON);
      put(m, ID3v2FrameMeaning.TFLT, TFLT);
      put(m, ID3v2FrameMeaning.TMED, TMED);
      put(m, ID3v2FrameMeaning.TMOO, TMOO);
      put(m, ID3v2FrameMeaning.TCOP, TCOP);
      put(m, ID3v2FrameMeaning.TPRO, TPRO);
      put(m, ID3v2FrameMeaning.TPUB, TPUB);
      put(m, ID3v2FrameMeaning.TOWN, TOWN);
      put(m, ID3v2FrameMeaning.TRSN, TRSN);
      put(m, ID3v2FrameMeaning.TRSO, TRSO);
      put(m, ID3v2FrameMeaning.TOFN, TOFN);
      put(m, ID3v2FrameMeaning.TDLY, TDLY);
      put(m, ID3v2FrameMeaning.TDEN, TDEN);
      put(m, ID3v2FrameMeaning.TDOR, TDOR);
      put(m, ID3v2FrameMeaning.TDRC, TDRC);
      put(m, ID3v2FrameMeaning.TDRL, TDRL);
      put(m, ID3v2FrameMeaning.TDTG, TDTG);
      put(m, ID3v2FrameMeaning.TSSE, TSSE);
      put(m, ID3v2FrameMeaning.TSOA, TSOA);
      put(m, ID3v2FrameMeaning.TSOP, TSOP);
      put(m, ID3v2FrameMeaning.TSOT, TSOT);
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
      // The RVAD and EQUA meanings resolve to the current ids RVA2 and EQU2, not to the deprecated
      // ids of the same name.
      put(m, ID3v2FrameMeaning.RVAD, RVA2);
      put(m, ID3v2FrameMeaning.EQUA, EQU2);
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
      put(m, ID3v2FrameMeaning.SIGN, SIGN);
      put(m, ID3v2FrameMeaning.SEEK, SEEK);
      put(m, ID3v2FrameMeaning.ASPI, ASPI);

      put(m, ID3v2FrameMeaning.TCMP, "TCMP");

      return m;
   }

   /**
    * Holds special frame classes keyed by id. getClassForFrameId reads it in its default branch
    * and for 'T' ids without a branch of their own; 'W' entries here take no effect there.
    */
   private static HashMap<String, Class<? extends ID3v2Frame>> createFrameClasses()
   {
      final HashMap<String, Class<? extends ID3v2Frame>> m = new HashMap<>();

      // Ids with neither an entry here nor a switch branch fall back by first letter: 'T' ids to
      // ID3v2FrameTextMulti, others to ID3v2FrameUnsupported.
      put(m, UFID, ID3v2FrameUniqueFileIdentifier.class);
      put(m, TMCL, ID3v2FrameTextPairs.class);
      put(m, TIPL, ID3v2FrameTextPairs.class);
      put(m, TLEN, ID3v2FrameLength.class);
      put(m, TCON, ID3v2FrameGenre.class);
      put(m, MCDI, ID3v2FrameMusicCDIdentifier.class);
      put(m, USLT, ID3v2FrameTextLangDescr.class);
      put(m, SYLT, ID3v2FrameSyncLyrics.class);
      put(m, COMM, ID3v2FrameTextLangDescr.class);
      put(m, APIC, ID3v2FramePicture.class);
      put(m, GEOB, ID3v2FrameGenericObject.class);
      put(m, PCNT, ID3v2FramePlayCount.class);
      put(m, POPM, ID3v2FramePopularimeter.class);
      // AENC and ENCR share ID3v2FrameUnsupportedWithOwner, which differs from the plain
      // Unsupported default that ids such as ETCO receive.
      put(m, AENC, ID3v2FrameUnsupportedWithOwner.class);
      put(m, USER, ID3v2FrameTextLang.class);
      put(m, OWNE, ID3v2FrameOwnership.class);
      put(m, ENCR, ID3v2FrameUnsupportedWithOwner.class);
      put(m, GRID, ID3v2FrameGroupId.class);
      put(m, PRIV, ID3v2FramePrivate.class);
      put(m, SIGN, ID3v2FrameSignature.class);
      put(m, SEEK, ID3v2FrameSeek.class);
      // IPLS shares ID3v2FrameTextPairs with TMCL and TIPL, matching the meaning table where IPLS
      // maps to TIPL.
      put(m, IPLS, ID3v2FrameTextPairs.class);
      put(m, TSIZ, ID3v2FrameSize.class);
      // Unlike the other 'T' ids that reach this map, TCMP is given a single-text class rather
      // than the multi-text default.
      put(m, "TCMP", ID3v2FrameTextSingle.class);

      return m;
   }
}
