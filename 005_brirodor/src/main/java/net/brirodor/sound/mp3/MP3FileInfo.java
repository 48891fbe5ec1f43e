package net.brirodor.sound.mp3;

import java.io.File;
import java.io.PrintWriter;
import java.util.Date;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.DateTool;
import net.brirodor.util.Duplicatable;
import net.brirodor.util.DuplicateTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.HashTool;

/**
 * Snapshot of file attributes at creation; isUpToDateWithFile compares it to the file as it is
 * now.
 */
public final class MP3FileInfo
implements Duplicatable<MP3FileInfo>
{
  // instance data
  private final String name;
  private final long lastModified;
  private final long size;
  private final boolean readOnly;
  /**
   * -1 means not scanned yet; dump prints the duration only when it is 0 or more.
   */
  private long scanDurationMillis = -1l;
  
  
  // instance setup
  /**
   * Creates a new instance.
   * 
   * @param pFile the file to obtain information for (&ne;<code>null</code>).
   * 
   * @throws IllegalArgumentException Not all requirements for the constructor arguments met.
   */
  public MP3FileInfo(final File pFile)
  {
    // chain up
    super();
    
    // initialize instance
    this.name = ArgumentTool.nonNullArgument(pFile).getAbsolutePath();
    this.lastModified = pFile.lastModified();
    // For a file that doesn't exist, both lastModified and length are 0.
    this.size = pFile.length();
    // A file that can't be written is read-only, including one that doesn't exist.
    this.readOnly = !pFile.canWrite();
  }
  
  
  /**
   * Creates a new instance.
   * 
   * @param pName the name of the file (&ne;<code>null</code>, &ne;empty when trimmed).
   * @param pnLastModified the last modification time in milliseconds.
   * @param pnSize the size of the file in bytes (&ge;0).
   * @param pbReadOnly <code>true</code> if the file can not be written; <code>false</code>
   *  if it can be written. 
   * 
   * @throws IllegalArgumentException Not all requirements for the constructor arguments met.
   */
  public MP3FileInfo(final String pName, final long pnLastModified, final long pnSize,
    final boolean pbReadOnly)
  {
    // chain up
    super();
    
    // initialize instance data
    this.name = ArgumentTool.nonEmptyWhenTrimmed(pName, "pName");
    this.lastModified = pnLastModified;
    this.size = ArgumentTool.nonNegativeValue(pnSize, "pnSize");
    this.readOnly = pbReadOnly;
  }
  
  
  /**
   * Copy constructor.
   *
   * @param pFileInfo the <code>MP3FileInfo</code> to copy (&ne;<code>null</code>).
   */
  public MP3FileInfo(final MP3FileInfo pFileInfo)
  {
    super();
    this.name = pFileInfo.name;
    this.lastModified = pFileInfo.lastModified;
    this.size = pFileInfo.size;
    this.readOnly = pFileInfo.readOnly;
    // Scan duration is copied too, since it counts in equality and hashing.
    this.scanDurationMillis = pFileInfo.scanDurationMillis;
  }
  
  
  public MP3FileInfo duplicate()
  {
    return DuplicateTool.checkDuplicated(this, new MP3FileInfo(this));
  }


  // instance access
  public final String getName()
  {
    return this.name;
  }


  public final File getFile()
  {
    return new File(this.name);
  }


  /**
   * Only time and size are checked; a change that keeps both isn't seen.
   */
  public final boolean isUpToDateWithFile()
  {
    // Built each time, so every call reads the file system again.
    final File lFile = new File(this.name);
    
    return
    (
      this.lastModified == lFile.lastModified()
    )
    &&
    (
      this.size == lFile.length()
    );
  }  // isUpToDateWithFile()
  
  public final long getLastModified()
  {
    return this.lastModified;
  }


  public final long getSize()
  {
    return this.size;
  }


  public final boolean isReadOnly()
  {
    return this.readOnly;
  }


  /**
   * @return The number of milliseconds that were taken to scan this file;
   *         <code>-1</code> if the file hasn't been scanned yet.
   */
  public final long getScanDurationMillis()
  {
    return this.scanDurationMillis;
  }


  /**
   * Sets the number of milliseconds that were taken to scan this file.
   * 
   * @param pnScanDurationMillis The number of milliseconds that were taken to scan this file.
   */
  final void setScanDurationMillis(final long pnScanDurationMillis)
  {
    this.scanDurationMillis = pnScanDurationMillis;
  }


  // overrides of java.lang.Object
  /**
   * Indicates whether some other object is "equal to" this one.
   * 
   * @param pInfo the reference object with which to compare
   *  (&ne;<code>null</code>). 
   * @return <code>true</code> if this object is the same as the obj argument;
   *  <code>false</code> otherwise.
   */
  public final boolean equals(final Object pInfo)
  {
    if (pInfo == this)
    {
      return true;
    }
    if (pInfo == null || this.getClass() != pInfo.getClass())
    {
      return false;
    }
    return isEqual(pInfo);
  }  // equals()


  /**
   * Determines whether this object is equal to another. This version
   * checks only members declared in this class.
   * 
   * @param pInfo the other object to compare for equality.
   * @return <code>true</code> if the other object is identical to this one;
   *         <code>false</code> otherwise.
   */
  protected boolean isEqual(final Object pInfo)
  {
    final MP3FileInfo lInfo = (MP3FileInfo)pInfo;
    // Scan duration counts, so two infos about the same file state differ once only one has been
    // timed.
    return 
    (
      EqualTool.equals(this.name, lInfo.name)
    )
    &&
    (
      EqualTool.equals(this.lastModified, lInfo.lastModified)
    )
    &&
    (
      EqualTool.equals(this.size, lInfo.size)
    )
    &&
    (
      EqualTool.equals(this.readOnly, lInfo.readOnly)
    )
    &&
    (
      EqualTool.equals(this.scanDurationMillis, lInfo.scanDurationMillis)
    )
    ;
  }  // isEqual()


  /**
   * Computes the hash code for this object.
   * 
   * @return The hash code for this object.
   */
  public final int hashCode()
  {
    return HashTool.combine(this.getClass().hashCode(), computeHashCode());
  }  // hashCode()
  

  /**
   * @return The hash code contribution of this object as a base class.
   */
  protected int computeHashCode()
  {
    // Hashes the same five fields that isEqual compares.
    return HashTool.combine(
      new int[]{
        HashTool.compute(this.name),
        HashTool.compute(this.lastModified),
        HashTool.compute(this.size),
        HashTool.compute(this.readOnly),
        HashTool.compute(this.scanDurationMillis)
      }
    );
  }  // computeHashCode()
  
  
  @Override
  public String toString()
  {    
    return
      this.name
    ;
  }
  

  public final void dump(final PrintWriter pWriter)
  {
    pWriter.println("- file:          " + this.name);
    // Formatted with an explicit zone offset in the pattern.
    pWriter.println("- last modified: " + DateTool.format("yyyy-MM-dd HH:mm:ss.SSSZ", new Date(this.lastModified)));
    pWriter.println("- size:          " + this.size + " " + "bytes");
    pWriter.println("- read-only:     " + this.readOnly);
    if (this.scanDurationMillis >= 0)
    {
      pWriter.println("- scan duration: " + this.scanDurationMillis + " " + "ms");
    }
    pWriter.flush();
  }
}
