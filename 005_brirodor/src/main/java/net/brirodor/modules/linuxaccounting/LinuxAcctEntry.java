package net.brirodor.modules.linuxaccounting;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.ArrayTool;
import net.brirodor.util.EqualTool;
import net.brirodor.util.ExceptionTool;
import net.brirodor.util.HashTool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.LittleEndianInputStream;

/**
 * <code>LinuxAcctEntry</code> implements reading a binary record from a Linux
 * process accounting log file.
 * <p />
 * Only records of format version 3 are supported. Such a record is 64 bytes
 * long and is read in little endian byte order with this layout:
 * <ul>
 *   <li>flags (1 byte)</li>
 *   <li>version (1 byte, must be 3)</li>
 *   <li>controlling terminal (2 bytes)</li>
 *   <li>exit code, user ID, group ID, process ID, parent process ID and
 *     process start time in seconds since 1/1/1970 (4 bytes each)</li>
 *   <li>elapsed time in clock ticks (4 byte float)</li>
 *   <li>user time, system time and average memory usage (2 byte
 *     compressed values each)</li>
 *   <li>10 unused bytes</li>
 *   <li>command name (16 bytes, null terminated if shorter)</li>
 * </ul>
 * The flags can be tested with <code>FLAG_FORK</code>, <code>FLAG_SU</code>,
 * <code>FLAG_COMPAT</code>, <code>FLAG_CORE</code>, and <code>FLAG_XSIG</code>.
 * <p>
 * Time values are stored in clock ticks; the <code>...Sec</code> getters
 * convert them to seconds by dividing through
 * <code>CLOCK_TICKS_PER_SECOND</code>.
 */
public final class LinuxAcctEntry
{
  /**
   * The layout read in readFields exists only for version 3. A record with any other version byte
   * is rejected, not skipped.
   */
  public  static final byte   SUPPORTED_VERSION=3;
  public  final static byte   V3_RECORD_LENGTH=64;
  public  final static byte   MAX_COMMAND_LENGTH=16;
  /**
   * 0x1f covers FLAG_FORK..FLAG_XSIG; any other bit set in the flags byte makes readFields reject
   * the record.
   */
  public  final static byte   MASK_FLAGS=0x1f; // all known flag bits

  /**
   * Divisor for all the ...Sec and ...Milli getters; 250 ticks give 2.5 seconds.
   */
  public  final static float  CLOCK_TICKS_PER_SECOND=100f;

  /* Flags returned by getFlags() */
  public  final static byte   FLAG_FORK   =0x01; //   has executed fork, but no exec
  public  final static byte   FLAG_SU     =0x02; //   used super-user privileges
  public  final static byte   FLAG_COMPAT =0x04; //   used compatibility mode
  public  final static byte   FLAG_CORE   =0x08; //   dumped core
  public  final static byte   FLAG_XSIG   =0x10; //   killed by a signal
  
  /**
   * Number of leading bytes (flags, version, tty) before the first 4-byte field.
   */
  static final long           HEADER_SIZE=4;

  /**
   * Estimated base memory size of a <code>LinuxAcctEntry</code> object in bytes.
   */
  public final static long    ESTIMATED_OBJECT_BASE_SIZE=67;


  /**
   * A null Locale makes String.format skip localization, so dump() formats numbers without a
   * locale's decimal separator.
   */
  private final static Locale FORMAT_LOCALE=null; // use default to enable output of numeric values based on systems default format locale

  private       byte    flags;
  private       short   tty;
  private       int     exitCode;
  private       int     userID;
  private       int     groupID;
  private       int     processID;
  private       int     parentProcessID;
  private       int     startTimeSec;        // process start time (seconds since the epoch)
  private       float   elapsedTicks;        // elapsed time
  private       float   userTicks;           // user time
  private       float   systemTicks;         // system time
  private       float   avgMemoryKB;         // average memory usage
  private       String  command;             // command name


  /**
   * Creates a new <code>LinuxAcctEntry</code> object.
   * 
   * @param poLogFileStream the log file stream to load this entry object from.
   *   This parameter may not be <code>null</code> and must specify a currently open input stream.
   * 
   * @throws IOException if log file read errors or unexpected file format traversed.
   */
  public LinuxAcctEntry( InputStream poLogFileStream ) throws IOException
  {
    readFrom( poLogFileStream, null/*no pool*/ );
  }

