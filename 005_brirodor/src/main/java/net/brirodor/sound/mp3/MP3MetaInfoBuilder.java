package net.brirodor.sound.mp3;

import java.io.IOException;

import net.brirodor.sound.data.DataDescriptor;

/**
 * Detects meta information in an MP3 file.
 */
public interface MP3MetaInfoBuilder
{
  /**
   * Gathers meta information for the data described by the data descriptor. If
   * the information can't be read or some internal logic error occurs, an
   * exception should be thrown. 
   * </p>
   * If no meta information can be detected, then
   * <code>null</code> should be returned.
   * </p>
   * If any IO related problems occur, an IOException should be thrown.
   * 
   * @param pDataDescriptor data descriptor describing the type and range of the data
   *  to be used to build the block (&ne;<code>null</code>).
   * @return The meta information gathered, if any; <code>null</code>
   *         otherwise.
   * 
   * @throws IllegalArgumentException if any of the arguments doesn't meet the 
   *           requirements above.
   * @throws MP3Exception if the attempt to gather meta information fails due to 
   *           some invalid, non-IO-related condition during gathering.
   * @throws IOException if an IOException occurs during gathering.
   */
  public MP3MetaInfo buildInfo(final DataDescriptor pDataDescriptor) throws IOException, MP3Exception;
}
