package net.brirodor.modules.linuxaccounting;

import javax.xml.validation.Schema;

import net.brirodor.util.filter.Filter;
import net.brirodor.util.xml.XmlResourceResolver;
import net.brirodor.util.xml.XmlSchemaTool;

/**
 * <code>LinuxAcctEntryFilter</code> is the container class for the Filter XML
 * schema which has been designed to accept or reject LinuxAcctEntry instances
 * based on a filtered set of values and conditions in the LinuxAcctEntry's
 * properties.
 */
public final class LinuxAcctEntryFilter
{
  public static final String NAMESPACE="http://www.brirodor.net/xml/schema/LinuxAcctEntryFilter";

  private LinuxAcctEntryFilter()
  {
  }


  public static Schema getSchema()
  {
    return( SchemaHolder.SCHEMA );
  }

  private static Schema loadSchema()
  {
    // The resolver gets both this class and Filter, so the schema can resolve resources from
    // either package.
    return( XmlSchemaTool.loadValidClassSchema( LinuxAcctEntryFilter.class, new XmlResourceResolver( LinuxAcctEntryFilter.class, Filter.class ) ) );
  }


  /**
   * The schema loads on the first getSchema() call; JVM class initialization makes that load run
   * only once, even with concurrent callers.
   */
  private static final class SchemaHolder
  {
    // lazily loaded on first access through the holder class
    public static final Schema SCHEMA=loadSchema();
  }

}