  /**
   * Creates a new <code>LinuxAcctEntry</code> object.
   * 
   * @param poLogFileStream the log file stream to load this entry object from.
   *   This parameter may not be <code>null</code> and must specify a currently open input stream.
   * @param poDataPool the data pool to manage distinct command values
   *   from. If this parameter specifies <code>null</code>, the command is
   *   kept as read.
   * 
   * @throws IOException if log file read errors or unexpected file format traversed.
   */
  public LinuxAcctEntry( InputStream poLogFileStream, LinuxAcctDataPool poDataPool ) throws IOException
  {
    readFrom( poLogFileStream, poDataPool );
  }

  /**
   * The wrapping readers are not closed here, so the caller's stream stays open and can be read
   * for the next record.
   */
  private void readFrom( InputStream poLogFileStream, LinuxAcctDataPool poDataPool ) throws IOException
  {
    LittleEndianInputStream oBinaryLogFileReader=new LittleEndianInputStream( new DataInputStream( ArgumentTool.nonNullArgument( poLogFileStream, "pLogFileStream" ) ) );

    readFields( oBinaryLogFileReader, poDataPool );
  }

  /**
   * Reads exactly one 64-byte record. A clean EOFException before the first byte means the end of
   * the log. EOF after it is reported as a truncated record. Any other IOException is rewrapped
   * with its message.
   */
  private void readFields( LittleEndianInputStream poBinaryLogFileReader, LinuxAcctDataPool poDataPool ) throws IOException
  {
    boolean bRecordInstantiated=false;
    try
    {
      // flags
      flags=poBinaryLogFileReader.readByte();
      // Set only after a byte was read, so an EOF at a record boundary can be told from an EOF
      // inside a record.
      bRecordInstantiated=true; // first byte was read, so a later EOF means a truncated record
      // Example: flags 0x21 fails because bit 0x20 is outside MASK_FLAGS. A negative byte also
      // fails, since its sign bits do not survive the mask.
      if( (flags&MASK_FLAGS)!=flags )
        throw new IllegalFormatException( "unsupported flags: 0x"+Integer.toHexString(  flags  ));

      // version
      byte  bVersion=poBinaryLogFileReader.readByte();
      if( bVersion!=SUPPORTED_VERSION )
        throw new IllegalFormatException( "unsupported version: "+bVersion );

      // controlling terminal
      tty=poBinaryLogFileReader.readLEShort();

      // process exit code
      exitCode=poBinaryLogFileReader.readLEInt();

      // user ID
      userID=poBinaryLogFileReader.readLEInt();

      // group ID
      groupID=poBinaryLogFileReader.readLEInt();

      // process ID
      processID=poBinaryLogFileReader.readLEInt();

      // parent process ID
      parentProcessID=poBinaryLogFileReader.readLEInt();

      // process creation time
      startTimeSec=poBinaryLogFileReader.readLEInt();

      // elapsed time
      elapsedTicks=poBinaryLogFileReader.readLEFloat();
      // user time
      userTicks=decodeCompressedValue( poBinaryLogFileReader.readLEShort() );
      // system time
      systemTicks=decodeCompressedValue( poBinaryLogFileReader.readLEShort() );
      // average memory usage
      avgMemoryKB=decodeCompressedValue( poBinaryLogFileReader.readLEShort() );
      // skip unused fields (8 + 2 bytes)
      poBinaryLogFileReader.readLong();
      // 8 plus 2 bytes bring the position to offset 48, where the 16-byte command field starts.
      poBinaryLogFileReader.readShort();
      // command name
            byte[] abCommand=new byte[ MAX_COMMAND_LENGTH ];
            poBinaryLogFileReader.readFully( abCommand );
            // The command ends at the first zero byte. If there is none, all 16 bytes are used; a
            // leading zero gives length 0 and rejects the record.
            int nCommandNullByteIndex=ArrayTool.indexOf( abCommand, (byte)0, 0 );
            int nCommandLength=(nCommandNullByteIndex<0)?(abCommand.length-0):(nCommandNullByteIndex-0);
          // Decoded as US-ASCII, so bytes above 127 become replacement characters.
          command=(nCommandLength<=0)?null:(new String( abCommand, 0, nCommandLength, "US-ASCII" ));
      if((command==null)||(command.length()==0))
        throw new IllegalFormatException( "empty command string" );

      // A pool may refuse the entry. The command is then set to null, which makes isValid() return
      // false, and no exception is thrown.
      if( poDataPool!=null )
      {
        if( poDataPool.isAcceptable( this ) )
        {
          // Keeps one shared String per distinct command name, so many entries with the same
          // command share it.
          command=poDataPool.getCommands().getUniqueInstance( command );
        }
        else
        {

          command=null;

        }

      }
    }
    catch( EOFException e )
    {
      if( bRecordInstantiated )
        throw new IOException( "record truncated", e );

      throw e;
    }
    catch( IOException e )
    {
      // Rewrapped with the extracted message so callers see the cause text on the outer exception.
      throw new IOException( ExceptionTool.getMessageOf( e ), e );
    }
  }

