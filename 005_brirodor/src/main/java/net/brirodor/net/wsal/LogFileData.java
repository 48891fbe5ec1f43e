/*
 * Keeps an ordered in-memory list of parsed access log entries. Reading a text source line by line
 * fills the list, and writing one formatted line per entry turns it back into text. Loading a file
 * first looks for a file in the same directory with the same name plus ".dns"; if it is there, it
 * serves as the DnsLookup for every entry. Each load replaces the previous contents and counts
 * lines that parse but come out invalid. It also keeps the timezone offset of the first valid
 * entry, and saving writes every timestamp in that zone.
 */
package net.brirodor.net.wsal;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.brirodor.util.ArgumentTool;
import net.brirodor.util.IllegalFormatException;
import net.brirodor.util.Logger;

public final class LogFileData {

  private static final Logger LOG = Logger.getLogger(LogFileData.class);
  private static final double ESTIMATED_ENTRY_SIZE = 192.0;

  private final ArrayList<LogFileEntry> entries = new ArrayList<LogFileEntry>();
  /**
   * Offset in minutes relative to UTC, taken from the first valid entry of a load; only saveTo
   * reads it.
   */
  private int timezoneOffset;
  /**
   * Entries dropped by the last load because LogFileEntry reported them invalid, for example when
   * the pool's load filter rejected them; blank lines are not counted here.
   */
  private int ignoredEntryCount;

  public final int getIgnoredEntryCount() {
    return ignoredEntryCount;
  }

  public final int getSize() {
    return entries.size();
  }

  public final void ensureCapacity(final int pCapacity) {
    entries.ensureCapacity(pCapacity);
  }

  /**
   * Returns the internal list itself, so changes made through it change this object.
   */
  public final List<LogFileEntry> getEntries() {
    return entries;
  }

  public final LogFileEntry get(final int pIndex) {
    return entries.get(pIndex);
  }

  public final void add(final LogFileEntry pEntry) {
    entries.add(ArgumentTool.nonNullArgument(pEntry, "pEntry"));
  }

  public final void clear() {
    entries.clear();
  }

  /**
   * Sorts a temporary array and rebuilds the list from it; Arrays.sort on objects is stable, so
   * entries the comparator deems equal keep their load order.
   */
  public final void sort(final Comparator<LogFileEntry> pComparator) {
    final int count = entries.size();
    final LogFileEntry[] array = new LogFileEntry[count];
    entries.toArray(array);
    Arrays.sort(array, pComparator);
    entries.clear();
    for (int i = 0; i < count; i++) {
      entries.add(array[i]);
    }
  }
  
  public final LogFileEntry[] toArray() {
    final LogFileEntry[] array = new LogFileEntry[entries.size()];
    entries.toArray(array);
    return array;
  }

  public final void loadFromFile(final String pFileName) throws IOException {
    loadFromFile(new File(pFileName), null);
  }

  public final void loadFromFile(final File pFile) throws IOException {
    loadFromFile(pFile, null);
  }

  public final void loadFromFile(final String pFileName, final LogFileDataPool pPool)
      throws IOException {
    loadFromFile(new File(pFileName), pPool);
  }

  public final void loadFromFile(final File pFile, final LogFileDataPool pPool)
      throws IOException {
    // For access.log the table is expected at access.log.dns next to it; if that file is absent,
    // host names are simply not looked up.
    final File dnsFile = new File(pFile.getParentFile(), pFile.getName() + ".dns");
    DnsLookup lookup = null;
    if (dnsFile.isFile()) {
      try {
        final DnsLookupTable table = new DnsLookupTable();
        table.loadFromFile(dnsFile);
        lookup = table;
        if (LOG.isDebugEnabled()) {
          LOG.debug("loaded DNS lookup table " + dnsFile.getName() + ":");
          for (String ip : table.getKnownIPs()) {
            LOG.debug(ip + ": " + table.getNameForIP(ip));
          }
        }
      }
      catch (Exception e) {
        // Any failure while reading the table, checked or unchecked, aborts the load before the
        // log file itself is opened.
        throw new IOException(dnsFile.getName() + ": " + e.getMessage(), e);
      }
    }
    else if (LOG.isDebugEnabled()) {
      LOG.debug("DNS lookup table not found: " + dnsFile.getName());
    }
    load(new FileReader(pFile), pFile.length(), pPool, lookup);
  }

  public final void loadFrom(final Reader pReader) throws IOException {
    load(pReader, -1, null, null);
  }

  public final void loadFrom(final Reader pReader, final LogFileDataPool pPool,
      final DnsLookup pLookup) throws IOException {
    load(pReader, -1, pPool, pLookup);
  }

  private void load(final Reader pReader, final long pLength,
      final LogFileDataPool pPool, final DnsLookup pLookup) throws IOException {
    clear();
    // A source of unknown length starts with a small capacity; a 192,000-byte file gives 192000 /
    // 192 * 1.1 = 1100 entries, 10 percent above the assumed line count.
    int estimatedSize = (pLength < 0) ? 10 : (int) (((double) pLength) / ESTIMATED_ENTRY_SIZE * 1.1);
    entries.ensureCapacity(estimatedSize);
    // Without a caller pool a fresh one is made per load, so strings are shared among this load's
    // entries but not with other loads.
    final LogFileDataPool pool = (pPool != null) ? pPool : new LogFileDataPool();
    final BufferedReader reader = (pReader instanceof BufferedReader) ?
        (BufferedReader) pReader : new BufferedReader(pReader);
    int lineNumber = 0;
    ignoredEntryCount = 0;
    try {
      String line = reader.readLine();
      // One-element out parameter the entry fills with its zone offset; it becomes null after the
      // first valid entry, so later entries skip zone parsing.
      int[] offset = new int[1];
      while (line != null) {
        lineNumber++;
        if (line.length() > 0) {
          final LogFileEntry entry = new LogFileEntry(line, pool, pLookup, offset);
          if (!entry.isValid()) {
            ignoredEntryCount++;
          }
          else {
            if (offset != null) {
              timezoneOffset = offset[0];
              offset = null;
            }
            entries.add(entry);
          }
        }
        line = reader.readLine();
      }
      entries.trimToSize();
    }
    catch (IOException e) {
      // Both rethrow an IOException prefixed with the 1-based line number. A parse error aborts
      // the load of this file; it does not skip the line.
      throw new IOException("line " + lineNumber + ": " + e.getMessage(), e);
    }
    catch (IllegalFormatException e) {
      throw new IOException("line " + lineNumber + ": " + e.getMessage(), e);
    }
    finally {
      // Closes the reader even when parsing fails, including a reader passed in by the caller.
      reader.close();
    }
  }

  public final void saveToFile(final String pFileName) throws IOException {
    saveToFile(new File(pFileName));
  }

  public final void saveToFile(final File pFile) throws IOException {
    final PrintWriter writer = new PrintWriter(pFile);
    saveTo(writer);
    // PrintWriter does not throw on write errors, so they are detected through its error flag once
    // saveTo has finished.
    if (writer.checkError()) {
      throw new IOException(pFile.getName() + ": error while writing");
    }
  }

  public final void saveTo(final Writer pWriter) {
    final PrintWriter writer = (pWriter instanceof PrintWriter) ?
        (PrintWriter) pWriter : new PrintWriter(pWriter);
    try {
      for (LogFileEntry entry : entries) {
        writer.println(entry.format(timezoneOffset));
      }
    }
    finally {
      // Closing here also closes a Writer supplied by the caller.
      writer.close();
    }
  }

}
