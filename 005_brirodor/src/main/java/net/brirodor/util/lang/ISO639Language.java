/*
 * Maps ISO 639 language codes to enum constants in both directions, and builds its lookup tables
 * once when the class loads. Each constant made from a two-letter code gets its three-letter code
 * and English name from the JDK Locale data in its constructor. A static block then fills two
 * lookup maps from values(). One map is keyed by two-letter code and one by three-letter code, and
 * the second also gets the bibliographic aliases. The static lookups only read these maps, which
 * nothing changes after class initialization.
 */
package net.brirodor.util.lang;

import java.util.HashMap;
import java.util.Locale;

/**
 * The ISO 639 languages that have a two-letter (ISO 639-1) code, plus UNDETERMINED ("und"). The three-letter
 * (ISO 639-2/T) code and the English name come from the JDK's Locale data; the ISO 639-2/B codes (e.g. "ger",
 * "fre") are known as well.
 */
public enum ISO639Language
{
   /**
    * Uses the three-argument constructor because there is no two-letter code to derive from, so
    * the lookups find it only by "und".
    */
   UNDETERMINED(null, "und", "Undetermined"),
   AFAR("aa"), ABKHAZIAN("ab"), AVESTAN("ae"), AFRIKAANS("af"), AKAN("ak"), AMHARIC("am"),
   ARAGONESE("an"), ARABIC("ar"), ASSAMESE("as"), AVARIC("av"), AYMARA("ay"), AZERBAIJANI("az"),
   BASHKIR("ba"), BELARUSIAN("be"), BULGARIAN("bg"), BIHARI("bh"), BISLAMA("bi"), BAMBARA("bm"),
   BANGLA("bn"), TIBETAN("bo"), BRETON("br"), BOSNIAN("bs"), CATALAN("ca"), CHECHEN("ce"),
   CHAMORRO("ch"), CORSICAN("co"), CREE("cr"), CZECH("cs"), CHURCH_SLAVIC("cu"), CHUVASH("cv"),
   WELSH("cy"), DANISH("da"), GERMAN("de"), DIVEHI("dv"), DZONGKHA("dz"), EWE("ee"),
   GREEK("el"), ENGLISH("en"), ESPERANTO("eo"), SPANISH("es"), ESTONIAN("et"), BASQUE("eu"),
   PERSIAN("fa"), FULAH("ff"), FINNISH("fi"), FIJIAN("fj"), FAROESE("fo"), FRENCH("fr"),
   WESTERN_FRISIAN("fy"), IRISH("ga"), SCOTTISH_GAELIC("gd"), GALICIAN("gl"), GUARANI("gn"), GUJARATI("gu"),
   MANX("gv"), HAUSA("ha"), HEBREW("he"), HINDI("hi"), HIRI_MOTU("ho"), CROATIAN("hr"),
   HAITIAN_CREOLE("ht"), HUNGARIAN("hu"), ARMENIAN("hy"), HERERO("hz"), INTERLINGUA("ia"), INDONESIAN("id"),
   INTERLINGUE("ie"), IGBO("ig"), SICHUAN_YI("ii"), INUPIAQ("ik"), IDO("io"), ICELANDIC("is"),
   ITALIAN("it"), INUKTITUT("iu"), JAPANESE("ja"), JAVANESE("jv"), GEORGIAN("ka"), KONGO("kg"),
   KIKUYU("ki"), KUANYAMA("kj"), KAZAKH("kk"), KALAALLISUT("kl"), KHMER("km"), KANNADA("kn"),
   KOREAN("ko"), KANURI("kr"), KASHMIRI("ks"), KURDISH("ku"), KOMI("kv"), CORNISH("kw"),
   KYRGYZ("ky"), LATIN("la"), LUXEMBOURGISH("lb"), GANDA("lg"), LIMBURGISH("li"), LINGALA("ln"),
   LAO("lo"), LITHUANIAN("lt"), LUBA_KATANGA("lu"), LATVIAN("lv"), MALAGASY("mg"), MARSHALLESE("mh"),
   MAORI("mi"), MACEDONIAN("mk"), MALAYALAM("ml"), MONGOLIAN("mn"), MOLDAVIAN("mo"), MARATHI("mr"),
   MALAY("ms"), MALTESE("mt"), BURMESE("my"), NAURU("na"), NORWEGIAN_BOKMAL("nb"), NORTH_NDEBELE("nd"),
   NEPALI("ne"), NDONGA("ng"), DUTCH("nl"), NORWEGIAN_NYNORSK("nn"), NORWEGIAN("no"), SOUTH_NDEBELE("nr"),
   NAVAJO("nv"), NYANJA("ny"), OCCITAN("oc"), OJIBWA("oj"), OROMO("om"), ODIA("or"),
   OSSETIC("os"), PUNJABI("pa"), PALI("pi"), POLISH("pl"), PASHTO("ps"), PORTUGUESE("pt"),
   QUECHUA("qu"), ROMANSH("rm"), RUNDI("rn"), ROMANIAN("ro"), RUSSIAN("ru"), KINYARWANDA("rw"),
   SANSKRIT("sa"), SARDINIAN("sc"), SINDHI("sd"), NORTHERN_SAMI("se"), SANGO("sg"), SINHALA("si"),
   SLOVAK("sk"), SLOVENIAN("sl"), SAMOAN("sm"), SHONA("sn"), SOMALI("so"), ALBANIAN("sq"),
   SERBIAN("sr"), SWATI("ss"), SOUTHERN_SOTHO("st"), SUNDANESE("su"), SWEDISH("sv"), SWAHILI("sw"),
   TAMIL("ta"), TELUGU("te"), TAJIK("tg"), THAI("th"), TIGRINYA("ti"), TURKMEN("tk"),
   TAGALOG("tl"), TSWANA("tn"), TONGAN("to"), TURKISH("tr"), TSONGA("ts"), TATAR("tt"),
   TWI("tw"), TAHITIAN("ty"), UYGHUR("ug"), UKRAINIAN("uk"), URDU("ur"), UZBEK("uz"),
   VENDA("ve"), VIETNAMESE("vi"), VOLAPUK("vo"), WALLOON("wa"), WOLOF("wo"), XHOSA("xh"),
   YIDDISH("yi"), YORUBA("yo"), ZHUANG("za"), CHINESE("zh"), ZULU("zu");