  /**
   * The top 3 bits give the exponent e and the low 13 bits the mantissa m; the value is m <<
   * (3*e). Example: 0x2005 has e=1 and m=5, giving 5<<3=40. The largest, 0xffff, gives 8191<<21
   * without int overflow.
   */
  private static float decodeCompressedValue( short pnValue )
  {// 3 bits of exponent (multiplied by 3), 13 bits of value
    return(  (long)((pnValue&0x1fff) <<  (3*((pnValue>>13) & 0x7)))  );
  }


  /**
   * Returns whether this object was initialized from a valid record stream
   * and accepted by the data pool, if any.
   * 
   * @return whether this object was initialized from a valid log entry.
   */
  public final boolean isValid()
  {
    // False when the data pool rejected the entry and cleared the command; records with bad format
    // throw instead.
    return( command!=null );
  }


  /**
   * Returns the <code>flags</code> class property value.
   * To test whether a specific flag is set in this method's return value a
   * bitwise AND combination may be used:<br />
   * <code>if(( oEntry.getFlags()&LinuxAcctEntry.FLAG_CORE )!=0)</code>
   * 
   * @return the value of the <code>flags</code> property.
   */
  public final byte getFlags()
  {
    return( flags );
  }

  /**
   * Returns the state of the <code>FLAG_FORK</code> flag from the <code>flags</code> class property.
   * "has executed fork, but no exec"
   * 
   * @return the state of the  <code>FLAG_FORK</code> flag.
   */
  public final boolean isForked()
  {
    return(  (flags&FLAG_FORK)==FLAG_FORK  );
  }

  /**
   * Returns the state of the <code>FLAG_SU</code> flag from the <code>flags</code> class property.
   * "used super-user privileges"
   * 
   * @return the state of the  <code>FLAG_SU</code> flag.
   */
  public final boolean isSuperUser()
  {
    return(  (flags&FLAG_SU)==FLAG_SU  );
  }

  /**
   * Returns the state of the <code>FLAG_COMPAT</code> flag from the <code>flags</code> class property.
   * "used compatibility mode"
   * 
   * @return the state of the  <code>FLAG_COMPAT</code> flag.
   */
  public final boolean isCompatibilityMode()
  {
    return(  (flags&FLAG_COMPAT)==FLAG_COMPAT  );
  }

  /**
   * Returns the state of the <code>FLAG_CORE</code> flag from the <code>flags</code> class property.
   * "dumped core"
   * 
   * @return the state of the  <code>FLAG_CORE</code> flag.
   */
  public final boolean isCoreDump()
  {
    return(  (flags&FLAG_CORE)==FLAG_CORE  );
  }

  /**
   * Returns the state of the <code>FLAG_XSIG</code> flag from the <code>flags</code> class property.
   * "killed by a signal"
   * 
   * @return the state of the  <code>FLAG_XSIG</code> flag.
   */
  public final boolean isKilledBySignal()
  {
    return(  (flags&FLAG_XSIG)==FLAG_XSIG  );
  }

  /**
   * Returns the <code>tty</code> class property value, the controlling
   * terminal of the process, as an unsigned value.
   * 
   * @return the value of the <code>tty</code> property.
   */
  public final int getTTY()
  {
    // Masked so that terminal numbers above 32767 are not shown negative.
    return(  tty&0xffff  );
  }

  /**
   * Returns the <code>exitCode</code> class property value.
   * process termination status
   * 
   * @return the value of the <code>exitCode</code> property.
   */
  public final int getExitCode()
  {
    return( exitCode );
  }

  /**
   * Returns the <code>userID</code> class property value.
   * The user ID of the user owning the process.
   * 
   * @return the value of the <code>userID</code> property.
   */
  public final int getUserID()
  {
    return( this.userID );
  }

  /**
   * Returns the <code>groupID</code> class property value.
   * The group ID of the process.
   * 
   * @return the value of the <code>groupID</code> property.
   */
  public final int getGroupID()
  {
    return( groupID );
  }

  /**
   * Returns the <code>processID</code> class property value.
   * process ID
   * 
   * @return the value of the <code>processID</code> property.
   */
  public final int getProcessID()
  {
    return( processID );
  }

  /**
   * Returns the <code>parentProcessID</code> class property value.
   * parent process ID
   * 
   * @return the value of the <code>parentProcessID</code> property.
   */
  public final int getParentProcessID()
  {
    return( parentProcessID );
  }

