package net.brirodor.sound.mp3;

/**
 * Checked exception for format errors not caused by I/O; I/O problems are thrown as IOException.
 */
public class MP3Exception
extends Exception
{
  // constants
  private static final long serialVersionUID = 2113468264806137126L;

  
  /**
   * Creates a new instance.
   */
  public MP3Exception()
  {
    // chain up
    super();
  }
  
  /**
   * Creates a new instance.
   *
   * @param pError the message for the exception.
   */
  public MP3Exception(final String pError)
  {
    super(pError);
  }
  
  /**
   * Creates a new instance.
   *
   * @param pcause the cause of the exception.
   */
  public MP3Exception(final Throwable pcause)
  {
    // With only a cause, the message is taken from the cause's toString.
    super(pcause);
  }
  
  
  /**
   * Creates a new instance.
   *
   * @param pError the message for the exception.
   * @param pcause the cause of the exception.
   */
  public MP3Exception(final String pError, final Throwable pcause)
  {
    super(pError, pcause);
  }


}  // MP3Exception