   /** ISO 639-2/B codes that differ from the ISO 639-2/T code, as pairs B T. */
   private static final String BIBLIOGRAPHIC_CODES = "alb sqi arm hye baq eus bur mya chi zho cze ces dut nld fre fra "
      + "geo kat ger deu gre ell ice isl mac mkd mao mri may msa per fas rum ron slo slk tib bod wel cym";

   /**
    * Filled only by the static block below; lookups use the exact string, so keys are
    * case-sensitive.
    */
   private static final HashMap<String, ISO639Language> BY_ALPHA2 = new HashMap<>();
   private static final HashMap<String, ISO639Language> BY_ALPHA3 = new HashMap<>();

   /**
    * Runs after every constant exists, since enum constants are created before later static
    * initializers; enum constructors may not read these static maps, which is why indexing happens
    * here rather than in the constructors.
    */
   static
   {
      for (ISO639Language language : values())
      {
         // Skips UNDETERMINED, whose two-letter code is null.
         if (language.alpha2Code != null)
         {
            BY_ALPHA2.put(language.alpha2Code, language);
         }
         BY_ALPHA3.put(language.alpha3Code, language);
      }
      // Splitting on single spaces gives an even-length array of B, T pairs such as "ger", "deu",
      // so the loop steps by two.
      final String[] pairs = BIBLIOGRAPHIC_CODES.split(" ");
      for (int i = 0; i < pairs.length; i += 2)
      {
         // Makes the B code an alias of the constant already indexed under its T code, e.g. "ger"
         // gives GERMAN; this relies on the loop above having run first.
         BY_ALPHA3.put(pairs[i], BY_ALPHA3.get(pairs[i + 1]));
      }
   }

   private final String alpha2Code;
   private final String alpha3Code;
   private final String englishName;

   private ISO639Language(String pAlpha2Code)
   {
      // For "de" the JDK yields "deu" and "German"; the same code builds two Locale objects, one
      // for each value.
      this(pAlpha2Code, new Locale(pAlpha2Code).getISO3Language(),
         new Locale(pAlpha2Code).getDisplayLanguage(Locale.ENGLISH));
   }

   private ISO639Language(String pAlpha2Code, String pAlpha3Code, String pEnglishName)
   {
      alpha2Code = pAlpha2Code;
      alpha3Code = pAlpha3Code;
      englishName = pEnglishName;
   }

   /**
    * Returns the language with the lower-case two-letter code pCode, or null.
    */
   public static ISO639Language getByAlpha2Code(String pCode)
   {
      // An upper-case code such as "DE" is not a key and returns null.
      return BY_ALPHA2.get(pCode);
   }

   /**
    * Returns the language with the lower-case three-letter code pCode (ISO 639-2/T or /B), or null.
    */
   public static ISO639Language getByAlpha3Code(String pCode)
   {
      // Finds both T and B codes: "deu" and "ger" both give GERMAN, and "und" gives UNDETERMINED.
      return BY_ALPHA3.get(pCode);
   }

   /**
    * Returns whether pCode is a known lower-case three-letter code.
    */
   public static boolean isValidAlpha3Code(String pCode)
   {
      // True for the bibliographic aliases as well as for the constants' own three-letter codes.
      return BY_ALPHA3.containsKey(pCode);
   }

   /**
    * Returns the language's English name.
    */
   public String getEnglishName()
   {
      return englishName;
   }
}