  /**
   * Returns the <code>startTimeSec</code> class property value.
   * Gets the process start time as seconds since 1/1/1970.
   * 
   * @return the value of the <code>startTimeSec</code> property.
   */
  public final int getProcessStartTimeSec()
  {
    return( startTimeSec );
  }

  /**
   * Returns the <code>startTimeSec</code> class property value in
   * milliseconds.
   * Gets the process start time as seconds since 1/1/1970 as milliseconds
   * 
   * @return the <code>startTimeSec</code> property value in milliseconds.
   */
  public final long getProcessStartTimeMilli()
  {
    // Widened to long before multiplying, because startTimeSec*1000 overflows int for any date
    // past early 1970.
    return( ((long)startTimeSec)*1000l );
  }

  /**
   * Returns the <code>startTimeSec</code> and <code>elapsedTicks</code> class
   * property value in seconds.
   * Gets the process end time as seconds since 1/1/1970
   * 
   * @return the <code>startTimeSec</code> and <code>elapsedTicks</code>
   *   property values in seconds.
   */
  public final int getProcessEndTimeSec()
  {
    // Fractional elapsed seconds are truncated; 150 ticks add 1 second, not 2.
    return( startTimeSec+((int)(elapsedTicks/CLOCK_TICKS_PER_SECOND)) );
  }

  /**
   * Returns the <code>startTimeSec</code> and <code>elapsedTicks</code> class
   * property value in milliseconds.
   * 
   * @return the <code>startTimeSec</code> and <code>elapsedTicks</code>
   *   property values in milliseconds.
   */
  public final long getProcessEndTimeMilli()
  {
    // Keeps the fraction to the millisecond: start 10 s with 150 ticks gives 10000+1500=11500 ms.
    return(
      (((long)startTimeSec)*1000l)
      +
      ((long)((elapsedTicks/CLOCK_TICKS_PER_SECOND)*1000f)) // convert elapsed seconds and fraction to milliseconds
    );
  }

  /**
   * Returns the current value of the <code>elapsedTicks</code> class
   * property.
   * elapsed real time in clock ticks
   * <p>
   * <code>getElapsedTimeSec()</code> permits to gets this information as
   * seconds rather than ticks.
   * 
   * @return the value of the <code>elapsedTicks</code> property.
   */
  public final float getElapsedTimeTicks()
  {
    return( elapsedTicks );
  }

  /**
   * The same as <code>getElapsedTimeTicks</code>, but time is returned as seconds units.
   * 
   * @return the value of the <code>elapsedTicks</code> property in seconds.
   */
  public final float getElapsedTimeSec()
  {
    return( elapsedTicks/CLOCK_TICKS_PER_SECOND );
  }

  /**
   * Returns the current value of the <code>systemTicks</code> class
   * property, the system time of the process in clock ticks.
   * <p>
   * <code>getSystemTimeSec()</code> permits to gets this information as
   * seconds rather than ticks.
   * 
   * @return the value of the <code>systemTicks</code> property.
   */
  public final float getSystemTimeTicks()
  {
    return( systemTicks );
  }

  /**
   * The same as <code>getSystemTimeTicks</code>, but time is returned as seconds units.
   * 
   * @return the value of the <code>systemTicks</code> property in seconds.
   */
  public final float getSystemTimeSec()
  {
    return( systemTicks/CLOCK_TICKS_PER_SECOND );
  }

  /**
   * Returns the current value of the <code>userTicks</code> class
   * property, the user time of the process in clock ticks.
   * <p>
   * <code>getUserTimeSec()</code> permits to gets this information as
   * seconds rather than ticks.
   * 
   * @return the value of the <code>userTicks</code> property.
   */
  public final float getUserTimeTicks()
  {
    return( userTicks );
  }

  /**
   * The same as <code>getUserTimeTicks</code>, but time is returned as seconds units.
   * 
   * @return the value of the <code>userTicks</code> property in seconds.
   */
  public final float getUserTimeSec()
  {
    return( userTicks/CLOCK_TICKS_PER_SECOND );
  }

  /**
   * Returns the sum of the <code>userTicks</code> and 
   * <code>systemTicks</code> class property.
   * This value represents the total CPU use of this process, in clock ticks.
   * 
   * @return the value of the sum of the <code>userTicks</code> and 
   * <code>systemTicks</code> property.
   */
  public final float getTotalTimeTicks()
  {
    return( userTicks+systemTicks );
  }

