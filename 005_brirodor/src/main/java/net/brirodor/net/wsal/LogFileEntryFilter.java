package net.brirodor.net.wsal;

import javax.xml.validation.Schema;

import net.brirodor.util.filter.Filter;
import net.brirodor.util.xml.XmlResourceResolver;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * Helper class that builds the Schema of the log-filter XML namespace
 * 
 */
public final class LogFileEntryFilter {

  // SECTION 1 : Constants

  public static final String NAMESPACE = "http://www.brirodor.net/xml/schema/LogFileEntryFilter";

  // SECTION 2 : Static Methods

  public static Schema getSchema() {
    // The schema is built on the first call, not when this class is loaded, because only then is
    // the holder class initialised.
    return LogFileEntryFilter.SchemaHolder.SCHEMA;
  }

  private static Schema loadSchema() {
    // The resolver looks up imported schema resources next to this class and next to Filter, so
    // the log-filter schema can refer to the generic filter schema.
    return XmlSchemaTool.loadValidClassSchema(
        LogFileEntryFilter.class,
        new XmlResourceResolver(new Class[] {LogFileEntryFilter.class, Filter.class}));
  }

  // SECTION 3 : Inner Classes

  /** Loads the schema lazily on first access. */
  private static final class SchemaHolder {

    /**
     * The JVM runs this initialiser once and makes it thread-safe, so concurrent first calls share
     * one schema without locking.
     */
    public static final Schema SCHEMA = LogFileEntryFilter.loadSchema();
  }

  // SECTION 4 : Constructors

  private LogFileEntryFilter() {}
}
