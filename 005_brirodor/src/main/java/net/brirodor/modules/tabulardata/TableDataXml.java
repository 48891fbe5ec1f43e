package net.brirodor.modules.tabulardata;

import javax.xml.validation.Schema;

import net.brirodor.util.xml.XmlSchemaTool;

/**
 * Some codes necessary for XML import and export of {@link TableData}s.
 * 
 */
public final class TableDataXml {

  /** The name of the XML schema related to {@link TableData}s. */
  public static final String XML_SCHEMA_NAME = "TableData.xsd";

  /**
   * This private constructor avoids instances of this class.
   */
  private TableDataXml() {
    super();
  }

  /**
   * The schema is loaded lazily on first access.
   * 
   * @return the {@link Schema} of a XML file containing
   *         {@link TableData table data}
   */
  public static Schema getSchema() {

    // The holder idiom defers loading until first call, and JVM class initialization makes that
    // load happen exactly once across threads without locking.
    return SchemaHolder.SCHEMA;
  }

  /**
   * This method loads the {@link Schema} for XMLs which use {@link TableData}.
   * 
   * @return the {@link Schema} for XMLs containing
   *         {@link TableData table data}
   * @see #getSchema()
   */
  private static Schema loadSchema() {

    // This is called only from the holder's static initializer; an exception thrown here makes the
    // holder's initialization fail, and later calls then fail with NoClassDefFoundError.
    return XmlSchemaTool.loadValidClassSchema(TableData.class);
  }

  /**
   * The initialization holder class to hold the {@link #getSchema() schema}.
   * 
   */
  @SuppressWarnings("synthetic-access")
  private static final class SchemaHolder {

    /** The {@link #getSchema() schema} of XMLs containing {@link TableData}. */
    public static final Schema SCHEMA = loadSchema();
  }
}