  /**
   * Same as <code>getTotalTimeTicks</code>, but time is returned as seconds units.
   * 
   * @return the value of the sum of the <code>userTicks</code> and 
   * <code>systemTicks</code> property in seconds.
   */
  public final float getTotalTimeSec()
  {
    return( (userTicks+systemTicks)/CLOCK_TICKS_PER_SECOND );
  }

  /**
   * Returns the current value of the <code>avgMemoryKB</code> class
   * property, the average memory usage of the process, decoded from its
   * 2 byte compressed representation.
   * 
   * @return the value of the <code>avgMemoryKB</code> property.
   */
  public final float getAvgMemoryUsageKB()
  {
    return( avgMemoryKB );
  }

  public final String getCommand()
  {
    return( command );
  }


  public final boolean equals( Object poObject )
  {
    if( poObject==this )
      return( true );

    return( (poObject!=null)&&(getClass()==poObject.getClass())
      &&  equalsEntry( poObject )
    );
  }

  private boolean equalsEntry( Object poObject )
  {
    LinuxAcctEntry oOtherEntry=(LinuxAcctEntry)poObject;

    // Floats are compared with ==, so NaN values never equal each other and entries holding NaN
    // are not equal even to copies.
    return(
      (flags == oOtherEntry.flags )
      &&  ( tty == oOtherEntry.tty )
      &&  ( exitCode == oOtherEntry.exitCode )
      &&  ( userID == oOtherEntry.userID )
      &&  ( groupID == oOtherEntry.groupID )
      &&  ( processID == oOtherEntry.processID )
      &&  ( parentProcessID == oOtherEntry.parentProcessID )
      &&  ( startTimeSec == oOtherEntry.startTimeSec )
      &&  ( elapsedTicks == oOtherEntry.elapsedTicks )
      &&  ( userTicks == oOtherEntry.userTicks       )
      &&  ( systemTicks == oOtherEntry.systemTicks     )
      &&  ( avgMemoryKB == oOtherEntry.avgMemoryKB     )
      &&  EqualTool.equals( command, oOtherEntry.command      )
    );
  }

  /**
   * Must use the same fields as equalsEntry, so equal entries hash alike.
   */
  public final int hashCode()
  {
    return( HashTool.combine( getClass().hashCode(), computeHash() ) );
  }

  private int computeHash()
  {
    return( HashTool.combine( new int[] {
        HashTool.compute( flags ),
        HashTool.compute( tty ),
        HashTool.compute( exitCode ),
        HashTool.compute( userID ),
        HashTool.compute( groupID ),
        HashTool.compute( processID ),
        HashTool.compute( parentProcessID ),
        HashTool.compute( startTimeSec ),
        HashTool.compute( elapsedTicks ),
        HashTool.compute( userTicks ),
        HashTool.compute( systemTicks ),
        HashTool.compute( avgMemoryKB ),
        HashTool.compute( command )
      }
    ));
  }


  /**
   * Returns a string description of this entry instance and its current property values.
   * The output is a single line of "|" separated columns: command, version,
   * user, system and elapsed ticks, user ID, group ID, average memory usage,
   * process ID, parent process ID and the process start time.
   * 
   * @return the String representation of this entry.
   */
  public final String dump()
  {
    StringBuilder  oReport=new StringBuilder();

    if( command!=null )
    {
      oReport.append( command );
      // Pads the command to 16 characters so the following columns line up.
      while( oReport.length()<MAX_COMMAND_LENGTH )
        oReport.append( " " );
      oReport.append( "|v"+SUPPORTED_VERSION+"|" );
      // Uses the default time zone and locale, so the date text depends on the host.
      SimpleDateFormat  oDateFormat=new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy" );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$9.2f|",    userTicks                                   )  );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$9.2f|",    systemTicks                                 )  );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$9.2f|",    elapsedTicks                                )  );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$6d|",      userID                                      )  );
      // %6s prints the group ID as text, right-aligned in 6 columns, like the %6d used for the
      // user ID.
      oReport.append(  String.format( FORMAT_LOCALE, "%1$6s|",      groupID                                     )  );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$9.2f|",    avgMemoryKB                                 )  );
      oReport.append( "     0.00|" ); // value not recorded in this format
      oReport.append(  String.format( FORMAT_LOCALE, "%1$8d",       processID                                   )  );
      oReport.append(  String.format( FORMAT_LOCALE, "%1$9d|",      parentProcessID                             )  );
      oReport.append( oDateFormat.format( (long)startTimeSec*1000l  ) );
    }
    else
    {
      oReport.append( "[invalid]" );
    }

    return( oReport.toString() );
  }

  public String toString()
  {
    return( dump() );
  }

}
