/*
 * Translates between numeric ID3v1 genre ids and genre names, using one static array whose index
 * is the id. getGenreName and isKnown check ids against the array bounds, and getGenreId searches
 * the array linearly by name. No state changes after class initialization.
 */
package net.brirodor.sound.mp3;

/**
 * The genre names of ID3v1 tags: ids 0-79 of the ID3v1 specification and the Winamp extensions 80-147.
 */
public final class ID3v1GenreTable
{
   /**
    * The position of each entry is its genre id, so entries must not be reordered or removed. New
    * names can only be appended, and appending also raises the bound that isKnown checks.
    */
   private static final String[] NAMES =
   {
      "Blues", "Classic Rock", "Country", "Dance", "Disco", "Funk", "Grunge", "Hip-Hop", "Jazz", "Metal",
      "New Age", "Oldies", "Other", "Pop", "R&B", "Rap", "Reggae", "Rock", "Techno", "Industrial",
      "Alternative", "Ska", "Death Metal", "Pranks", "Soundtrack", "Euro-Techno", "Ambient", "Trip-Hop", "Vocal",
      "Jazz+Funk", "Fusion", "Trance", "Classical", "Instrumental", "Acid", "House", "Game", "Sound Clip",
      "Gospel", "Noise", "AlternRock", "Bass", "Soul", "Punk", "Space", "Meditative", "Instrumental Pop",
      "Instrumental Rock", "Ethnic", "Gothic", "Darkwave", "Techno-Industrial", "Electronic", "Pop-Folk",
      "Eurodance", "Dream", "Southern Rock", "Comedy", "Cult", "Gangsta", "Top 40", "Christian Rap", "Pop/Funk",
      "Jungle", "Native American", "Cabaret", "New Wave", "Psychadelic", "Rave", "Showtunes", "Trailer",
      "Lo-Fi", "Tribal", "Acid Punk", "Acid Jazz", "Polka", "Retro", "Musical", "Rock & Roll", "Hard Rock",
      "Folk", "Folk-Rock", "National Folk", "Swing", "Fast Fusion", "Bebob", "Latin", "Revival", "Celtic",
      "Bluegrass", "Avantgarde", "Gothic Rock", "Progressive Rock", "Psychedelic Rock", "Symphonic Rock",
      "Slow Rock", "Big Band", "Chorus", "Easy Listening", "Acoustic", "Humour", "Speech", "Chanson", "Opera",
      "Chamber Music", "Sonata", "Symphony", "Booty Bass", "Primus", "Porn Groove", "Satire", "Slow Jam",
      "Club", "Tango", "Samba", "Folklore", "Ballad", "Power Ballad", "Rhythmic Soul", "Freestyle", "Duet",
      "Punk Rock", "Drum Solo", "A capella", "Euro-House", "Dance Hall", "Goa", "Drum & Bass", "Club-House",
      "Hardcore", "Terror", "Indie", "BritPop", "Negerpunk", "Polsk Punk", "Beat", "Christian Gangsta Rap",
      "Heavy Metal", "Black Metal", "Crossover", "Contemporary Christian", "Christian Rock", "Merengue",
      "Salsa", "Thrash Metal", "Anime", "JPop", "Synthpop"
   };

   /**
    * The private constructor leaves only the static lookups.
    */
   private ID3v1GenreTable()
   {
   }

   /**
    * Returns the name of genre pId, or null if the id is unknown.
    */
   public static String getGenreName(int pId)
   {
      // The bounds check comes first, so ids outside the array return null instead of throwing.
      // For example, 9 gives "Metal", while -1 and NAMES.length give null.
      return isKnown(pId) ? NAMES[pId] : null;
   }

   /**
    * Returns the id of the genre named pName (case-insensitive), or -1 if no genre has that name.
    */
   public static int getGenreId(String pName)
   {
      // A null name skips the search and yields -1.
      if (pName != null)
      {
         // Surrounding whitespace is removed, so " Rock " matches "Rock" (id 17).
         String lName = pName.trim();
         for (int i = 0; i < NAMES.length; i++)
         {
            // The scan starts at id 0 and returns the first match, ignoring case, so "rock" also
            // gives 17.
            if (NAMES[i].equalsIgnoreCase(lName))
            {
               return i;
            }
         }
      }
      return -1;
   }

   /**
    * Tells whether pId names a genre of this table.
    */
   public static boolean isKnown(int pId)
   {
      // Valid ids run from 0 to NAMES.length - 1, and getGenreName relies on this check before
      // indexing.
      return pId >= 0 && pId < NAMES.length;
   }
}
