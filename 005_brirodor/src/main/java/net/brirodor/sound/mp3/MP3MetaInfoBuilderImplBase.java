/*
 * Turns a detected data description into MP3 meta info. buildInfo checks that the description came
 * from this detector and delegates to doBuildInfo. A null or invalid result becomes an
 * MP3Exception that names the description's data range.
 */
package net.brirodor.sound.mp3;

import java.io.IOException;

import net.brirodor.sound.data.DataDescriptor;
import net.brirodor.sound.data.DataDetectorImplBase;
import net.brirodor.util.ArgumentTool;

public abstract class MP3MetaInfoBuilderImplBase extends DataDetectorImplBase
    implements MP3MetaInfoBuilder
{
  protected MP3MetaInfoBuilderImplBase(final String pName)
  {
    super(pName);
  }

  @Override
  public final MP3MetaInfo buildInfo(DataDescriptor pDescription) throws IOException, MP3Exception
  {
    // Identity check: a description produced by another detector instance is rejected, even if
    // that instance is of the same class.
    if (ArgumentTool.nonNullArgument(pDescription).getDetector() != this)
      throw new IllegalArgumentException(getName() + ": foreign description: " + pDescription);
    final MP3MetaInfo result = doBuildInfo(pDescription);
    if (result == null)
      throw new MP3Exception(getName() + ": no data built from range "
                             + pDescription.getDataRange());
    if (!result.isValid())
      throw new MP3Exception(getName() + ": invalid data in range "
                             + pDescription.getDataRange());
    return result;
  }

  protected abstract MP3MetaInfo doBuildInfo(DataDescriptor pDescription)
    throws IOException,
           MP3Exception;
}
