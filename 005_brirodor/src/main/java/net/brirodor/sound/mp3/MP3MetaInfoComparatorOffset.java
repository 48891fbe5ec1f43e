/*
 * Orders meta info entries by ascending offset in the file; entries at equal offsets compare as
 * equal.
 */
package net.brirodor.sound.mp3;

import java.util.Comparator;

public final class MP3MetaInfoComparatorOffset implements Comparator<MP3MetaInfo>
{
  public MP3MetaInfoComparatorOffset()
  {
  }

  @Override
  public final int compare(MP3MetaInfo pInfo1, MP3MetaInfo pInfo2)
  {
    return Long.compare(pInfo1.getOffsetInFile(), pInfo2.getOffsetInFile());
  }
}
