package net.brirodor.sound.mp3;

import java.io.PrintWriter;
import java.util.List;

/**
 * getType returns a name such as Detector.NAME that callers test before casting to the concrete
 * type.
 */
public interface MP3MetaInfo
{
  /**
   * @return The type of the MP3 meta info. Can be used to
   *         implement polymorphism in casting.
   */
  public String getType();


  /**
   * @return The offset of this info in the file.
   */
  public long getOffsetInFile();


  /**
   * @return The size this info takes up in the file.
   */
  public long getTotalSizeInFile();
  
  
  /**
   * @return <code>true</code> if the information
   * represented by this instance is valid.
   */
  public boolean isValid();
  
  
  /**
   * Reports consistency problems for the current MP3 and its 
   * underlying file into the specified list.
   * 
   * @param pProblems where to report the problems into (&ne;<code>null</code>).
   */
  public void reportConsistencyProblemsInto(final List<MP3Exception> pProblems);
  
  
  /**
   * Dumps information about this MP3 into the specified writer.
   * 
   * @param pWriter target for the dump output (&ne;<code>null</code>)
   */
  public void dump(final PrintWriter pWriter);
}
