package net.brirodor.sound.data;

import java.io.IOException;

/**
 * Base class for {@link DataAccess} implementations.
 */
public abstract class DataAccessImplBase
  implements DataAccess
{

  protected DataAccessImplBase()
  {
    super();
  }


  /** Closes this low-level resource.  Subclasses holding resources
   * (e.g. RandomAccessFiles) override this; by default it is a no-op.
   */
  public void close()
  {
    // no-op by default
  }

  /** {@inheritDoc} */
  public final int readUnsignedByte()
          throws IOException
  {
    // Masking turns a negative signed byte into 0 to 255, so the byte -1 becomes 255.
    return (readByte() & 0xff);
  }

}
